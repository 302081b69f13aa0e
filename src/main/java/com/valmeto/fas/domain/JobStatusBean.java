/*
 * Tracks the status of one table in a job through partition counters. Each state incrementer bumps
 * its own count and totalPartitions together, so when only these are used the total equals the sum
 * of the processing, errored, processed and pending counts. Progress is stored rather than
 * computed on read, so calcProgress must be called after counting for getProgress to be current.
 * The setters write counts directly and do not adjust the total.
 */
package com.valmeto.fas.domain;

public class JobStatusBean {
	int jobId;
	String tableName;
	String status;
	int rowCount;
	int totalPartitions;
	/**
	 * The extracted, loaded and registered counts change only through their setters and play no
	 * part in the total or in progress.
	 */
	int partitionsExtracted;
	int partitionsLoaded;
	int partitionsRegistered;

	
	int countProcessing;
	int countErrored;
	int countProcessed;
	int countPending;
	int progress;

	public void calcProgress() {
		// Integer percentage, truncated: 3 processed of 7 total gives 300/7 = 42. A zero total
		// gives 0 and avoids division by zero. Errored and pending partitions count in the total
		// but not in the numerator.
		this.progress = totalPartitions == 0 ? 0 : (countProcessed*100)/(totalPartitions);
	}
	
	public void incrCountPending() {
		this.countPending++ ;
		incrTotalPartititions();
	}
	
	/**
	 * Each state incrementer also calls this; calling it directly adds a partition that is counted
	 * under no state.
	 */
	public void incrTotalPartititions() {
		this.totalPartitions++ ;
	}
	public void incrCountProcessing() {
		this.countProcessing++ ;
		incrTotalPartititions();
	}

	public void incrCountErrored() {
		this.countErrored++ ;
		incrTotalPartititions();
	}

	public void incrCountProcessed() {
		this.countProcessed++ ;
		incrTotalPartititions();
	}
	
	public int getCountProcessing() {
		return countProcessing;
	}

	public int getCountPending() {
		return countPending;
	}

	public void setCountPending(int countPending) {
		this.countPending = countPending;
	}

	public void setCountProcessing(int countProcessing) {
		this.countProcessing = countProcessing;
	}

	public int getCountErrored() {
		return countErrored;
	}

	public void setCountErrored(int countErrored) {
		this.countErrored = countErrored;
	}

	public int getCountProcessed() {
		return countProcessed;
	}

	public void setCountProcessed(int countProcessed) {
		this.countProcessed = countProcessed;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getJobId() {
		return jobId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getTotalPartitions() {
		return totalPartitions;
	}

	public void setTotalPartitions(int totalPartitions) {
		this.totalPartitions = totalPartitions;
	}

	public int getPartitionsExtracted() {
		return partitionsExtracted;
	}

	public void setPartitionsExtracted(int partitionsExtracted) {
		this.partitionsExtracted = partitionsExtracted;
	}

	public int getPartitionsLoaded() {
		return partitionsLoaded;
	}

	public void setPartitionsLoaded(int partitionsLoaded) {
		this.partitionsLoaded = partitionsLoaded;
	}

	public int getPartitionsRegistered() {
		return partitionsRegistered;
	}

	public void setPartitionsRegistered(int partitionsRegistered) {
		this.partitionsRegistered = partitionsRegistered;
	}

}
