/*
 * Delivers book and icon images to views and callbacks through one of two loaders, chosen on each
 * call by AppUtils.isVersionAbove790(). The newer path hands the path to PluginRely or Glide. The
 * older path looks up VolleyLoader's memory cache by a hashed path token and requests the image
 * only on a miss. Reused cover views carry that token as a tag, so a late answer for an older path
 * is not shown. The callback-based loaders work only on the main thread.
 */
package com.torbedor.iReader.bookbrowser.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.torbedor.iReader.bookbrowser.listener.BitmapLoadCallback;
import com.torbedor.iReader.bookbrowser.ui.widget.CoverView;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.glide.Glide;
import com.torbedor.iReader.cache.glide.load.engine.DiskCacheStrategy;
import com.torbedor.iReader.cache.glide.request.target.ZyImageTargetView;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * 图片加载以及展示工具类
 */
public class ImageLoadUtil {

    /**
     * Loads a bitmap for iconPath and reports it to listener. Off the main thread it returns at
     * once and the listener is never called.
     */
    public static void loadImageQuick(String iconPath, final BitmapLoadCallback listener) {
        // Looper.myLooper() is null on a thread without a looper, which also differs from the main
        // looper, so such callers return here too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        // On the newer path an empty path returns with no callback. Passing 0, 0 leaves sizing to
        // the loader.
        if (AppUtils.isVersionAbove790()) {
            if (TextUtils.isEmpty(iconPath))
                return;

            PluginRely.loadImage(iconPath, new ZyLoaderCallbackAdapter(listener), 0, 0, Bitmap.Config.ARGB_8888);
        } else {
            boolean isNeedNetWork = false;

            String token = PluginRely.getDownloadFullIconPathHashCode(iconPath);

            // On the older path the memory cache is keyed by the hashed path token, not by the raw
            // path.
            Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(token);

            if (AppUtils.isRecycle(bitmap)) {
                isNeedNetWork = true;
            }

            // A cache hit is reported synchronously, before this method returns, with isFromMem
            // true.
            if (!isNeedNetWork) {
                if (listener != null) {
                    listener.onSuccess(bitmap, iconPath, true);
                }
                return;
            }

            // A cache miss with an empty path starts no request, so the listener is never called.
            if (AppUtils.isEmptyNull(iconPath) == false) {
                VolleyLoader.getInstance().get(iconPath, token, new ContainerListenerAdapter(listener, iconPath),
                        Bitmap.Config.ARGB_8888);
            }
        }
    }

