/*
 * A full-width popup row of six buttons that picks the stroke color. The constructor highlights
 * the button for the index that CommonUtils.initDefaultPaintColor returns. A click un-highlights
 * that same index, highlights the clicked button, sets the shared SignPath.paintColor from
 * CommonUtils.paintColors and saves the index to ConfigStore. SignPadView reads
 * SignPath.paintColor when a stroke starts, so a new color applies to the next stroke only.
 */
package com.quaralia.epointhandwrite.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quaralia.core.config.ConfigStore;
import com.quaralia.epointhandwrite.R;
import com.quaralia.epointhandwrite.util.CommonUtils;
import com.quaralia.epointhandwrite.util.SignPad;

/**
 * 笔画颜色弹出框
 */
public class PaintColorPopWin extends PopupWindow implements View.OnClickListener {

    private LinearLayout llone;
    private LinearLayout lltwo;
    private LinearLayout llthree;
    private LinearLayout llfour;
    private LinearLayout llfive;
    private LinearLayout llsix;
    /**
     * Button position 0 to 5, which is also the index into CommonUtils.paintColors and the value
     * saved. It holds only the last click and is not loaded from the saved setting.
     */
    private int colorIndex = 0;

    public PaintColorPopWin(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_color_pop, null);
        llone = view.findViewById(R.id.btn_one);
        lltwo = view.findViewById(R.id.btn_two);
        llthree = view.findViewById(R.id.btn_three);
        llfour = view.findViewById(R.id.btn_four);
        llfive = view.findViewById(R.id.btn_five);
        llsix = view.findViewById(R.id.btn_six);
        llone.setOnClickListener(this);
        lltwo.setOnClickListener(this);
        llthree.setOnClickListener(this);
        llfour.setOnClickListener(this);
        llfive.setOnClickListener(this);
        llsix.setOnClickListener(this);
        // Highlighting sets paint_width_bg on a button's first child, so each button in
        // R.layout.layout_color_pop needs a child at position 0.
        initPaintColor(true);
        setOutsideTouchable(true);
        setContentView(view);
        setHeight(CommonUtils.dp2px(context, 44.0F));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus stays with the window underneath. Outside touches are enabled and a background
        // drawable is set, so a tap outside can close the popup.
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(0xb0ffffff));
    }

    @Override
    public void onClick(View v) {
        // Clears only the button for the index that initDefaultPaintColor returns at this moment,
        // not all six. This happens before the new index is saved below.
        initPaintColor(false);
        // Only the six buttons carry this listener, so exactly one branch runs. For example,
        // tapping btn_three gives colorIndex 2.
        if (v == llone) {
            colorIndex = 0;
            llone.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
        }
        if (v == lltwo) {
            colorIndex = 1;
            lltwo.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
        }
        if (v == llthree) {
            colorIndex = 2;
            llthree.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
        }
        if (v == llfour) {
            colorIndex = 3;
            llfour.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
        }
        if (v == llfive) {
            colorIndex = 4;
            llfive.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
        }
        if (v == llsix) {
            colorIndex = 5;
            llsix.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
        }
        // For btn_three this sets SignPath.paintColor to paintColors[2] and saves "2". Strokes
        // already drawn keep their own SignPath.color.
        SignPath.paintColor = CommonUtils.paintColors[colorIndex];
        ConfigStore.put(SignPad.SIGN_PAINT_COLOR, String.valueOf(colorIndex));
    }

    private void initPaintColor(boolean isshow) {
        // An index outside 0 to 5 matches no case, so nothing is highlighted or cleared.
        int btnindex = CommonUtils.initDefaultPaintColor();
        switch (btnindex) {
            case 0:
                if (isshow) {
                    llone.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
                } else {
                    llone.getChildAt(0).setBackground(null);
                }
                break;
            case 1:
                if (isshow) {
                    lltwo.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
                } else {
                    lltwo.getChildAt(0).setBackground(null);
                }
                break;
            case 2:
                if (isshow) {
                    llthree.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
                } else {
                    llthree.getChildAt(0).setBackground(null);
                }
                break;
            case 3:
                if (isshow) {
                    llfour.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
                } else {
                    llfour.getChildAt(0).setBackground(null);
                }
                break;
            case 4:
                if (isshow) {
                    llfive.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
                } else {
                    llfive.getChildAt(0).setBackground(null);
                }
                break;
            case 5:
                if (isshow) {
                    llsix.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
                } else {
                    llsix.getChildAt(0).setBackground(null);
                }
                break;
            default:
                break;
        }
    }
}
