/*
 * Summarises per-table load progress for a file-archive job. generateReport fetches the job's
 * status rows, joins each table's upper-cased statuses with a "#@@#" separator, then splits them
 * back to count failed, loaded, pending and other partitions on a new JobStatusBean per table and
 * derive an overall status.
 */
package com.valmeto.fas.loader.util;

import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.dao.SandLoaderDAO;
import com.valmeto.fas.domain.JobStatusBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileArchiveReportGenerator {

	
	SandLoaderDAO sandloaderdao = (SandLoaderDAO)AMBeanFactory.get("SandLoaderDAO");
	protected transient Log logger = LogFactory.getLog(FileArchiveReportGenerator.class);
	
	
	public List<JobStatusBean> generateReport(String jobId){ 
		int jobIdInt = Integer.parseInt(jobId);
		List<JobStatusBean> jobStatusList =sandloaderdao.getRecordsByFAJobId(jobIdInt);

		Map<String,String> tableNameStatus = new HashMap<String,String>();
		
		for(JobStatusBean jb:jobStatusList){
			if(tableNameStatus.get(jb.getTableName())==null){
				// Each status ends with the separator so a table's statuses can be split apart
				// later.
				tableNameStatus.put(jb.getTableName(), jb.getStatus().toUpperCase()+"#@@#");
			}else{
				tableNameStatus.put(jb.getTableName(), tableNameStatus.remove(jb.getTableName())+jb.getStatus().toUpperCase()+"#@@#");
			}
		}
		
		Set<String> tableNameSet = tableNameStatus.keySet();
		List<JobStatusBean> returnList = new ArrayList<JobStatusBean>();
		
		for(String tableName:tableNameSet){
			JobStatusBean jsb = new JobStatusBean();
			jsb.setTableName(tableName);
			String status = tableNameStatus.get(tableName);
			// String.split drops the trailing empty element left by the final separator.
			String[] statusA=status.split("#@@#");
			for (String statusis:statusA)
			{
				if(statusis.contains("FAILED")){
					jsb.incrCountErrored();
				}else if(statusis.contains("LOAD SUCCESS")){
					jsb.incrCountProcessed();
				}else if(statusis.contains("NOT PICKED")){
					jsb.incrCountPending();
				}else if(statusis!=null){
					jsb.incrCountProcessing();
				}
			}
				// A single FAILED entry overrides the counts; otherwise all-pending or
				// all-processed decide, and mixed counts mean processing.
				if(status.contains("FAILED")){
					jsb.setStatus("loading failed");
				}else if((jsb.getCountPending()==jsb.getTotalPartitions())){
					jsb.setStatus("pending");
				}else if((jsb.getCountProcessed()==jsb.getTotalPartitions())){
					jsb.setStatus("complete");
				}
				else{
					jsb.setStatus("processing");
				}
			jsb.calcProgress();
			returnList.add(jsb);
			
		}
		// Order follows HashMap iteration and is not sorted by table name.
		return returnList;
	
	}


	public Object isAllLoaded(String loaderJobId) {
	
		return sandloaderdao.isAllTablesLoaded(loaderJobId);
	}
}
