// Stand-in for the host's schedule start types (com.applimation.types.SchedulerType): the flag a schedule stores for
// when it starts.
package com.applimation.types;

public final class SchedulerType {

	public static final String START_IMMEDIATE = "I";

	public static final String START_ON_SPECIFIED = "S";

	private SchedulerType() {
	}
}
