/*
 * Shows one contact's name, unit and mobile number. go() puts the two lookup keys into the intent,
 * and onCreate passes them to ContactApiCall.getContactDetail behind a loading indicator. The
 * callback fills the three TextViews or toasts the server message, and hides the indicator in both
 * cases.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.restapi.ContactApiCall;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.JsonObject;

/**
 * 联系人详情：按 userguid 或 sequenceid 从服务端取姓名、部门、手机号
 */
public class ContactDetailActivity extends FrmBaseActivity {

    public static void go(Context context, String userGuid, String sequenceId) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("userguid", userGuid);
        intent.putExtra("sequenceid", sequenceId);
        // Starting an activity from a non-activity context, such as the application or a service,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.contact_detail_activity);
        pageControl.getNbBar().setTitle(getString(R.string.contact_detail_title));
        // Final so that the anonymous callback can fill these views when the response arrives.
        final TextView tvName = findViewById(R.id.tv_name);
        final TextView tvOu = findViewById(R.id.tv_ou);
        final TextView tvMobile = findViewById(R.id.tv_mobile);
        showLoading();
        // Both extras are sent as given, including a null for whichever key the caller left out.
        new SimpleRequest<>(this, ContactApiCall.getContactDetail(getIntent().getStringExtra("userguid"),
                getIntent().getStringExtra("sequenceid")), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                hideLoading();
                tvName.setText(data.get("displayname").getAsString());
                tvOu.setText(getString(R.string.contact_unit, data.get("ouname").getAsString()));
                String mobile = data.get("mobile").getAsString();
                tvMobile.setText(getString(R.string.contact_mobile, mobile));
                // An empty mobile number hides the row entirely instead of showing the label with
                // no number.
                tvMobile.setVisibility(TextUtils.isEmpty(mobile) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorData) {
                // hideLoading also runs on failure, so the indicator never stays up after the
                // request ends.
                hideLoading();
                toast(message);
            }
        }).call();
    }
}
