/*
 * Gets a photo from the camera or the gallery, crops it to a 1:1 square of 480 by 480, and shows
 * it in an ImageView. takePhoto and getPhoto each start an external activity with their own
 * request code. onActivityResult then sends both sources into the same crop step, and the crop
 * result is decoded into the image view. The camera and crop Uris are kept in fields and saved
 * across recreation, because the result can arrive after this activity has been rebuilt. On
 * Android N and later, Uris handed to other apps are made into content Uris through a FileProvider
 * with the authority "education_system".
 */
package com.android.bdjy.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.bdjy.R;
import com.android.bdjy.util.PhotoUtils;

import java.io.File;

public class PhotoTestActivity extends AppCompatActivity {
    /**
     * Distinct request codes tell onActivityResult which step has just returned.
     */
    private final static int CODE_GALLERY_REQUEST = 0xa0;
    private final static int CODE_CAMERA_REQUEST = 0xa1;
    private final static int CODE_RESULT_REQUEST = 0xa2;
    /**
     * Target files for the camera shot and the crop output; both are created on every onCreate
     * from fixed base names.
     */
    private File fileUri;
    private File fileCropUri;
    private Uri imageUri;
    private Uri cropImageUri;

    private ImageView photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_test);

        photo = (ImageView) findViewById(R.id.iv_photo);
        fileUri = new File(PhotoUtils.getCameraFileName(this, "logo"));
        fileCropUri = new File(PhotoUtils.getCameraFileName(this, "crop_logo"));
        if (savedInstanceState != null) {
            // Restores the Uris saved in onSaveInstanceState, so a camera or crop result that
            // arrives after recreation still finds its files.
            imageUri = savedInstanceState.getParcelable("imageUri");
            cropImageUri = savedInstanceState.getParcelable("cropImageUri");
        }
    }

    /**
     * 相机、裁剪界面在前时本界面可能被回收重建：保存图片的Uri
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
        outState.putParcelable("cropImageUri", cropImageUri);
    }


    /**
     * 拍照获取图片
     */
    public void takePhoto(View v) {

        if (hasSdcard()) {
            imageUri = Uri.fromFile(fileUri);

            // 通过FileProvider创建一个content类型的Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(PhotoTestActivity.this, "education_system", fileUri);
            }
            PhotoUtils.takePicture(PhotoTestActivity.this, imageUri, CODE_CAMERA_REQUEST);
        } else {
            Toast.makeText(PhotoTestActivity.this, "设备没有SD卡！", Toast.LENGTH_SHORT).show();
            Log.e("asd", "设备没有SD卡");
        }

    }

    /**
     * 从相册获取图片
     */
    public void getPhoto(View v) {
        PhotoUtils.openPic(PhotoTestActivity.this, CODE_GALLERY_REQUEST);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 用户没有进行有效的设置操作，返回
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {

            case CODE_GALLERY_REQUEST:
                if (hasSdcard()) {
                    cropImageUri = Uri.fromFile(fileCropUri);
                    // Turns the picked item into a file path and back into a Uri; on N and later
                    // it is wrapped again as a content Uri before being handed to the crop
                    // activity.
                    Uri newUri = Uri.parse(PhotoUtils.getPath(PhotoTestActivity.this, data.getData()));
                    // 通过FileProvider创建一个content类型的Uri
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        newUri = FileProvider.getUriForFile(PhotoTestActivity.this, "education_system", new File(newUri.getPath()));
                    }
                    // Arguments 1, 1 fix a square aspect ratio, and 480, 480 set the output size;
                    // the crop result comes back as CODE_RESULT_REQUEST.
                    PhotoUtils.cropImageUri(PhotoTestActivity.this, newUri, cropImageUri, 1, 1, 480, 480, CODE_RESULT_REQUEST);
                } else {
                    Toast.makeText(PhotoTestActivity.this, "设备没有SD卡!", Toast.LENGTH_SHORT).show();
                }
                break;
            case CODE_CAMERA_REQUEST:
                cropImageUri = Uri.fromFile(fileCropUri);
                // No storage check is made here because takePhoto already made it before starting
                // the camera.
                PhotoUtils.cropImageUri(PhotoTestActivity.this, imageUri, cropImageUri, 1, 1, 480, 480, CODE_RESULT_REQUEST);
                break;
            case CODE_RESULT_REQUEST:
                // Reads the cropped file; if no bitmap can be decoded, the image view keeps its
                // previous content.
                Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, PhotoTestActivity.this);
                if (bitmap != null) {
                    showImages(bitmap);
                }
                break;
        }

    }

    private void showImages(Bitmap bitmap) {
        photo.setImageBitmap(bitmap);
    }

    /**
     * 检查设备是否存在SDCard的工具方法
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts; read-only, removed and every other state return
        // false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 有存储的SDCard
            return true;
        } else {
            return false;
        }
    }
}
