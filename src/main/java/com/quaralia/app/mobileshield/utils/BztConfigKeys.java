/*
 * Holds the key strings used with ConfigStore and the relative H5 page paths that are appended to
 * the base URL from BztCommomUtil.getH5Url.
 */
package com.quaralia.app.mobileshield.utils;

import com.quaralia.core.util.common.UserSession;

public class BztConfigKeys {
    public static final String IsApply = "ejs_isapply";//是否是申请单位负责人
    public static final String IsApplyCert = "ejs_isapplycert";//是否申请证书
    public static final String IsDlCert = "ejs_isdlcert";//是否单位有证书
    public static final String DwName = "ejs_dwname";//单位名称
    public static final String AreaCode = "ejs_areacode";//地区code
    public static final String CertNum = "ejs_certnum";//证书数量
    public static final String IsFirstOpen = "ejs_isfirstopen";//是否首次打开app
    public static final String Data = "ejs_data";//返回的data对象
    public static final String IsSm = "ejs_issm";
    /**
     * This is the same literal that getMessageH5Url reads directly for its roletype parameter.
     */
    public static final String RoleType = "ejs_roleType";
    public static final String QrcodeId = "ejs_qrcodeId";
    public static final String AutoTest = "ejs_autotest";//自动测试
    public final static String BeforePage = "ejs_beforePage";//上一个页面的地址
    /**
     * These three keys are not final and are built once, when the class is first initialized, from
     * the userguid of the session user at that moment; stored values are therefore kept per user,
     * and the keys hold that userguid until they are reassigned.
     */
    public static String IsShowPassword = "IsShowPassword" + UserSession.getInstance().getUserInfo().optString("userguid");//密码框提示
    public static String ejs_isShowAlert = "ejs_isShowAlert_" + UserSession.getInstance().getUserInfo().optString("userguid");//密码框弹出
    public static String rememberdate = "rememberdate_" + UserSession.getInstance().getUserInfo().optString("userguid");//记住上次登录时间
    public static final String LastAppVersion = "ejs_lastappversion";

    /**
     * Key under which the base URL is stored; getH5Url reads it and keeps only the part up to and
     * including "pages/".
     */
    public static final String NewsUrl = "news_url";//请求url地址

    public static final String HelpUrl = "set/set_help_list.html";//帮助中心url地址

    public static final String ZSxqUrl = "/certificate/cert_admin_index.html?path=invalid";//证书详情


    public static final String CertificationUrl = "alipay/alipay_index.html";//证书备案

    //    系统管理界面列表
    public static final String SqglUrl = "authorize/auth_index.html";//授权管理
    public static final String ZhzsUrl = "certificate/cert_missing_list.html";//找回证书
    public static final String RlqyAndSqzsUrl = "claimcompany/company_index.html";//认领企业和申请证书
    public static final String JrqyAndSqzsUrl = "joincompany/company_index.html";//加入企业和申请证书
    public static final String AdminZsglUrl = "certificate/cert_admin_index.html";//单位负责人证书管理
    public static final String AdminAddZsUrl = "certificate/cert_admin_add.html";//单位负责人申请证书
    public static final String WorkZsglUrl = "certificate/cert_clerks_index.html";//非单位负责人证书管理
    public static final String WorkAddZsUrl = "certificate/cert_clerks_add.html";//非单位负责人申请证书
    public static final String AddPersonalZsUrl = "certificate-personal/certify_index.html";//申请个人证书
    public static final String RyglUrl = "businessmanage/manage_index.html";//人员管理页面
}
