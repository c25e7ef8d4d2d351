/*
 * Fetches a zip archive from the "url" extra and unpacks it into a destination folder, showing
 * progress, then offers to open the main screen with or without the "kodi" extra. The "type" extra
 * picks the mode. Type 1 runs DownloadTask to save the whole archive to temp.zip, which then
 * starts ExtractTask, and that removes the temp file through DeleteTask on success. Type 2 runs
 * StreamInstallTask, which unzips straight from the network. The shared cancelled flag, set by the
 * cancel button, is polled by every transfer loop. The nextAction value tells the interstitial's
 * close handler which navigation a dialog button asked for.
 */
package com.drarito.kodi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.apache.commons.io.FileUtils;

public class DownloadActivity extends AppCompatActivity {

    TextView messageView;
    TextView percentageView;
    Button cancelButton;
    ProgressBar progressBar;

    /**
     * destDir is where entries are written in download mode; tempFile is the archive on disk that
     * DownloadTask fills and ExtractTask reads.
     */
    File destDir;
    File tempFile;

    String url;

    boolean isThemeInstall;

    /**
     * type holds the intent's "type" extra. Only values equal to TYPE_DOWNLOAD or TYPE_STREAM
     * start any work, so the default 0 leaves the screen idle.
     */
    int type = 0;
    int TYPE_DOWNLOAD = 1, TYPE_STREAM = 2;

    /**
     * Written on the UI thread by the cancel button and read inside the background copy loops;
     * each loop checks it between chunks, so a cancel takes effect after the current chunk at
     * most.
     */
    boolean cancelled;
    boolean isVisible;
    /**
     * Kilobytes of temp.zip consumed so far during extraction, sent as progress against a bar
     * whose max is the file size in kilobytes.
     */
    int extractedBytes = 0;

    NativeExpressAdView adView;
    InterstitialAd interstitialAd;

    /**
     * Set by a dialog button just before the interstitial is shown: 1 means open the main screen
     * with the "kodi" extra, and any other value opens it without the extra.
     */
    int nextAction = 0;
    private static String TAG = "EXAMPLE";

    VideoController videoController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The screen is kept on so a long download or extraction is not left waiting behind a
        // locked screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }

