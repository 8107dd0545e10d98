/*
 * Flattens one page of a record into a single object: its numbering, the picture material's fields
 * together with where the picture file is stored, and the audio material's fields. The readable
 * fields are the id, numbering, name, date, description, the picture link and paths, and the audio
 * link. The other material fields, the total page count and emptyPage can only be set.
 */
package com.belmenex.bookchildrensapp.datas;

import java.io.Serializable;

/**
 * One page as the player shows it: the picture (downloaded to picAbsolutePath) and the audio.
 */
public class BookPlayDatas implements Serializable {
	/**
	 * Fixed at 1L so streams written before a field change still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id = 0;
	private int pageNumber = 0;
	private int totalPageNumber = 0;
	private String name = null;
	private String createDate = null;
	private String description = null;
	/**
	 * The picture group has the shape of a Materials entry (id, type, language, link address),
	 * plus the file name and the two paths the picture is stored under.
	 */
	private int pictureId = 0;
	private int pictureTpye = 0;
	private String pictureLanguage = null;
	private String pictureLinkAddress = null;
	private String picName = null;
	/**
	 * picSavePath and picAbsolutePath are separate strings; nothing here derives one from the
	 * other or from picName.
	 */
	private String picSavePath = null;
	private String picAbsolutePath = null;
	/**
	 * The audio group has the same id, type, language and link shape as the picture group but no
	 * file paths, so the audio is reached only through audioLinkAddress.
	 */
	private int audioId = 0;
	private int audioTpye = 0;
	private String audioLanguage = null;
	private String audioLinkAddress = null;
	/**
	 * True when the page had no audio and plays the bundled silent clip.
	 */
	private boolean emptyPage = false;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	public void setTotalPageNumber(int totalPageNumber) {
		this.totalPageNumber = totalPageNumber;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setPictureId(int pictureId) {
		this.pictureId = pictureId;
	}
	public void setPictureTpye(int pictureTpye) {
		this.pictureTpye = pictureTpye;
	}
	public void setPictureLanguage(String pictureLanguage) {
		this.pictureLanguage = pictureLanguage;
	}
	public String getPictureLinkAddress() {
		return pictureLinkAddress;
	}
	public void setPictureLinkAddress(String pictureLinkAddress) {
		this.pictureLinkAddress = pictureLinkAddress;
	}
	public String getPicName() {
		return picName;
	}
	public void setPicName(String picName) {
		this.picName = picName;
	}
	public String getPicSavePath() {
		return picSavePath;
	}
	public void setPicSavePath(String picSavePath) {
		this.picSavePath = picSavePath;
	}
	public String getPicAbsolutePath() {
		return picAbsolutePath;
	}
	public void setPicAbsolutePath(String picAbsolutePath) {
		this.picAbsolutePath = picAbsolutePath;
	}
	public void setAudioId(int audioId) {
		this.audioId = audioId;
	}
	public void setAudioTpye(int audioTpye) {
		this.audioTpye = audioTpye;
	}
	public void setAudioLanguage(String audioLanguage) {
		this.audioLanguage = audioLanguage;
	}
	public String getAudioLinkAddress() {
		return audioLinkAddress;
	}
	public void setAudioLinkAddress(String audioLinkAddress) {
		this.audioLinkAddress = audioLinkAddress;
	}
	public void setEmptyPage(boolean emptyPage) {
		this.emptyPage = emptyPage;
	}
}
