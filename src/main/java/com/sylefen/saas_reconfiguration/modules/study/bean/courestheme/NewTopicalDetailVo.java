/*
 * Read-only detail of one topic: display texts, a banner address, the teacher's id, name and head
 * picture, and a stage list. The stage list has the type CourseThemeAdapter takes.
 */
package com.sylefen.saas_reconfiguration.modules.study.bean.courestheme;

import java.util.ArrayList;

/**
 * A topic's page: its banner, name, description, teacher and stages of courses.
 */
public class NewTopicalDetailVo {

    private String topicalName;
    private String description;
    private String detailIconUrl;
    /**
     * Zero when not filled, as a long field cannot be null.
     */
    private long teacherId;
    private String teacherName;
    private String teacherHead;
    /**
     * Starts as an empty list, so a topic with no stages yields no groups.
     */
    private ArrayList<NewStageVo> stageLs = new ArrayList<NewStageVo>();

    public String getTopicalName() {
        return topicalName;
    }

    public String getDescription() {
        return description;
    }

    public String getDetailIconUrl() {
        return detailIconUrl;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherHead() {
        return teacherHead;
    }

    public ArrayList<NewStageVo> getStageLs() {
        return stageLs;
    }
}
