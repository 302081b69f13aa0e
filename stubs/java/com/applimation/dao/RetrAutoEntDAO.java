// Stand-in for the host's retirement DAO (com.applimation.dao.RetrAutoEntDAO, bean "retrAutoEntDAO"), for the one
// member the module uses: the name of the AM home platform (AM_PLATFORMS), read through the amJdbcTemplate.
package com.applimation.dao;

import com.applimation.jdbc.AMJdbcTemplate;

public class RetrAutoEntDAO {

	private AMJdbcTemplate amJdbcTemplate;

	/** Platform of the AM home repository database. */
	private int homePlatformId;

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	public String getHomePlatformNameGivenId() {
		return amJdbcTemplate.queryForObject("SELECT PLATFORM_NAME FROM AM_PLATFORMS WHERE PLATFORM_ID = ?",
				new Object[] { homePlatformId }, String.class);
	}
}
