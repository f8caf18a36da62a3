/*
 * Parses the card list once, in the constructor, from the stored config string, and hands out that
 * same list object until release empties it. The card settings are parsed from config again on
 * every call.
 */
package com.quaralia.app.model;

import android.text.TextUtils;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardContract;
import com.quaralia.core.config.ConfigStore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片数据：卡片列表来自配置 card（CardBean 数组），卡片设置来自配置 card_setting（JSON 对象）；格式错误时为空
 */
public class CardModel implements CardContract.Model {
    private CardContract.Presenter presenter;
    private List<CardBean> cardList = new ArrayList<>();

    public CardModel(CardContract.Presenter presenter) {
        this.presenter = presenter;
        String card = ConfigStore.get("card");
        // A missing or empty value leaves the list empty without parsing.
        if (!TextUtils.isEmpty(card)) {
            try {
                List<CardBean> list = new Gson().fromJson(card, new TypeToken<List<CardBean>>() {
                }.getType());
                // If the stored text is the JSON literal null, Gson returns null and addAll
                // throws; the catch then leaves the list empty.
                cardList.addAll(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public JsonObject getCardSetting() {
        try {
            // A value that is not a JSON object makes getAsJsonObject throw, and the catch turns
            // that into an empty object.
            return new JsonParser().parse(ConfigStore.get("card_setting")).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    @Override
    public void release() {
        cardList.clear();
    }

    @Override
    public List<CardBean> getCardList() {
        return cardList;
    }
}
