/*
 * Orders cities ascending by pinyin with String.compareTo, which compares by character code, so
 * uppercase letters sort before lowercase.
 */
package com.zalrino.sunnytask.utils;

import com.zalrino.sunnytask.bean.GPSLoginInfo;

import java.util.Comparator;

/**
 * 市按拼音排序
 */
public class PinyinCityComparator implements Comparator<GPSLoginInfo.CityInfo> {

	@Override
	public int compare(GPSLoginInfo.CityInfo o1, GPSLoginInfo.CityInfo o2) {
		return o1.getPinyin().compareTo(o2.getPinyin());
	}
}
