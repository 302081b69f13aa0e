/*
 * Implements Service with an empty setAMHome and an empty execute, so running it performs no work
 * and throws nothing.
 */
package com.valmeto.fas.services.impl;

import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.services.Service;

import java.util.Map;

public class PurgeServiceImpl  implements Service {
	
	@Override
	public void setAMHome(DbDataRepositoryBean arg0) {
		
	}

	@Override
	public void execute(Integer arg0, Integer arg1, Map<String, Object> arg2)
			throws Exception {
	}
	
}
