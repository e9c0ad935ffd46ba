/*
 * Unchecked exception carrying the list of field errors collected by the validation builder; the
 * list is stored as given and returned by getAllErrors.
 */
package com.github.velmeren.web.mvc.multipart;

import com.github.velmeren.web.mvc.ErrorWrapper;

import java.util.List;

public class MultipartFileValidationException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private List<ErrorWrapper> allErrors;

	public MultipartFileValidationException(List<ErrorWrapper> errors) {
		allErrors = errors;
	}

	public List<ErrorWrapper> getAllErrors() {
		return allErrors;
	}

}
