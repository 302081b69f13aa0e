/*
 * Runs legal-hold operations over repositories and entities addressed by GUIDs: it lists their
 * details, counts records in a hold's scope, applies holds, removes them and reports job status.
 * Each GUID is checked and split into an entity id and a repository id. Applying a hold first
 * makes sure the group exists, then drops GUIDs that fail access, duplicate or pending-job checks.
 * Each GUID that passes gets its own job definition, which is stored and run at once. Rejected
 * GUIDs go back as entries carrying a message resolved from the message source. Both collaborators
 * come through setters and must be set before any public method runs.
 */
package com.valmeto.fas.exterro.engine;

import com.applimation.archive.domain.impl.EntityBean;
import com.applimation.domain.impl.DefinitionBean;
import com.applimation.domain.impl.ProcessBean;
import com.applimation.domain.impl.ProgramDefinitionParamsBean;
import com.applimation.domain.impl.ProgramDefinitionStepsBean;
import com.applimation.domain.impl.ProgramDetailsBean;
import com.applimation.domain.impl.ProgramParamBean;
import com.applimation.domain.impl.ScheduleJobBean;
import com.applimation.domain.impl.UserBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.util.RunDefinition;
import com.valmeto.fas.bean.LegalHoldDetailsBean;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.exterro.bean.LegalHold;
import com.valmeto.fas.exterro.bean.LegalHoldJob;
import com.valmeto.fas.exterro.bean.NCDS;
import com.valmeto.fas.exterro.bean.NCDSProperties;
import com.valmeto.fas.exterro.bean.RawNCDSDetails;
import com.valmeto.fas.exterro.dao.ExterroILMMetadataDAOManager;
import com.valmeto.fas.exterro.enums.ErrorCode;
import com.valmeto.fas.exterro.enums.NCDSTypeCodeEnum;
import com.valmeto.fas.exterro.exception.IllegalObjectAccessException;
import com.valmeto.fas.exterro.exception.InvalidParameterException;
import com.valmeto.fas.exterro.exception.LegalHoldNotFoundException;
import com.valmeto.fas.exterro.exception.MissingParameterException;
import com.valmeto.fas.exterro.exception.UnhandledException;
import com.valmeto.fas.search.SearchCriteriaBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.util.CollectionUtils;

public class ExterroLegalHoldEngine implements FASConstants {
	private static Log logger = LogFactory.getLog(ExterroLegalHoldEngine.class);
	private ExterroILMMetadataDAOManager exterroILMMetadataDAOManager;
	/**
	 * Resolves ErrorCode message keys in addEntityWithError using the JVM default locale; it must
	 * be injected through setMessageSource.
	 */
	private ReloadableResourceBundleMessageSource messageSource;

	/**
	 * Returns one NCDS per raw detail row in the order the rows were collected. A null or empty
	 * GUID list asks the DAO for every application and entity visible to the user; otherwise each
	 * GUID is looked up on its own. Lookups that return null are skipped silently, so the result
	 * can be shorter than the input. An invalid GUID throws InvalidParameterException from
	 * getEntityIdAndRepId before any lookup.
	 */
	public final List<NCDS> getNCDSDetails(String userName, List<String> guIds) {
		logger.info("Request came to getNCDSDetails method ");
		List<RawNCDSDetails> rawNCDSDetailList = new ArrayList<RawNCDSDetails>();
		List<NCDS> ncdsList = new ArrayList<NCDS>(100);
		if (CollectionUtils.isEmpty(guIds)) {
			logger.info("Now fetching all application and entities NCDS");
			rawNCDSDetailList = exterroILMMetadataDAOManager.getNCDSDetails(userName);
		} else {
			// Iterate through each guIds and collect its NCDS details
			for (String guid : guIds) {
				// Index 0 is the entity id, which for an application GUID repeats the repository
				// id, and index 1 is the repository id.
				List<Integer> ids = getEntityIdAndRepId(guid);
				Integer entityId = ids.get(0);
				Integer repId = ids.get(1);
				if (isGUIDApplicationLevel(guid)) {
					RawNCDSDetails rawNCDS = exterroILMMetadataDAOManager.getApplicationNCDSDetails(userName, repId);
					if (rawNCDS != null) {
						rawNCDSDetailList.add(rawNCDS);
					}
				} else {
					RawNCDSDetails rawNCDS = exterroILMMetadataDAOManager.getEntityNCDSDetails(userName, entityId,
							repId);
					if (rawNCDS != null) {
						rawNCDSDetailList.add(rawNCDS);
					}
				}
			}
		}

		// Once raw NCDS details fetched for given guIds, now populate the
		// details in NCDS bean.
		for (RawNCDSDetails ncdsDetails : rawNCDSDetailList) {
			NCDS ncds = new NCDS(ncdsDetails.getRepositoryId(), ncdsDetails.getEntityId());
			// Copies the descriptive fields from the raw row into the properties; counts are not
			// filled here, unlike in getLegalHoldScope.
			ncds.setLegalHoldEntityProperties(new NCDSProperties()
					.addRepositoryName(ncdsDetails.getRepositoryName()).addEntityName(ncdsDetails.getEntityName())
					.addOwner(ncdsDetails.getOwner()).addOwnerEmail(ncdsDetails.getOwnerEmail())
					.addArchiveAreaName(ncdsDetails.getArchiveAreaName())
					.addApplicationType(ncdsDetails.getApplicationType()).addFreezeDate(ncdsDetails.getFreezeDate()));
			ncdsList.add(ncds);
		}

		return ncdsList;
	}

	public final String createLegalHold(String legalHoldName, String legalHoldDesc) {
		return createLegalHold(legalHoldName, legalHoldDesc, false);
	}

	/**
	 * Returns "EXISTS" without writing when the group is already there, unless skipCheck is true,
	 * in which case it always creates the group and returns "CREATED". The existence query still
	 * runs even when skipCheck is true, because it is evaluated first.
	 */
	public final String createLegalHold(String legalHoldName, String legalHoldDesc, boolean skipCheck) {
		logger.info("Request came to createLegalHold method");
		if (isLegalHoldExists(legalHoldName) && !skipCheck) {
			logger.debug("legal hold already present in the application");
			return "EXISTS";
		}
		logger.debug("creating legal hold in the application");
		exterroILMMetadataDAOManager.createLegalHoldGrp(legalHoldName, legalHoldDesc);
		return "CREATED";
	}

	public final boolean isLegalHoldExists(String legalHoldName) {
		return exterroILMMetadataDAOManager.isLegalHoldGroupExists(legalHoldName);
	}

