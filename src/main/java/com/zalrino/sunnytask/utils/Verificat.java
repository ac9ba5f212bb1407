/*
 * Accepts a phone string only if it is one or more ASCII digits.
 */
package com.zalrino.sunnytask.utils;

/**
 * 输入校验
 */
public class Verificat {

	/** 手机号只含数字（位数和号段由调用方再查） */
	public static boolean phoneFormat(String phone) {
		return phone.matches("[0-9]+");
	}
}
