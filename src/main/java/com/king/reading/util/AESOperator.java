package com.king.reading.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encoding of the account state request (UserState.ashx).
 */
public class AESOperator {

	/**
	 * AES/CBC/PKCS5Padding of the UTF-8 text with a 16-byte key and IV; returns standard Base64
	 * without line breaks.
	 */
	public static String Encrypt(String sSrc, String sKey, String ivParameter) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		SecretKeySpec keySpec = new SecretKeySpec(sKey.getBytes("UTF-8"), "AES");
		IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes("UTF-8"));
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
		byte[] encrypted = cipher.doFinal(sSrc.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
