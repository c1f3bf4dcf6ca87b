/*
 * Ranking response holding a code, a message and a list of BodyEntity books. addAll merges another
 * page's books into this one, creating the list when needed. BodyEntity carries each book's fields
 * with getters and setters. A few of its accessors derive values: a completion label built from
 * the raw flag, and a playing check against the book club that PluginRely reports as current.
 */
package com.torbedor.iReader.bookbrowser.bean;

import com.torbedor.iReader.plugin.PluginRely;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RankBookDetail {

    public int code;
    public String msg;
    public List<BodyEntity> body;

    /**
     * Skips a null page or a page without a body. Otherwise it creates the list on first use and
     * appends, keeping the order of the pages.
     */
    public void addAll(RankBookDetail data) {
        if (data == null || data.getBody() == null) {
            return;
        }
        if (body == null) {
            body = new ArrayList<>();
        }
        body.addAll(data.getBody());
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<BodyEntity> getBody() {
        return body;
    }

    public void setBody(List<BodyEntity> body) {
        this.body = body;
    }

    /**
     * True only for a list that exists but is empty. A null body returns false, which separates
     * "not loaded" from "loaded with no books".
     */
    public boolean isEmpty() {
        return body != null && body.size() == 0;
    }

    /**
     * Returns the same list as getBody, untyped.
     */
    public List getList() {
        return body;
    }

    @Override
    public String toString() {
        return "RankBookDetail{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", body=" + body +
                '}';
    }

    public void addAll(int pos, RankBookDetail data) {

    }

    /**
     * Serializable, and its fields are only strings, a boolean and an int, so each one serializes
     * directly.
     */
    public static final class BodyEntity implements Serializable {

        public String id;
        public String author;
        public String pic;
        public String name;
        public String desc;
        public String icon;
        public String bookRating;
        public String completeState;
        public String category;
        public String url;
        public boolean isShowRank;
        public String popularity;
        public String type;

        /**
         * Defaults to 1 when no value is set.
         */
        public int page = 1;
        private String firstTitle;
        private String firstChapter;
        private String wordCount;


        public String getWordCount() {
            return wordCount;
        }

        public void setWordCount(String wordCount) {
            this.wordCount = wordCount;
        }

        public String getFirstChapter() {
            return firstChapter;
        }

        public void setFirstChapter(String firstChapter) {
            this.firstChapter = firstChapter;
        }

        public String getFirstTitle() {
            return firstTitle;
        }

        public void setFirstTitle(String firstTitle) {
            this.firstTitle = firstTitle;
        }

        public void setPopularity(String popularity) {
            this.popularity = popularity;
        }

        /**
         * Compares the string form of the first element of the current play data with id. The
         * array must be non-null with at least one element. A null element renders as "null", and
         * a null id never matches.
         */
        public boolean isPlaying() {
            Object[] mPlayData = PluginRely.getCurrentPlayBookClub();
            return String.valueOf(mPlayData[0]).equals(id);
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getBookRating() {
            return bookRating;
        }

        public void setBookRating(String bookRating) {
            this.bookRating = bookRating;
        }

        /**
         * Only the exact string "Y" counts as complete. Null, "y" or any other value means not
         * complete.
         */
        public boolean isComplete() {
            return "Y".equals(completeState);
        }

        /**
         * Returns a display label instead of the stored field: "已完结" (finished) when complete,
         * otherwise "连载中" (ongoing). The raw value is still readable from the public field.
         */
        public String getCompleteState() {
            return isComplete() ? "已完结" : "连载中";
        }

        public void setCompleteState(String completeState) {
            this.completeState = completeState;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPopularity() {
            return popularity;
        }

        /**
         * Prints the raw completeState value, not the label returned by getCompleteState.
         */
        @Override
        public String toString() {
            return "BodyEntity{" +
                    "id='" + id + '\'' +
                    ", author='" + author + '\'' +
                    ", pic='" + pic + '\'' +
                    ", name='" + name + '\'' +
                    ", desc='" + desc + '\'' +
                    ", icon='" + icon + '\'' +
                    ", bookRating='" + bookRating + '\'' +
                    ", completeState='" + completeState + '\'' +
                    ", category='" + category + '\'' +
                    ", url='" + url + '\'' +
                    ", isShowRank=" + isShowRank +
                    ", popularity='" + popularity + '\'' +
                    ", type='" + type + '\'' +
                    ", page=" + page +
                    ", first=" + firstTitle +
                    ", firstChapter=" + firstChapter +
                    ", wordCount=" + wordCount +
                    '}';
        }
    }
}
