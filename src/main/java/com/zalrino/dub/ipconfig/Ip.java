/*
 * Holds two base URLs built from the syslearning.host system property, with a default host, on
 * ports 7008 and 7007.
 */
package com.zalrino.dub.ipconfig;

/**
 * 类描述：存放域名或IP地址
 */
public class Ip {
    public static final String DUB_IP = "http://" + System.getProperty("syslearning.host", "203.0.113.1") + ":7008/";
    public static final String DUB_IP_1 = "http://" + System.getProperty("syslearning.host", "203.0.113.1") + ":7007/index.aspx?";
}
