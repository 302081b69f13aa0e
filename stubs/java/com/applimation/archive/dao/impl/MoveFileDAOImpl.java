// Stand-in for the host's attachment mover of a restore (com.applimation.archive.dao.impl.MoveFileDAOImpl): finds
// the entity tables that name attachment files (XA_ENTITY_ATTACHMENT_TABLES in the repository database) and writes the
// files that restored rows name, kept in the archive's AM_ATTACHMENTS table, to the target repository's attachment
// folder (its repository attribute ATTACHMENT_DIRECTORY). Made with new, so it finds the repository template itself.
package com.applimation.archive.dao.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Base64;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;

import com.applimation.archive.domain.impl.EntityTableBean;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;

public class MoveFileDAOImpl {

	private static final Log logger = LogFactory.getLog(MoveFileDAOImpl.class);

	/** Repository attribute of a restore target: the folder its application keeps attachment files in. */
	public static final String ATTACHMENT_DIRECTORY_ATTRIBUTE = "ATTACHMENT_DIRECTORY";

	/** The archive table of attachment files: (folder, file name, content or the path it was loaded from). */
	public static final String ATTACHMENTS_TABLE = "AM_ATTACHMENTS";

	private JdbcTemplate amJdbcTemplate;

	public MoveFileDAOImpl() {
	}

	private JdbcTemplate repository() {
		if (amJdbcTemplate == null) {
			amJdbcTemplate = (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		}
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(JdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	/** The names of the entity's tables whose rows name attachment files. */
	public List<String> getAttachmentDetailsTableName(int entityId) {
		return repository().queryForList("SELECT MT.META_TABLE_NAME FROM XA_ENTITY_ATTACHMENT_TABLES A"
				+ " JOIN AM_META_TABLES MT ON MT.META_TABLE_ID = A.META_TABLE_ID WHERE A.ENTITY_ID = ? ORDER BY MT.META_TABLE_NAME",
				new Object[] { entityId }, String.class);
	}

	/**
	 * Writes the attachment files that the table's restored rows name into the target repository's attachment folder.
	 *
	 * @param archiveTemplate the archive the rows and files are restored from
	 * @param targetRepId the restore target
	 * @param table the attachment details table: its name, and in insertStmt the FROM clause (after FROM) of the
	 *            query that selects the restored rows
	 * @param schemaName the archive schema that holds AM_ATTACHMENTS
	 */
	public void moveFile(JdbcTemplate archiveTemplate, int targetRepId, EntityTableBean table, String schemaName) throws Exception {
		List<String> fileColumns = repository().queryForList("SELECT A.FILE_NAME_COLUMN FROM XA_ENTITY_ATTACHMENT_TABLES A"
				+ " JOIN AM_META_TABLES MT ON MT.META_TABLE_ID = A.META_TABLE_ID WHERE UPPER(MT.META_TABLE_NAME) = UPPER(?)",
				new Object[] { table.getName() }, String.class);
		if (fileColumns.isEmpty()) {
			throw new IllegalArgumentException("Table " + table.getName() + " is not an attachment details table");
		}
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		RepositoryAttributeBean folderAttribute = repDAO.getRepositoryAttributeValue(ATTACHMENT_DIRECTORY_ATTRIBUTE, targetRepId);
		if (folderAttribute == null || folderAttribute.getAttributeValue() == null
				|| folderAttribute.getAttributeValue().trim().length() == 0) {
			throw new IllegalStateException("Repository " + targetRepId + " has no " + ATTACHMENT_DIRECTORY_ATTRIBUTE + " attribute");
		}
		final File folder = new File(folderAttribute.getAttributeValue().trim());
		FileUtils.forceMkdir(folder);

		String attachments = quote(schemaName) + "." + quote(ATTACHMENTS_TABLE);
		// the file name and content columns, by position as the attachment BCP files carry them
		Object[] layout = archiveTemplate.query("SELECT * FROM " + attachments + " WHERE 1 = 0",
				new ResultSetExtractor<Object[]>() {
					public Object[] extractData(ResultSet rs) throws SQLException {
						ResultSetMetaData metaData = rs.getMetaData();
						return new Object[] { metaData.getColumnLabel(2), metaData.getColumnType(3) };
					}
				});
		final String nameColumn = (String) layout[0];
		final int contentType = (Integer) layout[1];
		String findFile = "SELECT * FROM " + attachments + " WHERE " + quote(nameColumn) + " = ?";

		List<String> fileNames = archiveTemplate.queryForList("SELECT DISTINCT " + quote(table.getName()) + "."
				+ quote(fileColumns.get(0)) + " FROM " + table.getInsertStmt(), String.class);
		int moved = 0;
		for (final String fileName : fileNames) {
			if (fileName == null) {
				continue;
			}
			final File target = new File(folder, new File(fileName).getName());
			final boolean[] found = new boolean[1];
			archiveTemplate.query(findFile, new Object[] { fileName }, new RowCallbackHandler() {
				public void processRow(ResultSet rs) throws SQLException {
					if (found[0]) {
						return;
					}
					found[0] = true;
					try {
						writeContent(rs, contentType, target);
					} catch (IOException e) {
						throw new SQLException("Cannot write attachment " + target + ": " + e.getMessage(), e);
					}
				}
			});
			if (found[0]) {
				moved++;
			} else {
				logger.warn("Attachment " + fileName + " of table " + table.getName() + " is not in " + attachments);
			}
		}
		logger.info("Moved " + moved + " attachment files of table " + table.getName() + " to " + folder);
	}

	/** Writes the attachment's content (column 3): bytes, or text that is a file path or else Base64. */
	private void writeContent(ResultSet rs, int contentType, File target) throws SQLException, IOException {
		byte[] content;
		if (contentType == Types.BLOB) {
			Blob blob = rs.getBlob(3);
			content = blob == null ? new byte[0] : IOUtils.toByteArray(blob.getBinaryStream());
		} else if (contentType == Types.BINARY || contentType == Types.VARBINARY || contentType == Types.LONGVARBINARY) {
			content = rs.getBytes(3);
		} else {
			String text = rs.getString(3);
			if (text == null) {
				content = new byte[0];
			} else if (new File(text.trim()).isFile()) {
				FileUtils.copyFile(new File(text.trim()), target);
				return;
			} else {
				content = Base64.getMimeDecoder().decode(text.trim());
			}
		}
		OutputStream out = new FileOutputStream(target);
		try {
			out.write(content == null ? new byte[0] : content);
		} finally {
			out.close();
		}
	}

	private static String quote(String name) {
		return name.startsWith("\"") ? name : "\"" + name + "\"";
	}
}
