package com.elvato.flytv.http;

/**
 * A request's outcome: code 100 and the body on success, an error code otherwise (its message is
 * not kept: no caller reads it).
 * Callers read the code as getCode or getStatusCode, and the body under several names.
 */
public class ApiResponse {
	private int code;
	private String body;

	public ApiResponse() {
	}

	public ApiResponse(int code, String message, String body) {
		this.code = code;
		this.body = body;
	}

	public int getCode() {
		return code;
	}

	public int getStatusCode() {
		return code;
	}

	public String getBody() {
		return body;
	}

	public String getContent() {
		return body;
	}

	public String getResponse() {
		return body;
	}

	public String getData() {
		return body;
	}

	public String getResult() {
		return body;
	}
}
