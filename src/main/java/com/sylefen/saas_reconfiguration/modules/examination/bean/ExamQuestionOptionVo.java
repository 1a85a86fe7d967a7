/*
 * Carries one option of an exam question, with its answer statistics, as read-only fields. It is
 * Serializable so it can travel in Intents and Bundles.
 */
package com.sylefen.saas_reconfiguration.modules.examination.bean;

import java.io.Serializable;

/**
 * One option of a question: its text (name is its letter), whether it is right (correct 1), whether
 * the user chose it (result "1", in an analysis) and how it was answered: answerCount users,
 * percent of the answers given to the question and absPercent (0..1) of the users who took part.
 */
public class ExamQuestionOptionVo implements Serializable {

    /**
     * The option lists use it as the option's key, both as item id and in the selection.
     */
    private long id;
    private long probId;
    private String name;
    private String content;
    private int correct;
    private int orderSeq;
    private int score;
    private int type;
    private String remark;
    /**
     * Kept as a string; readers compare it with "1", so null or any other text means not chosen.
     */
    private String result;
    private int answerCount;
    private float percent;
    /**
     * A fraction, not a percentage: 0.25 means a quarter of the users who took part.
     */
    private float absPercent;

    public long getId() {
        return id;
    }

    public long getProbId() {
        return probId;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public int getCorrect() {
        return correct;
    }

    public int getOrderSeq() {
        return orderSeq;
    }

    public int getScore() {
        return score;
    }

    public int getType() {
        return type;
    }

    public String getRemark() {
        return remark;
    }

    public String getResult() {
        return result;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public float getPercent() {
        return percent;
    }

    public float getAbsPercent() {
        return absPercent;
    }
}
