/*
 * Hosts a web page described by an EJSBean inside a fragment and connects the page's JS bridge
 * with the top bar, the search bar and pull-to-refresh. onActivityCreated sets the layout and
 * reads the bean from the "bean" argument that newInstance writes. initViews then themes the top
 * bar from URL query parameters and builds WebLoaderControl, which receives page loading, resume,
 * pause, activity results and permission results. Top-bar clicks, search text and pull-to-refresh
 * are forwarded to webloaderControl.jsBridge. When the bean's URL equals the configured home page
 * URL, a WebViewClient posts a MobileEvent built from the launching intent once loading reaches
 * 100 percent.
 */
package com.quaralia.app.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quaralia.app.R;
import com.quaralia.app.event.MobileEvent;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.control.WebLoaderControl;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSPageView;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.baseactivity.control.SearchBar;
import com.quaralia.ui.baseactivity.control.ThemeBean;
import com.quaralia.ui.baseactivity.control.ThemeManager;
import com.quaralia.ui.baseactivity.control.TopBarControl;
import com.quaralia.ui.widget.cardview.CardContainer;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * EJS web界面fragment
 */
public class EjsWebFragment extends BaseFragment implements EJSPageView {
    /**
     * 页面参数
     */
    private EJSBean ejsBean;
    /**
     * webview
     */
    private EJSWebView ejsWebView;
    /**
     * webview加载的一些控制
     */
    private WebLoaderControl webloaderControl;
    /**
     * 进度条
     */
    private ProgressBar progressBar;
    /**
     * 搜索控件
     */
    private SearchBar searchBar;
    /**
     * 下拉刷新控件
     */
    private SwipeRefreshLayout swipeRefresh;

    /**
     * When set, initViews moves the web view out of the swipe container into the card layout, and
     * onNbRight resizes it.
     */
    public CardContainer cardView;
    /**
     * Card-mode heights: normalHeight applies at start and for any position other than 1,
     * fullHeight for position 1.
     */
    private int normalHeight;
    private int fullHeight;

    /**
     * The bean is passed as a Serializable argument under "bean", which onActivityCreated reads
     * back; arguments are kept by the framework when the fragment is re-created.
     */
    public static EjsWebFragment newInstance(EJSBean ejs) {
        EjsWebFragment f = new EjsWebFragment();
        Bundle args = new Bundle();
        args.putSerializable("bean", ejs);
        f.setArguments(args);
        return f;
    }

