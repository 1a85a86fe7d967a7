/*
 * Serializable bean holding one module's configuration: an instance id, a name and code, the list
 * of its page configurations and a list of attribute configurations. Getters and setters read and
 * write the fields directly, with no checks or copying.
 */
package com.sylefen.saas_reconfiguration.modules.base.bean;

import java.io.Serializable;
import java.util.List;

public class AppModuleConfigVo implements Serializable{
	private static final long serialVersionUID = 2380718588999278014L;
	
	private long moduleInstId;
	private String moduleName;
	private String moduleCode;
	/**
	 * Holds the very list passed to the setter and stays null until one is set, so readers of the
	 * getter must allow for null.
	 */
	private List<AppModulePageConfigVo> modulePageConfgs;
	private List<AppAttributeConfigVo> attributes;
	
	public long getModuleInstId() {
		return moduleInstId;
	}
	public void setModuleInstId(long moduleInstId) {
		this.moduleInstId = moduleInstId;
	}
	public String getModuleName() {
		return moduleName;
	}
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	public String getModuleCode() {
		return moduleCode;
	}
	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}
	public List<AppModulePageConfigVo> getModulePageConfgs() {
		return modulePageConfgs;
	}
	public void setModulePageConfgs(List<AppModulePageConfigVo> modulePageConfgs) {
		this.modulePageConfgs = modulePageConfgs;
	}
	public List<AppAttributeConfigVo> getAttributes() {
		return attributes;
	}
	public void setAttributes(List<AppAttributeConfigVo> attributes) {
		this.attributes = attributes;
	}
	
}
