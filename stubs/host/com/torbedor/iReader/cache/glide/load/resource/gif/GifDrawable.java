// Stand-in for the host app's copy of Glide's GIF drawable: it shows the first frame of the GIF.
package com.torbedor.iReader.cache.glide.load.resource.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {

    /**
     * Still first frame; Glide's GifDrawable animates.
     */
    public GifDrawable(Resources res, Bitmap firstFrame) {
        super(res, firstFrame);
    }
}
