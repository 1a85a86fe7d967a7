/*
 * Empty Serializable class holding only a fixed serialVersionUID.
 */
package com.sylefen.saas_reconfiguration.modules.study.evaluation.bean;

import java.io.Serializable;

/**
 * 测评试卷. EvaluationDetailActivity only declares a field of this type; nothing fills or reads it.
 */
public class ExamPaperVo implements Serializable {

    /**
     * Fixed, so serialized instances stay readable if fields are added.
     */
    private static final long serialVersionUID = 7731296601845526790L;
}