	/**
	 * Ensures the group exists, filters the GUIDs, then submits one apply job per GUID that
	 * survives. Rejected GUIDs are added to the returned LegalHold as NCDS entries with error
	 * messages, and accepted ones carry their started job. The group is created only when it is
	 * absent and the latest removal job is complete or none exists. Status "EXISTS" therefore also
	 * covers an absent group whose latest removal job is still unfinished.
	 */
	public final LegalHold applyLegalHold(String userName, String legalHoldName, String legalholdDesc, String comment,
			Set<String> guIds, String fromDate, String toDate) {
		logger.info("Request came to applyLegalHold method ");
		LegalHold legalHold = new LegalHold();
		legalHold.setName(legalHoldName);
		// Fetched once and shared by the running-job check, filterGUIDs and filterGUIDsByJobs, so
		// all three judge against the same snapshot of removal jobs.
		List<LegalHoldJob> removeJobs = exterroILMMetadataDAOManager.getTwoMostRecentRemoveJob(legalHoldName);
		if (!isLegalHoldExists(legalHoldName) && !isRemoveLegalHoldJobRunning(removeJobs)) {
			// skipCheck is true because existence was checked on the line above.
			createLegalHold(legalHoldName, legalholdDesc, true);
			legalHold.setStatus("CREATED");
		} else {
			legalHold.setStatus("EXISTS");
		}
		Map<String, Set<String>> applicationVsEntityMap = filterGUIDs(legalHold, userName, guIds, removeJobs);
		// The parameter is replaced by the surviving set: application GUIDs meaning whole
		// applications, plus entity GUIDs.
		guIds = filterGUIDsByJobs(legalHold, applicationVsEntityMap, removeJobs);
		for (String guId : guIds) {
			List<Integer> ids = getEntityIdAndRepId(guId);
			Integer entityId = ids.get(0);
			Integer repId = ids.get(1);
			// The event type "CREATE_LEGAL_HOLD" selects the apply process in getEventProcessId.
			// true asks for a date-bounded search criterion on entity GUIDs.
			LegalHoldDetailsBean legalHoldDetails = createApplyLegalHoldDetailsBean(entityId, repId, legalHoldName,
					comment, "CREATE_LEGAL_HOLD", userName, fromDate, toDate, true);
			legalHold.addEntity(getNCDSWithApplyLegalHoldJob(legalHoldDetails, userName));
		}
		return legalHold;
	}

	/**
	 * Builds a map from an application key to the entity GUIDs chosen in it; an empty set means
	 * the whole application is held. Any GUID that fails a check is recorded on legalHold as an
	 * error entry and left out of the map. Application GUIDs need 'All' access to every table,
	 * while entity GUIDs need access to that entity. Any GUID whose repository's product family
	 * version already has this hold is rejected. The result depends on the iteration order of the
	 * input set when an application and its own entities both appear.
	 */
	private Map<String, Set<String>> filterGUIDs(LegalHold legalHold, String userName, Set<String> guIds,
			List<LegalHoldJob> removeJobs) {
		logger.info("Request came to filterGUIDs method ");
		// Capacity only; duplicate GUIDs cannot occur because the input is a Set.
		Map<String, Set<String>> applicationVsEntityMap = new HashMap<String, Set<String>>(guIds.size() * 2);

		boolean isObjectAccessible = false;
		boolean isLHExistsOnPFV = false;
		// These three locals are reassigned on each pass that reaches them, so no value leaks from
		// one GUID to the next.
		int pfvId = -1;

		for (String guId : guIds) {
			List<Integer> ids = getEntityIdAndRepId(guId);
			Integer entityId = ids.get(0);
			Integer repId = ids.get(1);
			boolean applicationLevel = false;

			if (isGUIDApplicationLevel(guId)) {
				applicationLevel = true;
				// An application-level hold covers every table, so partial access is not enough
				// here.
				isObjectAccessible = isAllTableAccessibleToUser(repId, userName);

				// Check if there any table without 'All' access
				if (!isObjectAccessible) {
					addEntityWithError(legalHold, ErrorCode.ALL_TABLE_NOT_ACCESSIBLE, new Object[] { guId, userName },
							guId);

					// Since all tables do not have 'All' access user cannot
					// apply legal hold to entire application. Hence, skip
					// further objects accessible check.
					continue;
				}
			} else {
				applicationLevel = false;
				isObjectAccessible = isObjectAccesible(userName, entityId, repId);
			}

			if (isObjectAccessible) {
				try {
					pfvId = exterroILMMetadataDAOManager.getProductFamilyVersionId(repId);
					logger.info("Checking LH exist on PFV legalhold Name " + legalHold.getName() + " ---PFV ID---"
							+ pfvId + "---- and rep Id --- " + repId);
					isLHExistsOnPFV = exterroILMMetadataDAOManager.checkLegalHoldExistsForPFV(repId,
							legalHold.getName(), pfvId);
				} catch (Exception e) {
					// Any DAO failure aborts the whole filtering step, not just this GUID. The new
					// exception takes the failure's message and its cause.
					throw new UnhandledException(e.getMessage(), e.getCause());
				}

				if (isLHExistsOnPFV) {
					addEntityWithError(legalHold, ErrorCode.LEGALHOLD_ALREADY_APPLIED_ON_APP, new Object[] { guId },
							guId);
				} else {
					Set<String> eGUIDs = new HashSet<String>();
					if (applicationLevel) {
						// If application entry exists already in map,
						// there is redundancy. Hence, remove
						// all entities from the application and only consider
						// application.
						if (applicationVsEntityMap.containsKey(guId)) {
							eGUIDs = applicationVsEntityMap.get(guId);
							for (String eGUID : eGUIDs) {
								addEntityWithError(legalHold, ErrorCode.ENITY_AND_ITS_APP_GUID_FOUND_IN_URL,
										new Object[] { eGUID }, eGUID);
							}
						}
						applicationVsEntityMap.put(guId, new HashSet<String>());
					} else {
						// Re-parsing gives the same ids as at the top of the loop, since guId has
						// not changed.
						ids = getEntityIdAndRepId(guId);
						entityId = ids.get(0);
						repId = ids.get(1);
						// Passing null as the entity asks for the application key, so entities of
						// one repository group under a single key. filterGUIDsByJobs later parses
						// that key as a GUID, so it must pass validateGUID.
						String appGUID = exterroILMMetadataDAOManager.reConstructGUID(null, repId);
						if (applicationVsEntityMap.containsKey(appGUID)) {
							// If application found and if it is flagged as
							// empty(that indicates there is an application)
							// so, no need to add entities to its application.
							eGUIDs = applicationVsEntityMap.get(appGUID);
							// An empty set here means the whole application was already requested,
							// so this entity is reported as redundant and skipped.
							if (CollectionUtils.isEmpty(eGUIDs)) {
								addEntityWithError(legalHold, ErrorCode.ENITY_AND_ITS_APP_GUID_FOUND_IN_URL,
										new Object[] { guId }, guId);
								continue;
							} else {
								eGUIDs.add(guId);
							}
						} else {
							eGUIDs.add(guId);
						}
						// Puts the same set back, or a new one when the application was not yet a
						// key.
						applicationVsEntityMap.put(appGUID, eGUIDs);
					}
				}
			} else {
				addEntityWithError(legalHold, ErrorCode.OBJECT_NOT_ACCESSIBLE, new Object[] { userName, guId }, guId);
			}
		}
		return applicationVsEntityMap;
	}

