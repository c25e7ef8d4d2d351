/*
 * Checks the contact form's validation and the email intent it hands to a chooser. The @Before
 * step starts MainActivity, opens the contact entry and keeps the fragment's root view in form, so
 * each test finds the subject, query and send views under it.
 */
package com.drarito.kodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;

/** The contact form (drawer entry nav_contact). */
public class ContactTest extends AppTest {

    /**
     * Root view of the fragment in content_main after nav_contact is picked; it is set anew before
     * every test.
     */
    private View form;

    @Before
    public void openContact() throws Exception {
        MainActivity main = startMain("");
        pick(main, R.id.nav_contact);
        form = main.getFragmentManager().findFragmentById(R.id.content_main).getView();
    }

    @Test
    public void emptySubjectOrQueryShowsItsErrorOnTheField() {
        EditText subject = form.findViewById(R.id.subject);
        EditText query = form.findViewById(R.id.content);

        // With both fields empty, one click sets an error on each field rather than stopping at
        // the first.
        form.findViewById(R.id.send).performClick();
        assertNotNull(subject.getError());
        assertNotNull(query.getError());

        subject.setText("Builds");
        form.findViewById(R.id.send).performClick();
        // Filling the subject clears its error on the next send, while the empty query keeps its
        // own.
        assertNull(subject.getError());
        assertNotNull(query.getError());
        // Idling the looper first lets any posted work run, so the empty queue shows that no start
        // happened at all.
        idle();
        assertNull(nextStartedActivity());
    }

    @Test
    public void fullFormAsksForAnEmailApp() {
        ((EditText) form.findViewById(R.id.subject)).setText("Builds");
        ((EditText) form.findViewById(R.id.content)).setText("Which build is fastest?");
        form.findViewById(R.id.send).performClick();

        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        // The address is the scheme-specific part of the mailto URI, so it must equal supportEmail
        // exactly.
        assertEquals(ContactFragment.supportEmail, email.getData().getSchemeSpecificPart());
        assertEquals("Builds", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Which build is fastest?", email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
