// Stand-in for the Baidu location SDK (not served): one location result (address names only).
package com.baidu.location;

public class BDLocation {
    /** The SDK's "no location basis" failure code. */
    public static final int TypeCriteriaException = 62;
    /** The SDK's network location success code. */
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final String province;
    private final String city;
    private final String district;

    BDLocation(int locType, String province, String city, String district) {
        this.locType = locType;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public int getLocType() {
        return locType;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