	/**
	 * Turns the map into the final GUID set. An empty entity set contributes the application key
	 * itself, and otherwise each entity GUID is added. If the repository has any jobs for this
	 * hold newer than the most recent completed removal, every GUID of that application gets an
	 * error entry instead. With no completed removal the id is -1, and the DAO receives that value
	 * as is.
	 */
	private Set<String> filterGUIDsByJobs(LegalHold legalHold, Map<String, Set<String>> applicationVsEntityMap,
			List<LegalHoldJob> removeJobs) {
		logger.info("Request came to filterGUIDsByJobs method ");
		Set<String> validGUIds = new HashSet<String>(applicationVsEntityMap.size() * 2);
		int removeJobId = getMostRecentCompletedRemoveJobID(removeJobs);

		for (Map.Entry<String, Set<String>> entry : applicationVsEntityMap.entrySet()) {
			Set<String> entityGUIDs = entry.getValue();
			String guId = entry.getKey();
			List<Integer> ids = getEntityIdAndRepId(guId);
			Integer repId = ids.get(1);
			// One query per application key covers all of its entities, so they are accepted or
			// rejected together.
			List<LegalHoldJob> repJobs = exterroILMMetadataDAOManager.getRepositoryJobs(repId, legalHold.getName(),
					removeJobId);
			if (CollectionUtils.isEmpty(entityGUIDs)) {
				// If zero table selected, it means all tables are added. So,
				// verify if application level LH runs without removal LH having
				// completed status then all other pending tables must be marked
				// with error message saying that legal hold currently running
				if (!CollectionUtils.isEmpty(repJobs)) {
					addEntityWithError(legalHold, ErrorCode.LEGALHOLD_ON_APP_NOT_COMPLETED, new Object[] { guId }, guId);
				} else {
					validGUIds.add(guId);
				}
			} else {
				for (String eGUID : entityGUIDs) {
					if (!CollectionUtils.isEmpty(repJobs)) {
						addEntityWithError(legalHold, ErrorCode.LEGALHOLD_ON_APP_NOT_COMPLETED, new Object[] { eGUID },
								eGUID);
					} else {
						validGUIds.add(eGUID);
					}
				}
			}
		}
		return validGUIds;
	}

	/**
	 * Resolves the message for errorCode with params filled in, then adds an NCDS holding only the
	 * ids and that message. guId must be a valid GUID, or InvalidParameterException is thrown
	 * here.
	 */
	private void addEntityWithError(LegalHold legalHold, ErrorCode errorCode, Object[] params, String guId) {
		logger.info("Request came to addEntityWithError method ");
		// Add entity to legal hold with appropriate error message.
		List<Integer> ids = getEntityIdAndRepId(guId);
		Integer entityId = ids.get(0);
		Integer repId = ids.get(1);
		String message = messageSource.getMessage(ErrorCode.getMessageKey(errorCode), params, Locale.getDefault());
		legalHold.addEntity(new NCDS(repId, entityId, message));
	}

	/**
	 * Returns a total count and an in-scope count per GUID without changing anything. The first
	 * inaccessible GUID throws IllegalObjectAccessException, so no partial list comes back.
	 * Application GUIDs report the repository total as both counts. An entity's in-scope count is
	 * narrowed only when both dates are non-empty and its driving table has DATE or TIMESTAMP
	 * columns; otherwise both counts equal the whole driving-table count.
	 */
	public final List<NCDS> getLegalHoldScope(String userName, List<String> guIds, String fromDate, String toDate) {
		logger.debug("Request came to getLegalHoldScope method ");
		List<NCDS> ncdsList = new ArrayList<NCDS>(guIds.size());
		Object[] eParams = new Object[] {};
		for (String guid : guIds) {
			List<Integer> ids = getEntityIdAndRepId(guid);
			Integer entityId = ids.get(0);
			Integer repId = ids.get(1);
			NCDS ncds = new NCDS(repId, entityId);
			boolean isObjectAccesible;
			if (isGUIDApplicationLevel(guid)) {
				// The application-level check here is the DAO's repository access check, which is
				// looser than the all-tables check used when a hold is applied.
				isObjectAccesible = isObjectAccesible(userName, repId);
			} else {
				isObjectAccesible = isObjectAccesible(userName, entityId, repId);
			}
			eParams = new Object[] { userName, guid };
			ErrorCode code = ErrorCode.OBJECT_NOT_ACCESSIBLE;
			if (isObjectAccesible) {
				Long recordsCount;
				Long scopeCount;
				if (isGUIDApplicationLevel(guid)) {
					recordsCount = exterroILMMetadataDAOManager.getTotalCountForFASRespository(userName, repId);
					scopeCount = recordsCount;
					logger.debug("For Repository Id " + repId + " total records count is " + recordsCount
							+ " and scope records count is" + scopeCount);
				} else {
					RawNCDSDetails rawEntityNCDSDetails = exterroILMMetadataDAOManager.getEntityNCDSDetails(userName,
							entityId, repId);
					// A "N" flag (any case) means the mined schema is not used and "dbo" is
					// queried; any other value, including null, uses the mined schema name.
					String schemaName = "N".equalsIgnoreCase(rawEntityNCDSDetails.getUsedMinedSchema()) ? "dbo"
							: rawEntityNCDSDetails.getMinedSchemaName();
					if (StringUtils.isNotEmpty(fromDate) && StringUtils.isNotEmpty(toDate)) {
						StringBuilder whereClause = new StringBuilder();
						List<ColumnBean> dateColumns = getDrivingTableDateColumns(userName, entityId, repId,
								rawEntityNCDSDetails);
						if (!CollectionUtils.isEmpty(dateColumns)) {
							// With date columns C1 and C2 this yields " WHERE  (DATE(C1) >= 'F'
							// AND DATE(C1 ) <= 'T') OR (DATE(C2) >= 'F' AND ...)", so a row counts
							// when any one date column falls in range.
							whereClause.append(" WHERE ").append(constructWhereClause(dateColumns, fromDate, toDate));
							logger.debug("Where clause : " + whereClause.toString());
							scopeCount = exterroILMMetadataDAOManager.getTotalCountForTableByDateRange(repId,
									rawEntityNCDSDetails.getDrivingTableName(), schemaName, whereClause);
							recordsCount = exterroILMMetadataDAOManager.getTotalCountForTable(repId,
									rawEntityNCDSDetails.getDrivingTableName(), schemaName);
							logger.debug("For Entity Id " + entityId + " and Repository Id " + repId
									+ " total records count is " + recordsCount + " and scope records count is"
									+ scopeCount);
						} else {
							// If no date columns found, records count for all
							// the record on entity will be returned.
							logger.debug("No date columns found for  username" + userName + " , Entity Id " + entityId
									+ " and Repository Id " + repId
									+ " .Hence, getting records count by selecting all records from driving table");
							recordsCount = exterroILMMetadataDAOManager.getTotalCountForTable(repId,
									rawEntityNCDSDetails.getDrivingTableName(), schemaName);
							scopeCount = recordsCount;
							logger.debug("For Entity Id " + entityId + " and Repository Id " + repId
									+ " total records count is " + recordsCount + " and scope records count is"
									+ scopeCount);
						}
					} else {
						// When no date range provided in request parameter,
						// count of all records on entity will be taken.
						recordsCount = exterroILMMetadataDAOManager.getTotalCountForTable(repId,
								rawEntityNCDSDetails.getDrivingTableName(), schemaName);
						scopeCount = recordsCount;
						logger.debug("For Entity Id " + entityId + " and Repository Id " + repId
								+ " total records count is " + recordsCount + " and scope records count is"
								+ scopeCount);
					}
				}
				ncds.setLegalHoldEntityProperties(new NCDSProperties().addTotalCount(recordsCount)
						.addLegalHoldCount(scopeCount));
			} else {
				throw new IllegalObjectAccessException(code, eParams);
			}
			ncdsList.add(ncds);
		}
		return ncdsList;
	}

