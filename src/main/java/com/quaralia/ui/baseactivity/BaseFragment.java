/*
 * Gives each fragment the shared page frame. onCreateView inflates the frame and builds a
 * PageControl around it, and setLayout later fills the frame's content area with the page's own
 * layout before binding views. Most helpers delegate to pageControl, so they need onCreateView to
 * have run first. Navigation-bar events arrive through the NbListener methods, which are empty
 * here except back.
 */
package com.quaralia.ui.baseactivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.baseactivity.control.TopBarControl;
import com.quaralia.ui.widget.toast.ToastHelper;

import butterknife.ButterKnife;

/**
 * Fragment 基类：自带框架布局 frm_base（导航栏 + 内容），setLayout 放入页面内容并绑定 ButterKnife
 */
public class BaseFragment extends Fragment implements PageControl.NbListener {
    protected PageControl pageControl;

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot false, the frame is returned to the framework, which adds it to
        // container itself.
        rootView = inflater.inflate(R.layout.frm_base, container, false);
        // This fragment is passed both as the page's fragment and as its event listener.
        pageControl = new PageControl(getActivity(), this, rootView, this);
        return rootView;
    }

    /**
     * 设置页面内容布局，随后即可 findViewById，ButterKnife 绑定的字段也已赋值
     */
    public void setLayout(int layoutId) {
        ViewGroup content = pageControl.getContentView();
        // Clearing the old content first means a second setLayout replaces the earlier layout
        // instead of stacking on it.
        content.removeAllViews();
        LayoutInflater.from(getActivity()).inflate(layoutId, content, true);
        // Binding after the inflate lets ButterKnife find the views of the new content inside
        // rootView.
        ButterKnife.bind(this, rootView);
    }

    public View findViewById(int id) {
        // Before onCreateView has run, callers get null instead of an exception.
        return rootView == null ? null : rootView.findViewById(id);
    }

    public TopBarControl.NbViewHolder getNbViewHolder() {
        return pageControl.getNbBar().getViewHolder();
    }

    public void setTitle(String title) {
        pageControl.getNbBar().setTitle(title);
    }

    public void toast(String text) {
        ToastHelper.show(getActivity(), text);
    }

    public void showLoading() {
        pageControl.showLoading();
    }

    public void hideLoading() {
        pageControl.hideLoading();
    }

    @Override
    public void onNbLeft(View view) {
    }

    @Override
    public void onNbRight(View view, int index) {
    }

    @Override
    public void onNbTitle(View view) {
    }

    /**
     * 返回：关闭所在的页面
     */
    @Override
    public void onNbBack() {
        // getActivity is null once the fragment is detached, and back then does nothing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onNbSearch(String text) {
    }

    @Override
    public void onNbSearchClear() {
    }
}
