/*
 * Holds one search hit with the same identity, picture, counter and address fields as a
 * BookPageList. It has no programtype, pictureBookUrl, pictureBookRecordUrl or mallUrl and adds
 * interfaceUrl. All fields default to 0 or null, and every field but interfaceUrl has a setter.
 */
package com.belmenex.bookchildrensapp.datas;

import java.io.Serializable;
import java.util.List;

/**
 * One search hit: type 1 a book, type 2 a series. interfaceUrl is the book's record list
 * address, or the series' book list address.
 */
public class BookSearchPageList implements Serializable {
	/**
	 * Fixed at 1L so streams written before a field change still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id = 0;
	private String name = null;
	private String userid = null;
	private String cpspid = null;
	private String description = null;
	private String image = null;
	private List<ImageList> imageList = null;
	/**
	 * Here type alone tells a book from a series, using 1 and 2, whereas BookPageList uses
	 * programtype 0 and 1, so code turning one into the other has to map the values.
	 */
	private int type = 0;
	private int playCount = 0;
	private int screenStatus = 0;
	/**
	 * A long, as in BookPageList.
	 */
	private long sequencetime = 0;
	private String detailUrl = null;
	/**
	 * Getter only; which list it addresses depends on type.
	 */
	private String interfaceUrl = null;
	private String playLogUrl = null;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public List<ImageList> getImageList() {
		return imageList;
	}
	public void setImageList(List<ImageList> imageList) {
		this.imageList = imageList;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getPlayCount() {
		return playCount;
	}
	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
	public int getScreenStatus() {
		return screenStatus;
	}
	public void setScreenStatus(int screenStatus) {
		this.screenStatus = screenStatus;
	}
	public long getSequencetime() {
		return sequencetime;
	}
	public void setSequencetime(long sequencetime) {
		this.sequencetime = sequencetime;
	}
	public String getDetailUrl() {
		return detailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	public String getInterfaceUrl() {
		return interfaceUrl;
	}
	public String getPlayLogUrl() {
		return playLogUrl;
	}
	public void setPlayLogUrl(String playLogUrl) {
		this.playLogUrl = playLogUrl;
	}
}
