/*
 * Wraps a search reply: a return code and the hits as BookSearchPageList entries, with no total,
 * so this object alone cannot tell whether more hits exist.
 */
package com.belmenex.bookchildrensapp.datas;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the search service.
 */
public class BookSearchPageListDatas implements Serializable {
	/**
	 * Fixed at 1L so streams written before a field change still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private String returnCode = null;
	private List<BookSearchPageList> pageList = null;
	
	public String getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}
	public List<BookSearchPageList> getPageList() {
		return pageList;
	}
	public void setPageList(List<BookSearchPageList> pageList) {
		this.pageList = pageList;
	}
}
