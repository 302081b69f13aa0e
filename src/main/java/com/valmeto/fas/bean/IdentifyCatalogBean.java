/*
 * Holds form state: ids for the chosen application, platform, user, repositories and policy
 * entity; lists of attribute, repository and entity beans; policy beans; and strings recording
 * submit actions. Nearly every member is a plain field whose setter stores the given reference and
 * whose getter returns that same reference, so nothing is copied. getEntitiesList is the one
 * accessor with logic, returning an empty list when none is set. Boxed Integer fields stay null
 * until set, while int fields start at 0, so the two kinds show "unset" differently.
 */
package com.valmeto.fas.bean;

import com.applimation.domain.impl.RepositoryAttributeBean;
import com.valmeto.fas.domain.EntityBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class provides access to Identity form fields and values.
 */
public class IdentifyCatalogBean {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it is null until set; unboxing it to an int before then throws
     * NullPointerException.
     */
    private Integer retirementId;

    private Integer applimationJobId;

    private String applicationName;

    /**
     * Primitive, so an unset value reads as 0 and cannot be told apart from an explicit 0.
     */
    private int repTypeId;

    /**
     * Like repTypeId, it reads 0 when it has never been set.
     */
    private int productId;

    /**
     * Null until set; unlike entitiesList, its getter returns null rather than an empty list.
     */
    private List<RetrAttributeBean> retrAttributeBeanListValues;
    // to hold Custom Entity Attr list 
    private List<RetrAttributeBean> customRetrAttributeBeanListValues;
    //to hold Application names
    private List<IdentifyCatalogBean> retrAppNameList;
    /**
     * Null until set, and stored and returned as the same list object the caller supplied.
     */
    private List<RetrAttributeBean> retrAttributeSearchListBuildQuery;
    /**
     * Boxed like the other selected ids, so it reads null until a setter assigns it.
     */
    private Integer selectedPlatformId;

    private Integer amUserId;

    private Integer selectedSrcRepId;

    private Integer selectedDestRepId;

    /**
     * The source and destination storage lists are separate fields; setting one does not touch the
     * other.
     */
    private List<RepositoryAttributeBean> storageRepositoryList;

    private List<RepositoryAttributeBean> destStorageRepositoryList;

    private String storageName;

    /**
     * A single policy bean, held apart from the per-entity policies in entMap; this class does not
     * keep the two in step.
     */
    private AppRetrPolicyBean appRetrPolicyBean;
    
    //to hold the entity for policy screen
    private Map<EntityBean,AppRetrPolicyBean> entMap;
    
    /**
     * The source and destination repository lists are independent, and neither is checked against
     * selectedSrcRepId or selectedDestRepId.
     */
    private List<RepositoryAttributeBean> repositoryBeanList;

    private List<RepositoryAttributeBean> destRepositoryBeanList;

    /**
     * Read through getEntitiesList, which hides a null value behind a new empty list.
     */
    private List<EntityBean> entitiesList;

    /**
     * Each submit-type field holds whatever string is set, or null until then; this class never
     * checks their values.
     */
    private String submitTypeView;

    private String submitTypeRAPrevious;

    private Integer entityIdForPolicy;
    
    private String submitTypeSearch;
    
    private String submitTypeReset;
    
    private String submitTypeBrowse;
    
    /**
     * Kept apart from the attribute lists: setting a list does not change this count, so callers
     * must set both to keep them matching.
     */
    private int attrListCount;
    
    /**
     * Leaves every reference field null and every int field 0; only getEntitiesList supplies a
     * default.
     */
    public IdentifyCatalogBean() {
    }

    public String getSubmitTypeView() {
        return submitTypeView;
    }

    public void setSubmitTypeView(String _submitTypeView) {
        submitTypeView = _submitTypeView;
    }

    public List<EntityBean> getEntitiesList() {
        // When nothing is set, returns a new empty list without storing it, so elements added to
        // that list are not kept and each later call returns yet another empty list.
        if (entitiesList == null) {
            List<EntityBean> entities = new ArrayList<EntityBean>();
            return entities;
        } else
            return entitiesList;
    }

    public void setEntitiesList(List<EntityBean> _entitiesList) {
        // Stores the caller's list object, so later changes to it show through getEntitiesList.
        this.entitiesList = _entitiesList;
    }

