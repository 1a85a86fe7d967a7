/*
 * Question data that moves between screens. Because it implements Serializable,
 * ClassQuestionAdapter can put it in an Intent, and its fields, user included, travel with it.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A question asked in a class: title, text with emoji codes, pictures, when (ms), its author and how
 * many answers it has.
 */
public class QuestionVo implements Serializable {

    private long subjectId;
    private String title;
    private String content;
    private long createDate;
    /**
     * May be null, in which case the adapter counts zero pictures.
     */
    private ArrayList<String> imgURLs;
    /**
     * May be null, in which case the adapter skips the author fields.
     */
    private User user;
    /**
     * Shown as the question's answer count.
     */
    private int commentCount;

    public long getSubjectId() {
        return subjectId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreateDate() {
        return createDate;
    }

    public ArrayList<String> getImgURLs() {
        return imgURLs;
    }

    public User getUser() {
        return user;
    }

    public int getCommentCount() {
        return commentCount;
    }
}
