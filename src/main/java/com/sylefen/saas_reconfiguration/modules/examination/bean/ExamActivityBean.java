/*
 * Carries one exam's start-page data and rule codes as read-only fields. It is Serializable, so
 * the whole exam can be passed between screens in an Intent or Bundle.
 */
package com.sylefen.saas_reconfiguration.modules.examination.bean;

import java.io.Serializable;

/**
 * An exam (survey, vote, evaluation) as its start page shows it: name, description, time allowed
 * (totalTime, seconds), pass and total score, how often the user took it and how many finished it,
 * and its rules: random option order (needRandomOption 2), analysis (analFlag 1 none / 2 allowed when
 * analSymbol 1 score &gt;= analScore or 2 score &lt;= analScore).
 */
public class ExamActivityBean implements Serializable {

    /**
     * The id is a long, while the codes and counts are plain ints, which read as 0 when nothing
     * sets them.
     */
    private long id;
    private String name;
    private String description;
    private int totalTime;
    private int passScore;
    private int totalScore;
    private int userJoinedCount;
    private int finishedUserCount;
    private String descImg;
    private int needRandomOption;
    /**
     * The analysis rule is kept as three raw codes. This class only carries them and leaves
     * comparing a score with analScore to its readers.
     */
    private int analFlag;
    private int analSymbol;
    private int analScore;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getPassScore() {
        return passScore;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public int getUserJoinedCount() {
        return userJoinedCount;
    }

    public int getFinishedUserCount() {
        return finishedUserCount;
    }

    public String getDescImg() {
        return descImg;
    }

    public int getNeedRandomOption() {
        return needRandomOption;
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
}
