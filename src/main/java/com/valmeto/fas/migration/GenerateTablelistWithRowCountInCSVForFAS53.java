/*
 * Runs a job step that passes a legacy repository ID and a CSV location to the
 * legacyFASToFASMigration engine bean and asks it to write the table list as CSV.
 */
package com.valmeto.fas.migration;

import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.Service;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenerateTablelistWithRowCountInCSVForFAS53 implements Service {

    private DbDataRepositoryBean homeBean;

    private static final Log logger = LogFactory
	    .getLog(GenerateTablelistWithRowCountInCSVForFAS53.class);

    @Override
    public void execute(Integer jobId, Integer jobStepId,
	    Map<String, Object> args) throws Exception {
	// LEGACYFAS_REP_ID may be any object whose string form is an integer; a missing key throws
	// before the engine is fetched.
	int legacyFASRepId = Integer.parseInt(args.get("LEGACYFAS_REP_ID")
		.toString());
	String CSVLocation = (String) args.get("CSV_LOCATION");
	LegacyFASToFASMigration migrationEngine = (LegacyFASToFASMigration) AMBeanFactory
		.get("legacyFASToFASMigration");
	migrationEngine.initialize(jobId, jobStepId, legacyFASRepId,
		CSVLocation);
	migrationEngine.GenerateTableListInCSV();
    }

    @Override
    public void setAMHome(DbDataRepositoryBean bean) {
	homeBean = bean;
    }

}
