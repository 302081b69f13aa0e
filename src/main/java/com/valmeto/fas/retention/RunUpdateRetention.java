/*
 * Accepts a request from an external caller as a map of named string arrays, checks the calling
 * host, the required parameters and the user's roles, and then schedules and immediately runs a
 * retention-update job. runUpdateRetentionJob is the only public method; it resolves the user and
 * the destination repository by id or by name through the retention engine, makes sure the new
 * policy is associated with the entity, and fills a RetentionJobDetailsBean. The where clause is
 * read in two ways: populateSearchCriteria turns it into structured criteria, using getColumnType
 * against the entity's driving table, and getDisplaySearchString turns it into readable text. Once
 * the scheduler returns a job id, an audit entry is written. Exceptions are caught and logged, and
 * the outcome is reported only through the integer return value.
 */
package com.valmeto.fas.retention;

import com.applimation.audit.bean.AuditHeaderBean;
import com.applimation.audit.dao.AuditDAO;
import com.applimation.dao.UserDAO;
import com.applimation.domain.impl.ScheduleJobBean;
import com.applimation.domain.impl.UserLoginBean;
import com.applimation.domain.impl.UserRoleBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.util.RunDefinition;
import com.valmeto.fas.bean.RetentionJobDetailsBean;
import com.valmeto.fas.bean.RetentionPolicyBean;
import com.valmeto.fas.dao.CandidateGenerationDAO;
import com.valmeto.fas.dao.RetentionMetadataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 * This class invokes the logic to run the update retention logic from an external application.
 */

public class RunUpdateRetention { 

	/**
	 * Keys looked up in the args map, each read from index 0 of its array. User, destination
	 * repository, entity, where clause, both policy names and comments are required, with user and
	 * repository given either by id or by name; the last three keys are optional.
	 */
	public final static String USER_NAME_PARAM_NAME = "USER_NAME";
	public final static String USER_ID_PARAM_NAME = "USER_ID";
	public final static String DEST_REP_PARAM_NAME = "DEST_REP_ID";
	public final static String DEST_REP_NAME_PARAM_NAME = "DEST_REP_NAME";
	public final static String ENTITY_ID_PARAM_NAME = "ENTITY_ID";
	public final static String WHERE_CLAUSE_PARAM_NAME  = "WHERE_CLAUSE";
	public final static String COMMENTS_PARAM_NAME  = "COMMENTS";
	public final static String OLD_POLICY_PARAM_NAME  = "EXISTING_POLICY_NAME";
	public final static String NEW_POLICY_PARAM_NAME  = "NEW_POLICY_NAME";
	public final static String RELAVTIVE_TO_PARAM_NAME  = "RELATIVE_TO_DATE";
	public final static String IS_REPORT_REQUIRED = "IS_REPORT_REQUIRED";
	public final static String IS_PAUSE_AFTER_REPORT = "IS_PAUSE_AFTER_REPORT";
	
	/**
	 * Role id a user must hold, together with a role shared with the entity, before a job is
	 * scheduled.
	 */
	private final static Integer RETENTION_ADMIN_ROLE = 10; 
	/**
	 * Query identifier passed to the engine's JDBC template along with the home platform id; it
	 * runs with the entity id as its only argument and yields ROLE_ID and ROLE_NAME columns.
	 */
	private static final String GET_ENTITY_ROLES = "ARCHIVE#AM_ARCHIVE_ROLE_LIST#SELECT";
	
	private static Log logger = LogFactory.getLog(RunUpdateRetention.class);

