// Stand-in for the host app's image loader callback (PluginRely.loadImage(String, ...)).
package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ZyImageLoaderListener {

    /** Called on the main thread; isFromMem is true for a memory cache hit. */
    void onResponse(Bitmap bitmap, String url, boolean isFromMem);

    /** Called on the main thread when the image could not be loaded. */
    void onError(Exception error, String url, Drawable errorDrawable);
}
