// Stand-in for the host's table-to-XML copier (com.applimation.archive.dao.CopyTableDataToXmlFileDAO, bean
// "copyTableDataToXmlFileDAO"): writes the rows a query selects into an archive job's metadata XML file, in the
// <TABLE NAME=".."><ROWS><ROW><COLUMN NAME="..">value</COLUMN></ROW></ROWS></TABLE> form the loader's parsers read.
package com.applimation.archive.dao;

import java.io.File;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.support.JdbcUtils;

import com.applimation.archive.file.ArchiveOutputStream;
import com.applimation.domain.impl.DefinitionBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.util.StringUtil;

public class CopyTableDataToXmlFileDAO {

	private static final Log logger = LogFactory.getLog(CopyTableDataToXmlFileDAO.class);

	/**
	 * Tags that frame the parts of an archive XML file for an output stream that continues a file in a new one (see
	 * ArchiveOutputStream.setFileContinueTags): [0] the marker written after the XML declaration, at the top of each
	 * file; [1] closes the root and the transaction section at the end of a file that is continued; [2] and [3] open
	 * them again at the top of the continuation file.
	 */
	public static final String[] XML_FILE_CONTINUE_TAGS = { "<!--XML_ARCHIVE_FILE-->", "</TRANSACTION_DATA></XML_ARCHIVE>",
			"<XML_ARCHIVE>", "<TRANSACTION_DATA>" };

	/** The date format of the values, as the metadata file's GLOBAL/DATE_FORMAT declares it. */
	public static final String XML_DATE_FORMAT = "yyyy-MM-dd-HH.mm.ss.SSS";

	private boolean compressFile;

	private String fileType = "metadata";

	public void setCompressFile(boolean compressFile) {
		this.compressFile = compressFile;
	}

