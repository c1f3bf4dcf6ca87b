/*
 * One entry of EventMapData.res, naming the module where an event happened, with its type and an
 * untyped payload.
 */
package com.torbedor.iReader.bookbrowser.bean;

public class EventBlockData {
    /**
     * 发生事件的模块ID
     */
    public String id;
    /**
     * 发生事件的模块名称
     */
    public String name;
    /**
     * 发生事件的模块位置
     */
    public String pos;

    public String type;

    public Object res;
}
