/*
 * One tab of the contact list. newInstance and withType store the numeric type in the fragment
 * arguments, and onCreateView inflates the list with an empty-view placeholder and calls load.
 * load asks ContactApiCall for that type with an empty keyword and binds the returned "list" array
 * to rows showing "name" and "desc". load is static and package-visible, so other classes in the
 * package can call it with their own ListView and keyword.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.quaralia.app.R;
import com.quaralia.app.restapi.ContactApiCall;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.ui.widget.toast.ToastHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * 通讯录的一页：type 0 组织架构 1 我的部门 2 最近联系人 3 群组 4 我的设备，数据来自服务端
 */
public class ContactFragment extends Fragment {

    public static Fragment newInstance(int type) {
        return withType(new ContactFragment(), type);
    }

    /**
     * Package-private helper shared with the subclasses; it returns the fragment it received, so
     * construction and arguments fit in one expression.
     */
    static Fragment withType(Fragment fragment, int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wpl_contact_fragment, container, false);
        ListView list = root.findViewById(R.id.lv_contact);
        // The empty view shows until an adapter with rows is set, so it also covers an empty
        // server list and a failed request.
        list.setEmptyView(root.findViewById(R.id.tv_contact_empty));
        // The type is read from the arguments bundle, so it survives the system recreating the
        // fragment.
        load(getContext(), list, getArguments().getInt("type"), "");
        return root;
    }

    /**
     * 按类型和关键字取通讯录，显示在 list 中
     */
    static void load(final Context context, final ListView list, int type, String keyword) {
        new SimpleRequest<>(context, ContactApiCall.getContactList(String.valueOf(type), keyword), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // Gson parses each entry into a map in which numbers become Double; this is
                // harmless because only "name" and "desc" are shown, as text.
                List<Map<String, Object>> rows = new Gson().fromJson(data.get("list"), new TypeToken<List<Map<String, Object>>>() {
                }.getType());
                // SimpleAdapter pairs "name" with tv_contact_name and "desc" with tv_contact_desc
                // by position in the two arrays.
                list.setAdapter(new SimpleAdapter(context, rows, R.layout.wpl_contact_item,
                        new String[]{"name", "desc"}, new int[]{R.id.tv_contact_name, R.id.tv_contact_desc}));
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorData) {
                // A failure only shows a toast; the list keeps its earlier adapter or its empty
                // view.
                ToastHelper.show(context, message);
            }
        }).call();
    }
}
