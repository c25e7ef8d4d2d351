/*
 * Sets ZipExtractor up with install texts and deletes the downloaded zip in onFinished, on success
 * and failure alike, before the base class shows its result dialog.
 */
package com.drarito.kodi;

import android.content.Context;

import java.io.File;

/**
 * Extracts a downloaded build or theme into Kodi's folder and deletes the zip afterwards.
 */
public class KodiInstaller extends ZipExtractor {

    private final File zip;

    public KodiInstaller(Context context, File zip, File destDir) {
        super(zip.getPath(), destDir.getPath(), context.getString(R.string.patient),
                "Please wait evaluating and scrubbing your kodi",
                context.getString(BuildInstaller.themeMode ? R.string.theme_installed : R.string.buld_installed), context);
        this.zip = zip;
        // The static flag is read for the success text and then reset, so one set covers one
        // installer and the next one shows the build message.
        BuildInstaller.themeMode = false;
    }

    @Override
    void onFinished(boolean success) {
        zip.delete();
        super.onFinished(success);
    }
}
