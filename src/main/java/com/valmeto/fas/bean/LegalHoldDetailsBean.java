package com.valmeto.fas.bean;

import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.search.SearchCriteriaBean;

import java.util.Set;

/*
 * Bean to store LegalHolds details.
 */
public class LegalHoldDetailsBean {

	/**
	 * Every setter stores the reference it is given and every getter returns it, with no copying
	 * or checks. The Integer fields stay null until set, so unboxing one to int before then throws
	 * NullPointerException.
	 */
	private Integer legalHoldId;
	private String legalHoldName;
	private String legalHoldDescription;
	private String comments;
	private String archiveFolderName;
	private String metaTableName;
	private Integer metaTableId;
	private Integer repositoryId;
	private Integer entityId;
	private String entityName;
	private Integer productFamilyVersionId;
	private String legalHoldEventType;
	/**
	 * Kept exactly as set; this bean neither builds nor alters the clause.
	 */
	private String whereClause;

	private SearchCriteriaBean searchCriteriaBean;
	/**
	 * Held as one String rather than a collection; this bean does no splitting into records.
	 */
	private String selectedRecordList;
	/**
	 * Defaults to false until its setter runs, as does authorizationToDelete.
	 */
	private boolean legalHoldApplied;
	private ColumnBean legalHoldColumnBean;

	/**
	 * LegalHoldGroupDetailsBean does not override equals or hashCode, so this set tells members
	 * apart by identity. Two group beans with the same field values are both kept. The setter
	 * stores the caller's set itself, so later changes to it show through the getter.
	 */
	private Set<LegalHoldGroupDetailsBean> legalHoldGroupDetails;
	private boolean authorizationToDelete;

	public Set<LegalHoldGroupDetailsBean> getLegalHoldGroupDetails() {
		return legalHoldGroupDetails;
	}

	public void setLegalHoldGroupDetails(Set<LegalHoldGroupDetailsBean> legalHoldGroupDetails) {
		this.legalHoldGroupDetails = legalHoldGroupDetails;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	public String getSelectedRecordList() {
		return selectedRecordList;
	}

	/**
	 * @return the legalHoldId
	 */
	public Integer getLegalHoldId() {
		return legalHoldId;
	}

	/**
	 * @param legalHoldId
	 *            : ID of the legalhold.
	 */
	public void setLegalHoldId(Integer legalHoldId) {
		this.legalHoldId = legalHoldId;
	}

	/**
	 * @return the metaTableId : ID of the table for which legal hold is being
	 *         created.
	 */
	public Integer getMetaTableId() {
		return metaTableId;
	}

	/**
	 * @param metaTableId
	 *            : ID of the table for which legal hold is being created.
	 */
	public void setMetaTableId(Integer metaTableId) {
		this.metaTableId = metaTableId;
	}

	/**
	 * @return the repositoryId : ID of the repository where the legal hold is
	 *         being created.
	 */
	public Integer getRepositoryId() {
		return repositoryId;
	}

	/**
	 * @param repositoryId
	 *            : ID of the repository where the legal hold is being created.
	 */
	public void setRepositoryId(Integer repositoryId) {
		this.repositoryId = repositoryId;
	}

	/**
	 * @return the entityId
	 */
	public Integer getEntityId() {
		return entityId;
	}

	/**
	 * @param entityId
	 *            the entityId to set
	 */
	public void setEntityId(Integer entityId) {
		this.entityId = entityId;
	}

	/**
	 * @return the productFamilyVersionId
	 */
	public Integer getProductFamilyVersionId() {
		return productFamilyVersionId;
	}

	/**
	 * @param productFamilyVersionId
	 *            the productFamilyVersionId to set
	 */
	public void setProductFamilyVersionId(Integer productFamilyVersionId) {
		this.productFamilyVersionId = productFamilyVersionId;
	}

	/**
	 * @param selectedRecordList
	 *            the selectedRecordList to set
	 */
	public void setSelectedRecordList(String selectedRecordList) {
		this.selectedRecordList = selectedRecordList;
	}

	public String getLegalHoldEventType() {
		return legalHoldEventType;
	}

	public void setLegalHoldEventType(String legalHoldEventType) {
		this.legalHoldEventType = legalHoldEventType;
	}

	public String getMetaTableName() {
		return metaTableName;
	}

	public void setMetaTableName(String metaTableName) {
		this.metaTableName = metaTableName;
	}

	/**
	 * @return the legalHoldName
	 */

	public String getLegalHoldName() {
		return legalHoldName;
	}

	/**
	 * @param legalHoldName
	 *            : Name of the legalhold
	 */
	public void setLegalHoldName(String legalHoldName) {
		this.legalHoldName = legalHoldName;
	}

	/**
	 * @return the legalHoldDescription
	 */
	public String getLegalHoldDescription() {
		return legalHoldDescription;
	}

	/**
	 * @param legalHoldDescription
	 *            : Description of the legalhold.
	 */
	public void setLegalHoldDescription(String legalHoldDescription) {
		this.legalHoldDescription = legalHoldDescription;
	}

	/**
	 * @return the archiveFolderName
	 */
	public String getArchiveFolderName() {
		return archiveFolderName;
	}

	/**
	 * @param archiveFolderName
	 *            the archiveFolderName to set
	 */
	public void setArchiveFolderName(String archiveFolderName) {
		this.archiveFolderName = archiveFolderName;
	}

	/**
	 * @return the comments
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * @param comments
	 *            the comments to set
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}

	public boolean isLegalHoldApplied() {
		return legalHoldApplied;
	}

	public void setLegalHoldApplied(boolean legalHoldApplied) {
		this.legalHoldApplied = legalHoldApplied;
	}

	public SearchCriteriaBean getSearchCriteriaBean() {
		return searchCriteriaBean;
	}

	public void setSearchCriteriaBean(SearchCriteriaBean searchCriteriaBean) {
		this.searchCriteriaBean = searchCriteriaBean;
	}

	public ColumnBean getLegalHoldColumnBean() {
		return legalHoldColumnBean;
	}

	public void setLegalHoldColumnBean(ColumnBean legalHoldColumnBean) {
		this.legalHoldColumnBean = legalHoldColumnBean;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public boolean isAuthorizationToDelete() {
		return authorizationToDelete;
	}

	public void setAuthorizationToDelete(boolean authorizationToDelete) {
		this.authorizationToDelete = authorizationToDelete;
	}

}
