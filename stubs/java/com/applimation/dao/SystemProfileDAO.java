// Stand-in for the host's system profile DAO (com.applimation.dao.SystemProfileDAO, bean "SystemProfileDAO"): the
// system-wide settings (AM_SYSTEM_PROFILE: name, value), on the repository database through the amJdbcTemplate.
package com.applimation.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

import com.applimation.domain.impl.SystemProfileBean;
import com.applimation.jdbc.AMJdbcTemplate;

public class SystemProfileDAO {

	private AMJdbcTemplate amJdbcTemplate;

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public List<SystemProfileBean> getsystemProfileList() {
		return amJdbcTemplate.query("SELECT ATTR_ID, ATTR_NAME, ATTR_VALUE FROM AM_SYSTEM_PROFILE ORDER BY ATTR_ID",
				new RowMapper<SystemProfileBean>() {
					public SystemProfileBean mapRow(ResultSet rs, int rowNum) throws SQLException {
						SystemProfileBean entry = new SystemProfileBean();
						entry.setAttrId(rs.getInt("ATTR_ID"));
						entry.setAttrName(rs.getString("ATTR_NAME"));
						entry.setAttrValue(rs.getString("ATTR_VALUE"));
						return entry;
					}
				});
	}

	public void updateSysProfileDetails(int attrId, String attrValue) {
		amJdbcTemplate.update("UPDATE AM_SYSTEM_PROFILE SET ATTR_VALUE = ? WHERE ATTR_ID = ?", new Object[] { attrValue, attrId });
	}
}
