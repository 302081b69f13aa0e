/*
 * Carries catalog-related request state between callers as a plain mutable holder: each private
 * field has a getter and setter that store and return the reference unchanged, with no validation
 * or copying. All fields start null, and applicationAttrDataBean is also public, so it can be read
 * or replaced directly without the accessors.
 */
package com.valmeto.fas.command;

import com.valmeto.fas.bean.ApplicationAttrDataBean;
import com.valmeto.fas.bean.IdentifyCatalogBean;
import com.valmeto.fas.bean.RepositoryDetailsBean;
import com.valmeto.fas.domain.EntityBean;

import java.util.List;

public class CatalogCommand {
	
	private IdentifyCatalogBean identifyCatalogBean;
	/**
	 * Boxed Integer, so it stays null until set, and unboxing it before then throws
	 * NullPointerException.
	 */
	private Integer retirementId;
	private Integer applimationJobId;
	private EntityBean entityBeanObj;
	/**
	 * Public as well as exposed through accessors, so a direct assignment and
	 * setApplicationAttrDataBean both change the same value the getter returns.
	 */
	public ApplicationAttrDataBean applicationAttrDataBean;
	private List<RepositoryDetailsBean> retrieveArchiveAreasList;
	private List<ApplicationAttrDataBean> archiveAreasList;
	
	
	public IdentifyCatalogBean getIdentifyCatalogBean() {
		return identifyCatalogBean;
	}

	public void setIdentifyCatalogBean(IdentifyCatalogBean identifyCatalogBean) {
		this.identifyCatalogBean = identifyCatalogBean;
	}

	public List<RepositoryDetailsBean> getRetrieveArchiveAreasList() {
		return retrieveArchiveAreasList;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list are visible through
	 * getRetrieveArchiveAreasList.
	 */
	public void setRetrieveArchiveAreasList(
			List<RepositoryDetailsBean> retrieveArchiveAreasList) {
		this.retrieveArchiveAreasList = retrieveArchiveAreasList;
	}


	public ApplicationAttrDataBean getApplicationAttrDataBean() {
		return applicationAttrDataBean;
	}

	public void setApplicationAttrDataBean(
			ApplicationAttrDataBean applicationAttrDataBean) {
		this.applicationAttrDataBean = applicationAttrDataBean;
	}

	public List<ApplicationAttrDataBean> getArchiveAreasList() {
		return archiveAreasList;
	}

	public void setArchiveAreasList(List<ApplicationAttrDataBean> archiveAreasList) {
		this.archiveAreasList = archiveAreasList;
	}

	public Integer getRetirementId() {
		return retirementId;
	}

	public void setRetirementId(Integer retirementId) {
		this.retirementId = retirementId;
	}

	public EntityBean getEntityBeanObj() {
		return entityBeanObj;
	}

	public void setEntityBeanObj(EntityBean entityBeanObj) {
		this.entityBeanObj = entityBeanObj;
	}

	

	public Integer getApplimationJobId() {
		return applimationJobId;
	}

	public void setApplimationJobId(Integer applimationJobId) {
		this.applimationJobId = applimationJobId;
	}

	
	
}
