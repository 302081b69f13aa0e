package com.valmeto.fas.dao;

import com.valmeto.fas.bean.EntityTreeBean;
import com.valmeto.fas.domain.TableBean;

import java.util.List;

/**
 * Queries that build an entity's tree of tables. entityId is an int in every method except
 * getChildrenForEntityTable, which takes a long.
 */
public interface CandidateGenerationDAO {

	/**
	 * Name for looking up an implementation; code that looks it up through this constant breaks if
	 * the value changes.
	 */
	public static final String BEAN_NAME="candidateGenerationDAO";
	
	/**
	 * Get top node for entity including all columns from the table
	 * @param repositoryId
	 * @param entityTypeId
	 * @param entityId
	 * @return
	 */
	public EntityTreeBean getEntityTopNode(int repositoryId, int entityTypeId, int entityId);
	
	/**
	 * Get children for the entity passed in
	 * @param repositoryId
	 * @param entityTypeId
	 * @param entityId
	 * @param tables
	 * @return
	 */
	public List<EntityTreeBean> getChildrenForEntityTable(int repositoryId, int entityTypeId, long entityId, List<TableBean> tables);
	
	/**
	 * Validate the entity
	 * @param repositoryId
	 * @param entityTypeId
	 * @param parentEntityId
	 * @return
	 */
	public String validateEntity(int repositoryId, int entityTypeId, int parentEntityId);
	
	/**
	 * Validate Entity Type Id
	 * @param repositoryId
	 * @param entityTypeId
	 * @param entityId
	 * @return
	 */
	public boolean isValidEntity(int repositoryId, int entityTypeId, int entityId);
}
