/*
 * Produces the legal hold records report for one entity. It first resolves the target repository's
 * definition, then fetches a metadata DAO and a legal hold DAO for that repository's own platform.
 * The entity's driving table supplies the columns to display, and the legal hold DAO writes the
 * report to the caller's OutputStream.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.web.reports.ReportsManager;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.LegalHoldDAO;
import com.valmeto.fas.dao.LegalHoldReportDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;

import java.io.OutputStream;
import java.util.List;

public class LegalHoldReportDAOImpl implements LegalHoldReportDAO {

	private AMJdbcTemplate amJdbcTemplate;
	private ReportsManager reportsManager; 
	/**
	 * Defaults to 1 instead of 0; it is used only to look up the repository DAO.
	 */
	private int homePlatformId=1;
	private String viewLegalHoldRecordsReport;
	
	
	
	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}



	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}



	public ReportsManager getReportsManager() {
		return reportsManager;
	}



	public void setReportsManager(ReportsManager reportsManager) {
		this.reportsManager = reportsManager;
	}



	public int getHomePlatformId() {
		return homePlatformId;
	}



	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	

	

	public String getViewLegalHoldRecordsReport() {
		return viewLegalHoldRecordsReport;
	}



	public void setViewLegalHoldRecordsReport(String viewLegalHoldRecordsReport) {
		this.viewLegalHoldRecordsReport = viewLegalHoldRecordsReport;
	}



	

	@Override
	public void generateLegalHoldRecordsReport(int targetRepId,
			int entityId, String entityName, int userId,String legalHoldName,OutputStream os) throws Exception {
		
		
		
		// The repository DAO comes from the home platform, while both DAOs below use the platform
		// id stored in the repository definition, so metadata and records are read on the target
		// repository's platform.
		DataRepositoryDAO dataRepositoryDao = (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO", getHomePlatformId());
		DataRepositoryDefBean targetRepositoryDefinition=dataRepositoryDao.getRepositoryDetails(targetRepId);
		//FAS_entity_driving_table
		ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO)AMBeanFactory.get("ILMMetadataDAO",targetRepositoryDefinition.getPlatformId());
		TableBean entityDrivingTable = ilmMetadataDAO.getEntityDrivingTableBean(targetRepId, entityId, userId, false, true);
		// The driving table's column list becomes the display columns passed to the report
		// generator.
		List<ColumnBean> displayColumnList = entityDrivingTable.getColumnList();
	
		
		LegalHoldDAO legalHoldDAO = (LegalHoldDAO)AMBeanFactory.get("legalHoldDAO",targetRepositoryDefinition.getPlatformId());
		legalHoldDAO.generateLegalHoldRecordsReport(entityId, entityName, displayColumnList, userId, legalHoldName, targetRepositoryDefinition, os);
		
	}

	
	
	
}
