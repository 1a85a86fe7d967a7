/*
 * Row type for the xUtils database table data_offline, with one record per libraryId that holds a
 * read time and a send-state integer. It is Serializable, and it keeps no logic beyond getters and
 * setters.
 */
package com.sylefen.saas_reconfiguration.modules.grassroots_star.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "data_offline")
public class OffLineLibrary implements Serializable {

    private static final long serialVersionUID = 2409785006927193133L;

    @Id(column = "libraryId")
    private Long libraryId;
    private Long readTime;
    private int sendState;//发送状态

    public Long getLibraryId() {
        return libraryId;
    }

    public void setLibraryId(Long libraryId) {
        this.libraryId = libraryId;
    }

    public Long getReadTime() {
        return readTime;
    }

    public void setReadTime(Long readTime) {
        this.readTime = readTime;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }
}
