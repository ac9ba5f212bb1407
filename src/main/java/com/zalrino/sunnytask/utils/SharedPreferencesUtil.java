/*
 * Wraps the app's default SharedPreferences in static key constants and one getter or setter per
 * value, so screens share login, user, class, grade and textbook state across restarts.
 * initPreferences must run before any other method, since each one dereferences the static
 * preferences field. Every setter opens a fresh Editor, writes its keys and calls commit, which
 * writes synchronously before returning. Getters fall back to a fixed default when a key was never
 * stored: mostly null, but "" for class and edition IDs, 0 or false for counters and flags, and 12
 * for role.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesUtil {
	/**
	 * Null until initPreferences runs; every accessor below uses it directly, so calling one
	 * earlier throws NullPointerException.
	 */
	public static SharedPreferences preferences;
	/**
	 * Each constant is the on-disk key; changing its string makes values already saved under the
	 * old key unreachable.
	 */
	public static final String Icon_Number = "ICON_NUMBER";
	public static final String IsOutLogin = "ISOUTLOGIN";
	public static final String FristLaunch = "FIRSTLAUNCH";
	public static final String ClassID = "CLASSID";
	public static final String Stage = "STAGE";
	public static final String EDITION_ID = "EDITION_ID";// 当前选中教材Id
	public static final String MOD_EDName = "MOD_EDName";
	public static final String MOD_ED_ID = "MOD_ED_ID";

	public static final String GradeID = "GRADEID";
	public static final String GradeName = "GRADENAME";

	public static final String BookReelID = "BOOKREELID";

	public static final String VERSIONUPDATA_DOWNLOAD = "VERSIONUPDATA_DOWNLOAD";// state
																					// is
																					// isdownload

	public static final String USER_NAME = "USER_NAME";// 手机号码
	public final static String PASS_WORD = "PASS_WORD";// 密码
	public final static String USER_ID = "USER_ID";// 用户ID
	public static final String TRUE_NAME = "TRUE_NAME";// 用户真实名
	public static final String USER_ROLE = "USER_ROLES";// 用户角色

	public static final String StuTaskID = "";

	public static final String SecurityPhone = "SECURITYPHONE";
	public static final String TelPhone = "TELPHONE";
	public static final String AppID = "APPID";
	public static final String SelectGradeID = "";
	public static final String LastLoginDate = "LASTLOGIN_DATE";
	public static final String Token = "TOKEN";
	public static final String Source = "SOURCE";

	public static final String BookList = "BOOKLIST";

	public static final String Login = "LOGIN";

	// 点击边看边听下一次，记住是显示一点图标还是两点图标
	public static final String IsSeletedsource = "ISSELETEDSOURCE";

	public static final String SchoolID = "SCHOOL";

	public static final String SchoolName = "SchoolName";

	public static final String Award = "AWARD";
	public static final String ISRemoveRelation = "ISRemoveRelation";
	// 用户当前阶段及对应教材
	public static final String M1M2_ONE = "M1M2_ONE";
	
	public static final String AvatarUrl = "AVATAR_URL";

	public static void initPreferences(Context mContext) {
		// Only the first call creates the instance; later calls with another Context keep the
		// existing one.
		if (preferences == null) {
			preferences = PreferenceManager
					.getDefaultSharedPreferences(mContext);
		}
	}

	public static void saveUserDataToPreferences(String mOD_ED_ID,
			String classID, String mEditioName, String gradeID,
			String gradeName, String bookReelID, String mTelPhone,
			String UserID, String UserName, String Password, int Role,
			String TrueName, String Url, int schoolID, String stage,
			String EditionID, int award, String securityPhone, int source,
			String lastLoginDate, String token) {
		// All twenty-one values go into one Editor and a single commit, so they are saved
		// together; role, school ID, award and source are stored as ints.
		Editor editor = preferences.edit();
		editor.putString(ClassID, classID);
		editor.putString(MOD_ED_ID, mOD_ED_ID);
		editor.putString(MOD_EDName, mEditioName);
		editor.putString(GradeID, gradeID);
		editor.putString(GradeName, gradeName);
		editor.putString(BookReelID, bookReelID);
		editor.putString(TelPhone, mTelPhone);
		editor.putString(USER_ID, UserID);
		editor.putString(USER_NAME, UserName);
		editor.putString(PASS_WORD, Password);
		editor.putInt(USER_ROLE, Role);
		editor.putString(TRUE_NAME, TrueName);
		editor.putString(AvatarUrl, Url);
		editor.putInt(SchoolID, schoolID);
		editor.putString(Stage, stage);
		editor.putString(EDITION_ID, EditionID);
		editor.putInt(Award, award);
		editor.putString(SecurityPhone, securityPhone);
		editor.putInt(Source, source);
		editor.putString(LastLoginDate, lastLoginDate);
		editor.putString(Token, token);

		// commit blocks until the write finishes and returns whether it succeeded; the result is
		// ignored here and in every setter below.
		editor.commit();
	}

	/*
	 * 用于班级相关存储
	 */
	public static void saveUserDataToPreferences(String MOD_ED,
			String UserID, String UserName, String Password, String TrueName,
			int Role, int schoolID, String schoolname) {
		// Only these seven keys are rewritten; class, grade, edition, stage and token values from
		// an earlier save remain as they were.
		Editor editor = preferences.edit();
		editor.putString(MOD_ED_ID, MOD_ED);
		editor.putString(USER_NAME, UserName);
		editor.putString(PASS_WORD, Password);
		editor.putString(USER_ID, UserID);
		editor.putString(TRUE_NAME, TrueName);
		editor.putString(SchoolID, schoolID + "");
		editor.putString(USER_ROLE, Role + "");
		editor.commit();
	}

	/**
	 * Replaces only the stored password, leaving USER_NAME unchanged; putUserInfo updates both
	 * together.
	 */
	public static void savaPsd(String psd) {
		Editor editor = preferences.edit();
		editor.putString(PASS_WORD, psd);
		editor.commit();
	}

	/**
	 * Same EDITION_ID key that the long overload writes; getEditionID returns null until one of
	 * them runs.
	 */
	public static void savaEditionID(String editionID) {
		Editor editor = preferences.edit();
		editor.putString(EDITION_ID, editionID);
		editor.commit();
	}

	public static void putUserInfo(String userName, String userPsd) {
		Editor editor = preferences.edit();
		editor.putString(USER_NAME, userName);
		editor.putString(PASS_WORD, userPsd);
		editor.commit();
	}

	public static void saveM1M2(Boolean YesOrNo) {
		Editor editor = preferences.edit();
		// putBoolean takes a primitive, so a null YesOrNo throws NullPointerException on unboxing
		// before anything is written.
		editor.putBoolean(M1M2_ONE, YesOrNo);
		editor.commit();
	}

	public static boolean getM1M2() {
		// False until saveM1M2 has stored a value.
		return preferences.getBoolean(M1M2_ONE, false);
	}

	/**
	 * 清空保存的手机号码（参数未使用）
	 * 
	 * @param phone
	 */
	public static void saveTelPhone(String phone) {
		Editor editor = preferences.edit();
		// A null value makes the editor remove the key, so getTelPhone afterwards returns its null
		// default.
		editor.putString(TelPhone, null);
		editor.commit();
	}

	/**
	 * 获取手机号码
	 * 
	 * @return String
	 */
	public static String getTelPhone() {
		return preferences.getString(TelPhone, null);
	}

	/**
	 * 保存用户头像Url
	 * 
	 * @param avatarUrl
	 */
	public static void saveAvatarUrl(String avatarUrl) {
		Editor editor = preferences.edit();
		editor.putString(AvatarUrl, avatarUrl);
		editor.commit();
	}

	/**
	 * 保存绑定手机号码
	 * 
	 * @param phone
	 */
	public static void saveSecurityPhone(String phone) {
		Editor editor = preferences.edit();
		editor.putString(SecurityPhone, phone);
		editor.commit();
	}

	/**
	 * 获取用户ID
	 * 
	 * @return String
	 */
	public static String getUserID() {
		// Null until savaUserID or either saveUserDataToPreferences overload has written the key.
		return preferences.getString(USER_ID, null);
	}

	/**
	 * 保存用户ID
	 * 
	 * @param userId
	 */
	public static void savaUserID(String userId) {
		Editor editor = preferences.edit();
		editor.putString(USER_ID, userId);
		editor.commit();
	}

	/**
	 * 获取密码psd
	 * 
	 * @return String
	 */
	public static String getPassWord() {
		return preferences.getString(PASS_WORD, null);
	}

	/**
	 * 获取手机号码userName
	 * 
	 * @return String
	 */
	public static String getUserName() {
		return preferences.getString(USER_NAME, null);
	}

	/**
	 * 获取绑定的手机号码
	 * 
	 * @return String
	 */
	public static String getSecurityPhone() {
		return preferences.getString(SecurityPhone, null);
	}

	/**
	 * 获取Token
	 * 
	 * @return String
	 */
	public static String getToken() {
		// Only the long saveUserDataToPreferences overload writes Token, so this stays null until
		// that has run.
		return preferences.getString(Token, null);

	}

	/**
	 * 获取真实姓名trueName
	 * 
	 * @return String
	 */
	public static String getTrueName() {
		return preferences.getString(TRUE_NAME, null);
	}

	/**
	 * 获取用户头像
	 * 
	 * @return String
	 */
	public static String getAvatarUrl() {
		return preferences.getString(AvatarUrl, null);
	}

	public static String getUserStage() {
		// Stage is likewise written only by the long saveUserDataToPreferences overload.
		return preferences.getString(Stage, null);
	}

	/**
	 * 获取绑定的手机号码
	 * 
	 * @return String
	 */
	public static String getUserPhone() {
		// Reads the same SecurityPhone key as getSecurityPhone, so both always return the same
		// value.
		return preferences.getString(SecurityPhone, null);
	}

	/**
	 * 获取用户角色，未保存时为12
	 * 
	 * @return int
	 */
	public static int getRole() {
		return preferences.getInt(USER_ROLE, 12);
	}

	/**
	 * 获取当前选中版本Id
	 * 
	 * @return editionID
	 */
	public static String getEditionID() {
		return preferences.getString(EDITION_ID, null);
	}

	/**
	 * 保存学生选中的年级
	 * 
	 * @param selectGradeID
	 */
	public static void saveSelectgradeid(String selectGradeID) {
		Editor editor = preferences.edit();
		// The ID is converted before storing, so "2" is saved as "二"; an ID outside "-1" to "6"
		// throws inside getMap and nothing is committed.
		editor.putString(SelectGradeID, getMap(selectGradeID));
		editor.commit();
	}

	/**
	 * 处理学生作业跳转页面Id
	 * 
	 * @param stuTaskID
	 */

	public static void saveStuTaskID(String stuTaskID) {
		Editor editor = preferences.edit();
		editor.putString(StuTaskID, stuTaskID);
		editor.commit();
	}

	public static String getStuTaskID() {
		return preferences.getString(StuTaskID, null);
	}

	/**
	 * Overwrites the count; getIcon_Number returns 0 until this has been called.
	 */
	public static void saveIcon_Number(int number) {
		Editor editor = preferences.edit();
		editor.putInt(Icon_Number, number);
		editor.commit();
	}

	public static int getIcon_Number() {
		return preferences.getInt(Icon_Number, 0);
	}

	/**
	 * 学生选择的年级id转汉字
	 */
	public static String getMap(String selectgradeid) {
		// The table is rebuilt on every call; "-1" maps to itself and "1" to "6" map to Chinese
		// numerals, e.g. "4" gives "四".
		Map m = new HashMap();
		m.put("-1", "-1");
		m.put("1", "一");
		m.put("2", "二");
		m.put("3", "三");
		m.put("4", "四");
		m.put("5", "五");
		m.put("6", "六");
		// Any other input, including null, makes get return null and toString throw
		// NullPointerException.
		return m.get(selectgradeid).toString();

	}

	/**
	 * 获取学生选中的年级
	 * 
	 * @return SelectGradeID
	 */
	public static String getSelectgradeid() {
		return preferences.getString("", null);
	}

	/**
	 * 获取版本更新是否已经下载
	 * 
	 * @return String
	 */
	public static String getversiondata_isdownload() {
		// Null until saveversiondata_isdownload stores a value; the stored string is returned as
		// given.
		return preferences.getString(VERSIONUPDATA_DOWNLOAD,
				null);
	}

	/**
	 * 存最新的版本更新包
	 * 
	 * @param activityname
	 */
	public static void saveversiondata_isdownload(String activityname) {
		Editor editor = preferences.edit();
		editor.putString(VERSIONUPDATA_DOWNLOAD, activityname);
		editor.commit();
	}

	/**
	 * 获取当前选中版本名称
	 * 
	 * @return ModEditionName
	 */
	public static String getModEditionName() {
		return preferences.getString(MOD_EDName, null);
	}

	public static void saveModEditionName(String modEditionName) {
		Editor editor = preferences.edit();
		editor.putString(MOD_EDName, modEditionName);
		editor.commit();
	}

	/**
	 * 获取当前选中年级Id
	 * 
	 * @return gradeID
	 */
	public static String getGradeID() {
		return preferences.getString(GradeID, null);
	}

	/**
	 * Overwrites only GradeID; GradeName is a separate key, updated only by saveGradeName or the
	 * long overload.
	 */
	public static void saveGradeID(String gradeID) {
		Editor editor = preferences.edit();
		editor.putString(GradeID, gradeID);
		editor.commit();
	}

	/**
	 * 获取当前选中年级名称
	 * 
	 * @return gradeName
	 */
	public static String getGradeName() {
		return preferences.getString(GradeName, null);
	}

	public static void saveGradeName(String gradeName) {
		Editor editor = preferences.edit();
		editor.putString(GradeName, gradeName);
		editor.commit();
	}

	public static String getBookReelID() {
		return preferences.getString(BookReelID, null);
	}

	public static void saveBookReelID(String bookReelID) {
		Editor editor = preferences.edit();
		editor.putString(BookReelID, bookReelID);
		editor.commit();
	}

	// 判断是否是第一次启动当前应用程序
	public static int getLaunchTimes() {
		// 0 until saveLaunchTimes has stored a count; the stored value is whatever the caller
		// passed, not incremented here.
		return preferences.getInt(FristLaunch, 0);
	}

	// 判断是否是第一次启动当前应用程序
	public static void saveLaunchTimes(int Times) {
		Editor editor = preferences.edit();
		editor.putInt(FristLaunch, Times);
		editor.commit();
	}

	/**
	 * 获取当前选中班级ID
	 * 
	 * @return ClassID
	 */
	public static String getClassID() {
		// The literal "CLASSID" equals the ClassID constant, so this reads what the long
		// saveUserDataToPreferences overload writes; it defaults to "" rather than null.
		return preferences.getString("CLASSID", "");
	}

	public static void saveClassid(String CLASSID) {
		Editor editor = preferences.edit();
		// Uses the same literal key as getClassID and ClassID, so this overwrites the class chosen
		// at login.
		editor.putString("CLASSID", CLASSID);
		editor.commit();

	}

	/**
	 * 获取登录类型
	 * 
	 * @return loginType
	 */
	public static String getLoginType() {
		// Null until saveLoginType has run; the value is kept exactly as passed.
		return preferences.getString(Login, null);
	}

	public static void saveLoginType(String loginType) {
		Editor editor = preferences.edit();
		editor.putString(Login, loginType);
		editor.commit();

	}

	/**
	 * 获取是否选择边看边听图标
	 * 
	 * @return boolean
	 */
	public static boolean geIsSeletedsource() {
		return preferences.getBoolean(IsSeletedsource, false);
	}

	/**
	 * 选择边看边听图标
	 * 
	 * @param isSeletedsource
	 */
	public static void saveIsSeletedsource(boolean isSeletedsource) {
		Editor editor = preferences.edit();
		editor.putBoolean(IsSeletedsource, isSeletedsource);
		editor.commit();
	}

	/**
	 * 获取当前选中的课本列表
	 * 
	 * @return BookList
	 */
	public static String getBookList() {
		// The list is kept as one string, returned exactly as saveBookList stored it.
		return preferences.getString(SharedPreferencesUtil.BookList,
				null);
	}

	/**
	 * 保存当前选中得课本列表
	 * 
	 * @param bookList
	 */
	public static void saveBookList(String bookList) {
		Editor editor = preferences.edit();
		editor.putString(SharedPreferencesUtil.BookList, bookList);
		editor.commit();
	}

	/**
	 * 判断用户是否是退出操作
	 * 
	 * @return isOutLogin
	 */
	public static boolean IsOutLogin() {
		// False by default, so an install that never saved the flag reads as not logged out.
		return preferences.getBoolean(IsOutLogin, false);
	}

	/**
	 * 保存用户退出按钮按下标记
	 * 
	 * @param isOutLogin
	 */
	public static void saveIsOutLogin(Boolean isOutLogin) {
		Editor editor = preferences.edit();
		// A null isOutLogin throws NullPointerException when unboxed for putBoolean.
		editor.putBoolean(IsOutLogin, isOutLogin);
		editor.commit();
	}

	/**
	 * 获取当前的教材 ID
	 * 
	 * @return String
	 */
	public static String getMOD_ED_ID() {
		// Defaults to "" rather than null, unlike most getters here; written by both
		// saveUserDataToPreferences overloads.
		return preferences.getString(MOD_ED_ID, "");
	}
}
