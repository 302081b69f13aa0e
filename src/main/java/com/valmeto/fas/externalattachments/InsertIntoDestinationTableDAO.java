/*
 * Declares the data-access operations that copy entity tables and interim tables into a
 * destination repository, build metadata XML for a definition, copy XSL between repositories and
 * look up interim tables by definition id.
 */
package com.valmeto.fas.externalattachments;

import com.applimation.archive.domain.impl.EntityRefTableBean;
import com.applimation.archive.domain.impl.EntityStepBean;
import com.applimation.archive.domain.impl.EntityTableBean;
import com.applimation.dao.DBUtilsDAO;
import com.applimation.domain.impl.DefinitionBean;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

public interface InsertIntoDestinationTableDAO {
	
	public static final String BEAN_NAME = "insertIntoDestinationTableDAO";
 /**
  * The '#'-separated string constants are identifiers declared for implementations to use.
  * BEAN_NAME is a bean name.
  */
 public static final String GET_XSL_VIEW_FILE_NAMES = "ARCHIVE#GET_XSL_VIEW_FILENAMES_FOR_ENTITY";
 
 public static final String GET_DEFN_ID_FOR_JOB_ID = "ARCHIVE#GET_DEFN_ID_FOR_JOB_ID#SELECT";
 
 public static final String GET_INTERIMTABLES_FOR_DEFN_ID = "ARCHIVE#GET_INTERIMTABLE_NAME_FOR_DEFN#SELECT";
 
	
	/**
	 * The truncate and rollback flags and the bcpFileId are passed through as given; whatever they
	 * do depends on the implementation.
	 */
	void copyTableToDestination(int jobId, int destRepId,EntityTableBean table, int destPlatformId, String bcpFileId, DefinitionBean defintion, boolean truncate, boolean rollback,EntityRefTableBean entityRefTable) throws Exception;
	void copyInterimTableToDestination(int jobId, int destRepId,EntityStepBean entityStepBean, DefinitionBean defintion, boolean truncate,EntityTableBean entityTable) throws Exception;
	void createMetadataXml(int repId,DefinitionBean defintion,int srcRepId)throws Exception;
	void copyXSL(int srcRep, int destRep, int defnId)throws Exception;
	public List<String> getInterimTablesForDefnId(int defnId);
	/**
	 * Receives its JdbcTemplate and DBUtilsDAO from the caller instead of holding them.
	 */
	public void populateTempIntrimTable(int jobId, JdbcTemplate archiveJdbcTemplate, String interimTable, DefinitionBean defintion,
			DBUtilsDAO platformAPI,
			String tempTableName,
			String tableName) throws Exception;
	

}
