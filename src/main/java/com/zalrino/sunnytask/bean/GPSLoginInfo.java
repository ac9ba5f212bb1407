/*
 * Carries a location lookup result as four lists (provinces, cities, districts, schools), with a
 * nested type for each level. The list fields start as null and have no setters, so they stay null
 * unless filled reflectively from a response. Each getter hands out the stored list itself, so any
 * change a caller makes to it shows up in this object. The province, city and district types also
 * have a name setter and a pinyin field that the program fills in itself.
 */
package com.zalrino.sunnytask.bean;

import java.util.ArrayList;

/**
 * 定位得到的地区和学校列表（GetAreaListByGPS / GetCities / GetDistricts 的 Data）
 */
public class GPSLoginInfo {

	private ArrayList<ProvincesInfo> Provinces;
	private ArrayList<CityInfo> Cities;
	private ArrayList<DistrictInfo> Districts;
	private ArrayList<SchoolInfo> Schools;

	public ArrayList<ProvincesInfo> getProvinces() {
		return Provinces;
	}

	public ArrayList<CityInfo> getCities() {
		return Cities;
	}

	public ArrayList<DistrictInfo> getDistricts() {
		return Districts;
	}

	public ArrayList<SchoolInfo> getSchools() {
		return Schools;
	}

	/** 省 */
	public static class ProvincesInfo {
		private String ProvinceID;
		private String ProvinceName;
		/** 排序用的前缀 */
		private String Other;
		/**
		 * Transient, so it is never read from serialized data; it stays null until setPinyin is
		 * called.
		 */
		private transient String pinyin;

		public String getProvinceID() {
			return ProvinceID;
		}

		public String getProvinceName() {
			return ProvinceName;
		}

		public void setProvinceName(String provinceName) {
			ProvinceName = provinceName;
		}

		public String getOther() {
			return Other;
		}

		public String getPinyin() {
			return pinyin;
		}

		public void setPinyin(String pinyin) {
			this.pinyin = pinyin;
		}
	}

	/** 市 */
	public static class CityInfo {
		private String CityID;
		private String CityName;
		private String Other;
		private transient String pinyin;

		public String getCityID() {
			return CityID;
		}

		public String getCityName() {
			return CityName;
		}

		public void setCityName(String cityName) {
			CityName = cityName;
		}

		public String getOther() {
			return Other;
		}

		public String getPinyin() {
			return pinyin;
		}

		public void setPinyin(String pinyin) {
			this.pinyin = pinyin;
		}
	}

	/** 区县 */
	public static class DistrictInfo {
		private String DistrictID;
		private String DistrictName;
		private String Other;
		private transient String pinyin;

		public String getDistrictID() {
			return DistrictID;
		}

		public String getDistrictName() {
			return DistrictName;
		}

		public void setDistrictName(String districtName) {
			DistrictName = districtName;
		}

		public String getOther() {
			return Other;
		}

		public String getPinyin() {
			return pinyin;
		}

		public void setPinyin(String pinyin) {
			this.pinyin = pinyin;
		}
	}

	/** 学校 */
	public static class SchoolInfo {
		/**
		 * School IDs and names have no setters and cannot be changed once filled.
		 */
		private String SchoolID;
		private String SchoolName;

		public String getSchoolID() {
			return SchoolID;
		}

		public String getSchoolName() {
			return SchoolName;
		}
	}
}
