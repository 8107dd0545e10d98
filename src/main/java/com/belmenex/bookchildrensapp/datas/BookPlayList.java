/*
 * Holds one page of a record as it comes in a BookPlayListDatas reply: its number, name, date,
 * description and the list of Materials for that page.
 */
package com.belmenex.bookchildrensapp.datas;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a record with its materials (picture and audio).
 */
public class BookPlayList implements Serializable {
	/**
	 * Fixed at 1L so streams written before a field change still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id = 0;
	private int pageNumber = 0;
	private String name = null;
	private String createDate = null;
	private String description = null;
	/**
	 * Getter only; the list may be null, and its entries are told apart by each Materials type
	 * rather than by position.
	 */
	private List<Materials> materials = null;
	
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
	public List<Materials> getMaterials() {
		return materials;
	}
}
