/*
 * Holds, with no setters, what one menu card shows and returns: a drawable resource id, a color
 * string parsed by MenuAdapter, the title, and the Intent passed back on a tap.
 */
package com.drarito.kodi;

import android.content.Intent;

public class MenuItem2 {
    private int iconRes;
    private String color;
    private String title;
    private Intent intent;

    public MenuItem2(int iconRes, String color, String title,Intent intent) {
        this.iconRes=iconRes;
        this.color=color;
        this.title=title;
        this.intent = intent;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getColor() {
        return color;
    }

    public String getTitle() {
        return title;
    }

    public Intent getIntent() {
        return  intent;
    }
}
