/*
 * Adjusts the inherited metadata export for a schema-qualified database. Before delegating to the
 * parent export, it reads the repository's SM_ARCHIVE_NAME attribute through the repository DAO.
 * It then rewrites each entry of the inherited table list with the "dbo" schema prefix and logs
 * the result.
 */
package com.valmeto.fas.export;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.factory.AMBeanFactory;

import java.io.OutputStream;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExportMetaDataEngineForSand extends ExportMetaDataEngine {
    
	public static final String BEAN_NAME = "exportMetaDataForFas";
	private String schema = "dbo";
	private static final Log logger = LogFactory
			.getLog(ExportMetaDataEngineForSand.class);
	
	@Override
	public void exportMetData(int entityId, OutputStream os, Set<Integer> jobIdLIst,int repId) throws Exception {
		// The archive lookup runs first, so a failed lookup aborts the export before any table
		// name is touched.
		getArchiveName(Integer.toString(repId));
		// First prefix every table in the list with the schema
		for (int i = 0; i < tableList.length; i++) {
			// Each name becomes the quoted schema, a dot, then the name: ORDERS turns into
			// "dbo".ORDERS. The array is changed in place, so the parent export reads the
			// qualified names.
			tableList[i] = "\"" + schema + "\"" + "." + tableList[i];
		}
		logger.debug("--------------------------------Table list is----------------------------- ");
		for (String table : tableList) {
			logger.debug(table);
		}
		super.exportMetData(entityId, os,jobIdLIst,repId);

	}
	
	private String getArchiveName(String repositoryId) throws Exception{
		String archiveName = null;
		/** Get the Archive name for the repository **/
		try {
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory
					.get("dataRepositoryDAO");

			RepositoryAttributeBean repositoryAttributeBean = dataRepositoryDAO
					.getRepositoryAttributeValue("SM_ARCHIVE_NAME", Integer
							.parseInt(repositoryId));
			archiveName = repositoryAttributeBean.getAttributeValue();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// The attribute value is returned upper-cased, e.g. arch1 becomes ARCH1.
		return archiveName.toUpperCase();
	}


}
