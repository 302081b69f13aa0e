/*
 * Signals that a requested object cannot be accessed; it is built from an error code, with
 * optional message arguments or a cause, or from a cause alone.
 */
package com.valmeto.fas.exterro.exception;

import com.valmeto.fas.exterro.enums.ErrorCode;

public class IllegalObjectAccessException extends ExterroRuntimeException {

    private static final long serialVersionUID = 1295810333268745485L;

    public IllegalObjectAccessException(ErrorCode code) {
	super(code);
    }

    public IllegalObjectAccessException(ErrorCode code,
	    Object... args) {
	super(code, args);
    }

    public IllegalObjectAccessException(ErrorCode code,
	    Throwable cause) {
	super(code, cause);
    }

    public IllegalObjectAccessException(Throwable cause) {
	super(cause);
    }

}
