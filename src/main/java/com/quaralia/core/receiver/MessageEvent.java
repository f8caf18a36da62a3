/*
 * Carries an integer event type and an optional parameter map, initially null.
 */
package com.quaralia.core.receiver;

import java.util.Map;

/**
 * EventBus消息：type区分事件，data携带参数
 */
public class MessageEvent {
    public int type;
    public Map<String, Object> data;

    public MessageEvent(int type) {
        this.type = type;
    }
}
