/*
 * Carries the connection and capability attributes of one area: login name and password, area
 * name, port, IP, area and rep ids, and two flags. It also holds a list of further beans of its
 * own type, so one instance can carry a nested list of archive areas. Its natural ordering uses
 * the area name alone, so sorting a list of these beans puts them in name order.
 */
package com.valmeto.fas.bean;

import java.io.Serializable;
import java.util.List;

public class ApplicationAttrDataBean implements Serializable, Comparable {
	private String userName;
	private String userPassword;
	private String areaName;
	private String areaPort;
	private String areaIP;
	private String areaID;
	private String repID;
	/**
	 * Both flags default to false until their setters are called.
	 */
	private boolean retentionModifiable;
	private boolean isSourceStructureSupported;
	/**
	 * This field is public as well as exposed through its getter and setter, and the setter stores
	 * the given list reference directly. Changes made through either route therefore reach the
	 * same list.
	 */
	public List<ApplicationAttrDataBean> archiveAreasList;

	public String getAreaID() {
		return areaID;
	}

	public void setAreaID(String areaID) {
		this.areaID = areaID;
	}

	public boolean isSourceStructureSupported() {
		return isSourceStructureSupported;
	}

	public void setSourceStructureSupported(boolean isSourceStructureSupported) {
		this.isSourceStructureSupported = isSourceStructureSupported;
	}

	public boolean isRetentionModifiable() {
		return retentionModifiable;
	}

	public void setRetentionModifiable(boolean retentionModifiable) {
		this.retentionModifiable = retentionModifiable;
	}

	public String getRepID() {
		return repID;
	}

	public void setRepID(String repID) {
		this.repID = repID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaPort() {
		return areaPort;
	}

	public void setAreaPort(String areaPort) {
		this.areaPort = areaPort;
	}

	public String getAreaIP() {
		return areaIP;
	}

	public void setAreaIP(String areaIP) {
		this.areaIP = areaIP;
	}

	public List<ApplicationAttrDataBean> getArchiveAreasList() {
		return archiveAreasList;
	}

	public void setArchiveAreasList(List<ApplicationAttrDataBean> archiveAreasList) {
		this.archiveAreasList = archiveAreasList;
	}

	@Override
	public int compareTo(Object o) {
		// A null argument also fails this instanceof test, so it throws ClassCastException rather
		// than returning a value.
		if (!(o instanceof ApplicationAttrDataBean)) {
			throw new ClassCastException();
		}

		ApplicationAttrDataBean e = (ApplicationAttrDataBean) o;

		// The comparison is a case-sensitive String.compareTo on areaName, and two beans with
		// equal names compare as 0. For example, "Beta" sorts before "alpha" because 'B' (66) is
		// less than 'a' (97). A null areaName on this bean throws NullPointerException.
		return this.areaName.compareTo(e.getAreaName());
	}
}
