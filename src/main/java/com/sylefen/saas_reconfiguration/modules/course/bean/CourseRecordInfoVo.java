/*
 * One course reading record, stored by xUtils in the course_record table with courseId as primary
 * key, so there is at most one row per course, whichever userId it holds; setCourseRecordInfo
 * builds a record whose sendState stays 0, meaning not yet submitted.
 */
package com.sylefen.saas_reconfiguration.modules.course.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 课程阅读记录
 */
@Table(name = "course_record")
public class CourseRecordInfoVo implements Serializable {
	private static final long serialVersionUID = -7985432846357137168L;
	private int sendState;// 文件状态。0：未向服务器提交，1：已向服务器提交。
	@Id(column = "courseId")
	private String courseId;// 课程ID
	private String userId;// 用户ID
	private String readTime;// 阅读时间

	/**
	 * readTime is kept as the String passed in, without parsing.
	 */
	public static CourseRecordInfoVo setCourseRecordInfo(String userId, String readTime, String courseId) {
		CourseRecordInfoVo e = new CourseRecordInfoVo();
		e.setUserId(userId);
		e.setCourseId(courseId);
		e.setReadTime(readTime);
		return e;
	}

	public String getReadTime() {
		return readTime;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
