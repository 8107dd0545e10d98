/*
 * Holds one reply as a return code plus a list of RecordPageList entries, read and written through
 * plain getters and setters, with both fields null until set.
 */
package com.belmenex.bookchildrensapp.datas;

import java.io.Serializable;
import java.util.List;

/**
 * Reply listing the records of a book.
 */
public class RecordProgramListDatas implements Serializable {
	/**
	 * Fixed at 1L so streams written before a field change still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept as the raw string received; nothing here interprets its value.
	 */
	private String returnCode = null;
	private List<RecordPageList> pageList = null;
	
	public String getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}
	public List<RecordPageList> getPageList() {
		return pageList;
	}
	public void setPageList(List<RecordPageList> pageList) {
		this.pageList = pageList;
	}
}
