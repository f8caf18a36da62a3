/*
 * Declares two callback interfaces that pass the adapter, the touched item view and that item's
 * position to whoever handles an item's click or long click.
 */
package com.quaralia.ui.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 列表项点击、长按
 */
public class RecyclerViewListener {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.Adapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(RecyclerView.Adapter adapter, View view, int position);
    }
}
