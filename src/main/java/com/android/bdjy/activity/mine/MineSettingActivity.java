/*
 * Edits the signed-in user's profile and handles logout. initData fills the form from the record
 * that MineHomeActivityForPersonal cached with sp.setMyInfo, and that record may be absent.
 * Tapping the avatar opens a SelectUserlogo popup. Both the camera and the gallery route through
 * PhotoUtils to a crop written to a fixed file, and only a successful crop sets mIfPhotoModify. On
 * OK with a new photo, uploadPhoto posts it as base64; its success stores the returned value in
 * mProfile and chains into modifyMember. Otherwise modifyMember posts edituser directly, and
 * success finishes with RESULT_OK. Logout clears login flags and the records table, then opens
 * LoginActivity.
 */
package com.android.bdjy.activity.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bdjy.MyApplication;
import com.android.bdjy.R;
import com.android.bdjy.activity.login.LoginActivity;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.http.HttpConfig;
import com.android.bdjy.http.HttpStringFactory;
import com.android.bdjy.util.PhotoUtils;
import com.android.bdjy.util.SelectUserlogo;
import com.android.bdjy.view.searchview.RecordSQLiteOpenHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.dialog.Toast;
import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.ActivityUtil;
import org.brisarex.android.util.BitmapUtil;
import org.brisarex.android.util.FileUtil;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;
import org.brisarex.android.view.RoundImageView;

public class MineSettingActivity extends BaseActivity {

    // UI references
    private LinearLayout mLlytWindow;
    private RelativeLayout mWindowTop;
    private LinearLayout mBtnBack;
    private TextView mTvMytitle;
    private RoundImageView mIvProfile;
    private EditText mEtName;
    private EditText mEtAge;
    private EditText mEtMobile;
    private EditText mEtEmail;
    private EditText mEtCompanyName;
    private LinearLayout mLlytCompanyName;
    private RadioGroup mRgUsergender;
    private RadioButton mRbMale;
    private RadioButton mRbFemale;
    private Button mBtnOk;
    private LinearLayout mBtnExit;

    private String filePath = "";

    /**
     * Parsed from sp.getMyInfo in initData; may be null when nothing was cached, and modifyMember
     * checks for that.
     */
    private Map mMyInfoMap = new HashMap();

    /**
     * Holds the male or female label string itself, which is sent unchanged as the "gender"
     * parameter.
     */
    private String mGender;
    /**
     * Stays empty until an upload succeeds; a non-empty value takes over "imageurl" in
     * modifyMember.
     */
    private String mProfile = "";
    /**
     * Set only when a crop returns RESULT_OK; it chooses between the upload-then-edit path and a
     * direct edit on OK.
     */
    private boolean mIfPhotoModify = false;

    private static final String TAG = LogUtil.makeLogTag(MineSettingActivity.class);

    /**
     * Three distinct request codes let onActivityResult tell the gallery, camera and crop results
     * apart.
     */
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_RESULT_REQUEST = 0xa2;

    /**
     * Fixed files for the raw camera shot and the crop output; each new photo overwrites the
     * previous one.
     */
    private File fileUri;
    private File fileCropUri;
    /**
     * Camera target Uri and crop output Uri; both are saved in onSaveInstanceState because the
     * camera or crop app may run while this activity is destroyed.
     */
    private Uri imageUri;
    private Uri cropImageUri;

    private SelectUserlogo selectUserlogo;

