/*
 * Keeps the app's per-user and per-device values in the SharedPreferences object returned by the
 * inherited getSharedPreferences(), with one key constant per value. Each getter reads its key and
 * returns a fixed default when the key is absent. Each setter opens a fresh Editor, puts one value
 * and commits it synchronously, so nothing is buffered between calls. Strings hold identifiers,
 * profile text, JSON text and course-type fields, ints hold screen size and OPO_TYPE, and booleans
 * act as flags between screens. Every method goes through the single sharedPrefs field, which is
 * set once when an instance is built.
 */
package com.android.bdjy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import org.brisarex.android.util.MyInfo;

/**
 * SharePreference 持久化数据存储。
 */
public class SharePreferenceUtil extends MyInfo {
    /**
     * These strings are the names the values are saved under. Renaming one leaves data already
     * saved under the old name unreachable. Keys are case-sensitive, so "TOKEN" and "token" would
     * be different entries.
     */
    private static final String IMEI = "IMEI";
    private static final String DEPTID = "DEPTID";
    private static final String TOKEN = "TOKEN";
    /**
     * KEY_TOKEN is an entry of its own, separate from TOKEN; writing one never changes the other.
     */
    private static final String KEY_TOKEN = "KEY_TOKEN";
    /**
     * Screen sizes are written with putInt, so these two keys must only ever be read with getInt.
     * Reading an int entry through getString throws ClassCastException.
     */
    private static final String SCREEN_WIDTH = "SCREEN_WIDTH";
    private static final String SCREEN_HEIGHT = "SCREEN_HEIGHT";
    private static final String USERCARDID = "USERCARDID";
    private static final String COMPANY = "COMPANY";
    private static final String DEPARTMENT = "DEPARTMENT";
    private static final String POSITION = "POSITION";
    private static final String PHONENO = "PHONENO";
    private static final String JSON_AREAINFO = "JSON_AREAINFO";
    private static final String JSON_SHARE_CONTENT = "JSON_SHARE_CONTENT";
    private static final String SHARE_IMAGE_URL = "SHARE_IMAGE_URL";
    private static final String SHARE_IMAGE_HTMLURL = "SHARE_IMAGE_HTMLURL";
    private static final String JSON_COURSE_TYPE = "JSON_COURSE_TYPE";
    /**
     * The REFRESH and CLOSE keys hold booleans used as signals; nothing in this class clears them
     * after they are read.
     */
    private static final String REFRESH_CHAPTERLIST_VIEW = "REFRESH_CHAPTERLIST_VIEW";
    private static final String REFRESH_COURSELIST_VIEW = "REFRESH_COURSELIST_VIEW";
    private static final String REFRESH_MY_WALLET_VIEW="REFRESH_MY_WALLET_VIEW";
    private static final String CLOSE_ADD_COURSE_FRAGMENT = "CLOSE_ADD_COURSE_FRAGMENT";
    private static final String ENABLE_GPRS = "ENABLE_GPRS";
    /**
     * Course-type keys are lower case, unlike the other keys here. Each course type has three
     * entries: an id, a name and an open flag, and the flag is stored as a string.
     */
    private static final String COURSETYPE_CET6ID = "coursetype_cet6id";
    private static final String COURSETYPE_KYID = "coursetype_kyid";
    private static final String COURSETYPE_MBAID = "coursetype_mbaid";
    private static final String COURSETYPE_GWYID = "coursetype_gwyid";
    private static final String COURSETYPE_SFID = "coursetype_sfid";
    private static final String COURSETYPE_CET4ID = "coursetype_cet4id";
    private static final String COURSETYPE_CET6NAME = "coursetype_cet6name";
    private static final String COURSETYPE_CET6ISOPEN = "coursetype_cet6isopen";
    private static final String COURSETYPE_KYNAME = "coursetype_kyname";
    private static final String COURSETYPE_KYISOPEN = "coursetype_kyisopen";
    private static final String COURSETYPE_MBANAME = "coursetype_mbaname";
    private static final String COURSETYPE_MBAISOPEN = "coursetype_mbaisopen";
    private static final String COURSETYPE_GWYNAME = "coursetype_gwyname";
    private static final String COURSETYPE_GWYISOPEN = "coursetype_gwyisopen";
    private static final String COURSETYPE_SFNAME = "coursetype_sfname";
    private static final String COURSETYPE_SFISOPEN = "coursetype_sfisopen";
    private static final String COURSETYPE_CET4NAME = "coursetype_cet4name";
    private static final String COURSETYPE_CET4ISOPEN = "coursetype_cet4isopen";
    private static final String JSON_CURCOURSETYPE = "JSON_CURCOURSETYPE";
    private static final String JSON_COURSETYPEFROMWEBLIST = "JSON_COURSETYPEFROMWEBLIST";
    /**
     * CHECK_USERTYPE and ENTERPRISE_NAME are the only string keys read with the default "0" rather
     * than "". A caller testing whether they were ever set must therefore compare with "0".
     */
    private static final String CHECK_USERTYPE = "CHECK_USERTYPE";
    private static final String ENTERPRISE_NAME = "enterprise_name";
    private static final String MY_INFO = "my_info";
    /**
     * OPO_TYPE is an int entry, read with default 0.
     */
    private static final String OPO_TYPE ="OPO_TYPE" ;

