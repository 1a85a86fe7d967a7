/*
 * Serializable bag of per-service app settings. It groups plain strings, four maps from string
 * keys to string lists, lists of login and register way entries, an organisation info object and a
 * theme object. Every member is a plain field with a getter and setter. Nothing is validated or
 * defaulted, so each unset field reads back as null.
 */
package com.sylefen.saas_reconfiguration.modules.login.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AppSpecialConfigVo implements Serializable {
	private String									svcCode;
	private NewOrgInfoVo			newOrgInfoVo;
	/**
	 * Getters hand back the stored map or list itself, so a caller that edits the returned
	 * collection changes this object's state too; the same holds for collections and objects
	 * passed in through setters.
	 */
	private Map<String, List<String>>				launchPages;
	private String									loginLogoUrl;
	private Map<String, List<String>>				loginBackGround;
	private Map<String, List<String>>				introducePages;
	private Map<String, List<String>>				recommendPages;
	/**
	 * Each entry is an AppLoginWayConfigVo code and name pair, kept in the order the setter
	 * received them.
	 */
	private List<AppLoginWayConfigVo>			orgLoginWays;
	private List<AppRegisterWayConfigVo>		orgRegisterWays;
	private AppThemeConfigVo					orgTheme;
	private String									checkVersion;
    /**
     * Kept as a String rather than a boolean, so its accepted values are decided by whoever reads
     * it; this class does no parsing.
     */
    private String searchBlueToothDeviceFlag;

	public String getSvcCode() {
		return svcCode;
	}
	public void setSvcCode(String svcCode) {
		this.svcCode = svcCode;
	}
	public NewOrgInfoVo getNewOrgInfoVo() {
		return newOrgInfoVo;
	}
	public void setNewOrgInfoVo(NewOrgInfoVo newOrgInfoVo) {
		this.newOrgInfoVo = newOrgInfoVo;
	}
	public Map<String, List<String>> getLaunchPages() {
		return launchPages;
	}
	public void setLaunchPages(Map<String, List<String>> launchPages) {
		this.launchPages = launchPages;
	}
	public String getLoginLogoUrl() {
		return loginLogoUrl;
	}
	public void setLoginLogoUrl(String loginLogoUrl) {
		this.loginLogoUrl = loginLogoUrl;
	}
	public Map<String, List<String>> getLoginBackGround() {
		return loginBackGround;
	}
	public void setLoginBackGround(Map<String, List<String>> loginBackGround) {
		this.loginBackGround = loginBackGround;
	}
	public Map<String, List<String>> getIntroducePages() {
		return introducePages;
	}
	public void setIntroducePages(Map<String, List<String>> introducePages) {
		this.introducePages = introducePages;
	}
	public Map<String, List<String>> getRecommendPages() {
		return recommendPages;
	}
	public void setRecommendPages(Map<String, List<String>> recommendPages) {
		this.recommendPages = recommendPages;
	}
	public List<AppLoginWayConfigVo> getOrgLoginWays() {
		return orgLoginWays;
	}
	public void setOrgLoginWays(List<AppLoginWayConfigVo> orgLoginWays) {
		this.orgLoginWays = orgLoginWays;
	}
	public List<AppRegisterWayConfigVo> getOrgRegisterWays() {
		return orgRegisterWays;
	}
	public void setOrgRegisterWays(List<AppRegisterWayConfigVo> orgRegisterWays) {
		this.orgRegisterWays = orgRegisterWays;
	}
	public AppThemeConfigVo getOrgTheme() {
		return orgTheme;
	}
	public void setOrgTheme(AppThemeConfigVo orgTheme) {
		this.orgTheme = orgTheme;
	}
	public String getCheckVersion() {
		return checkVersion;
	}
	public void setCheckVersion(String checkVersion) {
		this.checkVersion = checkVersion;
	}

    public String getSearchBlueToothDeviceFlag() {
        return searchBlueToothDeviceFlag;
    }

    public void setSearchBlueToothDeviceFlag(String searchBlueToothDeviceFlag) {
        this.searchBlueToothDeviceFlag = searchBlueToothDeviceFlag;
    }
}
