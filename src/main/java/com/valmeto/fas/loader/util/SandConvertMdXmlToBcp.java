/*
 * Converts a metadata XML file into separator-delimited .bcp data files, one per TABLE element,
 * driven by SAX callbacks on this object. convert loads serialized maps (column lists, datetime
 * columns, table schemas, column types) from the job directory and derives the output name from
 * the XML name. It then calls process, which parses the file with this object as handler.
 * startElement opens a new bcp file and its .ndl file for each TABLE and collects COLUMN values
 * into valueMap; endElement writes one line per ROW in the table's column-list order. Inside
 * TRANSACTION_DATA of a metadata file the current table becomes AM_IMPORT_FILES, whose file is
 * written from tableMappings; because parsing state lives in instance fields, process is
 * synchronized.
 */
package com.valmeto.fas.loader.util;

import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.util.NDLFileCreator;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class SandConvertMdXmlToBcp extends DefaultHandler {

	private static final Log logger = LogFactory
			.getLog(SandConvertMdXmlToBcp.class);

	private final String QUOTE = "\"";
	private String sctDir;

	public void setSandTabColTypeMap(
			HashMap<String, HashMap<String, ArrayList<String>>> sandTabColTypeMap) {
		this.sandTabColTypeMap = sandTabColTypeMap;
	}

	/**
	 * When false, writeValues rejects any value containing either separator, because such a value
	 * would split a field or a record in the output.
	 */
	public boolean ignore_delimiter_errors = false;

	public String columnSeparator = "_##_";

	/**
	 * The row separator already ends in a newline, and writeValues and writeImportFiles print a
	 * further newline after it.
	 */
	public String rowSeparator = "_!!_\n";

	public String schema = "dbo";

	public String schemaId = "1";

	public String jobId = "1";

	/**
	 * Set to true by convert; it adds the table name to each bcp file name and turns on FILENAME
	 * handling.
	 */
	public boolean isMetadataFile = false;

	/**
	 * Set when TRANSACTION_DATA starts and not cleared during the parse; while set in a metadata
	 * file, TABLE elements only update actualTable and leave table as AM_IMPORT_FILES.
	 */
	protected boolean isTransactionData = false;

	protected File outputDir;

	protected File ddlDir;

	/**
	 * Counts ROW end tags across every parse by this instance and appears in log and error
	 * messages; process does not reset it.
	 */
	protected int records = 0;

	/**
	 * Built by convert as outputDir, a separator, then the XML file name with .xml replaced by
	 * .bcp, e.g. out and 1_md.xml give out/1_md.bcp.
	 */
	protected String outputName;

	/**
	 * Ordered column names for the current table, taken from metadatadetails; this order fixes the
	 * field order of every bcp row.
	 */
	protected LinkedHashSet<String> columnList = null;

	/**
	 * Columns of the current table whose values are parsed with datetimeParser and rewritten in
	 * datetimeFormatter's pattern.
	 */
	protected LinkedHashSet<String> datetimeSet = null;

	/**
	 * Values of the current row keyed by column name; writeValues removes each entry it writes, so
	 * entries left over are columns missing from columnList.
	 */
	protected Map<String, String> valueMap = null;

	protected PrintWriter out = null;

	/**
	 * characters appends text only inside a COLUMN body that is not within a REF, or inside
	 * DATE_FORMAT.
	 */
	protected boolean inColumn = false;

	protected boolean inRef = false;

	protected StringBuffer value = null;

	protected String table = null;

	/**
	 * NAME attribute of the latest TABLE element, stored as TABLE_NAME alongside each FILENAME
	 * value.
	 */
	protected String actualTable = null;

	protected String column = "unknown";

	protected boolean inDateFormat = false;

	/**
	 * Built from the latest DATE_FORMAT text and used for every later datetime column until
	 * another DATE_FORMAT appears; null until the first one.
	 */
	protected SimpleDateFormat datetimeParser = null;

	protected SimpleDateFormat datetimeFormatter = new SimpleDateFormat(
			"yyyy-MM-dd-HH.mm.ss.SSS");

	Integer loaderJobId;
	Integer loaderJobStepId;
	/**
	 * Both maps go from table name to an ordered column set and are replaced by convert with the
	 * contents of .ser files in the job directory.
	 */
	HashMap<String, LinkedHashSet<String>> metadatadetails = new HashMap<String, LinkedHashSet<String>>();
	HashMap<String, LinkedHashSet<String>> metadatadatedetails = new HashMap<String, LinkedHashSet<String>>();

	int colCount;

	/**
	 * Table name to its list of bcp file names; writeImportFiles writes each pair as one
	 * AM_IMPORT_FILES line.
	 */
	HashMap<String, ArrayList<String>> tableMappings;

	/**
	 * Table name to the schema passed to NDLFileCreator; the AM_IMPORT_FILES file uses the
	 * AM_META_TABLES entry.
	 */
	HashMap<String, String> tableSchemaMap;

	private String ssapswd;

	private String ssauser;

	HashMap<String, HashMap<String, ArrayList<String>>> sandTabColTypeMap;

	private String archiveArea;

	public void setOutputDir(File output_dir) {
		outputDir = output_dir;
	}

	public void setDDLDir(File ddl_dir) {
		ddlDir = ddl_dir;
	}

	// reads the schema id from the table's .schema file in the ddl directory
	public String getSchemaId(String table) {
		// Stays 1 when the .schema file is absent or unreadable.
		long result = 1L;
		try {
			File file = new File(ddlDir, table + ".schema");
			// A table name that resolves outside ddlDir, such as one with ../ segments, is
			// rejected; with no ddlDir the working directory is the base.
			if (!isWithin(ddlDir != null ? ddlDir : new File(""), file)) {
				throw new IllegalArgumentException(table);
			}
			if (file.canRead()) {
				BufferedReader in = new BufferedReader(new FileReader(file));
				String id = in.readLine();
				result = Long.parseLong(id);
				in.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("The schema ID for the " + table
					+ " table is not valid.");
		}
		return String.valueOf(result);
	}

	public boolean getDDL(String table_name) {
		// Returns false in this class.
		return false;
	}

	/**
	 * Empty here; endElement calls it at the end of each TABLE and, for metadata files, at the end
	 * of TRANSACTION_DATA.
	 */
	protected void writeLoadScript() throws IOException {
	}

	public synchronized boolean process(Integer loaderJobId,
			Integer loaderJobStepId, File xml_file) {
		this.loaderJobId = loaderJobId;
		this.loaderJobStepId = loaderJobStepId;
		// Use an instance of ourselves as the SAX event handler
		SAXParserFactory spf = SAXParserFactory.newInstance();
		boolean ok = false;
		// table holds the XML path until the first TABLE element replaces it.
		table = xml_file.toString();
		logger.info("SandLoader-SandconverMdXmltoBcp-xml file is :: " + table);
		value = null;
		inColumn = false;
		valueMap = new HashMap<String, String>();
		try {
			// External entities and external DTDs are turned off, so the parser reads only the
			// given file.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			InputStream in = new BufferedInputStream(new FileInputStream(
					xml_file));
			// Parse the input
			SAXParser sp = spf.newSAXParser();
			sp.parse(in, this);
			// Every failure below throws, so process either returns true or throws.
			ok = true;
		} catch (RuntimeException rte) {
			// RuntimeExceptions raised by the handler callbacks propagate unchanged; SAX parse
			// errors are rethrown with their line number.
			throw rte;
		} catch (SAXParseException se) {
			throw new RuntimeException(
					"The following SAX parse exception occurred \""
							+ se.getMessage() + "\" on line "
							+ se.getLineNumber() + ".");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return ok;
	}

	protected File getBCPFile() {
		if (table == null) {
			throw new RuntimeException("Tables must be defined in XML.");
		}
		// For metadata files the table name goes before .bcp, e.g. out/1_md.bcp and table T give
		// out/1_md_T.bcp.
		String name = outputName; // bcp directory + files
		if (isMetadataFile) {
			name = name.replace(".bcp", "_" + table + ".bcp");
		}

		File bcp_file = new File(name);

		if (isMetadataFile) {
			File base = new File(outputName).getAbsoluteFile().getParentFile();
			try {
				// The derived file must stay inside outputName's directory, so table names
				// carrying path segments are rejected.
				if (base == null || !isWithin(base, bcp_file)) {
					throw new RuntimeException("The table name " + table
							+ " is not valid.");
				}
			} catch (IOException io) {
				throw new RuntimeException(io.toString());
			}
		}

		logger.info("bcp file created is " + bcp_file);
		return bcp_file;
	}

	/**
	 * Compares canonical paths, adding a trailing separator to the base so that /data/out2 does
	 * not count as inside /data/out.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	protected void writeValues() {
		// Called at each ROW end tag.
		records++;
		// AM_IMPORT_FILES rows are not written from valueMap; instead, writeImportFiles rewrites
		// the whole file from tableMappings.
		if ("AM_IMPORT_FILES".equalsIgnoreCase(table)) {
			try {
				writeImportFiles();
				return;
			} catch (FileNotFoundException e) {
				throw new RuntimeException(
						"An error occurred while creating AM_IMPORT_FILES.bcp");
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			}
		}

		// An empty row is logged and produces no output line.
		if (valueMap.isEmpty()) {
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Empty value map! "
					+ records);
		}

		if (!valueMap.isEmpty()) {
			boolean first = true;
			// Columns with no value leave an empty field, e.g. columns A, B, C with only A=a and
			// C=c give a_##__##_c_!!_ followed by two newlines.
			Iterator<String> i = columnList.iterator();
			while (i.hasNext()) {
				String column = i.next();
				if (first) {
					first = false;
				} else {
					out.print(columnSeparator);
				}
				// Removing rather than reading leaves only unexpected columns in the map for the
				// check below.
				String value = valueMap.remove(column);
				if (value != null) {
					if (!ignore_delimiter_errors
							&& value.contains(columnSeparator))
						throw new RuntimeException(
								"The column separator is not unique in the "
										+ table + " table.");
					if (!ignore_delimiter_errors
							&& value.contains(rowSeparator))
						throw new RuntimeException(
								"The row separator is not unique in the "
										+ table + " table.");
					// Empty strings in datetime columns pass through unparsed.
					if (datetimeSet.contains(column) && !"".equals(value)) {
						Date dt = parseDatetime(value);
						if (dt == null)
							throw new RuntimeException("Datetime not valid: "
									+ value);
						value = datetimeFormatter.format(dt);
					}
					// Trimming happens after the separator checks, so surrounding whitespace is
					// dropped from the output.
					out.print(value.trim());
				}
			}
			if (!valueMap.isEmpty()) {
				throw new RuntimeException("Extra columns found in the " + table
						+ "-- " + valueMap + " (record = " + records + ")");
			}
			out.print(rowSeparator);
			out.print("\n");
			out.flush();
		}
	}

	/**
	 * Writes the AM_IMPORT_FILES bcp as one line per table and file pair from tableMappings, then
	 * creates its .ndl file next to it.
	 */
	private void writeImportFiles() throws FileNotFoundException, Exception {

		File bcp_file = null;
		try {
			bcp_file = getBCPFile();
			bcp_file.createNewFile();
		} catch (IOException io) {
			throw new RuntimeException(io.toString());
		}
		try {
			if (out != null) {
				out.close();
				out = null;
			}
			// FileWriter truncates the file, so each ROW rewrites the whole list.
			out = new PrintWriter(new BufferedWriter(new FileWriter(bcp_file)));
			Set<String> tables = tableMappings.keySet();
			logger.debug("transaction tables are " + tables);
			for (String tableis : tables) {
				logger.debug("transaction table is " + tableis);
				ArrayList<String> bcpFilesForTable = tableMappings
						.get(tableis);
				for (String bcpfile : bcpFilesForTable) {
					out.print(tableis);
					out.print(columnSeparator);
					out.print(bcpfile);
					out.print(rowSeparator);
					out.print("\n");
				}
			}
			out.close();

		} catch (IOException io) {
			throw new RuntimeException(io.toString());
		}

		logger.debug("created bcp for " + table);
		// the AM_IMPORT_FILES bcp gets its ndl immediately

		String ndlFilePath = bcp_file.getAbsolutePath();
		// replace changes every occurrence of .bcp in the absolute path, not only the extension.
		ndlFilePath = ndlFilePath.replace(".bcp", ".ndl");

		getColNamesForAdditionalTable(table);

		String sctFileName = bcp_file.getName().replace(".bcp", ".sct");

		HashMap<String, ArrayList<String>> coldesc = sandTabColTypeMap
				.get(table);

		NDLFileCreator ndlfilecreator = new NDLFileCreator();
		ndlfilecreator.createNDLFile(table, tableSchemaMap.get("AM_META_TABLES"),
				ndlFilePath, sctDir + File.separatorChar + sctFileName,
				coldesc, bcp_file.getAbsolutePath(), jobId, schemaId,
				columnSeparator, rowSeparator, false);

	}

	/**
	 * Reads Additional_FAS_Tables.properties under mainPath and, for the key equal to the table
	 * name ignoring case, turns a value like A:x;B:y into [A, B].
	 */
	private ArrayList<String> getColNamesForAdditionalTable(
			String tableNameis) {
		ArrayList<String> colList = new ArrayList<String>();
		File AdditionalTableFile = new File(AMBeanFactory.mainPath
				+ "file_archive" + File.separatorChar + "ddl"
				+ File.separatorChar + "Additional_FAS_Tables.properties");

		try {

			FileInputStream in = new FileInputStream(
					AdditionalTableFile.getPath());

			Properties pro = new Properties();

			pro.load(in);

			Enumeration<Object> additionalTableKeys = pro.keys();

			Object tableNameObject;

			// runs until nextElement throws at the end of the keys
			while ((tableNameObject = additionalTableKeys.nextElement()) != null) {
				String tableName = "";
				if (tableNameObject instanceof String) {
					tableName = (String) tableNameObject;

				}
				if (tableNameis.equalsIgnoreCase(tableName)) { // if its the same
					// table
					String tableDesc = pro.getProperty(tableName);
					String[] colsDesc = tableDesc.split(";"); // get the columns
					// array

					for (String col : colsDesc) {
						String[] colDesc = col.split(":"); // get the column
						// and its desc
						colList.add(colDesc[0]);

					}
				}

			}

		} catch (Exception e) {

		}

		return colList;

	}

	/**
	 * Returns null when no DATE_FORMAT has been seen or the text does not parse; writeValues
	 * treats null as an error.
	 */
	public Date parseDatetime(String time) {
		Date datetime = null;
		if (datetimeParser != null)
			try {
				datetime = datetimeParser.parse(time);
			} catch (ParseException pe) {
				datetime = null;
			}
		return datetime;
	}

	@Override
	public void startElement(String uri, String local_name, String q_name,
			Attributes attributes) throws SAXException {
		// Every start tag clears inColumn, so a COLUMN that contains a child element, REF
		// included, does not store its body text at its end tag.
		inColumn = false;
		if ("COLUMN".equals(q_name)) {
			colCount++;
			column = attributes.getValue("NAME");
			String inline_value = attributes.getValue("VALUE");
			// A VALUE attribute takes precedence, and the element body is then ignored.
			if (inline_value != null) {
				valueMap.put(column, inline_value);
			} else {
				value = new StringBuffer();
				inColumn = true;
			}
		} else if ("REF".equals(q_name)) {
			inRef = true;
		} else if ("TABLE".equals(q_name)) {
			actualTable = attributes.getValue("NAME");
			// In a metadata file after TRANSACTION_DATA has started, table stays AM_IMPORT_FILES.
			if (!isMetadataFile || !isTransactionData)
			{
				table = actualTable;
			}
			columnList = metadatadetails.get(table);
			datetimeSet = metadatadatedetails.get(table);
			logger.debug("table is " + table);
			if (metadatadetails == null)
				logger.debug("sandconvertmdxmltobcp mdd is null");
			else
				logger.debug("sandconvertmdxmltobcp mdd is not null");
			if (columnList == null) {
				logger.debug("columnlist is null");
			} else {
				logger.debug("columnlist is not null " + columnList);
			}
			// The schema ID is read before the AM_IMPORT_FILES check, so that table also needs a
			// valid or absent .schema file.
			schemaId = getSchemaId(table);

			ArrayList<String> colList = new ArrayList<String>();

			// AM_IMPORT_FILES gets no file here; writeImportFiles creates it on each ROW.
			if ("AM_IMPORT_FILES".equalsIgnoreCase(table)) {
				return;
			}

			File bcp_file = null;
			try {
				bcp_file = getBCPFile();
				// An existing file is an error, so two TABLE elements that map to the same name in
				// one run fail.
				if (bcp_file.exists()) {
					throw new RuntimeException("The " + bcp_file
							+ " file exists.");
				}
				bcp_file.createNewFile();
			} catch (IOException io) {
				throw new RuntimeException("Cannot create the " + bcp_file
						+ " file.");
			}
			try {
				// Closes the previous table's writer before opening the new one.
				if (out != null) {
					out.flush();
					out.close();
					out = null;
				}
				out = new PrintWriter(new BufferedWriter(
						new FileWriter(bcp_file)));
			} catch (IOException io) {
				throw new RuntimeException(io.toString());
			}
			// Without a column list the bcp file is created but no .ndl file is written.
			if (columnList != null) {
				Iterator i = columnList.iterator();
				while (i.hasNext())
					colList.add((String) i.next());

				logger.debug("column list is ");
				for (String s : colList) {
					logger.debug(s);
				}
				// ndl and .sct file for the table
				String ndlFile = bcp_file.getAbsolutePath();
				ndlFile = ndlFile.replace(".bcp", ".ndl");
				String sctFileName = bcp_file.getName().replace(".bcp", ".sct");

				try {
					if (sandTabColTypeMap == null) {
						logger.debug("sandTabColTypeMap is null");
					} else
						logger.debug("sandTabColTypeMap is not null");
					HashMap<String, ArrayList<String>> coldesc = sandTabColTypeMap
							.get(table);

					// A table missing from sandTabColTypeMap raises a NullPointerException here,
					// which the second catch reports as a registration failure.
					Set<String> colNamesSet = coldesc.keySet();

					for (String colName : colNamesSet) {
						logger.debug(colName + " " + coldesc.get(colName));
					}

					logger.debug("after colname and coldescp");

					NDLFileCreator ndlfilecreator = new NDLFileCreator();
					ndlfilecreator.createNDLFile(table,
							tableSchemaMap.get(table), ndlFile, sctDir
							+ File.separatorChar + sctFileName,
							coldesc, bcp_file.getAbsolutePath(), jobId,
							schemaId, columnSeparator, rowSeparator, false);

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					throw new RuntimeException(
							"Cannot register the table for the following reason: "
									+ e);
				}
			}
		} else if (isMetadataFile && "FILENAME".equals(q_name)) {
			inColumn = true;
			value = new StringBuffer();
		} else if ("DATE_FORMAT".equals(q_name)) {
			inDateFormat = true;
			value = new StringBuffer();
		} else if ("TRANSACTION_DATA".equals(q_name)) {
			isTransactionData = true;
			if (isMetadataFile) {
				table = "AM_IMPORT_FILES";
			}

		}
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		// SAX may split one text node across several calls, so text is appended rather than
		// assigned.
		if ((inColumn && !inRef) || inDateFormat)
			value.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String local_name, String q_name)
			throws SAXException {
		if (q_name.equals("COLUMN")) {
			if (inColumn && !inRef) {
				// Skipped when a VALUE attribute was used, because inColumn was left false in that
				// case.
				valueMap.put(column, value.toString());
			}
			inColumn = false;
		} else if (q_name.equals("REF")) {
			inRef = false;
		} else if (q_name.equals("ROW")) {
			writeValues();
		} else if (isMetadataFile && "FILENAME".equals(q_name)) {
			valueMap.put("FILENAME", value.toString());
			valueMap.put("TABLE_NAME", actualTable);
			inColumn = false;
		} else if ("DATE_FORMAT".equals(q_name)) {
			String format = value.toString();
			logger.debug(column + " = dateformat = " + format);
			try {
				// An invalid pattern makes the SimpleDateFormat constructor throw, and that error
				// is rethrown with the pattern text.
				datetimeParser = new SimpleDateFormat(format);
			} catch (Exception e) {
				throw new RuntimeException("The date format is not valid. "
						+ format);
			}
			inDateFormat = false;
		} else if ("TABLE".equals(q_name)) {
			// Outside transaction data the table's writer is closed here, after writeLoadScript
			// runs.
			if (!isMetadataFile || !isTransactionData) {
				try {
					writeLoadScript();
					out.close();
					out = null;
				} catch (IOException ioe) {
					throw new RuntimeException(
							"Failed to write the following load script: "
									+ ioe.toString());
				}
			}
		} else if ("TRANSACTION_DATA".equals(q_name)) {
			if (isMetadataFile) {
				try {
					writeLoadScript();
				} catch (IOException ioe) {
					throw new RuntimeException(
							"Failed to write the following load script: "
									+ ioe.toString());
				}
			}
		}
	}

	public void convert(Integer loaderJobId, Integer loaderJobStepId,
			File archiveDdlDir, String schemaName, String jobId, File mdXml,
			File outputDir, String columnSeparator, String rowSeparator,
			File jobDir,
			HashMap<String, ArrayList<String>> tableMappings,
			HashMap<String, String> tableSchemaMap, String sctDir,
			String ssauser, String ssapswd, String archiveArea) {
		// Fields and maps must be set before process, because the handler callbacks read them
		// during the parse.
		this.outputName = (new StringBuilder(String.valueOf(outputDir))).append(
				"").append(File.separatorChar).append(
				mdXml.getName().replace(".xml", ".bcp")).toString();
		logger.debug("outputName is :: " + outputName);
		this.columnSeparator = columnSeparator;
		this.rowSeparator = rowSeparator;
		isMetadataFile = true;
		this.jobId = jobId;
		this.schema = schemaName;
		this.sctDir = sctDir;
		setOutputDir(outputDir);
		setDDLDir(archiveDdlDir);
		setMetadatadetails(jobDir);
		setMetadatadatedetails(jobDir);
		setTableMappings(tableMappings);
		setTableSchemaMap(checkNullorUnSerializetableSchemaMap(jobDir,
				tableSchemaMap));
		this.ssauser = ssauser;
		this.ssapswd = ssapswd;
		this.setSandTabColTypeMap(unserializeSandTabColTypeMap(jobDir));
		process(loaderJobId, loaderJobStepId, mdXml);
		this.archiveArea = archiveArea;
	}

	public HashMap<String, String> checkNullorUnSerializetableSchemaMap(File jobDir, HashMap<String, String> tableSchemaMap) {

		// if tableSchemaMap is null or lacks the AM_JOBS key, load it from the job directory
		if (tableSchemaMap == null || tableSchemaMap.get("AM_JOBS") == null) {
			tableSchemaMap = (HashMap<String, String>) getObjectFromFile(new File(jobDir,
					"tableSchemaMap.ser"));
			return tableSchemaMap;
		} else {
			return tableSchemaMap;
		}

	}

	private HashMap<String, HashMap<String, ArrayList<String>>> unserializeSandTabColTypeMap(
			File jobDir) {
		HashMap<String, HashMap<String, ArrayList<String>>> sandTabColTypemap = (HashMap<String, HashMap<String, ArrayList<String>>>) getObjectFromFile(new File(
				jobDir, "sandTabColTypeMap.ser"));
		return sandTabColTypemap;
	}

	private void setTableSchemaMap(HashMap<String, String> tableSchemaMap) {
		this.tableSchemaMap = tableSchemaMap;
	}

	private void setTableMappings(HashMap<String, ArrayList<String>> tableMappings) {
		this.tableMappings = tableMappings;
	}

	public void setMetadatadetails(File jobDir) {
		metadatadetails = (HashMap<String, LinkedHashSet<String>>) getObjectFromFile(new File(
				jobDir, "metadatadetails.ser"));
	}

	public void setMetadatadatedetails(File jobDir) {
		metadatadatedetails = (HashMap<String, LinkedHashSet<String>>) getObjectFromFile(new File(
				jobDir, "metadatadatedetails.ser"));
	}

	/**
	 * Returns null on any failure and logs that only at debug level, so callers then hold null
	 * maps.
	 */
	public Object getObjectFromFile(File serFile) {
		Object obj = null;
		try {
			FileInputStream fileIn = new FileInputStream(serFile);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			obj = in.readObject();
			in.close();
			fileIn.close();
		} catch (Exception e) {
			logger.debug("unable to load " + serFile.getAbsolutePath());
		}
		return obj;
	}
}
