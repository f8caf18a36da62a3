/*
 * Fetches the message list from the server and caches it in one list that the presenter reads back
 * after each callback.
 */
package com.quaralia.app.mobileshield.model;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.quaralia.app.R;
import com.quaralia.app.mobileshield.bean.BztMessageBean;
import com.quaralia.app.mobileshield.impl.IBztMessage;
import com.quaralia.app.mobileshield.restapi.BztApiCall;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class BztMessageModel implements IBztMessage.IModel {
    private List<BztMessageBean> moduleMsgList = new ArrayList<>();
    private Context context;
    public BztMessageModel(Context context){
        this.context = context;
    }

    /**
     * A non-empty reply replaces the cache and is forwarded as success. An empty reply clears the
     * cache and becomes failure code 0 with the status_data_error string. A transport failure is
     * passed through unchanged and leaves the cache as it was.
     */
    @Override
    public void requestMsgList(final ResponseCallback callBack) {
        SimpleRequest request = new SimpleRequest(BztApiCall.getMsgList(), new ResponseCallback<List<BztMessageBean>>() {
            @Override
            public void onResponse(List<BztMessageBean> msgList) {
                Log.i("kkk", "onResponse: "+msgList.toString());
                if(msgList.size() > 0){
                    moduleMsgList.clear();
                    moduleMsgList.addAll(msgList);
                    callBack.onResponse(msgList);
                }else{
                    moduleMsgList.clear();
                    callBack.onFailure(0, BztMessageModel.this.context.getString(R.string.status_data_error),null);
                }
            }
            @Override
            public void onFailure(final int code, final @Nullable String errorMsg, @Nullable JsonObject error) {
                callBack.onFailure(code, errorMsg,error);
            }
        });
        // The request is sent here, and results arrive later through the wrapping callback above.
        request.call();
    }

    @Override
    public List<BztMessageBean> getMsgList() {
        return moduleMsgList;
    }
}
