// Stand-in for the host's schedule repeat types (com.applimation.types.SchedulerRepeatType): the value is the repeat
// type a schedule stores.
package com.applimation.types;

public enum SchedulerRepeatType {

	NONE("N"),
	DAY("D"),
	WEEK("W"),
	MONTHLY_WEEK_OF_MONTH("MW");

	private final String value;

	private SchedulerRepeatType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
