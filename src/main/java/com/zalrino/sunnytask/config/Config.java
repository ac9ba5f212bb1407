/*
 * Builds the server endpoint URLs from one base address, and holds the local resource folder
 * names, the update app ID and a list of phone number prefixes.
 */
package com.zalrino.sunnytask.config;

/**
 * 作业服务器地址和本地目录常量
 */
public class Config {

	/** 服务器主机：系统属性 syslearning.host，未设置时为原地址 */
	private static String host() {
		// Read once, when the class is first loaded, because BASE_URL is a static final built from
		// it; setting the property later changes nothing.
		return System.getProperty("syslearning.host", "203.0.113.10");
	}

	/**
	 * Every endpoint below is this prefix plus a controller and action path, so the host and port
	 * are changed here in one place.
	 */
	private static final String BASE_URL = "http://" + host() + ":5050/SunnyTask/Api/";

	/** 学期列表 */
	public static final String GetSemester = BASE_URL + "StudentTask/GetSemester";
	/** 学生任务列表 */
	public static final String GetStuTasks = BASE_URL + "StudentTask/GetStuTasks";
	/** 预习任务 */
	public static final String GetStuPreview = BASE_URL + "StudentTask/GetStuPreview";
	/** 作业详情 */
	public static final String GetStuTaskDetails = BASE_URL + "StudentTask/GetStuTaskDetails";
	/** 单题信息（课本练习） */
	public static final String GetQuestionInfo = BASE_URL + "Question/GetQuestionInfo";
	/** 课本的单元 */
	public static final String GetUnitsByBookID = BASE_URL + "Question/GetUnitsByBookID";
	/** 按年级、册别、版本取单元 */
	public static final String GetUnitsByWhere = BASE_URL + "Question/GetUnitsByWhere";
	/** 保存跟读记录 */
	public static final String SaveReadRecord = BASE_URL + "StudentTask/SaveReadRecord";
	/** 保存错题重做 */
	public static final String SaveStuWrongQue = BASE_URL + "StudentTask/SaveStuWrongQue";
	/** 版本更新 */
	public static final String AppUpdateUrl = BASE_URL + "App/GetNewAppVersion";

	/** 版本更新用的应用ID */
	public static final String UPDATEVERSIONAPPID = "YOUR_APP_ID";

	/** 本地资源目录：SD卡 + MAIN_FOLDER_URL + 单元ID + MP3_FOLDER/IMG_FOLDER + 文件名 */
	public static final String MAIN_FOLDER_URL = "/SunnyTask/";
	/**
	 * Both folder names start and end with a slash. For example, unit ID "U1" and file "a.mp3"
	 * give "/SunnyTask/U1/mp3/a.mp3" under the SD card root.
	 */
	public static final String MP3_FOLDER = "/mp3/";
	public static final String IMG_FOLDER = "/img/";

	/** 手机号段 */
	public static final String[] phone_nunber = { "130", "131", "132", "133", "134", "135", "136", "137", "138",
			"139", "145", "147", "150", "151", "152", "153", "155", "156", "157", "158", "159", "166", "170", "171",
			"173", "175", "176", "177", "178", "180", "181", "182", "183", "184", "185", "186", "187", "188", "189",
			"198", "199" };
}
