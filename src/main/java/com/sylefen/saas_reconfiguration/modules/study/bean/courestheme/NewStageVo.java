/*
 * Stage name plus course list, read by CourseThemeAdapter for a group row and its children.
 */
package com.sylefen.saas_reconfiguration.modules.study.bean.courestheme;

import java.util.ArrayList;

/**
 * A stage of a topic and the courses to take in it.
 */
public class NewStageVo {

    private String stageName;
    /**
     * Starts empty so an unfilled stage has zero courses rather than a null list.
     */
    private ArrayList<NewCourseVo> courseLs = new ArrayList<NewCourseVo>();

    public String getStageName() {
        return stageName;
    }

    public ArrayList<NewCourseVo> getCourseLs() {
        return courseLs;
    }
}
