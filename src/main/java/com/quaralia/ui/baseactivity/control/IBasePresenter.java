package com.quaralia.ui.baseactivity.control;

/**
 * 页面 presenter 基础接口
 */
public interface IBasePresenter {
    void start();
}
