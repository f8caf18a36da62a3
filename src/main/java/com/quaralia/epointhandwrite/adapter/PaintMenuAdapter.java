/*
 * Supplies a fixed six-entry bottom menu (whiteboard, width, color, swipe, cancel, clear) to an
 * Android list widget. initList builds the entries once, in the order that getView's position
 * switch depends on. When position 0 is bound, its selected flag switches whiteboard mode: it
 * relabels entries 0 and 3 and sets isWhiteBoard. isWhiteBoard then decides entry 3's icon and
 * whether entry 3's selected state is applied to it.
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
import com.quaralia.epointhandwrite.bean.PaintMenuBean;

import java.util.ArrayList;
import java.util.List;

public class PaintMenuAdapter extends BaseAdapter {

    /**
     * The index in this list is the position getView switches on, so reordering entries here
     * changes which icon each one gets.
     */
    private List<PaintMenuBean> list = new ArrayList<>();
    private Context context;
    /**
     * Holds the mode as of the most recent bind of position 0, and stays false until that first
     * bind.
     */
    private boolean isWhiteBoard = false;

    public PaintMenuAdapter(Context context) {
        this.context = context;
        initList();
    }

    public boolean isWhiteBoard() {
        return isWhiteBoard;
    }

    public void setWhiteBoard(boolean whiteBoard) {
        isWhiteBoard = whiteBoard;
    }

    /**
     * Six entries in fixed order, whose positions 0 to 5 must match the cases in getView.
     */
    private void initList() {
        PaintMenuBean item0 = new PaintMenuBean(false, R.drawable.ic_weight_normal, R.drawable.ic_weight_select, context.getString(R.string.white_board));
        PaintMenuBean item1 = new PaintMenuBean(false, R.drawable.ic_weight_normal, R.drawable.ic_weight_select, context.getString(R.string.paint_width));
        PaintMenuBean item2 = new PaintMenuBean(false, R.drawable.ic_color_normal, R.drawable.ic_color_select, context.getString(R.string.paint_color));
        PaintMenuBean item3 = new PaintMenuBean(false, R.drawable.ic_swipe_normal, R.drawable.ic_swipe_select, context.getString(R.string.paint_swipe));
        PaintMenuBean item4 = new PaintMenuBean(false, R.drawable.ic_cancel_normal, R.drawable.ic_cancel_select, context.getString(R.string.paint_cancel));
        PaintMenuBean item5 = new PaintMenuBean(false, R.drawable.ic_clear_normal, R.drawable.ic_clear_select, context.getString(R.string.paint_clear));

        list.add(item0);
        list.add(item1);
        list.add(item2);
        list.add(item3);
        list.add(item4);
        list.add(item5);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // The holder caches the row's two child views in the view's tag, so a recycled row skips
        // findViewById.
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_bottommenu_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PaintMenuBean item = (PaintMenuBean) getItem(position);

        // The icon comes from the position, not from the bean. At position 3 it is the next
        // selector while in whiteboard mode, otherwise the swipe selector.
        switch (position) {
            case 0://白板
                holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_type));
                break;
            case 1://粗细
                holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_width));
                break;
            case 2://颜色
                holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_color));
                break;
            case 3://切换模式
                holder.img.setImageDrawable(context.getResources().getDrawable(isWhiteBoard ? R.drawable.selector_next : R.drawable.selector_swipe));
                break;
            case 4://撤销
                holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_cancel));
                break;
            case 5://清空
                holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_clear));
                break;
        }

        //白板状态
        if (position == 0) {
            list.get(0).setText(context.getString(item.isSelected() ? R.string.white_board : R.string.write_board));
            holder.img.setSelected(item.isSelected());

            //切换原来模式
            list.get(3).setText(context.getString(item.isSelected() ? R.string.next_line : R.string.paint_swipe));
            setWhiteBoard(item.isSelected());
        }
        //白板状态下
        //图标不变动
        if (position == 3 && !isWhiteBoard) {
            holder.img.setSelected(item.isSelected());
        }

        holder.text.setText(item.getText());

        return convertView;
    }

    /**
     * Returns the live list itself, so selected flags changed by a caller show up on the next
     * getView.
     */
    public List<PaintMenuBean> getList() {
        return list;
    }

    static class ViewHolder {
        private TextView text;
        private ImageView img;

        ViewHolder(View view) {
            text = view.findViewById(R.id.menu_text);
            img = view.findViewById(R.id.menu_img);

        }
    }
}
