/*
 * Adapter that forwards view creation, binding, view types and item count to the wrapped inner
 * adapter and adds no items of its own, so positions match one to one. An observer registered in
 * the constructor relays the inner adapter's change notifications to this adapter's observers, so
 * the RecyclerView showing this adapter sees them.
 */
package com.quaralia.ui.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 包装另一个 adapter 的 adapter，列表项和数据变化都交给被包装的 adapter
 */
public class HeaderAndFooterAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final RecyclerView.Adapter<VH> inner;

    public HeaderAndFooterAdapter(RecyclerView.Adapter<VH> inner) {
        this.inner = inner;
        // 被包装的 adapter 自己通知的数据变化转给本 adapter
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Relayed as a full refresh because notifyItemMoved moves a single item, while
                // this callback can report a range of itemCount items.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegated as is; since view types also come from inner, each holder is created and bound
        // by the same adapter.
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        inner.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return inner.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount();
    }
}
