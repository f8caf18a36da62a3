/*
 * Handles a plugin call that opens either the sign pad or the sign menu screen. Directory, stroke
 * width and orientation go into ConfigStore, where CommonUtils later reads the folder and the
 * width. Opacity and whiteboard flags travel as intent extras. The screen is then started for a
 * result, with the caller's request code or a default.
 */
package com.quaralia.epointhandwrite.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.ParamUtil;
import com.quaralia.epointhandwrite.EpointSignMenuActivity;
import com.quaralia.epointhandwrite.EpointSignPadActivity;
import com.quaralia.epointhandwrite.util.SignPad;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;

import java.util.Map;

public class SignPadOperationAction extends PluginAction {
    @Override
    public void invoke(Context context, Map<String, String> param, ResponseCallback<JsonObject> callback) {
        if (checkNotNull(param, callback)) {
            Intent intent = new Intent();
            String method = param.get("method");

            // A present but non-numeric requestcode becomes 0. Only an absent one gets the
            // sentinel -10000, which selects the default code for the chosen screen.
            String requestCodeText = param.get("requestcode");
            int requestCode;
            if (param.containsKey("requestcode")) {
                requestCode = ParamUtil.parseInt(requestCodeText, 0);
            } else {
                requestCode = -10000;
            }

            if (param.containsKey("directory")) {
                ConfigStore.put(SignPad.SIGN_FOLDER_PATH, param.get("directory"));
            }
            if (param.containsKey("strokewidth")) {
                // The stored width is one more than requested, e.g. 3 becomes 4; a non-numeric
                // value stores the default 4.
                int strokeWidth=ParamUtil.parseInt(param.get("strokewidth"), 3)+1;
                ConfigStore.put(SignPad.SIGN_PAINT_WIDTH, String.valueOf(strokeWidth));
            }
            if (param.containsKey("signorientation")) {
                ConfigStore.put(SignPad.SIGN_ORITATION, param.get("signorientation"));
            }
            if (param.containsKey("isopaque")) {
                // The values are forwarded as raw strings. The whiteboard extra is stored under
                // the SignPad constant "show_whiteboard", not the incoming key name.
                intent.putExtra(SignPad.SIGN_ISOPAQE, param.get("isopaque"));
            }
            if (param.containsKey("showwhiteboard")) {
                intent.putExtra(SignPad.SIGN_WHITEBOARD_FIRST, param.get("showwhiteboard"));
            }

            // If method matches neither constant, nothing starts, but the ConfigStore writes above
            // have already happened. The context must be an Activity for the cast below to
            // succeed.
            if (SignPad.METHOD_SIGNPAD.equals(method)) {
                intent.setClass(context, EpointSignPadActivity.class);
                if (requestCode == -10000) {
                    ((Activity) context).startActivityForResult(intent, SignPad.CODE_SIGNPAD);
                } else {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                }
            } else if (SignPad.METHOD_SIGNMENU.equals(method)) {
                intent.setClass(context, EpointSignMenuActivity.class);
                if (requestCode == -10000) {
                    ((Activity) context).startActivityForResult(intent, SignPad.CODE_SIGNMENU);
                } else {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                }
            }

        }
    }
}
