/*
 * A serializable question record with identity, text, scoring, media and selection-limit fields.
 * It also holds a list of ExamQuestionOptionVo options and a nested list of further ExamQuestionVo
 * objects, so a question can contain other questions to any depth. The accessors only store and
 * return values, with no checks. List getters hand back the stored reference, so a caller that
 * edits a returned list changes this object.
 */
package com.sylefen.saas_reconfiguration.modules.examination.bean;

import java.io.Serializable;
import java.util.List;

public class ExamQuestionVo implements Serializable {
    /**
     * A primitive long, so an unset id is 0, while parentId is a String that stays null until set.
     */
    private long id;
    // 父节点
    private String parentId;
    // 问题名称
    private String name;
    // 问题编码
    private String code;
    // 问题类型
    private int questionTypeId;
    // 问题描述
    private String description;
    // 问题内容
    private String content;
    // 知识值ID
    private String capabilityId;
    // 参考维度
    private String refrence;
    // 分值
    private int score;
    // 用户得分
    private String userScore;
    // 排序
    private String orderSeq;
    // 修改人
    private String modUser;
    // 修改时间
    private long modTime;
    // 状态
    private String state;
    /**
     * orgId and examQuestionResultId are Strings, while ExamSubmitBean and ExamPaperQuestionsVo
     * keep their result ids as long.
     */
    private String orgId;
    private String examQuestionResultId;
    // 问题类型
    private String quesType;
    //图片或视频地址
    private String url;

    /**
     * 多选的时候限制的选项个数
     */
    private int limitSelectCount;
    /**
     * 附加属性
     */
    private int limitSelect;

    //简答问题的答案
    private String result;

    /**
     * These accessors sit above the audioTime declaration, which Java allows because a field can
     * be used in a method body before it is declared.
     */
    public String getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(String audioTime) {
        this.audioTime = audioTime;
    }

    //音频时间
    private String audioTime;

    /**
     * Options stay null until set; code reading this list must handle null as well as empty.
     */
    private List<ExamQuestionOptionVo> examQuestionOptionVos;

    public List<ExamQuestionVo> getExamQuestionVos() {
        return examQuestionVos;
    }

    public void setExamQuestionVos(List<ExamQuestionVo> examQuestionVos) {
        this.examQuestionVos = examQuestionVos;
    }

    /**
     * Serializing this object also serializes both nested lists. That works only if their element
     * types are serializable too, and a deep nesting of questions gives an equally deep object
     * graph.
     */
    private List<ExamQuestionVo> examQuestionVos;

    // 关联问题套ID
    private long suitId;
    // 用户试卷答案状态
    private int eqrState;
    //是否进行排序
    private int inOrder;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getQuestionTypeId() {
        return questionTypeId;
    }

    public void setQuestionTypeId(int questionTypeId) {
        this.questionTypeId = questionTypeId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCapabilityId() {
        return capabilityId;
    }

    public void setCapabilityId(String capabilityId) {
        this.capabilityId = capabilityId;
    }

    public String getRefrence() {
        return refrence;
    }

    public void setRefrence(String refrence) {
        this.refrence = refrence;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * The user's score is kept as text while score is an int, so comparing them needs a parse,
     * which fails on an empty or non-numeric string.
     */
    public String getUserScore() {
        return userScore;
    }

    public void setUserScore(String userScore) {
        this.userScore = userScore;
    }

    public String getOrderSeq() {
        return orderSeq;
    }

    public void setOrderSeq(String orderSeq) {
        this.orderSeq = orderSeq;
    }

    public String getModUser() {
        return modUser;
    }

    public void setModUser(String modUser) {
        this.modUser = modUser;
    }

    public long getModTime() {
        return modTime;
    }

    public void setModTime(long modTime) {
        this.modTime = modTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getExamQuestionResultId() {
        return examQuestionResultId;
    }

    public void setExamQuestionResultId(String examQuestionResultId) {
        this.examQuestionResultId = examQuestionResultId;
    }

    public String getQuesType() {
        return quesType;
    }

    public void setQuesType(String quesType) {
        this.quesType = quesType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<ExamQuestionOptionVo> getExamQuestionOptionVos() {
        return examQuestionOptionVos;
    }

    public void setExamQuestionOptionVos(List<ExamQuestionOptionVo> examQuestionOptionVos) {
        this.examQuestionOptionVos = examQuestionOptionVos;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * A primitive long, so a question with no suit reads as 0.
     */
    public long getSuitId() {
        return suitId;
    }

    public void setSuitId(long suitId) {
        this.suitId = suitId;
    }

    public int getEqrState() {
        return eqrState;
    }

    public void setEqrState(int eqrState) {
        this.eqrState = eqrState;
    }

    public int getInOrder() {
        return inOrder;
    }

    public void setInOrder(int inOrder) {
        this.inOrder = inOrder;
    }

    /**
     * ExamSubmitBean.addUserAnswer(long, boolean, int) treats a limit of 0 or less as unlimited,
     * and this int is 0 when never set.
     */
    public int getLimitSelectCount() {
        return limitSelectCount;
    }

    public void setLimitSelectCount(int limitSelectCount) {
        this.limitSelectCount = limitSelectCount;
    }

    public int getLimitSelect() {
        return limitSelect;
    }

    public void setLimitSelect(int limitSelect) {
        this.limitSelect = limitSelect;
    }
}
