/*
 * Declares the message-center roles: the View shows message types and chat sessions and controls
 * the divider and refreshing, the Presenter handles refresh, incoming events, paging and per-row
 * actions, and the Model makes the network requests and keeps the type list, the session list and
 * the unread count.
 */
package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.baseactivity.control.IBasePresenter;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * 消息中心（消息类型 & 即时通讯会话）
 */
public interface MessageContract {

    interface View {
        void showTypes(List<Map<String, Object>> types);

        void showSessions(List<Map<String, Object>> sessions);

        void onSessionsLoaded();

        void showDivider();

        void hideDivider();

        void stopRefreshing();

        /**
         * 所在标签的角标
         */
        interface TabListener {
            /**
             * The parameter is an Object, like the msg that MainTabBar.setTabMessage shows through
             * toString.
             */
            void sendTabMessage(Object param);
        }

        /**
         * 未读数变化
         */
        interface Refresher {
            /**
             * Reports the new unread total as a plain int.
             */
            void updateUnread(int count);
        }
    }

    interface Presenter extends IBasePresenter {
        void showPopMenu();

        void refresh();

        void onReceiveEvent(MessageEvent event);

        /**
         * The isRefresh flag is passed through unchanged to Model.loadSessions.
         */
        void loadSessions(boolean isRefresh);

        /**
         * These row actions take an int position, like the one MessageListAdapter passes to its
         * click listeners.
         */
        void openHistory(int position);

        void showTypeMenu(int position);

        void openChat(int position);

        void showSessionMenu(int position);

        void refreshSessions();
    }

    /**
     * Edits on types and sessions name the item by int position and return void, so their outcome
     * arrives only through the callback.
     */
    interface Model {
        String getImPluginName();

        void registerPush(ResponseCallback<JsonObject> callback);

        void syncStatus();

        void requestTypes(ResponseCallback<JsonObject> callback);

        void requestSessionList(ResponseCallback<JsonObject> callback);

        void loadSessions(boolean isRefresh, ResponseCallback<JsonObject> callback);

        List<Map<String, Object>> getTypeList();

        List<Map<String, Object>> getSessionList();

        int getUnreadCount();

        void removeType(int position, ResponseCallback<JsonObject> callback);

        void setTypeTop(int position, ResponseCallback<JsonObject> callback);

        void setTypeNotify(int position, ResponseCallback<JsonObject> callback);

        void removeSession(int position, ResponseCallback<JsonObject> callback);

        void setSessionTop(int position, ResponseCallback<JsonObject> callback);

        void ignoreSession(int position, ResponseCallback<JsonObject> callback);
    }
}
