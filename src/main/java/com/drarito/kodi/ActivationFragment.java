/*
 * Builds the activation screen from state the process already holds: the device id from Prefs, and
 * the activation flag and timestamp from MyApplication. It also wires two buttons: one opens the
 * video link through openLink, the other hands sharing to the hosting MainActivity. The text is
 * read once, when the view is created, so a change in activation shows only after the view is
 * built again.
 */
package com.drarito.kodi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;

/**
 * The drawer's "Activation" screen: the device id, whether the app is activated and until when,
 * the activation video and sharing. It never activates the app itself.
 */
public class ActivationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activation, container, false);
        ((TextView) view.findViewById(R.id.device_id)).setText(getString(R.string.device_id_label, Prefs.getDeviceId(getActivity())));
        TextView status = (TextView) view.findViewById(R.id.activation_status);
        if (MyApplication.isActivated()) {
            // MyApplication.lastUpdate is read as epoch milliseconds and formatted in the device's
            // default date style and locale.
            status.setText(getString(R.string.activated_until, DateFormat.getDateInstance().format(new Date(MyApplication.lastUpdate))));
        } else {
            status.setText(R.string.not_activated);
        }
        view.findViewById(R.id.watch_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url is read when the button is clicked, not when the view is built, so a
                // value loaded later is still used.
                openLink(MyApplication.activationVideoUrl);
            }
        });
        view.findViewById(R.id.share_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).shareOnFacebook();
            }
        });
        return view;
    }

    /**
     * Opens a link that Splash loaded, in whatever app shows it.
     */
    void openLink(String link) {
        try {
            // Any exception, whether no app handles the url or the link is null, ends in a short
            // toast instead of a crash.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "No web browser installed!", Toast.LENGTH_SHORT).show();
        }
    }
}
