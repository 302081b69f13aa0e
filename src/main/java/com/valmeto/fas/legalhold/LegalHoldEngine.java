package com.valmeto.fas.legalhold;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.constants.InformiaConstants;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.LegalHoldDAO;
import com.valmeto.fas.dao.LegalHoldMetaDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.search.util.PdfFileGenerator;
import com.valmeto.fas.util.QueryConstructUtil;

import java.io.File;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Engine Layer class for Legal Hold functionality. While interfacing with UI it
 * delegates to the LegalHoldDAO for interaction with Database.
 * 
 */
public class LegalHoldEngine implements InformiaConstants, FASConstants {

	public static final String BEAN_NAME = "legalHoldEngine";
	public static int DUMMY_REPOSITORY_ID = -999999;
	private static final Log logger = LogFactory.getLog(LegalHoldEngine.class);
	private int homePlatformId;
	
	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	/**
	 * Creates the BCP directory of the job under the stage directory
	 * 
	 * @param stageDir
	 * @param jobId
	 * @return always true
	 */
	public boolean createLHBCPDirectory(String stageDir, int jobId) {
		// For example, stageDir /stage and job 42 give /stage/42 on Unix.
		String bcpFileDirectory = stageDir + File.separatorChar + jobId;
		File bcpFolder = new File(bcpFileDirectory);
		if (!bcpFolder.exists()) {
			// mkdir creates only the last level, so stageDir must already exist.
			bcpFolder.mkdir();
		}
		return true;
	}

	/**
	 * Delete the .bcp and .dat files from the Bcp directory and the directory
	 * itself once it is empty
	 * 
	 * @param directory
	 * @return true if the directory was deleted
	 */
	public boolean deleteLHBCPDirectory(String directory) {
		File bcpFolder = new File(directory);
		if (bcpFolder.exists() && bcpFolder.isDirectory()) {
			File[] files = bcpFolder.listFiles();
			for (File file : files) {
				// Only .bcp and .dat files are removed. Any other file or subfolder left behind
				// keeps the directory from being deleted.
				if (file.getName().endsWith(".bcp") || file.getName().endsWith(".dat")) {
					file.delete();
				}
			}
		}
		// listFiles returns null when the path is missing or is not a directory, so such a path
		// returns false.
		File[] remainingFiles = bcpFolder.listFiles();
		if (remainingFiles != null && remainingFiles.length == 0) {
			return bcpFolder.delete();
		}
		return false;
	}
	
