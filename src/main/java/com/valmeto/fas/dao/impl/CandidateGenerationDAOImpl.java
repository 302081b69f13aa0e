/*
 * Builds a tree of EntityTreeBean nodes for an entity, with the driving table at the root and its
 * child tables found through the metadata DAO beneath it. Each child node carries a SQL join
 * predicate that links it to its parent. getEntityTopNode fetches the driving table and the
 * entity's table list once, then hands that list to getChildrenForEntityTable, which recurses on
 * each child's id. Join predicates come from those child constraints whose referenced table name
 * matches the parent. Validation is delegated to the metadata DAO, and an entity counts as valid
 * when the returned message is non-null and blank.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.bean.EntityTreeBean;
import com.valmeto.fas.dao.CandidateGenerationDAO;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.domain.ConstraintBean;
import com.valmeto.fas.domain.ConstraintBean.ConstraintColumn;
import com.valmeto.fas.domain.TableBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class CandidateGenerationDAOImpl implements CandidateGenerationDAO {

	@Override
	public EntityTreeBean getEntityTopNode(int repId, int entityId, int userId) {

		ILMMetadataDAO legalHoldMetaDAO = (ILMMetadataDAO) AMBeanFactory
				.get("ILMMetadataDAO");

		TableBean drivingTableBean = legalHoldMetaDAO
				.getEntityDrivingTableBean(repId, entityId, userId, true, true);

		// The entity's full table list is fetched once here and passed unchanged through every
		// recursive level, so child lookup at each level selects from the same list.
		List<TableBean> entityTables = legalHoldMetaDAO.getEntityTableBeans(
				repId, entityId, userId, true, true);

		EntityTreeBean entityTopTableBean = new EntityTreeBean();
		entityTopTableBean.setDrivingTable(true);
		// The root's subtree is built from the driving table's id; the root itself never gets a
		// join condition because it has no parent.
		entityTopTableBean.setChildTables(getChildrenForEntityTable(repId,
				entityId, drivingTableBean.getId(), entityTables));

		entityTopTableBean.setTableBean(drivingTableBean);
		return entityTopTableBean;
	}

	@Override
	public List<EntityTreeBean> getChildrenForEntityTable(int repId,
			int entityId, long meta_table_id, List<TableBean> entityTables) {

		ILMMetadataDAO legalHoldMetaDAO = (ILMMetadataDAO) AMBeanFactory
				.get("ILMMetadataDAO");

		// meta_table_id is narrowed to int for this lookup. The bean fetched here is both the
		// input for finding children and the parent side of each join condition below.
		TableBean entityTableBean = legalHoldMetaDAO.getEntityTableBean(repId,
				entityId, (int) meta_table_id, 0, true, true);

		Set<TableBean> childTables = legalHoldMetaDAO.getChildTableSet(
				entityTableBean, entityTables);

		List<EntityTreeBean> childEnityTreeBean = new ArrayList<EntityTreeBean>();
		
		for (Iterator<TableBean> it = childTables.iterator(); it.hasNext();) {
			TableBean childTableBean = it.next();

			EntityTreeBean entityTreeBean = new EntityTreeBean();
			entityTreeBean.setTableBean(childTableBean);

			// Depth-first: each child's whole subtree is built, with the child's id as the next
			// parent id, before the node is added to this level's list.
			entityTreeBean.setChildTables(getChildrenForEntityTable(repId,
					entityId, childTableBean.getId(), entityTables));

			entityTreeBean.setJoinConditionWithParent(constructJoinCondition(
					entityTableBean, childTableBean));

			childEnityTreeBean.add(entityTreeBean);

		}

		return childEnityTreeBean;
	}

	private String constructJoinCondition(TableBean entityTableBean,
			TableBean childTableBean) {


		StringBuffer joinCondition = new StringBuffer();

		List<ConstraintBean> childTabConstraints = childTableBean
				.getConstraintList();

		for (ConstraintBean constraintBean : childTabConstraints) {

			// Only constraints whose referenced table matches the parent by name, ignoring case,
			// contribute. String.valueOf turns a null referenced table into text, so such a
			// constraint is skipped here instead of throwing.
			if (!String.valueOf(constraintBean.getRefTable())
					.equalsIgnoreCase(entityTableBean.getName())) {
				continue;
			}

			Map<ConstraintColumn, ConstraintColumn> refMap = constraintBean
					.getRefColumnMap();

			Iterator<Entry<ConstraintColumn, ConstraintColumn>> refConstraintEntries = refMap
					.entrySet().iterator();

			// Each entry maps a child column to a referenced parent column. For example, child
			// ORDERS with key CUST_ID referencing CUSTOMER value ID appends "ORDERS.CUST_ID =
			// CUSTOMER.ID AND ". Columns are written through their string form.
			while (refConstraintEntries.hasNext()) {
				Entry<ConstraintColumn, ConstraintColumn> refConstraintEntry = refConstraintEntries
						.next();

				joinCondition.append(childTableBean.getName());
				joinCondition.append(".");
				joinCondition.append(refConstraintEntry.getKey());
				joinCondition.append(" = ");
				joinCondition.append(constraintBean.getRefTable());
				joinCondition.append(".");
				joinCondition.append(refConstraintEntry.getValue());
				joinCondition.append(" AND ");

			}
		}
		// Returns an empty string when no constraint of the child references the parent table.
		return joinCondition.toString();
	}

	private String constructJoinConditionAsSubQuery(TableBean entityTableBean,
			TableBean childTableBean) {

		StringBuffer childConsColumns = new StringBuffer();
		StringBuffer parentConsColumns = new StringBuffer();
		StringBuffer joinConditionAsSubQuery = new StringBuffer();

		List<ConstraintBean> childTabConstraints = childTableBean
				.getConstraintList();

		for (ConstraintBean constraintBean : childTabConstraints) {

			Map<ConstraintColumn, ConstraintColumn> refMap = constraintBean
					.getRefColumnMap();

			Iterator<Entry<ConstraintColumn, ConstraintColumn>> refConstraintEntries = refMap
					.entrySet().iterator();

			while (refConstraintEntries.hasNext()) {
				Entry<ConstraintColumn, ConstraintColumn> refConstraintEntry = refConstraintEntries
						.next();

				childConsColumns.append(childTableBean.getName());
				childConsColumns.append(".");
				childConsColumns.append(refConstraintEntry.getKey());

				parentConsColumns.append(constraintBean.getRefTable());
				parentConsColumns.append(".");
				parentConsColumns.append(refConstraintEntry.getValue());
				parentConsColumns.append(" , ");
				childConsColumns.append(" , ");
			}
		}

		joinConditionAsSubQuery.append(" ( ");
		joinConditionAsSubQuery.append(childConsColumns);
		joinConditionAsSubQuery.append(" ) ");
		joinConditionAsSubQuery.append(" IN ");
		joinConditionAsSubQuery.append(" ( ");
		joinConditionAsSubQuery.append(" SELECT ");
		joinConditionAsSubQuery.append(parentConsColumns);
		joinConditionAsSubQuery.append(" FROM ");
		joinConditionAsSubQuery.append(entityTableBean.getName());
		joinConditionAsSubQuery.append(" ) ");

		return joinConditionAsSubQuery.toString();
	}

	@Override
	public String validateEntity(int repId, int entityId, int userId) {

		ILMMetadataDAO legalHoldMetaDAO = (ILMMetadataDAO) AMBeanFactory
				.get("ILMMetadataDAO");

		String validateMessage = legalHoldMetaDAO.validateEntity(repId,
				entityId, userId);

		return validateMessage;
	}

	@Override
	public boolean isValidEntity(int repId, int entityId, int userId) {

		ILMMetadataDAO legalHoldMetaDAO = (ILMMetadataDAO) AMBeanFactory
				.get("ILMMetadataDAO");
		boolean isValid = false;

		// Goes through this class's validateEntity, so the check uses the same metadata DAO
		// message.
		String errorMessage = validateEntity(repId, entityId, userId);

		// A null message counts as invalid; any message that is blank after trimming counts as
		// valid.
		if (errorMessage != null && errorMessage.trim().length() == 0) {
			isValid = true;
		}
		return isValid;
	}
}
