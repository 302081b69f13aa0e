/*
 * Signals that a legal hold cannot be found, for example with LEGALHOLD_NOT_FOUND, formatted with
 * optional message arguments.
 */
package com.valmeto.fas.exterro.exception;

import com.valmeto.fas.exterro.enums.ErrorCode;

public class LegalHoldNotFoundException extends ExterroRuntimeException {
	private static final long serialVersionUID = 7770621281149346120L;

	public LegalHoldNotFoundException(Throwable cause) {
		super(cause);
	}

	public LegalHoldNotFoundException(ErrorCode code) {
		super(code);
	}

	public LegalHoldNotFoundException(ErrorCode code,
			Object... args) {
		super(code, args);
	}

	public LegalHoldNotFoundException(ErrorCode code,
			Throwable cause) {
		super(code, cause);
	}

}
