/*
 * Holds one competency name, read-only. Serializable so it can be put in an Intent extra.
 */
package com.sylefen.saas_reconfiguration.modules.study.bean;

import java.io.Serializable;

/**
 * A competency a course trains.
 */
public class CompyVo implements Serializable {

	private String competencyName;

	public String getCompetencyName() {
		return competencyName;
	}
}
