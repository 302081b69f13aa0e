/*
 * Reads and writes archive metadata through AMJdbcTemplate, mostly by passing a query key together
 * with homePlatformId, and fetches its collaborating DAOs and connections from AMBeanFactory.
 * Entity tables are built as TableBean graphs: a table row is mapped first, then populateTableBean
 * attaches columns, constraints, referenced constraints and child flags, and validateEntity and
 * getReferenceTables build on those results. Other groups of methods serialize strings and search
 * criteria into blob rows and read them back, and register the product family, version, schema,
 * table, column, constraint, entity and definition rows for digital-asset archiving. The rest list
 * archive areas and entities per user and maintain data type mappings. amJdbcTemplate must be set
 * before any call, and the id lookups that read a list return 999999 when nothing matches.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.archive.dao.ArchiveMetadataDAO;
import com.applimation.archive.dao.ArchiveWebDefnDAO;
import com.applimation.archive.domain.impl.ArchiveDefinitionBean;
import com.applimation.archive.domain.impl.AssociatePolicyBean;
import com.applimation.archive.domain.impl.EntityTableBean;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.JobDAO;
import com.applimation.dao.SchedulerDAO;
import com.applimation.dao.impl.DataRepositoryDAOImpl;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.JobBean;
import com.applimation.domain.impl.JobStepParamsBean;
import com.applimation.domain.impl.JobStepsBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.util.DateUtil;
import com.valmeto.fas.bean.ApplicationAttrDataBean;
import com.valmeto.fas.bean.MetaTagDetailsBean;
import com.valmeto.fas.bean.Product;
import com.valmeto.fas.connection.FASConnection;
import com.valmeto.fas.connection.SandConnection;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.ConstraintBean;
import com.valmeto.fas.domain.JobStatusBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.loader.util.FasDataTypeMapper;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.tagging.TaggingEngine;
import com.valmeto.fas.util.FASUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

public class ILMMetadataDAOImpl implements ILMMetadataDAO {
	/**
	 * Every query and update in this class goes through this template, so it must be injected
	 * through setAmJdbcTemplate before any other method runs. Most calls pass a query key plus
	 * homePlatformId; a few pass literal SQL without a platform id.
	 */
	private AMJdbcTemplate				amJdbcTemplate;
	/**
	 * Platform id sent with most query keys and used for several DAO lookups; it defaults to 1.
	 * getArchivedEntities, getArchivedEntitiesForGivenRepository and getAuditArchiveAreaList pass
	 * 1 directly, so this field does not affect them.
	 */
	private int							homePlatformId									= 1;
	private static final Log			logger											= LogFactory
																								.getLog(ILMMetadataDAOImpl.class);

	public ILMMetadataDAOImpl() {
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	public int getHomePlatformId() {
		return this.homePlatformId;
	}

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	/**
	 * Collects the ids of completed archive jobs by scanning the flat-file directory of every
	 * repository whose platform is named LEGACY_FAS or FAS. Each .xml file name, with the
	 * extension compared case-insensitively, yields a job id prefix, and only jobs whose status
	 * code is "C" are kept. Other repositories, repositories without a REP_DIRECTORY value, and
	 * missing directories are skipped.
	 */
	public ArrayList<Integer> getAllCompletedArchiveJobs() throws Exception {
		ArrayList<Integer> lstArchiveJobs = new ArrayList<Integer>();
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		List<DataRepositoryDefBean> defBeans = repDAO.getRepositoryList();

		String filename = null;
		for (DataRepositoryDefBean defBean : defBeans) {
			if (!"LEGACY_FAS".equals(repDAO.getPlatformDetailsOfRepository(defBean.getRepositoryId()).getPlatformName())
					&& !"FAS".equals(repDAO.getPlatformDetailsOfRepository(defBean.getRepositoryId())
							.getPlatformName())) {
				continue;
			}
			HashMap<String, String> repAttrs = repDAO.getRepositoryAttributeNameValue(defBean.getRepositoryId());
			String directory = repAttrs.get("REP_DIRECTORY");
			if (directory == null || directory.length() == 0)
				continue;

			logger.debug("directory is " + directory);
			File flatFileDir = new File(directory);
			// listFiles returns null when the directory does not exist; the exists check below
			// skips the repository before that array is iterated.
			File[] flatFiles = flatFileDir.listFiles();
			if (!flatFileDir.exists()) {
				continue;
			}

			// The TreeSet drops duplicate prefixes, since several files can share one job id, and
			// orders the ids as strings, so "10" comes before "9".
			TreeSet<String> jobIds = new TreeSet<String>();
			for (File file : flatFiles) {
				if (file.isFile() && file.getName().toUpperCase().endsWith(".XML")) {
					filename = file.getName();

					// grab the job id from the name
					int ix = filename.indexOf("_");
					// Example: "1234_rows.xml" gives ix 4 and job id "1234"; a name that starts
					// with "_" or has no "_" gives ix of 0 or less and is ignored. A non-numeric
					// prefix makes Integer.parseInt below throw NumberFormatException.
					if (ix > 0) {
						jobIds.add(filename.substring(0, ix));
					}
				}
			}

			// Pull the job details from the data base and check to be sure the job is in complete status
			JobDAO jobDAO = (JobDAO) AMBeanFactory.get("jobDao");
			Iterator<String> jobsItr = jobIds.iterator();
			while (jobsItr.hasNext()) {
				String str = jobsItr.next();
				int archiveJobId = Integer.parseInt(str);
				JobBean jobBean = jobDAO.getJob(archiveJobId);

				// The constant-first comparison keeps a null status code from throwing. The result
				// list is appended per repository, so a job id found in two repositories appears
				// twice.
				if ("C".equals(jobBean.getStatusCode())) {
					lstArchiveJobs.add(archiveJobId);
				}
			}
		}

		return lstArchiveJobs;
	}

	/**
	 * Resolves the schedule of the loader job, then returns the JOB_ID of each archive job that
	 * DISCOVERY#GET_ARCHIVE_JOB#SELECT finds for that schedule, in query order. The JobDAO here is
	 * fetched for homePlatformId, unlike the default lookup in getAllCompletedArchiveJobs.
	 */
	public ArrayList<Integer> getArchiveJobsForSchedule(int loaderJobId) throws Exception {
		JobDAO jobDAO = (JobDAO) AMBeanFactory.get("jobDao", getHomePlatformId());

		int scheduleId = jobDAO.getScheduleId(loaderJobId);

		List archiveJobDetails = amJdbcTemplate.query("DISCOVERY#GET_ARCHIVE_JOB#SELECT", this.getHomePlatformId(),
				new Object[] { scheduleId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return rs.getInt("JOB_ID");
					}
				});

		// A null result is passed on as null rather than as an empty list, so callers must check
		// for both.
		if (archiveJobDetails == null) {
			return null;
		}

		ArrayList<Integer> lstArchiveJobs = new ArrayList<Integer>();
		for (Object rec : archiveJobDetails) {
			// Each mapped row is an Integer boxed by mapRow; unboxing and re-adding copies it into
			// a typed list.
			int archiveJobId = (Integer) rec;
			lstArchiveJobs.add(archiveJobId);
		}
		return lstArchiveJobs;
	}

	/**
	 * Counts jobs through the same ARCHIVE#GET#DELETE#EXPIREDRECORDS#JOBS key as
	 * getDeleteRecordsJobsCount, without logging. The repository id is bound as a string, so 7
	 * becomes "7", while jobId stays an int.
	 */
	public int getRunningJobsCount(int repositoryId, int jobId) {
		int runningDeleteRecordsJobCount = amJdbcTemplate.queryForInt("ARCHIVE#GET#DELETE#EXPIREDRECORDS#JOBS",
				this.homePlatformId, new Object[] { "" + repositoryId, jobId });
		return runningDeleteRecordsJobCount;
	}

	/*
	 * This method checks if a given Archive job is loaded, by checking for the existence of crawler jobs for it
	 */
	public boolean isArchiveJobLoaded(int jobId) {
		// Only a positive count returns true; zero means no crawler job exists yet for the archive
		// job.
		int craelerCount = amJdbcTemplate.queryForInt("ARCHIVE#GET#CRAWLER_JOB_COUNT_FOR_ARCHIVE_JOB", homePlatformId,
				new Object[] { jobId });

		if (craelerCount > 0) {
			return true;
		}
		return false;
	}

	/*
	 * Insert a row count report entry for the job step
	 */
	public void insertJobStepRowCountReport(final Integer jobStepId) {
		// Delete the existing record if any, before inserting a new entry
		amJdbcTemplate.update("AM#REPORT#DELETE", this.getHomePlatformId(), new Object[] { Integer.valueOf(jobStepId.intValue()),
				"View Row Count Report" });

		// The entry is stamped with the current time from Calendar. The delete above is keyed by
		// the same step id and report name. A null jobStepId throws at intValue before either
		// statement runs.
		amJdbcTemplate.update("AM#REPORT#INSERT", this.getHomePlatformId(), new Object[] { Integer.valueOf(jobStepId.intValue()),
				"View Row Count Report", Calendar.getInstance().getTime() });
	}

	/**
	 * Reads the ENTITY_ID parameter of the job's first step, matching the parameter name
	 * case-insensitively; a step parameter ENTITY_ID=15 returns 15. The result is 0 when no such
	 * parameter exists. A job without steps fails at get(0), and a non-numeric value throws
	 * NumberFormatException.
	 */
	public int getEntityIdForArchiveJob(int jobId) {
		JobDAO jobDAO = (JobDAO) AMBeanFactory.get("jobDao");
		JobBean jobBean = jobDAO.getJob(jobId);
		JobStepsBean jobStep = (JobStepsBean) jobBean.getSteps().get(0);

		List<JobStepParamsBean> stepParams = jobDAO.getJobStepParams(jobStep.getJobStepId());
		int entityId = 0;
		for (JobStepParamsBean paramBean : stepParams) {
			if ("ENTITY_ID".equalsIgnoreCase(paramBean.getName())) {
				entityId = Integer.parseInt(paramBean.getValue());
				break;
			}
		}
		return entityId;
	}

	/**
	 * @param repID
	 *            - Repository Id.
	 * @return true or false based on SUPPORT_SOURCE_STRUCTURE repository attribute value.
	 */
	public boolean isSourceStructureSupported(int repID) {
		// Returns true only for a non-zero repID whose SUPPORT_SOURCE_STRUCTURE attribute is "Y"
		// in either case. A missing attribute bean or any other value gives false, and a lookup
		// failure is rethrown unchecked.
		boolean isSourceStructureSupported = false;
		if (repID != 0) {
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			try {
				RepositoryAttributeBean repositoryAttributeBean = dataRepositoryDAO
						.getRepositoryAttributeValue("SUPPORT_SOURCE_STRUCTURE", repID);
				if (repositoryAttributeBean != null && "Y".equalsIgnoreCase(repositoryAttributeBean.getAttributeValue())) {
					isSourceStructureSupported = true;
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return isSourceStructureSupported;

	}

	/**
	 * @param repID
	 *            - Repository Id.
	 * @return archiveFolderName based on SM_ARCHIVE_NAME repository attribute value.
	 */
	public String getArchiveFolderName(int repID) {
		// Repository id 0 returns the empty string without a lookup. Otherwise the SM_ARCHIVE_NAME
		// value is returned as stored. If the attribute bean is null, the resulting
		// NullPointerException is caught together with lookup errors and rethrown wrapped in
		// RuntimeException.
		String archiveFolderName = "";
		if (repID != 0) {
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			try {
				RepositoryAttributeBean repositoryAttributeBean = dataRepositoryDAO
						.getRepositoryAttributeValue("SM_ARCHIVE_NAME", repID);
				archiveFolderName = repositoryAttributeBean.getAttributeValue();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return archiveFolderName;

	}

	/**
	 * Builds the TableBean of the entity's driving table. The first row of
	 * FAS#ENTITY_DRIVING_TABLE_DETAILS gives the id, name and schemas, populateTableBean adds
	 * columns and constraints, and, when includeMetaColumns is set, tag names are applied and a
	 * hidden job id column is appended. Returns null when the entity has no driving-table row;
	 * validateEntity relies on that null.
	 */
	public TableBean getEntityDrivingTableBean(final int repId, final int entityId, int userId, boolean includeMetaColumns,
			boolean useSearchOptions) {
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", this.homePlatformId);
		DataRepositoryDefBean repositoryBean = null;
		try {
			repositoryBean = repDAO.getRepositoryDetails(repId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The FASConnection is chosen by the repository's platform id, so the FAS schema names
		// resolved below follow that platform rather than homePlatformId.
		final FASConnection fasConnection = (FASConnection) AMBeanFactory.get("FASConnection", repositoryBean.getPlatformId());
		if (fasConnection instanceof SandConnection) {

		}
		List tableBeanList = amJdbcTemplate.query("FAS#ENTITY_DRIVING_TABLE_DETAILS", this.homePlatformId,
				new Object[] { entityId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						TableBean tableBean = new TableBean();
						tableBean.setId(rs.getInt("META_TABLE_ID"));
						tableBean.setName(rs.getString("META_TABLE_NAME"));
						tableBean.setMetaSchema(rs.getString("META_SCHEMA_NAME"));
						// The FAS schema is derived from the metadata schema and table name for
						// this repository, while metaSchema keeps the metadata value unchanged.
						tableBean.setFasSchema(fasConnection.getSchemaName(repId, rs.getString("META_SCHEMA_NAME"),
								rs.getString("META_TABLE_NAME")));
						return tableBean;
					}
				});
		TableBean tableBean = null;
		// Only the first row is used; any further rows are ignored.
		if (tableBeanList.size() > 0) {
			tableBean = (TableBean) tableBeanList.get(0);
			populateTableBean(repId, entityId, userId, tableBean, includeMetaColumns, useSearchOptions);

			if (includeMetaColumns) {
				TaggingEngine taggingEngine = (TaggingEngine) AMBeanFactory.get("taggingEngine");
				List<MetaTagDetailsBean> metaTagDetailsBeanList = taggingEngine.getTagNamesForEntity(entityId, repId, null, userId,
						false);

				List<ColumnBean> columnList = tableBean.getColumnList();
				// Each tag is compared with every meta column by case-insensitive suffix: a column
				// "ABC_TAG1" ends with tag column "TAG1", so it takes the tag's name as display
				// name and becomes visible. A column that matches several tags keeps the name of
				// the last tag in the list.
				for (MetaTagDetailsBean metaTagDetailsBean : metaTagDetailsBeanList) {
					for (ColumnBean columnBean : columnList) {
						if (columnBean.isMetaColumn()
								&& columnBean.getColumnName().toUpperCase()
										.endsWith(metaTagDetailsBean.getTagColumnName().toUpperCase())) {
							columnBean.setDisplayName(metaTagDetailsBean.getTagName());
							columnBean.setDisplay(true);
						}
					}
				}

				// add applimation job id column information
				ColumnBean columnBean = fasConnection.getApplimationJobColumnBean();
				columnBean.setTableName(tableBean.getName());
				columnBean.setDisplay(false);
				columnList.add(columnBean);
			}

		}
		return tableBean;
	}

	/**
	 * Gathers the tables of every entity archived in repId for userId by calling the per-entity
	 * overload for each key, in the order getArchivedEntities returns them. That overload takes
	 * includeMetaColumns before useSearchOptions, the reverse of this signature, and the call
	 * passes them in its order. Entity keys must parse as ints.
	 */
	public List<TableBean> getEntityTableBeans(int repId, int userId, boolean useSearchOptions, boolean includeMetaColumns)
			throws Exception {
		List<TableBean> entityTableBeanList = new ArrayList<TableBean>();

		HashMap<String, String> entityMap = getArchivedEntities(userId, repId);
		Iterator it = entityMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			List<TableBean> tablebeanList = getEntityTableBeans(repId, Integer.parseInt(pairs.getKey().toString()), userId,
					includeMetaColumns, useSearchOptions);

			for (TableBean tableBean : tablebeanList) {
				entityTableBeanList.add(tableBean);
			}
		}
		return entityTableBeanList;
	}

	/**
	 * Maps every row of FAS#ENTITY_TABLES_DETAILS to a TableBean, marks the driving table, and
	 * runs populateTableBean on each. The tables are returned in query order.
	 */
	public List<TableBean> getEntityTableBeans(final int repId, final int entityId, int userId, boolean includeMetaColumns,
			boolean useSearchOptions) {
		List<TableBean> entityTableBeanList = new ArrayList<TableBean>();
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", this.homePlatformId);
		DataRepositoryDefBean repositoryBean = null;
		try {
			repositoryBean = repDAO.getRepositoryDetails(repId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final FASConnection fasConnection = (FASConnection) AMBeanFactory.get("FASConnection", repositoryBean.getPlatformId());
		List<TableBean> tableBeanList = amJdbcTemplate.query("FAS#ENTITY_TABLES_DETAILS", this.homePlatformId,
				new Object[] { entityId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						TableBean tableBean = new TableBean();
						tableBean.setId(rs.getInt("META_TABLE_ID"));
						tableBean.setName(rs.getString("META_TABLE_NAME"));
						// For AM_ATTACHMENTS only the metadata schema is replaced; setFasSchema
						// below still receives the schema column from the row.
						if ("AM_ATTACHMENTS".equalsIgnoreCase(rs.getString("META_TABLE_NAME"))) {
							// default schema for AM_ATTACHMENTS is dbo
							tableBean.setMetaSchema("dbo");
						} else {
							tableBean.setMetaSchema(rs.getString("META_SCHEMA_NAME"));
						}
						tableBean.setFasSchema(fasConnection.getSchemaName(repId, rs.getString("META_SCHEMA_NAME"),
								rs.getString("META_TABLE_NAME")));

						// The null check comes first because getInt returns 0 for SQL NULL.
						// Without it, a row with no driving table id and a META_TABLE_ID of 0
						// would compare equal.
						if (rs.getString("ENTITY_DRIVING_TABLE_ID") != null
								&& rs.getInt("META_TABLE_ID") == rs.getInt("ENTITY_DRIVING_TABLE_ID")) {
							tableBean.setDrivingTable(true);
						}

						return tableBean;
					}
				});
		for (TableBean tableBean : tableBeanList) {
			populateTableBean(repId, entityId, userId, tableBean, includeMetaColumns, useSearchOptions);
			entityTableBeanList.add(tableBean);
		}
		return entityTableBeanList;
	}

	/**
	 * Fills a TableBean in place with the unique-record column, the column list from
	 * SearchOptionsDAOImpl, the table's own constraints and their columns, the referenced
	 * constraints they point at, and the children and reference-table flags.
	 * getEntityDrivingTableBean, both getEntityTableBeans overloads, getEntityTableBean and
	 * getReferenceTables all call it, so a change here affects every one of them.
	 */
	private void populateTableBean(int repId, int entityId, int userId, TableBean tableBean, boolean includeMetaColumns,
			boolean useSearchOptions) {
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", this.homePlatformId);
		DataRepositoryDefBean repositoryBean = null;
		try {
			repositoryBean = repDAO.getRepositoryDetails(repId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		FASConnection fasConnection = (FASConnection) AMBeanFactory.get("FASConnection", repositoryBean.getPlatformId());

		// The unique-record column comes from the platform's FASConnection. It is given this
		// table's name before it is stored on the bean.
		ColumnBean uniqueRecordColumn = fasConnection.getUniqueRecordColumnBean();
		uniqueRecordColumn.setTableName(tableBean.getName());
		tableBean.setUniqueRecordColumnBean(uniqueRecordColumn);

		SearchOptionsDAOImpl searchOptionsDAOImpl = (SearchOptionsDAOImpl) AMBeanFactory.get("searchOptionsDAO");
		List<ColumnBean> columnBeanList = null;
		// A table without a name gets its columns by table id alone; otherwise the name is passed
		// as well.
		if (tableBean.getName() == null) {
			columnBeanList = searchOptionsDAOImpl.getSearchOptionsForTable(repId, entityId, userId, tableBean.getId(), includeMetaColumns,
					useSearchOptions);
		} else {
			// getting columns as per table
			columnBeanList = searchOptionsDAOImpl.getSearchOptionsForTable(repId, entityId, userId, tableBean.getId(), tableBean.getName(),
					includeMetaColumns, useSearchOptions);
		}
		tableBean.setColumnList(columnBeanList);

		final List<ConstraintBean> constraintList = new ArrayList<ConstraintBean>();

		// The mapper returns null and builds constraintList as a side effect. Rows arrive one per
		// constraint column, and a row whose bean equals one already collected adds its column to
		// that bean instead of creating a new entry.
		amJdbcTemplate.query("FAS#ENTITY_TABLE_CONSTRAINTS", this.homePlatformId, new Object[] { entityId, tableBean.getId(),
				entityId, tableBean.getId() }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				ConstraintBean constraintBean = new ConstraintBean();
				constraintBean.setId(rs.getInt("META_CONSTRAINT_ID"));
				constraintBean.setName(rs.getString("META_CONSTRAINT_NAME"));
				constraintBean.setType(rs.getString("META_CONSTRAINT_TYPE"));
				constraintBean.setRefSchema(rs.getString("R_OWNER"));
				constraintBean.setRefTable(rs.getString("R_TABLE_NAME"));
				constraintBean.setCheckCondition(rs.getString("CONSTRAINT_CONDITION"));

				// The referenced constraint starts as a placeholder that carries only
				// REF_CONST_ID; it is replaced after the second query.
				ConstraintBean refConstraint = new ConstraintBean();
				refConstraint.setId(rs.getInt("REF_CONST_ID"));
				constraintBean.setRefConstraint(refConstraint);

				// A column slot holds the column name or, when META_COLUMN_NAME is null, the
				// constant value. The third argument is true when the row has no META_COLUMN_ID.
				ConstraintBean.ConstraintColumn constraintColum = new ConstraintBean.ConstraintColumn(rs.getString("META_COLUMN_NAME") == null
						? rs.getString("CONSTANT_VALUE")
						: rs.getString("META_COLUMN_NAME"), rs.getString("DATA_TYPE"), (rs.getString("META_COLUMN_ID") == null));

				boolean doesConstraintExist = false;
				for (ConstraintBean existingConstraint : constraintList) {
					if (constraintBean.equals(existingConstraint)) {
						// POSITION is 1-based and is used as a list index, so rows must arrive
						// such that POSITION-1 never exceeds the current list size. Example:
						// positions 1 then 2 go to index 0 and then index 1. Positions 2 then 1
						// put the first row in slot 0 and then insert the second before it, giving
						// the order 1, 2.
						existingConstraint.getConstraintColumnList().add(rs.getInt("POSITION") - 1, constraintColum);
						doesConstraintExist = true;
						break;
					}
				}

				if (!doesConstraintExist) {
					// A bean just created normally has an empty column list, so its first column
					// is appended whatever its POSITION.
					if (!constraintBean.getConstraintColumnList().isEmpty()) {
						constraintBean.getConstraintColumnList().add(rs.getInt("POSITION") - 1, constraintColum);
					} else {
						constraintBean.getConstraintColumnList().add(constraintColum);
					}

					constraintList.add(constraintBean);
				}
				return null;
			}
		});

		// Referenced constraints are keyed by META_CONSTRAINT_ID, so repeated rows of one
		// constraint share a single bean.
		final Map<Long, ConstraintBean> refConstraintMap = new HashMap<Long, ConstraintBean>();

		amJdbcTemplate.query("FAS#ENTITY_REFERENCE_TABLE_CONSTRAINTS", this.homePlatformId, new Object[] { entityId, tableBean.getId(),
				entityId, tableBean.getId() }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				ConstraintBean constraintBean = null;
				if (refConstraintMap.containsKey(rs.getLong("META_CONSTRAINT_ID"))) {
					constraintBean = refConstraintMap.get(rs.getLong("META_CONSTRAINT_ID"));
				} else {
					constraintBean = new ConstraintBean();
					constraintBean.setId(rs.getInt("META_CONSTRAINT_ID"));
					constraintBean.setName(rs.getString("META_CONSTRAINT_NAME"));
					constraintBean.setType(rs.getString("META_CONSTRAINT_TYPE"));
					constraintBean.setRefSchema(rs.getString("R_OWNER"));
					constraintBean.setRefTable(rs.getString("R_TABLE_NAME"));
					constraintBean.setCheckCondition(rs.getString("CONSTRAINT_CONDITION"));
					refConstraintMap.put(rs.getLong("META_CONSTRAINT_ID"), constraintBean);
				}

				ConstraintBean.ConstraintColumn constraintColum = new ConstraintBean.ConstraintColumn(rs.getString("META_COLUMN_NAME"),
						rs.getString("DATA_TYPE"), (rs.getString("META_COLUMN_ID") == null));

				// Uses the same positional rule as above: the first column is appended and later
				// ones go to index POSITION-1.
				if (!constraintBean.getConstraintColumnList().isEmpty()) {
					constraintBean.getConstraintColumnList().add(rs.getInt("POSITION") - 1, constraintColum);
				} else {
					constraintBean.getConstraintColumnList().add(constraintColum);
				}
				return null;
			}
		});

		for (ConstraintBean constraint : constraintList) {
			// Swaps each placeholder for the bean in refConstraintMap found under the
			// placeholder's id. When the map has no such key, the reference becomes null.
			constraint.setRefConstraint(refConstraintMap.get(constraint.getRefConstraint().getId()));
		}

		tableBean.setConstraintList(constraintList);
		// isTableHavingChildren reads isReferenceTable, which getReferenceTables sets before it
		// calls this method.
		tableBean.setHavingChildren(isTableHavingChildren(entityId, tableBean));
		tableBean.setHavingReferenceTables(isTableHavingReferenceTables(entityId, tableBean));
	}

	/**
	 * Returns the META_COLUMN_NAME of each primary-key row for the table id, in query order.
	 */
	public List<String> getTablePrimaryKeyConstraints(TableBean tableBean) {
		List<String> primaryKeys = amJdbcTemplate.query("FAS#TABLE_PRIMARYKEY_CONSTRAINTS", this.homePlatformId,
				new Object[] { tableBean.getId() }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						String colName = null;
						colName = rs.getString("META_COLUMN_NAME");

						return colName;
					}
				});
		return primaryKeys;
	}

	/*
	 * To get the list of job ids associated with an entity
	 */
	public List<String> getEntityJobIds(String entityId) {
		// Job ids are returned as strings, exactly as the JOB_ID column reads.
		List<String> jobIds = amJdbcTemplate.query("GET#JOBID#FROM#ENTITYID", this.homePlatformId, new Object[] { entityId },
				new RowMapper() {

					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						String jobId = rs.getString("JOB_ID");

						return jobId;

					}
				});
		return jobIds;
	}

	/*
	 * To get the set of entities associated with the selected table
	 */
	public List<String> getTableEntities(String tableId) {
		List<String> entityIds = amJdbcTemplate.query("GET#ENTITYIDSET#FROM#TABLEID", this.getHomePlatformId(),
				new Object[] { tableId }, new RowMapper() {

					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						String entityId = rs.getString("ENTITY_ID");

						return entityId;

					}
				});
		return entityIds;
	}

	/**
	 * Returns the tables in entityTableList that have a referential constraint whose referenced
	 * table name equals tableBean's name, ignoring case. The break stops after the first such
	 * constraint, and the HashSet holds each table once as far as TableBean equality allows.
	 */
	public Set<TableBean> getChildTableSet(TableBean tableBean, List<TableBean> entityTableList) {
		Set<TableBean> childTableSet = new HashSet<TableBean>();
		for (TableBean entityTable : entityTableList) {
			for (ConstraintBean constraint : entityTable.getConstraintList()) {
				if (ConstraintBean.TYPE.REFERENTIAL.equalsIgnoreCase(constraint.getType())
						&& constraint.getRefTable().equalsIgnoreCase(tableBean.getName())) {
					childTableSet.add(entityTable);
					break;
				}
			}
		}
		return childTableSet;
	}

	/**
	 * Ordinary tables are counted through the FAS#ENTITY_TABLE_CONSTRAINTS_COUNT key; reference
	 * tables use the literal SQL below. Any count above zero means the table has children.
	 */
	public boolean isTableHavingChildren(int entityId, TableBean tableBean) {
		boolean ishavingChildren = false;
		int referenceTablesCount = 0;
		if (!tableBean.isReferenceTable()) {
			referenceTablesCount = amJdbcTemplate.queryForInt("FAS#ENTITY_TABLE_CONSTRAINTS_COUNT", this.homePlatformId, new Object[] {
					tableBean.getName(), entityId, entityId, entityId });
		} else {

			// Counts referential ('R') constraints that point at this table from a different
			// table. The count is limited to the product family version of the entity's driving
			// table, to tables listed as the entity's reference tables, and to constraints
			// recorded for the entity. The parameters are the table name, then the entity id three
			// times.
			String sql = "SELECT count(*) FROM AM_META_CONSTRAINTS " + "WHERE META_CONSTRAINT_TYPE = 'R' "
					+ "AND META_TABLE_NAME <> R_TABLE_NAME " + "AND R_TABLE_NAME = ? " + "AND PRODUCT_FAMILY_VERSION_ID = ( "
					+ "SELECT  PRODUCT_FAMILY_VERSION_ID " + "FROM AM_META_TABLES " + "WHERE META_TABLE_ID = "
					+ "(SELECT ENTITY_DRIVING_TABLE_ID FROM XA_ENTITIES WHERE ENTITY_ID=?) " + ") "
					+ "AND META_TABLE_ID  IN (SELECT META_TABLE_ID FROM XA_ENTITY_REF_TABLES WHERE ENTITY_ID=?) "
					+ "AND META_CONSTRAINT_ID IN (SELECT DISTINCT META_CONSTRAINT_ID " + "FROM XA_ENTITY_CONSTRAINTS "
					+ "WHERE ENTITY_ID=?) ";
			referenceTablesCount = amJdbcTemplate.queryForInt(sql, new Object[] { tableBean.getName(), entityId, entityId, entityId });
		}
		if (referenceTablesCount > 0) {
			ishavingChildren = true;
		}
		return ishavingChildren;
	}

	public boolean isTableHavingReferenceTables(int entityId, TableBean tableBean) {
		boolean ishavingReferenceTables = false;
		// True when the count is positive; the entity id is bound twice, before the table name.
		int referenceTablesCount = amJdbcTemplate.queryForInt("FAS#ENTITY_REFERENCE_TABLE_CONSTRAINTS_COUNT", this.homePlatformId,
				new Object[] { entityId, entityId, tableBean.getName() });
		if (referenceTablesCount > 0) {
			ishavingReferenceTables = true;
		}
		return ishavingReferenceTables;
	}

	public List<TableBean> getMetadataTableList() {
		return null;
	}

	/**
	 * This method returns a non-zero count if loggedin user/process have access for the input entity id
	 */
	public int isEntityAccesibleToUser(String userId, String entityId) {
		// Both ids arrive as strings and are parsed here, so non-numeric input throws
		// NumberFormatException. The same timestamp is bound to both date placeholders, so the
		// check is made at a single instant.
		final Timestamp currentdate = DateUtil.getCurrentDate();
		int count = amJdbcTemplate.queryForInt("IS#ENTITY#ACCESIBLE#TO#USER", this.homePlatformId, new Object[] {
				Integer.parseInt(userId), Integer.parseInt(entityId), currentdate, currentdate });

		return count;
	}

	/**
	 * This method returns bean array for each entry to show in archivearea list jsp
	 */
	public List<ApplicationAttrDataBean> getArchiveAreaList(int amUserId) throws Exception {
		// Builds one entry per archive area the user can see at the current time. Retention is
		// modifiable only when the area has no running update job and no update job with a future
		// fire time. The list is sorted by the bean's natural order.
		List<ApplicationAttrDataBean> appBeanList = new ArrayList<ApplicationAttrDataBean>();
		final Timestamp currentDate = DateUtil.getCurrentDate();

		Object[] args = { String.valueOf(amUserId), currentDate, currentDate };

		appBeanList = (ArrayList<ApplicationAttrDataBean>) amJdbcTemplate.query("ARCHIVE#DESTINATION_NPA_REP_DETAILS#GET",
				this.homePlatformId, args, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						ApplicationAttrDataBean appDataBean = new ApplicationAttrDataBean();
						appDataBean.setAreaIP(rs.getString("ARCHIVE_AREA_HOST"));
						appDataBean.setAreaPort(rs.getString("ARCHIVE_AREA_PORT"));
						if (rs.getString("DEST_REPOSITORY_DESC") != null && !rs.getString("DEST_REPOSITORY_DESC").equals("")) {
							// The area name is "description - area name", with the repository name
							// used when the description is null or empty; for example, "Finance -
							// Main".
							appDataBean.setAreaName(rs.getString("DEST_REPOSITORY_DESC") + " - " + rs.getString("ARCHIVE_AREA_NAME"));
						} else {
							appDataBean.setAreaName(rs.getString("DEST_REPOSITORY_NAME") + " - "
									+ rs.getString("ARCHIVE_AREA_NAME"));
						}
						appDataBean.setUserName(rs.getString("USERNAME"));
						appDataBean.setRepID(rs.getString("AREAID"));
						// *** Enable or disable Modify Retention option ***
						// Check if any job which is RUNNING and belongs to any
						// entity defined under that destination repository

						try {
							// Both counts are looked up for every row, so each area costs two more
							// queries plus one scheduler call per schedule. Failures are rethrown
							// as SQLException because mapRow may throw only that checked type.
							if (getUpdateJobsCount(rs.getString("AREAID")) > 0
									|| getFutureUpdateJobsCount(rs.getString("AREAID")) > 0) {
								appDataBean.setRetentionModifiable(false);
							} else {
								appDataBean.setRetentionModifiable(true);
							}
						} catch (Exception e) {
							throw new SQLException("Cannot retrieve the future Update Retention job count.", e);
						}
						if ("Y".equalsIgnoreCase(rs.getString("SUPPORT_SOURCE_STRUCTURE"))) {
							appDataBean.setSourceStructureSupported(true);
						}
						return appDataBean;
					}
				});
		Collections.sort(appBeanList);

		return appBeanList;
	}

	/**
	 * This method returns count of update retention jobs which are in running state belonging to any entity created under the following repository area as
	 * destination
	 */
	public int getUpdateJobsCount(String repId) {
		// Binds the area id string as given and returns the count.
		int count = amJdbcTemplate.queryForInt("ARCHIVE#GET_JOBCOUNT_MR_AREA#SELECT", this.homePlatformId, new Object[] { repId });
		return count;
	}

	/**
	 * This method returns count of update retention jobs which are in scheduled state(scheduled in the future) belonging to any entity created under the
	 * following repository area as destination
	 */
	public int getFutureUpdateJobsCount(String repId) throws Exception {
		// Selects the schedules of update jobs for the area relative to the current time, then
		// counts only those for which the scheduler still reports a next fire time. A null fire
		// time means the schedule will not fire again, so it is not counted.
		Timestamp currentDate = DateUtil.getCurrentDate();
		SchedulerDAO schedulerDAO = (SchedulerDAO) AMBeanFactory.get("schedulerDAO");
		int scheduledCount = 0;
		List<Integer> scheduleList = amJdbcTemplate.query("ARCHIVE#GET_FUJOBCOUNT_MR_AREA#SELECT", this.homePlatformId, new Object[] {
				currentDate, repId }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				int scheduleId = rs.getInt("SCHEDULE_ID");
				return scheduleId;
			}
		});
		for (int scheduleId : scheduleList) {
			if (schedulerDAO.getNextFireTime(scheduleId) != null) {
				scheduledCount++;
			}
		}
		return scheduledCount;
	}

	/**
	 *This method returns list of archived entities for the given destination repository id
	 */
	public HashMap<String, String> getArchivedEntities(int amUserId, int repId) throws Exception {
		// Returns entity id to name for the entities archived in repId that the user may access at
		// the current time. The LinkedHashMap keeps query order, and a repeated ENTITY_ID
		// overwrites the name but keeps its first position. The query runs on platform 1 rather
		// than homePlatformId.
		Timestamp currentDate = DateUtil.getCurrentDate();
		final HashMap<String, String> entityMap = new LinkedHashMap<String, String>();
		this.amJdbcTemplate.query("GET#ARCHIVED#ENTITIES#SELECT", 1, new Object[] { repId, amUserId, currentDate, currentDate },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						entityMap.put(rs.getString("ENTITY_ID"), rs.getString("ENTITY_NAME"));
						return null;
					}
				});
		return entityMap;
	}

	/**
	 * This method returns the list of all Entities present in entity def for the given destination repository.
	 */
	public HashMap<String, String> getArchivedEntitiesForGivenRepository(int amUserId, int repId) throws Exception {
		// Same mapping as getArchivedEntities, but through GET#ALL#ARCHIVED#ENTITIES#REP#ID and
		// into a plain HashMap, so the iteration order is unspecified. It is also bound to
		// platform 1.
		Timestamp currentDate = DateUtil.getCurrentDate();
		final HashMap<String, String> entityMap = new HashMap<String, String>();
		this.amJdbcTemplate.query("GET#ALL#ARCHIVED#ENTITIES#REP#ID", 1, new Object[] { repId, amUserId, currentDate, currentDate },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						entityMap.put(rs.getString("ENTITY_ID"), rs.getString("ENTITY_NAME"));
						return null;
					}
				});
		return entityMap;
	}

	/**
	 * get meta application for given product family version
	 */
	public List<AssociatePolicyBean> getMetaApplications(int pfvId) throws Exception {
		// Each row becomes an AssociatePolicyBean with only the meta application id and name
		// filled.
		List<AssociatePolicyBean> applicationList = new ArrayList<AssociatePolicyBean>();

		applicationList = (ArrayList<AssociatePolicyBean>) amJdbcTemplate.query("ARCHIVE#ASSO_POLICY_APPLICATION#SELECT", homePlatformId,
				new Object[] { pfvId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						AssociatePolicyBean associatePolicyBean = new AssociatePolicyBean();
						associatePolicyBean.setMetaApplicationId(rs.getInt("META_APPLICATION_ID"));
						associatePolicyBean.setMetaApplicationName(rs.getString("META_APP_NAME"));
						return associatePolicyBean;
					}
				});

		return applicationList;
	}

	/**
	 * get all entity names for given application id
	 */

	public List<AssociatePolicyBean> getAllEnitytyNames(int metaAppId) throws Exception {
		// Each row gives the entity id and name for the given meta application; other bean fields
		// stay unset.
		List<AssociatePolicyBean> entityNamesList = new ArrayList<AssociatePolicyBean>();

		entityNamesList = (ArrayList<AssociatePolicyBean>) amJdbcTemplate.query("FAS#GET_ALLENTITY_NAMES", homePlatformId, new Object[] { metaAppId },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						AssociatePolicyBean associatePolicyBean = new AssociatePolicyBean();
						associatePolicyBean.setEntityId(rs.getInt("ENTITY_ID"));
						associatePolicyBean.setEntityName(rs.getString("ENTITY_NAME"));
						return associatePolicyBean;
					}
				});

		return entityNamesList;

	}

	/**
	 * Runs DISCOVERY#GET_PFV#SELECT without parameters and maps each row to a bean holding the
	 * version's display name and id.
	 */
	public List<AssociatePolicyBean> getProductFamilyVersions() throws Exception {
		List<AssociatePolicyBean> pfvList = new ArrayList<AssociatePolicyBean>();

		pfvList = (ArrayList<AssociatePolicyBean>) amJdbcTemplate.query("DISCOVERY#GET_PFV#SELECT", homePlatformId, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				AssociatePolicyBean associatePolicyBean = new AssociatePolicyBean();

				associatePolicyBean.setPfvName(rs.getString("PFV"));
				associatePolicyBean.setPfvId(rs.getInt("PRODUCT_FAMILY_VERSION_ID"));
				return associatePolicyBean;
			}
		});
		return pfvList;
	}

	public List<String> getTables(long entityId) {

		// The entity id is bound twice; every row's META_TABLE_NAME is returned, duplicates
		// included.
		List<String> allTables = amJdbcTemplate.query("ARCHIVE#DISCOVERY_TABLES#SELECT", homePlatformId, new Object[] { entityId, entityId },
				new RowMapper<String>() {
					public String mapRow(ResultSet rs, int rownum) throws SQLException {
						return rs.getString("META_TABLE_NAME");
					}
				});

		return allTables;
	}

	/**
	 * Turns id and name pairs into a map keyed by META_TABLE_ID; a repeated id keeps the last name
	 * read.
	 */
	public Map<String, String> getTableIds(long entityId) throws Exception {
		List<String[]> rows = amJdbcTemplate.query("DISCOVERY#DISCOVERY_GET_TABLES_IDS", homePlatformId, new Object[] { entityId, entityId },
				new RowMapper<String[]>() {
					public String[] mapRow(ResultSet rs, int rownum) throws SQLException {
						return new String[] { rs.getString("META_TABLE_ID"), rs.getString("META_TABLE_NAME") };
					}
				});
		Map<String, String> tableIdNameMap = new HashMap<String, String>();
		for (String[] vals : rows) {
			tableIdNameMap.put(vals[0], vals[1]);
		}
		return tableIdNameMap;
	}

	/**
	 * Each array is {META_TABLE_ID, META_TABLE_NAME, TABLE_TYPE} in that order, and callers index
	 * into it by position.
	 */
	public List<String[]> getEntityAndRefTables(long entityId) throws Exception {
		List<String[]> rows = amJdbcTemplate.query("GET#RELATED_TABLES#BY#ENTITY_ID", homePlatformId, new Object[] { entityId, entityId },
				new RowMapper<String[]>() {
					public String[] mapRow(ResultSet rs, int rownum) throws SQLException {
						return new String[] { rs.getString("META_TABLE_ID"), rs.getString("META_TABLE_NAME"), rs.getString("TABLE_TYPE") };
					}
				});
		return rows;
	}

	public List<String[]> getTableColumnsForEntity(final String tableId) {
		// The table id is bound twice; each array is {column name, data type}.
		List<String[]> rows = amJdbcTemplate.query("FAS#ENTITY_TABLE_COLUMNS", homePlatformId, new Object[] { tableId, tableId },
				new RowMapper<String[]>() {
					public String[] mapRow(ResultSet rs, int rownum) throws SQLException {
						return new String[] { rs.getString("META_COLUMN_NAME"), rs.getString("DATA_TYPE") };
					}
				});
		return rows;
	}

	/**
	 * Maps column name to description for the entity's driving table; a column that appears twice
	 * keeps the last description.
	 */
	public Map<String, String> getColumnsDescForDrivingTable(long entityId) {
		List<String[]> rows = amJdbcTemplate.query("DISCOVERY#DISCOVERY_DRIVING_TABLES_COLUMNS_DESC#SELECT", homePlatformId,
				new Object[] { entityId }, new RowMapper<String[]>() {
					public String[] mapRow(ResultSet rs, int rownum) throws SQLException {
						return new String[] { rs.getString("META_COLUMN_NAME"), rs.getString("META_COLUMN_DESC") };
					}
				});
		Map<String, String> columnsDesc = new HashMap<String, String>();
		for (String[] vals : rows) {
			columnsDesc.put(vals[0], vals[1]);
		}
		return columnsDesc;
	}

	/**
	 * Returns the driving table name from the row that DISCOVERY#DRIVING_TABLE maps; the raw cast
	 * to String is why the warning is suppressed.
	 */
	@SuppressWarnings("unchecked")
	public String getEntityDrivingTable(long entityId) throws Exception {
		String tableName = null;

		tableName = (String) amJdbcTemplate.queryForObject("DISCOVERY#DRIVING_TABLE", homePlatformId, new Object[] { entityId },
				new RowMapper<Object>() {
					public String mapRow(ResultSet rs, int rownum) throws SQLException {
						return rs.getString("META_TABLE_NAME");
					}
				});

		return tableName;
	}

	/**
	 * Maps column name to description for one table id, which is bound as the given string.
	 */
	public Map<String, String> getColumnsDescForTables(String tableId) {
		List<String[]> rows = amJdbcTemplate.query("DISCOVERY#DISCOVERY_TABLES_COLUMNS_DESC#SELECT", homePlatformId,
				new Object[] { tableId }, new RowMapper<String[]>() {
					public String[] mapRow(ResultSet rs, int rownum) throws SQLException {
						return new String[] { rs.getString("META_COLUMN_NAME"), rs.getString("META_COLUMN_DESC") };
					}
				});
		Map<String, String> columnsDesc = new HashMap<String, String>();
		for (String[] vals : rows) {
			columnsDesc.put(vals[0], vals[1]);
		}
		return columnsDesc;
	}

	/**
	 * Returns the columns of the entity's driving table as {name, data type} arrays, in query
	 * order.
	 */
	public List<String[]> getTableColumnsForDrivingTable(long entityId) throws Exception {
		List<String[]> rows = amJdbcTemplate.query("DISCOVERY#TABLE_COLUMNS_FOR_DRIVING_TABLE", homePlatformId, new Object[] { entityId },
				new RowMapper<String[]>() {
					public String[] mapRow(ResultSet rs, int rownum) throws SQLException {
						return new String[] { rs.getString("META_COLUMN_NAME"), rs.getString("DATA_TYPE") };
					}
				});
		return rows;
	}

	public Map<String, String> getColumnsDesc(long entityId, String tableName) {
		// The table name is bound before the entity id, the reverse of the parameter order.
		// Duplicate column names keep the last description.
		List<String[]> rows = amJdbcTemplate.query("DISCOVERY#DISCOVERY_TABLES_COLUMNS_DESC_AS_PER_TABLE#SELECT", homePlatformId, new Object[] {
				tableName, entityId }, new RowMapper<String[]>() {
			public String[] mapRow(ResultSet rs, int rownum) throws SQLException {
				return new String[] { rs.getString("META_COLUMN_NAME"), rs.getString("META_COLUMN_DESC") };
			}
		});
		Map<String, String> columnsDesc = new HashMap<String, String>();
		for (String[] vals : rows) {
			columnsDesc.put(vals[0], vals[1]);
		}
		return columnsDesc;
	}

	public long getColumnId(long metaTableId, String metaColumnName) throws Exception {
		// The column name is bound before the table id; the id comes back as a long.
		long metaColumnId = amJdbcTemplate.queryForLong("FAS#GET_COLUMN_ID", homePlatformId, new Object[] { metaColumnName, metaTableId });

		return metaColumnId;
	}

	/**
	 * The three lookups below each return one long id. The String overload of getEntityTableId
	 * finds the table by name instead of id.
	 */
	public long getEntityTableId(long MetaTableId, long entityId) throws Exception {
		long entityTableId = amJdbcTemplate.queryForLong("FAS#GET_ENTITY_TABLE_ID", homePlatformId, new Object[] { MetaTableId, entityId });

		return entityTableId;
	}

	public long getEntityRefTableId(long MetaTableId, long entityId) throws Exception {
		long entityRefTableId = amJdbcTemplate.queryForLong("FAS#GET_ENTITY_REF_TABLE_ID", homePlatformId, new Object[] { MetaTableId, entityId });

		return entityRefTableId;
	}

	public long getEntityTableId(String MetaTableName, long entityId) throws Exception {
		long entityTableId = amJdbcTemplate.queryForLong("FAS#GET_ENTITY_TABLE_ID#META_TABLE_NAME", homePlatformId, new Object[] { MetaTableName,
				entityId });

		return entityTableId;
	}

	/**
	 * Source-structure repositories get the schema that ArchiveMetadataDAO records for the entity
	 * and table; all others get "dbo".
	 */
	public String getSchemaName(int repID, int entityId, String tableName) throws Exception {
		if (this.isSourceStructureSupported(repID)) {
			ArchiveMetadataDAO archiveMetadataDAO = (ArchiveMetadataDAO) AMBeanFactory.get("archiveMetadataDAO");
			return archiveMetadataDAO.getSchemaName(entityId, tableName);
		} else {
			return "dbo";
		}
	}

	/**
	 * Loads one entity table by id, using literal SQL that joins tables, entity tables, entities
	 * and schemas, then fills it through populateTableBean. The table must belong to the entity,
	 * because an empty result fails at get(0).
	 */
	public TableBean getEntityTableBean(final int repId, int entityId, int tableId, int userId, boolean includeMetaColumns,
			boolean useSearchOptions) {
		StringBuffer sql = new StringBuffer();

		sql.append(" SELECT DISTINCT MT.META_TABLE_ID, MT.META_TABLE_NAME, MS.META_SCHEMA_NAME FROM AM_META_TABLES MT, XA_ENTITY_TABLES XT, XA_ENTITIES XE, AM_META_SCHEMAS MS ");
		sql.append(" WHERE MT.META_TABLE_ID = XT.META_TABLE_ID AND XT.ENTITY_ID = XE.ENTITY_ID ");
		sql.append(" AND XE.ENTITY_ID =? AND MT.META_SCHEMA_ID = MS.META_SCHEMA_ID AND XT.META_TABLE_ID=? ");

		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", this.homePlatformId);
		DataRepositoryDefBean repositoryBean = null;
		try {
			repositoryBean = repDAO.getRepositoryDetails(repId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final FASConnection fasConnection = (FASConnection) AMBeanFactory.get("FASConnection", repositoryBean.getPlatformId());
		// This query overload takes no platform id and runs the SQL text directly.
		List<TableBean> tableBeanList = amJdbcTemplate.query(sql.toString(), new Object[] { entityId, tableId }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				TableBean tableBean = new TableBean();
				tableBean.setId(rs.getInt("META_TABLE_ID"));
				tableBean.setName(rs.getString("META_TABLE_NAME"));
				tableBean.setMetaSchema(rs.getString("META_SCHEMA_NAME"));
				tableBean.setFasSchema(fasConnection.getSchemaName(repId, rs.getString("META_SCHEMA_NAME"),
						rs.getString("META_TABLE_NAME")));

				return tableBean;
			}
		});
		TableBean tableBean = tableBeanList.get(0);
		populateTableBean(repId, entityId, userId, tableBean, includeMetaColumns, useSearchOptions);
		return tableBean;
	}

	/**
	 * Reads one PARAM_BLOB_VALUE and rebuilds the object with Java serialization. A read or
	 * class-resolution failure is printed and leaves the mapped value null.
	 */
	@SuppressWarnings("unchecked")
	public Object getBlobObject(int key) {
		Object o = amJdbcTemplate.queryForObject("FAS#GET_BLOB_OBJECT", this.getHomePlatformId(), new Object[] { key }, new RowMapper<Object>() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				Object o = null;
				byte[] bArray = rs.getBytes("PARAM_BLOB_VALUE");
				ObjectInputStream ois = null;
				try {
					ois = new ObjectInputStream(new ByteArrayInputStream(bArray));
					o = ois.readObject();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				return o;
			}
		});
		logger.debug("In ilm meta data dao  message is -----------> " + o.toString());
		return o;
	}

	/**
	 * Serializes the string and stores the bytes under defnId with the class name
	 * "java.lang.String", the package name plus ".String". It then returns the new row's id as a
	 * string. The id is read back with the same defnId, class name, timestamp and user used for
	 * the insert, so that combination must identify the row. An IOException returns "0".
	 */
	public String insertStringBlobData(String selectedQuery, int defnId, int userId) {

		final Timestamp currentDate = DateUtil.getCurrentDate();
		String className = String.class.getPackage().getName() + ".String";
		logger.debug("InILM meta data DAO------ inserting blob data---------------------------------------------------------------------------------------------");
		logger.debug("class name is " + className);
		ByteArrayOutputStream baos = null;
		ObjectOutputStream out = null;
		int seqId = 0;
		try {
			baos = new ByteArrayOutputStream();
			out = new ObjectOutputStream(baos);
			out.writeObject(selectedQuery);
			// Closing the ObjectOutputStream flushes its buffered data; calling toByteArray before
			// the close could return incomplete bytes.
			out.close();
			byte[] bArray = baos.toByteArray();
			amJdbcTemplate.update("FAS#INSERT_BLOB", this.getHomePlatformId(), new Object[] { bArray, defnId, className, currentDate,
					userId, currentDate, userId });

			seqId = amJdbcTemplate.queryForInt("FAS#GET_BLOB_ID", this.getHomePlatformId(),
					new Object[] { defnId, className, currentDate, userId });

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return Integer.toString(seqId);
	}

	/**
	 * Reverses insertStringBlobData. A null blob gives null, and a deserialization error is
	 * printed and also gives null. A stored object that is not a String fails the cast with
	 * ClassCastException, which is not caught here.
	 */
	@SuppressWarnings("unchecked")
	public String getStringFromBlob(int key) {
		String query = (String) amJdbcTemplate.queryForObject("FAS#GET_BLOB_OBJECT", this.getHomePlatformId(), new Object[] { key },
				new RowMapper<Object>() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

						String searchCriteriaBean = null;
						ObjectInputStream ois = null;
						byte[] imgs = null;

						imgs = rs.getBytes("PARAM_BLOB_VALUE");

						if (imgs != null) {
							try {
								ois = new ObjectInputStream(new ByteArrayInputStream(imgs));
								searchCriteriaBean = (String) ois.readObject();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}

							return searchCriteriaBean;
						}

						return null;
					}
				});
		logger.debug("Extracting search criteria bean from blob!!!!!!!!!!!!!!!!!!!!!!!");
		logger.debug(query);
		return query;
	}

	/**
	 * Uses the same store-then-read-back sequence as insertStringBlobData, with the class name
	 * built from the SearchCriteriaBean package plus ".SearchCriteriaBean". The update count is
	 * only logged.
	 */
	public String insertSearchCriteriaBeanBlobData(SearchCriteriaBean criteriaBean, int defnId, int userId) {

		final Timestamp currentDate = DateUtil.getCurrentDate();
		String className = SearchCriteriaBean.class.getPackage().getName() + ".SearchCriteriaBean";
		ByteArrayOutputStream baos = null;
		ObjectOutputStream out = null;
		int recs = 0;
		int seqId = 0;
		try {
			baos = new ByteArrayOutputStream();
			out = new ObjectOutputStream(baos);
			out.writeObject(criteriaBean);
			out.close();
			byte[] bArray = baos.toByteArray();
			recs = amJdbcTemplate.update("FAS#INSERT_BLOB", this.getHomePlatformId(), new Object[] { bArray, defnId, className, currentDate,
					userId, currentDate, userId });
			logger.debug(recs + " number of rows effected in ILMDataDAOimpl!!");
			seqId = amJdbcTemplate.queryForInt("FAS#GET_BLOB_ID", this.getHomePlatformId(),
					new Object[] { defnId, className, currentDate, userId });

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return Integer.toString(seqId);

	}

	/**
	 * A null blob returns null, but a deserialization error returns the empty SearchCriteriaBean
	 * created before the read, so callers may get a default bean instead of null.
	 */
	@SuppressWarnings("unchecked")
	public SearchCriteriaBean getSearchCriteriaBeanFromBlob(int key) {

		ResultSet rs = null;
		SearchCriteriaBean searchCriteriaBean = (SearchCriteriaBean) amJdbcTemplate.queryForObject("FAS#GET_BLOB_OBJECT",
				this.getHomePlatformId(), new Object[] { key }, new RowMapper<Object>() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

						SearchCriteriaBean searchCriteriaBean = new SearchCriteriaBean();
						ObjectInputStream ois = null;

						byte[] imgs = null;

						imgs = rs.getBytes("PARAM_BLOB_VALUE");

						if (imgs != null) {
							try {
								ois = new ObjectInputStream(new ByteArrayInputStream(imgs));
								searchCriteriaBean = (SearchCriteriaBean) ois.readObject();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
							return searchCriteriaBean;
						}

						return null;
					}
				});
		logger.debug("Extracting search criteria bean from blob!!!!!!!!!!!!!!!!!!!!!!!");
		return searchCriteriaBean;
	}

	/**
	 * Checks an entity definition and returns the first error text, or "" when it is valid. The
	 * driving table must exist, every other entity table must be a child of some entity table, and
	 * each child must own at least one of the entity's constraints.
	 */
	public String validateEntity(int repId, int entityId, int userId) {
		String errorMessage = "";
		TableBean entityDrivingTableBean = this.getEntityDrivingTableBean(repId, entityId, userId, false, true);
		if (entityDrivingTableBean == null) {
			errorMessage = "Invalid Entity Definition: Driving Table is not set in the entity";
		} else {
			List<TableBean> entityTableBeanList = this.getEntityTableBeans(repId, entityId, userId, false, true);

			Set<TableBean> childTableBeanSet = new HashSet<TableBean>();
			for (TableBean entityTableBean : entityTableBeanList) {
				childTableBeanSet.addAll(this.getChildTableSet(entityTableBean, entityTableBeanList));
			}

			// The driving table is the only table expected outside the child set. Example: four
			// tables with three distinct children pass. If one non-driving table is referenced by
			// no other, the set has two members and 4 != 3, so the error is returned.
			if (entityTableBeanList.size() != childTableBeanSet.size() + 1) {
				errorMessage = "Invalid Entity Definition: All entity tables are not reachable from the driving table";
			} else {
				// The constraints of the whole entity act as a pool, and each child must hold at
				// least one of them.
				List<ConstraintBean> entityConstraintBeanList = amJdbcTemplate.query("FAS#GET_ENTITY_CONSTRAINTS", this.homePlatformId,
						new Object[] { entityId }, new RowMapper() {
							public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
								ConstraintBean constraintBean = new ConstraintBean();
								constraintBean.setId(rs.getInt("META_CONSTRAINT_ID"));
								constraintBean.setName(rs.getString("META_CONSTRAINT_NAME"));
								constraintBean.setType(rs.getString("META_CONSTRAINT_TYPE"));
								constraintBean.setRefSchema(rs.getString("R_OWNER"));
								constraintBean.setRefTable(rs.getString("R_TABLE_NAME"));
								constraintBean.setCheckCondition(rs.getString("CONSTRAINT_CONDITION"));

								return constraintBean;
							}
						});

				List<String> unConnectedTables = new ArrayList<String>();
				for (TableBean childTableBean : childTableBeanSet) {
					List<ConstraintBean> childTableConstraintsList = childTableBean.getConstraintList();

					boolean constraintFound = false;
					for (ConstraintBean constraintBean : childTableConstraintsList) {
						if (entityConstraintBeanList.contains(constraintBean)) {
							constraintFound = true;
							// A matched constraint is removed from the pool, so it cannot count
							// for a second child. contains and remove depend on
							// ConstraintBean.equals.
							entityConstraintBeanList.remove(constraintBean);
						}
					}

					if (!constraintFound) {
						unConnectedTables.add(childTableBean.getName());
					}
				}
				if (unConnectedTables.size() > 0) {
					String tablesList = "";
					for (String unconnTable : unConnectedTables) {
						tablesList += unconnTable + ",";
					}
					// Drops the trailing comma, so "A,B," becomes "A,B".
					tablesList = tablesList.substring(0, tablesList.lastIndexOf(","));
					errorMessage = "Invalid Entity Definition: Entity Constraints for the tables " + tablesList + " are undefined";
				}

				// The reference comparison is true while errorMessage still refers to the ""
				// literal assigned at the start, which is the case unless an error text was set.
				if (errorMessage == "") {
					DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", this.homePlatformId);
					DataRepositoryDefBean repositoryBean = null;
					try {
						repositoryBean = repDAO.getRepositoryDetails(repId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return errorMessage;
	}// End of validateEntity method

	/**
	 * get product details for given destination repository id
	 */
	public Product getProductDetails(int destRepId) throws Exception {

		// Returns the first product row for the destination repository, or null when there is
		// none. Only the family, version and product ids and the family and version names are
		// copied.
		Product product = null;
		// Get ProductId,Name,FamilyId,Name,VersionId,Name of given destination repository
		List<Product> products = amJdbcTemplate.query("ARCHIVE#GET_PRODUCT_DETAILS#SELECT", homePlatformId, new Object[] { destRepId },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						Product product = new Product();
						product.setFamilyId(rs.getInt("product_family_id"));
						product.setFamilyVersionId(rs.getInt("product_family_version_id"));
						product.setId(rs.getInt("product_id"));
						product.setFamilyName(rs.getString("product_family_name"));
						product.setFamilyVersionName(rs.getString("product_family_version_name"));
						return product;
					}
				});

		if (products != null && products.size() > 0) {
			product = products.get(0);
		}
		return product;

	}

	/***
	 * This method returns platformId for the given platformName.
	 * 
	 * @param platformName
	 * 
	 * @return
	 */
	public int getPlarformIdforName(String platformName) {
		// 999999 is returned when nothing matches; otherwise the result is the first column of the
		// first matching row.
		int platformId = 999999;
		List<Integer> lstInt = new ArrayList<Integer>();

		lstInt = amJdbcTemplate.query("ARCHIVE#GET_PLATFORM_ID_NAME#SELECT", homePlatformId, new Object[] { platformName }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				int Id = rs.getInt(1);
				return Id;
			}
		});

		if (lstInt.size() > 0) {
			platformId = lstInt.get(0);
		}

		return platformId;
	}

	/***
	 * This method returns Is SRC_REP_ID exists for the given platform and PFV.
	 * 
	 * @param platformId
	 * @param pfvId
	 * @return
	 */
	public boolean isSrcRepositoryExists(int platformId, int pfvId) {
		// True when the count of source repositories for the platform and product family version
		// is positive.
		int count = amJdbcTemplate.queryForInt("ARCHIVE#IS_SRC_REP_ID_EXISTS_FOR_NAME_AND_PFV#SELECT", homePlatformId, new Object[] { platformId,
				pfvId });
		if (count > 0) {
			return true;
		}
		return false;
	}

	/***
	 * This method creates source repository.
	 * 
	 * @param jobId
	 * @param pfvId
	 * @param platFormId
	 * @return
	 * @throws Exception
	 */
	public int createDigitalRecordsSrcRepository(int jobId, int pfvId, int platFormId) throws Exception {
		// Registers a source repository named "ArchivingDigitalAssets_" plus the job id, so job 42
		// gives "ArchivingDigitalAssets_42", then finds its id by scanning every repository name,
		// ignoring case. The last match wins, and 0 means none was found. The DAO bean must be a
		// DataRepositoryDAOImpl for the cast to succeed.
		DataRepositoryDefBean bean = new DataRepositoryDefBean();
		DataRepositoryDAOImpl repdao = null;
		String srcRepName = "ArchivingDigitalAssets_" + jobId;
		List<DataRepositoryDefBean> lstReps = null;
		int srcRepId = 0;

		bean.setRepositoryName(srcRepName);
		bean.setDescription("ArchivingDigitalAssets");
		bean.setPlatformId(platFormId);
		bean.setRepTypeId(new Integer("1"));
		bean.setPfvId(pfvId);
		bean.setProductId(new Integer("3"));
		repdao = (DataRepositoryDAOImpl) AMBeanFactory.get("dataRepositoryDAO");
		repdao.insertDataRepositoryDefAttr(bean);

		lstReps = repdao.getRepositoryList();
		for (DataRepositoryDefBean repBean : lstReps) {
			if (srcRepName.equalsIgnoreCase(repBean.getRepositoryName())) {
				srcRepId = repBean.getRepositoryId();
			}
		}

		return srcRepId;
	}

	/***
	 * This method returns SRC_REP_ID for the given platform and PFV.
	 * 
	 * @param platformId
	 * @param pfvId
	 * @return
	 */
	public int getSrcRepId(int platformId, int pfvId) {
		// Returns the integer the query yields for the platform and version; unlike the list-based
		// lookups, there is no 999999 default here.
		int repId = amJdbcTemplate.queryForInt("ARCHIVE#GET_SRC_REP_ID_FOR_NAME_AND_PFV#SELECT", homePlatformId, new Object[] { platformId, pfvId });

		return repId;
	}

	/***
	 * This method returns meta schema id for the given pfv id
	 * 
	 * @param pfvId
	 * @param appName
	 * @return
	 */
	public int getMetaSchemaId(int pfvId, String appName) {
		// Returns the first schema id for the version and application name, or 999999 when no row
		// matches.
		int metaSchemaId = 999999;
		List<Integer> lstInt = new ArrayList<Integer>();

		lstInt = amJdbcTemplate.query("ARCHIVE#GET_META_SCHEMA_ID_FOR_PFVID#SELECT", homePlatformId, new Object[] { pfvId, appName },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						int Id = rs.getInt(1);
						return Id;
					}
				});

		if (lstInt.size() > 0) {
			metaSchemaId = lstInt.get(0);
		}

		return metaSchemaId;
	}

	/***
	 * This method creates meta schema
	 * 
	 * @param pfvId
	 * @param appName
	 * @param desc
	 * @throws Exception
	 */
	public void createMetaSchema(int pfvId, String appName, String desc) throws Exception {

		// appName is bound three times and desc once; the two-argument overload further down binds
		// appName in desc's place.
		amJdbcTemplate.update("ARCHIVE#INSERT_INTO_AM_META_SCHEMAS#INSERT", homePlatformId, new Object[] { pfvId, appName, desc, appName, appName });
	}

	/***
	 * This method returns metaTable Id for the given name
	 * 
	 * @param metaTableName
	 * @param metaSchemaId
	 * @return
	 */
	public int getMetaTableId(String metaTableName, int metaSchemaId) {
		// Returns the first table id for the name within the schema, or 999999.
		int metaTableId = 999999;
		List<Integer> lstInt = new ArrayList<Integer>();

		lstInt = amJdbcTemplate.query("ARCHIVE#GET_METATABLE_ID_FOR_METASCHEMA#SELECT", homePlatformId, new Object[] { metaTableName,
				metaSchemaId }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				int Id = rs.getInt(1);
				return Id;
			}
		});

		if (lstInt.size() > 0) {
			metaTableId = lstInt.get(0);
		}

		return metaTableId;
	}

	/***
	 * This method insert records to meta table
	 * 
	 * @param metaSchemaId
	 * @param pfvId
	 * @param tableName
	 * @throws Exception
	 */
	public void insertIntoMetaTable(int metaSchemaId, int pfvId, String tableName) throws Exception {

		// The table name is bound twice, after the schema and version ids.
		amJdbcTemplate.update("ARCHIVE#INSERT_META_TABLE#INSERT", homePlatformId, new Object[] { metaSchemaId, pfvId, tableName, tableName });
	}

	/***
	 * This method inserts record to meta columns
	 * 
	 * @param lstColBean
	 * @param tableName
	 * @param metaTableId
	 * @param pfvId
	 * @param appName
	 * @throws Exception
	 */
	public void insertIntoMetaColumns(List<com.applimation.domain.impl.ColumnBean> lstColBean, String tableName, int metaTableId, int pfvId,
			String appName) throws Exception {
		// Inserts one meta column row per bean. For primary-key columns it builds the table's key
		// constraint: the constraint row is created on the first key column, each key column gets
		// a constituent row, and the key list is written back at the end. Example: key columns ID
		// then SUB give "ID#1" and then "ID#1#SUB#2". A null list does nothing.
		if (lstColBean != null) {
			StringBuffer consColumn = new StringBuffer("");
			int primarykeyOrder = 0;
			boolean compositeKey = false;
			boolean constraintCreated = false;
			logger.info("Columns to insert :" + lstColBean);
			for (com.applimation.domain.impl.ColumnBean colBean : lstColBean) {
				String primaryKeyFlag = colBean.isPrimaryKey() ? "Y" : "N";
				amJdbcTemplate.update("ARCHIVE#INSERT_META_COLUMNS#INSERT", homePlatformId, new Object[] { metaTableId, pfvId,
						colBean.getColumnName(), colBean.getColumnName(), colBean.getOrder(), primaryKeyFlag, tableName, colBean.getColumnType(),
						colBean.getLength(), colBean.getPrecision(), colBean.getScale() });

				if (colBean.isPrimaryKey()) {
					// The constraint row must exist before insertIntoMetaConsColumns, which looks
					// up its id. It is inserted while consColumn is still empty, because no key
					// column has been appended yet.
					if (!constraintCreated) {
						insertIntoMetaConstraints(tableName, metaTableId, pfvId, appName, consColumn.toString());
						constraintCreated = true;
					}
					insertIntoMetaConsColumns(colBean, tableName, metaTableId, pfvId, appName);
					primarykeyOrder++;
					if (!compositeKey) {
						consColumn.append(colBean.getColumnName() + "#" + primarykeyOrder);
						compositeKey = true;
					} else {
						consColumn.append("#");
						consColumn.append(colBean.getColumnName() + "#" + primarykeyOrder);
					}

				}
			}
			if (constraintCreated) {
				// The constraint id is looked up again by table and version, and the full key list
				// replaces the empty value stored at insert time.
				int constriantId = getMetaConstraintId(metaTableId, pfvId);
				// quotes in column names are doubled to keep the SQL literal intact
				String sql = "UPDATE AM_META_CONSTRAINTS SET CONCAT_CONS_COLS= '" + consColumn.toString().replace("'", "''")
						+ "' WHERE META_CONSTRAINT_ID=" + constriantId;
				logger.info("UPDATE sql for MEtaconstraints :" + sql);
				amJdbcTemplate.update(sql);
			}
		}

	}

	/***
	 * This method inserts record to replication columns
	 * 
	 * @param lstColBean
	 * @param tableName
	 * @param srcRepId
	 * @param metaTableId
	 * @param pfvId
	 * @throws Exception
	 */
	public void insertIntoRepTableColumns(List<com.applimation.domain.impl.ColumnBean> lstColBean, String tableName, int srcRepId,
			int metaTableId, int pfvId) throws Exception {
		// The column order is the 1-based position in the list, not the bean's own order; the
		// third bean gets order 3.
		if (lstColBean != null) {
			int colOrder = 1;
			for (com.applimation.domain.impl.ColumnBean colBean : lstColBean) {
				String primaryKeyFlag = colBean.isPrimaryKey() ? "Y" : "N";
				amJdbcTemplate.update("ARCHIVE#INSERT_AM_REP_TABLE_COLUMNS#INSERT", homePlatformId, new Object[] { srcRepId, metaTableId, pfvId,
						colBean.getColumnName(), colBean.getColumnName(), colOrder, primaryKeyFlag, tableName, colBean.getColumnType(),
						colBean.getLength(), colBean.getPrecision(), colBean.getScale() });
				colOrder++;
			}
		}

	}

	/***
	 * This method creates meta application
	 * 
	 * @param appName
	 * @param pfvId
	 * @throws Exception
	 */
	public void createApplication(String appName, int pfvId, String desc) throws Exception {
		// Binds the version id, name and description; the two-argument overload reuses appName as
		// the description.
		amJdbcTemplate.update("ARCHIVE#INSERT_META_APPLICATIONS#INSERT", homePlatformId, new Object[] { pfvId, appName, desc });
	}

	/***
	 * This method inserts record to meta constraints
	 * 
	 * @param tableName
	 * @param metaTableId
	 * @param pfvId
	 * @param appName
	 * @param consColumn
	 * @throws Exception
	 */
	public void insertIntoMetaConstraints(String tableName, int metaTableId, int pfvId, String appName, String consColumn) throws Exception {
		// The constraint name is the upper-cased table name plus "_PK", so "orders" becomes
		// "ORDERS_PK". The application name is stored as owner.
		String constraintName = tableName.toUpperCase() + "_" + "PK";
		String owner = appName;
		amJdbcTemplate.update("ARCHIVE#INSERT_AM_META_CONSTRIANTS#INSERT", homePlatformId, new Object[] { constraintName, owner, tableName,
				metaTableId, pfvId, consColumn });
	}

	/***
	 * This method inserts record to meta constituent columns
	 * 
	 * @param colBean
	 * @param tableName
	 * @param metaTableId
	 * @param pfvId
	 * @throws Exception
	 */
	public void insertIntoMetaConsColumns(com.applimation.domain.impl.ColumnBean colBean, String tableName, int metaTableId, int pfvId,
			String appName) throws Exception {
		// Both ids are looked up before the insert, so the column row and constraint row must
		// already exist; a missing one passes the 999999 default into the insert.
		String owner = appName;

		int columnId = this.getMetaColumnId(tableName, pfvId, colBean.getColumnName());
		int constriantId = getMetaConstraintId(metaTableId, pfvId);
		amJdbcTemplate
				.update("ARCHIVE#INSERT_AM_META_CONS_COLUMNS#INSERT", homePlatformId, new Object[] { colBean.getColumnName(), columnId,
						constriantId, owner, tableName, pfvId });
	}

	/***
	 * This method returns MetaColumn Id for the given name
	 * 
	 * @param metaTableName
	 * @param pfv
	 * @return
	 */
	public int getMetaColumnId(String metaTableName, int pfv, String columnname) {
		// Returns the first META_COLUMN_ID for the table name, version and column name, or 999999.
		int metaColumnId = 999999;
		List<Integer> lstInt = new ArrayList<Integer>();

		lstInt = amJdbcTemplate.query("ARCHIVE#GET_META_COLUMN_ID#SELECT", homePlatformId, new Object[] { metaTableName, pfv, columnname },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						int Id = rs.getInt(1);
						return Id;
					}
				});

		if (lstInt.size() > 0) {
			metaColumnId = lstInt.get(0);
		}

		return metaColumnId;
	}

	/***
	 * This method returns MetaConstraint Id for the given meta table
	 * 
	 * @param metaTableId
	 * @param pfv
	 * @return
	 */
	public int getMetaConstraintId(int metaTableId, int pfv) {
		// Returns the first constraint id for the table and version, or 999999; when there are
		// several constraints, the query's first row decides.
		int metaConstraintId = 999999;
		List<Integer> lstInt = new ArrayList<Integer>();

		lstInt = amJdbcTemplate.query("ARCHIVE#GET_META_CONSTRAINT_ID#SELECT", homePlatformId, new Object[] { metaTableId, pfv }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				int Id = rs.getInt(1);
				return Id;
			}
		});

		if (lstInt.size() > 0) {
			metaConstraintId = lstInt.get(0);
		}

		return metaConstraintId;
	}

	/**
	 * This method returns definition id for the given definiton name, process id and src repository id.
	 * 
	 * @param defName
	 * @return
	 */
	public int getDefId(String defName, int srcRepId, int processId) {
		// The bind order is name, process id, then source repository id, not the signature order.
		// The result is 999999 when no definition matches.
		int defId = 999999;
		List<Integer> lstInt = new ArrayList<Integer>();

		lstInt = amJdbcTemplate.query("ARCHIVE#GET_DEF_ID_FOR_NAME#SELECT", homePlatformId, new Object[] { defName, processId, srcRepId },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						int Id = rs.getInt(1);
						return Id;
					}
				});

		if (lstInt.size() > 0) {
			defId = lstInt.get(0);
		}

		return defId;
	}

	/**
	 * This method update the scheduler tables
	 * 
	 * @param jobId
	 * @param defnId
	 * @throws Exception
	 */
	public void updateSchedulerDefinitionId(int jobId, int defnId) throws Exception {
		// The definition id is bound before the job id.
		amJdbcTemplate.update("ARCHIVE#UPDATE_SCHED_DFN_ID#UPDATE", this.homePlatformId, new Object[] { defnId, jobId });

	}

	public int getUserIdForName(String username) {
		int id = amJdbcTemplate.queryForInt("Platform#UserCreate#GetUserId", homePlatformId, new Object[] { username });
		return id;
	}

	/**
	 * Returns the first meta application id for the family and module name, or 999999.
	 */
	public int getMetaApplicationIdForName(int pfId, String moduleName) {
		int metaAppId = 999999;
		List<Integer> lstInt = new ArrayList<Integer>();

		lstInt = amJdbcTemplate.query("ARCHIVE#GET_METAAPP_ID_FOR_NAME#SELECT", homePlatformId, new Object[] { pfId, moduleName },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						int Id = rs.getInt(1);
						return Id;
					}
				});

		if (lstInt.size() > 0) {
			metaAppId = lstInt.get(0);
		}

		return metaAppId;
	}

	/**
	 * Returns the first entity id with this name under the meta application, or 999999.
	 */
	public int getEntityIdForName(String entityName, int metaAppId) {
		int entityId = 999999;
		List<Integer> lstInt = new ArrayList<Integer>();

		lstInt = amJdbcTemplate.query("ARCHIVE#GET_ENTITY_ID_FOR_NAME#SELECT", homePlatformId, new Object[] { entityName, metaAppId },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						int Id = rs.getInt(1);
						return Id;
					}
				});

		if (lstInt.size() > 0) {
			entityId = lstInt.get(0);
		}

		return entityId;
	}

	public void createEntity(String entityName, String entityDesc, int userId, int metaAppId, int metaTableId) throws Exception {
		Timestamp currDate = DateUtil.getCurrentDate();
		// The current timestamp and the user id are each bound twice, after the driving
		// metaTableId and before metaAppId.
		amJdbcTemplate.update("ARCHIVE#INSERT_XA_ENTITIES#INSERT", homePlatformId, new Object[] { entityName, entityDesc, metaTableId,
				currDate, userId, currDate, userId, metaAppId });
	}

	public void createEntityTables(int metaTableId, int entityId) {
		Timestamp currDate = DateUtil.getCurrentDate();
		// Binds the entity id first, then the current time twice, then the table id.
		amJdbcTemplate.update("ARCHIVE#INSERT_XA_ENTITY_TABLES#INSERT", homePlatformId, new Object[] { entityId, currDate, currDate,
				metaTableId });
	}

	public void insertintoXa_Defn_Entity(int defnId, int entityId) {
		Timestamp currDate = DateUtil.getCurrentDate();
		// Binds the entity id before the definition id, the reverse of the signature, then the
		// current time twice.
		amJdbcTemplate.update("ARCHIVE#INSERT_XA_DEFN_ENTITY#INSERT", homePlatformId, new Object[] { entityId, defnId, currDate, currDate });
	}

	public void updateDefnIdForJob(int defnId, int jobId) {
		// Literal SQL with both ints inlined sets the job's DEFN_ID directly in AM_JOBS.
		String sql = "UPDATE AM_JOBS SET DEFN_ID =" + defnId + " WHERE JOB_ID=" + jobId;
		amJdbcTemplate.update(sql);
	}

	/**
	 * Maps each entity table row to an EntityTableBean. The entity id is copied from a final local
	 * because the anonymous mapper captures it.
	 */
	public List<EntityTableBean> getEntityTables(int entityId) {
		final int lEntityId = entityId;
		List<EntityTableBean> entityTables = amJdbcTemplate.query("ARCHIVE#GET_ENTITY_TABLES_FOR_ENTITY_ID_FOR_DIGITAL_RECORDS#SELECT",
				homePlatformId, new Object[] { entityId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						EntityTableBean entityTableBean = new EntityTableBean();
						entityTableBean.setId(rs.getInt("ENTITY_TABLE_ID"));
						entityTableBean.setName(rs.getString("META_TABLE_NAME"));
						entityTableBean.setDesc(rs.getString("META_TABLE_DESC"));
						entityTableBean.setSchema(rs.getString("META_SCHEMA_NAME"));
						entityTableBean.setEntityId(lEntityId);
						entityTableBean.setMetaTableId(rs.getInt("META_TABLE_ID"));
						return entityTableBean;
					}
				});
		return entityTables;
	}

	/**
	 * Uses the same query as getEntityTables, but keeps only the schema, name and table id in a
	 * TableBean.
	 */
	public List<TableBean> getTableBeanForEntity(int entityId) {
		int lEntityId = entityId;
		List<TableBean> entityTables = amJdbcTemplate.query("ARCHIVE#GET_ENTITY_TABLES_FOR_ENTITY_ID_FOR_DIGITAL_RECORDS#SELECT",
				homePlatformId, new Object[] { entityId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						TableBean entityTableBean = new TableBean();
						entityTableBean.setMetaSchema(rs.getString("META_SCHEMA_NAME"));
						entityTableBean.setName(rs.getString("META_TABLE_NAME"));
						entityTableBean.setId(rs.getInt("META_TABLE_ID"));
						return entityTableBean;
					}
				});
		return entityTables;
	}

	/**
	 * Recursively collects into referenceTableSet the reference tables reachable from tableName;
	 * the set is both input and result. Each table found is marked as a reference table and filled
	 * by populateTableBean without meta columns or search options.
	 */
	public Set<TableBean> getReferenceTables(final int repId, int entityId, int userId, String tableName, Set<TableBean> referenceTableSet) {
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", this.homePlatformId);
		DataRepositoryDefBean repositoryBean = null;
		try {
			repositoryBean = repDAO.getRepositoryDetails(repId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final FASConnection fasConnection = (FASConnection) AMBeanFactory.get("FASConnection", repositoryBean.getPlatformId());
		List<TableBean> referenceTables = amJdbcTemplate.query("FAS#GET_REFERENCE_TABLES", this.homePlatformId, new Object[] { entityId,
				entityId, tableName }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				TableBean referenceTableBean = new TableBean();
				referenceTableBean.setId(rs.getInt("META_TABLE_ID"));
				referenceTableBean.setName(rs.getString("R_TABLE_NAME"));
				referenceTableBean.setMetaSchema(rs.getString("R_OWNER"));
				// Reference tables use the two-argument getSchemaName with only the referenced
				// owner, unlike the entity tables.
				referenceTableBean.setFasSchema(fasConnection.getSchemaName(repId, rs.getString("R_OWNER")));
				return referenceTableBean;
			}
		});
		for (TableBean referenceTableBean : referenceTables) {
			referenceTableBean.setReferenceTable(true);
			populateTableBean(repId, entityId, userId, referenceTableBean, false, false);
		}
		List<TableBean> newReferenceTables = new ArrayList<TableBean>();
		// Only names found in neither the visited set nor this batch are followed, so cycles end.
		// For A referencing B and B referencing A, the call for A adds B, the call for B adds A,
		// and the next call for A finds B already present and stops.
		for (TableBean referenceTableBean : referenceTables) {
			if (!containsTableName(referenceTableSet, referenceTableBean.getName())
					&& !containsTableName(newReferenceTables, referenceTableBean.getName())) {
				newReferenceTables.add(referenceTableBean);
			}
		}
		// Every table found goes into the set before the recursion, so nested calls see it as
		// visited.
		referenceTableSet.addAll(referenceTables);
		// follow the reference chain of each referenced table not visited yet
		if (newReferenceTables.size() != 0) {
			for (TableBean referenceTableBean : newReferenceTables) {
				getReferenceTables(repId, entityId, userId, referenceTableBean.getName(), referenceTableSet);
			}
		}
		return referenceTableSet;
	}

	/**
	 * Compares names without regard to case; a null tableName never matches.
	 */
	private static boolean containsTableName(Iterable<TableBean> tables, String tableName) {
		for (TableBean table : tables) {
			if (tableName != null && tableName.equalsIgnoreCase(table.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the entity's meta table ids as a comma separated string
	 */
	public String getEntityMetaTableIdString(int entityId) {
		// Joins the ids with commas and drops the last comma, so 3, 5 and 9 give "3,5,9". An
		// entity with no meta tables makes substring(0, -1) throw StringIndexOutOfBoundsException.
		ArchiveMetadataDAO archiveMetadataDAO = (ArchiveMetadataDAO) AMBeanFactory.get("archiveMetadataDAO");
		List<Integer> metaTableIds = archiveMetadataDAO.getEntityMetaTableIds(entityId);
		StringBuffer metaTableIdString = new StringBuffer();
		for (Integer tableId : metaTableIds) {
			metaTableIdString.append(tableId).append(",");
		}
		return metaTableIdString.substring(0, metaTableIdString.length() - 1);
	}

	/**
	 * Uses the same area naming as getArchiveAreaList but has no user filter, retention flags or
	 * source-structure flag. It queries platform 1 and sorts the result.
	 */
	public List<ApplicationAttrDataBean> getAuditArchiveAreaList() {
		List<ApplicationAttrDataBean> appBeanList = new ArrayList<ApplicationAttrDataBean>();

		appBeanList = (ArrayList<ApplicationAttrDataBean>) amJdbcTemplate.query("AUDIT#ARCHIVE#DEST_NPA_REP_DETAILS#GET", 1, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				ApplicationAttrDataBean appDataBean = new ApplicationAttrDataBean();
				appDataBean.setAreaIP(rs.getString("ARCHIVE_AREA_HOST"));
				appDataBean.setAreaPort(rs.getString("ARCHIVE_AREA_PORT"));
				if (rs.getString("DEST_REPOSITORY_DESC") != null && !rs.getString("DEST_REPOSITORY_DESC").equals("")) {
					appDataBean.setAreaName(rs.getString("DEST_REPOSITORY_DESC") + " - " + rs.getString("ARCHIVE_AREA_NAME"));
				} else {
					appDataBean.setAreaName(rs.getString("DEST_REPOSITORY_NAME") + " - " + rs.getString("ARCHIVE_AREA_NAME"));
				}
				appDataBean.setUserName(rs.getString("USERNAME"));
				appDataBean.setRepID(rs.getString("AREAID"));
				return appDataBean;
			}
		});
		Collections.sort(appBeanList);

		return appBeanList;
	}

	/**
	 * Returns the first entity-definition link id for the pair, or 999999.
	 */
	public int getEntityDefnId(int defnId, int entityId) {
		int entityDefnId = 999999;
		List<Integer> lstInt = new ArrayList<Integer>();

		lstInt = amJdbcTemplate.query("ARCHIVE#DEFN_ENTITY_ID#SELECT", homePlatformId, new Object[] { defnId, entityId }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				int Id = rs.getInt(1);
				return Id;
			}
		});

		if (lstInt.size() > 0) {
			entityDefnId = lstInt.get(0);
		}

		return entityDefnId;
	}

	public int getRunningDaemonJobsCount() {
		// Returns the running daemon job count, also logged at debug level.
		int runningDaemonJobsCount = amJdbcTemplate.queryForInt("ARCHIVE#GET#DAEMON#JOBS", homePlatformId);
		logger.debug("running Daemon jobs Count=" + runningDaemonJobsCount);
		return runningDaemonJobsCount;
	}

	/**
	 * Both ids are boxed as Integer; the count is logged and returned.
	 */
	public int getScheduleCrawlerJobsCount(int repositoryId, int jobId) {
		int runningScheduleCrawlerJobsCount = amJdbcTemplate.queryForInt("ARCHIVE#GET#CRAWLER#JOBS#PARTOFSCHEDULE", homePlatformId,
				new Object[] { new Integer(repositoryId), new Integer(jobId) });
		logger.debug("running ScheduleCralwer Jobs Count=" + runningScheduleCrawlerJobsCount);
		return runningScheduleCrawlerJobsCount;
	}

	public int getStandardAloneCrawlerJobsCount(int repositoryId, int jobId) {
		int runningStandardAloneJobsCount = amJdbcTemplate.queryForInt("ARCHIVE#GET#STANDARDALONE#CRAWLER#JOBS", homePlatformId,
				new Object[] { new Integer(repositoryId), new Integer(jobId) });
		logger.debug("running Standard alone jobs Count=" + runningStandardAloneJobsCount);
		return runningStandardAloneJobsCount;
	}

	/**
	 * The repository id is bound as a string, so 12 becomes "12". This matches
	 * getRunningJobsCount, which uses the same query key.
	 */
	public int getDeleteRecordsJobsCount(int repositoryId, int jobId) {
		int runningDeleteRecordsJobCount = amJdbcTemplate.queryForInt("ARCHIVE#GET#DELETE#EXPIREDRECORDS#JOBS", homePlatformId,
				new Object[] { "" + repositoryId, new Integer(jobId) });
		logger.debug("running Delete Records  Jobs Count=" + runningDeleteRecordsJobCount);
		return runningDeleteRecordsJobCount;
	}

	/**
	 * Returns one ConstraintBean per row, holding the id, type and a single column. A null
	 * CONSTANT_VALUE makes the entry a column reference by META_COLUMN_NAME; any non-null value,
	 * empty included, makes it a constant entry.
	 */
	public List<ConstraintBean> getPkFkConstraintsforaTable(int entityId, TableBean tableBean) {
		return amJdbcTemplate.query("GET#TABLE#PKFK#CONSTRAINTS", homePlatformId, new Object[] { entityId, tableBean.getId() },
				new RowMapper() {
					final List<ConstraintBean>	constraintList	= new ArrayList<ConstraintBean>();

					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						ConstraintBean constraintBean = new ConstraintBean();
						constraintBean.setId(rs.getInt("META_CONSTRAINT_ID"));
						constraintBean.setType(rs.getString("META_CONSTRAINT_TYPE"));
						ConstraintBean.ConstraintColumn constraintColum = null;
						if (rs.getString("CONSTANT_VALUE") == null && !"".equalsIgnoreCase(rs.getString("CONSTANT_VALUE"))) {
							constraintColum = new ConstraintBean.ConstraintColumn(rs.getString("META_COLUMN_NAME"), null, false);
						} else {
							constraintColum = new ConstraintBean.ConstraintColumn(rs.getString("CONSTANT_VALUE"), null, true);
						}
						constraintBean.getConstraintColumnList().add(constraintColum);
						constraintList.add(constraintBean);
						return constraintBean;
					}
				});
	}

	/**
	 * Uses the same query and merge rule as the constraint step of populateTableBean, but returns
	 * what the row mapper returns: one bean per row. The first bean of each constraint collects
	 * the columns of later rows, and those later rows' own beans do not receive their column.
	 */
	public List<ConstraintBean> getEntityReferenceConstraints(int entityId, TableBean tableBean) {
		return amJdbcTemplate.query("FAS#ENTITY_TABLE_CONSTRAINTS", homePlatformId, new Object[] { entityId, tableBean.getId(), entityId,
				tableBean.getId() }, new RowMapper() {
			final List<ConstraintBean>	constraintList	= new ArrayList<ConstraintBean>();

			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				ConstraintBean constraintBean = new ConstraintBean();
				constraintBean.setId(rs.getInt("META_CONSTRAINT_ID"));
				constraintBean.setName(rs.getString("META_CONSTRAINT_NAME"));
				constraintBean.setType(rs.getString("META_CONSTRAINT_TYPE"));
				constraintBean.setRefSchema(rs.getString("R_OWNER"));
				constraintBean.setRefTable(rs.getString("R_TABLE_NAME"));
				constraintBean.setCheckCondition(rs.getString("CONSTRAINT_CONDITION"));

				ConstraintBean refConstraint = new ConstraintBean();
				refConstraint.setId(rs.getInt("REF_CONST_ID"));
				constraintBean.setRefConstraint(refConstraint);

				ConstraintBean.ConstraintColumn constraintColum = new ConstraintBean.ConstraintColumn(rs.getString("META_COLUMN_NAME") == null
						? rs.getString("CONSTANT_VALUE")
						: rs.getString("META_COLUMN_NAME"), rs.getString("DATA_TYPE"), (rs.getString("META_COLUMN_ID") == null));

				boolean doesConstraintExist = false;
				for (ConstraintBean existingConstraint : constraintList) {
					if (constraintBean.equals(existingConstraint)) {
						existingConstraint.getConstraintColumnList().add(rs.getInt("POSITION") - 1, constraintColum);
						doesConstraintExist = true;
						break;
					}
				}

				if (!doesConstraintExist) {
					if (!constraintBean.getConstraintColumnList().isEmpty()) {
						constraintBean.getConstraintColumnList().add(rs.getInt("POSITION") - 1, constraintColum);
					} else {
						constraintBean.getConstraintColumnList().add(constraintColum);
					}

					constraintList.add(constraintBean);
				}
				return constraintBean;
			}
		});
	}

	public List<List<String>> getFkConstraintsforRefTable(TableBean drivingTableBean) {
		// Each row becomes [META_COLUMN_NAME, CONCAT_CONS_COLS, R_CONCAT_CONS_COLS], in that
		// order.
		return amJdbcTemplate.query("GET#COLUMN#FK#CONSTRAINTS", homePlatformId, new Object[] { drivingTableBean.getId() },
				new RowMapper() {
					List<List<String>>	returntype	= new ArrayList<List<String>>();

					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						List<String> constList = new ArrayList<String>();
						constList.add(rs.getString("META_COLUMN_NAME"));
						constList.add(rs.getString("CONCAT_CONS_COLS"));
						constList.add(rs.getString("R_CONCAT_CONS_COLS"));
						returntype.add(constList);
						return constList;
					}
				});
	}

	/**
	 * Returns the first product family id for the name, or 999999.
	 */
	public int getProductFamilyIdForName(String appName) {
		int pfId = 999999;
		List<Integer> lstInt = new ArrayList<Integer>();

		lstInt = amJdbcTemplate.query("ARCHIVE#GET_PRODUCT_FAMILY_ID#SELECT", homePlatformId, new Object[] { appName }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				int Id = rs.getInt(1);
				return Id;
			}
		});

		if (lstInt.size() > 0) {
			pfId = lstInt.get(0);
		}

		return pfId;
	}

	public void insertPF(String appname) throws Exception {
		// The application name fills both bound values.
		amJdbcTemplate.update("ARCHIVE#INSERT_PRODUCT_FAMILY#INSERT", homePlatformId, new Object[] { appname, appname });
	}

	/**
	 * Returns the first version id for the name within the family, or 999999.
	 */
	public int getPFVIdForName(String appVersion, int pfId) {
		int pfvId = 999999;
		List<Integer> lstInt = new ArrayList<Integer>();

		lstInt = amJdbcTemplate.query("ARCHIVE#GET_PFV_ID_FOR_NAME#SELECT", homePlatformId, new Object[] { appVersion, pfId }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				int Id = rs.getInt(1);
				return Id;
			}
		});

		if (lstInt.size() > 0) {
			pfvId = lstInt.get(0);
		}

		return pfvId;
	}

	public void insertPFV(String appVersion, int pfId) throws Exception {
		// Binds the version name, the family id twice, then the version name again.
		amJdbcTemplate.update("ARCHIVE#INSERT_PRODUCT_FAMILY_VERSIONS#INSERT", homePlatformId, new Object[] { appVersion, pfId, pfId, appVersion });
	}

	/**
	 * Returns the first product-version link id for the product, version and repository type, or
	 * 999999.
	 */
	public int getProductPFVId(int productId, int pfvId, int repTypeId) {
		int productPfvId = 999999;
		List<Integer> lstInt = new ArrayList<Integer>();

		lstInt = amJdbcTemplate.query("ARCHIVE#GET_AM_PRODUCT_PFV_ID#SELECT", homePlatformId, new Object[] { productId, pfvId, repTypeId },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						int Id = rs.getInt(1);
						return Id;
					}
				});

		if (lstInt.size() > 0) {
			productPfvId = lstInt.get(0);
		}

		return productPfvId;
	}

	public void insertProductPFV(int productID, int pfvId, int repTypeID) throws Exception {
		amJdbcTemplate.update("ARCHIVE#INSERT_AM_PRODUCT_PFV#INSERT", homePlatformId, new Object[] { productID, pfvId, repTypeID });
	}

	/**
	 * Performs the same repository creation and name lookup as createDigitalRecordsSrcRepository,
	 * using the DataRepositoryDAO interface after the cast.
	 */
	public int createSrcRepository(int jobId, int pfvId, int platFormId) throws Exception {
		DataRepositoryDefBean bean = new DataRepositoryDefBean();
		String srcRepName = "ArchivingDigitalAssets_" + jobId;
		List<DataRepositoryDefBean> lstReps = null;
		int srcRepId = 0;

		bean.setRepositoryName(srcRepName);
		bean.setDescription("ArchivingDigitalAssets");
		bean.setPlatformId(platFormId);
		bean.setRepTypeId(new Integer("1"));
		bean.setPfvId(pfvId);
		bean.setProductId(new Integer("3"));
		DataRepositoryDAO repdao = (DataRepositoryDAOImpl) AMBeanFactory.get("dataRepositoryDAO");
		repdao.insertDataRepositoryDefAttr(bean);

		lstReps = repdao.getRepositoryList();
		for (DataRepositoryDefBean repBean : lstReps) {
			if (srcRepName.equalsIgnoreCase(repBean.getRepositoryName())) {
				srcRepId = repBean.getRepositoryId();
			}
		}

		return srcRepId;
	}

	/**
	 * Names the definition "ArchivingDigitalAssets_" plus the job id, the same name the source
	 * repository gets, and saves it through ArchiveWebDefnDAO with the flag set to true.
	 */
	public void createDefintion(int srcRepId, int destRepId, int processId, int jobId) throws Exception {
		ArchiveDefinitionBean bean = new ArchiveDefinitionBean();
		bean.setArcDefName("ArchivingDigitalAssets_" + jobId);
		bean.setSelectedSrcRepId(srcRepId);
		bean.setSelectedProcessId(processId);
		bean.setSelectedDestRepId(destRepId);
		ArchiveWebDefnDAO archiveDefnWebDAO = (ArchiveWebDefnDAO) AMBeanFactory.get("archiveWebDefnDAO");
		archiveDefnWebDAO.insertArcDefnDetails(bean, true);
	}

	public void createMetaSchema(int pfvId, String appName) {
		// appName fills all four text values.
		amJdbcTemplate.update("ARCHIVE#INSERT_INTO_AM_META_SCHEMAS#INSERT", homePlatformId, new Object[] { pfvId, appName, appName, appName,
				appName });
	}

	/**
	 * Returns the first table id by name alone, across schemas, or 999999.
	 */
	public int getMetaTableId(String metaTableName) {
		int metaTableId = 999999;
		List<Integer> lstInt = new ArrayList<Integer>();

		lstInt = amJdbcTemplate.query("ARCHIVE#GET_METATABLE_ID_FOR_NAME#SELECT", homePlatformId, new Object[] { metaTableName },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						int Id = rs.getInt(1);
						return Id;
					}
				});

		if (lstInt.size() > 0) {
			metaTableId = lstInt.get(0);
		}

		return metaTableId;
	}

	public void createApplication(String appName, int pfvId) throws Exception {
		amJdbcTemplate.update("ARCHIVE#INSERT_META_APPLICATIONS#INSERT", homePlatformId, new Object[] { pfvId, appName, appName });
	}

	public void updateXA_Entity_Table(int metaTableId, int entityId) {
		// Binds the table id, then the entity id.
		amJdbcTemplate.update("ARCHIVE#UPDATE_XA_ENTITY_TABLE#INSERT", homePlatformId, new Object[] { metaTableId, entityId });
	}

	public void updateEntityForMetaTableId(int entityId, int metaTableId) {
		// Sets the entity's driving table with literal SQL that inlines both ints.
		String sql = "UPDATE XA_ENTITIES SET ENTITY_DRIVING_TABLE_ID =" + metaTableId + " WHERE ENTITY_ID=" + entityId;
		amJdbcTemplate.update(sql);
	}

	/**
	 * This method returns target repository id of job
	 * 
	 * @param jobId
	 * @return
	 * @throws Exception
	 */
	public int getTargetRepositoryId(int jobId) throws Exception {
		int repositoryId = amJdbcTemplate.queryForInt("ARCHIVE#GET_TARGET_REPOSITORY_ID_BY_JOBID#SELECT", homePlatformId,
				new Object[] { jobId });
		return repositoryId;
	}

	/**
	 * @param userId
	 * @param destRepId
	 * @return
	 */
	public List<TableBean> getAllArchivedTables(int userId, int destRepId) {
		// Returns the archived tables of the destination repository that the user can see at the
		// current time; ids are read as long.
		final Timestamp currentDate = DateUtil.getCurrentDate();
		List<TableBean> tableList = this.amJdbcTemplate.query("GET#ALL#ARCHIVED#ENTITIES#USER", homePlatformId, new Object[] {
				new Integer(destRepId), userId, currentDate, currentDate }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				TableBean tableBean = new TableBean();
				tableBean.setId(rs.getLong("META_TABLE_ID"));
				tableBean.setName(rs.getString("META_TABLE_NAME"));
				tableBean.setMetaSchema(rs.getString("META_SCHEMA_NAME"));
				return tableBean;
			}
		});

		return tableList;
	}

	public List<String> getRefereceColumnsParentNames(TableBean tableBean, String parentTable) {

		// Returns the R_CONCAT_CONS_COLS value of each row for the child table id and parent table
		// name.
		return amJdbcTemplate.query("GET#REFCOLS#BY#PARENT#WITH#TABLEID", this.getHomePlatformId(),
				new Object[] { tableBean.getId(), parentTable }, new RowMapper() {

					List<String>	concatcolnameList	= new ArrayList<String>();

					@Override
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						String concatcolname = rs.getString("R_CONCAT_CONS_COLS");
						return concatcolname;
					}
				});
	}

	/**
	 * Each row becomes a one-entry map from R_CONCAT_CONS_COLS to CONCAT_CONS_COLS; both values
	 * are also logged.
	 */
	public List<java.util.Map<String, String>> getRefColumnMapForChildAndParent(TableBean tableBean, String parentTable) {
		return amJdbcTemplate.query("GET#PARENT#CHILD#RK#ORDER", this.getHomePlatformId(),
				new Object[] { tableBean.getId(), parentTable }, new RowMapper() {

					List<Map<String, String>>	mapIs	= new ArrayList<Map<String, String>>();

					@Override
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

						Map<String, String> map = new HashMap<String, String>();
						logger.info("R_CONCAT_CONS_COLS " + rs.getString("R_CONCAT_CONS_COLS"));
						logger.info("CONCAT_CONS_COLS " + rs.getString("CONCAT_CONS_COLS"));

						map.put(rs.getString("R_CONCAT_CONS_COLS"), rs.getString("CONCAT_CONS_COLS"));

						return map;
					}
				});
	}

	/**
	 * This method returns list of the entity ids of ongoing retention jobs for the given destination repository.
	 * 
	 * @param destRepId
	 *            Destination repository id
	 * @param jobId
	 * @return List containing entitity ids
	 */
	public List<String> getEntityIdsOfOngoingRetentionJobs(int destRepId, int jobId) {
		// The destination repository id is bound as a string and the job id as an int. The first
		// column of each row is returned.
		List<String> entityIdList = amJdbcTemplate.query("FAS#GET#CURRENTLY#RETENTION#ENTITIES", this.getHomePlatformId(), new Object[] {
				Integer.toString(destRepId), jobId }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString(1);
			}
		});

		return entityIdList;
	}

	/**
	 * Reads the mappings for a platform and repository, both bound as strings, into
	 * FasDataTypeMapper beans. A negative MAP_ID is logged as user-defined.
	 */
	@Override
	public List<FasDataTypeMapper> getFASDataTypeMap(String platformId, String repId, String metaTableId) {
		return this.amJdbcTemplate.query("GET#FAS#DATATYPE#MAP", this.getHomePlatformId(), new Object[] { platformId, repId }, new RowMapper() {
			List<FasDataTypeMapper>	dtmapBean	= new ArrayList<FasDataTypeMapper>();

			@Override
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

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
				dtmap.setFasDataTypeCategory(rs.getString("FAS_DATATYPE_CATEGORY"));
				if (dtmap.getMapId() < 0) {
					logger.info("got userdefined..");
				}
				return dtmap;
			}
		});
	}

	@Override
	public List<List<String>> getSourcePlatforms() {

		return amJdbcTemplate.query("Platform#DB#GetDBTypes", this.getHomePlatformId(), new Object[] {}, new RowMapper() {

			List<String>	platformsAre	= new ArrayList<String>();

			@Override
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

				List<String> platformdetails = new ArrayList<String>();
				platformdetails.add(rs.getString("PLATFORM_NAME"));
				platformdetails.add(rs.getString("VERSION"));
				platformdetails.add(rs.getString("DRIVER_TYPE"));
				platformdetails.add(rs.getString("PLATFORM_ID"));

				return platformdetails;
			}
		});
	}

	/**
	 * Upper-cases the four text values and inserts one mapping, so a null text argument throws
	 * NullPointerException. The bind order puts scale before precision for both source and target,
	 * unlike the parameter list. Returns true when a row was inserted.
	 */
	public boolean InsertDataTypeMappings(String sourceDT, int sourceSize, int sourcePrecision, int sourceScale, String comparator, String FASDT,
			int FASLength, int FASScale, int FASPrecision, int platformId, int repId, int metatabelId, String datatypeCategory) {
		logger.info("INSERT#NEW#DATATYPE#MAPPINGS");

		int x = 0;
		x = this.amJdbcTemplate.update("INSERT#NEW#DATATYPE#MAPPINGS", getHomePlatformId(), new Object[] { sourceDT.toUpperCase(), sourceSize,
				sourceScale, sourcePrecision, comparator.toUpperCase(), FASDT.toUpperCase(), FASLength, FASScale, FASPrecision, platformId, repId,
				metatabelId, datatypeCategory.toUpperCase() });
		logger.info(x);
		if (x > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when at least one mapping row was deleted for the id.
	 */
	@Override
	public boolean deleteDataTypeMappingByMapId(int mapId) {
		int x = 0;
		x = this.amJdbcTemplate.update("DELETE#DATATYPEMAP#BY#MAPID", getHomePlatformId(), new Object[] { mapId });
		logger.info("number of rows deleted with mapId " + mapId + "are " + x);
		return (x > 0) ? true : false;

	}

	/**
	 * Runs the given SQL text as is and maps every row like the keyed overload, except that
	 * FAS_DATATYPE_CATEGORY is not read.
	 */
	@Override
	public List<FasDataTypeMapper> getFASDataTypeMap(String query) {
		List<FasDataTypeMapper> dtmapBean = new ArrayList<FasDataTypeMapper>();
		return this.amJdbcTemplate.query(query, new RowMapper() {
			List<FasDataTypeMapper>	dtmapBean	= new ArrayList<FasDataTypeMapper>();

			@Override
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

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
				return dtmap;
			}
		});
	}

	/**
	 * Executes the given SQL text and returns the number of affected rows.
	 */
	@Override
	public int updateMapper(String query) {
		return this.amJdbcTemplate.update(query);
	}

	@Override
	public List<JobStatusBean> getMigrationJobStatusBean(String jobId) {

		// Returns one row per table of the job's MIGRATION step, ordered by STATUS_DISPLAY_ORDER.
		// Each subquery sums PARTITION_GROUPSIZE over the table's completed Extracting, Loading or
		// Registering rows. The aliases, spelled PARTITONS_*, must match the names read in the
		// mapper, and a sum over no rows arrives as null, which getInt reads as 0.
		String query = "" + "SELECT TABLE_NAME,STATUS,FAS53X_ROWCOUNT \"ROW_COUNT\", " + "TOTAL_PARTITIONS \"TOTAL_PARTITIONS\","
				+ "(SELECT SUM(A.PARTITION_GROUPSIZE) from XA_MIGRATION_STEP_STATUS A " + "where A.JOB_ID=XAMSS.JOB_ID "
				+ "AND A.TABLE_NAME=XAMSS.TABLE_NAME "
				+ "AND A.STEP='Extracting' and A.Status='Completed') \"PARTITONS_EXTRACTED\"," + ""
				+ "(SELECT SUM(A.PARTITION_GROUPSIZE) from XA_MIGRATION_STEP_STATUS A "
				+ "where A.JOB_ID=XAMSS.JOB_ID " + "AND A.TABLE_NAME=XAMSS.TABLE_NAME "
				+ "AND A.STEP='Loading' and A.Status='Completed') \"PARTITONS_LOADED\"," + ""
				+ "(SELECT SUM(A.PARTITION_GROUPSIZE) from XA_MIGRATION_STEP_STATUS A "
				+ "where A.JOB_ID=XAMSS.JOB_ID " + "AND A.TABLE_NAME=XAMSS.TABLE_NAME "
				+ "AND A.STEP='Registering' and A.Status='Completed') \"PARTITONS_REGISTERED\"" + ""
				+ "FROM XA_MIGRATION_STEP_STATUS XAMSS WHERE JOB_ID=? AND STEP='MIGRATION' " + "order by STATUS_DISPLAY_ORDER ";
		List<JobStatusBean> jobList = this.amJdbcTemplate.query(query, new Object[] { jobId }, new RowMapper() {

			@Override
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

				JobStatusBean statusBean = new JobStatusBean();
				statusBean.setRowCount(rs.getInt("ROW_COUNT"));
				statusBean.setTableName(rs.getString("TABLE_NAME"));
				statusBean.setStatus(rs.getString("STATUS"));
				statusBean.setTotalPartitions(rs.getInt("TOTAL_PARTITIONS"));
				statusBean.setPartitionsExtracted(rs.getInt("PARTITONS_EXTRACTED"));
				statusBean.setPartitionsLoaded(rs.getInt("PARTITONS_LOADED"));
				statusBean.setPartitionsRegistered(rs.getInt("PARTITONS_REGISTERED"));
				return statusBean;
			}
		});

		return jobList;
	}

	/*
	 * Returns the meta table names of the given product family version, plus AM_ATTACHMENTS and AM_IMPORT_FILES
	 */
	@Override
	public List<String> getMetaTableNamesForGivenPFV(int pfvId) {

		List<String> tableNames = amJdbcTemplate.query("EXPORT#TABLES#SELECT", homePlatformId, new Object[] { pfvId }, new RowMapper<String>() {

			@Override
			public String mapRow(ResultSet rs, int rowNum) throws SQLException {

				return rs.getString("META_TABLE_NAME");
			}
		});
		// The two extra names are appended after the query results, so the list returned by the
		// query must accept additions.
		tableNames.add("AM_ATTACHMENTS");
		tableNames.add("AM_IMPORT_FILES");
		return tableNames;
	}

	/*
	 * Checks whether ALL table migrated for the given job Id
	 */
	@Override
	public boolean isAllTablesMigrated(String jobId) {
		// Returns true when no MIGRATION row is In Progress or Failed, which also holds for a job
		// id with no rows at all.
		String sql = "SELECT COUNT(*) FROM XA_MIGRATION_STEP_STATUS WHERE JOB_ID=?"
				+ " AND STEP='MIGRATION' AND STATUS in ('In Progress','Failed')";
		int count = -1;
		count = amJdbcTemplate.queryForInt(sql, new Object[] { jobId });
		return (count == 0);

	}

	/*
	 * Check if a job is a Retirement job
	 */
	@Override
	public boolean isRetirementJob(String jobId) {

		int count = -1;
		// The string job id is parsed to an int, so non-numeric input throws
		// NumberFormatException; any non-zero count means a retirement job.
		count = amJdbcTemplate.queryForInt("ARCHIVE#RETIRE#DEFN#COUNT#SELECT", homePlatformId, new Object[] { Integer.valueOf(jobId) });
		if (count != 0) {
			return true;
		}
		return false;
	}

	/*
	 * Return count of meta tables associated with a entity
	 */
	@Override
	public int getEntityTableCount(String entityId) {
		int count = -1;
		// Parses the string entity id before binding it, so non-numeric input throws
		// NumberFormatException.
		count = amJdbcTemplate.queryForInt("GET#META#TABLE#COUNT#ENTITY#ID", homePlatformId,
				new Object[] { Integer.valueOf(Integer.parseInt(entityId)) });
		return count;
	}

	@Override
	/**
	 * This method returns bean array for each entry to show in archivearea list jsp
	 */
	public List<ApplicationAttrDataBean> getValidAreaList(String entityId, final int count) throws Exception {
		// Maps rows the same way as getArchiveAreaList, but the areas come from
		// ARCHIVE#DESTINATION_VALID_REP_DETAILS#GET, bound to the entity id string and the count,
		// with no date filter.
		List<ApplicationAttrDataBean> appBeanList = new ArrayList<ApplicationAttrDataBean>();
		Object[] args = { String.valueOf(entityId), count };

		appBeanList = (ArrayList<ApplicationAttrDataBean>) amJdbcTemplate.query("ARCHIVE#DESTINATION_VALID_REP_DETAILS#GET", homePlatformId, args,
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						ApplicationAttrDataBean appDataBean = new ApplicationAttrDataBean();
						appDataBean.setAreaIP(rs.getString("ARCHIVE_AREA_HOST"));
						appDataBean.setAreaPort(rs.getString("ARCHIVE_AREA_PORT"));
						if (rs.getString("DEST_REPOSITORY_DESC") != null && !rs.getString("DEST_REPOSITORY_DESC").equals("")) {
							appDataBean.setAreaName(rs.getString("DEST_REPOSITORY_DESC") + " - " + rs.getString("ARCHIVE_AREA_NAME"));
						} else {
							appDataBean.setAreaName(rs.getString("DEST_REPOSITORY_NAME") + " - "
									+ rs.getString("ARCHIVE_AREA_NAME"));
						}
						appDataBean.setUserName(rs.getString("USERNAME"));
						appDataBean.setRepID(rs.getString("AREAID"));
						// *** Enable or disable Modify Retention option ***
						// Check if any job which is RUNNING and belongs to any
						// entity defined under that destination repository

						try {
							if (getUpdateJobsCount(rs.getString("AREAID")) > 0
									|| getFutureUpdateJobsCount(rs.getString("AREAID")) > 0) {
								appDataBean.setRetentionModifiable(false);
							} else {
								appDataBean.setRetentionModifiable(true);
							}
						} catch (Exception e) {
							throw new SQLException("Cannot retrieve the future Update Retention job count.", e);
						}
						if ("Y".equalsIgnoreCase(rs.getString("SUPPORT_SOURCE_STRUCTURE"))) {
							appDataBean.setSourceStructureSupported(true);
						}
						return appDataBean;
					}
				});
		Collections.sort(appBeanList);
		return appBeanList;
	}

	/**
	 * Builds visible, searchable ColumnBeans for the table id. The data type is trimmed and
	 * upper-cased, and the display name comes from FASUtil.formatColumnName.
	 */
	public List<ColumnBean> getColumnDetails(long tableId) {
		List<ColumnBean> columnBeanList = null;

		columnBeanList = this.amJdbcTemplate.query("FASA#GET#ColumnBean", getHomePlatformId(), new Object[] { tableId }, new RowMapper() {

			@Override
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

				ColumnBean columnBean = new ColumnBean();
				columnBean.setColumnName(rs.getString("META_COLUMN_NAME"));
				columnBean.setDisplayName(FASUtil.formatColumnName(rs.getString("META_COLUMN_NAME")));
				columnBean.setColumnType(rs.getString("DATA_TYPE").trim().toUpperCase());
				columnBean.setTableName(rs.getString("META_TABLE_NAME"));
				columnBean.setPrecision(rs.getInt("COLUMN_PRECISION"));
				columnBean.setLength(rs.getInt("COLUMN_LENGTH"));
				columnBean.setDisplay(true);
				columnBean.setSearch(true);
				return columnBean;
			}
		});
		return columnBeanList;
	}

	/**
	 * @param destRepId
	 * @return
	 */
	public List<TableBean> getAllArchivedTables(int destRepId) {
		final Timestamp currentDate = DateUtil.getCurrentDate();
		// Returns the archived tables of the destination repository without a user filter; ids are
		// read as long.
		List<TableBean> tableList = this.amJdbcTemplate.query("GET#ALL#ARCHIVED#TABLES", getHomePlatformId(),
				new Object[] { new Integer(destRepId) }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						TableBean tableBean = new TableBean();
						tableBean.setId(rs.getLong("META_TABLE_ID"));
						tableBean.setName(rs.getString("META_TABLE_NAME"));
						tableBean.setMetaSchema(rs.getString("META_SCHEMA_NAME"));
						return tableBean;
					}
				});

		return tableList;
	}

	/**
	 * Returns the matching table id, name and schema as a list, which is empty when no row
	 * matches.
	 */
	public List<TableBean> getTableAndSchemaName(int tableId) {
		List<TableBean> tableBean = this.amJdbcTemplate.query("ARCHIVE#TABLE#SCHEMA#NAME#SELECT", getHomePlatformId(),
				new Object[] { new Integer(tableId) }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						TableBean tableBean = new TableBean();
						tableBean.setId(rs.getLong("META_TABLE_ID"));
						tableBean.setName(rs.getString("META_TABLE_NAME"));
						tableBean.setMetaSchema(rs.getString("META_SCHEMA_NAME"));
						return tableBean;
					}
				});
		return tableBean;
	}

}
