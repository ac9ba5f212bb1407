/*
 * Plain holder for two int values, FeeModuleID and TrialUnit, with getters, setters and a
 * toString; both stay 0 until set.
 */
package com.king.reading.data;

public class UseInfor {
	
	private int FeeModuleID;
	
	private int TrialUnit;

	public int getFeeModuleID() {
		return FeeModuleID;
	}

	public void setFeeModuleID(int feeModuleID) {
		FeeModuleID = feeModuleID;
	}

	public int getTrialUnit() {
		return TrialUnit;
	}

	public void setTrialUnit(int trialUnit) {
		TrialUnit = trialUnit;
	}

	@Override
	public String toString() {
		return "UseInfor [FeeModuleID=" + FeeModuleID + ", TrialUnit="
				+ TrialUnit + "]";
	}
	
}
