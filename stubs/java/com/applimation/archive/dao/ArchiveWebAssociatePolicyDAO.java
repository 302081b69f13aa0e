// Stand-in for the host's retention policy association DAO of the web UI (com.applimation.archive.dao
// .ArchiveWebAssociatePolicyDAO, bean "associatePolicyDAO"): the tables of an entity, the date columns of a table
// that a retention policy can count from, and the policies associated with an entity's tables (XA_ENTITY_POLICY over
// XA_POLICY), in the repository database.
package com.applimation.archive.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

import com.applimation.archive.domain.impl.AssociatePolicyBean;
import com.applimation.jdbc.AMJdbcTemplate;

public class ArchiveWebAssociatePolicyDAO {

	private static final Log logger = LogFactory.getLog(ArchiveWebAssociatePolicyDAO.class);

	/** Column types a retention period can be counted from. */
	private static final String DATE_TYPES = "('DATE', 'DATETIME', 'DATETIME2', 'SMALLDATETIME', 'TIMESTAMP', 'TIMESTMP', 'DTTM')";

	private AMJdbcTemplate amJdbcTemplate;

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	/** The tables of the entity, with the entity, its application and the product family version. */
	public List<AssociatePolicyBean> getAllEntityTables(int entityId) {
		return amJdbcTemplate.query("SELECT E.ENTITY_ID, E.ENTITY_NAME, E.META_APPLICATION_ID, ET.ENTITY_TABLE_ID,"
				+ " MT.META_TABLE_ID, MT.META_TABLE_NAME, MT.PRODUCT_FAMILY_VERSION_ID FROM XA_ENTITIES E"
				+ " JOIN XA_ENTITY_TABLES ET ON ET.ENTITY_ID = E.ENTITY_ID JOIN AM_META_TABLES MT ON MT.META_TABLE_ID = ET.META_TABLE_ID"
				+ " WHERE E.ENTITY_ID = ? ORDER BY ET.ENTITY_TABLE_ID", new Object[] { entityId },
				new RowMapper<AssociatePolicyBean>() {
					public AssociatePolicyBean mapRow(ResultSet rs, int rowNum) throws SQLException {
						AssociatePolicyBean table = new AssociatePolicyBean();
						table.setEntityId(rs.getInt("ENTITY_ID"));
						table.setEntityName(rs.getString("ENTITY_NAME"));
						table.setMetaApplicationId(rs.getInt("META_APPLICATION_ID"));
						table.setEntityTableId(rs.getInt("ENTITY_TABLE_ID"));
						table.setMetaTableId(rs.getInt("META_TABLE_ID"));
						table.setEntityTableName(rs.getString("META_TABLE_NAME"));
						table.setPfvId(rs.getInt("PRODUCT_FAMILY_VERSION_ID"));
						return table;
					}
				});
	}

	/** The date columns of the meta table, in column order. */
	public List<AssociatePolicyBean> getAllRetentionColumns(int metaTableId) {
		return amJdbcTemplate.query("SELECT META_COLUMN_ID, META_COLUMN_NAME, META_TABLE_ID, META_TABLE_NAME FROM AM_META_COLUMNS"
				+ " WHERE META_TABLE_ID = ? AND (UPPER(DATA_TYPE) IN " + DATE_TYPES + " OR UPPER(DATA_TYPE) LIKE 'TIMESTAMP%')"
				+ " ORDER BY META_COLUMN_ORDER, META_COLUMN_ID", new Object[] { metaTableId },
				new RowMapper<AssociatePolicyBean>() {
					public AssociatePolicyBean mapRow(ResultSet rs, int rowNum) throws SQLException {
						AssociatePolicyBean column = new AssociatePolicyBean();
						column.setRetentionColumnId(rs.getInt("META_COLUMN_ID"));
						column.setRetentionColumnName(rs.getString("META_COLUMN_NAME"));
						column.setMetaTableId(rs.getInt("META_TABLE_ID"));
						column.setEntityTableName(rs.getString("META_TABLE_NAME"));
						return column;
					}
				});
	}

