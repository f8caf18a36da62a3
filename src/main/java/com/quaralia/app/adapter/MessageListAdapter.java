/*
 * Binds each map in a caller-owned list to one message row, reading fields by key, and forwards
 * clicks and long clicks to optional listeners along with the adapter and the row's current
 * position. The listeners are attached once per holder in onCreateViewHolder, so they read the
 * listener fields at click time and can be set or replaced after rows exist.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.ParamUtil;
import com.quaralia.ui.widget.recyclerview.RecyclerViewListener;

import java.util.List;
import java.util.Map;

/**
 * 消息列表（消息类型、会话、历史消息）：名称（typename 或 title）、content、sendtime、未读数 tips，置顶（istop=1）的换底色
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference; the caller edits it and must notify the adapter for rows to change.
     */
    private List<Map<String, Object>> list;
    private RecyclerViewListener.OnItemClickListener clickListener;
    private RecyclerViewListener.OnItemLongClickListener longClickListener;

    public MessageListAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(RecyclerViewListener.OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(RecyclerViewListener.OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.wpl_message_item, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at click time, so it reflects moves since binding;
                    // RecyclerView can return NO_POSITION (-1) here.
                    clickListener.onItemClick(MessageListAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(MessageListAdapter.this, v, holder.getAdapterPosition());
                }
                // Returns true only when a listener exists, so the long press is consumed; without
                // one the press is reported as unhandled.
                return longClickListener != null;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Map<String, Object> map = list.get(position);
        // If the map contains a typename key at all, that key is used even when its value is null,
        // so the title shows empty instead of falling back to title.
        holder.tvTitle.setText(text(map, map.containsKey("typename") ? "typename" : "title"));
        holder.tvContent.setText(text(map, "content"));
        holder.tvTime.setText(text(map, "sendtime"));
        int tips = ParamUtil.parseInt(map.get("tips"));
        // For example, tips 120 shows "99+" and is visible, 5 shows "5", and 0 or less sets the
        // text but hides the view.
        holder.tvTips.setText(tips > 99 ? "99+" : String.valueOf(tips));
        holder.tvTips.setVisibility(tips > 0 ? View.VISIBLE : View.GONE);
        // Both colors are set explicitly because holders are reused; otherwise a pinned row's
        // background would carry over to the next item bound into it.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                ParamUtil.parseInt(map.get("istop")) == 1 ? R.color.msg_top_bg : R.color.white));
    }

    private static String text(Map<String, Object> map, String key) {
        // A missing key and a null value both give an empty string; any other value uses its
        // toString.
        return map.get(key) == null ? "" : map.get(key).toString();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvContent;
        final TextView tvTime;
        final TextView tvTips;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_msg_title);
            tvContent = itemView.findViewById(R.id.tv_msg_content);
            tvTime = itemView.findViewById(R.id.tv_msg_time);
            tvTips = itemView.findViewById(R.id.tv_msg_tips);
        }
    }
}
