// Stand-in for AppCompatActivity under its obfuscated name e: a(Toolbar) and f() are the action bar calls.
package android.support.v7.app;

import android.support.v7.widget.Toolbar;

public class e extends AppCompatActivity {

    /** setSupportActionBar. */
    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /** getSupportActionBar. */
    public ActionBar f() {
        return getSupportActionBar();
    }
}
