/*
 * Reads and writes retention policy metadata through AMJdbcTemplate, using named SQL statements
 * resolved for the configured home platform id. The search methods turn the non-blank fields of a
 * RetentionSearchBean into uppercase wildcard patterns, with "%" when a field is absent. They bind
 * these patterns with the user id and one current timestamp, repeated once per query part, and map
 * each row into a bean. Some results are enriched by follow-up queries: entities and policies get
 * their jobs from getJobsByEntity, a single retention bean gets meta table and column names, and
 * archive policies get an updatable flag from two job counts. Both injected fields must be set
 * before any query runs.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.archive.domain.impl.ArchivePolicyBean;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.util.DateUtil;
import com.valmeto.fas.audit.AuditArchiveConstants;
import com.valmeto.fas.bean.RetentionEntityBean;
import com.valmeto.fas.bean.RetentionEntityParamBean;
import com.valmeto.fas.bean.RetentionJobBean;
import com.valmeto.fas.bean.RetentionPolicyBean;
import com.valmeto.fas.bean.RetentionSearchBean;
import com.valmeto.fas.dao.RetentionMetadataDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class RetentionMetadataDAOImpl implements RetentionMetadataDAO {
	/**
	 * Runs every statement in this class; it must be injected before any query method is called,
	 * since each one dereferences it without a check.
	 */
	private AMJdbcTemplate amJdbcTemplate;
	/**
	 * Passed with every statement key to choose the SQL for a platform; it stays 0 unless
	 * setHomePlatformId is called.
	 */
	private int homePlatformId;

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	/**
	 * Searches retention policies. Each non-blank search field becomes an uppercase contains
	 * pattern. The free-text retention period is parsed into a number pattern and a unit pattern
	 * of "M" or "Y". Two statement fragments are joined and bound with 25 arguments whose order
	 * must match their placeholders. Two-word periods that cannot be parsed return an empty list
	 * without querying. A bare unit word meaning years or indefinite triggers an in-memory filter
	 * on the sign of RETENTION_SCHEDULE.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<RetentionPolicyBean> getPolicies(
			RetentionSearchBean retentionSearchBean, int amUserId)
			throws Exception {

		logger.debug("Entered in getPolicies method");
		List<RetentionPolicyBean> retentionPolicyBeanList = new ArrayList<RetentionPolicyBean>();
		String queryPolicyList = null;
		String queryPolicyName = null;
		String queryPolicyDesc = null;
		String queryPolicyPeriod = null;
		String queryPolicyRetentionPeriodType = null;
		String queryPolicyId = null;
		String queryPolicyMgmtId = null;
		String sqlQuery = null;
		String retentionPeriod = null;
		int retentionPeriodValue = 0;
		String retentionPeriodType = null;
		String[] retPeriod = null;
		Object[] args = null;
		// Holds the list for early empty returns and for the unit filter, kept apart from the raw
		// query result in retentionPolicyBeanList.
		List<RetentionPolicyBean> retRetentionPolicyList = new ArrayList<RetentionPolicyBean>();

		try {

			// isEmpty is true for non-blank text, so a value is used only when present; otherwise
			// the field becomes the bare wildcard "%". Example: "pay" becomes "%PAY%".
			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getPolicyName())) {
				queryPolicyName = "%"
						+ retentionSearchBean.getPolicyName().toUpperCase()
						+ "%";
			} else {
				queryPolicyName = "%";
			}

			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getPolicyDesc())) {
				queryPolicyDesc = "%"
						+ retentionSearchBean.getPolicyDesc().toUpperCase()
						+ "%";
			} else {
				queryPolicyDesc = "%";
			}

			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getRetentionPeriod())) {
				retentionPeriod = retentionSearchBean.getRetentionPeriod();
				// Accepts "<number> <unit>", a bare number or a (possibly
				// abbreviated) unit name.
				if (retentionPeriod.trim().contains(" ")) {

					// Splits on single spaces after trimming, so "12  Months" with two spaces
					// yields the three parts "12", "" and "Months" and takes the early return
					// below.
					retPeriod = retentionPeriod.trim().split(" ");
					// Anything with more than two words cannot be parsed, so the search ends with
					// an empty list and never reaches the database.
					if (retPeriod.length > 2 || retPeriod.length <= 0) {
						return retRetentionPolicyList;
					} else if (!isNumeric(retPeriod[0])
							&& !isNumeric(retPeriod[1])) {
						// Reached when neither word is a number, as in "two years"; the next
						// branch rejects two numbers, as in "3 5".
						return retRetentionPolicyList;
					} else if (isNumeric(retPeriod[0])
							&& isNumeric(retPeriod[1])) {
						return retRetentionPolicyList;
					} else if (isNumeric(retPeriod[0])) {
						// Number first: "6 Mon" gives value 6 and type "M". An unrecognised unit
						// word such as "6 Days" leaves retentionPeriodType null, so the type
						// pattern below becomes "%null%". A digit run too long for an int makes
						// parseInt throw NumberFormatException, which the catch logs and rethrows.
						retentionPeriodValue = Integer.parseInt(retPeriod[0]);
						if (retPeriod[1].equalsIgnoreCase("Months")
								|| retPeriod[1].equalsIgnoreCase("Month")
								|| retPeriod[1].equalsIgnoreCase("Mont")
								|| retPeriod[1].equalsIgnoreCase("Mon")
								|| retPeriod[1].equalsIgnoreCase("Mo")
								|| retPeriod[1].equalsIgnoreCase("M")) {
							retentionPeriodType = "M";
						}
						if (retPeriod[1].equalsIgnoreCase("Years")
								|| retPeriod[1].equalsIgnoreCase("Year")
								|| retPeriod[1].equalsIgnoreCase("Yea")
								|| retPeriod[1].equalsIgnoreCase("Ye")
								|| retPeriod[1].equalsIgnoreCase("Y")) {
							retentionPeriodType = "Y";
						}
					} else {
						// Unit first: "Years 2" gives value 2 and type "Y". Each unit check
						// accepts any prefix of the full word down to one letter, ignoring case.
						retentionPeriodValue = Integer.parseInt(retPeriod[1]);
						if (retPeriod[0].equalsIgnoreCase("Months")
								|| retPeriod[0].equalsIgnoreCase("Month")
								|| retPeriod[0].equalsIgnoreCase("Mont")
								|| retPeriod[0].equalsIgnoreCase("Mon")
								|| retPeriod[0].equalsIgnoreCase("Mo")
								|| retPeriod[0].equalsIgnoreCase("M")) {
							retentionPeriodType = "M";
						}
						if (retPeriod[0].equalsIgnoreCase("Years")
								|| retPeriod[0].equalsIgnoreCase("Year")
								|| retPeriod[0].equalsIgnoreCase("Yea")
								|| retPeriod[0].equalsIgnoreCase("Ye")
								|| retPeriod[0].equalsIgnoreCase("Y")) {
							retentionPeriodType = "Y";
						}
					}
					// Wrapping the value in "%" makes it a contains pattern rather than a plain
					// number, so 1 becomes "%1%".
					queryPolicyPeriod = "%" + retentionPeriodValue + "%";
					queryPolicyRetentionPeriodType = "%" + retentionPeriodType
							+ "%";
				} else if (isNumeric(retentionPeriod)) {
					// A bare number filters by value only and leaves the unit open; "24" gives
					// "%24%" for the period and "%" for the type.
					retentionPeriodValue = Integer.parseInt(retentionPeriod);
					queryPolicyPeriod = "%" + retentionPeriodValue + "%";
					queryPolicyRetentionPeriodType = "%";
				} else {
					// A single word is tested as a prefix of a unit name. Indefinite is checked
					// after months and years, so "I" and "In" reach it but "M" and "Y" never do.
					if (retentionPeriod.equalsIgnoreCase("Months")
							|| retentionPeriod.equalsIgnoreCase("Month")
							|| retentionPeriod.equalsIgnoreCase("Mont")
							|| retentionPeriod.equalsIgnoreCase("Mon")
							|| retentionPeriod.equalsIgnoreCase("Mo")
							|| retentionPeriod.equalsIgnoreCase("M")) {
						retentionPeriodType = "M";
					} else if (retentionPeriod.equalsIgnoreCase("Years")
							|| retentionPeriod.equalsIgnoreCase("Year")
							|| retentionPeriod.equalsIgnoreCase("Yea")
							|| retentionPeriod.equalsIgnoreCase("Ye")
							|| retentionPeriod.equalsIgnoreCase("Y")) {
						retentionPeriodType = "Y";
					} else if (retentionPeriod.equalsIgnoreCase("Indefinite")
							|| retentionPeriod.equalsIgnoreCase("Indefinit")
							|| retentionPeriod.equalsIgnoreCase("Indefini")
							|| retentionPeriod.equalsIgnoreCase("Indefin")
							|| retentionPeriod.equalsIgnoreCase("Indefi")
							|| retentionPeriod.equalsIgnoreCase("Indef")
							|| retentionPeriod.equalsIgnoreCase("Inde")
							|| retentionPeriod.equalsIgnoreCase("Ind")
							|| retentionPeriod.equalsIgnoreCase("In")
							|| retentionPeriod.equalsIgnoreCase("I")) {
						retentionPeriodType = "Y"; // Indefinite is stored as a negative period
					} else {
						// Unmatched text is used as typed, not uppercased, as the type pattern;
						// "Q" gives "%Q%".
						retentionPeriodType = retentionPeriod;
					}
					// Unit-only searches leave the number open; the split between positive and
					// negative schedules for years and indefinite happens after the query.
					queryPolicyPeriod = "%";
					queryPolicyRetentionPeriodType = "%"
							+ retentionPeriodType + "%";
				}
			} else {
				queryPolicyPeriod = "%";
				queryPolicyRetentionPeriodType = "%";
			}
			// The policy id is used without added wildcards, unlike name and description; only a
			// missing id falls back to "%".
			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getPolicyID())) {
				queryPolicyId = retentionSearchBean.getPolicyID();
			} else {
				queryPolicyId = "%";
			}
			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getPolicyMgmtId())) {
				queryPolicyMgmtId = "%"
						+ retentionSearchBean.getPolicyMgmtId().toUpperCase()
						+ "%";
			} else {
				queryPolicyMgmtId = "%";
			}
			// One timestamp is taken once and reused for every date placeholder, so all query
			// parts compare against the same instant.
			Timestamp currentDate = DateUtil.getCurrentDate();

			// The two fragments are appended with no separator between them, so the fragment text
			// itself must supply any spacing the joined SQL needs.
			StringBuffer sb = new StringBuffer();
			sb.append(amJdbcTemplate.getStatement(
					"ARCHIVE#GET#POLICY#LIST#AMHOME#0", homePlatformId));
			sb.append(amJdbcTemplate.getStatement(
					"ARCHIVE#GET#POLICY#LIST#AMHOME", homePlatformId));
			sqlQuery = sb.toString();

			logger.debug("Sql query getting executed :" + sqlQuery);
			// The order must follow the joined statement. The first fragment takes three user/date
			// triples, then the filters with the fixed "ILM_AUDIT_RETN_POLICY" value after the
			// name. The second fragment takes one more triple and the filters without that value.
			// Adding a filter means updating both groups.
			args = new Object[] { amUserId, currentDate, currentDate, amUserId,
					currentDate, currentDate, amUserId, currentDate,
					currentDate, queryPolicyName, "ILM_AUDIT_RETN_POLICY",
					queryPolicyDesc, queryPolicyPeriod, queryPolicyId,
					queryPolicyRetentionPeriodType, queryPolicyMgmtId,

					amUserId, currentDate, currentDate, queryPolicyName,
					queryPolicyDesc, queryPolicyPeriod, queryPolicyId,
					queryPolicyRetentionPeriodType, queryPolicyMgmtId };

			// Each row becomes a RetentionPolicyBean. RETENTION_SCHEDULE is kept as text in
			// retentionPeriod and is parsed as an int only by the filter below.
			retentionPolicyBeanList = amJdbcTemplate.query(sqlQuery, args,
					new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum)
								throws SQLException {
							RetentionPolicyBean retentionPolicyBean = new RetentionPolicyBean();
							retentionPolicyBean.setPolicyId(rs
									.getString("POLICY_ID"));
							retentionPolicyBean.setPolicyName(rs
									.getString("POLICY_NAME"));
							retentionPolicyBean.setPolicyDescription(rs
									.getString("POLICY_DESCRIPTION"));
							retentionPolicyBean.setRetentionPeriod(rs
									.getString("RETENTION_SCHEDULE"));
							retentionPolicyBean.setRetentionScheduleType(rs
									.getString("RETENTION_SCHEDULE_TYPE"));
							retentionPolicyBean.setPolicyMgmtId(rs
									.getString("RECORDS_MGMT_ID"));
							return retentionPolicyBean;
						}

					});
			// flag records whether the period text named years or indefinite; only then does the
			// filtered list replace the raw query result.
			boolean flag = false;
			if (retentionPolicyBeanList != null
					&& retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getRetentionPeriod())) {
				for (RetentionPolicyBean retentionPolicy : retentionPolicyBeanList) {
					// Only the bare-word form enters this branch: "6 Years" or "Months" leaves
					// flag false and the query result is returned as it is. Indefinite keeps
					// negative schedules and years keeps positive ones. Example: schedules "-1"
					// and "5" with search "Indef" keep only "-1". A null or non-numeric schedule
					// makes parseInt throw, and the whole call fails.
					if (retentionPeriod.equalsIgnoreCase("Indefinite")
							|| retentionPeriod.equalsIgnoreCase("Indefinit")
							|| retentionPeriod.equalsIgnoreCase("Indefini")
							|| retentionPeriod.equalsIgnoreCase("Indefin")
							|| retentionPeriod.equalsIgnoreCase("Indefi")
							|| retentionPeriod.equalsIgnoreCase("Indef")
							|| retentionPeriod.equalsIgnoreCase("Inde")
							|| retentionPeriod.equalsIgnoreCase("Ind")
							|| retentionPeriod.equalsIgnoreCase("In")
							|| retentionPeriod.equalsIgnoreCase("I")) {
						if (Integer.parseInt(retentionPolicy
								.getRetentionPeriod()) < 0) {
							retRetentionPolicyList.add(retentionPolicy);
						}
						flag = true;
					} else if (retentionPeriod.equalsIgnoreCase("Years")
							|| retentionPeriod.equalsIgnoreCase("Year")
							|| retentionPeriod.equalsIgnoreCase("Yea")
							|| retentionPeriod.equalsIgnoreCase("Ye")
							|| retentionPeriod.equalsIgnoreCase("Y")) {
						if (Integer.parseInt(retentionPolicy
								.getRetentionPeriod()) > 0) {
							retRetentionPolicyList.add(retentionPolicy);
						}
						flag = true;
					}
				}

				// Once the filter ran, its list is returned even if it is empty, including when
				// the query found only rows of the other sign.
				if (flag) {
					return retRetentionPolicyList;
				}
			}

			logger.debug("Size of retentionPolicyBeanList in get policies----> "
					+ retentionPolicyBeanList.size());
			logger.debug("Query -------------------------------\n" + sqlQuery);
			logger.debug("\n----------------------------------Arguments : "
					+ args.toString());
			logger.debug("retentionPolicyBeanList size:"
					+ retentionPolicyBeanList.size());

		} catch (Exception e) {
			// Failures are logged with their message and rethrown unchanged, so callers still see
			// the original exception type; the other query methods with a catch block follow the
			// same pattern.
			logger.error("Exception in getPolicies method:" + e.getMessage());
			throw e;
		}

		return retentionPolicyBeanList;
	}

	/**
	 * True only for an unsigned run of the digits 0 to 9, so "-1", "+3", "1.5" and "" are not
	 * numeric. A null argument makes the regex matcher throw NullPointerException.
	 */
	public boolean isNumeric(String s) {
		return java.util.regex.Pattern.matches("\\d+", s);
	}

	/**
	 * Searches entities by name, description and id patterns built the same way as the policy
	 * search. The single statement takes 17 arguments. These are two user/date triples, then the
	 * filters and AuditArchiveConstants.ENTITY_ID as a string, then a third triple with the same
	 * filters and constant again.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<RetentionEntityBean> getEntities(
			RetentionSearchBean retentionSearchBean, int amUserId)
			throws Exception {

		List<RetentionEntityBean> entityBeanList = new ArrayList<RetentionEntityBean>();
		String queryEntityName = null;
		String queryEntityDesc = null;
		String queryEntityId = null;
		String sqlQuery = null;
		Object[] args = null;
		try {

			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getEntityName())) {
				queryEntityName = "%"
						+ retentionSearchBean.getEntityName().toUpperCase()
						+ "%";
			} else {
				queryEntityName = "%";
			}
			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getEntityDesc())) {
				queryEntityDesc = "%"
						+ retentionSearchBean.getEntityDesc().toUpperCase()
						+ "%";
			} else {
				queryEntityDesc = "%";
			}
			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getEntityID())) {
				// The entity id is passed as typed, with no wildcards added and no uppercasing.
				queryEntityId = retentionSearchBean.getEntityID();
			} else {
				queryEntityId = "%";
			}
			Timestamp currentDate = DateUtil.getCurrentDate();

			sqlQuery = amJdbcTemplate.getStatement(
					"ARCHIVE#GET#ENTITY#LIST#AMHOME", homePlatformId);
			logger.debug("Sql query getting executed :" + sqlQuery);
			args = new Object[] { amUserId, currentDate, currentDate, amUserId,
					currentDate, currentDate, queryEntityName, queryEntityDesc,
					queryEntityId, String.valueOf(AuditArchiveConstants.ENTITY_ID),

					amUserId, currentDate, currentDate, queryEntityName,
					queryEntityDesc, queryEntityId,
					String.valueOf(AuditArchiveConstants.ENTITY_ID), };
			entityBeanList = amJdbcTemplate.query(sqlQuery, args,
					new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum)
								throws SQLException {
							RetentionEntityBean entityBean1 = new RetentionEntityBean();
							// getInt turns a SQL NULL ENTITYID into 0.
							entityBean1.setEntityID(rs.getInt("ENTITYID"));
							entityBean1.setEntityName(rs
									.getString("ENTITYNAME"));
							entityBean1.setEntityDesc(rs
									.getString("ENTITYDESC"));

							return entityBean1;
						}

					});

			logger.debug("Size of entityBeanList in get entities----> "
					+ entityBeanList.size());
			logger.debug("Query -------------------------------\n" + sqlQuery);
			logger.debug("\n----------------------------------Arguments : "
					+ args.toString());
			logger.debug("Entities List size:" + entityBeanList);
		} catch (Exception e) {
			logger.error("Exception in getEntities " + e.getMessage());
			throw e;
		}

		return entityBeanList;
	}

	/**
	 * Lists the entities under a policy with their source repository, archive folder and
	 * destination repository, then loads the jobs of each entity. The two joined fragments are
	 * bound with three identical groups of eight values: user id, two dates, then policy id,
	 * entity name, description, repository and folder patterns.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<RetentionEntityBean> getEntitiesByPolicy(
			RetentionSearchBean retentionSearchBean, int amUserId)
			throws Exception {

		List<RetentionEntityBean> entityBeanList = new ArrayList<RetentionEntityBean>();
		String queryPolicyId = null;
		String queryEntityName = null;
		String queryEntityDesc = null;
		String queryRepName = null;
		String queryArchiveFolder = null;
		Object[] args = null;
		String queryToBeExecuted = null;

		try {

			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getPolicyID())) {
				// This id is also parsed as an int for the job lookup below, so it must be
				// numeric. When it is missing, the "%" fallback makes parseInt throw as soon as
				// any entity row comes back, while an empty result passes.
				queryPolicyId = retentionSearchBean.getPolicyID();
			} else {
				queryPolicyId = "%";
			}

			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getEntityName())) {
				queryEntityName = "%"
						+ retentionSearchBean.getEntityName().toUpperCase()
						+ "%";
			} else {
				queryEntityName = "%";
			}
			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getEntityDesc())) {
				queryEntityDesc = "%"
						+ retentionSearchBean.getEntityDesc().toUpperCase()
						+ "%";
			} else {
				queryEntityDesc = "%";
			}
			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getSourceRepName())) {
				queryRepName = "%"
						+ retentionSearchBean.getSourceRepName().toUpperCase()
						+ "%";
			} else {
				queryRepName = "%";
			}
			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getArchiveFolderName())) {
				queryArchiveFolder = "%"
						+ retentionSearchBean.getArchiveFolderName()
								.toUpperCase() + "%";
			} else {
				queryArchiveFolder = "%";
			}

			Timestamp currentDate = DateUtil.getCurrentDate();

			StringBuffer sb1 = new StringBuffer();
			sb1.append(amJdbcTemplate.getStatement(
					"ARCHIVE#GET#ENTITYSBYPOLICY#LIST#AMHOME", homePlatformId));
			sb1.append(amJdbcTemplate.getStatement(
					"ARCHIVE#GET#ENTITYSBYPOLICY#LIST#AMHOME#1", homePlatformId));
			queryToBeExecuted = sb1.toString();
			logger.info("query to be run:" + queryToBeExecuted);

			args = new Object[] { amUserId, currentDate, currentDate,
					queryPolicyId, queryEntityName, queryEntityDesc,
					queryRepName, queryArchiveFolder, amUserId,
					currentDate, currentDate, queryPolicyId, queryEntityName,
					queryEntityDesc, queryRepName, queryArchiveFolder,

					amUserId, currentDate, currentDate, queryPolicyId,
					queryEntityName, queryEntityDesc, queryRepName,
					queryArchiveFolder };
			entityBeanList = (ArrayList) amJdbcTemplate.query(
					queryToBeExecuted, args, new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum)
								throws SQLException {
							RetentionEntityBean entityBean = new RetentionEntityBean();
							entityBean.setEntityID(rs.getInt("ENTITYID"));
							entityBean.setEntityName(rs.getString("ENTITYNAME"));
							entityBean.setEntityDesc(rs.getString("ENTITYDESC"));
							entityBean.setSourceRepName(rs
									.getString("SRCREPNAME"));
							entityBean.setArchiveFolderName(rs
									.getString("ARCHIVEFOLDER"));
							entityBean.setDestRepId(rs.getString("DESTREPID"));
							return entityBean;
						}

					});
			// One extra query runs per entity, called with the parsed policy id, the entity id and
			// the row's DESTREPID, so N entities cost N+1 queries.
			for (RetentionEntityBean retentionEntityBean : entityBeanList) {
				retentionEntityBean
						.setRetentionJobBeanList(getJobsByEntity(
								Integer.parseInt(queryPolicyId),
								retentionEntityBean.getEntityID(),
								retentionEntityBean.getDestRepId()));
			}

			logger.debug("Size of entityBeanList in get getEntitiesByPolicy----> "
					+ entityBeanList.size());
			logger.debug("Query -------------------------------\n"
					+ queryToBeExecuted);
			logger.debug("\n----------------------------------Arguments : "
					+ args.toString());

		} catch (Exception e) {
			logger.error("Exception occured in getEntitiesByPolicy method"
					+ e.getMessage());
			throw e;
		}

		return entityBeanList;
	}

	/**
	 * Fetches the jobs of one policy, entity and destination repository. The three values are
	 * bound twice, and the second time the entity id is bound as a string rather than an int.
	 */
	public List<RetentionJobBean> getJobsByEntity(int policyID, int entityID,
			String repId) throws Exception {
		logger.debug("Entered in getJobsByEntity Method.");
		List<RetentionJobBean> retentionJobBeanList = new ArrayList<RetentionJobBean>();

		try {
			Object[] args;
			args = new Object[] {

			policyID, entityID, repId, policyID, "" + entityID, repId

			};
			// The statement key and platform id go straight to query here, instead of through
			// getStatement as in the search methods.
			retentionJobBeanList = (ArrayList) amJdbcTemplate.query(
					"ARCHIVE#GET#JOBS#BY#ENTITYANDPOLICYID", homePlatformId,
					args, new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum)
								throws SQLException {
							RetentionJobBean retentionJobBean = new RetentionJobBean();
							retentionJobBean.setJobID(rs.getInt("JOB_ID"));
							retentionJobBean.setJobName(rs.getString("JOB_NAME"));
							retentionJobBean
									.setDestRepID(rs.getString("DESTREPID"));
							return retentionJobBean;
						}

					});

		} catch (Exception e) {
			logger.error("Exception occured in getJobsByEntity method"
					+ e.getMessage());
			throw e;
		}

		return retentionJobBeanList;
	}

	/**
	 * Loads the policies linked to one entity with their meta table, meta column and expression.
	 * There are no search filters, and exceptions pass through without the logging the search
	 * methods add.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<RetentionPolicyBean> getEntityPoliciesDetails(int entityId)
			throws Exception {
		List<RetentionPolicyBean> policyList = amJdbcTemplate
				.query(
						"ARCHIVE#GET_ENTITY_POLICIES_DETAILS#SELECT",
						homePlatformId,
						new Object[] { new Integer(entityId) },
						new RowMapper() {
							public Object mapRow(ResultSet rs, int rowNum)
									throws SQLException {
								RetentionPolicyBean retentionPolicyBean = new RetentionPolicyBean();
								retentionPolicyBean.setPolicyName(rs
										.getString("POLICY_NAME"));
								retentionPolicyBean.setMetaTableName(rs
										.getString("META_TABLE_NAME"));
								retentionPolicyBean.setMetaColumnName(rs
										.getString("META_COLUMN_NAME"));
								retentionPolicyBean.setEntityPolicyId(rs
										.getString("ENTITY_POLICY_ID"));
								retentionPolicyBean.setRetentionPeriod(rs
										.getString("RETENTION_SCHEDULE"));
								retentionPolicyBean.setRetentionScheduleType(rs
										.getString("RETENTION_SCHEDULE_TYPE"));
								retentionPolicyBean.setPolicyDescription(rs
										.getString("POLICY_DESCRIPTION"));
								retentionPolicyBean.setExpression(rs
										.getString("EXPRESSION"));
								return retentionPolicyBean;
							}

						});
		return policyList;
	}

	/**
	 * Lists the policies of an entity with repository and folder details, then loads the jobs of
	 * each policy. Unlike getPolicies, the retention period is only an uppercase contains pattern,
	 * with no unit parsing or sign filter. Three fragments are joined with spaces and bound with
	 * four identical groups of ten values: user id, two dates, then the seven filter patterns.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<RetentionPolicyBean> getPoliciesByEntityID(
			RetentionSearchBean retentionSearchBean, int amUserId)
			throws Exception {

		List<RetentionPolicyBean> retentionPolicyBeanList = new ArrayList<RetentionPolicyBean>();
		String queryPolicyName = null;
		String queryPolicyDesc = null;
		String queryRetentionPeriod = null;
		String querySourceRepName = null;
		String queryEntityId = null;
		String queryArchiveFolder = null;
		String queryPolicyMgmtId = null;
		String sqlQuery = null;

		Object[] args = null;

		try {
			logger.debug("Entered in getPoliciesByEntityID method.");

			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getPolicyName())) {
				queryPolicyName = "%"
						+ retentionSearchBean.getPolicyName().toUpperCase()
						+ "%";
			} else {
				queryPolicyName = "%";
			}

			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getPolicyDesc())) {
				queryPolicyDesc = "%"
						+ retentionSearchBean.getPolicyDesc().toUpperCase()
						+ "%";
			} else {
				queryPolicyDesc = "%";
			}

			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getRetentionPeriod())) {
				queryRetentionPeriod = "%"
						+ retentionSearchBean.getRetentionPeriod()
								.toUpperCase() + "%";
			} else {
				queryRetentionPeriod = "%";
			}

			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getSourceRepName())) {
				querySourceRepName = "%"
						+ retentionSearchBean.getSourceRepName().toUpperCase()
						+ "%";
			} else {
				querySourceRepName = "%";
			}

			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getEntityID())) {
				// The entity id is also parsed as an int in the job loop below. A blank id, or a
				// null search bean, makes that loop throw once any row comes back.
				queryEntityId = retentionSearchBean.getEntityID();
			} else {
				queryEntityId = "%";
			}

			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getArchiveFolderName())) {
				queryArchiveFolder = "%"
						+ retentionSearchBean.getArchiveFolderName()
								.toUpperCase() + "%";
			} else {
				queryArchiveFolder = "%";
			}
			if (retentionSearchBean != null
					&& isEmpty(retentionSearchBean.getPolicyMgmtId())) {
				queryPolicyMgmtId = "%"
						+ retentionSearchBean.getPolicyMgmtId().toUpperCase()
						+ "%";
			} else {
				queryPolicyMgmtId = "%";
			}

			Timestamp currentDate = DateUtil.getCurrentDate();

			StringBuffer sb1 = new StringBuffer();
			sb1.append(amJdbcTemplate.getStatement(
					"ARCHIVE#GET#POLICYES#BY#ENTITYID#AMHOME#0", homePlatformId));
			// The spaces keep the last token of one fragment from running into the first token of
			// the next.
			sb1.append(" ");
			sb1.append(amJdbcTemplate.getStatement(
					"ARCHIVE#GET#POLICYES#BY#ENTITYID#AMHOME", homePlatformId));
			sb1.append(" ");
			sb1.append(amJdbcTemplate.getStatement(
					"ARCHIVE#GET#POLICYES#BY#ENTITYID#AMHOME#1", homePlatformId));
			sqlQuery = sb1.toString();
			logger.info("query to be run:" + sqlQuery);

			args = new Object[] {

			amUserId, currentDate, currentDate, queryPolicyName,
					queryPolicyDesc, queryRetentionPeriod, querySourceRepName,
					queryEntityId, queryArchiveFolder, queryPolicyMgmtId,

					amUserId, currentDate, currentDate, queryPolicyName,
					queryPolicyDesc, queryRetentionPeriod, querySourceRepName,
					queryEntityId, queryArchiveFolder, queryPolicyMgmtId,

					amUserId, currentDate, currentDate, queryPolicyName,
					queryPolicyDesc, queryRetentionPeriod, querySourceRepName,
					queryEntityId, queryArchiveFolder, queryPolicyMgmtId,

					amUserId, currentDate, currentDate, queryPolicyName,
					queryPolicyDesc, queryRetentionPeriod, querySourceRepName,
					queryEntityId, queryArchiveFolder, queryPolicyMgmtId

			};
			logger.debug("Sql query getting executed :" + sqlQuery);
			retentionPolicyBeanList = (ArrayList) amJdbcTemplate.query(
					sqlQuery, args, new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum)
								throws SQLException {

							RetentionPolicyBean retentionPolicyBean = new RetentionPolicyBean();
							retentionPolicyBean.setPolicyId(rs
									.getString("POLICYID"));
							retentionPolicyBean.setPolicyName(rs
									.getString("POLICYNAME"));
							retentionPolicyBean.setPolicyDescription(rs
									.getString("POLICYDESC"));
							retentionPolicyBean.setRetentionPeriod(rs
									.getString("RETENTIONSCHEDULE"));
							retentionPolicyBean.setRetentionScheduleType(rs
									.getString("RST"));
							retentionPolicyBean.setSourceRepName(rs
									.getString("REPNAME"));
							retentionPolicyBean.setDestRepId(rs
									.getString("DESTREPID"));
							retentionPolicyBean.setArchiveFolderName(rs
									.getString("ARCHIVEFOLDER"));
							retentionPolicyBean.setPolicyMgmtId(rs
									.getString("RECORDS_MGMT_ID"));
							return retentionPolicyBean;
						}

					});

			// Each policy gets its jobs from its own POLICYID, the searched entity id and its
			// DESTREPID. A non-numeric POLICYID aborts the whole call.
			for (RetentionPolicyBean retentionPolicyBean : retentionPolicyBeanList) {
				retentionPolicyBean
						.setRetentionJobBeanList(getJobsByEntity(
								Integer.parseInt(retentionPolicyBean
										.getPolicyId()),
								Integer.parseInt(retentionSearchBean.getEntityID()),
								retentionPolicyBean.getDestRepId()));
			}
			logger.debug("\n--------------------------------------------------------------Arguments : "
					+ args.toString());
			logger.debug("Size of list in getPoliciesByEntityID : "
					+ retentionPolicyBeanList.size());
		} catch (Exception e) {
			logger.error("Exception occured in getPoliciesByEntityID method"
					+ e.getMessage());
			throw e;
		}

		return retentionPolicyBeanList;
	}

	// Returns true when the string has non-blank content.
	private boolean isEmpty(String str) {
		boolean flag = false;
		if ((str != null) && (str.trim().length() != 0)) {
			flag = true;
		}

		return flag;

	}

	@Override
	public Map<String, String> getTableSchemaMap(int entity_id) {

		return null;
	}

	/**
	 * Loads one entity-policy link joined with its policy, then resolves names with up to two more
	 * queries. META_COLUMN_ID and ENTITY_TABLE_ID are first read as strings, so a SQL NULL leaves
	 * the bean ids unset. The checks below treat 0 as absent, so an id of 0 also skips its name
	 * lookup.
	 */
	@Override
	public RetentionPolicyBean getRetentionBean(int entityPolicyId) {

		RetentionPolicyBean retentionPolicyBean = (RetentionPolicyBean) amJdbcTemplate
				.queryForObject(
						"GET#RETENTION#BEAN#XA_ENTITY_POLICY#XA_POLICY",
						homePlatformId,
						new Object[] { Integer.valueOf(entityPolicyId) },
						new RowMapper() {

							public Object mapRow(ResultSet rs, int arg1)
									throws SQLException {

								RetentionPolicyBean bean = new RetentionPolicyBean();
								bean.setPolicyId(rs.getString("POLICY_ID"));
								bean.setPolicyName(rs.getString("POLICY_NAME"));
								bean.setPolicyDescription(rs
										.getString("POLICY_DESCRIPTION"));
								bean.setRetentionPeriod(rs
										.getString("RETENTION_SCHEDULE"));
								bean.setRetentionScheduleType(rs
										.getString("RETENTION_SCHEDULE_TYPE"));
								if (rs.getString("META_COLUMN_ID") != null)
									bean.setMetaColumnId(rs
											.getInt("META_COLUMN_ID"));
								if (rs.getString("ENTITY_TABLE_ID") != null)
									bean.setEntityTableId(rs
											.getInt("ENTITY_TABLE_ID"));
								bean.setEntityId(rs.getInt("ENTITY_ID"));
								bean.setExpression(rs.getString("EXPRESSION"));
								return bean;
							}

						});

		// getMetaTableName takes the entity id before the table id, and its statement binds them
		// in the reverse order.
		if (retentionPolicyBean.getEntityTableId() != 0) {
			String metaTableName = getMetaTableName(
					retentionPolicyBean.getEntityId(),
					retentionPolicyBean.getEntityTableId());
			retentionPolicyBean.setMetaTableName(metaTableName);
		}

		if (retentionPolicyBean.getMetaColumnId() != 0) {

			String columnName = getMetaColumnName(retentionPolicyBean
					.getMetaColumnId());
			retentionPolicyBean.setMetaColumnName(columnName);

		}

		return retentionPolicyBean;

	}

	/**
	 * Returns each parameter of one job as a pair, with the PROMPT column stored as the param id
	 * and the display value as the value.
	 */
	@Override
	public List<RetentionEntityParamBean> getEntityParamValues(int job_id)
			throws Exception {
		logger.debug("Entered in getEntityParamValues Method.");
		List<RetentionEntityParamBean> retentionEntityParamBeanList = new ArrayList<RetentionEntityParamBean>();

		try {
			Object[] args;
			args = new Object[] {

			job_id

			};
			retentionEntityParamBeanList = (ArrayList) amJdbcTemplate.query(
					"ARCHIVE#RESTORE_CYCLE_ENTITY_PARAM#SELECT",
					homePlatformId, args, new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum)
								throws SQLException {
							RetentionEntityParamBean retentionEntityParamBean = new RetentionEntityParamBean();
							retentionEntityParamBean.setParamID(rs
									.getString("PROMPT"));
							retentionEntityParamBean.setParamValue(rs
									.getString("JOB_PARAM_DISPLAY_VALUE"));
							return retentionEntityParamBean;
						}

					});

		} catch (Exception e) {
			logger.error("Exception occured in getEntityParamValues method"
					+ e.getMessage());
			throw e;
		}

		return retentionEntityParamBeanList;
	}

	/**
	 * Maps each policy associated with an entity, including meta table and column ids and names.
	 * policyRetrColDetails joins the policy name, table name and column name with single spaces,
	 * and a NULL name shows up as the text "null". Example: a policy "Keep7" with no linked table
	 * or column gives "Keep7 null null".
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<RetentionPolicyBean> getAssosiatedEntityPoliciesDetails(
			int entityId) {
		List<RetentionPolicyBean> policyList = (ArrayList) amJdbcTemplate
				.query(
						"DISCOVERY#ASSO_PLICY_DETAILS#SELECT",
						homePlatformId,
						new Object[] { new Integer(entityId) },
						new RowMapper() {
							public Object mapRow(ResultSet rs, int rowNum)
									throws SQLException {
								RetentionPolicyBean associatePolicyBean = new RetentionPolicyBean();
								associatePolicyBean.setPolicyId(rs
										.getString("POLICY_ID"));

								associatePolicyBean.setPolicyDescription(rs
										.getString("POLICY_DESCRIPTION"));
								associatePolicyBean.setRetentionPeriod(rs
										.getString("RETENTION_SCHEDULE"));
								associatePolicyBean.setRetentionScheduleType(rs
										.getString("RETENTION_SCHEDULE_TYPE"));
								// getInt turns a NULL ENTITY_TABLE_ID or META_COLUMN_ID into 0,
								// which getEntityPolicyList reads as having no retention column.
								associatePolicyBean.setMetaTableId(rs
										.getInt("ENTITY_TABLE_ID"));
								associatePolicyBean.setMetaColumnId(rs
										.getInt("META_COLUMN_ID"));
								associatePolicyBean.setPolicyName(rs
										.getString("POLICY_NAME"));
								String policyRetrColDetails = rs
										.getString("POLICY_NAME");
								policyRetrColDetails = policyRetrColDetails
										+ " "
										+ rs.getString("META_TABLE_NAME");
								policyRetrColDetails = policyRetrColDetails
										+ " "
										+ rs.getString("META_COLUMN_NAME");
								associatePolicyBean
										.setPolicyRetrColDetails(policyRetrColDetails);
								associatePolicyBean.setMetaTableName(rs
										.getString("META_TABLE_NAME"));
								associatePolicyBean.setMetaColumnName(rs
										.getString("META_COLUMN_NAME"));
								associatePolicyBean.setEntityPolicyId(rs
										.getString("ENTITY_POLICY_ID"));
								associatePolicyBean.setPolicyMgmtId(rs
										.getString("RECORDS_MGMT_ID"));
								associatePolicyBean.setExpression(rs
										.getString("EXPRESSION"));
								return associatePolicyBean;
							}

						});
		return policyList;
	}

	/**
	 * Returns every policy from the policy-details statement, bound with the fixed
	 * "ILM_AUDIT_RETN_POLICY" value, mapped like the search results but with no filtering. The
	 * same statement key also feeds getArchivePolicyList.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<RetentionPolicyBean> getPolicies() throws Exception {
		String sqlQuery = amJdbcTemplate.getStatement(
				"ARCHIVE#ARC_POLICY_DETAILS#SELECT", homePlatformId);

		return amJdbcTemplate.query(sqlQuery, new Object[] { "ILM_AUDIT_RETN_POLICY" }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				RetentionPolicyBean retentionPolicyBean = new RetentionPolicyBean();
				retentionPolicyBean.setPolicyId(rs.getString("POLICY_ID"));
				retentionPolicyBean.setPolicyName(rs.getString("POLICY_NAME"));
				retentionPolicyBean.setPolicyDescription(rs.getString("POLICY_DESCRIPTION"));
				retentionPolicyBean.setRetentionPeriod(rs.getString("RETENTION_SCHEDULE"));
				retentionPolicyBean.setRetentionScheduleType(rs.getString("RETENTION_SCHEDULE_TYPE"));
				retentionPolicyBean.setPolicyMgmtId(rs.getString("RECORDS_MGMT_ID"));
				return retentionPolicyBean;
			}
		});
	}

	/**
	 * Builds one combined list: all policies first, then the entity's associated policies that
	 * have a retention column or an expression, dropping associations with neither. Any exception
	 * is printed, and the method then returns whatever policyList held. That is null if the
	 * failure came before getPolicies returned.
	 */
	@Override
	public List<RetentionPolicyBean> getEntityPolicyList(int entityId) {
		List<RetentionPolicyBean> policyList = null;
		try {

			List<RetentionPolicyBean> associatedPolicyBeanList = getAssosiatedEntityPoliciesDetails(entityId);
			List<RetentionPolicyBean> filteredssociatedPolicies = new ArrayList<RetentionPolicyBean>();

			if (associatedPolicyBeanList != null) {
				for (RetentionPolicyBean retentionPolicyBean : associatedPolicyBeanList) {
					if (retentionPolicyBean.getMetaColumnId() != 0) {
						filteredssociatedPolicies.add(retentionPolicyBean);
					} else {
						if (retentionPolicyBean.getMetaColumnId() == 0
								&& retentionPolicyBean.getExpression() != null)
							filteredssociatedPolicies.add(retentionPolicyBean);
					}
				}
			}

			policyList = getPolicies();

			if (policyList != null) {
				// Example: policy id 7 gets the entity policy id "Policy7", while associated
				// entries keep their ENTITY_POLICY_ID values from the database.
				for (RetentionPolicyBean policy : policyList)
					policy.setEntityPolicyId("Policy" + policy.getPolicyId());
				// addAll changes the list that getPolicies returned, so that list must be
				// modifiable.
				policyList.addAll(filteredssociatedPolicies);
			} else {
				policyList = filteredssociatedPolicies;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return policyList;
	}

	/**
	 * Inserts an association with no table, column or expression. It uses the same nine-value
	 * insert as the overload, with the current timestamp twice, each followed by 0.
	 */
	@Override
	public void associatePolicy(int entityId, int policyId) throws Exception {
		Timestamp ts = DateUtil.getCurrentDate();
		amJdbcTemplate.update("ARCHIVE#NEW_ASSO_POLICY_DETAILS#INSERT", homePlatformId,
				new Object[] { new Integer(entityId), new Integer(policyId),
						null, null, null, ts, new Integer(0), ts,
						new Integer(0) });
	}

	/**
	 * A 0 table or column id is bound as SQL NULL rather than 0, so callers pass 0 to mean none;
	 * the expression is bound as given, null included.
	 */
	@Override
	public void associatePolicy(int entityId, int policyId, int metaTableId,
			int retentionColumnId, String expression) throws Exception {
		Integer entityMetaTableId = null;
		Integer entityRetentionColumnId = null;
		if (metaTableId != 0) {
			entityMetaTableId = new Integer(metaTableId);
		}
		if (retentionColumnId != 0) {
			entityRetentionColumnId = new Integer(retentionColumnId);
		}
		Timestamp ts = DateUtil.getCurrentDate();
		amJdbcTemplate.update("ARCHIVE#NEW_ASSO_POLICY_DETAILS#INSERT", homePlatformId,
				new Object[] { new Integer(entityId), new Integer(policyId),
						 entityMetaTableId, entityRetentionColumnId,
						expression, ts, new Integer(0), ts, new Integer(0) });
	}

	/**
	 * Resolves the name of a meta table from the entity table id and the entity id through a
	 * single-row query, binding the table id first.
	 */
	@Override
	public String getMetaTableName(int entityId, int entityTableId) {

		String tableName = null;
		tableName = (String) amJdbcTemplate.queryForObject(
				"GET#META#TABLE#NAME#BY#ENTITY#TABLE#ID", homePlatformId,
				new Object[] { Integer.valueOf(entityTableId),
						Integer.valueOf(entityId) }, new RowMapper() {
					public Object mapRow(ResultSet rs, int arg1)
							throws SQLException {

						return rs.getString("META_TABLE_NAME");
					}

				});

		return tableName;
	}

	/**
	 * Resolves the name of one column from its meta column id through a single-row query.
	 */
	@Override
	public String getMetaColumnName(int metaColumnId) {
		String columnName = null;
		columnName = (String) amJdbcTemplate.queryForObject(
				"META#COLUMN#NAME#BY#META#COLUMN#ID", homePlatformId,
				new Object[] { Integer.valueOf(metaColumnId) }, new RowMapper() {
					public Object mapRow(ResultSet rs, int arg1)
							throws SQLException {

						return rs.getString("META_COLUMN_NAME");
					}

				});

		return columnName;

	}

	/**
	 * Maps every policy to an ArchivePolicyBean with numeric id and schedule, and marks it
	 * updatable only when both job counts are zero. Each row runs count queries from inside the
	 * mapper, up to 2N+1 queries for N policies. The second count is skipped when the first is
	 * already positive.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<ArchivePolicyBean> getArchivePolicyList() {

		List<ArchivePolicyBean> policyBeanLst = (ArrayList) amJdbcTemplate
				.query("ARCHIVE#ARC_POLICY_DETAILS#SELECT", homePlatformId,
						new Object[] { "ILM_AUDIT_RETN_POLICY" },
						new RowMapper() {
							public Object mapRow(ResultSet rs, int rowNum)
									throws SQLException {

								ArchivePolicyBean policyBeanObj = new ArchivePolicyBean();
								policyBeanObj
										.setPolicyId(rs.getInt("POLICY_ID"));
								policyBeanObj.setPolicyName(rs
										.getString("POLICY_NAME"));
								policyBeanObj.setPolicyDescription(rs
										.getString("POLICY_DESCRIPTION"));
								// Read as an int here, while the RetentionPolicyBean mappers keep
								// RETENTION_SCHEDULE as text; negative schedules pass through
								// unchanged.
								policyBeanObj.setRetentionSchedule(rs
										.getInt("RETENTION_SCHEDULE"));
								policyBeanObj.setRetentionScheduleType(rs
										.getString("RETENTION_SCHEDULE_TYPE"));
								// A policy already used by jobs cannot be updated.
								if (getMRPJobsCount(rs.getInt("POLICY_ID")) > 0
										|| getARPJobsCount(rs
												.getInt("POLICY_ID")) > 0) {
									policyBeanObj.setUpdatable(false);
								} else {
									policyBeanObj.setUpdatable(true);
								}
								policyBeanObj.setRecordsMgmtId(rs
										.getString("RECORDS_MGMT_ID"));
								return policyBeanObj;
							}

						});
		return policyBeanLst;
	}

	/**
	 * Counts jobs for the policy through the ARCHIVE#GET_JOBCOUNT_MR_POLICY#SELECT statement; in
	 * this class it feeds only the updatable flag.
	 */
	private int getMRPJobsCount(int policyid) {

		int count = amJdbcTemplate.queryForInt(
				"ARCHIVE#GET_JOBCOUNT_MR_POLICY#SELECT", homePlatformId,
				new Object[] { new Integer(policyid) });
		return count;
	}

	/**
	 * Counts jobs for the policy through the ARCHIVE#GET_JOBCOUNT_AR_POLICY#SELECT statement; it
	 * runs only when the MR count is zero.
	 */
	private int getARPJobsCount(int policyid) {

		int count = amJdbcTemplate.queryForInt(
				"ARCHIVE#GET_JOBCOUNT_AR_POLICY#SELECT", homePlatformId,
				new Object[] { new Integer(policyid) });
		return count;
	}

}
