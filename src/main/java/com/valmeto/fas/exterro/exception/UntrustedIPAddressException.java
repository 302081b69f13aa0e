/*
 * Signals a request from an IP address that is not trusted. Every constructor takes an error code,
 * so getMessage always resolves its text through the message source.
 */
package com.valmeto.fas.exterro.exception;

import com.valmeto.fas.exterro.enums.ErrorCode;

/**
 * Exception to indicate the Trusted IP Address exception
 *
 */
public class UntrustedIPAddressException extends ExterroRuntimeException {
	private static final long serialVersionUID = -5903457128397572782L;

	public UntrustedIPAddressException(ErrorCode code) {
		super(code);
	}

	public UntrustedIPAddressException(ErrorCode code,
			Object... args) {
		super(code, args);
	}

	public UntrustedIPAddressException(ErrorCode code,
			Throwable cause) {
		super(code, cause);
	}

}
