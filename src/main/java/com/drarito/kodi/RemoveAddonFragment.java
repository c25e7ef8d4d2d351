/*
 * Lists add-on folders found in the addons path and deletes the ones the user ticks. On view
 * creation scanAddons fills two parallel lists, names for display and paths for deletion, and a
 * multiple-choice ListView shows the names. The delete button, when MyApplication.isResumed() is
 * true, asks for confirmation; on yes each checked folder is deleted recursively, its name and
 * path are removed at the same index, the list refreshes, a toast reports the result and all
 * checks are cleared.
 */
package com.drarito.kodi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class RemoveAddonFragment extends Fragment {

    /**
     * addonNames and addonPaths must keep the same length and order: list row i deletes
     * addonPaths.get(i), so removing one entry means removing the other at the same index.
     */
    ArrayList<String> addonNames = new ArrayList<>();
    ArrayList<String> addonPaths= new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_remove_addon, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final ListView listView = ( ListView ) view.findViewById(R.id.listView);
        Button deleteButton = (Button) view.findViewById(R.id.delete);
        // The lists are filled before the adapter is built so its first layout already shows every
        // add-on found.
        scanAddons();


        // The adapter wraps addonNames itself, so removals from that list show after
        // notifyDataSetChanged.
        final ArrayAdapter adapter = new ArrayAdapter(getActivity(),android.R.layout.simple_list_item_multiple_choice,addonNames );
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if ( MyApplication.isResumed() ) {
                    new MaterialDialog.Builder(RemoveAddonFragment.this.getActivity())
                            .title(R.string.delete)
                            .content(R.string.content_delete_addon)
                            .positiveText(R.string.yes)
                            .negativeText(R.string.no)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {


                                    // Starts as the success text and switches to the error text if
                                    // any single delete fails, while the loop still goes on to the
                                    // other rows.
                                    String message = "Selected files deleted successfully!";
                                    try {
                                        int cnt = listView.getCount();
                                        // Positions here match the rows as they were before any
                                        // removal; e.g. with four rows and rows 1 and 3 ticked,
                                        // row 3 goes first, then row 1, leaving old rows 0 and 2
                                        // as the new rows 0 and 1.
                                        SparseBooleanArray cntChoice = listView.getCheckedItemPositions();

                                        // Walk backwards so removals do not shift the indices still to visit
                                        for (int i = cnt - 1; i >= 0; i--) {
                                            if (cntChoice.get(i)) {
                                                try {
                                                    // A failed delete keeps its row and is reported.
                                                    FileUtils.deleteDirectory(new File(addonPaths.get(i)));

                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    message = "An error occurred!";
                                                    continue;
                                                }
                                                addonNames.remove(i);
                                                addonPaths.remove(i);
                                            }
                                        }
                                        adapter.notifyDataSetChanged();

                                        // The toast is skipped when the checked-state array has no
                                        // entries, that is, when no row has been toggled since the
                                        // last clearChoices.
                                        if (cntChoice.size() > 0) {
                                            Toast.makeText(RemoveAddonFragment.this.getContext(), message, Toast.LENGTH_SHORT).show();
                                        }
                                        // The rows have moved: no position stays checked for the next delete
                                        listView.clearChoices();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any exception not caught per folder, thrown anywhere in
                                        // the walk, refresh or toast, lands here and shows a
                                        // generic error.
                                        Toast.makeText(RemoveAddonFragment.this.getContext(), "An error occurred!", Toast.LENGTH_SHORT).show();

                                    }                                }
                            })
                            .show();
                }
            }
        });
    }

    void scanAddons(){
        // listFiles returns null when the path is not a folder or cannot be read, so a missing
        // addons folder leaves both lists empty.
        File folder = new File(Constants.addonsPath);

        File[] listFiles = folder.listFiles();
        if (listFiles != null) {

            if(listFiles.length > 0 ) {
                for (File files : listFiles) {

                    // Only entries whose lower-cased names start with plugin.audio, plugin.video,
                    // plugin.program or repository are kept; e.g. Plugin.Video.X matches while
                    // script.module.y does not, and plain files pass this test as well as folders.
                    if (files.getName().toLowerCase().startsWith("plugin.audio") || files.getName().toLowerCase().startsWith("plugin.video") || files.getName().toLowerCase().startsWith("plugin.program") || files.getName().toLowerCase().startsWith("repository")) {

                        addonPaths.add(files.getPath());
                        addonNames.add(files.getName());
                    }
                }
            }
        }


    }


}
