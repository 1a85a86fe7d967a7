/*
 * Read-only data for one stage item. CourseExpandableAdapter uses it to draw the row and to choose
 * which screen a tap opens.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean;

/**
 * An item of a class stage: objType 1 a course (objId its courseId), 2 to 6 an exam, survey, vote or
 * evaluation; state 2 when the user has finished it.
 */
public class ClassCourseItemVo {

    /**
     * Sent to either target screen along with objId.
     */
    private long courseItemId;
    /**
     * Also indexes the class_item_types labels as objType - 1.
     */
    private int objType;
    private long objId;
    private String objName;
    private int state;

    public long getCourseItemId() {
        return courseItemId;
    }

    public int getObjType() {
        return objType;
    }

    public long getObjId() {
        return objId;
    }

    public String getObjName() {
        return objName;
    }

    public int getState() {
        return state;
    }
}
