/*
 * Read-only course entry bound by CourseThemeAdapter's child rows, which read its title and its
 * smallIcon picture address.
 */
package com.sylefen.saas_reconfiguration.modules.study.bean.courestheme;

/**
 * A course of a topic's stage; the id comes as text.
 */
public class NewCourseVo {

    private String courseId;
    private String title;
    private String smallIcon;

    public String getCourseId() {
        return courseId;
    }

    public String getTitle() {
        return title;
    }

    public String getSmallIcon() {
        return smallIcon;
    }
}
