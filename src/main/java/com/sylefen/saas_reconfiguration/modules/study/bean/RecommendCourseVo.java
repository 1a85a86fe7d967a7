package com.sylefen.saas_reconfiguration.modules.study.bean;

import java.io.Serializable;

/**
 * A course recommended beside another.
 */
public class RecommendCourseVo implements Serializable {
}
