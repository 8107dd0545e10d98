/*
 * Holds the index reply: a return code, the top-level category list and three service addresses,
 * all readable, with only returnCode settable.
 */
package com.belmenex.bookchildrensapp.datas;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the EPG index: the top-level categories and the addresses of the search services.
 * The JSON key of the hot-word address is literally "getHotWordsUrl", hence the field name.
 */
public class IndexReturnDatas implements Serializable {
	/**
	 * Fixed at 1L so streams written before a field change still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private String returnCode = null;
	/**
	 * CategoryDatas is Serializable, so a list of it can travel as an intent extra;
	 * BookSecondActivity reads such a list back under firstMenuCategoryData.
	 */
	private List<CategoryDatas> category = null;
	private String queryCustomerInfoUrl = null;
	private String getHotWordsUrl = null;
	private String searchPictureBookUrl = null;
	
	public String getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}
	public List<CategoryDatas> getCategory() {
		return category;
	}
	public String getQueryCustomerInfoUrl() {
		return queryCustomerInfoUrl;
	}
	/**
	 * The doubled prefix follows from the field name getHotWordsUrl.
	 */
	public String getGetHotWordsUrl() {
		return getHotWordsUrl;
	}
	public String getSearchPictureBookUrl() {
		return searchPictureBookUrl;
	}
}
