/*
 * Carries restore settings (target repositories, transaction file location and names, source
 * repository, platform and pfv ids, a per-file commit flag and an XML working directory) and, as
 * an HttpSessionListener, removes that XML directory when a session ends. The listener reads the
 * command stored under the restoreCommand session attribute rather than its own fields, so cleanup
 * depends on the command instance a caller put in the session.
 */
package com.valmeto.fas.command;

import com.valmeto.fas.bean.RestoreRepositoryBean;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class RestoreDataCommand implements HttpSessionListener{

	
	private List<RestoreRepositoryBean> dataRepList = null;
	private String tranFileLocation = null;
	private List<String> transFiles = null;
	
	/**
	 * Source ids start at -1 and the commit flag at false until set.
	 */
	private int srcRepositoryId = -1;
	private int srcPlatformId = -1;
	private int srcPfvId = -1;
	
	private boolean commitForEachFile = false;
	
	private  String xmlFilePath = null;
	
	private HashMap<String, String> transXmlFiles = null;

	
	public List<RestoreRepositoryBean> getDataRepList() {
		return dataRepList;
	}

	public void setDataRepList(List<RestoreRepositoryBean> dataRepList) {
		this.dataRepList = dataRepList;
	}

	public String getTranFileLocation() {
		return tranFileLocation;
	}

	public void setTranFileLocation(String tranFileLocation) {
		this.tranFileLocation = tranFileLocation;
	}

	public List<String> getTransFiles() {
		return transFiles;
	}

	public void setTransFiles(List<String> transFiles) {
		this.transFiles = transFiles;
	}

	

	public int getSrcRepositoryId() {
		return srcRepositoryId;
	}

	public void setSrcRepositoryId(int srcRepositoryId) {
		this.srcRepositoryId = srcRepositoryId;
	}

	public int getSrcPlatformId() {
		return srcPlatformId;
	}

	public void setSrcPlatformId(int srcPlatformId) {
		this.srcPlatformId = srcPlatformId;
	}

	public boolean isCommitForEachFile() {
		return commitForEachFile;
	}

	public void setCommitForEachFile(boolean commitForEachFile) {
		this.commitForEachFile = commitForEachFile;
	}

	public int getSrcPfvId() {
		return srcPfvId;
	}

	public void setSrcPfvId(int srcPfvId) {
		this.srcPfvId = srcPfvId;
	}

	public String getXmlFilePath() {
		return xmlFilePath;
	}

	public void setXmlFilePath(String xmlFilePath) {
		this.xmlFilePath = xmlFilePath;
	}

	@Override
	public void sessionCreated(HttpSessionEvent se) {
	}
	
	@Override
	public void sessionDestroyed(HttpSessionEvent se) {
		// The listener object is separate from the command a caller stored in the session, so the
		// directory path comes from that attribute, not from this object's xmlFilePath.
		RestoreDataCommand command = (RestoreDataCommand) se.getSession().getAttribute("restoreCommand");
		// sessions that never ran a restore carry no command
		String dirPath = command != null ? command.getXmlFilePath() : null;
		
		try{
			if(dirPath != null){
				File file = new File(dirPath);
				if(file.exists()){
					String[] filenames = file.list();
					// Only entries directly inside the directory are deleted, and delete results
					// are ignored; the final directory delete succeeds only when nothing remains
					// inside it.
					for(String filename : filenames){
						File xfile = new File(dirPath + File.separator +  filename);
						if(xfile.exists()){
							xfile.delete();
						}
					}
					file.delete();
				}
			}
			
		}catch(Exception ioe){
			// Failures are printed and swallowed so session teardown continues.
			ioe.printStackTrace();
		}
	}

	public HashMap<String, String> getTransXmlFiles() {
		return transXmlFiles;
	}

	public void setTransXmlFiles(HashMap<String, String> transXmlFiles) {
		this.transXmlFiles = transXmlFiles;
	}

	
}
