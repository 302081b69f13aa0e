package com.valmeto.fas.services.threads;

import com.applimation.archive.services.thread.ArchiveThread;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.purge.PurgeEngine;

import java.util.List;

/**
 * Expires records of one table in the destination repository. It either marks them logically or
 * purges them.
 */
public class PurgeThread extends ArchiveThread {

    private TableBean tableBean;

    private int destRepId;

    /**
     * The overridden getJobId and setJobId use this field, and the same holds for jobStepId. Both
     * fields are passed to the purge engine.
     */
    private int jobId;

    private int jobStepId;

    private List<String> auditMessages = null;

    boolean logicalDelete = false;

    boolean purge = false;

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
     * @return the destRepId
     */
    public int getDestRepId() {
        return destRepId;
    }

    /**
     * @param destRepId
     *            the destRepId to set
     */
    public void setDestRepId(int destRepId) {
        this.destRepId = destRepId;
    }

    /**
     * @return the jobId
     */
    @Override
    public int getJobId() {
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
     * @return the jobStepId
     */
    @Override
    public int getJobStepId() {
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
     * @return the logicalDelete
     */
    public boolean isLogicalDelete() {
        return logicalDelete;
    }

    /**
     * @param logicalDelete
     *            the logicalDelete to set
     */
    public void setLogicalDelete(boolean logicalDelete) {
        this.logicalDelete = logicalDelete;
    }

    /**
     * @return the purge
     */
    public boolean isPurge() {
        return purge;
    }

    /**
     * @param purge
     *            the purge to set
     */
    public void setPurge(boolean purge) {
        this.purge = purge;
    }

    /**
     * @return the auditMessages
     */
    public List<String> getAuditMessages() {
        return auditMessages;
    }

    /**
     * @param auditMessages
     *            the auditMessages to set
     */
    public void setAuditMessages(List<String> auditMessages) {
        this.auditMessages = auditMessages;
    }

    public boolean run() {
        try {
            this.threadPreProcess();
            // The purge engine is looked up without a platform id.
            PurgeEngine purgeEngine = (PurgeEngine) AMBeanFactory.get("purgeEngine");

            // When logicalDelete is true, records are expired logically. Otherwise
            // purgeExpireRecords runs.
            if (logicalDelete) {
                purgeEngine.expireRecordsLogically(this.tableBean, this.destRepId, this.jobId, this.jobStepId);
            } else {
                purgeEngine.purgeExpireRecords(this.tableBean, this.destRepId, this.jobId, this.jobStepId);
            }
            this.threadPostProcess();
            return true;
        } catch (Exception e) {
            this.threadErrorProcess(e);
            return false;
        } catch(Error re) {
            // The Error is wrapped because threadErrorProcess takes an Exception. The wrapper
            // keeps only the Error's message and cause.
            this.threadErrorProcess(new RuntimeException(re.getMessage(), re.getCause()));
            return false;
        }
    }

}
