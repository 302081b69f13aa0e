/*
 * Reads an exported archive metadata XML with SAX and turns it into working files for a load job:
 * a pair of delimiters that occur nowhere in the XML text, the transaction column and row
 * separators, a data-file-to-table map, retention settings and Oracle-style DDL. process runs the
 * handler callbacks over the file one or more times. Only the first pass gathers table, column,
 * constraint and policy data into instance fields, while every pass narrows the set of candidate
 * delimiters. parseMetadataXml must run first on an instance: it calls process, then writes the
 * files that the getter methods later read back from the job directory.
 */
package com.valmeto.fas.loader.util;

import com.valmeto.fas.constants.FASConstants;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 *         This class has been used to get the Metadata from the XML exported
 *         Rain Archive Metadata
 */
public class RainMetadataXMLParser extends MetadataXMLParser {

	/**
	 * Text of the element being read, restarted at each start tag, so at an end tag it holds only
	 * the characters seen since the most recent start tag; endElement scans it for candidate
	 * delimiters.
	 */
	StringBuffer value = null;

	private static final Log logger = LogFactory
			.getLog(RainMetadataXMLParser.class);

	/**
	 * The two delimiters chosen by the latest pass of process, in the order they are written to
	 * metadata.delimiter.
	 */
	String[] delimiters = new String[2];
	/**
	 * Candidate delimiters in preference order; process replaces this array with longer bracketed
	 * combinations when fewer than two candidates survive a pass.
	 */
	String[] delims = { "|", ",", "#", "@", ";", "!", "$" };
	/**
	 * Two-character pairs whose first and second characters wrap each generated delimiter.
	 */
	String[] braces = { "{}", "<>", "[]", "__", "==", "()", "::" };
	Random seed = new Random();
	/**
	 * One flag per entry of delims, reset to all true before each pass; endElement clears a flag
	 * once its delimiter appears in any element text.
	 */
	boolean[] mask = null;
	/**
	 * True only during the first pass of process, which is the only pass that collects metadata;
	 * later passes only test delimiters.
	 */
	boolean firstIteration = true;

	/**
	 * Set while inside METADATA; only TABLE elements within it can switch on DDL data collection.
	 */
	boolean isMetadataTagChild = false;

	/**
	 * True between the start and end of a FILENAME or separator element, so characters copies its
	 * text into delimCollectValue.
	 */
	boolean delimCollectData = false;
	StringBuffer delimCollectValue = new StringBuffer();

	boolean isTransactionTagChild = false;

	/**
	 * NAME attribute of the enclosing TABLE element, used as the target table for each FILENAME
	 * found inside it.
	 */
	String curTableName = null;
	/**
	 * Data file name to table name, filled from FILENAME elements and written as name=table lines
	 * to bcpfile_table.mappings.
	 */
	HashMap<String, String> fileNameTableMapping = new HashMap<String, String>();

	/**
	 * This is the map between the Table Name and the SCHEMA
	 */
	private Map<String, String> tableSchemaMap = new HashMap<String, String>();

	/**
	 * Every distinct schema name put into tableSchemaMap, including the dbo default.
	 */
	private Set<String> schemaSet = new HashSet<String>();

	/**
	 * Connection attributes are not needed because all metadata comes from the XML file.
	 */
	public void setConnectionAttrs(HashMap<String, String> sandAttrs) {
		// do nothing
	}

	@Override
	public void setSctDir(String sctDir) {
		// do nothing
	}

	@Override
	public Set<String> getSchemaSet() {
		return schemaSet;
	}

	/**
	 * Get Table Name Schema Map
	 */
	@Override
	public Map<String, String> getTableSchemaMap() {
		return tableSchemaMap;
	}

	@Override
	public void setArchieFolder(String archiveFolder) {
		// do nothing
	}

	/**
	 * Returns a new empty list on every call; the table names found by parsing are kept in the
	 * tables field instead.
	 */
	@Override
	public ArrayList<String> getTables() {
		return new ArrayList<String>();
	}

	public ArrayList<String> getColumnNamesForTable(String tableName) {
		return new ArrayList<String>();
	};

	/**
	 * Separators read from the INFORMIA_BCP_COLUMN_SEPARATOR and INFORMIA_BCP_ROW_SEPARATOR
	 * elements; each stays null if its element is absent.
	 */
	String rowSeparator = null;
	String columnSeparator = null;
	/**
	 * Text of the current COLUMN element while DDL data is collected; set to null outside
	 * collection, so characters checks ddlCollectData before appending.
	 */
	StringBuffer ddlElementValue = new StringBuffer();
	/**
	 * NAME of the enclosing TABLE, tested by endElement to choose how each COLUMN and ROW is
	 * stored; cleared at the table's end tag.
	 */
	String curMetadataXmlTable = "";
	String curMetadataXmlNameAttribute = "";
	/**
	 * Turned on at a TABLE start inside METADATA for the listed metadata tables, enabling column
	 * text capture and row handling.
	 */
	boolean ddlCollectData = false;
	boolean columnTag = false;
	/**
	 * Constraint rows are only turned into statements when the matching flag is set; both start
	 * false.
	 */
	boolean generatePrimaryKeyConstraints = false;
	boolean generateForeignKeyConstraints = false;

	/**
	 * META_TABLE_ID to META_TABLE_NAME pairs from AM_META_TABLES rows; used to resolve the top
	 * table id written to metadata.retention.
	 */
	HashMap<String, String> metaTableIdTableNames = new HashMap<String, String>();
	String metaTableId = null;
	String metaTableName = null;

	/**
	 * Table names in the order their META_TABLE_NAME columns appear; this order drives the order
	 * of statements in metadata.ddl.
	 */
	ArrayList<String> tables = new ArrayList<String>();
	/**
	 * Column name to text for the ROW being read, filled at each COLUMN end tag.
	 */
	HashMap<String, String> row = new HashMap<String, String>();
	/**
	 * Per table name, columns from AM_META_COLUMNS rows; the fallback column list and a source of
	 * wider sizes for the DDL.
	 */
	HashMap<String, ArrayList<ColumnBean>> metaCols = new HashMap<String, ArrayList<ColumnBean>>();
	/**
	 * Per table name, columns from AM_REP_TABLE_COLUMNS rows; preferred over metaCols when a table
	 * has them.
	 */
	HashMap<String, ArrayList<ColumnBean>> repCols = new HashMap<String, ArrayList<ColumnBean>>();
	/**
	 * Per table name, generated primary key and foreign key statements.
	 */
	HashMap<String, ArrayList<String>> pCons = new HashMap<String, ArrayList<String>>();
	HashMap<String, ArrayList<String>> fCons = new HashMap<String, ArrayList<String>>();

