package com.github.velmeren.web.ajax.result;

/**
 * The error of a Result: the root cause's description and the stack trace.
 */
public class Error {

	private String description;
	private String stackTrace;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}
}
