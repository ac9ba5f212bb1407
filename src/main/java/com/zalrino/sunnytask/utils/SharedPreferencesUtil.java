package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesUtil {
	public static SharedPreferences preferences;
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

		editor.commit();
	}

	/*
	 * 用于班级相关存储
	 */
	public static void saveUserDataToPreferences(String MOD_ED,
			String UserID, String UserName, String Password, String TrueName,
			int Role, int schoolID, String schoolname) {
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

	public static void savaPsd(String psd) {
		Editor editor = preferences.edit();
		editor.putString(PASS_WORD, psd);
		editor.commit();
	}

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
		editor.putBoolean(M1M2_ONE, YesOrNo);
		editor.commit();
	}

	public static boolean getM1M2() {
		boolean telPhone = preferences.getBoolean(M1M2_ONE, false);
		return telPhone;
	}

	/**
	 * 清空保存的手机号码（参数未使用）
	 * 
	 * @param phone
	 */
	public static void saveTelPhone(String phone) {
		Editor editor = preferences.edit();
		editor.putString(TelPhone, null);
		editor.commit();
	}

	/**
	 * 获取手机号码
	 * 
	 * @return String
	 */
	public static String getTelPhone() {
		String telPhone = preferences.getString(TelPhone, null);
		return telPhone;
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
		String userID = preferences.getString(USER_ID, null);
		return userID;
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
		String userPassword = preferences.getString(PASS_WORD, null);
		return userPassword;
	}

	/**
	 * 获取手机号码userName
	 * 
	 * @return String
	 */
	public static String getUserName() {
		String userName = preferences.getString(USER_NAME, null);
		return userName;
	}

	/**
	 * 获取绑定的手机号码
	 * 
	 * @return String
	 */
	public static String getSecurityPhone() {
		String userName = preferences.getString(SecurityPhone, null);
		return userName;
	}

	/**
	 * 获取Token
	 * 
	 * @return String
	 */
	public static String getToken() {
		String token = preferences.getString(Token, null);
		return token;

	}

	/**
	 * 获取真实姓名trueName
	 * 
	 * @return String
	 */
	public static String getTrueName() {
		String psd = preferences.getString(TRUE_NAME, null);
		return psd;
	}

	/**
	 * 获取用户头像
	 * 
	 * @return String
	 */
	public static String getAvatarUrl() {
		String avatarUrl = preferences.getString(AvatarUrl, null);
		return avatarUrl;
	}

	public static String getUserStage() {
		String userStage = preferences.getString(Stage, null);
		return userStage;
	}

	/**
	 * 获取绑定的手机号码
	 * 
	 * @return String
	 */
	public static String getUserPhone() {
		String userPhone = preferences.getString(SecurityPhone, null);
		return userPhone;
	}

	/**
	 * 获取用户角色，未保存时为12
	 * 
	 * @return int
	 */
	public static int getRole() {
		int userRole = preferences.getInt(USER_ROLE, 12);
		return userRole;
	}

	/**
	 * 获取当前选中版本Id
	 * 
	 * @return editionID
	 */
	public static String getEditionID() {
		String editionId = preferences.getString(EDITION_ID, null);
		return editionId;
	}

	/**
	 * 保存学生选中的年级
	 * 
	 * @param selectGradeID
	 */
	public static void saveSelectgradeid(String selectGradeID) {
		Editor editor = preferences.edit();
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
		String stID = preferences.getString(StuTaskID, null);
		return stID;
	}

	public static void saveIcon_Number(int number) {
		Editor editor = preferences.edit();
		editor.putInt(Icon_Number, number);
		editor.commit();
	}

	public static int getIcon_Number() {
		int number = preferences.getInt(Icon_Number, 0);
		return number;
	}

	/**
	 * 学生选择的年级id转汉字
	 */
	public static String getMap(String selectgradeid) {
		Map m = new HashMap();
		m.put("-1", "-1");
		m.put("1", "一");
		m.put("2", "二");
		m.put("3", "三");
		m.put("4", "四");
		m.put("5", "五");
		m.put("6", "六");
		return m.get(selectgradeid).toString();

	}

	/**
	 * 获取学生选中的年级
	 * 
	 * @return SelectGradeID
	 */
	public static String getSelectgradeid() {
		String SelectGradeID = preferences.getString("", null);
		return SelectGradeID;
	}

	/**
	 * 获取版本更新是否已经下载
	 * 
	 * @return String
	 */
	public static String getversiondata_isdownload() {
		String EditionName = preferences.getString(VERSIONUPDATA_DOWNLOAD,
				null);
		return EditionName;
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
		String ModEditionName = preferences.getString(MOD_EDName, null);
		return ModEditionName;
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
		String gradeID = preferences.getString(GradeID, null);
		return gradeID;
	}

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
		String gradeName = preferences.getString(GradeName, null);
		return gradeName;
	}

	public static void saveGradeName(String gradeName) {
		Editor editor = preferences.edit();
		editor.putString(GradeName, gradeName);
		editor.commit();
	}

	public static String getBookReelID() {
		String bookReelID = preferences.getString(BookReelID, null);
		return bookReelID;
	}

	public static void saveBookReelID(String bookReelID) {
		Editor editor = preferences.edit();
		editor.putString(BookReelID, bookReelID);
		editor.commit();
	}

	// 判断是否是第一次启动当前应用程序
	public static int getLaunchTimes() {
		int isFristLaunch = preferences.getInt(FristLaunch, 0);
		return isFristLaunch;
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
		String ClassID = preferences.getString("CLASSID", "");
		return ClassID;
	}

	public static void saveClassid(String CLASSID) {
		Editor editor = preferences.edit();
		editor.putString("CLASSID", CLASSID);
		editor.commit();

	}

	/**
	 * 获取登录类型
	 * 
	 * @return loginType
	 */
	public static String getLoginType() {
		String loginType = preferences.getString(Login, null);
		return loginType;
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
		boolean isSeletedsource = preferences.getBoolean(IsSeletedsource, false);
		return isSeletedsource;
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
		String BookList = preferences.getString(SharedPreferencesUtil.BookList,
				null);
		return BookList;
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
		boolean isOutLogin = preferences.getBoolean(IsOutLogin, false);
		return isOutLogin;
	}

	/**
	 * 保存用户退出按钮按下标记
	 * 
	 * @param isOutLogin
	 */
	public static void saveIsOutLogin(Boolean isOutLogin) {
		Editor editor = preferences.edit();
		editor.putBoolean(IsOutLogin, isOutLogin);
		editor.commit();
	}

	/**
	 * 获取当前的教材 ID
	 * 
	 * @return String
	 */
	public static String getMOD_ED_ID() {
		String gradeID = preferences.getString(MOD_ED_ID, "");
		return gradeID;
	}
}
