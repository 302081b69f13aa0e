/*
 * Provides the data-access layer for a legal hold integration. It finds the entities a user is
 * associated with and expands them into NCDS detail rows and repository ids. The same lookups
 * decide whether a user may see an entity, a repository or a legal hold. Metadata queries go
 * through amJdbcTemplate by query label together with homePlatformId. Record counts run directly
 * against a repository connection from connectionFactory. Most other methods delegate to injected
 * DAOs and rethrow failures as this package's runtime exceptions. Every collaborator arrives
 * through a setter and must be set before the methods that use it are called.
 */
package com.valmeto.fas.exterro.dao;

import com.applimation.archive.dao.ArchiveMetadataDAO;
import com.applimation.archive.dao.ArchiveWebDefnDAO;
import com.applimation.archive.domain.impl.EntityBean;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.SchedulerDAO;
import com.applimation.dao.UserDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.DefinitionBean;
import com.applimation.domain.impl.JobStepParamsBean;
import com.applimation.domain.impl.ProcessBean;
import com.applimation.domain.impl.ProgramDefinitionParamsBean;
import com.applimation.domain.impl.ProgramDefinitionStepsBean;
import com.applimation.domain.impl.ProgramDetailsBean;
import com.applimation.domain.impl.ProgramParamBean;
import com.applimation.domain.impl.UserBean;
import com.applimation.jdbc.AMJdbcTemplate;
import com.valmeto.fas.bean.LegalHoldDetailsBean;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.connection.FASStatement;
import com.valmeto.fas.dao.LegalHoldMetaDAO;
import com.valmeto.fas.dao.impl.ILMMetadataDAOImpl;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.exterro.bean.LegalHoldJob;
import com.valmeto.fas.exterro.bean.RawNCDSDetails;
import com.valmeto.fas.exterro.enums.ErrorCode;
import com.valmeto.fas.exterro.enums.NCDSTypeCodeEnum;
import com.valmeto.fas.exterro.exception.DatabaseOperationException;
import com.valmeto.fas.exterro.exception.FASOperationException;
import com.valmeto.fas.exterro.exception.IllegalObjectAccessException;
import com.valmeto.fas.exterro.exception.UnhandledException;
import com.valmeto.fas.exterro.exception.UserNotFoundException;
import com.valmeto.fas.util.SandColumnBeanConstructor;
import com.valmeto.fas.util.SandQueryConstructUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.CollectionUtils;

/**
 * A Metadata DAO Manager for Exterro Integration services where all the database layer related work is performed.
 */
@SuppressWarnings("all")
public class ExterroILMMetadataDAOManager {

	/**
	 * Shared logger for every method; most methods log their entry at info level and their
	 * failures at error level.
	 */
	private final static Log logger = LogFactory.getLog(ExterroILMMetadataDAOManager.class);
	
	/**
	 * These constants are query labels, not SQL text: each is handed to amJdbcTemplate with
	 * homePlatformId, which resolves it to a statement, as getStatement shows in
	 * getApplicationNCDSDetails.
	 */
	private static final String GET_USER_ROLE_ENTITY_ASSOCIATION="GET#USER#ROLE#ENTITY#ASSOCIATION";
	private static final String GET_ENTITY_NCDS="GET#ENTITY#NCDS";
	private static final String GET_FAS_TARGET_LIST="GET#FAS#TARGET#LIST";
	private static final String GET_FAS_ENTITY_DETAILS="GET#FAS#ENTITY#DETAILS";
	private static final String GET_TWO_MOST_RECENT_REMOVE_JOB = "GET#TWO#MOST#RECENT#REMOVE#JOB";
	private static final String GET_COMPLETED_LEGAL_HOLD_DETAILS = "GET#COMPLETED#LEGAL#HOLD#DETAILS";
	private static final String GET_NOT_COMPLETED_LEGAL_HOLD_DETAILS = "GET#NOT#COMPLETED#LEGAL#HOLD#DETAILS";
	private static final String GET_JOBS_BY_REP_ID = "GET#JOBS#BY#REPID";
	private static final String GET_JOBS_BY_ENTITY_ID_AND_REP_ID = "GET#JOBS#BY#ENTITYID#AND#REPID";
	
	/**
	 * Injected collaborators; none is assigned in a constructor, so calling a method whose
	 * collaborator was never set fails with a NullPointerException.
	 */
	private AMJdbcTemplate amJdbcTemplate;
	private SandQueryConstructUtil sandQueryConstructUtil;
	private DataRepositoryDAO repDAO;
	private FASConnectionFactory connectionFactory;
	private LegalHoldMetaDAO legalHoldMetaDAO;
	private UserDAO userDAO;
	private ArchiveMetadataDAO archiveMetadataDAO;
	private ArchiveWebDefnDAO archiveWebDefnDAO;
	private ILMMetadataDAOImpl ilmMetaDAO;
	private SchedulerDAO schedulerDAO;

	/**
	 * Platform id passed alongside every labelled query; it starts at 1 and can be replaced
	 * through setHomePlatformId.
	 */
	private int homePlatformId = 1;
	
