package com.valmeto.fas.cli;

import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.loader.util.LoaderUtil;
import com.valmeto.fas.util.RuntimeUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The command-line tools of a Sand archive store (platform FAS), run through RuntimeUtil:
 * <ul>
 * <li><b>ssaadmin</b> -h &lt;host&gt; -p &lt;port&gt; -l &lt;user&gt;/&lt;password&gt; &lt;command&gt; [arguments]:
 * administration, one command a run: UPDATETABLES &lt;file&gt;, DELETEEXPIRED, PURGE (as the DAOs hand them in),
 * REGTABLE &lt;database&gt; &lt;"schema"."table"&gt; &lt;registration file&gt;, REGSCT &lt;database&gt; &lt;data file&gt;...</li>
 * <li><b>ssasql</b> &lt;database&gt; &lt;connection&gt; &lt;user&gt;/&lt;password&gt;: an SQL session on a database (an
 * archive folder, or ADM, the store's catalog of databases and data files); its input is the session: SQL statements
 * ending with ';' and dot commands (.maxlength, .export{query} into 'file' ...), ended by the end of the input. Its
 * output prints the rows of a query under a line of dashes, followed by "&lt;n&gt; rows fetched".</li>
 * <li><b>ssadrv</b>: the store's data files: -split &lt;data file&gt; &lt;registration file&gt; &lt;archivable&gt;
 * &lt;updatable&gt;, -imp &lt;data file&gt; &lt;storage command&gt; (to an external storage), -check &lt;storage type&gt;
 * &lt;connection&gt; [&lt;storage command&gt;].</li>
 * </ul>
 * The tools are looked up in the folder that the setting fas.sand.toolDir names (on the PATH when it is empty). A
 * line of their output that holds the word ERROR or FATAL reports an error.
 */
public class SandCLI extends FASCLI {

	private static final Log logger = LogFactory.getLog(SandCLI.class);

	/** Setting: the folder of the Sand command-line tools. */
	public static final String TOOL_DIR_SETTING = "fas.sand.toolDir";

	public static final String SSAADMIN = "ssaadmin";

	public static final String SSASQL = "ssasql";

	public static final String SSADRV = "ssadrv";

	/** The store's catalog database: the archive folders (SDS_CAT_DB) and their data files (SDS_REPOSITORY). */
	public static final String ADMIN_DATABASE = "ADM";

	private static final Pattern ERROR_PATTERN = Pattern.compile("(?i).*\\b(error|fatal)\\b.*");

	private static final Pattern FETCHED_PATTERN = Pattern.compile("(?i)\\s*(\\d+)\\s+rows?\\s+fetched.*");

	private static final String COLUMN_SEPARATOR = "'~!#%'";

	private static boolean isWindows = false;

	static {
		String osName = System.getProperty("os.name");
		if (osName != null && osName.indexOf("Windows") != -1) {
			isWindows = true;
		}
	}

	private RuntimeUtil runtimeUtil = new RuntimeUtil();

	private String connectionName;

	private String databaseName;

	private String userName;

	private String password;

	private String archiveFolder;

	public SandCLI() {
	}

	/**
	 * A command line for one archive folder: the catalog look-ups (schemaExists, tableExists, domainExists,
	 * getColumnDetails) run on it.
	 * 
	 * @param connectionName the store connection (host and port) the tools connect through
	 * @param databaseName the database the look-ups run on
	 * @param userName the archive user
	 * @param password the archive user's password (clear)
	 * @param archiveFolder the archive folder
	 */
	public SandCLI(String connectionName, String databaseName, String userName, String password, String archiveFolder) {
		this.connectionName = connectionName;
		this.databaseName = databaseName;
		this.userName = userName;
		this.password = password;
		this.archiveFolder = archiveFolder;
	}

	/** Whether a line of tool output reports an error. */
	public static boolean isLogContainsError(String line) {
		return line != null && ERROR_PATTERN.matcher(line).matches();
	}

	/** The error lines of a failure message (a tool's output), else the message itself. */
	public String getProperErrorMessage(String message) {
		if (message == null) {
			return "";
		}
		StringBuffer errors = new StringBuffer();
		for (String line : message.split("\\r?\\n")) {
			if (isLogContainsError(line)) {
				if (errors.length() > 0) {
					errors.append(" ");
				}
				errors.append(line.trim());
			}
		}
		return errors.length() > 0 ? errors.toString() : message.trim();
	}

	/**
	 * Runs an SQL session on an archive folder (or, during resource set-up, on the catalog database ADM) with the
	 * archive's connection and user (SM_ARCHIVE_NAME, SSA_ARCHIVE_USER, SSA_ARCHIVE_PASSWORD in clear).
	 */
	@Override
	public List<String> execCommand(HashMap<String, String> archiveAttributes, boolean isDuringResourceSetup,
			List<String> command, RandomAccessFile outFile, String errorMessage) throws Exception {
		String connection = archiveAttributes.get("SM_ARCHIVE_NAME");
		String database = isDuringResourceSetup ? ADMIN_DATABASE : connection;
		logger.debug("ssasql session on " + database + ": " + command);
		return runSqlSession(database, connection, archiveAttributes.get("SSA_ARCHIVE_USER"),
				archiveAttributes.get("SSA_ARCHIVE_PASSWORD"), command, outFile, errorMessage);
	}

	/**
	 * Runs a command with the tool invocation the caller built ("ssaadmin -h ... -l user/password" or
	 * "ssasql database connection user/password").
	 * 
	 * @param command the command: the arguments of an administration command, else the session input
	 * @param query the tool and its arguments
	 * @param isAdminCommand whether the tool takes the command as arguments (ssaadmin) rather than as session input
	 * @param failOnError whether an error line in the output fails the command
	 */
	public List<String> execCommand(HashMap<String, String> archiveAttributes, String command,
			RandomAccessFile outFile, String errorMessage, String query, boolean isAdminCommand, boolean failOnError)
			throws Exception {
		List<String> invocation = tokenize(query);
		String tool = invocation.remove(0);
		logger.debug(tool + " on " + archiveAttributes.get("SM_ARCHIVE_NAME") + ": " + command);
		List<String> output;
		if (isAdminCommand) {
			invocation.addAll(tokenize(command));
			output = runtimeUtil.runProcess(toCommandLine(tool, invocation), errorMessage, outFile);
		} else {
			ArrayList<String> session = new ArrayList<String>();
			session.add(command);
			output = runtimeUtil.runProcessInSession(toCommandLine(tool, invocation), errorMessage, outFile, session);
		}
		if (failOnError) {
			for (String line : output) {
				if (isLogContainsError(line)) {
					throw new Exception(errorMessage + line.trim());
				}
			}
		}
		return output;
	}

	/** Whether the schema exists in this command line's database. */
	public boolean schemaExists(String schema, RandomAccessFile outFile) throws Exception {
		return hasRows(databaseName, "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE UPPER(SCHEMA_NAME) = UPPER("
				+ literal(schema) + ");", outFile);
	}

	/** Whether the table exists in the schema of this command line's database. */
	public boolean tableExists(String table, String schema, RandomAccessFile outFile) throws Exception {
		return hasRows(databaseName, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE UPPER(TABLE_SCHEMA) = UPPER("
				+ literal(schema) + ") AND UPPER(TABLE_NAME) = UPPER(" + literal(table) + ");", outFile);
	}

	/** Whether the domain (column type) exists in the schema of the archive folder. */
	public boolean domainExists(String domain, String archiveFolder, String schema) throws Exception {
		return hasRows(archiveFolder, domainQuery(domain, schema), null);
	}

	/**
	 * The columns of a table, one output line a column with 11 fields separated by ~!#%: catalog, schema, table,
	 * column name, position, length, scale, nullable, data type, default, octet length. The caller reads the column
	 * lines from the eleventh output line on (the tool's banner and the echoed query come first).
	 */
	public List<String> getColumnDetails(String table, String schema, RandomAccessFile outFile) throws Exception {
		String query = "SELECT TABLE_CATALOG || " + COLUMN_SEPARATOR + " || TABLE_SCHEMA || " + COLUMN_SEPARATOR
				+ " || TABLE_NAME || " + COLUMN_SEPARATOR + " || COLUMN_NAME || " + COLUMN_SEPARATOR
				+ " || ORDINAL_POSITION || " + COLUMN_SEPARATOR
				+ " || COALESCE(CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, 0) || " + COLUMN_SEPARATOR
				+ " || COALESCE(NUMERIC_SCALE, 0) || " + COLUMN_SEPARATOR + " || IS_NULLABLE || " + COLUMN_SEPARATOR
				+ " || DATA_TYPE || " + COLUMN_SEPARATOR + " || COALESCE(COLUMN_DEFAULT, '') || " + COLUMN_SEPARATOR
				+ " || COALESCE(CHARACTER_OCTET_LENGTH, 0)"
				+ " FROM INFORMATION_SCHEMA.COLUMNS WHERE UPPER(TABLE_SCHEMA) = UPPER(" + literal(schema)
				+ ") AND UPPER(TABLE_NAME) = UPPER(" + literal(table) + ") ORDER BY ORDINAL_POSITION;";
		List<String> session = new ArrayList<String>();
		session.add(".maxlength");
		session.add(query);
		return runSqlSession(databaseName, connectionName, userName, password, session, outFile,
				"Cannot get the columns of " + schema + "." + table + ": ");
	}

	/** Creates an archive folder (a database) through the catalog database. */
	public ArrayList<String> createArchiveFolder(String connection, String sandDB, String userName, String password,
			String archiveArea) throws Exception {
		List<String> session = new ArrayList<String>();
		session.add("CREATE DATABASE " + archiveArea + ";");
		return new ArrayList<String>(runSqlSession(sandDB, connection, userName, password, session, null,
				"Cannot create the archive folder " + archiveArea + ": "));
	}

	/** Runs the DDL file (the archive folder's schemas, domains and tables) on the archive folder. */
	public static List<String> loadMetadataddl(String connectionName, String archiveArea, String userName,
			String password, File ddlFile, RandomAccessFile outFile) throws Exception {
		return runSqlSession(archiveArea, connectionName, userName, password, readLines(ddlFile), outFile,
				"Cannot create the tables of " + archiveArea + " from " + ddlFile.getName() + ": ");
	}

	/**
	 * Loads a table's data file as the NDL file describes (import of the BCP file into a data file, SCT) on the
	 * archive folder; the output goes next to the NDL file (.out).
	 * 
	 * @return whether the load reported no error
	 */
	public boolean loadNDLFile(String connectionName, String archiveArea, String userName, String password,
			String workingDirectory, String ndlFilePath, String tableName, Map<String, String> tableNameIdMap)
			throws Exception {
		File ndlFile = new File(ndlFilePath);
		logger.debug("Loading " + ndlFile.getName() + " for table " + tableName + " ("
				+ (tableNameIdMap == null ? null : tableNameIdMap.get(tableName)) + ") of " + workingDirectory);
		File outFile = new File(ndlFile.getParentFile(), ndlFile.getName().replaceAll("\\.ndl$", "") + ".out");
		RandomAccessFile out = new RandomAccessFile(outFile, "rw");
		List<String> output;
		try {
			out.setLength(0);
			// The tool imports in the working directory: a BCP file the NDL file names without a folder is there.
			List<String> session = readLines(ndlFile);
			if (workingDirectory != null && !session.isEmpty() && session.get(0).startsWith("IMPORT @")) {
				StringBuilder names = new StringBuilder("IMPORT");
				for (String name : session.get(0).substring("IMPORT @".length()).split(" @")) {
					names.append(" @").append(new File(name.trim()).isAbsolute() ? name.trim() : new File(workingDirectory, name.trim()).getPath());
				}
				session.set(0, names.toString());
			}
			output = runSqlSession(archiveArea, connectionName, userName, password, session, out,
					"Cannot load " + ndlFile.getName() + " for table " + tableName + ": ");
		} finally {
			out.close();
		}
		for (String line : output) {
			if (isLogContainsError(line)) {
				logger.info("Loading " + ndlFile.getName() + " failed: " + line);
				return false;
			}
		}
		return true;
	}

	/**
	 * Registers tables with the store, one REGTABLE a table; each registration is written to
	 * &lt;datFileLoc&gt;/&lt;schema&gt;.&lt;table id&gt;.dat, the file data files of the table are later split with.
	 * 
	 * @param tableList the tables as "schema"."table"
	 * @param schemaTableNameAndIdMap "schema"."table" to schema.table id
	 */
	public static List<String> regTable(String host, String port, String userName, String password, String dbName,
			List<String> tableList, RandomAccessFile outFile, String datFileLoc,
			HashMap<String, String> schemaTableNameAndIdMap) throws Exception {
		List<String> output = new ArrayList<String>();
		RuntimeUtil runtimeUtil = new RuntimeUtil();
		for (String table : tableList) {
			List<String> arguments = adminArguments(host, port, userName, password);
			arguments.add("REGTABLE");
			arguments.add(dbName);
			arguments.add(table);
			arguments.add(new File(datFileLoc, schemaTableNameAndIdMap.get(table) + ".dat").getPath());
			output.addAll(runtimeUtil.runProcess(toCommandLine(SSAADMIN, arguments), "Cannot register table " + table
					+ ": ", outFile));
		}
		return output;
	}

	/**
	 * Splits a table's data file into its archivable and updatable parts (the updatable part holds the columns that
	 * change after loading: hold, retention, tags).
	 * 
	 * @param datFileLoc the table's registration file (see regTable)
	 */
	public static List<String> splitSCT(String datFileLoc, String sctFile, String archiveSCT, String updatableSCT,
			RandomAccessFile outFile) throws Exception {
		List<String> arguments = new ArrayList<String>();
		arguments.add("-split");
		arguments.add(sctFile);
		arguments.add(datFileLoc);
		arguments.add(archiveSCT);
		arguments.add(updatableSCT);
		return new RuntimeUtil().runProcess(toCommandLine(SSADRV, arguments), "Cannot split " + sctFile + ": ", outFile);
	}

	/** Registers data files with the archive folder, which makes their rows part of its tables. */
	public static List<String> regSCTFile(String host, String port, String userName, String password,
			List<String> sctFiles, RandomAccessFile outFile, String archiveArea) throws Exception {
		List<String> arguments = adminArguments(host, port, userName, password);
		arguments.add("REGSCT");
		arguments.add(archiveArea);
		arguments.addAll(sctFiles);
		return new RuntimeUtil().runProcess(toCommandLine(SSAADMIN, arguments), "Cannot register " + sctFiles + ": ",
				outFile);
	}

	/** Imports a data file into the external storage the storage command names; the output gives its item id. */
	public List<String> importSCTToExtStorage(String sctFile, String command, RandomAccessFile outFile)
			throws Exception {
		List<String> arguments = new ArrayList<String>();
		arguments.add("-imp");
		arguments.add(sctFile);
		arguments.addAll(tokenize(command));
		return runtimeUtil.runProcess(toCommandLine(SSADRV, arguments), "Cannot import " + sctFile
				+ " to the external storage: ", outFile);
	}

	/** Whether the external storage of the given type can be reached through the connection. */
	public boolean checkRSAccesible(String storageType, String command, String connectionName, RandomAccessFile outFile) {
		List<String> arguments = new ArrayList<String>();
		arguments.add("-check");
		arguments.add(storageType);
		arguments.add(connectionName);
		if (command != null && command.trim().length() > 0) {
			arguments.addAll(tokenize(command));
		}
		try {
			for (String line : runtimeUtil.runProcess(toCommandLine(SSADRV, arguments),
					"The remote storage is not accessible: ", outFile)) {
				if (isLogContainsError(line)) {
					logger.info("The " + storageType + " storage " + connectionName + " is not accessible: " + line);
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			logger.info("The " + storageType + " storage " + connectionName + " is not accessible: " + e.getMessage());
			return false;
		}
	}

	/** Whether the archive folder is in the store's catalog. */
	@Override
	public boolean isArchiveAreaAvailable(File jobDirPath, HashMap<String, String> storageAttributes) throws Exception {
		List<String> session = new ArrayList<String>();
		session.add("SELECT NAME FROM SDS_CAT_DB WHERE NAME = "
				+ literal(storageAttributes.get("SM_ARCHIVE_NAME").toUpperCase()) + ";");
		return fetchedRows(execCommand(storageAttributes, true, session, null, "Cannot list the archive folders: ")) > 0;
	}

	/** Whether the archive folder's default schema has the expiry date domain records keep their expiry in. */
	@Override
	public boolean isArchiveAreaRecordLevelRetentionEnabled(File jobDirPath, HashMap<String, String> storageAttributes)
			throws Exception {
		return hasDomains(storageAttributes, new String[] { "D_ilm_expiry_date" });
	}

	/**
	 * Creates the expiry date domain in the archive folder's default schema. Sand keeps the expiry date on each
	 * record, set when the records are loaded; the archive folder's default retention is the loader's.
	 */
	@Override
	public void enableRecordLevelRetention(Integer jobCode, Integer jobStepCode, File jobDirPath,
			HashMap<String, String> storageAttributes, String expirationDate) throws Exception {
		if (isArchiveAreaRecordLevelRetentionEnabled(jobDirPath, storageAttributes)) {
			return;
		}
		LoaderUtil.log(jobCode, jobStepCode, "Enabling record level retention for "
				+ storageAttributes.get("SM_ARCHIVE_NAME") + " (default retention " + expirationDate + ")");
		createDomains(storageAttributes, new String[] { "D_ilm_expiry_date" }, new String[] { "TIMESTAMP" },
				"Cannot enable record level retention for " + storageAttributes.get("SM_ARCHIVE_NAME") + ": ");
	}

	/** Whether the archive folder's default schema has the domains of the ten metadata fields (tags, policy). */
	@Override
	public boolean doesMetadataFieldExists(File jobDirPath, HashMap<String, String> archiveAttributes)
			throws Exception {
		return hasDomains(archiveAttributes, getMetafieldDomains());
	}

	/** Creates the missing domains of the ten metadata fields in the archive folder's default schema. */
	@Override
	public void enableMetadataFields(Integer jobCode, Integer jobStepCode, File jobDirPath,
			HashMap<String, String> archiveAttributes) throws Exception {
		String[] domains = getMetafieldDomains();
		String[] types = new String[domains.length];
		for (int i = 0; i < domains.length; i++) {
			types[i] = i < 4 ? "TIMESTAMP" : i < 8 ? "INTEGER" : "VARCHAR(2048)";
		}
		LoaderUtil.log(jobCode, jobStepCode, "Enabling tagging in archive area " + archiveAttributes.get("SM_ARCHIVE_NAME"));
		createDomains(archiveAttributes, domains, types, "Cannot enable the metadata fields for "
				+ archiveAttributes.get("SM_ARCHIVE_NAME") + ": ");
		LoaderUtil.log(jobCode, jobStepCode, "Tagging enabled for archive area " + archiveAttributes.get("SM_ARCHIVE_NAME"));
	}

	private static String[] getMetafieldDomains() {
		String[] domains = new String[10];
		for (int i = 0; i < domains.length; i++) {
			domains[i] = "D_ilm_metafield" + (i + 1);
		}
		return domains;
	}

	private boolean hasDomains(HashMap<String, String> attributes, String[] domains) throws Exception {
		for (String domain : domains) {
			List<String> session = new ArrayList<String>();
			session.add(domainQuery(domain, FASConstants.ARCHIVE_FOLDER_DEFAULT_SCHEMA));
			if (fetchedRows(execCommand(attributes, false, session, null, "Cannot look up domain " + domain + ": ")) <= 0) {
				return false;
			}
		}
		return true;
	}

	/** Creates the domains that the archive folder's default schema lacks, and the schema when it lacks it. */
	private void createDomains(HashMap<String, String> attributes, String[] domains, String[] types,
			String errorMessage) throws Exception {
		String schema = FASConstants.ARCHIVE_FOLDER_DEFAULT_SCHEMA;
		List<String> session = new ArrayList<String>();
		session.add("SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE UPPER(SCHEMA_NAME) = UPPER("
				+ literal(schema) + ");");
		List<String> statements = new ArrayList<String>();
		if (fetchedRows(execCommand(attributes, false, session, null, errorMessage)) <= 0) {
			statements.add("CREATE SCHEMA \"" + schema + "\";");
		}
		for (int i = 0; i < domains.length; i++) {
			session = new ArrayList<String>();
			session.add(domainQuery(domains[i], schema));
			if (fetchedRows(execCommand(attributes, false, session, null, errorMessage)) <= 0) {
				statements.add("CREATE DOMAIN \"" + schema + "\".\"" + domains[i] + "\" " + types[i] + ";");
			}
		}
		if (statements.isEmpty()) {
			return;
		}
		for (String line : execCommand(attributes, false, statements, null, errorMessage)) {
			if (isLogContainsError(line)) {
				throw new Exception(errorMessage + line.trim());
			}
		}
	}

	private static String domainQuery(String domain, String schema) {
		return "SELECT DOMAIN_NAME FROM INFORMATION_SCHEMA.DOMAINS WHERE UPPER(DOMAIN_SCHEMA) = UPPER(" + literal(schema)
				+ ") AND UPPER(DOMAIN_NAME) = UPPER(" + literal(domain) + ");";
	}

	/** Runs a catalog query with this command line's connection and user; whether it fetched rows. */
	private boolean hasRows(String database, String query, RandomAccessFile outFile) throws Exception {
		List<String> session = new ArrayList<String>();
		session.add(query);
		return fetchedRows(runSqlSession(database, connectionName, userName, password, session, outFile,
				"Catalog look-up failed on " + database + ": ")) > 0;
	}

	/** The row count a query reported ("n rows fetched"); fails when the output reports an error. */
	private int fetchedRows(List<String> output) throws Exception {
		int rows = -1;
		for (String line : output) {
			if (isLogContainsError(line)) {
				throw new Exception(getProperErrorMessage(line));
			}
			Matcher matcher = FETCHED_PATTERN.matcher(line);
			if (matcher.matches()) {
				rows = Integer.parseInt(matcher.group(1));
			}
		}
		return rows;
	}

	private static List<String> runSqlSession(String database, String connection, String userName, String password,
			List<String> session, RandomAccessFile outFile, String errorMessage) throws Exception {
		List<String> arguments = new ArrayList<String>();
		arguments.add(database);
		arguments.add(connection);
		arguments.add(userName + "/" + password);
		return new RuntimeUtil().runProcessInSession(toCommandLine(SSASQL, arguments), errorMessage, outFile,
				new ArrayList<String>(session));
	}

	private static List<String> adminArguments(String host, String port, String userName, String password) {
		List<String> arguments = new ArrayList<String>();
		arguments.add("-h");
		arguments.add(host);
		arguments.add("-p");
		arguments.add(port);
		arguments.add("-l");
		arguments.add(userName + "/" + password);
		return arguments;
	}

	/** The program and arguments that run a tool from the tool folder (through cmd.exe on Windows). */
	static String[] toCommandLine(String tool, List<String> arguments) {
		List<String> commandLine = new ArrayList<String>();
		if (isWindows) {
			commandLine.add("cmd.exe");
			commandLine.add("/c");
		}
		commandLine.add(getToolPath(tool));
		commandLine.addAll(arguments);
		return commandLine.toArray(new String[commandLine.size()]);
	}

	static String getToolPath(String tool) {
		String toolDir = System.getProperty(TOOL_DIR_SETTING);
		if (toolDir == null || toolDir.trim().length() == 0) {
			return tool;
		}
		return new File(toolDir.trim(), tool).getPath();
	}

	/** Splits at white space outside double quotes; the quotes stay part of the word ("schema"."table"). */
	static List<String> tokenize(String text) {
		List<String> words = new ArrayList<String>();
		if (text == null) {
			return words;
		}
		StringBuffer word = new StringBuffer();
		boolean quoted = false;
		for (char c : text.trim().toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
			}
			if (Character.isWhitespace(c) && !quoted) {
				if (word.length() > 0) {
					words.add(word.toString());
					word.setLength(0);
				}
			} else {
				word.append(c);
			}
		}
		if (word.length() > 0) {
			words.add(word.toString());
		}
		return words;
	}

	private static String literal(String value) {
		return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
	}

	private static List<String> readLines(File file) throws Exception {
		return Files.readAllLines(file.toPath(), Charset.defaultCharset());
	}

	@Override
	public String toString() {
		return "SandCLI" + (archiveFolder == null ? "" : " on " + archiveFolder);
	}
}
