package com.valmeto.fas.visualization.bean;

import java.io.Serializable;

/**
 * A folder of the data visualization server's repository, with the catalog found in it.
 */
public class DataVisualizationFolder implements Serializable {
	private static final long serialVersionUID = 1L;
	private String folderName;
	private String folderDescription;
	private String pathName;
	private String catalogName;
	private String catalogPath;
	private String accessLevel;

	/**
	 * @return the display name of the folder
	 */
	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getFolderDescription() {
		return folderDescription;
	}

	public void setFolderDescription(String folderDescription) {
		this.folderDescription = folderDescription;
	}

	/**
	 * @return the path of the folder in the repository
	 */
	public String getPathName() {
		return pathName;
	}

	public void setPathName(String pathName) {
		this.pathName = pathName;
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
	 * @return who can see the folder (a VisualizationRepositoryDAO.AccessLevel name)
	 */
	public String getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(String accessLevel) {
		this.accessLevel = accessLevel;
	}
}
