/*
 * A row of the xUtils table "subject_invite", keyed by the long id column, holding the id of the
 * user the invitation belongs to.
 */
package com.sylefen.saas_reconfiguration.bdpush.Event;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A topic invitation pushed to a user, kept until read: the red point count.
 */
@Table(name = "subject_invite")
public class SubjectInviteEvent {

    @Id(column = "id")
    private long id;
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
