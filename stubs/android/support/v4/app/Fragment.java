// Stand-in for the support library's Fragment, on android.app.Fragment; i() and j() are the short names that the
// app's trial and purchase conditions call.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class Fragment extends android.app.Fragment {

    /** getContext. */
    public Context i() {
        return getContext();
    }

    /** getActivity. */
    public Activity j() {
        return getActivity();
    }
}
