/*
 * Serializable bean for one page within a module: an instance id, name and code, the page's item
 * configurations and its attribute configurations, all read and written directly through getters
 * and setters.
 */
package com.sylefen.saas_reconfiguration.modules.base.bean;

import java.io.Serializable;
import java.util.List;

public class AppModulePageConfigVo implements Serializable{
	private static final long serialVersionUID = -5282518700305897056L;
	
	/**
	 * A primitive long, so a page whose id was never set reads as 0 rather than null.
	 */
	private long pageInstI;
	private String pageName;
	private String pageCode;
	/**
	 * Null until the setter runs; the setter keeps the given list itself rather than a copy.
	 */
	private List<AppModulePageItemConfigVo> modulePageItemConfgs;
	private List<AppAttributeConfigVo> attributes;
	
	public long getPageInstI() {
		return pageInstI;
	}
	public void setPageInstI(long pageInstI) {
		this.pageInstI = pageInstI;
	}
	public String getPageName() {
		return pageName;
	}
	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
	public String getPageCode() {
		return pageCode;
	}
	public void setPageCode(String pageCode) {
		this.pageCode = pageCode;
	}
	public List<AppModulePageItemConfigVo> getModulePageItemConfgs() {
		return modulePageItemConfgs;
	}
	public void setModulePageItemConfgs(
			List<AppModulePageItemConfigVo> modulePageItemConfgs) {
		this.modulePageItemConfgs = modulePageItemConfgs;
	}
	public List<AppAttributeConfigVo> getAttributes() {
		return attributes;
	}
	public void setAttributes(List<AppAttributeConfigVo> attributes) {
		this.attributes = attributes;
	}
	
}
