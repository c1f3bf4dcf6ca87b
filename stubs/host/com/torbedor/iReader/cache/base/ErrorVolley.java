// Stand-in for the host app's image loader error: an exception that names the cache key of the
// failed request.
package com.torbedor.iReader.cache.base;

public class ErrorVolley extends Exception {

    private static final long serialVersionUID = 1L;

    public String mCacheKey;

    public ErrorVolley(String message, String cacheKey, Throwable cause) {
        super(message, cause);
        mCacheKey = cacheKey;
    }
}
