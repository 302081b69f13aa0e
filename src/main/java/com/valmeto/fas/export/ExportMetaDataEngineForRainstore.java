/*
 * Runs the parent's export with each tableList name prefixed by the quoted "dbo" schema, after
 * copying this subclass's platform id into the parent.
 */
package com.valmeto.fas.export;

import java.io.OutputStream;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExportMetaDataEngineForRainstore extends ExportMetaDataEngine
{
	public static final  String BEAN_NAME="exportMetaDataForFlatFile";
	private String schema="dbo";
	private static final Log logger=LogFactory.getLog(ExportMetaDataEngineForRainstore.class);
	
	
	 /**
	  * This field shadows the parent's private one, and the overridden accessors below read and
	  * set only this copy.
	  */
	 private int homePlatformId;
	@Override
	public int getHomePlatformId() {
			return homePlatformId;
		}

	@Override
	public void setHomePlatformId(int homePlatformId) {
			this.homePlatformId = homePlatformId;
		}
	
	
	@Override
	public void exportMetData(int entityId,OutputStream os ,Set<Integer> jobIdLIst,int repId) throws Exception
	{
		// Prefixes on every call, e.g. XA_ENTITIES becomes "dbo".XA_ENTITIES; the job-id path in
		// the parent strips the prefix after each query.
		for(int i=0;i<tableList.length;i++){
			// prefix each table in the super-class tableList[] with the quoted schema: "schema".table
			tableList[i]="\""+schema+"\""+"."+tableList[i];
		}
		
		logger.debug("--------------------------------Table list is----------------------------- ");
		for(String table:tableList){
			logger.debug(table);
		}
		// The parent's export reads its own private field, not this getter, so the value must be
		// copied up before delegating.
		super.setHomePlatformId(homePlatformId);
		super.exportMetData(entityId, os, jobIdLIst, repId);
	}
	
}
