/*
 * Orders provinces ascending by pinyin with String.compareTo, which compares by character code, so
 * uppercase letters sort before lowercase.
 */
package com.zalrino.sunnytask.utils;

import com.zalrino.sunnytask.bean.GPSLoginInfo;

import java.util.Comparator;

/**
 * 省按拼音排序
 */
public class PinyinProvincesComparator implements Comparator<GPSLoginInfo.ProvincesInfo> {

	@Override
	public int compare(GPSLoginInfo.ProvincesInfo o1, GPSLoginInfo.ProvincesInfo o2) {
		return o1.getPinyin().compareTo(o2.getPinyin());
	}
}
