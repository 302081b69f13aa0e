// Stand-in for the host archive engine's job step thread (com.applimation.archive.services.thread.ArchiveThread): carries
// the job, job step and thread ids and records the thread's status (AM_JOB_STEP_THREADS through JobStepThreadDAO).
package com.applimation.archive.services.thread;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.dao.JobStepThreadDAO;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.thread.AMThread;

public abstract class ArchiveThread implements AMThread {

	private static final Log logger = LogFactory.getLog(ArchiveThread.class);

	/** Thread status: queued, not started. */
	public static final String STATUS_NEW = "N";

	/** Thread status: running. */
	public static final String STATUS_RUNNING = "R";

	/** Thread status: completed. */
	public static final String STATUS_COMPLETED = "C";

	/** Thread status: ended in error. */
	public static final String STATUS_ERROR = "E";

	private int id;

	private String name;

	private int[] parentIds;

	private int jobId;

	private int jobStepId;

	private int homePlatformId = Integer.getInteger("amhome.platformId", 1).intValue();

	private String runOrResumeMode = STATUS_NEW;

	private volatile boolean complete = false;

	private volatile boolean errored = false;

	private Exception error;

	public abstract boolean run();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int[] getParentIds() {
		return parentIds;
	}

	public void setParentIds(int[] parentIds) {
		this.parentIds = parentIds;
	}

	public int getJobId() {
		return jobId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	public int getJobStepId() {
		return jobStepId;
	}

	public void setJobStepId(int jobStepId) {
		this.jobStepId = jobStepId;
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	/**
	 * Sets the mode from the status the thread had when it was picked up: "N" (new) runs it from the start, any
	 * other status (it had started before) resumes it.
	 */
	public void setRunOrResumeMode(String runOrResumeMode) {
		this.runOrResumeMode = runOrResumeMode;
	}

	public String getRunOrResumeMode() {
		return runOrResumeMode;
	}

	public boolean isResumeMode() {
		return runOrResumeMode != null && !STATUS_NEW.equalsIgnoreCase(runOrResumeMode.trim());
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean isErrored() {
		return errored;
	}

	public Exception getError() {
		return error;
	}

	/** Archive threads can't be paused once started. */
	public boolean pause() {
		return false;
	}

	public boolean isPaused() {
		return false;
	}

	/** Marks the thread as running. */
	public void threadPreProcess() {
		complete = false;
		errored = false;
		error = null;
		updateStatus(STATUS_RUNNING);
	}

	/** Marks the thread as completed. */
	public void threadPostProcess() {
		updateStatus(STATUS_COMPLETED);
		complete = true;
	}

	/** Marks the thread as ended in error and writes the error to the job step log. */
	public void threadErrorProcess(Exception e) {
		logger.error("Thread " + name + " (id " + id + ", job step " + getJobStepId() + ") failed", e);
		error = e;
		errored = true;
		complete = false;
		try {
			updateStatus(STATUS_ERROR);
		} catch (RuntimeException statusError) {
			logger.error("Could not record the error status of thread " + id, statusError);
		}
		if (getJobStepId() > 0) {
			try {
				AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");
				logAdvice.message(getJobStepId(), "Thread " + name + " failed: " + describe(e));
			} catch (RuntimeException logError) {
				logger.error("Could not write the error of thread " + id + " to the job step log", logError);
			}
		}
	}

	private void updateStatus(String status) {
		if (id <= 0) {
			return;
		}
		JobStepThreadDAO jobStepThreadDAO = (JobStepThreadDAO) AMBeanFactory.get("jobStepThreadDAO", homePlatformId);
		jobStepThreadDAO.updateJobStepThreadStatus(id, status);
	}

	private static String describe(Throwable e) {
		StringBuilder text = new StringBuilder(String.valueOf(e.getMessage() != null ? e.getMessage() : e.toString()));
		Throwable cause = e.getCause();
		for (int depth = 0; cause != null && depth < 5; depth++, cause = cause.getCause()) {
			if (cause.getMessage() != null) {
				text.append(" Cause: ").append(cause.getMessage());
			}
		}
		return text.toString();
	}

	public String toString() {
		return getClass().getSimpleName() + "[id=" + id + ", name=" + name + "]";
	}
}
