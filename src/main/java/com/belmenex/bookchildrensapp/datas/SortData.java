/*
 * Bean for one home sort-grid entry that carries only an int icon id, which stays 0 until
 * setmIconId is called.
 */
package com.belmenex.bookchildrensapp.datas;

import java.io.Serializable;

/**
 * One entry of the home sort grid: just its icon.
 */
public class SortData implements Serializable {
	/**
	 * Fixed at 1L so streams written before a field change still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private int mIconId = 0;
	
	public int getmIconId() {
		return mIconId;
	}
	public void setmIconId(int mIconId) {
		this.mIconId = mIconId;
	}
}
