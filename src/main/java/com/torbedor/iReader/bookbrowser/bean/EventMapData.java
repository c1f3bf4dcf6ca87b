/*
 * Public-field bean for the data of one tracking event. It holds the page, block and
 * clicked-resource identifiers, the stay time, the page key and the view path. blocks and ext are
 * untyped slots, and res holds EventBlockData entries. It has no behaviour, so callers fill and
 * read the fields directly.
 */
package com.torbedor.iReader.bookbrowser.bean;

import java.util.List;

/**
 * <pre>
 *     desc   : 埋点需要的数据bean
 * </pre>
 */
public class EventMapData {
    /**
     * 一级来源id
     */
    public String biz_type;

    /**
     * 业务模块ID
     */
    public String block_id;
    /**
     * 业务模块名称
     */
    public String block_name;
    /**
     * 业务模块位置
     */
    public String block_pos;
    /**
     * 页面类型
     */
    public String page_type;
    /**
     * 业务模块类型
     */
    public String block_type;
    /**
     * 点击业务模块ID
     */
    public String cli_res_id;
    /**
     * 点击业务模块名称
     */
    public String cli_res_name;
    /**
     * 点击业务模块位置
     */
    public String cli_res_pos;
    /**
     * 点击业务模块类型
     */
    public String cli_res_type;
    /**
     * 页面停留时间
     */
    public String stay_time;
    /**
     * 页面名称
     */
    public String page_name;
    /**
     * 页面key（pageID）
     */
    public String page_key;

    public String resource_type;

    /***********
     ******这里blocks/ext和res预留的字段
     */
    public Object blocks;
    public Object ext;
    /**
     * Per-module entries for the event, each naming a module by id, name, position and type.
     */
    public List<EventBlockData> res;
    public String station_uid;
    public String viewpath;


    /**
     * Its res list holds child Blocks of the same type, so a Block can describe a nested tree of
     * modules.
     */
    public static final class Block {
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
        public List<Block> res;

    }
}
