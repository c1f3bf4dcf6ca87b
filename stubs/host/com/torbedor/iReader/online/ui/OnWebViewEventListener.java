// Stand-in for the host app's web view event listener (CustomWebView.init). The event types are
// CustomWebView's EVENT_* values.
package com.torbedor.iReader.online.ui;

public interface OnWebViewEventListener {

    void onWebViewEvent(CustomWebView view, int type, Object msg);
}
