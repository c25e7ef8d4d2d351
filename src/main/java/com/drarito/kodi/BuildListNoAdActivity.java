package com.drarito.kodi;

/**
 * The "Setup" screen without its banner ad, for activated users.
 */
public class BuildListNoAdActivity extends BuildsList {

    /**
     * The banner is off whatever the "ads" preference says.
     */
    @Override
    boolean showsAds() {
        return false;
    }
}
