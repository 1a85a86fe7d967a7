/*
 * Serializable result for one quality model within a paper result. It holds the model's id, name,
 * code and description, its score, the level reached with its description, the organisation id,
 * and lists of CpCpqComResultVo component results and CpCpqLevelItemVo entries. Accessors store
 * and return values without checks or copies, so omitted fields are null, or 0 for numbers.
 */
package com.sylefen.saas_reconfiguration.modules.study.evaluation_new.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 素质模型  结果
 */

public class CpCpqModelResultVo implements Serializable {
    /**
     * Fixed serialization version id; changing it breaks reading back instances serialized under
     * the old value.
     */
    private static final long serialVersionUID = 2201702052289276846L;
    /**
     * id
     */
    private String id;
    /**
     * 素质测评试题结果ID
     */
    private String cpqExamResultId;
    /**
     * 素质模型ID
     */
    private String cpqModelId;
    /**
     * 素质模型名称
     */
    private String cpqModelName;
    /**
     * 素质模型代码
     */
    private String cpqModelCode;
    /**
     * 素质模型描述
     */
    private String cpqModelDesc;
    /**
     * 分数
     */
    private String score;
    /**
     * 组织ID
     */
    private String orgIdb;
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
    /**
     * 素质等级代码
     */
    private String cpqLevelCode;
    /**
     * 素质等级说明
     */
    private String cpqLevelDesc;
    /**
     * Component results belonging to this model; the list is null when the source sends none.
     */
    private List<CpCpqComResultVo> cpCpqComResultVos;
    private List<CpCpqLevelItemVo> cpCpqLevelItemVos;

    /**
     * id is a String here, while CpCpqComResultVo keeps cpqModelResultId as a long, so comparing
     * the two needs a conversion.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCpqExamResultId() {
        return cpqExamResultId;
    }

    public void setCpqExamResultId(String cpqExamResultId) {
        this.cpqExamResultId = cpqExamResultId;
    }

    public String getCpqModelId() {
        return cpqModelId;
    }

    public void setCpqModelId(String cpqModelId) {
        this.cpqModelId = cpqModelId;
    }

    public String getCpqModelName() {
        return cpqModelName;
    }

    public void setCpqModelName(String cpqModelName) {
        this.cpqModelName = cpqModelName;
    }

    public String getCpqModelCode() {
        return cpqModelCode;
    }

    public void setCpqModelCode(String cpqModelCode) {
        this.cpqModelCode = cpqModelCode;
    }

    public String getCpqModelDesc() {
        return cpqModelDesc;
    }

    public void setCpqModelDesc(String cpqModelDesc) {
        this.cpqModelDesc = cpqModelDesc;
    }

    /**
     * The score stays text, so numeric comparison requires parsing it first.
     */
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * The organisation id lives under the name orgIdb here, unlike orgId in the other two result
     * types, so mapping by field name expects the key orgIdb.
     */
    public String getOrgIdb() {
        return orgIdb;
    }

    public void setOrgIdb(String orgIdb) {
        this.orgIdb = orgIdb;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Primitive long, so it reads 0 rather than null when no level was set.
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
     * Returns the live list, so a caller's changes to it show through this object.
     */
    public List<CpCpqComResultVo> getCpCpqComResultVos() {
        return cpCpqComResultVos;
    }

    /**
     * Keeps the caller's reference without copying it.
     */
    public void setCpCpqComResultVos(List<CpCpqComResultVo> cpCpqComResultVos) {
        this.cpCpqComResultVos = cpCpqComResultVos;
    }

    public List<CpCpqLevelItemVo> getCpCpqLevelItemVos() {
        return cpCpqLevelItemVos;
    }

    public void setCpCpqLevelItemVos(List<CpCpqLevelItemVo> cpCpqLevelItemVos) {
        this.cpCpqLevelItemVos = cpCpqLevelItemVos;
    }

}
