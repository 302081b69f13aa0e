// Stand-in for the host's archive definition (com.applimation.archive.domain.impl.ArchiveDefinitionBean): a plain data bean.
package com.applimation.archive.domain.impl;

import com.applimation.domain.impl.ProcessBean;
import com.applimation.domain.impl.ProcessStepBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import java.io.Serializable;
import java.util.List;

public class ArchiveDefinitionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int arcDefId;
	private String arcDefName;
	private String arcDefDesc;
	private String createdBy;
	private String createdDate;
	private int userId;
	private int selectedSrcRepId;
	private int selectedDestRepId;
	private int selectedProcessId;
	private String includeRefData;
	private String stepSequence;
	private boolean restoreFlag;
	private boolean stagingFlag;
	private List<RepositoryAttributeBean> srcRepositoryAttrBeanList;
	private List<RepositoryAttributeBean> destRepositoryAttrBeanList;
	private List<EntityBean> entitiesList;
	private List<ProcessBean> processBeanList;
	private List<ProcessStepBean> processStepBeanList;
	private List<StepSequenceBean> stepSequenceBeanList;

	public int getArcDefId() {
		return arcDefId;
	}

	public void setArcDefId(int arcDefId) {
		this.arcDefId = arcDefId;
	}

	public String getArcDefName() {
		return arcDefName;
	}

	public void setArcDefName(String arcDefName) {
		this.arcDefName = arcDefName;
	}

	public String getArcDefDesc() {
		return arcDefDesc;
	}

	public void setArcDefDesc(String arcDefDesc) {
		this.arcDefDesc = arcDefDesc;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getSelectedSrcRepId() {
		return selectedSrcRepId;
	}

	public void setSelectedSrcRepId(int selectedSrcRepId) {
		this.selectedSrcRepId = selectedSrcRepId;
	}

	public int getSelectedDestRepId() {
		return selectedDestRepId;
	}

	public void setSelectedDestRepId(int selectedDestRepId) {
		this.selectedDestRepId = selectedDestRepId;
	}

	public int getSelectedProcessId() {
		return selectedProcessId;
	}

	public void setSelectedProcessId(int selectedProcessId) {
		this.selectedProcessId = selectedProcessId;
	}

	public String getIncludeRefData() {
		return includeRefData;
	}

	public void setIncludeRefData(String includeRefData) {
		this.includeRefData = includeRefData;
	}

	public String getStepSequence() {
		return stepSequence;
	}

	public void setStepSequence(String stepSequence) {
		this.stepSequence = stepSequence;
	}

	public boolean isRestoreFlag() {
		return restoreFlag;
	}

	public void setRestoreFlag(boolean restoreFlag) {
		this.restoreFlag = restoreFlag;
	}

	public boolean isStagingFlag() {
		return stagingFlag;
	}

	public void setStagingFlag(boolean stagingFlag) {
		this.stagingFlag = stagingFlag;
	}

	public List<RepositoryAttributeBean> getSrcRepositoryAttrBeanList() {
		return srcRepositoryAttrBeanList;
	}

	public void setSrcRepositoryAttrBeanList(List<RepositoryAttributeBean> srcRepositoryAttrBeanList) {
		this.srcRepositoryAttrBeanList = srcRepositoryAttrBeanList;
	}

	public List<RepositoryAttributeBean> getDestRepositoryAttrBeanList() {
		return destRepositoryAttrBeanList;
	}

	public void setDestRepositoryAttrBeanList(List<RepositoryAttributeBean> destRepositoryAttrBeanList) {
		this.destRepositoryAttrBeanList = destRepositoryAttrBeanList;
	}

	public List<EntityBean> getEntitiesList() {
		return entitiesList;
	}

	public void setEntitiesList(List<EntityBean> entitiesList) {
		this.entitiesList = entitiesList;
	}

	public List<ProcessBean> getProcessBeanList() {
		return processBeanList;
	}

	public void setProcessBeanList(List<ProcessBean> processBeanList) {
		this.processBeanList = processBeanList;
	}

	public List<ProcessStepBean> getProcessStepBeanList() {
		return processStepBeanList;
	}

	public void setProcessStepBeanList(List<ProcessStepBean> processStepBeanList) {
		this.processStepBeanList = processStepBeanList;
	}

	public List<StepSequenceBean> getStepSequenceBeanList() {
		return stepSequenceBeanList;
	}

	public void setStepSequenceBeanList(List<StepSequenceBean> stepSequenceBeanList) {
		this.stepSequenceBeanList = stepSequenceBeanList;
	}
}
