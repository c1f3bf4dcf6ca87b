// Stand-in for the host app's copy of the Glide 3 request API, reduced to the chain the plug-in
// uses: Glide.with(context).load(url).asBitmap().centerCrop().diskCacheStrategy(...).into(view).
// into hands the load to the host's image loading (PluginRely.loadImage, which loads through
// VolleyLoader and keeps a view reused for another url from getting the older image); centerCrop
// makes the view scale the image to cover it, cutting off what sticks out.
package com.torbedor.iReader.cache.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.torbedor.iReader.cache.glide.load.engine.DiskCacheStrategy;
import com.torbedor.iReader.plugin.PluginRely;

public class Glide {

    private Glide() {
    }

    /**
     * Context ignored here, unlike Glide, which ties requests to its lifecycle.
     */
    public static RequestManager with(Context context) {
        return new RequestManager();
    }

    public static class RequestManager {

        RequestManager() {
        }

        public DrawableRequest load(String url) {
            return new DrawableRequest(url);
        }
    }

    public static class DrawableRequest {

        private final String mUrl;

        DrawableRequest(String url) {
            mUrl = url;
        }

        public BitmapRequest asBitmap() {
            return new BitmapRequest(mUrl);
        }
    }

    public static class BitmapRequest {

        private final String mUrl;
        private boolean mCenterCrop;

        BitmapRequest(String url) {
            mUrl = url;
        }

        public BitmapRequest centerCrop() {
            mCenterCrop = true;
            return this;
        }

        /**
         * How loaded images are kept for later requests. The host loader keeps every image in its
         * memory cache (it has no disk cache), which is what ALL asks for.
         */
        public BitmapRequest diskCacheStrategy(DiskCacheStrategy strategy) {
            // Strategy ignored here, unlike Glide, which uses it to choose disk caching.
            return this;
        }

        /** Starts the load; call on the main thread. The view keeps its image until the new one arrives. */
        public void into(ImageView view) {
            // Null view returns quietly here, unlike Glide, which throws.
            if (view == null) {
                return;
            }
            if (mCenterCrop) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            PluginRely.loadImage(view, mUrl, view.getWidth(), view.getHeight(), 0, null, Bitmap.Config.ARGB_8888);
        }
    }
}
