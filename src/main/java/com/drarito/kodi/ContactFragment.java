/*
 * Contact screen with two actions: the chat button opens MyApplication.websiteUrl in a browser,
 * and the send button checks that subject and query are both filled in, then offers an email app
 * chooser with them pre-filled for the support address, or marks the empty fields with errors.
 */
package com.drarito.kodi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ContactFragment extends Fragment {

    /**
     * Used as the mailto recipient when the send button builds its intent.
     */
    static String supportEmail = "support@mail.example";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        TextInputLayout subjectLayout= (TextInputLayout) view.findViewById(R.id.subject_layout);
        TextInputLayout queryLayout= (TextInputLayout) view.findViewById(R.id.query_layout);
        final EditText subjectInput= (EditText) view.findViewById(R.id.subject);
        final EditText contentInput= (EditText) view.findViewById(R.id.content);
        Button chatBtn = (Button) view.findViewById(R.id.chat);
        Button sendBtn= (Button) view.findViewById(R.id.send);
        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_VIEW with no browser installed throws ActivityNotFoundException, which
                // the catch turns into a toast.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(MyApplication.websiteUrl));
                    startActivity(i);
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getContext(),"No web browser installed!",Toast.LENGTH_SHORT).show();
                }

            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check compares against "", so a subject or query made only of spaces counts
                // as filled in.
                if (!subjectInput.getText().toString().equals("")&&!contentInput.getText().toString().equals("")){

                    try {
                        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                        // email.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto",supportEmail, null));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT,subjectInput.getText().toString());
                        emailIntent.putExtra(Intent.EXTRA_TEXT,contentInput.getText().toString());
                                startActivity(Intent.createChooser(emailIntent,"Send email..."));

                    }catch (Exception e){
                        // Reached when no installed app can handle the email intent.
                        Log.e("Error","No Sending app");
                        Toast.makeText(getActivity(), "You will need an email client to send email to us", Toast.LENGTH_LONG).show();
                    }

                }else {
                    // Each field's error is set or cleared on its own; with a subject and an empty
                    // query, only the query error shows and any old subject error is removed.
                    if (subjectInput.getText().toString().equals(""))
                        subjectLayout.setError("Please enter a subject");
                    else subjectLayout.setError(null);

                    if (contentInput.getText().toString().equals(""))
                        queryLayout.setError("Please enter your query");
                    else queryLayout.setError(null);
                }

            }
        });
        return view;
    }


}
