/*
 * Tests personal profile settings and the photo screens built on the same camera, gallery and crop
 * flow. answerWithImage plays the part of the outside camera, gallery or crop app: it takes the
 * next for-result request, writes a small solid-colour JPEG where that request expects output, and
 * returns the result. Chained calls can follow pick or capture, then crop, because it runs the
 * main looper after each result. popupButton and find locate buttons in popup windows, assertColor
 * compares lossy pixels, and loaded waits for Glide to swap in an image. The @Before hook resets
 * static library state so each test's application starts fresh.
 */
package com.android.bdjy.activity.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;
import com.android.bdjy.R;
import com.android.bdjy.TestEnv;
import com.android.bdjy.activity.HomeActivityForPersonal;
import com.android.bdjy.activity.WelcomeActivity;
import com.android.bdjy.activity.login.LoginActivity;
import com.android.bdjy.util.SharePreferenceUtil;
import com.android.bdjy.view.searchview.RecordSQLiteOpenHelper;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import backend.BackendServer;
import org.brisarex.android.util.AppUtil;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import java.io.*;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 个人资料设置：修改并保存资料、拍照/相册换头像（裁剪、上传、显示）、退出登录；PhotoTestActivity。 */
@RunWith(RobolectricTestRunner.class)
public class MineSettingTest {

    private static MineSettingActivity openSetting(MineHomeActivityForPersonal mine) {
        mine.findViewById(R.id.llyt_setting).performClick();
        return TestEnv.next(mine, MineSettingActivity.class);
    }

    /** 弹出菜单（SelectUserlogo）中文字为 text 的按钮。 */
    private static Button popupButton(Activity a, String text) {
        // Popup windows are added to the window manager as separate root views, and the newest is
        // last in the list.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        Button b = find(views.get(views.size() - 1), text);
        assertNotNull("popup button " + text, b);
        return b;
    }

