/*
 * Implemented by data beans that expose a style type used to choose which holder renders them.
 */
package com.torbedor.iReader.bookbrowser.bean;

/**
 * Description:标记创建Holder的bean
 */
public interface HolderBean {

    int getStyleType();

}