    public Integer getRetirementId() {
        // Returns null before setRetirementId has been called.
        return retirementId;
    }

    public void setRetirementId(Integer _retirementId) {
        this.retirementId = _retirementId;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String _applicationName) {
        this.applicationName = _applicationName;
    }


    public Integer getSelectedSrcRepId() {
        return selectedSrcRepId;
    }

    public void setSelectedSrcRepId(Integer _selectedSrcRepId) {
        this.selectedSrcRepId = _selectedSrcRepId;
    }

    public int getRepTypeId() {
        return repTypeId;
    }

    public void setRepTypeId(int _repTypeId) {
        this.repTypeId = _repTypeId;
    }

    /**
     * @return product id
     */
    public int getProductId() {
        return productId;
    }

    public void setProductId(int _productId) {
        this.productId = _productId;
    }

    public List<RepositoryAttributeBean> getRepositoryBeanList() {
        // Returns null until set, so callers that iterate the result must check it first.
        return repositoryBeanList;
    }

    public void setRepositoryBeanList(List<RepositoryAttributeBean> _repositoryBeanList) {
        this.repositoryBeanList = _repositoryBeanList;
    }

    public List<RepositoryAttributeBean> getStorageRepositoryList() {
        return storageRepositoryList;
    }

    public void setStorageRepositoryList(List<RepositoryAttributeBean> _storageRepositoryList) {
        this.storageRepositoryList = _storageRepositoryList;
    }

    public String getStorageName() {
        return storageName;
    }

    public void setStorageName(String _storageName) {
        this.storageName = _storageName;
    }

    /**
     * @return selectedPlatformId
     */
    public Integer getSelectedPlatformId() {
        return selectedPlatformId;
    }

    public void setSelectedPlatformId(Integer _selectedPlatformId) {
        this.selectedPlatformId = _selectedPlatformId;
    }
    
    /**
     * @return Returns the selectedDestRepId.
     */
    public Integer getSelectedDestRepId() {
    	return selectedDestRepId;
    }
    /**
     * @param _selectedDestRepId The selectedDestRepId to set.
     */
    public void setSelectedDestRepId(Integer _selectedDestRepId) {
    	this.selectedDestRepId = _selectedDestRepId;
    }

    /**
     * @return Returns the destRepositoryBeanList.
     */
    public List<RepositoryAttributeBean> getDestRepositoryBeanList() {
        return destRepositoryBeanList;
    }

    /**
     * @param _destRepositoryBeanList The destRepositoryBeanList to set.
     */
    public void setDestRepositoryBeanList(List<RepositoryAttributeBean> _destRepositoryBeanList) {
        this.destRepositoryBeanList = _destRepositoryBeanList;
    }

    public String getSubmitTypeRAPrevious() {
        return submitTypeRAPrevious;
    }

    public void setSubmitTypeRAPrevious(String _submitTypeRAPrevious) {
        this.submitTypeRAPrevious = _submitTypeRAPrevious;
    }

    public Integer getEntityIdForPolicy() {
        return entityIdForPolicy;
    }

    public void setEntityIdForPolicy(Integer _entityIdForPolicy) {
        this.entityIdForPolicy = _entityIdForPolicy;
    }

    /**
     * @return Returns the destStorageRepositoryList.
     */
    public List<RepositoryAttributeBean> getDestStorageRepositoryList() {
        return destStorageRepositoryList;
    }

    /**
     * @param _destStorageRepositoryList The destStorageRepositoryList to set.
     */
    public void setDestStorageRepositoryList(List<RepositoryAttributeBean> _destStorageRepositoryList) {
        this.destStorageRepositoryList = _destStorageRepositoryList;
    }

    public List<RetrAttributeBean> getRetrAttributeBeanListValues() {
        return retrAttributeBeanListValues;
    }

    public void setRetrAttributeBeanListValues(List<RetrAttributeBean> _retrAttributeBeanListValues) {
        this.retrAttributeBeanListValues = _retrAttributeBeanListValues;
    }

