/*
 * Writes a zip of one folder on a pool thread while a non-cancellable spinner dialog covers the
 * screen, then swaps it for a result dialog. startBackup creates backup.zip inside the target
 * folder, making that folder first if needed. add walks the tree depth-first, writing an entry for
 * each folder and copying each file in 8 KB chunks.
 */
package com.drarito.kodi;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips Kodi's data folder into backup.zip. Each entry starts with the folder's own name, since the
 * restore extracts the zip into the folder's parent.
 */
public class BackupTask {

    public void startBackup(final String from, final String to, final Activity activity) {
        final MaterialDialog progressDialog = new MaterialDialog.Builder(activity).title(R.string.backup_ko)
                .content(R.string.please_wait).progress(true, 0).cancelable(false).build();
        progressDialog.show();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                File source = new File(from);
                File zip = new File(to, "backup.zip");
                // The result of mkdirs is ignored; if the folder can't be made, opening the stream
                // throws an IOException and the backup reports failure.
                zip.getParentFile().mkdirs();
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                    add(out, source, source.getName());
                    // A source that is missing or is a plain file is reported as a failure, even
                    // though a zip was written.
                    return source.isDirectory();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                progressDialog.dismiss();
                new MaterialDialog.Builder(activity).title(success ? R.string.success : R.string.failed)
                        .content(success ? activity.getString(R.string.backup_done, to + "backup.zip") : activity.getString(R.string.backup_failed))
                        .positiveText(R.string.ok).show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        // listFiles returns null for a plain file or for a missing or unreadable path, and that
        // null is how files are told from folders here. For example, data holding a.xml gives the
        // entries data/ and data/a.xml.
        File[] children = file.listFiles();
        if (children != null) {
            // The trailing slash marks a directory entry, so empty folders still appear in the
            // zip.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            for (File child : children) {
                add(out, child, name + "/" + child.getName());
            }
        } else if (file.isFile()) {
            out.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8 * 1024];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            out.closeEntry();
        }
    }
}