	/**
	 * Accepts a trimmed GUID of exactly two "_"-separated parts. The first part starts with A or E
	 * in any case, the second starts with A, and the rest of each part is an integer. For example
	 * "E12_A3" and "a5_A3" pass, while "E12_B3", "E_A3" and "E12_A3_A4" fail. Since
	 * StringUtils.split drops empty tokens, "E12__A3" also counts as two parts. It never returns
	 * false: every failure throws InvalidParameterException with GUID_ERROR.
	 */
	private boolean validateGUID(String guid) {
		logger.info("Request came to validateGUID method ");
		List<String> ids;
		guid = StringUtils.trim(guid);
		if (StringUtils.isNotEmpty(guid)) {
			ids = Arrays.asList(StringUtils.split(guid, "_"));
			if (!CollectionUtils.isEmpty(ids)) {
				if (ids.size() == 2) {
					try {
						// substring(s, 0) returns the whole part, so this is a plain
						// case-insensitive prefix test on the first part.
						boolean isCharacterMatch = StringUtils.startsWithIgnoreCase(
								String.valueOf(StringUtils.substring(ids.get(0), 0)), NCDSTypeCodeEnum.A.name());
						if (!isCharacterMatch) {
							isCharacterMatch = StringUtils.startsWithIgnoreCase(
									String.valueOf(StringUtils.substring(ids.get(0), 0)), NCDSTypeCodeEnum.E.name());
						}

						if (isCharacterMatch) {
							isCharacterMatch = StringUtils.startsWithIgnoreCase(
									String.valueOf(StringUtils.substring(ids.get(1), 0)), NCDSTypeCodeEnum.A.name());
							if (isCharacterMatch) {
								// These parses exist only to raise NumberFormatException for a
								// non-numeric remainder; their values are discarded.
								Integer.valueOf(StringUtils.substring(ids.get(0), 1));
								Integer.valueOf(StringUtils.substring(ids.get(1), 1));
							} else {
								throw new InvalidParameterException(ErrorCode.GUID_ERROR);
							}
						} else {
							throw new InvalidParameterException(ErrorCode.GUID_ERROR);
						}

					} catch (NumberFormatException e) {
						throw new InvalidParameterException(ErrorCode.GUID_ERROR);
					} catch (Exception e) {
						throw new InvalidParameterException(ErrorCode.GUID_ERROR);
					}
				} else {
					throw new InvalidParameterException(ErrorCode.GUID_ERROR);
				}
			} else {
				throw new InvalidParameterException(ErrorCode.GUID_ERROR);
			}
		} else {
			throw new InvalidParameterException(ErrorCode.GUID_ERROR);
		}
		return true;
	}

	/**
	 * Returns [entityId, repId] after validating the GUID. For "E12_A3" that is [12, 3]. For an
	 * application GUID such as "A7_A3" the number after the first A is ignored and the repository
	 * id is used twice, giving [3, 3]. Downstream code relies on this equality to detect
	 * application level.
	 */
	private List<Integer> getEntityIdAndRepId(String guid) {
		logger.info("Request came to getEntityIdAndRepId method ");
		List<Integer> ids = new ArrayList<Integer>(2);
		if (validateGUID(guid)) {
			List<String> tempIds = Arrays.asList(StringUtils.split(guid, "_"));
			Integer entityId = Integer.valueOf(StringUtils.substring(tempIds.get(0), 1));
			Integer repId = Integer.valueOf(StringUtils.substring(tempIds.get(1), 1));
			if (StringUtils.startsWithIgnoreCase(guid, NCDSTypeCodeEnum.A.name())) {
				ids.add(repId);// If APP_LEVEL GUID, then entityId equals to
								// repId.
			} else if (StringUtils.startsWithIgnoreCase(guid, NCDSTypeCodeEnum.E.name())) {
				ids.add(entityId);
			} else {
				throw new InvalidParameterException(ErrorCode.GUID_ERROR);
			}
			ids.add(repId);
		}
		return ids;
	}

	private boolean isGUIDApplicationLevel(String guid) {
		logger.info("Request came to isGUIDApplicationLevel method ");
		// Only the leading letter decides, in any case; the GUID is not validated here.
		return StringUtils.startsWithIgnoreCase(guid, NCDSTypeCodeEnum.A.name()) ? true : false;
	}

	/**
	 * Fills a details bean for either event type. The entity id is set only when it differs from
	 * repId, so an application GUID, which arrives as [repId, repId], leaves it null, and a null
	 * entity id means application level everywhere after. For entity holds with search criteria,
	 * exactly one of the two dates being null throws MissingParameterException. Both null, or both
	 * empty, give a criterion that matches every row.
	 */
	private LegalHoldDetailsBean createApplyLegalHoldDetailsBean(Integer entityId, Integer repId,
			String legalHoldName, String comment, String eventType, String userName, String fromDate, String toDate,
			boolean addSearchCriteria) {
		logger.info("Request came to createApplyLegalHoldDetailsBean method ");
		LegalHoldDetailsBean legalHoldDetails = new LegalHoldDetailsBean();
		legalHoldDetails.setLegalHoldName(legalHoldName);
		legalHoldDetails.setComments(comment);
		if (repId != null) {
			legalHoldDetails.setRepositoryId(repId);
		}
		if (entityId != null && !entityId.equals(repId)) {
			legalHoldDetails.setEntityId(entityId);
			if (addSearchCriteria) {
				if ((fromDate != null && toDate == null) || (fromDate == null && toDate != null)) {
					throw new MissingParameterException(ErrorCode.DATE_MISSING);
				} else {
					legalHoldDetails
							.setSearchCriteriaBean(getEntitySearchCriteriaBean(userName, entityId, repId, fromDate, toDate));
				}
			}
		}
		legalHoldDetails.setLegalHoldEventType(eventType);
		return legalHoldDetails;
	}

	/**
	 * The removal bean carries only the group name, comment and event type: repository and entity
	 * stay null, so the job applies to the whole group.
	 */
	private LegalHoldDetailsBean createRemoveLegalHoldDetailsBean(String legalHoldName, String comment) {
		return createApplyLegalHoldDetailsBean(null, null, legalHoldName, comment, "REMOVE_LEGAL_HOLD", null, null,
				null, false);
	}

	/**
	 * Stores a job definition for one apply request, starts it at once and returns the NCDS with a
	 * job record of status "S" stamped with the current time. A null entity id yields an NCDS
	 * whose entity id repeats the repository id, matching how application GUIDs are parsed.
	 */
	private NCDS getNCDSWithApplyLegalHoldJob(LegalHoldDetailsBean legalHoldDetails, String userName) {
		logger.info("Request came to getNCDSWithApplyLegalHoldJob method ");
		NCDS ncds = null;
		LegalHoldJob legalHoldJob = null;
		ScheduleJobBean scheduleJobBean = null;
		String scheduleId = null;

		/* Take a note that though we pass both entityId and repId, here if
		 * entityId==null, it means all tables are included from application*/
		Integer repId = legalHoldDetails.getRepositoryId();
		Integer entityId = legalHoldDetails.getEntityId();

		// If entityId present, it means it is an entity level legal hold
		// otherwise, it is an application level. Hence, accordingly initialize
		// the NCDS object.
		if (repId != null && entityId == null) {
			ncds = new NCDS(repId, repId);
		} else {
			ncds = new NCDS(repId, entityId);
		}

		ProcessBean processBean = getProcessBean(legalHoldDetails.getLegalHoldEventType());
		scheduleJobBean = insertJobDetails(processBean, legalHoldDetails,
				exterroILMMetadataDAOManager.getUserId(userName));
		logger.debug("scheduleJobBean=" + scheduleJobBean);
		// The definition must be fully written before it runs, which is why this comes after
		// insertJobDetails. The second argument is the same false used by the removal path; the
		// returned schedule id is only logged.
		scheduleId = RunDefinition.runImmediate(scheduleJobBean.getDefId(), false);
		logger.debug("scheduleJobBean=" + scheduleJobBean);
		logger.debug("schedule Id=" + scheduleId);

		// Once Job details is inserted successfully, now make an entry in legal
		// hold job details to specify the same to user.
		legalHoldJob = new LegalHoldJob().addStatus("S").addType(processBean.getProcessDesc()).addStartDateTime(new Timestamp(new Date().getTime()));
		ncds.addJob(legalHoldJob);
		return ncds;
	}

