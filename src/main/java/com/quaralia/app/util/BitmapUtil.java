/*
 * Helpers that turn a picked image into an upright Base64 JPEG. getFilePathFromUri resolves a Uri
 * to a file path, loadRotatedBitmap decodes that path and rotates the pixels to match the EXIF
 * orientation tag, and encodeBitmapToBase64 compresses the result so it can be sent as text. Each
 * step returns null, or "" for the encoder, when its input is null or empty.
 */
package com.quaralia.app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片工具：Uri 转路径、按 EXIF 方向旋转、转 Base64
 */
public class BitmapUtil {

    /**
     * Uri 对应的文件路径；file:// 直接取路径，content:// 查询媒体库
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            // A file Uri already carries the path, so no ContentResolver query is needed.
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row is read; a query that returns no rows leaves path null.
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 读取图片并按 EXIF 方向转正
     */
    public static Bitmap loadRotatedBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int degree = 0;
        try {
            // A missing tag defaults to ORIENTATION_NORMAL. Mirrored or transposed orientations
            // match none of the branches and stay at 0 degrees, so the bitmap is returned
            // unrotated.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (IOException e) {
            // If the EXIF data can't be read, degree stays 0 and the decoded bitmap is returned as
            // is.
            e.printStackTrace();
        }
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Draws into a new, filtered bitmap whose size follows the rotation; for 90 or 270
        // degrees, a 4000x3000 image becomes 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * JPEG 压缩后转 Base64（无换行）
     */
    public static String encodeBitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Uses JPEG quality 80 of 100; NO_WRAP keeps the Base64 output on one line so it can go
        // straight into a JSON or form value.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
