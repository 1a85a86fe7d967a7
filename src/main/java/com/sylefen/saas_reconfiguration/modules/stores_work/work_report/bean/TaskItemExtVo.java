/*
 * Holds one work report with getters only. MyPostReportActivity builds it from each element of the
 * list array and WorkReportDetailsActivity from the detail object, both through JsonUtils. The ids
 * are longs here, while WorkReportDetailsActivity takes taskitemid as a string extra.
 */
package com.sylefen.saas_reconfiguration.modules.stores_work.work_report.bean;

/**
 * 工作汇报: a report the user sent, as a task item (objId the task, taskItemId, taskItemUserId):
 * type 18 day / 19 week / 20 month, its title (itemDesc), when it was sent, whom to, state 4 when
 * recalled; the detail adds its content and the sender's name and avatar (sex 1 male, 2 female).
 */
public class TaskItemExtVo {
    private long taskItemId;
    private long taskItemUserId;
    private long objId;
    private long sendUser;
    private int type;
    private String itemDesc;
    /**
     * A raw long that WorkReportDetailsActivity formats with Utils.formatDate2.
     */
    private long sendTime;
    private int state;
    /**
     * One string, not a list; the detail screen puts it whole into its receivers line.
     */
    private String feedbackUsernames;
    private int sex;
    private String content;
    private String sendUserName;
    private String avatar;

    public long getTaskItemId() {
        return taskItemId;
    }

    public long getTaskItemUserId() {
        return taskItemUserId;
    }

    public long getObjId() {
        return objId;
    }

    public long getSendUser() {
        return sendUser;
    }

    public int getType() {
        return type;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public long getSendTime() {
        return sendTime;
    }

    public int getState() {
        return state;
    }

    public String getFeedbackUsernames() {
        return feedbackUsernames;
    }

    public int getSex() {
        return sex;
    }

    public String getContent() {
        return content;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public String getAvatar() {
        return avatar;
    }
}
