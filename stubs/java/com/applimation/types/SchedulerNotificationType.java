// Stand-in for the host's schedule notification types (com.applimation.types.SchedulerNotificationType): the value
// is the notification flag a schedule stores.
package com.applimation.types;

public enum SchedulerNotificationType {

	NONE("N");

	private final String value;

	private SchedulerNotificationType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