    /**
     * Instance field initialisers run after super(context) returns, so getSharedPreferences() is
     * called once MyInfo's constructor has taken the context. The resulting object is then shared
     * by every accessor below.
     */
    private SharedPreferences sharedPrefs = getSharedPreferences();

    /**
     * The superclass needs a Context; the preferences handle is ready as soon as this constructor
     * returns.
     */
    public SharePreferenceUtil(Context context) {
        super(context);
    }

    /**
     * 获取部门id
     *
     * @return 部门id
     */
    public String getDeptId() {
        // An absent key yields "", so a caller cannot tell an id that was never set from one saved
        // as an empty string.
        return sharedPrefs.getString(DEPTID, "");
    }

    /**
     * 设置部门id
     *
     * @param deptId 部门id
     */
    public void setDeptId(String deptId) {
        // Each setter creates its own Editor, so every setter is its own transaction; two setters
        // called one after another make two separate writes, not one.
        Editor editor = sharedPrefs.edit();
        // Passing null to putString removes the key, so a later getDeptId() returns the default ""
        // again.
        editor.putString(DEPTID, deptId);
        // commit() writes synchronously on the calling thread and returns whether the write
        // reached storage; that boolean is dropped here. Calling it on the main thread blocks that
        // thread until the disk write ends.
        editor.commit();
    }

    /**
     * 获取设备IMEI
     *
     * @return 设备IMEI
     */
    public String getIMEI() {
        // Returns "" until setIMEI has stored a value.
        return sharedPrefs.getString(IMEI, "");
    }

    /**
     * 设置设备IMEI
     *
     * @param imei 设备IMEI
     */
    public void setIMEI(String imei) {
        Editor editor = sharedPrefs.edit();
        editor.putString(IMEI, imei);
        editor.commit();
    }

    /**
     * 获取access_token
     *
     * @return access_token
     */
    public String getToken() {
        // Before any setToken call, or after setToken(null), this returns "". An empty string is
        // therefore the only sign that no token is stored.
        return sharedPrefs.getString(TOKEN, "");
    }

    /**
     * 设置access_token
     *
     * @param token access_token
     */
    public void setToken(String token) {
        Editor editor = sharedPrefs.edit();
        editor.putString(TOKEN, token);
        editor.commit();
    }

    /**
     * 获取KEY_TOKEN
     *
     * @return KEY_TOKEN
     */
    public String getKeyToken() {
        // Read independently of getToken; the two may hold different values or one may be empty.
        return sharedPrefs.getString(KEY_TOKEN, "");
    }

    /**
     * 设置KEY_TOKEN
     *
     * @param keyToken KEY_TOKEN
     */
    public void setKeyToken(String keyToken) {
        Editor editor = sharedPrefs.edit();
        editor.putString(KEY_TOKEN, keyToken);
        editor.commit();
    }

    /**
     * 获取屏幕宽度
     *
     * @return screenWidth
     */
    public int getScreenWidth() {
        // Defaults to 0 until setScreenWidth runs. With 1080 stored it returns 1080; with nothing
        // stored it returns 0, so any division by this value before it is stored divides by zero.
        return sharedPrefs.getInt(SCREEN_WIDTH, 0);
    }

