package com.quaralia.core.config;

import com.quaralia.core.util.common.UserSession;

/**
 * 按用户区分的配置键（存于 ConfigStore）
 */
public class AppContext {

    /**
     * 消息通知方式：-1 不通知 0 不设置提示方式 1 声音 2 震动 其他 全部
     */
    public static String getNotificationKey() {
        return "notification_type_" + UserSession.getInstance().getUserInfo().optString("userguid");
    }

    /**
     * 来电识别开关："1" 打开
     */
    public static String getConfigKey() {
        return "call_identify_" + UserSession.getInstance().getUserInfo().optString("userguid");
    }
}
