// Stand-in for the host's schedule occurrence types (com.applimation.types.SchedulerOccurrenceType): the flag a
// schedule stores for how its repetitions end.
package com.applimation.types;

public final class SchedulerOccurrenceType {

	public static final String NO_END_DATE = "N";

	private SchedulerOccurrenceType() {
	}
}
