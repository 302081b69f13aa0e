/*
 * Signals input in the wrong format, such as a badly formed legal-hold name or date, identified
 * either by an error code with optional message arguments or by a cause alone.
 */
package com.valmeto.fas.exterro.exception;

import com.valmeto.fas.exterro.enums.ErrorCode;

public class IllegalDataFormatException extends ExterroRuntimeException {

    private static final long serialVersionUID = 1295810333268745485L;

    public IllegalDataFormatException(ErrorCode code) {
	super(code);
    }

    public IllegalDataFormatException(ErrorCode code,
	    Object... args) {
	super(code, args);
    }

    public IllegalDataFormatException(ErrorCode code,
	    Throwable cause) {
	super(code, cause);
    }

    public IllegalDataFormatException(Throwable cause) {
	super(cause);
    }

}
