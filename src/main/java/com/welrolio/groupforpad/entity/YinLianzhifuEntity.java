/*
 * Holds the merchant order fields and the cups trace fields of a payment result. Only respCode and
 * respDesc can be read back; the others are set and kept.
 */
package com.welrolio.groupforpad.entity;

/**
 * The result the UnionPay plug-in hands back after a payment.
 */
public class YinLianzhifuEntity {

	private String merchantId;
	private String merchantOrderId;
	private String merchantOrderTime;
	/**
	 * merchantOrderAmt is kept as received text. No unit or scale is applied here.
	 */
	private String merchantOrderAmt;
	private String backEndUrl;
	private String cupsQid;
	private String cupsTraceNum;
	private String cupsTraceTime;
	/**
	 * cupsRespCode is a separate value from respCode and has no getter.
	 */
	private String cupsRespCode;
	private String respCode;
	private String respDesc;

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}

	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}

	public void setMerchantOrderAmt(String merchantOrderAmt) {
		this.merchantOrderAmt = merchantOrderAmt;
	}

	public void setBackEndUrl(String backEndUrl) {
		this.backEndUrl = backEndUrl;
	}

	public void setCupsQid(String cupsQid) {
		this.cupsQid = cupsQid;
	}

	public void setCupsTraceNum(String cupsTraceNum) {
		this.cupsTraceNum = cupsTraceNum;
	}

	public void setCupsTraceTime(String cupsTraceTime) {
		this.cupsTraceTime = cupsTraceTime;
	}

	public void setCupsRespCode(String cupsRespCode) {
		this.cupsRespCode = cupsRespCode;
	}

	/**
	 * Returned as text with no parsing, so any comparison against a code must match it exactly,
	 * including leading zeros and spaces.
	 */
	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
}
