/*
 * Defines the message list contract: the model fetches and caches messages, the presenter loads,
 * refreshes and handles item clicks, and the view receives the list with a success flag.
 */
package com.quaralia.app.mobileshield.impl;

import com.quaralia.app.mobileshield.bean.BztMessageBean;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.IBasePresenter;

import java.util.List;

public interface IBztMessage {
    interface IModel {
        void requestMsgList(ResponseCallback callback);
        List<BztMessageBean> getMsgList();
    }

    interface IView {
        void refreshListData(boolean isSuccess, List<BztMessageBean> moduleMsgList);
    }

    interface IPresenter extends IBasePresenter{
        void getMsgList();
        void onMsgItemClick(int position);
        boolean swipeRefresh();
    }
}
