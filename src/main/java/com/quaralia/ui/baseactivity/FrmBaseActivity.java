/*
 * Gives each activity the shared page frame. onCreate inflates the frame and builds the
 * PageControl, but the frame becomes the content view only when a subclass calls setLayout, which
 * must come after super.onCreate. dispatchTouchEvent adds an edge swipe: a press within 24dp of
 * the left edge, released far enough to the right and mostly horizontally, calls onNbBack, which
 * finishes the activity. The other navigation-bar callbacks are empty hooks for subclasses, and
 * enableSlidClose can be overridden to turn the swipe off.
 */
package com.quaralia.ui.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.baseactivity.control.TopBarControl;
import com.quaralia.ui.widget.toast.ToastHelper;

import butterknife.ButterKnife;

/**
 * 页面基类：框架布局 frm_base（导航栏 + 内容），setLayout 放入页面内容并绑定 ButterKnife
 */
public class FrmBaseActivity extends AppCompatActivity implements PageControl.NbListener {
    protected PageControl pageControl;

    /**
     * 左边缘右滑关闭：按下点的 x，-1 表示不是从左边缘开始
     */
    private float slideStartX = -1;
    private float slideStartY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame is inflated with no parent, so it is attached only by setContentView in
        // setLayout.
        View root = LayoutInflater.from(this).inflate(R.layout.frm_base, null);
        // A null fragment marks this page as an activity page.
        pageControl = new PageControl(this, null, root, this);
    }

    /**
     * 设置页面内容布局，随后即可 findViewById，ButterKnife 绑定的字段也已赋值
     */
    public void setLayout(int layoutId) {
        pageControl.getContentView().removeAllViews();
        LayoutInflater.from(this).inflate(layoutId, pageControl.getContentView(), true);
        // setContentView runs on every call, setting the same root again after its content is
        // swapped.
        setContentView(pageControl.getRootView());
        // ButterKnife.bind(this) looks views up in the window, so it must follow setContentView.
        ButterKnife.bind(this);
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public TopBarControl.NbViewHolder getNbViewHolder() {
        return pageControl.getNbBar().getViewHolder();
    }

    public void toast(String text) {
        ToastHelper.show(this, text);
    }

    public void showLoading() {
        pageControl.showLoading();
    }

    public void showLoading(String text) {
        pageControl.showLoading(text);
    }

    public void hideLoading() {
        pageControl.hideLoading();
    }

    /**
     * 是否允许从屏幕左边缘右滑关闭页面
     */
    protected boolean enableSlidClose() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (enableSlidClose()) {
            // 24dp in pixels: at density 3 the edge zone is 72 px wide.
            float edge = 24 * getResources().getDisplayMetrics().density;
            int width = getResources().getDisplayMetrics().widthPixels;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A press beyond the edge stores -1, so its release is ignored.
                    slideStartX = ev.getX() <= edge ? ev.getX() : -1;
                    slideStartY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (slideStartX >= 0) {
                        float dx = ev.getX() - slideStartX;
                        float dy = Math.abs(ev.getY() - slideStartY);
                        // The start is reset before the check, so each press is judged once.
                        slideStartX = -1;
                        // The swipe needs horizontal travel over a third of the screen width and
                        // vertical drift under half of that travel. On a 1080 px screen, 400 px
                        // right with 150 px down closes the page, while 400 px right with 250 px
                        // down does not.
                        if (dx > width / 3f && dy < dx / 2) {
                            onNbBack();
                            // Returning true consumes the up event, so child views received the
                            // down but never see the up.
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture drops the pending swipe.
                    slideStartX = -1;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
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
     * 返回：关闭页面
     */
    @Override
    public void onNbBack() {
        finish();
    }

    @Override
    public void onNbSearch(String text) {
    }

    @Override
    public void onNbSearchClear() {
    }
}
