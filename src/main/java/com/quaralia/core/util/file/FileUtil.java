/*
 * Static helpers for files: MIME type by extension, recursive size and delete, size-to-text
 * formatting and stream copy.
 */
package com.quaralia.core.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * 文件工具
 */
public class FileUtil {
    /**
     * 文件的内容类型（按扩展名），未知时为 application/octet-stream
     */
    public static String encode(File file) {
        // The type is guessed from the name only; the contents are not read.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }

    /**
     * 文件或文件夹（含其中全部内容）的字节数，不存在时为 0
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        // listFiles is null for a plain file, so its own length is used.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * 字节数转为 0B、12B、1.5KB、2.25MB、1GB 这样的文字
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int i = 0;
        // Divides until the value is under 1024 or the unit is GB: 1536 gives 1.5KB, 1048576 gives
        // 1MB, and 2^40 stops at 1024GB.
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        // "0.##" keeps at most two decimals and drops trailing zeros; the decimal mark follows the
        // default locale.
        return new java.text.DecimalFormat("0.##").format(value) + units[i];
    }

    /**
     * 删除文件或文件夹（含其中全部内容），不存在时忽略
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Children go first because only an empty folder can be deleted.
        file.delete();
    }

    /**
     * 复制文件，目标所在文件夹不存在时创建
     */
    public static void copyFile(String fromPath, String toPath) throws IOException {
        File to = new File(toPath);
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        // An existing target is overwritten, and both streams close even on failure.
        try (InputStream in = new FileInputStream(fromPath);
             OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
