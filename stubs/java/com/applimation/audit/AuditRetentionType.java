// Stand-in for the host's audit log retention period types (com.applimation.audit.AuditRetentionType): the period
// type number is what the audit configuration keeps as the selected retention type.
package com.applimation.audit;

public enum AuditRetentionType {

	INFINITE(0, "Indefinite"),
	MONTHS(1, "Months"),
	YEARS(2, "Years");

	private final int periodType;

	private final String label;

	private AuditRetentionType(int periodType, String label) {
		this.periodType = periodType;
		this.label = label;
	}

	public int getPeriodType() {
		return periodType;
	}

	public String getLabel() {
		return label;
	}

	public static AuditRetentionType getAuditRetentionTypeByValue(int periodType) {
		for (AuditRetentionType type : values()) {
			if (type.periodType == periodType) {
				return type;
			}
		}
		return null;
	}
}
