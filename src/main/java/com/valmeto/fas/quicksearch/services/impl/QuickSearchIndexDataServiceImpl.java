/*
 * Builds a quick-search index over the archived tables of one file archive repository and spreads
 * the tables across a pool of worker threads. execute reads the repository, table and entity ids
 * from the job parameters, chooses the tables, and loads them into a static pending map through
 * getSchemaTable. Each QuickSearchIndexThread opens its own connection, keeps taking one table at
 * a time from that shared map through the same synchronized method, selects the configured index
 * columns and passes one document per row to the shared processor. execute polls the threads' done
 * flags, turns their error and warning flags into an exception, and closes the index last.
 */
package com.valmeto.fas.quicksearch.services.impl;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.JobDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.Service;
import com.applimation.services.exception.CompletedWithWarningsException;
import com.applimation.util.StringUtil;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.quicksearch.IQuickSearchProcessor;
import com.valmeto.fas.quicksearch.QuickSearchProcessorFactory;
import com.valmeto.fas.quicksearch.dao.QuickSearchDAO;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchIndexDocument;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuickSearchIndexDataServiceImpl implements Service, FASConstants {
	private DbDataRepositoryBean homeBean;
	public static final String[] IGNORE_SCHEMAS = { "DBA", "DBO", "PUBLIC",
			"SDS_REPOSITORY", "SSA_SERVICE", "SYSTEM" };
	public static final ArrayList<String> ADDITIONAL_INDEX = new ArrayList<String>();

	/**
	 * One worker per available processor minus one: 4 processors give 3 threads, and 1 processor
	 * gives 0, which the static block raises to 1.
	 */
	private static int maxThreadCount = Runtime.getRuntime()
			.availableProcessors() - 1;
	/**
	 * Milliseconds that execute sleeps between checks of the worker done flags.
	 */
	private static long sleepTimeMillis = 1000;
	/**
	 * Object type recorded by insertIndexJobDetails for each table that yields rows.
	 */
	private static String OBJECT_TYPE_TABLE = "TABLE";

	static {
		// A non-blank system property replaces the processor-based default. The clamp below still
		// applies, so a value of 0 or less runs one thread.
		String threadCountInProps = System
				.getProperty("informia.maxActiveIndexThreads");
		if (threadCountInProps != null
				&& threadCountInProps.trim().length() > 0) {
			maxThreadCount = Integer.parseInt(threadCountInProps);
		}
		if (maxThreadCount < 1) {
			maxThreadCount = 1;
		}
		// Default sleepTime = 1 seconds
		if (System.getProperty("informia.ThreadManagerSleepTime") != null) {
			// Overrides the one-second polling interval. The value is trimmed before it is parsed.
			sleepTimeMillis = Integer.parseInt(System
					.getProperty("informia.ThreadManagerSleepTime").trim());
		}
	}

	/**
	 * This pendingTableList holds the schemaTables which are yet to be picked
	 * and processed by the threads.
	 * 
	 * @Key is position of the element in the overall list
	 */
	private static HashMap<Integer, TableBean> pendingTableList = new HashMap<Integer, TableBean>();

	/**
	 * This wipTableList holds the schemaTables which are being processed by the
	 * threads.
	 * 
	 * @Key is position of the element in the overall list
	 */
	private static HashMap<Integer, TableBean> wipTableList = new HashMap<Integer, TableBean>();

	/**
	 * Sets the FAS Home instance
	 * 
	 * @param home
	 *            FAS Home instance
	 */
	public void setAMHome(DbDataRepositoryBean home) {
		homeBean = home;
	}

	/**
	 * Runs one index job. The table queue is filled before any worker starts, so the workers see
	 * the full list from their first call. The method returns only after every worker has set its
	 * done flag.
	 */
	public void execute(Integer jobId, Integer jobStepId,
			Map<String, Object> parameters) throws Exception {
		int archiveJobId = 0;
		int userId = 0;
		int entityId =0;
		int tableId = 0;
		int fileArchiveRepId;

		// Set the params depend on the entityId and tableId
		if (parameters != null && parameters.size() > 0
				&& parameters.get("FILE_ARCHIVE_REP_ID") != null) {
			// FILE_ARCHIVE_REP_ID is required. USER_ID, ENTITY_ID and TABLE_ID stay 0 when absent,
			// and an empty string for the last two also leaves them 0. A non-numeric value throws
			// NumberFormatException.
			fileArchiveRepId = Integer.valueOf(parameters.get(
					"FILE_ARCHIVE_REP_ID").toString());
			if (parameters != null && parameters.size() > 0
					&& parameters.get("USER_ID") != null) {
				userId = Integer.valueOf(parameters.get("USER_ID").toString());
			}
			if (parameters != null && parameters.size() > 0
					&& parameters.get("ENTITY_ID") != null
					&& !parameters.get("ENTITY_ID").equals("")) {
				entityId = Integer.parseInt(parameters.get("ENTITY_ID").toString().trim());
			}
			if(parameters != null && parameters.size() > 0
					&& parameters.get("TABLE_ID") != null
					&& !parameters.get("TABLE_ID").equals("")){
				tableId = Integer.parseInt(parameters.get("TABLE_ID").toString().trim());
			}
		} else {
			throw new Exception("File Archive Connection is not available");
		}
		// The processor is opened once here and shared by every worker. The outer finally closes
		// it after all workers report done.
		IQuickSearchProcessor qsp = QuickSearchProcessorFactory.getInstance();
		qsp.initializeIndex();
		ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) (AMBeanFactory
				.get("ILMMetadataDAO"));
		DataRepositoryDAO repDAO = (DataRepositoryDAO) (AMBeanFactory
				.get("dataRepositoryDAO"));
		QuickSearchDAO quickSearchDAO = (QuickSearchDAO) (AMBeanFactory
				.get("quickSearchDAO"));
		JobDAO jobDAO = (JobDAO)(AMBeanFactory.get("jobDao"));
		// The job id from the previous index run for this repository, entity and table. A positive
		// value makes each worker add an APPLIMATION_JOB_ID filter, so only newer rows are read.
		int indexJobId = (quickSearchDAO.getIndexJobId(fileArchiveRepId,entityId,tableId));
		
		DataRepositoryDefBean dataRep = repDAO
				.getRepositoryDetails(fileArchiveRepId);
		int pfvId = dataRep.getPfvId();

		// The connection factory is looked up by the repository's platform id. The workers repeat
		// this lookup for their own connections.
		FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory
				.get("FASConnectionFactory", dataRep.getPlatformId());

		Connection conn = null;
		ResultSet rsTables = null;
		ResultSet rsSchemas = null;

		try {
			conn = connectionFactory.getConnection(dataRep, false,
					new ArrayList<String>(), new TableBean());

			List<RepositoryAttributeBean> repAttrs = dataRep
					.getRepositoryBeanList();

			String archiveFolderName = "";
			String supportSrcStructure = "";
			// Scans the attributes until both values are non-empty. Either value stays "" if its
			// attribute is missing.
			for (RepositoryAttributeBean attr : repAttrs) {
				if ("SM_ARCHIVE_NAME".equals(attr.getAttributeName())) {
					archiveFolderName = attr.getAttributeValue();
				}
				if ("SUPPORT_SOURCE_STRUCTURE".equals(attr.getAttributeName())) {
					supportSrcStructure = attr.getAttributeValue();
				}

				if (!archiveFolderName.equals("")
						&& !supportSrcStructure.equals("")) {
					break;
				}

			}

			jobDAO.insertJobStepLog(jobStepId, "Indexing repository "
					+ dataRep.getRepositoryName() + " archive folder "
					+ archiveFolderName);

			// The message prints archiveJobId, which is still its initial 0 at this point.
			if(indexJobId > 0){
				jobDAO.insertJobStepLog(jobStepId,"Data for job ID "+archiveJobId+" and above will be indexed.");
			}else{
				jobDAO.insertJobStepLog(jobStepId,"All data will be indexed.");
			}

			HashMap<Integer, TableBean> tableList = new HashMap<Integer, TableBean>();
			int counter = 0;
			List<TableBean> tableSchemaList = null;
			// With a table id, that table is selected. With an entity id, the entity's tables are
			// added. With neither, every archived table of the repository is selected.
			if(tableId != 0){
				tableSchemaList = ilmMetadataDAO.getTableAndSchemaName(tableId);
			}
			if(entityId != 0){
				if(tableSchemaList != null){
					tableSchemaList.addAll(ilmMetadataDAO.getTableBeanForEntity(entityId));
					// Removes tables that both lists contain. This depends on TableBean's equals
					// and hashCode, and it discards the original order.
					Set<TableBean> set = new HashSet<TableBean>(tableSchemaList);
					tableSchemaList = new ArrayList<TableBean>(set);
				}else{
					tableSchemaList = ilmMetadataDAO.getTableBeanForEntity(entityId);
				}
			}
			if(tableId == 0 && entityId == 0){
				tableSchemaList = ilmMetadataDAO.getAllArchivedTables(fileArchiveRepId);
			}
			// Keys start at 1 and follow list order: three tables get keys 1, 2 and 3.
			for (TableBean tableBean : tableSchemaList) {
				counter++;
				// When the source structure is not kept, every table is read from the DBO schema.
				if (supportSrcStructure.equalsIgnoreCase("N")) {
					tableBean.setMetaSchema("DBO");
				}
				tableList.put(counter, tableBean);
			}

			// A non-null argument only adds the tables to the static pending map. The workers
			// drain that map later.
			getSchemaTable(tableList);
			
			quickSearchDAO.insertIndexJobHeader(fileArchiveRepId,jobId,null,userId); // Header table capturing index job details.

			ArrayList<QuickSearchIndexThread> threads = new ArrayList<QuickSearchIndexThread>();
			// Threads are numbered from 1. Each one is started right away and runs until the
			// pending map is empty.
			for (int i = 1; i <= maxThreadCount; i++) {
				QuickSearchIndexThread t = new QuickSearchIndexThread(i,
						dataRep, pfvId, jobDAO, quickSearchDAO, jobStepId,
						indexJobId, archiveFolderName,qsp,jobId);
				threads.add(t);
				new Thread(t).start();

			}

			boolean allDone = false;
			// Polls every sleepTimeMillis. The loop sleeps once more even after all threads report
			// done.
			while (!allDone) {
				allDone = true;
				for (QuickSearchIndexThread thread : threads) {
					if (thread.isDone() == false) {
						allDone = false;
					}
				}
				Thread.sleep(sleepTimeMillis);
			}
			boolean hasError = false;
			boolean hasWarning = false;
			boolean hasIndexWarning = false;
			StringBuffer exception = new StringBuffer();
			// Collects every failing thread's message into one exception text. Warnings only
			// matter when no thread failed, because the error branch throws first.
			for (QuickSearchIndexThread thread : threads) {
				if (thread.isStatusSuccess() == false) {
					hasError = true;
					exception.append("IndexThread "
							+ thread.getThreadNumber()
							+ "> "
							+ ((thread.getException() == null) ? "Exception object is null"
									: thread.getException().getMessage()) + ".");
				}
				if (thread.isWarning() == true) {
					hasWarning = true;
				}
				if (thread.isTableIndexed() == false) {
					hasIndexWarning = true;
				}
			}
			if (hasError) {
				try {
					// Removes the job's index records before the failure is reported. If that
					// removal fails, it is logged and the original failure is still thrown.
					quickSearchDAO.deleteIndexJobId(jobId);
				} catch (Exception e1) {
					log("Delete Job Details failed: " + e1.getMessage(),jobDAO,jobStepId);
				}
				throw new Exception("One or more threads errored out."
						+ exception);
			}
			// A thread sets warning when any of its tables had no index columns. This is reported
			// ahead of the index warning below.
			if (hasWarning) {
				throw new CompletedWithWarningsException(
						"Some of the tables were not indexed; as the index columns were not set for them.");
			}
			if (hasIndexWarning) {
				throw new CompletedWithWarningsException(
						"Some of the tables were not indexed; as the data is already index or no data found to index.");
			}
		} finally {
			// The index is closed here even when a worker failed or a warning was thrown.
			if (rsSchemas != null) {
				rsSchemas.close();
			}
			if (rsTables != null) {
				rsTables.close();
			}
			if (conn != null) {
				conn.close();
			}
			if (qsp != null) {
				qsp.closeIndex();
			}
		}

	}

	/**
	 * Writes the message to standard output and also to the job step log, so the messages appear
	 * in both places.
	 */
	public void log(String message, JobDAO jobDAO,Integer jobStepId) {
		System.out.println(message);
		jobDAO.insertJobStepLog(jobStepId, message);
	}

	/**
	 * Normalises numeric text for headers: "12.500" becomes "12.5" and "1.0E+3" becomes "1000".
	 * Null stays null, and non-numeric text throws NumberFormatException.
	 */
	private String toPlainNumber(String value) {
		return value == null ? null : new BigDecimal(value).stripTrailingZeros().toPlainString();
	}

	/**
	 * Serves as both loader and dequeue over static state shared by all workers, and
	 * synchronization serialises both uses. A non-null map is added to the pending map, and null
	 * is returned. A null argument removes one pending table, records it in wipTableList and
	 * returns it, or returns null once nothing is pending.
	 */
	public static synchronized TableBean getSchemaTable(
			HashMap<Integer, TableBean> tableList) {
		if (tableList != null) {
			pendingTableList.putAll(tableList);
			return null;
		}
		if (pendingTableList.size() == 0) {
			return null;
		}
		TableBean schemaTable = null;
		Integer counter = 0;
		// The table taken is the first key in HashMap iteration order, which is not necessarily
		// the lowest position.
		Iterator<Integer> keyIterator = pendingTableList.keySet().iterator();
		if (keyIterator.hasNext()) {
			Integer t = keyIterator.next();
			counter = t;
		}
		schemaTable = pendingTableList.get(counter);
		pendingTableList.remove(counter);
		wipTableList.put(counter, schemaTable);
		return schemaTable;
	}

	/**
	 * Runnable worker. The flags below are written by run and read by execute once done is true.
	 */
	class QuickSearchIndexThread implements Runnable {

		private DataRepositoryDefBean dataRepDefBean;
		private Connection fasConnection;
		private JobDAO jobDAO;
		private Integer jobStepId;
		private Integer previousIndexedArchiveJobId;
		private String archiveFolderName;
		private Integer threadNumber;
		private IQuickSearchProcessor qse;
		private QuickSearchDAO quickSearchDAO;
		private int pfvId;
		private int jobId; // Jobid created by the service

		public Integer getThreadNumber() {
			return threadNumber;
		}

		private Exception exception;
		private boolean warning = false;
		private boolean tableIndexed = false;
		/**
		 * Starts false and becomes true only while no exception has been recorded. After one table
		 * fails, later successes in the same thread do not clear that failure.
		 */
		private boolean statusSuccess = false;

		public boolean isTableIndexed() {
			return tableIndexed;
		}

		public void setTableIndexed(boolean tableIndexed) {
			this.tableIndexed = tableIndexed;
		}

		public Exception getException() {
			return exception;
		}

		public boolean isStatusSuccess() {
			return statusSuccess;
		}

		public boolean isWarning() {
			return warning;
		}

		/**
		 * Set as the last step of run, after the connection is closed. execute waits for this flag
		 * on every thread.
		 */
		private boolean done = false;

		public boolean isDone() {
			return done;
		}

		/**
		 * Constructor for QuickSearchIndex
		 * 
		 * @param threadNumber
		 * @param dataRepDefBean
		 * @param pfvId
		 * @param jobDAO
		 * @param quickSearchDAO
		 * @param jobStepId
		 * @param previousIndexedArchiveJobId
		 * @param archiveFolderName
		 * @param qse
		 * @param jobId
		 */
		QuickSearchIndexThread(Integer threadNumber,
				DataRepositoryDefBean dataRepDefBean, int pfvId,
				JobDAO jobDAO, QuickSearchDAO quickSearchDAO, Integer jobStepId,
				Integer previousIndexedArchiveJobId, String archiveFolderName,
				IQuickSearchProcessor qse, Integer jobId) {
			this.dataRepDefBean = dataRepDefBean;
			this.jobDAO = jobDAO;
			this.jobStepId = jobStepId;
			this.previousIndexedArchiveJobId = previousIndexedArchiveJobId;
			this.archiveFolderName = archiveFolderName;
			this.threadNumber = threadNumber;
			this.qse = qse;
			this.quickSearchDAO = quickSearchDAO;
			this.pfvId = pfvId;
			this.jobId = jobId;
		}

		/**
		 * Takes tables until the shared queue is empty. A failure on one table is recorded and the
		 * worker moves on to the next table. A failure outside the per-table block, such as
		 * failing to get a connection, ends the thread.
		 */
		public void run() {
			try {
				log("IndexThread " + threadNumber + ">" + " started", jobDAO, jobStepId);
				FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory
						.get("FASConnectionFactory", dataRepDefBean.getPlatformId());

				fasConnection = connectionFactory.getConnection(dataRepDefBean,
						false, new ArrayList<String>(), new TableBean());

				while (true) {
					// Passing null makes getSchemaTable dequeue one table instead of adding
					// tables.
					TableBean schemaTable = getSchemaTable(null);

					if (schemaTable == null) {
						if (getException() == null) {
							statusSuccess = true;
						}
						tableIndexed = true;
						log("IndexThread " + threadNumber + "> "
								+ " No more tables to index.", jobDAO,
								jobStepId);
						log("IndexThread " + threadNumber + "> "
								+ " return status is " + statusSuccess, jobDAO,
								jobStepId);
						log("IndexThread " + threadNumber + "> " + " stopped",
								jobDAO, jobStepId);
						break;
					}
					String tableName = schemaTable.getName();
					String schemaName = schemaTable.getMetaSchema();
					ResultSet rsColumns = null;
					ResultSet rsValues = null;
					PreparedStatement pstmt = null;
					try {
						log("IndexThread " + threadNumber + "> "
								+ "Processing " + schemaName + "." + tableName,
								jobDAO, jobStepId);
						HashMap<String, String> columnMap = new HashMap<String, String>();
						StringBuffer columnBuff = new StringBuffer();
						int columnCount = 0;

						List<String[]> indexColumns = quickSearchDAO
								.getIndexColumns(schemaTable.getId());
						// A table with an empty column list is skipped with a warning. The finally
						// block still runs before the loop continues.
						if (indexColumns != null && indexColumns.size() == 0) {
							log("IndexThread " + threadNumber + "> "
									+ "Warning >>> No index columns defined for table :"
									+ schemaName + "." + tableName, jobDAO,
									jobStepId);
							warning = true;
							if (getException() == null) {
								statusSuccess = true;
							}
							continue;
						}

						// Each entry gives the column name at index 1 and the type at index 2. For
						// example, NAME VARCHAR and CREATED DATE give the select list "NAME",
						// CHAR("CREATED", 'yyyymmdd') plus an alias from
						// StringUtil.surroundWithQuotes, UROWID(). That makes columnCount 3.
						for (String[] indexColumn : indexColumns) {
							String columnName = indexColumn[1];
							String columnType = indexColumn[2];
							columnMap.put(columnName, columnType);
							if ("DATE".equalsIgnoreCase(columnType)
									|| "TIMESTAMP".equalsIgnoreCase(columnType)
									|| (columnType != null && columnType
											.toUpperCase().startsWith(
													"TIMESTAMP("))) {
								columnBuff
										.append("CHAR(\"")
										.append(columnName)
										.append("\", 'yyyymmdd') ")
										.append(StringUtil
												.surroundWithQuotes(columnName))
										.append(", ");
							} else {
								columnBuff.append("\"").append(columnName)
										.append("\"").append(", ");

							}
							columnCount++;
						}
						// UROWID() is always selected last. The row loop treats the final column
						// as the document uid.
						columnBuff.append("UROWID()");
						columnCount++;
						long count = 0;
						String sql = "SELECT " + columnBuff.toString()
								+ " FROM  \"" + schemaName + "\".\""
								+ tableName + "\"";
						List<String> headerColumns = quickSearchDAO.getHeaderColumns(
								tableName, schemaName, pfvId);
						// When the table has no header columns configured, UROWID() is used as the
						// only header column name.
						if(headerColumns.size() == 0){
							headerColumns.add("UROWID()");
						}
						// For incremental runs, a table last indexed by the current previous job
						// reads rows after that job. A table recorded under a different job reads
						// rows after its own job id. A result of -1 leaves the table unfiltered,
						// so it is read in full.
						if (previousIndexedArchiveJobId > 0) {
							int jobId = quickSearchDAO.getIndexedObjectJobId(schemaTable
									.getId());
							if (jobId == previousIndexedArchiveJobId) {
								sql += " WHERE APPLIMATION_JOB_ID > "
										+ previousIndexedArchiveJobId;
							} else if (jobId != -1) {
								sql += " WHERE APPLIMATION_JOB_ID > " + jobId;
							}
						}
						pstmt = fasConnection.prepareStatement(sql);
						rsValues = pstmt.executeQuery();
						String columnName = null;
						String columnType = null;
						// One document per row, tagged with the archive folder, schema and table,
						// so search hits can be traced back to their source.
						while (rsValues.next()) {
							QuickSearchIndexDocument indexDoc = new QuickSearchIndexDocument();
							indexDoc.setArchiveFolder(archiveFolderName);
							indexDoc.setTableName(tableName);
							indexDoc.setSchemaName(schemaName);
							count++;
							StringBuffer buff = new StringBuffer();
							// Result columns are matched to their types by the name that the
							// result metadata reports. A name missing from columnMap gives a null
							// type and falls to the varchar branch.
							for (int i = 1; i <= columnCount; i++) {
								columnName = rsValues.getMetaData()
										.getColumnName(i);
								columnType = columnMap.get(columnName);
								if (i < columnCount) {
									// The header joins the "NAME=value" pairs of the header
									// columns with spaces. Numeric values are normalised, so 5.00
									// in column QTY becomes QTY=5.
									if (headerColumns.size() > 0) { // This is where header is generated
										if (headerColumns.contains(columnName)) {
											if (buff.length() > 0) {
												buff.append(" ");
											}
											if ("NUMBER".equals(columnType)
													|| "DECIMAL"
															.equals(columnType)
													|| "BIGINT"
															.equalsIgnoreCase(columnType)
													|| "NUMERIC"
															.equals(columnType)
													|| "INTEGER"
															.equals(columnType)
													|| "FLOAT"
															.equals(columnType)) {
												buff.append(columnName)
														.append("=")
														.append(toPlainNumber(rsValues.getString(i)));
											} else {
												buff.append(columnName)
														.append("=")
														.append(rsValues
																.getString(i));
											}
										}
									} else if (i == 1) { // Without header columns the first column forms the header
										if ("NUMBER".equals(columnType)
												|| "DECIMAL".equals(columnType)
												|| "BIGINT"
														.equalsIgnoreCase(columnType)
												|| "NUMERIC"
														.equals(columnType)
												|| "INTEGER"
														.equals(columnType)
												|| "FLOAT".equals(columnType)) {
											buff.append(columnName)
													.append("=")
													.append(toPlainNumber(rsValues.getString(i)));
										} else {
											buff.append(columnName)
													.append("=")
													.append(rsValues
															.getString(i));
										}
									}

									// BLOB, CLOB and UDCLOB values are not added to any document
									// field.
									if ("BLOB".equals(columnType)
											|| "CLOB".equals(columnType)
											|| "UDCLOB".equals(columnType)) {
										if ("BLOB".equals(columnType)) {
										}
									} else if ("NUMBER".equals(columnType)
											|| "DECIMAL".equals(columnType)
											|| "BIGINT"
													.equalsIgnoreCase(columnType)
											|| "NUMERIC".equals(columnType)
											|| "INTEGER".equals(columnType)
											|| "FLOAT".equals(columnType)) {
										// Null numbers are not added. Other numbers are stored
										// without trailing zeros.
										if (rsValues.getString(i) != null) {
											indexDoc.addNumericFieldValues(new BigDecimal(
													rsValues.getString(i)).stripTrailingZeros()
													.toPlainString());
										}
									} else if ("DATE"
											.equalsIgnoreCase(columnType)
											|| "TIMESTAMP"
													.equalsIgnoreCase(columnType)) {
										// Only exact DATE or TIMESTAMP types reach this branch. A
										// type such as TIMESTAMP(6) is still formatted by CHAR in
										// the query but is added as a varchar value.
										indexDoc.addDateInYYYYMMDDFieldValues(rsValues
												.getString(i));
									} else {
										indexDoc.addVarcharFieldValues(rsValues
												.getString(i));
									}
								} else {
									// The final column, UROWID(), becomes the document uid instead
									// of a field.
									indexDoc.setUid(rsValues.getString(i));
								}

							}
							indexDoc.setHeader(buff.toString());
							qse.index(indexDoc);
							// A progress line is logged every 10000 rows, for example at row 10000
							// and at row 20000.
							if (count % 10000 == 0) {
								log("IndexThread " + threadNumber + "> "
										+ "Indexing table " + '"' + schemaName
										+ '"' + "." + '"' + tableName + '"'
										+ "; number of rows indexed so far "
										+ count, jobDAO, jobStepId);
							}
						}
						// Closed here on success and set to null, so the finally block does not
						// close them again.
						rsValues.close();
						rsValues = null;
						pstmt.close();
						pstmt = null;

						// Only tables that returned rows are recorded in the job details. Those
						// are the rows a later incremental run compares against.
						if (count > 0) {
							tableIndexed = true;
							quickSearchDAO.insertIndexJobDetails(this.jobId, schemaName + "." + tableName, OBJECT_TYPE_TABLE, schemaTable.getId());
							log("IndexThread " + threadNumber + "> "
									+ "Indexing completed for table " + '"'
									+ schemaName + '"' + "." + '"' + tableName
									+ '"' + "; number of rows indexed "
									+ count, jobDAO, jobStepId);
						} else {
							log("IndexThread " + threadNumber + "> "
									+ "Warning >>> No rows indexed for table "
									+ '"' + schemaName + '"' + "." + '"'
									+ tableName + '"', jobDAO, jobStepId);
						}
						if (getException() == null) {
							statusSuccess = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Keeps only the most recent exception. statusSuccess stays false for the
						// rest of this thread's work.
						exception = e;
						statusSuccess = false;
						log("IndexThread " + threadNumber + "> "
								+ "Exception: " + e.getMessage(), jobDAO,
								jobStepId);
					} catch (Error e) {

						e.printStackTrace();
						// Errors are wrapped so they are reported the same way as exceptions, and
						// the worker keeps taking tables.
						exception = new RuntimeException(e);
						statusSuccess = false;
						log("IndexThread " + threadNumber + "> "
								+ "Exception: " + e.getMessage(), jobDAO,
								jobStepId);
					} finally {

						// Each close is attempted on its own so one failing close does not skip
						// the others.
						try {
							if (rsColumns != null) {
								rsColumns.close();
							}
						} catch (Exception e) {
						}
						try {
							if (rsValues != null) {
								rsValues.close();
							}
						} catch (Exception e) {
						}
						try {
							if (pstmt != null) {
								pstmt.close();
							}
						} catch (Exception e) {
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				// Reached when the connection cannot be obtained or when dequeuing or logging
				// fails outside the per-table try. Any of these ends the thread.
				exception = e;
				statusSuccess = false;
				log("IndexThread " + threadNumber + "> " + "Exception: "
						+ e.getMessage(), jobDAO, jobStepId);
			} finally {
				try {
					if (fasConnection != null) {
						fasConnection.close();
					}
				} catch (Exception e) {

				}
				fasConnection = null;
				// Set last so execute does not treat the thread as finished before its connection
				// has been released.
				done = true;
			}

		}


	}
}
