/*
 * Error codes raised by the adapter, each holding the key of a message template rather than the
 * text itself. ExterroRuntimeException stores the constant's name and later turns it back into
 * this key through getMessageKey(String), then resolves the key through its message source. Keys
 * under exterro.info mark informational outcomes, while keys under exterro.error mark failures.
 */
package com.valmeto.fas.exterro.enums;

public enum ErrorCode {
	// Exterro Data Validation Error(s)
	USER_NOT_FOUND("exterro.error.user.not.found"), USER_NAME_MISSING("exterro.error.username.missing"), GUID_ERROR(
			"exterro.error.invalid.guid"), INVALID_HOST("exterro.error.invalid.host"), OBJECT_NOT_ACCESSIBLE(
					"exterro.error.object.not.accessible"), LEGALHOLD_NAME_MISSING(
							"exterro.error.legalhold.name.missing"), GUID_MISSING(
									"exterro.error.guid.missing"), DATE_MISSING(
											"exterro.error.from.or.to.missing"), LEGALHOLD_ALREADY_APPLIED_ON_APP(
													"exterro.info.legalhold.already.applied.app.level"),

	// DB Interface related Error(s)
	LEGALHOLD_NOT_FOUND("exterro.error.legalhold.not.found"), LEGALHOLD_OBJECT_NOT_ACCESSIBLE(
			"exterro.error.legalhold.object.not.accessible"),

	INVALID_LEGALHOLD_NAME_FORMAT(
			"exterro.error.invalid.legalhold.name.format"), LEGALHOLD_NAME_EXCEEDED_MAX_LENGTH(
					"exterro.error.legalhold.name.exceeded.max.length"), INVALID_FROMDATE_DATE_FORMAT(
							"exterro.error.invalid.fromdate.format"), INVALID_TODATE_DATE_FORMAT(
									"exterro.error.invalid.todate.format"), ENITY_AND_ITS_APP_GUID_FOUND_IN_URL(
											"exterro.info.legalhold.higher.ncds.found.in.url"), LEGALHOLD_ON_APP_NOT_COMPLETED(
													"exterro.info.legalhold.app.not.completed"), ALL_TABLE_NOT_ACCESSIBLE(
															"exterro.error.application.object.not.accessible");

	/**
	 * Message key, for example exterro.error.guid.missing for GUID_MISSING; it is read only
	 * through the static getMessageKey methods.
	 */
	private String message;

	private ErrorCode(String message) {
		this.message = message;
	}

	/**
	 * Scans every constant without stopping early, so for a non-null code the result is simply
	 * that code's key; a null code matches nothing and gives null.
	 */
	public static String getMessageKey(ErrorCode code) {
		String msg = null;
		for (ErrorCode c : ErrorCode.values()) {
			if (c.equals(code)) {
				msg = c.message;
			}
		}
		return msg;
	}

	/**
	 * Matches the exact, case-sensitive constant name, so "GUID_MISSING" gives
	 * "exterro.error.guid.missing", while an unknown, lower-case or null name gives null instead
	 * of the exception that valueOf would throw.
	 */
	public static String getMessageKey(String code) {
		String msg = null;
		for (ErrorCode c : ErrorCode.values()) {
			if (c.name().equals(code)) {
				msg = c.message;
			}
		}
		return msg;
	}
}
