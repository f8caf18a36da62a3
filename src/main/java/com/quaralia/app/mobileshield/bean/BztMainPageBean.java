/*
 * Read-only home-page summary: the user's role, several yes/no flags kept as strings, the unit
 * name and two certificate counts.
 */
package com.quaralia.app.mobileshield.bean;

/**
 * 首页信息（mcert/app/user/mainpage）
 */
public class BztMainPageBean {
    private String roletype;    // 角色：1 单位负责人 2 办事员 其他 游客
    private String issm;        // 是否实名
    private String isapply;     // 是否已申请加入企业
    /**
     * An int, so it reads 0 when never filled, while the string fields read null; the same holds
     * for overnum below.
     */
    private int certnum;        // 证书数量
    private String dwname;      // 单位名称
    private String isapplycert; // 是否申请证书
    private String isdlcert;    // 是否下载证书
    private int overnum;        // 即将过期的证书数量

    public String getRoletype() {
        return roletype;
    }

    public String getIssm() {
        return issm;
    }

    public String getIsapply() {
        return isapply;
    }

    public int getCertnum() {
        return certnum;
    }

    public String getDwname() {
        return dwname;
    }

    public String getIsapplycert() {
        return isapplycert;
    }

    public String getIsdlcert() {
        return isdlcert;
    }

    public int getOvernum() {
        return overnum;
    }
}
