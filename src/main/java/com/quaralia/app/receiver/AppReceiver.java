/*
 * Reacts to two system broadcasts. On a phone-state change it registers the contact plugin
 * provider, and, only when a stored config flag equals "1", it passes the current call state and
 * the incoming number to a lazily created CallStateListener. After boot it registers the message
 * plugin provider, but only if the session reports the "message" plugin enabled, and then asks
 * that provider through PluginRouter to run its "registerMqttPush" operation.
 */
package com.quaralia.app.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quaralia.app.presenter.CallStateListener;
import com.quaralia.core.config.AppContext;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.receiver.FrmBroadcastReceiver;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.PluginProvider;
import com.quaralia.plugin.router.PluginRouter;

import java.util.HashMap;
import java.util.Map;

public class AppReceiver extends FrmBroadcastReceiver {

    /**
     * Created on the first phone-state broadcast that passes the config check, then reused for
     * later broadcasts handled by this same receiver instance.
     */
    private CallStateListener phoneStateListener;


    @Override
    public void onReceive(Context context, Intent intent) {
        // The contact provider is registered on every phone-state broadcast, before and regardless
        // of the config flag check below.
        if (TextUtils.equals(intent.getAction(), "android.intent.action.PHONE_STATE")) {
            registerProvider("contact", "com.quaralia.contact.plugin.ContactProvider");
            String isMiss = ConfigStore.get(AppContext.getConfigKey());
            // Only the exact string "1" enables forwarding; a null, empty or any other stored
            // value skips the listener entirely.
            if ("1".equals(isMiss)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // The state comes from TelephonyManager rather than from the intent's own
                    // state extra.
                    int state = tm.getCallState();// 获取当前通话状态
                    // Stays "" when the intent carries no extras, so the listener never receives a
                    // number from a missing bundle.
                    String phoneNumber = "";
                    Bundle bundle = intent.getExtras();

                    if (bundle != null) {
                        // Can still yield null when the bundle exists but lacks the
                        // incoming-number key.
                        phoneNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    }
                    if (phoneStateListener == null) {
                        phoneStateListener = new CallStateListener(context);
                    }
                    phoneStateListener.onCallStateChanged(state, phoneNumber);
                }
            }
        } else if (TextUtils.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            boolean noticeisopened = UserSession.getInstance().isPluginEnabled("message");
            if (noticeisopened) {
                registerProvider("message", "com.quaralia.message.plugin.MessageProvider");
                Map<String, String> messageMap = new HashMap<>();
                // The "method" entry selects which server operation the message provider's
                // serverOperation route performs.
                messageMap.put("method", "registerMqttPush");//method为方法名
                PluginRouter.getInstance().dispatchByName(context, "message.provider.serverOperation", messageMap, null);
            }
        }
    }

    /**
     * Instantiates the named class by reflection with its no-arg constructor and registers it
     * under the module name with key "provider". A missing class or a failed instantiation is only
     * printed, so nothing is registered and the caller carries on.
     */
    private void registerProvider(String module, String classname) {
        PluginProvider provider;
        try {
            provider = (PluginProvider) Class.forName(classname).newInstance();
            PluginRouter.getInstance().register(module, "provider", provider);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }
}
