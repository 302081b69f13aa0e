/*
 * Signals an invalid request parameter. Because there is no varargs constructor, its message is
 * resolved from the error code without arguments.
 */
package com.valmeto.fas.exterro.exception;

import com.valmeto.fas.exterro.enums.ErrorCode;

public class InvalidParameterException extends ExterroRuntimeException {
    private static final long serialVersionUID = -3326626685717540097L;

    public InvalidParameterException(ErrorCode code) {
	super(code);
    }

    public InvalidParameterException(ErrorCode code, Throwable cause) {
	super(code, cause);
    }

}
