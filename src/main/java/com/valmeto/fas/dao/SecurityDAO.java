package com.valmeto.fas.dao;

import com.valmeto.fas.domain.RoleBean;

import java.util.List;

/**
 * Roles of the users and their access to entities.
 */
public interface SecurityDAO {

	public List<RoleBean> getUserRoles(int userId);

	public boolean isEntityAccesibleToUser(String userId, String entityId);
}
