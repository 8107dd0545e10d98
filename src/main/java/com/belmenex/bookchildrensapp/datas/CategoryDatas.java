/*
 * Holds one category's id, code and name and its two addresses; code and subCategoryUrl have
 * getters only.
 */
package com.belmenex.bookchildrensapp.datas;

import java.io.Serializable;

/**
 * One catalogue category: its sub-categories and its book list are fetched from the two addresses.
 */
public class CategoryDatas implements Serializable {
	/**
	 * Fixed at 1L so streams written before a field change still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id = 0;
	private String code = null;
	private String name = null;
	private String subCategoryUrl = null;
	/**
	 * BookSecondActivity uses this as the base of its paged book requests; a null or empty value
	 * means no request is sent.
	 */
	private String programListUrl = null;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSubCategoryUrl() {
		return subCategoryUrl;
	}
	public String getProgramListUrl() {
		return programListUrl;
	}
	public void setProgramListUrl(String programListUrl) {
		this.programListUrl = programListUrl;
	}
}
