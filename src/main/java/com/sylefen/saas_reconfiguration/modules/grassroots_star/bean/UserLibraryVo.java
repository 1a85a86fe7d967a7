/*
 * Serializable summary of one library item, such as a list row would need: id, title, type, small
 * icon, like, view and coin counts, a top flag, timestamps, the creator, classification objects
 * and a state int. It holds data only, through plain getters and setters with no checks. Compared
 * with UserLibraryDetailVo it names its counters viewNum and coinNum, keeps coinNum as a long, and
 * adds state.
 */
package com.sylefen.saas_reconfiguration.modules.grassroots_star.bean;

import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.User;

import java.io.Serializable;
import java.util.List;

public class UserLibraryVo implements Serializable {

    private static final long serialVersionUID = 8671372388789913693L;

    /**
     * Primitive fields default to 0 or false when unset, so an absent count cannot be told apart
     * from a real 0.
     */
    private long libraryId;
    private String title;
    private long resTypeId;
    private String resTypeName;
    private String smallIcon;
    private long appraiseNum;
    private long viewNum;
    /**
     * A long here, while the detail object keeps its coin figure as a String.
     */
    private long coinNum;
    private int topFlag;
    private long pubTime;
    private long createDate;
    private User creator;
    /**
     * A list of classification objects rather than bare id strings, and null until set.
     */
    private List<UserLibraryClassifyVo> classifyList;
    /**
     * Raw int; no values are defined in this class.
     */
    private int state;

    public long getLibraryId() {
        return libraryId;
    }

    public void setLibraryId(long libraryId) {
        this.libraryId = libraryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getResTypeId() {
        return resTypeId;
    }

    public void setResTypeId(long resTypeId) {
        this.resTypeId = resTypeId;
    }

    public String getResTypeName() {
        return resTypeName;
    }

    public void setResTypeName(String resTypeName) {
        this.resTypeName = resTypeName;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(String smallIcon) {
        this.smallIcon = smallIcon;
    }

    public long getAppraiseNum() {
        return appraiseNum;
    }

    public void setAppraiseNum(long appraiseNum) {
        this.appraiseNum = appraiseNum;
    }

    public long getViewNum() {
        return viewNum;
    }

    public void setViewNum(long viewNum) {
        this.viewNum = viewNum;
    }

    public long getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(long coinNum) {
        this.coinNum = coinNum;
    }

    public int getTopFlag() {
        return topFlag;
    }

    public void setTopFlag(int topFlag) {
        this.topFlag = topFlag;
    }

    public long getPubTime() {
        return pubTime;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    /**
     * Returns the live list, so edits through it change this object, and it may be null.
     */
    public List<UserLibraryClassifyVo> getClassifyList() {
        return classifyList;
    }

    public void setClassifyList(List<UserLibraryClassifyVo> classifyList) {
        this.classifyList = classifyList;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
