package com.valmeto.fas.loader.util;

import com.applimation.factory.AMBeanFactory;
import com.applimation.util.StringUtil;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.util.SandConstants;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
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
 * Parses the metadata XML and generates the DDL (metadata.ddl) for the Sand file archive. Besides the DDL it writes the files
 * metadata.delimiter, transaction.delimiter, bcpfile_table.mappings, metadata.retention and tableName_Id.mappings into the job
 * execution directory. If the delimiters given in the metadata XML occur in the data, new delimiters are generated.
 */
public class SandMetadataXMLParser extends MetadataXMLParser implements FASConstants, SandConstants {

	/**
	 * Default for an unqualified DECIMAL. It is also matched whole when comparing with the
	 * archive.
	 */
	private String DECIMAL_MAX = "DECIMAL(120,75)";
	private static final Log logger = LogFactory.getLog(SandMetadataXMLParser.class);
	FasDataTypeMapperUtil fasdatatypeutil = new FasDataTypeMapperUtil();
	StringBuffer value = null; // Stores the text of the current element and is reset at the start of every element
	String sctDir;
	SandCLI sandCLI;
	LinkedHashSet<String> colNames = new LinkedHashSet<String>();
	LinkedHashSet<String> dateColNames = new LinkedHashSet<String>();
	String[] delimiters = new String[2];
	// Delimiter to use when writing bcp and fmt files
	String[] delims = { "|", ",", "#", "@", ";", "!", "$" };
	/**
	 * Opening and closing characters wrapped around generated delimiters.
	 */
	String[] braces = { "{}", "<>", "[]", "__", "==", "()", "::" };
	Random seed = new Random(); // For generating new delimiters
	boolean[] mask = null; // Stores if delimiter is found in XML files, but we have to identify at end of parsing all files.
	boolean firstIteration = true; // Metadata is collected only during the first parse pass.
	String archiveFolder = null;
	boolean isMetadataTagChild = false;
	boolean delimCollectData = false;
	StringBuffer delimCollectValue = new StringBuffer();
	boolean isTransactionTagChild = false;
	String curTableName = null;
	LinkedHashMap<String, ArrayList<String>> sandCompDataType;
	String domainApplimationJobId;
	String domainApplimationSchemaId;
	String domainMetaField1;
	String domainMetaField2;
	String domainMetaField3;
	String domainMetaField4;
	String domainMetaField5;
	String domainMetaField6;
	String domainMetaField7;
	String domainMetaField8;
	String domainMetaField9;
	String domainMetaField10;
	String domainExpiryDate;
	HashMap<String, String> fileNameTableMapping = new HashMap<String, String>();
	HashMap<String, HashMap<String, ArrayList<String>>> sandTabColTypeMap = new HashMap<String, HashMap<String, ArrayList<String>>>();
	HashMap<String, String> repAttrs = new HashMap<String, String>();
	private Map<String, String> tableSchemaMap = new HashMap<String, String>();
	private Set<String> schemaSet = new HashSet<String>();
	private List<String> errorList = new ArrayList<String>();

	@Override
	public void setSctDir(String sctDir) {
		this.sctDir = sctDir;
	}

	@Override
	public Set<String> getSchemaSet() {
		return schemaSet;
	}

	@Override
	public Map<String, String> getTableSchemaMap() {
		return tableSchemaMap;
	}

	@Override
	public void setArchieFolder(String archiveFolder) {
		this.archiveFolder = archiveFolder;
	}

	@Override
	public ArrayList<String> getTables() {
		return tables;
	}

	/**
	 * Rep columns are preferred. A table in neither map throws NullPointerException.
	 */
	public ArrayList<String> getColumnNamesForTable(String tableName) {
		ArrayList<ColumnBean> columnBeansForTable = null;
		if ((columnBeansForTable = repCols.get(tableName)) == null) {
			columnBeansForTable = metaCols.get(tableName);
		}
		ArrayList<String> columnNames = new ArrayList<String>();
		for (ColumnBean cb : columnBeansForTable) {
			columnNames.add(cb.getColumnName());
		}
		return columnNames;
	}

	String rowSeparator = null;
	String columnSeparator = null;
	// Collects selected element values including AM_META_COLUMNS.COLUMN_DATA_TYPE and other columns from AM_META_TABLES.
	StringBuffer ddlElementValue = new StringBuffer();
	// Current Metadata Table.
	String curMetadataXmlTable = "";
	// Current Metadata Column Name.
	String curMetadataXmlNameAttribute = "";
	// Specify if the rows of the current metadata table are collected.
	boolean ddlCollectData = false;
	// Specify if column tag reached or not.
	boolean columnTag = false;

	boolean generatePrimaryKeyConstraints = false;
	boolean generateForeignKeyConstraints = false;
	// Map of metatable id and table name.
	HashMap<String, String> metaTableIdTableNames = new HashMap<String, String>();
	// Map of metadata table name and id.
	HashMap<String, String> metaTableTableNameIds = new HashMap<String, String>();
	String metaTableId = null;
	String metaTableName = null;
	// Used by writer and caller.
	ArrayList<String> tables = new ArrayList<String>();
	// This is the current row which will be added to the metacols or repcols hashmap.
	HashMap<String, String> row = new HashMap<String, String>();
	// Stores columns in the sequence of appearance.
	HashMap<String, ArrayList<ColumnBean>> metaCols = new HashMap<String, ArrayList<ColumnBean>>();
	HashMap<String, ArrayList<ColumnBean>> repCols = new HashMap<String, ArrayList<ColumnBean>>(); // Rep cols are used in preference to meta cols.
	// Stores only primary and foreign key constraints in the sequence of appearance.
	HashMap<String, ArrayList<String>> pCons = new HashMap<String, ArrayList<String>>();
	HashMap<String, ArrayList<String>> fCons = new HashMap<String, ArrayList<String>>();
	File metadataDelimiter;
	File transactionDelimiter;
	File bcpfileTableMapping;
	// File containing DDL.
	File ddlFile;
	// File containing retention information.
	File metadataRetention;
	File tableNameIdMapping;
	// Pattern to parse the constraint strings
	Pattern CONSTRAINT_PATTERN = Pattern.compile("#\\d{1,}#|#\\d{1,}");
	// Retention details
	boolean recordLevelPolicy = false;
	String topTableMetaTableId = null;
	String retentionSchedule = null;
	String retentionScheduleType = null;
	String entityPolicyId = null;
	boolean policyBasedRun = false;
	// Policy Id
	String jobPolicyId = null;
	ArrayList<String> entityTablePolicyIdLst = new ArrayList<String>();
	private Map<String, String> tablenametopfvid = new HashMap<String, String>();

	// Line separator used in the generated scripts
	static String newLine = "\n";
    static {
    	// Scripts use CRLF line ends where the file separator is "/", and LF otherwise.
    	if (File.separator.equals("/")) {
    		newLine = "\r\n";
    	}
    }

