/*
 * Defines a flat set of int codes, one per event name, covering page layout, catalogue, listening,
 * role play, follow-along reading, payment, download and unzip events. The values are hexadecimal
 * and all distinct, and none equals 0, -1 or 101, the codes HttpPostThread puts in its messages.
 * Nothing here ties a code to a receiver, so what each code means rests on the code that sends and
 * handles it.
 */
package com.king.reading.util;

public class HandlerStrings {
	public final static int PAGELAYOUT_DRAW_FRAME=0x100001;
	public final static int PAGELAYOUT_REMOVE_FRAME=0x100002;
	public final static int AUTO_READING_ALL_PAGE=0x100003;
	public final static int INTERRUPT_READING_ALL_PAGE=0x100005;
	/**
	 * Declared after 0x100005, so declaration order is not numeric order; check every value in
	 * this class before picking a new one.
	 */
	public final static int READING_TURN_PAGE=0x100004;
	
	/**
	 * These are hexadecimal values, so 0x100010 follows 0x100009 and the six values 0x10000A to
	 * 0x10000F are unused.
	 */
	public final static int TURNTO_TERTIARY_CATALAGUE=0x100010;
	public final static int CLOSE_TERTIARY_CATALAGUE=0x100011;
	

	// 获取听说角色和剧情机对应选项等
	public final static int LISTEN_GET_SELECTED=0x100024;
	public final static int LISTEN_PLAY_SELECTED_SOUND=0x100007;
	public final static int LISTEN_GET_READING_CONFIG=0x100006;
	public final static int LISTEN_GET_SECONDARY=0x100008;
	public final static int LISTEN_STOP_PLAY_SOUND=0x100009;
	
	// 各个互动活动正常执行对应的通知handler标识
	public final static int ROLE_ACT_EXIT=0x100014;
	public final static int ROLE_ACT_RESTART=0x100015;
	public final static int ROLE_ACT_CONTINUE=0x100016;
	public final static int ROLE_ACT_GET_SELECT_ROLE=0x100012;
	public final static int ROLE_ACT_START_ACTION=0x100013;
	/**角色扮演--<互动活动>完全退出全屏视频播放模式*/
	public final static int ROLE_ACT_FINISH=0x100017;
	
	public final static int FOLLOW_PLAY_SOUND=0x100018;
	public final static int FOLLOW_RECORD_VOICE=0x100019;
	public final static int FOLLOW_PLAYBACK_RECORD=0x100020;
	public final static int FOLLOW_AUTO_PLAY_SOUND=0x100021;
	public final static int FOLLOW_AUTO_RECORD_VOICE=0x100022;
	public final static int FOLLOW_EVALUATE_FINISH=0x100023;
	
	/**
	 * The payment and permission codes share a value range with the follow and role play codes,
	 * with 0x100027 and 0x100028 declared further down.
	 */
	public final static int ALI_SDK_PAY_FLAG = 0x100025;
	public final static int ALI_PAY_CHECK_RESULT=0x100026;
	public final static int OPEN_VIP_PERMISSION=0x100029;
	
	public final static int FOLLOW_SET_POSITION=0x100028;
	public final static int ROLE_ACT_INIT_VIEW=0x100027;
	
	public final static int FOLLOW_AUTO_PLAY_NEXT=0x100031;
	public final static int FOLLOW_AUTO_PLAY_STOP=0x100032;
	
	public final static int ROLE_ACT_START_RECORD=0x100030;
	public final static int FOLLOW_SHOW_EVALUATE_DIALOG=0x100033;
	public final static int FOLLOW_CANCEL_EVALUATE_DIALOG=0x100034;
	public final static int FOLLOW_EVALUATE_ERROR = 0x100035;
	
	
	
	public static final int DOWNLOAD_START_UNZIP = 0x100036;// 开始解压
	public static final int DOWNLOAD_UNZIP_RESULT = 0x100037;// 解压结束
	public static final int DOWNLOAD_NOT_WIFI = 0x100038;// 不是wifi
	public static final int UNZIP_NO_SPACE = 0x100039;// 解压容量不足
	public static final int DOWNLOAD_NOT_NETWORK=0x100040;
	
	public static final int MAIN_COURSE_LIST=0x100041;
	public static final int MAIN_CATALAGUE_LIST=0x100042;
	
	// 角色表演评测错误
	public static final int ROLE_ACT_EVALUATE_ERROR=0x100043;
	
	public static final int ROLE_ACT_STOP_DIALOG=0x100044;
	public static final int SKIP_BACK_TO_TASK=0x100045;
	public static final int REFRESH_AFTER_RES_UPDATE=0x100046;
}
