package com.quaralia.app.bean;

/**
 * 首页卡片（配置 card 中的一项，gson 解析）
 */
public class CardBean {
    /** 卡片标识 */
    public String id;
    /** 卡片名称 */
    public String name;
    /** 卡片页面地址 */
    public String url;
}
