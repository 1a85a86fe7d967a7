/*
 * Public-field holder. Each stage is a CourseGroupVo with its own item list, which may be null.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean;

import java.util.List;

/**
 * A class's home: how many notices and answers it has, and its stages.
 */
public class ClassItemVo {

    public int noticeCount;
    public int answerCount;
    public List<CourseGroupVo> stages;
}
