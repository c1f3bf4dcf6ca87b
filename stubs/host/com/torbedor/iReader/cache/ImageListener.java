// Stand-in for the host app's image loader listener (VolleyLoader, PluginRely.volleyGetWh).
package com.torbedor.iReader.cache;

import com.torbedor.iReader.cache.base.ErrorVolley;

public interface ImageListener {

    /**
     * Called on the main thread with the loaded bitmap. isImmediate is true when the bitmap came
     * from the memory cache while the request was made.
     */
    void onResponse(ImageContainer container, boolean isImmediate);

    /** Called on the main thread when the image could not be loaded. */
    void onErrorResponse(ErrorVolley error);
}
