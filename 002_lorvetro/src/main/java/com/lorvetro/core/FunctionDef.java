package com.lorvetro.core;

/**
 * A remote management function (code and text) from the functions file
 */
public final class FunctionDef {

	private int code;
	private String text;

	public FunctionDef(int code, String text) {
		this.code = code;
		this.text = text;
	}
}
