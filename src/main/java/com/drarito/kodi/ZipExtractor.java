/*
 * Runs an extraction as an AsyncTask on the thread pool. onPreExecute shows a determinate dialog,
 * and doInBackground calls extract, which reports progress through ExtractTask.publish.
 * onPostExecute then dismisses the dialog and calls onFinished, the hook that subclasses override.
 * Dialogs appear only while MyApplication's resumed flag is set, so an extraction that ends while
 * no screen is in front finishes silently.
 */
package com.drarito.kodi;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip into a folder with a progress dialog, then reports success or failure. Entries
 * whose path leads outside the folder are skipped.
 */
public class ZipExtractor {

    final String zipPath;
    final String destPath;
    final String title;
    final String message;
    final String successMessage;
    final Context context;

    public ZipExtractor(String zipPath, String destPath, String title, String message, String successMessage, Context context) {
        this.zipPath = zipPath;
        this.destPath = destPath;
        this.title = title;
        this.message = message;
        this.successMessage = successMessage;
        this.context = context;
    }

    public void startExtraction() {
        // Returns at once; the outcome arrives later through onFinished on the main thread.
        new ExtractTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Extracts every entry that stays inside destPath; the progress goes by kilobytes of the zip read.
     */
    boolean extract(ExtractTask task) {
        File zip = new File(zipPath);
        try (InputStream in = new FileInputStream(zip); ZipInputStream zipStream = new ZipInputStream(in)) {
            // Canonical paths resolve ".." and symbolic links, and the trailing separator stops a
            // sibling such as /data/kodi2 from passing as a child of /data/kodi.
            String root = new File(destPath).getCanonicalPath() + File.separator;
            // Two values set a new maximum, while one value sets a position. The maximum is the
            // zip's size in kilobytes, at least 1: a 2,500,000-byte zip gives 2441.
            task.publish(Math.max(1, (int) (zip.length() / 1024)), 0);
            long done = 0;
            byte[] buffer = new byte[8 * 1024];
            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null) {
                File target = new File(destPath, entry.getName());
                // An entry such as ../x resolves outside root and is skipped with a warning
                // instead of failing the whole extraction.
                if (!target.getCanonicalPath().startsWith(root)) {
                    Log.w("Zip", "Skipping entry outside the target: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created because a zip may list a file before its folder's
                // entry, or with no folder entry at all.
                target.getParentFile().mkdirs();
                // An existing file at the target path is overwritten.
                try (OutputStream out = new FileOutputStream(target)) {
                    int count;
                    while ((count = zipStream.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
                // Adding each entry's compressed size moves the position toward the zip's length
                // in kilobytes, the maximum set above.
                done += entry.getCompressedSize();
                task.publish((int) (done / 1024));
            }
            return true;
        } catch (Exception e) {
            // Any exception, such as an unreadable zip or a write error partway through, returns
            // false, and the files already extracted stay.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs on the main thread once the extraction has ended.
     */
    void onFinished(boolean success) {
        // Subclasses do their own work and then call super, so steps such as KodiInstaller's zip
        // deletion still run when this returns early.
        if (!MyApplication.isResumed()) {
            return;
        }
        if (success) {
            new MaterialDialog.Builder(context).title(R.string.success).content(successMessage).positiveText(R.string.ok).show();
        } else {
            new MaterialDialog.Builder(context).title(R.string.failed).content(R.string.extract_failed).positiveText(R.string.ok).show();
        }
    }

    class ExtractTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Null when the task started with no screen resumed; every later use checks for that.
         */
        MaterialDialog progressDialog;

        void publish(Integer... values) {
            // publishProgress is protected, so extract in the outer class reaches it through this
            // method.
            publishProgress(values);
        }

        @Override
        protected void onPreExecute() {
            if (MyApplication.isResumed()) {
                progressDialog = new MaterialDialog.Builder(context).title(title).content(message)
                        .progress(false, 100).cancelable(false).build();
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return extract(this);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (progressDialog == null) {
                return;
            }
            if (values.length == 2) {
                // Only the two-value call from the start of extract reaches this branch; every
                // later call moves the bar.
                progressDialog.setMaxProgress(values[0]);
            } else {
                progressDialog.setProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            onFinished(success);
        }
    }
}
