/*
 * Hosts the home web page in an EJS web fragment with its navigation bar hidden, and reloads that
 * page when told the user's role may have changed. After the activity is created it subscribes to
 * the default EventBus and installs its own WebViewClient. When a page has fully loaded, any
 * "mobile", "pageno" and "params" extras from the launching intent are forwarded as a MobileEvent.
 * A MessageEvent whose type equals refushcode picks a homepage URL from ConfigStore by
 * "ejs_roleType", and the bus registration is undone in onDestroyView.
 */
package com.quaralia.app.mobileshield.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.quaralia.app.event.MobileEvent;
import com.quaralia.app.util.ScreenUtil;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.common.DateFormatUtil;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.app.view.EjsWebFragment;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Date;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MobileshieldMainEJSFragment extends EjsWebFragment {

    /**
     * Event type that onReceiveMsg reacts to; MobileshieldNewApi.reloadHomeView posts a
     * MessageEvent with this value after storing the new role. It is public, static and not final,
     * so any code can change which type triggers the reload.
     */
    public static int refushcode = 20200227;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView, so reload events only arrive while
        // the view exists; registering the same subscriber twice without that unregister makes
        // EventBus throw.
        EventBus.getDefault().register(this);
        pageControl.getNbBar().hide();
        // setWebViewClient replaces whatever client the web view had, so behaviour supplied by an
        // earlier client no longer applies to this view.
        getEjsWebView().setWebViewClient(new WebViewClient() {
            // 在开始加载网页时会回调
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // Logs the start time under tag "justafter"; together with the matching log in
                // onPageFinished this gives the load time to the millisecond.
                Log.i("justafter", DateFormatUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss SSS"));
            }

            // 加载完成时回调
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("justafter", DateFormatUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss SSS"));
                // The event is sent only when progress reads 100 and the fragment still has an
                // activity, since getActivity() is used for the intent below.
                if (getActivity() != null && getEjsWebView().getProgress() == 100){
                    MobileEvent event = new MobileEvent();
                    // Only an intent carrying "mobile" produces an event; "pageno" and "params"
                    // become empty strings when absent through the Objects.toString fallback.
                    // Every full page load re-posts the same intent values.
                    if (getActivity().getIntent().hasExtra("mobile")){
                        event.mobile = getActivity().getIntent().getExtras().get("mobile").toString();
                        event.pageNo = Objects.toString(getActivity().getIntent().getExtras().get("pageno"), "");
                        event.params = Objects.toString(getActivity().getIntent().getExtras().get("params"), "");
                        EventBus.getDefault().post(event);
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancels the request on every SSL error, so a page with a certificate problem
                // does not load.
                sslErrorHandler.cancel();
            }
        });
    }

    /**
     * Passes the bean through the fragment arguments under "bean", which, unlike constructor
     * fields, are kept when the fragment is recreated.
     */
    public static MobileshieldMainEJSFragment newInstance(EJSBean bean) {
        MobileshieldMainEJSFragment fragment = new MobileshieldMainEJSFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs on the main thread because it calls loadUrl on the web view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent msg) {
        if (refushcode == msg.type) {
            // Role "1" loads homepage_admin, "2" homepage_clerks, and anything else, including an
            // unset role, homepage_visitor. On a notched screen "?isBangsScreen=1" is appended,
            // e.g. a stored "home.html" becomes "home.html?isBangsScreen=1", so the stored URL is
            // expected to have no query string.
            if ("1".equals(ConfigStore.get("ejs_roleType"))) {
                if (ScreenUtil.isBangsScreen((Activity) pageControl.getContext())) {
                    getEjsWebView().loadUrl(ConfigStore.get("homepage_admin") + "?isBangsScreen=1");
                } else {
                    getEjsWebView().loadUrl(ConfigStore.get("homepage_admin"));
                }
            } else if ("2".equals(ConfigStore.get("ejs_roleType"))) {
                if(ScreenUtil.isBangsScreen((Activity) getEjsWebView().getContext())){
                    getEjsWebView().loadUrl(ConfigStore.get("homepage_clerks")+"?isBangsScreen=1");
                }else{
                    getEjsWebView().loadUrl(ConfigStore.get("homepage_clerks"));
                }
            } else {
                if(ScreenUtil.isBangsScreen((Activity) getEjsWebView().getContext())){
                    getEjsWebView().loadUrl(ConfigStore.get("homepage_visitor")+"?isBangsScreen=1");
                }else{
                    getEjsWebView().loadUrl(ConfigStore.get("homepage_visitor"));
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
