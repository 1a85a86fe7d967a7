/*
 * Serializable, read-only pair of id and name for a question set, so it can be passed between
 * screens with a paper question.
 */
package com.sylefen.saas_reconfiguration.modules.examination.bean;

import java.io.Serializable;

/**
 * The set (group) of questions a paper question belongs to.
 */
public class ExamQuestionSuitVo implements Serializable {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
