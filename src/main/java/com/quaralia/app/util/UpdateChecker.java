/*
 * Asks the server for the latest version and compares it with the installed versionCode. Unless
 * setForceCheck(true) was called, checkUpdate sends at most one request per 24 hours, recording
 * the request time in ConfigStore. A response then shows either an update dialog or, when
 * showNoUpdateTip is set, a no-update toast. Both setters must be called before checkUpdate to
 * take effect. The dialog opens the download URL with ACTION_VIEW and cannot be dismissed when the
 * server marks the update as forced.
 */
package com.quaralia.app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.restapi.EmpApiCall;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.toast.ToastHelper;

/**
 * 版本更新检查：服务端版本号大于本机且有下载地址时提示下载（forceupdate=1 时不可取消）
 */
public class UpdateChecker {
    private static final String KEY_LAST_CHECK = "update_last_check_time";
    /**
     * 24 hours in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long CHECK_INTERVAL = 24L * 3600 * 1000;

    private final PageControl control;
    /**
     * By default checks are throttled, and a tip is shown when nothing is new.
     */
    private boolean forceCheck = false;
    private boolean showNoUpdateTip = true;

    public UpdateChecker(PageControl control) {
        this.control = control;
    }

    /**
     * true：立即检查；false：一天内只检查一次
     */
    public void setForceCheck(boolean forceCheck) {
        this.forceCheck = forceCheck;
    }

    /**
     * 没有新版本时是否提示
     */
    public void setShowNoUpdateTip(boolean showNoUpdateTip) {
        this.showNoUpdateTip = showNoUpdateTip;
    }

    public void checkUpdate() {
        String last = ConfigStore.get(KEY_LAST_CHECK);
        // For example, a stored time 10 hours old gives 36,000,000 ms, below the interval, so the
        // check is skipped, while 25 hours passes. An empty value means no check has been made
        // yet.
        if (!forceCheck && !TextUtils.isEmpty(last) && System.currentTimeMillis() - Long.parseLong(last) < CHECK_INTERVAL) {
            return;
        }
        // The time is saved before the request, so a failed request still counts as today's check.
        ConfigStore.put(KEY_LAST_CHECK, String.valueOf(System.currentTimeMillis()));
        new SimpleRequest(control.getContext(), EmpApiCall.update(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // A missing or non-numeric versioncode becomes 0, which does not trigger an
                // update.
                int serverCode = toInt(data, "versioncode");
                String url = getString(data, "downloadurl");
                // An update needs both a higher version code and a non-empty URL, otherwise the
                // no-update path runs. Only the exact string "1" in forceupdate makes the dialog
                // mandatory.
                if (serverCode > getVersionCode(control.getContext()) && !TextUtils.isEmpty(url)) {
                    showUpdateDialog(getString(data, "versionname"), getString(data, "updatelog"), url,
                            "1".equals(getString(data, "forceupdate")));
                } else if (showNoUpdateTip) {
                    ToastHelper.show(control.getContext(), control.getContext().getString(R.string.update_check_none));
                }
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorData) {
                // Failures stay silent when tips are off or the server sent no message.
                if (showNoUpdateTip && !TextUtils.isEmpty(message)) {
                    ToastHelper.show(control.getContext(), message);
                }
            }
        }).call();
    }

    private void showUpdateDialog(String versionName, String log, final String url, boolean force) {
        // Uses the activity rather than the application context, because an AlertDialog needs an
        // activity window.
        final Context context = control.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.update_check_new, versionName))
                .setMessage(log)
                .setCancelable(!force)
                .setPositiveButton(R.string.update_check_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the download URL to whatever app handles ACTION_VIEW for it.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });
        // For a forced update, the missing cancel button and setCancelable(false) leave the
        // positive button as the only way out.
        if (!force) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    @SuppressWarnings("deprecation")
    private static int getVersionCode(Context context) {
        try {
            // Reads the deprecated int versionCode, hence the suppression; a package that can't be
            // found yields 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static String getString(JsonObject data, String key) {
        // Returns "" for a null object, an absent key or a JSON null, so callers never receive
        // null.
        return data != null && data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsString() : "";
    }

    private static int toInt(JsonObject data, String key) {
        try {
            // For example, "23" gives 23, while "" or "1.2" throws NumberFormatException and gives
            // 0.
            return Integer.parseInt(getString(data, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
