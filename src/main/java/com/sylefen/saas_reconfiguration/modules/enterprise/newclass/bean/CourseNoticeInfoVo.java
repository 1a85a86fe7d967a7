/*
 * Read-only notice data bound by ClassNotificationAdapter. noticeId is carried but is not shown in
 * the row.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean;

/**
 * A notice of a class: title, text, who published it and when (ms).
 */
public class CourseNoticeInfoVo {

    private long noticeId;
    private String title;
    private String content;
    private String publisher;
    /**
     * Milliseconds, formatted through Utils.format for display.
     */
    private long createTime;

    public long getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPublisher() {
        return publisher;
    }

    public long getCreateTime() {
        return createTime;
    }
}
