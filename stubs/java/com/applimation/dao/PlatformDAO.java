// Stand-in for the host's platform DAO (com.applimation.dao.PlatformDAO, bean "platformDAO"): the platforms
// (AM_PLATFORMS), on the repository database through the amJdbcTemplate.
package com.applimation.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

import com.applimation.domain.impl.PlatformBean;
import com.applimation.jdbc.AMJdbcTemplate;

public class PlatformDAO {

	private AMJdbcTemplate amJdbcTemplate;

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public PlatformBean getPlatformDetails(int platformId) {
		List<PlatformBean> platforms = amJdbcTemplate.query("SELECT PLATFORM_ID, PLATFORM_NAME, PLATFORM_DESC FROM AM_PLATFORMS"
				+ " WHERE PLATFORM_ID = ?", new Object[] { platformId }, new RowMapper<PlatformBean>() {
			public PlatformBean mapRow(ResultSet rs, int rowNum) throws SQLException {
				PlatformBean platform = new PlatformBean();
				platform.setId(rs.getInt("PLATFORM_ID"));
				platform.setPlatformName(rs.getString("PLATFORM_NAME"));
				platform.setDescription(rs.getString("PLATFORM_DESC"));
				return platform;
			}
		});
		if (platforms.isEmpty()) {
			throw new IllegalArgumentException("No platform with id " + platformId);
		}
		return platforms.get(0);
	}
}
