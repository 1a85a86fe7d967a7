/*
 * A read-only holder with getters and no setters; being Serializable lets it travel whole in an
 * Intent or Bundle.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.bean;

import java.io.Serializable;

/**
 * A course learned on a day (已学习课程): the course, the day ("yyyy-MM-dd") and the last time
 * it was studied that day.
 */
public class ReadingHistoryVo implements Serializable {

    private long courseId;
    private String title;
    private String smallIcon;
    private String columnName;
    /**
     * LearnCourseAdapter compares this string between rows to place the day headers, so the same
     * day must give equal strings.
     */
    private String studyDay;
    private long readTime;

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

    public String getStudyDay() {
        return studyDay;
    }

    public long getReadTime() {
        return readTime;
    }
}
