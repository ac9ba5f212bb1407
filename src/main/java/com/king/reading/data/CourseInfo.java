/*
 * Describes one course both as catalog data and as a local download, and is stored through the
 * xUtils DB annotations in the table CourseInfo2, keyed by the string ID. The catalog fields
 * (names, edition, grade, stage, subject, term and cover image) are refreshed through copy. The
 * zip path, unzip folder name, download URL, MD5, version and the size and state counters belong
 * to the local copy, and copy leaves them alone. Equality is by ID alone, which lets list lookups
 * match a fresh record to the stored one.
 */
package com.king.reading.data;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * The table name is fixed here rather than taken from the class name.
 */
@Table(name="CourseInfo2")
public class CourseInfo {
	/**
	 * 课程ID
	 */
	@Id private String ID;
	
	/**
	 * 课程名称
	 */
	private String CourseName;
	
	/**
	 * 课程描述
	 */
	private String Description;
	
	/**
	 * 有效性
	 */
	private boolean Disable;
	
	/**
	 * 教材版本名称
	 */
	private String EditionName;
	
	/**
	 * 教材版本ID
	 */
	private int EditionID;
	
	/**
	 * 封面图片
	 */
	private String ImageURL;
	
	/**
	 * 年级ID
	 */
	private int GradeID;
	
	/**
	 * 年级名称
	 */
	private String GradeName;
	
	/**
	 * 学段ID
	 */
	private int StageID;
	
	/**
	 * 学段名称
	 */
	private String StageName;
	
	/**
	 * 学科ID
	 */
	private int SubjectID;
	
	/**
	 * 学科名称
	 */
	private String SubjectName;
	
	/**
	 * 学期ID
	 */
	private int TermID;
	
	/**
	 * 学期名称
	 */
	private String TermName;
	
	/**
	 * 课程对应ZIP包的路径
	 */
	private String zipPath;
	
	/**
	 * 课程解压后的文件夹名称
	 */
	private String unzipFileName;
	
	/**
	 * 下载地址
	 */
	private String downloadURL;

	/**
	 * 文件md5
	 */
	private String MD5;

	@Transient
	private transient HttpHandler<File> downloadHandler;
	
	private long currSize=0;	//当前下载文件大小
	
	/**
	 * Starts at 1, not 0, and clearDownInfo also resets it to 1, so dividing currSize by it on a
	 * fresh or cleared record gives 0 rather than a division by zero.
	 */
	private long fileSize=1;	//文件总大小
	
	private String version;
	
