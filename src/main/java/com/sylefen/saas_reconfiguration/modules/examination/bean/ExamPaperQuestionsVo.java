/*
 * A serializable holder that ties one paper entry to its question data. It carries string ids for
 * the paper, group and problem, a string order and state, and a numeric result id. It also holds
 * one ExamQuestionVo and one ExamQuestionSuitVo reference. The getters and setters only read and
 * write fields, so nothing checks that the ids and the two question references agree.
 */
package com.sylefen.saas_reconfiguration.modules.examination.bean;

import java.io.Serializable;

public class ExamPaperQuestionsVo implements Serializable {

    private String id;

    private String paperId;

    private String groupId;

    private String probId;

    /**
     * orderSeq is a String, so comparing two values as text puts "10" before "9".
     */
    private String orderSeq;

    private String state;

    /**
     * A primitive long, so an unset result id reads as 0 rather than null, unlike the string ids
     * above.
     */
    private long examResultId;

    private ExamQuestionVo examQuestionVo;

    private ExamQuestionSuitVo examQuestionSuitVo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getProbId() {
        return probId;
    }

    public void setProbId(String probId) {
        this.probId = probId;
    }

    public String getOrderSeq() {
        return orderSeq;
    }

    public void setOrderSeq(String orderSeq) {
        this.orderSeq = orderSeq;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getExamResultId() {
        return examResultId;
    }

    public void setExamResultId(long examResultId) {
        this.examResultId = examResultId;
    }

    public ExamQuestionVo getExamQuestionVo() {
        return examQuestionVo;
    }

    public void setExamQuestionVo(ExamQuestionVo examQuestionVo) {
        this.examQuestionVo = examQuestionVo;
    }

    public ExamQuestionSuitVo getExamQuestionSuitVo() {
        return examQuestionSuitVo;
    }

    public void setExamQuestionSuitVo(ExamQuestionSuitVo examQuestionSuitVo) {
        this.examQuestionSuitVo = examQuestionSuitVo;
    }
}
