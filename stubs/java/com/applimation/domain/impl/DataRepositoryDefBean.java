// Stand-in for the host's repository definition (com.applimation.domain.impl.DataRepositoryDefBean): a plain data bean.
package com.applimation.domain.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataRepositoryDefBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int repositoryId;
	private String repositoryName;
	private String description;
	private int repTypeId;
	private int platformId;
	private String platformName;
	private int productId;
	private int pfvId;
	private int userId;
	private String areaName;
	private List<RepositoryAttributeBean> repositoryBeanList;
	private ArrayList<RepositoryAttributeBean> storageRepositoryList;

	public int getRepositoryId() {
		return repositoryId;
	}

	public void setRepositoryId(int repositoryId) {
		this.repositoryId = repositoryId;
	}

	public String getRepositoryName() {
		return repositoryName;
	}

	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getRepTypeId() {
		return repTypeId;
	}

	public void setRepTypeId(int repTypeId) {
		this.repTypeId = repTypeId;
	}

	public int getPlatformId() {
		return platformId;
	}

	public void setPlatformId(int platformId) {
		this.platformId = platformId;
	}

	public String getPlatformName() {
		return platformName;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getPfvId() {
		return pfvId;
	}

	public void setPfvId(int pfvId) {
		this.pfvId = pfvId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public List<RepositoryAttributeBean> getRepositoryBeanList() {
		return repositoryBeanList;
	}

	public void setRepositoryBeanList(List<RepositoryAttributeBean> repositoryBeanList) {
		this.repositoryBeanList = repositoryBeanList;
	}

	public ArrayList<RepositoryAttributeBean> getStorageRepositoryList() {
		return storageRepositoryList;
	}

	public void setStorageRepositoryList(ArrayList<RepositoryAttributeBean> storageRepositoryList) {
		this.storageRepositoryList = storageRepositoryList;
	}
}
