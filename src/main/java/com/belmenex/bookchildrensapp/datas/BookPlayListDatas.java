/*
 * Wraps a record-pages reply: a return code, a count and the pages as BookPlayList entries.
 */
package com.belmenex.bookchildrensapp.datas;

import java.io.Serializable;
import java.util.List;

/**
 * Reply listing the pages of one record.
 */
public class BookPlayListDatas implements Serializable {
	/**
	 * Fixed at 1L so streams written before a field change still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private String returnCode = null;
	/**
	 * Read only here, and a separate number from pageList's size, which this class never compares
	 * with it.
	 */
	private int count = 0;
	private List<BookPlayList> pageList = null;
	
	public String getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}
	public int getCount() {
		return count;
	}
	public List<BookPlayList> getPageList() {
		return pageList;
	}
	public void setPageList(List<BookPlayList> pageList) {
		this.pageList = pageList;
	}
}
