/*
 * Holds one user's comprehensive-evaluation result as plain mutable fields with getters and
 * setters. It implements Serializable, so the result screen can receive it as an Intent extra and
 * read it back with getSerializableExtra. Besides the model header data (id, name, code, level
 * code, name and description), it carries the per-exam answer results and the model's level bands.
 * The result screen uses those to place the score on a progress bar and to fill its list.
 */
package com.sylefen.saas_reconfiguration.modules.study.evaluation_new.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 综合评定vo
 */
public class CpCpqResultVo implements Serializable {
	/**
	 * Fixed serialVersionUID: a serialized instance only deserializes into a class declaring the
	 * same value, so changing it breaks reading objects written with the old one.
	 */
	private static final long	serialVersionUID	= -1112131557190957361L;

	private String		id;
	private String		userId;
	private long		cpqId;
	private String		cpqName;
	private String		cpqCode;
	private String		cpqDesc;
	/**
	 * Kept as text, unlike avgScore, which is an int, so any numeric use has to parse it first.
	 */
	private String		score;						// 得分
	private long		startTime;
	private long		finishTime;
	private String		orgId;
    private String      cpqLevelCode;               //所得模型等级码
    private String      cpqLevelName;               //所得模型等级名称
    private String      cpqLevelDesc;               //等级描述

    /**
     * The result screen reads only element 0 of this list, taking its score and its per-model
     * results. A null or empty list therefore makes that screen throw.
     */
    private List<CpCpqExamRelationResultVo> cpCpqExamRelationResultVos;//模型试卷关联答卷结果表VOS
    /**
     * Level bands, each with min and max score strings. The result screen treats list order as
     * band order on the progress bar. When this is null or empty, it skips the bar, the radar
     * chart and the list.
     */
    private List<CpCpqLevelItemVo>          cpCpqLevelItemVos; //模型等级级差表Vo

	/**
	 * Shown next to the user's own score on the result screen.
	 */
	private int			avgScore;					// 平均分
	private int			state;
	private long		cpqLevelId;					// 等级表ID
	private long		cpqLevelItemId;				// 所得等级ID
	private int			comType;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public long getCpqId()
	{
		return cpqId;
	}

	public void setCpqId(long cpqId)
	{
		this.cpqId = cpqId;
	}

	public String getCpqName()
	{
		return cpqName;
	}

	public void setCpqName(String cpqName)
	{
		this.cpqName = cpqName;
	}

	public String getCpqCode()
	{
		return cpqCode;
	}

	public void setCpqCode(String cpqCode)
	{
		this.cpqCode = cpqCode;
	}

	public String getCpqDesc()
	{
		return cpqDesc;
	}

	public void setCpqDesc(String cpqDesc)
	{
		this.cpqDesc = cpqDesc;
	}

	public String getScore()
	{
		return score;
	}

	public void setScore(String score)
	{
		this.score = score;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public long getFinishTime()
	{
		return finishTime;
	}

	public void setFinishTime(long finishTime)
	{
		this.finishTime = finishTime;
	}

	public String getOrgId()
	{
		return orgId;
	}

	public void setOrgId(String orgId)
	{
		this.orgId = orgId;
	}

	public int getAvgScore()
	{
		return avgScore;
	}

	public void setAvgScore(int avgScore)
	{
		this.avgScore = avgScore;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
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

    public List<CpCpqExamRelationResultVo> getCpCpqExamRelationResultVos() {
		return cpCpqExamRelationResultVos;
	}

	public void setCpCpqExamRelationResultVos(List<CpCpqExamRelationResultVo> cpCpqExamRelationResultVos) {
		this.cpCpqExamRelationResultVos = cpCpqExamRelationResultVos;
	}

	public int getComType() {
		return comType;
	}

	public void setComType(int comType) {
		this.comType = comType;
	}

	public List<CpCpqLevelItemVo> getCpCpqLevelItemVos() {
		return cpCpqLevelItemVos;
	}

	public void setCpCpqLevelItemVos(List<CpCpqLevelItemVo> cpCpqLevelItemVos) {
		this.cpCpqLevelItemVos = cpCpqLevelItemVos;
	}
}