	/**
	 * Builds a criterion selecting urowid() of the entity's driving-table rows: "SELECT urowid()
	 * FROM schema.table WHERE ...". The filter is the date clause when both dates are non-empty
	 * and date columns exist, and " 1 = 1 " otherwise, which takes every row. The subselect is
	 * registered on "urowid()" with "IN" and wrapped by the "(" and ")" arguments.
	 */
	private SearchCriteriaBean getEntitySearchCriteriaBean(String userName, Integer entityId, Integer repId,
			String fromDate, String toDate) {
		logger.info("Request came to getEntitySearchCriteriaBean method ");
		String schemaName = null;
		SearchCriteriaBean searchCriteriaBean = new SearchCriteriaBean();
		StringBuilder whereClause = new StringBuilder();
		RawNCDSDetails rawEntityNCDSDetails = exterroILMMetadataDAOManager.getEntityNCDSDetails(userName, entityId,
				repId);
		schemaName = "N".equalsIgnoreCase(rawEntityNCDSDetails.getUsedMinedSchema()) ? "dbo"
				: rawEntityNCDSDetails.getMinedSchemaName();
		whereClause.append("SELECT urowid() FROM ").append(schemaName).append(".")
				.append(rawEntityNCDSDetails.getDrivingTableName()).append(" WHERE ");
		if ((StringUtils.isNotEmpty(fromDate) && StringUtils.isNotEmpty(toDate))) {
			List<ColumnBean> drivingTableDateColumns = getDrivingTableDateColumns(userName, entityId, repId,
					rawEntityNCDSDetails);
			whereClause.append(CollectionUtils.isEmpty(drivingTableDateColumns) ? " 1 = 1 "
					: constructWhereClause(drivingTableDateColumns, fromDate, toDate));
		} else {
			whereClause.append(" 1 = 1 ");
		}
		searchCriteriaBean.addCriteria(rawEntityNCDSDetails.getDrivingTableName(), "urowid()", "INTEGER", "IN",
				whereClause.toString(), "(", ")", "N", "");
		return searchCriteriaBean;
	}

	/**
	 * Joins one range test per column with OR and returns an empty string for an empty list, so
	 * callers must check for columns first. Both dates pass through StringEscapeUtils.escapeSql,
	 * which doubles single quotes, before being placed inside quotes. The first column has no
	 * leading OR; every later one starts with " OR ".
	 */
	private String constructWhereClause(List<ColumnBean> dataColumns, String fromDate, String toDate) {
		logger.info("Request came to  constructWhereClause method.");
		fromDate = StringEscapeUtils.escapeSql(fromDate);
		toDate = StringEscapeUtils.escapeSql(toDate);
		int index = 0;
		StringBuilder whereClause = new StringBuilder();
		for (ColumnBean dateColumn : dataColumns) {
			if (index == 0) {
				index++;
				whereClause.append(" (DATE(").append(dateColumn.getColumnName()).append(") >= '").append(fromDate)
						.append("' AND DATE(").append(dateColumn.getColumnName()).append(" ) <= '").append(toDate)
						.append("')");
			} else {
				whereClause.append(" OR (DATE(").append(dateColumn.getColumnName()).append(") >= '").append(fromDate)
						.append("' AND DATE(").append(dateColumn.getColumnName()).append(" ) <= '").append(toDate)
						.append("')");
			}
		}
		return whereClause.toString();
	}

	/**
	 * Keeps the driving-table columns whose type is DATE or TIMESTAMP in any case, in DAO order.
	 * The lookup always passes the mined schema name, whatever the flag for using the mined schema
	 * says.
	 */
	private List<ColumnBean> getDrivingTableDateColumns(String userName, Integer entityId, Integer repId,
			RawNCDSDetails rawEntityNCDSDetails) {
		logger.debug("Request came to  getDrivingTableDateColumns method ");
		List<ColumnBean> columnBeanList = exterroILMMetadataDAOManager.getColumnDetails(userName, entityId, repId,
				rawEntityNCDSDetails.getDrivingTableName(), rawEntityNCDSDetails.getMinedSchemaName());
		List<ColumnBean> dateColumnBeans = new ArrayList<ColumnBean>(columnBeanList.size());
		for (ColumnBean columnBean : columnBeanList) {
			String columnType = columnBean.getColumnType();
			if ("DATE".equalsIgnoreCase(columnType) || "TIMESTAMP".equalsIgnoreCase(columnType)) {
				dateColumnBeans.add(columnBean);
			}
		}
		return dateColumnBeans;
	}

	/**
	 * Throws LegalHoldNotFoundException when the group is absent. If a completed hold with this
	 * name (any case) exists, the user must have access to the hold, and a removal job is then
	 * stored and started with status "S". If none exists, the group is deleted straight away, with
	 * no job run, and a job record of status "C" is returned with start and completion both set to
	 * now.
	 */
	public final LegalHold removeLegalHold(String userName, String legalHoldName, String comment) {
		logger.info("Request came to  removeLegalHold method.");
		LegalHold legalHold = new LegalHold();
		legalHold.setName(legalHoldName);
		String scheduleId = null;
		boolean isLegalHoldApplied = false;

		if (isLegalHoldExists(legalHoldName)) {
			legalHold.setStatus("EXISTS");
			List<LegalHoldDetailsBean> cLegalHolds = exterroILMMetadataDAOManager
					.getCompletedLegalHoldDetails(legalHoldName);
			for (LegalHoldDetailsBean cLegalHoldDetailsBean : cLegalHolds) {
				if (cLegalHoldDetailsBean.getLegalHoldName().equalsIgnoreCase(legalHoldName)) {
					isLegalHoldApplied = true;
					break;
				}
			}

			// Create bean object and populate details required to run removal
			// legal hold job.
			LegalHoldJob legalHoldJob;
			// Built before the branch because both branches need the process description as the
			// job type.
			LegalHoldDetailsBean legalHoldDetails = createRemoveLegalHoldDetailsBean(legalHoldName, comment);
			ProcessBean processBean = getProcessBean(legalHoldDetails.getLegalHoldEventType());
			if (isLegalHoldApplied) {
				if (!isObjectAccesible(userName, legalHoldName)) {
					throw new IllegalObjectAccessException(ErrorCode.LEGALHOLD_OBJECT_NOT_ACCESSIBLE, userName,
							legalHoldName);
				} else {
					// Since legal hold exists and it has been applied, submit
					// removal legal hold job.
					ScheduleJobBean scheduleJobBean = insertJobDetails(processBean, legalHoldDetails,
							exterroILMMetadataDAOManager.getUserId(userName));
					scheduleId = RunDefinition.runImmediate(scheduleJobBean.getDefId(), false);

					logger.debug("scheduleJobBean=" + scheduleJobBean);
					logger.debug("schedule Id=" + scheduleId);

					/* Once Job details is inserted successfully, now make an
					 * entry in legal hold job details to specify the same to
					 * user. */
					legalHoldJob = new LegalHoldJob().addStatus("S").addType(processBean.getProcessDesc())
							.addStartDateTime(new Timestamp(new Date().getTime()));
				}
			} else {// If there are no completed hold jobs,
					// remove entire legal hold group.
				exterroILMMetadataDAOManager.removeLegalHoldGrp(legalHoldName);
				legalHoldJob = new LegalHoldJob().addStatus("C").addType(processBean.getProcessDesc())
						.addStartDateTime(new Timestamp(new Date().getTime()))
						.addCompletionDateTime(new Timestamp(new Date().getTime()));
			}
			legalHold.setRemoveJob(legalHoldJob);
			return legalHold;
		} else {
			// Legal hold to be removed from application but it not exists.
			// Hence, raise an error saying so.
			throw new LegalHoldNotFoundException(ErrorCode.LEGALHOLD_NOT_FOUND, legalHoldName);
		}
	}

