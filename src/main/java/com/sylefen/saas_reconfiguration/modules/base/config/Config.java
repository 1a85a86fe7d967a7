/*
 * Process-wide settings held in public static fields. init reads the installed package's version
 * name, version code and package name, then maps the package name to a package type and a customer
 * branch string, falling back to STAN and "000" for any name it does not list. getLanguage maps
 * the device locale to a language branch string and sets RESET whenever that string differs from
 * the one held before; nothing here sets RESET back to false.
 */
package com.sylefen.saas_reconfiguration.modules.base.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.sylefen.saas_reconfiguration.commonUtils.FileUtils;
import com.sylefen.saas_reconfiguration.modules.login.bean.AppSpecialConfigVo;

public class Config {
	/** 配置文件路径 */
	public static final String CONFIG_FILE_PATH = FileUtils
			.getConfigDirectory();
	/** 客户分支标识 */
	public static String discriminationStr = "000";
	/** 当前使用的package */
	public static PackageType currentPackage = PackageType.STAN;
	/** 版本号*/
	public static String appBuildVersion = "";
	/** 版本号*/
	public static int versionCode= 0;
	/** 包名*/
	public static String packageName = "";
    /** 是否检测更新 */
    public static boolean isAutoCheckUpdate = true;
    /** 语言 */
    public static String language = "";
    /** 语言是否发生改变 */
    public static boolean RESET = false;
    
    /**
     * 包类型表
     */
	public enum PackageType {
		/**
		 * init picks one of these from the package name; STAN is both the field's starting value
		 * and init's fallback.
		 */
		STAN, ZHIDE, ANHUIDIANXIN, FCMU, XINCHENG, UL, FIVEPLUS, CHERY, GQBT, ZLJY, ZHYJY, CTRIP, AKJT, CPS, NYBANK, POLY, SANHOME, CMGD, UD, KXK, CREDITEASE, YBS, DEFAULT
	}

	/***
	 * 当前应用的配置信息
	 */
	public static AppSpecialConfigVo configVo;

	/**
	 * Config 初始化
	 * @param context
	 */
	public static void init(Context context) {

		// 版本号和版本名称
		PackageManager pmg = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = pmg.getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The version fields are filled before the switch because packageName is what selects the
		// branch below.
		appBuildVersion = info.versionName;
        versionCode = info.versionCode;
        packageName = info.packageName;
		
		// Each case sets the package type and its branch string together. Names must match
		// exactly, so a name with any added suffix falls to the default; for example,
		// "com.sylefen.manager_ul" gives UL and "ul".
		switch (packageName){
			case "com.sylefen.manager_zd":
				currentPackage = PackageType.ZHIDE;
                // This branch uses the numeric string "001", like the standard "000", whereas the
                // other cases use short lowercase strings.
                discriminationStr = "001";
				break;
			case "com.sylefen.manager_ahdx":
				currentPackage = PackageType.ANHUIDIANXIN;
                discriminationStr = "ahdx";
				break;
			case "com.sylefen.manager_fcmu":
				currentPackage = PackageType.FCMU;
                discriminationStr = "fcmu";
				break;
			case "com.sylefen.manager_xinchengschool":
				currentPackage = PackageType.XINCHENG;
                discriminationStr = "xcdc";
				break;
			case "com.sylefen.manager_fiveplus":
				currentPackage = PackageType.FIVEPLUS;
                discriminationStr = "fiveplus";
				break;
			case "com.sylefen.manager_ul":
				currentPackage = PackageType.UL;
                discriminationStr = "ul";
				break;
			case "com.sylefen.manager_chery":
				currentPackage = PackageType.CHERY;
                discriminationStr = "chery";
				break;
			case "com.sylefen.manager_gqbt":
				currentPackage = PackageType.GQBT;
                discriminationStr = "gqbt";
				break;
			case "com.sylefen.manager_zljyscho":
				currentPackage = PackageType.ZLJY;
                discriminationStr = "zljyscho";
				break;
			case "com.sylefen.manager_zhyjy":
				currentPackage = PackageType.ZHYJY;
                discriminationStr = "zhyjy";
				break;
			case "com.sylefen.manager_ctrip":
				currentPackage = PackageType.CTRIP;
                discriminationStr = "ctrip";
				break;
			case "com.sylefen.manager_poly":
				currentPackage = PackageType.POLY;
                discriminationStr = "poly";
				break;
			case "com.sylefen.manager_akjt":
				currentPackage = PackageType.AKJT;
                discriminationStr = "akjt";
				break;
			case "com.sylefen.manager_cps":
				currentPackage = PackageType.CPS;
                discriminationStr = "cps";
				break;
			case "com.sylefen.manager_nybank":
				currentPackage = PackageType.NYBANK;
                discriminationStr = "nybank";
				break;
			case "com.sylefen.manager_sanhome":
				currentPackage = PackageType.SANHOME;
                discriminationStr = "sanhome";
				break;
			case "com.sylefen.manager_cmgd":
				currentPackage = PackageType.CMGD;
                discriminationStr = "cmgd";
				break;
			case "com.sylefen.manager_ud":
				currentPackage = PackageType.UD;
                discriminationStr = "ud";
				break;
			case "com.sylefen.manager_kxk":
				currentPackage = PackageType.KXK;
                discriminationStr = "kxk";
				break;
			case "com.sylefen.manager_creditease":
				currentPackage = PackageType.CREDITEASE;
                discriminationStr = "creditease";
				break;
			case "com.sylefen.manager_ybs":
				currentPackage = PackageType.YBS;
                discriminationStr = "ybs";
				break;
			// An unlisted package resets both fields, so a later call to init overwrites whatever
			// an earlier call chose.
			default:
				currentPackage = PackageType.STAN;
                discriminationStr = "000";
				break;
		}
	}
	
	/**
	 * 根据手机语言获取app关于语言的分支
	 * @return
	 */
	public static String getLanguage(Context context){
    	Configuration cf = context.getResources().getConfiguration();
        context.getResources().getDisplayMetrics();
    	// Branches are tried in order and the first match wins: zh-CN gives "", any TW country
    	// gives "zh-tw" whatever the language, other zh countries give "zh-tw", US or GB give
    	// "en", and everything else gives "". For example, a locale of en-TW hits the second
    	// branch and yields "zh-tw".
    	if(cf.locale.getLanguage().equals("zh") && cf.locale.getCountry().equals("CN")){
    		// RESET is raised only when the value actually changes, so repeated calls with the
    		// same locale leave it as it was.
    		if(!language.equals("")){
    			language = "";
    			RESET = true;
    		}
    	}else if(cf.locale.getCountry().equals("TW")){
    		if(!language.equals("zh-tw")){
    			language = "zh-tw";
    			RESET = true;
    		}
    	}else if(cf.locale.getLanguage().equals("zh") && !cf.locale.getCountry().equals("CN")){
    		if(!language.equals("zh-tw")){
    			language = "zh-tw";
    			RESET = true;
    		}
    	}else if(cf.locale.getCountry().equals("US") || cf.locale.getCountry().equals("GB")){
    		if(!language.equals("en")){
    			language = "en";
    			RESET = true;
    		}
    	}else{
    		if(!language.equals(""))
    		{
    			language = "";
    			RESET = true;
    		}
    	}
		// The method returns the same static field it just updated, so the result also stays in
		// Config.language for later calls to compare against.
		return language;
	}
		
}
