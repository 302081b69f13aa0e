/*
 * Applies or removes a legal hold on a table in a repository, as a job step thread. run gets the
 * legalHoldEngine for platformId and, depending on the two flags, calls applyLegalHold and then
 * removeLegalHold with the values supplied through the setters. With neither flag set, run only
 * does the pre and post processing. The thread keeps its own jobId and jobStepId, which it passes
 * to the engine and returns from the overriding getters. Any Exception or Error goes to
 * threadErrorProcess and makes run return false.
 */
package com.valmeto.fas.services.threads;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.archive.services.thread.ArchiveThread;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.legalhold.LegalHoldEngine;
import com.valmeto.fas.search.SearchCriteriaBean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LegalHoldThread extends ArchiveThread implements FASConstants {

    /**
     * Fetched once when the class is initialized, so the bean factory must be able to supply
     * amEngineLogAdvice before this class is first used.
     */
    private static final AMEngineLogAdvice logAdvice              = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");

    private static final Log              logger                = LogFactory.getLog(LegalHoldThread.class);

    /**
     * Selects which legalHoldEngine bean run uses; it is separate from repId.
     */
    private int                           platformId;

    /**
     * Repository passed as the first argument to both engine calls.
     */
    private int                           repId;

    /**
     * Stays null until setEntityId is called; getEntityId reports null as 0.
     */
    private Integer                         entityId              =null;

    private String                        legalHoldGroup;

    private String                        comments;

    private String                        eventType;

    private String                        whereClause;

    /**
     * Hides the inherited job id: the overriding getter and setter read and write this field, and
     * run passes it to the engine.
     */
    private int                           jobId;

    /**
     * Like jobId, this is written through the overriding setter and passed to both engine calls.
     */
    private int                           jobStepId;

    /**
     * Passed to both the apply call and the remove call.
     */
    private boolean                       applicationLevel      = false;

    private TableBean                     tableBean;
    
    /**
     * Used only when a hold is applied.
     */
    private TableBean                     parentTableBean;
    
    public TableBean getParentTableBean() {
		return parentTableBean;
	}

	public void setParentTableBean(TableBean parentTableBean) {
		this.parentTableBean = parentTableBean;
	}

	/**
	 * Both flags may be true; in that case run applies the hold first and then removes it, in the
	 * same thread.
	 */
	private boolean                       addLegalHold          = false;

    private boolean                       removeLegalHold       = false;

    /**
     * Null unless set; run passes it to applyLegalHold through its getter.
     */
    private SearchCriteriaBean searchCriteriaBean = null;
    
    
    
    
    /**
     * Package-private and passed only to applyLegalHold; its setter is named setAllRowsSelected.
     */
    boolean isAllRowsSelected = false;
    
    

    /**
	 * @return the searchCriteriaBean
	 */
	public SearchCriteriaBean getSearchCriteriaBean() {
		return searchCriteriaBean;
	}

	/**
	 * @param searchCriteriaBean the searchCriteriaBean to set
	 */
	public void setSearchCriteriaBean(SearchCriteriaBean searchCriteriaBean) {
		this.searchCriteriaBean = searchCriteriaBean;
	}

	public boolean run(){
        try {
            this.threadPreProcess();
            LegalHoldEngine legalHoldEngine = (LegalHoldEngine) AMBeanFactory.get("legalHoldEngine", platformId);

            // The apply call receives the event type, search criteria, parent table and all-rows
            // flag; the remove call below receives none of these.
            if (isAddLegalHold()) {
                legalHoldEngine.applyLegalHold(repId, legalHoldGroup, comments, tableBean, jobId, jobStepId, eventType, applicationLevel, getSearchCriteriaBean(),parentTableBean, isAllRowsSelected);
            }

            // When both flags are set this runs after the apply call, using the same hold group,
            // comments and table.
            if (isRemoveLegalHold()) {
                legalHoldEngine.removeLegalHold(repId, legalHoldGroup, comments, tableBean, jobId, jobStepId, applicationLevel);
            }
            logger.debug("calling apply legal hold from threads!!");
            // Reached only if every engine call that ran returned normally.
            this.threadPostProcess();
            return true;
        } catch (Exception e) {
            this.threadErrorProcess(e);
            return false;
        } catch(Error re) {
            // An Error is printed, then passed on as a RuntimeException that carries its message
            // and cause, and run returns false.
            re.printStackTrace();
            this.threadErrorProcess(new RuntimeException(re.getMessage(), re.getCause()));
            return false;
        } 
    }

    public int getPlatformId() {
        return platformId;
    }

    /**
     * @param platformId
     *            the platformId to set
     */
    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    /**
     * @return the repId
     */
    public int getRepId() {
        return repId;
    }

    /**
     * @param repId
     *            the repId to set
     */
    public void setRepId(int repId) {
        this.repId = repId;
    }

    /**
     * @return the entityId
     */
    public int getEntityId() {
        // Unboxes the field and maps an unset entity to 0.
        return entityId == null ? 0 : entityId;
    }

    /**
     * @param entityId
     *            the entityId to set
     */
    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    /**
     * @return the legalHoldGroup
     */
    public String getLegalHoldGroup() {
        return legalHoldGroup;
    }

    /**
     * @param legalHoldGroup
     *            the legalHoldGroup to set
     */
    public void setLegalHoldGroup(String legalHoldGroup) {
        this.legalHoldGroup = legalHoldGroup;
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

    /**
     * @return the eventType
     */
    public String getEventType() {
        return eventType;
    }

    /**
     * @param eventType
     *            the eventType to set
     */
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * @return the whereClause
     */
    public String getWhereClause() {
        return whereClause;
    }

    /**
     * @param whereClause
     *            the whereClause to set
     */
    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }

    /**
     * @return the jobId
     */
    @Override
    public int getJobId() {
        // Overrides the inherited getter, so any call to getJobId on this thread returns this
        // class's field.
        return jobId;
    }

    /**
     * @param jobId
     *            the jobId to set
     */
    @Override
    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    /**
     * @return the tableBean
     */
    public TableBean getTableBean() {
        return tableBean;
    }

    /**
     * @param tableBean
     *            the tableBean to set
     */
    public void setTableBean(TableBean tableBean) {
        this.tableBean = tableBean;
    }

    /**
     * @return the jobStepId
     */
    @Override
    public int getJobStepId() {
        // Overrides the inherited getter, so any call to getJobStepId on this thread returns this
        // class's field, the same value run passes to the engine.
        return jobStepId;
    }

    /**
     * @param jobStepId
     *            the jobStepId to set
     */
    @Override
    public void setJobStepId(int jobStepId) {
        this.jobStepId = jobStepId;
    }

    /**
     * @return the applicationLevel
     */
    public boolean isApplicationLevel() {
        return applicationLevel;
    }

    /**
     * @param applicationLevel
     *            the applicationLevel to set
     */
    public void setApplicationLevel(boolean applicationLevel) {
        this.applicationLevel = applicationLevel;
    }

    /**
     * @return the addLegalHold
     */
    public boolean isAddLegalHold() {
        return addLegalHold;
    }

    /**
     * @param addLegalHold
     *            the addLegalHold to set
     */
    public void setAddLegalHold(boolean addLegalHold) {
        this.addLegalHold = addLegalHold;
    }

    /**
     * @return the removeLegalHold
     */
    public boolean isRemoveLegalHold() {
        return removeLegalHold;
    }

    /**
     * @param removeLegalHold
     *            the removeLegalHold to set
     */
    public void setRemoveLegalHold(boolean removeLegalHold) {
        this.removeLegalHold = removeLegalHold;
    }

	/**
	 * @return the isAllRowsSelected
	 */
	public boolean isAllRowsSelected() {
		return isAllRowsSelected;
	}

	/**
	 * @param isAllRowsSelected the isAllRowsSelected to set
	 */
	public void setAllRowsSelected(boolean isAllRowsSelected) {
		this.isAllRowsSelected = isAllRowsSelected;
	}
}
