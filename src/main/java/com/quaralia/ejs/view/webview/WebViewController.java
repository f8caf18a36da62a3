/*
 * Handles progress and title changes for an EJS page container and owns its FileChooser. Progress
 * drives the progress bar and ends pull-to-refresh at 100. Titles go to the navigation bar unless
 * they look like an address or the page URL sets ejs_pagetitle.
 */
package com.quaralia.ejs.view.webview;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.quaralia.ejs.view.EJSPageView;
import com.tencent.smtt.sdk.WebView;

/**
 * EjsWebChromeClient的页面端：进度条、标题、文件选择
 */
public class WebViewController {
    private final EJSPageView container;
    private final FileChooser fileChooser;

    public WebViewController(EJSPageView container) {
        this.container = container;
        this.fileChooser = new FileChooser(container);
    }

    public EJSPageView getContainer() {
        return container;
    }

    public FileChooser getFileChooser() {
        return fileChooser;
    }

    public void onProgressChanged(WebView view, int newProgress) {
        ProgressBar progressBar = container.getProgressBar();
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            // Example: 40 shows the bar at 40, while 100 hides it and stops the refresh indicator.
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
        if (newProgress >= 100) {
            container.setSwipeRefreshing(false);
        }
    }

    /**
     * 页面地址未指定ejs_pagetitle时，导航栏标题取网页标题（标题只是地址时不用）
     */
    public void onReceivedTitle(String url, String title) {
        if (TextUtils.isEmpty(title) || container.getPageControl() == null) {
            return;
        }
        // A title that starts with http, or is part of the current URL, is treated as an address
        // rather than a real title and is skipped.
        if (title.startsWith("http") || (url != null && url.contains(title))) {
            return;
        }
        // The ejs_pagetitle check reads the bean's original pageUrl, not the current URL, so it
        // still holds after in-page navigation.
        String pageUrl = container.getEJSBean() == null ? null : container.getEJSBean().pageUrl;
        if (pageUrl != null && !TextUtils.isEmpty(Uri.parse(pageUrl).getQueryParameter("ejs_pagetitle"))) {
            return;
        }
        container.getPageControl().getNbBar().setTitle(title);
    }
}
