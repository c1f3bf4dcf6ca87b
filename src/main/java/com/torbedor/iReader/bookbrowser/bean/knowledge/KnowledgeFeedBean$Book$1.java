package com.torbedor.iReader.bookbrowser.bean.knowledge;

import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONException;
import org.json.JSONObject;

class KnowledgeFeedBean$Book$1 implements PluginRely.IPluginHttpListener {
    private KnowledgeFeedBean.Book book;

    KnowledgeFeedBean$Book$1(KnowledgeFeedBean.Book book) {
        this.book = book;
    }

    /**
     * Handles the HTTP result for a book request. Type 5 is success, and -1 or 0 is failure. Any
     * other type is ignored and leaves the progress dialog showing.
     */
    public <T> void onHttpEvent(int responseType, Object result, Object... args) {
        switch (responseType) {
            // 请求成功
            case 5:
                PluginRely.hideProgressDialog();
                try {
                    JSONObject json = new JSONObject(String.valueOf(result));
                    int code = json.getInt("code");
                    String msg = json.optString("msg");
                    // A nonzero code shows the server's msg and returns before the body is read.
                    if (code != 0) {
                        PluginRely.showToast(msg);
                        return;
                    }
                    JSONObject body = json.optJSONObject("body");
                    if (body != null) {
                        PluginRely.invokeJavascriptActionDoCommend(body.toString());
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    PluginRely.showToast("下载失败");
                }
                return;
            // 请求出错或失败
            case -1:
            case 0:
                PluginRely.hideProgressDialog();
                // On failure, the toast shown depends on whether the book's encStr is empty.
                if (TextUtils.isEmpty(this.book.encStr)) {
                    PluginRely.showToast("下载失败");
                    return;
                } else {
                    PluginRely.showToast("网络异常，稍后重试");
                    return;
                }
            default:
                break;
        }
    }
}
