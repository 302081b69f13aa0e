/*
 * Describes one meta-tag on a table: its name, data type, column, value, target repository and
 * archive folder, plus display names and search criteria. Identity for equals and hashCode rests
 * only on archiveFolder and tagName. Beans that differ in any other field, such as tagValue or
 * entityId, count as the same tag in a HashSet or as a HashMap key. Changing either of those two
 * fields after the bean is put in a hash-based collection leaves it filed under its old hash.
 */
package com.valmeto.fas.bean;

import com.valmeto.fas.search.SearchCriteriaBean;

/*
 * Bean to store Meta-Tag details.
 */

public class MetaTagDetailsBean {

	private int entityId;
	private String metaTableName;
	private String tagName;
	private String tagDataType;
	private String tagColumnName;
	private int targetRepId;
	private int tableTagId;
	/**
	 * Starts as an empty string, so getTagValue returns a non-null value until setTagValue is
	 * called with null.
	 */
	private String tagValue = "";
	/**
	 * Stored separately from targetRepId; this class never copies one into the other.
	 */
	private String destRepID;
	private String displayEntityName;
	private String displayArchiveName;
	private String archiveFolder;
	private String tagEvent;
	
	public String getDisplayArchiveName() {
		return displayArchiveName;
	}

	public void setDisplayArchiveName(String displayArchiveName) {
		this.displayArchiveName = displayArchiveName;
	}

	public String getTagEvent() {
		return tagEvent;
	}

	public void setTagEvent(String tagEvent) {
		this.tagEvent = tagEvent;
	}

	public String getDisplayEntityName() {
		return displayEntityName;
	}

	public void setDisplayEntityName(String displayEntityName) {
		this.displayEntityName = displayEntityName;
	}

	public String getDestRepID() {
		return destRepID;
	}

	public void setDestRepID(String destRepID) {
		this.destRepID = destRepID;
	}

	private SearchCriteriaBean searchCriteriaBean;

	public SearchCriteriaBean getSearchCriteriaBean() {
		return searchCriteriaBean;
	}

	public void setSearchCriteriaBean(SearchCriteriaBean searchCriteriaBean) {
		this.searchCriteriaBean = searchCriteriaBean;
	}

	public int getTableTagId() {
		return tableTagId;
	}

	public void setTableTagId(int tableTagId) {
		this.tableTagId = tableTagId;
	}

	public String getTagValue() {
		return tagValue;
	}

	/**
	 * @return the entityId
	 */
	public int getEntityId() {
		return entityId;
	}

	/**
	 * @param entityId
	 *            the entityId to set
	 */
	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	/**
	 * @return the metaTableName
	 */
	public String getMetaTableName() {
		return metaTableName;
	}

	/**
	 * @param metaTableName
	 *            the metaTableName to set
	 */
	public void setMetaTableName(String metaTableName) {
		this.metaTableName = metaTableName;
	}

	/**
	 * @return the tagDataType
	 */
	public String getTagDataType() {
		return tagDataType;
	}

	/**
	 * @param tagDataType
	 *            the tagDataType to set
	 */
	public void setTagDataType(String tagDataType) {
		this.tagDataType = tagDataType;
	}

	/**
	 * @return the tagColumnName
	 */
	public String getTagColumnName() {
		return tagColumnName;
	}

	/**
	 * @param tagColumnName
	 *            the tagColumnName to set
	 */
	public void setTagColumnName(String tagColumnName) {
		this.tagColumnName = tagColumnName;
	}

	/**
	 * Returns the same field as getTagValue, so both readers always agree.
	 */
	public String geTagValue() {
		return tagValue;
	}

	/**
	 * @param tagValue
	 *            the tagValue to set
	 */
	public void setTagValue(String tagValue) {
		this.tagValue = tagValue;
	}

	/**
	 * @return the targetRepId
	 */
	public int getTargetRepId() {
		return targetRepId;
	}

	/**
	 * @param targetRepId
	 *            the targetRepId to set
	 */
	public void setTargetRepId(int targetRepId) {
		this.targetRepId = targetRepId;
	}

	/**
	 * @return the tagName
	 */
	public String getTagName() {
		return tagName;
	}

	/**
	 * @param tagName
	 *            the tagName to set
	 */
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getArchiveFolder() {
		return archiveFolder;
	}

	public void setArchiveFolder(String archiveFolder) {
		this.archiveFolder = archiveFolder;
	}

	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier hash over archiveFolder, then tagName, with null counted as
		// 0; with both null the result is 31 * (31 * 1 + 0) + 0 = 961. It must cover exactly the
		// fields compared in equals so that equal beans hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((archiveFolder == null) ? 0 : archiveFolder.hashCode());
		result = prime * result + ((tagName == null) ? 0 : tagName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class check, so an instance of a subclass is never equal to a plain
		// MetaTagDetailsBean, even with the same folder and tag name.
		if (getClass() != obj.getClass())
			return false;
		MetaTagDetailsBean other = (MetaTagDetailsBean) obj;
		// Two nulls match, while a null and a non-null do not; for example, folders "A" and "A"
		// with tag names null and null compare equal.
		if (archiveFolder == null) {
			if (other.archiveFolder != null)
				return false;
		} else if (!archiveFolder.equals(other.archiveFolder))
			return false;
		if (tagName == null) {
			if (other.tagName != null)
				return false;
		} else if (!tagName.equals(other.tagName))
			return false;
		return true;
	}

}