	/**
	 * Returns the ENTITY_ID of each row for the user. An EmptyResultDataAccessException leaves
	 * entities at null, so callers can receive null rather than an empty list. Any other failure
	 * is rethrown as DatabaseOperationException.
	 */
	private List<Integer> getEntityIdsByUserRoleEntityAssociation(final String userName) {
		logger.info("Inside getEntityIdsByUserRoleEntityAssociation method");
		logger.info("Executing query with username:"+userName);
		List<Integer> entities = null;
		try {
			// The user name is the only bind parameter of the labelled statement.
			entities = amJdbcTemplate.query(GET_USER_ROLE_ENTITY_ASSOCIATION,homePlatformId, new Object[] { userName },
					new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum)
								throws SQLException {
							// ResultSet.getInt returns 0 for an SQL NULL, so a null ENTITY_ID
							// would appear here as 0.
							return rs.getInt("ENTITY_ID");
						}
					});

		} catch (EmptyResultDataAccessException e) {
			e.printStackTrace();
		} catch(Exception e) {
			logger.error("Exception occured in getEntityIdsByUserRoleEntityAssociation method:"+e.getMessage());
			throw new DatabaseOperationException(e.getMessage(),e.getCause());
		}

		return entities;
	}
	
	/**
	 * Loads the NCDS rows tied to one entity. The same entity id fills all three parameters of the
	 * statement.
	 */
	private List<RawNCDSDetails> getEntityNCDSDetailsByEntityId(final long entityId) {
		logger.info("Inside getEntityNCDSDetailsByEntityId method");
		logger.info("Executing query with entityId:"+entityId);
		try {
			List<RawNCDSDetails> ncdsDetails = amJdbcTemplate.query(GET_ENTITY_NCDS,homePlatformId,
					new Object[] { entityId, entityId, entityId }, new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							// Each row becomes a RawNCDSDetails built by chained add calls, with
							// the same nine columns as the application-level mapper below.
							return new RawNCDSDetails()
							           .addRepositoryName(rs.getString("REP_NAME"))
							           .addEntityName(rs.getString("ENTITY_NAME"))
							           .addOwner(rs.getString("OWNER"))
							           .addOwnerEmail(rs.getString("OWNER_EMAIL"))
							           .addRepositoryId(rs.getInt("REP_ID"))
							           .addEntityId(rs.getInt("ENTITY_ID"))
							           .addApplicationType(rs.getString("APPLICATION_TYPE"))
							           .addArchiveAreaName(rs.getString("ARCHIVE_AREA_NAME"))
							           .addFreezeDate(rs.getString("FREEZE_DATE"));
			
						}
					});
			
			return ncdsDetails;

		} catch (EmptyResultDataAccessException dataAccessException) {
			logger.error("Exception occured in getEntityNCDSDetailsByEntityId method:"+dataAccessException.getMessage());
			return null;
		} catch(Exception e) {
			logger.error("Exception occured in getEntityNCDSDetailsByEntityId method:"+e.getMessage());
			throw new DatabaseOperationException(e.getMessage(),e.getCause());

		}
		
	}
	
	/**
	 * Builds the statement by appending a parenthesised, comma-joined id list to the resolved
	 * text, so that text must end where such a list can follow. For example, ids {3, 7} append "
	 * (3,7)". An empty set would append " ()", which is why getNCDSDetails checks for an empty set
	 * before calling.
	 */
	private List<RawNCDSDetails> getApplicationNCDSDetails(Set<Integer> repositoryIds) {
		logger.info("Inside getApplicationNCDSDetails method");
		
		String stmt=amJdbcTemplate.getStatement(GET_FAS_TARGET_LIST,homePlatformId);
		
		String inClauseCriteria =StringUtils.join(repositoryIds.toArray(), ",");
		logger.info("Executing query with entityId:"+inClauseCriteria);
		
		stmt=stmt+" ("+inClauseCriteria+")";
		logger.debug("Query:"+stmt);
		
		List<RawNCDSDetails> ncdsDetails=null;
		try {
			// This overload takes the finished SQL string, because the label was already resolved
			// at the top of the method.
			ncdsDetails=amJdbcTemplate.query(stmt,new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					return new RawNCDSDetails()
					           .addRepositoryName(rs.getString("REP_NAME"))
					           .addEntityName(rs.getString("ENTITY_NAME"))
					           .addOwner(rs.getString("OWNER"))
					           .addOwnerEmail(rs.getString("OWNER_EMAIL"))
					           .addRepositoryId(rs.getInt("REP_ID"))
					           .addEntityId(rs.getInt("ENTITY_ID"))
					           .addApplicationType(rs.getString("APPLICATION_TYPE"))
					           .addArchiveAreaName(rs.getString("ARCHIVE_AREA_NAME"))
					           .addFreezeDate(rs.getString("FREEZE_DATE"));
				}
			});
		} catch(EmptyResultDataAccessException e) {
			// An empty result becomes an empty list, so the caller's addAll still works.
			e.printStackTrace();
			ncdsDetails = new ArrayList<RawNCDSDetails>(1);
		} catch(Exception e) {
			logger.error("Exception occured in getApplicationNCDSDetails method:"+e.getMessage());
			throw new DatabaseOperationException(e.getMessage(),e.getCause());
		}
		
		return ncdsDetails;
		
	}
	
	/**
	 * For each of the user's entities, collects its NCDS rows and their repository ids. It then
	 * appends the application-level rows for those repositories, fetched in one IN query. For
	 * example, with entities 10 and 11, where 10 yields a row for repository 3 and 11 yields rows
	 * for repositories 3 and 7, the result holds those three entity rows followed by the rows for
	 * {3, 7}. A user with no entities gets an empty list.
	 */
	public final List<RawNCDSDetails> getNCDSDetails(final String userName) {
		logger.info("Inside getNCDSDetails method");

		List<Integer> entityIds = getEntityIdsByUserRoleEntityAssociation(userName);
		
		if(!CollectionUtils.isEmpty(entityIds)) {
		
			// The sizes are capacity hints only; the lists grow as needed.
			List<RawNCDSDetails> ncdsList = new ArrayList<RawNCDSDetails>(entityIds.size()*2);
			Set<Integer> repIds = new HashSet<Integer>(entityIds.size()*2);
			
			for(Integer entityId : entityIds) {
				final List<RawNCDSDetails> entityNCDS = getEntityNCDSDetailsByEntityId(entityId);
				// A null list means the entity had no rows and is skipped.
				if(entityNCDS!=null) {
					for(RawNCDSDetails ncdsDetails : entityNCDS) {
						repIds.add(ncdsDetails.getRepositoryId());
						ncdsList.add(ncdsDetails);
					}
				}
			}
			
									
			// This guard keeps an empty IN list out of the generated SQL.
			if(!CollectionUtils.isEmpty(repIds)) {
				List<RawNCDSDetails> appNCDS = getApplicationNCDSDetails(repIds);
				ncdsList.addAll(appNCDS);
			}
			
			return ncdsList;
		}
		
		// A fresh empty list is returned instead of null, so callers can iterate without a null
		// check.
		return new ArrayList<RawNCDSDetails>(1);
		
	}

	/**
	 * Keeps only the repository ids for which isAllTableAccessibleToUser returns true. An
	 * exception in that check counts as false, so the repository is dropped instead of the whole
	 * call failing.
	 */
	private Set<Integer> predicateToFilterRepIds(Set<Integer> repIds,final String userName) {

		Predicate<Integer> filterPredicate = new Predicate<Integer>() {

			@Override
			public boolean apply(Integer repId) {
				
				try {
					return isAllTableAccessibleToUser(repId, userName);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				return false;
			}
		};
		
		
		return filter(repIds, filterPredicate);

	}
	/**
	 * Grants access only when both the entity check and the repository check pass. The entity
	 * passes if it is in the user's entity list, or if entityId is null. The repository must
	 * appear among the NCDS rows of that entity, or, for a null entity, among those of all the
	 * user's entities. For example, with user entities [10], entityId 10 and repId 7, where entity
	 * 10's rows list only repository 3, the result is false.
	 */
	@SuppressWarnings("unused")
	public final boolean isObjectAccesible(final String userName,final Integer entityId,final Integer repId) {
		logger.info("Inside isObjectAccesible method");
		logger.info("validating username "+userName+" ,entityId "+entityId+" , and repId "+repId );
		
		List<Integer> entityIds = getEntityIdsByUserRoleEntityAssociation(userName);
		int initialCapacity = entityIds.size()*2;
		boolean accessToRep = false;
		boolean accessToEntity = false;
		// && binds tighter than ||, so a null entityId grants entity access on its own, whatever
		// the user's list holds.
		if(!CollectionUtils.isEmpty(entityIds) && entityIds.contains(entityId) || entityId==null) {
			accessToEntity = true;
		}
		
		if(accessToEntity) {
			
			List<Integer> dbRepIds = new ArrayList<Integer>(initialCapacity);
			List<RawNCDSDetails> entityNCDS = new ArrayList<RawNCDSDetails>(initialCapacity);
			
			// A specific entity looks only at its own rows; a null entity gathers the rows of
			// every entity the user has.
			if(entityId!=null) {
				entityNCDS = getEntityNCDSDetailsByEntityId(entityId);
			} else {
				for(Integer id : entityIds) {
					entityNCDS.addAll(getEntityNCDSDetailsByEntityId(id));
				}
			}
										
			for(RawNCDSDetails ncdsDetails : entityNCDS) {
				dbRepIds.add(ncdsDetails.getRepositoryId());
			}
				
			// List.contains compares Integer values with equals, so boxed ids match by value.
			if(dbRepIds.contains(repId)) {
				accessToRep = true;
			}
		} 
			
		return accessToEntity && accessToRep;
	}
	
	/**
	 * Decides access to a legal hold by name. It collects the user's entity ids and the repository
	 * ids from their NCDS rows, then loads only the completed hold rows for that name. Unlike the
	 * three-argument check, one match on either the repository or the entity is enough. If there
	 * are no completed rows or nothing matches, the result is false.
	 */
	public final boolean isObjectAccesible(final String userName,final String legalHoldName) {
		
		logger.info("Inside isObjectAccesible method");
		logger.info("validating username "+userName);
		
		List<Integer> entityIds = getEntityIdsByUserRoleEntityAssociation(userName);
		int initialCapacity = entityIds.size()*2;
		
		List<Integer> dbRepIds = new ArrayList<Integer>(initialCapacity);
		List<RawNCDSDetails> entityNCDS = new ArrayList<RawNCDSDetails>(initialCapacity);
		
		
		for(Integer id : entityIds) {
			entityNCDS.addAll(getEntityNCDSDetailsByEntityId(id));
		}
										
		for(RawNCDSDetails ncdsDetails : entityNCDS) {
			dbRepIds.add(ncdsDetails.getRepositoryId());
		}
		
		
		List<LegalHoldDetailsBean> completedLegalHolds = getCompletedLegalHoldDetails(legalHoldName);
		
		for(LegalHoldDetailsBean detailsBean : completedLegalHolds) {
			// Returns on the first matching row; the remaining rows are not examined.
			if(dbRepIds.contains(detailsBean.getRepositoryId()) || entityIds.contains(detailsBean.getEntityId())) {
				return true;
			}
		}
		
		return false;
		
	}

	
	/**
	 * Checks a repository on its own by passing a null entity, so repId is matched against the
	 * repositories of all the user's entities.
	 */
	public final boolean isObjectAccesible(final String userName,final Integer repId) {
		logger.info("Inside isObjectAccesible method");
		logger.info("validating username "+userName+" ,entityId is null , and repId "+repId );
		return isObjectAccesible(userName, null, repId);
	}
	
	/**
	 * Returns the first application-level row for the repository once the access check passes, or
	 * null if the repository yields no row. A denied user gets IllegalObjectAccessException.
	 */
	public final RawNCDSDetails getApplicationNCDSDetails(final String userName,final Integer repId) {
		logger.info("Inside getApplicationNCDSDetails method");
		logger.info("validating username "+userName+" and repId "+repId );	
		
		if(isObjectAccesible(userName, repId)) {
			List<RawNCDSDetails> applicationNCDSDetails = getApplicationNCDSDetails(new HashSet(Arrays.asList(repId)));
			if(!CollectionUtils.isEmpty(applicationNCDSDetails)) {
				return applicationNCDSDetails.get(0);
			}
			
		} else {
			// The identifier in the exception is built from the repository alone, in the form
			// A<repId>_A<repId>.
			throw new IllegalObjectAccessException(ErrorCode.OBJECT_NOT_ACCESSIBLE, userName, reConstructGUID(null, repId));
		}
		
		return null;
	}
	
	/**
	 * Joins enum constant names with the ids. With an entity, the form is E-name + entityId + "_"
	 * + A-name + repId, so entity 10 and repository 3 give "E10_A3". Without an entity, the
	 * repository part is repeated, so repository 3 gives "A3_A3".
	 */
	public String reConstructGUID(final Integer entityId,final Integer repId) {
		logger.info("Inside reConstructGUID method");
		logger.info("validating entityId "+entityId+" and repId "+repId );
		if(entityId==null) {
			return NCDSTypeCodeEnum.A.name()+repId+"_"+NCDSTypeCodeEnum.A.name()+repId;
		}
		return NCDSTypeCodeEnum.E.name()+entityId+"_"+NCDSTypeCodeEnum.A.name()+repId;
	}
	
	/**
	 * Fetches one detailed entity row after the three-argument access check. An empty result
	 * returns null, and a denied user gets an exception carrying the E…_A… identifier.
	 */
	@SuppressWarnings("unchecked")
	public final RawNCDSDetails getEntityNCDSDetails(final String userName,final Integer entityId,final Integer repId) {

		logger.info("Inside getEntityNCDSDetails method");
		logger.info("validating username "+userName+" ,entityId "+entityId+" , and repositoryId "+repId );
		
		RawNCDSDetails rawNCDSDetails = null;

		if (isObjectAccesible(userName, entityId, repId)) {
			try {

				// The parameter order (entity, entity, repository, entity) must match the
				// placeholders of the labelled statement. queryForObject expects a single row.
				rawNCDSDetails = (RawNCDSDetails) amJdbcTemplate.queryForObject(GET_FAS_ENTITY_DETAILS,homePlatformId,
						new Object[] {entityId, entityId, repId, entityId },
						new RowMapper() {
							
							public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
								// Adds four columns beyond the list mappers: mined schema usage,
								// mined schema name, driving table name and driving table id.
								return new RawNCDSDetails()
								       .addRepositoryName(rs.getString("REP_NAME"))
								       .addEntityName(rs.getString("ENTITY_NAME"))
								       .addOwner(rs.getString("OWNER"))
								       .addOwnerEmail(rs.getString("OWNER_EMAIL"))
								       .addRepositoryId(rs.getInt("REP_ID"))
								       .addEntityId(rs.getInt("ENTITY_ID"))
								       .addApplicationType(rs.getString("APPLICATION_TYPE"))
								       .addArchiveAreaName(rs.getString("ARCHIVE_AREA_NAME"))
								       .addFreezeDate(rs.getString("FREEZE_DATE"))
								       .addUsedMinedSchema(rs.getString("USED_MINED_SCHEMA"))
								       .addMinedSchemaName(rs.getString("MINED_SCHEMA_NAME"))
								       .addDrivingTableName(rs.getString("DRIVING_TABLE_NAME"))
								       .addDrivingTableId(rs.getString("DRIVING_TABLE_ID"));
							}
						});

			} catch (EmptyResultDataAccessException e) {
				e.printStackTrace();
			} catch(Exception e) {
				logger.error("Exception occured in getEntityNCDSDetails method:"+e.getMessage());
				throw new DatabaseOperationException(e.getMessage(), e.getCause());
			}
			
			return rawNCDSDetails;
		} else {
			throw new IllegalObjectAccessException(ErrorCode.OBJECT_NOT_ACCESSIBLE, userName, reConstructGUID(entityId, repId));
		}
	}
	
	/**
	 * Runs a count query on a connection opened for the repository and parses the first column of
	 * the first row as a Long, so a value of "125" becomes 125L. Any failure, including a
	 * NumberFormatException from parsing, is rethrown as FASOperationException.
	 */
	private Long getTotalCountFromFAS(DataRepositoryDefBean repBean,String query) {
		logger.info("Inside getTotalCountFromFAS method");
		logger.debug("query for getTotalCountForDb:  " + query);
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		Long totalRecordsCount = null;
		try {
			logger.debug("connection is about to be created");
			
			connection = connectionFactory.getConnection(repBean, true,
					new ArrayList<Long>(1),null);
			
			logger.debug("connection was successful");
			// The cast requires the connection to hand back a FASStatement; any other type throws
			// ClassCastException, which is wrapped like every other failure.
			statement = (FASStatement) connection.createStatement();
			logger.debug("statement is " + statement);
			resultSet = statement.executeQuery(query);
			logger.debug("resultset was successful ");
			// Only the first row is read; the count query is expected to return a single value.
			resultSet.next();
			totalRecordsCount = Long.valueOf(resultSet.getString(1));
			logger.debug("record count  " + totalRecordsCount);
		} catch (Exception e) {
			throw new FASOperationException(e.getMessage(),e.getCause());
		} finally {
			// Resources close in reverse order of opening. An exception thrown from this finally
			// block replaces any exception already leaving the try block.
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (statement != null) {
					statement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				throw new FASOperationException(e.getMessage(),e.getCause());
			}
		}

		return totalRecordsCount;
	}
	
	/**
	 * Counts the records of the repository's archive area, using a query built from the area name
	 * in the repository definition.
	 */
	public final Long getTotalCountForFASRespository(final String userName, final Integer repId) {
		logger.info("Inside getTotalCountForFASRespository method");
		
		DataRepositoryDefBean repBean = repDAO.getRepositoryDetails(repId);
		String query = sandQueryConstructUtil.generateTotalCountForRespositoryQuery(repBean.getAreaName());

		return getTotalCountFromFAS(repBean, query);
	}
	

	/**
	 * Counts the rows of one driving table in the given schema of the repository.
	 */
	public final Long getTotalCountForTable(final Integer repId,final String drivingTableName,final String schemaName) {
		
		logger.info("Inside getTotalCountForTable method");
		DataRepositoryDefBean repBean = repDAO.getRepositoryDetails(repId);
		String query = sandQueryConstructUtil.generateTotalCountForTable(drivingTableName,schemaName);
		
		return getTotalCountFromFAS(repBean, query);
		
	}
	
	/**
	 * The caller supplies the date-range filter as a StringBuilder, which the query builder merges
	 * into the count query.
	 */
	public final Long getTotalCountForTableByDateRange(final Integer repId,final String drivingTableName,final String schemaName,final StringBuilder whereClause) {
		logger.info("Inside getTotalCountForTableByDateRange method");
		DataRepositoryDefBean repBean = repDAO.getRepositoryDetails(repId);
		String query = sandQueryConstructUtil.generateTotalCountForTableByDateRangeQuery(drivingTableName,schemaName,whereClause);
		
		return getTotalCountFromFAS(repBean, query);
	}
	
	/**
	 * Counts the records in the driving table that are held under the given legal hold name.
	 */
	public final Long getRecordsOnHoldByLHName(final Integer repId,final String drivingTableName,final String schemaName,final String legalHoldName ) {
		logger.info("Inside getRecordsOnHoldByLHName method");
		DataRepositoryDefBean repBean = repDAO.getRepositoryDetails(repId);
		String query = sandQueryConstructUtil.generateSelectQueryForRecordsOnHoldByLHName(drivingTableName,schemaName,legalHoldName);
		
		return getTotalCountFromFAS(repBean, query);
	}
	
	
	public final void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}
	
	public int getHomePlatformId() {
		return homePlatformId;
	}
	
	
	/**
	 * Passes its arguments in the delegate's order (repository, entity, user) with both boolean
	 * flags set to false.
	 */
	public final TableBean getEntityDrivingTableBean(final Integer userId,final Integer entityId,final Integer repId) {
		return ilmMetaDAO.getEntityDrivingTableBean(repId, entityId, userId, false, false);
	}
	
	/**
	 * Every failure from the legal hold DAO is rethrown as UnhandledException.
	 */
	public final void createLegalHoldGrp(final String legalHoldName,final String legalHoldDesc) {
		logger.info("Inside createLegalHoldGrp method");
		try {
			legalHoldMetaDAO.createLegalHoldGrp(legalHoldName, legalHoldDesc);
		} catch(Exception e) {
			throw new UnhandledException(e.getMessage(),e.getCause());
		}
		
	}
	
	
	/**
	 * Failures are rethrown as UnhandledException, in the same way as group creation.
	 */
	public final boolean isLegalHoldGroupExists(final String legalHoldName) {
		logger.info("Inside isLegalHoldGroupExists method");
		try {
			return legalHoldMetaDAO.isLegalHoldGroupExists(legalHoldName);
		} catch(Exception e) {
			throw new UnhandledException(e.getMessage(),e.getCause());
		}
	}
	
	/**
	 * Declared with throws Exception, so failures propagate unwrapped, unlike the neighbouring
	 * methods that wrap them.
	 */
	public final int getProductFamilyVersionId(final Integer repositoryId) throws Exception {
		
		return repDAO.getProductFamilyVersionId(repositoryId);
		
	}
	
	/**
	 * Also declared with throws Exception; failures are passed through without wrapping.
	 */
	public final boolean checkLegalHoldExistsForPFV(final Integer repositoryId,final String legalHoldName,final Integer pfvId) throws Exception {
		
		logger.info("Inside checkLegalHoldExistsForPFV method");
		return legalHoldMetaDAO.checkLegalHoldExistsForPFV(repositoryId, legalHoldName, pfvId);
	}

	public final EntityBean getEntityDetails(final Integer entityId) {
		
		return archiveMetadataDAO.getEntityDetails(entityId);
	}
	
	/**
	 * Loads every user on each call and compares names case-insensitively; the first match wins.
	 * If nothing matches, including when userName is null, UserNotFoundException is thrown.
	 */
	public final int getUserId(final String userName) {
		logger.info("Inside getUserId method");
		for(UserBean bean : getUsers()) {
			if(bean.getUserName().equalsIgnoreCase(userName)) {
				return bean.getUserId();
			}
		}
		
		throw new UserNotFoundException(ErrorCode.USER_NOT_FOUND, userName);
		
	}
	public final List<UserBean> getUsers() {
		return userDAO.getUsers();
	}
	
	/**
	 * Resolves the user id, loads the entity's driving table and passes its columns through
	 * SandColumnBeanConstructor, built from the repository details and platform id. Any failure,
	 * including an unknown user, becomes UnhandledException.
	 */
	public final List<ColumnBean> getColumnDetails(final String userName,final Integer entityId,final Integer repId,final String drivingTableName,final String minedSchemaName) {
		
		logger.info("Inside getColumnDetails method");
		try {
			TableBean tableBean = ilmMetaDAO.getEntityDrivingTableBean(repId, entityId, getUserId(userName), false, false);
			SandColumnBeanConstructor sandcolBean = new SandColumnBeanConstructor(getRepositoryDetails(repId), getHomePlatformId());
			return sandcolBean.getUpdatedColumnBean(tableBean.getColumnList(), tableBean);
		} catch(Exception e) {
			throw new UnhandledException(e.getMessage(),e.getCause());
		}
	}
	
	/**
	 * Unlike creation, a removal failure is rethrown as DatabaseOperationException.
	 */
	public final void removeLegalHoldGrp(final String legalHoldName) {
		logger.info("Inside removeLegalHoldGrp method");
		try {
			legalHoldMetaDAO.removeLegalHoldGrp(legalHoldName);
		} catch(Exception e) {
			throw new DatabaseOperationException(e.getMessage(),e.getCause());
		}
	}
	
	public final List<ProcessBean> getProcessDetailsForProcessID(final String eventProcessId) {
		
		return archiveWebDefnDAO.getProcessDetailsForProcessID(eventProcessId);
	}
	
	
	/*
	 * add methods required related to scheduler module
	 */
	public final List<ProgramDetailsBean> getProgramDetails(final int processId) {
		
		return schedulerDAO.getProgramDetails(processId);
		
	}


	/**
	 * Returns the scheduler DAO's collection as it is.
	 */
	public final Collection<? extends ProgramParamBean> getProgramParamDetails(final int programId) {
		
		return schedulerDAO.getProgramParamDetails(programId);
	}
	
	
	public final void createDefinitionSteps(final ProgramDefinitionStepsBean pgmDefnStepsBean,final int userId) {
		schedulerDAO.createDefinitionSteps(pgmDefnStepsBean, userId);
		
	}
	
	public final void createProgramDefinitionParams(final ProgramDefinitionParamsBean programDefinitionParamsBean,final int userId) {
		schedulerDAO.createProgramDefinitionParams(programDefinitionParamsBean, userId);
	}
	
	/**
	 * Returns the int from schedulerDAO.createDefinition unchanged.
	 */
	public final int createDefinition(final DefinitionBean definitionBean,final int userId) {
		return schedulerDAO.createDefinition(definitionBean, userId);
	}
	
	/**
	 * Not final, unlike most delegating methods here, so a subclass may override it.
	 */
	public DataRepositoryDefBean getRepositoryDetails(Integer repId) {
		return repDAO.getRepositoryDetails(repId);
	}
	

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public void setSandQueryConstructUtil(SandQueryConstructUtil sandQueryConstructUtil) {
		this.sandQueryConstructUtil = sandQueryConstructUtil;
	}

	public void setRepDAO(DataRepositoryDAO repDAO) {
		this.repDAO = repDAO;
	}

	public void setConnectionFactory(FASConnectionFactory connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	public void setLegalHoldMetaDAO(LegalHoldMetaDAO legalHoldMetaDAO) {
		this.legalHoldMetaDAO = legalHoldMetaDAO;
	}

	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}
	
	public void setArchiveMetadataDAO(ArchiveMetadataDAO archiveMetadataDAO) {
		this.archiveMetadataDAO = archiveMetadataDAO;
	}
	
	public void setArchiveWebDefnDAO(ArchiveWebDefnDAO archiveWebDefnDAO) {
		this.archiveWebDefnDAO = archiveWebDefnDAO;
	}

	public void setIlmMetaDAO(ILMMetadataDAOImpl ilmMetaDAO) {
		this.ilmMetaDAO = ilmMetaDAO;
	}

	public void setSchedulerDAO(SchedulerDAO schedulerDAO) {
		this.schedulerDAO = schedulerDAO;
	}

	/**
	 * Returns the job rows for the hold name. The number of rows is set by the stored statement,
	 * not limited here. An empty result gives null.
	 */
	public final List<LegalHoldJob> getTwoMostRecentRemoveJob(final String legalHoldName) {
		logger.info("Inside getTwoMostRecentRemoveJob method.");
		try {
			return ((List<LegalHoldJob>) amJdbcTemplate.query(GET_TWO_MOST_RECENT_REMOVE_JOB,homePlatformId, new Object[] { legalHoldName }, new RowMapper() {

				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					return createLegalHoldJob(rs);
				}
			}));
		} catch (EmptyResultDataAccessException e) {
			logger.error("Exception occured in getTwoMostRecentRemoveJob method:"+e.getMessage());
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			logger.error("Exception occured in getTwoMostRecentRemoveJob method:"+e.getMessage());
			throw new DatabaseOperationException(e.getMessage(), e.getCause());
		}
	}

	/**
	 * Maps the five job columns; getTimestamp yields null for an SQL NULL, so jobs that have not
	 * started or finished keep null times.
	 */
	private LegalHoldJob createLegalHoldJob(ResultSet rs) throws SQLException {
		logger.info("Inside getCompletedLegalHoldDetails method.");
		LegalHoldJob legalHoldJob = new LegalHoldJob().addId(rs.getInt("JOB_ID"))
				.addStatus(rs.getString("STATUS_CODE"))
				.addType(rs.getString("JOB_NAME"))
				.addStartDateTime(rs.getTimestamp("START_DATE"))
				.addCompletionDateTime(rs.getTimestamp("COMPLETION_DATE"));
		return legalHoldJob;
	}

	/**
	 * Maps the completed hold rows. TARGET_REP_ID and ENTITY_ID are read as strings and parsed,
	 * and a NULL column stays null. Non-numeric text throws NumberFormatException, which becomes
	 * DatabaseOperationException. An empty result keeps the initial empty list.
	 */
	public final List<LegalHoldDetailsBean> getCompletedLegalHoldDetails(final String legalHoldName) {
		logger.info("Inside getCompletedLegalHoldDetails method.");
		// Contains records for LEGALHOLD_GRP_NAME, TARGET_REP_ID, ENTITY_ID
		List<LegalHoldDetailsBean> legalHoldDetailsBeans = new ArrayList<LegalHoldDetailsBean>(1);

		try {
			legalHoldDetailsBeans = (List<LegalHoldDetailsBean>) amJdbcTemplate.query(GET_COMPLETED_LEGAL_HOLD_DETAILS,
					homePlatformId, new Object[] { legalHoldName }, new RowMapper() {

				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

					LegalHoldDetailsBean legalHoldDetailsBean = new LegalHoldDetailsBean();
					legalHoldDetailsBean.setLegalHoldName(rs.getString("LEGALHOLD_GRP_NAME"));
						legalHoldDetailsBean.setRepositoryId(rs.getString("TARGET_REP_ID") == null ? null
											: Integer.valueOf(Integer.parseInt(rs
										.getString("TARGET_REP_ID"))));
					legalHoldDetailsBean.setEntityId(rs.getString("ENTITY_ID")==null?null:Integer.valueOf(Integer.parseInt(rs.getString("ENTITY_ID"))));
					return legalHoldDetailsBean;
						}
					});
		} catch (EmptyResultDataAccessException e) {
			e.printStackTrace();
			logger.error("Error occured in getCompletedLegalHoldDetails method:"+e.getMessage());
		} catch (Exception e) {
			logger.error("Exception occured in getCompletedLegalHoldDetails method:"+e.getMessage());
			throw new DatabaseOperationException(e.getMessage(), e.getCause());
		}
		logger.debug("Completed legal hold detail records count is " + legalHoldDetailsBeans.size()
				+ " for legal hold name " + legalHoldName);
		return legalHoldDetailsBeans;
	}
	
	/**
	 * A null entityId selects the repository-level query; otherwise the entity-level query runs.
	 * Ids are bound as strings and removeJobId as an int. For example, repository 3, no entity,
	 * hold "H" and removeJobId 42 bind {"3", "H", 42}.
	 */
	public final List<LegalHoldJob> collectLegalHoldJobDetails(final Integer repId,final Integer entityId,final String legalHoldName,final int removeJobId) {
		logger.info("Inside collectLegalHoldJobDetails method.");
		Object[] params = null;
		String queryLabel = null;
		if(entityId==null) {
			// String.valueOf on a null Integer yields the text "null", which would then be bound
			// as the repository id.
			params = new Object[]{String.valueOf(repId),legalHoldName,removeJobId};
			queryLabel = GET_JOBS_BY_REP_ID;
			logger.debug("Executing query for "+GET_JOBS_BY_REP_ID+" with parameter repository id "+repId+" , removeJobId "+removeJobId+" and legal hold name "+legalHoldName);
		} else {
			params = new Object[]{String.valueOf(repId),String.valueOf(entityId),legalHoldName,removeJobId};
			queryLabel = GET_JOBS_BY_ENTITY_ID_AND_REP_ID;
			logger.debug("Executing query for "+GET_JOBS_BY_ENTITY_ID_AND_REP_ID+" with parameter repository id "+repId+" ,entity id "+entityId+" , removeJobId "+removeJobId+" and legal hold name "+legalHoldName);
		}
		
		return getLegalHoldJobs(queryLabel, params);
		
	}
	
	/**
	 * Always runs the repository-level job query, without any entity filter.
	 */
	public final List<LegalHoldJob> getRepositoryJobs(final Integer repId,final String legalHoldName,final int removeJobId) {
		logger.info("Inside getRepositoryJobs method.");
		Object[] params = new Object[]{String.valueOf(repId),legalHoldName,removeJobId};
		logger.debug("Executing query for "+GET_JOBS_BY_REP_ID+" with parameter repository id "+repId+" , removeJobId "+removeJobId+" and legal hold name "+legalHoldName);
		return getLegalHoldJobs(GET_JOBS_BY_REP_ID, params);
	}

	/**
	 * Runs a job query for either label. An empty result leaves an empty list, unlike
	 * getTwoMostRecentRemoveJob, which returns null.
	 */
	private List<LegalHoldJob> getLegalHoldJobs(final String queryLabel, Object[] params) {
		logger.info("Inside getLegalHoldJobs method.");
		List<LegalHoldJob> legalHoldJobs = new ArrayList<LegalHoldJob>(1);
		try {
			legalHoldJobs = (List<LegalHoldJob>) amJdbcTemplate.query(queryLabel,
					homePlatformId, params, new RowMapper() {

				@Override
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					return createLegalHoldJob(rs);
				}
			});
		} catch (EmptyResultDataAccessException e) {
			e.printStackTrace();
			logger.error("Error occured in collectLegalHoldJobDetails method:"+e.getMessage());
		} catch (Exception e) {
			logger.error("Exception occured in collectLegalHoldJobDetails method:"+e.getMessage());
			throw new DatabaseOperationException(e.getMessage(), e.getCause());
		}
		return legalHoldJobs;
	}
	
	/**
	 * Rebuilds the targets of holds that are not completed from job step parameters. Only the
	 * TARGET_REP_ID and ENTITY_ID parameters are kept, grouped by JOB_STEP_ID, and each group
	 * becomes one bean. For example, step 5 with TARGET_REP_ID "3" and ENTITY_ID "10" gives (name,
	 * 3, 10). Step 6 with only TARGET_REP_ID "4" gives (name, 4, null).
	 */
	public final List<LegalHoldDetailsBean> getNotCompletedLegalHoldDetails(final String legalHoldName,final int removeJobId) {
		logger.info("Inside getNotCompletedLegalHoldDetails method.");
		
		List<JobStepParamsBean> jobParams = new ArrayList<JobStepParamsBean>(1);
		try {
			jobParams = (List<JobStepParamsBean>) amJdbcTemplate.query(GET_NOT_COMPLETED_LEGAL_HOLD_DETAILS, homePlatformId, new Object[] { legalHoldName, removeJobId }, new RowMapper() {

				@Override
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					JobStepParamsBean paramsBean = new JobStepParamsBean();
					paramsBean.setId(rs.getInt("JOB_STEP_ID"));
					paramsBean.setName(rs.getString("PARAM_NAME"));
					paramsBean.setDataType(rs.getString("PARAM_DATA_TYPE"));
					paramsBean.setValue(rs.getString("PROGRAM_PARAM_VALUE"));
					paramsBean.setProgramParamId(rs.getInt("PROGRAM_PARAM_ID"));
					return paramsBean;
				}
			});
		} catch(EmptyResultDataAccessException e) {
			e.printStackTrace();
			logger.error("Error occured in getNotCompletedLegalHoldDetails method:"+e.getMessage());
		} catch(Exception e) {
			logger.error("Exception occured in getNotCompletedLegalHoldDetails method:"+e.getMessage());
			throw new DatabaseOperationException(e.getMessage(), e.getCause());
		}

		// Bean order follows HashMap iteration, not the order of the query rows.
		Map<Integer, Set<JobStepParamsBean>> jobStepIdVsParamsBean = new HashMap<Integer, Set<JobStepParamsBean>>(jobParams.size());

		List<LegalHoldDetailsBean> legalHoldDetailsBeans = new ArrayList<LegalHoldDetailsBean>(jobParams.size());
		
		for(JobStepParamsBean paramsBean : jobParams) {
			Integer jobId = paramsBean.getId();
			// A step with no matching parameter never gets a map entry, so it produces no bean.
			if(jobStepIdVsParamsBean.containsKey(jobId)) {
				if(paramsBean.getName().equalsIgnoreCase("TARGET_REP_ID") || paramsBean.getName().equalsIgnoreCase("ENTITY_ID")) {
					Set<JobStepParamsBean> existingList = jobStepIdVsParamsBean.get(jobId);
					existingList.add(paramsBean);
					jobStepIdVsParamsBean.put(jobId, existingList);
				}
			} else {
				if(paramsBean.getName().equalsIgnoreCase("TARGET_REP_ID") || paramsBean.getName().equalsIgnoreCase("ENTITY_ID")) {
					Set<JobStepParamsBean> nList = new HashSet<JobStepParamsBean>();
					nList.add(paramsBean);
					jobStepIdVsParamsBean.put(jobId, nList);
				}
			}
		}
		
		
		for(Map.Entry<Integer, Set<JobStepParamsBean>> entry : jobStepIdVsParamsBean.entrySet()) {
			Integer repId = null;
			Integer entityId = null;
			// If a step carries the same parameter name twice, the one iterated last from the
			// HashSet wins. This parsing runs outside the try block, so non-numeric text throws
			// NumberFormatException unwrapped.
			for(JobStepParamsBean jStepParamBean : entry.getValue()) {
				String value = jStepParamBean.getValue();
				if(jStepParamBean.getName().equalsIgnoreCase("TARGET_REP_ID")) {
					repId = value!=null?Integer.valueOf(value):null;
				} else if(jStepParamBean.getName().equalsIgnoreCase("ENTITY_ID")) {
					entityId = value!=null?Integer.valueOf(value):null;
				}
			}
			
			LegalHoldDetailsBean legalHoldDetailsBean  = new LegalHoldDetailsBean();
			legalHoldDetailsBean.setLegalHoldName(legalHoldName);
			legalHoldDetailsBean.setRepositoryId(repId);
			legalHoldDetailsBean.setEntityId(entityId);
		
			legalHoldDetailsBeans.add(legalHoldDetailsBean);
		}
		
		logger.debug("Not Completed legal hold detail records count is "+legalHoldDetailsBeans.size()+" for legal hold name "+legalHoldName);
		return legalHoldDetailsBeans;
	}
	
	/**
	 * Delegates with the resolved user id, and the result replaces the initial true. Every
	 * failure, including an unknown user, becomes UnhandledException.
	 */
	public boolean isAllTableAccessibleToUser(int repId, String userName) {
		logger.debug("Inside isAllTableAccessibleToUser method with repId " + repId+" and user name "+userName);
		boolean isAllTableAccessibleToUser = true;
		try {
			isAllTableAccessibleToUser = legalHoldMetaDAO.isAllTableAccessibleToUser(getUserId(userName), repId);
			if(isAllTableAccessibleToUser) {
				logger.info("User "+userName+" has access to all the tables of an archive folder for a given respository id"+ repId +".Hence, sharing details with 3rd party application");
			} else {
				logger.info("It seems like user "+userName+" dont have access to all the tables of an archive folder for a given respository id"+ repId +".Hence, not sharing details with 3rd party application");
			}
			return isAllTableAccessibleToUser;
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new UnhandledException(e.getMessage(),e.getCause());
		}
	}
	
	/**
	 * Collects the accepted elements into a new HashSet, so duplicates collapse and the input
	 * order is lost.
	 */
	public <T> Set<T>  filter(Collection<T> col, Predicate<T> predicate) {
	  Set<T> result = new HashSet<T>();
	  for (T element: col) {
	    if (predicate.apply(element)) {
	      result.add(element);
	    }
	  }
	  return result;
	}
	
	/**
	 * Single-method test used by filter, and by predicateToFilterRepIds to decide which
	 * repositories to keep.
	 */
	public static interface Predicate<T> {
		  public boolean apply(T element);
	}
}
