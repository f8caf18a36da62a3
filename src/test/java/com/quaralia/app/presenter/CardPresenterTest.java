/*
 * Checks that starting a CardPresenter makes three view callbacks in order: initView,
 * setCardSetting with the parsed card_setting object, then loadCards. It also checks that release
 * empties its card list. Card config is put in ConfigStore as JSON strings before each presenter
 * is built. The hand-written view records each callback in a shared string and builds one View per
 * card, so a single string comparison proves both the order and the card count. A second run with
 * malformed config expects no cards and an empty setting object.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardContract;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CardPresenterTest {
    /**
     * Each callback appends a marker here. loadCards appends the bare count with no semicolon, so
     * a run with two cards reads "init;{\"columns\":2};2".
     */
    private final StringBuilder calls = new StringBuilder();
    private final Map<String, View> views = new HashMap<>();
    /**
     * This is a field rather than a local because loadCards reads the cards back through it. It
     * must be assigned before start() is called.
     */
    private CardPresenter presenter;

    /** 卡片页：每张卡片一个视图 */
    private final CardContract.View page = new CardContract.View() {
        public void initView() {
            calls.append("init;");
        }

        public void setCardSetting(JsonObject setting) {
            calls.append(setting).append(";");
        }

        public void loadCards(Context context) {
            for (CardBean card : presenter.getCards()) {
                // The key is the id, a space and the name, so the first configured card gives
                // "cert 我的证书".
                views.put(card.id + " " + card.name, new View(context));
            }
            calls.append(presenter.getCards().size());
        }

        public Map<String, View> getCardViews() {
            return views;
        }
    };

    @Test
    public void startLoadsSettingAndCardsAndReleaseFreesThem() {
        FrmBaseActivity activity = Robolectric.buildActivity(FrmBaseActivity.class).setup().get();
        PageControl control = new PageControl(activity, null, LayoutInflater.from(activity).inflate(R.layout.frm_base, null), activity);
        // The second card has no url, yet the expected count of 2 shows it is still loaded.
        ConfigStore.put("card", "[{\"id\":\"cert\",\"name\":\"我的证书\",\"url\":\"cert.html\"},{\"id\":\"msg\",\"name\":\"消息\"}]");
        ConfigStore.put("card_setting", "{\"columns\":2}");
        presenter = new CardPresenter(control, page);
        presenter.start();
        assertEquals("init;{\"columns\":2};2", calls.toString());
        assertTrue(presenter.getViews().containsKey("cert 我的证书"));
        presenter.release();
        assertTrue(presenter.getCards().isEmpty());

        // 配置格式不对：没有卡片，设置为空
        ConfigStore.put("card", "{\"id\":");
        ConfigStore.put("card_setting", "[1]");
        // Only the call log is reset. The views map still holds the entries from the first run,
        // which nothing checks afterwards.
        calls.setLength(0);
        presenter = new CardPresenter(control, page);
        presenter.start();
        assertEquals("init;{};0", calls.toString());
    }
}
