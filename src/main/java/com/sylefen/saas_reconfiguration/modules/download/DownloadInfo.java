/*
 * Database row for one download, mapped by xUtils to the download_info table with id as its key.
 * The course itself is not a column: getCourse and setCourse convert it to and from courseJson.
 * Each getCourse therefore returns a new object, and changes to it last only after setCourse and a
 * save, which is what recordCourseState does.
 */
package com.sylefen.saas_reconfiguration.modules.download;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.modules.course.bean.CourseVo;

import java.util.Date;

/**
 * One course download of one user in one org. status: 0 downloading, 1 done, 2 paused,
 * 3 failed. The course is kept as JSON so the offline list can open it.
 */
@Table(name = "download_info")
public class DownloadInfo {

    /**
     * No setter exists in this class; the value comes from the database layer.
     */
    @Id(column = "id")
    private long id;
    private String userId;
    private String orgId;
    private String courseId;
    /**
     * Serialised CourseVo, the only copy of the course kept in this row.
     */
    private String courseJson;
    private String url;
    private String fileName;
    private String suffix;
    private String storePath;
    private String folder;
    private float progress;
    private long currSize;
    private long fileSize;
    private int status;
    private Date createTime;

    /** The download's key in DownloadService and in DownloadEvent: the course id. */
    public String getTag() {
        // Rows for the same course share one tag, even when they belong to different users or
        // orgs.
        return courseId;
    }

    public long getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public CourseVo getCourse() {
        // Parses courseJson on every call and returns a new object; edits to it are lost unless
        // passed back through setCourse.
        return JsonUtils.jsonToObject(courseJson, CourseVo.class);
    }

    public void setCourse(CourseVo course) {
        // Replaces the whole stored JSON; the row still has to be saved for the change to last.
        this.courseJson = JsonUtils.objectToJson(course);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getStorePath() {
        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public long getCurrSize() {
        return currSize;
    }

    public void setCurrSize(long currSize) {
        this.currSize = currSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
