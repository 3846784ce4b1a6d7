/*
 * Carries one financial product as plain strings through get/set pairs: names, codes, rates, net
 * worth, logo address and investment terms. Nothing here is parsed, checked or formatted, so each
 * value comes back exactly as it was set.
 */
package com.bravavel.financialmanagement.entity;

import java.io.Serializable;

/**
 * One row of a product list. fundName stays null on a bare placeholder, which the adapters hide;
 * increaseFlag and logoURL start empty because the adapters trim them on every bound row.
 */
public class MProduct implements Serializable {
	/**
	 * Fixed at 1 so a serialized copy still reads back after compatible field changes; raise it
	 * when a change makes old copies unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Has a setter but no getter, so id can be written but not read back through this class.
	 */
	private String id;
	private String pName;				//产品名称
	private String pId;					//产品id
	private String pCode;				//基金代码
	private String fundName;			//基金名称
	private String channelName;			//渠道
	private String date;				//日期
	/**
	 * Kept as a string like every numeric field here, so any arithmetic needs parsing first.
	 */
	private String rate;				//七日年化
	private String pmf;					//万份收益
	/**
	 * Only settable; no getter exposes it.
	 */
	private boolean flag;
	private String increaseFlag = "";	//up、down、其他
	private String increasePercent;		//涨跌幅
	private String netWorth;			//净值
	private String logoURL = "";		//logo地址
	private String expectedProfitRate;	//预期收益率
	private String investCycle;			//投资周期
	private String lowestAmount;		//起投金额

	public void setId(String id) {
		this.id = id;
	}

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getpCode() {
		return pCode;
	}

	public void setpCode(String pCode) {
		this.pCode = pCode;
	}

	public String getFundName() {
		return fundName;
	}

	public void setFundName(String fundName) {
		this.fundName = fundName;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getPmf() {
		return pmf;
	}

	public void setPmf(String pmf) {
		this.pmf = pmf;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getIncreaseFlag() {
		return increaseFlag;
	}

	public void setIncreaseFlag(String increaseFlag) {
		// Passing null replaces the empty default, and the non-null guarantee in the class comment
		// then no longer holds for this row.
		this.increaseFlag = increaseFlag;
	}

	public String getIncreasePercent() {
		return increasePercent;
	}

	public void setIncreasePercent(String increasePercent) {
		this.increasePercent = increasePercent;
	}

	public String getNetWorth() {
		return netWorth;
	}

	public void setNetWorth(String netWorth) {
		this.netWorth = netWorth;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		// The same applies here: null undoes the empty default.
		this.logoURL = logoURL;
	}

	public String getExpectedProfitRate() {
		return expectedProfitRate;
	}

	public void setExpectedProfitRate(String expectedProfitRate) {
		this.expectedProfitRate = expectedProfitRate;
	}

	public String getInvestCycle() {
		return investCycle;
	}

	public void setInvestCycle(String investCycle) {
		this.investCycle = investCycle;
	}

	public String getLowestAmount() {
		return lowestAmount;
	}

	public void setLowestAmount(String lowestAmount) {
		this.lowestAmount = lowestAmount;
	}
}
