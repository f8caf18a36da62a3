/*
 * Presenter for the message list page that drives BztMessageModel and opens a web page when a
 * message is tapped. start shows the loading indicator and triggers getMsgList, whose callbacks
 * hide the indicator and pass the model's cached list to the view through refreshView. A single
 * in-flight flag makes repeated loads, such as swipe refreshes, return early while a request runs.
 * Item clicks choose the page from the role stored in ConfigStore and the tapped message's type.
 */
package com.quaralia.app.mobileshield.presenter;

import android.support.annotation.Nullable;

import com.quaralia.app.mobileshield.bean.BztMessageBean;
import com.quaralia.app.mobileshield.impl.IBztMessage;
import com.quaralia.app.mobileshield.model.BztMessageModel;
import com.quaralia.app.mobileshield.utils.BztCommomUtil;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

public class BztMessagePresenter implements IBztMessage.IPresenter {
    /**
     * Set before a request starts and cleared in both callbacks, so a second getMsgList made while
     * a request is pending returns without doing anything.
     */
    private Boolean isGetting = false;
    private PageControl control;
    private IBztMessage.IModel model;
    private IBztMessage.IView view;

    public BztMessagePresenter(PageControl control,IBztMessage.IView view){
        this.control = control;
        this.view = view;
        model = new BztMessageModel(control.getContext());
    }

    @Override
    public void start() {
        // Replaces the model built by the constructor, so any cached list is dropped and the view
        // starts from an empty list.
        this.model = new BztMessageModel(control.getContext());
        this.control.showLoading();
        getMsgList();
    }

    @Override
    public void getMsgList() {
        // A skipped call gets no callback of its own, but the running request will still refresh
        // the view.
        if(isGetting){
            return;
        }
        isGetting = true;
        model.requestMsgList(new ResponseCallback() {
            @Override
            public void onResponse(Object o) {
                isGetting = false;
                refreshView(true);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject error) {
                isGetting = false;
                // Shows the message from the model or server. refreshView then hides the loading
                // indicator again and gives the view the cached list, which is empty after an
                // empty reply and is the previous list after a transport failure.
                control.hideLoading();
                control.toast(errorMsg);
                refreshView(false);
            }
        });
    }