    /**
     * 设置获取屏幕宽度
     *
     * @param screenWidth 屏幕宽度
     */
    public void setScreenWidth(int screenWidth) {
        Editor editor = sharedPrefs.edit();
        editor.putInt(SCREEN_WIDTH, screenWidth);
        // Stored with putInt to match getInt above; writing another type under SCREEN_WIDTH would
        // make getScreenWidth throw.
        editor.commit();
    }

    /**
     * 获取屏幕高度
     *
     * @return screenHeight
     */
    public int getScreenHeight() {
        // Same 0 default as the width, and stored independently of it.
        return sharedPrefs.getInt(SCREEN_HEIGHT, 0);
    }

    /**
     * 设置获取屏幕高度
     *
     * @param screenHeight 屏幕高度
     */
    public void setScreenHeight(int screenHeight) {
        Editor editor = sharedPrefs.edit();
        editor.putInt(SCREEN_HEIGHT, screenHeight);
        editor.commit();
    }

    /**
     * Returns "" when no card id has been saved.
     */
    public String getUserCardId() {
        return sharedPrefs.getString(USERCARDID, "");
    }

    /**
     * Stores the card id under USERCARDID; passing null removes the entry.
     */
    public void setUserCardId(String cardId) {
        Editor editor = sharedPrefs.edit();
        editor.putString(USERCARDID, cardId);
        editor.commit();
    }

    /**
     * 获取公司
     *
     * @return company
     */
    public String getCompany() {
        // Company, department, position and phone each have their own key and default to "".
        return sharedPrefs.getString(COMPANY, "");
    }

    /**
     * 设置公司
     *
     * @param company 公司
     */
    public void setCompany(String company) {
        Editor editor = sharedPrefs.edit();
        editor.putString(COMPANY, company);
        editor.commit();
    }

    /**
     * 获取部门
     *
     * @return department
     */
    public String getDepartment() {
        return sharedPrefs.getString(DEPARTMENT, "");
    }

    /**
     * 设置部门
     *
     * @param department 部门
     */
    public void setDepartment(String department) {
        Editor editor = sharedPrefs.edit();
        editor.putString(DEPARTMENT, department);
        editor.commit();
    }

    /**
     * 获取职务
     *
     * @return position
     */
    public String getPosition() {
        return sharedPrefs.getString(POSITION, "");
    }

    /**
     * 设置职务
     *
     * @param position 职务
     */
    public void setPosition(String position) {
        Editor editor = sharedPrefs.edit();
        editor.putString(POSITION, position);
        editor.commit();
    }

    /**
     * 获取联系电话
     *
     * @return phoneno
     */
    public String getPhoneNo() {
        // Returned exactly as stored; this class does no format check on the number.
        return sharedPrefs.getString(PHONENO, "");
    }

    /**
     * 设置联系电话
     *
     * @param phoneno 联系电话
     */
    public void setPhoneNo(String phoneno) {
        Editor editor = sharedPrefs.edit();
        editor.putString(PHONENO, phoneno);
        editor.commit();
    }

    /**
     * 获取自定义地址json
     *
     * @return
     */
    public String getJsonAreaInfo() {
        // The JSON text comes back as stored and is not parsed here. It is "" when missing, so
        // callers must handle the empty case before parsing it.
        return sharedPrefs.getString(JSON_AREAINFO, "");
    }

    /**
     * 设置自定义地址json
     *
     * @param jsonAreaInfo
     */
    public void setJsonAreaInfo(String jsonAreaInfo) {
        Editor editor = sharedPrefs.edit();
        editor.putString(JSON_AREAINFO, jsonAreaInfo);
        editor.commit();
    }

    /**
     * 获取分享内容json
     *
     * @return
     */
    public String getJsonShareContent() {
        // Same handling as the area JSON: raw text, or "" if absent.
        return sharedPrefs.getString(JSON_SHARE_CONTENT, "");
    }

    /**
     * 设置分享内容json
     *
     * @param jsonShareContent
     */
    public void setJsonShareContent(String jsonShareContent) {
        Editor editor = sharedPrefs.edit();
        editor.putString(JSON_SHARE_CONTENT, jsonShareContent);
        editor.commit();
    }

    /**
     * The share image URL and its HTML URL are separate entries; setting one leaves the other as
     * it was.
     */
    public String getShareImageUrl() {
        return sharedPrefs.getString(SHARE_IMAGE_URL, "");
    }

