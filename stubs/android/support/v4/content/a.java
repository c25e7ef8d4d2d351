// Stand-in for ContextCompat under its obfuscated name a: c(context, colourRes) is getColor.
package android.support.v4.content;

import android.content.Context;

public class a extends ContextCompat {

    public static int c(Context context, int colorRes) {
        return getColor(context, colorRes);
    }
}
