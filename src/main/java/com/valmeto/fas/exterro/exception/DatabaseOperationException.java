/*
 * Wraps a database failure. It only accepts a cause, or a message and a cause, so it carries no
 * error code and getMessage uses the standard Throwable text.
 */
package com.valmeto.fas.exterro.exception;

public class DatabaseOperationException extends ExterroRuntimeException {
    private static final long serialVersionUID = -5124458415010041063L;

    public DatabaseOperationException(Throwable cause) {
	super(cause);
    }

    public DatabaseOperationException(String mesage, Throwable cause) {
	super(mesage, cause);
    }

}
