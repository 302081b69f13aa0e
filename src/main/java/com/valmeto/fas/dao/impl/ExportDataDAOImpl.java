/*
 * Writes either a single table's result set or a whole repository's tables to an output stream in
 * a format chosen by type. PDF and XML, matched ignoring case, go to their own utilities, and
 * every other type string goes to the Jasper-based exporter. Both methods return true on success
 * and rethrow any exception unchanged.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.domain.impl.DataRepositoryDefBean;
import com.valmeto.fas.dao.ExportDataDAO;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.export.util.JasperUtil;
import com.valmeto.fas.export.util.PdfUtil;
import com.valmeto.fas.export.util.XMLUtil;

import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Properties;

/**
 * An implementation of the {@link ExportDataDAO} interface.
 */
public class ExportDataDAOImpl  implements ExportDataDAO {
	
	@Override
	public boolean export(TableBean tableBean, ResultSet resultSet, int userId, OutputStream exportDataOutputStrem, String exportType,Properties props,int platformId) throws Exception {

		try{
		if("PDF".equalsIgnoreCase(exportType)){
			PdfUtil.export(tableBean.getColumnList(), resultSet, exportDataOutputStrem,props);
		}else if("XML".equalsIgnoreCase(exportType)){
			XMLUtil.export(tableBean, resultSet,exportDataOutputStrem,props,platformId);
		}else{
			// Any other type, including null, reaches JasperUtil with the type string passed
			// through as given.
			JasperUtil.export(tableBean.getColumnList(), resultSet, exportDataOutputStrem, exportType,props);
		}
		return true;
		}catch(Exception e){
			throw e;			
		}		
				
	}

	@Override
	public boolean export(DataRepositoryDefBean repositoryBean,
			Map<TableBean, String> tableSelectQueryMap,
			OutputStream exportDataOutputStrem, Properties props)
			throws Exception {
		try{
			// Here the platform id is taken from the repository bean rather than from a parameter.
			XMLUtil.export(repositoryBean, tableSelectQueryMap,exportDataOutputStrem,props,repositoryBean.getPlatformId());
			return true;
		}catch(Exception e){
			throw e;			
		}
	}

}
