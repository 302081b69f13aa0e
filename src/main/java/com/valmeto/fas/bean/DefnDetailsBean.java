package com.valmeto.fas.bean;

import java.io.Serializable;

/**
 * Carries a definition's ids, name and status, all as strings with no parsing or validation here.
 */
public class DefnDetailsBean implements Serializable {
	private String defnID;
	private String defnName;
	private String defnStatus;
	private String jobID;
	private String processID;
	/**
	 * The source and destination repository ids are kept separately, so the two may differ.
	 */
	private String srcRepID;
	private String destRepID;
	
	/**
	 * @return the defnID
	 */
	public String getDefnID() {
		return defnID;
	}
	/**
	 * @param defnID the defnID to set
	 */
	public void setDefnID(String defnID) {
		this.defnID = defnID;
	}
	/**
	 * @return the defnName
	 */
	public String getDefnName() {
		return defnName;
	}
	/**
	 * @param defnName the defnName to set
	 */
	public void setDefnName(String defnName) {
		this.defnName = defnName;
	}
	/**
	 * @return the defnStatus
	 */
	public String getDefnStatus() {
		return defnStatus;
	}
	/**
	 * @param defnStatus the defnStatus to set
	 */
	public void setDefnStatus(String defnStatus) {
		this.defnStatus = defnStatus;
	}
	/**
	 * @return the jobID
	 */
	public String getJobID() {
		return jobID;
	}
	/**
	 * @param jobID the jobID to set
	 */
	public void setJobID(String jobID) {
		this.jobID = jobID;
	}
	/**
	 * @return the processID
	 */
	public String getProcessID() {
		return processID;
	}
	/**
	 * @param processID the processID to set
	 */
	public void setProcessID(String processID) {
		this.processID = processID;
	}
	/**
	 * @return the srcRepID
	 */
	public String getSrcRepID() {
		return srcRepID;
	}
	/**
	 * @param srcRepID the srcRepID to set
	 */
	public void setSrcRepID(String srcRepID) {
		this.srcRepID = srcRepID;
	}
	/**
	 * @return the destRepID
	 */
	public String getDestRepID() {
		return destRepID;
	}
	/**
	 * @param destRepID the destRepID to set
	 */
	public void setDestRepID(String destRepID) {
		this.destRepID = destRepID;
	}
}
