// Stand-in for the host's retention policy command of the web UI (com.applimation.archive.command.ArchivePolicyCommand):
// creates, updates and searches retention policies (XA_POLICY) on the repository database.
package com.applimation.archive.command;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

import com.applimation.archive.domain.impl.ArchivePolicyBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;

public class ArchivePolicyCommand {

	private static final Log logger = LogFactory.getLog(ArchivePolicyCommand.class);

	private static final String SELECT_POLICY = "SELECT POLICY_ID, POLICY_NAME, POLICY_DESCRIPTION, RETENTION_SCHEDULE,"
			+ " RETENTION_SCHEDULE_TYPE, RECORDS_MGMT_ID, UPDATABLE_FLAG FROM XA_POLICY";

	private static final RowMapper<ArchivePolicyBean> POLICY_MAPPER = new RowMapper<ArchivePolicyBean>() {
		public ArchivePolicyBean mapRow(ResultSet rs, int rowNum) throws SQLException {
			ArchivePolicyBean policy = new ArchivePolicyBean();
			policy.setPolicyId(rs.getInt("POLICY_ID"));
			policy.setPolicyName(rs.getString("POLICY_NAME"));
			policy.setPolicyDescription(rs.getString("POLICY_DESCRIPTION"));
			policy.setRetentionSchedule(rs.getInt("RETENTION_SCHEDULE"));
			policy.setRetentionScheduleType(rs.getString("RETENTION_SCHEDULE_TYPE"));
			policy.setRecordsMgmtId(rs.getString("RECORDS_MGMT_ID"));
			policy.setUpdatable(!"N".equalsIgnoreCase(rs.getString("UPDATABLE_FLAG")));
			return policy;
		}
	};

	private JdbcTemplate jdbcTemplate;

	/** The policies of the last search; all policies before any search. */
	private List<ArchivePolicyBean> arcPolicyList;

	public ArchivePolicyCommand() {
		this.jdbcTemplate = (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
	}

	/** Creates the policy; returns its id (also set on the bean). */
	public int addNewArchivePolicy(final ArchivePolicyBean policy) {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		jdbcTemplate.update(new PreparedStatementCreator() {
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				PreparedStatement ps = con.prepareStatement("INSERT INTO XA_POLICY (POLICY_NAME, POLICY_DESCRIPTION,"
						+ " RETENTION_SCHEDULE, RETENTION_SCHEDULE_TYPE, RECORDS_MGMT_ID, UPDATABLE_FLAG, CREATION_DATE,"
						+ " LAST_UPDATE_DATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new String[] { "POLICY_ID" });
				Timestamp now = new Timestamp(System.currentTimeMillis());
				ps.setString(1, policy.getPolicyName());
				ps.setString(2, policy.getPolicyDescription());
				ps.setInt(3, policy.getRetentionSchedule());
				ps.setString(4, policy.getRetentionScheduleType());
				ps.setString(5, policy.getRecordsMgmtId());
				ps.setString(6, policy.isUpdatable() ? "Y" : "N");
				ps.setTimestamp(7, now);
				ps.setTimestamp(8, now);
				return ps;
			}
		}, keyHolder);
		int policyId = keyHolder.getKey().intValue();
		policy.setPolicyId(policyId);
		logger.info("Created retention policy " + policyId + " " + policy.getPolicyName());
		return policyId;
	}

	/** Stores the policy's name, description and retention period. */
	public void updatePolicy(ArchivePolicyBean policy) {
		int updated = jdbcTemplate.update("UPDATE XA_POLICY SET POLICY_NAME = ?, POLICY_DESCRIPTION = ?, RETENTION_SCHEDULE = ?,"
				+ " RETENTION_SCHEDULE_TYPE = ?, RECORDS_MGMT_ID = ?, LAST_UPDATE_DATE = ? WHERE POLICY_ID = ?", new Object[] {
				policy.getPolicyName(), policy.getPolicyDescription(), policy.getRetentionSchedule(),
				policy.getRetentionScheduleType(), policy.getRecordsMgmtId(), new Timestamp(System.currentTimeMillis()),
				policy.getPolicyId() }, new int[] { Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.VARCHAR,
				Types.TIMESTAMP, Types.INTEGER });
		if (updated == 0) {
			throw new IllegalArgumentException("No retention policy with id " + policy.getPolicyId());
		}
	}

	/** Searches the policies whose name contains the text (any case); the result is in getArcPolicyList(). */
	public void getArchivePolicyListByName(String name) {
		arcPolicyList = jdbcTemplate.query(SELECT_POLICY + " WHERE UPPER(POLICY_NAME) LIKE ? ORDER BY POLICY_NAME, POLICY_ID",
				new Object[] { "%" + (name == null ? "" : name.trim().toUpperCase()) + "%" }, POLICY_MAPPER);
	}

	public List<ArchivePolicyBean> getArcPolicyList() {
		if (arcPolicyList == null) {
			arcPolicyList = jdbcTemplate.query(SELECT_POLICY + " ORDER BY POLICY_NAME, POLICY_ID", POLICY_MAPPER);
		}
		return arcPolicyList;
	}
}
