/*
 * Serializable result for one quality component within a model result: component id, name, code
 * and description, its score, the level reached with its description, and a list of
 * CpCpqLevelItemVo entries. CpCpqModelResultVo holds a list of these. Accessors store and return
 * values as given, with no checks or copies. Any field the source omits is null, or 0 for numbers.
 */
package com.sylefen.saas_reconfiguration.modules.study.evaluation_new.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 素质组件   结果
 */

public class CpCpqComResultVo implements Serializable {
    /**
     * Fixed version id; changing it makes instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1999840685573959758L;
    /**
     * Id
     */
    private String id;
    /**
     * 素质模型结果ID
     */
    private long cpqModelResultId;
    /**
     * 素质组件主键
     */
    private long cpqComId;
    /**
     * 素质组件名称
     */
    private String cpqComName;
    /**
     * 素质组件代码
     */
    private String cpqComCode;
    private String cpqComMark;
    /**
     * 素质组件描述
     */
    private String cpqComDesc;
    /**
     * 组件得分
     */
    private String score;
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
     * 素质等级
     */
    private String cpqLevelName;
    private String cpqLevelCode;
    /**
     * 素质等级说明
     */
    private String cpqLevelDesc;
    private List<CpCpqLevelItemVo> cpCpqLevelItemVos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Primitive long, so an omitted value reads as 0 rather than null; the same holds for cpqComId
     * and both level ids.
     */
    public long getCpqModelResultId() {
        return cpqModelResultId;
    }

    public void setCpqModelResultId(long cpqModelResultId) {
        this.cpqModelResultId = cpqModelResultId;
    }

    public long getCpqComId() {
        return cpqComId;
    }

    public void setCpqComId(long cpqComId) {
        this.cpqComId = cpqComId;
    }

    public String getCpqComName() {
        return cpqComName;
    }

    public void setCpqComName(String cpqComName) {
        this.cpqComName = cpqComName;
    }

    public String getCpqComCode() {
        return cpqComCode;
    }

    public void setCpqComCode(String cpqComCode) {
        this.cpqComCode = cpqComCode;
    }

    public String getCpqComMark() {
        return cpqComMark;
    }

    public void setCpqComMark(String cpqComMark) {
        this.cpqComMark = cpqComMark;
    }

    public String getCpqComDesc() {
        return cpqComDesc;
    }

    public void setCpqComDesc(String cpqComDesc) {
        this.cpqComDesc = cpqComDesc;
    }

    /**
     * The score is held as text, so numeric use, such as comparing 85.5 with 90, requires parsing
     * it first.
     */
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /**
     * Reads 0 when no state was set.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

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
     * Returns the stored list itself, which may be null, so changes made by a caller show through
     * this object.
     */
    public List<CpCpqLevelItemVo> getCpCpqLevelItemVos() {
        return cpCpqLevelItemVos;
    }

    /**
     * Keeps the caller's list reference without copying it.
     */
    public void setCpCpqLevelItemVos(List<CpCpqLevelItemVo> cpCpqLevelItemVos) {
        this.cpCpqLevelItemVos = cpCpqLevelItemVos;
    }

}
