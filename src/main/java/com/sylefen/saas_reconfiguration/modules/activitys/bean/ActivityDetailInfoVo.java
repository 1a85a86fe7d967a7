/*
 * Extends the basic activity data with a description text and an integer stage, for the detail of
 * one activity.
 */
package com.sylefen.saas_reconfiguration.modules.activitys.bean;

/**
 * 活动的详细信息
 */
public class ActivityDetailInfoVo extends ActivityInfoVo {
    private String activitydesc;// 活动描述
    private int activityStage; // 活动的阶段

    public String getActivitydesc() {
        return activitydesc;
    }

    public void setActivitydesc(String activitydesc) {
        this.activitydesc = activitydesc;
    }

    public int getActivityStage() {
        return activityStage;
    }

    public void setActivityStage(int activityStage) {
        this.activityStage = activityStage;
    }

}
