// Stand-in for the host's audit levels (com.applimation.audit.AuditLevelType): the level number is what the
// system profile stores (AuditConfigCommand reads and writes it as the selected audit level).
package com.applimation.audit;

public enum AuditLevelType {

	NONE(0, "None"),
	DATA_DEL(1, "Data deletion"),
	META_MODIFY(2, "Metadata modification"),
	DATA_ACCESS(3, "Data access");

	private final int level;

	private final String label;

	private AuditLevelType(int level, String label) {
		this.level = level;
		this.label = label;
	}

	public int getLevel() {
		return level;
	}

	public String getLabel() {
		return label;
	}
}
