/*
 * Declares the three roles for the card home page: the View applies a JsonObject card setting and
 * loads card views, the Presenter exposes the card list and views, and the Model supplies the
 * setting and the list. Views are kept in maps keyed by string.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.app.bean.CardBean;
import com.quaralia.ui.baseactivity.control.IBasePresenter;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * 卡片首页
 */
public interface CardContract {

    interface View {
        void initView();

        void setCardSetting(JsonObject setting);

        void loadCards(Context context);

        Map<String, android.view.View> getCardViews();
    }

    interface Presenter extends IBasePresenter {
        void release();

        List<CardBean> getCards();

        Map<String, android.view.View> getViews();
    }

    interface Model {
        JsonObject getCardSetting();

        void release();

        List<CardBean> getCardList();
    }
}
