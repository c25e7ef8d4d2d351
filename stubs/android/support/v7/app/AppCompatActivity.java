// Stand-in for the support library's AppCompatActivity, on android.app.Activity: the toolbar becomes the
// framework action bar (the theme must have no window action bar) and fragments use the framework manager.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** A wrapper of the framework action bar, or null when there is none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper on each call, unlike the library's single manager instance.
        return new FragmentManager(getFragmentManager());
    }
}
