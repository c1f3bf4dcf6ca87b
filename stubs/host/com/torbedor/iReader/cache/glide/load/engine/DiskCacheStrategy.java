// Stand-in for the host app's copy of Glide's disk cache strategy. ALL keeps what was loaded for
// later requests; the stand-in loader keeps it in its memory cache (it has no disk cache).
package com.torbedor.iReader.cache.glide.load.engine;

public enum DiskCacheStrategy {
    /**
     * Only ALL here; Glide also has NONE, SOURCE and RESULT.
     */
    ALL
}
