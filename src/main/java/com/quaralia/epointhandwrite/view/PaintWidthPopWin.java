/*
 * A full-width popup row of six buttons that picks the stroke width weight, mapping btn_one
 * through btn_six to weights 2 through 7. The constructor highlights the button for the weight
 * that CommonUtils.initDefaultPaintWidth returns. A click un-highlights that weight's button,
 * highlights the clicked one, writes the weight straight to the shared SignPath.widthWeight and
 * saves it to ConfigStore. Unlike the color, the weight is read whenever a stroke is drawn, so it
 * also applies to strokes that SignPadView redraws.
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
 * 笔画宽度弹出框
 */
public class PaintWidthPopWin extends PopupWindow implements View.OnClickListener {

    private LinearLayout llone;
    private LinearLayout lltwo;
    private LinearLayout llthree;
    private LinearLayout llfour;
    private LinearLayout llfive;
    private LinearLayout llsix;

    public PaintWidthPopWin(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_width_pop, null);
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
        // R.layout.layout_width_pop needs a child at position 0.
        initPaintWidth(true);
        setOutsideTouchable(true);
        setContentView(view);
        setHeight(CommonUtils.dp2px(context, 44.0F));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus stays with the window underneath. With outside touches enabled and a background
        // drawable set, a tap outside can close the popup.
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(0xb0ffffff));
    }

    @Override
    public void onClick(View v) {
        // Clears only the button matching initDefaultPaintWidth's current result, before the new
        // weight is saved below.
        initPaintWidth(false);
        // Only the six buttons carry this listener, so exactly one branch runs. The weight is the
        // button position plus 2, so btn_four gives 5.
        if (v == llone) {
            SignPath.widthWeight = 2;
            llone.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
        }
        if (v == lltwo) {
            SignPath.widthWeight = 3;
            lltwo.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
        }
        if (v == llthree) {
            SignPath.widthWeight = 4;
            llthree.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
        }
        if (v == llfour) {
            SignPath.widthWeight = 5;
            llfour.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
        }
        if (v == llfive) {
            SignPath.widthWeight = 6;
            llfive.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
        }
        if (v == llsix) {
            SignPath.widthWeight = 7;
            llsix.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
        }
        // The weight itself is saved, not the button position: for btn_four this is the string
        // "5". SignPath.draw multiplies the taper factor by it, so weight 5 turns a factor of 4
        // into a 20 px line.
        ConfigStore.put(SignPad.SIGN_PAINT_WIDTH, String.valueOf(SignPath.widthWeight));
    }

    private void initPaintWidth(boolean isshow) {
        int widthWeight = CommonUtils.initDefaultPaintWidth();
        // Weights outside 2 to 7 match no case, so no button is highlighted or cleared.
        switch (widthWeight) {
            case 2:
                if (isshow) {
                    llone.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
                } else {
                    llone.getChildAt(0).setBackground(null);
                }
                break;
            case 3:
                if (isshow) {
                    lltwo.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
                } else {
                    lltwo.getChildAt(0).setBackground(null);
                }
                break;
            case 4:
                if (isshow) {
                    llthree.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
                } else {
                    llthree.getChildAt(0).setBackground(null);
                }
                break;
            case 5:
                if (isshow) {
                    llfour.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
                } else {
                    llfour.getChildAt(0).setBackground(null);
                }
                break;
            case 6:
                if (isshow) {
                    llfive.getChildAt(0).setBackgroundResource(R.drawable.paint_width_bg);
                } else {
                    llfive.getChildAt(0).setBackground(null);
                }
                break;
            case 7:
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
