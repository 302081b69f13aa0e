/*
 * Writes text control files that describe how a delimited data file is loaded into a
 * schema-qualified table. Each file has an IMPORT header naming the data file and an SCTFILE, a
 * RECORD block listing every field with its delimiter, and a target block mapping fields to
 * columns. Three overloads build the same skeleton; two of them store column names and types in
 * instance fields, so concurrent calls on one instance share that state. Static settings, read
 * once from system properties, choose the terminator text for the last field, and every line goes
 * through writeln.
 */
package com.valmeto.fas.util;

import com.applimation.util.DateUtil;
import com.applimation.util.StringUtil;
import com.valmeto.fas.domain.ColumnBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NDLFileCreator implements SandConstants {

	private final static Log logger = LogFactory.getLog(NDLFileCreator.class);

	/**
	 * Filled by the map-based overloads with each column name and the first element of its
	 * metadata list, and replaced on each such call.
	 */
	LinkedHashMap<String, String> colNametocolType;

	/**
	 * Column names in key-set order; the overload taking transData uses its size as the column
	 * count.
	 */
	List<String> colNames;

	/**
	 * Holds a backslash followed by n as literal text, which the control file reads as the
	 * terminator; a non-blank informia.ndlRowSeparator property replaces it exactly as given.
	 */
	static String ndlRowSeparator = "\\n";

	/**
	 * Set true only when informia.isPCOnWindows trims to Y in any case; it then makes PC-extracted
	 * records end with backslash-r backslash-n text.
	 */
	static boolean isPCOnWindows = false;

	// Row separator and PowerCenter platform can be overridden through system properties.
	static {
		String ndlRowSeparatorPram = System
				.getProperty("informia.ndlRowSeparator");
		logger.debug("ndlRowSeparatorPram " + ndlRowSeparatorPram);
		// A missing or whitespace-only property keeps the default separator.
		if (ndlRowSeparatorPram != null
				&& ndlRowSeparatorPram.trim().length() > 0) {
			ndlRowSeparator = ndlRowSeparatorPram;
		}

		String isPCOnWindowsTemp = System
				.getProperty("informia.isPCOnWindows");
		if (isPCOnWindowsTemp != null
				&& isPCOnWindowsTemp.trim().equalsIgnoreCase("Y")) {
			isPCOnWindows = true;
		}

	}

	/**
	 * Takes columns from the ColumnBean list in list order. Every field but the last ends at
	 * columnSeparator, and the last ends at rowSeparator plus ndlRowSeparator. With an empty list,
	 * both blocks are written with no field lines.
	 */
	public void createNDLFile(String schemaName, String tableName,
			String ndlFilePath, String bcpFilePath, String sctFilePath,
			List<ColumnBean> columnBeanList, String columnSeparator,
			String rowSeparator) throws Exception {
		logger.info("sandLoader-NDLFileCreator-ndl file is " + ndlFilePath);
		logger.info("sandLoader-NDLFileCreator-bcp file is " + bcpFilePath);
		logger.info("sandLoader-NDLFileCreator-sct file is " + sctFilePath);

		FileOutputStream fos = new FileOutputStream(new File(ndlFilePath));
		writeln(fos, "IMPORT @" + bcpFilePath);
		writeln(fos, "{");
		writeln(fos, "SCTFILE: @" + sctFilePath);
		writeln(fos, "LOAD:" + 0);
		writeln(fos, "RECORD");
		writeln(fos, "	" + "{");
		// curcol starts at 1 so that curcol == colcount marks the last field; with three columns,
		// the first two get columnSeparator and the third gets the row terminator.
		int colcount = columnBeanList.size();
		int curcol = 1;
		for (ColumnBean columnBean : columnBeanList) {
			if (curcol < colcount) {
				String nullif = "";
				if (columnBean != null && columnBean.getColumnType() != null) {
					// A prefix match, so a type such as DATETIME or TIMESTAMP(6) also gets NULLIF,
					// which makes an empty field load as null.
					if (columnBean.getColumnType().startsWith("TIMESTAMP")
							|| columnBean.getColumnType().startsWith("DATE")) {
						nullif = " NULLIF " + "\"" + columnBean.getColumnName()
								+ "\"" + "==''";
					}
				}
				writeln(fos, "		" + "\"" + columnBean.getColumnName()
						+ "\"" + " *" + columnSeparator + nullif);
			} else if (curcol == colcount) {
				String nullif = "";
				if (columnBean != null && columnBean.getColumnType() != null) {
					if (columnBean.getColumnType().startsWith("TIMESTAMP")
							|| columnBean.getColumnType().startsWith("DATE")) {
						nullif = " NULLIF " + "\"" + columnBean.getColumnName()
								+ "\"" + "==''";
					}
				}
				writeln(fos, "		" + "\"" + columnBean.getColumnName()
						+ "\"" + " *" + rowSeparator + ndlRowSeparator
						+ nullif);

			}
			curcol++;
		}
		writeln(fos, "	" + "}");
		// Both parts are quoted separately, so schema S and table T give "S"."T".
		writeln(fos, "\"" + schemaName + "\"" + "." + "\"" + tableName + "\"");
		writeln(fos, "	" + "{");
		// Maps each field to a column of the same name, in the same order as the RECORD block.
		for (ColumnBean columnBean : columnBeanList) {
			writeln(fos, "		" + "\"" + columnBean.getColumnName() + "\""
					+ "	" + "\"" + columnBean.getColumnName() + "\"");
		}
		writeln(fos, "	" + "}");
		writeln(fos, "}");
		fos.flush();
		fos.close();
	}

	/**
	 * Column order is the iteration order of the HashMap key set, not insertion order; both loops
	 * walk the same set, so the RECORD and target blocks stay aligned. Each metadata list needs at
	 * least one element, or get(0) throws.
	 */
	public void createNDLFile(String tableName, String schemaName,
			String ndlFilePath, String sctFilePath,
			HashMap<String, ArrayList<String>> columnDesc, String bcpAbsolutePath,
			String archiveJobId, String schemaId, String columnSeparator,
			String rowSeparator, boolean transData, boolean policyBasedRun, boolean recordLevelRetention,
			String topTableName, String retentionSchedule, String entityPolicyText,
			boolean isExtractionDoneUsingPC) throws IOException {
		colNames = new ArrayList<String>();
		colNametocolType = new LinkedHashMap<String, String>();
		Set<String> colNamesSet = columnDesc.keySet();

		for (String colName : colNamesSet) {
			colNames.add(colName);
			colNametocolType.put(colName, columnDesc.get(colName).get(0));
		}

		logger.info("sandLoader-NDLFileCreator-ndl file is " + ndlFilePath);
		logger.info("sandLoader-NDLFileCreator-bcp file is " + bcpAbsolutePath);

		FileOutputStream fos = new FileOutputStream(new File(ndlFilePath));
		writeln(fos, "IMPORT @" + bcpAbsolutePath);
		writeln(fos, "{");
		writeln(fos, "SCTFILE: @" + sctFilePath);
		writeln(fos, "LOAD:" + 0);

		// Declares a NULL marker built from the backslash-x7F text by StringUtil.surroundWith with
		// a double quote.
		writeln(fos, "NULL " + StringUtil.surroundWith("\\x7F", "\""));
		writeln(fos, "RECORD");
		writeln(fos, "	" + "{");
		int colcount = colNamesSet.size();
		int curcol = 1;
		for (String colname : colNamesSet) {
			if (curcol < colcount) {
				String nullif = "";
				// Unlike the first overload, this matches any type containing TIMESTAMP or exactly
				// DATE in any case, so DATETIME gets no NULLIF here.
				if (colNametocolType != null
						&& colNametocolType.get(colname) != null
						&& (colNametocolType.get(colname).contains("TIMESTAMP") || colNametocolType.get(colname).equalsIgnoreCase("DATE"))) {
					nullif = " NULLIF " + "\"" + colname + "\"" + "==''";
				}
				writeln(fos, "		" + "\"" + colname + "\"" + " *"
						+ columnSeparator + nullif);
			} else if (curcol == colcount) {
				String nullif = "";
				if (colNametocolType != null
						&& colNametocolType.get(colname) != null
						&& (colNametocolType.get(colname).contains("TIMESTAMP") || colNametocolType.get(colname).equalsIgnoreCase("DATE"))) {
					nullif = " NULLIF " + "\"" + colname + "\"" + "==''";
				}

				// For the top table under record-level retention, the last real column keeps
				// columnSeparator and an extra ILM_EXPIRY_DATE field becomes the record's last
				// field, which the data file must contain.
				if (recordLevelRetention && tableName.equals(topTableName)) {
					writeln(fos, "		" + "\"" + colname + "\"" + " *"
							+ columnSeparator + nullif);
					// PC extraction puts columnSeparator before rowSeparator and uses the CRLF
					// text on Windows; otherwise only rowSeparator plus backslash-n closes the
					// record.
					if (isExtractionDoneUsingPC) {
						if (isPCOnWindows) {
							writeln(fos, "		" + "\"ILM_EXPIRY_DATE\"" + " *"
									+ columnSeparator
									+ rowSeparator
									+ "\\r\\n" + " NULLIF "
									+ "\"" + "ILM_EXPIRY_DATE" + "\""
									+ "==''");
						} else {
							writeln(fos, "		" + "\"ILM_EXPIRY_DATE\"" + " *"
									+ columnSeparator
									+ rowSeparator
									+ "\\n" + " NULLIF "
									+ "\"" + "ILM_EXPIRY_DATE" + "\""
									+ "==''");
						}
					} else {
						writeln(fos, "		" + "\"ILM_EXPIRY_DATE\"" + " *"
								+ rowSeparator
								+ "\\n" + " NULLIF "
								+ "\"" + "ILM_EXPIRY_DATE" + "\""
								+ "==''");
					}

				} else if (isExtractionDoneUsingPC) {
					if (isPCOnWindows) {
						writeln(fos, "		" + "\"" + colname + "\"" + " *"
								+ columnSeparator
								+ rowSeparator
								+ "\\r\\n" + nullif);
					} else {
						writeln(fos, "		" + "\"" + colname + "\"" + " *"
								+ columnSeparator
								+ rowSeparator
								+ "\\n" + nullif);
					}
				} else {
					writeln(fos, "		" + "\"" + colname + "\"" + " *"
							+ rowSeparator
							+ "\\n" + nullif);
				}
			}
			curcol++;
		}
		writeln(fos, "	" + "}");
		writeln(fos, "\"" + schemaName + "\"" + "." + "\"" + tableName + "\"");
		writeln(fos, "	" + "{");
		curcol = 1;
		for (String colname : colNamesSet) {
			writeln(fos, "		" + "\"" + colname + "\"" + "	" + "\""
					+ colname + "\"");
			curcol++;
		}
		// The top table takes ILM_EXPIRY_DATE from its data field; a policy run without
		// record-level retention instead gets a quoted constant date, written only when a schedule
		// is given and does not start with a minus sign.
		if(recordLevelRetention && tableName.equals(topTableName)) {
			writeln(fos, "		" + "\"ILM_EXPIRY_DATE\"" + "	" + "\"ILM_EXPIRY_DATE\"");
		} else if(!recordLevelRetention && policyBasedRun ) {
			if(retentionSchedule != null && !retentionSchedule.startsWith("-")) {
				writeln(fos, "		" + "ILM_EXPIRY_DATE" + "	'" + getExpiryDate(retentionSchedule)
					+ "'");
			}
		}
		// Written under the same conditions as the expiry mapping, without the schedule check;
		// entity policy text P1 gives '[P1]'.
		if((recordLevelRetention && tableName.equals(topTableName)) || (policyBasedRun && !recordLevelRetention) ) {
			writeln(fos, "		" + "ILM_METAFIELD10" + "	" + "'["
					+ entityPolicyText + "]'");
		}
		// Job and schema ids are written unquoted as constant values for every row.
		writeln(fos, "		" + "APPLIMATION_JOB_ID" + "	" + archiveJobId);
		writeln(fos, "		" + "APPLIMATION_SCHEMA_ID" + "	" + schemaId);
		writeln(fos, "	" + "}");
		writeln(fos, "}");
		fos.flush();
		fos.close();

	}

	/**
	 * The schedule is a number followed by a one-letter unit: all but the last character are
	 * parsed as an int, so "18M" gives 18. A non-numeric prefix throws NumberFormatException. Y
	 * adds years and M adds months to DateUtil's current date; any other letter leaves the date
	 * unchanged.
	 */
	private String getExpiryDate(String retentionSchedule) {
		String DATE_FORMAT_FOR_RETENTION_DATE = "yyyy-MM-dd-23.59.59.000";

		int retentionTime = Integer.parseInt(retentionSchedule.substring(0,
				retentionSchedule.length() - 1));

		Calendar cal = Calendar.getInstance();
		cal.setTime(DateUtil.getCurrentDate());

		if (retentionSchedule.contains("Y")) {
			cal.add(Calendar.YEAR, retentionTime);
		}

		if (retentionSchedule.contains("M")) {
			cal.add(Calendar.MONTH, retentionTime);
		}

		String dateFormat = DATE_FORMAT_FOR_RETENTION_DATE;
		// Digits and dots are not pattern letters, so the end-of-day suffix prints literally after
		// the year-month-day part.
		SimpleDateFormat simpleDateFormatForDB = new SimpleDateFormat();
		simpleDateFormatForDB.applyPattern(dateFormat);

		return simpleDateFormatForDB.format(new Timestamp(cal.getTimeInMillis()))
				.toString();
	}

	/**
	 * Writes no NULL marker and no retention fields; transData chooses ndlRowSeparator instead of
	 * a fixed backslash-n for the last field.
	 */
	public void createNDLFile(String tableName, String schemaName,
            String ndlFilePath, String sctFilePath,
            HashMap<String, ArrayList<String>> columnDesc, String bcpAbsolutePath,
            String archiveJobId, String schemaId, String columnSeparator,
            String rowSeparator, boolean transData) throws IOException {
		colNames = new ArrayList<String>();
		colNametocolType = new LinkedHashMap<String, String>();
		Set<String> colNamesSet = columnDesc.keySet();

		for (String colName : colNamesSet) {
			colNames.add(colName);
			colNametocolType.put(colName, columnDesc.get(colName).get(0));
		}

		logger.info("sandLoader-NDLFileCreator-ndl file is " + ndlFilePath);
		logger.info("sandLoader-NDLFileCreator-bcp file is " + bcpAbsolutePath);

		FileOutputStream fos = new FileOutputStream(new File(ndlFilePath));
		writeln(fos, "IMPORT @" + bcpAbsolutePath);
		writeln(fos, "{");
		writeln(fos, "SCTFILE: @" + sctFilePath);
		writeln(fos, "LOAD:" + 0);

		writeln(fos, "RECORD");
		writeln(fos, "	" + "{");
		// colNames was filled from the same key set, so its size equals the number of fields
		// walked below.
		int colcount = colNames.size();
		int curcol = 1;
		for (String colname : colNamesSet) {
			if (curcol < colcount) {
				String nullif = "";
				if (colNametocolType != null
						&& colNametocolType.get(colname) != null
						&& (colNametocolType.get(colname).contains("TIMESTAMP") || colNametocolType.get(colname).equalsIgnoreCase("DATE"))) {
					nullif = " NULLIF " + "\"" + colname + "\"" + "==''";
				}
				writeln(fos, "		" + "\"" + colname + "\"" + " *"
						+ columnSeparator + nullif);
			} else if (curcol == colcount) {
				String nullif = "";
				if (colNametocolType != null
						&& colNametocolType.get(colname) != null
						&& (colNametocolType.get(colname).contains("TIMESTAMP") || colNametocolType.get(colname).equalsIgnoreCase("DATE"))) {
					nullif = " NULLIF " + "\"" + colname + "\"" + "==''";
				}
				if(transData){
					writeln(fos, "		" + "\"" + colname + "\"" + " *"
							+ rowSeparator
							+ ndlRowSeparator
							+ nullif);
				}else{
					writeln(fos, "		" + "\"" + colname + "\"" + " *"
							+ rowSeparator
							+ "\\n" + nullif);
				}
			}
			curcol++;
		}
		writeln(fos, "	" + "}");
		writeln(fos, "\"" + schemaName + "\"" + "." + "\"" + tableName + "\"");
		writeln(fos, "	" + "{");
		curcol = 1;
		for (String colname : colNamesSet) {
			// For transData date and time columns, the second metadata element must parse as an
			// int, or NumberFormatException stops the write.
			if (transData && colNametocolType != null && colNametocolType.get(colname) != null
					&& (colNametocolType.get(colname).contains("TIMESTAMP") || colNametocolType.get(colname).equalsIgnoreCase("DATE"))) {
				int x = Integer.parseInt(columnDesc.get(colname).get(1));
				logger.debug("scale is " + x);
				String milliseconds = "";

				for (int i = 1; i <= x; i++) {
					milliseconds = milliseconds + "N";
				}
				writeln(fos, "		" + "\"" + colname + "\"" + "	" + "\""
						+ colname + "\"");
			} else {
				writeln(fos, "		" + "\"" + colname + "\"" + "	" + "\""
						+ colname + "\"");
			}
			curcol++;
		}
		writeln(fos, "		" + "APPLIMATION_JOB_ID" + "	" + archiveJobId);
		writeln(fos, "		" + "APPLIMATION_SCHEMA_ID" + "	" + schemaId);
		writeln(fos, "	" + "}");
		writeln(fos, "}");
		fos.flush();
		fos.close();

	}
	
	/**
	 * Encodes with the platform default charset and always ends the line with a single LF byte,
	 * whatever terminator text the content names.
	 */
	public void writeln(OutputStream os, String message) throws IOException {
		os.write(message.getBytes());
		os.write("\n".getBytes());
	}
}
