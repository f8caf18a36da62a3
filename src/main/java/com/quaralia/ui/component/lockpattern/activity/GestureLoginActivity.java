/*
 * Pattern lock screen built from nine tappable cells numbered 1 to 9. Each tap appends the cell's
 * number to input and compares the sequence with the stored password from GestureLockUtil; a full
 * match calls onVerified, which opens the target page passed to go, if any, and finishes. Once
 * input is as long as the password without matching, reset clears the selection and an error hint
 * is shown. The clear button calls the same reset, and back only moves the task to the background.
 */
package com.quaralia.ui.component.lockpattern.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.ui.component.lockpattern.util.GestureLockUtil;

/**
 * 手势解锁页（布局 frm_gesture_login）：按顺序点选 3x3 格子，与已设置的手势密码比对；
 * 正确后打开传入的页面（如有）并关闭本页
 */
public class GestureLoginActivity extends AppCompatActivity {
    private static final String EXTRA_NEXT = "next";
    /**
     * View ids in cell order; index i maps to cell number i + 1, so this order defines which digit
     * each cell adds to the password.
     */
    private static final int[] CELL_IDS = {
            R.id.frm_gesture_cell_1, R.id.frm_gesture_cell_2, R.id.frm_gesture_cell_3,
            R.id.frm_gesture_cell_4, R.id.frm_gesture_cell_5, R.id.frm_gesture_cell_6,
            R.id.frm_gesture_cell_7, R.id.frm_gesture_cell_8, R.id.frm_gesture_cell_9};

    /**
     * Digits tapped so far in the current attempt, e.g. "147" after tapping cells 1, 4 and 7;
     * emptied by reset.
     */
    private final StringBuilder input = new StringBuilder();
    private final View[] cells = new View[CELL_IDS.length];
    private TextView hintView;

    public static void go(Context context) {
        go(context, null);
    }

    /**
     * @param next 解锁后打开的页面，null 表示只关闭锁屏回到原页面
     */
    public static void go(Context context, Class<?> next) {
        Intent intent = new Intent(context, GestureLoginActivity.class);
        if (next != null) {
            intent.putExtra(EXTRA_NEXT, next);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_gesture_login);
        hintView = findViewById(R.id.frm_gesture_hint);
        for (int i = 0; i < CELL_IDS.length; i++) {
            // A final copy is needed because the anonymous listener cannot capture the changing
            // loop variable i.
            final int number = i + 1;
            cells[i] = findViewById(CELL_IDS[i]);
            cells[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCellClick(v, number);
                }
            });
        }
        findViewById(R.id.frm_gesture_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        // 开启了手势锁却没有设置手势密码时无法比对，直接放行
        if (GestureLockUtil.getGesturePassword().length() == 0) {
            onVerified();
        }
    }

    private void onCellClick(View cell, int number) {
        // 一个格子只能选一次
        if (cell.isSelected()) {
            return;
        }
        // The selected state is what the check above reads, and reset clears it on every cell for
        // the next attempt.
        cell.setSelected(true);
        input.append(number);
        String password = GestureLockUtil.getGesturePassword();
        // Compared on every tap, so a match is found the moment the last correct digit is entered.
        // Example: password "14789" with taps 1, 4, 7, 8, 9 matches on the fifth tap; taps 1, 4,
        // 7, 8, 6 reach length 5 without matching and trigger reset.
        if (input.toString().equals(password)) {
            onVerified();
        } else if (input.length() >= password.length()) {
            // reset sets the normal hint and colour, so the error text and colour must be applied
            // after it to stay visible.
            reset();
            hintView.setText(R.string.frm_gesture_error);
            hintView.setTextColor(ContextCompat.getColor(this, R.color.frm_text_error));
        }
    }

    private void reset() {
        input.setLength(0);
        for (View cell : cells) {
            cell.setSelected(false);
        }
        hintView.setText(R.string.frm_gesture_hint);
        hintView.setTextColor(ContextCompat.getColor(this, R.color.frm_text_secondary));
    }

    private void onVerified() {
        // Reads back the Class stored by go; when no target was passed it is null and only this
        // screen is closed.
        Class<?> next = (Class<?>) getIntent().getSerializableExtra(EXTRA_NEXT);
        if (next != null) {
            startActivity(new Intent(this, next));
        }
        finish();
    }

    /**
     * 未解锁时返回键不能绕过锁屏，只把应用退到后台
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
