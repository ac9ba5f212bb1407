/*
 * Static helpers shared by the reading screens: string and boolean values in one private
 * SharedPreferences file, connectivity and version info, regex checks of user input, file reading,
 * MD5 checks and directory setup, splitting unit titles, and colouring TextView text with spans.
 * paySuccess is the one network helper; it posts the order result through HttpPostThread and maps
 * the reply onto the caller's handler. The class keeps no state of its own between calls, only the
 * preferences file.
 */
package com.king.reading.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.king.reading.data.RoleAct;
import com.king.reading.data.RoleSelect;
import com.king.reading.data.Secondary;
import com.king.reading.data.Stair;
import com.king.reading.data.WordResult;
import com.king.syslearning.R;
import com.zalrino.sunnytask.application.S_MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步阅读的公共方法：本地存储、网络、文件、标题和文字颜色等
 */
public class Utils {

	/** 同步阅读的 SharedPreferences 文件 */
	private static final String PREFS_NAME = "SysReading";

	/** 单词得分低于此值显示为红色 */
	private static final int WORD_PASS_SCORE = 60;

	/** "Unit 1 Hello" / "Unit 1: Hello" -> "Unit 1" and "Hello" */
	private static final Pattern TITLE_PATTERN = Pattern.compile("^(\\S+\\s*\\d+)(?:\\s*[:：]\\s*|\\s+)(.+)$");

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Returns null when the key is not stored. */
	public static String sharePreGet(Context context, String key) {
		return getPrefs(context).getString(key, null);
	}

	public static void sharePreSave(Context context, String key, String value) {
		// commit writes to disk before it returns, so the calling thread blocks for the write.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void sharePreRemo(Context context, String key) {
		getPrefs(context).edit().remove(key).commit();
	}

	/** Returns false when the key is not stored. */
	public static boolean sharePreGetBoolean(Context context, String key) {
		return getPrefs(context).getBoolean(key, false);
	}

	public static void sharePreSaveBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	/** 应用版本名 (versionName) */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 输入格式检测。flag: 0 手机号; 2 新密码 (6-18 位字母与数字，至少各一个); 3 短信验证码 (4-6 位数字);
	 * 4 旧密码 (6-18 位，不含空白); 5 用户名 (字母开头，4-18 位字母、数字或下划线); 6 用户编号 (4-18 位数字)
	 */
	public static boolean checkFormatting(String str, int flag) {
		String regex;
		// Flag 1 and any other unlisted flag reach default and fail. str must not be null because
		// matches is called on it. Flag 2 accepts "abc123" but rejects "abcdef", which has no
		// digit. Flag 5 accepts "a_12" (a letter, then three word characters) and rejects "1abc".
		switch (flag) {
		case 0:
			regex = "^1\\d{10}$";
			break;
		case 2:
			regex = "^(?=.*\\d)(?=.*[A-Za-z])[A-Za-z\\d]{6,18}$";
			break;
		case 3:
			regex = "^\\d{4,6}$";
			break;
		case 4:
			regex = "^\\S{6,18}$";
			break;
		case 5:
			regex = "^[A-Za-z]\\w{3,17}$";
			break;
		case 6:
			regex = "^\\d{4,18}$";
			break;
		default:
			return false;
		}
		return str.matches(regex);
	}

	/** 读取文本文件 (UTF-8)，失败返回 null */
	public static String ReadFile(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The bytes are collected first and decoded once at the end, so a multi-byte UTF-8
			// character split across two 4096-byte reads still decodes correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 文件的 MD5 (32 位小写十六进制) */
	public static String getFileMD5String(File file) throws IOException, NoSuchAlgorithmException {
		return com.zalrino.sunnytask.utils.Util.getFileMD5String(file);
	}

	/** 服务器给出的 MD5 与文件 MD5 是否一致 (不区分大小写) */
	public static boolean checkMd5(String md5, String fileMd5) {
		// A null md5 gives false, and a null fileMd5 also gives false because equalsIgnoreCase
		// returns false for null.
		return md5 != null && md5.equalsIgnoreCase(fileMd5);
	}

	public static void createFileDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** 在目录下放 .nomedia，图库不再扫描其中的图片 */
	public static void createNomedia(String path) {
		createFileDirectory(path);
		File nomedia = new File(path, ".nomedia");
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 目录下第一个以 suffix 结尾的文件路径，没有则返回 null */
	public static String getFilePathBySuffix(String dirPath, String suffix) {
		File[] files = new File(dirPath).listFiles();
		// listFiles returns null when the path is not a directory or cannot be read, and that case
		// gives null here too.
		if (files == null) {
			return null;
		}
		// listFiles guarantees no order, so when several files match, which one comes first
		// depends on the file system.
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(suffix)) {
				return file.getAbsolutePath();
			}
		}
		return null;
	}

