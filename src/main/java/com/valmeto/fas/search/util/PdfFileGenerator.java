/*
 * Renders tabular data as iText PDF tables, sizing each page's width from the column count. The
 * two static generatePDF overloads run a SQL query on a caller's connection and write one table to
 * the given stream. The first formats date-time and numeric values by column type and optional
 * patterns; the second adds a legal-hold title plus an entity and count line. The instance
 * generatePDF streams an XML archive through dom4j path handlers: TABLE start opens a new PDF
 * file, each COLUMN end collects a name and value, each ROW end moves the values into the current
 * table, and TABLE end adds the table and closes that document. These handlers pass state to one
 * another only through instance fields, in the order SAX reports the elements.
 */
package com.valmeto.fas.search.util;

import com.applimation.util.DateUtil;
import com.applimation.util.MetaDataUtil;
import com.applimation.util.StringUtil;
import com.applimation.util.ZipUtil;
import com.valmeto.fas.connection.RainConnection;
import com.valmeto.fas.constants.FASConstants;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;

public class PdfFileGenerator {

    
    /**
     * dom4j calls a handler only when the current element path equals one of these exactly, so
     * only TABLE, ROW and COLUMN elements at these depths under TRANSACTION_DATA are handled.
     */
    private static String tablePruningPath = "/XML_ARCHIVE/TRANSACTION_DATA/TABLE";
    private static String rowPruningPath = "/XML_ARCHIVE/TRANSACTION_DATA/TABLE/ROWS/ROW";
    private static String columnPruningPath = "/XML_ARCHIVE/TRANSACTION_DATA/TABLE/ROWS/ROW/COLUMN";
    /**
     * Set from the NAME attribute at each TABLE start and emptied at TABLE end; it also becomes
     * part of the output file name.
     */
    private String processingTable = null;
    /**
     * True from TABLE start until the end of that table's first ROW, so only the first row's
     * COLUMN names become header cells.
     */
    private boolean writeColumnNames = false;
    /**
     * Built per TABLE by getTargetFileName; getOutputStream opens whatever path this holds, so it
     * must be set first.
     */
    private String targetFilePath = "";
    private String sourceFilePath = "";
    /**
     * Keys are the paths of every PDF written by this instance, with empty-string values; nothing
     * clears it, so it grows across calls on the same instance.
     */
    private HashMap<String, String> writtenFiles = new HashMap<String, String>();
    /**
     * Header names from the current table's first row; a new list is assigned at each TABLE end.
     */
    private List<String> columnNameList = new ArrayList<String>();
    /**
     * Values of the row being parsed, appended by each COLUMN end and replaced by a new list after
     * each ROW end.
     */
    private List<String> columnValueList = new ArrayList<String>();
    /**
     * Created at the first ROW end of a table; staying null until TABLE end means the table had no
     * rows and gets the "No Records" page instead.
     */
    private PdfPTable pdfTable = null;
    /**
     * Assigned the caller's stream, then replaced by a per-table file stream at every TABLE start.
     */
    private OutputStream outputStream = null;
    /**
     * A new iText document per TABLE, left unopened until its page size is known from the header
     * count.
     */
    private Document document = null;
    /**
     * Static fonts shared by all calls; headFont and the column fonts are applied only by the
     * legal-hold overload.
     */
    private static Font headFont = new Font(Font.TIMES_ROMAN,24,Font.BOLD);
    private static Font subHeadFont = new Font(Font.TIMES_ROMAN, 18, Font.BOLD);
    private static Font colHeadFont = new Font(Font.TIMES_ROMAN,14,Font.BOLD);
    private static Font colValueFont = new Font(Font.TIMES_ROMAN,10,Font.NORMAL);
    private static final Log logger = LogFactory.getLog(PdfFileGenerator.class);   
    /**
     * Filled once from FASConstants.DATETIME_TYPES; column type names are upper-cased before
     * lookup, so matching ignores case.
     */
    private static List<String> dateTimeTypes = new ArrayList<String>();
  
    static {
        for(String type : FASConstants.DATETIME_TYPES)
            dateTimeTypes.add(type);
    }

