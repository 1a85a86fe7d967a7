/*
 * Read-only data read by RecommendCourseAdapter: the id for the course screen, title and picture
 * for the row, and the column name for its label.
 */
package com.sylefen.saas_reconfiguration.modules.study.bean;

import java.io.Serializable;

/**
 * A course recommended beside another.
 */
public class RecommendCourseVo implements Serializable {

	private long courseId;
	private String title;
	private String smallIcon;
	private String columnName;

	/** A long, as CourseInfoActivity reads its "courseid" extra with getLongExtra. */
	public long getCourseId() {
		return courseId;
	}

	public String getTitle() {
		return title;
	}

	public String getSmallIcon() {
		return smallIcon;
	}

	public String getColumnName() {
		return columnName;
	}
}
