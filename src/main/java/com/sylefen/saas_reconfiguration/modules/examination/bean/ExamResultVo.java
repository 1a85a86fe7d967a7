/*
 * Carries the outcome of one submitted attempt together with the exam's analysis codes, so one
 * object holds both the score and the rule it is compared with.
 */
package com.sylefen.saas_reconfiguration.modules.examination.bean;

/**
 * One handed-in attempt: state 2 once scored, the score, whether it passed, the time used (seconds),
 * the exam's analysis rules, and how many users finished the exam.
 */
public class ExamResultVo {

    private long examResultId;
    private int state;
    private int score;
    private boolean passed;
    private int usedTime;
    private int analFlag;
    private int analSymbol;
    private int analScore;
    /**
     * Integer rather than int, so an absent count stays null instead of reading as 0; unboxing it
     * without a check would throw.
     */
    private Integer finishedUserCount;

    public long getExamResultId() {
        return examResultId;
    }

    public int getState() {
        return state;
    }

    public int getScore() {
        return score;
    }

    public boolean isPassed() {
        return passed;
    }

    public int getUsedTime() {
        return usedTime;
    }

    public int getAnalFlag() {
        return analFlag;
    }

    public int getAnalSymbol() {
        return analSymbol;
    }

    public int getAnalScore() {
        return analScore;
    }

    public Integer getFinishedUserCount() {
        return finishedUserCount;
    }
}