	/**
	 * 0 is both the initial value and the value clearDownInfo restores; any other value comes only
	 * through setDownloadingState.
	 */
	private int downloadingState=0;//下载状态
	
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getCourseName() {
		return CourseName;
	}
	public void setCourseName(String courseName) {
		CourseName = courseName;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public boolean isDisable() {
		return Disable;
	}
	public void setDisable(boolean disable) {
		Disable = disable;
	}
	public String getEditionName() {
		return EditionName;
	}
	public void setEditionName(String editionName) {
		EditionName = editionName;
	}
	public int getEditionID() {
		return EditionID;
	}
	public void setEditionID(int editionID) {
		EditionID = editionID;
	}
	public int getGradeID() {
		return GradeID;
	}
	public void setGradeID(int gradeID) {
		GradeID = gradeID;
	}
	public String getGradeName() {
		return GradeName;
	}
	public void setGradeName(String gradeName) {
		GradeName = gradeName;
	}
	public String getImageURL() {
		return ImageURL;
	}
	public void setImageURL(String imageURL) {
		ImageURL = imageURL;
	}
	public int getStageID() {
		return StageID;
	}
	public void setStageID(int stageID) {
		StageID = stageID;
	}
	public String getStageName() {
		return StageName;
	}
	public void setStageName(String stageName) {
		StageName = stageName;
	}
	public int getSubjectID() {
		return SubjectID;
	}
	public void setSubjectID(int subjectID) {
		SubjectID = subjectID;
	}
	public String getSubjectName() {
		return SubjectName;
	}
	public void setSubjectName(String subjectName) {
		SubjectName = subjectName;
	}
	public int getTermID() {
		return TermID;
	}
	public void setTermID(int termID) {
		TermID = termID;
	}
	public String getTermName() {
		return TermName;
	}
	public void setTermName(String termName) {
		TermName = termName;
	}
	
	public String getZipPath() {
		return zipPath;
	}
	public void setZipPath(String zipPath) {
		this.zipPath = zipPath;
	}
	public String getUnzipFileName() {
		return unzipFileName;
	}
	public void setUnzipFileName(String unzipFileName) {
		this.unzipFileName = unzipFileName;
	}
	public String getDownloadURL() {
		return downloadURL;
	}
	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
	
	public long getCurrSize() {
		return currSize;
	}
	public void setCurrSize(long currSize) {
		this.currSize = currSize;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public int getDownloadingState() {
		return downloadingState;
	}
	public void setDownloadingState(int downloadingState) {
		this.downloadingState = downloadingState;
	}
	public String getMD5() {
		return MD5;
	}

	public void setMD5(String MD5) {
		this.MD5 = MD5;
	}

	public HttpHandler<File> getDownloadHandler() {
		return downloadHandler;
	}
	public void setDownloadHandler(HttpHandler<File> downloadHandler) {
		this.downloadHandler = downloadHandler;
	}
	
	/**
	 * Compares IDs only, after an unchecked cast: o must be a non-null CourseInfo and this ID must
	 * be non-null, or the cast or the call throws.
	 */
	@Override
	public boolean equals(Object o) {
		return ID.equals(((CourseInfo)o).getID());
	}
	
	/**
	 * Overwrites only the catalog fields with those of info. ID, paths, download URL, MD5,
	 * version, sizes, state and handler stay as they were, so a downloaded course keeps its local
	 * record when new data is copied in. Example: a course with currSize 500 that copies a record
	 * whose currSize is 0 still reports 500.
	 */
	public void copy(CourseInfo info) {
		CourseName = info.getCourseName();
		Description = info.getDescription();
		Disable = info.isDisable();
		EditionName = info.EditionName;
		EditionID = info.EditionID;
		GradeID = info.GradeID;
		GradeName = info.GradeName;
		ImageURL = info.ImageURL;
		StageID = info.StageID;
		StageName = info.StageName;
		SubjectID = info.SubjectID;
		SubjectName = info.SubjectName;
		TermID = info.TermID;
		TermName = info.TermName;	
	}
	
	/**
	 * 清空下载信息
	 */
	public void clearDownInfo(){
		// These three values match the field initializers and return the record to its starting
		// download values; zipPath, unzipFileName and the handler are not cleared here.
		currSize=0;
		fileSize=1;
		downloadingState=0;
	}
	
	@Override
	public String toString() {
		// Lists every field twice, once directly and once through its getter, then adds getClass,
		// hashCode and Object's own toString. hashCode is not overridden here, so both of the last
		// two show the identity hash. MD5 and the download handler are left out.
		return "CourseInfo2 [ID=" + ID + ", CourseName="
				+ CourseName + ", Description=" + Description + ", Disable="
				+ Disable + ", EditionName=" + EditionName + ", EditionID="
				+ EditionID + ", GradeID=" + GradeID + ", GradeName="
				+ GradeName + ", ImageURL=" + ImageURL + ", StageID="
				+ StageID + ", StageName=" + StageName + ", SubjectID="
				+ SubjectID + ", SubjectName=" + SubjectName + ", TermID="
				+ TermID + ", TermName=" + TermName + ", zipPath=" + zipPath
				+ ", unzipFileName=" + unzipFileName + ", downloadURL="
				+ downloadURL + ", currSize=" + currSize + ", fileSize="
				+ fileSize 
	            + ", version=" + version + ", downloadingState="
				+ downloadingState + ", getID()=" + getID()
				+ ", getCourseName()=" + getCourseName() + ", getDescription()="
				+ getDescription() + ", isDisable()=" + isDisable()
				+ ", getEditionName()=" + getEditionName() + ", getEditionID()="
				+ getEditionID() + ", getGradeID()=" + getGradeID()
				+ ", getGradeName()=" + getGradeName() + ", getImageURL()="
				+ getImageURL() + ", getStageID()=" + getStageID()
				+ ", getStageName()=" + getStageName() + ", getSubjectID()="
				+ getSubjectID() + ", getSubjectName()=" + getSubjectName()
				+ ", getTermID()=" + getTermID() + ", getTermName()="
				+ getTermName() + ", getZipPath()=" + getZipPath()
				+ ", getUnzipFileName()=" + getUnzipFileName()
				+ ", getDownloadURL()=" + getDownloadURL() + ", getCurrSize()="
				+ getCurrSize() + ", getFileSize()=" + getFileSize()
				+ ", getVersion()=" + getVersion() + ", getDownloadingState()="
				+ getDownloadingState() + ", getClass()=" + getClass()
				+ ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}
}
