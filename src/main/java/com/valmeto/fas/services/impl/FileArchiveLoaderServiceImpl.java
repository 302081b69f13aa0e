/*
 * Loads the output of finished archive jobs into a file archive destination. execute first picks
 * the jobs to process: a single job named in args, optionally with an explicit destination
 * repository; otherwise the jobs of the calling schedule; otherwise every completed archive job.
 * For each job it resolves the destination and its repository attributes, and stops the run if
 * another job is running on that folder. It then picks a metadata parser by platform name, checks
 * the Power Center extraction flag against the source column types, and hands the job to
 * LoaderEngine.archiveData. On success it records loader history and optional post row counts,
 * then deletes extract files unless a system property keeps them; setAMHome must be called before
 * execute because the platform-scoped bean lookups use homeBean.
 */
package com.valmeto.fas.services.impl;

import com.applimation.archive.constants.InformiaArchiveConstants;
import com.applimation.archive.dao.ArchiveDefnDAO;
import com.applimation.archive.dao.ArchiveMetadataDAO;
import com.applimation.archive.domain.impl.EntityTableBean;
import com.applimation.dao.DBUtilsDAO;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.JobDAO;
import com.applimation.domain.impl.ColumnBean;
import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.domain.impl.DefinitionBean;
import com.applimation.domain.impl.JobBean;
import com.applimation.domain.impl.JobStepsBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.JdbcTemplateFactory;
import com.applimation.services.Service;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.LoaderReportsDAO;
import com.valmeto.fas.loader.LoaderEngine;
import com.valmeto.fas.loader.util.LoaderUtil;
import com.valmeto.fas.loader.util.RainMetadataXMLParser;
import com.valmeto.fas.loader.util.SandMetadataXMLParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class FileArchiveLoaderServiceImpl implements Service, InformiaArchiveConstants {

	/**
	 * Home repository injected through setAMHome; its platform id selects the platform-specific
	 * DAOs, the loader engine's home platform and the loader reports DAO.
	 */
	private DbDataRepositoryBean homeBean;
	
	protected transient Log logger = LogFactory.getLog(this.getClass());
	private static final String FAS = "FAS";
	private static final String SM_ARCHIVE_NAME = "SM_ARCHIVE_NAME";
	private static String COPY_TO_DESTINATION = "COPY_TO_DESTINATION";	
	/**
	 * Reassigned after every successful load from the IGNORE_DELETE_DIRECTORY system property;
	 * when true, extract files and job directories are left on disk.
	 */
	boolean ignoreDeleteDirectory = false;
	private static final String IGNORE_DELETE_DIRECTORY = "informia.faLoaderIgnoreClean";

	public void execute(Integer amHomeJobId, Integer amHomeJobStepId, Map<String, Object> args ) throws Exception {
		
		LoaderReportsDAO loaderReportsDAO;
		ArrayList<Integer> lstArchiveJobs = new ArrayList<Integer>();
		boolean daemonProcess = true;
		
		JobDAO jobDAO = (JobDAO)(com.applimation.factory.AMBeanFactory.get( "jobDao" )); 
						
		ArchiveMetadataDAO archiveMetadataDAO = (ArchiveMetadataDAO) AMBeanFactory.get("archiveMetadataDAO",homeBean.getPlatformId());		
		ILMMetadataDAO iLMMetadataDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO",homeBean.getPlatformId());
		boolean archiveJobOutsideAMHome = false;
		int useFileArchiveRepId = -1;			
		
		// An explicit ARCHIVE_JOB_ID limits the run to that one job; adding FILE_ARCHIVE_REP_ID
		// marks the job as outside the home, so its definition is never read and the given
		// repository becomes the destination.
		if (args != null && args.size() > 0 && args.get("ARCHIVE_JOB_ID") != null){
			
			int loaderSpecificArchiveJobId = Integer.valueOf(args.get("ARCHIVE_JOB_ID").toString());
			jobDAO.insertJobStepLog(amHomeJobStepId, "File Archive Loader invoked specific for archive job " + loaderSpecificArchiveJobId);
			lstArchiveJobs.add(loaderSpecificArchiveJobId);
			
			if(args.get("FILE_ARCHIVE_REP_ID") != null){
				archiveJobOutsideAMHome = true;
				useFileArchiveRepId = Integer.valueOf(args.get("FILE_ARCHIVE_REP_ID").toString());
			}			
			daemonProcess = false;
		} else {
			// Only a non-empty schedule list clears daemonProcess, so a null or empty result falls
			// through to loading every completed archive job.
			lstArchiveJobs = iLMMetadataDAO.getArchiveJobsForSchedule(amHomeJobId);
			if(lstArchiveJobs != null && lstArchiveJobs.size() > 0){
				// Builds a comma-separated id list for the step log, e.g. jobs 5 and 7 give "5,7".
				StringBuffer buff = new StringBuffer();
				for(Integer arcJob : lstArchiveJobs){
					if(buff.length() > 0){
						buff.append(",");
					}
					buff.append(arcJob);
				}
				jobDAO.insertJobStepLog(amHomeJobStepId, "File Archive Loader invoked as part of archive schedule, will process job/s "+buff.toString());
				daemonProcess = false;
			}
		}
		
		if(daemonProcess){
			jobDAO.insertJobStepLog(amHomeJobStepId, "File Archive Loader invoked as a daemon process, will process all completed archive jobs");
			lstArchiveJobs = iLMMetadataDAO.getAllCompletedArchiveJobs();
		}

		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO",homeBean.getPlatformId());
		ArchiveDefnDAO archiveDAO = (ArchiveDefnDAO) AMBeanFactory.get("archiveDefnDAO",homeBean.getPlatformId());
		
		int sourcePlatformId = 0;
		int sourceRepositoryId = 0;
		boolean isExtractionDoneUsingPC = false;

		for (int archiveJobId:lstArchiveJobs) {
			int destRepIdForArchiveJob = -1;

			// Jobs outside the home skip the already-loaded check and the definition lookup, so
			// sourceRepositoryId and sourcePlatformId keep whatever the previous iteration left, 0
			// on the first one.
			if (archiveJobOutsideAMHome) {
				destRepIdForArchiveJob = useFileArchiveRepId;
			} else {
				if(iLMMetadataDAO.isArchiveJobLoaded(archiveJobId)){
					jobDAO.insertJobStepLog(amHomeJobStepId, "Archive Job "+archiveJobId + " has already been processed");
					continue;
				}
				JobBean jobBean = jobDAO.getJob(archiveJobId);
				DefinitionBean defBean = archiveDAO.getDefinitionDetails(jobBean.getDefinitionId());
				destRepIdForArchiveJob = defBean.getDestinationRepositoryId();
				sourcePlatformId = defBean.getSourcePlatformId();
				logger.info("sourceplatformId "+sourcePlatformId);
				
				sourceRepositoryId = defBean.getSourceRepositoryId();
				// Overwrites the platform id taken from the definition with the source
				// repository's own platform id; only this second value reaches repAttrs and the
				// DBUtilsDAO lookup.
				sourcePlatformId  = repDAO.getPlatformIdOfRepository(sourceRepositoryId);
				logger.info("platform id is "+repDAO.getPlatformIdOfRepository(sourceRepositoryId));
				String usePCForExec =defBean.getDestinationRepositoryAttribute("USE_PC_FOR_EXECUTION").getAttributeValue();
				
				// The destination attribute USE_PC_FOR_EXECUTION, compared case-insensitively with
				// "Y", turns Power Center extraction on; the flag is cleared again at the end of
				// each iteration.
				if(usePCForExec!=null && usePCForExec.equalsIgnoreCase("Y"))
					isExtractionDoneUsingPC = true;
				
			}
			
			logger.info("Used Power Center for extraction "+isExtractionDoneUsingPC);
			int fileArchiveRepId = destRepIdForArchiveJob;

			String platformName = repDAO
					.getPlatformDetailsOfRepository(destRepIdForArchiveJob)
					.getPlatformName();
			int pfvId = repDAO.getProductFamilyVersionId(fileArchiveRepId);
			int platformId = iLMMetadataDAO.getPlarformIdforName(platformName);
 		
			logger.info("Loader... platformaname = " + platformName + "  platformId is "+platformId);
			// For any platform other than LEGACY_FAS or FAS, the destination is external storage
			// whose ILM_ARCHIVE_CONTAINER_REPOSITORY attribute names the file archive repository
			// that actually holds the files; parseInt throws if that attribute is absent.
			if (!("LEGACY_FAS".equals(platformName) || FAS.equalsIgnoreCase(platformName))) {
				HashMap<String, String> externalStorageRepAttrs = repDAO
						.getRepositoryAttributeNameValue(destRepIdForArchiveJob);
				fileArchiveRepId = Integer
						.parseInt(externalStorageRepAttrs
								.get("ILM_ARCHIVE_CONTAINER_REPOSITORY"));

			}
			HashMap<String, String> repAttrs = repDAO.getRepositoryAttributeNameValue(fileArchiveRepId);
			String directory = repAttrs.get("REP_DIRECTORY");
			
			logger.debug("in ArchiveCrawlerService fileArchiveRepId:" + fileArchiveRepId + ", archiveJobId:" + archiveJobId);
			int deleteRecodrsJobCount = iLMMetadataDAO.getRunningJobsCount(fileArchiveRepId, amHomeJobId);
			logger.debug("in ArchiveCrawlerService runningJobsCount:" + deleteRecodrsJobCount);
			// A positive count throws and ends the whole run, so any jobs left in the list are not
			// processed either.
			if (deleteRecodrsJobCount > 0) {
				throw new RuntimeException("Another job is running on the " + repAttrs.get(SM_ARCHIVE_NAME)
						+ " archive folder. Wait until the job completes.");
			}
			// Lists the folder before the load and before REP_DIRECTORY can be rewritten; the
			// cleanup below walks only this list.
			File[] flatFiles = new File(directory).listFiles();		
		
			jobDAO.insertJobStepLog(amHomeJobStepId, "Initiating load process for "+archiveJobId +" to destination " + repDAO.getRepositoryDetails(fileArchiveRepId).getRepositoryName());
			
			// The engine bean is chosen by the original destination's platform id, not by the
			// container repository resolved above.
			LoaderEngine loaderEngine = (LoaderEngine) AMBeanFactory.get("loaderEngine",repDAO.getPlatformDetailsOfRepository(destRepIdForArchiveJob).getId()) ;
			
			loaderEngine.setHomePlatformId(homeBean.getPlatformId());
			

			//If PlatformName is FAS else the other one			
			if(FAS.equalsIgnoreCase(platformName)){
				loaderEngine.setMdParser(new SandMetadataXMLParser());
				logger.debug("for platform "+platformName + " SandMetadataXMLParser is loaded");
			} else {
				loaderEngine.setMdParser(new RainMetadataXMLParser());
				logger.debug("for platform "+platformName + " MetadataXMLParser is loaded");
			}
			
			logger.debug("platform name is "+platformName);
			
			boolean status = false;
			File webappPath = new File(AMBeanFactory.mainPath);
			
			String jobDir ="";
			// Outside-home jobs load into executionDir/SM_ARCHIVE_NAME, where executionDir comes
			// from the informia.archiveBridge.executionDir property when it is non-empty, else
			// from the absolute mainPath; for example "/run" and archive name "A1" give "/run/A1".
			if(archiveJobOutsideAMHome) {
				String webappDir="";		
				if(System.getProperty("informia.archiveBridge.executionDir")!= null 
					&& System.getProperty("informia.archiveBridge.executionDir").length() > 0 )
						{	webappDir = System.getProperty("informia.archiveBridge.executionDir");	}
				else
						{	webappDir = webappPath.getAbsolutePath();}
				
				jobDir = webappDir+ File.separatorChar + repAttrs.get(SM_ARCHIVE_NAME);
				repAttrs.put("REP_DIRECTORY", jobDir);		
			}		
			
			// The source ids and the product family version reach the engine only as strings
			// inside repAttrs.
			repAttrs.put("SOURCE_REP_ID", ""+sourceRepositoryId);
			repAttrs.put("SOURCE_PLATFORM_ID", ""+sourcePlatformId);
			repAttrs.put("PFV_ID", ""+pfvId);

			repAttrs.keySet();

			/*
			 * Look up the exotic column in the source table for the entity used in current job.
			 * Disable pc extraction where property flag is on but exotic columns exist.
			 */
			int entityId = archiveMetadataDAO.getEntityIdForArchiveJob(archiveJobId);
			// Reads the columns of every entity table from the source through JDBC; one column
			// whose type is in EXOTIC_TYPES turns Power Center extraction off. The break leaves
			// only the column loop, so the remaining tables are still read.
			if(isExtractionDoneUsingPC){
				Map<String, List<ColumnBean>> tableColumnMap = new HashMap<String, List<ColumnBean>>();

				DBUtilsDAO dbUtilsDAO = (DBUtilsDAO)AMBeanFactory.get("dbUtilsDAO",sourcePlatformId); 
				
				JdbcTemplate sourceJdbcTemplate = JdbcTemplateFactory.getJdbcTemplateForApps (sourceRepositoryId);					
				
				List<EntityTableBean> entityTableList = archiveMetadataDAO.getEntityTables(entityId);
				boolean anyTableHasExotic = false;
				for (EntityTableBean tableBean : entityTableList) {
					List<ColumnBean> columnBeanList = dbUtilsDAO.getColumnDetails(tableBean.getName(), tableBean.getSchema(), sourceJdbcTemplate);					
					for (ColumnBean cBean : columnBeanList) {
						if (isColumnExotic(cBean)) {
							anyTableHasExotic = true;
							break;
						}
					}					
					tableColumnMap.put(tableBean.getName(), columnBeanList);
				}
				logger.info("Property 'informia.exposePCForExecution' is enabled and set to Y , used Power Center for extract ...");
				if (anyTableHasExotic ){
					logger.info("Property 'informia.exposePCForExecution' is enabled and set to Y , but some  table has exotic columns used ILM  for extract ");
				} else {
					logger.info("Property 'informia.exposePCForExecution' is enabled and set to Y and no table in entity has exotic columns, used Power Center  for extract ...");
				}
				if (anyTableHasExotic){
					isExtractionDoneUsingPC = false;
				}
			} else {
				logger.info("Property 'informia.exposePCForExecution' is not enabled or set to N , used ILM  for extract ...");
			}
			
			// A false result skips history, row counts and every cleanup for this job, and the
			// loop moves on.
			status = loaderEngine.archiveData(amHomeJobId, amHomeJobStepId, archiveJobId, repAttrs,null,false, isExtractionDoneUsingPC);
			
			// The job's extract directory is REP_DIRECTORY/jobId_SM_ARCHIVE_NAME, e.g. job 42 with
			// archive name A1 gives "42_A1".
			File jobDirFile = new File(repAttrs.get("REP_DIRECTORY"), archiveJobId + "_" + repAttrs.get(SM_ARCHIVE_NAME));
			
			if (status) {
				if (!archiveJobOutsideAMHome){
					ArchiveDefnDAO archiveDefnDao = (ArchiveDefnDAO)AMBeanFactory.get("archiveDefnDAO",homeBean.getPlatformId());
					JobBean arcJobBean = jobDAO.getJobDetails(archiveJobId);
					int archiveDefnId = arcJobBean.getDefinitionId();
					// The step that ran COPY_TO_DESTINATION in the archive job, together with the
					// definition and the entity, selects the row count report flag.
					int archiveJobStepId = getJobStepIdForCTD(jobDAO.getJobSteps(archiveJobId));
					DefinitionBean arcDefBean = archiveDefnDao.getDefinitionDetails(arcJobBean.getDefinitionId());
					String rowCountReportFlag = archiveDefnDao.getRowCountReportFlag(archiveDefnId,entityId,archiveJobStepId);
									
					loaderReportsDAO  = (LoaderReportsDAO) AMBeanFactory.get("loaderReportsDAO", homeBean.getPlatformId());
					loaderReportsDAO.insertLoaderHistory(amHomeJobId, archiveJobId);
					
			        //collect post row count
					if("Y".equals(rowCountReportFlag)) {	
						iLMMetadataDAO.insertJobStepRowCountReport(amHomeJobStepId);
						loaderReportsDAO.collectPostRowCount(repAttrs, arcJobBean, arcDefBean, archiveJobId, archiveJobStepId,
															 amHomeJobId, amHomeJobStepId, fileArchiveRepId, platformId, repDAO, jobDirFile);	
					}
				} else {
					// Removes the plain files in the temporary directory, then the directory
					// itself; File.delete returns false on a directory that still holds
					// subdirectories, so such a directory stays.
					File[] tmpFiles = new File(jobDir).listFiles();
					for (File file: tmpFiles) {
						if (file.isFile()) {
							file.delete();
						}
					}
					File tmpFileDir = new File(jobDir);
					tmpFileDir.delete();
				}
				// Read on each success, so a changed property applies to the next job in the same
				// run.
				String ignoreDel = System.getProperty(IGNORE_DELETE_DIRECTORY);
				ignoreDeleteDirectory = "Y".equalsIgnoreCase(ignoreDel);
				
				if (!ignoreDeleteDirectory) {	
					LoaderUtil.deleteFileAndDir(jobDirFile);
					LoaderUtil.log(amHomeJobId, amHomeJobStepId, "Extract files can be deleted for jobId " + archiveJobId);
					// For job 42, "42_T1.dat" is deleted, "42_T1.sct" is kept, "420_x.dat" does
					// not match because the prefix includes the underscore, and a directory named
					// exactly "42" is removed recursively.
					for (File file : flatFiles) {
						// .sct files are kept
						if (file.isFile() && file.getName().startsWith(archiveJobId + "_") && !file.getName().endsWith(".sct")) {
							file.delete();
						} else if (file.isDirectory() && file.getName().equals(""+archiveJobId)) {
							deleteFileAndDir(file);
						}
					}
					
				}
				jobDAO.insertJobStepLog(amHomeJobStepId, "Load successful, extract files deleted for "+archiveJobId + " to destination " + repDAO.getRepositoryDetails(fileArchiveRepId).getRepositoryName());
			}	
			
			/* For PC execution path */
			isExtractionDoneUsingPC = false;

		}
	}
	
	/**
	 * Depth-first removal: files and subdirectories are deleted before their parent, so the final
	 * delete meets an empty directory; on a plain file only that final delete runs.
	 */
	public void deleteFileAndDir(File in) {
		if (in.isDirectory() && in.exists()) {
			File[] tableTempFiles = in.listFiles();
			for (File tempFile : tableTempFiles) {
				if (tempFile.isFile()) {
					tempFile.delete();
				} else {
					deleteFileAndDir(tempFile);
				}
			}
		}

		in.delete();
	}

	/**
	 * Matches the column type case-insensitively against EXOTIC_TYPES from the constants
	 * interface; the first match returns true.
	 */
	boolean isColumnExotic(ColumnBean cBean) {
		for (String exotic : EXOTIC_TYPES) {
			if (cBean.getColumnType().equalsIgnoreCase(exotic)) {
				return true;
			}
		}
		return false;
	}
	
	/*
	 * Get Job step ID for CTD.
	 */
	private int getJobStepIdForCTD(List<JobStepsBean> jobStepsBean) {
		// Returns the id of the first step whose program is COPY_TO_DESTINATION, or 0 when no step
		// runs that program.
		int jobStepId = 0;
		for (JobStepsBean jStepBean : jobStepsBean) {
			if (COPY_TO_DESTINATION.equals(jStepBean.getProgram()
					.getProgramName())) {
				jobStepId = jStepBean.getJobStepId();
				break;
			}
		}
		return jobStepId;
	}

	/**
	 * Must be called before execute; the platform-scoped lookups there read the platform id of
	 * this bean.
	 */
	public void setAMHome(DbDataRepositoryBean homeBean) {
		this.homeBean = homeBean;		
	}
}
