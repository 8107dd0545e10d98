/*
 * Holds the fields of the login reply as strings, all null until set, so an absent value reads as
 * null rather than as a default. Only returnCode, userid and cpspid have setters; the token,
 * keep-alive and address fields have getters only, and no method in this class writes them.
 */
package com.belmenex.bookchildrensapp.datas;

import java.io.Serializable;

/**
 * Reply of the AAA login: the user token, the keep-alive settings and the service addresses.
 */
public class AAAReturnDatas implements Serializable {
	/**
	 * Fixed at 1L so streams written before a field change still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private String returnCode = null;
	private String usertoken = null;
	private String userid = null;
	private String cpspid = null;
	/**
	 * Stored as a string even though it names a time; nothing here converts it to a number.
	 */
	private String EPGHeartTime = null;
	private String EPGHeartUrl = null;
	private String EPGOfflineUrl = null;
	private String tokenExpireTime = null;
	private String tokenUpdateUrl = null;
	private String upgradedomain = null;
	private String epgdomain = null;
	
	public String getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}
	public String getUsertoken() {
		return usertoken;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getCpspid() {
		return cpspid;
	}
	public void setCpspid(String cpspid) {
		this.cpspid = cpspid;
	}
	public String getEPGHeartTime() {
		return EPGHeartTime;
	}
	public String getEPGHeartUrl() {
		return EPGHeartUrl;
	}
	public String getEPGOfflineUrl() {
		return EPGOfflineUrl;
	}
	public String getTokenExpireTime() {
		return tokenExpireTime;
	}
	public String getTokenUpdateUrl() {
		return tokenUpdateUrl;
	}
	public String getUpgradedomain() {
		return upgradedomain;
	}
	public String getEpgdomain() {
		return epgdomain;
	}
}
