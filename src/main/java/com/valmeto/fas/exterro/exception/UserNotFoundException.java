/*
 * Signals an unknown user, usually with an error code such as USER_NOT_FOUND and optional message
 * arguments, or with a cause alone.
 */
package com.valmeto.fas.exterro.exception;

import com.valmeto.fas.exterro.enums.ErrorCode;

public class UserNotFoundException extends ExterroRuntimeException {
    private static final long serialVersionUID = -5191518897301691434L;

    public UserNotFoundException(Throwable cause) {
	super(cause);
    }

    public UserNotFoundException(ErrorCode code) {
	super(code);
    }

    public UserNotFoundException(ErrorCode code, Object... args) {
	super(code, args);
    }

    public UserNotFoundException(ErrorCode code, Throwable cause) {
	super(code, cause);
    }

}
