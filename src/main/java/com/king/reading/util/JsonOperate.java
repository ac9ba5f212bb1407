/*
 * Loads lists of data objects from JSON array text. Four methods read that text from a file path
 * and the fifth reads it from the UseInfo shared preference entry. Each method first checks the
 * text with org.json's JSONArray, then hands the array text to Gson with a TypeToken for the
 * element type. Null, empty or non-array text yields an empty list rather than null.
 */
package com.king.reading.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.reading.data.Follow;
import com.king.reading.data.RoleAct;
import com.king.reading.data.Stair;
import com.king.reading.data.Tertiary;
import com.king.reading.data.UseInfor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Json格式数据解析
 */

public class JsonOperate {

	/**
	 * 目录列表
	 * 
	 * @param path 文件路径
	 */
	public static List<Stair> getCatalogueList(String path) {
		// Starting from an empty list is what makes the null, empty and JSONException cases return
		// an empty list.
		List<Stair> catalogueList = new ArrayList<Stair>();
		String catalogueStr = Utils.ReadFile(path);
		if (catalogueStr != null && !catalogueStr.equals("")) {
			try {
				// Parsing with JSONArray first rejects text that is not a JSON array; on
				// JSONException the error is printed and the empty list is kept.
				JSONArray jsonArray = new JSONArray(catalogueStr);
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic element type, which Gson
				// needs to build Stair objects rather than untyped maps.
				catalogueList = gson.fromJson(jsonArray.toString(),
						new TypeToken<List<Stair>>() {
						}.getType());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return catalogueList;
	}

	/**
	 * 三级目录列表
	 * 
	 * @param path 文件路径
	 */
	public static List<Tertiary> getTertiaryList(String path) {
		List<Tertiary> tertiaryList = new ArrayList<Tertiary>();
		String tertiaryStr = Utils.ReadFile(path);
		if (tertiaryStr != null && !tertiaryStr.equals("")) {
			try {
				JSONArray jsonArray = new JSONArray(tertiaryStr);
				Gson gson = new Gson();
				tertiaryList = gson.fromJson(jsonArray.toString(),
						new TypeToken<List<Tertiary>>() {
						}.getType());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Both branches return the same variable: either the parsed list or the empty list it
			// started as.
			return tertiaryList;
		} else {
			return tertiaryList;
		}
	}

	/**
	 * 对话轨数据列表
	 * 
	 * @param path 文件路径
	 */
	public static List<Follow> getFollowList(String path) {
		List<Follow> followList = new ArrayList<Follow>();
		String followStr = Utils.ReadFile(path);
		if (followStr != null && !followStr.equals("")) {
			try {
				JSONArray jsonArray = new JSONArray(followStr);
				Gson gson = new Gson();
				followList = gson.fromJson(jsonArray.toString(),
						new TypeToken<List<Follow>>() {
						}.getType());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return followList;
		} else {
			return followList;
		}
	}

	/**
	 * 全屏视频数据列表
	 * 
	 * @param path 文件路径
	 */
	public static List<RoleAct> getRoleActList(String path) {
		List<RoleAct> roleActList = new ArrayList<RoleAct>();
		String RoleActStr = Utils.ReadFile(path);
		if (RoleActStr != null && !RoleActStr.equals("")) {
			try {
				JSONArray jsonArray = new JSONArray(RoleActStr);
				Gson gson = new Gson();
				roleActList = gson.fromJson(jsonArray.toString(),
						new TypeToken<List<RoleAct>>() {
						}.getType());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return roleActList;
		} else {
			return roleActList;
		}
	}

	public static List<UseInfor> getUseInfor(Context ctx) {
		List<UseInfor> useInfors = new ArrayList<UseInfor>();
		// Unlike the other methods, the text comes from a shared preference, not a file path; a
		// missing entry gives an empty list.
		String jsonStr = Utils.sharePreGet(ctx, "UseInfo");
		if (jsonStr != null && !jsonStr.equals("")) {
			try {
				JSONArray jsonArray = new JSONArray(jsonStr);
				Gson gson = new Gson();
				useInfors = gson.fromJson(jsonArray.toString(),
						new TypeToken<List<UseInfor>>() {
						}.getType());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return useInfors;
		} else {
			return useInfors;
		}
	}
}
