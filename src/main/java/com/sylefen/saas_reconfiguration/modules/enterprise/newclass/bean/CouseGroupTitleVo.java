/*
 * Unlike the other beans it has setters, so headings can be built in code as well as parsed.
 * CourseExpandableAdapter shows both fields in each group row.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean;

/**
 * The heading of a class stage in the class's course list: its name and number of items.
 */
public class CouseGroupTitleVo {

    private String courseGroupTitle;
    /**
     * Displayed as given. The adapter counts children from CourseGroupVo and never from this
     * field.
     */
    private int courseItemsCount;

    public String getCourseGroupTitle() {
        return courseGroupTitle;
    }

    public void setCourseGroupTitle(String courseGroupTitle) {
        this.courseGroupTitle = courseGroupTitle;
    }

    public int getCourseItemsCount() {
        return courseItemsCount;
    }

    public void setCourseItemsCount(int courseItemsCount) {
        this.courseItemsCount = courseItemsCount;
    }
}
