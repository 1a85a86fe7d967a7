/*
 * Records one answer, mapped by the ORM to table scho_exam_submit_bean with an auto-increment id.
 * It holds the result id, time used, group and problem ids, free-text result and chosen option
 * ids. The userAnswer set is the working state: each addUserAnswer call updates it and then
 * rebuilds optionIds and optionResults from it. So after a call that changes the set, both arrays
 * mirror it. setOptionIds and setOptionResults do not touch the set, so the next addUserAnswer
 * overwrites what they stored.
 */
package com.sylefen.saas_reconfiguration.modules.examination.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.util.HashSet;

@Table("scho_exam_submit_bean")
public class ExamSubmitBean {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    int id;
    //答题的id
    long examResultId;
    int usedTime;
    long groupId;
    long probId;
    String probResult;
    Long[] optionIds;
    String[] optionResults;
    int questionTypeId;
    /**
     * Working selection set; the add methods assume it is non-null, which the constructor
     * guarantees unless setUserAnswer(null) is called.
     */
    HashSet<Long> userAnswer;

    //添加当前用户选择的答案的id（多选时再次选择同一项则取消）
    //第二个参数代表是不是单选
    public void addUserAnswer(long id, boolean isSingle) {
        // Single choice replaces the whole selection. With set {4, 9}, choosing 7 leaves exactly
        // {7}.
        if (isSingle) {
            userAnswer.clear();
            userAnswer.add(id);
        } else {
            //代表不是单选
            //判断当前答案的id是否在集合中存在，如果存在代表多选之后取消了选择
            //如果没有则代表选择了某个多选项
            if (userAnswer.contains(id)) {
                userAnswer.remove(id);
            } else {
                userAnswer.add(id);
            }
        }
        // HashSet has no defined iteration order, so optionIds need not follow click order;
        // picking 7 then 3 may give [3, 7] or [7, 3].
        optionIds = userAnswer.toArray(new Long[0]);
        // optionResults[i] is the decimal text of optionIds[i], so {3, 5} gives ["3", "5"] at
        // matching indexes.
        optionResults = new String[optionIds.length];
        for (int i = 0; i < optionIds.length; i++) {
            optionResults[i] = optionIds[i] + "";
        }
    }

    //添加当前用户选择的答案的id（多选时再次选择同一项则取消）
    //第二个参数代表是不是单选，第三个参数代表限制最大选项个数
    //超过限制最大选项个数时返回false
    public boolean addUserAnswer(long id, boolean isSingle, int maxSelectCount) {

        if (isSingle) {
            userAnswer.clear();
            userAnswer.add(id);
        } else {
            //代表不是单选
            //判断当前答案的id是否在集合中存在，如果存在代表多选之后取消了选择
            //如果没有则代表选择了某个多选项
            if (userAnswer.contains(id)) {
                userAnswer.remove(id);
            } else {
                // The limit applies only when adding a new id to a multi-choice answer, and 0 or
                // less means no limit. With limit 2 and set {4, 9}, choosing 5 returns false and
                // leaves the set and arrays unchanged. Tapping 4 still removes it.
                if (maxSelectCount > 0) {
                    if (userAnswer.size() >= maxSelectCount) {
                        return false;
                    }
                }
                userAnswer.add(id);
            }
        }
        optionIds = userAnswer.toArray(new Long[0]);
        optionResults = new String[optionIds.length];
        for (int i = 0; i < optionIds.length; i++) {
            optionResults[i] = optionIds[i] + "";
        }
        return true;
    }

    public HashSet<Long> getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(HashSet<Long> userAnswer) {
        this.userAnswer = userAnswer;
    }

    /**
     * optionIds and optionResults stay null until the first addUserAnswer or setter call; id and
     * questionTypeId start at 0.
     */
    public ExamSubmitBean(long examResultId, int usedTime) {
        this.examResultId = examResultId;
        this.usedTime = usedTime;
        userAnswer = new HashSet<>();
        groupId = 0;
        probId = 0;
        probResult = "";
    }


    public long getExamResultId() {
        return examResultId;
    }

    public void setExamResultId(long examResultId) {
        this.examResultId = examResultId;
    }

    public int getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(int usedTime) {
        this.usedTime = usedTime;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getProbId() {
        return probId;
    }

    public void setProbId(long probId) {
        this.probId = probId;
    }

    public String getProbResult() {
        return probResult;
    }

    public void setProbResult(String probResult) {
        this.probResult = probResult;
    }

    public Long[] getOptionIds() {
        return optionIds;
    }

    /**
     * Stores the given array itself; calling it with no arguments stores an empty array rather
     * than null.
     */
    public void setOptionIds(Long... optionIds) {
        this.optionIds = optionIds;
    }

    public String[] getOptionResults() {
        return optionResults;
    }

    public void setOptionResults(String... optionResults) {
        this.optionResults = optionResults;
    }

    public int getQuestionTypeId() {
        return questionTypeId;
    }

    public void setQuestionTypeId(int questionTypeId) {
        this.questionTypeId = questionTypeId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Labels are appended without separators. Problem 12, type 2, empty result and ids 3 and 5
        // print as "{proId:12questionTypeId:2probResult:optionIds:[3,5,]}".
        StringBuilder builder = new StringBuilder();
        builder
                .append("{")
                .append("proId:")
                .append(getProbId())
                .append("questionTypeId:")
                .append(getQuestionTypeId())
                .append("probResult:")
                .append(getProbResult())
                .append("optionIds:[");

        // Each id is followed by a comma, so ids 3 and 5 print as "optionIds:[3,5,]"; with no ids
        // set yet it prints "optionIds:[]".
        Long[] ids = getOptionIds();
        if (ids != null) {
            for (long id : ids) {
                builder.append(id).append(",");
            }
        }
        builder.append("]");

        builder.append("}");
        return builder.toString();
    }
}
