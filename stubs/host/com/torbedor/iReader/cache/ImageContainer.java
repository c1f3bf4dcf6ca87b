// Stand-in for the host app's image loader result: the loaded bitmap and the key it is cached
// under.
package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

public class ImageContainer {

    public Bitmap mBitmap;
    public String mCacheKey;

    public ImageContainer(Bitmap bitmap, String cacheKey) {
        mBitmap = bitmap;
        mCacheKey = cacheKey;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
