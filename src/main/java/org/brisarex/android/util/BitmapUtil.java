/*
 * Encodes a bitmap as Base64 JPEG text under a length cap by trading quality first and size
 * second.
 */
package org.brisarex.android.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class BitmapUtil {

    private static final int MAX_BASE64_LENGTH = 32000;

    /**
     * 图片转 base64 的 JPEG 文本，不超过约32000个字符：先逐步降低质量，仍太大时缩小一半再试
     */
    public static String encodeBitmap_32000(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        Bitmap current = bitmap;
        String encoded = "";
        while (true) {
            // Tries qualities 90, 70, 50, 30 and 10 and returns the first encoding whose length
            // fits.
            for (int quality = 90; quality >= 10; quality -= 20) {
                encoded = encode(current, quality);
                if (encoded.length() <= MAX_BASE64_LENGTH) {
                    return encoded;
                }
            }
            // When even quality 10 is too long, both sides are halved, for example 2000x1500 to
            // 1000x750, and the quality steps start again.
            int width = current.getWidth() / 2;
            int height = current.getHeight() / 2;
            if (width < 1 || height < 1) {
                // Once a side would reach 0, the last quality-10 text is returned even if it
                // exceeds the limit.
                return encoded;
            }
            current = Bitmap.createScaledBitmap(current, width, height, true);
        }
    }

    private static String encode(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // NO_WRAP keeps line breaks out of the text, so the length check counts only Base64
        // characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
