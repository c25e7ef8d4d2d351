/*
 * Installs a Kodi build or theme archive in one of two ways, reporting progress in Material
 * dialogs that are only shown while MyApplication reports the UI as resumed. startDownload uses
 * the multithread download library to save the archive as tempbuild.zip in a folder, then hands
 * that file to KodiInstaller for extraction into destDir. installBuild runs InstallTask on a
 * worker thread, which streams the zip straight from the URL and unpacks it entry by entry under a
 * given path. The Cancel button and the worker share the cancelled field, and the static themeMode
 * flag only selects which success message the task shows.
 */
package com.drarito.kodi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aspsine.multithreaddownload.CallBack;
import com.aspsine.multithreaddownload.DownloadException;
import com.aspsine.multithreaddownload.DownloadManager;
import com.aspsine.multithreaddownload.DownloadRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BuildInstaller
{

    /**
     * Set false at the start of every startDownload and true in onStarted; nothing else in this
     * class reads it.
     */
    private static boolean downloading =false;
    /**
     * Read by showResult to choose the theme or build success text, and cleared at the end of
     * every showResult, so it must be set again before each installBuild that should report a
     * theme.
     */
    static boolean themeMode;
    /**
     * Built in onConnected only when the UI is resumed, so it can still be null in later
     * callbacks; that is why they null-check it or wrap the dismiss in try.
     */
    private MaterialDialog  scrubDialog;
    private Context context;
    /**
     * Indeterminate dialog shown in onStarted; it is dismissed in onConnected or onFailed.
     */
    private MaterialDialog connectDialog;
    /**
     * Written by the Cancel button on the UI thread and polled by unzipBuild on the worker thread
     * after every chunk it writes.
     */
    private boolean cancelled;

    public BuildInstaller(Context context) {
        this.context = context;
    }

    /**
     * The download is queued under the tag "kodi" with the fixed file name tempbuild.zip, so the
     * completion and cleanup callbacks rebuild the path from folder alone; destDir is only passed
     * on to KodiInstaller.
     */
    void startDownload(final String url,final File folder,final File destDir){
        downloading=false;
        DownloadRequest requestInfo = new DownloadRequest.Builder()
                .setName("tempbuild.zip")
                .setUri(url)
                .setFolder(folder)
                .build();
        // The tag "kodi" given here is the same one the Cancel button passes to
        // DownloadManager.cancel.
        DownloadManager.getInstance().download(requestInfo, "kodi", new CallBack()
        {
            @Override
            public void onStarted()
            {

                downloading = true;
                Log.e("Donwnload", "Starting DOwnload " + url);
                // When the UI is not resumed no dialog is built and connectDialog keeps its
                // earlier value, which may be null.
                if (MyApplication.isResumed()) {
                    connectDialog = new MaterialDialog.Builder(context)
                            .title(R.string.connecting)
                            .content(R.string.connecting_server_wait)
                            .progress(true, 0)
                            .show();
                }

            }

            @Override
            public void onConnecting()
            {
                Log.d("Download","Connecting Server");

            }

            @Override
            public void onConnected(long totalBytes, boolean b)
            {

                Log.d("Download","Connected Server");

                if (MyApplication.isResumed()) {
                    Log.d("tot", "Total " + totalBytes);
                    // The try absorbs the exception thrown when connectDialog is null because
                    // onStarted ran while the UI was not resumed.
                    try {
                        connectDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // cancelable(false) means back presses and outside taps do not close it; only
                    // the positive button, labelled Cancel, cancels the tagged download.
                    scrubDialog = new MaterialDialog.Builder(context)
                            .title(R.string.patient)
                            .cancelable(false)
                            .content("Please wait evaluating and scrubbing your kodi")
                            .positiveText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    DownloadManager.getInstance().cancel("kodi");
                                }
                            })
                            .progress(false, 100, false)
                            .show();
                }

            }

            @Override
            public void onProgress(long curBytes, long totalBytes, int progress)
            {

                Log.d("tot","Total "+totalBytes+" PROG "+progress+" fnisj "+curBytes+url);
                if (MyApplication.isResumed() && scrubDialog != null) {
                    scrubDialog.setProgress(progress);
                }

            }

            @Override
            public void onCompleted()
            {

                Log.d("Download","Completed");

                // Both branches dismiss the dialog; the try catches the exception thrown when
                // scrubDialog was never built.
                try {
                    if (MyApplication.isResumed()) {
                        scrubDialog.dismiss();
                    }else {
                        scrubDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Rebuilt from folder and the fixed name set in the request, because the callback
                // is not given the saved file.
                File fileToUnzip = new File(folder.getPath() + "/tempbuild.zip");
                Log.d("FIle","Cmoplete "+fileToUnzip.exists());
                // Extraction starts even when the UI is not resumed, because only the dismiss
                // above depends on that state.
                new KodiInstaller(context,fileToUnzip,destDir).startExtraction();

            }

            @Override
            public void onDownloadPaused()
            {
                Toast.makeText(context,"Download Paused!",Toast.LENGTH_SHORT).show();

                Log.d("Download","Download Paused");

            }

            @Override
            public void onDownloadCanceled()
            {

                Log.d("Download","Download Cancelled");
                // The partial tempbuild.zip is deleted only while the UI is resumed; otherwise it
                // stays in folder.
                if (MyApplication.isResumed()) {
                    try {
                        scrubDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(context,"Download Cancelled!",Toast.LENGTH_SHORT).show();
                    File fileToUnzip = new File(folder.getPath() + "/tempbuild.zip");
                    if (fileToUnzip.exists())
                        fileToUnzip.delete();
                }

            }

            @Override
            public void onFailed(DownloadException e)
            {

                Log.d("Download","Download Failed");
                e.printStackTrace();
                // The outer try also catches anything thrown by the dismiss calls, the Toast or
                // the delete.
                try {
                    if (MyApplication.isResumed()) {
                        if (scrubDialog != null)
                            scrubDialog.dismiss();
                        if (connectDialog != null) {
                            if (connectDialog.isShowing())
                                connectDialog.dismiss();
                        }
                        Toast.makeText(context,"Download failed!",Toast.LENGTH_SHORT).show();

                        File fileToUnzip = new File(folder.getPath() + "/tempbuild.zip");
                        if (fileToUnzip.exists())
                            fileToUnzip.delete();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        });
    }

   /**
    * THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in the
    * default serial queue. The array order matches unzipBuild: params[0] is the URL and params[1]
    * the extraction folder.
    */
   public void installBuild(String url,String path)
    {
        Log.e("Path","Dats "+path);
        new InstallTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{url,path});
    }


    /**
     * A raw AsyncTask, so each override casts its arguments: parameters to String[], progress to
     * Integer[] and the result to String.
     */
    private class InstallTask extends AsyncTask
    {

        MaterialDialog progressDialog;
        /**
         * Set when the archive has no first entry or any exception occurs; together with cancelled
         * it decides whether showResult reports success.
         */
        boolean errorOccurred;
        boolean noSpace;

        @Override
        protected Object doInBackground(Object[] params)
        {
            return unzipBuild((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o)
        {
            showResult((String) o);
        }

        @Override
        protected void onProgressUpdate(Object[] progress)
        {
            updateProgress((Integer[]) progress);
        }

        @Override
        protected void onPreExecute()
        {

            // progressDialog stays null when the UI is not resumed, which updateProgress checks
            // and showResult's try absorbs.
            if (MyApplication.isResumed()) {
                progressDialog = new MaterialDialog.Builder(context)
                        .title(R.string.patient)
                        .content("Please wait evaluating and scrubbing your kodi")
                        .positiveText(R.string.cancel)
                        .progress(false, 100,false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Only raises the shared flag; the dialog stays open until
                                // showResult dismisses it once the worker notices the flag and
                                // returns.
                                cancelled=true;

                            }
                        })
                        .show();
            }

        }


        /****
         *Downloading  the given build and extracting
         * it to kodi Root Path
         *
         *
         * @param params- Params (url of the build,String path)
         */

        protected String unzipBuild(String... params)
        {

            // Cleared on the worker thread at the start of each run, so a cancel from an earlier
            // install does not stop this one.
            cancelled=false;
            try {

                URL url = new URL(params[0]);
                // This connection is used only to read the content length for the progress maximum
                // further down.
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // A separate request reads just far enough to find a first zip entry; a response
                // that is not a zip, or an empty one, gives null and the task returns "error".
                BufferedInputStream consCheck = new BufferedInputStream(new URL(params[0]).openStream());
                boolean connectionSuccess = new ZipInputStream(consCheck).getNextEntry() != null;
                if (connectionSuccess) {
                    consCheck.close();
                    // Folder to extract into


                    String kodiExtractPath = params[1];
                    // The trailing separator makes the prefix test exact: with root /a/kodi/, a
                    // sibling folder /a/kodi2/x does not pass startsWith.
                    String extractRoot = new File(kodiExtractPath).getCanonicalPath() + File.separator;

                    // A third request to the same URL, because the check stream above has been
                    // consumed and closed.
                    URL extractUrl = new URL(params[0]);

                    InputStream input = extractUrl.openStream();

                    ZipInputStream zipInputStream = new ZipInputStream(input);
                    ZipEntry zipEntry = zipInputStream.getNextEntry();

                    // getContentLength returns -1 when the length is unknown, and -1/1024 is 0 in
                    // integer division. A 10,485,760-byte download gives a maximum of 10240 KB.
                    int total = connection.getContentLength();
                    connection.disconnect();
                    // A two-element array tells updateProgress to set the maximum rather than the
                    // current value.
                    publishProgress(new Integer[]{0,total/1024});

                    // Counts decompressed bytes written across all entries, while the maximum
                    // above comes from the size of the downloaded archive.
                    int current=0;
                    while (zipEntry != null) {

                        // The entry name is appended to the raw path, and the canonical form of
                        // this string is tested against extractRoot.
                        String entryName = kodiExtractPath + File.separator + zipEntry.getName();

                        // Skip entries whose path leads outside the extraction folder
                        if (!new File(entryName).getCanonicalPath().startsWith(extractRoot)) {
                            // For example, an entry named ../../x canonicalises above extractRoot,
                            // so nothing is written and the loop moves to the next entry.
                            zipInputStream.closeEntry();
                            zipEntry = zipInputStream.getNextEntry();
                            continue;
                        }

                        if (!zipEntry.isDirectory()) {
                            // if the entry is a file, extract it

                            File fileEntryName = new File(entryName);
                            // entryName always contains a separator, so getParent returns the
                            // entry's parent folder here.
                            File fileEntryPath =
                                    new File(fileEntryName.getParent());
                            //Create the parent folder if not available
                            if (!fileEntryPath.exists()) {
                                fileEntryPath.mkdirs();

                            }


                            // FileOutputStream replaces any existing file of the same name, so
                            // files already in the Kodi folder are overwritten.
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(entryName));

                            byte[] bytesIn = new byte[4096];

                            int read;

                            // read returns up to 4096 bytes of the current entry and -1 at the end
                            // of that entry, not at the end of the archive.
                            while ((read = zipInputStream.read(bytesIn)) != -1) {


                                    bos.write(bytesIn, 0, read);
                                    current+=read;

                                    // Published after every chunk in whole KB; after three full
                                    // 4096-byte chunks current is 12288 and the bar shows 12.
                                    publishProgress(new Integer[]{current / 1024});

                                // Cancellation is checked after each written chunk; the partial
                                // file is closed below and the outer loop also breaks, so the task
                                // returns "" with cancelled set.
                                if (cancelled)
                                    break;


                            }
                            bos.close();
                            if (cancelled)
                                break;
                        } else {
                            // if the entry is a folder, make it
                            File dir = new File(entryName);
                            dir.mkdirs();
                        }
                        zipInputStream.closeEntry();
                        zipEntry = zipInputStream.getNextEntry();

                    }
                    // The returned string is not read by showResult, which decides the outcome
                    // from errorOccurred and cancelled.
                    zipInputStream.close();
                    return "";
                } else {
                    errorOccurred=true;
                    consCheck.close();
                    return "error";
                }
            }
                catch (Exception e)
                {
                    // Any failure, such as a malformed URL, a network error or an unwritable
                    // folder, ends up as the generic error result.
                    Log.e("Error",e.toString());
                    errorOccurred=true;
                    e.printStackTrace();
                    return "error";
                }

        }

        /**
         * A two-value update sets the maximum from progress[1] and ignores progress[0]; a
         * one-value update sets the current position in KB.
         */
        protected void updateProgress(Integer... progress)
        {
            if (MyApplication.isResumed() && progressDialog != null) {
                if (progress.length == 2) {
                    progressDialog.setMaxProgress(progress[1]);
                } else {
                    progressDialog.setProgress(progress[0]);
                }
            }
        }

        /**
         * Runs on the UI thread after unzipBuild returns; when the UI is not resumed nothing is
         * shown, but themeMode is still cleared.
         */
        protected void showResult(String result)
        {
            if (MyApplication.isResumed()) {

                try {

                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Success requires both flags to be false; a cancelled run takes the failure
                // branch and gets its own cancel message.
                if (!errorOccurred &&!cancelled) {

                    if (!themeMode) {
                        new MaterialDialog.Builder(context)
                                .title(R.string.success)
                                .content(R.string.buld_installed)
                                .positiveText("Open Kodi")
                                .negativeText("Continue")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {

                                        dialog.dismiss();

                                        try {
                                            // getLaunchIntentForPackage returns null when Kodi is
                                            // not installed, so addCategory throws, the catch logs
                                            // it and nothing is opened.
                                            String packageName = "org.xbmc.kodi";
                                            PackageManager manager = context.getPackageManager();
                                            Intent i = manager.getLaunchIntentForPackage(packageName);

                                            i.addCategory(Intent.CATEGORY_LAUNCHER);
                                            context.startActivity(i);
                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }

                                    }
                                })
                                .show();

                    } else {
                        new MaterialDialog.Builder(context)
                                .title(R.string.success)
                                .content(R.string.theme_installed)
                                .positiveText("Open Kodi")
                                .negativeText("Continue")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {

                                        dialog.dismiss();

                                        try {
                                            String packageName = "org.xbmc.kodi";
                                            PackageManager manager = context.getPackageManager();
                                            Intent i = manager.getLaunchIntentForPackage(packageName);

                                            i.addCategory(Intent.CATEGORY_LAUNCHER);
                                            context.startActivity(i);
                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }

                                    }
                                })
                                .show();
                    }

                } else {

                    // Failure messages are chosen in order: no space, then no network per Prefs,
                    // then the cancel message or the generic install failure.
                    if (noSpace){
                        new MaterialDialog.Builder(context)
                                .title(R.string.failed)
                                .content(R.string.no_space)
                                .positiveText("Ok")
                                .show();
                    }else {
                        if (!Prefs.isNetworkAvailable(context)) {

                            new MaterialDialog.Builder(context)
                                    .title(R.string.failed)
                                    .content(R.string.no_connction)
                                    .positiveText("Ok")
                                    .show();

                        } else {

                            if (!cancelled) {
                                new MaterialDialog.Builder(context)
                                        .title(R.string.failed)
                                        .content(R.string.buld_install_fail)
                                        .positiveText("Ok")
                                        .show();
                            }else {
                                new MaterialDialog.Builder(context)
                                        .title(R.string.failed)
                                        .content(R.string.buld_install_fail_cancel)
                                        .positiveText("Ok")
                                        .show();
                            }
                        }
                    }


                }
            }
            // Reset on every result so the next install reports as a build unless themeMode is set
            // again.
            themeMode=false;
        }

    }
}