	File metadataDelimiter;
	File transactionDelimiter;
	File bcpfileTableMapping;
	File ddlFile;
	File metadataRetention;
	/**
	 * Matches separator tokens such as #1# or a trailing #12 inside concatenated constraint column
	 * lists, so splitting on it yields the column names.
	 */
	Pattern CONSTRAINT_PATTERN = Pattern.compile("#\\d{1,}#|#\\d{1,}");
	/**
	 * Retention values filled during the first pass and written to metadata.retention as key=value
	 * lines.
	 */
	boolean recordLevelPolicy = false;
	String topTableMetaTableId = null;
	String retentionSchedule = null;
	String retentionScheduleType = null;
	boolean policyBasedRun = false;
	String entityPolicyId=null;
	String jobPolicyId = null;
	static String newLine = "\n";

	static {
		if ("/".equals(File.separator)) {
			newLine = "\r\n";
		}
	}

	/**
	 * Synchronized because every pass writes shared instance fields. Returns true once a pass
	 * leaves two usable delimiters, or false after FASConstants.MAX_TRIES_FOR_DELIMITERS passes
	 * without a pair; SAX parse errors are rethrown as RuntimeException carrying the XML line
	 * number.
	 */
	public synchronized boolean process(Integer loaderJobId,
			Integer loaderJobStepId, File xml_file) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		boolean ok = false;
		// Cleared so a buffer left from an earlier parse is not used before the first start tag
		// sets a new one.
		value = null;

