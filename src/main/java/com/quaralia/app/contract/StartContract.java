/*
 * Declares the start-screen roles: the View routes to main, to login or to a web page, or shows a
 * splash image or an init error; the Model initializes, requests config, and reports whether to
 * show a guide and which page to redirect to.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;

/**
 * 启动页
 */
public interface StartContract {
    interface View {
        void navigateToMain();

        void navigateToLogin();

        void openEjsPage(String url);

        void showSplashImage(String launchImagePath);

        void showInitError(String error);
    }

    interface Presenter {
        void start();

        void cancel();
    }

    interface Model {
        void init(Context context);

        void requestConfig(Context context, ResponseCallback callback);

        boolean shouldShowGuide();

        String getRedirectPage();
    }
}
