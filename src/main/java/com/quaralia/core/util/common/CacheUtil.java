/*
 * Locates and empties the app cache folders. getCachePath prefers external cache and falls back to
 * internal. The temp-size and temp-clear methods act only on that one folder, while clearCache
 * empties both.
 */
package com.quaralia.core.util.common;

import android.content.Context;

import com.quaralia.core.application.AppManager;
import com.quaralia.core.util.file.FileUtil;

import java.io.File;

/**
 * 缓存目录工具
 */
public class CacheUtil {

    /**
     * @return 应用缓存目录，以 / 结尾
     */
    public static String getCachePath() {
        File dir = AppManager.getContext().getExternalCacheDir();
        if (dir == null) {
            dir = AppManager.getContext().getCacheDir();
        }
        // The folder is created on demand, so the size and clear methods get a folder that exists.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * 清除应用缓存目录
     */
    public static void clearCache(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    /**
     * 临时文件（应用缓存目录 getCachePath 中的文件）的大小，如 0B、1.5MB
     */
    public static String getTempFileSize() {
        return FileUtil.formatFileSize(FileUtil.getFolderSize(new File(getCachePath())));
    }

    /**
     * 清除临时文件
     */
    public static void clearTempFiles() {
        deleteChildren(new File(getCachePath()));
    }

    /**
     * Works depth first: a subfolder is emptied before its own delete, since File.delete removes
     * only empty folders. dir itself is kept, and a null or unreadable dir is ignored.
     */
    private static void deleteChildren(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteChildren(file);
            }
            file.delete();
        }
    }
}
