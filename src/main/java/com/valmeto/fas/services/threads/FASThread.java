package com.valmeto.fas.services.threads;

import com.applimation.dao.JobDAO;
import com.applimation.dao.JobStepThreadDAO;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.services.thread.AMThread;

/**
 * Base class for threads executed by the AM Engine. It
 * stores the metadata information about a thread.
 * 
 */
public abstract class FASThread implements AMThread {

    /**
     * Holds one engine thread's identity and status flags. The pre, post and error hooks write its
     * status as "R", "C" or "E".
     */
    private int jobId;

    private int jobStepId;

    private String groupId;

    /**
     * threadId is also exposed through getId and setId. The status updates in the hooks are keyed
     * by it.
     */
    private int threadId;

    /**
     * getParentThreadIds and getParentIds share this array. It is stored and returned as given,
     * without a copy.
     */
    private int parentThreadIds[];

    private String threadName;

    /**
     * getThreadPriority and getPriority read this same field.
     */
    private int threadPriority;

    /**
     * abort() only sets this flag. Nothing in this class checks it.
     */
    private boolean aborted = false;

    private boolean completed = false;

    private Exception errorStack;

    private boolean errored = false;
    
   
    
    /**
     * Defaults to 1. Every hook looks up its DAOs on this platform.
     */
    private int amHomePlatformId = 1;

   /**
	 * @param aborted the aborted to set
	 */
	public void setAborted(boolean aborted) {
		this.aborted = aborted;
	}

	/**
	 * @return the amHomePlatformId
	 */
	public int getAmHomePlatformId() {
		return amHomePlatformId;
	}

	/**
	 * @param amHomePlatformId the amHomePlatformId to set
	 */
	public void setAmHomePlatformId(int amHomePlatformId) {
		this.amHomePlatformId = amHomePlatformId;
	}

	/**
	 * @return the amJdbcTemplate
	 */
	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	/**
	 * @param amJdbcTemplate the amJdbcTemplate to set
	 */
	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	private JobStepThreadDAO jobStepThreadDAO;

    private AMJdbcTemplate amJdbcTemplate;

    /**
     * @return the completed
     */
    public boolean isCompleted() {
        return completed;
    }

    /**
     * @param completed the completed to set
     */
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * @return the errorStack
     */
    public Exception getErrorStack() {
        return errorStack;
    }

    /**
     * @param errorStack the errorStack to set
     */
    public void setErrorStack(Exception errorStack) {
        this.errorStack = errorStack;
    }

    /**
     * @return the groupId
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * @param groupId the groupId to set
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * @return the jobId
     */
    public int getJobId() {
        return jobId;
    }

    /**
     * @param jobId the jobId to set
     */
    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    /**
     * @return the jobStepId
     */
    public int getJobStepId() {
        return jobStepId;
    }

    /**
     * @param jobStepId the jobStepId to set
     */
    public void setJobStepId(int jobStepId) {
        this.jobStepId = jobStepId;
    }

    /**
     * @return the jobStepThreadDAO
     */
    public JobStepThreadDAO getJobStepThreadDAO() {
        return jobStepThreadDAO;
    }

    /**
     * @param jobStepThreadDAO the jobStepThreadDAO to set
     */
    public void setJobStepThreadDAO(JobStepThreadDAO jobStepThreadDAO) {
        this.jobStepThreadDAO = jobStepThreadDAO;
    }

    /**
     * @return the parentThreadIds
     */
    public int[] getParentThreadIds() {
        return parentThreadIds;
    }

    /**
     * @param parentThreadIds the parentThreadIds to set
     */
    public void setParentThreadIds(int[] parentThreadIds) {
        this.parentThreadIds = parentThreadIds;
    }

    /**
     * @return the threadId
     */
    public int getThreadId() {
        return threadId;
    }

    /**
     * @param threadId the threadId to set
     */
    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    /**
     * @return the threadName
     */
    public String getThreadName() {
        return threadName;
    }

    /**
     * @param threadName the threadName to set
     */
    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    /**
     * @return the threadPriority
     */
    public int getThreadPriority() {
        return threadPriority;
    }

    /**
     * @param threadPriority the threadPriority to set
     */
    public void setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }

    public int[] getParentIds() {
        return parentThreadIds;
    }

    public int getPriority() {
        return this.threadPriority;
    }

    public void setPriority(int priority) {
        this.threadPriority = priority;
    }

    /**
     * 
     * Not required in this class
     */
    public void notifyCompletion() {
    }

    public boolean isAborted() {
        return aborted;
    }

    public void abort() {
        this.aborted = true;
    }

    public int getId() {
        return this.threadId;
    }

    public void setId(int id) {
        this.threadId = id;
    }

    public void setName(String name) {
        this.threadName = name;
    }

    @Override
    public String getName() {
        return this.threadName;
    }

    public boolean isComplete() {
        return this.completed;
    }

    public void setParentIds(int[] ids) {
        this.parentThreadIds = ids;
    }

    /**
     * This is the pre-process activities for each thread<br>
     * It updates the THREAD Status as RUNNING
     * 
     * @throws Exception
     */
    public void threadPreProcess() throws Exception {

        // The DAO is fetched on every call rather than kept in the jobStepThreadDAO field.
        JobStepThreadDAO amJobStepThreadDAO = (JobStepThreadDAO)AMBeanFactory.get("jobStepThreadDAO",getAmHomePlatformId());
        amJobStepThreadDAO.updateJobStepThreadStatus(threadId, "R");
    }

    /**
     * This is the post-process activities for each thread<br>
     * It updates the THREAD Status as COMPLETED and marks the thread as completed
     * 
     */
    public void threadPostProcess() {
        JobStepThreadDAO amJobStepThreadDAO = (JobStepThreadDAO)AMBeanFactory.get("jobStepThreadDAO",getAmHomePlatformId());
        amJobStepThreadDAO.updateJobStepThreadStatus(threadId, "C");
        // Set only after the status write returns. If that write throws, completed stays false.
        completed = true;
    }

    /**
     * This is the Error process activities for each thread<br>
     * It updates the THREAD Status as Error and writes the error message
     * and its stack trace to the job step log.
     * 
     * @param e
     */
    public void threadErrorProcess(Exception e) { 

        e.printStackTrace();
        // errorStack is kept before any DAO call, so it survives a failed status write. errored is
        // set only after that write succeeds.
        errorStack = e;
        JobStepThreadDAO amJobStepThreadDAO = (JobStepThreadDAO)AMBeanFactory.get("jobStepThreadDAO",getAmHomePlatformId());
        amJobStepThreadDAO.updateJobStepThreadStatus(threadId, "E");
        errored = true;
        
        JobDAO jobDAO = (JobDAO) AMBeanFactory.get("jobDao",getAmHomePlatformId());

        // Writes one log row for the message and then one per stack frame. For example, 40 frames
        // give 41 rows. getMessage() may be null.
        jobDAO.insertJobStepLog(jobStepId, e.getMessage());

        StackTraceElement[] s = e.getStackTrace();
        for (int j = 0; j < s.length; j++) {
            jobDAO.insertJobStepLog(jobStepId, s[j].toString());
        }

    }

    public boolean isErrored() {
        return errored;
    }

    public void setErrored(boolean errored) {
        this.errored = errored;
    }

}
