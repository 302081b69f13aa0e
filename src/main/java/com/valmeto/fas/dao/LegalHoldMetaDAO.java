/*
 * Declares repository calls for legal hold groups: creating, listing, filtering and removing
 * groups, adding and deleting hold cases, and checking whether a hold exists at group, entity,
 * pfvId or repository level. Lookups return archived TableBean objects and id lists for a target
 * repository, so a caller can go from a group name to the tables it covers.
 */
package com.valmeto.fas.dao;

import com.valmeto.fas.bean.LegalHoldDetailsBean;
import com.valmeto.fas.domain.TableBean;

import java.util.List;
import java.util.Set;

/**
 * Legal hold groups and cases kept in the repository database.
 */
public interface LegalHoldMetaDAO {

	public void createLegalHoldGrp(String caseName, String description) throws Exception;

	public List<LegalHoldDetailsBean> getAllLegalHoldDetails() throws Exception;

	/**
	 * entityId and pfvId are boxed Integer, so the signature lets a caller pass either as null,
	 * unlike targetRepId.
	 */
	public void insertLegalHoldCase(String caseName, Integer entityId, Integer pfvId, int targetRepId) throws Exception;

	/**
	 * Deletion is keyed by hold name and repository only, not by the entity or pfvId given to
	 * insertLegalHoldCase.
	 */
	public boolean deleteLegalHoldCase(String legalHoldName, int repId) throws Exception;

	public boolean checkLegalHoldExistsForEntity(String legalHoldName, int entityId) throws Exception;

	/**
	 * Unlike checkLegalHoldExistsForEntity, this check is scoped to a target repository as well as
	 * the pfvId.
	 */
	public boolean checkLegalHoldExistsForPFV(int targetRepId, String legalHoldName, int pfvId) throws Exception;

	/**
	 * This overload adds userId to the lookup, while the next takes only the destination
	 * repository.
	 */
	public List<TableBean> getAllArchivedTables(int userId, int destRepId);

	public List<TableBean> getAllArchivedTables(int destRepId);

	public boolean isLegalHoldGroupExists(String caseName) throws Exception;

	public List<LegalHoldDetailsBean> getFilteredLegalHoldDetails(String name, String description) throws Exception;

	public List<Integer> getListOfTargetRepId(String legalHoldGroup);

	public List<Integer> getListOfPfvId(String legalholdGroup);

	public TableBean getTableBean(int metaTableId, String metaTableName);

	public List<LegalHoldDetailsBean> getLegalHoldDetailsForEntity(int entityId, int repId, int userId, String drivingTableName)
			throws Exception;

	public boolean checkLegalHoldExistForRepository(int targetRepId, String legalHoldName);

	public int getSizeofListOfEntity(String legalHoldGroup, int targetRepId);

	/**
	 * Returns a Set, so two equal TableBean objects are returned once.
	 */
	public Set<TableBean> getEntityTableBean(int targetRepId, String legalholdGroup);

	public List<Integer> getListOfMetaTableId(String legalholdgroup, int targetRepId);

	public boolean checkLegalHoldExist(String legalholdGroup);

	public void removeLegalHoldGrp(String caseName) throws Exception;

	public String getJobStepThreadName(int jobStepThreadId);

	public boolean isAllTableAccessibleToUser(int userId, int repId);
}
