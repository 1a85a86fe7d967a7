/*
 * Extends ActivityInfoVo with the fields of one award history record; RaffleHistoryActivity builds
 * lists of it from JSON through JsonUtils.json2List and hands them to its adapter.
 */
package com.sylefen.saas_reconfiguration.modules.raffle.bean;

import com.sylefen.saas_reconfiguration.modules.activitys.bean.ActivityInfoVo;

/**
 * 奖项信息
 * 
 */
public class AwardHistoryVo extends ActivityInfoVo {

	/**
	 * Fixed so Java serialization keeps accepting previously written instances after the class
	 * changes, as long as the field layout stays compatible.
	 */
	private static final long	serialVersionUID	= 7432690068477498570L;
	
	/**
	 * Boxed types let each field stay null when the JSON reply leaves it out, so readers must
	 * null-check before unboxing.
	 */
	private Integer				awardType;
	private Integer				awardNums;
	private Integer				awardPrice;
	private String				awardName;
	private String				awardImg;
	private String				displayName;
	private Long				awardResultId;

	/**
	 * Stored as a boxed Long and returned unchanged; nothing here converts it to a date.
	 */
	private Long						dateTime;

	public Long getDateTime() {
		return dateTime;
	}

	public void setDateTime(Long dateTime) {
		this.dateTime = dateTime;
	}

	/**
	 * @return awardType 奖项类型
	 */
	public Integer getAwardType() {
		return awardType;
	}

	public void setAwardType(Integer awardType) {
		this.awardType = awardType;
	}

	/**
	 * @return awardNums 奖品数量
	 */
	public Integer getAwardNums() {
		return awardNums;
	}

	public void setAwardNums(Integer awardNums) {
		this.awardNums = awardNums;
	}

	/**
	 * @return awardPrice 奖品面值
	 */
	public Integer getAwardPrice() {
		return awardPrice;
	}

	public void setAwardPrice(Integer awardPrice) {
		this.awardPrice = awardPrice;
	}

	/**
	 * @return awardName 奖品名称
	 */
	public String getAwardName() {
		return awardName;
	}

	public void setAwardName(String awardName) {
		this.awardName = awardName;
	}

	/**
	 * @return awardImg 奖品图片
	 */
	public String getAwardImg() {
		return awardImg;
	}

	public void setAwardImg(String awardImg) {
		this.awardImg = awardImg;
	}

	/**
	 * @return displayName 中奖内容显示
	 */
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return awardResultId 获奖记录Id
	 */
	public Long getAwardResultId() {
		return awardResultId;
	}

	public void setAwardResultId(Long awardResultId) {
		this.awardResultId = awardResultId;
	}
}
