/*
 * Base response with code and msg read from JSON. code starts at -1, so a response with no code is
 * not a success, and only 0 counts as one.
 */
package com.torbedor.iReader.bookbrowser.bean;

import com.alibaba.fastjson.annotation.JSONField;

@SuppressWarnings("WeakerAccess")
public class QueryResultBase {
    public static final int SC_OK = 0;
    public static final int SC_ERROR = 1;

    @JSONField(name = "code")
    public int code = -1;

    @JSONField(name = "msg")
    public String msg = "";

    public boolean isSuccess() {
        return (code == SC_OK);
    }
}
