// Stand-in for Glide's RequestManager: starts loads and fetches images off the main thread, handing them over on it.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * No memory or disk cache is kept here, so every load reads and decodes the source again, unlike
 * Glide, which caches results.
 */
public class RequestManager {
    private static final int MAX_SIDE = 1024;
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "image-load");
        t.setDaemon(true);
        return t;
    });

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    /** A load of an http(s) URL, a file:// URI or an absolute file path. */
    public DrawableTypeRequest load(String source) {
        return new DrawableTypeRequest(this, source);
    }

    /** Fetches and decodes off the main thread; a bitmap is handed to onLoaded on the main thread, a failure is dropped. */
    void fetch(String source, Consumer<Bitmap> onLoaded) {
        if (source == null || source.isEmpty()) {
            return;
        }
        POOL.execute(() -> {
            Bitmap bitmap;
            try {
                bitmap = decode(read(source));
            } catch (Exception e) {
                return;
            }
            if (bitmap == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                    return;
                }
                onLoaded.accept(bitmap);
            });
        });
    }

    private static byte[] read(String source) throws IOException {
        HttpURLConnection conn = null;
        InputStream in;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            conn = (HttpURLConnection) new URL(source).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() >= 400) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            in = conn.getInputStream();
        } else if (source.startsWith("file:")) {
            in = new FileInputStream(Uri.parse(source).getPath());
        } else if (source.startsWith("/")) {
            in = new FileInputStream(source);
        } else {
            throw new IOException("Unsupported source " + source);
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Decodes, shrinking by powers of two so neither side is much above MAX_SIDE. */
    private static Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // The size cap is fixed, whatever the target view's size; Glide sizes the decode to the
        // target instead.
        while (options.outWidth / (sample * 2) >= MAX_SIDE || options.outHeight / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
