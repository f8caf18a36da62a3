/*
 * Bottom-anchored dialog listing string options with an optional title and a cancel row. setItems,
 * setTitle and setItemListener only store values; show builds a new view tree and Dialog from them
 * each time, so changes take effect on the next show. Tapping an option dismisses the dialog and
 * then reports its index; tapping cancel or outside only dismisses.
 */
package com.quaralia.ui.widget.actionsheet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 底部选项弹框（布局 frm_action_sheet）：可选标题、若干选项、取消
 */
public class ActionSheet {

    /**
     * index is the option's position in the array last passed to setItems.
     */
    public interface ActionSheetItemListener {
        void onItemClick(int index, View view);
    }

    private final Activity activity;
    private final List<String> items = new ArrayList<>();
    private String title;
    private ActionSheetItemListener listener;
    private Dialog dialog;

    public ActionSheet(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置选项（替换原有选项）
     */
    public void setItems(String... items) {
        // Clearing first makes each call replace the list rather than append to it.
        this.items.clear();
        this.items.addAll(Arrays.asList(items));
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItemListener(ActionSheetItemListener listener) {
        this.listener = listener;
    }

    public void show() {
        // No dialog is created for an activity that is already closing.
        if (activity.isFinishing()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View root = inflater.inflate(R.layout.frm_action_sheet, null);
        TextView titleView = root.findViewById(R.id.frm_sheet_title);
        // The title is filled in and made visible only for a non-empty title; otherwise the view
        // keeps the visibility the layout gives it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        LinearLayout itemsView = root.findViewById(R.id.frm_sheet_items);
        for (int i = 0; i < items.size(); i++) {
            // Inflated with the container as parent so its layout params apply, with attachToRoot
            // false because addView below attaches it.
            TextView item = (TextView) inflater.inflate(R.layout.frm_action_sheet_item, itemsView, false);
            item.setText(items.get(i));
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the listener runs, so the listener can open another dialog
                    // or screen without this one still showing.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(index, v);
                    }
                }
            });
            itemsView.addView(item);
        }
        root.findViewById(R.id.frm_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background, bottom gravity and full width let the layout itself
            // draw the sheet along the bottom edge of the screen.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private void dismiss() {
        // dialog refers to the one made by the latest show; the checks make a second dismiss call
        // do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
