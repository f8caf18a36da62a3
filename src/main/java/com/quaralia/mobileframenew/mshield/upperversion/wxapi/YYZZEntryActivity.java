/*
 * Receives intents from WeChat, lets the Open SDK parse them, and turns a mini-program launch
 * response into one reply on the static callback. Every path ends in finish: an intent the SDK
 * cannot handle, any request, and any response. The code that launches the mini program must set
 * callback first; a response that arrives with no callback is dropped.
 */
package com.quaralia.mobileframenew.mshield.upperversion.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaralia.ejs.jsbridge.Callback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信回调入口（清单中以 应用包名.wxapi.WXEntryActivity 的别名接收）：小程序返回时，
 * 把小程序带回的 extMsg 交给拉起小程序的页面（dzyyzzCall 留下的 callback）
 */
public class YYZZEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * 拉起小程序的页面回调，答复一次后清空
     */
    public static Callback callback;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // handleIntent dispatches to onReq or onResp on this handler. False means the intent
        // carried nothing for it, so the activity closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest launch when the activity is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The field is copied to a local and cleared before replying, so only the first matching
        // response answers. Responses of other types leave the callback in place.
        Callback cb = callback;
        if (cb != null && resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            callback = null;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                JSONObject result = new JSONObject();
                try {
                    // The type check above guarantees this is a launch response. If put throws,
                    // the exception is only printed and the object is still sent.
                    result.put("extMsg", ((WXLaunchMiniProgram.Resp) resp).extMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cb.applySuccess(result);
            } else {
                // The fail text is the code, plus a space and errStr when errStr is present. For
                // example, code -1 with errStr "x" gives "-1 x", and with a null errStr it gives
                // "-1".
                cb.applyFail(resp.errCode + (resp.errStr == null ? "" : " " + resp.errStr));
            }
        }
        finish();
    }
}
