package com.quaralia.app.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardContract;
import com.quaralia.app.mobileshield.presenter.BztModulePresenter;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CardPresenterTest {
    private final List<String> calls = new ArrayList<>();
    private CardPresenter presenter;

    /** 卡片页：每张卡片一个 TextView */
    private final CardContract.View page = new CardContract.View() {
        private final Map<String, View> views = new HashMap<>();

        @Override
        public void initView() {
            calls.add("init");
        }

        @Override
        public void setCardSetting(JsonObject setting) {
            calls.add("setting " + setting);
        }

        @Override
        public void loadCards(Context context) {
            for (CardBean card : presenter.getCards()) {
                TextView view = new TextView(context);
                view.setText(card.name);
                views.put(card.id, view);
            }
            calls.add("cards " + views.size());
        }

        @Override
        public Map<String, View> getCardViews() {
            return views;
        }
    };

    @Test
    public void startLoadsSettingAndCardsAndReleaseFreesThem() {
        FrmBaseActivity activity = Robolectric.buildActivity(FrmBaseActivity.class).setup().get();
        PageControl control = new PageControl(activity, null, LayoutInflater.from(activity).inflate(R.layout.frm_base, null), activity);
        ConfigStore.put("card", "[{\"id\":\"cert\",\"name\":\"我的证书\",\"url\":\"cert.html\"},{\"id\":\"msg\",\"name\":\"消息\"}]");
        ConfigStore.put("card_setting", "{\"columns\":2}");
        presenter = new CardPresenter(control, page);
        presenter.start();
        assertEquals(Arrays.asList("init", "setting {\"columns\":2}", "cards 2"), calls);
        assertEquals("我的证书", ((TextView) presenter.getViews().get("cert")).getText().toString());
        presenter.release();
        assertTrue(presenter.getCards().isEmpty());

        // 配置格式不对：没有卡片，设置为空；BztModulePresenter 以同样方式解析 card 配置
        ConfigStore.put("card", "{\"id\":");
        ConfigStore.put("card_setting", "[1]");
        calls.clear();
        presenter = new CardPresenter(control, page);
        presenter.start();
        assertEquals(Arrays.asList("init", "setting {}", "cards 2"), calls);
        assertTrue(presenter.getCards().isEmpty());
        new BztModulePresenter(control, null).start();
    }
}
