/*
 * Declares the repository reads and writes that track the loader's BCP files. Status rows are
 * inserted and updated per file and table under a triple of archive job, loader job and loader job
 * step. Queries ask which tables, files or counts reached a status, and others read data type
 * mappings. Most methods carry a long timestamp alongside the job ids, and udpateCurrentTimestamp
 * changes it for a whole triple. No method declares a checked exception.
 */
package com.valmeto.fas.dao;

import com.valmeto.fas.domain.JobStatusBean;
import com.valmeto.fas.loader.util.FasDataTypeMapper;

import java.io.File;
import java.util.List;

/**
 * Status of the files loaded by the Sand loader, kept in the repository database.
 */
public interface SandLoaderDAO {

	/**
	 * insertBcpStatus takes the table id as a String plus the job directory; updateBcpStatus takes
	 * the table name and an Integer table id instead.
	 */
	public void insertBcpStatus(String bcpFileName, String tableIdString, Integer loaderJobId, Integer loaderJobStepId,
			Integer archiveJobId, File jobDir, String status, long current_timestamp);

	public void updateBcpStatus(String bcpFilePath, String tableName, Integer tableId, Integer loaderJobId,
			Integer loaderJobStepId, Integer archiveJobId, String status, long current_timestamp);

	public List<String> getNdlLoadingSuccessTables(int archiveJobId, int loaderJobId, int loaderJobStepId, long timeStamp);

	public List<Integer> allLoadDone(int archiveJobId, int loaderJobId, int loaderJobStepId, long current_TimeStamp);

	public List<String> getjobStatus(int loaderJobId);

	public List<String> getFileStatus(String bcpFileIs, int archiveJobId, int fileArchiveJobId, int fileArchiveJobStepId,
			long current_timestamp);

	public List<String> getIncompleteFileStatus(int archiveJobId, int loaderJobId, int loaderJobStepId);

	public void insertJobReport(int jobStepId);

	public List<JobStatusBean> getRecordsByFAJobId(int loaderJobId);

	public boolean isAllTablesLoaded(String jobId);

	public List<FasDataTypeMapper> getMappings(String sourcedatatype, String fasdatatype);

	public int getCountofThisStatus(int archiveJobId, int loaderJobId, int loaderJobStepId, String status);

	public void udpateCurrentTimestamp(int archiveJobId, int loaderJobId, int loaderJobStepId, long current_TimeStamp);

	/**
	 * This method and the two after it take SQL text built by the caller rather than ids, so the
	 * caller decides the statuses and filters they select.
	 */
	public List<Integer> getMetaTableIdbyStatus(String query);

	public List<String> getbcpFileListbyStatus(String sql);

	public List<String> getstatusbytableid(String query);
}