	/**
	 * Parses the metadata XML file, repeating the parse with newly generated delimiters until two usable delimiters are found or ten
	 * attempts are made.
	 *
	 * @param loaderJobId
	 *            The loader job id used for logging.
	 * @param loaderJobStepId
	 *            The loader job step id used for logging.
	 * @param xml_file
	 *            The metadata.xml file to parse.
	 * @return true if two usable delimiters were found.
	 * @throw RuntimeException If any error occurs while parsing.
	 */
	public synchronized boolean process(Integer loaderJobId, Integer loaderJobStepId, File xml_file) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		boolean ok = false;
		value = null; // Ready for next iteration
		try {
			// Do not resolve external entities or DTDs
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			for (int i = 0; !ok && i < MAX_TRIES_FOR_DELIMITERS; i++) {
				if (i > 0) {
					// Metadata is collected only in the first pass. Later passes only recheck the
					// new delimiters, and firstIteration is never set back to true on this
					// instance.
					firstIteration = false;
				}
				InputStream in = new BufferedInputStream(new FileInputStream(xml_file));
				SAXParser sp = spf.newSAXParser();
				// The mask is rebuilt each pass because the delimiters may have been replaced.
				mask = new boolean[delims.length]; // Start with clean delim mask
				Arrays.fill(mask, true);
				sp.parse(in, this);
				in.close();
				int ok_delims = 0;
				// The first two delimiters not found in any text are chosen, in delims order.
				for (int j = 0; ok_delims < 2 && j < mask.length; j++) {
					if (mask[j]) {
						delimiters[ok_delims++] = delims[j];
					}
				}
				// A pair is rejected when the second delimiter is a prefix of the first. In that
				// case every occurrence of the first would also match the second.
				ok = ok_delims == 2 && !delimiters[0].startsWith(delimiters[1]);
				if (!ok) {
					LoaderUtil.log(loaderJobId,loaderJobStepId,"Generating new delimiters (" + (i + 1) + "/" + MAX_TRIES_FOR_DELIMITERS + ")");
					String[] new_delims = new String[delims.length];
					for (int k = 0; k < delims.length; k++) {
						int combine = seed.nextInt(delims.length);
						int bracket = seed.nextInt(braces.length);
						// Each new delimiter wraps the current one and a randomly chosen other one
						// in a random brace pair. Example: "|" with "#" and "{}" gives "{|%#}".
						// Later rounds nest the strings further, so they grow longer.
						new_delims[k] = braces[bracket].charAt(0) + delims[k] + "%" + delims[combine] + braces[bracket].charAt(1);
					}
					delims = new_delims;
				}
			}
			return ok;
		} catch (RuntimeException rte) {
			// Rethrown as is so the generic catch below does not wrap it a second time.
			throw rte;
		} catch (SAXParseException se) {
			throw new RuntimeException("The following SAX parse exception occurred \"" + se.getMessage() + "\" on line " + se.getLineNumber() + ".");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/*
	 * START HANDLER METHODS FOR SAX PARSER TO PARSE METADATA.XML FILES.
	 */

	@Override
	public void startElement(String uri, String local_name, String q_name, Attributes attributes) throws SAXException {
		// Reset at every start tag, so at an end tag value holds only text since the most recent
		// start tag. The delimiter check sees every text node that way.
		value = new StringBuffer();

		if (firstIteration) {

			if ("METADATA".equals(q_name)) {
				isMetadataTagChild = true;
			} else if ("TRANSACTION_DATA".equals(q_name)) {
				isTransactionTagChild = true;
			} else if ("TABLE".equals(q_name)) {
				String tableNameWithOutSpchars = attributes.getValue("NAME");

				// The encoded forms x0026 and x003C in NAME are turned back into "&" and "<". A
				// TABLE without NAME throws NullPointerException.
				tableNameWithOutSpchars = tableNameWithOutSpchars.replace("x0026", "&");
				tableNameWithOutSpchars = tableNameWithOutSpchars.replace("x003C", "<");
				curTableName = tableNameWithOutSpchars;
				logger.debug("schemaMap -> \"tablename :: " + curTableName + "\" \"schemaname :: " + attributes.getValue("SCHEMA_NAME") + "\"");
				// Tables without a schema, and AM_ATTACHMENTS, go to dbo
				tableSchemaMap.put(curTableName, attributes.getValue("SCHEMA_NAME") != null && !curTableName.equalsIgnoreCase("AM_ATTACHMENTS")
						? attributes.getValue("SCHEMA_NAME") : "dbo");
				logger.debug("after set schemaMap -> " + tableSchemaMap.get(curTableName));
				schemaSet.add(attributes.getValue("SCHEMA_NAME") != null && !curTableName.equalsIgnoreCase("AM_ATTACHMENTS")
						? attributes.getValue("SCHEMA_NAME") : "dbo");
				curMetadataXmlTable = tableNameWithOutSpchars;

				// Now, let's collect data if this is AMH schema metadata
				if (isMetadataTagChild) {
					// && binds tighter than ||, so the two constraint flags gate only
					// AM_META_CONSTRAINTS. The other listed tables are always collected inside
					// METADATA.
					if ("AM_META_COLUMNS".equals(curMetadataXmlTable) || "AM_REP_TABLE_COLUMNS".equals(curMetadataXmlTable)
							|| "XA_JOB_POLICY".equals(curMetadataXmlTable) || "AM_META_TABLES".equals(curMetadataXmlTable)
							|| "XA_ENTITIES".equals(curMetadataXmlTable) || "XA_ENTITY_POLICY".equals(curMetadataXmlTable)
							|| "XA_POLICY".equals(curMetadataXmlTable) || "AM_META_CONSTRAINTS".equals(curMetadataXmlTable)
							&& (generatePrimaryKeyConstraints || generateForeignKeyConstraints)) {
						ddlCollectData = true;
					}
				}
			} else if ("ROWS".equals(q_name)) {
				// Nothing to do for ROWS
			} else if ("ROW".equals(q_name)) {
				// Create hashmap for new row if any
				row = new HashMap<String, String>();
			} else if ("FILENAME".equals(q_name) ||
					"INFORMIA_BCP_COLUMN_SEPARATOR".equals(q_name) || "INFORMIA_BCP_ROW_SEPARATOR".equals(q_name)) {
				delimCollectData = true;
			} else if ("COLUMN".equals(q_name)) {

				columnTag = true;

				if (ddlCollectData) {
					// This will collect selected element values including AM_META_COLUMNS.COLUMN_DATA_TYPE only.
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
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text node over several calls, hence append rather than assign.
		value.append(ch, start, length);

		if (firstIteration) {

			// Now, let's collect delimiter data if this is inside FILENAME, which can be for both transaction and metadata.
			if (delimCollectData) {
				delimCollectValue.append(ch, start, length);
			}

			// Capture element values if column tag reached generating DDL.
			if (ddlCollectData && columnTag) {
				ddlElementValue.append(ch, start, length);
			}
		}
	}

	@Override
	public void endElement(String uri, String local_name, String q_name) throws SAXException {
		// Basic delimiter facility
		String text = value.toString();
		// A delimiter found in any element text stays excluded for the rest of the pass. Example:
		// text "a|b" clears the mask for "|".
		for (int i = 0; i < delims.length; i++) {
			if (mask[i]) {
				mask[i] = text.indexOf(delims[i]) == -1;
			}
		}

		if (firstIteration) {

			// File names and BCP separators.
			if (delimCollectData) {
				if ("FILENAME".equals(q_name)) {
					// Keyed by file name, so a repeated FILENAME keeps only the last table.
					fileNameTableMapping.put(delimCollectValue.toString(), curTableName);
				} else if ("INFORMIA_BCP_COLUMN_SEPARATOR".equals(q_name)) {
					columnSeparator = delimCollectValue.toString();
				} else if ("INFORMIA_BCP_ROW_SEPARATOR".equals(q_name)) {
					rowSeparator = delimCollectValue.toString();
				}
				delimCollectData = false;
				delimCollectValue = new StringBuffer();
			}

			// Now, let's retrieve the metadata xml necessary data for objects DDL.
			// Collect meta table_names and attributes without recursion.
			if (ddlCollectData) {
				if ("COLUMN".equals(q_name) && "AM_META_TABLES".equals(curMetadataXmlTable)) {
					if ("META_TABLE_NAME".equals(curMetadataXmlNameAttribute)) {
						tables.add(ddlElementValue.toString());
						metaTableName = ddlElementValue.toString();
					} else if ("META_TABLE_ID".equals(curMetadataXmlNameAttribute)) {
						metaTableId = ddlElementValue.toString();
					}
				} else if ("COLUMN".equals(q_name) && "XA_ENTITIES".equals(curMetadataXmlTable)
						&& "ENTITY_DRIVING_TABLE_ID".equals(curMetadataXmlNameAttribute)) {
					topTableMetaTableId = ddlElementValue.toString();
				} else if ("COLUMN".equals(q_name) && "XA_ENTITY_POLICY".equals(curMetadataXmlTable)&& "ENTITY_TABLE_ID".equals(curMetadataXmlNameAttribute)) {
					// This only sets RECORD_LEVEL_RETENTION when the run is also policy based.
					if(ddlElementValue !=null && ddlElementValue.toString().trim().length()>0){
						recordLevelPolicy = true;
					}
				} else if ("COLUMN".equals(q_name) && "XA_ENTITY_POLICY".equals(curMetadataXmlTable)&& "ENTITY_POLICY_ID".equals(curMetadataXmlNameAttribute)) {
					if(ddlElementValue !=null && ddlElementValue.toString().trim().length()>0){
						entityPolicyId = ddlElementValue.toString();
					}
				} else if ("COLUMN".equals(q_name) && "XA_POLICY".equals(curMetadataXmlTable)) {
					if ("RETENTION_SCHEDULE".equals(curMetadataXmlNameAttribute)) {
						retentionSchedule = ddlElementValue.toString();
					}
					if ("RETENTION_SCHEDULE_TYPE".equals(curMetadataXmlNameAttribute)) {
						retentionScheduleType = ddlElementValue.toString();
					}
				}else if ("COLUMN".equals(q_name) && "XA_JOB_POLICY".equals(curMetadataXmlTable)
						&& "POLICY_ID".equals(curMetadataXmlNameAttribute)) {
					try {
						// Only a non-zero numeric POLICY_ID makes the run policy based.
						if(Integer.parseInt(ddlElementValue.toString()) !=0){
							policyBasedRun = true;
							jobPolicyId = ddlElementValue.toString();
						}
					} catch (NumberFormatException ne) {
						// A non-numeric policy id is ignored.
					}
				}else if ("ROW".equals(q_name)) {
					// collect all column names of curset in hashmap rows
					if ("AM_META_COLUMNS".equals(curMetadataXmlTable)) {
						addToColumnList(row, metaCols);
					} else if ("AM_REP_TABLE_COLUMNS".equals(curMetadataXmlTable)) {
						addToColumnList(row, repCols);
					} else if ("AM_META_CONSTRAINTS".equals(curMetadataXmlTable) && generatePrimaryKeyConstraints
							&& "P".equals(row.get("META_CONSTRAINT_TYPE"))) {
						addToConstraintsList(row, pCons);
					} else if ("AM_META_CONSTRAINTS".equals(curMetadataXmlTable) && generateForeignKeyConstraints
							&& "R".equals(row.get("META_CONSTRAINT_TYPE"))) {
						addToConstraintsList(row, fCons);
					} else if ("AM_META_TABLES".equals(curMetadataXmlTable)) {
						// The collected id and name are paired in both directions, then cleared so
						// the next AM_META_TABLES row starts fresh.
						metaTableIdTableNames.put(metaTableId, metaTableName);
						metaTableTableNameIds.put(metaTableName, metaTableId);
						metaTableId = null;
						metaTableName = null;
					}
				}
			}

			// Let's finish up all tags now, including special tags.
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
					// The column value is stored in row only after the handlers above have read
					// ddlElementValue. With collection on, every COLUMN must lie inside a ROW.
					row.put(curMetadataXmlNameAttribute, ddlElementValue.toString()); // stores every column of the row (e.g. table name, column name)
				}

				ddlElementValue = null;
				curMetadataXmlNameAttribute = null;
			}
		}
	}

	private ColumnBean getColumnBean(HashMap<String, String> column) {
	    ColumnBean cb = new ColumnBean();
		cb.setColumnName(column.get("META_COLUMN_NAME"));
		cb.setColumnType(column.get("DATA_TYPE"));
		// Rep rows have no META_COLUMN_ID, so REP_TABLE_COLUMN_ID is used as the id. NULLABLE_FLAG
		// and META_TABLE_ID must be present, and the id must be numeric.
		cb.setColumnId(Integer.parseInt(column.get("META_COLUMN_ID")==null?column.get("REP_TABLE_COLUMN_ID"):column.get("META_COLUMN_ID")));
		tablenametopfvid.put(column.get("META_TABLE_NAME"), column.get("PRODUCT_FAMILY_VERSION_ID"));
		// A blank order becomes 0. Blank precision, length and scale become NO_INT_VALUE.
		cb.setColumnOrder(Integer.parseInt(column.get("META_COLUMN_ORDER")!=null && column.get("META_COLUMN_ORDER").length()!=0?column.get("META_COLUMN_ORDER"):"0"));
		cb.setPrecision(column.get("DATA_PRECISION")!=null && column.get("DATA_PRECISION").length()!=0 ? Integer.parseInt(column.get("DATA_PRECISION")):NO_INT_VALUE);
		cb.setLength(column.get("DATA_LENGTH")!=null && column.get("DATA_LENGTH").length()!=0?Integer.parseInt(column.get("DATA_LENGTH")):NO_INT_VALUE);
		cb.setScale(column.get("DATA_SCALE")!=null && column.get("DATA_SCALE").length()!=0 ?Integer.parseInt(column.get("DATA_SCALE")):NO_INT_VALUE);
		cb.setNullable(column.get("NULLABLE_FLAG").equals("Y"));
		cb.setTableId(Integer.parseInt(column.get("META_TABLE_ID")));
		return cb;
	}
	
	private void addToColumnList(HashMap<String, String> row, HashMap<String, ArrayList<ColumnBean>> cols) {
		// Multiple columns for one table.
		String rowForTable = row.get("META_TABLE_NAME");
		String columnName = row.get("META_COLUMN_NAME");
		// The fixed APPLIMATION columns are left out because the CREATE script appends them
		// itself. A duplicate column name keeps the first bean, and the comparison is
		// case-sensitive.
		if (!"APPLIMATION_SCHEMA_ID".equalsIgnoreCase(columnName) && !"APPLIMATION_JOB_ID".equalsIgnoreCase(columnName)
				&& !"APP_ENTITY_TABLE_ID".equalsIgnoreCase(columnName)) {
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
				// A table whose only columns are skipped gets no entry. It is later reported as
				// missing column metadata.
				cols.put(rowForTable, colTemp);
			}
		}
	}

	private void addToConstraintsList(HashMap<String, String> row, HashMap<String, ArrayList<String>> cons) {

		// 'META_CONSTRAINT_NAME','META_CONSTRAINT_TYPE','META_TABLE_NAME','CONCAT_CONS_COLS', 'R_TABLE_NAME', 'R_CONCAT_CONS_COLS'
		// Multiple columns for one table.
		String rowForTable = row.get("META_TABLE_NAME");
		String constraintType = row.get("META_CONSTRAINT_TYPE");
		ArrayList<String> conTemp = cons.get(rowForTable);
		if (conTemp == null) {
			conTemp = new ArrayList<String>();
		}

		StringBuffer constraint = null;

		if ("P".equals(constraintType)) {
			// Example: "#1#ID#2#CODE" splits to ["", "ID", "CODE"] and yields "ID","CODE". The
			// blank leading piece adds no comma because the buffer is still empty.
			String[] mcols = CONSTRAINT_PATTERN.split(row.get("CONCAT_CONS_COLS"));

			StringBuffer temp = new StringBuffer();
			for (int i = 0; i < mcols.length; i++) {
				if (temp.length() != 0) {
					temp.append(",");
				}
				if (mcols[i].trim().length() > 0) {
					temp.append("\"").append(mcols[i]).append("\"");
				}
			}

			if(temp.length() > 0) {
				constraint = new StringBuffer();
				constraint.append("ALTER TABLE ").append(rowForTable).append(" ADD CONSTRAINT ").append("\"").append(row.get("META_CONSTRAINT_NAME")).append("\"");
				constraint.append(newLine).append(" PRIMARY KEY ").append("(");
				constraint.append(temp).append(")");
			}
		} else if ("R".equals(constraintType)) {
			String[] mcols = CONSTRAINT_PATTERN.split(row.get("CONCAT_CONS_COLS"));
			String[] rcols = CONSTRAINT_PATTERN.split(row.get("R_CONCAT_CONS_COLS"));
			String rTableName = row.get("R_TABLE_NAME");

			// No foreign key is built unless both column lists split into the same number of
			// pieces and R_TABLE_NAME is present.
			if (mcols.length == rcols.length && rTableName != null) {

				StringBuffer temp1 = new StringBuffer();
				for (int i = 0; i < mcols.length; i++) {
					if (temp1.length() != 0) {
						temp1.append(",");
					}
					if (mcols[i].trim().length() > 0) {
						temp1.append("\"").append(mcols[i]).append("\"");
					}
				}

				StringBuffer temp2 = new StringBuffer();
				for (int i = 0; i < rcols.length; i++) {
					if (temp2.length() != 0) {
						temp2.append(",");
					}
					if (rcols[i].trim().length() > 0) {
						temp2.append("\"").append(rcols[i]).append("\"");
					}
				}
				
				if (temp1.length() > 0) {
					constraint = new StringBuffer();
					constraint.append("ALTER TABLE ").append(rowForTable).append(" ADD CONSTRAINT ").append("\"").append(row.get("META_CONSTRAINT_NAME")).append("\"");
					constraint.append(newLine).append(" FOREIGN KEY ").append("(").append(temp1).append(")");
					constraint.append(newLine).append(" REFERENCES ").append(rTableName).append(" ").append("(").append(temp2).append(")");
				}
			}
		}

		if (constraint != null) {
			conTemp.add(constraint.toString());
			cons.put(rowForTable, conTemp);
		}
	}

	private String getCreateTableScript(String tableName, List<ColumnBean> columnList, List<ColumnBean> metaColumnList, boolean useMetaColumns,
			Integer loaderJobId) throws Exception {

		String schemaName = tableSchemaMap.get(tableName);
		if(schemaName == null){
			schemaName = tableSchemaMap.get("AM_META_TABLES");
		}
		
		// This must run first: it rebuilds sandCompDataType and colNames, which the domain script
		// and the caller read.
		DBToSandDataTypeConv(tableName, columnList, useMetaColumns, metaColumnList);
		final ArrayList<String> intList = new ArrayList<String>();
		intList.add("INTEGER");
		
		sandTabColTypeMap.put(tableName, sandCompDataType);  // This map will have a map whose key is table name and value is another map
										// whose key is column name and value in the list is data type and column length.

		StringBuffer createStatementBuffer = this.createDomainsForTableColumns(schemaName, tableName, columnList);
		createStatementBuffer.append("\n");
		createStatementBuffer.append(this.createTableHeader(tableName));

		int colNumber = 0;
		// Now start the new table here.
		for (ColumnBean columnBean : columnList) {
			if (++colNumber > 1) {
				createStatementBuffer.append(",");
				createStatementBuffer.append(newLine);
			}

			// The column domain name must match the one in createDomainsForTableColumns. Example:
			// schema dbo, table ORDERS, id 42, column ID gives "dbo"."D_ORDERS_42_ID".
			createStatementBuffer.append("\"").append(columnBean.getColumnName()).append("\"").append(" ")
			.append("\""+schemaName+"\"").append(".").append("\"D_" + tableName + "_" + columnBean.getTableId() + "_" + columnBean.getColumnName()+"\"");
		}
		domainApplimationJobId = new StringBuilder().append("\"").append(schemaName).append("\"").append(".").append("\"").append("D_APPLIMATION_JOB_ID").append("\"").toString();
		domainApplimationSchemaId = new StringBuilder().append("\"").append(schemaName).append("\"").append(".").append("\"").append("D_APPLIMATION_SCHEMA_ID").append("\"").toString();
		domainMetaField1 = new StringBuilder().append("\"").append(schemaName).append("\"").append(".").append("\"").append("D_").append("ilm_metafield1").append("\"").toString();
		domainMetaField2 = new StringBuilder().append("\"").append(schemaName).append("\"").append(".").append("\"").append("D_").append("ilm_metafield2").append("\"").toString();
		domainMetaField3 = new StringBuilder().append("\"").append(schemaName).append("\"").append(".").append("\"").append("D_").append("ilm_metafield3").append("\"").toString();
		domainMetaField4 = new StringBuilder().append("\"").append(schemaName).append("\"").append(".").append("\"").append("D_").append("ilm_metafield4").append("\"").toString();
		domainMetaField5 = new StringBuilder().append("\"").append(schemaName).append("\"").append(".").append("\"").append("D_").append("ilm_metafield5").append("\"").toString();
		domainMetaField6 = new StringBuilder().append("\"").append(schemaName).append("\"").append(".").append("\"").append("D_").append("ilm_metafield6").append("\"").toString();
		domainMetaField7 = new StringBuilder().append("\"").append(schemaName).append("\"").append(".").append("\"").append("D_").append("ilm_metafield7").append("\"").toString();
		domainMetaField8 = new StringBuilder().append("\"").append(schemaName).append("\"").append(".").append("\"").append("D_").append("ilm_metafield8").append("\"").toString();
		domainMetaField9 = new StringBuilder().append("\"").append(schemaName).append("\"").append(".").append("\"").append("D_").append("ilm_metafield9").append("\"").toString();
		domainMetaField10 = new StringBuilder().append("\"").append(schemaName).append("\"").append(".").append("\"").append("D_").append("ilm_metafield10").append("\"").toString();
		domainExpiryDate = new StringBuilder().append("\"").append(schemaName).append("\"").append(".").append("\"").append("D_").append("ilm_expiry_date").append("\"").toString();
		// Every table ends with the same 13 METAFIELD columns, typed by the per-schema domains.
		// Only the last one has no trailing comma.
		createStatementBuffer.append(",").append("\n");
		createStatementBuffer.append("\"").append("APPLIMATION_JOB_ID").append("\"").append(" ").append(domainApplimationJobId).append(" ").append("METAFIELD").append(" ").append(",").append("\n");
		createStatementBuffer.append("\"").append("APPLIMATION_SCHEMA_ID").append("\"").append(" ").append(domainApplimationSchemaId).append(" ").append("METAFIELD").append(" ").append(",").append("\n");
		createStatementBuffer.append("\"").append("ilm_metafield1").append("\"").append(" ").append(domainMetaField1).append(" ").append("METAFIELD").append(" ").append(",").append("\n");
		createStatementBuffer.append("\"").append("ilm_metafield2").append("\"").append(" ").append(domainMetaField2).append(" ").append("METAFIELD").append(" ").append(",").append("\n");
		createStatementBuffer.append("\"").append("ilm_metafield3").append("\"").append(" ").append(domainMetaField3).append(" ").append("METAFIELD").append(" ").append(",").append("\n");
		createStatementBuffer.append("\"").append("ilm_metafield4").append("\"").append(" ").append(domainMetaField4).append(" ").append("METAFIELD").append(" ").append(",").append("\n");
		createStatementBuffer.append("\"").append("ilm_metafield5").append("\"").append(" ").append(domainMetaField5).append(" ").append("METAFIELD").append(" ").append(",").append("\n");
		createStatementBuffer.append("\"").append("ilm_metafield6").append("\"").append(" ").append(domainMetaField6).append(" ").append("METAFIELD").append(" ").append(",").append("\n");
		createStatementBuffer.append("\"").append("ilm_metafield7").append("\"").append(" ").append(domainMetaField7).append(" ").append("METAFIELD").append(" ").append(",").append("\n");
		createStatementBuffer.append("\"").append("ilm_metafield8").append("\"").append(" ").append(domainMetaField8).append(" ").append("METAFIELD").append(" ").append(",").append("\n");
		createStatementBuffer.append("\"").append("ilm_metafield9").append("\"").append(" ").append(domainMetaField9).append(" ").append("METAFIELD").append(" ").append(",").append("\n");
		createStatementBuffer.append("\"").append("ilm_metafield10").append("\"").append(" ").append(domainMetaField10).append(" ").append("METAFIELD").append(" ").append(",").append("\n");
		createStatementBuffer.append("\"").append("ilm_expiry_date").append("\"").append(" ").append(domainExpiryDate).append(" ").append("METAFIELD").append("\n");
		createStatementBuffer.append(")");
		createStatementBuffer.append(";");
		createStatementBuffer.append(newLine);
		return createStatementBuffer.toString();
	}

	private StringBuffer createDomainsForTableColumns(String schemaName,String tableName,List<ColumnBean> columnList) {
		StringBuffer domainScripts = new StringBuffer();
		domainScripts.append("\n");
		String domainMap = null;
		for (ColumnBean columnBean : columnList) {
			domainMap = new StringBuilder().append("\"").append(schemaName).append("\"").append(".").append("\"").append("D_").append(tableName).append("_").append(columnBean.getTableId()).append("_").append(columnBean.getColumnName()).append("\"").toString();
			domainScripts.append("CREATE DOMAIN").append(" ").append(domainMap).append(" ");
			ArrayList<String> al = sandCompDataType.get(columnBean.getColumnName());
			// Uses the full type string, which is always the last element of the entry.
			domainScripts.append(al.get(al.size()-1)).append(";").append("\n");
		}
		return domainScripts;
	}



	private StringBuffer createTableHeader(String tableName) {
		StringBuffer createStatementBuffer = new StringBuffer("CREATE TABLE ");

		createStatementBuffer.append(" ").append("\"");
		// A table without a schema takes the schema of AM_META_TABLES. It is recorded in the map
		// so later lookups agree.
		if (tableSchemaMap.get(tableName) != null) {
			createStatementBuffer.append(tableSchemaMap.get(tableName));
		} else {
			createStatementBuffer.append(tableSchemaMap.get("AM_META_TABLES"));
			tableSchemaMap.put(tableName, tableSchemaMap.get("AM_META_TABLES"));
		}
		createStatementBuffer.append("\"").append(".").append("\"").append(tableName).append("\"").append(" ");

		createStatementBuffer.append("(");
		createStatementBuffer.append(newLine);
		return createStatementBuffer;
	}


	/**
	 * Each column's slot is the count of columns with a lower order, or the same order and a lower
	 * effective id. A negative id counts as its magnitude times 100, so -2 ranks as 200.
	 */
	private List<ColumnBean> sortColumns(List<ColumnBean> sourceList) {
		int columnCount=sourceList.size();
		ColumnBean[] targetList=new ColumnBean[columnCount];
		int targetListPosition=0;
		for(int i=0;i<columnCount;i++)
		{
			targetListPosition=0;
			ColumnBean columnBean=sourceList.get(i);
			for(int j=0;j<columnCount;j++)
			{
				ColumnBean tempColumnBean=sourceList.get(j);
				// Example: orders 1,1,0 with ids 5,-1,3 rank as 5,100,3 and sort to C, A, B.
				if (columnBean.getColumnOrder()>tempColumnBean.getColumnOrder())
					targetListPosition++;
				else
					if (columnBean.getColumnOrder()==tempColumnBean.getColumnOrder() && (
							(columnBean.getColumnId()<0)?(columnBean.getColumnId()*-100):(columnBean.getColumnId())) >
					((	(tempColumnBean.getColumnId()<0)?(tempColumnBean.getColumnId()*-100):(tempColumnBean.getColumnId())))
					)
						targetListPosition++;
			}
			targetList[targetListPosition]=columnBean;
		}
		ArrayList<ColumnBean> colList = new ArrayList<ColumnBean>();
		for (ColumnBean col : targetList) {
			if (col!=null) {
				colList.add(col);
			}
		}
		// Two columns tied on both order and effective id share a slot, which leaves a null. The
		// unsorted list is then returned.
		if (colList.size()==columnCount)
			return colList;
		else
			return sourceList;
	}

	private void write(OutputStream os, String message) throws IOException {
		os.write(message.getBytes());
	}

	private void writeln(OutputStream os) throws IOException {
		os.write(newLine.getBytes());
	}

	/**
	 * Writes the message followed by the line separator. Nothing is written if the message is null or empty.
	 */
	private void writeln(OutputStream os, String message) throws IOException {
		if (message != null && message.length() > 0) {
			os.write(message.getBytes());
			os.write(newLine.getBytes());
		}
	}

	/**
	 * One column's metadata. Missing numbers hold NO_INT_VALUE, and CHAR/VARCHAR scale and
	 * precision hold -9999 after mapping.
	 */
	class ColumnBean {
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
		int tableId;

		public String getColumnName() {
			return columnName;
		}

		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}

		public String getColumnType() {
			return columnType;
		}

		public void setColumnType(String columnType) {
			this.columnType = columnType;
		}

		public String getFormula() {
			return formula;
		}

		public void setFormula(String formula) {
			this.formula = formula;
		}

		public boolean isFormulaColumn() {
			return formulaColumn;
		}

		public void setFormulaColumn(boolean formulaColumn) {
			this.formulaColumn = formulaColumn;
		}

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}