	/** 0.25 -> "25%" */
	public static String getPercentString(double percent) {
		// Math.round gives the nearest whole percent: 0.256 becomes 25.6 and then "26%".
		return Math.round(percent * 100) + "%";
	}

	/** 页面标题：一级目录与二级目录标题的前半部分，如 "Unit 1 Part A" */
	public static String organizeTitle(Stair stair, Secondary secondary) {
		// Both titles must be non-null. "Unit 1 Hello" and "Lesson 2: Let's go" give "Unit 1" and
		// "Lesson 2", so the result is "Unit 1 Lesson 2". A title with no number before its text
		// is used whole.
		return clipTitleString(stair.getTitle())[0] + " " + clipTitleString(secondary.getTitle())[0];
	}

	/**
	 * Splits a title after its leading "word number" ("Unit 1 Hello" -> {"Unit 1", "Hello"}). A
	 * title that does not split gives {title, ""}.
	 */
	public static String[] clipTitleString(String title) {
		// The title is trimmed before matching, but the no-match branch returns the untrimmed
		// original. Trace for "Unit 1: Hello": \S+ takes "Unit", \d+ takes "1", the separator
		// consumes ": " and group 2 is "Hello".
		Matcher matcher = TITLE_PATTERN.matcher(title.trim());
		if (matcher.matches()) {
			return new String[] { matcher.group(1), matcher.group(2) };
		}
		return new String[] { title, "" };
	}

	/** 对话中出现的角色，按首次出现的顺序，不重复 */
	public static List<RoleSelect> getRoleList(List<RoleAct> roleActs) {
		List<RoleSelect> roles = new ArrayList<RoleSelect>();
		for (RoleAct roleAct : roleActs) {
			RoleSelect role = new RoleSelect(roleAct.getRole());
			// Duplicates are detected with contains, that is with RoleSelect.equals, so each role
			// keeps the place of its first occurrence.
			if (!roles.contains(role)) {
				roles.add(role);
			}
		}
		return roles;
	}

	/**
	 * Shows "角色: 文本1 文本2 ..." with the element at index (the line being acted) in the highlight
	 * colour; index -1 highlights none.
	 */
	public static void setRoleActTextColor(TextView textView, RoleAct roleAct, int index) {
		StringBuilder text = new StringBuilder(roleAct.getRole() + ":");
		int start = -1, end = -1;
		for (int i = 0; i < roleAct.getElements().size(); i++) {
			text.append(" ");
			if (i == index) {
				start = text.length();
			}
			text.append(roleAct.getElements().get(i).getText());
			if (i == index) {
				end = text.length();
			}
		}
		SpannableString span = new SpannableString(text);
		if (start >= 0) {
			int color = textView.getResources().getColor(R.color.bgCollor_green);
			span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(span);
	}

	/**
	 * Colours each evaluated word in the view's text: green from 60 points, red below. Words are
	 * looked up in order, case-insensitively.
	 */
	public static void setViewTextColor(TextView textView, List<WordResult> words) {
		String text = textView.getText().toString();
		String lower = text.toLowerCase(Locale.ENGLISH);
		SpannableString span = new SpannableString(text);
		int green = textView.getResources().getColor(R.color.bgCollor_green);
		int from = 0;
		for (WordResult word : words) {
			// Each search starts after the previous match, so repeated words colour successive
			// occurrences. In "Good morning, good" with "good" scored 80 and then 50, positions
			// 0-4 turn green and 14-18 turn red. A word that is not found is skipped and does not
			// move from.
			int start = lower.indexOf(word.getText().toLowerCase(Locale.ENGLISH), from);
			if (start < 0) {
				continue;
			}
			int end = start + word.getText().length();
			int color = word.getScore() >= WORD_PASS_SCORE ? green : Color.RED;
			span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			from = end;
		}
		textView.setText(span);
	}

	/**
	 * Reports a payment result (state "0001" paid, "0002" failed) to Pay.ashx PaySuccess. The reply
	 * Data reaches handler as what 1048614 (obj = Data string); -1 and 101 are passed on as they come.
	 */
	public static void paySuccess(final Handler handler, String orderId, String state) {
		try {
			JSONObject data = new JSONObject();
			data.put("OrderID", orderId);
			data.put("State", state);
			// The wrapper runs on the caller's looper, so the forwarded message reaches handler on
			// handler's own thread. It only renumbers what 0 and passes obj on unchanged.
			Handler resultHandler = new Handler(handler.getLooper(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					handler.sendMessage(handler.obtainMessage(msg.what == 0 ? 1048614 : msg.what, msg.obj));
					return true;
				}
			});
			new HttpPostThread(S_MyApplication.getContext(), Configure.urlPay, "PaySuccess", data, resultHandler, false).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
