// Stand-in for the host's user DAO (com.applimation.dao.UserDAO, bean "UserDAO"): users (AM_USERS) and the roles they
// hold (AM_ROLES, AM_USER_ROLES), on the repository database through the amJdbcTemplate.
package com.applimation.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

import com.applimation.domain.impl.UserBean;
import com.applimation.domain.impl.UserRoleBean;
import com.applimation.jdbc.AMJdbcTemplate;

public class UserDAO {

	private static final String SELECT_USERS = "SELECT USER_ID, USER_NAME, FULL_NAME, EMAIL_ADDRESS FROM AM_USERS";

	private AMJdbcTemplate amJdbcTemplate;

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public UserBean getUser(Integer userId) {
		List<UserBean> users = amJdbcTemplate.query(SELECT_USERS + " WHERE USER_ID = ?", new Object[] { userId },
				new UserMapper());
		if (users.isEmpty()) {
			throw new IllegalArgumentException("No user with id " + userId);
		}
		return users.get(0);
	}

	public List<UserBean> getUsers() {
		return amJdbcTemplate.query(SELECT_USERS + " ORDER BY USER_ID", new UserMapper());
	}

	/** The enabled roles the user holds now. */
	public List<UserRoleBean> getUserRoles(int userId) {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		return amJdbcTemplate.query("SELECT R.ROLE_ID, R.ROLE_NAME FROM AM_USER_ROLES UR JOIN AM_ROLES R ON R.ROLE_ID = UR.ROLE_ID"
				+ " WHERE UR.USER_ID = ? AND NVL(R.ENABLED_FLAG, 'Y') = 'Y'"
				+ " AND (UR.START_DATE IS NULL OR UR.START_DATE <= ?) AND (UR.END_DATE IS NULL OR UR.END_DATE > ?)"
				+ " AND (R.START_DATE IS NULL OR R.START_DATE <= ?) AND (R.END_DATE IS NULL OR R.END_DATE > ?)"
				+ " ORDER BY R.ROLE_ID", new Object[] { userId, now, now, now, now }, new RowMapper<UserRoleBean>() {
			public UserRoleBean mapRow(ResultSet rs, int rowNum) throws SQLException {
				UserRoleBean role = new UserRoleBean();
				role.setRoleId(rs.getInt("ROLE_ID"));
				role.setRoleName(rs.getString("ROLE_NAME"));
				return role;
			}
		});
	}

	private static class UserMapper implements RowMapper<UserBean> {
		public UserBean mapRow(ResultSet rs, int rowNum) throws SQLException {
			UserBean user = new UserBean();
			user.setUserId(rs.getInt("USER_ID"));
			user.setUserName(rs.getString("USER_NAME"));
			user.setFullName(rs.getString("FULL_NAME"));
			user.setEmail(rs.getString("EMAIL_ADDRESS"));
			return user;
		}
	}
}