    @Override
    public void onMsgItemClick(int position) {
        // position indexes the model's cached list, so it must lie within that list's current
        // size.
        BztMessageBean item = model.getMsgList().get(position);
        // The role must be present, because switching on a null String throws
        // NullPointerException. Roles other than "0", "1" and "2" match no case, and nothing
        // opens.
        String role = ConfigStore.get("ejs_roleType");
        switch (role){
            // Role "0" handles types 1, 2, 3, 5 and 7. Its type 3 reuses the clerk page that role
            // "2" also opens.
            case "0":
                if("1".equals(item.getMsgtype())){
                    // Each branch passes the page file, a page key, and the message's row guid and
                    // deal flag to getMessageH5Url, then hands the result to goEjsPage.
                    BztCommomUtil.goEjsPage(control.getContext(),BztCommomUtil.getMessageH5Url("news_msgtype_natural_one.html",
                            "naturalmsgone",item.getRowguid(),item.getIsdeal()));
                }else if("2".equals(item.getMsgtype())){
                    BztCommomUtil.goEjsPage(control.getContext(), BztCommomUtil.getMessageH5Url("news_msgtype_natural_two.html",
                            "naturalmsgtwo",item.getRowguid(),item.getIsdeal()));
                }else if("3".equals(item.getMsgtype())){
                    BztCommomUtil.goEjsPage(control.getContext(), BztCommomUtil.getMessageH5Url("news_msgtype_clerk_three.html",
                            "clerkmsgthree",item.getRowguid(),item.getIsdeal()));
                }else if("5".equals(item.getMsgtype())){
                    BztCommomUtil.goEjsPage(control.getContext(), BztCommomUtil.getMessageH5Url("news_msgtype_natural_five.html",
                            "naturalmsgfive",item.getRowguid(),item.getIsdeal()));
                }else if("7".equals(item.getMsgtype())){
                    // Type 7 opens the same page in all three roles.
                    BztCommomUtil.goEjsPage(control.getContext(), BztCommomUtil.getMessageH5Url(
                            "news_msgtype_admin_seven.html","msgseven",item.getRowguid(),item.getIsdeal()));
                }
                break;
            // For example, role "1" with message type "4" opens news_msgtype_admin_four.html,
            // while role "0" or "2" with type "4" opens nothing.
            case "1":
                if("1".equals(item.getMsgtype())){
                    BztCommomUtil.goEjsPage(control.getContext(), BztCommomUtil.getMessageH5Url("news_msgtype_admin_one.html",
                            "adminmsgone",item.getRowguid(),item.getIsdeal()));
                }else if("2".equals(item.getMsgtype())){
                    BztCommomUtil.goEjsPage(control.getContext(),BztCommomUtil.getMessageH5Url("news_msgtype_admin_two.html",
                            "adminmsgtwo",item.getRowguid(),item.getIsdeal()));
                }else if("3".equals(item.getMsgtype())){
                    BztCommomUtil.goEjsPage(control.getContext(),BztCommomUtil.getMessageH5Url("news_msgtype_admin_three.html",
                            "adminmsgthree",item.getRowguid(),item.getIsdeal()));
                }else if("4".equals(item.getMsgtype())){
                    BztCommomUtil.goEjsPage(control.getContext(),BztCommomUtil.getMessageH5Url("news_msgtype_admin_four.html",
                            "adminmsgfour",item.getRowguid(),item.getIsdeal()));
                }else if("5".equals(item.getMsgtype())){
                    BztCommomUtil.goEjsPage(control.getContext(),BztCommomUtil.getMessageH5Url("news_msgtype_admin_five.html",
                            "adminmsgfive",item.getRowguid(),item.getIsdeal()));
                }else if("6".equals(item.getMsgtype())){
                    BztCommomUtil.goEjsPage(control.getContext(),BztCommomUtil.getMessageH5Url("news_msgtype_admin_six.html",
                            "adminmsgsix",item.getRowguid(),item.getIsdeal()));
                }else if("7".equals(item.getMsgtype())){
                    BztCommomUtil.goEjsPage(control.getContext(),BztCommomUtil.getMessageH5Url("news_msgtype_admin_seven.html",
                            "msgseven",item.getRowguid(),item.getIsdeal()));
                }
                break;
            // Role "2" handles types 2, 3, 5, 6 and 7, so a type 1 message opens nothing here.
            case "2":
                if("2".equals(item.getMsgtype())){
                    BztCommomUtil.goEjsPage(control.getContext(),BztCommomUtil.getMessageH5Url("news_msgtype_clerk_two.html",
                            "clerkmsgtwo",item.getRowguid(),item.getIsdeal()));
                }else if("3".equals(item.getMsgtype())){
                    BztCommomUtil.goEjsPage(control.getContext(),BztCommomUtil.getMessageH5Url("news_msgtype_clerk_three.html",
                            "clerkmsgthree",item.getRowguid(),item.getIsdeal()));
                }else if("5".equals(item.getMsgtype())){
                    BztCommomUtil.goEjsPage(control.getContext(),BztCommomUtil.getMessageH5Url("news_msgtype_clerk_five.html",
                            "clerkmsgfive",item.getRowguid(),item.getIsdeal()));
                }else if("6".equals(item.getMsgtype())){
                    BztCommomUtil.goEjsPage(control.getContext(),BztCommomUtil.getMessageH5Url("news_msgtype_clerk_six.html",
                            "clerkmsgsix",item.getRowguid(),item.getIsdeal()));
                }else if("7".equals(item.getMsgtype())){
                    BztCommomUtil.goEjsPage(control.getContext(),BztCommomUtil.getMessageH5Url(
                            "news_msgtype_admin_seven.html","msgseven",item.getRowguid(),item.getIsdeal()));
                }
                break;
        }

    }

    @Override
    public boolean swipeRefresh() {
        // Returns true even when getMsgList skipped because a load was already running.
        getMsgList();
        return true;
    }

    private void refreshView(Boolean isSuccess) {
        // Called from both callbacks, so on failure the loading indicator is hidden twice.
        control.hideLoading();
        view.refreshListData(isSuccess,model.getMsgList());
    }
}
