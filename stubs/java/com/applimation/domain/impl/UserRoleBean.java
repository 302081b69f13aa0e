// Stand-in for the host's user role (com.applimation.domain.impl.UserRoleBean): a plain data bean.
package com.applimation.domain.impl;

import java.io.Serializable;

public class UserRoleBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer roleId;
	private String roleName;

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleId(int roleId) {
		this.roleId = Integer.valueOf(roleId);
	}
}
