/*
 * Maps the single action name serverOperation to a MessageServerAction, which picks its work from
 * the method parameter.
 */
package com.quaralia.message.plugin;

import com.quaralia.plugin.PluginProvider;

/**
 * 消息组件，提供 serverOperation（registerMqttPush / unRegisterMqttPush）
 */
public class MessageProvider extends PluginProvider {

    @Override
    protected void registerActions() {
        this.registerAction("serverOperation", new MessageServerAction());
    }
}
