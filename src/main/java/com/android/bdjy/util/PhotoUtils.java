/*
 * Static helpers for choosing an avatar. takePicture, openPic and cropImageUri start external
 * activities whose results return under the given request code, and the remaining methods read or
 * copy the chosen image. getPath and getCameraFileName share one directory, preferring the app's
 * external files directory, where files are named name.jpg.
 */
package com.android.bdjy.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照、相册选图、裁剪
 */
public class PhotoUtils {

    /**
     * 拍照，照片保存到 imageUri
     */
    public static void takePicture(Activity activity, Uri imageUri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the full image to imageUri, and the grant flags
        // let the camera app write through a content Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开相册选图
     */
    public static void openPic(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 裁剪图片
     *
     * @param orgUri     原图
     * @param desUri     裁剪后的图片
     * @param aspectX    宽比例
     * @param aspectY    高比例
     * @param width      输出宽
     * @param height     输出高
     */
    public static void cropImageUri(Activity activity, Uri orgUri, Uri desUri, int aspectX, int aspectY,
                                    int width, int height, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(orgUri, "image/*");
        // return-data false asks the crop activity to write to desUri instead of putting a bitmap
        // into the result intent; outputX and outputY request the output size in pixels.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 读取图片，失败返回 null
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // Decodes at full size; a Uri that cannot be opened, or data that decodeStream cannot
            // decode, gives null.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * 相册返回的图片复制到应用目录下，返回文件路径（FileProvider 可以共享该路径）
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // The copy always goes to pick_logo.jpg, replacing the previous pick.
        File file = new File(getCameraFileName(context, "pick_logo"));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // If the copy fails, a file Uri falls back to its own path and any other Uri to its
            // string form, so the result is not always a file path.
            return "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * 照片文件路径：应用外部文件目录（不可用时内部文件目录）下的 name.jpg
     */
    public static String getCameraFileName(Context context, String name) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name + ".jpg").getAbsolutePath();
    }

    /**
     * Close errors are ignored so they cannot replace the method's result or exception.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
