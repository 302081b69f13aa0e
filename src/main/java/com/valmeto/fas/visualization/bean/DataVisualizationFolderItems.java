package com.valmeto.fas.visualization.bean;

import java.io.Serializable;

/**
 * An item (report, dashboard, library component, catalog or folder) of a folder of the data
 * visualization server's repository. Times are in milliseconds since the epoch.
 */
public class DataVisualizationFolderItems implements Serializable {
	private static final long serialVersionUID = 1L;
	private String itemName;
	private String itemDisplayName;
	private String itemDescription;
	private String itemType;
	private String folderName;
	private String catalogName;
	private String catalogPath;
	private long updateDate;
	private Long createDate;
	private String createdBy;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemDisplayName() {
		return itemDisplayName;
	}

	public void setItemDisplayName(String itemDisplayName) {
		this.itemDisplayName = itemDisplayName;
	}

	public String getItemDescription() {
		return itemDescription;
	}

	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	/**
	 * @return the kind of item (a VisualizationRepositoryDAO.ObjectType name)
	 */
	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	/**
	 * @return the path of the folder that holds the item
	 */
	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public String getCatalogPath() {
		return catalogPath;
	}

	public void setCatalogPath(String catalogPath) {
		this.catalogPath = catalogPath;
	}

	/**
	 * @return when the item was last modified
	 */
	public long getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * @return when the latest version of the item was created, or null when not known
	 */
	public Long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Long createDate) {
		this.createDate = createDate;
	}

	/**
	 * @return who created the latest version of the item, or null when not known
	 */
	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
}
