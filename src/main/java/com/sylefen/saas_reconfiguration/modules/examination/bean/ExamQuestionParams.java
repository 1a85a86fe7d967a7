/*
 * Holds a list of ExamSubmitBean answers under one property; the list is stored and returned as
 * given and is null until set.
 */
package com.sylefen.saas_reconfiguration.modules.examination.bean;

import java.util.List;

public class ExamQuestionParams {
    private List<ExamSubmitBean> examQuestionParams;

    public List<ExamSubmitBean> getExamQuestionParams() {
        return examQuestionParams;
    }

    public void setExamQuestionParams(List<ExamSubmitBean> examQuestionParams) {
        this.examQuestionParams = examQuestionParams;
    }
}
