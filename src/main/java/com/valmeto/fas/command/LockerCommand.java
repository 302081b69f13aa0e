/*
 * Holds three string fields through plain accessors and looks up help text for a window name
 * through the menuDAO bean.
 */
package com.valmeto.fas.command;

import com.applimation.dao.MenuDAO;
import com.applimation.factory.AMBeanFactory;

public class LockerCommand  {

	private String LPREF;
	private String FILES;
	private String LREASON;

	public LockerCommand() {
	}
	
	public String getLPREF() {
		return LPREF;
	}

	public void setLPREF(String lpref) {
		LPREF = lpref;
	}

	public String getFILES() {
		return FILES;
	}

	public void setFILES(String files) {
		FILES = files;
	}

	public String getLREASON() {
		return LREASON;
	}

	public void setLREASON(String lreason) {
		LREASON = lreason;
	}

	/**
	 * Fetches menuDAO from AMBeanFactory on every call and returns whatever its getHelpRecord
	 * gives; any exception, including a failed cast, is rethrown wrapped in RuntimeException, so
	 * callers need no checked-exception handling.
	 */
	public String getHelpRecord(String windowName) {
		String helpPage = null;
		try {
			MenuDAO menuDAO = (MenuDAO) AMBeanFactory.get("menuDAO");
			helpPage = menuDAO.getHelpRecord(windowName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return helpPage;
	}

}
