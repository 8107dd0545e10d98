/*
 * Holds one record's values as a mutable, serializable bean with no logic of its own. Each field
 * is paired with a plain getter and setter, and setters store what they are given without
 * validation. A new instance reads zero, null or a chosen default until it is filled in.
 */
package com.belmenex.bookchildrensapp.datas;

import java.io.Serializable;

public class RecordPageList implements Serializable {
	/**
	 * Pinning the serial version keeps earlier serialized instances readable after compatible
	 * field changes. Changing this value makes those instances fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id = 0;
	private int infoId = 0;
	/**
	 * String fields default to null, so their getters return null until a setter runs.
	 */
	private String infoName = null;
	private String userid = null;
	private int playCount = 0;
	private String recordPageUrl = null;
	/**
	 * Held as a long rather than an int like the counters, and it reads 0 when unset.
	 */
	private long recordDate = 0;
	/**
	 * Defaults to -1 rather than 0 like the other int fields, so callers can tell an unset value
	 * from a stored 0.
	 */
	private int originalAuthor = -1;
	private String avatar = null;
	private String contentImage = null;
	private String nickname = null;
	private int likeCount = 0;
	private String delRecordPageUrl = null;
	/**
	 * Defaults to 1 rather than 0, so a freshly built instance reads 1 from getIsPublish until
	 * setIsPublish changes it.
	 */
	private int isPublish = 1;
	private String favorLikeUrl = null;
	private int clicked = 0;
	
	private String image = null;
	private String detailUrl = null;
	private String playLogUrl = null;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getInfoId() {
		return infoId;
	}
	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public int getPlayCount() {
		return playCount;
	}
	/**
	 * No range check is done here, so negative or overflowed counts are stored as given.
	 */
	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
	public String getRecordPageUrl() {
		return recordPageUrl;
	}
	public void setRecordPageUrl(String recordPageUrl) {
		this.recordPageUrl = recordPageUrl;
	}
	public long getRecordDate() {
		return recordDate;
	}
	public void setRecordDate(long recordDate) {
		this.recordDate = recordDate;
	}
	public int getOriginalAuthor() {
		return originalAuthor;
	}
	public void setOriginalAuthor(int originalAuthor) {
		this.originalAuthor = originalAuthor;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getContentImage() {
		return contentImage;
	}
	public void setContentImage(String contentImage) {
		this.contentImage = contentImage;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public int getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	public String getDelRecordPageUrl() {
		return delRecordPageUrl;
	}
	public void setDelRecordPageUrl(String delRecordPageUrl) {
		this.delRecordPageUrl = delRecordPageUrl;
	}
	public int getIsPublish() {
		return isPublish;
	}
	public void setIsPublish(int isPublish) {
		this.isPublish = isPublish;
	}
	public String getFavorLikeUrl() {
		return favorLikeUrl;
	}
	public void setFavorLikeUrl(String favorLikeUrl) {
		this.favorLikeUrl = favorLikeUrl;
	}
	public int getClicked() {
		return clicked;
	}
	public void setClicked(int clicked) {
		this.clicked = clicked;
	}
	public String getInfoName() {
		return infoName;
	}
	public void setInfoName(String infoName) {
		this.infoName = infoName;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getDetailUrl() {
		return detailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	public String getPlayLogUrl() {
		return playLogUrl;
	}
	public void setPlayLogUrl(String playLogUrl) {
		this.playLogUrl = playLogUrl;
	}
}
