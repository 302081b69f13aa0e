package com.valmeto.fas.exterro.exception;

/**
 * Exception to indicate the FAS related operation error.
 *
 */
public class FASOperationException extends ExterroRuntimeException {
    /**
     * Has no error code, so getMessage returns the given text, or the cause's toString when built
     * from a cause alone.
     */
    private static final long serialVersionUID = 6399829531228198526L;

    public FASOperationException(Throwable cause) {
	super(cause);
    }

    public FASOperationException(String mesage, Throwable cause) {
	super(mesage, cause);
    }
}
