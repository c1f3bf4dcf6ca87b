/*
 * Response wrapper that adds a typed body, read by fastjson from the "body" key. Success requires
 * the base code check and a non-null body.
 */
package com.torbedor.iReader.bookbrowser.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class QueryResult<T> extends QueryResultBase {
    @JSONField(name = "body")
    public T body;

    public QueryResult() {
        super();
    }

    /**
     * Copies only code and msg, so body stays null and isSuccess returns false until a body is
     * assigned.
     */
    public QueryResult(QueryResult qr) {
        code = qr.code;
        msg = qr.msg;
    }

    public boolean hasBody() {
        return body != null;
    }

    @Override
    public boolean isSuccess() {
        return super.isSuccess() && hasBody();
    }

    @Override
    public String toString() {
        return "QueryResult{" +
                "body=" + body +
                '}';
    }
}
