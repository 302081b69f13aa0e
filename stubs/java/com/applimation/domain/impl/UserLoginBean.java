// Stand-in for the host's logged-in user (com.applimation.domain.impl.UserLoginBean): a plain data bean.
package com.applimation.domain.impl;

import java.io.Serializable;

public class UserLoginBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int userID;
	private String userName;
	private String fullName;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