    /**
     * 懒加载标记
     */
    boolean loaded = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("justafter", "setUserVisibleHint" + isVisibleToUser);
        // On becoming visible, the first time after the controller exists loads the page; every
        // later time, or while the controller is not built yet, it calls onResume, which skips the
        // controller when it is null.
        if (isVisibleToUser) {
            if (!loaded && webloaderControl != null) {
                webloaderControl.loadPage();
                loaded = true;
            } else {
                onResume();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout
                (R.layout.ejs_fragment);
        // getArguments must carry "bean", so this fragment is meant to be created through
        // newInstance.
        ejsBean = (EJSBean) getArguments().getSerializable("bean");
        // ejsBean has to be set first, because both the top-bar theme and the controller read it.
        initViews();

        Log.i("justafter", "onActivityCreated");
        pageControl.getNbBar().init();
        // The ConfigStore result is dereferenced, so "home_page_url" is expected to be stored;
        // only the home page gets this client, which replaces the web view's current one.
        if (ConfigStore.get("home_page_url").equals(getEJSBean().pageUrl)) {
            getEjsWebView().setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // 首页加载成功后，判断scheme跳转
                    if (getActivity() != null) {
                        // onPageFinished can fire before loading is complete, so the intent extras
                        // are forwarded only at progress 100.
                        if (getEjsWebView().getProgress() == 100) {
                            MobileEvent mobileEvent = new MobileEvent();
                            // Only "mobile" is checked; a missing "pageno" or "params" is passed
                            // on as "".
                            if (getActivity().getIntent().hasExtra("mobile")) {
                                mobileEvent.mobile = getActivity().getIntent().getExtras().get("mobile").toString();
                                mobileEvent.pageNo = Objects.toString(getActivity().getIntent().getExtras().get("pageno"), "");
                                mobileEvent.params = Objects.toString(getActivity().getIntent().getExtras().get("params"), "");
                                EventBus.getDefault().post(mobileEvent);
                            }
                        }
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel();// 证书无效时停止加载

                }
            });
        }
    }

    /**
     * 初始化控件
     */
    protected void initViews() {
        // Runs first so the top bar takes the page theme before views are bound; it needs ejsBean
        // and pageControl.
        applyTopBarTheme();
        progressBar = (ProgressBar) findViewById(R.id.pb);
        // A failed cast or lookup is printed and leaves ejsWebView null, and initViews then
        // returns early with swipeRefresh, webloaderControl and searchBar unset.
        try {
            ejsWebView = (EJSWebView) findViewById(R.id.wv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ejsWebView == null) {
            return;
        }
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh starts disabled; the page turns it on through setSwipeRefreshEnable, and
        // each refresh is handed to the JS bridge.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webloaderControl.jsBridge.onSwipeRefresh();
            }
        });

        // In card mode the swipe container is emptied and the web view is added to llContent at
        // normalHeight, so pull-to-refresh no longer wraps it.
        if (cardView != null) {
            swipeRefresh.removeAllViews();
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.llContent);
            rl.setMinimumHeight(normalHeight);
            ViewGroup.LayoutParams lp = ejsWebView.getLayoutParams();
            lp.height = normalHeight;
            ejsWebView.setLayoutParams
                    (lp);
            rl.addView(ejsWebView);
        }

        // The controller is created after the web view is placed, because it is given that view;
        // loaded is then taken from current visibility so a later setUserVisibleHint(true) does
        // not call loadPage again.
        webloaderControl = new WebLoaderControl(this, ejsBean, ejsWebView);
        // 可见时控制器已加载页面
        loaded = getUserVisibleHint();

        if (pageControl != null) {
            // A search bar is built only when the navigation bar is not a TopBarControl.
            if (!(pageControl.getNbBar() instanceof TopBarControl)) {
                searchBar = new SearchBar(pageControl);
                searchBar.init();
            }
        }
    }

    /**
     * 获取卡片容器
     */
    @Override
    public CardContainer getCardView() {
        return cardView;
    }

    @Override
    public PageControl getPageControl() {
        return pageControl;
    }

    /**
     * 获取 WebLoaderControl
     */
    @Override
    public WebLoaderControl getWebloaderControl() {
        return webloaderControl;
    }

    /**
     * 获取 EJSWebView
     */
    @Override
    public EJSWebView getEjsWebView() {
        return ejsWebView;
    }

    /**
     * 获取SearchBar
     */
    @Override
    public SearchBar getSearchBar() {
        return searchBar;
    }

    @Override
    public EJSBean getEJSBean() {
        return ejsBean;
    }

    /**
     * 获取进度条
     */
    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void setSwipeRefreshEnable(boolean enable) {
        // These three setters need initViews to have passed the web view check, since swipeRefresh
        // is assigned only after it.
        swipeRefresh.setEnabled(enable);
    }

    @Override
    public void setSwipeRefreshColor(int color) {
        swipeRefresh.setColorSchemeColors(color);
    }

    @Override
    public void setSwipeRefreshing(boolean isRefreshing) {
        swipeRefresh.setRefreshing(isRefreshing);
    }

    /**
     * onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before the controller exists or after onDestroy cleared it are
        // dropped.
        if (webloaderControl != null) {
            webloaderControl.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * onRequestPermissionsResult
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        // Only the controller's own request code goes to it; every other code goes to the base
        // fragment.
        if (requestCode == WebLoaderControl.REQUEST_PERMISSION && webloaderControl != null) {
            webloaderControl.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webloaderControl != null) {
            webloaderControl.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webloaderControl != null) {
            webloaderControl.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        if (ejsWebView != null) {
            ejsWebView.removeAllViews();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The controller is destroyed before the base class, and references are cleared afterwards
        // so the null checks in the other callbacks skip them.
        if (webloaderControl != null) {
            webloaderControl.onDestroy();
        }
        super.onDestroy();
        if (pageControl != null) {
            pageControl = null;
        }
        if (webloaderControl != null) {
            webloaderControl = null;
        }
    }

    @Override
    public void onNbRight(View view,
                          int position) {
        super.onNbRight
                (view, position);
        // In card mode, position 1 expands the web view to fullHeight and any other position
        // restores normalHeight before the card event reaches the bridge; outside card mode the
        // position goes straight to onNbRight.
        if (cardView != null) {
            if (position == 1) {
                ViewGroup.LayoutParams lp = ejsWebView.getLayoutParams();
                lp.height = fullHeight;
                ejsWebView.setLayoutParams
                        (lp);
            } else {
                ViewGroup.LayoutParams lp = ejsWebView.getLayoutParams();
                lp.height = normalHeight;
                ejsWebView.setLayoutParams
                        (lp);
            }
            webloaderControl.jsBridge.onCardNbRight(position);
        } else {
            webloaderControl.jsBridge.onNbRight(position);
        }
    }

    @Override
    public void onNbLeft(View view) {
        super.onNbLeft(view);

        // A left button tagged "close" runs the base back action directly instead of notifying the
        // page.
        if (view.getTag() != null && "close".equals(view.getTag().toString())) {
            super.onNbBack();
        } else {
            webloaderControl.jsBridge.onNbLeft();
        }
    }

    @Override
    public void onNbTitle(View view) {
        super.onNbTitle(view);
        webloaderControl.jsBridge.onNbTitle(0);
    }

    @Override
    public void onNbBack() {
        // The page handles back itself only when it registered "OnClickNbBack"; otherwise the
        // controller goes back with false.
        if (webloaderControl.jsBridge.isRegistered("OnClickNbBack")) {
            webloaderControl.jsBridge.onNbBack();

        } else {
            webloaderControl.goBack(false);
        }
    }

    @Override
    public void onNbSearchClear() {
        super.onNbSearchClear();

        Map<String, Object> hashMap = new HashMap<>();
        // Clearing sends an empty keyword through the same onSearch path as a typed search.
        hashMap.put("keyword", "");
        webloaderControl.jsBridge.onSearch(hashMap);
    }

    @Override
    public void onNbSearch(String text) {
        super.onNbSearch(text);
        // Backslashes are escaped before quotes so the backslash added for a quote is not doubled:
        // the input a'b\c becomes a\'b\\c.
        text = text.replace("\\", "\\\\");
        text = text.replace("'", "\\'");

        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("keyword", text);
        webloaderControl.jsBridge.onSearch(hashMap);
    }

    // 应用[topbar]设置
    public void applyTopBarTheme() {

        // The theme comes from query parameters of pageUrl; without a URL, a page control or a nav
        // bar, nothing here changes.
        if (ejsBean.pageUrl != null) {
            Uri uri = Uri.parse(ejsBean.pageUrl);
            if (pageControl != null && uri != null && pageControl.getNbBar() != null) {

                String bgColor = uri.getQueryParameter("ejs_nav_bgcolor");
                String dropLine = uri.getQueryParameter("ejs_nav_line");

                if (!TextUtils.isEmpty(bgColor)) {
                    // Quotes are stripped and only 6 or 8 digits are accepted, e.g.
                    // ejs_nav_bgcolor="1A2B3C" gives "#1A2B3C"; any other length keeps the current
                    // theme.
                    bgColor = bgColor.replace("\"", "");
                    int len = bgColor.length();

                    if (len == 6 || len == 8) {
                        // The page theme copies the two images of the current theme and uses
                        // pageUrl as its id.
                        ThemeBean themeBean = ThemeManager.getInstance().getCurrentTheme();
                        ThemeBean pageTheme = new ThemeBean();
                        pageTheme.otherImage = themeBean.otherImage;
                        pageTheme.otherImage2 = themeBean.otherImage2;
                        pageTheme.themeId = ejsBean.pageUrl;
                        pageTheme.topbarBackground = "#" + bgColor;

                        // A dark background gets a white back icon and white text with light
                        // status-bar font; a light one keeps the current theme's icon and colors
                        // and asks for dark status-bar font.
                        if (isDarkColor(bgColor)) {
                            pageTheme.topbarBackImage = R.mipmap.img_back_nav_btn_white;
                            pageTheme.topbarButtonTextColor = R.color.white;
                            pageTheme.topbarTitleTextColor = R.color.white;
                            pageControl.setStatusBarFontDark(false);

                        } else {
                            pageTheme.topbarBackImage = themeBean.topbarBackImage;
                            pageTheme.topbarButtonTextColor = themeBean.topbarButtonTextColor;
                            pageTheme.topbarTitleTextColor = themeBean.topbarTitleTextColor;
                            pageControl.setStatusBarFontDark(true);
                        }
                        pageControl.getNbBar().setTheme(pageTheme);
                    }
                }

                // With ejs_show_speech=1, the speech plugin enabled and a TopBarControl bar, the
                // speech button is clicked 200 ms later; callOnClick exists only from API 15,
                // hence the version check.
                String enableSpeech = uri.getQueryParameter("ejs_show_speech");
                if (TextUtils.equals("1", enableSpeech) &&
                        UserSession.getInstance().isPluginEnabled("speech") &&
                        pageControl.getNbBar() instanceof TopBarControl) {

                    ((TopBarControl) pageControl.getNbBar()).speechButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                ((TopBarControl) pageControl.getNbBar()).speechButton.callOnClick();
                            }
                        }
                    }, 200);
                }

                // ejs_nav_line=0 hides the bar's bottom line; any other value or none leaves it.
                if (TextUtils.equals(dropLine, "0")) {
                    pageControl.getNbBar().hideBottomLine();
                }

                // A non-empty ejs_pagetitle replaces the bar title.
                String title = uri.getQueryParameter("ejs_pagetitle");
                if (!TextUtils.isEmpty(title)) {
                    pageControl.getNbBar().setTitle(title);
                }
            }
        }
    }

    // 判断颜色深浅
    private boolean isDarkColor(String bgColor) {
        boolean result = false;
        // With 8 digits only the last six are used, so the first two digits have no effect on the
        // result.
        if (bgColor.length() >= 6) {
            bgColor = bgColor.substring(bgColor.length() - 6);
            // 获取RGB颜色
            String r = bgColor.substring(0, 2);
            String g = bgColor.substring(2, 4);
            String b = bgColor.substring(4, 6);
            // Channels 0–255 are weighted 0.299, 0.587 and 0.114, and a result below 192 counts as
            // dark: "336699" gives 51*0.299+102*0.587+153*0.114 ≈ 92.6, dark, while "FFFFFF" gives
            // 255, light. Digits that are not hex throw and the color counts as light.
            try {
                // 计算亮度
                double brightness = Integer.parseInt(r, 16) * 0.299 + Integer.parseInt(g, 16) * 0.587 + Integer.parseInt(b, 16) *
                        0.114;
                if (brightness < 192) {
                    result = true;
                }

            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }
}
