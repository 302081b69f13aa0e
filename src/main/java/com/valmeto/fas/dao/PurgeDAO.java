package com.valmeto.fas.dao;

import com.valmeto.fas.domain.TableBean;

import java.util.HashMap;

/**
 * Expiry and purge of records whose retention has expired. One implementation per store
 * flavour (bean "purgeDAO" of the store's platform).
 */
public interface PurgeDAO {

	/**
	 * Mark the expired records of the table as logically deleted.
	 */
	public void expireRecordsLogically(TableBean tableBean, int destRepId, int jobId, int jobStepId) throws Exception;

	/**
	 * Delete the expired records of the table from the archive store.
	 */
	public void purgeRecords(TableBean tableBean, int destRepId, int jobId, int jobStepId) throws Exception;

	/**
	 * Number of expired records of the driving table per retention policy.
	 */
	public HashMap<String, Integer> getHashMapForExpiredRecords(TableBean drivingTableBean, int destRepId) throws Exception;
}
