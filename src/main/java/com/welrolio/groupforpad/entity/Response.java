/*
 * Holds a reply's numeric code and text message. Parsers build it either empty and then set its
 * fields, or through the two-argument constructor.
 */
package com.welrolio.groupforpad.entity;

/**
 * A status reply of the server: a code and its message.
 */
public class Response {

	/**
	 * Defaults to 0 when no code has been set.
	 */
	private int code;
	private String message;

	public Response() {
	}

	public Response(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "Response [code=" + code + ", message=" + message + "]";
	}
}
