/*
 * Bridge methods called from the EJS web page. One launches a liveness check and returns the
 * captured face images as Base64; the other reads an image file and returns its Base64 text. Both
 * report only through the given callback, with applySuccess carrying a JSON object or applyFail
 * carrying a message.
 */
package com.quaralia.app.mobileshield.restapi;

import android.content.Intent;
import android.util.Base64;
import android.widget.Toast;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSPageView;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.dalvavex.sdk.live.error.LiveError;
import com.dalvavex.sdk.live.enums.ActionDifficult;
import com.dalvavex.sdk.live.enums.ActionType;
import com.dalvavex.sdk.live.widget.LiveActivity;
import com.dalvavex.sdk.live.widget.bean.Action;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BztEjsApi implements IBridgeImpl {
    public static void ZJFaceVerity(final EJSPageView ejsPageView, WebView webView, JSONObject params, final Callback callback) {
        Intent intent = new Intent(webView.getContext(), LiveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // Three easy actions are requested in order: shake, nod, then mouth.
        ArrayList<Action> actionList = new ArrayList<>();
        actionList.add(new Action(ActionType.SHAKE, ActionDifficult.EASY));
        actionList.add(new Action(ActionType.NOD, ActionDifficult.EASY));
        actionList.add(new Action(ActionType.MOUTH, ActionDifficult.EASY));

        intent.putExtra("actionArray", actionList);
        intent.putExtra("takePictureCount", 3);
        intent.putExtra("timeout", 0);
        intent.putExtra("showTip", false);
        intent.putExtra("stopWhenWrong", false);
        // The listener is static on LiveActivity, so it is set before the activity starts, and
        // each call replaces the previous listener.
        LiveActivity.setListener(new LiveActivity.LiveListener() {
            @Override
            public void allActionComplete(byte[] images) {
                // NO_WRAP keeps the Base64 text on one line for the faceData field.
                String data = Base64.encodeToString(images, Base64.NO_WRAP);
                JSONObject result = new JSONObject();
                try {
                    result.put("faceData",data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.applySuccess(result);
            }

            @Override
            public void stopByError(int code) {
               // The message is the code followed directly by its text; for example, code 5 with
               // text "x" gives "5x".
               callback.applyFail(code + LiveError.codeToMessage(code));
            }
        });
        // Request code 0 is used, and the outcome is delivered through the listener set above.
        ejsPageView.getPageControl().getActivity().startActivityForResult(intent, 0);
    }

    /**
     * 把图片路径转换成base64码
     */
    public static void imgToBase64(EJSPageView ejsPageView, EJSWebView webView, JSONObject params, Callback callback) {

        String imgPath = "",  picdata = null;
        if (params.has("imgPath")) {
            imgPath = params.optString("imgPath");
            if (imgPath != null && imgPath.length() > 0){
                FileInputStream fis = null;
                try {
                    File file = new File(imgPath);
                    fis = new FileInputStream(file);
                    // The buffer is sized from file.length() and filled by one read before
                    // encoding.
                    byte[] buff = new byte[(int) file.length()];
                    fis.read(buff);
                    fis.close();
                    // DEFAULT encoding inserts line breaks, unlike the NO_WRAP used for face data.
                    picdata = Base64.encodeToString(buff, Base64.DEFAULT);
                } catch (Exception e) {
                    // Any read error shows a toast with the exception text and leaves picdata
                    // null, which leads to the failure callback below.
                    Toast.makeText(ejsPageView.getPageControl().getContext(), e.toString(), Toast.LENGTH_SHORT).show();

                }
            }
        }

        // Also reached when imgPath is absent or empty.
        if (picdata == null) {
            callback.applyFail("请检查图片路径是否正确！");
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("base64", picdata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.applySuccess(result);

    }

}
