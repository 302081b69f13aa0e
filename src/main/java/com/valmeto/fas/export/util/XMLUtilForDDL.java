/*
 * Reads an exported XML file and turns it into DDL pieces and delimited data files. The root holds
 * a METADATA section and a TRANSACTION_DATA section. Each section is made of table elements, each
 * table holds ROWS, and each row holds column elements that are told apart by their NAME
 * attribute. Each reading method parses the file again with the shared reader set-up and walks
 * root, section, table, row and column in that order. No state is kept between calls except the
 * logger, and a DocumentException is logged and rethrown wrapped in a RuntimeException.
 */
package com.valmeto.fas.export.util;

import com.applimation.domain.impl.ColumnBean;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XMLUtilForDDL {
		private static final Log logger = LogFactory.getLog(XMLUtilForDDL.class);
		/**
		 * Mode selectors for getTables: home tables are metadata rows whose
		 * PRODUCT_FAMILY_VERSION_ID is 0 or empty, transaction tables are rows with a non-zero ID,
		 * and the third mode takes every row.
		 */
		public static final int HOME_DDL_ONLY =0;
		public static final int TRAN_DDL_ONLY =1;
		public static final int HOME_AND_TRAN_DDL = 2;

		/**
		 * Creates a reader that does not resolve external entities or DTDs.
		 */
		private static SAXReader createReader()
		{
			SAXReader reader = new SAXReader();
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (SAXException e) {
				// If the parser rejects one of these features, the reader is still returned; any
				// setFeature calls that ran before the failing one stay applied.
				logger.warn("Could not disable external entities for SAXReader", e);
			}
			return reader;
		}

		public static List<String> getTables(String xmlFile,int tranDDL)
		{
			// Any value outside the three modes falls back to HOME_DDL_ONLY, so passing 5 behaves
			// like passing 0.
			if(  tranDDL!=HOME_DDL_ONLY && tranDDL!=TRAN_DDL_ONLY && tranDDL!=HOME_AND_TRAN_DDL  )
			{
				tranDDL=0;
			}
			File xml = new File(xmlFile);			
			List<String> tables = new ArrayList<String>();
			SAXReader reader = createReader();
			try {				
				
				// Convert the XML file to a document
				Document doc = reader.read(xml);
				
				//Get the root element of the XML file
				Element root = doc.getRootElement();
				
				//Get the Metadata Element
				Element metaData = root.element("METADATA");
				
				//Iterate over the metadata element by tables
				Iterator metaDataIterator = metaData.elementIterator();
				// Each child of METADATA is one exported metadata table, identified by its NAME
				// attribute; only the first METADATA element under the root is read.
				while(metaDataIterator.hasNext())
				{
					Element table = (Element)metaDataIterator.next();
					
					//Check Filter only for AM_META_TABLES
					if(table.attributeValue("NAME").equalsIgnoreCase("AM_META_TABLES"))
					{
						Element rowsEle = table.element("ROWS");
						//Iterate over the rows element
						for (Iterator rows = rowsEle.elementIterator(); rows.hasNext();) {
							Element row  = (Element) rows.next();
							// Reset for every row so that values from the previous row never carry
							// over when a column is absent.
							String metaTableName   = "";
							String pfvID="";								
							//Read the table name and product family version ID of the row
							for (Iterator columns = row.elementIterator(); columns.hasNext();) {
								Element column = (Element) columns.next();
								if(column.attributeValue("NAME").equalsIgnoreCase("META_TABLE_NAME")) {
									metaTableName = column.getText().trim();									
								}
								if(column.attributeValue("NAME").equalsIgnoreCase("PRODUCT_FAMILY_VERSION_ID")) {
									pfvID = column.getText().trim();
									//An empty version ID counts as a home table
									if(pfvID == null || pfvID.trim().length()==0)
										pfvID="0";
								}
							}
							// For example, pfvID "0" is kept in mode 0 and skipped in mode 1,
							// while "12" is the reverse. Mode 2 short-circuits past both parseInt
							// calls, so only modes 0 and 1 can throw NumberFormatException on a
							// non-numeric ID.
							if( (tranDDL==HOME_DDL_ONLY && Integer.parseInt(pfvID)==0 ) || (tranDDL==TRAN_DDL_ONLY && Integer.parseInt(pfvID)!=0) || (tranDDL==HOME_AND_TRAN_DDL) )
							{
								// Blank table names are dropped, and duplicates are kept in file
								// order.
								if(metaTableName!=null && metaTableName.trim().length()>0)
									tables.add(metaTableName);
							}
						}
					}

				}
				return tables;
			} catch (DocumentException e) {
				logger.error("DocumentException in XMLUtils.getTables()", e);
				throw new RuntimeException(e.fillInStackTrace());
			}
		}
	

		/**
		 * This method pick a table and return a list of columns for the table.
		 * @param tableName
		 * @param xmlFile
		 * @return
		 */
		public static List<ColumnBean> getcolumns(String tableName,String xmlFile){
			File xml = new File(xmlFile);
			List<ColumnBean> columnsList = new ArrayList<ColumnBean>();
			SAXReader reader = createReader();
			try {
				
				// Convert the XML file to a document
				Document doc = reader.read(xml);
				
				//Get the root element of the XML file
				Element root = doc.getRootElement();
				
				//Get the Metadata Element
				Element metaData = root.element("METADATA");
				
				//Iterate over the metadata element by tables
				Iterator metaDataIterator = metaData.elementIterator();
				while(metaDataIterator.hasNext())
				{
					Element table = (Element)metaDataIterator.next();
					
					//Check Filter only for AM_META_COLUMNS
					if(table.attributeValue("NAME").equalsIgnoreCase("AM_META_COLUMNS"))
					{

						Element rowsEle = table.element("ROWS");
						//Iterate over the rows element
						Iterator rows = rowsEle.elementIterator();
						// Each row is walked twice. The first pass only finds META_TABLE_NAME to
						// decide whether the row belongs to tableName; the second pass reads the
						// column details.
						while (rows.hasNext()) {
							Element row  = (Element) rows.next();
							Iterator columns = row.elementIterator();
							ColumnBean cb = new ColumnBean();
							String metaTableName   = "";
							//Get the table name of the row from AM_META_COLUMNS
							while (columns.hasNext()) {
								Element column = (Element) columns.next();
								if(column.attributeValue("NAME").equalsIgnoreCase("META_TABLE_NAME")) {
									metaTableName = column.getText().trim();									
								}
							}
							//Only rows of the passed in table are collected
							if(metaTableName.equals(tableName))
							{
								Iterator columns1 = row.elementIterator(); 
								String colName  = "";
								String colType  = "";
								int colLen   = 0;
								boolean nullable  = false;
								while (columns1.hasNext()) {
									Element column = (Element) columns1.next();
									// Names in this second pass are matched case-sensitively,
									// unlike the equalsIgnoreCase checks in the first pass.
									if(column.attributeValue("NAME").equals("META_COLUMN_NAME") )
										colName  = column.getTextTrim();
									if(column.attributeValue("NAME").equals("DATA_TYPE"))
										colType = column.getTextTrim();
									if(column.attributeValue("NAME").equals("DATA_LENGTH")){		
										String colText = column.getTextTrim();
										if(colText!=null && colText.trim().length()!=0)
										{
											// A fractional length is cut at the dot, so "22.0"
											// gives 22. Blank text gives 0, and non-numeric text
											// makes parseInt throw NumberFormatException.
											if(colText.indexOf(".")>-1)
											{
												colText = colText.substring(0, colText.indexOf("."));
												colLen  = Integer.parseInt(colText);
											}
											else
											{
												colLen  = Integer.parseInt(column.getTextTrim());
											}									
										}
										else
											colLen =0;
									}
									// Only the exact text "Y" marks a column nullable; "y", "N" or
									// an empty value all give false.
									if(column.attributeValue("NAME").equals("NULLABLE_FLAG"))
										nullable = column.getTextTrim().equals("Y");
								}								
								cb.setColumnName(colName);
								cb.setColumnType(colType);
								//Length for DATE,CLOB,BLOB should be NULL
								if(!( colType.equalsIgnoreCase("DATE") || colType.equalsIgnoreCase("BLOB") || colType.equalsIgnoreCase("CLOB") || colType.equalsIgnoreCase("LOB")))
								{
									// For the listed types setLength is not called, so the bean
									// keeps whatever length it was created with.
									cb.setLength(colLen);
								}
								cb.setNullable(nullable);
								// One bean is added per matching row, in the order the rows appear
								// in the file.
								columnsList.add(cb);
							}
						}
					}

				}
				return columnsList;
			} catch (DocumentException e) {
				logger.error("DocumentException in XMLUtils.getcolumns()", e);
				throw new RuntimeException(e.fillInStackTrace());
			}
		}
		
		/**
		 * This method pick a table and return a primary key and foreign key script for the table.
		 * @param tableName
		 * @param xmlFile
		 * @return
		 */
		public static ArrayList<String>  getRelationStat(String tableName,String xmlFile,String statType){
			File xml = new File(xmlFile);
			// Collects every statement for the current AM_META_CONSTRAINTS element. It is flushed
			// into scriptList after that element's rows are done, so each such element adds at
			// most one newline-separated string.
			StringBuffer retstr=new StringBuffer();
			ArrayList<String> scriptList =new ArrayList<String>(); 
			SAXReader reader = createReader();
			try {
				
				// Convert the XML file to a document
				Document doc = reader.read(xml);
				// Column lists are separated by "#digits#" or a trailing "#digits". For example,
				// "ID#1#NAME#2" splits into ID and NAME, which are later joined as "ID,NAME".
				Pattern  pattern=Pattern.compile("#\\d{1,}#|#\\d{1,}");
				//Get the root element of the XML file
				Element root = doc.getRootElement();
				
				//Get the Metadata Element
				Element metaData = root.element("METADATA");
				
				//Iterate over the metadata element by tables
				Iterator metaDataIterator = metaData.elementIterator();
				while(metaDataIterator.hasNext())
				{
					Element table = (Element)metaDataIterator.next();
					
					//Check Filter only for AM_META_CONSTRAINTS
					if(table.attributeValue("NAME").equalsIgnoreCase("AM_META_CONSTRAINTS"))
					{

						Element rowsEle = table.element("ROWS");
						//Iterate over the rows element
						Iterator rows = rowsEle.elementIterator();
						while (rows.hasNext()) {
							Element row  = (Element) rows.next();
							Iterator columns = row.elementIterator();
							String metaTableName   = "";							
							String relTypre = "";
							String relTable ="";
							String relCols="";
							String metaCols="";
							String metaConName="";
							while (columns.hasNext()) {
								Element column = (Element) columns.next();
								if(column.attributeValue("NAME").equalsIgnoreCase("META_TABLE_NAME")) {
									metaTableName = column.getText().trim();
								}
								if(column.attributeValue("NAME").equalsIgnoreCase("META_CONSTRAINT_TYPE")) {
									relTypre = column.getText().trim();
								}
								if(column.attributeValue("NAME").equalsIgnoreCase("R_TABLE_NAME")) {
									relTable = column.getText().trim();
								}
								if(column.attributeValue("NAME").equalsIgnoreCase("R_CONCAT_CONS_COLS")) {
									relCols = column.getText().trim();
								}
								if(column.attributeValue("NAME").equalsIgnoreCase("CONCAT_CONS_COLS")) {
									metaCols = column.getText().trim();
								}
								if(column.attributeValue("NAME").equalsIgnoreCase("META_CONSTRAINT_NAME")) {
									metaConName = column.getText().trim();
								}
							}
							//Only constraints of the passed in table are scripted
							if(metaTableName.equals(tableName))
							{

								// Constraint type P builds a primary key and R builds a foreign
								// key. The last character of statType picks which kind is
								// scripted, so a single call yields only one of the two kinds.
								if(relTypre.equals("P") && statType.endsWith("P")) {
									if(metaCols==null || metaCols.equals("") || metaCols.equals(" "))
										continue;
									String mcols[]=  pattern.split(metaCols);
									String metaColsJoined="";
									for(int i=0;i<mcols.length;i++)
									{
										metaColsJoined+=mcols[i]+" ";
									}
									// Joining with spaces and then replacing every space with a
									// comma turns "ID NAME " into "ID,NAME".
									metaColsJoined=metaColsJoined.trim().replace(" ",",");
									retstr.append("ALTER TABLE " + metaTableName + " ADD CONSTRAINT " +metaConName+"  PRIMARY    KEY (" + metaColsJoined +") \n");

								}
								else if(relTypre.equals("R") && statType.endsWith("F") && !(relTable==null || relTable.equals("") || relTable.equals(" "))) {

									if(relCols==null || relCols.equals("") || relCols.equals(" "))
										continue;									
									if(metaCols==null || metaCols.equals("") || metaCols.equals(" "))
										continue;
									String mcols[]=  pattern.split(metaCols);
									String rcols[]=  pattern.split(relCols);
									String metaColsJoined="";
									String relColsJoined ="";
									// The loop is driven by the local columns. Referenced columns
									// beyond that count are ignored, and the length check below
									// then drops the whole constraint.
									for(int i=0;i<mcols.length;i++)
									{
										metaColsJoined+=mcols[i]+" ";
										if(i<rcols.length)
											relColsJoined += rcols[i]+" "; 
									}
									
									metaColsJoined=metaColsJoined.trim().replace(" ",",");
									relColsJoined=relColsJoined.trim().replace(" ",",");									
									// A statement is written only when both sides list the same
									// number of columns. For example, "A#1#B" against "X" gives 2
									// against 1, so nothing is appended.
									if(mcols.length==rcols.length)
									{
										retstr.append("ALTER TABLE " + metaTableName + " ADD CONSTRAINT " + metaConName+"  FOREIGN    KEY (" + metaColsJoined
												+") REFERENCES " + relTable + " ("+ relColsJoined+") \n");
									}
								}
								else
									continue;						
								
								
							}
						}
						if(retstr.length()!=0)
						{
						// Empty split pieces leave double commas; for example, "A#1##2#B" joins to
						// "A,,B", which becomes "A,B" here.
						scriptList.add(retstr.toString().replace(",,", ","));
						// A fresh buffer makes the next constraints element start empty instead of
						// repeating earlier statements.
						retstr= new StringBuffer();
						}
					}

				}
				return scriptList;
			} catch (DocumentException e) {
				logger.error("DocumentException in XMLUtils.getRelationStat()", e);
				throw new RuntimeException(e.fillInStackTrace());
			}
		}
		
		/**
		 * This method writes the transaction data of every table to a .dat file under path+sesId.
		 * @param xmlFile
		 * @param path
		 * @param sesId
		 * @param colSep
		 * @param rowSep
		 * @return the name of the last file written
		 * @throws IOException 
		 */
		public static String  printCSV(String xmlFile,String path,String sesId,String colSep,String rowSep) throws IOException{
			String FS = System.getProperty("file.separator");			
			File xml = new File(xmlFile);
			String csvName ="";
			String colSeparator = colSep;
			String rowSeparator = rowSep;
			PrintWriter pw =null;
			SAXReader reader = createReader();
			// A null, empty or single-space separator falls back to a comma for columns and a
			// newline for rows. Both are then passed through parseEscape so that typed escape text
			// becomes a control character.
			if( (colSep==null || colSep.equals("") || colSep.equals(" ")) )
				colSeparator =",";
			colSeparator = parseEscape(colSeparator);
			if( (rowSep==null || rowSep.equals("") || rowSep.equals(" ")) )
				rowSeparator="\n";			
			rowSeparator=parseEscape(rowSeparator);
			try {
				
				// Convert the XML file to a document
				Document doc = reader.read(xml);				
				
				// path and sesId are concatenated directly, so path must end with a separator for
				// sesId to become a subfolder.
				File filePath = new File(path+sesId);
				if(!filePath.exists())
				 filePath.mkdirs();
				// The canonical base ends with a separator, so the prefix check below cannot
				// accept a sibling folder such as "out12" when the base is "out1".
				String basePath = filePath.getCanonicalPath();
				if(!basePath.endsWith(File.separator))
					basePath = basePath + File.separator;
				
				//Get the root element of the XML file		
				Element root = doc.getRootElement();				
				//Get the transaction data element				
				Element metaData = root.element("TRANSACTION_DATA");			
				Iterator metaDataIterator = metaData.elementIterator();
				
				while(metaDataIterator.hasNext())
				{
					Element table = (Element)metaDataIterator.next();					
					csvName = path+sesId+FS+table.attributeValue("NAME")+".dat";
					// A table NAME such as "../x" resolves outside the base folder and stops the
					// whole export with an IOException. Files already written for earlier tables
					// remain on disk.
					if(!new File(csvName).getCanonicalPath().startsWith(basePath))
						throw new IOException("Table name resolves outside of the output folder: " + table.attributeValue("NAME"));
					// FileWriter replaces any existing file of the same name and writes with the
					// platform's default encoding.
					pw = new PrintWriter(new FileWriter(csvName));
					Element rowsEle = table.element("ROWS");
					//Iterate over the rows element
					 Iterator rows = rowsEle.elementIterator();
					while (rows.hasNext()) {							
							Element row  = (Element) rows.next();
							 Iterator columns = row.elementIterator();
								StringBuffer sbf = new StringBuffer();
								while (columns.hasNext()) {
									Element column = (Element) columns.next();
									// Each value is wrapped in single quotes and followed by the
									// separator, including after the last value. For example, A
									// and B with "," give "'A','B',", and the row separator
									// follows.
									sbf.append("'"+column.getTextTrim()+"'"+colSeparator);
								}
								pw.print(sbf.toString()+rowSeparator);
								sbf= new StringBuffer();
								pw.flush();
						  }	
					pw.close();
					}				
				// The result is the path of the last table written, or "" when TRANSACTION_DATA
				// has no tables.
				return csvName;
			} catch (DocumentException e) {
				logger.error("DocumentException in XMLUtils.printCSV()", e);
				throw new RuntimeException(e.fillInStackTrace());
			}
		}

		/**
		 * Only the exact two-character texts \n, \b and \t are turned into control characters.
		 * Anything else, such as ";" or "\r", is returned unchanged.
		 */
		private static String parseEscape(String sepStr) {	
			String separator ="";
			if(sepStr.equals("\\n"))
				separator = "\n";
			if(sepStr.equals("\\b"))
				separator = "\b";
			if(sepStr.equals("\\t"))
				separator = "\t";
			if(!separator.equals(""))
				return separator;
			return sepStr;
		}
		
		/**
		 * Builds one comma list of column NAME attributes, taken from the first row of every
		 * transaction table in turn, and skips tables with no rows. For example, T1 with ID and
		 * NAME plus T2 with X gives "ID,NAME,X".
		 */
		public String getHeader(String xmlFile) throws IOException
		{
			File xml = new File(xmlFile);			
			StringBuffer sbf = new StringBuffer();
			SAXReader reader = createReader();
			try {				
				
				// Convert the XML file to a document
				Document doc = reader.read(xml);				

				
				Element root = doc.getRootElement();				
				//Get the transaction data element				
				Element metaData = root.element("TRANSACTION_DATA");			
				Iterator metaDataIterator = metaData.elementIterator();
				
				while(metaDataIterator.hasNext())
				{
					Element table = (Element)metaDataIterator.next();					
					Element rowsEle = table.element("ROWS");
					//Column names are taken from the first row
					Iterator rows = rowsEle.elementIterator();
					  if(!rows.hasNext())
						continue;
					  Element row  = (Element) rows.next();
					  Iterator columns = row.elementIterator();
						while (columns.hasNext()) {
							Element column = (Element) columns.next();
							sbf.append((sbf.length()>0?",":"")+column.attributeValue("NAME"));
						} 
					}
				}catch (DocumentException e) {
					logger.error("DocumentException in XMLUtils.getHeader()", e);
					throw new RuntimeException(e.fillInStackTrace());
				}
			return  sbf.toString();
		}
		
		public void prepareCTL(String csvFile) throws IOException
		{
			String xmlFile="";
			StringBuffer sbf = new StringBuffer(); 
			// The control text loads csvFile with comma-separated fields that may be enclosed in
			// double quotes; the field list comes from getHeader.
			sbf.append("load data \n infile '"+ csvFile +"' into table emp \n fields terminated by \",\" optionally enclosed by '\"'\n");
			sbf.append("("+ getHeader(xmlFile)+")");
			// Every ".csv" in the name becomes ".ctl". A name without ".csv" stays unchanged, so
			// the same path is opened for writing.
			FileWriter pw = new FileWriter(csvFile.replace(".csv", ".ctl"));
			 pw.write(sbf.toString());
			 pw.close();			 
		}
	}
