/*
 * Holds the tab list and starting index given by initPages and passes them to the view when start
 * runs, so initPages must come first or the view gets an empty list and index 0.
 */
package com.quaralia.app.call;

import com.quaralia.app.bean.MainPageBean;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面Presenter：保存tab页并交给界面显示
 */
public class MainPresenter implements MainPageContract.MainPagePresenter {
    private MainPageContract.MainPageView view;
    private List<MainPageBean> pageBeans = new ArrayList<>();
    private int firstIndex;

    // pageControl 暂未使用
    public MainPresenter(PageControl pageControl, MainPageContract.MainPageView view) {
        this.view = view;
    }

    @Override
    public void initPages(List<MainPageBean> pageBeans, int firstIndex) {
        // A null list becomes empty, so start and getPageBean never hit a null list.
        this.pageBeans = pageBeans == null ? new ArrayList<MainPageBean>() : pageBeans;
        this.firstIndex = firstIndex;
    }

    @Override
    public void start() {
        view.showMainPages(pageBeans, firstIndex);
    }

    @Override
    public MainPageBean getPageBean(int position) {
        // Out-of-range positions return null instead of throwing, so callers must check.
        return position >= 0 && position < pageBeans.size() ? pageBeans.get(position) : null;
    }

    @Override
    public void onResume() {
        // 未读数由界面自己刷新，这里无需处理
    }
}
