package com.sylefen.saas_reconfiguration.modules.activitys.bean;

import java.io.Serializable;

/**
 * 活动 (an activity, or the raffle offered by one): what lists and the detail screen show.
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

    public void setIsPassed(int isPassed) {
        this.isPassed = isPassed;
    }
}