	/**
	 * This method validates the parameters received and checks the user for the relevant privileges. 
	 * Once all checks are carried out the Retention Job is created and run through the scheduler to have the update retention action executed.
	 * @param args - Map<String, String[]> contains a valid user name or id, destination repository id or name, entity id, where clause of the search, existing and new policy names and comments. 
	 * @param remoteIPAddress - address of the calling host
	 * @return int - the job id once the job is started, -2 if the remote address is not valid and -1 on other failures
	 */
	public static int runUpdateRetentionJob(Map<String, String[]> args, String remoteIPAddress) {
		logger.debug("runUpdateRetentionJob Start.");
		// Stays -1 unless set to -2 for a rejected host or to the scheduler's job id. The catch
		// block only logs, so an exception returns whatever value jobId holds at that moment; an
		// audit failure after scheduling still returns the real job id.
		int jobId = -1;
		
		try {
			logger.debug("*************** Validating Remote IP Address**************::"+remoteIPAddress);
			if (!isValidHost(remoteIPAddress)) {
				// Set before throwing so that the catch block leaves -2 as the return value.
				jobId = -2;
				throw new RuntimeException("The remote IP address is not valid.");
			}
			
			logger.debug("*************** Validating Parameters**************::" + args);
			// Check if all the required parameters are present 
			if (! (args.containsKey(USER_ID_PARAM_NAME) || args.containsKey(USER_NAME_PARAM_NAME)) )
				throw new RuntimeException ("The user parameter is missing."); 
			if (! (args.containsKey(DEST_REP_PARAM_NAME) || args.containsKey(DEST_REP_NAME_PARAM_NAME)) )
				throw new RuntimeException ("The destination repository parameter is missing."); 
			// Only the presence of each key is tested; if a key maps to null, reading element 0
			// below throws and the method returns -1.
			if (! args.containsKey(ENTITY_ID_PARAM_NAME))
				throw new RuntimeException ("The entity ID parameter missing."); 
			if (! args.containsKey(WHERE_CLAUSE_PARAM_NAME))
				throw new RuntimeException ("The where clause parameter missing."); 
			if (! args.containsKey(OLD_POLICY_PARAM_NAME))
				throw new RuntimeException ("The existing policy parameter is missing."); 
			if (! args.containsKey(NEW_POLICY_PARAM_NAME))
				throw new RuntimeException ("The new policy parameter is missing.");
			if (! args.containsKey(COMMENTS_PARAM_NAME))
				throw new RuntimeException ("The comments parameter is missing.");
			
			//Instantiate objects required.
			RetentionEngine retentionEngine = (RetentionEngine) AMBeanFactory.get("retentionEngine");
			RetentionMetadataDAO retentionMetaDAO = (RetentionMetadataDAO) AMBeanFactory.get("retentionMetaDataDAO");

			
			//Get the user's details.
			int userId = -1;
			// An id takes precedence over a name when both are supplied, and a name is resolved to
			// an id through the engine. If both keys exist but map to null, userId stays -1 and is
			// still passed to the lookups below.
			if (args.get(USER_ID_PARAM_NAME) != null)
				userId = Integer.parseInt(args.get(USER_ID_PARAM_NAME)[0]);
			else if (args.get(USER_NAME_PARAM_NAME) != null) {
				String userName = args.get(USER_NAME_PARAM_NAME)[0];
				logger.debug("userName=" + userName );
				userId =  retentionEngine.getUserIdFromName(userName);
			}
			logger.debug("userId=" + userId );			
			UserLoginBean userBeanObj = retentionEngine.getUserDetailsFromId(userId);
	
			//Resolve destination repository.
			String destRepID = null;
			String destRepName = null;
			// As with the user, an id takes precedence; when only the id is given, it also serves
			// as the archive folder name displayed with the job.
			if (args.get(DEST_REP_PARAM_NAME) != null) {
				destRepID = args.get(DEST_REP_PARAM_NAME)[0];
				destRepName = destRepID;
			} else if (args.get(DEST_REP_NAME_PARAM_NAME) != null) {
				destRepName = args.get(DEST_REP_NAME_PARAM_NAME)[0];
				logger.debug("destRepName=" + destRepName );
				destRepID = retentionEngine.getRepositoryIdFromName(destRepName).toString();
			}
			logger.debug("destRepID=" + destRepID );

			
			String entityID = args.get(ENTITY_ID_PARAM_NAME)[0];
			logger.debug("entityID=" + entityID );

			String whereClause = args.get(WHERE_CLAUSE_PARAM_NAME)[0];
			logger.debug("whereClause=" + whereClause );

			String comments = args.get(COMMENTS_PARAM_NAME)[0];
			logger.debug("comments=" + comments );

			
			String oldPolicyName = args.get(OLD_POLICY_PARAM_NAME)[0];
			logger.debug("oldPolicyName=" + oldPolicyName );
			
			String newPolicyName = args.get(NEW_POLICY_PARAM_NAME)[0];
			logger.debug("newPolicyName=" + newPolicyName );
			
			
			//Validate user's privileges.
			UserDAO userDAO = (UserDAO) AMBeanFactory.get("UserDAO", retentionEngine.getHomePlatformId());
			// User roles come from the home platform's user DAO, while entity roles come from the
			// query below; the access check that follows needs both lists.
			List<UserRoleBean> userRoleList = userDAO.getUserRoles(userId);
			
			Object[] arg = {Integer.parseInt(entityID)};
			List<UserRoleBean> entityRoleList = new ArrayList<UserRoleBean>();
			
			// Each row becomes a UserRoleBean; any error while reading a column is logged and
			// rethrown unchecked, which aborts the whole request through the outer catch.
			entityRoleList = retentionEngine.getAmJdbcTemplate().query(GET_ENTITY_ROLES,retentionEngine.getHomePlatformId(),arg, 
					new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					UserRoleBean roleBean = new UserRoleBean();
					try{
						roleBean.setRoleId(rs.getInt("ROLE_ID"));
						roleBean.setRoleName(rs.getString("ROLE_NAME"));
					}catch(Exception e){
						logger.error("exception in displaying dates",e);
						throw new RuntimeException(e);
					}
					return roleBean;
				}
			});
	
			
			// Access needs the admin role id and also at least one role id present in both the
			// user's and the entity's lists. Example: user roles {10, 7} with entity roles {7, 12}
			// pass, while user roles {10} with entity roles {7} fail because no role is shared.
			boolean isRetentionAdmin = false;
			boolean isEntityAcessRole = false;
			for (UserRoleBean userRole : userRoleList) {
				if (userRole.getRoleId() == RETENTION_ADMIN_ROLE)
					isRetentionAdmin = true;
				for (UserRoleBean entityRoleBean : entityRoleList) {
					if (entityRoleBean.getRoleId().equals(userRole.getRoleId()))
						isEntityAcessRole = true;		
				}
			}
			if (!isRetentionAdmin || !isEntityAcessRole) {
				throw new RuntimeException ("The user does not have the required privileges.");
			}

