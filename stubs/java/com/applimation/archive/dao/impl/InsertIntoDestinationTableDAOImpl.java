// Stand-in for the host's "copy to destination" step DAO (com.applimation.archive.dao.impl
// .InsertIntoDestinationTableDAOImpl): the base that destination-specific DAOs extend; holds the repository template,
// the home platform and the strings a BCP column or row separator may not contain.
package com.applimation.archive.dao.impl;

import com.applimation.jdbc.AMJdbcTemplate;

public class InsertIntoDestinationTableDAOImpl {

	/** White space and the end of an XML CDATA section, which would break the files the separators are written to. */
	public static final String[] INVALID_SEPARATORS = { " ", "\t", "\r", "\n", "]]>" };

	private AMJdbcTemplate amJdbcTemplate;

	private int homePlatformId = 1;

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
}