    public void setShareImageUrl(String url) {
        Editor editor = sharedPrefs.edit();
        editor.putString(SHARE_IMAGE_URL, url);
        editor.commit();
    }

    public String getShareImageHtmlUrl() {
        return sharedPrefs.getString(SHARE_IMAGE_HTMLURL, "");
    }

    public void setShareImageHtmlUrl(String htmlUrl) {
        Editor editor = sharedPrefs.edit();
        editor.putString(SHARE_IMAGE_HTMLURL, htmlUrl);
        editor.commit();
    }

    /**
     * 获取课程分类Json
     *
     * @return
     */
    public String getJsonCourseType() {
        // Kept apart from JSON_CURCOURSETYPE and JSON_COURSETYPEFROMWEBLIST; each of the three
        // course-type JSON values has its own key.
        return sharedPrefs.getString(JSON_COURSE_TYPE, "");
    }

    /**
     * 设置课程分类Json
     *
     * @param jsonCourseType
     */
    public void setJsonCourseType(String jsonCourseType) {
        Editor editor = sharedPrefs.edit();
        editor.putString(JSON_COURSE_TYPE, jsonCourseType);
        editor.commit();
    }

    /**
     * 更新课程列表标记
     *
     * @return bool
     */
    public boolean isRefreshCourseListView() {
        // Reading does not reset the flag. Once set true it stays true, even across process
        // restarts, until setRefreshCourseListView(false) is called.
        return sharedPrefs.getBoolean(REFRESH_COURSELIST_VIEW, false);
    }

    /**
     * 设置更新课程列表标记
     *
     * @param bool
     */
    public void setRefreshCourseListView(boolean bool) {
        // Because commit is synchronous, any read made after this returns sees the new value.
        Editor editor = sharedPrefs.edit();
        editor.putBoolean(REFRESH_COURSELIST_VIEW, bool);
        editor.commit();
    }

    /**
     * 更新章节目录列表标记
     *
     * @return
     */
    public boolean isRefreshChapterListView() {
        // Behaves like the course-list flag: defaults to false and is not cleared when read.
        return sharedPrefs.getBoolean(REFRESH_CHAPTERLIST_VIEW, false);
    }

    /**
     * 设置更新章节目录列表标记
     *
     * @param bool
     */
    public void setRefreshChapterListView(boolean bool) {
        Editor editor = sharedPrefs.edit();
        editor.putBoolean(REFRESH_CHAPTERLIST_VIEW, bool);
        editor.commit();
    }
    /**
     * 更新我的钱包
     *
     * @return
     */
    public boolean isRefreshMyWalletView() {
        // Defaults to false; stays at its last committed value until set again.
        return sharedPrefs.getBoolean(REFRESH_MY_WALLET_VIEW, false);
    }

    /**
     * 设置更新我的钱包
     *
     * @param bool
     */
    public void setRefreshMyWalletView(boolean bool) {
        Editor editor = sharedPrefs.edit();
        editor.putBoolean(REFRESH_MY_WALLET_VIEW, bool);
        editor.commit();
    }
    /**
     * 关闭AddCourseFragment
     *
     * @return bool
     */
    public boolean isCloseAddCourseFragment() {
        // Defaults to false. Any one-shot use has to reset it explicitly with
        // setCloseAddCourseFragment(false).
        return sharedPrefs.getBoolean(CLOSE_ADD_COURSE_FRAGMENT, false);
    }

    /**
     * 设置关闭AddCourseFragment
     *
     * @param bool
     */
    public void setCloseAddCourseFragment(boolean bool) {
        Editor editor = sharedPrefs.edit();
        editor.putBoolean(CLOSE_ADD_COURSE_FRAGMENT, bool);
        editor.commit();
    }

    /**
     * 是否开启GPRS开关
     *
     * @return bool
     */
    public boolean isEnableGPRS() {
        // Defaults to false, so the switch reads as off until setEnableGPRS(true) has been
        // committed.
        return sharedPrefs.getBoolean(ENABLE_GPRS, false);
    }

    /**
     * 开启GPRS开关
     *
     * @param bool 状态
     */
    public void setEnableGPRS(boolean bool) {
        Editor editor = sharedPrefs.edit();
        editor.putBoolean(ENABLE_GPRS, bool);
        editor.commit();
    }

