// Stand-in for the host engine's unit of parallel work (com.applimation.services.thread.AMThread): a job step's
// thread, run by AMThreadQueueManager.
package com.applimation.services.thread;

public interface AMThread {

	/** The thread's name (for job step threads: the name recorded with the thread). */
	String getName();

	/** The job step thread id the thread is recorded under; 0 when it is not recorded. */
	int getId();

	/** Ids of the threads that must complete before this one runs; null when there are none. */
	int[] getParentIds();

	/** Does the work; returns true when it succeeded. */
	boolean run();

	/** Asks the thread to pause; returns true when it paused. */
	boolean pause();

	boolean isPaused();
}
