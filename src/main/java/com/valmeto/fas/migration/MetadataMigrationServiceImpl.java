/*
 * Runs the metadata migration job step. It parses the legacy and new repository IDs and an
 * optional count of tables per DDL file, initializes the legacyFASToFASMigration engine bean with
 * them and calls metadataMigration.
 */
package com.valmeto.fas.migration;

import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.Service;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetadataMigrationServiceImpl implements Service {

	private DbDataRepositoryBean homeBean;

	private static final Log logger = LogFactory
			.getLog(MetadataMigrationServiceImpl.class);

	@Override
	public void execute(Integer jobId, Integer jobStepId,
			Map<String, Object> args) throws Exception {
		int legacyFASRepId = Integer.parseInt(args.get("LEGACYFAS_REP_ID").toString());
		int newFASRepId = Integer.parseInt(args.get("NEWFAS_REP_ID").toString());
		int tablesPerDDLFile = 0;
		// NO_TABLES_PER_DDL defaults to 0 when absent or blank. Unlike a cast, parsing its string
		// form accepts both the string 50 and the Integer 50.
		if(args.get("NO_TABLES_PER_DDL")!=null&&args.get("NO_TABLES_PER_DDL").toString().trim().length()>0){
			tablesPerDDLFile = Integer.parseInt(args.get("NO_TABLES_PER_DDL").toString());
		}

		LegacyFASToFASMigration migrationEngine = (LegacyFASToFASMigration) AMBeanFactory
				.get("legacyFASToFASMigration");
		migrationEngine.initialize(jobId, jobStepId, legacyFASRepId, newFASRepId,
				tablesPerDDLFile);
		migrationEngine.metadataMigration();
	}

	@Override
	public void setAMHome(DbDataRepositoryBean homeBean) {
		this.homeBean = homeBean;
	}

}