    /**
     * cet6Id
     *
     * @return cet6Id
     */
    public String getCourseTypeCet6Id() {
        // Returns "" until an id has been stored for this course type.
        return sharedPrefs.getString(COURSETYPE_CET6ID, "");
    }

    /**
     * 设置cet6Id
     *
     * @param cet6Id
     */
    public void setCourseTypeCet6Id(String cet6Id) {
        // The id, name and open flag for one course type are written by three separate setters and
        // commits. A read made between them can see a new id alongside the old name.
        Editor editor = sharedPrefs.edit();
        editor.putString(COURSETYPE_CET6ID, cet6Id);
        editor.commit();
    }

    /**
     * KyId
     *
     * @return kyId
     */
    public String getCourseTypeKyId() {
        // Same pattern as the Cet6 id: a string id, "" when unset.
        return sharedPrefs.getString(COURSETYPE_KYID, "");
    }

    /**
     * 设置KyId
     *
     * @param kyId
     */
    public void setCourseTypeKyId(String kyId) {
        Editor editor = sharedPrefs.edit();
        editor.putString(COURSETYPE_KYID, kyId);
        editor.commit();
    }

    /**
     * MBAId
     *
     * @return MBAId
     */
    public String getCourseTypeMBAId() {
        return sharedPrefs.getString(COURSETYPE_MBAID, "");
    }

    /**
     * 设置MBAId
     *
     * @param MBAId
     */
    public void setCourseTypeMBAId(String MBAId) {
        Editor editor = sharedPrefs.edit();
        editor.putString(COURSETYPE_MBAID, MBAId);
        editor.commit();
    }

    /**
     * GwyId
     *
     * @return GwyId
     */
    public String getCourseTypeGwyId() {
        return sharedPrefs.getString(COURSETYPE_GWYID, "");
    }

    /**
     * 设置GwyId
     *
     * @param GwyId
     */
    public void setCourseTypeGwyId(String GwyId) {
        Editor editor = sharedPrefs.edit();
        editor.putString(COURSETYPE_GWYID, GwyId);
        editor.commit();
    }

    /**
     * SfId
     *
     * @return SfId
     */
    public String getCourseTypeSfId() {
        return sharedPrefs.getString(COURSETYPE_SFID, "");
    }

    /**
     * 设置SfId
     *
     * @param SfId
     */
    public void setCourseTypeSfId(String SfId) {
        Editor editor = sharedPrefs.edit();
        editor.putString(COURSETYPE_SFID, SfId);
        editor.commit();
    }

    /**
     * Cet4Id
     *
     * @return Cet4Id
     */
    public String getCourseTypeCet4Id() {
        return sharedPrefs.getString(COURSETYPE_CET4ID, "");
    }

    /**
     * 设置Cet4Id
     *
     * @param Cet4Id
     */
    public void setCourseTypeCet4Id(String Cet4Id) {
        Editor editor = sharedPrefs.edit();
        editor.putString(COURSETYPE_CET4ID, Cet4Id);
        editor.commit();
    }

    /**
     * Cet6Name
     *
     * @return Cet6Name
     */
    public String getCourseTypeCet6Name() {
        // The name is stored separately from the id, so the two can be out of step if only one
        // setter was called.
        return sharedPrefs.getString(COURSETYPE_CET6NAME, "");
    }

    /**
     * 设置Cet6Name
     *
     * @param Cet6Name
     */
    public void setCourseTypeCet6Name(String Cet6Name) {
        Editor editor = sharedPrefs.edit();
        editor.putString(COURSETYPE_CET6NAME, Cet6Name);
        editor.commit();
    }

    /**
     * Cet6IsOpen
     *
     * @return Cet6IsOpen
     */
    public String getCourseTypeCet6IsOpen() {
        // The open flag is a String, not a boolean, so its text has to be compared; "" means it
        // was never stored.
        return sharedPrefs.getString(COURSETYPE_CET6ISOPEN, "");
    }

