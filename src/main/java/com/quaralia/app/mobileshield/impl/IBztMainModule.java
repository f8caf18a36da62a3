/*
 * Groups the main module page contract: empty model and view roles and a presenter that adds
 * refreshView and goPage.
 */
package com.quaralia.app.mobileshield.impl;

import com.quaralia.ui.baseactivity.control.IBasePresenter;

public interface IBztMainModule {
    interface IModel {
    }

    interface IPresenter extends IBasePresenter {
        void refreshView();
        void goPage();
    }

    interface IView {
    }
}
