/*
 * Wraps an XML parsing failure as an unchecked exception with a cause and an optional message; it
 * has no error code.
 */
package com.valmeto.fas.exterro.exception;

public class XMLParseException extends ExterroRuntimeException {
    private static final long serialVersionUID = 8450322583308488987L;

    public XMLParseException(Throwable cause) {
	super(cause);
    }

    public XMLParseException(String mesage, Throwable cause) {
	super(mesage, cause);
    }

}