    /**
     * Generates the PDF export of the query result
     * @param displayColumnList
     * @param displayColumnFormatMap - format pattern for the date time, number cols
     * @param columnDataTypeMap
     * @param sqlQuery
     * @param conn
     * @param os - output stream
     * @param maxRows - max rows to display, -1 for all
     * @param filterExoticColumns - if true, exotic columns are removed from the display columns
     * @throws Exception
     */
    public static void generatePDF(List<String> displayColumnList,  Map<String, String> displayColumnFormatMap, Map<String, String> columnDataTypeMap, 
                                   String sqlQuery,Connection conn, OutputStream os, int maxRows, boolean filterExoticColumns) throws Exception
   {
        Document document  = new Document();
        // The writer is bound before open so everything later added to the document is written to
        // os.
        PdfWriter.getInstance(document, os);
        int columnWidth = 200;
        int noOfColumns = 0;
        Statement stmnt = conn.createStatement();
        try {
        // Asks the driver to fetch up to 10000 rows per round trip.
        stmnt.setFetchSize(10000);
        ResultSet resultSet = stmnt.executeQuery(sqlQuery);
        ResultSetMetaData rsMetaData = resultSet.getMetaData();
        // No display list means every column from the result metadata; a list holding only
        // npa_expiry_date is replaced by the metadata list fetched with the flag set to true.
        if(displayColumnList == null || displayColumnList.size() == 0) {       
            displayColumnList = MetaDataUtil.getColumnNameList(rsMetaData, false);
        } else if(displayColumnList.size() == 1 && displayColumnList.contains("npa_expiry_date")) {            
            displayColumnList = MetaDataUtil.getColumnNameList(rsMetaData, true);
        }   
        //create column type map only if not supplied
        if(columnDataTypeMap == null)
            columnDataTypeMap = MetaDataUtil.getColumnDataTypeMap(rsMetaData);
        //now remove exotic columns
        if(filterExoticColumns)
            displayColumnList.removeAll(MetaDataUtil.getExoticColumnList(rsMetaData));        
        
        // 200 points per column up to 70 columns, 100 for 71 to 140, 50 above 140; for example 80
        // columns give a page 100*80 = 8000 points wide, always 5000 high.
        noOfColumns  = displayColumnList.size();
        if(noOfColumns > 70) 
          columnWidth = 100;
        if(noOfColumns > 140)
          columnWidth = 50;
        document.setPageSize(new Rectangle(columnWidth*displayColumnList.size(), 5000));
        document.open();
        // Cells fill the table left to right, so every data row must add exactly one cell per
        // display column to stay aligned with the header.
        PdfPTable pdfTable  = new PdfPTable(displayColumnList.size());
        pdfTable.setWidthPercentage(100);      
        for(String columnName : displayColumnList) {
           // Only the header label is shortened, e.g. T."AMOUNT" shows as AMOUNT; the row loop
           // below still reads the value by the full name.
           if(columnName.indexOf(".")>-1) {
             columnName =  StringUtil.removeSurroundedQuotes((columnName.substring(columnName.indexOf(".")+1)));
           }
           // Matched case-insensitively, so NPA_EXPIRY_DATE also gets the readable label.
           if(columnName.equalsIgnoreCase("npa_expiry_date"))
             columnName = "Retention Expiration Date";              
           PdfPCell cell = new PdfPCell(new Paragraph(columnName));
           cell.setColspan(1);
           cell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
           cell.setBackgroundColor(new Color(128,200,128));
           cell.setPadding(5.0f);
           pdfTable.addCell(cell);          
         }               
        int noOfRows = 0;
        // The limit is checked before any cell is added, so maxRows 0 yields only the header row
        // and -1 never stops early.
        while(resultSet.next()) {//for each row          
          if(maxRows != -1 && noOfRows >= maxRows)
              break;
          for(String columnName : displayColumnList) {
            // Lookup uses the exact display name; a name missing from the map gives a null type,
            // which skips the date-time branch.
            String columnTypeName = columnDataTypeMap.get(columnName);
            String columnValue = null;
            // SQL NULL becomes an empty cell in every type branch.
            if(resultSet.getString(columnName) == null) 
                columnValue = "";                          
              else {
                      //check for the date time types                  
                      if(columnTypeName != null && dateTimeTypes.contains(columnTypeName.toUpperCase())) {
                        // TIME values keep the driver's string; other date-time types are read as
                        // Timestamp and formatted by DateUtil with the column's pattern (null when
                        // none) and its metadata precision.
                        if(columnTypeName.equalsIgnoreCase("TIME"))
                          columnValue=resultSet.getString(columnName);                      
                        else {
                          
                          Timestamp timeStamp = resultSet.getTimestamp(columnName);
                          if(timeStamp != null) {
                              
                            String formatPattern = null;
                            if(displayColumnFormatMap != null) 
                              formatPattern = displayColumnFormatMap.get(columnName);
                            columnValue = DateUtil.format(formatPattern, columnTypeName, timeStamp, getColumnPrecision(rsMetaData, columnName));                     
                         }
                       }
                    } else {
                        //check for the number types
                        if(MetaDataUtil.isNumeric(columnTypeName)) {
                          // Without a pattern a zero is written as 0 directly; other values drop
                          // trailing zeros in plain notation, e.g. 12.500 becomes 12.5 and 1.0E+3
                          // becomes 1000.
                          if(displayColumnFormatMap == null ||  displayColumnFormatMap.get(columnName) == null) {//take default format
                            BigDecimal numberColumn = resultSet.getBigDecimal(columnName);
                            if(numberColumn.signum() == 0) //if it is a zero value
                              columnValue="0";
                            else
                              columnValue= numberColumn.stripTrailingZeros().toPlainString();
                          } else { //take the user specified format
                              // A pattern such as #,##0.00 turns 1234.5 into 1,234.50.
                              columnValue = new DecimalFormat(displayColumnFormatMap.get(columnName)).format(resultSet.getBigDecimal(columnName));
                          }   
                       } else //for any other datatypes just display as is
                        columnValue= resultSet.getString(columnName);
                    }    
              }
              PdfPCell cell  = new PdfPCell(new Paragraph(columnValue));    
              cell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
              pdfTable.addCell(cell);
         }
        noOfRows++;
      }
      // The whole table is built in memory and added once after the last row is read.
      document.add(pdfTable);
      document.close();
        } finally {
            // Closing the statement also closes its result set under JDBC; the document is not
            // closed when an exception leaves the try.
            stmnt.close();
        }
    }
    
    
    
      
    
