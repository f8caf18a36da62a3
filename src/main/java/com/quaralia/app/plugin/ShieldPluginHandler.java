/*
 * Dispatches a native plugin call to one of five screen launches chosen by the "method" parameter,
 * compared without regard to case. All parameters are read from the map up front, though each
 * branch uses only its own, and flags count as true only when equal to "1". A successful launch
 * answers the callback with onResponse(null), while an unknown method, a missing required value or
 * a non-Activity context for the two selection screens goes to dataError.
 */
package com.quaralia.app.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.app.view.DownloadActivity;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.ParamUtil;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;

import java.util.Map;

public class ShieldPluginHandler extends PluginAction {

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        // Stops here when params fails checkNotNull, so no branch runs.
        if (!checkNotNull(params, callback)) {
            return;
        }
        String method = params.get("method");

        String userGuid = params.get("userguid");
        String sequenceId = params.get("sequenceid");

        String url = params.get("url");
        String fileName = params.get("filename");
        String type = params.get("type");
        String redownload = params.get("redownload");
        String autoopen = params.get("autoopen");
        String autostart = params.get("autostart");

        String requestCode = params.get("requestcode");
        String isSingle = params.get("issingle");
        String selectedUsers = params.get("selectedusers");
        String unableselectusers = params.get("unableselectusers");
        String path = params.get("path");
        String title = params.get("title");
        if ("goDownloadFile".equalsIgnoreCase(method)) {
            // Only url is required; fileName and type may be null and are passed on unchanged.
            if (checkNotNull(url, callback)) {
                DownloadActivity.go(context, url, fileName, type, "1".equals(redownload), "1".equals(autoopen),
                        "1".equals(autostart));
                // callback may be null, so each success response is guarded.
                if (callback != null) {
                    callback.onResponse(null);
                }
            }
        } else if ("goContactDetail".equalsIgnoreCase(method)) {
            // Either ID is enough to open the contact; when both are null a data error is sent.
            if (userGuid != null || sequenceId != null) {
                ContactDetailActivity.go(context, userGuid, sequenceId);
                if (callback != null) {
                    callback.onResponse(null);
                }
            } else {
                dataError(callback);
            }

        } else if ("goShowDownloadFile".equalsIgnoreCase(method)) {
            // path and title are passed on without any check.
            FileManageActivity.go(context, path, title);
            if (callback != null) {
                callback.onResponse(null);
            }

        } else if ("goSelectDownloadFile".equalsIgnoreCase(method) && context instanceof Activity) {
            // Both selection screens need an Activity context and take requestcode, with 0 given
            // as the parseInt fallback; with any other context these branches are skipped and the
            // final dataError runs.
            FileManageActivity.go((Activity) context, ParamUtil.parseInt(requestCode, 0));
            if (callback != null) {
                callback.onResponse(null);
            }
        } else if ("goSelectPerson".equalsIgnoreCase(method) && context instanceof Activity) {
            // issingle equal to "1" selects single mode; selectedusers and unableselectusers are
            // forwarded as raw strings.
            ChoosePersonActivity.go((Activity) context, TextUtils.equals("1", isSingle), selectedUsers,
                    unableselectusers, ParamUtil.parseInt(requestCode, 0));
            if (callback != null) {
                callback.onResponse(null);
            }
        } else {
            dataError(callback);
        }
    }
}
