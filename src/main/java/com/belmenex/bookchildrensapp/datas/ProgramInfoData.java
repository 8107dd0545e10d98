/*
 * Holds a book or series in one flat object: three id, name and image groups for the parent, the
 * program and the compilation, then play and purchase fields and the addresses used to fetch
 * details, lists, records and playback. Every field has a getter and a setter with no checks. All
 * numbers start at 0 and all strings at null, except compilationId.
 */
package com.belmenex.bookchildrensapp.datas;

import java.io.Serializable;

/**
 * A book or series as the player, the history and the collection keep it.
 */
public class ProgramInfoData implements Serializable {
	/**
	 * Fixed at 1L so streams written before a field change still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Parent group: id, name and image of the entry above the program, kept as plain values rather
	 * than as a reference to another object.
	 */
	private int parentId = 0;
	private String parentName = null;
	private String parentImage = null;
	/**
	 * Program group: id, name and image of the entry itself.
	 */
	private int programId = 0;
	private String programName = null;
	private String programImage = null;
	/**
	 * Starts at -1, which means the book belongs to no series. A deserialized instance whose
	 * stream lacks this field reads 0 instead.
	 */
	private int compilationId = -1;
	/**
	 * Set alongside compilationId, but nothing here keeps the name and image in step with it.
	 */
	private String compilationName = null;
	private String compilationImage = null;
	/**
	 * playCount, screenStatus, programtype and type have the same names and int types as in
	 * BookPageList, so an entry's values can be copied across one to one.
	 */
	private int playCount = 0;
	/**
	 * isListener and free are ints rather than booleans, and this class gives their values no
	 * meaning.
	 */
	private int isListener = 0;
	private int free = 0;
	/**
	 * Product id and price are plain ints with no unit or currency attached here.
	 */
	private int productid = 0;
	private int productprice = 0;
	/**
	 * lookatthetime and duration are stored as strings and never parsed here.
	 */
	private String lookatthetime = null;
	private String duration = null;
	private String description = null;
	private String recomendImageUrl = null;
	/**
	 * The address fields are independent strings; detailUrl, pictureBookRecordUrl, playLogUrl and
	 * mallUrl share their names with BookPageList fields.
	 */
	private String detailUrl = null;
	private String programListUrl = null;
	private String pictureBookRecordUrl = null;
	private String playUrl = null;
	private String playLogUrl = null;
	private String terminalStateUrl = null;
	private String mallUrl = null;
	private int screenStatus = 0;
	/**
	 * programtype and type are separate values, as in BookPageList, where programtype 0 is a book
	 * and 1 a series.
	 */
	private int programtype = 0;
	private int type = 0;
	
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public String getParentName() {
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	public String getParentImage() {
		return parentImage;
	}
	public void setParentImage(String parentImage) {
		this.parentImage = parentImage;
	}
	public int getProgramId() {
		return programId;
	}
	public void setProgramId(int programId) {
		this.programId = programId;
	}
	public String getProgramName() {
		return programName;
	}
	public void setProgramName(String programName) {
		this.programName = programName;
	}
	public String getProgramImage() {
		return programImage;
	}
	public void setProgramImage(String programImage) {
		this.programImage = programImage;
	}
	public int getCompilationId() {
		return compilationId;
	}
	public void setCompilationId(int compilationId) {
		this.compilationId = compilationId;
	}
	public String getCompilationName() {
		return compilationName;
	}
	public void setCompilationName(String compilationName) {
		this.compilationName = compilationName;
	}
	public String getCompilationImage() {
		return compilationImage;
	}
	public void setCompilationImage(String compilationImage) {
		this.compilationImage = compilationImage;
	}
	public int getPlayCount() {
		return playCount;
	}
	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
	public int getIsListener() {
		return isListener;
	}
	public void setIsListener(int isListener) {
		this.isListener = isListener;
	}
	public int getFree() {
		return free;
	}
	public void setFree(int free) {
		this.free = free;
	}
	public int getProductid() {
		return productid;
	}
	public void setProductid(int productid) {
		this.productid = productid;
	}
	public int getProductprice() {
		return productprice;
	}
	public void setProductprice(int productprice) {
		this.productprice = productprice;
	}
	public String getLookatthetime() {
		return lookatthetime;
	}
	public void setLookatthetime(String lookatthetime) {
		this.lookatthetime = lookatthetime;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getRecomendImageUrl() {
		return recomendImageUrl;
	}
	public void setRecomendImageUrl(String recomendImageUrl) {
		this.recomendImageUrl = recomendImageUrl;
	}
	public String getDetailUrl() {
		return detailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	public String getProgramListUrl() {
		return programListUrl;
	}
	public void setProgramListUrl(String programListUrl) {
		this.programListUrl = programListUrl;
	}
	public String getPictureBookRecordUrl() {
		return pictureBookRecordUrl;
	}
	public void setPictureBookRecordUrl(String pictureBookRecordUrl) {
		this.pictureBookRecordUrl = pictureBookRecordUrl;
	}
	public String getPlayUrl() {
		return playUrl;
	}
	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
	public String getPlayLogUrl() {
		return playLogUrl;
	}
	public void setPlayLogUrl(String playLogUrl) {
		this.playLogUrl = playLogUrl;
	}
	public String getTerminalStateUrl() {
		return terminalStateUrl;
	}
	public void setTerminalStateUrl(String terminalStateUrl) {
		this.terminalStateUrl = terminalStateUrl;
	}
	public String getMallUrl() {
		return mallUrl;
	}
	public void setMallUrl(String mallUrl) {
		this.mallUrl = mallUrl;
	}
	public int getScreenStatus() {
		return screenStatus;
	}
	public void setScreenStatus(int screenStatus) {
		this.screenStatus = screenStatus;
	}
	public int getProgramtype() {
		return programtype;
	}
	public void setProgramtype(int programtype) {
		this.programtype = programtype;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
