/*
 * Fills a drawer header with the signed-in user's name, initials, organization and menu entries
 * from UserSession and ConfigStore, and sends taps on those entries to web pages or to logout.
 * onCreateView binds every view and picks one of two icon sets by a color key, so it has to run
 * before refreshUserInfo, which onActivityCreated calls and which writes into those views. Each
 * onResume asks the main-page API whether to show the join button and stores "ejs_issm". Each time
 * the fragment becomes visible, loadUserInfo fetches the user record, saves it into the session
 * and "ejs_roleType", then repaints through refreshUserInfo. The join button reads the stored
 * "ejs_issm" to choose between a verification dialog and a two-item action sheet.
 */
package com.quaralia.app.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.mobileshield.bean.BztMainPageBean;
import com.quaralia.app.mobileshield.restapi.BztApiCall;
import com.quaralia.app.mobileshield.utils.BztCommomUtil;
import com.quaralia.app.mobileshield.utils.BztConfigKeys;
import com.quaralia.app.restapi.LoginApiCall;
import com.quaralia.app.util.LaunchHelper;
import com.quaralia.core.application.AppManager;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.widget.actionsheet.ActionSheet;
import com.quaralia.ui.widget.dialog.AlertDialogUtil;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 个人中心页面的用户信息模块
 */

public class DrawerHeaderFragment extends Fragment implements View.OnClickListener {