		public int getScale() {
			return scale;
		}

		public void setScale(int scale) {
			this.scale = scale;
		}

		public boolean isNullable() {
			return nullable;
		}

		public void setNullable(boolean nullable) {
			this.nullable = nullable;
		}

		public boolean isAutoGenerated() {
			return autoGenerated;
		}

		public void setAutoGenerated(boolean autoGenerated) {
			this.autoGenerated = autoGenerated;
		}

		public String getColumnTypeOwner() {
			return columnTypeOwner;
		}

		public void setColumnTypeOwner(String columnTypeOwner) {
			this.columnTypeOwner = columnTypeOwner;
		}

		public boolean isPrimaryKey() {
			return primaryKey;
		}

		public void setPrimaryKey(boolean primaryKey) {
			this.primaryKey = primaryKey;
		}

		public int getColumnId() {
			return columnId;
		}

		public void setColumnId(int columnId) {
			this.columnId = columnId;
		}

		public int getColumnOrder() {
			return columnOrder;
		}

		public void setColumnOrder(int columnOrder) {
			this.columnOrder = columnOrder;
		}

		public int getPrecision() {
			return precision;
		}

		public void setPrecision(int precision) {
			this.precision = precision;
		}
		public int getTableId() {
			return tableId;
		}
		public void setTableId(int tableId) {
			this.tableId = tableId;
		}

	}


	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public HashMap<String, HashMap<String, ArrayList<String>>> parseMetadataXml(Integer loaderJobId,
			Integer loaderJobStepId, File metadataFile, File jobdIdExecutionDirectory,HashMap<String,String> repAttrs) throws Exception {
		// The mapping must be loaded first, because DBToSandDataTypeConv reads it.
		fasdatatypeutil.createDataTypeMap(repAttrs);
		String ssaConnection = repAttrs.get("SM_ARCHIVE_NAME");
		String ssaDatabaseUser = repAttrs.get("SSA_ARCHIVE_USER");
		String ssaPassword = repAttrs.get("SSA_ARCHIVE_PASSWORD");
		// Both the connection and the archive folder come from SM_ARCHIVE_NAME.
		String archiveFolder = repAttrs.get("SM_ARCHIVE_NAME");
		this.repAttrs = repAttrs;
		logger.info("repAttrs.get(PLATFORM_ID)-" + repAttrs.get("SOURCE_PLATFORM_ID"));
		logger.info("repAttrs.get(SOURCE_REP_ID)-" + repAttrs.get("SOURCE_REP_ID"));
		File tableColTypesDir = new File(jobdIdExecutionDirectory,"ARCHIVE_TABLE_COL_TYPES");
		if(!tableColTypesDir.exists()){
			tableColTypesDir.mkdir();
		}
		File tableExistsDir = new File(jobdIdExecutionDirectory,"ARCHIVE_TABLE_EXISTS");
		if(!tableExistsDir.exists()){
			tableExistsDir.mkdir();
		}	
		sandCLI = new SandCLI(ssaConnection, archiveFolder,
				ssaDatabaseUser, ssaPassword, archiveFolder);

		// Delimiters, separators and collected metadata all come from this parse, so it must
		// succeed before any file is written.
		if (!this.process(loaderJobId, loaderJobStepId, metadataFile)) {
			throw new RuntimeException("Failed to parse the metadata XML file.");
		}

		metadataDelimiter = new File(jobdIdExecutionDirectory, "metadata.delimiter");
		if (metadataDelimiter.exists()) {
			metadataDelimiter.delete();
		}
		PrintWriter delimiter = new PrintWriter(new BufferedWriter(new FileWriter(metadataDelimiter)));
		delimiter.println(delimiters[0]);
		delimiter.println(delimiters[1]);
		delimiter.close();

		transactionDelimiter = new File(jobdIdExecutionDirectory, "transaction.delimiter");
		if (transactionDelimiter.exists()) {
			transactionDelimiter.delete();
		}
		PrintWriter tDelimiter = new PrintWriter(new BufferedWriter(new FileWriter(transactionDelimiter)));
		// A separator missing from the XML is written as the text "null".
		tDelimiter.println(columnSeparator);
		tDelimiter.println(rowSeparator);
		tDelimiter.close();

		bcpfileTableMapping = new File(jobdIdExecutionDirectory, "bcpfile_table.mappings");
		if (bcpfileTableMapping.exists()) {
			bcpfileTableMapping.delete();
		}
		PrintWriter bcpfileMapper = new PrintWriter(new BufferedWriter(new FileWriter(bcpfileTableMapping)));
		// One "file=table" line per file. The reader splits at the first "=", so file names must
		// not contain "=".
		for (String bcpfile : fileNameTableMapping.keySet()) {
			bcpfileMapper.println(bcpfile + "=" + fileNameTableMapping.get(bcpfile));
		}
		bcpfileMapper.close();

		metadataRetention = new File(jobdIdExecutionDirectory, "metadata.retention");
		if (metadataRetention.exists()) {
			metadataRetention.delete();
		}
		PrintWriter metadataRetentionF = new PrintWriter(new BufferedWriter(new FileWriter(metadataRetention)));
		// Unset values are written as "null". getEntityPolicyId treats that text as absent.
		metadataRetentionF.println("POLICY_BASED_RUN=" + (policyBasedRun ?  "Y" : "N"));
		metadataRetentionF.println("TOP_TABLE=" + metaTableIdTableNames.get(topTableMetaTableId));
		metadataRetentionF.println("RECORD_LEVEL_RETENTION=" + ((policyBasedRun && recordLevelPolicy)? "Y" : "N"));
		metadataRetentionF.println("RETENTION_SCHEDULE=" + retentionSchedule);
		metadataRetentionF.println("RETENTION_SCHEDULE_TYPE=" + retentionScheduleType);
		metadataRetentionF.println("ENTITY_POLICY_ID=" + entityPolicyId);
		metadataRetentionF.close();

		tableNameIdMapping = new File(jobdIdExecutionDirectory, "tableName_Id.mappings");
		if (tableNameIdMapping.exists()) {
			tableNameIdMapping.delete();
		}
		PrintWriter tableNameIdMapper = new PrintWriter(new BufferedWriter(new FileWriter(tableNameIdMapping)));
		for (String tableId : metaTableIdTableNames.keySet()) {
			tableNameIdMapper.println(metaTableIdTableNames.get(tableId) + "=" + tableId);
		}
		tableNameIdMapper.close();


		ddlFile = new File(jobdIdExecutionDirectory, "metadata.ddl");
		File ddlFileTS = new File(jobdIdExecutionDirectory, "metadata.ddl." + System.currentTimeMillis());
		logger.debug("TABLES ARE :"+tables.size());

		logger.info("Ddlfile creation started at " + ddlFile.getAbsolutePath());
		if (ddlFile.exists()) {
			logger.info("deleting existing dll file.");
			// An existing DDL file is kept under a timestamped name rather than overwritten.
			ddlFile.renameTo(ddlFileTS);
		}

		FileOutputStream fos = new FileOutputStream(ddlFile);
		// Without tables the empty metadata.ddl is closed and the load fails.
		if (tables.size() > 0) {
			this.writeln(fos);

			HashMap<String, HashSet<String>> metaDataDetails = new HashMap<String, HashSet<String>>();
			HashMap<String, HashSet<String>> metaDataDateDetails = new HashMap<String, HashSet<String>>();
			Set<String> schemas = new LinkedHashSet<String>();
			
			// Schemas are listed in first-seen order. Tables with no schema entry are not counted
			// here.
			for (String table :tables) {
				if(tableSchemaMap.get(table) != null){
					schemas.add(tableSchemaMap.get(table));
				}			
			}
			
			Map<String,Boolean> newSchema = new HashMap<String,Boolean>();
			for (String schema : schemas) {
				
				RandomAccessFile outFile = new RandomAccessFile(new File(jobdIdExecutionDirectory,schema + "_schemaExists.out"),"rw");
				// The domain name fields are rebuilt for each schema before they are used.
				domainApplimationJobId = new StringBuilder().append("\"").append(schema).append("\"").append(".").append("\"").append("D_APPLIMATION_JOB_ID").append("\"").toString();
				domainApplimationSchemaId = new StringBuilder().append("\"").append(schema).append("\"").append(".").append("\"").append("D_APPLIMATION_SCHEMA_ID").append("\"").toString();
				domainMetaField1 = new StringBuilder().append("\"").append(schema).append("\"").append(".").append("\"").append("D_").append("ilm_metafield1").append("\"").toString();
				domainMetaField2 = new StringBuilder().append("\"").append(schema).append("\"").append(".").append("\"").append("D_").append("ilm_metafield2").append("\"").toString();
				domainMetaField3 = new StringBuilder().append("\"").append(schema).append("\"").append(".").append("\"").append("D_").append("ilm_metafield3").append("\"").toString();
				domainMetaField4 = new StringBuilder().append("\"").append(schema).append("\"").append(".").append("\"").append("D_").append("ilm_metafield4").append("\"").toString();
				domainMetaField5 = new StringBuilder().append("\"").append(schema).append("\"").append(".").append("\"").append("D_").append("ilm_metafield5").append("\"").toString();
				domainMetaField6 = new StringBuilder().append("\"").append(schema).append("\"").append(".").append("\"").append("D_").append("ilm_metafield6").append("\"").toString();
				domainMetaField7 = new StringBuilder().append("\"").append(schema).append("\"").append(".").append("\"").append("D_").append("ilm_metafield7").append("\"").toString();
				domainMetaField8 = new StringBuilder().append("\"").append(schema).append("\"").append(".").append("\"").append("D_").append("ilm_metafield8").append("\"").toString();
				domainMetaField9 = new StringBuilder().append("\"").append(schema).append("\"").append(".").append("\"").append("D_").append("ilm_metafield9").append("\"").toString();
				domainMetaField10 = new StringBuilder().append("\"").append(schema).append("\"").append(".").append("\"").append("D_").append("ilm_metafield10").append("\"").toString();
				domainExpiryDate = new StringBuilder().append("\"").append(schema).append("\"").append(".").append("\"").append("D_").append("ilm_expiry_date").append("\"").toString();
				
				// A new schema gets all 13 fixed domains. An existing one gets only the domains it
				// lacks, and newSchema records which case applied.
				if(!sandCLI.schemaExists(schema, outFile)){
					writeln(fos,new StringBuilder().append("CREATE SCHEMA \"").append(schema).append("\"").append(";").append(newLine).toString());
					this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainApplimationJobId).append(" INTEGER;").append("\n").toString());
					this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainApplimationSchemaId).append(" INTEGER;").append("\n").toString());
					this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField1).append(" TIMESTAMP;").append("\n").toString());
					this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField2).append(" TIMESTAMP;").append("\n").toString());
					this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField3).append(" TIMESTAMP;").append("\n").toString());
					this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField4).append(" TIMESTAMP;").append("\n").toString());
					this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField5).append(" INTEGER;").append("\n").toString());
					this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField6).append(" INTEGER;").append("\n").toString());
					this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField7).append(" INTEGER;").append("\n").toString());
					this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField8).append(" INTEGER;").append("\n").toString());
					this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField9).append(" VARCHAR(2048);").append("\n").toString());
					this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField10).append(" VARCHAR(2048);").append("\n").toString());
					this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainExpiryDate).append(" TIMESTAMP;").append("\n").toString());
					newSchema.put(schema, true);
				}else{
					if(!sandCLI.domainExists("D_APPLIMATION_JOB_ID", archiveFolder, schema)){
						this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainApplimationJobId).append(" INTEGER;").append("\n").toString());
					}
					
					if(!sandCLI.domainExists("D_APPLIMATION_SCHEMA_ID", archiveFolder, schema)){
						this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainApplimationSchemaId).append(" INTEGER;").append("\n").toString());
					}
					
					if(!sandCLI.domainExists("D_ilm_metafield1", archiveFolder, schema)){
						this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField1).append(" TIMESTAMP;").append("\n").toString());
					}
					
					if(!sandCLI.domainExists("D_ilm_metafield2", archiveFolder, schema)){
						this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField2).append(" TIMESTAMP;").append("\n").toString());
					}
					
					if(!sandCLI.domainExists("D_ilm_metafield3", archiveFolder, schema)){
						this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField3).append(" TIMESTAMP;").append("\n").toString());
					}
					
					if(!sandCLI.domainExists("D_ilm_metafield4", archiveFolder, schema)){
						this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField4).append(" TIMESTAMP;").append("\n").toString());
					}
					
					if(!sandCLI.domainExists("D_ilm_metafield5", archiveFolder, schema)){
						this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField5).append(" INTEGER;").append("\n").toString());
					}
					
					if(!sandCLI.domainExists("D_ilm_metafield6", archiveFolder, schema)){
						this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField6).append(" INTEGER;").append("\n").toString());
					}
					
					if(!sandCLI.domainExists("D_ilm_metafield7", archiveFolder, schema)){
						this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField7).append(" INTEGER;").append("\n").toString());
					}
					
					if(!sandCLI.domainExists("D_ilm_metafield8", archiveFolder, schema)){
						this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField8).append(" INTEGER;").append("\n").toString());
					}
					
					if(!sandCLI.domainExists("D_ilm_metafield9", archiveFolder, schema)){
						this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField9).append(" VARCHAR(2048);").append("\n").toString());
					}
					
					if(!sandCLI.domainExists("D_ilm_metafield10", archiveFolder, schema)){
						this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainMetaField10).append(" VARCHAR(2048);").append("\n").toString());
					}
					
					if(!sandCLI.domainExists("D_ilm_expiry_date", archiveFolder, schema)){
						this.writeln(fos, new StringBuilder().append("CREATE DOMAIN ").append(domainExpiryDate).append(" TIMESTAMP;").append("\n").toString());
					}
					newSchema.put(schema, false);
				}
				
				if (outFile != null) {
					outFile.close();
				}
			}
			
			// Declared outside the loop, so a table with no schema entry reuses the flag of the
			// previous table.
			boolean newSchemaFlag = false;
			for (String table : tables) {
				
				
				logger.debug("for table "+table);
				String curSchema = null;
				if(tableSchemaMap.get(table)!=null){
					curSchema = tableSchemaMap.get(table);
					// Every schema reached here was listed in newSchema above, so unboxing finds a
					// value.
					newSchemaFlag = newSchema.get(curSchema);
				}
				
				
				ArrayList<ColumnBean> columns = repCols.get(table);
				ArrayList<ColumnBean> metaColumns = metaCols.get(table);
				String coltypes = "";
				if (metaColumns != null) {
					for (ColumnBean colBean: metaColumns) {
						coltypes = coltypes + " , " +  colBean.getColumnType();
					}
				}
				logger.debug(coltypes);
				boolean useMetaColumns = false;
				// Rep columns are preferred, and meta columns are used only when a table has none.
				if (columns == null) {
					columns = metaColumns;
					useMetaColumns = true;
				}
				// A table without columns gets only a comment line in the DDL and is skipped.
				if (columns == null) {
					this.write(fos, "--Column metadata missing for ");
					writeln(fos, table);
					LoaderUtil.log(loaderJobId, loaderJobStepId, "--Column metadata missing for ");
					LoaderUtil.log(loaderJobId, loaderJobStepId, table);
				} else {
					if(curSchema == null){
						curSchema = tableSchemaMap.get("AM_META_TABLES");
						tableSchemaMap.put(table, curSchema);
					}
					/* BCP Chars */
					String splChars = System.getProperty("informia.bcp.specialChars");
					String specialChars[] = null;
					if (splChars != null) {
						// The property is split into single characters, and any empty piece
						// becomes a space.
						specialChars = splChars.split("");
						for (int i = 0; i < specialChars.length; i++) {
							if (specialChars[i].equalsIgnoreCase("")) {
								specialChars[i] = " ";
							}
						}
					}
					
					RandomAccessFile tableoutFile = new RandomAccessFile(new File(tableExistsDir, StringUtil.replaceSpaceAndSpecialCharsWithUnderscore(table, specialChars) + "Exists.out"), "rw");
					// Only an existing table in an existing schema gets an ALTER script.
					// Everything else is created.
					if(!newSchemaFlag){
						if(sandCLI.tableExists(table , curSchema, tableoutFile)){
							writeln(fos, getAlterTableScript(table, curSchema,sortColumns(columns), sortColumns(metaColumns != null ? metaColumns : new ArrayList<ColumnBean>()), useMetaColumns,tableColTypesDir,loaderJobId, loaderJobStepId,archiveFolder));
						}else{
							writeln(fos, getCreateTableScript(table, sortColumns(columns), sortColumns(metaColumns != null ? metaColumns : new ArrayList<ColumnBean>()),useMetaColumns,loaderJobId));
						}
					}else{
						writeln(fos, getCreateTableScript(table, sortColumns(columns), sortColumns(metaColumns != null ? metaColumns : new ArrayList<ColumnBean>()),useMetaColumns,loaderJobId));
					}
					
					// Duplicates are removed before the load is aborted on the first table with
					// unmapped types.
					if(errorList.size()>0){
						HashSet set = new HashSet(errorList);
						errorList.clear();
						errorList.addAll(set);
						throw new RuntimeException("The following mappings are not found in the AMHOME:  " + "\n"+errorList);
					}
					
					metaDataDetails.put(table, colNames);
					metaDataDateDetails.put(table, dateColNames);
					for(String metadata : metaDataDetails.get(table)){
						logger.debug(metadata);
					}
					
					if (tableoutFile != null) {
						tableoutFile.close();
					}
				}
			}
			// Files are written next to metadata.ddl, because serializeData uses ddlFile's parent.
			this.serializeData(metaDataDetails,"metadatadetails.ser");
			this.serializeData(metaDataDateDetails,"metadatadatedetails.ser");
			this.serializeData(sandTabColTypeMap,"sandTabColTypeMap.ser");
			this.serializeData(tableSchemaMap, "tableSchemaMap.ser");
			// Write all additional Tables
			this.writeAdditionalTables(jobdIdExecutionDirectory,fos);

			this.writeln(fos, "COMMIT WORK;");
			this.writeln(fos, ".EXIT");
			fos.close();
			return sandTabColTypeMap;
		} else {
			fos.close();
			throw new Exception("No table definition found in the metadata xml");
		}
	}



	/**
	 * Compares the xml columns with the archive's column details and returns DDL for the
	 * differences. It throws on an incompatible type or a VARCHAR shrink.
	 */
	private synchronized String getAlterTableScript(String tableName,String curSchema, List<ColumnBean> columnList, List<ColumnBean> metaColumnList,boolean useMetaColumns, File tableColTypesDir,Integer loaderJobId, Integer loaderJobStepId,String archiveFolder) throws Exception {
		
		StringBuffer alterTableScript =new StringBuffer();
		ArrayList<ColumnBean> xmlcolumns = new ArrayList<ColumnBean>();
		ArrayList<ColumnBean> sandclicolumns = new ArrayList<ColumnBean>();
		HashMap<String,ColumnBean> xmlColumnsMap = new HashMap<String,ColumnBean>();
		HashMap<String,ColumnBean> sandCliColumnsMap = new HashMap<String,ColumnBean>();
		DBToSandDataTypeConv(tableName, columnList, useMetaColumns,metaColumnList);
		sandTabColTypeMap.put(tableName, sandCompDataType);
		
		
		for(ColumnBean cb : columnList){
			// Columns are gathered only when rep columns are in use. With meta columns the xml
			// side stays empty, so the comparison below produces no statements.
			if(!useMetaColumns 
					&& !"APPLIMATION_JOB_ID".equalsIgnoreCase(cb.getColumnName().toUpperCase())
					&& !"APPLIMATION_SCHEMA_ID".equalsIgnoreCase(cb.getColumnName().toUpperCase())
					&& !"ILM_METAFIELD1".equalsIgnoreCase(cb.getColumnName().toUpperCase())
					&& !"ILM_METAFIELD2".equalsIgnoreCase(cb.getColumnName().toUpperCase())
					&& !"ILM_METAFIELD3".equalsIgnoreCase(cb.getColumnName().toUpperCase())
					&& !"ILM_METAFIELD4".equalsIgnoreCase(cb.getColumnName().toUpperCase())
					&& !"ILM_METAFIELD5".equalsIgnoreCase(cb.getColumnName().toUpperCase())
					&& !"ILM_METAFIELD6".equalsIgnoreCase(cb.getColumnName().toUpperCase())
					&& !"ILM_METAFIELD7".equalsIgnoreCase(cb.getColumnName().toUpperCase())
					&& !"ILM_METAFIELD8".equalsIgnoreCase(cb.getColumnName().toUpperCase())
					&& !"ILM_METAFIELD9".equalsIgnoreCase(cb.getColumnName().toUpperCase())
					&& !"ILM_METAFIELD10".equalsIgnoreCase(cb.getColumnName().toUpperCase())
					&& !"ILM_EXPIRY_DATE".equalsIgnoreCase(cb.getColumnName().toUpperCase())){
				int length = cb.getLength();
				int precision = cb.getPrecision();
				int scale = cb.getScale();
				// Element 0 of the sandCompDataType entry is the base type used for comparison.
				// The last element is the full type string used in domain DDL.
				String colType = sandCompDataType.get(cb.getColumnName()).get(0);
				logger.debug("from metadata.xml " + cb.getColumnName()+ " " +colType + " " + length + " " + scale + " " + precision);
				ColumnBean cbfromxml = new ColumnBean(); 
				cbfromxml.setColumnName(cb.getColumnName());
				cbfromxml.setColumnType(colType);
				cbfromxml.setLength(length);
				cbfromxml.setScale(scale);
				cbfromxml.setTableId(cb.getTableId());
				xmlcolumns.add(cbfromxml);
				xmlColumnsMap.put(cb.getColumnName(),cbfromxml);
			}
		}
		
		/* BCP Chars */
		String splChars = System.getProperty("informia.bcp.specialChars");
		String specialChars[] = null;
		if (splChars != null) {
			specialChars = splChars.split("");
			for (int i = 0; i < specialChars.length; i++) {
				if (specialChars[i].equalsIgnoreCase("")) {
					specialChars[i] = " ";
				}
			}
		}
		String tableNameforAddress = StringUtil
				.replaceSpaceAndSpecialCharsWithUnderscore(tableName,
						specialChars);
		RandomAccessFile outFile = new RandomAccessFile(new File(tableColTypesDir,tableNameforAddress + "_ColDesc.out"),"rw");
		List<String> columndetails = null;
		columndetails = sandCLI.getColumnDetails(tableName, curSchema,outFile);
		
		if (outFile != null) {
			outFile.close();
		}
		boolean exit = false;
		int countcol = 0;
		synchronized(columndetails) {
			
			int limit = columndetails.size()-1;
			// The first ten lines of the column-detail output are not read. Lines after the first
			// one containing "rows fetched" are skipped, but that line itself is still parsed.
			for (int index = 10; index <= limit ; index++){
				String coldet = columndetails.get(index);
				if(!exit){
					countcol++;
					String coldetarry[] = coldet.split("~!#%");
					if(coldet.contains("rows fetched")){
						exit = true;
					}
					if(coldet.contains("[SSA Metadata Database][SQLExecute] [Nucleus ODBC Driver]Invalid SQLSTATE")
						|| coldet.contains("Projection Subordinate Error (-10)")){
						throw new RuntimeException(
								"An error occurred while creating tables. Cannot retrieve column details from the optimized file archive. For additional details, see the log and .out files in the ARCHIVE_TABLE_COL_TYPES directory located in the staging location.");
					}
					
					if(coldetarry != null){
						for(int i=0;i<coldetarry.length;i++){
							coldetarry[i] = coldetarry[i].trim();
						}
					}

					StringBuffer coldesc = new StringBuffer();
					int colcount = 0;
					logger.debug("coldetarry.length "+coldetarry.length);
					String coldetailis = null;
					for(String temps : coldetarry){
						coldetailis = coldetailis + temps;
					}
					logger.debug("coldetarry full is " + coldetailis);
					ColumnBean cbsandcli = new ColumnBean();
					// Only rows that split into exactly 11 "~!#%"-separated fields are used. Field
					// 3 is the name, 5 the length, 6 the scale and 8 the type. A non-numeric
					// length or scale throws NumberFormatException.
					if(coldetarry.length == 11 && !coldetarry[3].equalsIgnoreCase("APPLIMATION_JOB_ID")
							&& !coldetarry[3].equalsIgnoreCase("APPLIMATION_SCHEMA_ID")
							&& !coldetarry[3].equalsIgnoreCase("ILM_METAFIELD1")
							&& !coldetarry[3].equalsIgnoreCase("ILM_METAFIELD2")
							&& !coldetarry[3].equalsIgnoreCase("ILM_METAFIELD3")
							&& !coldetarry[3].equalsIgnoreCase("ILM_METAFIELD4")
							&& !coldetarry[3].equalsIgnoreCase("ILM_METAFIELD5")
							&& !coldetarry[3].equalsIgnoreCase("ILM_METAFIELD6")
							&& !coldetarry[3].equalsIgnoreCase("ILM_METAFIELD7")
							&& !coldetarry[3].equalsIgnoreCase("ILM_METAFIELD8")
							&& !coldetarry[3].equalsIgnoreCase("ILM_METAFIELD9")
							&& !coldetarry[3].equalsIgnoreCase("ILM_METAFIELD10")
							&& !coldetarry[3].equalsIgnoreCase("ILM_EXPIRY_DATE")){
							for(; colcount<coldetarry.length; colcount++){
								switch(colcount){
								case 3 : cbsandcli.setColumnName(coldetarry[colcount]);
								logger.debug("from sand column name " + cbsandcli.getColumnName());
								break;
								case 5 : cbsandcli.setLength(Integer.parseInt((coldetarry[colcount])));
								logger.debug("from sand column length " + cbsandcli.getLength());
								break;
								case 6 : cbsandcli.setScale(Integer.parseInt(coldetarry[colcount]));
								logger.debug("from sand column scale " + cbsandcli.getScale());
								break;
								case 8 : cbsandcli.setColumnType(coldetarry[colcount]);
								logger.debug("from sand column type " + cbsandcli.getColumnType());
								break;
								default: break;
								}
								coldesc = coldesc.append(" "+coldetarry[colcount].trim());
							}
							sandclicolumns.add(cbsandcli);
							sandCliColumnsMap.put(cbsandcli.getColumnName(),cbsandcli);
						}
					}
				}
			}
		
			Set<String> xmlcolnames = xmlColumnsMap.keySet();
			Set<String> sandcolnames = sandCliColumnsMap.keySet();
			logger.debug("xmlcolumns are "+xmlcolnames);
			logger.debug("sand columns are " + sandcolnames);
			if(xmlcolnames.size()==sandcolnames.size()){
				
				boolean comparePassed = true;
				for(String colname : xmlcolnames){
					// Archive names are matched against the upper-cased xml name. Equal set sizes
					// plus every xml name being present means both sides hold the same columns.
					if(!sandcolnames.contains(colname.toUpperCase())){
						logger.debug("Compare failed "+colname + " for table "+tableName);
						comparePassed = false;
					}
				}
				
				if(comparePassed){
					logger.debug("Note. Column names are same...for table "+tableName);
					for(String colname : xmlcolnames){
						logger.debug("Comparing column "+colname+" of table "+tableName);
						ColumnBean xmlcb = xmlColumnsMap.get(colname);
						ColumnBean sandcb = sandCliColumnsMap.get(colname.toUpperCase());
						boolean samecolTypes = true;
						
						// A DECIMAL(120,75) column is skipped only when the archive reports
						// precision 120 and scale 75. Otherwise it is compared as plain DECIMAL
						// with length 75.
						if(DECIMAL_MAX.equalsIgnoreCase(xmlcb.getColumnType())){
							logger.info("ALTER SCRIPT found DECIMAL(MAX) CONTINUE;");
							int precision = sandcb.getPrecision();
							int scale = sandcb.getScale();
							logger.info("precision "+precision+" ; scale :: " + scale);
							if(precision == 120 && scale == 75){
								continue;
							}else{
								xmlcb.setColumnType("DECIMAL");
								xmlcb.setPrecision(120);
								xmlcb.setLength(75);
							}
						}
						
						// Accepted type pairs: DOUBLE PRECISION vs FLOAT of length 8 (column
						// skipped entirely), FLOAT(1..21) vs REAL of length 4, xml VARCHAR vs
						// archive CHAR, and xml DOUBLE PRECISION vs archive REAL. Any other
						// mismatch throws below.
						if(!xmlcb.getColumnType().equalsIgnoreCase(sandcb.getColumnType())){
							logger.info("xmlcb.getColumnType "+xmlcb.getColumnType()+" sandcb.getColumnType "+sandcb.getColumnType()+" xml elngth = "+xmlcb.getLength()+" sandlength "+sandcb.getLength());
							if("DOUBLE PRECISION".equalsIgnoreCase(xmlcb.getColumnType()) && "FLOAT".equalsIgnoreCase(sandcb.getColumnType()) && sandcb.getLength()==8){
								continue;
							}else
							// FLOAT in the source with a length of 1 to 21 is compatible with REAL in the archive
							if("FLOAT".equalsIgnoreCase(xmlcb.getColumnType()) && "REAL".equalsIgnoreCase(sandcb.getColumnType()) && (xmlcb.getLength()<=21 && xmlcb.getLength()>0)  && sandcb.getLength()==4){
							}else 
							if("CHAR".equalsIgnoreCase(sandcb.getColumnType()) 	&& "VARCHAR".equalsIgnoreCase(xmlcb.getColumnType())){
								logger.info("sand type CHAR XML TYPE VARCHAR");
	
							}else 
							if("REAL".equalsIgnoreCase(sandcb.getColumnType()) && "DOUBLE PRECISION".equalsIgnoreCase(xmlcb.getColumnType())){
								logger.info("earlier float now double precision");
							}else{
								samecolTypes = false;
							}
							
						}
						
						if(samecolTypes){
							logger.debug("column type same... lets check length and scale for "+xmlcb.getColumnName());
							//length and scale
							int sandLength = sandcb.getLength();
							boolean alterLength = false;
							boolean alterScale = false;
							boolean scaleValid = false; 
							boolean lengthValid = false;
							int xmllength = xmlcb.getLength();
							int sandscale = sandcb.getScale();
							int xmlscale = xmlcb.getScale();
							
							// TIMESTAMP and REAL columns skip the length and scale checks
							// entirely. Scale matters only for types other than VARCHAR, INTEGER,
							// CHAR and DOUBLE PRECISION.
							if(!("TIMESTAMP".equalsIgnoreCase(xmlcb.getColumnType()))
									&& !"REAL".equalsIgnoreCase(xmlcb.getColumnType())){
								if( !("VARCHAR".equalsIgnoreCase(xmlcb.getColumnType())) && 
										!("INTEGER".equalsIgnoreCase(xmlcb.getColumnType()))
										&& !("CHAR".equalsIgnoreCase(xmlcb.getColumnType()))
										&& !"DOUBLE PRECISION".equalsIgnoreCase(xmlcb.getColumnType())){
									scaleValid = true;
								}else{
									scaleValid = false;
								}
								if( !("INTEGER".equalsIgnoreCase(xmlcb.getColumnType())
										|| ("BLOB".equalsIgnoreCase(xmlcb.getColumnType())
										|| "CLOB".equalsIgnoreCase(xmlcb.getColumnType())
										|| ("TIMESTAMP".equalsIgnoreCase(xmlcb.getColumnType())
										|| "DOUBLE PRECISION".equalsIgnoreCase(xmlcb.getColumnType()))))){
									lengthValid = true;
								}else{
									lengthValid = false;
								}
								
								if(lengthValid){
									if(sandLength==xmllength){
										logger.debug("COLUMN "+tableName+"."+colname+" LENGTH NOT CHANGED");
									}else if(xmllength > sandLength){
										if("FLOAT".equalsIgnoreCase(xmlcb.getColumnType())){
											if(xmllength <= 53 && xmllength >=22 && sandLength == 8){
												alterLength = false;
											}else if(xmllength <= 21 && xmllength >1  && sandLength == 4 && "REAL".equalsIgnoreCase(sandcb.getColumnType())){
												alterLength = false;
											}else{
												alterLength = true;
											}
										}else{
											alterLength = true;
											logger.debug(" COLUMN "+tableName+"."+colname+" LENGTH INCREASED");
										}
										
									}else{
										logger.debug(
												new StringBuilder().append("ALTER \"").append(curSchema).append("\"").append(".").append("\"").append(tableName).append("\"").append(" ignored as source column length").append(" ").append("is smaller than target column length for ").append(colname).toString());
										// A shrink in length is only logged, except against an
										// archive VARCHAR, where it aborts the load.
										if(sandcb.getColumnType().equalsIgnoreCase("VARCHAR")){
											throw new RuntimeException("DATATYPE WRONG LENGTH EXCEPTION in \""
													+curSchema+"\"" +"."+"\"" +tableName+"\"" + "."+"\""+colname+"\"" +" source is "+xmlcb.getLength()+" and in destination "+sandcb.getLength()+". Length decrease is not allowed.");
										}									
									}
								}
								logger.debug("SAND LENGTH " +sandLength + " XML LENGTH "+ xmllength);
								// Scale is compared only when both sides are positive. Only growth
								// triggers an alter, and a smaller source scale is just logged.
								if(sandscale > 0 && xmlscale > 0){
									if(sandscale == xmlscale){
										logger.debug(" COLUMN "+colname+" PRECISION NOT CHANGED");
									}else if(xmlscale > sandscale){
										alterScale = true;
										logger.debug(" COLUMN "+colname+" PRECISION INCREASED");
									}else if(scaleValid){
										logger.debug(new StringBuilder().append("ALTER \"").append(curSchema).append("\"").append(".").append("\"").append(tableName).append("\"").append(" ignored as source column scale").append(" ").append("is smaller than target column scale for ").append(colname).toString());
	
									}
								}
								
								
								StringBuffer alterString = new StringBuffer();
								// The column is dropped and added again with a recreated domain
								if((lengthValid && (alterLength || alterScale)) || 
										(xmlcb.getColumnType().equalsIgnoreCase("DOUBLE PRECISION") && sandcb.getColumnType().equalsIgnoreCase("REAL"))){
									ArrayList<String> al = sandCompDataType.get(xmlcb.getColumnName());
									alterString.append(al.get(al.size()-1));
									alterString.append(";").append("\n");
									// The old domain is first taken as D_<TABLE>_<COLUMN> without
									// the table id. The id form is used when that domain already
									// exists in the schema. Example: table orders, id 42, column
									// qty gives D_ORDERS_QTY, or D_ORDERS_42_QTY if that exists.
									String oDomainName = "D_"+tableName.toUpperCase()+"_"+xmlcb.getColumnName().toUpperCase();
									String nDomainName = "D_"+tableName.toUpperCase()+"_"+xmlcb.getTableId()+"_"+xmlcb.getColumnName().toUpperCase();
									if(sandCLI.domainExists(nDomainName, archiveFolder, curSchema)){
										oDomainName = nDomainName;
									}
									oDomainName = new StringBuilder().append("\"").append(curSchema).append("\"").append(".").append("\"").append(oDomainName).append("\"").toString();
									nDomainName = new StringBuilder().append("\"").append(curSchema).append("\"").append(".").append("\"").append(nDomainName).append("\"").toString();
									alterTableScript.append(new StringBuilder().append("ALTER TABLE \"").append(curSchema).append("\"").append(".").append("\"").append(tableName).append("\"").append(" DROP COLUMN ").append("\"").append(xmlcb.getColumnName()).append("\"").append(";").append("\n").toString());
									alterTableScript.append(new StringBuilder().append("DROP DOMAIN ").append(oDomainName).append(";").append("\n").toString());
									alterTableScript.append("CREATE DOMAIN "+nDomainName+" "+alterString);
									alterTableScript.append(new StringBuilder().append("ALTER TABLE \"").append(curSchema).append("\"").append(".").append("\"").append(tableName).append("\"").append(" ADD COLUMN ").append("\"").append(xmlcb.getColumnName()).append("\"").append(" ").append(nDomainName).append(";").append("\n").toString());
								}
							}
						}else{
							throw new RuntimeException("DATATYPE WRONG EXCEPTION in \""+curSchema+"\""+"."+"\""+tableName+"\""+"."+"\""+colname+"\""+" source is "+xmlcb.getColumnType()+" and in destination "+sandcb.getColumnType()+". Please, do the datatype changes and load the data manually for the table "+tableName);
						}
	
						
					}
					
				}else{
					logger.debug("Note. Column names are not same...");
					boolean newcol = true;
					// Same column count but different names: xml columns absent from the archive
					// are added with new domains. Archive-only columns are left untouched.
					for(String xmlcolname : xmlcolnames){
						ColumnBean xmlcb = xmlColumnsMap.get(xmlcolname);
						newcol = !sandcolnames.contains(xmlcolname.toUpperCase());
						if(newcol){
							StringBuffer alterString = new StringBuffer();
							ArrayList<String> al = sandCompDataType.get(xmlcb.getColumnName());
							alterString.append(al.get(al.size()-1));
							alterString.append(";").append("\n");
							String domainName = new StringBuilder().append("\"").append(curSchema).append("\"").append(".").append("\"").append("D_").append(tableName.toUpperCase()).append("_").append(xmlcb.getTableId()).append("_").append(xmlcb.getColumnName().toUpperCase()).append("\"").toString();
							alterTableScript.append("CREATE DOMAIN "+domainName+" "+alterString);
							alterTableScript.append(new StringBuilder().append("ALTER TABLE \"").append(curSchema).append("\"").append(".").append("\"").append(tableName).append("\"").append(" ADD COLUMN ").append("\"").append(xmlcb.getColumnName()).append("\"").append(" ").append(domainName).append(";").append("\n").toString());
						}
					}
				}
					
			}else{
				// Columns of the xml that are missing in the archive are added.
				for(String xmlcolname : xmlcolnames){
					ColumnBean xmlcb = xmlColumnsMap.get(xmlcolname);
					if(sandcolnames.contains(xmlcolname.toUpperCase())){
						continue;
					}else{
						logger.debug("found a new column "+xmlcolname+" in the xml");
						xmlcb = xmlColumnsMap.get(xmlcolname);
						StringBuffer alterString = new StringBuffer();
						ArrayList<String> al = sandCompDataType.get(xmlcb.getColumnName());
						alterString.append(al.get(al.size()-1));
						alterString.append(";").append("\n");
						String domainName = new StringBuilder().append("\"").append(curSchema).append("\"").append(".").append("\"").append("D_").append(tableName.toUpperCase()).append("_").append(xmlcb.getTableId()).append("_").append(xmlcb.getColumnName().toUpperCase()).append("\"").toString();
						alterTableScript.append("CREATE DOMAIN "+domainName+" "+alterString);
						alterTableScript.append(new StringBuilder().append("ALTER TABLE \"").append(curSchema).append("\"").append(".").append("\"").append(tableName).append("\"").append(" ADD COLUMN ").append("\"").append(xmlcb.getColumnName()).append("\"").append(" ").toString());
						alterTableScript.append(domainName+";").append("\n");
						
					}
				}
			}
		return alterTableScript.toString();
	}

	/**
	 * Adds a CREATE TABLE for each table in Additional_FAS_Tables.properties that the archive does
	 * not yet have.
	 */
	private void writeAdditionalTables(File jobDir, OutputStream fos) throws Exception {
		File AdditionalTableFile = new File(AMBeanFactory.mainPath+"file_archive"+File.separatorChar+"ddl"+File.separatorChar+"Additional_FAS_Tables.properties");
		FileInputStream in  = new FileInputStream(AdditionalTableFile.getPath());
		Properties pro = new Properties();
		pro.load(in);
		Enumeration<Object> additionalTableKeys =  pro.keys();
		String tableDesc = null;
		String tableName = "" ;
		LinkedHashMap<String, ArrayList<String>> colNameToTypeMap = null;
		Object tableNameObject;
		try{
				// Enumeration.nextElement throws rather than returning null at the end. The catch
				// below is what ends this loop.
				while ((tableNameObject = additionalTableKeys.nextElement()) != null) {
				tableName = "";
				colNameToTypeMap = new LinkedHashMap<String,ArrayList<String>>();
				if(tableNameObject instanceof String){
					tableName = (String)tableNameObject;
				}
				
				// Tables already in the AM_META_TABLES schema are skipped.
				RandomAccessFile tableExistsout = new RandomAccessFile(new File(jobDir, tableName + "Exists.out"), "rw");
				if(sandCLI.tableExists(tableName,tableSchemaMap.get("AM_META_TABLES"),tableExistsout)){
					tableExistsout.close();
					continue;
				}
				
				if (tableExistsout != null) {
					tableExistsout.close();
				}
				tableDesc = pro.getProperty(tableName);
				StringBuffer createTableScript = createTableHeader(tableName);
				// The value format is "col:type;col:type". Example: "ID:INTEGER" gives domain
				// "D_<table>_ID" of type INTEGER.
				String colsDesc[] = tableDesc.split(";");
				boolean first = true;
				for (String col : colsDesc) {
					
					if (!first) {
						createTableScript.append(",").append("\n");
					}
					first = false;
					String colDesc[] = col.split(":");
					if (colDesc.length > 1) {

						createTableScript.append("\"").append(colDesc[0]).append("\"").append(" ");
						createTableScript.append(new StringBuilder().append("\"").append(tableSchemaMap.get("AM_META_TABLES")).append("\"").append(".").append("\"").toString());
						createTableScript.append("D_" + tableName + "_" + colDesc[0] + "\"");
						ArrayList<String> colDescList = new ArrayList<String>();
						colDescList.add(colDesc[1]);
						colNameToTypeMap.put(colDesc[0], colDescList);
					}
				}
				
				createTableScript.append(new StringBuilder().append(",\n\"APPLIMATION_JOB_ID\" \"").append(tableSchemaMap.get("AM_META_TABLES")).append("\"").append(".").append("\"").append("D_APPLIMATION_JOB_ID").append("\"").append(",").append("\n").toString());
				createTableScript.append(new StringBuilder().append("\"APPLIMATION_SCHEMA_ID\" \"").append(tableSchemaMap.get("AM_META_TABLES")).append("\"").append(".").append("\"").append("D_APPLIMATION_SCHEMA_ID").append("\"").append("\n").toString());
				createTableScript.append(")");
				createTableScript.append(";");
				createTableScript.append("\n");
				StringBuffer createDomainScript = new StringBuffer("\n");
				
				
				Set<String> colNames = colNameToTypeMap.keySet();
				for(String colName : colNames){
					String colType = colNameToTypeMap.get(colName).get(0);
					createDomainScript.append(new StringBuilder().append("CREATE DOMAIN \"").append(tableSchemaMap.get("AM_META_TABLES")).append("\"").append(".").append("\"").append("D_").append(tableName).append("_").append(colName).append("\"").append(" ").append(colType).append(";").append("\n").toString());
				}
				// Domains are written ahead of the CREATE TABLE that uses them.
				createDomainScript.append("\n").append(createTableScript);
				this.writeln(fos, createDomainScript.toString());
				sandTabColTypeMap.put(tableName, colNameToTypeMap);
			}
		} catch(NoSuchElementException e){
			// All additional tables are processed
		}
	}

	private String[] getDelimiters(boolean metadata) throws Exception {
		String[] separators = new String[2];
		File delimiterFile = metadataDelimiter;
		if(!metadata){
			delimiterFile = transactionDelimiter;
		} 
		if (!delimiterFile.exists()) {
			throw new Exception("delimiter does not exists. Did you call parse?");
		}
		RandomAccessFile delimFile = new RandomAccessFile(delimiterFile, "r");
		String line = null;
		int i = 0;
		while ((line = delimFile.readLine()) != null) {
			// Only the first two lines are kept. A shorter file leaves nulls.
			if(i == 0 || i == 1){
				separators[i] = line;
			}
			i++;
		}
		delimFile.close();
		return separators;
	}

	/**
	 * Returns the delimiters used in the metadata.xml. This may be used when generating the metadata.bcp and metadata.fmt.
	 *
	 * @return Returns array of two delimiters
	 * @throw Exception If any error occurs reading delimiters from the metadata.delimiter file.
	 */
	@Override
	public String[] getMetadataDelimiters(File jobdIdExecutionDirectory) throws Exception {
		if(metadataDelimiter == null ){
			metadataDelimiter = new File(jobdIdExecutionDirectory,"metadata.delimiter");
		}
		return this.getDelimiters(true);
	}

	/**
	 * Returns the column and row separators used in the transaction data (or .bcp).
	 *
	 * @return Returns array of the column separator and the row separator
	 * @throw Exception If any error occurs reading delimiters from the transaction.delimiter file.
	 */
	@Override
	public String[] getTransactionDelimiters(File jobdIdExecutionDirectory) throws Exception {
		if(transactionDelimiter == null){
			transactionDelimiter = new File(jobdIdExecutionDirectory,"transaction.delimiter");
		}
		return this.getDelimiters(false);
	}

	private String readMetadataRetention(File jobdIdExecutionDirectory,String elementName) throws Exception {
		if (metadataRetention == null) {
			metadataRetention = new File(jobdIdExecutionDirectory, "metadata.retention");
		}
		
		RandomAccessFile metaRetF = new RandomAccessFile(metadataRetention, "r");
		String elementValue = null;
		String line = null;
		
		while ((line = metaRetF.readLine()) != null) {
			// The last matching line wins. "KEY=" yields an empty string, and a value containing
			// "=" is cut at that "=".
			String lineElements[] = line.split("=");
			if ((lineElements != null) &&(lineElements[0].equals(elementName))) {
				elementValue = lineElements.length > 1 ? lineElements[1] : "";
			}
		}
		metaRetF.close();
		return elementValue;
	}

	/**
	 * Returns the table name of the topmost parent (top) table.
	 *
	 */
	@Override
	public String getTopTable(File jobdIdExecutionDirectory) throws Exception {
		return readMetadataRetention(jobdIdExecutionDirectory,"TOP_TABLE");
	}

	/**
	 * Returns true if this is a data retention job and previously defined policy should be used.
	 *
	 */
	@Override
	public boolean isPolicyBasedRun(File jobdIdExecutionDirectory) throws Exception {
		return "Y".equals(readMetadataRetention(jobdIdExecutionDirectory,"POLICY_BASED_RUN"));
	}

	/**
	 * Returns true if this is a data retention based on records.
	 *
	 */
	@Override
	public boolean isRecordLevelRetention(File jobdIdExecutionDirectory) throws Exception {
		return "Y".equals(readMetadataRetention(jobdIdExecutionDirectory,"RECORD_LEVEL_RETENTION"));
	}

	/**
	 * Returns expiry date/value depending on RETENTION_SCHEDULE and RETENTION_SCHEDULE_TYPE
	 */
	@Override
	public String getRetentionSchedule(File jobdIdExecutionDirectory) throws Exception {
		// Example: values "10" and "M" give "10M". A missing entry adds "null".
		return readMetadataRetention(jobdIdExecutionDirectory,"RETENTION_SCHEDULE")+ readMetadataRetention(jobdIdExecutionDirectory,"RETENTION_SCHEDULE_TYPE");
	}

	@Override
	public String getEntityPolicyId(File jobdIdExecutionDirectory) throws Exception {
		String entityPolicyId = readMetadataRetention(jobdIdExecutionDirectory,"ENTITY_POLICY_ID");
		if(entityPolicyId !=null && !entityPolicyId.isEmpty() && !entityPolicyId.equalsIgnoreCase("NULL"))
		 return entityPolicyId;
		return null;
	}
	
	/**
	 * Returns the file location where the DDL has been created for the given metadata.xml file.
	 *
	 * @return Path to metadata.ddl file
	 */
	@Override
	public File getMetadataDdl(File jobdIdExecutionDirectory) throws Exception {
		if(ddlFile == null){
			ddlFile = new File(jobdIdExecutionDirectory, "metadata.ddl");
		}
		return ddlFile;
	}

	/**
	 * Returns the transaction data files per table as read from bcpfile_table.mappings.
	 *
	 * @return Returns Hashmap of table name and list of transaction data files
	 */
	@Override
	public HashMap<String, ArrayList<String>> getTransactionTableBcpFiles(File jobdIdExecutionDirectory) throws Exception {
		if(bcpfileTableMapping == null ){
			bcpfileTableMapping = new File(jobdIdExecutionDirectory,"bcpfile_table.mappings");
		}
		if (!bcpfileTableMapping.exists()) {
			throw new Exception("bcpfileTableMapping does not exists. Did you call parse?");
		}
		FileInputStream fis = new FileInputStream(bcpfileTableMapping);
		BufferedReader tableMaps = new BufferedReader(new InputStreamReader(fis,"UTF-8"));
		String line = null;
		HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		while ((line = tableMaps.readLine()) != null) {
			if(line.trim().length() > 0){
				String[] lineElements = new String[2];
				// Lines are split at the first "="; a non-blank line without "=" throws.
				lineElements[0] = line.substring(0, line.indexOf("="));
				lineElements[1] = line.substring(line.indexOf("=")+1, line.length());
				ArrayList<String> files;
				if (map.containsKey(lineElements[1])) {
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
	public void serializeData(Object obj,String fileName) {
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		File serFile = null;
		try {
			logger.debug("creating metadata.ser file...");
			// ddlFile must already be set by parseMetadataXml. An IOException is only logged, not
			// rethrown.
			serFile = new File(ddlFile.getParent(),fileName);
			if(serFile.exists()){
				serFile.delete();
			}
			serFile.createNewFile();
			fos = new FileOutputStream(serFile);
			out = new ObjectOutputStream(fos);
			out.writeObject(obj);
			out.close();
			logger.debug("table details are Persisted");
		} catch(IOException ex) {
			logger.debug("couldnot create " + serFile.getAbsolutePath());
		}
	}
	
	
	/**
	 * Maps each column's source type to an archive type and fills sandCompDataType, colNames and
	 * errorList for this table.
	 */
	public void DBToSandDataTypeConv(String tableName,List<ColumnBean> columnList, boolean useMetaColumns, List<ColumnBean> metaColumnList) throws Exception {
		Map<String,List<FasDataTypeMapper>> dataTypeMap = fasdatatypeutil.getDataTypeMap();
		
		Set<String> keysf = dataTypeMap.keySet();
		if(keysf == null){
			throw new RuntimeException("The Mappings Key Set cannot be null.");
		}
		  
		// Fresh sets on every call, because the caller stores these references per table. Reusing
		// one set would merge the columns of all tables.
		colNames = null;
		dateColNames = null;
		colNames = new LinkedHashSet<String>(); // set because of duplicates
		dateColNames = new LinkedHashSet<String>(); // set because of duplicates
		
	
		StringBuffer createStatementBuffer = null;
		String colName = null;
		
		// A new map per table, since sandTabColTypeMap keeps a reference to each table's map.
		sandCompDataType = new LinkedHashMap<String,ArrayList<String>>();
		logger.debug("[DBToSandDataTypeConv]tablename "+tableName);
		for(ColumnBean columnBean: columnList){
			logger.debug("[DBToSandDataTypeConv]"+" colName::"+columnBean.getColumnName()+" colType::"+columnBean.getColumnType()+" colLength::"+
					columnBean.getLength()+" colPrecision::"+columnBean.getPrecision()+" colScale::"+columnBean.getScale());
		}

		for (ColumnBean columnBean : columnList) {
		
			createStatementBuffer = new StringBuffer();

			colName = columnBean.getColumnName();
			if (columnBean.isFormulaColumn() && columnBean.getFormula() != null) {
				String type = null;
				createStatementBuffer.append(type);
			} else {
				FasDataTypeMapper dtMap = null;

				if (columnBean.getColumnTypeOwner() != null && columnBean.getColumnTypeOwner().trim().length() > 0) {
					createStatementBuffer.append(columnBean.getColumnTypeOwner()).append(".");
				}

				String colType = columnBean.getColumnType().trim().toUpperCase();
				boolean userMap = false;
				String colTypeString = "";
				
				if (dataTypeMap.get(colType)!= null)  {

					// CHAR, VARCHAR and LONGVAR columns whose meta type ends in FOR BIT DATA are
					// retyped before the lookup is repeated. The mapping must then contain the FOR
					// BIT DATA type, or the size check below throws NullPointerException.
					if (colType.equalsIgnoreCase("CHAR") || colType.equalsIgnoreCase("VARCHAR") || colType.equalsIgnoreCase("LONGVAR")) {
						for (ColumnBean metaColumn : metaColumnList) {
							if (metaColumn.getColumnName().equals(columnBean.getColumnName())) {
								if (metaColumn.getColumnType().endsWith("FOR BIT DATA") || metaColumn.getColumnType().endsWith("for bit data")) {
									if (metaColumn.getColumnType().startsWith("CHAR")) {
										logger.info("found char for bit value");
										columnBean.setColumnType("CHAR FOR BIT DATA");
									} else {
										logger.info("found varchar for bit value");
										columnBean.setColumnType("VARCHAR FOR BIT DATA");
									}
								}
							}
						}
					}
				
					colType = columnBean.getColumnType().trim().toUpperCase();
					logger.debug("column type "+colType);

					// With one mapping, a non-zero source length and a positive target length
					// replace the column length before the full type string is built.
					if (dataTypeMap.get(colType).size() == 1) {
										
						if(dataTypeMap.get(colType).get(0).getSourceLength() != 0){
							logger.debug("[DBToSandDataTypeConv] column length changed for "+columnBean.columnName);
							int faslength = dataTypeMap.get(colType).get(0).getFasLength();
							if (faslength > 0) {  
							columnBean.setLength(dataTypeMap.get(colType).get(0).getFasLength());
							}
						}
						if(dataTypeMap.get(colType)!=null){
							 dtMap = dataTypeMap.get(colType).get(0);
							 colTypeString  = dtMap.getCompleteMapping(columnBean.getLength(), columnBean.getScale(), columnBean.getPrecision());
						}else{
							logger.debug("[DBToSandDataTypeConv]"+"warning: no mapping found in the map from database.");
							colType = columnBean.getColumnType();
						}
						
					}else if(dataTypeMap.get(colType).size() > 1){
						
							// Several mappings are resolved per table. This needs the table's
							// META_TABLE_ID in metaTableTableNameIds, or parseInt fails on null.
							FasDataTypeMapperUtil datatypedeciderUtil = new FasDataTypeMapperUtil();
							datatypedeciderUtil.setDataTypeMap(dataTypeMap);
							dtMap = dataTypeMap.get(colType).get(0);
							logger.debug("[DBToSandDataTypeConv] mapping is found LENGTH is "+dataTypeMap.get(colType).size() );
							int tableid = Integer.parseInt(metaTableTableNameIds.get(tableName));
							String pfvid = tablenametopfvid.get(tableName);
							colTypeString = datatypedeciderUtil.mapusermapping(columnBean, tableid, tableName, useMetaColumns,pfvid);
					
					} 
				} 
			
				logger.debug("colTypeString is " + colTypeString);
				// A bare DECIMAL is widened to DECIMAL_MAX.
				if (colTypeString.equalsIgnoreCase("DECIMAL")) {
					colTypeString = colTypeString + "(120,75)";
				}
				else if(colTypeString.contains("-999")){
					logger.info("unexpecting condtion...-999");
					if(colTypeString.contains("FLOAT")){
						colTypeString = "FLOAT(53)";
					}
				}
				
				// Unmapped types are recorded as table.TYPE. The caller throws after this table's
				// DDL has already been written.
				if(colTypeString == null || dataTypeMap.get(colType)==null || (dataTypeMap.get(colType) !=null && dataTypeMap.get(colType).size() == 0)){
					errorList.add(tableName+"."+colType);
				}

				// DECIMAL(120,75) is left whole as the base type, so the alter comparison can
				// recognise it through DECIMAL_MAX. Other parenthesised strings are split into
				// base type and numbers.
				if (!DECIMAL_MAX.equalsIgnoreCase(colTypeString) && colTypeString.contains("(")) {
					colType = colTypeString.substring(0,colTypeString.indexOf("("));
					String lengthString = colTypeString.substring(colTypeString.indexOf("(")+1, colTypeString.indexOf(")"));
					// For CHAR and VARCHAR only the first number is used as length, and scale and
					// precision are set to -9999. Example: VARCHAR(50,20) gives length 50.
					if ("VARCHAR".equalsIgnoreCase(colType) || "CHAR".equalsIgnoreCase(colType)) {
						int length=0;
						if(!lengthString.contains(",")){
							if(!"".equals(lengthString)){
								length = Integer.parseInt(lengthString);
							}
							if(length > 0){
								columnBean.setLength(length);
							}
							columnBean.setScale(-9999);
							columnBean.setPrecision(-9999);
						}else{
							String scalePrecision[] = lengthString.split(",");
							if(!"".equals(scalePrecision[0])){
								length = Integer.parseInt(scalePrecision[0]);
							}
							
							if(length > 0){
								columnBean.setLength(length);
							}
							columnBean.setScale(-9999);
							columnBean.setPrecision(-9999);
						}
					} else if(lengthString.contains(",")){
							String scalePrecision[] = lengthString.split(",");
							int precision = Integer.parseInt(scalePrecision[0]);
							int scale = Integer.parseInt(scalePrecision[1]);
							if (scale > 0) {
								columnBean.setScale(scale);
							}
							if(precision > 0){
							columnBean.setPrecision(precision);
							}
					}else{
						// A single number sets the length when positive. DECIMAL(0) or below
						// widens the type string to DECIMAL(120,75), while the base type stays
						// DECIMAL.
						int length = Integer.parseInt(lengthString);
						if(length > 0){
						columnBean.setLength(length);
						}else if(length <= 0 && colType.equalsIgnoreCase("DECIMAL")){
							colTypeString = "DECIMAL(120,75)";
						}	
					}
				}else{
					colType = colTypeString;
				}
				// Only the base type kept for comparison changes here; the domain type string does
				// not. FLOAT length 63 compares as REAL, and length 126 compares as FLOAT with
				// length 53.
				if (!userMap && colType.equalsIgnoreCase("FLOAT") ) {
					if(columnBean.getLength() ==63){
						colType = "REAL";
					}else if (columnBean.getLength() == 126){
						colType = "FLOAT";
						columnBean.setLength(53);
					}else{
						colType = "FLOAT"; 
					}
				}
				logger.debug("[DBToSandDataTypeConv] colType "+colTypeString);

				colNames.add(columnBean.getColumnName());
				
				createStatementBuffer.append(colTypeString);
				int timestampscale = -999;
				
				// timestampscale stays -999, so each entry always holds exactly two items: the
				// base type, then the full type string with any owner prefix.
				ArrayList<String> columndesc = new ArrayList<String>();
				columndesc.add(colType);
				if(timestampscale > -1 ){
					columndesc.add(timestampscale+"");
				}
				
				columndesc.add(createStatementBuffer.toString());
				
				logger.debug("[DBToSandDataTypeConv]"+"column name " + columnBean.getColumnName() + " length = " + columnBean.getLength() + " scale = " + columnBean.getScale()
				+ " precision = " +columnBean.getPrecision() + " coltype :: "+columnBean.getColumnType());
				sandCompDataType.put(colName, columndesc);
			}
		}
	}
	
	public static void main(String[] args) throws Exception {
		String colTypeString="VARCHAR(50,20)"	;
		String colType ="";
		String lengthString ="";
		colType = colTypeString.substring(0,colTypeString.indexOf("("));
		lengthString = colTypeString.substring(colTypeString.indexOf("(")+1, colTypeString.indexOf(")"));
		System.out.println(lengthString);
	}

	public SandMetadataXMLParser(String test) throws Exception {
		
		if("Test".equalsIgnoreCase(test)){
			List<ColumnBean> cbList = new ArrayList<ColumnBean>();
			ColumnBean cb = new ColumnBean();
			cb.setColumnType("VARCHAR2");
			cb.setLength(100);
			cbList.add(cb);
			cb = new ColumnBean();
			cb.setColumnType("NVARCHAR");
			cb.setLength(4000);
			cbList.add(cb);
			cb = new ColumnBean();
			cb.setColumnType("CLOB");
			cbList.add(cb);
			cb = new ColumnBean();
			cb.setColumnType("INTEGER");
			cb.setPrecision(15);
			cb.setScale(5);
			cbList.add(cb);
			cb = new ColumnBean();
			cb.setColumnType("NUMERIC");
			cb.setPrecision(15);
			cb.setScale(5);
			cbList.add(cb);
			cb = new ColumnBean();
			cb.setColumnType("NUMBER");
			cb.setPrecision(15);
			cb.setScale(5);
			cbList.add(cb);
			cb = new ColumnBean();
			cb.setColumnType("VARCHAR2");
			cb.setLength(40000);
			cbList.add(cb);
			cb = new ColumnBean();
			cb.setColumnType("NVARCHAR");
			cb.setLength(10000);
			cbList.add(cb);
			cb = new ColumnBean();
			cb.setColumnType("VARCHAR");
			cb.setLength(32768);
			cbList.add(cb);
			cb = new ColumnBean();
			cb.setColumnType("VARCHAR2");
			cb.setLength(32768);
			cbList.add(cb);
			cb = new ColumnBean();
			cb.setColumnType("DATE");
			cbList.add(cb);
			System.out.println("started...");
			for(ColumnBean cbis : cbList){
				System.out.println("-------------------------------");
			}
		}
	}
	private List<FasDataTypeMapper> getDBMappings() {
		List<FasDataTypeMapper> dtmapList = new ArrayList<FasDataTypeMapper>();
		Connection conn = null;
		ResultSet rs = null;
		Statement st = null;
		try {
			Class.forName("oracle.jdbc.OracleDriver");
			conn = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/orcl", "system",
					"PASSWORD_PLACEHOLDER");
		

			st = conn.createStatement();
			String queryis = "SELECT * FROM AMH_19OCT.AM_FAS_DATATYPE_MAPPINGS";
			System.out.println("querY is " + queryis);
			rs = st.executeQuery(queryis);
			if (rs != null) {
				while (rs.next()) {
					FasDataTypeMapper dtmap = new FasDataTypeMapper();
					dtmap.setMapId(rs.getInt("MAP_ID"));
					dtmap.setSourceDataType(rs.getString("SOURCE_DATATYPE"));
					dtmap.setSourceLength(rs.getInt("SOURCE_DATATYPE_LENGTH"));
					dtmap.setSourceScale(rs.getInt("SOURCE_DATATYPE_SCALE"));
					dtmap.setSourcePrecision(rs.getInt("SOURCE_DATATYPE_PRECISION"));
					dtmap.setComparator(rs.getString("COMP_OPERATOR"));
					dtmap.setFasDatatype(rs.getString("FAS_DATATYPE"));
					dtmap.setFasLength(rs.getInt("FAS_DATATYPE_LENGTH"));
					dtmap.setFasScale(rs.getInt("FAS_DATATYPE_SCALE"));
					dtmap.setFasPrecision(rs.getInt("FAS_DATATYPE_PRECISION"));
					dtmap.setRepId(rs.getInt("REP_ID"));
					dtmap.setPlatformId(rs.getInt("PLATFORM_ID"));
					dtmap.setMetaTableId(rs.getInt("META_TABLE_ID"));
					dtmapList.add(dtmap);
					System.out.println("map id is " + rs.getInt("MAP_ID"));
				}
			}else{
				System.out.println("rs is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				if (rs != null) {
					rs.close();
				}
				if (st != null) {
					st.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return dtmapList;
	}

	public SandMetadataXMLParser() {
	}

	@Override
	public HashMap<String, String> getMetaTableIdTableNames() {
		return metaTableIdTableNames;
	}

	@Override
	public void setMetaTableIdTableNames(HashMap<String, String> metaTableIdTableNames) {
		this.metaTableIdTableNames = metaTableIdTableNames;
	}
	
}