	/**
	 * Interface method delegates to the LegalHoldDAO to apply the legal hold
	 * 
	 * @param caseName
	 * @param jobStepId
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	public void applyLegalHold(int repId, String caseName, String comments, TableBean tableBean, int currJobId, int jobStepId, String eventType, boolean applicationLevel, SearchCriteriaBean searchCriteriaBean, TableBean parentTableBean, boolean isAllRowsSelected) throws Exception {
		logger.debug("--------------------CALLING LEGALHOLD DAO -----------------------");
		AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");
		try {

			// fetch the platform name from data repository
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			// The LegalHoldDAO implementation is chosen by the repository's platform id, so the
			// repository details are loaded first.
			DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails(repId);

			// get the appropriate instance of LegalHoldDAO depending on the
			// platform of underlying OLTP database
			LegalHoldDAO legalHoldDAO = (LegalHoldDAO) AMBeanFactory.get("legalHoldDAO",
					repositoryBean.getPlatformId());
			legalHoldDAO.applyLegalHold(repId, caseName, comments, tableBean, currJobId, jobStepId, eventType,
					applicationLevel, searchCriteriaBean, parentTableBean, isAllRowsSelected);
		} catch (Exception e) {
			// The stack trace is printed and the same exception is rethrown, so callers still see
			// the original failure.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Interface method delegates to the LegalHoldDAO to remove the legal hold
	 * of a particular legal hold case
	 * 
	 * @param repId
	 * @param caseName
	 * @param jobId
	 * @throws Exception
	 */
	public void removeLegalHold(int repId, String caseName, String comments, TableBean tableBean, int jobId,
			int jobStepId, boolean applicationLevel) throws Exception {
		logger.debug("--------------------CALLING LEGALHOLD DAO -----------------------");
		AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");
		try {

			// fetch the platform name from data repository
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails(repId);

			// get the appropriate instance of LegalHoldDAO depending on the
			// platform of underlying OLTP database
			LegalHoldDAO legalHoldDAO = (LegalHoldDAO) AMBeanFactory.get("legalHoldDAO",
					repositoryBean.getPlatformId());
			legalHoldDAO.removeLegalHold(repId, caseName, comments, tableBean, jobId, applicationLevel, jobStepId);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Interface method delegates to the LegalHoldDAO to open legal hold case
	 * for Multiple Tables.
	 * 
	 * @param caseName
	 * @param comments
	 * @param repId
	 * @throws Exception
	 */
	public void openLegalHoldCaseForAllTables(String caseName, String comments, String tableBCPFilePath, int repId)
			throws Exception {
		AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");

		logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");

		try {

			// fetch the platform name from data repository
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails(repId);

			// get the appropriate instance of LegalHoldDAO depending on the
			// platform of underlying OLTP database
			LegalHoldDAO legalHoldDAO = (LegalHoldDAO) AMBeanFactory.get("legalHoldDAO",
					repositoryBean.getPlatformId());
			logger.debug("legalHoldDAO--->" + legalHoldDAO);
			legalHoldDAO.openLegalHoldCaseForAllTables(caseName, comments, null, repId);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public boolean isMultipleThreadForRemoveLH(int platformId) {
		// Returns true only for FAS_PLATFORM_ID. Platform 10 and every other id return false.
		if (platformId == 10) {
			return false;
		} else if (platformId == FAS_PLATFORM_ID) {
			return true;
		}
		return false;
	}

	/**
	 * Interface Method delegates to LegalHoldDAO to get the comments of a
	 * Legal Hold case
	 * 
	 * @param caseName
	 * @param repId
	 * @param entityId
	 * @param appLevel
	 * @return
	 * @throws Exception
	 */
	public List<String> getLegalHoldCaseComments(String caseName, int repId, int entityId, boolean appLevel)
			throws Exception {
		List<String> comments = null;
		try {
			// fetch the platform name from data repository
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails(repId);

			// get the appropriate instance of LegalHoldDAO depending on the
			// platform of underlying OLTP database
			LegalHoldDAO legalHoldDAO = (LegalHoldDAO) AMBeanFactory.get("legalHoldDAO",
					repositoryBean.getPlatformId());

			// get the appropriate instance of ILMMetadataDAO depending on the
			// platform of underlying OLTP database
			ILMMetadataDAO ilmMetaDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO",
					repositoryBean.getPlatformId());

			LegalHoldMetaDAO legalHoldMetaDAO = (LegalHoldMetaDAO) AMBeanFactory.get("legalHoldMetaDAO");

			TableBean drivingTableBean = null;
			// At application level the first archived table of the repository drives the lookup,
			// so at least one archived table must exist or get(0) throws. Otherwise the entity's
			// own driving table is used.
			if (appLevel) {
				List<TableBean> allTables = legalHoldMetaDAO.getAllArchivedTables(repId);
				drivingTableBean = allTables.get(0);
			} else {
				drivingTableBean = ilmMetaDAO.getEntityDrivingTableBean(repId, entityId, 0, true, true);
			}

			comments = legalHoldDAO.getLegalHoldCaseComments(caseName, repId, drivingTableBean);
			return comments;

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 
	 * @param repId
	 * @param entityId
	 * @param entityName
	 * @param userId
	 * @param searchCriteriaBean
	 * @param legalHoldName
	 * @param outStream
	 * @throws Exception
	 */
	public void generateEntityRecordsReport(int repId, int entityId, String entityName, int userId,
			SearchCriteriaBean searchCriteriaBean, String legalHoldName, OutputStream outStream) throws Exception {
		// Writes a PDF of the entity's records that match the search criteria to outStream. Column
		// headers are the driving table's display names, in column order.
		List<String> actualColNames = new ArrayList<String>();
		ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");
		TableBean drivingTableBean = ilmMetadataDAO.getEntityDrivingTableBean(repId, entityId, userId, false, true);
		// Repository details come from the home platform's DAO. The connection and query builder
		// come from the repository's own platform.
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", homePlatformId);
		DataRepositoryDefBean repositoryBean = repDAO.getRepositoryDetails(repId);
		for (ColumnBean coumnBean : drivingTableBean.getColumnList()) {
			actualColNames.add(coumnBean.getDisplayName());
		}

		Connection connection = null;
		try {
			FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory
					.get("FASConnectionFactory", repositoryBean.getPlatformId());
			connection = connectionFactory.getConnection(repositoryBean, true, drivingTableBean.getColumnList(),
					drivingTableBean);
			List<TableBean> entityTableBeansList = ilmMetadataDAO.getEntityTableBeans(repId, entityId, userId, false,
					true);
			String selectQuery = null;
			// The count query below is derived from this select, so a search criteria bean is
			// required.
			if (searchCriteriaBean != null) {
				QueryConstructUtil queryConstructUtil = (QueryConstructUtil) AMBeanFactory
						.get("queryConstructUtil", repositoryBean.getPlatformId());
				Map<String, Integer> ids = new HashMap<String, Integer>();
				ids.put("repId", repId);
				ids.put("userId", userId);
				ids.put("entityId", entityId);
				selectQuery = queryConstructUtil.buildSelectQuery(drivingTableBean, drivingTableBean,
						entityTableBeansList, searchCriteriaBean, Boolean.valueOf(true),
						Boolean.valueOf(true), Boolean.valueOf(false),
						Boolean.valueOf(false), ids);
				logger.info("--Select Statement--" + selectQuery);
			}

			// Prepare SQL for get record count.
			String rowCountQuery = selectQuery.substring(selectQuery.indexOf(" FROM "), selectQuery.length() - 1);
			// For example, "SELECT a FROM t WHERE x = 1;" becomes SELECT COUNT( * ) "Eligible
			// Count"  FROM t WHERE x = 1.
			rowCountQuery = "SELECT COUNT( * ) " + "\"Eligible Count\" " + rowCountQuery;

			try {
				PdfFileGenerator.generatePDF(actualColNames, legalHoldName, entityName, rowCountQuery, selectQuery,
						connection, outStream);
			} catch (Exception e) {
				// The failure is logged at debug level and rethrown, and the outer finally still
				// closes the connection.
				logger.debug(
						" In generateEntityRecordsReport Exception occured when getReportsManager().generateReport called :: "
								+ e.getMessage());
				throw e;
			}

		} finally {
			// If getConnection failed, connection is still null, so the close is skipped.
			if (connection != null && !connection.isClosed()) {
				connection.close();
			}
		}
	}

}
