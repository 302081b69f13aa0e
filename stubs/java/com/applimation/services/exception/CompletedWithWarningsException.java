// Stand-in for the host engine's "completed with warnings" outcome (com.applimation.services.exception
// .CompletedWithWarningsException): a job service throws it when its work is done but something was skipped.
package com.applimation.services.exception;

public class CompletedWithWarningsException extends Exception {

	private static final long serialVersionUID = 1L;

	public CompletedWithWarningsException(String message) {
		super(message);
	}
}