    private RecordSQLiteOpenHelper helper;
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setting);

        findViewById();
        initData();
        setListener();
        // Restored after initData, which does not touch these Uris, so a camera or crop result
        // arriving after recreation still finds them.
        if (savedInstanceState != null) {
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

    @Override
    protected void findViewById() {
        mLlytWindow = findViewById(R.id.llyt_window);
        mWindowTop = findViewById(R.id.windowTop);
        mBtnBack = findViewById(R.id.btn_back);
        mTvMytitle = findViewById(R.id.tv_mytitle);
        mIvProfile = findViewById(R.id.iv_profile);
        mEtName = findViewById(R.id.et_name);
        mEtAge = findViewById(R.id.et_age);
        mEtMobile = findViewById(R.id.et_mobile);
        mEtEmail = findViewById(R.id.et_email);
        mEtCompanyName = findViewById(R.id.et_company_name);
        mLlytCompanyName = findViewById(R.id.llyt_company_name);
        mRgUsergender = findViewById(R.id.rg_usergender);
        mRbMale = findViewById(R.id.rb_male);
        mRbFemale = findViewById(R.id.rb_female);
        mBtnOk = findViewById(R.id.btn_ok);
        mBtnExit = findViewById(R.id.btn_exit);
    }

    @Override
    protected void initData() {
        // Created before any photo action because takePhoto and onActivityResult both build Uris
        // from these files.
        fileUri = new File(FileUtil.getCameraFileName(mContext, "logo"));
        fileCropUri = new File(FileUtil.getCameraFileName(mContext, "crop_logo"));

        mMyInfoMap = JSONUtil.toMap(sp.getMyInfo());

        if (mMyInfoMap != null) {
            //用户头像
            if (mMyInfoMap.get("Imgurl") != null) {
                String profile = HttpConfig.getImageUrlPrefix(mContext, String.valueOf(mMyInfoMap.get("Imgurl")));

                Glide.with(mContext).load(profile).placeholder(R.drawable.ic_launcher_round).into(mIvProfile);
            }

            //用户名
            if (mMyInfoMap.get("NickName") != null && !"".equals(String.valueOf(mMyInfoMap.get("NickName")))) {
                mEtName.setText(String.valueOf(mMyInfoMap.get("NickName")));
            } else {
                mEtName.setText(String.valueOf(mMyInfoMap.get("UserName")));
            }

            //邮箱
            if (mMyInfoMap.get("Email") != null) {
                mEtEmail.setText(String.valueOf(mMyInfoMap.get("Email")));
            }

            //公司
            if (mMyInfoMap.get("companyname") != null) {
                mEtCompanyName.setText(String.valueOf(mMyInfoMap.get("companyname")));
            }

            //年龄
            if (mMyInfoMap.get("age") != null) {
                mEtAge.setText(String.valueOf(mMyInfoMap.get("age")));
            }

            //性别
            if (mMyInfoMap.get("gender") != null && getString(R.string.label_usergender_male).equals(String.valueOf(mMyInfoMap.get("gender")))) {
                mRbMale.setChecked(true);
                mGender = getString(R.string.label_usergender_male);
            } else {
                mRbFemale.setChecked(true);
                mGender = getString(R.string.label_usergender_female);
            }
        } else {
            //没有保存的资料：性别与布局中选中的"男"一致
            mGender = getString(R.string.label_usergender_male);
        }

        // The mobile field always shows sp's username, whether or not a cached record exists.
        mEtMobile.setText(sp.getUsername());

        // The company row is made visible only for check-user-type "1"; otherwise it keeps its
        // layout visibility.
        if ("1".equals(sp.getCheckUsertype())) {
            mLlytCompanyName.setVisibility(View.VISIBLE);
        }

        // Must be created before setListener, which attaches the take-photo and pick-photo
        // callbacks to it.
        selectUserlogo = new SelectUserlogo(this);
    }

    @Override
    protected void setListener() {
        mBtnBack.setOnClickListener(this);
        mIvProfile.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
        mBtnExit.setOnClickListener(this);

        selectUserlogo.setOnTakePhotoBtnClickListener(new SelectUserlogo.OnTakePhotoBtnClickListener() {
            @Override
            public void OnTakePhotoBtnClick() {
                takePhoto();
            }
        });

        selectUserlogo.setOnPickPhotoBtnClickListener(new SelectUserlogo.OnPickPhotoBtnClickListener() {
            @Override
            public void OnPickPhotoBtnClick() {
                getPhoto();
            }
        });

        mRgUsergender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_male) {  //男
                    mGender = getString(R.string.label_usergender_male);
                } else {  //女
                    mGender = getString(R.string.label_usergender_female);
                }
            }
        });

        // Replies are routed by request path: uploadheadimg goes to setUploadPhoto, edituser to
        // setModifyMember, and anything else is ignored.
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams params) throws Exception {
                String method = params.method;
                switch (method) {
                    case "api/identityuser/uploadheadimg":
                        setUploadPhoto(data);
                        break;

                    case "api/identityuser/edituser":
                        setModifyMember(data);
                        break;

                    default:
                        break;
                }
            }
        });

        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String wsid, String data, HttpParams params) throws Exception {
                Toast.shot(mContext, R.string.toast_data_err);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                closeInput();
                // Finishing without setResult returns RESULT_CANCELED, so the home screen does not
                // reload.
                finish();
                break;

            case R.id.iv_profile:
                // The photo-source popup is anchored to the root view at bottom centre.
                selectUserlogo.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.btn_ok:
                // With a new photo, only the upload starts here; uploadPhotoSucc later calls
                // modifyMember so the edit carries the uploaded image value.
                if (mIfPhotoModify) {
                    uploadPhoto();
                } else {
                    modifyMember();
                }
                break;

            case R.id.btn_exit:
                displayExitConfirm();
                break;

            default:
                break;
        }
    }

    private void displayExitConfirm() {
        Dialog.showMessage(mContext, getString(R.string.label_logout_confirm), getString(R.string.btn_ok), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                // Clears the login and auto-login flags before the records table is emptied, the
                // op type is reset to 0 and every activity is closed.
                sp.setLoginStatus(false);
                sp.setAutoLogin(false);

                //清除搜索记录
                helper = new RecordSQLiteOpenHelper(mContext);
                db = helper.getWritableDatabase();
                // Removes all rows but keeps the records table itself.
                db.execSQL("delete from records");
                db.close();

                dialogInterface.dismiss();
                sp.setOpoType(0);

                MyApplication.getInstance().closeAllActivity();
                ActivityUtil.toActivityWithClose(mContext, LoginActivity.class);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads the bitmap back from cropImageUri, which a successful crop (the only way
     * mIfPhotoModify becomes true) has set, and encodes it with BitmapUtil.encodeBitmap_32000 as
     * "imgbase64str"; the request is built with onBuildParamByPhoto rather than onBuildParam.
     */
    private void uploadPhoto() {
        Dialog.showProgress(mContext, R.string.data_submiting);

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("imgbase64str", BitmapUtil.encodeBitmap_32000(PhotoUtils.getBitmapFromUri(cropImageUri, this)));

        dataRequest.submit(mContext, null, null, "POST", "api/identityuser/uploadheadimg",
                HttpConfig.getBaseUrlPrefix(mContext, "api/identityuser/uploadheadimg"), "",
                HttpStringFactory.onBuildParamByPhoto(mContext, parameters));
    }

    /**
     * Same code dispatch as on the home screen: 1000 leads to uploadPhotoSucc; any other code
     * closes the dialog and shows "msg"; a missing code shows the data-error toast.
     */
    protected void setUploadPhoto(String responseData) {
        Map responseMap = JSONUtil.toMap(responseData);
        if (responseMap.get("code") != null) {
            int code = Integer.valueOf(responseMap.get("code").toString());
            switch (code) {
                case 1000:
                    uploadPhotoSucc(responseMap);
                    break;
                case -999:
                    Dialog.closeProgress(mContext);
                    if (responseMap.get("msg") != null) {
                        Toast.shot(mContext, responseMap.get("msg").toString());
                    }
                    break;

                case -2:
                    Dialog.closeProgress(mContext);
                    if (responseMap.get("msg") != null) {
                        Toast.shot(mContext, responseMap.get("msg").toString());
                    }
                    break;

                case -1:
                    Dialog.closeProgress(mContext);
                    if (responseMap.get("msg") != null) {
                        Toast.shot(mContext, responseMap.get("msg").toString());
                    }
                    break;

                default:
                    Dialog.closeProgress(mContext);
                    if (responseMap.get("msg") != null) {
                        Toast.shot(mContext, responseMap.get("msg").toString());
                    }
                    break;
            }
        } else {
            Dialog.closeProgress(mContext);
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    private void uploadPhotoSucc(Map<String, Object> map) {
        // String concatenation turns a missing "result" into the text "null", which is non-empty
        // and is then sent as imageurl.
        mProfile = "" + map.get("result");

        Log.e(TAG, map.toString());

        // No dialog is closed here; modifyMember shows its own progress dialog and continues the
        // submit.
        modifyMember();
    }

    /**
     * Token, username, password and user type come from sp; email, nickname and age are trimmed
     * from the fields. Example: after an upload returning "p.jpg", imageurl is "p.jpg"; without an
     * upload it is the cached Imgurl, and with no cache it is left out.
     */
    private void modifyMember() {
        Dialog.showProgress(mContext, R.string.data_submiting);

        Map<String, String> parameters = new HashMap<>();
        parameters.put("Key", sp.getToken());
        parameters.put("username", sp.getUsername());
        parameters.put("Pwd", sp.getPassword());
        parameters.put("type", sp.getCheckUsertype());   // 1-企业用户
        parameters.put("email", mEtEmail.getText().toString().trim()); //邮箱
        parameters.put("nickname", mEtName.getText().toString().trim()); //昵称
        // Type "1" sends the edited company name; other types resend the cached value, where a
        // missing key becomes the text "null", or omit it when there is no cache.
        if ("1".equals(sp.getCheckUsertype())) { //公司名称
            parameters.put("companyname", mEtCompanyName.getText().toString().trim());
        } else if (mMyInfoMap != null) { //没有保存的资料时不改
            parameters.put("companyname", mMyInfoMap.get("companyname") + "");
        }
        parameters.put("gender", mGender); //性别
        if (!"".equals(mProfile)) { //头像url
            parameters.put("imageurl", mProfile);
        } else if (mMyInfoMap != null) {
            parameters.put("imageurl", mMyInfoMap.get("Imgurl") + "");
        }
        parameters.put("age", mEtAge.getText().toString().trim()); //年龄

        dataRequest.submit(mContext, null, null, "POST", "api/identityuser/edituser",
                HttpConfig.getBaseUrlPrefix(mContext, "api/identityuser/edituser"), "",
                HttpStringFactory.onBuildParam(mContext, parameters));
    }

    /**
     * Same code dispatch again; only 1000 reaches getModifyMemberSucc.
     */
    protected void setModifyMember(String responseData) {
        Map responseMap = JSONUtil.toMap(responseData);
        if (responseMap.get("code") != null) {
            int code = Integer.valueOf(responseMap.get("code").toString());
            switch (code) {
                case 1000:
                    getModifyMemberSucc(responseMap);
                    break;
                case -999:
                    Dialog.closeProgress(mContext);
                    if (responseMap.get("msg") != null) {
                        Toast.shot(mContext, responseMap.get("msg").toString());
                    }
                    break;

                case -2:
                    Dialog.closeProgress(mContext);
                    if (responseMap.get("msg") != null) {
                        Toast.shot(mContext, responseMap.get("msg").toString());
                    }
                    break;

                case -1:
                    Dialog.closeProgress(mContext);
                    if (responseMap.get("msg") != null) {
                        Toast.shot(mContext, responseMap.get("msg").toString());
                    }
                    break;

                default:
                    Dialog.closeProgress(mContext);
                    if (responseMap.get("msg") != null) {
                        Toast.shot(mContext, responseMap.get("msg").toString());
                    }
                    break;
            }
        } else {
            Dialog.closeProgress(mContext);
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    private void getModifyMemberSucc(Map<String, Object> map) {
        Toast.shot(mContext, R.string.toast_oper_succ);

        // RESULT_OK makes MineHomeActivityForPersonal fetch and re-cache the profile.
        setResult(Activity.RESULT_OK);
        finish();

    }

    /**
     * 拍照
     */
    public void takePhoto() {
        // Without mounted external storage, the camera is not launched and only the toast shows.
        if (hasSdcard()) {
            imageUri = Uri.fromFile(fileUri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(this, "education_system", fileUri);
            }
            PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
        } else {
            Toast.shot(mContext, "设备没有SD卡！");
            Log.e("asd", "设备没有SD卡");
        }
    }

    /**
     * 选择照片
     */
    public void getPhoto() {
        // The chosen image comes back under CODE_GALLERY_REQUEST, where it is sent to the crop
        // step.
        PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
    }

    /**
     * 判断sdcard是否被挂载
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only or absent storage returns false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks, shots or crops are ignored, and mIfPhotoModify keeps its earlier value.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_GALLERY_REQUEST:
                    if (hasSdcard()) {
                        cropImageUri = Uri.fromFile(fileCropUri);
                        // PhotoUtils.getPath turns the picked content Uri into a path string; on
                        // Android N and later it is wrapped again through FileProvider before it
                        // goes to the crop app.
                        Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            newUri = FileProvider.getUriForFile(this, "education_system", new File(newUri.getPath()));
                        }
                        PhotoUtils.cropImageUri(this, newUri, cropImageUri, 1, 1, 480, 480, CODE_RESULT_REQUEST);
                    } else {
                        Toast.shot(mContext, "设备没有SD卡!");
                    }
                    break;
                case CODE_CAMERA_REQUEST:
                    cropImageUri = Uri.fromFile(fileCropUri);
                    // imageUri is the Uri takePhoto handed to the camera, restored from the saved
                    // state if this activity was recreated.
                    PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, 480, 480, CODE_RESULT_REQUEST);
                    break;
                case CODE_RESULT_REQUEST:
                    mIfPhotoModify = true;

                    // The crop always writes to the same file and Uri, so Glide's memory and disk
                    // caches are skipped; otherwise an earlier crop could be shown.
                    Glide.with(mContext).load(cropImageUri).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true) //禁用缓存
                            .placeholder(R.drawable.ic_launcher_round).into(mIvProfile);
                    break;
            }
        }
    }
}
