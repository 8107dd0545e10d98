/*
 * Describes one key of the search keyboard, with one constructor for digit keys and one for keys
 * that carry only a background.
 */
package com.belmenex.bookchildrensapp.datas;

import java.io.Serializable;

/**
 * One key of the on-screen search keyboard. Type 0 is a digit key with its letters, type 1 the
 * clear key and type 2 the delete key; the last two carry only their background.
 */
public class KeyItem implements Serializable {
	/**
	 * Fixed at 1L so streams written before a field change still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private int type = 0;
	/**
	 * The digit as text, so it can be inserted into the search box and shown as is.
	 */
	private String number = null;
	private String letters = null;
	private int backgroundId = 0;
	
	/**
	 * For example, KeyItem(0, 2, "abc") stores number "2" and leaves backgroundId at 0.
	 */
	public KeyItem(int type, int number, String letters) {
		this.type = type;
		this.number = String.valueOf(number);
		this.letters = letters;
	}
	/**
	 * Leaves number and letters null, so getNumber and getLetters return null for the clear and
	 * delete keys.
	 */
	public KeyItem(int type, int backgroundId) {
		this.type = type;
		this.backgroundId = backgroundId;
	}
	
	public int getType() {
		return type;
	}
	public String getNumber() {
		return number;
	}
	public String getLetters() {
		return letters;
	}
}
