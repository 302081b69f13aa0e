/*
 * Reads a user's roles and checks whether an entity is accessible to a user. Role lookup runs a
 * named query through the injected AMJdbcTemplate on the home platform id and maps each row to a
 * RoleBean. The access check takes a count from the ILMMetadataDAO bean fetched from
 * AMBeanFactory. setAmJdbcTemplate must be called before getUserRoles.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.SecurityDAO;
import com.valmeto.fas.domain.RoleBean;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public class SecurityDAOImpl implements SecurityDAO {
	private AMJdbcTemplate amJdbcTemplate;
	/**
	 * Defaults to 1 and is passed to every query this class runs; setHomePlatformId replaces it.
	 */
	private int homePlatformId = 1;

	public SecurityDAOImpl() {}

	public List<RoleBean> getUserRoles(final int userId) {
		List<RoleBean> rolesList = new ArrayList();
		// The user id is the query's only bind parameter. The returned list replaces the empty
		// ArrayList, so the caller gets whatever the template returns.
		rolesList = this.amJdbcTemplate.query("Platform#EditUSer#getUserRoles", this.homePlatformId, new Object[]{Integer.valueOf(userId)}, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				RoleBean roleBean = new RoleBean();
				roleBean.setRoleId(rs.getInt("ROLE_ID"));
				roleBean.setRoleName(rs.getString("ROLE_NAME"));
				roleBean.setRoleType(rs.getString("ROLE_TYPE"));
				roleBean.setEnabeledFlag(rs.getString("ENABLED_FLAG"));
				roleBean.setRoleDescription(rs.getString("ROLE_DESCRIPTION"));
				roleBean.setStartDateActive(rs.getDate("START_DATE"));
				roleBean.setEndDateActive(rs.getDate("END_DATE"));
				return roleBean;
			}
		});
		return rolesList;
	}

	public boolean isEntityAccesibleToUser(String userId, String entityId) {
		ILMMetadataDAO metadataDao = (ILMMetadataDAO)AMBeanFactory.get("ILMMetadataDAO");
		int count = metadataDao.isEntityAccesibleToUser(userId, entityId);
		// Any nonzero count, even a negative one, yields true; only zero yields false.
		return count == 0?false:true;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	public int getHomePlatformId() {
		return this.homePlatformId;
	}

	public AMJdbcTemplate getAmJdbcTemplate() {
		return this.amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}
}
