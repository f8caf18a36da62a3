/*
 * Builds the certificate home screen, routes taps to in-app H5 pages, dialogs or an action sheet,
 * and handles scanned QR codes. onActivityCreated first lays out the screen from values already in
 * ConfigStore, then starts a presenter and fires two requests. One compares local and server
 * certificates, and the other saves main-page fields back into ConfigStore. Those stored keys are
 * the shared state: onResume, initView, onClick and addCert all branch on them. The
 * ejs_isShowAlert flag set to "1" stops the startup missing-certificate dialog from reappearing. A
 * scan launched from iv_scan returns through onActivityResult, which looks up the code on the
 * server and opens a detail page.
 */
package com.quaralia.app.mobileshield.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlelio.mkey.sof.entity.CertInfo;
import com.quaralia.app.R;
import com.quaralia.app.mobileshield.bean.BzQrInfoBean;
import com.quaralia.app.mobileshield.bean.BztCertListBean;
import com.quaralia.app.mobileshield.bean.BztMainPageBean;
import com.quaralia.app.mobileshield.impl.IBztMainModule;
import com.quaralia.app.mobileshield.presenter.BztModulePresenter;
import com.quaralia.app.mobileshield.restapi.BztApiCall;
import com.quaralia.app.mobileshield.utils.BztCommomUtil;
import com.quaralia.app.mobileshield.utils.BztConfigKeys;
import com.quaralia.app.util.CertDataUtil;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.dialog.AlertDialogUtil;
import com.quaralia.ui.widget.actionsheet.ActionSheet;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.device.ScreenUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the view side of IBztMainModule; the presenter it creates receives this instance.
 */
public class BztMainFragment extends BaseFragment implements IBztMainModule.IView {

    /**
     * The arguments Bundle is empty, and nothing in this class reads from it.
     */
    public static BztMainFragment newInstance() {
        BztMainFragment fragment = new BztMainFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * ButterKnife binds these after the layout is set; rlSqgl and rlRygl are both shown by role
     * and handled as click targets.
     */
    @BindView(R.id.rl_sqgl)
    RelativeLayout rlSqgl;
    @BindView(R.id.rl_rygl)
    RelativeLayout rlRygl;
    @BindView(R.id.rl_guide)
    RelativeLayout rlGuide;
    @BindView(R.id.iv_zsgl)
    ImageView ivZsgl;
    @BindView(R.id.iv_yzgl)
    ImageView ivYzgl;
    @BindView(R.id.iv_rygl)
    ImageView ivRygl;
    @BindView(R.id.iv_sqgl)
    ImageView ivSqgl;
    @BindView(R.id.iv_help)
    ImageView ivHelp;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_guide)
    TextView tvGuide;
    @BindView(R.id.btn_guide)
    Button btnGuide;

    /**
     * One sheet is created in initView and shared by the tv_title handler and addCert; each caller
     * replaces the item listener before showing it.
     */
    private ActionSheet actionSheet;

    private IBztMainModule.IPresenter presenter;

