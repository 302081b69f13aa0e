/*
 * Updates the retention policy recorded on archived tables, builds the policy description text,
 * and schedules retention update jobs. modifyRetentionPolicy loads a policy bean, turns it into
 * tag text, then hands the work to a RetentionDAO chosen by the destination repository's platform
 * id. modifyRetentionPolicyForChildTables finds the destination repository through an archive
 * job's definition, checks the entity, creates a staging directory, walks the entity tree from the
 * driving table downward and then removes the directory. insertJobDetails writes a scheduler
 * definition with its parameters and steps. The user, repository and entity lookups need
 * amJdbcTemplate to be injected first and run against homePlatformId.
 */
package com.valmeto.fas.retention;

import com.applimation.archive.dao.ArchiveDefnDAO;
import com.applimation.archive.dao.ArchiveWebDefnDAO;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.JobDAO;
import com.applimation.dao.SchedulerDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.DefinitionBean;
import com.applimation.domain.impl.JobBean;
import com.applimation.domain.impl.ProcessBean;
import com.applimation.domain.impl.ProgramDefinitionParamsBean;
import com.applimation.domain.impl.ProgramDefinitionStepsBean;
import com.applimation.domain.impl.ProgramDetailsBean;
import com.applimation.domain.impl.ProgramParamBean;
import com.applimation.domain.impl.ScheduleJobBean;
import com.applimation.domain.impl.UserLoginBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.valmeto.fas.bean.EntityTreeBean;
import com.valmeto.fas.bean.RetentionJobDetailsBean;
import com.valmeto.fas.bean.RetentionPolicyBean;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.CandidateGenerationDAO;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.RetentionDAO;
import com.valmeto.fas.dao.RetentionMetadataDAO;
import com.valmeto.fas.dao.impl.ILMMetadataDAOImpl;
import com.valmeto.fas.domain.EntityBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.jdbc.core.RowMapper;

/**
 * Implementing FASConstants is what lets insertJobDetails use RETENTION_PROCESS_ID without
 * qualification.
 */
public class RetentionEngine implements FASConstants {

	private static final Log logger = LogFactory.getLog(RetentionEngine.class);
	public static final String BEAN_NAME = "retentionEngine";
	
	/**
	 * These four keys are resolved through the "messageSource" bean in getPolicyDetailsTagText,
	 * using the default locale; DURATION_INDEFINITE is used for a negative retention period.
	 */
	public static final String DURATION_INDEFINITE = "retention.indefinite";
	public static final String DURATION_YEARS = "retention.years.label";
	public static final String DURATION_MONTHS = "retention.months.label";
	public static final String SINCE = "retention.since.label";
	/**
	 * Pattern for a start date shown in policy text: two-digit day, abbreviated month name in the
	 * default locale, and four-digit year.
	 */
	public static final String DATE_DISPLAY_FORMAT = "dd-MMM-yyyy";	
	
