package com.github.velmeren.web.ajax.result;

/**
 * The answer of ResultRunner: the callback's value as subject, or the error it raised.
 */
public class Result {

	private boolean success;
	private Object subject;
	private Error error;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Object getSubject() {
		return subject;
	}

	public void setSubject(Object subject) {
		this.subject = subject;
	}

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}
}
