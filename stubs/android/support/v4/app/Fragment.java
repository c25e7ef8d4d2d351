// Stand-in for the support library's Fragment (one-letter members as the app uses them), on android.app.Fragment.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    /** onCreateView under its short name; the framework's onCreateView hands over to it. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** getContext. */
    public Context i() {
        return getContext();
    }

    /** getActivity. */
    public Activity j() {
        return getActivity();
    }

    /** getString. */
    public String a(int resId) {
        return getString(resId);
    }

    /** startActivity. */
    public void a(Intent intent) {
        startActivity(intent);
    }

    /** setUserVisibleHint under its short name; both names end here. */
    public void e(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        e(isVisibleToUser);
    }

    /** Called from onResume. */
    public void u() {
    }

    /** Called from onPause. */
    public void v() {
    }

    /** Called from onDestroy. */
    public void w() {
    }

    @Override
    public void onResume() {
        super.onResume();
        u();
    }

    @Override
    public void onPause() {
        v();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        w();
        super.onDestroy();
    }
}
