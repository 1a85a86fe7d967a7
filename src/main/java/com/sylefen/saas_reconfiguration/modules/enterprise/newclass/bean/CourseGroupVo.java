/*
 * Public fields read directly by CourseExpandableAdapter, which treats a null courseItems as
 * having no items.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean;

import java.util.List;

/**
 * A stage of a class with its items.
 */
public class CourseGroupVo {

    public String courseStageName;
    public int courseItemsCount;
    public List<ClassCourseItemVo> courseItems;
}
