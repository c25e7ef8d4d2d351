// Stand-in for Glide's Glide under its obfuscated name g: thin entry points onto Glide.b.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

public final class g {
    private g() {
    }

    public static RequestManager a(Activity activity) {
        return Glide.b(activity);
    }

    public static RequestManager b(Context context) {
        return Glide.b(context);
    }
}