    /**
     * Writes a legal-hold report: title, an entity and count line, then a table of sqlQuery rows.
     * recordCountQry must return a column labelled Eligible Count, and displayColumnList must be
     * non-null because its size sets the page width and table columns.
     */
    public static void generatePDF(List<String> displayColumnList, String legalHoldName, String entityName, String recordCountQry,
                                   String sqlQuery, Connection conn, OutputStream os) throws Exception  {        
        Statement stmnt=null, countStmnt=null;
        ResultSet resultSet=null, countRs=null;        
        try {
           
            Document document  = new Document();
            PdfWriter.getInstance(document, os);
            int columnWidth = 200;
            int noOfColumns = 0;
            if(displayColumnList != null)
                noOfColumns  = displayColumnList.size();
            if(noOfColumns > 70) 
              columnWidth = 100;
            if(noOfColumns > 140)
              columnWidth = 50;
            // Same width rule as the query export: 200, 100 or 50 points per column at the 70 and
            // 140 thresholds.
            document.setPageSize(new Rectangle(columnWidth*displayColumnList.size(), 5000));
            document.open();
            Paragraph heading = new Paragraph("Records in Legal Hold Group : "+legalHoldName);
            heading.setAlignment(com.lowagie.text.Element.ALIGN_CENTER);
            heading.setFont(headFont);
            document.add(heading);
            // This one two-blank-line paragraph is added twice, below the title and below the
            // entity and count line.
            Paragraph lines = new Paragraph();
            addEmptyLine(lines, 2);            
            document.add(lines);
          
            // Two borderless cells side by side: entity left-aligned, count right-aligned.
            PdfPTable tbl_heading = new PdfPTable(2);
            PdfPCell cell_heading = new PdfPCell(new Phrase("Entity : "+entityName));
            cell_heading.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_LEFT);
            cell_heading.disableBorderSide(Rectangle.BOX);
            tbl_heading.addCell(cell_heading);
            
            countStmnt = conn.createStatement();
            countRs = countStmnt.executeQuery(recordCountQry);
            String rowCount = null;
            // If the count query returns several rows, the last row's value is the one shown.
            while(countRs.next()) {
                rowCount =countRs.getString("Eligible Count");
            }    
            cell_heading = new PdfPCell(new Phrase("Count : "+rowCount));
            cell_heading.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_RIGHT);
            cell_heading.disableBorderSide(Rectangle.BOX);
            tbl_heading.addCell(cell_heading);
            document.add(tbl_heading);
            document.add(lines);
            
       
            PdfPTable pdfTable  = new PdfPTable(displayColumnList.size());
            pdfTable.setWidthPercentage(100);
            for(String columnName : displayColumnList) {
                Paragraph colHeading = new Paragraph(columnName);
                colHeading.setFont(colHeadFont);
                PdfPCell cell = new PdfPCell(colHeading);
                cell.setColspan(1);
                cell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
                cell.setBackgroundColor(new Color(128,200,128));
                cell.setPadding(5.0f);
                pdfTable.addCell(cell);
            }               
            stmnt = conn.createStatement();          
            // The fetch size hint is applied only for RainConnection connections.
            if(conn instanceof RainConnection)
                stmnt.setFetchSize(10000);
            resultSet = stmnt.executeQuery(sqlQuery);
            int noOfRows = 0;
            while(resultSet.next()) { //for each row
                // Values are read by position 1..n, so the query's select list must start with the
                // display columns in the same order; the names here serve only as header text.
                for(int i =0 ;i <displayColumnList.size();i++) { //for each column
                    int ctr= i+1;
                    String columnValue=null;
                    if(resultSet.getString(ctr)==null)
                        columnValue= "";
                    else
                        columnValue= resultSet.getString(ctr);
                    Paragraph colValue = new Paragraph(columnValue);
                    colValue.setFont(colValueFont); 
                    PdfPCell cell = new PdfPCell(new Paragraph(colValue));    
                    cell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
                    pdfTable.addCell(cell);      
                }
            noOfRows++;
            }
            document.add(pdfTable);
            document.close();
        } catch(Exception se) {
            logger.info("Exception while generating the pdf in generatePDF():" + se.getMessage());
            throw se;
        } finally {
            // Close errors are logged at info and not rethrown, so they cannot replace an
            // exception already propagating from the try.
            try {
                if(null != resultSet) resultSet.close();
                if(null != countRs) countRs.close();
                if(null != stmnt) stmnt.close();
                if(null != countStmnt) countStmnt.close();
            } catch(Exception e) {
                logger.info("Exception while closing the resultsets and statements objects");
            }
        }
                
    }
    
   
    public PdfFileGenerator() {
    }

    /**
     * Writes one PDF per TABLE element of the XML file and returns the map of written paths; a
     * missing file raises an Exception before anything is parsed.
     */
    public HashMap generatePDF(String xmlFile, OutputStream os) throws Exception {
        if (new File(xmlFile).exists()){
            boolean closeStream = false;             
            outputStream = os;
            // With a null os the stream is closed after parsing; this closes whatever outputStream
            // holds then, which after any TABLE is the last table's file stream.
            if(os == null)
              closeStream = true;
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");            
            sourceFilePath = xmlFile;
            // Every table goes to its own file beside the XML, since each TABLE start replaces
            // outputStream with a file stream whether or not os was given.
            parse(xmlFile);      
            if(closeStream)
                closeOutputStream();
            else 
                targetFilePath = "";//reset this for the next call        
        } else
            throw new Exception("The "+xmlFile +" file does not exist.");
        return writtenFiles;       
    }

    /**
     * Builds dir/base_table_millis.pdf from the source path, e.g. /data/Tx.xml with table ORDERS
     * gives /data/Tx_ORDERS_<millis>.pdf; only the text after the last dot is dropped as the
     * extension.
     */
    private String getTargetFileName(String source, String tableName) {
        File file = new File(source);
        String fileName = file.getName();
        String parentDir = file.getParent();
        int extIndex = fileName.lastIndexOf('.');
        if(extIndex > -1)
          fileName = fileName.substring(0,extIndex);        
        String filePath = "";
        if(tableName != null && tableName.trim().length() >0)
            fileName = fileName+"_"+tableName;
        // A source with no parent directory puts the PDF in the working directory, which is then
        // the base checked below.
        if(parentDir == null)
            filePath = fileName+"_"+new Date().getTime()+".pdf";
        else
            filePath = parentDir+File.separator+""+fileName+"_"+new Date().getTime()+".pdf";        
        // A table name carrying separators or .. that would place the file outside the source
        // directory is rejected with IllegalArgumentException.
        File baseDir = (parentDir == null) ? new File(".") : new File(parentDir);
        try {
            if(!isDirectlyInside(baseDir, new File(filePath)))
                throw new IllegalArgumentException("Invalid table name: "+tableName);
        } catch(IOException e) {
            throw new IllegalArgumentException("Unable to resolve the target file for table: "+tableName, e);
        }
        logger.debug("generated Statements @ "+filePath);
        return filePath;
    }

    /**
     * Canonical paths resolve .. and symbolic links, so a table name of ../x yields a parent one
     * level up, which differs from the base and returns false.
     */
    private static boolean isDirectlyInside(File baseDir, File target) throws IOException {
        File targetParent = target.getCanonicalFile().getParentFile();
        return targetParent != null && targetParent.equals(baseDir.getCanonicalFile());
    }

    protected org.dom4j.Document parse(String url) throws Exception {
        SAXReader reader = new SAXReader();       
        //do not resolve external entities
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        //Table Pruning
        reader.addHandler(tablePruningPath, 
                      new ElementHandler() {
                          // Sets the per-table state in this order: file path first, because
                          // getOutputStream opens the path held in targetFilePath.
                          public void onStart(ElementPath path) {
                              Element element = path.getCurrent();
                              if (element.getName().equals("TABLE"))  {
                                  processingTable = element.attributeValue("NAME");
                                  writeColumnNames = true;
                                  //create a new target file
                                  targetFilePath = getTargetFileName(sourceFilePath, processingTable);
                                  outputStream = getOutputStream();  
                                  document = new Document();
                                  try {
                                      // The writer is attached now, but the document is opened
                                      // later so its page size can first be set from the header
                                      // count.
                                      PdfWriter.getInstance(document, outputStream);
                                  } catch (DocumentException e) {
                                      document.close();
                                  }
                                  
                              }
         
                          }
         
                          // Adds and closes the table when rows were seen; otherwise writes a
                          // 1000-point-wide page with a "No Records" message. Either way the path
                          // is recorded in writtenFiles and all per-table state is reset for the
                          // next TABLE.
                          public void onEnd(ElementPath path) {
                              if(columnNameList.size() > 0 && pdfTable  != null) {             
                                try {
                                    // The first ROW end normally opens the document already; this
                                    // covers a document not yet open at table end.
                                    if(!document.isOpen()) {
                                      int columnWidth = 200;
                                      int noOfColumns  = columnNameList.size();
                                      if(noOfColumns > 70) 
                                        columnWidth = 100;
                                      if(noOfColumns > 140)
                                        columnWidth = 50;
                                      document.setPageSize(new Rectangle(columnWidth*columnNameList.size(), 5000));
                                      document.open();
                                    }
                                    document.add(pdfTable); 
                                  } catch (DocumentException e) {
                                      e.printStackTrace();
                                  } finally {                                 
                                      if(document.isOpen())
                                          document.close();
                                  }
                              } else { 
                                  document.setPageSize(new Rectangle(1000, 5000));
                                  document.open();
                                  try {
                                    document.add(new Paragraph("No Records selected to export"));
                                  } catch (DocumentException e) {
                                    e.printStackTrace();
                                  } finally {                                 
                                      document.close();
                                  }
                              }                            
                              // New lists keep this table's names and values out of the next
                              // table.
                              columnNameList = new ArrayList<String>();
                              columnValueList = new ArrayList<String>();
                              pdfTable  = null;
                              writtenFiles.put(targetFilePath, "");
                              processingTable = "";
                              writeColumnNames = false;
                          }
                      });          

        //Row Pruning
        reader.addHandler(rowPruningPath, 
                          new ElementHandler() {
                              public void onStart(ElementPath path) { 
                                  StringBuffer sb = new StringBuffer();
                              }
             
                              // COLUMN ends fire before their ROW end, so on the first row the
                              // header count is already known; the document is opened with that
                              // width and the table created with one column per header.
                              public void onEnd(ElementPath path) {
                                  if(writeColumnNames) {
                                      
                                      if(!document.isOpen()) {
                                        int columnWidth = 200;
                                        int noOfColumns  = columnNameList.size();
                                        if(noOfColumns > 70) 
                                          columnWidth = 100;
                                        if(noOfColumns > 140)
                                          columnWidth = 50;
                                        document.setPageSize(new Rectangle(columnWidth*columnNameList.size(), 5000));
                                        document.open();
                                      }
                                      pdfTable  = new PdfPTable(columnNameList.size());
                                      pdfTable.setWidthPercentage(100);                                     
                                      writeColumnNames();                                      
                                  }                                  
                                  // Cleared after the first row so the COLUMN names of later rows
                                  // are not added as headers.
                                  writeColumnNames = false;
                                  // Each value becomes one cell; a row with more or fewer values
                                  // than headers shifts every later cell across row boundaries.
                                  for(String columnValue : columnValueList) {
                                      PdfPCell cell  = new PdfPCell(new Paragraph(columnValue));
                                      cell.setColspan(1);
                                      cell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
                                      pdfTable.addCell(cell);
                                  }
                                  columnValueList = new ArrayList<String>();
                              }
                          }
        );

        //Column pruning
        reader.addHandler(columnPruningPath, 
                          new ElementHandler() {
                              public void onStart(ElementPath path) {
                              }
             
                              // Names are kept only for a table's first row; the value comes from
                              // the VALUE attribute, falling back to the element text when the
                              // attribute is missing or blank, so NAME="ID" VALUE="7" and
                              // NAME="ID" with text 7 both give 7.
                              public void onEnd(ElementPath path) {
                                  // process a COLUMN element
                                  Element element = path.getCurrent();

                                  String value = element.asXML();
                                  String name = element.attributeValue("NAME");

                                  if(writeColumnNames) 
                                    columnNameList.add(name);
                                  value = element.attributeValue("VALUE");
                                  if(value == null || "".equals(value.trim()))  
                                    value = element.getText();
                                  columnValueList.add(value);
                              }
                          });

        // Handlers run during read in document order; the returned tree is not used by the
        // instance generatePDF.
        org.dom4j.Document document = reader.read(url);
        return document;
    }
    
    /**
     * Adds one green, centered, padded header cell per collected name, stripping any qualifier and
     * quotes; pdfTable must already exist, which the ROW end handler ensures.
     */
    protected void writeColumnNames() {
        for(String columnName : columnNameList) {
            if(columnName.indexOf(".")>-1) {
              columnName =  StringUtil.removeSurroundedQuotes((columnName.substring(columnName.indexOf(".")+1)));
            }
            PdfPCell cell  = new PdfPCell(new Paragraph(columnName));   
            cell.setColspan(1);
            cell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
            cell.setBackgroundColor(new Color(128,200,128));
            cell.setPadding(5.0f);
            pdfTable.addCell(cell);
        }
    }

    /**
     * Opens targetFilePath in append mode; if the open fails the trace is printed and the stream
     * held before is returned.
     */
    protected OutputStream getOutputStream(){
      try {
          outputStream = new FileOutputStream(targetFilePath, true);
      } catch (FileNotFoundException e) {
          e.printStackTrace();
      }
      return outputStream;
  }

  /**
   * Closes only the stream currently held in outputStream; an IOException is printed, not thrown.
   */
  protected void closeOutputStream() {
      if(outputStream != null) {
          try {
              outputStream.close();
          } catch(IOException e) {
              e.printStackTrace();
          }
      }
  }

    
    /**
     * Runs the XML-to-PDF-to-zip path.
     */
    public static void main(String[] arg) throws Exception {
        dataDiscoveryExport();
    }
    
    /**
     * Builds a display-column list from a comma-separated string and a small type map, then loads
     * a JDBC driver and opens a connection and an output file.
     */
    private static void browseDataExport() {
        String sqlQuery = "select * from ( select COMP_ID,COMP_NAME COMP_NAME,DESCRIPTION DESCRIPTION from COMPANY ORDER BY 1) where rownum <= 100";
        sqlQuery="select *  from S_ORDER";
        List<String> displayColumnList = new ArrayList<String>();
        Map<String, String> dataTypeMap = new HashMap<String, String>();
        String columnString = "ACCNT_ADDR_ID,ACCNT_ID,ACCNT_ORDER_NUM,ACTIVE_FLG,AGREE_ID,ALW_PART_SHIP_FLG,APPROVED_FLG,APPR_BY_EMP_ID,APPR_BY_POSTN_ID,ASGN_TS,AUTO_RECV_FLG,"+
        "BILLABLE_FLG,BILL_ACCNT_ID,BLOCK_BL_CD,BLOCK_DLVRY_CD,BL_ADDR_ID,BL_CON_ID,BL_OU_ID,BL_PER_ADDR_ID,BU_ID,CAMP_CON_ID,CARRIER_CD,CARRIER_PRIO_CD,CCNUM_ENCRPKEY_REF,"+
        "CCVNUM_ENCRPKY_REF,CCV_NUMBER,CC_NUMBER,CC_TXNPROC_AC_NUM,CC_TXNPROC_VNDR_ID,CC_TXN_RTRN_MSG_CD,CHRG_CREATED_FLG,CMPND_PROD_NUM,CMPNS_STATUS_CD,CMPNS_STATUS_DT,COMMENTS,COMMIT_TYPE_CD,"+
        "CONFLICT_ID,CONTACT_ID,CO_BUS_AREA_ID,CRDHOLDER_NAME,CRDTCD_TXN_STAT_CD,CRDT_ASGN_TS,CRDT_CHK_PASSD_FLG,CRDT_COMMENTS,CRDT_CRD_APPR_CD,CRDT_CRD_EXP_DT,CRDT_CRD_EXP_MO_CD,"+
        "CRDT_CRD_EXP_YR_CD,CRDT_CRD_NAME,CRDT_CRD_TXN_AMT,CRDT_CRD_TXN_DT,CRDT_STATUS_CD,CREATED,CREATED_BY,CURCY_CD,CUSTOMER_ID,DESC_TEXT,DEST_INVLOC_ID,DISCNT_AMT,DISCNT_PERCENT,DISCNT_RC_AMT,"+
        "DISCNT_RC_PCT,DISCNT_REASON,DLVRY_PERIOD_ID,DLVRY_STATUS_CD,EAI_ERROR_TEXT,EAI_EXPRT_STAT_CD,EAI_ORDER_NUM,EAI_SYNC_DT,ENTLMNT_ID,EXP_TO_ICTXN_FLG,FRGHT_AMT,FRGHT_AMT_CURCY_CD,"+
        "FRGHT_AMT_DT,FRGHT_TERMS_CD,FRGHT_TERMS_INFO,FULFIL_LOCKED_FLG,HOLD_FLG,HOLD_REASON,INTEGRATION_ID,LAST_UPD,LAST_UPD_BY,LOAD_NUM,MODIFICATION_NUM,NEED_NETCHANGE_FLG,OPTY_ID,ORDER_CAT_CD,"+
        "ORDER_DT,ORDER_EXCH_DT,ORDER_NUM,ORDER_TYPE_ID,PAR_ORDER_ID,PAYMENT_TERM_ID,PAYMENT_TYPE_CD,PAYTO_ADDR_ID,PAYTO_CON_ID,PAYTO_OU_ID,PAY_AUTH_NUM,PAY_OU_ID,PEC_WF_PROC_NAME,PRICING_DT,PRIO_CD,"+
        "PRI_LST_ID,PRI_WF_PROC_NAME,PROJ_ID,PROMO_DCP_ID,PROMO_ID,PRSP_CONTACT_ID,PR_PAYMENT_ID,PR_POSTN_ID,PR_REP_DNRM_FLG,PR_REP_MANL_FLG,PR_REP_SYS_FLG,PR_SHIPMENT_ID,QUOTE_ID,REQ_SHIP_DT,REV_NUM,"+
        "ROW_ID,RTRN_ADDR_ID,RTRN_CON_ID,RTRN_OU_ID,RTRN_REASON_CD,SERV_ACCNT_ID,SHIP_ADDR_ID,SHIP_CON_ID,SHIP_INSTRUCTIONS,SHIP_METH_CD,SHIP_OU_ID,SHIP_PER_ADDR_ID,SLS_HIER_VER_ID,SRC_INVLOC_ID,"+
        "SR_ID,STATUS_CD,STATUS_DT,TAX_AMT,TAX_AMT_CURCY_CD,TAX_AMT_EXCH_DT,TAX_EXEMPT_FLG,TAX_EXEMPT_NUM,TAX_EXEMPT_REASON,TAX_PERCENT,TEST_ORDER_FLG,VALIDATION_RULE_ID";        
        String [] columnArray = columnString.split(",");
        int columncount = 1;
        for(String column : columnArray) {
          displayColumnList.add(column);
          columncount++;
        }
        dataTypeMap.put("COUNTRY_ID", "VARCHAR");
        dataTypeMap.put("COUNTRY_NAME", "VARCHAR");
        dataTypeMap.put("REGION_ID", "NUMERIC");
        dataTypeMap.put("APPLIMATION_JOB_ID", "NUMERIC");
        try {
            Class.forName("com.simba.client.core.SimbaJDBCDriver");
            String url="jdbc:simba://203.0.113.10:3781;Archive=ORDERS1;Parser=ORACLE|addFieldMetadata+true";
            String user="QA";
            String password="<password>";
            Connection conn = DriverManager.getConnection(url, user, password);
            OutputStream os = new FileOutputStream(new File("F:/jdoe/s_order.pdf"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Converts an archive with a null stream, so the handler file stream is closed afterwards,
     * then zips every written PDF under its bare name, e.g. key dir/Tx_T1_123.pdf is stored as
     * Tx_T1_123.pdf.
     */
    private static void dataDiscoveryExport() throws Exception, FileNotFoundException {
        PdfFileGenerator pDFFileGenerator=new PdfFileGenerator();
        HashMap<String, String> fileList = pDFFileGenerator.generatePDF("F:/jdoe/Transaction_1304326953231.xml", (OutputStream)null);
        FileInputStream[] inputList=new FileInputStream[fileList.size()];
        String[] name=new String[fileList.size()];
        int count=0;
        for(String eachFile :fileList.keySet()){
            inputList[count]=new FileInputStream(eachFile);
            // Splitting on File.separator matches the separator getTargetFileName used when it
            // built the key.
            String fileName=eachFile.substring(eachFile.lastIndexOf(File.separator)+1);
            name[count]=fileName;
            count++;
        }
        ZipUtil zipUtil=new ZipUtil();
        FileOutputStream zipStream = new FileOutputStream("F:/jdoe/Transaction_1301381361967/abc.zip");
        zipUtil.zip(inputList, name, zipStream);
    }

    
    /**
     * Adds number child paragraphs each holding a single space, each rendering as one blank line.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

    // returns 0 if the column is not found
    public static int getColumnPrecision(ResultSetMetaData rsMetaData, String colName) throws SQLException {
        int scale = 0;
        // Metadata names are compared exactly and case-sensitively; the first matching column's
        // precision is returned.
        for(int i=1;i<=rsMetaData.getColumnCount();i++) {
            if (rsMetaData.getColumnName(i).equals(colName)) {
                return rsMetaData.getPrecision(i);
            }
        }
        return scale;
    }
}