	/** The policies associated with the entity's tables: policy, table and the column the retention counts from. */
	public List<AssociatePolicyBean> getPolicyDetails(int entityId) {
		return amJdbcTemplate.query("SELECT EP.ENTITY_POLICY_ID, EP.POLICY_ID, P.POLICY_NAME, EP.ENTITY_ID, E.ENTITY_NAME,"
				+ " EP.ENTITY_TABLE_ID, EP.META_TABLE_ID, MT.META_TABLE_NAME, EP.META_COLUMN_ID, MC.META_COLUMN_NAME"
				+ " FROM XA_ENTITY_POLICY EP JOIN XA_POLICY P ON P.POLICY_ID = EP.POLICY_ID"
				+ " LEFT JOIN XA_ENTITIES E ON E.ENTITY_ID = EP.ENTITY_ID"
				+ " LEFT JOIN AM_META_TABLES MT ON MT.META_TABLE_ID = EP.META_TABLE_ID"
				+ " LEFT JOIN AM_META_COLUMNS MC ON MC.META_COLUMN_ID = EP.META_COLUMN_ID"
				+ " WHERE EP.ENTITY_ID = ? ORDER BY EP.ENTITY_POLICY_ID", new Object[] { entityId },
				new RowMapper<AssociatePolicyBean>() {
					public AssociatePolicyBean mapRow(ResultSet rs, int rowNum) throws SQLException {
						AssociatePolicyBean policy = new AssociatePolicyBean();
						policy.setEntityPolicyId(rs.getInt("ENTITY_POLICY_ID"));
						policy.setPolicyId(rs.getInt("POLICY_ID"));
						policy.setPolicyName(rs.getString("POLICY_NAME"));
						policy.setEntityId(rs.getInt("ENTITY_ID"));
						policy.setEntityName(rs.getString("ENTITY_NAME"));
						policy.setEntityTableId(rs.getInt("ENTITY_TABLE_ID"));
						policy.setMetaTableId(rs.getInt("META_TABLE_ID"));
						policy.setEntityTableName(rs.getString("META_TABLE_NAME"));
						policy.setRetentionColumnId(rs.getInt("META_COLUMN_ID"));
						policy.setRetentionColumnName(rs.getString("META_COLUMN_NAME"));
						return policy;
					}
				});
	}

	/**
	 * Associates the policy with the entity's table and retention column; the new association's id is set on the
	 * bean.
	 */
	public void insertAsoociatePolicy(final AssociatePolicyBean association) {
		List<Integer> metaTableIds = amJdbcTemplate.queryForList("SELECT META_TABLE_ID FROM XA_ENTITY_TABLES WHERE ENTITY_TABLE_ID = ?",
				new Object[] { association.getEntityTableId() }, Integer.class);
		final Integer metaTableId = metaTableIds.isEmpty() ? null : metaTableIds.get(0);
		final Timestamp now = new Timestamp(System.currentTimeMillis());
		KeyHolder keyHolder = new GeneratedKeyHolder();
		amJdbcTemplate.update(new PreparedStatementCreator() {
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				PreparedStatement ps = con.prepareStatement("INSERT INTO XA_ENTITY_POLICY (POLICY_ID, ENTITY_ID, ENTITY_TABLE_ID,"
						+ " META_TABLE_ID, META_COLUMN_ID, CREATION_DATE, LAST_UPDATE_DATE) VALUES (?, ?, ?, ?, ?, ?, ?)",
						new String[] { "ENTITY_POLICY_ID" });
				ps.setInt(1, association.getPolicyId());
				ps.setInt(2, association.getEntityId());
				ps.setInt(3, association.getEntityTableId());
				if (metaTableId == null) {
					ps.setNull(4, Types.INTEGER);
				} else {
					ps.setInt(4, metaTableId);
				}
				ps.setInt(5, association.getRetentionColumnId());
				ps.setTimestamp(6, now);
				ps.setTimestamp(7, now);
				return ps;
			}
		}, keyHolder);
		association.setEntityPolicyId(keyHolder.getKey().intValue());
		association.setMetaTableId(metaTableId == null ? 0 : metaTableId);
		logger.debug("Associated policy " + association.getPolicyId() + " with entity " + association.getEntityId() + " table "
				+ association.getEntityTableId() + " as " + association.getEntityPolicyId());
	}
}
