/*
 * Presenter for the main module page: it keeps the page control and view it is given and builds a
 * BztMainModuleModel bound to itself, which reads the stored card list from ConfigStore as soon as
 * the presenter is created.
 */
package com.quaralia.app.mobileshield.presenter;

import com.quaralia.app.mobileshield.impl.IBztMainModule;
import com.quaralia.app.mobileshield.model.BztMainModuleModel;
import com.quaralia.ui.baseactivity.control.PageControl;

public class BztModulePresenter implements IBztMainModule.IPresenter {
    private IBztMainModule.IModel model;
    private PageControl control;
    private IBztMainModule.IView view;
    public BztModulePresenter(PageControl control, IBztMainModule.IView view){
        this.control = control;
        this.view = view;
        model = new BztMainModuleModel(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void refreshView() {

    }

    @Override
    public void goPage() {

    }
}
