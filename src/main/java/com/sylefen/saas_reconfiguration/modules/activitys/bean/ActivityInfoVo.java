/*
 * Bean filled from the server's JSON, e.g. by JsonUtils.json2List in the activity list, and
 * Serializable so it can travel in an Intent or Bundle. Every field has a getter, and isPassed is
 * the only one with a setter, so it is the only value that can change after parsing.
 */
package com.sylefen.saas_reconfiguration.modules.activitys.bean;

import java.io.Serializable;

/**
 * 活动 (an activity, or the raffle offered by one): what lists and the detail screen show, and what
 * taking part opens: objType "KC" course / "KS" exam (of examType) / "H5" page (linkUrl), objId.
 */
public class ActivityInfoVo implements Serializable {
    private String activityId;
    private String activityName;
    private String activityImg;
    private String activityType;
    private long beginTime;
    private long endTime;
    private long attendTime;
    private int isPassed;
    private String objType;
    private String objId;
    private int examType;
    private String linkUrl;

    public String getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getActivityImg() {
        return activityImg;
    }

    public String getActivityType() {
        return activityType;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getAttendTime() {
        return attendTime;
    }

    public int getIsPassed() {
        return isPassed;
    }

    /**
     * The only setter; other screens that hold the same instance see the change, which is what
     * ActivitysActivity's onRestart redraw picks up.
     */
    public void setIsPassed(int isPassed) {
        this.isPassed = isPassed;
    }

    public String getObjType() {
        return objType;
    }

    public String getObjId() {
        return objId;
    }

    public int getExamType() {
        return examType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
