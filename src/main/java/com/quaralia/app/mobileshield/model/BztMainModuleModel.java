/*
 * Model for the main module page that, on construction, loads the card list saved in ConfigStore
 * under the key "card" by parsing it as JSON with Gson.
 */
package com.quaralia.app.mobileshield.model;

import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.mobileshield.impl.IBztMainModule;
import com.quaralia.core.config.ConfigStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BztMainModuleModel implements IBztMainModule.IModel{
    private IBztMainModule.IPresenter presenter;
    Map<String, View> cardMap = new HashMap<>();
    private List<CardBean> cardList;
    private List<CardBean> editCardBeanList;

    public BztMainModuleModel(IBztMainModule.IPresenter presenter){
        this.presenter = presenter;
        String card = ConfigStore.get("card");
        if(!TextUtils.isEmpty(card)){
            try{
                // Any parse error is swallowed, so cardList stays null when the stored text is
                // empty or is not a valid JSON card array.
                cardList = new Gson().fromJson(card, new TypeToken<List<CardBean>>(){}.getType());
            }catch (Exception e){
            }
        }
    }
}