	/**
	 * Order matters: the definition id comes first because every param and step row references it.
	 * Params are gathered from all programs of the process, and createProgramDefinitionParams sets
	 * display values on those same ProgramParamBean objects. The same list then goes into the
	 * ScheduleJobBean, so it only carries those values when the schedule bean is built last.
	 */
	private ScheduleJobBean insertJobDetails(ProcessBean processBean, LegalHoldDetailsBean legalHoldDetails, int userId) {
		logger.info("Request came to  insertJobDetails method.");
		List<ProgramDetailsBean> programDetailsBeanList;
		List<ProgramParamBean> params = null;
		int defnID = 0;
		defnID = createDefinition(userId, processBean);
		programDetailsBeanList = exterroILMMetadataDAOManager.getProgramDetails(processBean.getProcessId());
		params = new ArrayList<ProgramParamBean>(32);
		for (ProgramDetailsBean programBean : programDetailsBeanList) {
			params.addAll(exterroILMMetadataDAOManager.getProgramParamDetails(programBean.getProgramId()));
		}
		createProgramDefinitionParams(legalHoldDetails, userId, defnID, params);
		createDefinitionSteps(userId, defnID, programDetailsBeanList);
		return createScheduleJobBean(defnID, processBean, params);
	}

	/**
	 * Takes the first process row for the event's process id; an empty result throws
	 * IndexOutOfBoundsException.
	 */
	private ProcessBean getProcessBean(String legalHoldEventType) {
		List<ProcessBean> processBeanList = exterroILMMetadataDAOManager
				.getProcessDetailsForProcessID(getEventProcessId(legalHoldEventType));
		ProcessBean processBean = processBeanList.get(0);
		return processBean;
	}

	private ScheduleJobBean createScheduleJobBean(int defnID, ProcessBean processBean, List<ProgramParamBean> params) {
		logger.info("Request came to  createScheduleJobBean method.");
		ScheduleJobBean scheduleJobBean = new ScheduleJobBean();
		scheduleJobBean.setDefId(defnID);
		// The defnID and the current millis are joined with a comma, so defnID 57 gives "57,"
		// followed by the millis.
		scheduleJobBean.setDatedDefnId("" + defnID + "," + System.currentTimeMillis());
		scheduleJobBean.setDefName(processBean.getProcessName());
		scheduleJobBean.setProduct("INFORMIA_ARCHIVE");
		scheduleJobBean.setType("D");
		scheduleJobBean.setParams(params);
		return scheduleJobBean;
	}

	/**
	 * Writes one step row per program, each with step sequence 1 and all flags "N"; nothing here
	 * orders the steps.
	 */
	private void createDefinitionSteps(int userId, int defnID, List<ProgramDetailsBean> programDetailsBeanList) {
		logger.info("Request came to  createDefinitionSteps method.");
		for (ProgramDetailsBean pdb : programDetailsBeanList) {
			ProgramDefinitionStepsBean pgmDefnStepsBean = new ProgramDefinitionStepsBean();
			pgmDefnStepsBean.setDefnId(defnID);
			pgmDefnStepsBean.setProcessStepId(pdb.getProcessStepId());
			pgmDefnStepsBean.setProgramName(pdb.getProgramName());
			pgmDefnStepsBean.setDefnStepSeq(1); // Set defn step seq as 1
			pgmDefnStepsBean.setDefnStepName(pdb.getProgramName());
			pgmDefnStepsBean.setPauseFlag("N"); // Set to N for pause_flag
			pgmDefnStepsBean.setSkipFlag("N"); // Set to N for skip_flag
			pgmDefnStepsBean.setNotifyFlag("N"); // Set to N for notify_flag
			pgmDefnStepsBean.setPreProcessCmd(null); // Set to null for pre
														// process cmd
			pgmDefnStepsBean.setPostProcessCmd(null); // Set to null for post
														// process cmd
			pgmDefnStepsBean.setRowcountReportFlag("N"); // Set to N for
															// rowcount report flag
			exterroILMMetadataDAOManager.createDefinitionSteps(pgmDefnStepsBean, userId);
		}
		logger.info("Records inserted successfully..");
	}

	/**
	 * Writes one definition param row per program param, filling the value by param name.
	 * TARGET_REP_ID and LEGAL_HOLD_GROUP match in any case, while the other names must match
	 * exactly. A param that matches no branch, or whose condition fails, is still written with
	 * only its definition and param ids. Display values are also copied onto the ProgramParamBean
	 * itself for the schedule bean.
	 */
	private void createProgramDefinitionParams(LegalHoldDetailsBean legalHoldDetails, int userId, int defnID,
			List<ProgramParamBean> params) {
		logger.info("Request came to  createProgramDefinitionParams method.");
		for (ProgramParamBean p : params) {
			ProgramDefinitionParamsBean programDefinitionParamsBean = new ProgramDefinitionParamsBean();
			programDefinitionParamsBean.setDefnId(defnID);
			programDefinitionParamsBean.setPgmDefnParamId(p.getProgramParamId());

			String paramName = p.getParamName();
			// Removal requests carry no repository id, so this branch is skipped for them.
			if ("TARGET_REP_ID".equalsIgnoreCase(paramName) && legalHoldDetails.getRepositoryId() != null) {
				programDefinitionParamsBean.setPgmDefnParamValue(String.valueOf(legalHoldDetails.getRepositoryId()));
				p.setParamDisplayValue(getRepositoryDisplayName(legalHoldDetails.getRepositoryId(),
						exterroILMMetadataDAOManager.getHomePlatformId()));
			} else if ("LEGAL_HOLD_GROUP".equalsIgnoreCase(paramName)) {
				programDefinitionParamsBean.setPgmDefnParamValue(legalHoldDetails.getLegalHoldName());
				programDefinitionParamsBean.setPgmDefnParamDisplay(legalHoldDetails.getLegalHoldName());
				p.setParamDisplayValue(legalHoldDetails.getLegalHoldName());
			} else if ("COMMENTS".equals(paramName)) {
				programDefinitionParamsBean.setPgmDefnParamValue(legalHoldDetails.getComments());
				programDefinitionParamsBean.setPgmDefnParamDisplay(legalHoldDetails.getComments());
				p.setParamDisplayValue(legalHoldDetails.getComments());
			} else if ("EVENT_TYPE".equals(paramName)) {
				programDefinitionParamsBean.setPgmDefnParamValue(legalHoldDetails.getLegalHoldEventType());
				p.setParamDisplayValue(null);
			} else if ("ENTITY_ID".equals(paramName) && legalHoldDetails.getEntityId() != null) {
				programDefinitionParamsBean.setPgmDefnParamValue(
						legalHoldDetails.getEntityId() == null ? null : String.valueOf(legalHoldDetails.getEntityId()));
				String entityDisplayName = getEntityDisplayName(legalHoldDetails.getEntityId(),
						exterroILMMetadataDAOManager.getHomePlatformId());
				p.setParamDisplayValue(entityDisplayName);
				programDefinitionParamsBean.setPgmDefnParamDisplay(entityDisplayName);

			} else if ("SEARCH_CRITERIA_BEAN".equals(paramName)) {
				if (legalHoldDetails.getEntityId() != null) {
					// The criterion is stored as blob data keyed per definition and user, and the
					// returned key becomes the param value. The display is an HTML anchor that
					// calls showBlob with that key and the entity and repository ids.
					// Application-level and removal requests have no entity id, so for them the
					// row keeps no value.
					ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");
					String key = ilmMetadataDAO.insertSearchCriteriaBeanBlobData(
							legalHoldDetails.getSearchCriteriaBean(), defnID, userId);
					programDefinitionParamsBean.setPgmDefnParamValue(key);
					programDefinitionParamsBean.setPgmDefnParamDisplay("<a href=\"#\" onclick=\"showBlob(" + key + ","
							+ legalHoldDetails.getEntityId() + "," + legalHoldDetails.getRepositoryId()
							+ ")\"><strong>Criteria</strong></a>");
					p.setParamDisplayValue(key);
				}
			} else if ("LEGALHOLD_APP_LEVEL".equals(paramName)) {
				// If this variable has value Y, then it is application level
				// hold otherwise it is entity level hold.
				String appLevelHold = "N";
				// A null entity id, which includes every removal request, marks an
				// application-level hold with "Y".
				if(legalHoldDetails.getEntityId()==null)
				{
					appLevelHold="Y";
				}
				programDefinitionParamsBean.setPgmDefnParamValue(appLevelHold);
				p.setParamDisplayValue(null);
			}
			exterroILMMetadataDAOManager.createProgramDefinitionParams(programDefinitionParamsBean, userId);
		}
	}

