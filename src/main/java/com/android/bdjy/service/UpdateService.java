/*
 * Downloads a package on a background thread started for each command, then hands the saved file
 * to the system installer. onStartCommand resolves the "url" extra through HttpConfig, so a
 * relative path gets the server prefix. download writes it to a fixed file name before install
 * builds the view intent. Failures are logged and shown in a toast, and each start ends with
 * stopSelf(startId).
 */
package com.android.bdjy.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.android.bdjy.http.HttpConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包（extra "url"），下载完成后交给系统安装程序
 */
public class UpdateService extends Service {

    private static final String TAG = "UpdateService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent == null ? null : intent.getStringExtra("url");
        // With no url there is nothing to do, and START_NOT_STICKY keeps the system from
        // restarting the service.
        if (url == null || url.length() == 0) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File apk = download(HttpConfig.getImageUrlPrefix(UpdateService.this, url));
                    install(apk);
                } catch (Exception e) {
                    Log.e(TAG, "download failed: " + url, e);
                    // A Toast needs a thread with a Looper, so it is posted to the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // stopSelf(startId) is ignored if a newer start request has arrived since, so
                    // an earlier download finishing does not end a later one.
                    stopSelf(startId);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * 下载到应用的外部文件目录（不可用时用内部文件目录）
     */
    private File download(String url) throws Exception {
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        // Every download overwrites the same update.apk.
        File apk = new File(dir, "update.apk");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(60000);
        InputStream in = null;
        OutputStream out = null;
        try {
            // Any status other than 200, including a redirect the connection did not follow, fails
            // the update.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            in = conn.getInputStream();
            out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            conn.disconnect();
        }
        return apk;
    }

    /**
     * 打开系统安装程序
     */
    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required to start an activity from a Service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "education_system", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
