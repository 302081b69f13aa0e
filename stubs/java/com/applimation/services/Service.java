// Stand-in for the host engine's job service contract (com.applimation.services.Service): a job step runs a service.
package com.applimation.services;

import java.util.Map;

import com.applimation.domain.impl.DbDataRepositoryBean;

public interface Service {

	void setAMHome(DbDataRepositoryBean homeBean);

	void execute(Integer jobId, Integer jobStepId, Map<String, Object> params) throws Exception;
}
