/*
 * Carries a user's profile and session data: the token, names, avatar, textbook edition, IDs for
 * the user, school, grade and class, points, phone numbers, roles and a list of StuBook entries.
 * Every field is public and also has a getter and setter, so callers can read or write it either
 * way with the same effect. MOD_ED can be reached through two pairs of accessors,
 * getMOD_ED/setMOD_ED and getEditionID/setEditionID, which read and write the same field. No
 * constructor is declared, so int fields start at 0 and the rest start at null.
 */
package com.zalrino.sunnytask.bean;

import java.util.ArrayList;

public class UserBean {
	
	/**
	 * Public like every field here, so it can be replaced without going through setToken.
	 */
	public String Token;
	public int  Source;
	/** 用户名 */
	public String UserName;
	/** 真实名 */
	public String TrueName;
	/** 头像地址 */
	public String AvatarUrl;
	/** 教材版本 */
	public String MOD_ED;
	
	/**
	 * Kept apart from MOD_ED, and no accessor here keeps the two in step, so setting one leaves
	 * the other unchanged.
	 */
	public String MOD_EDName;
	
	/** 用户ID */
	public String UserID;
	/** 积分 */
	public int Award;
	public String SecurityPhone;
	public String TelPhone;
	/** 最后一次登录时间 */
	public String LastLoginDate;
	/** 学校ID */
	public int SchoolID;
	public String Phone;
	public String Stage;
	public String GradeID;
	public int UserRoles;
	public String UserCount;
	/** 年级名称 */
	public String GradeName;
	public String ClassID;
	/** 用户默认所属卷ID */
	public String BookReelID;
	/**
	 * Stays null until it is set, and its accessors hand over the same list object rather than a
	 * copy.
	 */
	public ArrayList<StuBook> BookList;
	public ArrayList<StuBook> getBookList() {
		return BookList;
	}
	public void setBookList(ArrayList<StuBook> bookList) {
		BookList = bookList;
	}
	public String getClassID() {
		return ClassID;
	}
	public void setClassID(String classID) {
		ClassID = classID;
	}
	public String getMOD_EDName() {
		return MOD_EDName;
	}
	public void setMOD_EDName(String mOD_EDName) {
		MOD_EDName = mOD_EDName;
	}
	public String getGradeID() {
		return GradeID;
	}
	public void setGradeID(String gradeID) {
		GradeID = gradeID;
	}
	public String getGradeName() {
		return GradeName;
	}
	public void setGradeName(String gradeName) {
		GradeName = gradeName;
	}
	public String getBookReelID() {
		return BookReelID;
	}
	public void setBookReelID(String bookReelID) {
		BookReelID = bookReelID;
	}
	public String getMOD_ED() {
		return MOD_ED;
	}
	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}
	public void setMOD_ED(String mOD_ED) {
		MOD_ED = mOD_ED;
	}
	public String getUserCount() {
		return UserCount;
	}
	public void setUserCount(String userCount) {
		UserCount = userCount;
	}
	/**
	 * Alias for getMOD_ED: it reads the same field, so a value set through setMOD_ED comes back
	 * here too.
	 */
	public String getEditionID() {
		return MOD_ED;
	}
	/**
	 * Overwrites whatever setMOD_ED stored, and leaves MOD_EDName unchanged.
	 */
	public void setEditionID(String editionID) {
		this.MOD_ED = editionID;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public int getUserRoles() {
		return UserRoles;
	}
	public void setUserRoles(int userRoles) {
		UserRoles = userRoles;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public String getAvatarUrl() {
		return AvatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		AvatarUrl = avatarUrl;
	}
	public int getSchoolID() {
		return SchoolID;
	}
	public void setSchoolID(int schoolID) {
		SchoolID = schoolID;
	}
	public String getStage() {
		return Stage;
	}
	public void setStage(String stage) {
		Stage = stage;
	}
	public int getAward() {
		return Award;
	}
	public void setAward(int award) {
		Award = award;
	}
	public String getSecurityPhone() {
		return SecurityPhone;
	}
	public void setSecurityPhone(String securityPhone) {
		SecurityPhone = securityPhone;
	}
	public String getTelPhone() {
		return TelPhone;
	}
	public void setTelPhone(String telPhone) {
		TelPhone = telPhone;
	}
	public int getSource() {
		return Source;
	}
	public void setSource(int source) {
		Source = source;
	}
	public String getLastLoginDate() {
		return LastLoginDate;
	}
	public void setLastLoginDate(String lastLoginDate) {
		LastLoginDate = lastLoginDate;
	}
	public String getToken() {
		return Token;
	}
	public void setToken(String token) {
		Token = token;
	}
	
	
}
