/*
 * Read-only message-list item with id, title, body, type, handled flag and send time, all kept as
 * strings.
 */
package com.quaralia.app.mobileshield.bean;

/**
 * 消息（mcert/app/message/msglist 的一项）
 */
public class BztMessageBean {
    private String rowguid;
    private String title;
    private String content;
    private String msgtype;  // 消息类型，决定打开的页面
    private String isdeal;   // 是否已处理：0 未处理 1 已处理
    private String sendtime;

    public String getRowguid() {
        return rowguid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public String getIsdeal() {
        return isdeal;
    }

    public String getSendtime() {
        return sendtime;
    }

    /**
     * Prints only the id, type, handled flag and title; content and send time are left out, and
     * null fields print as "null".
     */
    @Override
    public String toString() {
        return "BztMessageBean{rowguid=" + rowguid + ", msgtype=" + msgtype + ", isdeal=" + isdeal + ", title=" + title + "}";
    }
}
