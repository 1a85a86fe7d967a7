/*
 * A read-only holder for one user's study statistics, with getters only; being Serializable lets
 * it be passed between screens whole. The int counts default to 0 and the strings to null when no
 * value is filled in, so a screen reading it should expect zeros and nulls.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.bean;

import java.io.Serializable;

/**
 * 学习统计 of the signed-in user: days and minutes studied and the share of colleagues beaten;
 * courses studied, commented and the likes those comments got; modules (闯关) joined with their
 * stars and score; topics joined, replied and liked; the study level and the page to share.
 */
public class StudyStasticVo implements Serializable {

    private String userRealName;
    private String avatarURL;
    /** 1 male, 2 female (the default avatar's kind). */
    private int gender;
    /**
     * A whole percent stored as an int, so no fraction is kept.
     */
    private int beatingPercent;
    private int daysOnCount;
    private int minutesOnCount;
    private int courseOnCount;
    private int courseCommentOnCount;
    private int courseAwasomedOnCount;
    private int questOnCount;
    private int questStarOnCount;
    private int questScoreOnCount;
    private int subjectOnCount;
    private int subjectCommentOnCount;
    private int subjectAwasomedOnCount;
    /**
     * The study level as a plain number; nothing in this class limits its range.
     */
    private int level;
    /**
     * The address of the page to share; it is null if none is given.
     */
    private String shareUrl;

    public String getUserRealName() {
        return userRealName;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public int getGender() {
        return gender;
    }

    public int getBeatingPercent() {
        return beatingPercent;
    }

    public int getDaysOnCount() {
        return daysOnCount;
    }

    public int getMinutesOnCount() {
        return minutesOnCount;
    }

    public int getCourseOnCount() {
        return courseOnCount;
    }

    public int getCourseCommentOnCount() {
        return courseCommentOnCount;
    }

    public int getCourseAwasomedOnCount() {
        return courseAwasomedOnCount;
    }

    public int getQuestOnCount() {
        return questOnCount;
    }

    public int getQuestStarOnCount() {
        return questStarOnCount;
    }

    public int getQuestScoreOnCount() {
        return questScoreOnCount;
    }

    public int getSubjectOnCount() {
        return subjectOnCount;
    }

    public int getSubjectCommentOnCount() {
        return subjectCommentOnCount;
    }

    public int getSubjectAwasomedOnCount() {
        return subjectAwasomedOnCount;
    }

    public int getLevel() {
        return level;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