    /**
     * Text views written by refreshUserInfo; head holds at most the last two characters of the
     * display name, topRight holds ouname.
     */
    TextView name, head, topRight, ouName;
    ImageView enterpriseIcon, recordsIcon, paymentIcon, invoiceIcon, unusualIcon, settingIcon;
    ImageView headImage;
    Button logoutButton;
    Button joinButton;
    LinearLayout enterpriseLayout;
    LinearLayout recordsLayout;
    LinearLayout paymentLayout;
    LinearLayout invoiceLayout;
    LinearLayout unusualLayout;
    LinearLayout settingLayout;
    RelativeLayout bannerLayout;
    /**
     * A new sheet is created on each join-button tap once "ejs_issm" is "1"; only the latest one
     * is held here.
     */
    private ActionSheet joinPopup;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the bound views exist; it shows whatever user record the
        // session already caches, before any network refresh.
        refreshUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        //判断是否申请加入企业页面
        SimpleRequest request = new SimpleRequest(BztApiCall.getMainPage(), new ResponseCallback<BztMainPageBean>() {
            @Override
            public void onResponse(BztMainPageBean bean) {
                handleMainPage(bean);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject obj) {

            }

            // 处理是否需要展示[加入企业]按钮的展示
            public void handleMainPage(BztMainPageBean bean) {
                // The join button appears only when the server's isapply is not "1" and the
                // session has no "dwname"; e.g. isapply "0" with an empty dwname shows it, while
                // isapply "1" hides it whatever dwname is.
                if (!"1".equals(bean.getIsapply()) &&
                        TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString("dwname"))) {
                    joinButton.setVisibility(View.VISIBLE);
                } else {
                    joinButton.setVisibility(View.GONE);
                }
                // Cached so that a later join-button tap can test verification without another
                // request.
                ConfigStore.put("ejs_issm", bean.getIssm());
            }
        });
        // Issued on every resume, so the join button and "ejs_issm" follow the server each time
        // the page comes back; on failure both keep their previous state.
        request.call();
    }

    // 初始化用户信息到左边栏
    public void refreshUserInfo() {
        // Falls back to loginid when displayname is empty, so the name line is not blank.
        name.setText(UserSession.getInstance().getUserInfo().optString("displayname"));
        if (TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString("displayname"))) {
            name.setText(UserSession.getInstance().getUserInfo().optString("loginid"));
        }
        // The avatar text always comes from displayname, not the loginid fallback: "ABCDE" (length
        // 5) yields "DE", a name of two characters or fewer is shown whole, and an empty one
        // leaves the avatar blank.
        String nameStr = UserSession.getInstance().getUserInfo().optString("displayname");
        if (nameStr.length() > 2) {
            head.setText(nameStr.substring(nameStr.length() - 2, nameStr.length()));
        } else {
            head.setText(nameStr);
        }
        // A missing dwname is shown as the placeholder text rather than as an empty line.
        if (TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString("dwname"))) {
            ouName.setText("暂无企业");
        } else {
            ouName.setText(UserSession.getInstance().getUserInfo().optString("dwname"));
        }
        topRight.setText(UserSession.getInstance().getUserInfo().optString("ouname"));

        // 是否页面显示[企业管理]
        if ("1".equals(ConfigStore.get("ejs_roleType"))) {
            // The enterprise entry is visible only when the stored roleType is exactly "1"; any
            // other value, or no stored value, hides it.
            enterpriseLayout.setVisibility(View.VISIBLE);
        } else {
            enterpriseLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the change to visible triggers a fetch; hiding does nothing, and every time the
        // page is shown again the user record is reloaded.
        if (isVisibleToUser) {
            loadUserInfo();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the host container adds the returned view.
        View view = inflater.inflate(R.layout.drawer_header, container, false);
        name = view.findViewById(R.id.tv_name);
        ouName = view.findViewById(R.id.tv_ouname);
        topRight = view.findViewById(R.id.tv_top_right);
        head = view.findViewById(R.id.tv_head);
        headImage = view.findViewById(R.id.head_img);
        enterpriseIcon = view.findViewById(R.id.iv_qygl);
        recordsIcon = view.findViewById(R.id.iv_czjl);
        paymentIcon = view.findViewById(R.id.iv_zfgl);
        invoiceIcon = view.findViewById(R.id.iv_kfp);
        unusualIcon = view.findViewById(R.id.iv_ychqkl);
        settingIcon = view.findViewById(R.id.iv_setting);
        bannerLayout = view.findViewById(R.id.rl_banner_bg);
        logoutButton = view.findViewById(R.id.bt_logout);
        joinButton = view.findViewById(R.id.btn_joinenterprise);
        enterpriseLayout = view.findViewById(R.id.ll_qygl);
        recordsLayout = view.findViewById(R.id.ll_czjl);
        settingLayout = view.findViewById(R.id.ll_setting);
        invoiceLayout = view.findViewById(R.id.ll_kfp);
        unusualLayout = view.findViewById(R.id.ll_ychqkl);
        paymentLayout = view.findViewById(R.id.ll_zfgl);

        // All eight click targets share this fragment as their listener, and onClick tells them
        // apart by reference.
        recordsLayout.setOnClickListener(this);
        paymentLayout.setOnClickListener(this);
        invoiceLayout.setOnClickListener(this);
        unusualLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        enterpriseLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);

        if ("0".equals(ConfigStore.get("ejs_roleType"))) {
            unusualLayout.setVisibility(View.GONE);
        } else {
            unusualLayout.setVisibility(View.VISIBLE);
        }
        // 异常情况入口始终隐藏
        unusualLayout.setVisibility(View.GONE);

        // Exactly "red" under this key selects the festive icon and background set; any other
        // value, including none, selects the default set. Both branches set the same views, so
        // changing a resource in one branch needs the matching change in the other.
        if ("red".equals(ConfigStore.get(LaunchHelper.customerImageColorKey))) {
            enterpriseIcon.setBackground(getResources().getDrawable(R.mipmap.bzt_img_enterprisemanagement_new_year));
            recordsIcon.setBackground(getResources().getDrawable(R.mipmap.bzt_img_operationrecords_new_year));
            paymentIcon.setBackground(getResources().getDrawable(R.mipmap.btz_img_paymentmanagement_new_year));
            invoiceIcon.setBackground(getResources().getDrawable(R.mipmap.btz_img_invoice_new_year));
            unusualIcon.setBackground(getResources().getDrawable(R.mipmap.mine_icon_ych_red));
            settingIcon.setBackground(getResources().getDrawable(R.mipmap.bzt_img_setting_new_year));


            topRight.setBackground(getResources().getDrawable(R.drawable.setting_right_new_year_bg));
            joinButton.setBackground(getResources().getDrawable(R.drawable.shape_roundbg_new_year));
            joinButton.setTextColor(getResources().getColor(R.color.join_create_text_color));
            head.setTextColor(getResources().getColor(R.color.head_text_color));
            bannerLayout.setBackground(getResources().getDrawable(R.mipmap.bzt_img_banner_new_year_bg));
            headImage.setBackground(getResources().getDrawable(R.mipmap.bzt_img_head_new_year_bg));


        } else {
            enterpriseIcon.setBackground(getResources().getDrawable(R.mipmap.bzt_img_enterprisemanagement));
            recordsIcon.setBackground(getResources().getDrawable(R.mipmap.bzt_img_operationrecords));
            paymentIcon.setBackground(getResources().getDrawable(R.mipmap.btz_img_paymentmanagement));
            invoiceIcon.setBackground(getResources().getDrawable(R.mipmap.btz_img_invoice));
            unusualIcon.setBackground(getResources().getDrawable(R.mipmap.mine_icon_ych_blue));
            settingIcon.setBackground(getResources().getDrawable(R.mipmap.bzt_img_setting));

            topRight.setBackground(getResources().getDrawable(R.drawable.setting_right_bg));
            joinButton.setBackground(getResources().getDrawable(R.drawable.bule_shape_roundbg));
            joinButton.setTextColor(getResources().getColor(R.color.white));
            head.setTextColor(getResources().getColor(R.color.text_blue));
            bannerLayout.setBackground(getResources().getDrawable(R.mipmap.bzt_img_banner_bg));
            headImage.setBackground(getResources().getDrawable(R.mipmap.bzt_img_head_bg));
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Each menu entry opens the web loader with the URL stored under its own config key and
        // pageStyle 1; the bean travels as the "bean" extra.
        if (v == recordsLayout) {
            EJSBean ejsBean = new EJSBean();
            ejsBean.pageUrl = ConfigStore.get("czjl_url");
            ejsBean.pageStyle = 1;
            Intent intent = new Intent(getActivity(), EJSWebLoader.class);
            intent.putExtra("bean", ejsBean);
            startActivity(intent);
        } else if (v == paymentLayout) {
            EJSBean ejsBean = new EJSBean();
            ejsBean.pageUrl = ConfigStore.get("zfgl_url");
            ejsBean.pageStyle = 1;
            Intent intent = new Intent(getActivity(), EJSWebLoader.class);
            intent.putExtra("bean", ejsBean);
            startActivity(intent);
        } else if (v == invoiceLayout) {
            EJSBean ejsBean = new EJSBean();
            ejsBean.pageUrl = ConfigStore.get("kfp_url");
            ejsBean.pageStyle = 1;
            Intent intent = new Intent(getActivity(), EJSWebLoader.class);
            intent.putExtra("bean", ejsBean);
            startActivity(intent);
        } else if (v == unusualLayout) {
            EJSBean ejsBean = new EJSBean();
            ejsBean.pageUrl = ConfigStore.get("ych_url");
            ejsBean.pageStyle = 1;
            Intent intent = new Intent(getActivity(), EJSWebLoader.class);
            intent.putExtra("bean", ejsBean);
            startActivity(intent);
        } else if (v == settingLayout) {
            EJSBean ejsBean = new EJSBean();
            ejsBean.pageUrl = ConfigStore.get("setting_url");
            ejsBean.pageStyle = 1;
            Intent intent = new Intent(getActivity(), EJSWebLoader.class);
            intent.putExtra("bean", ejsBean);
            startActivity(intent);
        } else if (v == logoutButton) {
            // The IsShowPassword flag is reset to "0" before AppManager ends the session.
            ConfigStore.put(BztConfigKeys.IsShowPassword, "0");
            AppManager.getInstance().logout(getActivity());
        } else if (v == enterpriseLayout) {
            EJSBean ejsBean = new EJSBean();
            ejsBean.pageUrl = ConfigStore.get("qygl_url");
            ejsBean.pageStyle = 1;
            Intent intent = new Intent(getActivity(), EJSWebLoader.class);
            intent.putExtra("bean", ejsBean);
            startActivity(intent);
        } else if (v == joinButton) {
            // 判断实名制是否通过
            if (!"1".equals(ConfigStore.get("ejs_issm"))) {
                // Unless the "ejs_issm" cached by onResume is "1", including when that request has
                // not returned yet, a dialog is shown whose first action opens the verification
                // page under the H5 base URL; no listener is passed for the second button.
                AlertDialogUtil.showDialog(getContext(),
                        "",
                        getString(R.string.dialog_wsm_msg),
                        true,
                        getString(R.string.dialog_wsm_button1),
                        getString(R.string.dialog_wsm_button2),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String shimingUrl = BztCommomUtil.getH5Url() + "alipay/alipay_index.html";
                                BztCommomUtil.goEjsPage(getContext(), shimingUrl);
                            }
                        }, null);
            } else {
                // 展示加入企业的弹窗
                joinPopup = new ActionSheet(getActivity());
                // Item order matters: position 0 is the first string and opens the claim-company
                // page, position 1 opens the join-company page, and any other position does
                // nothing.
                joinPopup.setItems(getString(R.string.rlqy_and_addqycert), getString(R.string.jrqy_and_addqycert));
                joinPopup.setItemListener(new ActionSheet.ActionSheetItemListener() {
                    @Override
                    public void onItemClick(int position, View view) {
                        // 点击人力企业，直接跳到人力企业的页面
                        if (position == 0) {
                            String rlqyUrl = BztCommomUtil.getH5Url() + "claimcompany/company_index.html";
                            BztCommomUtil.goEjsPage(getContext(), rlqyUrl);
                        } else if (position == 1) {
                            // 点击[加入企业]，直接跳到web加入企业页面
                            BztCommomUtil.goEjsPage(getContext(), BztCommomUtil.getH5Url() + "joincompany/company_index.html");
                        }
                    }
                });
                joinPopup.show();
            }
        }
    }

    // 请求用户信息
    private void loadUserInfo() {
        // The callback is untyped, so the response arrives as an Object and is cast to JsonObject
        // in onResponse.
        Call<ResponseBody> getUserInfo = LoginApiCall.getUserInfo();
        SimpleRequest request = new SimpleRequest(getUserInfo, new ResponseCallback() {
            @Override
            public void onResponse(Object obj) {
                JsonObject userInfo = (JsonObject) obj;
                handleUserInfo(userInfo);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject obj) {

            }

            // 处理用户信息
            public void handleUserInfo(JsonObject userInfo) {
                // The whole record is stored as a string so that refreshUserInfo reads the fresh
                // values from the session.
                UserSession.getInstance().setUserInfo(userInfo.toString());
                // get("roletype") is dereferenced directly, so the response is expected to carry
                // that field; its value drives the enterprise entry in refreshUserInfo.
                ConfigStore.put("ejs_roleType", userInfo.get("roletype").getAsString());
                refreshUserInfo();
            }
        });
        request.call();
    }
}
