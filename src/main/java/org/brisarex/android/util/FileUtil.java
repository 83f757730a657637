/*
 * Static file helpers: a path for camera images in the app's private files directory, the external
 * storage root, and a recursive directory copy. copyFolder walks the source tree, recreates each
 * directory and copies each file through copyFile. It reports overall success.
 */
package org.brisarex.android.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 拍照/裁剪图片的文件路径：应用 files 目录下的 name.jpg（FileProvider "education_system" 的 files-path 可共享）
     */
    public static String getCameraFileName(Context context, String name) {
        File dir = context.getFilesDir();
        // Creates the files directory if it is absent, so the parent of the returned path exists.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name + ".jpg").getAbsolutePath();
    }

    /**
     * 外部存储（SD卡）根目录，未挂载时返回 null
     */
    public static String getSDPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }

    /**
     * 复制目录（含子目录）下的全部文件，返回是否全部成功
     */
    public static boolean copyFolder(String oldPath, String newPath) {
        File oldDir = new File(oldPath);
        File newDir = new File(newPath);
        if (!newDir.exists() && !newDir.mkdirs()) {
            return false;
        }
        File[] files = oldDir.listFiles();
        // listFiles gives null when oldPath is not a readable directory. The copy then reports
        // failure, though the target directory may already have been created.
        if (files == null) {
            return false;
        }
        boolean ok = true;
        for (File file : files) {
            File target = new File(newDir, file.getName());
            if (file.isDirectory()) {
                // Failures are accumulated rather than returned at once, so one bad file does not
                // stop the rest from copying. An empty source directory yields true.
                ok &= copyFolder(file.getPath(), target.getPath());
            } else {
                ok &= copyFile(file, target);
            }
        }
        return ok;
    }

    private static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // FileOutputStream replaces the contents of any existing target file.
            out = new FileOutputStream(dst);
            // Copies in 8 KB chunks; read returns -1 at end of file.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
