/*
 * Static helpers for the sign pad. They convert dp to pixels, load or save signature bitmaps, and
 * read pen width and color from ConfigStore into SignPath's static fields. They also join up to
 * three bitmaps in a row or column, and shift stroke points to a new center. paintColors is
 * indexed by the stored pen-color index.
 */
package com.quaralia.epointhandwrite.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;

import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.common.CacheUtil;
import com.quaralia.core.util.common.ParamUtil;
import com.quaralia.epointhandwrite.R;
import com.quaralia.epointhandwrite.view.SignPath;
import com.quaralia.ui.widget.toast.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class CommonUtils {

    public static int[] paintColors = {Color.BLACK, Color.BLUE, Color.YELLOW
            , Color.GREEN, Color.GRAY, Color.RED};

    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel, so 3dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 调用图片
     */
    public static Bitmap getSignBitmap() {
        // Returns null when no path is stored or decoding fails. RGB_565 drops alpha, and
        // inSampleSize 2 halves each side, so 800x600 loads as 400x300.
        String path = ConfigStore.get(SignPad.SIGN_FILE_PATH);
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }

    public static String  saveAndrefresh(Context context, Bitmap bitmap) {

        // The directory is resolved, and possibly created, before the null check, so a null bitmap
        // still makes the folder. The millisecond timestamp keeps each file name distinct per
        // call.
        File file = new File(getAlbumStorageDir(context), String.format("Signature_%d.png", System.currentTimeMillis()));
        if (bitmap != null) {
            // An IOException on write is logged and no path is returned; the stream is closed
            // either way.
            try (OutputStream stream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
                stream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            // The scan broadcast lets the media store pick up the new file.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(file));
            context.sendBroadcast(mediaScanIntent);
            return file.getAbsolutePath();
        }else{
            return null;
        }
    }

    private static File getAlbumStorageDir(Context context) {
        // The configured folder is used only if it already exists, otherwise the cache path is
        // used. If mkdirs fails, only a toast is shown and the path is still returned, so the
        // write in saveAndrefresh then fails and returns null.
        String dicPath = ConfigStore.get(SignPad.SIGN_FOLDER_PATH);
        File dic = null;
        if (!TextUtils.isEmpty(dicPath)) {
            dic = new File(dicPath);
        }
        if (dic == null || !dic.exists()) {
            dic = new File(CacheUtil.getCachePath());
        }
        File file = new File(dic, SignPad.SIGN_FOLEDR_NAME);
        if (!file.exists() && !file.mkdirs()) {
            ToastHelper.show(context, context.getString(R.string.file_create_fail));
        }
        return file;
    }


    /**
     * 获取画笔粗细
     */
    public static int initDefaultPaintWidth() {
        // The stored value already includes the +1 from SignPadOperationAction, so a requested 3
        // comes back as 4. If nothing is stored, 4 is returned and SignPath.widthWeight is left
        // unchanged. A non-numeric stored value makes parseInt throw.
        String widthWeight = ConfigStore.get(SignPad.SIGN_PAINT_WIDTH);
        if (!TextUtils.isEmpty(widthWeight)) {
            SignPath.widthWeight = Integer.parseInt(widthWeight);
            return SignPath.widthWeight;
        }
        return 4;
    }

    /**
     * 获取画笔颜色
     */
    public static int initDefaultPaintColor() {
        // A missing value gives index 0, which is black. An index outside 0 to 5 throws. The index
        // is returned, not the color.
        int index = ParamUtil.parseInt(ConfigStore.get(SignPad.SIGN_PAINT_COLOR), 0);
        SignPath.paintColor = CommonUtils.paintColors[index];
        return index;
    }


    public static Bitmap combineBitmap(Bitmap bitmapOne, Bitmap bitmapTwo, Bitmap bitmapThree, boolean isVertical) {
        // A missing bitmap counts as 0 by 0, so the others close up without a gap. For example,
        // horizontal 100x50, null, 80x30 gives a 180x50 result with the third bitmap at x = 100.
        if (bitmapOne == null && bitmapTwo == null && bitmapThree == null) {
            return null;
        }
        int width1 = bitmapOne != null ? bitmapOne.getWidth() : 0;
        int width2 = bitmapTwo != null ? bitmapTwo.getWidth() : 0;
        int width3 = bitmapThree != null ? bitmapThree.getWidth() : 0;

        int height1 = bitmapOne != null ? bitmapOne.getHeight() : 0;
        int height2 = bitmapTwo != null ? bitmapTwo.getHeight() : 0;
        int height3 = bitmapThree != null ? bitmapThree.getHeight() : 0;

        // These are the maxima of the three heights and widths. Vertical layout takes the widest
        // width and sums the heights, horizontal does the reverse.
        int mixHeight = height1 > height2 ? (height1 > height3 ? height1 : height3) : (height2 > height3 ? height2 : height3);
        int mixWidth = width1 > width2 ? (width1 > width3 ? width1 : width3) : (width2 > width3 ? width2 : width3);

        Bitmap bitmap;
        if (isVertical) {
            bitmap = Bitmap.createBitmap(mixWidth, (height1 + height2 + height3), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap((width1 + width2 + width3), mixHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);

        if (bitmapOne != null) {
            canvas.drawBitmap(bitmapOne, 0, 0, null);
        }

        if (bitmapTwo != null) {
            canvas.drawBitmap(bitmapTwo, isVertical ? 0 : width1, isVertical ? height1 : 0, null);

        }

        if (bitmapThree != null) {
            canvas.drawBitmap(bitmapThree, isVertical ? 0 : width1 + width2, isVertical ? height1 + height2 : 0, null);
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    public static List<SignPath> translateXY(PointF pointF, float[] border, List<SignPath> paths) {
        // border is read as left, top, right, bottom. Every point moves by pointF minus the
        // border's center, so that center lands on pointF. Border 0,0,100,100 with pointF 80,60
        // shifts each point by +30,+10. The points are changed in place and the same list is
        // returned.
        float centerX = (border[0] + border[2]) / 2;
        float centerY = (border[1] + border[3]) / 2;
        float diffX = centerX - pointF.x;
        float diffY = centerY - pointF.y;
        for (int i = 0; i < paths.size(); i++) {
            for (int j = 0; j < paths.get(i).getPoints().size(); j++) {
                paths.get(i).getPoints().get(j).x -= diffX;
                paths.get(i).getPoints().get(j).y -= diffY;
            }
        }
        return paths;
    }

}
