// Stand-in for the host app's image loader: loads http(s) urls, files and content/resource uris on
// worker threads, keeps the decoded bitmaps in a memory cache under their cache key and delivers
// the results on the main thread. Loading can be paused while a list scrolls.
package com.torbedor.iReader.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.plugin.PluginRely;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class VolleyLoader {

    private static final int TIMEOUT_MS = 15000;

    private static volatile VolleyLoader sInstance;

    private final LruCache<String, Bitmap> mCache;
    private final ExecutorService mExecutor;

    private final Object mLock = new Object();
    /** Loads held back while loading is paused. */
    private final List<Runnable> mPending = new ArrayList<>();
    private boolean mIsPaused;

    public static VolleyLoader getInstance() {
        if (sInstance == null) {
            synchronized (VolleyLoader.class) {
                if (sInstance == null) {
                    sInstance = new VolleyLoader();
                }
            }
        }
        return sInstance;
    }

    private VolleyLoader() {
        int maxKb = (int) Math.max(1024, Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
        mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "VolleyLoader-" + mCount.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Returns the bitmap of a drawable resource, cached after the first decode. A resource that is
     * no bitmap (a vector or shape) is drawn at its intrinsic size. Returns null when the resource
     * does not exist.
     */
    public Bitmap get(Context context, int resId) {
        String key = "res:" + context.getPackageName() + ":" + resId;
        Bitmap bitmap = getCachedBitmap(key);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap == null) {
                bitmap = drawableToBitmap(context.getResources().getDrawable(resId, context.getTheme()));
            }
        } catch (Resources.NotFoundException e) {
            return null;
        }
        if (bitmap != null) {
            mCache.put(key, bitmap);
        }
        return bitmap;
    }

    public void get(String url, String cacheKey, ImageListener listener, Bitmap.Config config) {
        get(url, cacheKey, listener, 0, 0, config);
    }

    public void get(String url, String cacheKey, ImageListener listener, int maxWidth, int maxHeight) {
        get(url, cacheKey, listener, maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Loads url and reports it to listener under cacheKey (the url when cacheKey is empty). A
     * memory cache hit is reported at once with isImmediate true; otherwise the bitmap is loaded
     * on a worker thread, scaled down to fit maxWidth x maxHeight when these are positive, cached
     * and reported on the main thread. This is the entry the other get methods and the host's
     * PluginRely.volleyGetWh/loadImage use.
     */
    public void get(final String url, String cacheKey, ImageListener listener, final int maxWidth,
            final int maxHeight, Bitmap.Config config) {
        final String key = TextUtils.isEmpty(cacheKey) ? url : cacheKey;
        Bitmap cached = getCachedBitmap(key);
        if (cached != null) {
            if (listener != null) {
                listener.onResponse(new ImageContainer(cached, key), true);
            }
            return;
        }
        if (TextUtils.isEmpty(url)) {
            final ImageListener l = listener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onErrorResponse(new ErrorVolley("empty url", key, null));
                    }
                }
            });
            return;
        }
        final Bitmap.Config decodeConfig = config == null ? Bitmap.Config.ARGB_8888 : config;
        final ImageListener target = listener;
        Runnable load = new Runnable() {
            @Override
            public void run() {
                load(url, key, maxWidth, maxHeight, decodeConfig, target);
            }
        };
        synchronized (mLock) {
            if (mIsPaused) {
                mPending.add(load);
                return;
            }
        }
        mExecutor.execute(load);
    }

    /** Returns the cached bitmap for key, or null when none (or a recycled one) is cached. */
    public Bitmap getCachedBitmap(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = mCache.get(key);
        if (bitmap != null && bitmap.isRecycled()) {
            mCache.remove(key);
            return null;
        }
        return bitmap;
    }

    /** Holds back the loads requested from now on until resumeLoadBitmap. Cache hits still report. */
    public void pauseLoadBitmap() {
        synchronized (mLock) {
            mIsPaused = true;
        }
    }

    /** Starts the loads held back while paused. */
    public void resumeLoadBitmap() {
        synchronized (mLock) {
            mIsPaused = false;
            for (Runnable load : mPending) {
                mExecutor.execute(load);
            }
            mPending.clear();
        }
    }

    private void load(String url, final String key, int maxWidth, int maxHeight, Bitmap.Config config,
            final ImageListener listener) {
        Bitmap bitmap = null;
        Exception failure = null;
        try {
            byte[] data = readBytes(url);
            bitmap = decode(data, maxWidth, maxHeight, config);
            if (bitmap == null) {
                failure = new IOException("cannot decode an image from " + url);
            }
        } catch (Exception e) {
            failure = e;
        }
        final Bitmap result = bitmap;
        final Exception error = failure;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    mCache.put(key, result);
                }
                if (listener == null) {
                    return;
                }
                if (result != null) {
                    listener.onResponse(new ImageContainer(result, key), false);
                } else {
                    listener.onErrorResponse(new ErrorVolley(String.valueOf(error.getMessage()), key, error));
                }
            }
        });
    }

    private static byte[] readBytes(String url) throws IOException {
        InputStream in;
        HttpURLConnection connection = null;
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            connection = (HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
            in = connection.getInputStream();
        } else if (url.startsWith("/")) {
            in = new FileInputStream(new File(url));
        } else if (lower.startsWith("file:")) {
            in = new FileInputStream(new File(Uri.parse(url).getPath()));
        } else {
            Context context = PluginRely.getAppContext();
            if (context == null) {
                throw new IOException("no context to open " + url);
            }
            in = context.getContentResolver().openInputStream(Uri.parse(url));
            if (in == null) {
                throw new IOException("cannot open " + url);
            }
        }
        try {
            return in.readAllBytes();
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Bitmap decode(byte[] data, int maxWidth, int maxHeight, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        if (maxWidth > 0 || maxHeight > 0) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            int sample = 1;
            while ((maxWidth > 0 && bounds.outWidth / (sample * 2) >= maxWidth)
                    || (maxHeight > 0 && bounds.outHeight / (sample * 2) >= maxHeight)) {
                sample *= 2;
            }
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null || (maxWidth <= 0 && maxHeight <= 0)) {
            return bitmap;
        }
        float scale = 1f;
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            scale = Math.min(scale, maxWidth / (float) bitmap.getWidth());
        }
        if (maxHeight > 0 && bitmap.getHeight() > maxHeight) {
            scale = Math.min(scale, maxHeight / (float) bitmap.getHeight());
        }
        if (scale < 1f) {
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
