// Stand-in for the host app's image target (PluginRely.loadImage(ZyImageTargetView, ...)): the
// loader hands the loaded bitmap to setImageBitmap on the main thread.
package com.torbedor.iReader.cache.glide.request.target;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class ZyImageTargetView {

    public ZyImageTargetView(Context context) {
    }

    /**
     * @param bitmap       the loaded bitmap
     * @param url          the requested url
     * @param isRealTarget true when the bitmap is handed over at once from the memory cache, false
     *                     when it arrives after a load (the plug-in's CoverView fades it in then)
     */
    public abstract void setImageBitmap(Bitmap bitmap, String url, boolean isRealTarget);
}