			//Read the retention date
			String relativeToDate = null;
			// Optional; when absent, null is used for the new policy text and stored as the job's
			// new retention date.
			if (args.get(RELAVTIVE_TO_PARAM_NAME) != null) {
				relativeToDate = args.get(RELAVTIVE_TO_PARAM_NAME)[0];
			}
			logger.debug("newRetentionDate=" + relativeToDate );

			// Defaults to "No" when absent; the value is trimmed only when it is stored on the job
			// bean.
			String reportRequired = "No";
			if (args.get(IS_REPORT_REQUIRED) != null) {
				reportRequired = args.get(IS_REPORT_REQUIRED)[0];
			}

			String pauseRequired = "No";
			if (args.get(IS_PAUSE_AFTER_REPORT) != null) {
				pauseRequired = args.get(IS_PAUSE_AFTER_REPORT)[0];
			}

			
			
			String newPolicyText = null, oldPolicyText = null, newEntityPolicyID = null;
			boolean policyFound = false, entityPolicyFound = false;

			List<RetentionPolicyBean> policiesList = retentionMetaDAO.getPolicies();
			
			String policyID = null;
			// Case-insensitive match against all defined policies; the first match supplies the
			// policy id used if the entity must be associated with the policy.
			for (RetentionPolicyBean policy : policiesList) {
				if (policy.getPolicyName().equalsIgnoreCase(newPolicyName)) {
					policyID = policy.getPolicyId() ;
					policyFound = true;
					break;
				}
			}
			if (!policyFound) {
				throw new RuntimeException ("The " + newPolicyName + " policy is not found.");
			}
						
			// Scans the entity's current policies without breaking, so when two entries match a
			// name, the later one wins. The new policy's text is built with the relative-to date
			// and the old policy's text with null.
			List<RetentionPolicyBean> entityPoliciesList = retentionMetaDAO.getEntityPoliciesDetails(Integer.parseInt(entityID));
			if (entityPoliciesList != null && entityPoliciesList.size() > 0 ) {
				for (RetentionPolicyBean policyBean : entityPoliciesList) {
					logger.debug("policyBean.getPolicyName()=" + policyBean.getPolicyName());
					if (policyBean.getPolicyName().equalsIgnoreCase(newPolicyName)) {
						newPolicyText = retentionEngine.getPolicyDetailsTagText(policyBean, relativeToDate);
						newEntityPolicyID = policyBean.getEntityPolicyId();
						entityPolicyFound = true;
					}
					if (policyBean.getPolicyName().equalsIgnoreCase(oldPolicyName)) {
						oldPolicyText = retentionEngine.getPolicyDetailsTagText(policyBean, null);
					}
				}
			}
						
