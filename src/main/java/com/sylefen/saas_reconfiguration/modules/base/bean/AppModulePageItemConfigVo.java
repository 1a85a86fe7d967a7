/*
 * Serializable bean for one page item with an instance id, code, name and attributes. Items nest,
 * because each item may hold a list of child items of the same type, so the items under a page
 * form a tree of any depth.
 */
package com.sylefen.saas_reconfiguration.modules.base.bean;

import java.io.Serializable;
import java.util.List;

public class AppModulePageItemConfigVo implements Serializable {

	private static final long serialVersionUID = 917840708874899886L;

	private long itemInstId;
	private String itemCode;
	private String itemName;
	/**
	 * Child items of this item; code that walks the tree has to treat a null or empty list as an
	 * item with no children.
	 */
	private List<AppModulePageItemConfigVo> subPageItemConfigs;
	private List<AppAttributeConfigVo> attributes;

	public long getItemInstId() {
		return itemInstId;
	}

	public void setItemInstId(long itemInstId) {
		this.itemInstId = itemInstId;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public List<AppModulePageItemConfigVo> getSubPageItemConfigs() {
		return subPageItemConfigs;
	}

	public void setSubPageItemConfigs(
			List<AppModulePageItemConfigVo> subPageItemConfigs) {
		this.subPageItemConfigs = subPageItemConfigs;
	}

	public List<AppAttributeConfigVo> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<AppAttributeConfigVo> attributes) {
		this.attributes = attributes;
	}

}
