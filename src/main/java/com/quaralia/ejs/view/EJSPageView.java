/*
 * Contract for the container that hosts an EJS page. Through it, the control, bridge and web view
 * classes reach the page's web view, bars, progress bar, bean and pull-to-refresh state. Getters
 * may return null; the callers shown here check getPageControl and getProgressBar before use.
 */
package com.quaralia.ejs.view;

import android.widget.ProgressBar;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.control.WebLoaderControl;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.baseactivity.control.SearchBar;
import com.quaralia.ui.widget.cardview.CardContainer;

/**
 * 承载EJS页面的容器（页面所在的fragment），JS API通过它访问页面
 */
public interface EJSPageView {
    CardContainer getCardView();

    PageControl getPageControl();

    WebLoaderControl getWebloaderControl();

    EJSWebView getEjsWebView();

    SearchBar getSearchBar();

    EJSBean getEJSBean();

    ProgressBar getProgressBar();

    void setSwipeRefreshEnable(boolean enable);

    void setSwipeRefreshColor(int color);

    void setSwipeRefreshing(boolean isRefreshing);
}
