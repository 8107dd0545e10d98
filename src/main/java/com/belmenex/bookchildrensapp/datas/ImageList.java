/*
 * Holds one picture entry with an id, a type and the file address, which has a getter only.
 */
package com.belmenex.bookchildrensapp.datas;

import java.io.Serializable;

/**
 * One picture of a series; type 0 is the cover.
 */
public class ImageList implements Serializable {
	/**
	 * Fixed at 1L so streams written before a field change still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id = 0;
	/**
	 * The type value, not the entry's position in imageList, marks the cover.
	 */
	private int type = 0;
	private String fileurl = null;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getFileurl() {
		return fileurl;
	}
}
