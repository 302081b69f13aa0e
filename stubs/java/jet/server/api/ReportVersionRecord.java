// Stand-in for the report server API's version record of a report or dashboard (jet.server.api.ReportVersionRecord):
// when and by whom the version was created.
package jet.server.api;

import java.util.Date;

public class ReportVersionRecord {

	private final int versionNumber;
	private final Date createdTime;
	private final String creator;

	public ReportVersionRecord(int versionNumber, Date createdTime, String creator) {
		this.versionNumber = versionNumber;
		this.createdTime = createdTime;
		this.creator = creator;
	}

	public int getVersionNumber() {
		return versionNumber;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public String getCreator() {
		return creator;
	}
}
