/*
 * Holds the views of one page frame and the page that owns it, and is the hub the frame's parts
 * talk through. The constructor builds the navigation bar, themed with ThemeManager's current
 * theme, the status overlay and the loading overlay from fixed view ids inside rootView.
 * TopBarControl and SearchBar reach the page's event handlers through getNbListener, and the page
 * base classes reach views through getContentView and getNbBar. Every lookup assumes rootView was
 * inflated from the frame layout; an id it lacks leaves the matching field null.
 */
package com.quaralia.ui.baseactivity.control;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.device.WindowUtil;
import com.quaralia.ui.widget.toast.ToastHelper;

/**
 * 页面控制：一个 FrmBaseActivity 或 BaseFragment 的框架（布局 frm_base），
 * 持有导航栏、状态页、加载框
 */
public class PageControl {

    /**
     * 导航栏、搜索栏的事件，由页面（FrmBaseActivity / BaseFragment）实现
     */
    public interface NbListener {
        void onNbLeft(View view);

        void onNbRight(View view, int index);

        void onNbTitle(View view);

        void onNbBack();

        void onNbSearch(String text);

        void onNbSearchClear();
    }

    private final Activity activity;
    private final Fragment fragment;
    private final View rootView;
    private final NbListener nbListener;
    private final TopBarControl nbBar;
    private final StatusPage statusPage;
    private final View loadingView;
    private final TextView loadingText;

    public PageControl(Activity activity, Fragment fragment, View rootView, NbListener nbListener) {
        this.activity = activity;
        this.fragment = fragment;
        this.rootView = rootView;
        this.nbListener = nbListener;
        // The bar binds its click listeners in its own constructor; setTheme then overrides only
        // the colours and icons the theme sets.
        this.nbBar = new TopBarControl(this, rootView.findViewById(R.id.frm_nb_root));
        this.nbBar.setTheme(ThemeManager.getInstance().getCurrentTheme());
        this.statusPage = new StatusPage(rootView);
        // The loading overlay and its text are looked up once here and reused by showLoading and
        // hideLoading.
        this.loadingView = rootView.findViewById(R.id.frm_loading);
        this.loadingText = rootView.findViewById(R.id.frm_loading_text);
    }

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * 页面是 Fragment 时返回它，Activity 页面返回 null
     */
    public Fragment getFragment() {
        return fragment;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * 页面内容的容器（setLayout 放入这里）
     */
    public ViewGroup getContentView() {
        // The container is looked up on every call rather than cached.
        return rootView.findViewById(R.id.frm_content);
    }

    public NbListener getNbListener() {
        return nbListener;
    }

    public TopBarControl getNbBar() {
        return nbBar;
    }

    public StatusPage getStatusPage() {
        return statusPage;
    }

    /**
     * 顶部区域（导航栏、搜索栏）是否显示
     */
    public void setToolbarEnabled(boolean enabled) {
        // GONE takes no layout space, unlike INVISIBLE.
        rootView.findViewById(R.id.frm_top).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * false 时状态栏透明，页面内容延伸到状态栏下
     */
    public void setStatusBarEnabled(boolean enabled) {
        if (enabled) {
            // FLAG_TRANSLUCENT_STATUS is a window flag, so it affects the whole activity,
            // including any other fragment pages it hosts.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 状态栏文字是否用深色（浅色导航栏时用深色）
     */
    public void setStatusBarFontDark(boolean dark) {
        WindowUtil.setStatusBarLightMode(activity, dark);
    }

    /**
     * 是否显示导航栏标题
     */
    public void showTitle(boolean show) {
        // INVISIBLE keeps the title's space, so the buttons beside it stay in place.
        nbBar.getViewHolder().titleContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 页面所在的标签被选中
     */
    public void setSelected(boolean selected) {
        // View.setSelected also passes the state to child views, so selectors inside the frame can
        // react.
        rootView.setSelected(selected);
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String text) {
        // A null or empty text falls back to the frm_loading string resource.
        loadingText.setText(TextUtils.isEmpty(text) ? activity.getString(R.string.frm_loading) : text);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void toast(String text) {
        ToastHelper.show(activity, text);
    }

    /**
     * 盖在内容上的状态页（如无数据）
     */
    public static class StatusPage {
        private final View statusView;
        private final ImageView imageView;
        private final TextView textView;

        /**
         * The overlay views are looked up once; showStatus sets the image and text before making
         * the overlay visible.
         */
        StatusPage(View rootView) {
            statusView = rootView.findViewById(R.id.frm_status);
            imageView = rootView.findViewById(R.id.frm_status_img);
            textView = rootView.findViewById(R.id.frm_status_text);
        }

        public void showStatus(int imageRes, String text) {
            imageView.setImageResource(imageRes);
            textView.setText(text);
            statusView.setVisibility(View.VISIBLE);
        }

        public void hideStatus() {
            statusView.setVisibility(View.GONE);
        }
    }
}
