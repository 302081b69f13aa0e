// Stand-in for the host's menu DAO (com.applimation.dao.MenuDAO, bean "menuDAO"): the help page of each window of the
// web UI (AM_HELP_RECORDS), on the repository database through the amJdbcTemplate.
package com.applimation.dao;

import com.applimation.jdbc.AMJdbcTemplate;

public class MenuDAO {

	private AMJdbcTemplate amJdbcTemplate;

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	/** The help page of the window, null if it has none. */
	public String getHelpRecord(String windowName) {
		return amJdbcTemplate.queryForObject("SELECT MAX(HELP_RECORD) FROM AM_HELP_RECORDS WHERE WINDOW_NAME = ?",
				new Object[] { windowName }, String.class);
	}
}
