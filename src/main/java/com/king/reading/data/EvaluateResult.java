package com.king.reading.data;

import java.util.List;

/**
 * The oral evaluation result (the SDK's JSON {"lines":[...]}), one LineResult per evaluated line.
 */
public class EvaluateResult {

	private List<LineResult> lines;

	public List<LineResult> getLines() {
		return lines;
	}
}