    /**
     * 设置Cet6IsOpen
     *
     * @param Cet6IsOpen
     */
    public void setCourseTypeCet6IsOpen(String Cet6IsOpen) {
        // Stored as given, so whatever text the caller uses for open and closed is exactly what
        // getCourseTypeCet6IsOpen returns later.
        Editor editor = sharedPrefs.edit();
        editor.putString(COURSETYPE_CET6ISOPEN, Cet6IsOpen);
        editor.commit();
    }

    /**
     * KyName
     *
     * @return KyName
     */
    public String getCourseTypeKyName() {
        return sharedPrefs.getString(COURSETYPE_KYNAME, "");
    }

    /**
     * 设置KyName
     *
     * @param KyName
     */
    public void setCourseTypeKyName(String KyName) {
        Editor editor = sharedPrefs.edit();
        editor.putString(COURSETYPE_KYNAME, KyName);
        editor.commit();
    }

    /**
     * KyIsOpen
     *
     * @return KyIsOpen
     */
    public String getCourseTypeKyIsOpen() {
        // Also a string flag with default "", not a boolean.
        return sharedPrefs.getString(COURSETYPE_KYISOPEN, "");
    }

    /**
     * 设置KyIsOpen
     *
     * @param KyIsOpen
     */
    public void setCourseTypeKyIsOpen(String KyIsOpen) {
        Editor editor = sharedPrefs.edit();
        editor.putString(COURSETYPE_KYISOPEN, KyIsOpen);
        editor.commit();
    }

    /**
     * MBAName
     *
     * @return MBAName
     */
    public String getCourseTypeMBAName() {
        return sharedPrefs.getString(COURSETYPE_MBANAME, "");
    }

    /**
     * 设置MBAName
     *
     * @param MBAName
     */
    public void setCourseTypeMBAName(String MBAName) {
        Editor editor = sharedPrefs.edit();
        editor.putString(COURSETYPE_MBANAME, MBAName);
        editor.commit();
    }

    /**
     * MBAIsOpen
     *
     * @return MBAIsOpen
     */
    public String getCourseTypeMBAIsOpen() {
        // Also a string flag with default "".
        return sharedPrefs.getString(COURSETYPE_MBAISOPEN, "");
    }

    /**
     * 设置MBAIsOpen
     *
     * @param MBAIsOpen
     */
    public void setCourseTypeMBAIsOpen(String MBAIsOpen) {
        Editor editor = sharedPrefs.edit();
        editor.putString(COURSETYPE_MBAISOPEN, MBAIsOpen);
        editor.commit();
    }

    /**
     * GwyName
     *
     * @return GwyName
     */
    public String getCourseTypeGwyName() {
        return sharedPrefs.getString(COURSETYPE_GWYNAME, "");
    }

    /**
     * 设置GwyName
     *
     * @param GwyName
     */
    public void setCourseTypeGwyName(String GwyName) {
        Editor editor = sharedPrefs.edit();
        editor.putString(COURSETYPE_GWYNAME, GwyName);
        editor.commit();
    }

    /**
     * GwyIsOpen
     *
     * @return GwyIsOpen
     */
    public String getCourseTypeGwyIsOpen() {
        // Also a string flag with default "".
        return sharedPrefs.getString(COURSETYPE_GWYISOPEN, "");
    }

    /**
     * 设置GwyIsOpen
     *
     * @param GwyIsOpen
     */
    public void setCourseTypeGwyIsOpen(String GwyIsOpen) {
        Editor editor = sharedPrefs.edit();
        editor.putString(COURSETYPE_GWYISOPEN, GwyIsOpen);
        editor.commit();
    }

    /**
     * SfName
     *
     * @return SfName
     */
    public String getCourseTypeSfName() {
        return sharedPrefs.getString(COURSETYPE_SFNAME, "");
    }

    /**
     * 设置SfName
     *
     * @param SfName
     */
    public void setCourseTypeSfName(String SfName) {
        Editor editor = sharedPrefs.edit();
        editor.putString(COURSETYPE_SFNAME, SfName);
        editor.commit();
    }

    /**
     * SfIsOpen
     *
     * @return SfIsOpen
     */
    public String getCourseTypeSfIsOpen() {
        // Also a string flag with default "".
        return sharedPrefs.getString(COURSETYPE_SFISOPEN, "");
    }

