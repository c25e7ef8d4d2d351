/*
 * Reuses ActivationFragment only for openLink. It inflates its own layout instead of calling the
 * parent's onCreateView, and wires two buttons to the demo urls in MyApplication, read when
 * clicked.
 */
package com.drarito.kodi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The drawer's "Tutorials" screen: the demo videos whose links Splash loads.
 */
public class TutorialFragment extends ActivationFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        view.findViewById(R.id.new_demo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(MyApplication.newDemoUrl);
            }
        });
        view.findViewById(R.id.tv_demo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(MyApplication.tvDemoUrl);
            }
        });
        return view;
    }
}
