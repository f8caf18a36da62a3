/*
 * Builds a vertical list of icon-and-text rows in the constructor, wraps it in a focusable
 * PopupWindow and shows it below the anchor view on show. Tapping a row dismisses the popup, then
 * reports the row's position to the listener.
 */
package com.quaralia.ui.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * 锚点视图右下方弹出的菜单，每项一个图标（mipmap/drawable 资源 id，可为 null）和文字
 */
public class PopMenu {
    private final View anchor;
    private final PopupWindow popupWindow;

    public PopMenu(Context context, View anchor, String[] titles, Object[] icons, final PopClickListener listener) {
        this.anchor = anchor;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < titles.length; i++) {
            View item = inflater.inflate(R.layout.frm_pop_menu_item, list, false);
            ((TextView) item.findViewById(R.id.frm_pop_text)).setText(titles[i]);
            ImageView icon = item.findViewById(R.id.frm_pop_icon);
            // Only Integer entries are used as resource ids; a null array, an array shorter than
            // titles or any other type hides the icon, e.g. a one-element icons array with three
            // titles shows an icon only on row 0.
            if (icons != null && i < icons.length && icons[i] instanceof Integer) {
                icon.setImageResource((Integer) icons[i]);
            } else {
                icon.setVisibility(View.GONE);
            }
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // popupWindow is assigned after this loop, but a row can only be tapped after
                    // show, so the field is set by then.
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onClick(position);
                    }
                }
            });
            list.addView(item);
        }
        // The final true makes the window focusable, and with setOutsideTouchable a touch outside
        // closes it; the transparent background leaves only the rows drawn.
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public void show() {
        // Gravity.END lines the popup's end edge up with the anchor's end edge, directly below the
        // anchor.
        popupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
    }
}
