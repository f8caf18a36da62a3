/*
 * Declares the main-screen roles: the presenter stores the tab beans and start index and hands
 * them to showMainPages, and sendTabMessage carries a badge message together with the fragment
 * that sends it.
 */
package com.quaralia.app.contract;

import android.support.v4.app.Fragment;

import com.quaralia.app.bean.MainPageBean;

import java.util.List;

/**
 * 主界面（首页&消息&我的）
 */
public interface MainPageContract {

    interface MainPageView {
        void showMainPages(List<MainPageBean> pageBeans, int firstIndex);

        void sendTabMessage(Fragment fromFragment, Object msg);

        void promptChangePwd();
    }

    interface MainPagePresenter {
        void initPages(List<MainPageBean> pageBeans, int firstIndex);

        void start();

        MainPageBean getPageBean(int position);

        void onResume();
    }
}
