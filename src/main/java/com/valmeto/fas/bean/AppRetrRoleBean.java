/*
 * A plain mutable holder for one role's id, name, type and description, with a getter and setter
 * for each field and no checks on the values stored.
 */
package com.valmeto.fas.bean;

/**
 * 
 * This bean contains basic information about the roles defined in a retrieval policy
 * 
 */

public class AppRetrRoleBean {
	/**
	 * As a primitive int, roleId reads 0 until it is set, while the three strings stay null.
	 */
	private int roleId;
	private String roleName;
	private String roleType;
	private String roleDescription;

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int _roleId) {
		this.roleId = _roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String _roleName) {
		this.roleName = _roleName;
	}

	public String getRoleType() {
		return roleType;
	}

	public void setRoleType(String _roleType) {
		this.roleType = _roleType;
	}

	public String getRoleDescription() {
		return roleDescription;
	}

	public void setRoleDescription(String _roleDescription) {
		this.roleDescription = _roleDescription;
	}

}