	/**
	 * Both repository ids are fixed at 1 rather than taken from the request; the actual target
	 * travels in the TARGET_REP_ID param. Returns the new definition id.
	 */
	private int createDefinition(int userId, ProcessBean processBean) {
		logger.info("Request came to  createDefinition method.");
		DefinitionBean definitionBean = new DefinitionBean();
		definitionBean.setProcessId((processBean.getProcessId()));
		definitionBean.setDestinationRepositoryId(1); // defaulting to 1
		definitionBean.setSourceRepositoryId(1); // defaulting to 1
		definitionBean.setName(processBean.getProcessName());
		definitionBean.setDescription(processBean.getProcessDesc());
		return exterroILMMetadataDAOManager.createDefinition(definitionBean, userId);
	}

	/**
	 * CREATE_LEGAL_HOLD and ADD_LEGAL_HOLD must match exactly and map to the apply process;
	 * REMOVE_LEGAL_HOLD matches in any case. Any other value returns null.
	 */
	private String getEventProcessId(String legalHoldEventType) {
		logger.info("Entered in getEventProcessId method.");
		String processId = null;
		if (legalHoldEventType.equals("CREATE_LEGAL_HOLD") || legalHoldEventType.equals("ADD_LEGAL_HOLD")) {
			processId = APPLY_LEGAL_HOLD_PROCESS_ID;
		} else if (legalHoldEventType.equalsIgnoreCase("REMOVE_LEGAL_HOLD")) {
			processId = REMOVE_LEGAL_HOLD_PROCESS_ID;
		}
		return processId;
	}

	/**
	 * Looks the repository up by id alone; homePlatformId is accepted but not read.
	 */
	private String getRepositoryDisplayName(Integer repId, int homePlatformId) {
		return exterroILMMetadataDAOManager.getRepositoryDetails(repId).getRepositoryName();
	}

	private String getEntityDisplayName(Integer entityId, int homePlatformId) {
		String entityName;
		if (entityId != null) {
			EntityBean entityDetails = exterroILMMetadataDAOManager.getEntityDetails(entityId);
			entityName = entityDetails.getEntityName();
		} else {
			entityName = "All Tables.";
		}
		return entityName;
	}

	public void setExterroILMMetadataDAOManager(ExterroILMMetadataDAOManager exterroILMMetadataDAOManager) {
		this.exterroILMMetadataDAOManager = exterroILMMetadataDAOManager;
	}

	/**
	 * For an existing group, getMostRecentCompletedRemoveJobID also stores the latest removal job
	 * on legalHold, then job details for each visible object are added. An absent group gives
	 * status "NOT_EXISTS" with no entities and no exception.
	 */
	public final LegalHold monitorlegalHoldJobStatus(String userName, String legalHoldName) {
		logger.info("Request came to  monitorlegalHoldJobStatus method.");
		LegalHold legalHold = new LegalHold();
		legalHold.setName(legalHoldName);
		if (isLegalHoldExists(legalHoldName)) {
			logger.debug("Legal hold name " + legalHoldName + " is found");
			legalHold.setStatus("EXISTS");
			int removeJobId = getMostRecentCompletedRemoveJobID(legalHold);
			legalHold.addAllEntities(getNCDSJobDetails(userName, legalHoldName, removeJobId));
		} else {
			legalHold.setStatus("NOT_EXISTS");
		}
		return legalHold;
	}

