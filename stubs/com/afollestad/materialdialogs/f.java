// Stand-in for Material Dialogs' MaterialDialog under its obfuscated name f: what callers use on an f; MaterialDialog does the work.
package com.afollestad.materialdialogs;

import android.content.Context;

public interface f {

    void dismiss();

    boolean isShowing();

    /** Sets the progress of a progress dialog. */
    void a(int progress);

    /** Sets the maximum of a progress dialog. */
    void b(int max);

    /** MaterialDialog.Builder under its short name. */
    class a extends MaterialDialog.Builder {
        public a(Context context) {
            super(context);
        }
    }

    /** A button callback under its short name (MaterialDialog.SingleButtonCallback). */
    interface j {
        void a(f dialog, b which);
    }
}