    /**
     * Same flow as above, with a target size and config. newW and newH reach only the newer path;
     * the older path uses config alone.
     */
    public static void loadImageQuick(String iconPath, final BitmapLoadCallback listener, int newW, int newH,
            Bitmap.Config config) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Same main-thread guard as the two-argument form: other threads get no load and no
            // callback.
            return;
        }

        // The older branch below repeats the two-argument form step for step; it differs only in
        // the listener wrapper and in the config passed to VolleyLoader.
        if (AppUtils.isVersionAbove790()) {
            if (TextUtils.isEmpty(iconPath))
                return;

            PluginRely.loadImage(iconPath, new ZyLoaderCallbackWrapper(listener), newW, newH, config);
        } else {
            boolean isNeedNetWork = false;

            String token = PluginRely.getDownloadFullIconPathHashCode(iconPath);

            // A hit returns whatever bitmap is cached under the token, whatever its config, so
            // config only affects a fresh load.
            Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(token);

            if (AppUtils.isRecycle(bitmap)) {
                isNeedNetWork = true;
            }

            if (!isNeedNetWork) {
                if (listener != null) {
                    listener.onSuccess(bitmap, iconPath, true);
                }
                return;
            }

            if (AppUtils.isEmptyNull(iconPath) == false) {
                VolleyLoader.getInstance().get(iconPath, token, new ContainerListenerWrapper(listener, iconPath),
                        config);
            }
        }
    }

    /**
     * A null bitmap counts as recycled, so callers treat "no bitmap" and "recycled bitmap" alike.
     */
    public static boolean isRecycle(Bitmap bitmap) {
        // A null bitmap returns here, before isRecycled() could be called on it.
        if (bitmap == null) {
            return true;
        }
        return bitmap.isRecycled();
    }

    /**
     * Rounds only the top two corners with quadratic curves of size pix; the bottom corners stay
     * square. For a 100x150 bitmap with pix 10, the top edge runs straight from x=10 to x=90.
     * Returns null for a null source.
     */
    public static Bitmap createHalfRoundRadiusBitmap(Bitmap bk, int pix) {
        if (bk == null) {
            return null;
        }
        int width = bk.getWidth();
        int height = bk.getHeight();
        // The output is always ARGB_8888, so the cut-off corners can be transparent even when the
        // source, such as an RGB_565 bitmap, has no alpha.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Rect rect = new Rect(0, 0, width, height);
        final Canvas canvas = new Canvas(output);

        // Start from a transparent canvas
        canvas.drawARGB(0, 0, 0, 0);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#FFFCFCFC"));

        // Build clip path
        Path clip = new Path();
        clip.moveTo(0, pix);
        clip.quadTo(0, 0, pix, 0);
        clip.lineTo(width - pix, 0);
        clip.quadTo(width, 0, width, pix);
        clip.lineTo(width, height);
        clip.lineTo(0, height);
        clip.lineTo(0, height - pix);
        // close() draws the left edge back up to (0, pix); the point at height - pix lies on that
        // same edge, so the bottom corners stay square.
        clip.close();

        // The clip is set before drawing, so pixels outside the rounded top stay transparent.
        canvas.clipPath(clip);

        // Source and destination are the same full rectangle, so the bitmap is copied one to one
        // with no scaling.
        canvas.drawBitmap(bk, rect, rect, paint);
        return output;
    }

    /**
     * Shows iconPath in view and does nothing for an empty path. The older path shows a cached
     * bitmap at once; otherwise it requests one that is applied only if its key still matches the
     * token.
     */
    public static void getImageView(final ImageView view, String iconPath) {
        if (!TextUtils.isEmpty(iconPath)) {
            if (AppUtils.isVersionAbove790()) {
                // Glide gets the application context, so the request follows the application's
                // lifecycle, not an activity's. centerCrop fills the view and trims the overflow,
                // and DiskCacheStrategy.ALL keeps both the downloaded source and the cropped
                // result on disk.
                Glide.with(PluginRely.getAppContext())
                        .load(iconPath).asBitmap().centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(view);
            } else {
                String token = PluginRely.getDownloadFullIconPathHashCode(iconPath);
                Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(token);
                if (ImageLoadUtil.isRecycle(bitmap)) {
                    ImageListener listener = new ImageViewListener(token, view);
                    VolleyLoader.getInstance().get(iconPath, token, listener, 0, 0);
                } else {
                    view.setImageBitmap(bitmap);
                }
            }
        }
    }

    public static void loadImageQuick(CoverView coverView, String iconPath) {
        // A null config becomes RGB_565 in the four-argument form, and no listener is called.
        loadImageQuick(coverView, iconPath, null);
    }

    public static void loadImageQuick(CoverView coverView, String iconPath, Bitmap.Config config) {
        loadImageQuick(coverView, iconPath, config, null);
    }

    /**
     * The cover is reset first so a recycled view never shows the previous book's image. A null
     * config means RGB_565.
     */
    public static void loadImageQuick(CoverView coverView, String iconPath, Bitmap.Config config,
            BitmapLoadCallback listener) {
        if (coverView != null) {
            boolean isNeedNetWork = false;
            // This runs before the path check, so an empty path also clears the old image before
            // the default cover is set.
            coverView.resetCover();
            if (!TextUtils.isEmpty(iconPath)) {
                if (AppUtils.isVersionAbove790()) {
                    // This path sets no tag; the view's target object is handed to the loader
                    // instead.
                    PluginRely.loadImage((ZyImageTargetView) coverView.getZyTargetView(), iconPath, 0, 0,
                            config == null ? Bitmap.Config.RGB_565 : config);
                } else {
                    String token = PluginRely.getDownloadFullIconPathHashCode(iconPath);
                    // The tag records which image this view now expects; listeners compare it with
                    // the response key to drop late results for reused views.
                    coverView.setZyTag(token);
                    Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(token);
                    // Same test as isRecycle: a null or recycled bitmap means a request.
                    if (bitmap == null || bitmap.isRecycled()) {
                        isNeedNetWork = true;
                    }
                    // 需要走网络加载图片
                    if (isNeedNetWork) {
                        ImageListener imageListener = new CoverViewListener(coverView, listener);
                        // Only version codes of 660 and above accept a config; older ones load
                        // with their own default.
                        if (AppUtils.getVersionCode() >= 660) {
                            PluginRely.volleyGetWh(imageListener, iconPath, token, 0, 0,
                                    config == null ? Bitmap.Config.RGB_565 : config);
                        } else {
                            PluginRely.volleyGetWh(imageListener, iconPath, token, 0, 0);
                        }
                    } else {
                        if (listener != null) {
                            // A cache hit notifies the listener before the bitmap is set, and
                            // passes an empty string.
                            listener.onSuccess("");
                        }
                        coverView.setImageBitmap(bitmap, false);
                    }
                }
            } else { // 没有url时设置空字符串
                // Replacing the token stops an in-flight response for the previous path from
                // matching this view.
                coverView.setZyTag("");
                coverView.setCoverDefault();
            }
        }
    }
}
