/*
 * Holds app-wide constants: edition defaults, JSON file names, server endpoints and storage
 * folders. The URL fields are built once when the class loads, so assigning ipAddress later leaves
 * urlAccount and the other URL fields unchanged. The folders nest from the external storage root:
 * SysReading, then Res and Temp inside it.
 */
package com.king.reading.util;

import android.os.Environment;

import java.io.File;

public class Configure {

    public static final String AppId_WX = "YOUR_WX_APP_ID";
    public static final int RECOMMEND_EDITION_ID = 21;//推荐版本ID
    public static final String RECOMMEND_EDITION_NAME = "深圳版";//推荐版本名称
    public static final String FOLLOW_JSON_NAME = "follow.json";
    public static final String CATALOGUE_JSON_NAME = "catalogue.json";
    public static final String ROLEACT_JSON_NAME = "roleAct.json";
    public static final String TERTIARY_FOLLOW_JSON_NAME = "tertiarys_follow.json";
    public static final String TERTIARY_ROLEACT_JSON_NAME = "tertiarys_roleAct.json";
    public static final String CRASH_BUG_LOG = "SysReading_Bug_Logs";
    /**
     * The host is read once, at class initialisation, from the syslearning.host system property,
     * with a fallback when it is unset.
     */
    public static String ipAddress = "http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":8089/";
    public static String queryAccount = "Account.ashx";
    public static String queryContent = "Query.ashx";
    public static String queryPay = "Pay.ashx";
    public static String queryState = "UserState.ashx?unum=";
    public static String urlAccount = ipAddress + queryAccount;
    public static String urlContent = ipAddress + queryContent;
    public static String urlPay = ipAddress + queryPay;
    /**
     * Ends in "unum=", so callers must append the user number.
     */
    public static String urlState = ipAddress + queryState;
    public static final String ROOT_DIRECTORY = Environment
            .getExternalStorageDirectory()
            + File.separator;
    /**
     * Each folder constant ends with the separator, so names can be appended directly.
     */
    public static final String folder_Root = ROOT_DIRECTORY + "SysReading" + File.separator;
    public static final String folder_Res = folder_Root + "Res" + File.separator;
    public static final String folder_Temp = folder_Root + "Temp" + File.separator;
    /**
     * Relative, not rooted; it has to be joined to another folder path.
     */
    public static final String FOLDER_RECORD = "record" + File.separator;
}
