/*
 * Holds one payment order record as plain mutable fields, each with a getter and setter, and has
 * no validation or derived values. The amount is kept as a float and the create and complete dates
 * as strings, so any parsing or formatting is left to the caller.
 */
package com.king.reading.data;

public class AliOrderInfo {
	private String ID;
	private String ProductName;
	/**
	 * ProductCount and PayWayID are primitive ints, so a value that was never set reads as 0, not
	 * null.
	 */
	private int ProductCount;
	private String SeqNo;
	/**
	 * orderid is its own field, apart from ID and SeqNo; toString labels it OrderID.
	 */
	private String orderid;
	private String CreateDate;
	private String CompleteDate;
	private String PayState;
	private int PayWayID;
	/**
	 * A float keeps decimal amounts such as 0.1 only approximately, so sums of many amounts can
	 * drift by small fractions.
	 */
	private float TotalMoney;
	private String AppToken;
	private String NoticeApp;
	private String FailedMessage;
	private String PartnerID;
	private String AppPrivateSecert;
	private String AccountID;
	private String NotifyUrl;
	public String getID() {
		return ID;
	}
	public void setID(String id) {
		this.ID = id;
	}
	public String getSeqNo() {
		return SeqNo;
	}
	public void setSeqNo(String seqNo) {
		SeqNo = seqNo;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getPayState() {
		return PayState;
	}
	public void setPayState(String payState) {
		PayState = payState;
	}
	public int getPayWayID() {
		return PayWayID;
	}
	public void setPayWayID(int payWayID) {
		PayWayID = payWayID;
	}
	public String getAccountID() {
		return AccountID;
	}
	public void setAccountID(String accountID) {
		AccountID = accountID;
	}
	
	public String getPartnerID() {
		return PartnerID;
	}
	public void setPartnerID(String partnerID) {
		PartnerID = partnerID;
	}
	public String getAppPrivateSecert() {
		return AppPrivateSecert;
	}
	public void setAppPrivateSecert(String appPrivateSecert) {
		AppPrivateSecert = appPrivateSecert;
	}
	public String getNotifyUrl() {
		return NotifyUrl;
	}
	public void setNotifyUrl(String notifyUrl) {
		NotifyUrl = notifyUrl;
	}
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public String getCompleteDate() {
		return CompleteDate;
	}
	public void setCompleteDate(String completeDate) {
		CompleteDate = completeDate;
	}

	public float getTotalMoney() {
		return TotalMoney;
	}
	public void setTotalMoney(float totalMoney) {
		TotalMoney = totalMoney;
	}
	public String getAppToken() {
		return AppToken;
	}
	public void setAppToken(String appToken) {
		AppToken = appToken;
	}
	public String getNoticeApp() {
		return NoticeApp;
	}
	public void setNoticeApp(String noticeApp) {
		NoticeApp = noticeApp;
	}
	public String getFailedMessage() {
		return FailedMessage;
	}
	public void setFailedMessage(String failedMessage) {
		FailedMessage = failedMessage;
	}
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String productName) {
		ProductName = productName;
	}
	public int getProductCount() {
		return ProductCount;
	}
	public void setProductCount(int productCount) {
		ProductCount = productCount;
	}
	@Override
	public String toString() {
		// The string covers the order, payment and product fields but leaves out PartnerID,
		// AppPrivateSecert, AccountID and NotifyUrl, so those values never appear in it.
		return "AliOrderInfo [ID=" + ID + ", SeqNo=" + SeqNo + ", OrderID="
				+ orderid + ", CreateDate=" + CreateDate
				+ ", CompleteDate=" + CompleteDate + ", PayState=" + PayState
				+ ", PayWayID=" + PayWayID + ", TotalMoney=" + TotalMoney
				+ ", AppToken=" + AppToken + ", NoticeApp=" + NoticeApp
				+ ", FailedMessage=" + FailedMessage + ", ProductName="
				+ ProductName + ", ProductCount=" + ProductCount + "]";
	}
}
