package com.sylefen.saas_reconfiguration.modules.circle.bean;

import java.io.Serializable;

/**
 * The author of a topic, as the topic detail carries it. AwardActivity reads the same members from
 * whatever author object it is handed.
 */
public class CircleUserVo implements Serializable {

    private String userId;
    private String nickName;
    private String avasterURL;
    private int sex;

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvasterURL() {
        return avasterURL;
    }

    public int getSex() {
        return sex;
    }
}
