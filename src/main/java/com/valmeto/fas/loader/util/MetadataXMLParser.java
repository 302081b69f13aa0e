/*
 * Abstract SAX handler that defines what the loader reads from a job's metadata: the DDL file,
 * delimiters, retention and policy settings, top table, schemas and per-table BCP files.
 * Subclasses supply the parsing. The few methods with bodies return null or do nothing, so a
 * subclass overrides only what it needs.
 */
package com.valmeto.fas.loader.util;

import com.valmeto.fas.constants.FASConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xml.sax.helpers.DefaultHandler;

public abstract class MetadataXMLParser extends DefaultHandler implements FASConstants {
	/**
	 * Bean name for the parser; it is an instance field, so it is read from an object rather than
	 * from the class.
	 */
	public String BEAN_NAME = "mdXMLParser";

	public abstract File getMetadataDdl(File jobDir) throws Exception;

	public abstract String[] getTransactionDelimiters(File jobDir) throws Exception;	

	/**
	 * By default there are no metadata delimiters, and null is returned.
	 */
	public String[] getMetadataDelimiters(File jobDir) throws Exception {
		return null;
	}

	public abstract boolean isPolicyBasedRun(File trnsmittedXmlfile) throws Exception;

	public abstract String getTopTable(File trnsmittedXmlfile) throws Exception;

	public abstract boolean isRecordLevelRetention(File trnsmittedXmlfile) throws Exception;

	public abstract String getRetentionSchedule(File trnsmittedXmlfile) throws Exception;

	public abstract HashMap<String, HashMap<String, ArrayList<String>>> parseMetadataXml(Integer jobId,
			Integer stepId, File trnsmittedXmlfile, File mtaDir, HashMap<String, String> metaTableIdTableNames)
			throws Exception;

	public void setArchieFolder(String archieFolder) {
	}

	public void setSctDir(String sctDir) {
	}

	public ArrayList<String>  getTables() {
		return null;
	}

	public abstract HashMap<String, ArrayList<String>> getTransactionTableBcpFiles(File mtaDir)
			throws Exception;

	public abstract Set<String>  getSchemaSet();

	public abstract String getEntityPolicyId(File mtaFile) throws Exception;

	public abstract HashMap<String, String> getMetaTableIdTableNames();

	public abstract Map<String, String> getTableSchemaMap();

	public abstract void setMetaTableIdTableNames(HashMap<String, String> metaTableIdTableNames);

	public abstract void serializeData(Object data, String fileName);


}
