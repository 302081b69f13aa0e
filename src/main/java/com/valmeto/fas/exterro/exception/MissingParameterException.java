/*
 * Signals a missing request parameter by error code. It cannot carry message arguments, so the
 * resolved message is the plain template.
 */
package com.valmeto.fas.exterro.exception;

import com.valmeto.fas.exterro.enums.ErrorCode;

public class MissingParameterException extends ExterroRuntimeException {
    private static final long serialVersionUID = -1146316726934359607L;

    public MissingParameterException(ErrorCode code) {
	super(code);
    }

    public MissingParameterException(ErrorCode code,
	    Throwable cause) {
	super(code, cause);
    }

}
