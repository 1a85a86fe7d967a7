/*
 * Caches a user's exam progress in table scho_user_exam_cache. Each row ties the current user id,
 * an exam id and an order number to one ExamSubmitBean and the time spent. Both constructors read
 * the user id from SPUtils key "userid", defaulting to "". So a bean built before that value is
 * stored belongs to an empty user id. The static COLUMN_* strings are marked @Ignore so the ORM
 * does not map them; they spell the field names id, userId, examId and orderNo.
 */
package com.sylefen.saas_reconfiguration.modules.examination.bean;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;
import com.litesuits.orm.db.enums.Relation;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;

@Table("scho_user_exam_cache")
public class UserExamCacheBean {

    @Ignore
    public static String COLUMN_ID = "id";
    @Ignore
    public static String COLUMN_USERID = "userId";
    @Ignore
    public static String COLUMN_EXAMID = "examId";
    @Ignore
    public static String COLUMN_ORDERNO = "orderNo";

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long id;

    private String userId;

    private long examId;

    private int orderNo;

    /**
     * Time spent on the questions this orderNo covers, as total time after the question is
     * submitted.
     */
    private int costTime;//此oderNo涉及的题所用的时间，此题提交后用户在此题上共花费的时间

    /**
     * Keeps the given ExamSubmitBean reference itself, so later changes to that bean show in this
     * cache entry until it is saved.
     */
    public UserExamCacheBean(long examId, ExamSubmitBean examSubmitBean, int orderNo, int costTime) {
        this.examSubmitBean = examSubmitBean;
        this.examId = examId;
        this.orderNo = orderNo;
        this.userId = SPUtils.getString("userid", "");
        this.costTime = costTime;
    }

    /**
     * Leaves orderNo and costTime at 0 and examSubmitBean null, filling only the user and exam
     * ids.
     */
    public UserExamCacheBean(long examId) {
        this.userId = SPUtils.getString("userid", "");
        this.examId = examId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getExamId() {
        return examId;
    }

    public void setExamId(long examId) {
        this.examId = examId;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    @Mapping(Relation.OneToOne)
    //这里@Mapping注解最根本的是允许一个任意类作为实体的属性，而不会当成列处理
    private ExamSubmitBean examSubmitBean;


    public ExamSubmitBean getExamSubmitBean() {
        return examSubmitBean;
    }

    public void setExamSubmitBean(ExamSubmitBean examSubmitBean) {
        this.examSubmitBean = examSubmitBean;
    }

    public int getCostTime() {
        return costTime;
    }

    public void setCostTime(int costTime) {
        this.costTime = costTime;
    }
}
