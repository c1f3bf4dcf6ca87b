/*
 * Models a paged knowledge feed and the actions its book entries can trigger. A KnowledgeFeedBean
 * carries paging counters and a list of Block entries; each Block can hold Book and Chapter items.
 * Book.parseBookENC sends a network-only request keyed by the book's encStr. Its listener hides
 * the progress dialog, then either shows a toast or passes the response body to a JavaScript
 * command. ChapterOrderListener handles a response in the same way but reads encStr from the book
 * it was built with. All classes are Serializable, so instances can be written out together with
 * their nested lists.
 */
package com.torbedor.iReader.bookbrowser.bean.knowledge;

import android.text.Spanned;
import android.text.TextUtils;

import com.torbedor.iReader.bookbrowser.bean.HolderBean;
import com.torbedor.iReader.module.proxy.NetProxy;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * Description：一点资讯顶部知识feed流
 */
public class KnowledgeFeedBean implements Serializable {
    public int totalCount;
    public int currentPage;
    public int pageSize;
    public String title;
    public int count;
    public int showYiDian;
    public List<Block> block;

    /**
     * One feed entry; its type field doubles as the holder style, so a list adapter can pick a
     * layout per entry.
     */
    public static class Block implements HolderBean, Serializable {
        public int type;
        public String title;
        public String abs;
        public String cnt;
        public String txt;
        public int chap;
        public String url;
        public boolean isShow = false;
        public List<Book> bookInfo;
        public String from;

        //sdk接入参数

        public String pic;
        /**
         * Spanned forms of cnt, title and abs, kept beside the plain strings; no code here keeps
         * the two in step.
         */
        public Spanned cntSpan;
        public Spanned titleSpan;
        public Spanned absSpan;

        public Book singleBook;
        public String chapName;

        public boolean isOutSideData = false;

        //存储建议topic的数量
        public int count;
        public List<Chapter> chapters;

        /**
         * Returns the raw type with no mapping, so any type value the server sends becomes the
         * style type.
         */
        @Override
        public int getStyleType() {
            return type;
        }
    }

    public static class Book implements Serializable {
        public String id;
        public String name;
        public String author;
        public String url;
        public String desc;
        public String tag;
        public String dig;
        public String pic;
        public String chapName;
        //章节订购接口的dk参数
        public String encStr;
        //是否将封面图形状进行缩放显示
        public boolean isScaled = true;
        //sdk-接口使用
        public Spanned digSpan;

        public boolean isShow = false;

        /**
         * Builds the order URL from encStr and fetches it, bypassing any cache. The callback
         * handles action 5 as a response and actions -1 and 0 as failures; every other action is
         * ignored. The method does not show the progress dialog itself, but each handled branch
         * hides it.
         */
        public void parseBookENC() {
            PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
                @Override
                public <T> void onHttpEvent(int action, Object data, Object... objects) {
                    switch (action) {
                        // 请求失败
                        case -1:
                        // The failure toast depends on encStr: an empty or null value gives the
                        // download-failed text, and a non-empty one gives the retry-later network
                        // text.
                        case 0:
                            PluginRely.hideProgressDialog();
                            if (!TextUtils.isEmpty(encStr)) {
                                PluginRely.showToast("网络异常，稍后重试");
                            } else {
                                PluginRely.showToast("下载失败");
                            }
                            break;
                        // 收到响应
                        case 5:
                            // The dialog is hidden before parsing, so it closes even if the JSON
                            // is malformed.
                            PluginRely.hideProgressDialog();
                            try {
                                JSONObject jb = new JSONObject(String.valueOf(data));
                                // getInt throws when "code" is missing or not numeric; the catch
                                // below then shows the failed-download toast.
                                int retCode = jb.getInt("code");
                                String msg = jb.optString("msg");
                                // When code is 0 and body is present, the body's JSON text goes to
                                // the JavaScript command. Code 0 without a body only closes the
                                // dialog. Any other code shows msg, which optString returns as an
                                // empty string when the key is absent.
                                if (retCode == 0) {
                                    JSONObject body = jb.optJSONObject("body");
                                    if (body != null) {
                                        PluginRely.invokeJavascriptActionDoCommend(body.toString());
                                    }
                                } else {
                                    PluginRely.showToast(msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                PluginRely.showToast("下载失败");
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            // encStr is appended without URL encoding; a null encStr is concatenated as the text
            // null.
            String domain = PluginRely.URL_BASE_PHP + "/webintf/api/cmd?dk=" + encStr + "&pk=client_clgChap_order&pca=bkChapters.list";
            PluginRely.getUrlString(NetProxy.CacheMode.NET_ONLY.getRequstType(), PluginRely.appendURLParam(domain), httpListener, null);
        }

        /**
         * Holds a book reference so the failure branch can check that book's encStr at callback
         * time, not when the listener is built.
         */
        private static class ChapterOrderListener implements PluginRely.IPluginHttpListener {
            private KnowledgeFeedBean.Book book;

            ChapterOrderListener(KnowledgeFeedBean.Book book) {
                this.book = book;
            }

            public <T> void onHttpEvent(int responseType, Object result, Object... args) {
                switch (responseType) {
                    // 请求成功
                    case 5:
                        PluginRely.hideProgressDialog();
                        try {
                            JSONObject json = new JSONObject(String.valueOf(result));
                            int code = json.getInt("code");
                            String msg = json.optString("msg");
                            // Any non-zero code stops here after the message toast, and the body
                            // is never read.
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
                        // Same choice as in parseBookENC: an empty encStr means nothing could be
                        // ordered, so the toast reports a download failure, not a network one.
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

    }

    /**
     * One chapter line inside a Block, with chap as its number and cntSpan as a Spanned form of
     * cnt.
     */
    public static class Chapter implements Serializable {
        public String title;
        public String cnt;
        public int chap;

        //sdk接入参数
        public Spanned cntSpan;
    }

}
