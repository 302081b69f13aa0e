/*
 * Builds one metadata XML file for an archive job: it writes a GLOBAL header, exports rows from
 * many repository tables into a METADATA section, then lists the files in the job directory under
 * a TRANSACTION_DATA table element for each entity table. createMetadataXml reads the size,
 * large-object, fetch-size and format settings from the definition's repository attributes, picks
 * an output stream bean, and hands that stream to the copy DAO once per select statement. Each
 * statement label is turned into SQL by substituting job, definition, entity, repository, platform
 * or process ids for its "?" placeholders. The ilmMetadata DAO must be injected before
 * createMetadataXml runs, because it supplies the entity tables.
 */
package com.valmeto.fas.externalattachments;

import com.applimation.archive.dao.ArchiveDefnDAO;
import com.applimation.archive.dao.CopyTableDataToXmlFileDAO;
import com.applimation.archive.dao.impl.InsertIntoDestinationTableDAOImpl;
import com.applimation.archive.domain.impl.EntityTableBean;
import com.applimation.archive.file.ArchiveOutputStream;
import com.applimation.dao.PlatformDAO;
import com.applimation.domain.impl.DefinitionBean;
import com.applimation.domain.impl.PlatformBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.util.StringUtil;
import com.valmeto.fas.dao.ILMMetadataDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InsertIntoDestinationTableForDigitalRecordsDAOImpl extends InsertIntoDestinationTableDAOImpl
{
	/**
	 * Set through setIlmMetadata; createMetadataXml dereferences it to fetch the entity tables, so
	 * it must not be null by then.
	 */
	private ILMMetadataDAO ilmMetadata;
	
	public void createMetadataXml(	int jobId,
								String directory,
								String columnSeparator,
								String rowSeparator,
								DefinitionBean definitionBean,
								int entityId
							) throws Exception{
		PlatformDAO platformDao = (PlatformDAO) AMBeanFactory.get("platformDAO",getHomePlatformId());
		PlatformBean platformBean = platformDao.getPlatformDetails(definitionBean.getDestinationPlatformId());
		
		String selectStmt = "";
		String tableName = "";
		boolean compressFile = false;
		String isSupportSourceStructureSelected = null;
		// The SUPPORT_SOURCE_STRUCTURE attribute is optional; when absent the flag stays null and
		// no SCHEMA_NAME attributes are written later.
		if(definitionBean.getDestinationRepositoryAttribute("SUPPORT_SOURCE_STRUCTURE")!=null){
			isSupportSourceStructureSelected = definitionBean.getDestinationRepositoryAttribute("SUPPORT_SOURCE_STRUCTURE").getAttributeValue();

		}
		// MAX_FILE_SIZE is given in megabytes; a blank or null value keeps the 1 GB default.
		String strMaxFileSize = definitionBean.getDestinationRepositoryAttribute("MAX_FILE_SIZE").getAttributeValue();
		long maxFileSize = 1073741824; //default is 1 GB.
		if (strMaxFileSize != null && strMaxFileSize.trim().length()>0)
			maxFileSize = (Long.parseLong(strMaxFileSize)) * 1024 * 1024; //Converting from MB to bytes.            
		String strExternalLargeObjects = definitionBean.getDestinationRepositoryAttribute("EXTERNAL_LARGE_OBJECTS").getAttributeValue();
		boolean externalLargeObjects = false;
		// Only an exact, case-sensitive "Y" turns on external large objects.
		if ("Y".equals(strExternalLargeObjects))
			externalLargeObjects = true;
		String fetchSizeValue = definitionBean.getSourceRepositoryAttribute("FETCH_SIZE").getAttributeValue();
		String fileOutputFormat = definitionBean.getDestinationRepositoryAttribute("OUTPUT_FILE_FORMAT").getAttributeValue();
		int definitionId = definitionBean.getId();
		CopyTableDataToXmlFileDAO copyTableToXmlFileDAO = (CopyTableDataToXmlFileDAO)  AMBeanFactory.get("copyTableDataToXmlFileDAO",getHomePlatformId());
		copyTableToXmlFileDAO.setCompressFile(compressFile);
		// Any earlier metadata file for this job is deleted first, so each run starts a fresh
		// file.
		copyTableToXmlFileDAO.deleteMetadataFile(jobId, directory);
		String fileName = copyTableToXmlFileDAO.getMetadataFileName(jobId);
		String path = "";
		copyTableToXmlFileDAO.setFileType("metadata");
		// Avoids doubling the separator: "/out/" and "/out" both give "/out/" followed by the
		// metadata file name.
		if (directory.endsWith(File.separator))
			path = directory + fileName;
		else
			path = directory + File.separator + fileName;
		
		ArchiveOutputStream fileOs = null;
		// The alternative stream bean is used only when the destination platform is named
		// EXTERNAL_STORAGE and its STORAGE_TYPE attribute matches the second value; every other
		// case uses the default archive stream.
		if ("EXTERNAL_STORAGE".equalsIgnoreCase(platformBean.getPlatformName()) && "EMC_XDB".equalsIgnoreCase(definitionBean.getDestinationRepositoryAttribute("STORAGE_TYPE").getAttributeValue())) {
			fileOs = (ArchiveOutputStream) AMBeanFactory.get("infaXdbOutputStream");
		} else		
			fileOs = (ArchiveOutputStream) AMBeanFactory.get("archiveOutputStream");

		// Called outside the try block, so if initialisation throws, the finally clause does not
		// close the stream.
		fileOs.initializeOutputStream(new File(path), null, null);	
		try{
			if(compressFile){
				fileOs.setCompress(true);
			}
			// The declared encoding is the JVM's file.encoding property.
			fileOs.write("<?xml version=\"1.0\" encoding=\""+System.getProperty("file.encoding")+"\"?>");
			fileOs.writeNewLine();
			fileOs.write(CopyTableDataToXmlFileDAO.XML_FILE_CONTINUE_TAGS[0]);
			// Only the first continue tag is registered here; the closing three are swapped in
			// once the METADATA section is finished.
			fileOs.setFileContinueTags(new String[]{CopyTableDataToXmlFileDAO.XML_FILE_CONTINUE_TAGS[0],null,null,null});
			fileOs.writeNewLine();
			fileOs.write("<XML_ARCHIVE>");
			fileOs.writeNewLine();

			// A null output format is treated like BCP, so the full separator block is written;
			// any other format gets a GLOBAL element holding only the date format.
			if("BCP".equalsIgnoreCase(fileOutputFormat) || fileOutputFormat==null){
				fileOs.write("<GLOBAL>");
				fileOs.writeNewLine();
				fileOs.write("<DATE_FORMAT>yyyy-MM-dd-HH.mm.ss.SSS</DATE_FORMAT>");                            
				fileOs.writeNewLine();
				boolean invalidColumnSeparator = false;
				boolean invalidRowSeparator = false;
				//We want to use supplied column Separator and Row Separator, if we at all supply it in the Job Script
				if(columnSeparator!=null && !"".equalsIgnoreCase(columnSeparator)){
					// Every entry of the inherited INVALID_SEPARATORS list is checked, and a
					// single match is enough to reject the separator.
					for(String invalidStr : INVALID_SEPARATORS){
						if(columnSeparator.contains(invalidStr)){
							invalidColumnSeparator = true;
						}
					}
					if(invalidColumnSeparator){
						throw new Exception("The column separator contains an invalid character or space.");
					}
					// Trimming happens only after validation, so the check sees the separator
					// exactly as supplied.
					columnSeparator = columnSeparator.trim();
				}
				// Drop the first literal "\n" sequence from the separator
				if(columnSeparator!=null && columnSeparator.indexOf("\\n")!=-1){
					// For example the literal text "|\n|" becomes "||"; only the first
					// two-character backslash-n sequence is removed.
					columnSeparator = columnSeparator.substring(0, columnSeparator.indexOf("\\n")) + columnSeparator.substring(columnSeparator.indexOf("\\n") + 2);
				}
				// The default applies when no separator was supplied, and also when removing "\n"
				// leaves nothing, as with an input of exactly "\n".
				if(columnSeparator==null || "".equalsIgnoreCase(columnSeparator)){
					columnSeparator = "#@%";
				}
				// CDATA keeps separator characters such as "<" or "&" from breaking the XML.
				fileOs.write("<INFORMIA_BCP_COLUMN_SEPARATOR><![CDATA[" + columnSeparator + "]]>" + "</" + "INFORMIA_BCP_COLUMN_SEPARATOR" + ">"); 
				fileOs.writeNewLine();
				//To append all the Clobs,Blobs,Longs suffixes and prefixes
				fileOs.write("<INFORMIA_BCP_COLUMN_SUFFIX><![CDATA[" + System.getProperty("informia.bcp.columnSuffix") + "]]>" + "</" + "INFORMIA_BCP_COLUMN_SUFFIX" + ">");
				fileOs.writeNewLine();
				fileOs.write("<INFORMIA_BCP_COLUMN_PREFIX><![CDATA[" + System.getProperty("informia.bcp.columnPrefix") + "]]>" + "</" + "INFORMIA_BCP_COLUMN_PREFIX" + ">");
				fileOs.writeNewLine();
				// Row separators get the same validation, trimming, "\n" removal and default as
				// column separators, with "%#%#" as the default.
				if(rowSeparator!=null && !"".equalsIgnoreCase(rowSeparator)){
					for(String invalidStr : INVALID_SEPARATORS){
						if(rowSeparator.contains(invalidStr)){
							invalidRowSeparator = true;
						}
					}
					if(invalidRowSeparator){
						throw new Exception("The row separator contains an invalid character or space.");
					}
					rowSeparator = rowSeparator.trim();
				}
				if(rowSeparator!=null && rowSeparator.indexOf("\\n")!=-1){
					rowSeparator = rowSeparator.substring(0, rowSeparator.indexOf("\\n")) + rowSeparator.substring(rowSeparator.indexOf("\\n") + 2);
				}
				if(rowSeparator==null || "".equalsIgnoreCase(rowSeparator)){
					rowSeparator = "%#%#";
				}
				fileOs.write("<INFORMIA_BCP_ROW_SEPARATOR><![CDATA[" + rowSeparator + "]]>" + "</" + "INFORMIA_BCP_ROW_SEPARATOR" + ">");
				fileOs.writeNewLine();                          
				fileOs.write("</GLOBAL>");
				fileOs.writeNewLine();
			} else {
				fileOs.write("<GLOBAL><DATE_FORMAT>yyyy-MM-dd-HH.mm.ss.SSS</DATE_FORMAT></GLOBAL>");
				fileOs.writeNewLine();
			}
			fileOs.write("<METADATA>");
			fileOs.writeNewLine();
			
			// Each group of labels is keyed by the id its SQL needs, and each label names one
			// repository table between the fixed prefix and "#SELECT".
			String[] defnIdStatementLabels = {
					"ARCHIVE#META_DATA_EXPORT#AM_DATA_REPOSITORY#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_DATA_REP_DEFN_ATTR_VALUES#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_DEFN#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_DEFN_STEPS#SELECT"
			};
			String[] jobIdStatementLabels = {
					"ARCHIVE#META_DATA_EXPORT#AM_JOBS#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_JOB_STEPS#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_JOB_STEP_PARAMS#SELECT",
					"ARCHIVE#META_DATA_EXPORT#XA_JOB_POLICY#SELECT",
					"ARCHIVE#META_DATA_EXPORT#XA_POLICY#SELECT",
					"ARCHIVE#META_DATA_EXPORT#XA_POLICY_ROLE#SELECT"
			};
			String[] entityIdStatementLabels = {
					"ARCHIVE#META_DATA_EXPORT#AM_META_CONSTRAINTS#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_META_TABLES#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_META_CONS_COLUMNS#SELECT",
					"ARCHIVE#META_DATA_EXPORT#XA_ENTITIES#SELECT",
					"ARCHIVE#META_DATA_EXPORT#XA_ENTITY_PARAMS#SELECT",
					"ARCHIVE#META_DATA_EXPORT#XA_ENTITY_TABLES#SELECT",
					"ARCHIVE#META_DATA_EXPORT#XA_INTERIMS#SELECT",
					"ARCHIVE#META_DATA_EXPORT#XA_INTERIM_COLUMNS#SELECT",
					"ARCHIVE#META_DATA_EXPORT#XA_INTERIM_DEFAULT_COLUMNS#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_META_COLUMNS#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_META_SCHEMAS#SELECT",
					"ARCHIVE#META_DATA_EXPORT#XA_ENTITY_REF_TABLES#SELECT",
					"ARCHIVE#META_DATA_EXPORT#XA_ENTITY_CONSTRAINTS#SELECT",
					"ARCHIVE#META_DATA_EXPORT#XA_ENTITY_TABLE_EXT_COLS#SELECT",
					"ARCHIVE#META_DATA_EXPORT#XA_ENTITY_TABLE_EXT_COL_PAR#SELECT",
					"ARCHIVE#META_DATA_EXPORT#XA_ENTITY_APP_VIEW_MAPPING#SELECT",
					"ARCHIVE#META_DATA_EXPORT#XA_ENTITY_STEPS#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_PRODUCT_FAMILY_VERSIONS#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_PRODUCT_FAMILY#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_META_APPLICATIONS#SELECT",
					"ARCHIVE#META_DATA_EXPORT#XA_ENTITY_DRIVING_TABLES_EXT#SELECT"
			};
			String[] defnEntityStatementLabels = {
					"ARCHIVE#META_DATA_EXPORT#XA_DEFN_ENTITY#SELECT",
					"ARCHIVE#META_DATA_EXPORT#XA_DEFN_ENTITY_PARAM_VALUES#SELECT",
					"ARCHIVE#META_DATA_EXPORT#XA_ENTITY_POLICY#SELECT",
					"ARCHIVE#META_DATA_EXPORT#XA_DEFN_RETIRE_ATTR#SELECT"
			};
			String[] platformIdStatementLabels = {
					"ARCHIVE#META_DATA_EXPORT#AM_DATA_REP_MAP#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_DATA_REP_MAP_DETAIL#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_DATA_REP_ATTR_PLATFORM#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_DATA_REP_USAGE#SELECT"
			};
			String[] noArgsStatementLabel = {
					"ARCHIVE#META_DATA_EXPORT#AM_PLATFORMS#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_LOOKUPS#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_OPERATORS#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_ROLES#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_DATA_REP_ATTR_VALUES#SELECT",
					"ARCHIVE#META_DATA_EXPORT#AM_DATA_REP_ATTR#SELECT"	
			};
			String[] repIdStatementLabels = {
					"ARCHIVE#META_DATA_EXPORT#AM_REP_TABLE_COLUMNS#SELECT"	
			};
			
			String[] processIdStatementLabels = {
					"ARCHIVE#META_DATA_EXPORT#AM_PROCESS#SELECT"
			};
			
			ArchiveDefnDAO archiveDefnDAO = (ArchiveDefnDAO) AMBeanFactory.get("archiveDefnDAO", getHomePlatformId());			
			// The source repository id is used only by the repository-column statement.
			int srcRepId = definitionBean.getSourceRepositoryId();

			for (String statement : defnIdStatementLabels) {
				selectStmt = StringUtil.replaceAll(getAmJdbcTemplate().getStatement(statement,getHomePlatformId()),"?", ""+ definitionId);
				// Removing the prefix and suffix gives the table name, for example
				// "ARCHIVE#META_DATA_EXPORT#AM_DEFN#SELECT" becomes "AM_DEFN".
				tableName = statement.replaceAll("ARCHIVE#META_DATA_EXPORT#", "");
				tableName = tableName.replaceAll("#SELECT", "");
				// Every export call appends to the same open stream and path, with the same size
				// limit, large-object flag and fetch size.
				copyTableToXmlFileDAO.copyTableDataToXMLFile(path, fileOs, null, tableName, "", maxFileSize, externalLargeObjects, selectStmt, jobId,fetchSizeValue, 0, getAmJdbcTemplate(), null,definitionBean);
			}

			for (String statement : jobIdStatementLabels) { 
				// replaceAll puts the job id into every "?" of the statement.
				selectStmt = StringUtil.replaceAll(getAmJdbcTemplate().getStatement(statement, getHomePlatformId()),"?", "" + jobId);
				tableName = statement.replaceAll("ARCHIVE#META_DATA_EXPORT#", "");
				tableName = tableName.replaceAll("#SELECT", "");
				copyTableToXmlFileDAO.copyTableDataToXMLFile(path, fileOs, null, tableName, "", maxFileSize, externalLargeObjects, selectStmt, jobId,fetchSizeValue, 0, getAmJdbcTemplate(), null,definitionBean);
			}

			for (String statement : entityIdStatementLabels) {
				// Every placeholder receives the entity id.
				selectStmt = StringUtil.replaceAll(getAmJdbcTemplate().getStatement(statement, getHomePlatformId()), "?", "" + entityId);
				tableName = statement.replaceAll("ARCHIVE#META_DATA_EXPORT#", "");
				tableName = tableName.replaceAll("#SELECT", "");
				copyTableToXmlFileDAO.copyTableDataToXMLFile(path, fileOs, null, tableName, "", maxFileSize, externalLargeObjects, selectStmt, jobId,fetchSizeValue, 0, getAmJdbcTemplate(), null,definitionBean);
			}

			for (String statement : defnEntityStatementLabels) {
				// Two ordered placeholders: the first "?" gets the definition id and the next gets
				// the entity id, so with definition 12 and entity 7 the SQL reads "...12...7...".
				selectStmt = StringUtil.replaceFirst(getAmJdbcTemplate().getStatement(statement, getHomePlatformId()), "?", "" + definitionId);
				selectStmt = StringUtil.replaceFirst(selectStmt, "?", "" + entityId);
				tableName = statement.replaceAll("ARCHIVE#META_DATA_EXPORT#", "");
				tableName = tableName.replaceAll("#SELECT", "");
				copyTableToXmlFileDAO.copyTableDataToXMLFile(path, fileOs, null, tableName, "", maxFileSize, externalLargeObjects, selectStmt, jobId,fetchSizeValue, 0, getAmJdbcTemplate(), null,definitionBean);
			}

			for (String statement : repIdStatementLabels) {
				// The first "?" takes the source repository id and every remaining "?" takes the
				// entity id.
				selectStmt = StringUtil.replaceFirst(getAmJdbcTemplate().getStatement(statement, getHomePlatformId()), "?", "" + srcRepId);
				selectStmt = StringUtil.replaceAll(selectStmt, "?", "" + entityId);
				tableName = statement.replaceAll("ARCHIVE#META_DATA_EXPORT#", "");
				tableName = tableName.replaceAll("#SELECT", "");
				copyTableToXmlFileDAO.copyTableDataToXMLFile(path, fileOs, null, tableName, "", maxFileSize, externalLargeObjects, selectStmt, jobId,fetchSizeValue, 0, getAmJdbcTemplate(), null,definitionBean);
			}
			
			for (String statement : platformIdStatementLabels) {
				// The first "?" takes the destination platform id and every later one the source
				// platform id.
				selectStmt = StringUtil.replaceFirst(getAmJdbcTemplate().getStatement(statement, getHomePlatformId()), "?", "" + definitionBean.getDestinationPlatformId());
				selectStmt = StringUtil.replaceAll(selectStmt, "?", "" + definitionBean.getSourcePlatformId());
				tableName = statement.replaceAll("ARCHIVE#META_DATA_EXPORT#", "");
				tableName = tableName.replaceAll("#SELECT", "");
				copyTableToXmlFileDAO.copyTableDataToXMLFile(path, fileOs, null, tableName, "", maxFileSize, externalLargeObjects, selectStmt, jobId,fetchSizeValue, 0, getAmJdbcTemplate(), null,definitionBean);
			}
			
			// These statements are used exactly as stored, with no substitution.
			for (String statement : noArgsStatementLabel) {
				selectStmt = getAmJdbcTemplate().getStatement(statement, getHomePlatformId());
				tableName = statement.replaceAll("ARCHIVE#META_DATA_EXPORT#", "");
				tableName = tableName.replaceAll("#SELECT", "");
				copyTableToXmlFileDAO.copyTableDataToXMLFile(path, fileOs, null, tableName, "", maxFileSize, externalLargeObjects, selectStmt, jobId,fetchSizeValue, 0, getAmJdbcTemplate(), null,definitionBean);
			}
			
			for (String statement : processIdStatementLabels) {
				// Only the first "?" is replaced, with the definition's process id.
				selectStmt = StringUtil.replaceFirst(getAmJdbcTemplate().getStatement(statement, getHomePlatformId()), "?", "" + definitionBean.getProcessId());
				tableName = statement.replaceAll("ARCHIVE#META_DATA_EXPORT#", "");
				tableName = tableName.replaceAll("#SELECT", "");
				copyTableToXmlFileDAO.copyTableDataToXMLFile(path, fileOs, null, tableName, "", maxFileSize, externalLargeObjects, selectStmt, jobId,fetchSizeValue, 0, getAmJdbcTemplate(), null,definitionBean);
			}
			
			// The opening tag is cleared and the three closing tags are set now that the metadata
			// export is done.
			fileOs.setFileContinueTags(new String[]{null,CopyTableDataToXmlFileDAO.XML_FILE_CONTINUE_TAGS[1],CopyTableDataToXmlFileDAO.XML_FILE_CONTINUE_TAGS[2],CopyTableDataToXmlFileDAO.XML_FILE_CONTINUE_TAGS[3]});
			fileOs.writeNewLine();
			fileOs.write("</METADATA>");
			fileOs.writeNewLine();
			//Now we write the TRANSACTION tables
			fileOs.write("<TRANSACTION_DATA>");
			fileOs.writeNewLine();
			
			// Each entity table gets its own TABLE element, and every one of them lists the same
			// set of directory files.
			List<EntityTableBean> lstEntityTable = ilmMetadata.getEntityTables(entityId);
			for(EntityTableBean bean:lstEntityTable){
				String schemaName = bean.getSchema();
				// SCHEMA_NAME is added only when the schema is known, source structure support is
				// "Y" in any case, and the table is not AM_ATTACHMENTS.
				if(schemaName!=null && "Y".equalsIgnoreCase(isSupportSourceStructureSelected)&& !"AM_ATTACHMENTS".equalsIgnoreCase(bean.getName()) )
					
					fileOs.write("<TABLE NAME=\"" + bean.getName() + "\""+" "+"SCHEMA_NAME=\""+schemaName+"\">" );
				else
					fileOs.write("<TABLE NAME=\"" + bean.getName() + "\">" );
				fileOs.writeNewLine();
				
				
				
				// The directory is re-listed for every table, so files written in the meantime
				// also show up.
				List<String> allFilesExceptXML = getAllFiles(directory);
				for (String name : allFilesExceptXML) {
					// Marker files ending in ".complete" are left out of the listing.
					if(!name.endsWith(".complete")){
						// "&" is escaped first; otherwise the "&" inside "&lt;" and "&gt;" would
						// itself be escaped again.
						fileOs.write("<FILENAME>" + name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</FILENAME>");
						fileOs.writeNewLine();
						}
					
					}
				
				fileOs.write("</TABLE>");
				fileOs.writeNewLine();
			}
			fileOs.write("</TRANSACTION_DATA>");
			fileOs.writeNewLine();
			fileOs.write("</XML_ARCHIVE>");
			fileOs.writeNewLine();
			
		}finally{
			// Closing in finally ends the file even when a separator check or an export throws.
			if(fileOs!=null)
				fileOs.close();
		}
	}
	
	/**
	 * Returns the bare names of entries in the directory at path, or in its parent when path is a
	 * regular file, leaving out names ending in XML.
	 */
	public List< String> getAllFiles(String path){
		File newFile = new File(path);
		File dirPath = null;
		ArrayList<String>  files = new ArrayList<String>();
		if(newFile.isFile()){
			dirPath = new File(newFile.getParent());
			}
	    else{
		dirPath = newFile;
		}
		String[] fileNames = dirPath.list();
		for(String fileName : fileNames){
			// The test is on the upper-cased name, so "data.bcp" and "a.pdf" are kept while
			// "meta.xml" and "dataxml" are dropped.
			if(!fileName.toUpperCase().endsWith("XML")||((fileName.toUpperCase().endsWith(".BCP"))))
				files.add(fileName);
		}
		return files;
		
		}
        public ILMMetadataDAO getIlmMetadata() {
                return ilmMetadata;
        }

        public void setIlmMetadata(ILMMetadataDAO ilmMetadata) {
                this.ilmMetadata = ilmMetadata;
        }
}
