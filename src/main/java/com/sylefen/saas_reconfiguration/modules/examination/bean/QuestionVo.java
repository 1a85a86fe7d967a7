/*
 * Mutable holder for one option's answer statistics as the vote and survey analysis lists show
 * them. It has the same fields as ExamQuestionOptionVo, but the ids, correctness and order are
 * kept as strings. VoteAnalysisAdapter reads only content, absPercent and answerCount.
 */
package com.sylefen.saas_reconfiguration.modules.examination.bean;

/**
 * One option's statistics as the survey and vote analysis lists it.
 */
public class QuestionVo {

    /**
     * A string here, where ExamQuestionOptionVo uses a long, so ids from the two types cannot be
     * compared without conversion.
     */
    private String id;
    private String probId;
    private String name;
    private String content;
    /**
     * Kept as raw text; nothing in this class reads it as a number.
     */
    private String correct;
    private String orderSeq;
    private int score;
    private int type;
    private String remark;
    private String result;
    /**
     * Number of users who chose this option, shown through the vote_answer_count string.
     */
    private int answerCount;
    private float percent;
    /**
     * VoteAnalysisAdapter reads this as a fraction from 0 to 1 for both the bar and the percentage
     * text.
     */
    private float absPercent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProbId() {
        return probId;
    }

    public void setProbId(String probId) {
        this.probId = probId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCorrect() {
        return correct;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public String getOrderSeq() {
        return orderSeq;
    }

    public void setOrderSeq(String orderSeq) {
        this.orderSeq = orderSeq;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public float getAbsPercent() {
        return absPercent;
    }

    public void setAbsPercent(float absPercent) {
        this.absPercent = absPercent;
    }
}
