package com.king.reading.ali;

/**
 * Alipay's pay result string, "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {
	private static final String STATUS_KEY = "resultStatus={";

	private String resultStatus;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith(STATUS_KEY)) {
				resultStatus = part.substring(STATUS_KEY.length(), part.lastIndexOf("}"));
			}
		}
	}

	/** 9000 paid, 8000 being confirmed, 4000 failed, 6001 cancelled, 6002 network error */
	public String getResultStatus() {
		return resultStatus;
	}
}