	/**
	 * Only the four lookup helpers use this template, so it must be set before any of them is
	 * called.
	 */
	private AMJdbcTemplate amJdbcTemplate;	
	public AMJdbcTemplate getAmJdbcTemplate() {
			return amJdbcTemplate;
		}
		public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
			this.amJdbcTemplate = amJdbcTemplate;
		}
	/**
	 * These keys are passed to amJdbcTemplate in place of SQL text, each together with
	 * homePlatformId.
	 */
	public static final String GET_USER_ID = "Platform#UserCreate#GetUserId";
	public static final String GET_USER_NAME = "AM#GetUserDetails#Select";
	public static final String GET_REPOSITORY_ID_FROM_NAME = "ARCHIVE#RETIRE#GET#REPO#ID#FROM#NAME";
	public static final String GET_ENTITY_DETAILS ="ARCHIVE#ENTITY#DETAILS";
	
	/**
	 * Defaults to 1 unless it is set. It selects the platform for the jdbc lookups and for the
	 * repository and definition DAOs in modifyRetentionPolicyForChildTables.
	 */
	private int homePlatformId = 1; 
	public int getHomePlatformId() {
		return homePlatformId;
	}
	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}
	
	/**
	 * Builds the policy text once, then sends it with all the other arguments to the related-table
	 * or unrelated-table path. A start date turns the text into the "since <date>" form, and the
	 * expression and meta-column forms are then not used.
	 */
	public void modifyRetentionPolicy(int destRepId, TableBean tableBean,
			Date startDate, int entityPolicyId, int jobId, int userId,
			int jobStepId, SearchCriteriaBean searchCriteria,
			boolean conflictResolve, boolean relatedTables,
			TableBean parentTableBean, int entityId) throws Exception {
		
		RetentionMetadataDAO retentionMetaDataDAO = (RetentionMetadataDAO)AMBeanFactory.get("retentionMetaDataDAO");
		RetentionPolicyBean retentionPolicyBean = retentionMetaDataDAO.getRetentionBean(entityPolicyId);
		String policyText = null;
		// With no start date, policyText stays null, so getPolicyDetailsTagText can choose the
		// expression form or the meta table.column form.
		if (startDate != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(RetentionEngine.DATE_DISPLAY_FORMAT);
						   			
			dateFormat.format(startDate);
			policyText = dateFormat.format(startDate).toString();
		} 
		
		// The formatted date is replaced here by the full tag text that the DAO receives.
		policyText = getPolicyDetailsTagText(retentionPolicyBean,policyText);		
		
		try {
			
			// Only the related-table path gets parentTableBean and entityId; the unrelated path
			// drops them.
			if(relatedTables == true) {
				modifyRetentionPolicyForEntity(destRepId, tableBean, startDate, entityPolicyId, jobId, userId,jobStepId, searchCriteria,conflictResolve,parentTableBean,entityId,policyText);
			} else {
				modifyRetentionPolicyForUnrelatedTablesEntity(destRepId, tableBean, startDate, entityPolicyId, jobId, userId,jobStepId, searchCriteria,conflictResolve,policyText);				
			}

		}catch (Exception e) {			
				// Printed and rethrown, so the caller still sees the original failure.
				e.printStackTrace();
				throw e;
		}

	}
	
	/**
	 * The destination repository's platform id decides which RetentionDAO implementation
	 * AMBeanFactory returns, and this method then delegates to it.
	 */
	private void modifyRetentionPolicyForUnrelatedTablesEntity(int destRepId, TableBean tableBean,
			Date startDate, int entityPolicyId, int jobId, int userId, int jobStepId,
			SearchCriteriaBean searchCriteria, boolean conflictResolve, 
			String policyText) throws Exception {
		try {

			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO") ;
			DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails(destRepId);				
			RetentionDAO retentionDAO = (RetentionDAO)AMBeanFactory.get("retentionDAO", repositoryBean.getPlatformId());
			retentionDAO.modifyRetentionPolicyForUnrelatedTablesEntity(destRepId, tableBean, startDate, entityPolicyId, jobId, userId, jobStepId, searchCriteria, conflictResolve, policyText);
			
			
		}  catch (Exception e) {			
			e.printStackTrace();
			throw e;
	    }
		
	}
	
  
	
	
    /**
     * Same platform-based DAO selection as the unrelated path, but it also passes the entity id
     * and the parent table so that the DAO can relate the table to its parent.
     */
    private void modifyRetentionPolicyForEntity(int destRepId, TableBean tableBean, Date startDate,
			int entityPolicyId, int jobId, int userId, int jobStepId, SearchCriteriaBean searchCriteria,
			boolean conflictResolve,TableBean parentTableBean, int entityId, String policyText) throws Exception {
			
    	try {
    		DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO") ;
    		DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails(destRepId);				
    		RetentionDAO retentionDAO = (RetentionDAO)AMBeanFactory.get("retentionDAO", repositoryBean.getPlatformId());
    		retentionDAO.modifyRetentionPolicyForEntity(destRepId, tableBean, startDate, entityPolicyId, entityId, jobId, userId, jobStepId, searchCriteria, conflictResolve, parentTableBean, policyText);
    		
    	}  catch (Exception e) {			
    		e.printStackTrace();
    		throw e;
    	}
		
	}	
	
	/**
	 * entityPolicyId arrives as a string and must parse as an int, otherwise NumberFormatException
	 * is thrown before any update. The destination repository comes from archive job, to job
	 * definition, to its destination repository id.
	 */
	public void modifyRetentionPolicyForChildTables(String entityPolicyId, Integer archiveJobId, Integer loaderJobId, Integer loaderJobStepId, HashMap<String, String> repAttrs) throws Exception
	{

		//Get Destination Repository Id from the definition of the archive job

		DataRepositoryDAO repDAO = (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO", homePlatformId) ;
		// The repository and definition DAOs are fetched for homePlatformId, while jobDAO is
		// fetched by name only.
		ArchiveDefnDAO archiveDefnDAO = (ArchiveDefnDAO)AMBeanFactory.get("archiveDefnDAO", homePlatformId);
		
		JobDAO jobDAO = (JobDAO)AMBeanFactory.get("jobDao");
		JobBean jobBean = jobDAO.getJobDetails(archiveJobId);
		DefinitionBean defBean = archiveDefnDAO.getDefinitionDetails(jobBean.getDefinitionId());
		DataRepositoryDefBean repositoryBean = repDAO.getRepositoryDetails(defBean.getDestinationRepositoryId());
		int destRepId = repositoryBean.getRepositoryId();

		int entityId = archiveDefnDAO.getEntityId(archiveJobId);
		int entityPolicyIdInt = Integer.parseInt(entityPolicyId);
		// A null start date makes the text use either the policy expression or the meta
		// table.column reference.
		String policyText = getPolicyText(entityPolicyIdInt, null);
		
		//Need to Remove User ID from following Function.
		int userId = 0;
		CandidateGenerationDAO candGenDao  = (CandidateGenerationDAO)AMBeanFactory.get("candidateGenerationDAO");
		// The check runs before the staging directory exists, so a malformed entity leaves no
		// directory behind.
		if (!candGenDao.isValidEntity(destRepId, entityId, 0)) throw new Exception("The entity is not formed correctly.");
		
		//Create staging directory		
		File stageDir = createDir(archiveJobId, repAttrs);
				
		// The top node is not updated itself; it only acts as the parent of the first level of the
		// recursive walk.
		EntityTreeBean entityDrivingTableBean = candGenDao.getEntityTopNode(destRepId, entityId, userId);
		updateRetentionOnChildTable(entityDrivingTableBean,entityDrivingTableBean.getChildTables(),destRepId, repositoryBean.getPlatformId(),  archiveJobId,userId,loaderJobId, loaderJobStepId,entityPolicyIdInt,entityId, policyText);
		
		// Reached only when the whole tree walk finishes without an exception.
		deleteDir(stageDir);
	
	}
	
	
	/**
	 * Path is REP_DIRECTORY, then the separator, then the job id; for example "/data/rep" and 42
	 * give "/data/rep/42". An existing directory is reused, mkdirs also creates missing parents,
	 * and its result is not checked.
	 */
	private File createDir(Integer archiveJobId, HashMap<String, String> repAttrs) {
		String stagingDirectoryLocation = repAttrs.get("REP_DIRECTORY")
				+ File.separator + archiveJobId;
		File stageDir = new File(stagingDirectoryLocation);
		boolean exists = stageDir.exists();
		if (!exists)
			stageDir.mkdirs();
		return stageDir;
	}
	
	/**
	 * Deletes depth-first, because File.delete fails on a non-empty directory. It returns false at
	 * the first child that cannot be removed. A plain file is simply deleted.
	 */
	private boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(
						new File(dir,children[i])
					);
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
	/**
	 * Pre-order depth-first walk in which each child is updated with its own direct parent's table
	 * bean and then its subtree is handled. Every call passes a null start date, null search
	 * criteria and conflictResolve false. archiveJobId is used as the job id and loaderJobStepId
	 * as the step id.
	 */
	private void updateRetentionOnChildTable(EntityTreeBean parentBean, List<EntityTreeBean> childTables, int destRepId,int destPlatformId, Integer archiveJobId, int userId, Integer loaderJobId, Integer loaderJobStepId, Integer entityPolicyId, Integer entityId, String policyText) throws Exception
	{
		// Looked up again at every level of recursion, always for the same destination platform.
		RetentionDAO retentionDAO = (RetentionDAO)AMBeanFactory.get("retentionDAO", destPlatformId);
		
		for(EntityTreeBean childTab : childTables)
		{
			retentionDAO.modifyRetentionPolicyForEntity(destRepId, childTab.getTableBean(), null, entityPolicyId, entityId, archiveJobId, userId, loaderJobStepId, null, false, parentBean.getTableBean(), policyText);
	
			// A null or empty child list ends the recursion for that branch.
			if(childTab.getChildTables() != null && childTab.getChildTables().size() > 0)
			{
				updateRetentionOnChildTable(childTab, childTab.getChildTables(), destRepId, destPlatformId, archiveJobId, userId, loaderJobId, loaderJobStepId, entityPolicyId, entityId, policyText);
			}
		}
	}
	
	
	/**
	 * Uses mkdir rather than mkdirs, so stageDir must already exist for the folder to appear. The
	 * method returns true whether or not it was created.
	 */
	public boolean createRETBCPDirectory(String stageDir, int jobId){
		
		String bcpFileDirectory = stageDir+ File.separatorChar+jobId;
		File bcpFolder = new File(bcpFileDirectory);
		if(!bcpFolder.exists()){
			bcpFolder.mkdir();
		}
		return true;
		
	}
	
	/**
	 * Deletes only .bcp and .dat files and then removes the folder if it is empty. Any other file
	 * keeps the folder and gives false, and so does a missing path.
	 */
	public boolean deleteRETBCPDirectory(String directory){
		File bcpFolder = new File(directory);
		if(bcpFolder.exists() && bcpFolder.isDirectory()){
			File[] files = bcpFolder.listFiles();
			for (File file : files) {
				if(file.getName().endsWith(".bcp") || file.getName().endsWith(".dat")){
				       file.delete();
				}
			}
		}
		// Lists the folder again after the deletions, so files that failed to delete also count as
		// leftovers.
		if(bcpFolder.isDirectory() && bcpFolder.listFiles().length == 0){
		   return bcpFolder.delete();
		}else{
			return false;
		}
	}
	
	/**
	 * Produces "name[ , mgmtId] (" followed by either the expression or the duration, and then
	 * closes it. For example, name P1, blank mgmt id, period "7", type "Y", meta table T and
	 * column C with no start date give "P1 (7<years label> <since label> T.C)".
	 */
	public String getPolicyDetailsTagText(RetentionPolicyBean policyBean,String startDate) throws Exception {
		ReloadableResourceBundleMessageSource menuSource = null;
		try {
			menuSource = (ReloadableResourceBundleMessageSource)AMBeanFactory.get("messageSource");			
		} catch (Exception e) {			
			e.printStackTrace();
			throw e;
		}
			
		StringBuffer policyText = new StringBuffer("");
	    policyText.append(policyBean.getPolicyName());
	    // The management id is added only when it is non-blank after trimming.
	    if (policyBean.getPolicyMgmtId() != null && policyBean.getPolicyMgmtId().trim().length() > 0 ){
	    	policyText.append(" , "+policyBean.getPolicyMgmtId());
	    }
	    policyText.append(" (");
	    
	    // The expression form applies only when there is no start date. It keeps at most 250
	    // characters, so a 300-character expression becomes its first 250 plus "... )". It returns
	    // early, so the closing parenthesis below is not added, and only this form gets the quote
	    // replacement.
	    if(policyBean.getExpression()!=null && !policyBean.getExpression().isEmpty() && startDate == null) {
	    	String expression = policyBean.getExpression();
	    	
	    	if (expression.length() > 250){
	    		policyText.append(expression.substring(0,250) + "... )");
	    	}
	    	else
	    		policyText.append(expression + ")");
	    	
	        // Each single quote becomes "'||'"; getPolicyDetailsTagTextForDisplay turns these back
	        // into a space.
	        return policyText.toString().replace("'", "'||'");
	
	    } else {
	    	
	    	// An empty period skips the parse and is treated as a duration; a non-numeric period
	    	// throws NumberFormatException.
	    	if( policyBean != null && !"".equals(policyBean.getRetentionPeriod()) && 
	    		Integer.parseInt( policyBean.getRetentionPeriod() ) < 0 ) {
	    		policyText.append(menuSource.getMessage(DURATION_INDEFINITE, new Object[0], Locale.getDefault()));
	    	} else {
	    		// Only schedule type "Y" means years, and every other value gives the months
	    		// label. The number is followed by the label with no separator.
	    		if(policyBean.getRetentionScheduleType().equals("Y")) {
	    			policyText.append(policyBean.getRetentionPeriod() ).append(menuSource.getMessage(DURATION_YEARS, new Object[0], Locale.getDefault()));
	        	} else {
	        		policyText.append(policyBean.getRetentionPeriod()).append(menuSource.getMessage(DURATION_MONTHS, new Object[0], Locale.getDefault()));
	        	}
	        	
	        	// The meta-column reference takes priority only when no start date is given. With
	        	// a non-blank start date the date follows the since label instead, and with
	        	// neither there is no since part.
	        	if(policyBean.getMetaTableName()!= null && policyBean.getMetaTableName().trim().length() > 0 &&
	    			policyBean.getMetaColumnName()!= null && policyBean.getMetaColumnName().trim().length() > 0 && startDate == null) {
	    			
	        		policyText.append(" " + menuSource.getMessage(SINCE, new Object[0], Locale.getDefault()) + " ");
	        		policyText.append(policyBean.getMetaTableName()).append(".").append(policyBean.getMetaColumnName());
	        	} else if( startDate != null && startDate.trim().length() > 0 ) {
	    			policyText.append(" " + menuSource.getMessage(SINCE, new Object[0], Locale.getDefault()) + " ");
	        		policyText.append(startDate);
	        	}
	        		        	
	        }
	    }
	    
	    policyText.append(")");
		return policyText.toString();
	}	
	
	/**
	 * Turns "'||'" into a single space, so an expression containing O'Brien comes back as "O
	 * Brien" rather than with its quote.
	 */
	public String getPolicyDetailsTagTextForDisplay(RetentionPolicyBean policyBean,String startDate) throws Exception {
		String policyText=getPolicyDetailsTagText(policyBean, startDate);
		
		if(policyText!=null)
			policyText=policyText.replace("'||'"," ");
	        
		return policyText;
	}
	
	/**
	 * Loads the policy by id and builds its tag text; any failure is printed and rethrown.
	 */
	public String getPolicyText(int entityPolicyId, String startDate) throws Exception {
		String policyText=null;
		
    	try {
			RetentionMetadataDAO retentionMetaDataDAO = (RetentionMetadataDAO)AMBeanFactory.get("retentionMetaDataDAO");
			RetentionPolicyBean retentionPolicyBean = retentionMetaDataDAO.getRetentionBean(entityPolicyId);
	    	
	    	policyText = getPolicyDetailsTagText(retentionPolicyBean, startDate);	
	    }
	    catch (Exception e) {			
				e.printStackTrace();
				throw e;
		}
    	
    	return policyText;	    
	}
	
	/**
	 * The name is upper-cased before the query, so the lookup works on the upper-case form of the
	 * name.
	 */
	public int getUserIdFromName(String userName) throws Exception {

		int id = amJdbcTemplate.queryForInt(GET_USER_ID, homePlatformId,
				new Object[] { userName.toUpperCase() });
		return id;
	}
	/**
	 * The id is sent as a string argument. Only USER_NAME and USER_ID are mapped, the first row is
	 * returned, and having no rows throws.
	 */
	public UserLoginBean getUserDetailsFromId(int userId) throws Exception {

		String[] args = new String[] { String.valueOf(userId) };
		List<UserLoginBean> usersList = (List<UserLoginBean>) amJdbcTemplate
				.query(GET_USER_NAME, homePlatformId, args,
						new RowMapper() {
							public Object mapRow(ResultSet rs, int rowNum)
									throws SQLException {
								UserLoginBean userLoginBean = new UserLoginBean();
								userLoginBean.setUserName(rs
										.getString("USER_NAME"));
								userLoginBean.setUserID(rs.getInt("USER_ID"));
								return userLoginBean;
							}
						});
		if (usersList != null && !usersList.isEmpty()) {
			return usersList.get(0);
		} else {
			throw new Exception(
					"The user ID is not associated with an existing user.");
		}
	}
	/**
	 * The first column of the matched row is read as an int; the catch rethrows the exception
	 * unchanged.
	 */
	public Integer getRepositoryIdFromName(String repositoryName)
			throws Exception {

		Integer repoId = null;
		try {
			repoId = (Integer) amJdbcTemplate
					.queryForObject(GET_REPOSITORY_ID_FROM_NAME,
							homePlatformId, new Object[] { repositoryName },
							new RowMapper() {
								public Object mapRow(ResultSet rs, int rowNum)
										throws SQLException {

									return rs.getInt(1);
								}
							});
		} catch (Exception e) {
			throw e;
		}
		return repoId;
	}
	/**
	 * The row mapper fills in only the entity name, which is the only value returned.
	 */
	public String getEntityNameFromId(int entityId) throws Exception {

		EntityBean entity = (EntityBean) amJdbcTemplate.queryForObject(
				GET_ENTITY_DETAILS, homePlatformId,
				new Object[] { entityId }, new RowMapper() {
					public Object mapRow(ResultSet rset, int arg1)
							throws SQLException {
						EntityBean entity = new EntityBean();
						entity.setEntityName(rset.getString("ENTITY_NAME"));
						return entity;
					}
				});
		return entity.getEntityName();
	}
	
	/**
	 * Delegates to the ILM metadata DAO with both of its boolean flags set to false.
	 */
	public TableBean getEntityDrivingTableDetails(int repId, int entityId, int userId){
		ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) AMBeanFactory
				.get("ILMMetadataDAO");
		TableBean tableBean = ilmMetadataDAO.getEntityDrivingTableBean(repId,
				entityId, userId, false, false);
		
		return tableBean;
		
	}
	
	

	/**
	 * Creates a definition for the retention process, gathers the parameters of each of its
	 * programs, fills each one by name from the job details, writes one step per program, and
	 * returns a ScheduleJobBean built around the new definition id.
	 */
	public ScheduleJobBean insertJobDetails(
			RetentionJobDetailsBean retentionJobDetailsBean,
			UserLoginBean userLoginBean) throws Exception {

		ScheduleJobBean scheduleJobBean = null;
		int defnID = 0;
		try {

			ArchiveWebDefnDAO archiveWebDefnDAO = (ArchiveWebDefnDAO)AMBeanFactory.get("archiveWebDefnDAO");
			List<ProcessBean> processBeanList = archiveWebDefnDAO
					.getProcessDetailsForProcessID(RETENTION_PROCESS_ID); // process of the Update Policy functionality
			// Takes the first process returned; an empty list throws IndexOutOfBoundsException.
			ProcessBean processBean = processBeanList.get(0);

			DefinitionBean definitionBean = new DefinitionBean();
			definitionBean.setProcessId(processBean.getProcessId());
			definitionBean.setDestinationRepositoryId(1);
			definitionBean.setSourceRepositoryId(1);

			definitionBean.setName(processBean.getProcessName());
			definitionBean.setDescription(processBean.getProcessDesc());
			
			SchedulerDAO schedulerDAO = (SchedulerDAO) AMBeanFactory.
					get("schedulerDAO");

			// Creating The Definition.
			defnID = schedulerDAO.createDefinition(definitionBean,
					userLoginBean.getUserID());

			// Start : Creating Program list corresponding to
			// the process Id.

			List<ProgramDetailsBean> programDetailsBeanList = schedulerDAO
					.getProgramDetails(processBean.getProcessId());
			List<ProgramParamBean> params = new ArrayList<ProgramParamBean>();

			// The parameters of every program are collected into one list and handled in the order
			// the programs are listed.
			for (ProgramDetailsBean programBean : programDetailsBeanList) {
				params.addAll(schedulerDAO
						.getProgramParamDetails(programBean
								.getProgramId()));
			}
			/** Creating program definition params **/

			ProgramDefinitionParamsBean programDefinitionParamsBean = null;
			String paramName = null;
			
			for (ProgramParamBean p : params) {

				programDefinitionParamsBean = new ProgramDefinitionParamsBean();

				programDefinitionParamsBean.setDefnId(defnID);

				// setting program definition param id
				programDefinitionParamsBean.setPgmDefnParamId(p
						.getProgramParamId());

				// Setting Pgm Defn Param Value
				paramName = p.getParamName();

				// Names are matched ignoring case, except SEARCH_CRITERIA_BEAN, which must match
				// exactly. An unmatched name gets no value. RETENTION_POLICY_ID and
				// NEW_RETENTION_POLICY both receive the new policy id.
				if ("TARGET_REP_ID".equalsIgnoreCase(paramName)) {
					programDefinitionParamsBean
							.setPgmDefnParamValue(retentionJobDetailsBean
									.getDestRepID());
					p.setParamDisplayValue(retentionJobDetailsBean
							.getDisplayArchiveFolderName());
				} else if ("RETENTION_POLICY_ID"
						.equalsIgnoreCase(paramName)) {
					programDefinitionParamsBean
							.setPgmDefnParamValue(retentionJobDetailsBean
									.getNewEntityPolicyId());
					p.setParamDisplayValue(retentionJobDetailsBean
							.getExistingEntityPolicyName());
				} else if ("ENTITY_ID".equalsIgnoreCase(paramName)) {
					programDefinitionParamsBean
							.setPgmDefnParamValue(retentionJobDetailsBean
									.getEntityID());
					p.setParamDisplayValue(retentionJobDetailsBean
							.getDisplayEntityName());
				} else if ("SEARCH_CRITERIA_BEAN".equals(paramName)) {
					if (retentionJobDetailsBean.getSearchCriteriaBean() != null) {
						ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) AMBeanFactory
								.get("ILMMetadataDAO");
						String key = ilmMetadataDAO
								.insertSearchCriteriaBeanBlobData(
										retentionJobDetailsBean
												.getSearchCriteriaBean(),
										defnID,
										userLoginBean.getUserID());
						programDefinitionParamsBean
								.setPgmDefnParamValue(key);
						p.setParamDisplayValue("<a href=\"#\" onclick=\"showBlob("+key+")\"><strong>View Search Criteria</strong></a>");
					}
				} else if ("COMMENTS".equalsIgnoreCase(paramName)) {
					programDefinitionParamsBean
							.setPgmDefnParamValue(retentionJobDetailsBean
									.getComments());
					p.setParamDisplayValue(retentionJobDetailsBean
							.getComments());
				} else if ("USER_ID".equalsIgnoreCase(paramName)) {

					programDefinitionParamsBean
							.setPgmDefnParamValue(userLoginBean.getUserID()+"");
					p.setParamDisplayValue(userLoginBean.getUserName());
				} else if ("POLICY_RELATIVE_DATE".equalsIgnoreCase(paramName)) {

					// The date is stored only when it is non-blank; otherwise the parameter row is
					// written without a value.
					if(retentionJobDetailsBean.getNewRetentionDate() != null 
							&& retentionJobDetailsBean.getNewRetentionDate().trim().length() > 0) {
						programDefinitionParamsBean.setPgmDefnParamValue(retentionJobDetailsBean.getNewRetentionDate());
						p.setParamDisplayValue(retentionJobDetailsBean.getNewRetentionDate());
					}
				} else if ("IS_REPORT_REQUIRED".equalsIgnoreCase(paramName)) {
					programDefinitionParamsBean
							.setPgmDefnParamValue(retentionJobDetailsBean
									.isReportRequired());
					p.setParamDisplayValue(retentionJobDetailsBean
							.isReportRequired());
				} else if ("RETENTION_TYPE".equalsIgnoreCase(paramName)) {
					// The display value is set, but no parameter value is stored for this name.
					p.setParamDisplayValue("Not Applicable");
				} else if ("NEW_RETENTION_POLICY".equalsIgnoreCase(paramName)) {
					programDefinitionParamsBean
							.setPgmDefnParamValue(retentionJobDetailsBean
									.getNewEntityPolicyId());
					p.setParamDisplayValue(retentionJobDetailsBean
							.getDisplayNewEntityPolicyName());
				} else if ("EXISTING_RETENTION_POLICY"
						.equalsIgnoreCase(paramName)) {
					programDefinitionParamsBean
					.setPgmDefnParamValue(retentionJobDetailsBean
							.getExistingEntityPolicyName());
			         p.setParamDisplayValue(retentionJobDetailsBean.getExistingEntityPolicyName());
				}
				// The display value is read back from p, which is the same object returned in the
				// schedule bean's params, so the caller sees these display values too.
				programDefinitionParamsBean.setPgmDefnParamDisplay(p
						.getParamDisplayValue());
				schedulerDAO
						.createProgramDefinitionParams(
								programDefinitionParamsBean,
								userLoginBean.getUserID());

			}

			// Start : Inserting Into Am_Defn_Steps Table //
			ProgramDefinitionStepsBean pgmDefnStepsBean = null;

			// One step per program, ordered by that program's process step sequence.
			for (ProgramDetailsBean pdb : programDetailsBeanList) {

				pgmDefnStepsBean = new ProgramDefinitionStepsBean();
				pgmDefnStepsBean.setDefnId(defnID);
				pgmDefnStepsBean.setProcessStepId(pdb
						.getProcessStepId());
				pgmDefnStepsBean.setProgramName(pdb.getProgramName());
				pgmDefnStepsBean.setDefnStepSeq(pdb
						.getProcessStepSequence());
				pgmDefnStepsBean.setDefnStepName(pdb.getProgramName());
				// The pause flag is "Y" only when the value equals "Yes" ignoring case; null or
				// any other value gives "N".
				if(retentionJobDetailsBean.isPauseRequiredAfterReportGeneration() != null){
				if(retentionJobDetailsBean.isPauseRequiredAfterReportGeneration().equalsIgnoreCase("Yes")){
					pgmDefnStepsBean.setPauseFlag("Y");
				}else{
					pgmDefnStepsBean.setPauseFlag("N");
				}
				}else{
					pgmDefnStepsBean.setPauseFlag("N");
				}
				pgmDefnStepsBean.setSkipFlag("N");
				pgmDefnStepsBean.setNotifyFlag("N");
				pgmDefnStepsBean.setPreProcessCmd(null);
				pgmDefnStepsBean.setPostProcessCmd(null);
				pgmDefnStepsBean.setRowcountReportFlag("N");

				schedulerDAO.createDefinitionSteps(
						pgmDefnStepsBean, userLoginBean.getUserID());
			}

			logger.info("Am_Defn_Steps insertion successfull");
			// ********End : Insertions into Am_Defn_Steps table

			// Start :Creating Schedule Job.
			logger.debug("All tables inserted successfully..");

			scheduleJobBean = new ScheduleJobBean();
			scheduleJobBean.setDefId(defnID);
			// The definition id and the current time in milliseconds, joined by a comma; for
			// example, definition 57 gives "57,<millis>".
			scheduleJobBean.setDatedDefnId(defnID + ","
					+ System.currentTimeMillis());
			scheduleJobBean.setDefName("UPDATE_RETENTION_POLICY");
			scheduleJobBean.setProduct("INFORMIA_ARCHIVE");
			scheduleJobBean.setType("D");//Hard Coded to 'D' for the retention job
			scheduleJobBean.setParams(params);
		} catch (Exception e) {
			// Only the message is logged before the exception is rethrown to the caller.
			logger.error("Exception occured in insertjobdetails method "
					+ e.getMessage());
			throw e;
		}
		return scheduleJobBean;
	}
	
	public boolean isRetentionJobRunningForGivenTables(List<TableBean> tableBeanList, int destRepId, int userId , int jobId)
	{
		/*
		 * Returns true if any of the given tables belongs to an entity that is
		 * part of another ongoing retention job.
		 */

		ILMMetadataDAOImpl ilmMetadataDAOImpl = (ILMMetadataDAOImpl) AMBeanFactory.get("ILMMetadataDAO");
		
		// Entity ids arrive as strings and are parsed one by one, so a non-numeric id throws
		// NumberFormatException.
		List<String> entityIdList = ilmMetadataDAOImpl.getEntityIdsOfOngoingRetentionJobs(destRepId,jobId);
		
		for(String entityId:entityIdList)
		{
			List<TableBean> tableList = ilmMetadataDAOImpl.getEntityTableBeans(destRepId, Integer.parseInt(entityId), userId, false, false);
			for(TableBean table:tableList)
			{
				// Relies on TableBean.equals to match tables, and returns at the first match; with
				// no ongoing entities the result is false.
				if(tableBeanList.contains(table))
					return true;
			}
		}
		return false;
	}

}
