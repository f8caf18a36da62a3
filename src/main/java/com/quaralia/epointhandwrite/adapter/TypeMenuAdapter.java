/*
 * List adapter that shows each SignTypeMenuBean as an icon and a title, inflated from
 * layout_type_menu_item.
 */
package com.quaralia.epointhandwrite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.epointhandwrite.R;
import com.quaralia.epointhandwrite.bean.SignTypeMenuBean;

import java.util.List;

/**
 * 签批菜单（签名、语音、图片），每格一个图标和标题
 */
public class TypeMenuAdapter extends BaseAdapter {
    private Context context;
    private List<SignTypeMenuBean> list;

    public TypeMenuAdapter(Context context, List<SignTypeMenuBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when no recycled view is given; a reused row has both its icon
        // and title overwritten, so no stale content remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_type_menu_item, parent, false);
        }
        // getIcon must be a drawable resource id, because it is passed to setImageResource.
        SignTypeMenuBean bean = list.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_type_icon)).setImageResource(bean.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_type_title)).setText(bean.getTitle());
        return convertView;
    }
}
