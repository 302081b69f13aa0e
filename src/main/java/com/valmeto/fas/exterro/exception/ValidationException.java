/*
 * Every constructor requires an error code, so the message always comes from the resolved
 * template, filled with any arguments given.
 */
package com.valmeto.fas.exterro.exception;

import com.valmeto.fas.exterro.enums.ErrorCode;

/**
 * Exception thrown for data related error/validation error
 *
 */
public class ValidationException extends ExterroRuntimeException {
	private static final long serialVersionUID = 6769788919420777652L;

	public ValidationException(ErrorCode code) {
		super(code);
	}

	public ValidationException(ErrorCode code,
			Object... args) {
		super(code, args);
	}

	public ValidationException(ErrorCode code,
			Throwable cause) {
		super(code, cause);
	}

}
