/*
 * Wraps the navigation-bar views of one page frame: the holder looks them up once, init binds
 * their clicks to the owning page's NbListener through PageControl, and setTheme recolours them.
 * The listener is fetched from pageControl at click time rather than stored here. Right-side text
 * and icon buttons share indices, so slot i of either kind reports onNbRight with the same index
 * i.
 */
package com.quaralia.ui.baseactivity.control;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * 页面导航栏（布局 frm_nav_bar）：点击事件交给页面的 onNb* 方法
 */
public class TopBarControl {
    /**
     * 语音按钮，默认隐藏，由使用方设置点击事件
     */
    public View speechButton;

    private final PageControl pageControl;
    private final NbViewHolder holder;

    public TopBarControl(PageControl pageControl, View rootView) {
        this.pageControl = pageControl;
        this.holder = new NbViewHolder(rootView);
        // The speech button is looked up here rather than in the holder, so NbViewHolder does not
        // expose it.
        this.speechButton = rootView.findViewById(R.id.frm_nb_speech);
        init();
    }

    /**
     * 绑定导航栏各按钮的点击事件
     */
    public void init() {
        holder.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageControl.getNbListener().onNbBack();
            }
        });
        holder.leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageControl.getNbListener().onNbLeft(v);
            }
        });
        holder.titleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageControl.getNbListener().onNbTitle(v);
            }
        });
        // Both arrays are built with two entries, so indices 0 and 1 are bound. The loop uses
        // nbRight's length for rightButtons too, so the two arrays must stay the same size.
        for (int i = 0; i < holder.nbRight.length; i++) {
            bindRight(holder.nbRight[i], i);
            bindRight(holder.rightButtons[i], i);
        }
    }

    /**
     * index is final so that each listener keeps its own slot number.
     */
    private void bindRight(View view, final int index) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageControl.getNbListener().onNbRight(v, index);
            }
        });
    }

    public void hide() {
        // Hides the whole bar; GONE takes no layout space.
        holder.rootView.setVisibility(View.GONE);
    }

    public void hideBack() {
        holder.backButton.setVisibility(View.GONE);
    }

    public void hideBottomLine() {
        holder.bottomLine.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        holder.titleView.setText(title);
    }

    /**
     * 用自定义视图替换标题文字
     */
    public void setTitleView(View view) {
        // Every current child of the title container is removed before the new view is added, so
        // repeated calls keep only the latest view.
        holder.titleContainer.removeAllViews();
        holder.titleContainer.addView(view);
    }

    /**
     * 应用主题：背景色、返回图标、标题和按钮文字颜色，未设置的项保持不变
     */
    public void setTheme(ThemeBean theme) {
        // A null theme leaves the bar unchanged.
        if (theme == null) {
            return;
        }
        if (!TextUtils.isEmpty(theme.topbarBackground)) {
            try {
                // Color.parseColor throws IllegalArgumentException on strings it cannot read, such
                // as "#FFF"; the error is printed and the background is kept.
                holder.rootView.setBackgroundColor(Color.parseColor(theme.topbarBackground));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Resource id 0 means unset, so the layout's own icon stays.
        if (theme.topbarBackImage != 0) {
            holder.backButton.setImageResource(theme.topbarBackImage);
        }
        if (theme.topbarTitleTextColor != 0) {
            // These fields hold colour resource ids, resolved through the bar's context, not raw
            // colour values.
            holder.titleView.setTextColor(ContextCompat.getColor(holder.rootView.getContext(), theme.topbarTitleTextColor));
        }
        if (theme.topbarButtonTextColor != 0) {
            int color = ContextCompat.getColor(holder.rootView.getContext(), theme.topbarButtonTextColor);
            holder.leftText.setTextColor(color);
            // Only the text buttons are recoloured; the right-side icon buttons are ImageViews and
            // are left alone.
            for (TextView tv : holder.nbRight) {
                tv.setTextColor(color);
            }
        }
    }

    public NbViewHolder getViewHolder() {
        return holder;
    }

    /**
     * 导航栏控件：左侧区域 leftView 含返回箭头 backButton（点击为 onNbBack）和文字按钮 leftText（onNbLeft），
     * 右侧文字按钮 nbRight 和图标按钮 rightButtons 的下标即 onNbRight 的 index
     */
    public static class NbViewHolder {
        public final View rootView;
        public final View leftView;
        public final ImageView backButton;
        public final TextView leftText;
        public final FrameLayout titleContainer;
        public final TextView titleView;
        public final TextView[] nbRight;
        public final ImageView[] rightButtons;
        public final View bottomLine;

        /**
         * Every lookup goes through the bar's root, so the ids must exist inside it; a missing id
         * leaves that field null.
         */
        NbViewHolder(View root) {
            rootView = root;
            leftView = root.findViewById(R.id.frm_nb_left);
            backButton = root.findViewById(R.id.frm_nb_back);
            leftText = root.findViewById(R.id.frm_nb_left_text);
            titleContainer = root.findViewById(R.id.frm_nb_title_container);
            titleView = root.findViewById(R.id.frm_nb_title);
            // The slot order here fixes the index reported to onNbRight: text1 and btn1 are 0,
            // text2 and btn2 are 1.
            nbRight = new TextView[]{
                    root.findViewById(R.id.frm_nb_right_text1),
                    root.findViewById(R.id.frm_nb_right_text2)};
            rightButtons = new ImageView[]{
                    root.findViewById(R.id.frm_nb_right_btn1),
                    root.findViewById(R.id.frm_nb_right_btn2)};
            bottomLine = root.findViewById(R.id.frm_nb_line);
        }
    }
}
