/*
 * Shows a caller-owned list of BztMessageBean rows with title, content and time, plus an unread
 * dot for unhandled items, and forwards row clicks to an optional listener together with the
 * adapter and the row's position at click time.
 */
package com.quaralia.app.mobileshield.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.mobileshield.bean.BztMessageBean;
import com.quaralia.ui.widget.recyclerview.RecyclerViewListener;

import java.util.List;

/**
 * 消息列表：标题、内容、时间，未处理的消息显示红点
 */
public class BztMessageAdapter extends RecyclerView.Adapter<BztMessageAdapter.ViewHolder> {
    private final Context context;
    /**
     * Held by reference; the caller edits it and must notify the adapter for rows to change.
     */
    private final List<BztMessageBean> list;
    /**
     * When null, clicks on rows do nothing.
     */
    private RecyclerViewListener.OnItemClickListener itemclickListener;

    public BztMessageAdapter(Context context, List<BztMessageBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setItemclickListener(RecyclerViewListener.OnItemClickListener listener) {
        this.itemclickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.bzt_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        BztMessageBean bean = list.get(position);
        holder.tvTitle.setText(bean.getTitle());
        holder.tvContent.setText(bean.getContent());
        holder.tvTime.setText(bean.getSendtime());
        // Only the exact string "0" shows the dot; null or any other value hides it, and it is set
        // on every bind because holders are reused.
        holder.vUnread.setVisibility("0".equals(bean.getIsdeal()) ? View.VISIBLE : View.GONE);
        // A new listener is attached on each bind; it asks the holder for its position when
        // tapped, so moves after binding are still reflected.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemclickListener != null) {
                    itemclickListener.onItemClick(BztMessageAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvContent;
        TextView tvTime;
        View vUnread;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_msg_title);
            tvContent = itemView.findViewById(R.id.tv_msg_content);
            tvTime = itemView.findViewById(R.id.tv_msg_time);
            vUnread = itemView.findViewById(R.id.v_msg_unread);
        }
    }
}
