/*
 * Copies a legacy archive store into a new one in three separate jobs, each of which first calls
 * the matching initialize overload and then GenerateTableListInCSV, metadataMigration or migrate.
 * The common initialize builds a MigrationUtil for the two repositories, reads their attributes
 * and creates the job directory; amJdbcTemplate must be injected before that, since it is handed
 * on to MigrationUtil there. During migrate, worker threads each run migrateTable and share the
 * one MigrationUtil, the destination attributes, the clear password and the job directory.
 * Progress goes to XA_MIGRATION_STEP_STATUS in the home repository, and all working files go under
 * file_archive/migration/job_<jobId>.
 */
package com.valmeto.fas.migration;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.util.NDLFileCreator;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 * Engine of the FAS 5.3 (Rain, platform LEGACY_FAS) to new FAS (Sand, platform FAS) migration
 * (bean legacyFASToFASMigration, one instance per job):
 * <ul>
 * <li>{@link #GenerateTableListInCSV()}: writes the tables of the legacy store with their row
 * counts to a CSV file, which can be trimmed and handed back to the data migration;</li>
 * <li>{@link #metadataMigration()}: records the column details of the legacy store and creates
 * its schemas and tables in the new store, through DDL files loaded with the Sand tools;</li>
 * <li>{@link #migrate()}: copies the rows of every table, partition group by partition group:
 * extracted from the legacy store into a BCP file (large values into external files), loaded
 * into a data file of the new store through an NDL file, and registered in the archive area.
 * Each step of each group is recorded in XA_MIGRATION_STEP_STATUS, which the job status page
 * reads and from which a resumed job goes on.</li>
 * </ul>
 * The steps on the stores are those of {@link MigrationUtil}.
 */
public class LegacyFASToFASMigration {

	private static final Log logger = LogFactory.getLog(LegacyFASToFASMigration.class);

	// Steps and statuses of XA_MIGRATION_STEP_STATUS, as the job status page reads them
	public static final String STEP_MIGRATION = "MIGRATION";
	/**
	 * Each partition group adds one Completed row per step (Extracting, Loading, Registering). The
	 * MIGRATION row per table is the only one whose status updateStepStatus changes.
	 */
	public static final String STEP_EXTRACTING = "Extracting";
	public static final String STEP_LOADING = "Loading";
	public static final String STEP_REGISTERING = "Registering";
	public static final String STATUS_NOT_STARTED = "Not Started";
	public static final String STATUS_IN_PROGRESS = "In Progress";
	public static final String STATUS_COMPLETED = "Completed";
	public static final String STATUS_FAILED = "Failed";

	// Home repository statements of the options of the data migration
	public static final String UPDATE_DEFINITION_TARGET_REPOSITORY = "MIGRATION#UPDATE#DEFN#TARGET#REPOSITORY";
	/**
	 * migrate runs this before DELETE_REPOSITORY, so the attribute rows are removed before the
	 * repository row they belong to.
	 */
	public static final String DELETE_REPOSITORY_ATTRIBUTE_VALUES = "MIGRATION#DELETE#REPOSITORY#ATTR#VALUES";
	public static final String DELETE_REPOSITORY = "MIGRATION#DELETE#REPOSITORY";

	/**
	 * The value separator within a BCP row and the end-of-row marker. The same two strings go to
	 * NDLFileCreator, so the loader splits the file exactly as extract wrote it.
	 */
	public static final String COLUMN_SEPARATOR = "_##_";
	public static final String ROW_SEPARATOR = "_#@#_";
	/**
	 * Used when a caller passes zero or a negative thread count or DDL batch size.
	 */
	public static final int DEFAULT_THREAD_COUNT = 10;
	public static final int DEFAULT_TABLES_PER_DDL = 100;

	/**
	 * Name and type pairs. getSchemaScript creates a domain D_<name> of this type in each schema,
	 * and getCreateTableScript appends these columns, in this order, to every table as METAFIELD
	 * columns.
	 */
	private static final String[][] SAND_META_FIELDS = { { "APPLIMATION_JOB_ID", "INTEGER" },
			{ "APPLIMATION_SCHEMA_ID", "INTEGER" }, { "ilm_metafield1", "TIMESTAMP" }, { "ilm_metafield2", "TIMESTAMP" },
			{ "ilm_metafield3", "TIMESTAMP" }, { "ilm_metafield4", "TIMESTAMP" }, { "ilm_metafield5", "INTEGER" },
			{ "ilm_metafield6", "INTEGER" }, { "ilm_metafield7", "INTEGER" }, { "ilm_metafield8", "INTEGER" },
			{ "ilm_metafield9", "VARCHAR(2048)" }, { "ilm_metafield10", "VARCHAR(2048)" },
			{ "ilm_expiry_date", "TIMESTAMP" } };

	// Injected
	private AMJdbcTemplate amJdbcTemplate;
	/**
	 * Platform used for the dataRepositoryDAO lookup and for every home repository statement.
	 */
	private int homePlatformId = 1;
	/**
	 * Number of partitions migrated, extracted, loaded and registered as one unit. A resumed job
	 * counts finished groups rather than partitions, so the count only lines up if the size is the
	 * same as in the earlier run.
	 */
	private int partitionGroupSize = 10;

	// Job
	private Integer jobId;
	private Integer jobStepId;
	/**
	 * -1 means not given. The CSV table-list job passes -1 for the new repository, so destAttrs
	 * and sandPassword stay null on that path.
	 */
	private int legacyFASRepId = -1;
	private int newFASRepId = -1;
	private boolean updateDef;
	private boolean deleteLegacyFASRepo;
	private boolean rowCountReportRequired;
	private String tableNameWithSchema;
	/**
	 * Upper bound on the tables migrated at once; always positive after initialize.
	 */
	private int threadCount;
	private String csvFile;
	private String csvLocation;
	/**
	 * Tables per DDL file. Only the metadata overload sets it, so it is 0 on the other paths.
	 */
	private int tablesPerDDLFile;

	/**
	 * Shared by every worker thread of migrate; each initialize call replaces it.
	 */
	private MigrationUtil migrationUtil;
	private HashMap<String, String> sourceAttrs;
	private HashMap<String, String> destAttrs;
	/**
	 * Clear text of SSA_ARCHIVE_PASSWORD, passed to every Sand tool call.
	 */
	private String sandPassword;
	private File jobDirectory;

	/**
	 * Prepares the table list of the legacy store (GenerateTablelistWithRowCountInCSVForFAS53).
	 */
	public void initialize(Integer jobId, Integer jobStepId, int legacyFASRepId, String csvLocation) throws Exception {
		// Set before the common initialize, which gets -1 as the new repository, so only the
		// legacy side is prepared.
		this.csvLocation = csvLocation;
		initialize(jobId, jobStepId, legacyFASRepId, -1);
	}

	/**
	 * Prepares the metadata migration (MetadataMigrationServiceImpl).
	 */
	public void initialize(Integer jobId, Integer jobStepId, int legacyFASRepId, int newFASRepId, int tablesPerDDLFile)
			throws Exception {
		// Example: 0 becomes 100, while 40 stays 40.
		this.tablesPerDDLFile = tablesPerDDLFile > 0 ? tablesPerDDLFile : DEFAULT_TABLES_PER_DDL;
		initialize(jobId, jobStepId, legacyFASRepId, newFASRepId);
	}

	/**
	 * Prepares the data migration (LegacyFASToFASMigrationServiceImpl).
	 */
	public void initialize(Integer jobId, Integer jobStepId, int legacyFASRepId, int newFASRepId, boolean updateDef,
			boolean deleteLegacyFASRepo, boolean rowCountReportRequired, String tableNameWithSchema, int threadCount,
			String csvFile) throws Exception {
		this.updateDef = updateDef;
		this.deleteLegacyFASRepo = deleteLegacyFASRepo;
		this.rowCountReportRequired = rowCountReportRequired;
		this.tableNameWithSchema = tableNameWithSchema;
		// Example: 0 or -3 becomes 10.
		this.threadCount = threadCount > 0 ? threadCount : DEFAULT_THREAD_COUNT;
		this.csvFile = csvFile;
		initialize(jobId, jobStepId, legacyFASRepId, newFASRepId);
	}

	/**
	 * Stores the ids first, because MigrationUtil and the status rows written later read jobId and
	 * the repository ids from these fields.
	 */
	private void initialize(Integer jobId, Integer jobStepId, int legacyFASRepId, int newFASRepId) throws Exception {
		this.jobId = jobId;
		this.jobStepId = jobStepId;
		this.legacyFASRepId = legacyFASRepId;
		this.newFASRepId = newFASRepId;

		// A fresh MigrationUtil per initialize, so a second initialize on the same bean does not
		// keep the repositories or attributes of the first.
		migrationUtil = new MigrationUtil();
		migrationUtil.setAmJdbcTemplate(amJdbcTemplate);
		migrationUtil.intialize(legacyFASRepId, newFASRepId, homePlatformId);

		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", homePlatformId);
		sourceAttrs = repDAO.getRepositoryAttributeNameValue(legacyFASRepId);
		migrationUtil.setSourceAttrs(sourceAttrs);
		// Destination attributes are read only when a new repository id is given (greater than 0).
		if (newFASRepId > 0) {
			destAttrs = repDAO.getRepositoryAttributeNameValue(newFASRepId);
			migrationUtil.setDestAttrs(destAttrs);
			// the Sand tools take the archive user's password in clear
			Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor");
			// SSA_ARCHIVE_PASSWORD is stored encrypted and is decrypted once here for all later
			// tool calls.
			sandPassword = encryptor.decrypt(destAttrs.get("SSA_ARCHIVE_PASSWORD"));
		}
		// The directory depends only on jobId, so a resumed run of the same job finds the files
		// and leftovers of the earlier run.
		jobDirectory = new File(AMBeanFactory.mainPath + "file_archive" + File.separator + "migration", "job_" + jobId);
		// exists() is checked first because mkdirs() also returns false for a directory that is
		// already there.
		if (!jobDirectory.exists() && !jobDirectory.mkdirs()) {
			throw new IOException("Could not create the migration directory " + jobDirectory.getAbsolutePath());
		}
	}

	/**
	 * Writes the tables of the legacy store, with their schema and row count, to a CSV file in the
	 * CSV location (a folder, or the file itself when it ends with .csv).
	 */
	public void GenerateTableListInCSV() throws Exception {
		log("Collecting the tables of the File Archive 5.3 repository " + legacyFASRepId);
		// Must run before getAlltables, which reads what populateMetadata recorded.
		migrationUtil.populateMetadata();
		// Table name to schema; the TreeMap writes the rows in table name order.
		Map<String, String> tableSchemaMap = new TreeMap<String, String>(migrationUtil.getAlltables());

		File csv = getCSVFile();
		PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csv),
				"UTF-8")));
		long totalRows = 0;
		try {
			// getTablesToMigrate reads this file back with the schema in column 1 and the table in
			// column 2. It skips the header by its TABLE_NAME value and ignores ROW_COUNT, so rows
			// can simply be deleted to trim the list.
			writer.println("SCHEMA_NAME,TABLE_NAME,ROW_COUNT");
			for (Map.Entry<String, String> entry : tableSchemaMap.entrySet()) {
				// One COUNT(*) query on a new connection per table; the total is only for the
				// closing log line.
				long rowCount = getLegacyRowCount(entry.getValue(), entry.getKey());
				totalRows += rowCount;
				// csvValue quotes names holding commas, quotes or line breaks; unquote undoes this
				// when the file comes back.
				writer.println(csvValue(entry.getValue()) + "," + csvValue(entry.getKey()) + "," + rowCount);
			}
		} finally {
			writer.close();
		}
		log(tableSchemaMap.size() + " tables (" + totalRows + " rows) written to " + csv.getAbsolutePath());
	}

	/**
	 * Records the column details of the legacy store and creates its schemas and tables in the new
	 * store; tables already there are left as they are.
	 */
	public void metadataMigration() throws Exception {
		log("Metadata migration from repository " + legacyFASRepId + " to repository " + newFASRepId + " started");
		// true when the column details were recorded now, false when an earlier run had already
		// recorded them; either way the metadata is ready for the steps below.
		if (migrationUtil.populateMetadata()) {
			log("Column details of the File Archive 5.3 tables recorded");
		} else {
			log("Column details of the File Archive 5.3 tables already recorded");
		}
		// Table name to schema, keyed by table name alone.
		Map<String, String> tableSchemaMap = migrationUtil.getAlltables();
		List<String> schemaList = new ArrayList<String>();
		// schemaList starts empty and is filled by getAllTables, which also returns the tables by
		// id.
		Map<Integer, String> tableMap = migrationUtil.getAllTables(tableSchemaMap, schemaList);
		// Copied for each table below, so whatever getColumnDetails does with the beans stays with
		// that table.
		List<ColumnBean> metaFields = migrationUtil.getMetaFieldsFromLegacyFAS();

		// The connection name and the archive area are both the SM_ARCHIVE_NAME attribute.
		String connectionName = destAttrs.get("SM_ARCHIVE_NAME");
		String archiveArea = destAttrs.get("SM_ARCHIVE_NAME");
		String user = destAttrs.get("SSA_ARCHIVE_USER");
		String password = sandPassword;
		SandCLI sandCLI = new SandCLI(connectionName, archiveArea, user, password, archiveArea);
		// Holds the DDL files and the tool outputs of the existence checks.
		File ddlDirectory = new File(jobDirectory, "DDL");
		ddlDirectory.mkdirs();

		// The schema and domain DDL goes only into the first file, so schemas and meta-field
		// domains exist before any table that uses them.
		StringBuilder schemaScript = new StringBuilder();
		for (String schema : schemaList) {
			schemaScript.append(getSchemaScript(sandCLI, schema, archiveArea, ddlDirectory));
		}

		List<String> tableScripts = new ArrayList<String>();
		int skipped = 0;
		for (String tableName : tableMap.values()) {
			String schema = tableSchemaMap.get(tableName);
			// fileName turns the schema.table name into a legal file name for the tool's output.
			RandomAccessFile existsOut = new RandomAccessFile(new File(ddlDirectory, fileName(schema + "." + tableName)
					+ "_exists.out"), "rw");
			boolean exists;
			try {
				exists = sandCLI.tableExists(tableName, schema, existsOut);
			} finally {
				existsOut.close();
			}
			// Tables already in the new store are not recreated, so a rerun only creates the
			// missing ones.
			if (exists) {
				skipped++;
				logger.info("Table " + schema + "." + tableName + " already exists in the archive area " + archiveArea);
				continue;
			}
			List<ColumnBean> columns = migrationUtil.getColumnDetails(tableName, schema, copyColumns(metaFields));
			tableScripts.add(getCreateTableScript(schema, tableName, columns));
		}
		if (skipped > 0) {
			log(skipped + " tables already exist in the archive area " + archiveArea);
		}

		// Falls back again because tablesPerDDLFile is 0 when a different initialize overload
		// prepared this bean.
		int perFile = tablesPerDDLFile > 0 ? tablesPerDDLFile : DEFAULT_TABLES_PER_DDL;
		int fileNumber = 0;
		// Example: 250 table scripts at 100 per file give start 0, 100 and 200, so metadata_1 to
		// metadata_3 hold 100, 100 and 50 tables. With no tables but a schema script the loop runs
		// once for start 0; with neither it writes no file.
		for (int start = 0; start < tableScripts.size() || (start == 0 && schemaScript.length() > 0); start += perFile) {
			fileNumber++;
			File ddlFile = new File(ddlDirectory, "metadata_" + fileNumber + ".ddl");
			StringBuilder ddl = new StringBuilder();
			if (start == 0) {
				ddl.append(schemaScript);
			}
			int end = Math.min(start + perFile, tableScripts.size());
			for (String script : tableScripts.subList(Math.min(start, end), end)) {
				ddl.append(script);
			}
			writeFile(ddlFile, ddl.toString());
			log("Creating the tables of " + ddlFile.getName() + " (" + (end - Math.min(start, end)) + " tables)");
			// A failing file throws and stops the later files. Tables from earlier files stay
			// created, and a rerun skips them.
			loadDDL(connectionName, archiveArea, user, password, ddlFile);
		}
		log("Metadata migration completed: " + tableScripts.size() + " tables created in the archive area "
				+ archiveArea);
	}

	/**
	 * Copies the rows of the tables (all, the TABLENAME table or the tables of the CSV file) from
	 * the legacy store into the new one, THREADCOUNT tables at a time.
	 */
	public void migrate() throws Exception {
		log("Data migration from repository " + legacyFASRepId + " to repository " + newFASRepId + " started");
		migrationUtil.populateMetadata();
		// Ordered table name to schema; an unknown requested table throws before any step status
		// is written.
		final Map<String, String> tables = getTablesToMigrate();
		final List<ColumnBean> metaFields = migrationUtil.getMetaFieldsFromLegacyFAS();
		log(tables.size() + " tables to migrate with " + threadCount + " threads");

		// Registers a Not Started MIGRATION row for each table not yet recorded, with its position
		// as display order. On a resume the existing rows are kept, but the counter still advances
		// so new tables take their own position.
		int order = 0;
		for (Map.Entry<String, String> entry : tables.entrySet()) {
			String statusTable = entry.getValue() + "." + entry.getKey();
			if (getStepStatus(statusTable, STEP_MIGRATION) == null) {
				addStepStatus(statusTable, STEP_MIGRATION, STATUS_NOT_STARTED, 0, 0, 0, ++order);
			} else {
				++order;
			}
		}

		// Example: 10 threads and 3 tables give a pool of 3; an empty table list still gives 1,
		// which the pool requires.
		ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, Math.min(threadCount, tables.size())));
		Map<String, Future<Boolean>> results = new LinkedHashMap<String, Future<Boolean>>();
		try {
			for (final Map.Entry<String, String> entry : tables.entrySet()) {
				// Keyed by schema.table; the LinkedHashMap keeps submission order, so results are
				// checked in table order.
				results.put(entry.getValue() + "." + entry.getKey(), executor.submit(new Callable<Boolean>() {
					@Override
					public Boolean call() {
						// migrateTable catches every Throwable and returns false, so a failing
						// table does not stop the others, and get() below sees false rather than
						// an exception.
						return migrateTable(entry.getValue(), entry.getKey(), metaFields);
					}
				}));
			}
		} finally {
			// shutdown only stops new submissions; the tables already submitted still run, and
			// get() below waits for each.
			executor.shutdown();
		}
		List<String> failedTables = new ArrayList<String>();
		for (Map.Entry<String, Future<Boolean>> result : results.entrySet()) {
			if (!result.getValue().get().booleanValue()) {
				failedTables.add(result.getKey());
			}
		}

		// The report is written even when some tables failed, before the exception below.
		if (rowCountReportRequired) {
			writeRowCountReport(tables);
		}
		// Throwing here leaves definitions and the legacy repository unchanged until every table
		// has migrated; a resumed job skips the completed tables.
		if (!failedTables.isEmpty()) {
			throw new Exception("The migration of the following tables failed: " + failedTables
					+ ". Resume the job to migrate the rest of their data.");
		}

		ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");
		// The repository changes depend on the job-wide check of ILMMetadataDAO, not only on the
		// tables of this run.
		if (ilmMetadataDAO.isAllTablesMigrated(String.valueOf(jobId))) {
			if (updateDef) {
				// Parameters: the new repository id, then the legacy id the definitions are moved
				// away from.
				int count = amJdbcTemplate.update(UPDATE_DEFINITION_TARGET_REPOSITORY, homePlatformId, new Object[] {
						Integer.valueOf(newFASRepId), Integer.valueOf(legacyFASRepId) });
				log(count + " definitions changed from repository " + legacyFASRepId + " to repository " + newFASRepId);
			}
			if (deleteLegacyFASRepo) {
				amJdbcTemplate.update(DELETE_REPOSITORY_ATTRIBUTE_VALUES, homePlatformId,
						new Object[] { Integer.valueOf(legacyFASRepId) });
				amJdbcTemplate.update(DELETE_REPOSITORY, homePlatformId, new Object[] { Integer.valueOf(legacyFASRepId) });
				log("File Archive 5.3 repository " + legacyFASRepId + " deleted");
			}
		}
		log("Data migration completed: " + tables.size() + " tables migrated");
	}

	/**
	 * Migrates one table; partition groups already registered by an earlier run of the job are
	 * skipped.
	 *
	 * @return false when the table failed (its status says so)
	 */
	private boolean migrateTable(String schema, String tableName, List<ColumnBean> metaFields) {
		String statusTable = schema + "." + tableName;
		long rowCount = 0;
		int totalPartitions = 0;
		try {
			// A table completed by an earlier run of the job is not touched again.
			if (STATUS_COMPLETED.equals(getStepStatus(statusTable, STEP_MIGRATION))) {
				log("Table " + statusTable + " already migrated");
				return true;
			}
			// Recorded with the IN PROGRESS status so the status page can show the table's size.
			rowCount = getLegacyRowCount(schema, tableName);
			List<String> partitions = migrationUtil.getTablePartitionIds(schema, tableName);
			totalPartitions = partitions.size();
			updateStepStatus(statusTable, STEP_MIGRATION, STATUS_IN_PROGRESS, rowCount, totalPartitions);
			log("Migrating table " + statusTable + ": " + rowCount + " rows in " + totalPartitions + " partitions");

			List<ColumnBean> columns = migrationUtil.getColumnDetails(tableName, schema, copyColumns(metaFields));
			// selects[0] reads the row values and selects[1] reads the partition id followed by
			// the exotic columns. Both must end inside a WHERE on alias A, since
			// getPartitionFilter appends " AND A.npa_partition_id IN (...)".
			String[] selects = migrationUtil.getSelectStmt(tableName, schema, columns);
			boolean hasExotic = false;
			for (ColumnBean column : columns) {
				if (migrationUtil.isExotic(column)) {
					hasExotic = true;
				}
			}
			// the new store's names and types of the same columns, in the same order
			List<ColumnBean> sandColumns = copyColumns(columns);
			Map<String, String> sandTypes = migrationUtil.sandDataTypeConversion(tableName, sandColumns);

			// Example: 25 partitions with a group size of 10 give groups of 10, 10 and 5
			// partitions, as views of the partition list.
			List<List<String>> groups = new ArrayList<List<String>>();
			for (int start = 0; start < partitions.size(); start += partitionGroupSize) {
				groups.add(partitions.subList(start, Math.min(start + partitionGroupSize, partitions.size())));
			}
			// Groups already registered are counted from the status rows, and the loop starts
			// after them.
			int done = alignStepStatus(statusTable, groups);
			if (done > 0) {
				log("Table " + statusTable + ": resuming after " + done + " partition groups");
			}
			// Table id for loadNDLFile; getMetaTableId gives 0 when the lookup fails.
			Map<String, String> tableNameIdMap = new HashMap<String, String>();
			tableNameIdMap.put(tableName, String.valueOf(getMetaTableId(schema, tableName)));

			// groupNo is 0-based here, while the file names and messages use groupNo + 1.
			for (int groupNo = done; groupNo < groups.size(); groupNo++) {
				migratePartitionGroup(schema, tableName, groupNo + 1, groups.get(groupNo), selects, hasExotic, columns,
						sandColumns, sandTypes, tableNameIdMap, totalPartitions, rowCount);
			}
			updateStepStatus(statusTable, STEP_MIGRATION, STATUS_COMPLETED, rowCount, totalPartitions);
			log("Table " + statusTable + " migrated");
			return true;
		} catch (Throwable t) {
			logger.error("Migration of table " + statusTable + " failed", t);
			log("Migration of table " + statusTable + " failed: " + t.getMessage());
			// A failing status update is only logged, so the table's false result still reaches
			// migrate.
			try {
				updateStepStatus(statusTable, STEP_MIGRATION, STATUS_FAILED, rowCount, totalPartitions);
			} catch (Exception e) {
				logger.error("Could not record the failure of table " + statusTable, e);
			}
			return false;
		}
	}

	private void migratePartitionGroup(String schema, String tableName, int groupNo, List<String> partitions,
			String[] selects, boolean hasExotic, List<ColumnBean> columns, List<ColumnBean> sandColumns,
			Map<String, String> sandTypes, Map<String, String> tableNameIdMap, int totalPartitions, long rowCount)
			throws Exception {
		String statusTable = schema + "." + tableName;
		// Example: job 42, schema SALES, table ORDERS, group 3 give 42_SALES_ORDERS_3 for the
		// directory and all of the group's files.
		String baseName = jobId + "_" + fileName(schema) + "_" + fileName(tableName) + "_" + groupNo;
		File groupDirectory = new File(jobDirectory, baseName);
		// Removes what a run cut short left behind, so old BCP or .DAT files cannot be loaded with
		// the new ones.
		if (groupDirectory.exists()) {
			FileUtils.deleteDirectory(groupDirectory);
		}
		groupDirectory.mkdirs();
		String partitionFilter = getPartitionFilter(partitions);

		// Extracting: legacy store -> BCP file, large values -> external files
		File bcpFile = new File(groupDirectory, baseName + ".bcp");
		long rows = extract(selects[0] + partitionFilter, bcpFile);
		if (hasExotic) {
			extractExoticValues(selects[1] + partitionFilter, groupDirectory, columns, sandColumns, sandTypes);
		}
		// The group row stores the rows extracted, the table's partition count and the group's
		// partition count, with display order 0.
		addStepStatus(statusTable, STEP_EXTRACTING, STATUS_COMPLETED, rows, totalPartitions, partitions.size(), 0);

		// Loading: BCP file -> data file of the new store
		String connectionName = destAttrs.get("SM_ARCHIVE_NAME");
		String archiveArea = destAttrs.get("SM_ARCHIVE_NAME");
		String user = destAttrs.get("SSA_ARCHIVE_USER");
		String password = sandPassword;
		// SSA_SCT_DIRECTORY when set, else the SCT folder of the job directory.
		File sctDirectory = destAttrs.get("SSA_SCT_DIRECTORY") != null ? new File(destAttrs.get("SSA_SCT_DIRECTORY"))
				: new File(jobDirectory, "SCT");
		sctDirectory.mkdirs();
		File sctFile = new File(sctDirectory, baseName + ".sct");
		// An old data file is deleted only in the job's own SCT folder; in a configured folder any
		// file of that name is left alone.
		if (destAttrs.get("SSA_SCT_DIRECTORY") == null) {
			FileUtils.deleteQuietly(sctFile);
		}
		File ndlFile = new File(groupDirectory, baseName + ".ndl");
		// The NDL file points the loader at the BCP file and the target data file, with the new
		// store's columns and the separators extract used.
		new NDLFileCreator().createNDLFile(schema, tableName, ndlFile.getAbsolutePath(), bcpFile.getAbsolutePath(),
				sctFile.getAbsolutePath(), sandColumns, COLUMN_SEPARATOR, ROW_SEPARATOR);
		SandCLI sandCLI = new SandCLI();
		// A false result throws, which marks the table Failed in migrateTable.
		boolean loaded = sandCLI.loadNDLFile(connectionName, archiveArea, user, password,
				groupDirectory.getAbsolutePath(), ndlFile.getAbsolutePath(), tableName, tableNameIdMap);
		if (!loaded) {
			throw new Exception("Loading partition group " + groupNo + " of table " + statusTable + " failed");
		}
		addStepStatus(statusTable, STEP_LOADING, STATUS_COMPLETED, rows, totalPartitions, partitions.size(), 0);

		// Registering: data file -> archive area (through the external storage when there is one)
		List<String> sctFiles = new ArrayList<String>();
		Map<String, String> extStorageAttrMap = new HashMap<String, String>();
		extStorageAttrMap.put("STORAGE_TYPE", destAttrs.get("STORAGE_TYPE"));
		extStorageAttrMap.put("POOL_ADDR", destAttrs.get("POOL_ADDR"));
		extStorageAttrMap.put("HCP_AUTH_TOKEN", destAttrs.get("HCP_AUTH_TOKEN"));
		extStorageAttrMap.put("EVSERVER", destAttrs.get("EVSERVER"));
		extStorageAttrMap.put("COMMAND", destAttrs.get("COMMAND"));
		extStorageAttrMap.put("CONNECTIONNAME", connectionName);
		// A null command means no external storage, and the local data file is registered.
		String command = migrationUtil.getRemoteStorageCommand(extStorageAttrMap);
		if (command != null) {
			RandomAccessFile importOut = new RandomAccessFile(new File(groupDirectory, baseName + "_import.out"), "rw");
			List<String> importOutput;
			try {
				// The registration entry is built from the import output, so that output is
				// checked for errors first.
				importOutput = sandCLI.importSCTToExtStorage(sctFile.getAbsolutePath(), command, importOut);
			} finally {
				importOut.close();
			}
			checkOutput(importOutput, "Moving the data file " + sctFile.getName() + " to the external storage failed");
			sctFiles.add(migrationUtil.getRemoteStorageRegFileCommand(command, extStorageAttrMap.get("STORAGE_TYPE"),
					importOutput));
		} else {
			sctFiles.add(sctFile.getAbsolutePath());
		}
		RandomAccessFile regOut = new RandomAccessFile(new File(groupDirectory, baseName + "_reg.out"), "rw");
		List<String> regOutput;
		try {
			regOutput = SandCLI.regSCTFile(destAttrs.get("SSA_HOST"), destAttrs.get("SSA_PORT"), user, password,
					sctFiles, regOut, archiveArea);
		} finally {
			regOut.close();
		}
		checkOutput(regOutput, "Registering the data file " + sctFile.getName() + " failed");
		// Only this row makes the group count as done on a resume; a failure anywhere before it
		// leaves no Registering row, so the whole group is run again.
		addStepStatus(statusTable, STEP_REGISTERING, STATUS_COMPLETED, rows, totalPartitions, partitions.size(), 0);
		logger.info("Table " + statusTable + ": partition group " + groupNo + " (" + rows + " rows) migrated");

		// Removes the local data file only after it was moved to external storage and only from
		// the job's own folder; a locally registered file is kept.
		if (command != null && destAttrs.get("SSA_SCT_DIRECTORY") == null) {
			FileUtils.deleteQuietly(sctFile);
		}
		// Removed only after success; after a failure the group directory stays until the next run
		// deletes it at the start of the group.
		FileUtils.deleteDirectory(groupDirectory);
	}

	/**
	 * Runs the select of a partition group on the legacy store and writes its rows to a BCP file.
	 *
	 * @return the number of rows written
	 */
	private long extract(String query, File bcpFile) throws Exception {
		Connection conn = migrationUtil.getConnection(legacyFASRepId);
		Statement stmt = null;
		ResultSet rs = null;
		// Opened before the try so the finally always has a stream to close; the connection is
		// closed there too.
		OutputStream os = new BufferedOutputStream(new FileOutputStream(bcpFile));
		long rows = 0;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			int columnCount = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				for (int i = 1; i <= columnCount; i++) {
					// The separator goes between values, not before the first or after the last.
					if (i > 1) {
						migrationUtil.write(os, COLUMN_SEPARATOR);
					}
					String value = rs.getString(i);
					// A null value writes nothing, so null and empty look the same between two
					// separators.
					if (value != null) {
						os.write(value.getBytes("UTF-8"));
					}
				}
				// Every row, the last included, ends with ROW_SEPARATOR.
				migrationUtil.writeln(os, ROW_SEPARATOR);
				rows++;
			}
		} finally {
			os.close();
			migrationUtil.closeDbConnections(rs, stmt, conn);
		}
		return rows;
	}

	/**
	 * Writes the large (exotic) values of a partition group to the external files that the BCP
	 * file names: ./&lt;partition&gt;&lt;column&gt;&lt;row number&gt;.DAT.
	 */
	private void extractExoticValues(String query, File groupDirectory, List<ColumnBean> columns,
			List<ColumnBean> sandColumns, Map<String, String> sandTypes) throws Exception {
		// Exotic columns are found by position in columns, and their type is looked up in
		// sandTypes under the new name at the same position.
		List<String> exoticColumns = new ArrayList<String>();
		List<String> exoticTypes = new ArrayList<String>();
		for (int i = 0; i < columns.size(); i++) {
			if (migrationUtil.isExotic(columns.get(i))) {
				exoticColumns.add(columns.get(i).getColumnName());
				exoticTypes.add(sandTypes.get(sandColumns.get(i).getColumnName()));
			}
		}
		Connection conn = migrationUtil.getConnection(legacyFASRepId);
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			// Counts from 1 within this query; the .DAT name must match what the BCP file refers
			// to for that row.
			long rowNum = 0;
			while (rs.next()) {
				rowNum++;
				// Column 1 is the partition id, so exotic column i is read from result column i +
				// 2.
				String partition = rs.getString(1);
				for (int i = 0; i < exoticColumns.size(); i++) {
					String type = exoticTypes.get(i);
					byte[] data;
					// BLOB values are read as bytes; every other type is read as text and written
					// as UTF-8.
					if ("BLOB".equals(type)) {
						data = rs.getBytes(i + 2);
					} else {
						String value = rs.getString(i + 2);
						data = value == null ? null : value.getBytes("UTF-8");
					}
					if (data != null) {
						// Example: partition P7, column DOC, row 12 give P7DOC12.DAT; a null value
						// writes no file.
						File file = new File(groupDirectory, partition + exoticColumns.get(i) + rowNum + ".DAT");
						migrationUtil.createExternalFile(file.getAbsolutePath(), type, data);
					}
				}
			}
		} finally {
			migrationUtil.closeDbConnections(rs, stmt, conn);
		}
	}

	/**
	 * Makes the Extracting and Loading records of a table agree with its registered partition
	 * groups, so that a group cut short by an earlier run is counted once when it is redone.
	 *
	 * @return the number of partition groups already registered
	 */
	private int alignStepStatus(String statusTable, List<List<String>> groups) {
		// Example: 5 groups with 2 Registering rows and 3 Extracting rows, after group 3 failed
		// once extracted, give done = 2. The Extracting rows are replaced by 2 rows, the 2 Loading
		// rows stay, and redoing group 3 makes all three counts 3.
		int done = Math.min(countSteps(statusTable, STEP_REGISTERING), groups.size());
		for (String step : new String[] { STEP_EXTRACTING, STEP_LOADING }) {
			if (countSteps(statusTable, step) != done) {
				// The re-added rows carry 0 rows and 0 total partitions, keeping only each group's
				// partition count.
				amJdbcTemplate.update(MigrationUtil.DELETE_MIGRATION_STEP_STATUS, homePlatformId, new Object[] { jobId,
						statusTable, step });
				for (int i = 0; i < done; i++) {
					addStepStatus(statusTable, step, STATUS_COMPLETED, 0, 0, groups.get(i).size(), 0);
				}
			}
		}
		return done;
	}

	private String getSchemaScript(SandCLI sandCLI, String schema, String archiveArea, File ddlDirectory)
			throws Exception {
		StringBuilder script = new StringBuilder();
		RandomAccessFile outFile = new RandomAccessFile(new File(ddlDirectory, fileName(schema) + "_schemaExists.out"),
				"rw");
		boolean schemaExists;
		try {
			schemaExists = sandCLI.schemaExists(schema, outFile);
		} finally {
			outFile.close();
		}
		// When the schema is new, every meta-field domain is created without asking; otherwise
		// each is checked and only missing ones are created.
		if (!schemaExists) {
			script.append("CREATE SCHEMA ").append(quote(schema)).append(";\n");
		}
		for (String[] metaField : SAND_META_FIELDS) {
			String domain = "D_" + metaField[0];
			if (!schemaExists || !sandCLI.domainExists(domain, archiveArea, schema)) {
				script.append("CREATE DOMAIN ").append(quote(schema)).append(".").append(quote(domain)).append(" ")
						.append(metaField[1]).append(";\n");
			}
		}
		return script.toString();
	}

	/**
	 * DDL of one table of the new store: a domain per column, typed as the legacy column converted
	 * for the new store, and the meta fields every archived table carries.
	 */
	private String getCreateTableScript(String schema, String tableName, List<ColumnBean> columns) {
		List<ColumnBean> sandColumns = copyColumns(columns);
		// Types are keyed by the new column names of sandColumns.
		Map<String, String> sandTypes = migrationUtil.sandDataTypeConversion(tableName, sandColumns);
		StringBuilder domains = new StringBuilder();
		StringBuilder table = new StringBuilder();
		table.append("CREATE TABLE ").append(quote(schema)).append(".").append(quote(tableName)).append(" (\n");
		Set<String> columnNames = new LinkedHashSet<String>();
		for (ColumnBean column : sandColumns) {
			// Meta fields are skipped here because the loop below adds them, and a name repeated
			// after conversion gets only its first column.
			if (migrationUtil.isMetaField(column) || !columnNames.add(column.getColumnName())) {
				continue;
			}
			// One domain per column, named D_<table>_<column> in the table's schema.
			String domain = quote(schema) + "." + quote("D_" + tableName + "_" + column.getColumnName());
			domains.append("CREATE DOMAIN ").append(domain).append(" ").append(sandTypes.get(column.getColumnName()))
					.append(";\n");
			table.append(quote(column.getColumnName())).append(" ").append(domain).append(",\n");
		}
		for (int i = 0; i < SAND_META_FIELDS.length; i++) {
			table.append(quote(SAND_META_FIELDS[i][0])).append(" ").append(quote(schema)).append(".")
					.append(quote("D_" + SAND_META_FIELDS[i][0])).append(" METAFIELD");
			// A comma follows every meta field but the last.
			table.append(i < SAND_META_FIELDS.length - 1 ? " ,\n" : "\n");
		}
		table.append(");\n");
		// The domains come before the CREATE TABLE that uses them.
		return domains.append(table).append("\n").toString();
	}

	private void loadDDL(String connectionName, String archiveArea, String user, String password, File ddlFile)
			throws Exception {
		// Example: metadata_2.ddl writes metadata_2.out. The old file is deleted because
		// RandomAccessFile in "rw" mode overwrites from the start without truncating, so a shorter
		// output would keep the tail of the earlier one.
		File outFile = new File(ddlFile.getParentFile(), ddlFile.getName().replace(".ddl", ".out"));
		if (outFile.exists()) {
			outFile.delete();
		}
		RandomAccessFile out = new RandomAccessFile(outFile, "rw");
		List<String> output;
		try {
			output = SandCLI.loadMetadataddl(connectionName, archiveArea, user, password, ddlFile, out);
		} finally {
			out.close();
		}
		// No output is taken as success.
		if (output == null) {
			return;
		}
		for (int i = 0; i < output.size(); i++) {
			String line = output.get(i);
			if (line.contains("Invalid column definition - invalid data type")) {
				// The two lines after the message are read as the table and column names for the
				// error text.
				String table = i + 1 < output.size() ? output.get(i + 1) : "";
				String column = i + 2 < output.size() ? output.get(i + 2) : "";
				throw new Exception("The table " + table + " includes an unsupported File Archive Service datatype "
						+ "definition for column " + column.toUpperCase() + ". Check " + outFile.getAbsolutePath());
			}
			if (line.contains("Error state HY000")) {
				throw new Exception("An error occurred while creating tables. Check the following file for more "
						+ "information: " + outFile.getAbsolutePath());
			}
		}
	}

	/**
	 * The tables to migrate, table name -> schema: the TABLENAME table(s) (schema.table, comma
	 * separated), else the tables of the CSV file, else every table of the legacy store.
	 */
	private Map<String, String> getTablesToMigrate() throws Exception {
		Map<String, String> allTables = migrationUtil.getAlltables();
		List<String[]> requested = new ArrayList<String[]>();
		// Example: "SALES.ORDERS, ITEMS" gives SALES/ORDERS and ITEMS with no schema. The last dot
		// splits, and a leading dot (position 0) counts as no schema.
		if (tableNameWithSchema != null && tableNameWithSchema.trim().length() > 0) {
			for (String name : tableNameWithSchema.split(",")) {
				name = name.trim();
				if (name.length() == 0) {
					continue;
				}
				int dot = name.lastIndexOf('.');
				requested.add(dot > 0 ? new String[] { name.substring(0, dot), name.substring(dot + 1) } : new String[] {
						null, name });
			}
		} else if (csvFile != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(csvFile), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Limit -1 keeps empty trailing values; blank lines, lines with fewer than two
					// values and the header row are skipped.
					String[] values = line.split(",", -1);
					if (line.trim().length() == 0 || values.length < 2
							|| "TABLE_NAME".equalsIgnoreCase(unquote(values[1]))) {
						continue;
					}
					requested.add(new String[] { unquote(values[0]), unquote(values[1]) });
				}
			} finally {
				reader.close();
			}
		} else {
			// Without a name or file, every legacy table in table name order.
			return new LinkedHashMap<String, String>(new TreeMap<String, String>(allTables));
		}
		Map<String, String> tables = new LinkedHashMap<String, String>();
		for (String[] table : requested) {
			String schema = allTables.get(table[1]);
			// A table must exist in the legacy store, and a given schema must match its schema,
			// ignoring case; otherwise the job stops before any table is migrated.
			if (schema == null || (table[0] != null && table[0].length() > 0 && !table[0].equalsIgnoreCase(schema))) {
				throw new Exception("The table " + (table[0] != null ? table[0] + "." : "") + table[1]
						+ " is not in the File Archive 5.3 repository " + legacyFASRepId);
			}
			// The schema stored is the legacy store's own, and a table listed twice ends up as one
			// entry.
			tables.put(table[1], schema);
		}
		return tables;
	}

	private void writeRowCountReport(Map<String, String> tables) throws Exception {
		File report = new File(jobDirectory, "RowCountReport_" + jobId + ".csv");
		PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(report),
				"UTF-8")));
		int mismatches = 0;
		try {
			writer.println("SCHEMA_NAME,TABLE_NAME,FAS53X_ROWCOUNT,FAS_ROWCOUNT,STATUS");
			for (Map.Entry<String, String> entry : tables.entrySet()) {
				String schema = entry.getValue();
				String table = entry.getKey();
				RowCountBean rowCountBean;
				try {
					// A failed count writes an error row and counts as a mismatch instead of
					// stopping the report.
					rowCountBean = migrationUtil.getRowCountBeans(legacyFASRepId, schema, table, amJdbcTemplate);
				} catch (Exception e) {
					logger.error("Row count of " + schema + "." + table + " failed", e);
					writer.println(csvValue(schema) + "," + csvValue(table) + ",,," + csvValue("Error: " + e.getMessage()));
					mismatches++;
					continue;
				}
				boolean match = rowCountBean.getLegacyFASRowCount() == rowCountBean.getNewFASRowCount();
				if (!match) {
					mismatches++;
				}
				writer.println(csvValue(schema) + "," + csvValue(table) + "," + rowCountBean.getLegacyFASRowCount() + ","
						+ rowCountBean.getNewFASRowCount() + "," + (match ? "MATCH" : "MISMATCH"));
				log("Row count of " + schema + "." + table + ": FAS 5.3 " + rowCountBean.getLegacyFASRowCount()
						+ ", FAS " + rowCountBean.getNewFASRowCount());
			}
		} finally {
			writer.close();
		}
		log("Row count report written to " + report.getAbsolutePath() + " (" + mismatches + " tables differ)");
	}

	private long getLegacyRowCount(String schema, String tableName) throws Exception {
		Connection conn = migrationUtil.getConnection(legacyFASRepId);
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT COUNT(*) FROM " + quote(schema) + "." + quote(tableName));
			// 0 when the count query returns no row.
			return rs.next() ? rs.getLong(1) : 0;
		} finally {
			migrationUtil.closeDbConnections(rs, stmt, conn);
		}
	}

	private int getMetaTableId(String schema, String tableName) {
		try {
			return migrationUtil.getMetaTableId("Y", tableName, schema);
		} catch (Exception e) {
			logger.debug("No meta table id for " + schema + "." + tableName + ": " + e.getMessage());
			// 0 stands for no id here; the lookup failure is only logged at debug level.
			return 0;
		}
	}

	private String getPartitionFilter(List<String> partitions) {
		StringBuilder filter = new StringBuilder(" AND A.npa_partition_id IN (");
		for (int i = 0; i < partitions.size(); i++) {
			if (i > 0) {
				filter.append(",");
			}
			// Example: P1 and P'2 give " AND A.npa_partition_id IN ('P1','P''2')", with single
			// quotes doubled.
			filter.append("'").append(partitions.get(i).replace("'", "''")).append("'");
		}
		return filter.append(")").toString();
	}

	private void checkOutput(List<String> output, String message) throws Exception {
		if (output == null) {
			return;
		}
		for (String line : output) {
			// Throws on the first line SandCLI reports as an error; null output or null lines
			// pass.
			if (line != null && SandCLI.isLogContainsError(line)) {
				throw new Exception(message + ": " + line);
			}
		}
	}

	private File getCSVFile() throws IOException {
		String location = csvLocation;
		if (location == null || location.trim().length() == 0) {
			location = jobDirectory.getAbsolutePath();
		}
		File csv = new File(location.trim());
		if (!csv.getName().toLowerCase().endsWith(".csv")) {
			// Example: no location gives <job dir>/FAS53_TableList_<legacy id>_<job id>.csv, while
			// /tmp/list.csv is used as the file itself.
			csv = new File(csv, "FAS53_TableList_" + legacyFASRepId + "_" + jobId + ".csv");
		}
		if (csv.getParentFile() != null && !csv.getParentFile().exists() && !csv.getParentFile().mkdirs()) {
			throw new IOException("Could not create the folder " + csv.getParentFile().getAbsolutePath());
		}
		return csv;
	}

	// XA_MIGRATION_STEP_STATUS

	private void addStepStatus(String table, String step, String status, long rowCount, int totalPartitions,
			int partitionGroupSize, int displayOrder) {
		// Parameters in statement order: job, table, step, status, rows, total partitions, group
		// partition count, display order.
		amJdbcTemplate.update(MigrationUtil.ADD_MIGRATION_STEP_STATUS, homePlatformId, new Object[] { jobId, table,
				step, status, Long.valueOf(rowCount), Integer.valueOf(totalPartitions),
				Integer.valueOf(partitionGroupSize), Integer.valueOf(displayOrder) });
	}

	private void updateStepStatus(String table, String step, String status, long rowCount, int totalPartitions) {
		amJdbcTemplate.update(MigrationUtil.UPDATE_MIGRATION_STEP_STATUS, homePlatformId, new Object[] { status,
				Long.valueOf(rowCount), Integer.valueOf(totalPartitions), jobId, table, step });
	}

	@SuppressWarnings("unchecked")
	private String getStepStatus(String table, String step) {
		// Status of the first matching row, or null when the step was never recorded.
		List<String> statuses = amJdbcTemplate.query(MigrationUtil.GET_MIGRATION_STEP_STATUS, homePlatformId,
				new Object[] { jobId, table, step }, new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return rs.getString("STATUS");
					}
				});
		return statuses.isEmpty() ? null : statuses.get(0);
	}

	private int countSteps(String table, String step) {
		// Counts only the rows whose status is Completed.
		return amJdbcTemplate.queryForInt(MigrationUtil.COUNT_MIGRATION_STEP, homePlatformId, new Object[] { jobId,
				table, step, STATUS_COMPLETED });
	}

	// helpers

	private List<ColumnBean> copyColumns(List<ColumnBean> columns) {
		List<ColumnBean> copies = new ArrayList<ColumnBean>(columns.size());
		for (ColumnBean column : columns) {
			try {
				copies.add(column.clone());
			} catch (CloneNotSupportedException e) {
				// ColumnBean is expected to support clone; if it does not, this becomes an
				// unchecked failure.
				throw new IllegalStateException(e);
			}
		}
		return copies;
	}

	private void log(String message) {
		logger.info(message);
		// Also goes to the job step's log when a job step is known, so the messages appear on the
		// job's page.
		if (jobStepId != null) {
			AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");
			logAdvice.message(jobStepId.intValue(), message);
		}
	}

	private void writeFile(File file, String text) throws IOException {
		OutputStream os = new FileOutputStream(file);
		try {
			migrationUtil.write(os, text);
		} finally {
			os.close();
		}
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private static String fileName(String name) {
		// Example: "SALES/ORD ERS" gives SALES_ORD_ERS, and null gives "null".
		return name == null ? "null" : name.replaceAll("[^A-Za-z0-9_.-]", "_");
	}

	private static String csvValue(String value) {
		if (value == null) {
			return "";
		}
		// Example: a,b becomes "a,b" and say "hi" becomes "say ""hi""".
		if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
			return "\"" + value.replace("\"", "\"\"") + "\"";
		}
		return value;
	}

	private static String unquote(String value) {
		String v = value.trim();
		// Reverses csvValue for one value: strips surrounding quotes and turns doubled quotes back
		// into one.
		if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
			v = v.substring(1, v.length() - 1).replace("\"\"", "\"");
		}
		return v;
	}

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	public int getPartitionGroupSize() {
		return partitionGroupSize;
	}

	public void setPartitionGroupSize(int partitionGroupSize) {
		// Zero or negative sizes become 1, so the grouping loop always advances.
		this.partitionGroupSize = partitionGroupSize > 0 ? partitionGroupSize : 1;
	}
}