    private static Button find(View v, String text) {
        // Depth-first search that returns the first Button whose text equals text; the loop stops
        // as soon as a child subtree finds one.
        Button found = v instanceof Button && text.contentEquals(((Button) v).getText()) ? (Button) v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    /** 模拟相机、相册、裁剪：把一张 color 色的图片放到 intent 要求的位置（相册：作为结果的 data），把结果交回界面。 */
    static ShadowActivity.IntentForResult answerWithImage(Activity a, String action, int color) throws Exception {
        // Removes the request from the queue, so the next call sees the next request.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(started.intent.toString(), action, started.intent.getAction());
        // Camera and crop requests carry EXTRA_OUTPUT, but a gallery pick has none; in that case
        // the image goes to gallery.jpg in the cache and is returned as the result's data URI.
        Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // FileProvider 的 content://education_system/files/x.jpg 即应用 files 目录下的 x.jpg
        File file = out == null ? new File(a.getCacheDir(), "gallery.jpg")
                : "content".equals(out.getScheme()) ? new File(a.getFilesDir(), out.getLastPathSegment()) : new File(out.getPath());
        // 16x16 with a single colour, so the centre pixel (8, 8) that the tests sample shows that
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        OutputStream stream = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        stream.close();
        // When an output URI was given, the result carries no data because the app reads the file
        // it chose.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, out == null ? new Intent().setData(Uri.fromFile(file)) : null);
        // Runs the code that handles the result, such as starting the crop request, before the
        // caller reads the next request.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return started;
    }

    /** JPEG 有损：各通道相差不超过 40。 */
    static void assertColor(int expected, int pixel) {
        // Alpha is not compared, and each channel must differ by less than 40; e.g. expected
        // FF0000 against a decoded FE0A03 passes (1, 10, 3).
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(expected) - Color.red(pixel)) < 40
                && Math.abs(Color.green(expected) - Color.green(pixel)) < 40 && Math.abs(Color.blue(expected) - Color.blue(pixel)) < 40);
    }

    /** 等 Glide 把新图片放进 view（替换 old；有占位图时是淡入的 TransitionDrawable）。 */
    static Drawable loaded(final ImageView view, final Drawable old) {
        // Passing null as old accepts any Glide-loaded drawable; passing the previous one waits
        // for a real replacement.
        TestEnv.waitFor(() -> view.getDrawable() != old
                && (view.getDrawable() instanceof GlideBitmapDrawable || view.getDrawable() instanceof TransitionDrawable));
        return view.getDrawable();
    }

    /** FileProvider 的根目录缓存和 Glide 单例是静态的，而每个测试的应用不同：每个测试前清掉。 */
    @Before
    public void clearStaticCaches() throws Exception {
        // Both fields are private statics found by name, hence setAccessible; the names must match
        // the library on the classpath.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        java.lang.reflect.Field glide = com.bumptech.glide.Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        // With the singleton set to null, the next Glide.get builds a new instance on the current
        // application.
        glide.set(null, null);
    }

    @Test
    public void editedProfileIsSavedAndShownOnMineHome() {
        BackendServer backend = TestEnv.startBackend();
        MineHomeActivityForPersonal mine = MineHomeTest.openMine("13800000001", HomeActivityForPersonal.class,
                MineHomeActivityForPersonal.class, "张伟");
        MineSettingActivity setting = openSetting(mine);
        assertEquals("张伟", ((EditText) setting.findViewById(R.id.et_name)).getText().toString());
        assertEquals("13800000001", ((EditText) setting.findViewById(R.id.et_mobile)).getText().toString());
        MineHomeTest.type(setting, R.id.et_name, "张大伟");
        MineHomeTest.type(setting, R.id.et_age, "35");
        MineHomeTest.type(setting, R.id.et_email, "zw@example.com");
        setting.findViewById(R.id.rb_female).performClick();
        MineHomeTest.saveAndReturn(setting, mine);
        // An empty string means the request URL had no query string.
        assertEquals("", backend.lastQuery("api/identityuser/edituser")); // 密码和令牌在请求体里，不在地址里
        Map<String, Object> u = MineHomeTest.stored(backend, "identityuser", "UserName", "13800000001");
        // companyname and Imgurl stay empty because the test changed neither.
        assertEquals("[张大伟, 35, zw@example.com, 女, , ]", java.util.Arrays.asList(u.get("NickName"), u.get("age"),
                u.get("Email"), u.get("gender"), u.get("companyname"), u.get("Imgurl")).toString());
        MineHomeTest.waitText(mine, "张大伟");
    }

    /** 没有保存的资料（我的页面没取到）：照样保存，性别为选中的“男”，公司和头像不变。 */
    @Test
    public void profileWithoutStoredInfoIsSaved() {
        BackendServer backend = TestEnv.startBackend();
        MineHomeActivityForPersonal mine = MineHomeTest.openMine("13800000001", HomeActivityForPersonal.class,
                MineHomeActivityForPersonal.class, "张伟");
        // Clears the cached profile, so the settings screen opens with nothing filled in from the
        // server.
        new SharePreferenceUtil(mine).setMyInfo("");
        MineSettingActivity setting = openSetting(mine);
        MineHomeTest.type(setting, R.id.et_name, "张大伟");
        MineHomeTest.saveAndReturn(setting, mine);
        Map<String, Object> u = MineHomeTest.stored(backend, "identityuser", "UserName", "13800000001");
        // The gender saved is whatever radio button starts selected, because none was clicked.
        assertEquals("[张大伟, 男, , ]", java.util.Arrays.asList(u.get("NickName"), u.get("gender"),
                u.get("companyname"), u.get("Imgurl")).toString());
    }

    @Test
    public void avatarFromCameraOrGalleryIsCroppedUploadedAndShown() throws Exception {
        BackendServer backend = TestEnv.startBackend();
        MineHomeActivityForPersonal mine = MineHomeTest.openMine("13800000001", HomeActivityForPersonal.class,
                MineHomeActivityForPersonal.class, "张伟");
        MineSettingActivity setting = openSetting(mine);
        ImageView profile = setting.findViewById(R.id.iv_profile);

        // 没有 SD 卡：提示，不打开相机
        profile.performClick();
        popupButton(setting, "拍照").performClick();
        assertEquals("设备没有SD卡！", ShadowToast.getTextOfLatestToast());
        // peek leaves the queue untouched; another request may be pending, so only a camera
        // request is ruled out.
        ShadowActivity.IntentForResult none = shadowOf(setting).peekNextStartedActivityForResult();
        assertTrue(none == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(none.intent.getAction()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // 相册选图 -> 裁剪
        profile.performClick();
        popupButton(setting, "从相册选择").performClick();
        // Each call answers one request in order: the gallery pick, then the crop it triggers.
        answerWithImage(setting, Intent.ACTION_PICK, Color.GREEN);
        answerWithImage(setting, "com.android.camera.action.CROP", Color.GREEN);
        // The first image is kept so the camera path can prove it replaced it.
        Drawable green = loaded(profile, null);

        // 拍照 -> 裁剪
        profile.performClick();
        popupButton(setting, "拍照").performClick();
        answerWithImage(setting, MediaStore.ACTION_IMAGE_CAPTURE, Color.RED);
        answerWithImage(setting, "com.android.camera.action.CROP", Color.RED);
        loaded(profile, green);

        MineHomeTest.saveAndReturn(setting, mine);
        String imgurl = String.valueOf(MineHomeTest.stored(backend, "identityuser", "UserName", "13800000001").get("Imgurl"));
        assertTrue(imgurl, imgurl.startsWith("upload/head_"));
        // Fetches the uploaded file from the backend over loopback; a red centre pixel shows the
        // last crop was the one uploaded.
        Bitmap served = BitmapFactory.decodeStream(new URL("http://127.0.0.1:" + backend.getPort() + "/" + imgurl).openStream());
        assertColor(Color.RED, served.getPixel(8, 8));
        // 我的页面重新取资料后显示新头像
        loaded((ImageView) mine.findViewById(R.id.iv_profile), null);
    }

    @Test
    public void logoutAfterConfirmationClosesScreensClearsHistoryAndNextStartIsLogin() {
        TestEnv.startBackend();
        MineHomeActivityForPersonal mine = MineHomeTest.openMine("13800000001", HomeActivityForPersonal.class,
                MineHomeActivityForPersonal.class, "张伟");
        SharePreferenceUtil sp = new SharePreferenceUtil(mine);
        // Marking the app as already opened and current keeps the later start check on the logout
        // path only.
        sp.setFirstOpen(false);
        sp.setPreVersionCode(AppUtil.getVersionCode(mine));
        // Adds a record row so the test can check that logout empties the table.
        new RecordSQLiteOpenHelper(mine).getWritableDatabase().execSQL("insert into records(name) values('安全')");
        MineSettingActivity setting = openSetting(mine);

        // 取消：什么都不变
        setting.findViewById(R.id.btn_exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(setting.isFinishing());
        // Cancelling leaves the screen open and the user logged in.
        assertTrue(sp.isLoginStatue());

        setting.findViewById(R.id.btn_exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(setting.isFinishing());
        // Logout also closes the "mine" screen behind it, not just the settings screen.
        assertTrue(mine.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertFalse(sp.isLoginStatue());
        Cursor c = new RecordSQLiteOpenHelper(mine).getReadableDatabase().rawQuery("select * from records", null);
        assertEquals(0, c.getCount());
        c.close();

        WelcomeActivity welcome = TestEnv.start(WelcomeActivity.class, new Intent());
        // Moves the main looper clock forward so the welcome screen's delayed navigation runs.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        TestEnv.settle();
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    /** PhotoTestActivity（直接启动）：拍照或从相册选图，裁剪后显示。 */
    @Test
    public void photoTestTakesOrPicksPictureCropsAndShowsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PhotoTestActivity screen = TestEnv.start(PhotoTestActivity.class, new Intent());
        ImageView photo = screen.findViewById(R.id.iv_photo);
        assertNull(photo.getDrawable());
        find(screen.getWindow().getDecorView(), "拍照").performClick();
        answerWithImage(screen, MediaStore.ACTION_IMAGE_CAPTURE, Color.RED);
        ShadowActivity.IntentForResult crop = answerWithImage(screen, "com.android.camera.action.CROP", Color.BLUE);
        // The crop request asks for output 480 pixels wide.
        assertEquals(480, crop.intent.getIntExtra("outputX", 0));
        assertColor(Color.BLUE, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(8, 8));

        find(screen.getWindow().getDecorView(), "相册").performClick();
        answerWithImage(screen, Intent.ACTION_PICK, Color.GREEN);
        answerWithImage(screen, "com.android.camera.action.CROP", Color.GREEN);
        assertColor(Color.GREEN, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(8, 8));
    }

    /** 相机、裁剪界面在前时拍照界面被回收重建：裁剪的仍是刚拍的照片，裁剪结果照样显示。 */
    @Test
    public void photoSurvivesRecreationWhileCameraOrCropIsInFront() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<PhotoTestActivity> test = Robolectric.buildActivity(PhotoTestActivity.class, new Intent()).setup();
        find(test.get().getWindow().getDecorView(), "拍照").performClick();
        // recreate destroys and rebuilds the activity, so the result arrives at a new instance;
        // the capture request's output URI is kept for comparison.
        Uri taken = answerWithImage(test.recreate().get(), MediaStore.ACTION_IMAGE_CAPTURE, Color.RED).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop's input must be the URI the photo was written to, so the path has to survive
        // the recreation.
        assertEquals(taken, answerWithImage(test.recreate().get(), "com.android.camera.action.CROP", Color.BLUE).intent.getData());
        ImageView photo = test.get().findViewById(R.id.iv_photo);
        assertColor(Color.BLUE, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(8, 8));

        // Built directly with no login, to run the same recreation check on the settings screen's
        // avatar flow.
        ActivityController<MineSettingActivity> setting = Robolectric.buildActivity(MineSettingActivity.class, new Intent()).setup();
        setting.get().findViewById(R.id.iv_profile).performClick();
        popupButton(setting.get(), "拍照").performClick();
        taken = answerWithImage(setting.recreate().get(), MediaStore.ACTION_IMAGE_CAPTURE, Color.RED).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(taken, answerWithImage(setting.recreate().get(), "com.android.camera.action.CROP", Color.BLUE).intent.getData());
        loaded((ImageView) setting.get().findViewById(R.id.iv_profile), null);
    }
}
