/*
 * Connects a card page's view to a CardModel. start() first sets up the view, then hands it the
 * card settings read from the model, then has it load cards using the page context. getCards reads
 * the model's list, getViews reads the view's card views, and release frees the model.
 */
package com.quaralia.app.presenter;

import android.view.View;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardContract;
import com.quaralia.app.model.CardModel;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.List;
import java.util.Map;

public class CardPresenter implements CardContract.Presenter {
    private PageControl control;
    private CardContract.View view;
    private CardContract.Model model;

    public CardPresenter(PageControl control, CardContract.View view) {
        this.control = control;
        this.view = view;
        // The model is given this presenter as its reference when it is built.
        model = new CardModel(this);
    }

    @Override
    public void start() {
        view.initView();
        view.setCardSetting(model.getCardSetting());
        view.loadCards(control.getContext());
    }

    @Override
    public void release() {
        model.release();
    }

    @Override
    public List<CardBean> getCards() {
        return model.getCardList();
    }

    @Override
    public Map<String, View> getViews() {
        return view.getCardViews();
    }
}
