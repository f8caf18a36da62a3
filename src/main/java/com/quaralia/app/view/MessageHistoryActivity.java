/*
 * Shows the past messages of one type, whose id and display name arrive as intent extras set by
 * go. onCreate sets the title to the name, shows a loader and requests that type's message list.
 * The response's msgs array becomes a list of maps for MessageListAdapter, or the empty-state page
 * when there are none. On failure the loader is hidden and the server's message is shown as a
 * toast.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.MessageListAdapter;
import com.quaralia.app.restapi.MessageApiCall;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * 某一类型的历史消息
 */
public class MessageHistoryActivity extends FrmBaseActivity {

    public static void go(Context context, String typeId, String typeName) {
        Intent intent = new Intent(context, MessageHistoryActivity.class);
        intent.putExtra("typeid", typeId);
        intent.putExtra("typename", typeName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_message_history_activity);
        pageControl.getNbBar().setTitle(getIntent().getStringExtra("typename"));
        final RecyclerView rvHistory = findViewById(R.id.rv_history);
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        // Both callbacks hide the loader, so every outcome of the request clears it.
        showLoading();
        // Passing this as the context makes SimpleRequest skip both callbacks once this activity
        // is finishing.
        new SimpleRequest<>(this, MessageApiCall.getTypeMsgList(getIntent().getStringExtra("typeid")), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                hideLoading();
                // Gson turns the msgs array into generic maps; a missing msgs member yields null,
                // which the check below treats like an empty list.
                List<Map<String, Object>> msgs = new Gson().fromJson(data.get("msgs"), new TypeToken<List<Map<String, Object>>>() {
                }.getType());
                if (msgs == null || msgs.isEmpty()) {
                    pageControl.getStatusPage().showStatus(R.mipmap.img_msg_none_bg, getString(R.string.msg_empty));
                } else {
                    rvHistory.setAdapter(new MessageListAdapter(getContext(), msgs));
                }
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorData) {
                hideLoading();
                toast(message);
            }
        }).call();
    }
}
