/*
 * Read-only pair of a field name and an error message, built directly or from a Spring FieldError.
 */
package com.github.velmeren.web.mvc;

import org.springframework.validation.FieldError;

public final class ErrorWrapper {

    private String field;
    private String message;

    public ErrorWrapper(String field, String message) {
        this.field = field;
        this.message = message;
    }

    public ErrorWrapper(FieldError fieldError) {
        this.field = fieldError.getField();
        // Takes the FieldError's default message text, not a message resolved from its codes.
        this.message = fieldError.getDefaultMessage();
    }

    public String getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
