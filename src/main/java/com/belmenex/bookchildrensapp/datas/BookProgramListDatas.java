/*
 * Holds one page of a book-list reply: a return code, the server's total and the entries.
 */
package com.belmenex.bookchildrensapp.datas;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a book list (a category's books, or the books of a series).
 */
public class BookProgramListDatas implements Serializable {
	/**
	 * Fixed at 1L so streams written before a field change still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private String returnCode = null;
	/**
	 * BookSecondActivity keeps requesting pages while its loaded count is below this value.
	 */
	private int totalSize = 0;
	/**
	 * When this is null, BookSecondActivity ignores the whole reply.
	 */
	private List<BookPageList> pageList = null;
	
	public String getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}
	public int getTotalSize() {
		return totalSize;
	}
	public List<BookPageList> getPageList() {
		return pageList;
	}
	public void setPageList(List<BookPageList> pageList) {
		this.pageList = pageList;
	}
}
