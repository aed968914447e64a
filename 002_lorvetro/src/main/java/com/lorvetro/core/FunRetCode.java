package com.lorvetro.core;

/**
 * A remote management function return code (code and text) from the return codes file
 */
public final class FunRetCode {

	private int code;
	private String text;

	public FunRetCode(int code, String text) {
		this.code = code;
		this.text = text;
	}
}
