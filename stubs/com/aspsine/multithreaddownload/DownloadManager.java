// Stand-in for Multi-Thread Download's DownloadManager: fetches each request's URL with
// HttpURLConnection into folder/name on a background thread and reports every stage on the main thread.
package com.aspsine.multithreaddownload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    private static final int RUNNING = 0;
    private static final int PAUSED = 1;
    private static final int CANCELLED = 2;

    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private ExecutorService executor;

    DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /** Sets how many downloads run at once (the context is not needed). Running downloads go on. */
    public synchronized void init(Context context, DownloadConfiguration configuration) {
        if (executor != null) {
            executor.shutdown();
        }
        executor = newExecutor(configuration.downloadsAtOnce());
    }

    /** Starts downloading the request under the tag; a tag that is still downloading is refused as a failure. */
    public void download(DownloadRequest request, String tag, CallBack callBack) {
        Task task = new Task(request, tag, callBack);
        if (tasks.putIfAbsent(tag, task) != null) {
            post(() -> callBack.onFailed(new DownloadException("Already downloading: " + tag, null)));
            return;
        }
        post(callBack::onStarted);
        executor().execute(task);
    }

    /** Cancels the download under the tag; it reports cancelled and its partial file is deleted. */
    public void cancel(String tag) {
        Task task = tasks.get(tag);
        if (task != null) {
            task.stop(CANCELLED);
        }
    }

    /** Pauses every running or waiting download; each reports paused. */
    public void pauseAll() {
        for (Task task : tasks.values()) {
            task.stop(PAUSED);
        }
    }

    private synchronized ExecutorService executor() {
        if (executor == null) {
            executor = newExecutor(new DownloadConfiguration().downloadsAtOnce());
        }
        return executor;
    }

    private static ExecutorService newExecutor(int threads) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), r -> {
                    Thread t = new Thread(r, "download");
                    t.setDaemon(true);
                    return t;
                });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private final class Task implements Runnable {
        final DownloadRequest request;
        final String tag;
        final CallBack callBack;
        volatile int state = RUNNING;
        volatile HttpURLConnection connection;

        Task(DownloadRequest request, String tag, CallBack callBack) {
            this.request = request;
            this.tag = tag;
            this.callBack = callBack;
        }

        void stop(int newState) {
            if (state == RUNNING) {
                state = newState;
                HttpURLConnection c = connection;
                if (c != null) {
                    c.disconnect(); // unblocks a waiting read
                }
            }
        }

        @Override
        public void run() {
            File file = new File(request.folder, String.valueOf(request.name));
            DownloadException failure = null;
            try {
                if (state == RUNNING) {
                    download(file);
                }
            } catch (Exception ex) {
                if (state == RUNNING) {
                    failure = new DownloadException("Download failed: " + request.uri, ex);
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                tasks.remove(tag, this);
            }
            if (state == CANCELLED) {
                file.delete();
                post(callBack::onDownloadCanceled);
            } else if (state == PAUSED) {
                post(callBack::onDownloadPaused);
            } else if (failure != null) {
                DownloadException f = failure;
                post(() -> callBack.onFailed(f));
            } else {
                post(callBack::onCompleted);
            }
        }

        private void download(File file) throws IOException {
            post(callBack::onConnecting);
            HttpURLConnection conn = (HttpURLConnection) new URL(request.uri).openConnection();
            connection = conn;
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            long length = conn.getContentLengthLong();
            boolean ranges = "bytes".equalsIgnoreCase(conn.getHeaderField("Accept-Ranges"));
            post(() -> callBack.onConnected(length, ranges));

            File folder = file.getParentFile();
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            // FileOutputStream truncates the file, so a paused download that is started again
            // begins from byte zero here, while the library resumes from the positions it saved.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[16 * 1024];
                long finished = 0;
                int lastPercent = -1;
                long lastPost = 0;
                int n;
                while (state == RUNNING && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    finished += n;
                    int percent = length > 0 ? (int) (finished * 100 / length) : 0;
                    long now = System.currentTimeMillis();
                    if (percent != lastPercent || now - lastPost >= 200) {
                        long done = finished;
                        post(() -> callBack.onProgress(done, length, percent));
                        lastPercent = percent;
                        lastPost = now;
                    }
                }
            }
        }
    }
}
