/*
 * Serializable value object pairing a login way code with its display name; AppSpecialConfigVo
 * keeps a list of these as its login way entries.
 */
package com.sylefen.saas_reconfiguration.modules.login.bean;

import java.io.Serializable;

public class AppLoginWayConfigVo implements Serializable {
	private String		loginWayCode;
	private String		loginWayName;
	
	public String getLoginWayCode() {
		return loginWayCode;
	}
	public void setLoginWayCode(String loginWayCode) {
		this.loginWayCode = loginWayCode;
	}
	public String getLoginWayName() {
		return loginWayName;
	}
	public void setLoginWayName(String loginWayName) {
		this.loginWayName = loginWayName;
	}
	
}
