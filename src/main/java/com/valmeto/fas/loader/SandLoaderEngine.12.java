package com.valmeto.fas.loader;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.dao.SandLoaderDAO;
import com.valmeto.fas.loader.util.LoaderUtil;
import com.valmeto.fas.util.SandConstants;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandLoaderEngine extends LoaderEngine implements SandConstants {
	SandLoaderDAO sandloaderdao = (SandLoaderDAO) AMBeanFactory.get("SandLoaderDAO");
	private static final Log logger = LogFactory.getLog(SandLoaderEngine.class);
	HashMap<String, String> regsctCache = new HashMap<String, String>();
	private int currentErrorValue;
	
	public synchronized void updateBcpStatus(boolean unzipdone, boolean loadndldone,
			boolean createndldone, File tableBcpDir, String bcpAbsPath, String tableName,int tableId , int loaderJobId, int loaderJobStepId,int archiveJobId) {
		String status ="";
		if(!unzipdone){
			status = "unzipping bcp failed";
		}else if(!createndldone){
			status = "creating ndl failed";
		}else if(!loadndldone){
			status = "loading ndl failed";
		}
		logger.info("loading failed "+status+ " for file  "+ bcpAbsPath);
		sandloaderdao.updateBcpStatus(bcpAbsPath,tableName,tableId,loaderJobId,loaderJobStepId,archiveJobId,status, Current_TimeStamp);
	}

	public boolean isSpecialCase(int archiveJobId, int loaderJobId,
			int loaderJobStepId) {
		String regsct_failed = "SELECT DISTINCT META_TABLE_ID FROM XA_FILE_ARCHIVE_JOB_STATUS WHERE STATUS='reg sct failed' AND ARCHIVE_JOB_ID = "+archiveJobId+" AND FILE_ARCHIVE_JOB_ID = "+loaderJobId+" AND FILE_ARCHVE_JOB_STEP_ID = "+loaderJobStepId;
		List<Integer> metatableids = sandloaderdao.getMetaTableIdbyStatus(regsct_failed);
		boolean returnval =true;
		if(metatableids.size()==0){
			returnval =false;
		}
		for(Integer metatableid : metatableids){
			String query = "SELECT DISTINCT STATUS FROM XA_FILE_ARCHIVE_JOB_STATUS WHERE META_TABLE_ID = "+metatableid+" AND ARCHIVE_JOB_ID = "+archiveJobId+" AND FILE_ARCHIVE_JOB_ID = "+loaderJobId+" AND FILE_ARCHVE_JOB_STEP_ID = "+loaderJobStepId;
			List<String> status = sandloaderdao.getstatusbytableid(query);
			if(status.size()==1 && status.get(0).equalsIgnoreCase("load success")){
				logger.info("for table "+ metatableid + " all are success");
				continue;
			}
			for(String statusis : status){
				if("load success".equalsIgnoreCase(statusis) || "reg sct failed".equalsIgnoreCase(statusis)){
					continue;
				}else{
					logger.info("not a spl case");
					return false;
				}
			}
		}
		return returnval;
	}

	public boolean isLoadingNdlCountZero(int archiveJobId, int loaderJobId,
			int loaderJobStepId) {
		if(sandloaderdao.getCountofThisStatus(archiveJobId, loaderJobId, loaderJobStepId,"loading ndl")==0){
			return true;
		}
		return false;
	}

	void deleteFileAndDir(File in) {
		if (in.isDirectory() && in.exists()) {
			File[] tableTempFiles = in.listFiles();
			for (File tempFile : tableTempFiles) {
				if (tempFile.isFile()&& !tempFile.getName().endsWith(".ndl.complete")) {
					tempFile.delete();
				}else{
					deleteFileAndDir(tempFile);
				}
			}
			tableTempFiles = new File(in.getAbsolutePath()).listFiles();
			for (File tempFile : tableTempFiles) {
				if (tempFile.isFile() && tempFile.exists()) {
					tempFile.delete();
				}
			}
		}
		in.delete();
	}
	
	
	private void deleteFileAndDirSaveNdl(File in) {
		if (in.isDirectory() && in.exists()) {
			File[] tableTempFiles = in.listFiles();
			for (File tempFile : tableTempFiles) {
				if (tempFile.isFile()&& !tempFile.getName().endsWith(".ndl.complete")) {
					tempFile.delete();
				}else{
					deleteFileAndDir(tempFile);
				}
			}
			tableTempFiles = new File(in.getAbsolutePath()).listFiles();
			for (File tempFile : tableTempFiles) {
				if (tempFile.isFile() && tempFile.exists() && !tempFile.getName().endsWith(".ndl")) {
					tempFile.delete();
				}
			}
		}
		in.delete();
	}

	private synchronized int getCurrentErrorValue() {
		return currentErrorValue;
	}

	private synchronized void currentErrorValuePlusPlus() {
		this.currentErrorValue = ++currentErrorValue;
	}

	@Override
	protected void updateDDLStep(Integer loaderJobId, Integer loaderJobStepId,
			HashMap<String, String> repAttrs, File jobDir,
			File metadataFile, Integer archiveJobId) throws FileNotFoundException, IOException, Exception {
		LoaderUtil.log(loaderJobId, loaderJobStepId,
				"Extracting ddl from metadata file");
		updateDdl(loaderJobId, loaderJobStepId, repAttrs, jobDir, metadataFile,
				archiveJobId);
		tagStepCompleted("UPDATE_DDL", jobDir);
	}
	
	private synchronized void populateCache(File scttoremoteStorageCommandFile) throws Exception {
		logger.info("populating cache...");
		RandomAccessFile commandFile = new RandomAccessFile(scttoremoteStorageCommandFile, "rw");
		String line = "";
		while ((line = commandFile.readLine()) != null) {
			if (line.contains("=")) {
				String[] fileData = line.split("=");
				if (fileData != null && fileData.length == 2) {
					logger.info(fileData[0] + "=" + fileData[1]);
					regsctCache.put(fileData[0], fileData[1]);
				}
			}
		}
		commandFile.close();
		commandFile = null;
	}
}
