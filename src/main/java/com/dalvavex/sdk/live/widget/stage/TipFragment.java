/*
 * Shows a tip with four of its characters coloured red, plus a start button. The first tap
 * disables the button and hands control to the listener.
 */
package com.dalvavex.sdk.live.widget.stage;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvavex.sdk.live.widget.R;

/**
 * The lint suppression is for the listener constructor; the listener lives only in this instance's
 * field. A page the system rebuilds through the no-argument constructor has none, and LiveActivity
 * replaces it as it starts again.
 */
@SuppressLint("ValidFragment")
public class TipFragment extends Fragment {

    public interface TipListener {
        void onStartClicked();
    }

    private TipListener listener;

    public static TipFragment newInstance(TipListener tipListener) {
        return new TipFragment(tipListener);
    }

    protected TipFragment(TipListener tipListener) {
        this.listener = tipListener;
    }

    public TipFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jy_tip_fragment, null);
        TextView textView = view.findViewById(R.id.txt_tip);
        SpannableString spannableString = new SpannableString("请摘掉眼镜，按提示操作");
        // The span covers indexes 1 to 4, since the end index 5 is exclusive. Changing the text
        // means moving these bounds with it.
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        view.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button before the callback stops a quick second tap from calling
                // the listener twice.
                v.setEnabled(false);
                listener.onStartClicked();
            }
        });
        return view;
    }
}
