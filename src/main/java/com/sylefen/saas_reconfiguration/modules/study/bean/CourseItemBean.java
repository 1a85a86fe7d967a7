/*
 * Read-only course summary of id, title and picture address. Serializable so it can be put in
 * Intent extras or bundles.
 */
package com.sylefen.saas_reconfiguration.modules.study.bean;

import java.io.Serializable;

/**
 * 课程条目: a course as lists show it and as a topic or comment attaches it.
 */
public class CourseItemBean implements Serializable {
    /**
     * Zero until filled, since a long field cannot be null.
     */
    private long courseId;
    private String title;
    private String smallIcon;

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
}
