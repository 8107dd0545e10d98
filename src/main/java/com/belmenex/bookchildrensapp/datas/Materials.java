/*
 * Holds one material with an id, a type, a language and a link address; language and link have
 * getters only.
 */
package com.belmenex.bookchildrensapp.datas;

import java.io.Serializable;

/**
 * One material of a page: type 0 a picture, type 1 an audio clip.
 */
public class Materials implements Serializable {
	/**
	 * Fixed at 1L so streams written before a field change still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id = 0;
	/**
	 * The only field that tells a picture from an audio clip; the link address itself carries no
	 * type.
	 */
	private int type = 0;
	private String language = null;
	private String linkAddress = null;
	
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
	public String getLanguage() {
		return language;
	}
	public String getLinkAddress() {
		return linkAddress;
	}
}
