// Stand-in for the host's audit log DAO (com.applimation.audit.dao.AuditDAO, bean "auditDAO"): writes an audit
// record (AM_AUDIT_HEADER) with its messages (AM_AUDIT_DETAIL) to the repository database.
package com.applimation.audit.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

import com.applimation.audit.bean.AuditHeaderBean;
import com.applimation.jdbc.AMJdbcTemplate;

public class AuditDAO {

	private static final Log logger = LogFactory.getLog(AuditDAO.class);

	private AMJdbcTemplate amJdbcTemplate;

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	/**
	 * Writes one audit record: who did what on which objects and repositories, its messages in order, and the address
	 * of the client the action came from (may be empty).
	 */
	public void addAuditLog(final AuditHeaderBean header, List<String> messages, final String clientAddress) {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		amJdbcTemplate.update(new PreparedStatementCreator() {
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				PreparedStatement ps = con.prepareStatement("INSERT INTO AM_AUDIT_HEADER (MESSAGE_DATE, USER_ID, ACTION,"
						+ " AUDIT_LEVEL, COMPONENT, OBJ_TYPE, OBJ_ID, OBJ_NAME, SRC_REP_ID, SRC_REP_NAME, DEST_REP_ID,"
						+ " DEST_REP_NAME, CLIENT_ADDRESS) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new String[] { "AUDIT_HEADER_ID" });
				ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
				ps.setInt(2, header.getUserID());
				setString(ps, 3, header.getAction());
				setString(ps, 4, header.getAuditLevel());
				setString(ps, 5, header.getComponent());
				setString(ps, 6, header.getObjType());
				setString(ps, 7, header.getObjID());
				setString(ps, 8, header.getObjName());
				setString(ps, 9, header.getSrcRepID());
				setString(ps, 10, header.getSrcRepName());
				setString(ps, 11, header.getDestRepID());
				setString(ps, 12, header.getDestRepName());
				setString(ps, 13, clientAddress);
				return ps;
			}
		}, keyHolder);
		long headerId = keyHolder.getKey().longValue();
		if (messages != null) {
			int sequence = 0;
			for (String message : messages) {
				amJdbcTemplate.update("INSERT INTO AM_AUDIT_DETAIL (AUDIT_HEADER_ID, MESSAGE_SEQ, MESSAGE) VALUES (?, ?, ?)",
						new Object[] { headerId, ++sequence, message });
			}
		}
		logger.debug("Audit record " + headerId + ": " + header.getAction() + " by user " + header.getUserID());
	}

	private static void setString(PreparedStatement ps, int index, String value) throws SQLException {
		if (value == null || value.length() == 0) {
			ps.setNull(index, Types.VARCHAR);
		} else {
			ps.setString(index, value);
		}
	}
}
