/*
 * Converts an ARGB Bitmap into an NV21 byte array, writing the Y plane first and then interleaved
 * V/U samples taken once per 2x2 block.
 */
package com.dalvavex.sdk.util;

import android.graphics.Bitmap;

public class ImageUtils {

    /**
     * ARGB 位图转 NV21：先是 width*height 的 Y，再是按 2x2 取样、V/U 交替的色度（宽高为奇数时向上取整）。
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);

        // Example: width 5, height 3 gives chromaWidth 3 and 2 chroma rows, so the array is 15 +
        // 3*2*2 = 27 bytes.
        int chromaWidth = (width + 1) / 2;
        byte[] nv21 = new byte[width * height + chromaWidth * ((height + 1) / 2) * 2];
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int color = argb[j * width + i];
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                // BT.601
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                nv21[j * width + i] = (byte) clamp(y);
                // Chroma comes from the top-left pixel of each 2x2 block rather than an average of
                // the four.
                if (j % 2 == 0 && i % 2 == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    // Each chroma row is chromaWidth*2 bytes. Example, width 5: pixel (4,2) gives
                    // k = 15 + 1*6 + 2*2 = 25, V at 25 and U at 26.
                    int k = uvIndex + (j / 2) * chromaWidth * 2 + (i / 2) * 2;
                    nv21[k] = (byte) clamp(v);
                    nv21[k + 1] = (byte) clamp(u);
                }
            }
        }
        return nv21;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
