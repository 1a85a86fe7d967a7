/*
 * Reads and deletes a user's cached exam answers in a LiteOrm cascade database. getDB opens it
 * lazily and holds it in shared static state. The two queries select rows by the signed-in user id
 * from SPUtils and by the exam id.
 */
package com.sylefen.saas_reconfiguration.commonUtils;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.sylefen.saas_reconfiguration.modules.base.SaasApplication;
import com.sylefen.saas_reconfiguration.modules.examination.bean.UserExamCacheBean;

import java.util.ArrayList;

/**
 * The exam cache (LiteOrm, cascade): the answers a user has given in an exam not yet handed in, one
 * UserExamCacheBean per question with its ExamSubmitBean, kept per user ("userid") and exam.
 */
public class LiteDBUtils {

    /**
     * The database file name; changing it leaves the old answers behind in the old file.
     */
    private static final String DB_NAME = "scho_exam_cache.db";

    /**
     * Shared by all callers; getDB replaces it when the application object changes.
     */
    private static LiteOrm db;
    private static SaasApplication owner;

    /** The cascade instance, opened on first use (again when the application has changed). */
    public static synchronized LiteOrm getDB() {
        // synchronized so that two threads asking at once never open two instances.
        if (db == null || owner != SaasApplication._app) {
            owner = SaasApplication._app;
            db = LiteOrm.newCascadeInstance(owner, DB_NAME);
        }
        return db;
    }

    /** The signed-in user's cached answers of the exam, each with its ExamSubmitBean. */
    public static ArrayList<UserExamCacheBean> getUserExamCache(long examId) {
        // The cascade query also loads each row's related ExamSubmitBean. The user id is read from
        // the "userid" setting at call time.
        return getDB().cascade().query(new QueryBuilder<UserExamCacheBean>(UserExamCacheBean.class)
                .where(UserExamCacheBean.COLUMN_USERID + "=? AND " + UserExamCacheBean.COLUMN_EXAMID + "=?",
                        SPUtils.getString("userid", ""), examId));
    }

    /** Drops the signed-in user's cached answers of the exam. */
    public static void deleteExamCachce(long examId) {
        // The cascade delete also removes the related submit rows, keyed the same way as the
        // query.
        getDB().cascade().delete(new WhereBuilder(UserExamCacheBean.class)
                .where(UserExamCacheBean.COLUMN_USERID + "=? AND " + UserExamCacheBean.COLUMN_EXAMID + "=?",
                        SPUtils.getString("userid", ""), examId));
    }
}
