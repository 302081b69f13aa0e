// Stand-in for the host engine's thread queue (com.applimation.services.thread.AMThreadQueueManager): runs queued job
// step threads on a bounded pool, a thread only after its parent threads have succeeded, and lets callers wait for them.
package com.applimation.services.thread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.archive.services.thread.ArchiveThread;
import com.applimation.factory.AMBeanFactory;

public class AMThreadQueueManager {

	private static final Log logger = LogFactory.getLog(AMThreadQueueManager.class);

	/** Setting (amhome.properties, copied to System properties): most threads run at once; default the CPU count. */
	public static final String POOL_SIZE_PROPERTY = "amhome.threadQueue.poolSize";

	private static final Object lock = new Object();

	/** Queued threads not started yet, in queueing order. */
	private static final List<AMThread> waiting = new ArrayList<AMThread>();

	private static final Set<AMThread> running = Collections.newSetFromMap(new IdentityHashMap<AMThread, Boolean>());

	/** Ids of threads that failed or were not run; their child threads are not run. */
	private static final Set<Integer> failedIds = new HashSet<Integer>();

	private static ExecutorService executor;

	private AMThreadQueueManager() {
	}

	/** Queues one thread; it runs as soon as a pool slot is free and its parents (if queued) have succeeded. */
	public static void queueThread(ArchiveThread thread) {
		List<AMThread> threads = new ArrayList<AMThread>(1);
		threads.add(thread);
		queue(threads);
	}

	/** Queues the threads and waits until all of them have ended. */
	public static void queueThreadList(List<AMThread> threads) {
		queue(threads);
		waitFor(threads);
	}

	/** Waits until all the threads, queued before with queueThread, have ended. */
	public static void monitorThreadListAsynch(List<AMThread> threads) {
		waitFor(threads);
	}

	private static void queue(List<AMThread> threads) {
		synchronized (lock) {
			for (AMThread thread : threads) {
				if (thread == null || running.contains(thread) || containsSame(waiting, thread)) {
					continue;
				}
				if (thread.getId() > 0) {
					failedIds.remove(Integer.valueOf(thread.getId()));
				}
				waiting.add(thread);
				logger.debug("Queued thread " + thread.getName() + " (id " + thread.getId() + ")");
			}
			dispatch();
		}
	}

	private static void waitFor(List<AMThread> threads) {
		synchronized (lock) {
			while (anyPending(threads)) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					logger.warn("Interrupted while waiting for " + threads.size() + " threads");
					return;
				}
			}
		}
	}

	private static boolean anyPending(List<AMThread> threads) {
		for (AMThread thread : threads) {
			if (thread != null && (running.contains(thread) || containsSame(waiting, thread))) {
				return true;
			}
		}
		return false;
	}

	/** Starts every waiting thread whose parents are done; drops those whose parent failed. Holds the lock. */
	private static void dispatch() {
		boolean changed = true;
		while (changed) {
			changed = false;
			for (Iterator<AMThread> it = waiting.iterator(); it.hasNext();) {
				AMThread thread = it.next();
				int[] parentIds = thread.getParentIds();
				boolean parentFailed = false;
				boolean parentPending = false;
				if (parentIds != null) {
					for (int parentId : parentIds) {
						if (parentId <= 0 || parentId == thread.getId()) {
							continue;
						}
						if (failedIds.contains(Integer.valueOf(parentId))) {
							parentFailed = true;
						} else if (isPending(parentId)) {
							parentPending = true;
						}
					}
				}
				if (parentFailed) {
					it.remove();
					skip(thread);
					changed = true;
				} else if (!parentPending) {
					it.remove();
					running.add(thread);
					pool().execute(new Runner(thread));
				}
			}
		}
		lock.notifyAll();
	}

	private static boolean isPending(int id) {
		for (AMThread thread : waiting) {
			if (thread.getId() == id) {
				return true;
			}
		}
		for (AMThread thread : running) {
			if (thread.getId() == id) {
				return true;
			}
		}
		return false;
	}

	private static boolean containsSame(List<AMThread> threads, AMThread thread) {
		for (AMThread t : threads) {
			if (t == thread) {
				return true;
			}
		}
		return false;
	}

	private static void skip(AMThread thread) {
		if (thread.getId() > 0) {
			failedIds.add(Integer.valueOf(thread.getId()));
		}
		String text = "Thread " + thread.getName() + " was not run because a parent thread did not complete.";
		logger.warn(text);
		if (thread instanceof ArchiveThread && ((ArchiveThread) thread).getJobStepId() > 0) {
			try {
				((AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice")).message(((ArchiveThread) thread).getJobStepId(), text);
			} catch (RuntimeException e) {
				logger.error("Could not write to the job step log", e);
			}
		}
	}

	private static void finished(AMThread thread, boolean succeeded) {
		synchronized (lock) {
			running.remove(thread);
			if (!succeeded && thread.getId() > 0) {
				failedIds.add(Integer.valueOf(thread.getId()));
			}
			dispatch();
		}
	}

	private static ExecutorService pool() {
		if (executor == null) {
			int size = Runtime.getRuntime().availableProcessors();
			String setting = System.getProperty(POOL_SIZE_PROPERTY);
			if (setting != null && setting.trim().length() > 0) {
				size = Integer.parseInt(setting.trim());
			}
			size = Math.max(1, size);
			logger.info("Thread queue runs at most " + size + " threads at once");
			executor = Executors.newFixedThreadPool(size, new ThreadFactory() {
				private final AtomicInteger count = new AtomicInteger();

				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "AMThreadQueue-" + count.incrementAndGet());
					t.setDaemon(true);
					return t;
				}
			});
		}
		return executor;
	}

	private static class Runner implements Runnable {

		private final AMThread thread;

		Runner(AMThread thread) {
			this.thread = thread;
		}

		public void run() {
			boolean succeeded = false;
			Thread worker = Thread.currentThread();
			String workerName = worker.getName();
			worker.setName(workerName + " " + thread.getName());
			try {
				logger.debug("Running thread " + thread.getName() + " (id " + thread.getId() + ")");
				succeeded = thread.run();
				if (thread instanceof ArchiveThread) {
					succeeded = succeeded && ((ArchiveThread) thread).isComplete();
				}
			} catch (Throwable t) {
				logger.error("Thread " + thread.getName() + " (id " + thread.getId() + ") ended with an uncaught error", t);
				if (thread instanceof ArchiveThread) {
					((ArchiveThread) thread).threadErrorProcess(t instanceof Exception ? (Exception) t : new RuntimeException(t.getMessage(), t));
				}
			} finally {
				worker.setName(workerName);
				finished(thread, succeeded);
			}
		}
	}
}