			// When the entity lacks the new policy, it is associated here, and the list is read
			// again so that the new association's entity policy id and text become available.
			if (!entityPolicyFound) {
				retentionMetaDAO.associatePolicy(Integer.parseInt(entityID), Integer.parseInt(policyID));
			}
			
			// Runs even when the first pass already found the policy, recomputing the same values.
			// If the old policy name matches no entity policy, oldPolicyText stays null.
			entityPoliciesList = retentionMetaDAO.getEntityPoliciesDetails(Integer.parseInt(entityID));
			if (entityPoliciesList != null && entityPoliciesList.size() > 0 ) {
				for (RetentionPolicyBean policyBean : entityPoliciesList) {
					logger.debug("policyBean.getPolicyName()=" + policyBean.getPolicyName());
					if (policyBean.getPolicyName().equalsIgnoreCase(newPolicyName)) {
						newPolicyText = retentionEngine.getPolicyDetailsTagText(policyBean, relativeToDate);
						newEntityPolicyID = policyBean.getEntityPolicyId();
						entityPolicyFound = true;
					}
					if (policyBean.getPolicyName().equalsIgnoreCase(oldPolicyName)) {
						oldPolicyText = retentionEngine.getPolicyDetailsTagText(policyBean, null);
					}
				}
			}

			logger.debug("oldPolicyText=" + oldPolicyText);
			logger.debug("newPolicyText=" + newPolicyText);
			logger.debug("newEntityPolicyID=" + newEntityPolicyID);
			
			SearchCriteriaBean searchBean = null;
			CandidateGenerationDAO candGenDao = (CandidateGenerationDAO) AMBeanFactory.get("candidateGenerationDAO");
			// Structured criteria are built only when the candidate DAO accepts the entity for
			// this repository and user; otherwise the job is created with a null search bean.
			if (candGenDao.isValidEntity(Integer.parseInt(destRepID),Integer.parseInt(entityID), userId)) {
				TableBean entityDrivingTable = retentionEngine.getEntityDrivingTableDetails(Integer.parseInt(destRepID), Integer.parseInt(entityID), userId);
				searchBean = populateSearchCriteria(whereClause, entityDrivingTable);
			}
			
			RetentionJobDetailsBean retentionJobDetailsBean = new RetentionJobDetailsBean();
			retentionJobDetailsBean.setWhereClause(whereClause);
			retentionJobDetailsBean.setDestRepID(destRepID);
			retentionJobDetailsBean.setEntityID(entityID);                                                                     
			
			retentionJobDetailsBean.setNewEntityPolicyId(newEntityPolicyID);
			retentionJobDetailsBean.setComments(comments);
			retentionJobDetailsBean.setExistingEntityPolicyName(oldPolicyText); 	// NOTE:: This is not the name here.. it is the entity policy text
			retentionJobDetailsBean.setNewRetentionDate(relativeToDate);
			retentionJobDetailsBean.setSearchCriteriaBean(searchBean);
			retentionJobDetailsBean.setReportRequired(reportRequired.trim());
			retentionJobDetailsBean.setPauseRequiredAfterReportGeneration(pauseRequired.trim());
			
			
			// Looked up once and reused both as the job's display name and as the audit record's
			// object name.
			String entityName = retentionEngine.getEntityNameFromId(Integer.parseInt(entityID));
			
			retentionJobDetailsBean.setDisplayEntityName(entityName);
			retentionJobDetailsBean.setDisplayArchiveFolderName(destRepName);
			retentionJobDetailsBean.setDisplayNewEntityPolicyName(newPolicyText);
			retentionJobDetailsBean.setDisplayWhereClause(getDisplaySearchString(whereClause));
			
			// Insert job in scheduler an run it.
			ScheduleJobBean scheduleJobBean = retentionEngine.insertJobDetails(retentionJobDetailsBean, userBeanObj);
			// The job is stored for the user and then started at once by its definition id. The
			// returned string is parsed as the numeric job id, and a non-numeric value throws
			// before jobId changes.
			String jobIdStr = RunDefinition.runImmediate(scheduleJobBean.getDefId(), false);
			jobId = Integer.parseInt(jobIdStr);
			logger.debug("jobId=" + jobId);
			
			
			//log audit trial if the update is successfull.
			AuditDAO auditDAO = (AuditDAO) AMBeanFactory.get("auditDAO");
			AuditHeaderBean auditHeaderBean = new AuditHeaderBean();
			auditHeaderBean.setUserID(userId);
			auditHeaderBean.setDestRepID(destRepID);
			auditHeaderBean.setDestRepName(null);
			auditHeaderBean.setObjType("ENTITY");
			auditHeaderBean.setObjID(null);
			auditHeaderBean.setObjName(entityName);
			auditHeaderBean.setComponent("Data Discovery");
			auditHeaderBean.setSrcRepID(null);
			auditHeaderBean.setSrcRepName(null);
			auditHeaderBean.setAction ("action_edit_retention_policy");
			auditHeaderBean.setAuditLevel("level_edit_retention_policy");

