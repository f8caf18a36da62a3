/*
 * Reads facts about the installed app: hex digests of the first signing certificate and of the
 * package file, the version name, and whether its main process is in the foreground. The digest
 * methods share toHex and turn any failure into an empty string. refreshState clears the single
 * sign-on token whenever UserSession reports no login.
 */
package com.quaralia.core.util.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

/**
 * 应用信息工具：签名MD5、安装包hash、版本号、前后台状态
 */
public class AppUtil {

    /**
     * @return 应用签名证书的MD5（小写十六进制），取不到时为空字符串
     */
    public static String getSignatureMd5(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first signature is hashed; MD5 yields 16 bytes, which become 32 hex
            // characters.
            return toHex(MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return 当前安装包文件的SHA-256，取不到时为空字符串
     */
    public static String getApkHash(Context context) {
        // Streams the package file in 8 KB chunks instead of loading it whole; the result is 64
        // hex characters.
        try (InputStream in = new FileInputStream(new File(context.getApplicationInfo().sourceDir))) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A missing versionName becomes an empty string, so callers do not receive null here.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 应用是否在前台
     */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a process named exactly as the package counts; other processes of the app
                // are skipped, and no match gives false.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * 刷新登录相关的全局状态（单点登录token随会话变化）
     */
    public static void refreshState(Context context) {
        if (!UserSession.getInstance().isLogin()) {
            // When the user is logged in, nothing changes here.
            com.quaralia.sso.core.SsoManager.getInstance().setToken(null);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatting a byte with %02x prints it unsigned, e.g. -1 as ff and 10 as 0a.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