    /**
     * 设置SfIsOpen
     *
     * @param SfIsOpen
     */
    public void setCourseTypeSfIsOpen(String SfIsOpen) {
        Editor editor = sharedPrefs.edit();
        editor.putString(COURSETYPE_SFISOPEN, SfIsOpen);
        editor.commit();
    }

    /**
     * Cet4Name
     *
     * @return Cet4Name
     */
    public String getCourseTypeCet4Name() {
        return sharedPrefs.getString(COURSETYPE_CET4NAME, "");
    }

    /**
     * 设置Cet4Name
     *
     * @param Cet4Name
     */
    public void setCourseTypeCet4Name(String Cet4Name) {
        Editor editor = sharedPrefs.edit();
        editor.putString(COURSETYPE_CET4NAME, Cet4Name);
        editor.commit();
    }

    /**
     * Cet4IsOpen
     *
     * @return Cet4IsOpen
     */
    public String getCourseTypeCet4IsOpen() {
        // Also a string flag with default "".
        return sharedPrefs.getString(COURSETYPE_CET4ISOPEN, "");
    }

    /**
     * 设置Cet4IsOpen
     *
     * @param Cet4IsOpen
     */
    public void setCourseTypeCet4IsOpen(String Cet4IsOpen) {
        Editor editor = sharedPrefs.edit();
        editor.putString(COURSETYPE_CET4ISOPEN, Cet4IsOpen);
        editor.commit();
    }

    /**
     * 获取当前选择课程类别
     *
     * @return
     */
    public String getJsonCurCourseType() {
        // Holds a single JSON string for the current selection; "" when none has been stored.
        return sharedPrefs.getString(JSON_CURCOURSETYPE, "");
    }

    /**
     * 设置当前选择课程类别
     *
     * @param jsonCurCouresType
     */
    public void setJsonCurCourseType(String jsonCurCouresType) {
        Editor editor = sharedPrefs.edit();
        editor.putString(JSON_CURCOURSETYPE, jsonCurCouresType);
        editor.commit();
    }

    /**
     * 获取从web中获取的课程分类Json
     *
     * @return
     */
    public String getJsonCourseTypeFromWebList() {
        // Returns the course-type JSON as last stored by setJsonCourseTypeFromWebList, unchanged,
        // or "" if it has never been set.
        return sharedPrefs.getString(JSON_COURSETYPEFROMWEBLIST, "");
    }

    /**
     * 设置从web中获取的课程分类Json
     *
     * @param jsonCourseType
     */
    public void setJsonCourseTypeFromWebList(String jsonCourseType) {
        Editor editor = sharedPrefs.edit();
        editor.putString(JSON_COURSETYPEFROMWEBLIST, jsonCourseType);
        editor.commit();
    }

    public String getCheckUsertype() {
        // Unlike most string getters here, the default is "0", so an unset value reads as "0"
        // rather than "".
        return sharedPrefs.getString(CHECK_USERTYPE, "0");
    }

    public void setCheckUsertype(String checkUsertype) {
        // Storing null removes the key, after which the getter returns "0" again.
        Editor editor = sharedPrefs.edit();
        editor.putString(CHECK_USERTYPE, checkUsertype);
        editor.commit();
    }

    public String getEnterpriseName() {
        // Also defaults to "0", so an enterprise name that was never stored reads as "0".
        return sharedPrefs.getString(ENTERPRISE_NAME, "0");
    }

    public void setEnterpriseName(String name) {
        Editor editor = sharedPrefs.edit();
        editor.putString(ENTERPRISE_NAME, name);
        editor.commit();
    }

    public String getMyInfo() {
        // MY_INFO holds one string that this class neither parses nor checks; it returns "" when
        // absent.
        return sharedPrefs.getString(MY_INFO, "");
    }

    public void setMyInfo(String myInfo) {
        Editor editor = sharedPrefs.edit();
        editor.putString(MY_INFO, myInfo);
        editor.commit();
    }
    /**
     * Returns 0 until setOpoType runs. For example, setOpoType(2) followed by getOpoType() returns
     * 2.
     */
    public int getOpoType(){
        return sharedPrefs.getInt(OPO_TYPE,0);
    }
    public void setOpoType(int type){
        // Writes with putInt, so OPO_TYPE must only be read through getInt, as getOpoType does.
        Editor editor=sharedPrefs.edit();
        editor.putInt(OPO_TYPE,type);
        editor.commit();
    }
}