	public boolean isCompressFile() {
		return compressFile;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileType() {
		return fileType;
	}

	/** The name of the archive job's metadata file: {@code <jobId>_METADATA_1.xml} (".gz" added when compressed). */
	public String getMetadataFileName(int jobId) {
		return jobId + "_METADATA_1.xml" + (compressFile ? ".gz" : "");
	}

	/** Deletes the archive job's metadata files (and their external large objects) from the folder. */
	public void deleteMetadataFile(int jobId, String directory) {
		File[] files = new File(directory).listFiles();
		if (files == null) {
			return;
		}
		String prefix = (jobId + "_METADATA_").toUpperCase();
		for (File file : files) {
			if (file.isFile() && file.getName().toUpperCase().startsWith(prefix)) {
				if (!file.delete()) {
					logger.warn("Cannot delete " + file);
				}
			}
		}
	}

	/**
	 * Runs the select statement and writes its rows as one TABLE element to the stream.
	 *
	 * @param filePath the XML file the stream writes (its folder gets the external large objects)
	 * @param out the stream of the XML file
	 * @param columnNames the columns to write (null: all the statement selects)
	 * @param tableName the name the TABLE element carries
	 * @param schemaName the SCHEMA_NAME the TABLE element carries (null or empty: none)
	 * @param maxFileSize the largest size of a large object written inline; larger ones go to their own file
	 * @param externalLargeObjects whether large objects always go to their own files (a REF in the XML)
	 * @param selectStatement the query
	 * @param jobId the archive job the file belongs to (names the large object files)
	 * @param fetchSize the JDBC fetch size (null or empty: the driver's)
	 * @param maxRows the most rows to write (0: all)
	 * @param jdbcTemplate the database to query
	 * @param lobDirectory the folder for large object files (null: the folder of the XML file)
	 * @param definitionBean the archive definition the job runs (logged)
	 */
	public void copyTableDataToXMLFile(String filePath, ArchiveOutputStream out, List<String> columnNames, String tableName,
			String schemaName, long maxFileSize, boolean externalLargeObjects, String selectStatement, int jobId,
			String fetchSize, int maxRows, JdbcTemplate jdbcTemplate, File lobDirectory, DefinitionBean definitionBean)
			throws Exception {
		File lobFolder = lobDirectory != null ? lobDirectory : new File(filePath).getAbsoluteFile().getParentFile();
		Set<String> wanted = null;
		if (columnNames != null) {
			wanted = new HashSet<String>();
			for (String name : columnNames) {
				wanted.add(name.toUpperCase());
			}
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(XML_DATE_FORMAT);
		Connection connection = DataSourceUtils.getConnection(jdbcTemplate.getDataSource());
		PreparedStatement statement = null;
		ResultSet rs = null;
		int rows = 0;
		int lobFiles = 0;
		try {
			statement = connection.prepareStatement(selectStatement);
			if (fetchSize != null && fetchSize.trim().length() > 0) {
				statement.setFetchSize(Integer.parseInt(fetchSize.trim()));
			}
			if (maxRows > 0) {
				statement.setMaxRows(maxRows);
			}
			rs = statement.executeQuery();
			ResultSetMetaData metaData = rs.getMetaData();
			out.write("<TABLE NAME=\"" + escapeTableName(tableName) + "\""
					+ (schemaName != null && schemaName.length() > 0 ? " SCHEMA_NAME=\"" + escape(schemaName) + "\"" : "") + ">");
			out.writeNewLine();
			out.write("<ROWS>");
			out.writeNewLine();
			List<Integer> columns = new ArrayList<Integer>();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				if (wanted == null || wanted.contains(metaData.getColumnLabel(i).toUpperCase())) {
					columns.add(i);
				}
			}
			while (rs.next()) {
				rows++;
				StringBuilder row = new StringBuilder("<ROW>");
				for (int i : columns) {
					String name = metaData.getColumnLabel(i);
					int type = metaData.getColumnType(i);
					String text;
					if (type == Types.BLOB || type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY) {
						byte[] bytes = bytes(rs, i, type);
						if (bytes == null) {
							continue;
						}
						if (externalLargeObjects || bytes.length > maxFileSize) {
							String lobName = jobId + "_" + fileType + "_" + StringUtil.replaceSpaceAndSpecialCharsWithUnderscore(tableName)
									+ "_" + rows + "_" + (++lobFiles) + ".lob";
							writeLob(new File(lobFolder, lobName), bytes);
							row.append("<COLUMN NAME=\"").append(escape(name)).append("\"><REF>").append(escape(lobName))
									.append("</REF></COLUMN>");
							continue;
						}
						text = Base64.getEncoder().encodeToString(bytes);
					} else if (type == Types.CLOB || type == Types.NCLOB) {
						Clob clob = rs.getClob(i);
						if (clob == null) {
							continue;
						}
						text = clob.getSubString(1, (int) clob.length());
					} else if (type == Types.DATE || type == Types.TIMESTAMP || type == Types.TIMESTAMP_WITH_TIMEZONE) {
						Timestamp timestamp = rs.getTimestamp(i);
						if (timestamp == null) {
							continue;
						}
						text = dateFormat.format(timestamp);
					} else {
						text = rs.getString(i);
						if (text == null) {
							continue;
						}
					}
					row.append("<COLUMN NAME=\"").append(escape(name)).append("\">").append(escape(text)).append("</COLUMN>");
				}
				row.append("</ROW>");
				out.write(row.toString());
				out.writeNewLine();
			}
			out.write("</ROWS>");
			out.writeNewLine();
			out.write("</TABLE>");
			out.writeNewLine();
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(statement);
			DataSourceUtils.releaseConnection(connection, jdbcTemplate.getDataSource());
		}
		logger.debug("Wrote " + rows + " rows of " + tableName + " to " + filePath
				+ (definitionBean != null ? " for definition " + definitionBean.getId() : ""));
	}

	private byte[] bytes(ResultSet rs, int column, int type) throws Exception {
		if (type == Types.BLOB) {
			Blob blob = rs.getBlob(column);
			return blob == null ? null : IOUtils.toByteArray(blob.getBinaryStream());
		}
		return rs.getBytes(column);
	}

	private void writeLob(File file, byte[] bytes) throws Exception {
		ArchiveOutputStream lobStream = (ArchiveOutputStream) AMBeanFactory.get("archiveOutputStream");
		lobStream.initializeOutputStream(file, fileType, null);
		try {
			lobStream.write(bytes);
		} finally {
			lobStream.close();
		}
	}

	/** Table names carry '&' and '<' as x0026 and x003C, which the loader turns back. */
	private static String escapeTableName(String name) {
		return escape(name.replace("&", "x0026").replace("<", "x003C"));
	}

	/** Escapes XML markup; characters XML 1.0 can't carry become '?'. */
	static String escape(String text) {
		StringBuilder escaped = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			default:
				escaped.append(c < 0x20 && c != '\t' && c != '\n' && c != '\r' ? '?' : c);
			}
		}
		return escaped.toString();
	}
}
