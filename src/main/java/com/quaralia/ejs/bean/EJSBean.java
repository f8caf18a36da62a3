/*
 * Serializable parameters for one EJS page: the address to load and whether the navigation bar is
 * shown.
 */
package com.quaralia.ejs.bean;

import java.io.Serializable;

/**
 * EJS页面参数
 */
public class EJSBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 页面地址
     */
    public String pageUrl;
    /**
     * 页面风格：1 显示导航栏，0 隐藏导航栏
     */
    public int pageStyle = 1;

    public EJSBean() {
    }

    public EJSBean(String pageUrl) {
        this.pageUrl = pageUrl;
    }
}
