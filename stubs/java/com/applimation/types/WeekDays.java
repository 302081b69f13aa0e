// Stand-in for the host's week days (com.applimation.types.WeekDays): value 0 = Sunday .. 6 = Saturday, so that
// value + 1 is the java.util.Calendar day of the week (AuditScheduleCommand relies on it).
package com.applimation.types;

public enum WeekDays {

	SUNDAY(0),
	MONDAY(1),
	TUESDAY(2),
	WEDNESDAY(3),
	THURSDAY(4),
	FRIDAY(5),
	SATURDAY(6);

	private final Integer value;

	private WeekDays(int value) {
		this.value = Integer.valueOf(value);
	}

	public Integer getValue() {
		return value;
	}
}
