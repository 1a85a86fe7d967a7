package com.sylefen.saas_reconfiguration.modules.examination.bean;

import java.util.List;

/**
 * A paper as the backend answers it: flag, msg and the questions.
 */
public class ExamBaseBean {

    private boolean flag;
    private String msg;
    private List<ExamPaperQuestionsVo> result;

    public boolean isFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public List<ExamPaperQuestionsVo> getResult() {
        return result;
    }
}
