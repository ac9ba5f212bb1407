/*
 * Holds app-wide constants: int codes named for exercise, voice, countdown and homework events,
 * plus the name of the recording folder.
 */
package com.zalrino.sunnytask.utils;

public class S_Values
{
	/**
	 * 题目
	 */
	public static final int START_EVALUATE_EXERCISE_TYPE2 = 0x1111115;
	/**
	 * All codes are hex literals from one 0x11111xx series and are not in numeric order, so check
	 * every existing value before adding a new one.
	 */
	public static final int STOP_EVALUATE_EXERCISE = 0x1111114;
	public static final int VOICE_EVALUATE_EXERCISE_TYPE1 = 0x1111112;
	public static final int VOICE_PLAYBACK_EXERCISE_TYPE1 = 0x1111113;
	public static final int ARRANGE_QUESTION_COUNT = 0x1111120;
	public static final int FINISH_MODULE_ACTIVITY = 0x1111121;
	public static final int GET_QUESTIONS_BY_ID = 0x1111122;
	public static final int GET_QUESTIONS_BY_TASK_ID =0x1111124;

	public static final int CURRENT_INDEX_EXERCISE =0x1111118;
	public static final int VOICE_PLAY_EXERCISE_TYPE1 = 0x1111110;
	public static final int ARRANGE_HOMEWORK_TASK_PLUS = 0x1111127;
	public static final int VOICE_PLAY_EXERCISE_TYPE2 = 0x1111116;
	
	/**
	 * 作业
	 */
	public static final int FINISH_HOMEWORK_TASK_ADD = 0x1111128;

	/**
	 * The homework codes interleave with the exercise codes in the same series, so both groups
	 * draw from one pool of values.
	 */
	public static final int ARRANGE_HOMEWORK_TASK_ADD = 0x1111126;

	//保存状态
	public static final int HOMEWORK_SAVE_STATE = 0x1111123;
	public static final int HOMEWORK_SAVE_STATE_SUCCESS = 0x1111129;

	public static final int VOICE_PLAYBACK_EXERCISE_TYPE2 = 0x1111140;
	public static final int VOICE_PLAY_EXERCISE_CANCEL = 0x1111141;
	//提交任务,并不回调成功
	public static final int HOMEWORK_SUBMIT_TASK = 0x1111125;
	//提交任务,并成功回调
	public static final int HOMEWORK_SUBMIT_TASK_SUCCESS = 0x1111130;

	public static final int VOICE_PLAY_EXERCISE_TALK = 0x1111133;
	
	//得到用户 伴学星
	public static final int HOMEWORK_GET_USER_STARS = 0x1111131;
	public static final int HOMEWORK_GET_USER_STARS_SUCCESS = 0x1111132;

	public static final int HOMEWORK_LOADING_DIALOG = 0x1111134;
	public static final int HOMEWORK_DISMISS_DIALOG = 0x1111135;
	/**
	 * Each TYPE1 and TYPE2 pair gets consecutive codes, for example 0x1111136 and 0x1111137.
	 */
	public static final int VOICE_EVALUATE_COUNTDOWN_TYPE1 = 0x1111136;
	public static final int VOICE_EVALUATE_COUNTDOWN_TYPE2 = 0x1111137;
	public static final int VOICE_COUNTDOWN_CANCEL = 0x1111138;
	public static final int VOICE_COUNTDOWN_CANCEL_TYPE2 = 0x1111139;

	/**
	 * It starts and ends with a slash so it can sit between a base directory and a file name, as
	 * in base + RECORD_FOLDER + name.
	 */
	public static final String RECORD_FOLDER = "/Record/";

	public static final int VOICE_PLAY = 0x1111144;

	public static final int HOMEWORK_EVALUATE_RESULT_TYPE1 = 0x1111142;
	public static final int HOMEWORK_EVALUATE_RESULT_TYPE2 = 0x1111143;
	public static final int HOMEWORK_SAVE_STU_WORNGQUE_TYPE1 = 0x1111144;
	public static final int HOMEWORK_SAVE_READRECORD_TYPE1 = 0x1111145;
	/**
	 * The error codes take the highest values in the series, so a new code placed after them must
	 * start above 0x1111148.
	 */
	public static final int HOMEWORK_ERROR_TYPE1 = 0x1111146;
	public static final int HOMEWORK_ERROR_STOP = 0x1111147;
	public static final int HOMEWORK_ERROR_TIMEOUT = 0x1111148;


}
