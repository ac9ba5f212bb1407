/*
 * Orders districts ascending by pinyin with String.compareTo, which compares by character code, so
 * uppercase letters sort before lowercase.
 */
package com.zalrino.sunnytask.utils;

import com.zalrino.sunnytask.bean.GPSLoginInfo;

import java.util.Comparator;

/**
 * 区县按拼音排序
 */
public class PinyinDistractComparator implements Comparator<GPSLoginInfo.DistrictInfo> {

	@Override
	public int compare(GPSLoginInfo.DistrictInfo o1, GPSLoginInfo.DistrictInfo o2) {
		return o1.getPinyin().compareTo(o2.getPinyin());
	}
}
