// Stand-in for the host app's web view for its H5 pages: a WebView with JavaScript and DOM storage
// on, that keeps link navigation inside itself, can show a thin progress bar while a page loads
// and reports page events to the listener given to init.
package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class CustomWebView extends WebView {

    /** OnWebViewEventListener type: a page started loading; msg is its url. */
    public static final int EVENT_PAGE_STARTED = 0;
    /** OnWebViewEventListener type: a page finished loading; msg is its url. */
    public static final int EVENT_PAGE_FINISHED = 1;
    /** OnWebViewEventListener type: loading progress; msg is the percentage (Integer). */
    public static final int EVENT_PROGRESS = 2;
    /** OnWebViewEventListener type: the page title arrived; msg is the title. */
    public static final int EVENT_RECEIVED_TITLE = 3;
    /** OnWebViewEventListener type: the main page failed to load; msg is the error text. */
    public static final int EVENT_RECEIVED_ERROR = 4;

    private final ProgressBar mProgressBar;
    private boolean mIsNeedShowProgress = true;
    private OnWebViewEventListener mEventListener;
    private OnLoadCallBack mLoadCallBack;

    public CustomWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mProgressBar.setVisibility(View.GONE);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics());
        addView(mProgressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, height)));

        setWebViewClient(new InnerWebViewClient());
        setWebChromeClient(new CustomWebViewClient());
    }

    /** Reports every page event to listener. */
    public void init(OnWebViewEventListener listener) {
        mEventListener = listener;
        mLoadCallBack = null;
        setWebChromeClient(new CustomWebViewClient());
    }

    /** Uses client for the page's title and progress (override its methods, calling super). */
    public void init(CustomWebViewClient client) {
        mEventListener = null;
        mLoadCallBack = null;
        setWebChromeClient(client != null ? client : new CustomWebViewClient());
    }

    /** Reports the page title and the end of each page load to callBack. */
    public void init(OnLoadCallBack callBack) {
        mEventListener = null;
        mLoadCallBack = callBack;
        setWebChromeClient(new CustomWebViewClient());
    }

    /** Whether the thin progress bar shows while a page loads (it does by default). */
    public void setmIsNeedShowProgress(boolean isNeedShowProgress) {
        mIsNeedShowProgress = isNeedShowProgress;
        if (!isNeedShowProgress) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void dispatchEvent(int type, Object msg) {
        if (mEventListener != null) {
            mEventListener.onWebViewEvent(this, type, msg);
        }
    }

    private void onProgress(int newProgress) {
        if (mIsNeedShowProgress && newProgress < 100) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
        dispatchEvent(EVENT_PROGRESS, newProgress);
    }

    private void onTitle(WebView view, String title) {
        dispatchEvent(EVENT_RECEIVED_TITLE, title);
        if (mLoadCallBack != null) {
            mLoadCallBack.onReceivedTitle(view, title);
        }
    }

    /** Title and progress handling of the web view; subclasses override and call super. */
    public static class CustomWebViewClient extends WebChromeClient {

        public CustomWebViewClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (view instanceof CustomWebView) {
                ((CustomWebView) view).onProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (view instanceof CustomWebView) {
                ((CustomWebView) view).onTitle(view, title);
            }
        }
    }

    /** Told of the page title and of the end of each page load. */
    public interface OnLoadCallBack {

        void onReceivedTitle(WebView view, String title);

        void onPageFinished(WebView view, String url);
    }

    /** Keeps http(s) navigation in this view and reports page starts, ends and errors. */
    private class InnerWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String scheme = request.getUrl().getScheme();
            // http(s) pages load here; other schemes (intent:, tel: ...) are not opened.
            return !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            dispatchEvent(EVENT_PAGE_STARTED, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);
            dispatchEvent(EVENT_PAGE_FINISHED, url);
            if (mLoadCallBack != null) {
                mLoadCallBack.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
                mProgressBar.setVisibility(View.GONE);
                dispatchEvent(EVENT_RECEIVED_ERROR, String.valueOf(error.getDescription()));
            }
        }
    }
}
