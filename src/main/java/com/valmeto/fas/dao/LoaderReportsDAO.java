package com.valmeto.fas.dao;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DefinitionBean;
import com.applimation.domain.impl.JobBean;

import java.io.File;
import java.util.HashMap;

/**
 * Loader history and post-load row counts of the file archive loader.
 */
public interface LoaderReportsDAO {

	/**
	 * Record that the loader job has loaded the data of the archive job.
	 */
	public void insertLoaderHistory(Integer jobId, int archiveJobId);

	/**
	 * Count the rows loaded into the archive store and record them for the archive job's row count report.
	 */
	public void collectPostRowCount(HashMap<String, String> repAttrs, JobBean jobBean, DefinitionBean arcDefBean,
			int archiveJobId, int archiveJobStepId, int jobId, int jobStepId, int repId, int platformId,
			DataRepositoryDAO repDAO, File jobDir) throws Exception;
}