	/**
	 * Access is judged against the user's own NCDS list, fetched once, instead of one DAO check
	 * per object. Details for completed holds come first and then details for holds not completed
	 * since removeJobId. Duplicates are removed by the key "repId_entityId", or "repId_null" for
	 * application level, and the first one seen is kept, so a completed row wins over a pending
	 * one for the same object. An object appears only if it is visible and has at least one job.
	 */
	private List<NCDS> getNCDSJobDetails(String userName, String legalHoldName, int removeJobId) {
		logger.info("Request came to  getNCDSJobDetails method.");		
		List<LegalHoldDetailsBean> tLegalHoldDetailsBeans = new ArrayList<>(1024);
		List<LegalHoldDetailsBean> nLegalHoldDetailsBeans = new ArrayList<>(tLegalHoldDetailsBeans.size());
		List<String> uniqueRepIdVsEntityId = new ArrayList<>(tLegalHoldDetailsBeans.size());

		List<RawNCDSDetails> rawNCDSDetailList = exterroILMMetadataDAOManager.getNCDSDetails(userName);
		List<NCDS> ncdsList = new ArrayList<NCDS>(rawNCDSDetailList.size());

		// Get all legal hold job details(completed and running both) for the
		// legal hold group name.
		tLegalHoldDetailsBeans
				.addAll(exterroILMMetadataDAOManager.getCompletedLegalHoldDetails(legalHoldName));
		tLegalHoldDetailsBeans.addAll(
				exterroILMMetadataDAOManager.getNotCompletedLegalHoldDetails(legalHoldName, removeJobId));
		logger.debug("Total legal hold detail records including duplicates for" + legalHoldName + "  is "
				+ tLegalHoldDetailsBeans.size());

		if (!CollectionUtils.isEmpty(tLegalHoldDetailsBeans)) {
			for (LegalHoldDetailsBean legalHoldDetailsBean : tLegalHoldDetailsBeans) {
				Integer entityId = legalHoldDetailsBean.getEntityId();
				Integer repId = legalHoldDetailsBean.getRepositoryId();
				// For repository 3 with entity 12 the key is "3_12", and with no entity it is
				// "3_null". repId must not be null here.
				String key = (entityId != null ? repId.intValue() + "_" + entityId.intValue()
						: repId.intValue() + "_null");
				if (!uniqueRepIdVsEntityId.contains(key)) {
					uniqueRepIdVsEntityId.add(key);
					nLegalHoldDetailsBeans.add(legalHoldDetailsBean);
				}
			}
		}
		logger.debug("Total legal hold detail unique records for" + legalHoldName + "  is "
				+ nLegalHoldDetailsBeans.size());

		for (LegalHoldDetailsBean legalHoldDetailsBean : nLegalHoldDetailsBeans) {
			Integer entityId = legalHoldDetailsBean.getEntityId();
			Integer repId = legalHoldDetailsBean.getRepositoryId();
			boolean isObjectAccessible = false;
			if (entityId == null) {
				// Application level GUIDs check will be performed against given
				// user using rawNCDSDetailList.
				isObjectAccessible = isObjectAccesible(rawNCDSDetailList, repId);
			} else {
				isObjectAccessible = isObjectAccesible(rawNCDSDetailList, entityId, repId);
			}
			if (isObjectAccessible) {
				List<LegalHoldJob> jobs = exterroILMMetadataDAOManager.collectLegalHoldJobDetails(repId, entityId,
						legalHoldDetailsBean.getLegalHoldName(), removeJobId);
				if (!CollectionUtils.isEmpty(jobs)) {
					Long recordsCount;
					Long scopeCount;
					NCDS ncds;
					if (repId != null && entityId == null) {
						recordsCount = exterroILMMetadataDAOManager.getTotalCountForFASRespository(userName, repId);
						scopeCount = recordsCount;
						ncds = new NCDS(repId, repId);
					} else {
						RawNCDSDetails rawEntityNCDSDetails = exterroILMMetadataDAOManager
								.getEntityNCDSDetails(userName, entityId, repId);
						String schemaName = "N".equalsIgnoreCase(rawEntityNCDSDetails.getUsedMinedSchema()) ? "dbo"
								: rawEntityNCDSDetails.getMinedSchemaName();
						recordsCount = exterroILMMetadataDAOManager.getTotalCountForTable(repId,
								rawEntityNCDSDetails.getDrivingTableName(), schemaName);
						// Count the number of records on hold for the legal
						// hold group name.
						scopeCount = exterroILMMetadataDAOManager.getRecordsOnHoldByLHName(repId,
								rawEntityNCDSDetails.getDrivingTableName(), schemaName, legalHoldName);
						ncds = new NCDS(repId, entityId);
					}
					logger.debug("For Repository Id " + repId + " total records count is " + recordsCount
							+ " and scope records count is" + scopeCount);
					ncds.setLegalHoldEntityProperties(
							new NCDSProperties().addTotalCount(recordsCount).addLegalHoldCount(scopeCount));
					ncds.addAllJobs(jobs);
					ncdsList.add(ncds);
				}
			}
		}
		return ncdsList;
	}

	private boolean isObjectAccesible(String userName, Integer repId) {
		return exterroILMMetadataDAOManager.isObjectAccesible(userName, repId);
	}

	private boolean isAllTableAccessibleToUser(Integer repId, String userName) {
		return exterroILMMetadataDAOManager.isAllTableAccessibleToUser(repId, userName);
	}

	private boolean isObjectAccesible(String userName, Integer entityId, Integer repId) {
		return exterroILMMetadataDAOManager.isObjectAccesible(userName, entityId, repId);
	}

	private boolean isObjectAccesible(String userName, String legalHoldName) {
		return exterroILMMetadataDAOManager.isObjectAccesible(userName, legalHoldName);
	}

	/**
	 * Matches only a row with both ids equal; every row's entity and repository ids must be
	 * non-null, or equals is called on null.
	 */
	private boolean isObjectAccesible(List<RawNCDSDetails> rawNCDSDetailList, Integer entityId, Integer repId) {
		for (RawNCDSDetails details : rawNCDSDetailList) {
			if(details.getEntityId().equals(entityId) && details.getRepositoryId().equals(repId)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Any row in the repository grants application-level visibility, even if other tables in it
	 * are not visible.
	 */
	private boolean isObjectAccesible(List<RawNCDSDetails> rawNCDSDetailList, Integer repId) {
		for (RawNCDSDetails details : rawNCDSDetailList) {
			if(details.getRepositoryId().equals(repId)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Same rule as the list overload, but the list is fetched here and its first job is stored on
	 * legalHold as a side effect.
	 */
	private int getMostRecentCompletedRemoveJobID(LegalHold legalHold) {
		logger.info("Request came to  getMostRecentCompletedRemoveJobID method.");
		int jobId = -1;
		List<LegalHoldJob> removeJobs = addMostRecentRemoveJob(legalHold);
		if (!CollectionUtils.isEmpty(removeJobs)) {
			LegalHoldJob mostRecentJob = removeJobs.get(0);
			if (mostRecentJob.getStatus().equals("C")) {
				jobId = mostRecentJob.getId();
			} else if (removeJobs.size() > 1) {
				jobId = removeJobs.get(1).getId();
			}
		}
		logger.debug("Most recent removal legal hold job id as criteria is " + jobId);
		return jobId;
	}

	/**
	 * Reads at most two removal jobs, taken newest first. If the newest has status "C" its id is
	 * returned; otherwise the second job's id is returned without checking its status, and -1 when
	 * there is no job or only an unfinished one. For example [running 40, completed 35] gives 35,
	 * [completed 40] gives 40 and [running 40] gives -1.
	 */
	private int getMostRecentCompletedRemoveJobID(List<LegalHoldJob> removeJobs) {
		logger.info("Request came to  getMostRecentCompletedRemoveJobID method.");
		int jobId = -1;
		if (!CollectionUtils.isEmpty(removeJobs)) {
			LegalHoldJob mostRecentJob = removeJobs.get(0);
			if (mostRecentJob.getStatus().equals("C")) {
				jobId = mostRecentJob.getId();
			} else if (removeJobs.size() > 1) {
				jobId = removeJobs.get(1).getId();
			}
		}
		logger.debug("Most recent removal legal hold job id as criteria is " + jobId);
		return jobId;
	}

	/**
	 * True only when the newest removal job exists and its status is anything other than "C"; an
	 * empty or null list gives false.
	 */
	private boolean isRemoveLegalHoldJobRunning(List<LegalHoldJob> removeJobs) {
		logger.debug("Request came to  isRemoveLegalHoldJobRunning method.");
		if (!CollectionUtils.isEmpty(removeJobs)) {
			LegalHoldJob mostRecentJob = removeJobs.get(0);
			if (!mostRecentJob.getStatus().equals("C")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores only the newest removal job on legalHold and returns both, unchanged, for
	 * getMostRecentCompletedRemoveJobID.
	 */
	private List<LegalHoldJob> addMostRecentRemoveJob(LegalHold legalHold) {
		logger.info("Request came to  addMostRecentRemoveJob method.");
		List<LegalHoldJob> removeJobs = exterroILMMetadataDAOManager.getTwoMostRecentRemoveJob(legalHold.getName());
		if (!CollectionUtils.isEmpty(removeJobs)) {
			logger.debug("Setting the most recent running/completed removal legal hold job");
			legalHold.setRemoveJob(removeJobs.get(0));
		}
		return removeJobs;
	}

	public List<UserBean> getUsers() {
		return exterroILMMetadataDAOManager.getUsers();
	}

	public void setMessageSource(ReloadableResourceBundleMessageSource messageSource) {
		this.messageSource = messageSource;
	}
}
