/*
 * Property editor for MultipartFile values: text input is ignored, and setValue stores only
 * non-null MultipartFile instances, leaving the current value unchanged for anything else.
 */
package com.github.velmeren.web.mvc.multipart;

import java.beans.PropertyEditorSupport;

import org.springframework.web.multipart.MultipartFile;

public class MultipartFileEditor extends PropertyEditorSupport {

	@Override
	public void setAsText(String text) throws IllegalArgumentException {
	}

	@Override
	public void setValue(Object value) {
		if (value != null && value instanceof MultipartFile) {
			try {
				super.setValue(value);
			} catch (Exception ex) {
				throw new IllegalArgumentException(
						"Cannot read contents of multipart file", ex);
			}
		}
	}

}
