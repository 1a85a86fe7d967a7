/*
 * Serializable result linking one quality test paper to an evaluation result. It holds the overall
 * result id, paper id and exam result id, the score, start and finish times, and the level
 * reached. It also holds lists of CpCpqModelResultVo and CpCpqLevelItemVo. Each model result in
 * turn holds CpCpqComResultVo component results, so one instance carries a tree of paper, model
 * and component scores. Accessors pass values through unchecked.
 */
package com.sylefen.saas_reconfiguration.modules.study.evaluation_new.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 测评和素质测评试题  结果
 */

public class CpCpqExamRelationResultVo implements Serializable {
    /**
     * Fixed serialization version id; changing it breaks reading back instances serialized under
     * the old value.
     */
    private static final long serialVersionUID = -6655803203446026245L;
    /**
     * id
     */
    private String id;
    /**
     * 素质测评结果ID
     */
    private String cpqResultId;
    /**
     * 素质测评试题ID
     */
    private String cpqExamId;
    /**
     * 考试结果ID
     */
    private String examResultId;

    /**
     * Score held as text; it is null when absent.
     */
    private String score;
    /**
     * Start and finish times are longs whose unit these accessors do not fix; elapsed time is
     * finishTime minus startTime, so 1000 and 61000 give 60000 in that unit, and an unset field
     * reads 0.
     */
    private long startTime;
    private long finishTime;
    /**
     * 组织代码
     */
    private String orgId;
    /**
     * 状态
     */
    private int state;
    /**
     * 素质等级ID
     */
    private long cpqLevelId;
    /**
     * 素质等级说明ID
     */
    private long cpqLevelItemId;
    /**
     * 素质等级名称
     */
    private String cpqLevelName;
    private String cpqLevelCode;
    /**
     * 素质等级说明
     */
    private String cpqLevelDesc;
    /**
     * Model results for this paper, each holding its own component results; the list is null when
     * none were supplied.
     */
    private List<CpCpqModelResultVo> cpCpqModelResultVos;
    private List<CpCpqLevelItemVo> cpCpqLevelItemVos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCpqResultId() {
        return cpqResultId;
    }

    public void setCpqResultId(String cpqResultId) {
        this.cpqResultId = cpqResultId;
    }

    public String getCpqExamId() {
        return cpqExamId;
    }

    public void setCpqExamId(String cpqExamId) {
        this.cpqExamId = cpqExamId;
    }

    public String getExamResultId() {
        return examResultId;
    }

    public void setExamResultId(String examResultId) {
        this.examResultId = examResultId;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Returns 0, not null, when no level was set; cpqLevelItemId behaves the same way.
     */
    public long getCpqLevelId() {
        return cpqLevelId;
    }

    public void setCpqLevelId(long cpqLevelId) {
        this.cpqLevelId = cpqLevelId;
    }

    public long getCpqLevelItemId() {
        return cpqLevelItemId;
    }

    public void setCpqLevelItemId(long cpqLevelItemId) {
        this.cpqLevelItemId = cpqLevelItemId;
    }

    public String getCpqLevelName() {
        return cpqLevelName;
    }

    public void setCpqLevelName(String cpqLevelName) {
        this.cpqLevelName = cpqLevelName;
    }

    public String getCpqLevelCode() {
        return cpqLevelCode;
    }

    public void setCpqLevelCode(String cpqLevelCode) {
        this.cpqLevelCode = cpqLevelCode;
    }

    public String getCpqLevelDesc() {
        return cpqLevelDesc;
    }

    public void setCpqLevelDesc(String cpqLevelDesc) {
        this.cpqLevelDesc = cpqLevelDesc;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it are seen through this object.
     */
    public List<CpCpqModelResultVo> getCpCpqModelResultVos() {
        return cpCpqModelResultVos;
    }

    /**
     * Stores the given list reference without copying it; the same applies to
     * setCpCpqLevelItemVos.
     */
    public void setCpCpqModelResultVos(List<CpCpqModelResultVo> cpCpqModelResultVos) {
        this.cpCpqModelResultVos = cpCpqModelResultVos;
    }

    public List<CpCpqLevelItemVo> getCpCpqLevelItemVos() {
        return cpCpqLevelItemVos;
    }

    public void setCpCpqLevelItemVos(List<CpCpqLevelItemVo> cpCpqLevelItemVos) {
        this.cpCpqLevelItemVos = cpCpqLevelItemVos;
    }

}