    /**
     * Starts as an empty list so size() works before the local list is loaded below.
     */
    private List<CertInfo> certInfoList = new ArrayList<>();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before initView, which reads and sizes the bound views.
        setLayout(R.layout.bzt_mainfragment);
        initView();
        presenter = new BztModulePresenter(pageControl, this);
        presenter.start();
        // Snapshot of locally stored certificates; the cert-list callback reads this field when
        // the response arrives, not when the request is sent.
        certInfoList = CertDataUtil.getCertList(pageControl.getContext());
        // The comparison request is skipped once the flag is "1". Three startup dialog paths set
        // the flag and none clears it, so after the first such dialog this check never runs again.
        if (! "1".equals(ConfigStore.get(BztConfigKeys.ejs_isShowAlert))) {
            new SimpleRequest(BztApiCall.getCertList(), new ResponseCallback<BztCertListBean>() {
                        @Override
                        public void onResponse(BztCertListBean bean) {
                            // bean is dereferenced unguarded here and in both checks below, so
                            // a response without data throws inside the callback; a missing
                            // certs entry reads as an empty list.
                            Log.i("kkk", "onResponse: " + bean.getCerts().size());
                            // Case with no local certificates while the server lists some. For
                            // example, local 0 and server 2 shows the dialog.
                            if (certInfoList.size() == 0 && bean.getCerts().size() > 0) {
                                ConfigStore.put(BztConfigKeys.ejs_isShowAlert, "1");
                                // Only the positive button has a listener; it opens the
                                // missing-certificate list page, and the negative button just
                                // closes the dialog.
                                AlertDialogUtil.showDialog(pageControl.getContext(), "", getString(R.string.dialog_findcert_msg), true, getString(R.string.dialog_findcert_button1), getString(R.string.dialog_findcert_button2), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "certificate/cert_missing_list.html");
                                    }
                                }, null);
                            }
                            // Case where both counts are non-zero but differ, for example local 1
                            // and server 3. This needs a local size above zero and the case above
                            // needs zero, so one response shows at most one dialog.
                            if (certInfoList.size() > 0 && bean.getCerts().size() > 0 && certInfoList.size() != bean.getCerts().size()) {
                                ConfigStore.put(BztConfigKeys.ejs_isShowAlert, "1");
                                AlertDialogUtil.showDialog(pageControl.getContext(), "", getString(R.string.dialog_findcert_msg), true, getString(R.string.dialog_findcert_button1), getString(R.string.dialog_findcert_button2), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "certificate/cert_missing_list.html");
                                    }
                                }, null);
                            }
                        }

                        // Failure leaves the flag untouched, so the comparison is tried again the
                        // next time the fragment is created.
                        @Override
                        public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {

                        }
                    }

            ).

                    call();
        }
        // 获取首页信息并保存到本地
        new SimpleRequest(BztApiCall.getMainPage(), new ResponseCallback<BztMainPageBean>() {
            @Override
            public void onResponse(BztMainPageBean pageBean) {
                // These keys drive onResume, initView and every onClick branch. initView already
                // ran synchronously before this request, so role type and unit name on screen come
                // from the previously stored values until the view is built again.
                ConfigStore.put("ejs_roleType", pageBean.getRoletype());
                ConfigStore.put("ejs_issm", pageBean.getIssm());
                ConfigStore.put("ejs_isapply", pageBean.getIsapply());
                // The number is stored as text, so 3 becomes "3". The scan branch parses it back
                // with Integer.parseInt, and other branches compare it with "0".
                ConfigStore.put("ejs_certnum", pageBean.getCertnum() + "");
                ConfigStore.put("ejs_dwname", pageBean.getDwname());
                ConfigStore.put("ejs_isapplycert", pageBean.getIsapplycert());
                ConfigStore.put("ejs_isdlcert", pageBean.getIsdlcert());
                // Third startup dialog path, for a positive overnum. The flag check skips it if
                // the cert-list response already showed its dialog and set the flag.
                if (pageBean.getOvernum() > 0 && ! "1".equals(ConfigStore.get(BztConfigKeys.ejs_isShowAlert))) {
                    ConfigStore.put(BztConfigKeys.ejs_isShowAlert, "1");
                    AlertDialogUtil.showDialog(pageControl.getContext(), "", getString(R.string.dialog_findcert_msg), true, getString(R.string.dialog_findcert_button1), getString(R.string.dialog_findcert_button2), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "certificate/cert_missing_list.html");
                        }
                    }, null);
                }
            }

            // On failure the previously stored values stay in ConfigStore and keep driving the
            // screen.
            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {

            }
        }).call();

    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, so the guide reflects values saved since the last
        // visit.
        super.onResume();
        // Priority order is issm, then isapplycert, then isdlcert; the first key equal to "0"
        // picks the text. For example, issm "1" with isapplycert "0" shows the second guide. Any
        // other value, including an absent key, falls through to hiding the guide. Nothing here
        // sets it visible again.
        if ("0".equals(ConfigStore.get("ejs_issm"))) {
            tvGuide.setText(getString(R.string.main_wsm_guide_text));
            btnGuide.setText(getString(R.string.main_wsm_guide_btn));
        } else if ("0".equals(ConfigStore.get("ejs_isapplycert"))) {
            tvGuide.setText(getString(R.string.main_wsq_guide_text));
            btnGuide.setText(getString(R.string.main_wsq_guide_btn));
        } else if ("0".equals(ConfigStore.get("ejs_isdlcert"))) {
            tvGuide.setText(getString(R.string.main_wxz_guide_text));
            btnGuide.setText(getString(R.string.main_wxz_guide_btn));
        } else {
            rlGuide.setVisibility(View.GONE);
        }
    }

    /**
     * Lays out the screen by role, so it depends on ejs_roleType from an earlier main-page
     * response.
     */
    public void initView() {
        pageControl.getNbBar().hide();
        // 清空当前地区编码
        ConfigStore.put("ejs_areacode", "");

        //初始化弹框
        actionSheet = new ActionSheet(getActivity());

        // Only role "1" shows the rlRygl and rlSqgl entries and the name label, and fits five
        // icons at 40 dp.
        if ("1".equals(ConfigStore.get("ejs_roleType"))) {
            rlRygl.setVisibility(View.VISIBLE);
            rlSqgl.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);

            setWidth(ivZsgl, 40);
            setWidth(ivYzgl, 40);
            setWidth(ivRygl, 40);
            setWidth(ivSqgl, 40);
            setWidth(ivHelp, 40);

            tvName.setText(getString(R.string.main_gly));
            tvTitle.setText(ConfigStore.get("ejs_dwname"));
        } else {
            rlRygl.setVisibility(View.GONE);
            rlSqgl.setVisibility(View.GONE);
            tvName.setVisibility(View.GONE);

            // Other roles hide those two entries and widen the remaining three icons to 60 dp;
            // ivRygl and ivSqgl keep their size inside their hidden containers.
            setWidth(ivZsgl, 60);
            setWidth(ivYzgl, 60);
            setWidth(ivHelp, 60);
            // Non-"1" roles get a fixed title string instead of the stored unit name.
            tvTitle.setText(getString(R.string.main_empty_qy));
        }
    }

    /**
     * Every id listed here must have a case below; unlisted ids never reach this method, and
     * listed ids without a case do nothing.
     */
    @OnClick({R.id.iv_scan, R.id.rl_xzzs, R.id.rl_rygl, R.id.rl_sqgl, R.id.rl_help, R.id.rl_zsgl, R.id.tv_title, R.id.btn_guide})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_guide:
                // Follows the same priority as onResume, so the button does what its current text
                // describes.
                if ("0".equals(ConfigStore.get("ejs_issm"))) {
                    BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "alipay/alipay_index.html");
                } else if ("0".equals(ConfigStore.get("ejs_isapplycert"))) {
                    // Role "2" opens the clerk page and any other role the admin page; the
                    // showmb=1 query is passed to the H5 page.
                    if ("2".equals(ConfigStore.get("ejs_roleType"))) {
                        // 业务人员
                        BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "certificate/cert_clerks_index.html?showmb=1");
                    } else {
                        // 授权人员
                        BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "certificate/cert_admin_index.html?showmb=1");
                    }
                } else if ("0".equals(ConfigStore.get("ejs_isdlcert"))) {
                    // Posts event code 4097 with a "changetab" map on the default EventBus; this
                    // fragment does not handle the event itself.
                    MessageEvent event = new MessageEvent(4097);
                    Map<String, Object> data = new HashMap<>();
                    data.put("changetab", "changetab");
                    event.data = data;
                    EventBus.getDefault().post(event);
                }
                break;
            case R.id.iv_scan:
                // Scanning needs issm "1"; otherwise the not-verified dialog offers the
                // verification page.
                if ("1".equals(ConfigStore.get("ejs_issm"))) {
                    // Integer.parseInt runs only when the local list is empty, because &&
                    // short-circuits. For example, with local 0 and certnum "2" the dialog appears
                    // instead of the scanner.
                    if (CertDataUtil.getCertList(pageControl.getContext()).size() == 0 && Integer.parseInt(ConfigStore.get("ejs_certnum")) > 0) {
                        AlertDialogUtil.
                                showDialog(pageControl.getContext(), "", getString(R.string.dialog_findcert_msg), true, getString(R.string.dialog_findcert_button1), getString(R.string.dialog_findcert_button2), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "certificate/cert_missing_list.html");
                                    }
                                }, null);
                    } else {
                        // Starts the scanner from the fragment if pageControl has one, otherwise
                        // from the activity; with neither, the tap does nothing.
                        if (pageControl.getFragment() != null) {
                            ScanCaptureActivity.go(pageControl.getFragment());
                        } else if (pageControl.getActivity() != null) {
                            ScanCaptureActivity.go(pageControl.getActivity());
                        }
                    }
                } else {
                    AlertDialogUtil.
                            showDialog(pageControl.getContext(), "", getString(R.string.dialog_wsm_msg), true, getString(R.string.dialog_wsm_button1), getString(R.string.dialog_wsm_button2), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "alipay/alipay_index.html");
                                }
                            }, null);
                }
                break;
            case R.id.rl_xzzs:
                // 未实名
                if (! "1".equals(ConfigStore.get("ejs_issm"))) {
                    AlertDialogUtil.
                            showDialog(pageControl.getContext(), "", getString(R.string.dialog_wsm_msg), true, getString(R.string.dialog_wsm_button1), getString(R.string.dialog_wsm_button2),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "alipay/alipay_index.html");
                                        }
                                    },
                                    null);
                } else { // 已实名
                    // Local certificates go straight to the add page: role "2" gets the clerk page
                    // and any other role the admin page.
                    if (CertDataUtil.getCertList(pageControl.getContext()).size() > 0) {// 有证书
                        if ("2".equals(ConfigStore.get("ejs_roleType"))) {
                            // 业务人员
                            BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "certificate/cert_clerks_add.html");
                        } else {
                            // 授权人员
                            BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "certificate/cert_admin_add.html");
                        }

                    } else {
                        if (CertDataUtil.getCertList(pageControl.getContext()).size() == 0) {
                            // ConfigStore reads an absent ejs_certnum or ejs_isapply as "", so
                            // equals is safe here; "0" means the server reports no
                            // certificates.
                            if (ConfigStore.get("ejs_certnum").equals("0")) {
                                // 无证书
                                AlertDialogUtil.
                                        showDialog(pageControl.getContext(), "", getString(R.string.dialog_addcert_msg), true, getString(R.string.dialog_addcert_button1), getString(R.string.dialog_addcert_button2), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                addCert();
                                            }
                                        }, null);
                            } else {
                                // Otherwise the page opens only when ejs_isapply is "0". For
                                // example, certnum "2" with isapply "1" leaves the tap with no
                                // effect.
                                if (! ConfigStore.get("ejs_certnum").equals("0") && ConfigStore.get("ejs_isapply").equals("0")) {
                                    if ("2".equals(ConfigStore.get("ejs_roleType"))) {
                                        // 业务人员
                                        BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "certificate/cert_clerks_add.html");
                                    } else {
                                        // 授权人员
                                        BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "certificate/cert_admin_add.html");
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.rl_zsgl:
                // 证书管理
                // 未实名
                if (! "1".equals(ConfigStore.get("ejs_issm"))) {
                    AlertDialogUtil.
                            showDialog(pageControl.getContext(), "", getString(R.string.dialog_wsm_msg), true, getString(R.string.dialog_wsm_button1), getString(R.string.dialog_wsm_button2),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "alipay/alipay_index.html");
                                        }
                                    },
                                    null);
                } else { // 已实名
                    // Reads the local list through getContext() here, while the other branches use
                    // pageControl.getContext().
                    Log.i("kkk", "onClick: " + CertDataUtil.getCertList(getContext()).size());
                    if (CertDataUtil.getCertList(getContext()).size() > 0) {// 有证书
                        if ("2".equals(ConfigStore.get("ejs_roleType"))) {
                            // 业务人员
                            BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "certificate/cert_clerks_index.html");
                        } else {
                            // 授权人员
                            BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "certificate/cert_admin_index.html");
                        }
                    } else {
                        if (CertDataUtil.getCertList(getContext()).size() == 0) {
                            if (ConfigStore.get("ejs_certnum").equals("0")) {
                                // 无证书
                                AlertDialogUtil.
                                        showDialog(pageControl.getContext(), "", getString(R.string.dialog_addcert_msg), true, getString(R.string.dialog_addcert_button1), getString(R.string.dialog_addcert_button2), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                addCert();
                                            }
                                        }, null);
                            } else {
                                //跳到列表页
                                if (! ConfigStore.get("ejs_certnum").equals("0") && ConfigStore.get("ejs_isapply").equals("0")) {
                                    if ("2".equals(ConfigStore.get("ejs_roleType"))) {
                                        //业务人员
                                        BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "certificate/cert_clerks_index.html");
                                    } else {
                                        // 授权人员
                                        BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "certificate/cert_admin_index.html");
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            // This entry and rl_sqgl are visible only to role "1", per initView.
            case R.id.rl_rygl:
                //跳转到人员管理列表
                BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "businessmanage/manage_index.html");
                break;
            case R.id.rl_sqgl:
                //跳转到授权管理列表
                BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "authorize/auth_index.html");
                break;
            case R.id.rl_help:
                //跳转到帮助列表
                BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "set/set_help_list.html");
                break;
            case R.id.tv_title:
                // Unverified users get the verification dialog; verified users get the company
                // sheet only when ejs_isapply is "0", and any other value does nothing.
                if (! "1".equals(ConfigStore.get("ejs_issm"))) {
                    AlertDialogUtil.
                            showDialog(pageControl.getContext(), "", getString(R.string.dialog_wsm_msg), true, getString(R.string.dialog_wsm_button1), getString(R.string.dialog_wsm_button2), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "alipay/alipay_index.html");
                                }
                            }, null);
                } else {
                    if ("0".equals(ConfigStore.get("ejs_isapply"))) {
                        // setItems replaces the shared sheet's items on every call, so repeated
                        // taps show no duplicates. Index 0 claims a company, index 1 joins
                        // one.
                        actionSheet.setItems(getString(R.string.rlqy_and_addqycert), getString(R.string.jrqy_and_addqycert));
                        actionSheet.setItemListener(new ActionSheet.ActionSheetItemListener() {
                            @Override
                            public void onItemClick(int index, View view) {
                                if (index == 0) {
                                    // 认领企业
                                    BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "claimcompany/company_index.html");
                                } else if (index == 1) {
                                    // 加入企业
                                    BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "joincompany/company_index.html");
                                }
                            }
                        });
                        actionSheet.show();
                    }
                }
                break;
        }
    }

    /**
     * Reached only from the add-certificate dialog's positive button. It picks the sheet contents
     * from ejs_isapply, and each branch sets a new listener.
     */
    private void addCert() {
        // isapply "1" uses the personal path, where only index 0 does anything.
        if ("1".equals(ConfigStore.get("ejs_isapply"))) {
            // 面向个人
            actionSheet.setTitle(getString(R.string.addpersonalcert));
            actionSheet.setItemListener(new ActionSheet.ActionSheetItemListener() {
                @Override
                public void onItemClick(int index, View view) {
                    if (index == 0) {
                        // 个人申请证书
                        BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "certificate-personal/certify_index.html");
                    }
                }
            });
            actionSheet.show();
        } else {
            // 面向单位
            actionSheet.setItems(getString(R.string.rlqy_and_addqycert), getString(R.string.jrqy_and_addqycert), getString(R.string.addpersonalcert));
            actionSheet.setItemListener(new ActionSheet.ActionSheetItemListener() {
                @Override
                public void onItemClick(int index, View view) {
                    if (index == 0) {
                        // 认领企业
                        BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "claimcompany/company_index.html");

                    } else if (index == 1) {
                        // 加入企业
                        BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "joincompany/company_index.html");
                    } else if (index == 2) {
                        // 个人申请证书
                        BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getH5Url() + "certificate-personal/certify_index.html");
                    }
                }
            });
            actionSheet.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the scanner's request code is handled; cancelled scans and other
        // requests end at the super call.
        if (requestCode == ScanCaptureActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra(ScanCaptureActivity.SCAN_RESULT);
            Log.i("kkk", "onActivityResult SCAN_RESULT: " + result);
            // The loading indicator stays up until either callback hides it.
            showLoading();
            new SimpleRequest(BztApiCall.queryQRinfo(result), new ResponseCallback<BzQrInfoBean>() {
                @Override
                public void onResponse(BzQrInfoBean bzQrInfoBean) {
                    hideLoading();
                    Log.i("kkk", "queryQRinfo onResponse: " + bzQrInfoBean.getQrinfo());
                    // TextUtils.isEmpty treats both null and "" as empty, and either shows the
                    // scan-failed alert.
                    if (TextUtils.isEmpty(bzQrInfoBean.getQrinfo())) {
                        AlertDialogUtil.showAlertDialog(pageControl.getContext(), getString(R.string.scan_title), getString(R.string.scan_msg), null);
                    } else {
                        // The QR data, code id and "homepage" as the previous page are stored
                        // before navigation, so they are available to the page that opens.
                        ConfigStore.put("ejs_data", bzQrInfoBean.getQrinfo());
                        ConfigStore.put("ejs_qrcodeId", bzQrInfoBean.getQrcodeid());
                        ConfigStore.put("ejs_beforePage", "homepage");
                        // getAsJsonObject needs qrinfo to be a JSON object; a JSON array or
                        // primitive makes Gson throw IllegalStateException.
                        JsonObject dataObj = new JsonParser().parse(bzQrInfoBean.getQrinfo()).getAsJsonObject();
                        // Without a qrcodetype key the data is still stored but no page opens. For
                        // example, {"qrcodetype":"a"} opens getScanDetailUrl(context, "a").
                        if (dataObj.has("qrcodetype")) {
                            String type = dataObj.get("qrcodetype").getAsString();
                            BztCommomUtil.goEjsPage(pageControl.getContext(), BztCommomUtil.getScanDetailUrl(pageControl.getContext(), type));
                        }
                    }
                }

                // Hides the loading indicator first, then shows the server's error message as a
                // toast.
                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                    hideLoading();
                    toast(errorMsg);
                }
            }).call();

        }
    }

    /**
     * Casting to RelativeLayout.LayoutParams requires the view's parent to be a RelativeLayout, or
     * the cast throws ClassCastException.
     */
    private void setWidth(View view, int dp) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = ScreenUtil.dpToPx(pageControl.getContext(), dp);
        // Setting the params again makes the view lay out with the new width; changing the field
        // alone does not request a new layout.
        view.setLayoutParams(layoutParams);
    }
}