    /**
     * @return Returns the customRetrAttributeBeanListValues.
     */
    public List<RetrAttributeBean> getCustomRetrAttributeBeanListValues() {
    	return customRetrAttributeBeanListValues;
    }
    /**
     * @param _customRetrAttributeBeanListValues The customRetrAttributeBeanListValues to set.
     */
    public void setCustomRetrAttributeBeanListValues(List<RetrAttributeBean> _customRetrAttributeBeanListValues) {
    	this.customRetrAttributeBeanListValues = _customRetrAttributeBeanListValues;
    }
    /**
     * @return Returns the submitTypeSearch.
     */
    public String getSubmitTypeSearch() {
    	return submitTypeSearch;
    }
    /**
     * @param _submitTypeSearch The submitTypeSearch to set.
     */
    public void setSubmitTypeSearch(String _submitTypeSearch) {
    	this.submitTypeSearch = _submitTypeSearch;
    }
    
    /**
     * @return Returns the submitTypeBrowse.
     */
    public String getSubmitTypeBrowse() {
    	return submitTypeBrowse;
    }
    /**
     * @param _submitTypeBrowse The submitTypeBrowse to set.
     */
    public void setSubmitTypeBrowse(String _submitTypeBrowse) {
    	this.submitTypeBrowse = _submitTypeBrowse;
    }
    
    /**
     * @return Returns the retrAppNameList.
     */
    public List<IdentifyCatalogBean> getRetrAppNameList() {
    	// Elements are beans of this same class, each with its own separate set of fields.
    	return retrAppNameList;
    }
    /**
     * @param _retrAppNameList The retrAppNameList to set.
     */
    public void setRetrAppNameList(List<IdentifyCatalogBean> _retrAppNameList) {
    	this.retrAppNameList = _retrAppNameList;
    }
    /**
     * @return Returns the retrAttributeSearchListBuildQuery.
     */
    public List<RetrAttributeBean> getRetrAttributeSearchListBuildQuery() {
    	return retrAttributeSearchListBuildQuery;
    }
    /**
     * @param _retrAttributeSearchListBuildQuery The retrAttributeSearchListBuildQuery to set.
     */
    public void setRetrAttributeSearchListBuildQuery(List<RetrAttributeBean> _retrAttributeSearchListBuildQuery) {
    	this.retrAttributeSearchListBuildQuery = _retrAttributeSearchListBuildQuery;
    }

    /**
     * @return Returns the appRetrPolicyBean.
     */
    public AppRetrPolicyBean getAppRetrPolicyBean() {
            return appRetrPolicyBean;
    }
    /**
     * @param _appRetrPolicyBean The appRetrPolicyBean to set.
     */
    public void setAppRetrPolicyBean(AppRetrPolicyBean _appRetrPolicyBean) {
            this.appRetrPolicyBean = _appRetrPolicyBean;
    }
    /**
     * @return Returns the entMap.
     */
    public Map<EntityBean, AppRetrPolicyBean> getEntMap() {
    	// Returns the stored map itself, so callers can add or remove entries through it; it is
    	// null until setEntMap is called.
    	return entMap;
    }
    /**
     * @param _entMap The entMap to set.
     */
    public void setEntMap(Map<EntityBean, AppRetrPolicyBean> _entMap) {
    	this.entMap = _entMap;
    }

    /**
     * @return Returns the amUserId.
     */
    public Integer getAmUserId() {
        // May return null; unboxing the result to an int before setAmUserId has run throws
        // NullPointerException.
        return amUserId;
    }
    /**
     * @param _amUserId The amUserId to set.
     */
    public void setAmUserId(Integer _amUserId) {
        this.amUserId = _amUserId;
    }
    /**
     * @return Returns the attrListCount.
     */
    public int getAttrListCount() {
        return attrListCount;
    }
    /**
     * @param _attrListCount The attrListCount to set.
     */
    public void setAttrListCount(int _attrListCount) {
        this.attrListCount = _attrListCount;
    }

    /**
     * @return Returns the applimationJobId.
     */
    public Integer getApplimationJobId() {
        // Null until set, like the other Integer ids.
        return applimationJobId;
    }
    /**
     * @param _applimationJobId The applimationJobId to set.
     */
    public void setApplimationJobId(Integer _applimationJobId) {
        this.applimationJobId = _applimationJobId;
    }

    /**
     * @return Returns the submitTypeReset.
     */
    public String getSubmitTypeReset() {
        return submitTypeReset;
    }
    /**
     * @param _submitTypeReset The submitTypeReset to set.
     */
    public void setSubmitTypeReset(String _submitTypeReset) {
        this.submitTypeReset = _submitTypeReset;
    }
    
}
