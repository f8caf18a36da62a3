package com.quaralia.app.event;

/**
 * 第三方应用拉起（mobile/pageno/params）时发给主界面的事件，params 为含 qrcodeid 的json
 */
public class MobileEvent {
    public String mobile;
    public String pageNo;
    public String params;
}
