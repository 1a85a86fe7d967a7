/*
 * Serializable value object pairing a register way code with its display name; AppSpecialConfigVo
 * keeps a list of these as its register way entries.
 */
package com.sylefen.saas_reconfiguration.modules.login.bean;

import java.io.Serializable;

public class AppRegisterWayConfigVo implements Serializable {
	private String		registerWayCode;
	private String		registerWayName;
	public String getRegisterWayCode() {
		return registerWayCode;
	}
	public void setRegisterWayCode(String registerWayCode) {
		this.registerWayCode = registerWayCode;
	}
	public String getRegisterWayName() {
		return registerWayName;
	}
	public void setRegisterWayName(String registerWayName) {
		this.registerWayName = registerWayName;
	}
	
}
