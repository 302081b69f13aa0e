/*
 * Checks that every table of an entity already exists in the target repository and fails on the
 * first one that does not. It reads the repository and entity ids, finds the target's platform,
 * and decides whether the entity's tables span several schemas. Each table is then looked up
 * either in its own mapped schema or in the schema named by the repository's APPS_USERNAME
 * attribute.
 */
package com.valmeto.fas.services.impl;

import com.applimation.archive.dao.ArchiveMetadataDAO;
import com.applimation.archive.domain.impl.EntityTableBean;
import com.applimation.dao.DBUtilsDAO;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.JdbcTemplateFactory;
import com.applimation.services.Service;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public class ValidateDestinationServiceImpl implements Service {

    public static String PARAM_DEST_REPOSITORY_ID="DEST_REPOSITORY_ID";
    public static String PARAM_ENTITY_ID="ENTITY_ID";

	@Override
	public void setAMHome(DbDataRepositoryBean homeBean) {
	}

	@Override
	public void execute(Integer jobId, Integer jobStepId,
			Map<String, Object> args) throws Exception {
		// Both arguments must be String values; a missing repository id makes parseInt fail with
		// NumberFormatException.
		int targetRepoId = Integer.parseInt((String) args
				.get(PARAM_DEST_REPOSITORY_ID));
		String entityId = (String)args.get(PARAM_ENTITY_ID);

        ArchiveMetadataDAO archiveMetadataDAO = (ArchiveMetadataDAO) AMBeanFactory.get(
                "archiveMetadataDAO");
        DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");

        int targetPlatformId = dataRepositoryDAO.getPlatformIdOfRepository(targetRepoId);

        // The table-existence helper is taken for the target repository's platform, not the home
        // platform.
        DBUtilsDAO dbUtilsDAO = (DBUtilsDAO) AMBeanFactory.get("dbUtilsDAO",targetPlatformId);


        Map<String, String> tableSchemaMap = archiveMetadataDAO.getTableSchemaMap(Integer.valueOf(entityId));
        // Multi-schema entities are checked per table against tableSchemaMap; single-schema
        // entities are checked against the target's APPS_USERNAME schema.
        boolean isMuiltiSchemaEntity = RestoreDataServiceImpl.isMultiSchemaEntity(tableSchemaMap, RestoreDataServiceImpl.getRestoreTableNameList(Integer.parseInt(entityId)));

        JdbcTemplate targetJdbcTemplate = JdbcTemplateFactory.getJdbcTemplateForApps(targetRepoId,
                1,	//int environmentType=1
                false);

        String targetAppsSchemaName = dataRepositoryDAO.getRepositoryAttributeValue("APPS_USERNAME",targetRepoId).getAttributeValue();

        List<EntityTableBean> entityTableList = archiveMetadataDAO.getEntityTables(Integer.parseInt(entityId));

        for(EntityTableBean entityTableBean :  entityTableList){
           String tableName = entityTableBean.getName();
           // For example, in a multi-schema entity a table mapped to schema HR is looked for as
           // HR.<table>; the exception message names the same schema that was checked.
           if(!dbUtilsDAO.doesTableExist(tableName, isMuiltiSchemaEntity? tableSchemaMap.get(tableName):targetAppsSchemaName, targetJdbcTemplate)){
               throw new Exception("Table " + (isMuiltiSchemaEntity? tableSchemaMap.get(tableName):targetAppsSchemaName) + "." + tableName
                       + " does not exist.");
           }
        }
	}

}
