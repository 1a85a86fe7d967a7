/*
 * Course detail model mapped by xUtils to the coures_detail table, with the int id as primary key
 * and courseId as an ordinary column. Most String fields start as empty strings rather than null.
 * The company list compyVoLs is @Transient and never stored; compyStr carries it as a JSON array
 * instead, and both the compyStr getter and setter derive that JSON from compyVoLs whenever the
 * list is set, using the plain string only while the list is null.
 */
package com.sylefen.saas_reconfiguration.modules.course.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.modules.study.bean.CompyVo;
import com.sylefen.saas_reconfiguration.modules.study.bean.RecommendCourseVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "coures_detail")
public class CourseVo implements Serializable {
	private static final long serialVersionUID = -77790647948003705L;
	/**
	 * Values compared against shareFlag; the shareFlag comment also names 0 for all, which has no
	 * constant here.
	 */
	public static final int SHARE_FLAG_PUBLIC = 1;// 分享属性
	public static final int SHARE_FLAG_NO_SHARE = 2;
	public static final int SHARE_FLAG_COMPANY = 3;
	private String courseShowFlag;
	/**
	 * Primary key of the table; separate from courseId, which getCourseId and setCourseId read and
	 * write.
	 */
	@Id(column = "id")
	private int id;
	private String courseId;
	private String title = "";
	private String contents = "";
	private String description = "";
	private String resTypeName = "";
	private String middleIcon = "";
	private String columnId = "";
	private String columnName = "";
	private String downloadUrl = "";
	private String courseComment = "";
	private String commentNum = "";
	private String appraiseNum = "";
	private String tags = "";
	private String resName = "";
	private String resUrl = "";
	private String resTypeId = "";
	private String pages = "";
	private long pubTime;// 发布时间
	/**
	 * These flags are false on a new instance until set.
	 */
	private boolean hasFavrited;
	private boolean hasAppraised;
	private boolean hasReaded;
	private String shareUrl = "";// 分享链接
	private String targetResTypeId = "";
	/**
	 * Excluded from the table, so a row read back has only compyStr to carry the companies.
	 */
	@Transient
	private ArrayList<CompyVo> compyVoLs;
	private String compyStr;// compyVoLs 的json数组
	
	private long modTime;// 文件最后更新时间
	
	/**
	 * An unset int is 0, which this field's comment reads as all.
	 */
	private int shareFlag;// 0全部;1公开;2不分享;3企业内分享
	
	private String price2Str;//原价
	
	private int audioTime;//音频时长
	
	private long userOrgId;//课程创建者组织id
	
	private List<RecommendCourseVo> recommendCourseList;//课程相关推荐
	
	/**
	 * With a list present the JSON is built afresh on each call, so it always reflects the list;
	 * e.g. a two-element list yields a two-element array even if compyStr still holds older text.
	 */
	public String getCompyStr() {
		return compyVoLs == null ? compyStr : JsonUtils.listToJson(compyVoLs);
	}
	
	/**
	 * The argument is ignored whenever compyVoLs is non-null; compyStr is then taken from the
	 * list, which keeps the stored column in step with it.
	 */
	public void setCompyStr(String compyStr) {
		this.compyStr = compyVoLs == null ? compyStr : JsonUtils.listToJson(compyVoLs);
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getCourseId() {
		return courseId;
	}
	
	/**
	 * The parameter is named id but it sets courseId, not the primary key id.
	 */
	public void setCourseId(String id) {
		this.courseId = id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getContents() {
		return contents;
	}
	
	public void setContents(String contents) {
		this.contents = contents;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getResTypeName() {
		return resTypeName;
	}
	
	public void setResTypeName(String resTypeName) {
		this.resTypeName = resTypeName;
	}
	
	public String getMiddleIcon() {
		return middleIcon;
	}
	
	public void setMiddleIcon(String middleIcon) {
		this.middleIcon = middleIcon;
	}
	
	public String getColumnId() {
		return columnId;
	}
	
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
	
	public String getColumnName() {
		return columnName;
	}
	
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}
	
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	public String getCourseComment() {
		return courseComment;
	}
	
	public void setCourseComment(String courseComment) {
		this.courseComment = courseComment;
	}
	
	public String getCommentNum() {
		return commentNum;
	}
	
	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}
	
	public String getAppraiseNum() {
		return appraiseNum;
	}
	
	public void setAppraiseNum(String appraiseNum) {
		this.appraiseNum = appraiseNum;
	}
	
	public String getTags() {
		return tags;
	}
	
	public void setTags(String tags) {
		this.tags = tags;
	}
	
	public String getResName() {
		return resName;
	}
	
	public void setResName(String resName) {
		this.resName = resName;
	}
	
	public String getResUrl() {
		return resUrl;
	}
	
	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}
	
	public long getPubTime() {
		return pubTime;
	}
	
	public void setPubTime(long pubTime) {
		this.pubTime = pubTime;
	}
	
	public String getResTypeId() {
		return resTypeId;
	}
	
	public void setResTypeId(String resTypeId) {
		this.resTypeId = resTypeId;
	}
	
	public String getPages() {
		return pages;
	}
	
	public void setPages(String pages) {
		this.pages = pages;
	}
	
	public boolean isHasFavrited() {
		return hasFavrited;
	}
	
	public void setHasFavrited(boolean hasFavrited) {
		this.hasFavrited = hasFavrited;
	}
	
	public boolean isHasAppraised() {
		return hasAppraised;
	}
	
	public void setHasAppraised(boolean hasAppraised) {
		this.hasAppraised = hasAppraised;
	}
	
	public boolean isHasReaded() {
		return hasReaded;
	}
	
	public void setHasReaded(boolean hasReaded) {
		this.hasReaded = hasReaded;
	}
	
	public String getShareUrl() {
		return shareUrl;
	}
	
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	
	public ArrayList<CompyVo> getCompyVoLs() {
		return compyVoLs;
	}
	
	/**
	 * Setting the list changes what getCompyStr returns and what a later setCompyStr stores;
	 * setting null makes both use the plain string again.
	 */
	public void setCompyVoLs(ArrayList<CompyVo> compyVoLs) {
		this.compyVoLs = compyVoLs;
	}
	
	public String getTargetResTypeId() {
		return targetResTypeId;
	}
	
	public void setTargetResTypeId(String targetResTypeId) {
		this.targetResTypeId = targetResTypeId;
	}
	
	public long getModTime() {
		return modTime;
	}
	
	public void setModTime(long modTime) {
		this.modTime = modTime;
	}
	
	public int getShareFlag() {
		return shareFlag;
	}
	
	public void setShareFlag(int shareFlag) {
		this.shareFlag = shareFlag;
	}
	
	public String getCourseShowFlag() {
		return courseShowFlag;
	}
	
	public void setCourseShowFlag(String courseShowFlag) {
		this.courseShowFlag = courseShowFlag;
	}
	
	public String getPrice2Str() {
		return price2Str;
	}
	
	public void setPrice2Str(String price2Str) {
		this.price2Str = price2Str;
	}

	public int getAudioTime() {
		return audioTime;
	}

	public void setAudioTime(int audioTime) {
		this.audioTime = audioTime;
	}

	public long getUserOrgId() {
		return userOrgId;
	}

	public void setUserOrgId(long userOrgId) {
		this.userOrgId = userOrgId;
	}

	public List<RecommendCourseVo> getRecommendCourseList() {
		return recommendCourseList;
	}

	public void setRecommendCourseList(List<RecommendCourseVo> recommendCourseList) {
		this.recommendCourseList = recommendCourseList;
	}
	
	
}