		try {
			// do not resolve external entities from the parsed file
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			for (int i = 0; !ok && i < FASConstants.MAX_TRIES_FOR_DELIMITERS; i++) {
				// From the second pass on, the handler only tests delimiters, so metadata is not
				// collected twice.
				if (i > 0) {
					firstIteration = false;
				}

				// The file is reopened each pass because a SAX parse consumes the stream.
				InputStream in = new BufferedInputStream(new FileInputStream(
						xml_file));
				SAXParser sp = spf.newSAXParser();

				// Sized from the current delims, which the previous pass may have replaced.
				mask = new boolean[delims.length];
				Arrays.fill(mask, true);

				sp.parse(in, this);

				in.close();

				int ok_delims = 0;
				// Takes the first two surviving candidates in array order; for example, if only
				// mask[2] and mask[5] stay true, the pair is # then !.
				for (int j = 0; ok_delims < 2 && j < mask.length; j++)
					if (mask[j])
						delimiters[ok_delims++] = delims[j];

				// A pair is accepted only when two candidates survived and the first does not
				// begin with the second.
				ok = ok_delims == 2 && !delimiters[0].startsWith(delimiters[1]);

				if (!ok) {
					LoaderUtil.log(loaderJobId, loaderJobStepId,
							"Generating new delimiters (" + (i + 1) + "/" + FASConstants.MAX_TRIES_FOR_DELIMITERS
									+ ")");
					// Builds each new candidate from the current one at k, a randomly picked
					// current one and a random brace pair; for example "|" with a pick of "#" and
					// braces "{}" gives "{|%#}". Later rounds build on the previous round's
					// strings, so candidates grow longer each time.
					String[] new_delims = new String[delims.length];
					for (int k = 0; k < delims.length; k++) {
						int combine = seed.nextInt(delims.length);
						int bracket = seed.nextInt(braces.length);

						new_delims[k] = braces[bracket].charAt(0) + delims[k]
								+ "%" + delims[combine]
								+ braces[bracket].charAt(1);
					}
					delims = new_delims;
				}
			}
			return ok;

		} catch (RuntimeException rte) {
			throw rte;
		} catch (SAXParseException se) {
			throw new RuntimeException("SAXParseException \"" + se.getMessage()
					+ "\" on line " + se.getLineNumber());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void startElement(String uri, String local_name, String q_name,
			Attributes attributes) throws SAXException {

		// Every element restarts the text buffer on every pass, so delimiter testing at the end
		// tag sees only this element's recent text.
		value = new StringBuffer();

		if (firstIteration) {
			if ("METADATA".equals(q_name)) {
				isMetadataTagChild = true;
			} else if ("TRANSACTION_DATA".equals(q_name)) {
				isTransactionTagChild = true;
			} else if ("TABLE".equals(q_name)) {
				// The schema falls back to dbo when SCHEMA_NAME is missing or the table is
				// AM_ATTACHMENTS; for example NAME="ORDERS" with SCHEMA_NAME="SALES" maps ORDERS
				// to SALES.
				curTableName = attributes.getValue("NAME");
				tableSchemaMap.put(curTableName,
						(attributes.getValue("SCHEMA_NAME") != null && !curTableName.equalsIgnoreCase("AM_ATTACHMENTS")) ? attributes
								.getValue("SCHEMA_NAME") : "dbo");
				
				schemaSet.add(
						(attributes.getValue("SCHEMA_NAME") != null && !curTableName.equalsIgnoreCase("AM_ATTACHMENTS")) ? attributes
								.getValue("SCHEMA_NAME") : "dbo");
				
				curMetadataXmlTable = attributes.getValue("NAME");

				// Only tables under METADATA are collected, and constraint rows only when primary
				// or foreign key generation is enabled.
				if (isMetadataTagChild
						&& ("AM_META_COLUMNS".equals(curMetadataXmlTable)
								|| "AM_REP_TABLE_COLUMNS"
										.equals(curMetadataXmlTable)
								|| "XA_JOB_POLICY"
										.equals(curMetadataXmlTable)
								|| "AM_META_TABLES".equals(curMetadataXmlTable)
								|| "XA_ENTITIES".equals(curMetadataXmlTable)
								|| "XA_ENTITY_POLICY"
										.equals(curMetadataXmlTable)
								|| "XA_POLICY".equals(curMetadataXmlTable) || ("AM_META_CONSTRAINTS"
								.equals(curMetadataXmlTable) && (generatePrimaryKeyConstraints || generateForeignKeyConstraints)))) {
					ddlCollectData = true;

				}

			} else if ("ROWS".equals(q_name)) {
				// rows are next
			} else if ("ROW".equals(q_name)) {
				// A fresh map per ROW so values from a previous row never leak into this one.
				row = new HashMap<String, String>();
			} else if ("FILENAME".equals(q_name)
					|| "INFORMIA_BCP_COLUMN_SEPARATOR".equals(q_name)
					|| "INFORMIA_BCP_ROW_SEPARATOR".equals(q_name)) {
				delimCollectData = true;

			} else if ("COLUMN".equals(q_name)) {
				// Column text is captured only for collected tables; otherwise the buffer and name
				// are nulled so no value is stored at the end tag.
				columnTag = true;
				if (ddlCollectData) {
					ddlElementValue = new StringBuffer();
					curMetadataXmlNameAttribute = attributes.getValue("NAME");

				} else {
					ddlElementValue = null;
					curMetadataXmlNameAttribute = null;
				}
			}
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Appended on every pass because delimiter testing needs the text each time.
		value.append(ch, start, length);

		// delimiter and column data are only collected during the first pass
		if (firstIteration) {
			if (delimCollectData) {
				delimCollectValue.append(ch, start, length);
			}
			if (ddlCollectData && columnTag) {
				ddlElementValue.append(ch, start, length);
			}
		}

	}

	@Override
	public void endElement(String uri, String local_name, String q_name)
			throws SAXException {
		// drop every candidate delimiter that occurs in the element text
		String text = value.toString();
		// A cleared candidate stays cleared for the rest of the pass; for example element text
		// "a|b" clears the flag for "|".
		for (int i = 0; i < delims.length; i++) {
			if (mask[i]) {
				mask[i] = text.indexOf(delims[i]) == -1;
			}
		}

		if (firstIteration) {
			if (delimCollectData) {
				// The mapping uses the current table name, so a FILENAME outside any TABLE maps to
				// null.
				if ("FILENAME".equals(q_name)) {
					fileNameTableMapping.put(delimCollectValue.toString(),
							curTableName);
				} else if ("INFORMIA_BCP_COLUMN_SEPARATOR".equals(q_name)) {
					columnSeparator = delimCollectValue.toString();
				} else if ("INFORMIA_BCP_ROW_SEPARATOR".equals(q_name)) {
					rowSeparator = delimCollectValue.toString();
				}
				// Reset so the next delimiter element starts with empty text.
				delimCollectData = false;
				delimCollectValue = new StringBuffer();
			}

			// These branches run before the structural resets below, because they need the COLUMN
			// value and the ROW map that the resets then store or clear.
			if (ddlCollectData) {
				if ("COLUMN".equals(q_name)
						&& "AM_META_TABLES".equals(curMetadataXmlTable)) {
					// Each META_TABLE_NAME is added to tables as soon as it is read, so the DDL
					// follows the XML row order.
					if ("META_TABLE_NAME".equals(curMetadataXmlNameAttribute)) {
						tables.add(ddlElementValue.toString());

						// collecting metatable_name
						metaTableName = ddlElementValue.toString();

					} else if ("META_TABLE_ID"
							.equals(curMetadataXmlNameAttribute)) {
						// collecting metatableid
						metaTableId = ddlElementValue.toString();

					}
				} else if ("COLUMN".equals(q_name)
						&& "XA_ENTITIES".equals(curMetadataXmlTable)
						&& "ENTITY_DRIVING_TABLE_ID"
								.equals(curMetadataXmlNameAttribute)) {
					// Stored as an id; parseMetadataXml turns it into a table name through
					// metaTableIdTableNames.
					topTableMetaTableId = ddlElementValue.toString();
				} else if ("COLUMN".equals(q_name)
						&& "XA_ENTITY_POLICY".equals(curMetadataXmlTable)
						&& "ENTITY_TABLE_ID"
								.equals(curMetadataXmlNameAttribute)) {
					// Any non-blank ENTITY_TABLE_ID marks the policy as record level;
					// metadata.retention reports it only together with a policy based run.
					if (ddlElementValue != null
							&& ddlElementValue.toString().trim().length() > 0) {
						recordLevelPolicy = true;
					}
				}
				else if ("COLUMN".equals(q_name)
						&& "XA_ENTITY_POLICY".equals(curMetadataXmlTable)
						&& "ENTITY_POLICY_ID"
								.equals(curMetadataXmlNameAttribute)) {
					if (ddlElementValue != null
							&& ddlElementValue.toString().trim().length() > 0) {
						entityPolicyId = ddlElementValue.toString();
					}
				}

				else if ("COLUMN".equals(q_name)
						&& "XA_POLICY".equals(curMetadataXmlTable)) {
					if ("RETENTION_SCHEDULE"
							.equals(curMetadataXmlNameAttribute)) {
						retentionSchedule = ddlElementValue.toString();
					}
					if ("RETENTION_SCHEDULE_TYPE"
							.equals(curMetadataXmlNameAttribute)) {
						retentionScheduleType = ddlElementValue.toString();
					}
				} else if ("COLUMN".equals(q_name)
						&& "XA_JOB_POLICY".equals(curMetadataXmlTable)
						&& "POLICY_ID".equals(curMetadataXmlNameAttribute)) {
					// Only a non-zero integer POLICY_ID makes the run policy based; blank or
					// non-numeric text throws NumberFormatException, which is ignored, leaving the
					// flag as it was.
					try {
						if (Integer.parseInt(ddlElementValue.toString()) != 0) {
							policyBasedRun = true;
							jobPolicyId =   ddlElementValue.toString();
						}
					} catch (NumberFormatException ne) {

					}
				} else if ("ROW".equals(q_name)) {
					// rows go here
					if ("AM_META_COLUMNS".equals(curMetadataXmlTable)) {
						// At a ROW end tag the completed row map is routed by table: columns into
						// metaCols or repCols, constraints by type P or R when enabled, and meta
						// table rows into the id to name map.
						addToColumnList(row, metaCols);
					} else if ("AM_REP_TABLE_COLUMNS"
							.equals(curMetadataXmlTable)) {
						addToColumnList(row, repCols);
					} else if ("AM_META_CONSTRAINTS"
							.equals(curMetadataXmlTable)
							&& generatePrimaryKeyConstraints
							&& "P".equals(row.get("META_CONSTRAINT_TYPE"))) {
						addToConstraintsList(row, pCons);
					} else if ("AM_META_CONSTRAINTS"
							.equals(curMetadataXmlTable)
							&& generateForeignKeyConstraints
							&& "R".equals(row.get("META_CONSTRAINT_TYPE"))) {
						addToConstraintsList(row, fCons);
					} else if ("AM_META_TABLES".equals(curMetadataXmlTable)) {
						// Pairs the id and name captured from this row's columns, then clears both
						// so a row missing one value stores null rather than the previous row's
						// value.
						metaTableIdTableNames.put(metaTableId, metaTableName);
						metaTableId = null;
						metaTableName = null;
					}
				}
			}

			// Structural resets run on the first pass for every element, whether or not data is
			// being collected.
			if ("METADATA".equals(q_name)) {
				isMetadataTagChild = false;
			} else if ("TRANSACTION_DATA".equals(q_name)) {
				isTransactionTagChild = false;
			} else if ("TABLE".equals(q_name)) {
				curTableName = null;
				curMetadataXmlTable = null;
			} else if ("ROW".equals(q_name)) {
				row = null;
			} else if ("COLUMN".equals(q_name)) {
				columnTag = false;
				if (ddlCollectData) {
					// Stores the finished COLUMN text into the current row under the column's NAME
					// attribute, which the ROW end tag then reads.
					row.put(curMetadataXmlNameAttribute,
							ddlElementValue.toString());
				}
				ddlElementValue = null;
				curMetadataXmlNameAttribute = null;
			}
		}
	}

	/**
	 * Builds a column from one row map. The id comes from META_COLUMN_ID, else
	 * REP_TABLE_COLUMN_ID; a blank order becomes 0; blank precision, length or scale become
	 * FASConstants.NO_INT_VALUE; nullable is true only for NULLABLE_FLAG Y. A missing id or
	 * non-numeric number text throws NumberFormatException.
	 */
	private ColumnBean getColumnBean(HashMap<String, String> column) {
		ColumnBean cb = new ColumnBean();
		cb.setColumnName(column.get("META_COLUMN_NAME"));
		cb.setColumnType(column.get("DATA_TYPE"));
		cb.setColumnId(Integer
				.parseInt(column.get("META_COLUMN_ID") == null ? column
						.get("REP_TABLE_COLUMN_ID") : column
						.get("META_COLUMN_ID")));
		cb.setColumnOrder(Integer
				.parseInt(column.get("META_COLUMN_ORDER") != null
						&& column.get("META_COLUMN_ORDER").length() != 0 ? column
						.get("META_COLUMN_ORDER") : "0"));
		cb.setPrecision(column.get("DATA_PRECISION") != null
				&& column.get("DATA_PRECISION").length() != 0 ? Integer
				.parseInt(column.get("DATA_PRECISION")) : FASConstants.NO_INT_VALUE);
		cb.setLength(column.get("DATA_LENGTH") != null
				&& column.get("DATA_LENGTH").length() != 0 ? Integer
				.parseInt(column.get("DATA_LENGTH")) : FASConstants.NO_INT_VALUE);
		cb.setScale(column.get("DATA_SCALE") != null
				&& column.get("DATA_SCALE").length() != 0 ? Integer
				.parseInt(column.get("DATA_SCALE")) : FASConstants.NO_INT_VALUE);
		cb.setNullable(column.get("NULLABLE_FLAG").equals("Y"));
		return cb;
	}

	/**
	 * Adds a column to its table's list unless a column of that name is already there, so the
	 * first row read for a name wins and later duplicates are dropped.
	 */
	private void addToColumnList(HashMap<String, String> row,
			HashMap<String, ArrayList<ColumnBean>> cols) {
		// find if table and column in list
		String rowForTable = row.get("META_TABLE_NAME");
		String columnName = row.get("META_COLUMN_NAME");
		ArrayList<ColumnBean> colTemp = cols.get(rowForTable);
		if (colTemp == null) {
			colTemp = new ArrayList<ColumnBean>();
		}
		boolean addColumn = true;
		for (ColumnBean colBean : colTemp) {
			if (colBean.getColumnName().equals(columnName)) {
				addColumn = false;
				break;
			}
		}
		if (addColumn) {
			colTemp.add(getColumnBean(row));
			cols.put(rowForTable, colTemp);
		}
	}

	/**
	 * Turns one AM_META_CONSTRAINTS row into an ALTER TABLE statement and appends it to the
	 * table's list in cons; a row that yields no column names adds nothing.
	 */
	private void addToConstraintsList(HashMap<String, String> row,
			HashMap<String, ArrayList<String>> cons) {
		// find if table and constraint in list
		String rowForTable = row.get("META_TABLE_NAME");
		String constraintType = row.get("META_CONSTRAINT_TYPE");
		ArrayList<String> conTemp = cons.get(rowForTable);
		if (conTemp == null) {
			conTemp = new ArrayList<String>();
		}
		
		StringBuffer constraint = null;
		if ("P".equals(constraintType)) {
			// For example CONCAT_CONS_COLS "#1#ID#2#CODE" splits into "", "ID" and "CODE"; the
			// blank piece is skipped, giving "ID","CODE" and a statement ending PRIMARY KEY
			// ("ID","CODE").
			String[] mcols = CONSTRAINT_PATTERN.split(row
					.get("CONCAT_CONS_COLS"));
			StringBuffer temp = new StringBuffer();

			for (int i = 0; i < mcols.length; i++) {
				if (temp.length() != 0) {
					temp.append(",");
				}
				if (mcols[i].trim().length() > 0)
					temp.append("\"").append(mcols[i]).append("\"");
			}
			if (temp.length() > 0) {
				constraint = new StringBuffer();
				constraint.append("ALTER TABLE ").append(rowForTable)
						.append(" ADD CONSTRAINT ").append("\"")
						.append(row.get("META_CONSTRAINT_NAME")).append("\"");
				constraint.append(newLine).append(" PRIMARY KEY ").append("(");
				constraint.append(temp).append(")");
			}
		} else if ("R".equals(constraintType)) {
			String[] mcols = CONSTRAINT_PATTERN.split(row
					.get("CONCAT_CONS_COLS"));
			String[] rcols = CONSTRAINT_PATTERN.split(row
					.get("R_CONCAT_CONS_COLS"));
			String rTableName = row.get("R_TABLE_NAME");

			// A foreign key is built only when both sides split into the same number of pieces and
			// the referenced table is known; otherwise the row adds nothing.
			if (mcols.length == rcols.length && rTableName != null) {
				
				StringBuffer temp1 = new StringBuffer();
				for (int i = 0; i < mcols.length; i++) {
					if (temp1.length() != 0) {
						temp1.append(",");
					}
					if (mcols[i].trim().length() > 0)
						temp1.append("\"").append(mcols[i]).append("\"");
				}

				StringBuffer temp2 = new StringBuffer();
				for (int i = 0; i < rcols.length; i++) {
					if (temp2.length() != 0) {
						temp2.append(",");
					}
					if (rcols[i].trim().length() > 0)
						temp2.append("\"").append(rcols[i]).append("\"");
				}
				if (temp1.length() > 0) {
					constraint = new StringBuffer();
					constraint.append("ALTER TABLE ").append(rowForTable)
							.append(" ADD CONSTRAINT ").append("\"")
							.append(row.get("META_CONSTRAINT_NAME"))
							.append("\"");
					constraint.append(newLine).append(" FOREIGN KEY ")
							.append("(").append(temp1).append(")");

					constraint.append(newLine).append(" REFERENCES ")
							.append(rTableName).append(" ").append("(")
							.append(temp2).append(")");
				}
			}
		}
		if (constraint != null) {
			conTemp.add(constraint.toString());
			cons.put(rowForTable, conTemp);
		}
	}

	/**
	 * Builds one CREATE TABLE "schema"."table" statement, one column per line separated by commas.
	 * When useMetaColumns is false, columnList holds replicated columns and metaColumnList
	 * supplies same-named meta columns whose sizes may widen them.
	 */
	private String getCreateTableScript(String tableName,
			List<ColumnBean> columnList, List<ColumnBean> metaColumnList,
			boolean useMetaColumns) {

		StringBuffer createStatementBuffer = new StringBuffer("CREATE TABLE ");
		createStatementBuffer.append(" ").append("\"")
				.append(tableSchemaMap.get(tableName)).append("\"").append(".");
		createStatementBuffer.append("\"").append(tableName).append("\"")
				.append(" ");
		createStatementBuffer.append("(");
		createStatementBuffer.append(newLine);

		int colNumber = 0;
		for (ColumnBean columnBean : columnList) {
			if (++colNumber > 1) {
				createStatementBuffer.append(",");
				createStatementBuffer.append(newLine);
			}
			createStatementBuffer.append("\"")
					.append(columnBean.getColumnName()).append("\"");
			createStatementBuffer.append(" ");
			if (columnBean.isFormulaColumn() && columnBean.getFormula() != null) {
				String type = null;
				createStatementBuffer.append(type);
			} else {
				// If the column has an owner (e.g. xmltype owner is SYS)
				if (columnBean.getColumnTypeOwner() != null
						&& columnBean.getColumnTypeOwner().trim().length() > 0) {
					createStatementBuffer
							.append(columnBean.getColumnTypeOwner()).append(
									".");
				}
				// column type
				String colType = columnBean.getColumnType().trim();
				boolean variantApplied = false;
				// map certain types to a single Oracle data type
				if (!variantApplied) {
					for (String variantColType : NUMBER_VARIANTS) {
						if (variantColType.equalsIgnoreCase(colType)) {
							colType = "NUMBER";
							// clear precision and scale
							columnBean.setPrecision(FASConstants.NO_INT_VALUE);
							columnBean.setScale(FASConstants.NO_INT_VALUE);
							variantApplied = true;
						}
					}
				}
				if (!variantApplied) {
					for (String variantColType : DATE_VARIANTS) {
						if (variantColType.equalsIgnoreCase(colType)) {
							colType = "DATE";
							variantApplied = true;
						}
					}
				}
				if (!variantApplied) {
					for (String variantColType : CLOB_VARIANTS) {
						if (variantColType.equalsIgnoreCase(colType)) {
							colType = "CLOB";
							variantApplied = true;
						}
					}
				}
				if (!variantApplied) {
					for (String variantColType : VARCHAR2_10_VARIANTS) {
						if (variantColType.equalsIgnoreCase(colType)) {
							colType = "VARCHAR2";
							// clear precision and scale and set length
							columnBean.setPrecision(FASConstants.NO_INT_VALUE);
							columnBean.setScale(FASConstants.NO_INT_VALUE);
							columnBean.setLength(10);
							variantApplied = true;
						}
					}
				}
				if (!variantApplied) {
					for (String variantColType : VARCHAR2_100_VARIANTS) {
						if (variantColType.equalsIgnoreCase(colType)) {
							colType = "VARCHAR2";
							// clear precision and scale and set length
							columnBean.setPrecision(FASConstants.NO_INT_VALUE);
							columnBean.setScale(FASConstants.NO_INT_VALUE);
							columnBean.setLength(100);
							variantApplied = true;
						}
					}
				}
				if (!variantApplied) {
					for (String variantColType : VARCHAR2_4000_VARIANTS) {
						if (variantColType.equalsIgnoreCase(colType)) {
							colType = "VARCHAR2";
							// clear precision and scale and set length
							columnBean.setPrecision(FASConstants.NO_INT_VALUE);
							columnBean.setScale(FASConstants.NO_INT_VALUE);
							columnBean.setLength(4000);
							variantApplied = true;
						}
					}
				}
				if (!variantApplied) {
					for (String variantColType : VARCHAR_VARIANTS) {
						if (variantColType.equalsIgnoreCase(colType)) {
							colType = "VARCHAR";
							variantApplied = true;
						}
					}
				}
				if (!variantApplied) {
					for (String variantColType : TIMESTAMP_VARIANTS) {
						if (variantColType.equalsIgnoreCase(colType)) {
							colType = "TIMESTAMP";
							variantApplied = true;
						}
					}
				}
				if (!variantApplied) {
					for (String variantColType : TIMESTMP_VARIANTS) {
						if (variantColType.equalsIgnoreCase(colType)) {
							colType = "TIMESTAMP";
							variantApplied = true;
						}
					}
				}
				createStatementBuffer.append(colType);
				// No size suffix is written for DATE, BLOB, CLOB, LOB or ROWID.
				if (!("DATE".equalsIgnoreCase(colType)
						|| "BLOB".equalsIgnoreCase(colType)
						|| "CLOB".equalsIgnoreCase(colType)
						|| "LOB".equalsIgnoreCase(colType) || "ROWID"
							.equalsIgnoreCase(colType))) {

					long length = columnBean.getLength();
					int scale = columnBean.getScale();
					int precision = columnBean.getPrecision();

					long metaColumnLength = length;
					int metaColumnScale = scale;
					int metaColumnPrecision = precision;

					// The meta column with the same name is looked up; when none matches, the meta
					// values equal the column's own, so nothing changes.
					if (!useMetaColumns) {
						for (ColumnBean metaColumn : metaColumnList) {
							if (metaColumn.getColumnName().equals(
									columnBean.getColumnName())) {
								metaColumnLength = metaColumn.getLength();
								metaColumnScale = metaColumn.getScale();
								metaColumnPrecision = metaColumn
										.getPrecision();
								break;
							}
						}

						// if the numeric meta column has a larger precision,
						// use that
						if ("NUMBER".equalsIgnoreCase(colType)
								|| "NUMERIC".equalsIgnoreCase(colType)) {
							// A numeric column takes the meta sizes only when its own precision is
							// unset and the meta precision is larger and at least 60; other types
							// take the larger of each value.
							if (metaColumnPrecision > precision
									&& precision == FASConstants.NO_INT_VALUE
									&& metaColumnPrecision >= 60) {
								precision = metaColumnPrecision;
								scale = metaColumnScale;
								length = metaColumnLength;
							}
						} else {
							// get maximum values from size of columns in db and
							// in meta
							// data
							if (metaColumnLength > length) {
								// get column meta data if length of original
								// meta
								// data is larger
								length = metaColumnLength;
							}

							if (metaColumnScale > scale) {
								// get column meta data if scale of original
								// meta
								// data is larger
								scale = metaColumnScale;
							}

							if (metaColumnPrecision > precision) {
								// get column meta data if precision of
								// original meta
								// data is larger
								precision = metaColumnPrecision;
							}
						}
					}

					// Since && binds tighter than ||, this means: precision and scale both unset,
					// or length 22, or length 0 with scale 0 and precision unset. Any of these
					// writes a fixed (120,75); for example NUMBER with length 22, precision 10 and
					// scale 2 becomes NUMBER(120,75).
					if (("NUMBER".equalsIgnoreCase(colType) || "NUMERIC"
							.equalsIgnoreCase(colType))
							&& (precision == FASConstants.NO_INT_VALUE && scale == FASConstants.NO_INT_VALUE
									|| length == 22 || length == 0
									&& scale == 0 && precision == FASConstants.NO_INT_VALUE)) {
						// set arbitrary max scale and precision for number
						// fields if
						// they are not set or are the oracle defaults of 22
						createStatementBuffer.append("(");
						createStatementBuffer.append(120);
						createStatementBuffer.append(",");
						createStatementBuffer.append(75);
						createStatementBuffer.append(")");
					} else if ("TIMESTAMP".equalsIgnoreCase(colType)
							&& scale >= 0) {
						// A timestamp is sized by its scale alone; for example scale 6 gives
						// TIMESTAMP(6).
						createStatementBuffer.append("(");
						createStatementBuffer.append(scale);
						createStatementBuffer.append(")");
					} else {
						// Precision is used when positive and above the length, otherwise a
						// positive length; scale is added only when positive. For example length
						// 50, precision 0, scale 0 gives (50), and length 22, precision 30, scale
						// 4 on a non-numeric type gives (30,4).
						if (precision > 0 && precision > length) {
							createStatementBuffer.append("(");
							// a maximum int precision is written as a fixed
							// large size
							if (precision == Integer.MAX_VALUE) {
								precision = 50000000;
							}
							createStatementBuffer.append(precision);
						} else if (length > 0) {
							createStatementBuffer.append("(");
							// a maximum int length is written as a fixed
							// large size
							if (length == Integer.MAX_VALUE) {
								length = 50000000;
							}
							createStatementBuffer.append(length);
						}

						if ((length > 0 || precision > 0) && scale > 0) {
							createStatementBuffer.append(",");
							createStatementBuffer.append(scale);
						}

						if (length > 0 || precision > 0) {
							createStatementBuffer.append(")");
						}
					}

				}
			}
			if (columnBean.isPrimaryKey()) {
				createStatementBuffer.append(" NOT NULL ").append("P");
			}

		}

		createStatementBuffer.append(newLine);
		createStatementBuffer.append(")");

		return createStatementBuffer.toString();

	}

	/**
	 * Orders columns by column order, breaking ties by id, with a negative id multiplied by -100
	 * so it sorts after small positive ids. Each column's slot is the number of columns ranked
	 * before it: orders 2, 1, 1 with ids 5, 7, 3 give slots 2, 1, 0. Two columns tied on both keys
	 * share a slot, leaving a gap, and the unsorted list is returned instead.
	 */
	private List<ColumnBean> sortColumns(List<ColumnBean> sourceList) {
		int columnCount = sourceList.size();

		ColumnBean[] targetList = new ColumnBean[columnCount];

		int targetListPosition = 0;

		for (int i = 0; i < columnCount; i++) {
			targetListPosition = 0;

			ColumnBean columnBean = sourceList.get(i);

			for (int j = 0; j < columnCount; j++) {
				ColumnBean tempColumnBean = sourceList.get(j);

				if (columnBean.getColumnOrder() > tempColumnBean
						.getColumnOrder()) {
					targetListPosition++;
				} else if (columnBean.getColumnOrder() == tempColumnBean
						.getColumnOrder()) {
					int columnIDl = columnBean.getColumnId() < 0 ? columnBean
							.getColumnId() * -100 : columnBean.getColumnId();
					int columnIDr = tempColumnBean.getColumnId() < 0 ? tempColumnBean
							.getColumnId() * -100
							: tempColumnBean.getColumnId();

					if (columnIDl > columnIDr) {
						targetListPosition++;
					}
				}
			}

			targetList[targetListPosition] = columnBean;
		}

		ArrayList<ColumnBean> colList = new ArrayList<ColumnBean>();
		for (ColumnBean col : targetList) {
			if (col != null) {
				colList.add(col);
			}
		}
		if (colList.size() == columnCount) {
			return colList;
		} else {
			return sourceList;
		}

	}

	/**
	 * Bytes use the platform default charset, as String.getBytes() does.
	 */
	private void write(OutputStream os, String message) throws IOException {
		os.write(message.getBytes());
	}

	private void writeln(OutputStream os) throws IOException {
		os.write(newLine.getBytes());
	}

	/**
	 * Writes the message followed by newLine.
	 */
	private void writeln(OutputStream os, String message) throws IOException {
		os.write(message.getBytes());
		os.write(newLine.getBytes());
	}

	/**
	 * Mutable holder for one column's name, type, sizes and flags; nullable defaults to true and
	 * the other flags to false.
	 */
	private class ColumnBean {
		String columnName;
		String columnType;
		int columnId;
		int columnOrder;
		int length;
		int precision;
		int scale;
		boolean formulaColumn = false;
		String formula;
		String columnTypeOwner;
		boolean primaryKey = false;
		boolean nullable = true;
		boolean autoGenerated;

		/**
		 * @return the columnName
		 */
		public String getColumnName() {
			return columnName;
		}

		/**
		 * @param columnName
		 *            the columnName to set
		 */
		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}

		/**
		 * @return the columnType
		 */
		public String getColumnType() {
			return columnType;
		}

		/**
		 * @param columnType
		 *            the columnType to set
		 */
		public void setColumnType(String columnType) {
			this.columnType = columnType;
		}

		/**
		 * @return the formula
		 */
		public String getFormula() {
			return formula;
		}

		/**
		 * @param formula
		 *            the formula to set
		 */
		public void setFormula(String formula) {
			this.formula = formula;
		}

		/**
		 * @return the formulaColumn
		 */
		public boolean isFormulaColumn() {
			return formulaColumn;
		}

		/**
		 * @param formulaColumn
		 *            the formulaColumn to set
		 */
		public void setFormulaColumn(boolean formulaColumn) {
			this.formulaColumn = formulaColumn;
		}

		/**
		 * @return the length
		 */
		public int getLength() {
			return length;
		}

		/**
		 * @param length
		 *            the length to set
		 */
		public void setLength(int length) {
			this.length = length;
		}

		/**
		 * @return the scale
		 */
		public int getScale() {
			return scale;
		}

		/**
		 * @param scale
		 *            the scale to set
		 */
		public void setScale(int scale) {
			this.scale = scale;
		}

		/**
		 * @return the nullable
		 */
		public boolean isNullable() {
			return nullable;
		}

		/**
		 * @param nullable
		 *            the nullable to set
		 */
		public void setNullable(boolean nullable) {
			this.nullable = nullable;
		}

		/**
		 * @return the autoGenerated
		 */
		public boolean isAutoGenerated() {
			return autoGenerated;
		}

		/**
		 * @param autoGenerated
		 *            the autoGenerated to set
		 */
		public void setAutoGenerated(boolean autoGenerated) {
			this.autoGenerated = autoGenerated;
		}

		/**
		 * @return the columnTypeOwner
		 */
		public String getColumnTypeOwner() {
			return columnTypeOwner;
		}

		/**
		 * @param columnTypeOwner
		 *            the columnTypeOwner to set
		 */
		public void setColumnTypeOwner(String columnTypeOwner) {
			this.columnTypeOwner = columnTypeOwner;
		}

		/**
		 * @return the primaryKey
		 */
		public boolean isPrimaryKey() {
			return primaryKey;
		}

		/**
		 * @param primaryKey
		 *            the primaryKey to set
		 */
		public void setPrimaryKey(boolean primaryKey) {
			this.primaryKey = primaryKey;
		}

		/**
		 * @return the columnId
		 */
		public int getColumnId() {
			return columnId;
		}

		/**
		 * @param columnId
		 *            the columnId to set
		 */
		public void setColumnId(int columnId) {
			this.columnId = columnId;
		}

		/**
		 * @return the columnOrder
		 */
		public int getColumnOrder() {
			return columnOrder;
		}

		/**
		 * @param columnOrder
		 *            the columnOrder to set
		 */
		public void setColumnOrder(int columnOrder) {
			this.columnOrder = columnOrder;
		}

		/**
		 * @return the precision
		 */
		public int getPrecision() {
			return precision;
		}

		/**
		 * @param precision
		 *            the precision to set
		 */
		public void setPrecision(int precision) {
			this.precision = precision;
		}

	}

	/**
	 * Parses the file, then writes metadata.delimiter, transaction.delimiter,
	 * bcpfile_table.mappings, metadata.retention and metadata.ddl into the job directory,
	 * replacing earlier copies, and returns null. Throws when no usable delimiter pair was found
	 * or no table was collected.
	 */
	@Override
	public HashMap<String, HashMap<String, ArrayList<String>>> parseMetadataXml(
			Integer loaderJobId, Integer loaderJobStepId, File metadataFile,
			File jobdIdExecutionDirectory, HashMap<String, String> repAttrs)
			throws Exception {

		boolean parseok = this.process(loaderJobId, loaderJobStepId,
				metadataFile);

		if (!parseok) {
			throw new RuntimeException("Failed parse metadata xml file");
		}

		// write the metadata and the transaction file delimiters
		metadataDelimiter = new File(jobdIdExecutionDirectory,
				"metadata.delimiter");
		if (metadataDelimiter.exists()) {
			metadataDelimiter.delete();
		}
		PrintWriter delimiter = new PrintWriter(new BufferedWriter(
				new FileWriter(metadataDelimiter)));
		// The first chosen delimiter goes on the first line and the second on the next;
		// getDelimiters reads them back in this order.
		delimiter.println(delimiters[0]);
		delimiter.println(delimiters[1]);
		delimiter.close();

		transactionDelimiter = new File(jobdIdExecutionDirectory,
				"transaction.delimiter");

		if (transactionDelimiter.exists()) {
			transactionDelimiter.delete();
		}
		PrintWriter tDelimiter = new PrintWriter(new BufferedWriter(
				new FileWriter(transactionDelimiter)));
		// A separator absent from the XML is written as the text null, as PrintWriter does for a
		// null string.
		tDelimiter.println(columnSeparator);
		tDelimiter.println(rowSeparator);
		tDelimiter.close();

		// write out bcpfile to table name mappings
		bcpfileTableMapping = new File(jobdIdExecutionDirectory,
				"bcpfile_table.mappings");
		if (bcpfileTableMapping.exists()) {
			bcpfileTableMapping.delete();
		}
		PrintWriter bcpfileMapper = new PrintWriter(new BufferedWriter(
				new FileWriter(bcpfileTableMapping)));
		
		// HashMap iteration order is unspecified, so the lines appear in no fixed order;
		// getTransactionTableBcpFiles groups them by table.
		for (String bcpfile : fileNameTableMapping.keySet()) {
				bcpfileMapper.println(bcpfile + "="
						+ fileNameTableMapping.get(bcpfile));
		}
		bcpfileMapper.close();

		// write the metadata retention
		metadataRetention = new File(jobdIdExecutionDirectory,
				"metadata.retention");
		if (metadataRetention.exists()) {
			metadataRetention.delete();
		}
		PrintWriter metadataRetentionF = new PrintWriter(new BufferedWriter(
				new FileWriter(metadataRetention)));
		// Values not found in the XML are written as the text null, which getEntityPolicyId treats
		// as absent; TOP_TABLE is null when the driving table id matched no AM_META_TABLES row.
		metadataRetentionF.println("POLICY_BASED_RUN" + "="
				+ (policyBasedRun ? "Y" : "N"));
		metadataRetentionF.println("TOP_TABLE" + "="
				+ metaTableIdTableNames.get(topTableMetaTableId));
		metadataRetentionF.println("RECORD_LEVEL_RETENTION"
				+ "="
				+ ((policyBasedRun && recordLevelPolicy) ? "Y"
						: "N"));
		metadataRetentionF.println("RETENTION_SCHEDULE" + "="
				+ retentionSchedule);
		metadataRetentionF.println("RETENTION_SCHEDULE_TYPE" + "="
				+ retentionScheduleType);
		metadataRetentionF.println("ENTITY_POLICY_ID"
				+ "=" + entityPolicyId);

		metadataRetentionF.close();

		// only the primary key definitions are generated
		boolean generatePKs = true;
		boolean generateFKs = false;

		ddlFile = new File(jobdIdExecutionDirectory,
				"metadata.ddl");

		if (ddlFile.exists()) {
			ddlFile.delete();
		}
		FileOutputStream fos = new FileOutputStream(ddlFile);

		if (tables.size() > 0) {
			writeln(fos, "/* Table Definitions */");
			writeln(fos);
			for (String table : tables) {
				// Replicated columns are preferred; meta columns become the column list only when
				// a table has no replicated ones, and otherwise serve to widen sizes.
				ArrayList<ColumnBean> columns = repCols.get(table);
				ArrayList<ColumnBean> metaColumns = metaCols.get(table);
				boolean useMetaColumns = false;
				if (columns == null) {
					columns = metaColumns;
					useMetaColumns = true;
				}
				// A table with no columns of either kind gets a comment line in the DDL and a log
				// entry instead of a statement.
				if (columns == null) {
					write(fos, "--Column metadata missing for ");
					writeln(fos, table);
					LoaderUtil.log(loaderJobId, loaderJobStepId,
							"--Column metadata missing for ");
					LoaderUtil.log(loaderJobId, loaderJobStepId, table);
					// Every statement or placeholder is followed by a line holding only a slash,
					// which separates statements in the file.
					writeln(fos, "/");
				} else {
					writeln(fos, getCreateTableScript(table,
							sortColumns(columns), sortColumns(metaColumns != null ? metaColumns : new ArrayList<ColumnBean>()),
							useMetaColumns));
					writeln(fos, "/");
				}
			}
			if (generatePKs) {
				writeln(fos);
				writeln(fos, "/* Primary Key Definitions */");
				writeln(fos);
				for (String table : tables) {
					ArrayList<String> tablePKs = pCons.get(table);
					if (tablePKs != null) {
						for (String tablePK : tablePKs) {
							writeln(fos, tablePK);
							writeln(fos, "/");
						}
					}
				}
			}
			if (generateFKs) {
				writeln(fos);
				writeln(fos, "/* Foreign Key Definitions */");
				writeln(fos);
				for (String table : tables) {
					ArrayList<String> tableFKs = fCons.get(table);
					if (tableFKs != null) {
						for (String tableFK : tableFKs) {
							writeln(fos, tableFK);
							writeln(fos, "/");
						}
					}
				}
			}

			fos.close();

		} else {
			// Reached when no META_TABLE_NAME column was collected, even though the XML parsed.
			logger.debug("tables are " + tables);
			throw new Exception("No table definition found in the metadata xml");
		}

		return null;
	}

	
	
    /**
     * Reads the first two lines of the chosen delimiter file; further lines are ignored and a
     * missing line leaves null. RandomAccessFile.readLine maps each byte to one char, so only
     * single-byte text reads back unchanged. Throws when the file is absent.
     */
    private String[] getDelimiters(boolean metadata) throws Exception  {
 	   
       	String[] separators = new String[2];
       	File delimiterFile = metadataDelimiter;
       	if(!metadata) {
       		delimiterFile =  transactionDelimiter;
       	}
       	if(!delimiterFile.exists()) {
 		  throw new Exception ("delimiter does not exists. Did you call parse?");
 	   }
       	RandomAccessFile delimFile = new RandomAccessFile(delimiterFile, "r");
       	String line = null;
       	int i = 0;
          while((line = delimFile.readLine())!=null) {
       	   if(i==0 || i==1) {
 		   separators[i] = line;
 	   } 
       	   i++;
          }
          delimFile.close();
          
          return separators;
    }
    
    @Override
    public String[] getMetadataDelimiters(File jobdIdExecutionDirectory)
           throws Exception {
       	// The path is rebuilt from the job directory when this instance never parsed, so files
       	// written by an earlier instance can be read.
       	if(metadataDelimiter == null) {
     		  metadataDelimiter = new File(jobdIdExecutionDirectory , "metadata.delimiter");
     	   }
     	   return getDelimiters(true);
    }
    
    @Override
    public String[] getTransactionDelimiters(File jobdIdExecutionDirectory)
           throws Exception {
       	if(transactionDelimiter == null) {
     		  transactionDelimiter = new File(jobdIdExecutionDirectory,"transaction.delimiter");
     	   }
     	   return getDelimiters(false);
        
    }
    
    /**
     * Scans every key=value line and returns the value from the last line whose key matches, or
     * null if none does; splitting with limit -1 keeps an empty value as an empty string.
     */
    private String readMetadataRetention(File jobdIdExecutionDirectory, String elementName) throws Exception {
       	if(metadataRetention == null) {
     		  metadataRetention = new File(jobdIdExecutionDirectory , "metadata.retention");
     	   }
       	RandomAccessFile metaRetF = new RandomAccessFile(metadataRetention, "r");
       	String elementValue = null;
		String line = null;
		while ((line = metaRetF.readLine()) != null) {
			String[] lineElements = line.split("=", -1);
			if (lineElements != null && lineElements[0].equals(elementName)) {
				elementValue = lineElements[1];
			}
		}
		metaRetF.close();
		return elementValue;
    }
    
    
    @Override
	public String getTopTable(File jobdIdExecutionDirectory) throws Exception {
		return readMetadataRetention(jobdIdExecutionDirectory, "TOP_TABLE");
	}

	@Override
	public boolean isPolicyBasedRun(File jobdIdExecutionDirectory)
			throws Exception {
		return "Y".equals(readMetadataRetention(jobdIdExecutionDirectory,
				"POLICY_BASED_RUN"));
	}

	@Override
	public boolean isRecordLevelRetention(File jobdIdExecutionDirectory)
			throws Exception {
		return "Y".equals(readMetadataRetention(jobdIdExecutionDirectory,
				"RECORD_LEVEL_RETENTION"));
	}

	@Override
	public String getRetentionSchedule(File jobdIdExecutionDirectory)
			throws Exception {
		// Joins schedule and type with nothing between them; for example 5 and D give 5D.
		return readMetadataRetention(jobdIdExecutionDirectory, "RETENTION_SCHEDULE")
				+"" + readMetadataRetention(jobdIdExecutionDirectory, "RETENTION_SCHEDULE_TYPE");
	}

	
	@Override
	public File getMetadataDdl(File jobdIdExecutionDirectory) throws Exception {
		// Only resolves the path; the file exists only if parsing has run for this directory.
		if(ddlFile == null) {
			ddlFile = new File(jobdIdExecutionDirectory , "metadata.ddl");
		}
		return ddlFile;
	}
	
	/**
	 * Reads the file=table lines back into table name to list of file names, skipping blank lines;
	 * for example a.bcp=T1 and b.bcp=T1 give T1 mapped to [a.bcp, b.bcp]. Throws when the mapping
	 * file is absent.
	 */
	@Override
	 public HashMap<String, ArrayList<String>> getTransactionTableBcpFiles(File jobdIdExecutionDirectory) throws Exception {
		if(bcpfileTableMapping == null) {
			bcpfileTableMapping = new File(jobdIdExecutionDirectory , "bcpfile_table.mappings");			
		}
		if(!bcpfileTableMapping.exists()) {
			  throw new Exception ("bcpfileTableMapping does not exists. Did you call parse?");
		   }
		RandomAccessFile tableMaps = new RandomAccessFile(bcpfileTableMapping, "r");
		String line = null;
		HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		while((line = tableMaps.readLine())!=null) {
			if(line.trim().length()>0) {
				String[] lineElements = line.split("=");
				ArrayList<String> files = null;
				if(map.containsKey(lineElements[1])) {
					files = map.get(lineElements[1]);
				} else {
					files = new ArrayList<String>();					
				}
				files.add(lineElements[0]);
				map.put(lineElements[1], files);
			}
		}
		tableMaps.close();
		return map;
	}

	
	@Override
	public String getEntityPolicyId(File jobdIdExecutionDirectory)throws Exception {
		String entityPolicyId = readMetadataRetention(jobdIdExecutionDirectory,
				"ENTITY_POLICY_ID");
		// Treats null, empty text and the literal NULL in any case as no entity policy.
		if (entityPolicyId != null && !entityPolicyId.isEmpty() && !entityPolicyId.equalsIgnoreCase("NULL")) {
			return entityPolicyId;
		} else {
			return null;
		}
	}

	/**
	 * Command line entry: the first argument is the metadata XML, the second the directory
	 * receiving the generated files.
	 */
	public static void main(String[] args) throws Exception {

		RainMetadataXMLParser mdParser = new RainMetadataXMLParser();

		File mdXml = new File(args[0]);
		File outputDir = new File(args[1]);
		mdParser.parseMetadataXml(0, 0, mdXml, outputDir, null);

	}

	@Override
	public HashMap<String, String> getMetaTableIdTableNames() {		
		return metaTableIdTableNames;
	}
	@Override
	public void setMetaTableIdTableNames(HashMap<String, String> metaTableIdTableNames) {
		// Replaces the id to name map; a later parse adds its AM_META_TABLES pairs to the map
		// given here.
		this.metaTableIdTableNames = metaTableIdTableNames;		
	}
	/**
	 * Writes obj with Java serialization to fileName in the directory of ddlFile, so
	 * parseMetadataXml or getMetadataDdl must have set ddlFile first; an IOException is only
	 * logged.
	 */
	@Override
	public void serializeData(Object obj, String fileName) {
		// now we serialize
    	FileOutputStream fos = null;
    	ObjectOutputStream out = null;
    	File serFile = null;
    	try {
			logger.debug("creating metadata.ser file...");	
			
	    	serFile = new File (ddlFile.getParent(),fileName);
	    	if(serFile.exists()) {
	    		serFile.delete();
	    	}
	    	serFile.createNewFile();
			fos = new FileOutputStream(serFile);
			out = new ObjectOutputStream(fos);
			out.writeObject(obj);
			out.close();
			logger.debug("table details are Persisted");
    	  } catch(IOException ex) {
    	   	  logger.debug("couldnot create "+serFile.getAbsolutePath());
    	  }
	}
	
}
