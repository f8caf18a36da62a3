/*
 * Builds the bottom tab strip in code: init creates, for each MainPageBean, a tab holding an icon,
 * a title and a hidden badge, and keeps them in lists indexed by tab position. Clicking a tab
 * restyles every tab through setSelectedTab and then reports the position to the listener.
 * setTipsCount and setTabMessage later fill or hide one tab's badge by position. init must run
 * before the other methods, since they read those lists and the beans.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.bean.MainPageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面底部tab栏：图标、标题、角标
 */
public class MainTabBar {
    private Context context;
    /**
     * Replaced by init; setSelectedTab reads each tab's icon ids from it at the same index as
     * icons.
     */
    private List<MainPageBean> pageBeans = new ArrayList<>();
    /**
     * icons, titles and tips are parallel: entry i of each belongs to tab i, and init clears and
     * refills all three together.
     */
    private List<ImageView> icons = new ArrayList<>();
    private List<TextView> titles = new ArrayList<>();
    private List<TextView> tips = new ArrayList<>();
    private int selectedTextColor;
    private int normalTextColor;

    public interface TabSelectListener {
        void onTabSelected(int position);
    }

    public MainTabBar(Context context) {
        this.context = context;
        normalTextColor = context.getResources().getColor(R.color.main_tab_text_normal);
        // Read once here; setSelectedTextColor changes the selected color only for later
        // setSelectedTab calls, and tabs already styled keep their color.
        selectedTextColor = context.getResources().getColor(R.color.nbbar_bg_blue);
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    public void init(LinearLayout parent, List<MainPageBean> beans, final TabSelectListener listener) {
        // Removing old views and clearing the lists first lets init run again with a new bean list
        // without leaving stale tabs.
        parent.removeAllViews();
        pageBeans = beans;
        icons.clear();
        titles.clear();
        tips.clear();
        for (int i = 0; i < beans.size(); i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(context);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER);

            ImageView icon = new ImageView(context);
            // Every tab starts unselected; nothing is marked selected until setSelectedTab is
            // called.
            icon.setImageResource(beans.get(i).unselectedImageId);
            content.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));

            TextView title = new TextView(context);
            title.setText(beans.get(i).title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            title.setTextColor(normalTextColor);
            title.setGravity(Gravity.CENTER);   // 竖排LinearLayout的默认宽度是match_parent，文字要自己居中
            content.addView(title);
            tab.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // 角标（未读数）
            TextView tip = new TextView(context);
            tip.setBackgroundResource(R.drawable.main_tab_tips_bg);
            tip.setTextColor(context.getResources().getColor(R.color.white));
            tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tip.setGravity(Gravity.CENTER);
            tip.setMinWidth(dp(16));
            tip.setPadding(dp(4), 0, dp(4), 0);
            tip.setVisibility(View.GONE);
            FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(16), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            // The badge starts centered at the top and is shifted 18dp right and 2dp down, toward
            // the icon's upper-right corner.
            tipParams.leftMargin = dp(18);
            tipParams.topMargin = dp(2);
            tab.addView(tip, tipParams);

            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Styles first, then notifies, so the listener sees the tab already marked
                    // selected; position is the per-tab final copy of the loop index.
                    setSelectedTab(position);
                    if (listener != null) {
                        listener.onTabSelected(position);
                    }
                }
            });
            // Width 0 with weight 1 splits the parent's width equally among the tabs.
            parent.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            icons.add(icon);
            titles.add(title);
            tips.add(tip);
        }
    }

    /**
     * 只改变选中样式，不回调监听
     */
    public void setSelectedTab(int position) {
        // A position outside 0..size-1 leaves every tab unselected; the views' selected state is
        // also set so state-based drawables on them can follow.
        for (int i = 0; i < icons.size(); i++) {
            boolean selected = i == position;
            icons.get(i).setImageResource(selected ? pageBeans.get(i).selectedImageId : pageBeans.get(i).unselectedImageId);
            titles.get(i).setTextColor(selected ? selectedTextColor : normalTextColor);
            icons.get(i).setSelected(selected);
            titles.get(i).setSelected(selected);
        }
    }

    /**
     * 未读数，0及以下隐藏，超过99显示99+
     */
    public void setTipsCount(int position, int count) {
        // For example, count 0 or -3 gives an empty string and hides the badge, 7 shows "7", and
        // 150 shows "99+".
        setTabMessage(position, count <= 0 ? "" : count > 99 ? "99+" : String.valueOf(count));
    }

    /**
     * 角标文字，空时隐藏
     */
    public void setTabMessage(int position, Object msg) {
        // Out-of-range positions, including any call made before init, are ignored.
        if (position < 0 || position >= tips.size()) {
            return;
        }
        // Any object is shown through toString, so numbers and strings both work; null hides the
        // badge just as an empty string does.
        String text = msg == null ? "" : msg.toString();
        TextView tip = tips.get(position);
        tip.setText(text);
        tip.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 1.5, dp(24) is 24*1.5+0.5 = 36.5, cast to 36.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