			List<String> messages = new ArrayList<String>();

			messages.add("Invoked from external application Old Policy=" + oldPolicyText + " New Policy=" + newPolicyText);			
			auditDAO.addAuditLog (auditHeaderBean, messages, remoteIPAddress);	
		} catch (Exception e) {			
			// Exceptions are logged and swallowed, so callers learn of a failure only through the
			// returned code.
			logger.error("Exception occured in runUpdateRetentionJob method : " + e.getMessage());
			e.printStackTrace();
		}
		logger.debug("runUpdateRetentionJob End.");
		
		return jobId;
	}
	
	/**
	 * Replaces the operator tokens of the where clause to build a readable display string.
	 */
	private static String getDisplaySearchString(String whereClause) throws Exception {
		// Splits the clause on " AND " and, in each piece, replaces every ###TOKEN### operator
		// with its SQL text in map order. Each piece is then split on "####": its first part is
		// kept, and for every piece but the first, its last part is placed before it as the
		// joining condition. Example: "a###EQ###1 AND b###LT###2####OR" gives "a=1" plus " OR "
		// plus "b<2", i.e. "a=1 OR b<2".
		Map<String, String> tokensMap = new LinkedHashMap<String, String>();

		tokensMap.put("###GTEQ###", ">=");
		tokensMap.put("###LTEQ###", "<=");
		tokensMap.put("###EQ###", "=");
		tokensMap.put("###NEQ###", "<>");
		tokensMap.put("###GT###", ">");
		tokensMap.put("###LT###", "<");
		tokensMap.put("###LIKE###", "like");
		tokensMap.put("###IS_NULL###", "is null");
		tokensMap.put("###NOT_NULL###", "is not null");
		tokensMap.put("###STARTS_WITH###", "like");
		tokensMap.put("###CONTAINS###", "like");
		tokensMap.put("###NOT_START_WITH###", "not like");
		tokensMap.put("###ENDS_WITH###", "like");
		tokensMap.put("###NOT_END_WITH###", "not like");
		tokensMap.put("###NOT_CONTAIN###", "not like");
		tokensMap.put("###IN###", "IN");
		tokensMap.put("###NOT_IN###", "NOT IN");

		String finalString="";
		String[] result = whereClause.split(" AND ");
		int count=0;
		for(String temp : result) {
			count++;
			for (String token : tokensMap.keySet()) {
				// replaceAll treats the token as a regular expression; these tokens hold only
				// letters, underscores and #, so they match literally.
				if (temp.contains(token))
					temp = temp.replaceAll(token, tokensMap.get(token));
			}
			String[] spltString=temp.split("####");
			String condition=spltString[spltString.length-1];
			if(count!=1){
				finalString=finalString+" "+condition+" ";
			}
			temp=spltString[0];
			finalString=finalString+temp;
		}
		return finalString;
	}

	/**
	 * Each predicate, separated by "####", is split on "###" into positional fields: left brace,
	 * table.column, operator token, value, right brace, case-insensitive flag and joining
	 * condition. Fields past the seventh are ignored, and missing ones stay empty. Example:
	 * "(###T.AGE###GTEQ###30###)###Y###AND" yields brace "(", table T, column AGE, operator ">=",
	 * value 30, brace ")", flag Y and condition AND.
	 */
	private static SearchCriteriaBean populateSearchCriteria(String inputStr, TableBean entityDrivingTable) {
		// Keys here are bare names without the surrounding ###, because the fields are already
		// split apart before lookup.
		Map<String, String> tokensMap = new LinkedHashMap<String, String>();
		SearchCriteriaBean searchCriteriaBean = new SearchCriteriaBean();

		//The following map translates the operator tokens. 	
		tokensMap.put("GTEQ", ">=");		// "Greater than or equal to"
		tokensMap.put("LTEQ", "<=");		//"Less than or equal to"
		tokensMap.put("EQ", "=");			// "Equal to"
		tokensMap.put("NEQ", "<>");			// "Not Equal to"
		tokensMap.put("GT", ">");			//"Greater than"
		tokensMap.put("LT", "<");			//"Less than"
		
		tokensMap.put("LIKE", "like");		//"Wildcard match, % for any number of chars, _ for one char"
		tokensMap.put("IS_NULL", "is null");	//"Is NULL"
		tokensMap.put("NOT_NULL", "is not null");//"Is NOT NULL"
		tokensMap.put("STARTS_WITH", "like");//"wildcard match, beginning letters match exactly"
		tokensMap.put("CONTAINS", "like");	//"Wildcard match, value contains the specified value."
		tokensMap.put("NOT_START_WITH", "not like");//"wildcard  match, \"not starts with\" value."
		tokensMap.put("ENDS_WITH", "like");	//"Wildcard match, value ends with the specified value."
		tokensMap.put("NOT_END_WITH", "not like");//"Wildcard match, value does not ends with the specified value."
		tokensMap.put("NOT_CONTAIN", "not like");//Wildcard match, value does not contain the specified value.
		tokensMap.put("IN", "IN");
		tokensMap.put("NOT_IN", "NOT IN");
		
		logger.debug("s = " + inputStr);
		String delims = "####";
		String[] whereClausePredicateList = inputStr.split(delims);
		
		for (String whereClausePredicate : whereClausePredicateList) {
			String condition = "", columnName = "", columnType = "", operator = "", columnValue = "", tableName="", leftBrace="", rightBrace="", caseInsensitive="";
			String[] tempStringList = whereClausePredicate.split("###");
			String[] tempTableColumn = null;
			int count=0;

			for (String tempStr : tempStringList) {
				switch (count) {
				case 0:
					// The placeholders NOBrace, NOValue and NOCondition, compared ignoring case
					// and surrounding spaces, become empty strings; other brace and condition text
					// is kept untrimmed, while values are trimmed.
					leftBrace = ((tempStr != null) & (!tempStr.trim().equalsIgnoreCase("NOBrace")) ? tempStr : "");
					break;
				case 1:
					// The field must contain a dot, or reading index 1 throws and the whole
					// request fails; only the first two dot-separated parts are used.
					tempTableColumn = tempStr.split("\\.");
					tableName=tempTableColumn[0];
					columnName=tempTableColumn[1];
					break;
				case 2:
					// A token not present in the map yields a null operator.
					operator=tokensMap.get(tempStr.trim());
					break;
				case 3:
					columnValue = ((tempStr != null) & (!tempStr.trim().equalsIgnoreCase("NOValue")) ? tempStr.trim() : "");
					break;
				case 4:
					rightBrace = ((tempStr != null) & (!tempStr.trim().equalsIgnoreCase("NOBrace")) ? tempStr : "");
					break;
				case 5:
					caseInsensitive = tempStr.trim();
					break;
				case 6:
					condition = ((tempStr != null) & (!tempStr.trim().equalsIgnoreCase("NOCondition")) ? tempStr : "");
					break;									
				}
				count++;
			}
			
			//retrieving column type from the driving table's columns
			columnType = getColumnType(columnName,  entityDrivingTable);
			// The column type comes from the driving table and is null when the column is not
			// found there.
			searchCriteriaBean.addCriteria(tableName, columnName, columnType, operator, columnValue, leftBrace, rightBrace, caseInsensitive, condition);
		}

		return searchCriteriaBean;
	}
		
	/**
	 * Matches the name case-insensitively against the driving table's columns and returns the
	 * first match's type, or null if none matches. A dotted name is reduced to its second part, so
	 * "T.AGE" is looked up as AGE.
	 */
	private static String getColumnType(String columnName, TableBean entityDrivingTable) {
		String dataType = null;
			
		if (columnName.contains(".")) {
			String[] tempStr = columnName.split("\\.");
			columnName = tempStr[1];
		}
		
		
		for(ColumnBean columnBean : entityDrivingTable.getColumnList()){
			if(columnName.equalsIgnoreCase(columnBean.getColumnName())){
				dataType=columnBean.getColumnType();
				break;
			}
		}
		
		return dataType;
	}



	/**
	 * Tests if the passed address is a valid host.
	 * @param ip - the remote address to check
	 * @return true if the host test succeeds
	 */
	private static boolean isValidHost(String ip) {
		// Delegates entirely to the scheduler utility's host test; a false result makes the caller
		// return -2.
		if (!RunDefinition.testHost(ip))
			return false;
		return true;
	}
}
