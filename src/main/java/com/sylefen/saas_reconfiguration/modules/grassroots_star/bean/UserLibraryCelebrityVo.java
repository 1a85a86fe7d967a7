/*
 * Serializable value object that pairs a User with one organisation and that user's library
 * statistics: share, library and appraise counts, a coin count and a top flag. It only carries
 * data through plain getters and setters, with no checks or derived values. Callers fill it and
 * read it field by field.
 */
package com.sylefen.saas_reconfiguration.modules.grassroots_star.bean;

import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.User;

import java.io.Serializable;

public class UserLibraryCelebrityVo implements Serializable {

    private static final long serialVersionUID = -8848401705956710837L;

    /**
     * Primitive longs, so an id or orgId that is never set reads as 0 rather than null.
     */
    private long id;
    private long orgId;
    private User user;
    private long shareCount;
    /**
     * Held as a String while every other count here is a long, so numeric use needs parsing by the
     * caller.
     */
    private String coinCount;
    private long libraryCount;
    private long appraiseCount;
    /**
     * Kept as a raw int; the class attaches no meaning to its values.
     */
    private int topFlag;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getShareCount() {
        return shareCount;
    }

    public void setShareCount(long shareCount) {
        this.shareCount = shareCount;
    }

    public String getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(String coinCount) {
        this.coinCount = coinCount;
    }

    public long getLibraryCount() {
        return libraryCount;
    }

    public void setLibraryCount(long libraryCount) {
        this.libraryCount = libraryCount;
    }

    public long getAppraiseCount() {
        return appraiseCount;
    }

    public void setAppraiseCount(long appraiseCount) {
        this.appraiseCount = appraiseCount;
    }

    public int getTopFlag() {
        return topFlag;
    }

    public void setTopFlag(int topFlag) {
        this.topFlag = topFlag;
    }
}