        // The intent carries "url", "path" (folder that will hold temp.zip), "destPath" and
        // "type"; all are read before any task starts because the tasks use these fields directly.
        url = getIntent().getStringExtra("url");
        String path = getIntent().getStringExtra("path");
        Log.d("Path ", "P is " + tempFile);
        tempFile = new File(path + "/temp.zip");
        if (tempFile.exists()) {
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // "destPath" must be present, since building a File from a null string throws
        // NullPointerException and would stop onCreate here.
        destDir = new File(getIntent().getStringExtra("destPath"));
        type = getIntent().getIntExtra("type", 0);

        messageView = (TextView) findViewById(R.id.message);
        percentageView = (TextView) findViewById(R.id.percentage);
        cancelButton = (Button) findViewById(R.id.cancel);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        Log.e("URl", "URL IS " + url);
        Log.e("destPath", "DestPath IS " + destDir.getPath());
        Log.e("path", "Path IS " + tempFile.getPath());

        // Cancelling only raises the flag and leaves the screen; running tasks notice the flag on
        // their next loop check, and onDestroy removes temp.zip.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
                onBackPressed();
                Toast.makeText(DownloadActivity.this, "Operation cancelled successfully!", Toast.LENGTH_SHORT).show();
            }
        });

        // DownloadTask goes on the thread-pool executor so it does not queue behind other
        // AsyncTasks on the default serial executor; the stream mode uses plain execute().
        if (type == TYPE_DOWNLOAD) {
            new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else if (type == TYPE_STREAM) {
            startStreamInstall(url, destDir.getPath());
        }

        Log.e("Download", "Type " + (TYPE_DOWNLOAD == type));

        //Show Ads
        adView = (NativeExpressAdView)findViewById(R.id.adView);

        // Set its video options.
        adView.setVideoOptions(new VideoOptions.Builder()
                .setStartMuted(true)
                .build());

        // The VideoController gives lifecycle events and info about the ad's video asset.
        videoController = adView.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                Log.d(TAG, "Video playback is finished.");
                super.onVideoEnd();
            }
        });

        // Set an AdListener for the AdView, so the Activity can take action when an ad has finished
        // loading.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (videoController.hasVideoContent()) {
                    Log.d(TAG, "Received an ad that contains a video asset.");
                } else {
                    Log.d(TAG, "Received an ad that does not contain a video asset.");
                }
            }
        });

        // The native ad is requested once at creation, with video muted by the options set above.
        adView.loadAd(new AdRequest.Builder()
                .build());

        if (isVisible)
            adView.loadAd(new AdRequest.Builder()
                    .build());

        // The interstitial is created unconditionally so the dialog handlers can always call
        // isLoaded(), but it is only loaded below when the "ads" preference is on; with ads off
        // isLoaded() stays false and the handlers navigate directly.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interestial_ad_unit_id));

        if (Prefs.isEnabled(this, "ads")) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // A fresh interstitial is requested before leaving, then nextAction picks the
                    // navigation: 1 adds the "kodi" extra, 2 or the initial 0 does not. Both
                    // branches clear activities above the main one and finish this screen.
                    loadAd();
                    if (nextAction == 1) {
                        Intent intent = new Intent(DownloadActivity.this, MainActivity.class);
                        intent.putExtra("kodi", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(DownloadActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            loadAd();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is treated like the back button; every other item goes to the
        // default handling.
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void loadAd() {
        // Builds the interstitial request with the test-device marker and starts loading; the ad
        // becomes showable once isLoaded() turns true.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Unpacks tempFile into destDir on a background thread. Progress is the position in the
     * compressed file, failure is recorded in failed, and showInstallResult reads failed and
     * cancelled.
     */
    private class ExtractTask extends AsyncTask {
        int lastPercent;
        boolean failed = false;

        @Override
        protected Object doInBackground(Object[] datas) {
            return extractZip((String[]) datas);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setProgress(0);
            // The bar's max is the archive size in kilobytes, matching the units of
            // extractedBytes. For example, a 10,485,760-byte file gives a max of 10240.
            int max = (int) tempFile.length();
            max = max / 1024;
            progressBar.setMax(max);
            percentageView.setText("0%");
            messageView.setText("Initializing configuration process...");
            // The Handler is created on the UI thread here, so the message change three seconds
            // later also runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageView.setText(R.string.wait_downloading);
                }
            }, 3000);
        }

        @Override
        protected void onPostExecute(Object result) {
            showInstallResult((String) result);
        }

        @Override
        protected void onProgressUpdate(Object[] progress) {
            updateProgress((Integer[]) progress);
        }

        /**
         * Walks the archive entries in order and writes each under destDir. Any exception,
         * including a rejected entry path, jumps to the catch, sets failed and abandons the
         * remaining entries. It always returns null; the outcome travels through failed and
         * cancelled.
         */
        protected String extractZip(String... datas) {
            try {
                FileInputStream fileStream = new FileInputStream(tempFile);
                ZipInputStream zipStream = new ZipInputStream(fileStream);

                ZipEntry entry;

                // The cancel check comes before getNextEntry, so a cancel stops the loop before
                // another entry is opened.
                while (!cancelled && (entry = zipStream.getNextEntry()) != null) {
                    // Progress comes from the underlying file channel's position, which includes
                    // data ZipInputStream has buffered ahead. For example, 5 MB consumed out of a
                    // 10 MB archive gives 5120 against a max of 10240, which shows as 50%.
                    extractedBytes = (int) (fileStream.getChannel().position() / 1024);
                    publishProgress(new Integer[]{extractedBytes});
                    Log.d("Publish", "Progss " + extractedBytes + entry.getSize());

                    // The canonical-path check throws IOException for any entry name that would
                    // resolve outside destDir, for example "../x", which ends extraction as
                    // failed.
                    entryTarget(destDir.getPath(), entry.getName());

                    if (entry.isDirectory()) {
                        createDirectory(entry.getName());
                    } else {
                        // Parent folders are created on demand because an archive may list a file
                        // before, or without, a directory entry for its folder.
                        if (!new File(new File(destDir.getPath() + "/" + entry.getName()).getParent()).exists()) {
                            new File(new File(destDir.getPath() + "/" + entry.getName()).getParent()).mkdirs();
                        }

                        FileOutputStream fout = new FileOutputStream(new File(destDir.getPath() + "/" + entry.getName()));
                        byte[] buffer = new byte[8 * 1024];
                        int count;

                        // Copies in 8 KB chunks and stops mid-file on cancel; the partly written
                        // file is still closed and the entry closed before the outer loop exits.
                        while (!cancelled && (count = zipStream.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                        }

                        fout.close();
                        zipStream.closeEntry();
                    }
                }

                zipStream.close();
                // The user-data restore runs only in update mode and only after a complete,
                // uncancelled pass; a failure skips it because the exception bypasses this line.
                if (Constants.isUpdating && !cancelled)
                    restoreUserData();
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }

            return null;
        }

        /**
         * The -1 branch only handles a failure signal. For a normal value the bar is moved, and
         * the percentage is derived from the bar's own progress and max.
         */
        protected void updateProgress(Integer... values) {
            if (values[0] == -1) {
                Toast.makeText(DownloadActivity.this, "Download failed!", Toast.LENGTH_SHORT).show();
                messageView.setText("Configuration process failed, please try again later");
                messageView.setTextColor(ContextCompat.getColor(DownloadActivity.this,R.color.colorAccent));
            } else {
                progressBar.setProgress(values[0]);

                // ProgressBar clamps progress to its max, so when the archive is under 1 KB (max
                // 0) the progress reads 0 and this guard skips the division.
                if (progressBar.getProgress() > 0) {
                    int p = (int) ((progressBar.getProgress() * 100.0) / (progressBar.getMax()));
                    Log.d("PRogess", "Perc " + p + " Progresss " + lastPercent);
                    // The text only moves forward, so a smaller percentage never replaces a larger
                    // one already shown.
                    if (lastPercent < p)
                        percentageView.setText(p + "%");
                    this.lastPercent = p;
                }
            }
        }

        /**
         * Picks the failure dialog, worded for cancel or for error, or the success dialog. On
         * success the temp archive is removed in the background.
         */
        protected void showInstallResult(String result) {
            try {
                if (failed || cancelled) {
                    new MaterialDialog.Builder(DownloadActivity.this)
                            .title(R.string.failed)
                            .content(cancelled ? R.string.buld_install_fail_cancel : R.string.buld_install_fail)
                            .positiveText("Ok")
                            .show();
                } else {
                    if (tempFile.exists()) {
                        DeleteTask task = new DeleteTask();
                        task.execute(new File[]{tempFile});
                    }

                    new MaterialDialog.Builder(DownloadActivity.this)
                            .title(R.string.success)
                            .content(R.string.buld_installed)
                            .positiveText("Open Kodi")
                            .negativeText("Continue")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // "Continue" shows the interstitial when one is loaded and ads
                                    // are enabled, leaving navigation to onAdClosed with
                                    // nextAction 2. Otherwise it opens the main screen at once
                                    // without the "kodi" extra.
                                    if (interstitialAd.isLoaded() && Prefs.isEnabled(DownloadActivity.this, "ads")) {
                                        nextAction = 2;
                                        interstitialAd.show();
                                    } else {
                                        Intent intent = new Intent(DownloadActivity.this, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }

                                }

                            })
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Same as "Continue" but with nextAction 1, so the main screen
                                    // is opened with the "kodi" extra.
                                    if (interstitialAd.isLoaded() && Prefs.isEnabled(DownloadActivity.this, "ads")) {
                                        nextAction = 1;
                                        interstitialAd.show();
                                    } else {
                                        Intent intent = new Intent(DownloadActivity.this, MainActivity.class);
                                        intent.putExtra("kodi", true);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }

                                }
                            })
                            .show();
                }
            } catch (Exception e) {
                Log.e("Exception", e.toString());
                Toast.makeText(DownloadActivity.this, "An error has been occurred", Toast.LENGTH_LONG).show();
            }

            // This runs after either dialog, and also after an exception raised while building
            // one.
            Prefs.onInstallFinished();
        }
    }

    /**
     * Downloads the url into tempFile with OkHttp, publishing whole percentages. A null result
     * with no cancel starts ExtractTask, and "error" ends the flow after the failure message.
     */
    private class DownloadTask extends AsyncTask {

        int lastPercent;

        @Override
        protected Object doInBackground(Object[] p) {
            return downloadFile((String[]) p);
        }

        @Override
        protected void onPostExecute(Object param) {
            startExtraction((String) param);
        }

        @Override
        protected void onProgressUpdate(Object[] progress) {
            updateProgress((Integer[]) progress);
        }

        @Override
        protected void onPreExecute() {
            messageView.setText(R.string.connecting_server_wait);
            // The flag is cleared before the worker thread starts, so a cancel from a previous run
            // does not abort this one.
            cancelled = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageView.setText(Html.fromHtml("Support developer without money. It wont interrupt this process. <a href='https://youtu.be/EXAMPLE_VIDEO'>Click HERE</a> NB: DONT UNINSTALL THIS APP"));
                    messageView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }, 3000);
        }

        /**
         * Returns null on success or cancel and "error" on any IOException, including a non-2xx
         * reply. The -1 progress signal is published first so the UI shows the failure before
         * onPostExecute runs.
         */
        protected String downloadFile(String... args) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                Response reply = client.newCall(request).execute();
                if (!reply.isSuccessful())
                    throw new IOException("Server answered " + reply.code());
                ResponseBody response = reply.body();

                long length = response.contentLength();
                BufferedSource bufferedSource = response.source();
                BufferedSink bufferedSink = Okio.buffer(Okio.sink(tempFile));

                long downloaded = 0;
                long readSize;
                // Each read moves up to 2048 bytes from the response into the sink's buffer; -1
                // means the body is exhausted.
                while ((readSize = bufferedSource.read(bufferedSink.buffer(), 2048)) != -1) {
                    downloaded += readSize;
                    // Percent uses the server's Content-Length. For example, 40,000 bytes of
                    // 2,000,000 gives 2, and it is published only when it rises above lastPercent,
                    // so at most about 100 updates cross to the UI thread.
                    int percent = (int) ((downloaded * 100) / length);
                    if (percent > lastPercent) {
                        publishProgress(new Integer[]{percent});
                        lastPercent = percent;
                    }

                    // Writing out completed segments after each read keeps memory use bounded
                    // instead of holding the whole body in the buffer.
                    bufferedSink.emitCompleteSegments();
                    if (cancelled)
                        break;
                }

                if (!cancelled)
                    bufferedSink.writeAll(bufferedSource);
                bufferedSink.flush();
                bufferedSink.close();
            } catch (IOException e) {
                // -1 is the failure signal that updateProgress turns into a toast and red message
                // text.
                publishProgress(new Integer[]{-1});
                e.printStackTrace();
                return "error";
            }

            return null;
        }

        /**
         * The bar receives the percentage directly, unlike ExtractTask, which sets a
         * kilobyte-based max.
         */
        protected void updateProgress(Integer... values) {
            if (values[0] == -1) {
                Toast.makeText(DownloadActivity.this, "Download failed!", Toast.LENGTH_SHORT).show();
                messageView.setText("Downloading failed, please try again");
                messageView.setTextColor(ContextCompat.getColor(DownloadActivity.this,R.color.colorAccent));
            } else {
                progressBar.setProgress(values[0]);
                percentageView.setText(values[0] + "%");
            }
        }

        /**
         * Extraction starts only on a null result with no cancel; an "error" result falls through
         * both branches, leaving the failure text already shown.
         */
        protected void startExtraction(String result) {
            if (!cancelled && result == null)
                new ExtractTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            else if (cancelled)
                messageView.setText("Operation cancelled!");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // isVisible is true between onResume and onStop.
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    /**
     * Deletes the file passed first in its arguments on the default serial executor; only the
     * first argument is used.
     */
    private class DeleteTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return deleteFiles((File[]) objects);
        }

        @Override
        protected void onPostExecute(Object param) {
            onDeleteDone((String) param);
        }

        protected String deleteFiles(File... objects) {
            deleteRecursively(objects[0]);
            return null;
        }

        protected void onDeleteDone(String param) {

        }

        /**
         * Children are removed before their folder because File.delete does not remove a non-empty
         * directory; each result is only logged.
         */
        void deleteRecursively(File file) {
            if (file.isDirectory()) {
                File[] f = file.listFiles();
                for (File s : f) {
                    deleteRecursively(s);
                }
            }
            boolean del = file.delete();
            Log.d("UnzipUtil", "Deleting file " + del);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The temp archive is removed whenever the screen is destroyed, whether it finished,
        // failed or was cancelled.
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
    }

    /**
     * Canonicalises both paths so "..", "." and symbolic links are resolved before comparing. A
     * target equal to the base or beneath it is accepted, and anything else throws IOException.
     */
    private static File entryTarget(String base, String name) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        File target = new File(base + File.separator + name).getCanonicalFile();
        // The trailing separator is required for the match; without it, base "/sdcard/a" would
        // also accept "/sdcard/ab/file".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!target.getPath().equals(basePath) && !target.getPath().startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return target;
    }

    /**
     * Creates the folder for a directory entry under destDir, including any missing parents; an
     * existing folder is left alone.
     */
    private void createDirectory(String name) {
        File dir = new File(destDir.getPath() + "/" + name);
        if (!dir.isDirectory()) {
            boolean del = dir.mkdirs();
            Log.d("UnzipUtil", "Directory Created " + del);
        }
    }

    /**
     * Unzips directly from the network without a temp file. outOfSpace, hasError and cancelled
     * decide which message showResult displays.
     */
    private class StreamInstallTask extends AsyncTask {

        boolean outOfSpace;
        boolean hasError;
        int lastPercent;

        @Override
        protected Object doInBackground(Object[] objects) {
            return downloadAndExtract((String[]) objects);
        }

        @Override
        protected void onPreExecute() {
            messageView.setText(R.string.connecting_server_wait);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageView.setText(R.string.wait_downloading);
                }
            }, 3000);
        }

        @Override
        protected void onProgressUpdate(Object[] progress) {
            updateProgress((Integer[]) progress);
        }

        @Override
        protected void onPostExecute(Object param) {
            showResult((String) param);
        }

        /**
         * Makes three requests to the same URL: one connection for the content length, one stream
         * to check that the archive has at least one entry, and one stream that is actually
         * extracted. objects[1] is the destination path taken relative to external storage.
         */
        protected String downloadAndExtract(String... objects) {
            cancelled = false;
            try {
                boolean hasEntry = true;
                // This connection is used only for its reported content length and is disconnected
                // once the length is read.
                HttpURLConnection conection = (HttpURLConnection) (new URL(objects[0])).openConnection();
                conection.connect();
                BufferedInputStream streamCheck = new BufferedInputStream(new URL(objects[0]).openStream());
                ZipInputStream stream = new ZipInputStream(streamCheck);
                // A stream that yields no first entry, such as a non-zip or empty reply, ends the
                // task with hasError before any files are written.
                if (stream.getNextEntry() == null)
                    hasEntry = false;

                if (!hasEntry) {
                    hasError = true;
                    streamCheck.close();
                    return "error";
                }
                streamCheck.close();

                String destPath = Environment.getExternalStorageDirectory().getPath() + "/" + objects[1];
                InputStream in = new URL(objects[0]).openStream();
                ZipInputStream zipStream = new ZipInputStream(in);

                ZipEntry entry = zipStream.getNextEntry();
                // getContentLength gives -1 when the server sends no length. The two-value publish
                // below sets the bar's max, for example 52,428,800 bytes giving 51200.
                int total = conection.getContentLength();
                conection.disconnect();
                publishProgress(new Integer[]{0, total / 1024});
                int progress = 0;

                while (entry != null) {
                    // Each entry name is checked against destPath before anything is written; an
                    // escaping name throws and is reported through hasError.
                    entryTarget(destPath, entry.getName());
                    String path = destPath + File.separator + entry.getName();
                    if (!entry.isDirectory()) {
                        File file = new File(path);
                        if (!(new File(file.getParent())).exists()) {
                            new File(file.getParent()).mkdirs();
                        }
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(path));
                        byte b[] = new byte[4096];
                        while (true) {
                            int j = zipStream.read(b);
                            if (j == -1) {
                                break;
                            }
                            bufferedOutputStream.write(b, 0, j);
                            // progress counts decompressed bytes written, in kilobytes, against a
                            // max derived from the download length; ProgressBar clamps it to the
                            // max, which keeps the derived percentage at 100 or below.
                            progress += j;
                            publishProgress(new Integer[]{progress / 1024});
                            if (cancelled) {
                                break;
                            }
                        }

                        bufferedOutputStream.close();
                        // A cancel breaks both loops after closing the current output file; the
                        // stream is then closed and "" is returned, so showResult sees cancelled
                        // rather than hasError.
                        if (cancelled) {
                            break;
                        }
                    } else {
                        // This is new directory so create it
                        final File file = new File(path);
                        file.mkdirs();
                    }

                    // Closing the entry before asking for the next one moves the stream past any
                    // bytes of a file that were not read.
                    zipStream.closeEntry();
                    entry = zipStream.getNextEntry();
                }

                zipStream.close();
                return "";
            } catch (Exception e) {
                Log.e("Error", e.toString());
                hasError = true;
                e.printStackTrace();
            }

            return "error";
        }

        /**
         * Values are told apart by their count and sign: -1 is failure, two values set the max
         * from the second, and one value is progress in kilobytes.
         */
        protected void updateProgress(Integer... values) {
            if (values[0] == -1) {
                Toast.makeText(DownloadActivity.this, "Download failed!", Toast.LENGTH_SHORT).show();
                messageView.setText("Downloading failed, please try again");
                messageView.setTextColor(ContextCompat.getColor(DownloadActivity.this,R.color.colorAccent));
            } else if (values.length > 1) {
                Log.d("Progress", "Max progress is set " + values[1]);
                progressBar.setMax(values[1]);
            } else {
                progressBar.setProgress(values[0]);

                if (progressBar.getProgress() > 0) {
                    int p = (int) ((progressBar.getProgress() * 100.0) / (progressBar.getMax()));
                    Log.d("PRogess", "Perc " + p + " Progresss " + lastPercent);
                    if (lastPercent < p)
                        percentageView.setText(p + "%");
                    this.lastPercent = p;
                }
            }
        }

        /**
         * The checks run in order, so network loss is reported ahead of a cancel; for example, a
         * cancel while offline shows the no-connection text.
         */
        protected void showResult(String res) {
            if (hasError || cancelled) {
                if (outOfSpace) {
                    messageView.setText(R.string.no_space);
                } else if (!Prefs.isNetworkAvailable(DownloadActivity.this)) {
                    messageView.setText(R.string.no_connction);
                } else if (cancelled) {
                    messageView.setText(R.string.buld_install_fail_cancel);
                } else {
                    messageView.setText(R.string.buld_install_fail);
                }
            } else {
                // The build dialog's "Continue" button has an empty handler, while the theme
                // dialog's "Continue" navigates. Both "Open Kodi" buttons dismiss and then go
                // through the interstitial or open the main screen directly.
                if (!isThemeInstall) {
                    new MaterialDialog.Builder(DownloadActivity.this)
                            .title(R.string.success)
                            .content(R.string.buld_installed)
                            .positiveText("Open Kodi")
                            .negativeText("Continue")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                }
                            })
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    if (interstitialAd.isLoaded() && Prefs.isEnabled(DownloadActivity.this, "ads")) {
                                        nextAction = 1;
                                        interstitialAd.show();
                                    } else {
                                        Intent intent = new Intent(DownloadActivity.this, MainActivity.class);
                                        intent.putExtra("kodi", true);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }

                                }
                            })
                            .show();
                    messageView.setText("Installed successfully!");

                } else {
                    new MaterialDialog.Builder(DownloadActivity.this)
                            .title(R.string.success)
                            .content(R.string.theme_installed)
                            .positiveText("Open Kodi")
                            .negativeText("Continue")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    if (interstitialAd.isLoaded() && Prefs.isEnabled(DownloadActivity.this, "ads")) {
                                        nextAction = 2;
                                        interstitialAd.show();
                                    } else {
                                        Intent intent = new Intent(DownloadActivity.this, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }

                                }
                            })
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    if (interstitialAd.isLoaded() && Prefs.isEnabled(DownloadActivity.this, "ads")) {
                                        nextAction = 1;
                                        interstitialAd.show();
                                    } else {
                                        Intent intent = new Intent(DownloadActivity.this, MainActivity.class);
                                        intent.putExtra("kodi", true);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }

                                }
                            })
                            .show();
                    messageView.setText("Installed successfully!");
                }
            }


            // The flag is reset after every result, so each install starts in the build-dialog
            // mode unless it is set again.
            isThemeInstall = false;
        }

    }

    /**
     * Uses execute(), which on current Android runs on the shared serial executor, so this task
     * waits behind any other serial AsyncTask.
     */
    public void startStreamInstall(String url, String destination) {
        Log.e("Path", "Dats " + destination);
        new StreamInstallTask().execute(new String[]{url, destination});
    }

    /**
     * Runs on ExtractTask's worker thread after an update extraction. It copies backed-up
     * favourites, addon data and saved directories from "Configurator Files" on external storage
     * over their freshly extracted counterparts, and then removes the backup folder when nothing
     * needed was lost.
     */
    private void restoreUserData() {
        boolean restored = true;
        String backup = Environment.getExternalStorageDirectory() + "/Configurator Files/";
        // Restore favorites
        File favCheck = new File(Constants.userdataPath + "Favourites.xml");
        // A backup is copied back only when the extraction produced the matching target.
        if (favCheck.exists()) {
            try {
                FileUtils.copyFile(new File(Environment.getExternalStorageDirectory() + "/Configurator Files/Favourites.xml"), favCheck);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy blocks deleting the backups only if its backup still exists. A
                // missing backup, which makes FileUtils throw, counts as nothing to restore; an
                // existing one that failed to copy keeps the folder.
                restored &= !new File(backup + "Favourites.xml").exists();
            }
        }

        // Restore addon data
        File dataCheck = new File(Constants.userdataPath + "addon_data");
        if (dataCheck.exists()) {
            try {
                FileUtils.copyDirectory(new File(Environment.getExternalStorageDirectory() + "/Configurator Files/addon_data"), dataCheck);
            } catch (IOException e) {
                e.printStackTrace();
                restored &= !new File(backup + "addon_data").exists();
            }
        }

        // Restore directories
        for (String s : Prefs.getSavedDirectories(this)) {
            // Each saved directory is matched to a backup folder of the same last name component
            // under "Configurator Files", so two saved paths with the same final name share one
            // backup.
            File f = new File(s);
            if (f.exists()) {
                try {
                    FileUtils.copyDirectory(new File(Environment.getExternalStorageDirectory() + "/Configurator Files/" + f.getName()), f);
                } catch (IOException e) {
                    e.printStackTrace();
                    restored &= !new File(backup + f.getName()).exists();
                }
            }
        }

        // Delete backups, but keep them when a saved copy could not be put back
        if (restored) {
            try {
                // The whole backup folder and its contents are removed in one call.
                FileUtils.deleteDirectory(new File(Environment.getExternalStorageDirectory() + "/Configurator Files/"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
