/*
 * Wraps an unexpected failure with a cause, optionally with a message; it never has an error code.
 */
package com.valmeto.fas.exterro.exception;

public class UnhandledException extends ExterroRuntimeException {
    private static final long serialVersionUID = 9145588570013868805L;

    public UnhandledException(Throwable cause) {
	super(cause);
    }

    public UnhandledException(String mesage, Throwable cause) {
	super(mesage, cause);
    }
}
