/*
 * Converts an XML data export into delimited text data files, plus one properties-XML load script
 * per table, using SAX callbacks. process resets the parse state and parses the file with this
 * object as the handler. startElement, characters and endElement collect COLUMN values into
 * valueMap for each ROW, or for each FILENAME in metadata mode. writeValues then prints those
 * values in the column order that getDDL read from the table's DDL, reformatting datetime columns.
 * At the end of a TABLE, or of TRANSACTION_DATA in metadata mode, writeLoadScript closes the open
 * data file and writes the script. convert sets separators, schema, job id and directories, turns
 * on metadata mode, and calls process.
 */
package com.valmeto.fas.loader.util;

import com.clearpace.nparchive.viking.parser.NParchive3Parser;
import com.clearpace.nparchive.viking.parser.StatementSource;
import com.clearpace.nparchive.viking.parser.metaData.ColumnData;
import com.clearpace.nparchive.viking.parser.metaData.DateDataType;
import com.clearpace.nparchive.viking.parser.metaData.DateTimeDataType;
import com.clearpace.nparchive.viking.parser.metaData.Environment;
import com.clearpace.nparchive.viking.parser.metaData.SimpleEnvironment;
import com.clearpace.nparchive.viking.parser.metaData.TimeDataType;
import com.clearpace.nparchive.viking.parser.statements.CreateTableStatement;
import com.clearpace.nparchive.viking.parser.statements.Statement;
import com.valmeto.fas.loader.RainLoaderEngine;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ConvertMdXmlToBcp extends DefaultHandler
{

    /**
     * When true, values that contain a separator are written as they are instead of aborting the
     * conversion.
     */
    public boolean ignore_delimiter_errors = false;

    public String columnSeparator = "_##_";
    public String rowSeparator = "_!!_\n";
	public String schema = "dbo";
	/**
	 * Printed for an APPLIMATION_SCHEMA_ID column that has no value; each TABLE start replaces it
	 * with the value from getSchemaId.
	 */
	public String schemaId="1";
	/**
	 * Printed for an APPLIMATION_JOB_ID column that has no value.
	 */
	public String jobId="1";
	/**
	 * Set by convert; in this mode FILENAME elements produce rows, each table gets its own data
	 * file name, and TRANSACTION_DATA sends output to AM_IMPORT_FILES.
	 */
	public boolean isMetadataFile=false;
    protected boolean isTransactionData=false;
	
	protected File outputDir;
	protected File ddlDir;

	/* Count rows per table, used for load script generation */
	protected int records = 0;
	/**
	 * Base data file path; for example outputDir "/out" and "md.xml" give "/out/md.bcp", and
	 * derived names replace ".bcp" with "_TABLE.bcp" or "_TABLE.xml".
	 */
	protected String outputName;
	
	/**
	 * Column names of the current table in DDL order, set by getDDL; writeValues prints each row
	 * in this order.
	 */
	protected List<String> columnList = null;
	/**
	 * Names of the current table's DateTimeDataType columns, whose values are reparsed and
	 * reformatted.
	 */
	protected Set<String> datetimeSet = null;
	
	/**
	 * Values of the row being collected, keyed by column name; writeValues removes each entry it
	 * prints.
	 */
	protected Map<String, String> valueMap = null;
	/**
	 * Data file of the current table; null until its first non-empty row, and set back to null by
	 * writeLoadScript.
	 */
	protected PrintWriter out    = null;

	/**
	 * Cleared at the start of every element, so a COLUMN that contains any child element stores no
	 * value at its end.
	 */
	protected boolean inColumn = false;
	protected boolean inRef    = false;
	protected StringBuffer value  = null;
	/**
	 * process first sets this to the XML file path; TABLE elements replace it, or TRANSACTION_DATA
	 * does in metadata mode.
	 */
	protected String table = null;
    /**
     * NAME of the latest TABLE element, kept even when table is held at AM_IMPORT_FILES, and
     * written as TABLE_NAME in FILENAME rows.
     */
    protected String actualTable = null;
    protected String column    = "unknown";
    protected boolean inDateFormat = false;

	/**
	 * Built from the DATE_FORMAT text; while it is null, any non-empty datetime value aborts the
	 * row.
	 */
	protected SimpleDateFormat datetimeParser = null;
	/**
	 * Output pattern that matches the dateFormat, timeFormat and datetimeSeparator entries written
	 * into the load script.
	 */
	protected SimpleDateFormat datetimeFormatter = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSS");
	Integer loaderJobId;
	Integer loaderJobStepId;
	public void setOutputDir(File output_dir)
	{
		outputDir = output_dir;
	}

	public void setDDLDir(File ddl_dir)
	{
		this.ddlDir = ddl_dir;
	}

	/**
	 * Resolves both paths canonically and throws unless the file is the directory itself or lies
	 * beneath it; a null dir means the working directory. The separator is added before the prefix
	 * test, so "/out2/x" does not pass for base "/out". The message names the current table
	 * because these paths are built from table names.
	 */
	private File checkInDir(File dir, File file)
	{
		try {
			String basePath = (dir == null ? new File("") : dir).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			String target = file.getCanonicalPath();
			if (!target.equals(basePath) && !target.startsWith(prefix))
				throw new RuntimeException("Invalid table name: " + table);
		}
		catch (IOException ex) {
			throw new RuntimeException(ex);
		}
		return file;
	}

	/**
	 * Reads the first line of TABLE.schema in the DDL directory as a long, and yields "1" when the
	 * file can't be read. An empty file or a non-numeric line makes parseLong fail, which is
	 * rethrown as a RuntimeException.
	 */
	public String getSchemaId(String table)
	{
		long result = 1;
		File file = checkInDir(ddlDir, new File(ddlDir, table + ".schema"));
		try {
			if (file.canRead()) {
				BufferedReader in = new BufferedReader(new FileReader(file));
				String id = in.readLine();
				result = Long.parseLong(id);
				in.close();
			}
		}
		catch (Exception ex) {
			throw new RuntimeException("Corrupted schema id for " + table);
		}
		return String.valueOf(result);
	}

	/**
	 * Parses TABLE.ddl and records column names and datetime columns for every CREATE TABLE
	 * statement; a date-only or time-only column aborts. Any environment error after all
	 * statements aborts too. The method then replaces columnList and datetimeSet with the entries
	 * for table_name, which are null if the DDL doesn't define it, and returns whether both were
	 * found. Checked exceptions are wrapped, and runtime ones pass through unchanged.
	 */
	public boolean getDDL(String table_name)
	{
		boolean ok = false;
        File ddl = checkInDir(ddlDir, new File(ddlDir, table_name+".ddl"));
        try {
            NParchive3Parser parser = NParchive3Parser.create(ddl);

            if (parser == null)
                throw new RuntimeException("DDL missing for "+table_name+"; check if metadata xml has the ddl for this table.");
            
            Environment env = new SimpleEnvironment();
            List stmts = ((StatementSource)parser).getStatements();
            Map<String,List<String>> column_map = new HashMap<String,List<String>>();
            Map<String,Set<String>> datetime_map = new HashMap<String,Set<String>>();

            for (Iterator cursor = stmts.iterator(); cursor.hasNext(); ) {
                Statement s = (Statement)cursor.next();
                // Every statement goes through the environment, so the error count checked below
                // covers the whole DDL file.
                env.process(s);
                if (s instanceof CreateTableStatement) {
                    CreateTableStatement table = (CreateTableStatement) s;
                    String name = table.getTable().getTableName();
                    Set<String> datetimes = new HashSet<String>();
                    List<String> column_data = new ArrayList<String>();
                    column_map.put(name, column_data);
                    datetime_map.put(name, datetimes);

                    List cols = table.getColumns();
                    
                    Iterator i = cols.iterator();
                    while (i.hasNext()) {
                        ColumnData column = (ColumnData) i.next();
                        column_data.add(column.getName());
                        if (column.getType() instanceof DateTimeDataType)
                            datetimes.add(column.getName());
                        else if (column.getType() instanceof DateDataType)
                            throw new RuntimeException("date fields not supported!");
                        else if (column.getType() instanceof TimeDataType)
                            throw new RuntimeException("time fields not supported!");
                    }
                }
            }
            
            if (env.getErrorCount() != 0) {
                throw new RuntimeException("failed to parse DDL");
            }
            columnList = column_map.get(table_name);
            datetimeSet = datetime_map.get(table_name);

            ok = (columnList != null && datetimeSet != null);
        }
        catch (RuntimeException rte) {
           throw rte;
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        return ok;
    }

    /**
     * With no rows since the last call, it only logs, and no data file or script exists for that
     * table. Otherwise it resets the counter and closes the data file, so the next table opens its
     * own. It then writes outputName with ".bcp" replaced by "_TABLE.xml". The date entries appear
     * only after a DATE_FORMAT was seen; the target is dbo.TABLE in metadata mode and schema.TABLE
     * otherwise.
     */
    protected void writeLoadScript() throws IOException
    {
    	if (records == 0) {
            LoaderUtil.log(loaderJobId , loaderJobStepId ,"Ignoring empty table " + table);
    	}
    	else {
            LoaderUtil.log(loaderJobId , loaderJobStepId ,table + ": converted " + records + (records == 1 ? " record" : " records"));
    		records = 0;
			out.flush();
			out.close();
			out = null;

			// write the load script for the current table
			String file_name = outputName.replace(".bcp", "_" + table + ".xml");
			File load_file = checkInDir(new File(outputName).getParentFile(), new File(file_name));
			PrintWriter load_script = new PrintWriter(new BufferedWriter(new FileWriter(load_file)));
			try {
			load_script.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			load_script.println("<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">");
			load_script.println("<properties>");
			load_script.println("<entry key=\"treeOptimisation\">QOPT</entry>");
			load_script.println("<entry key=\"splitExpr\">"+ RainLoaderEngine.getSplitExpr() +"</entry>");
			load_script.println("<entry key=\"sourceFileFormat\">UTF8</entry>");
			// write field and row separator with proper escape sequences
			load_script.println("<entry key=\"fieldDelimiter\"><![CDATA[" + columnSeparator.replace("\n", "\\n") + "]]></entry>");
			load_script.println("<entry key=\"rowDelimiter\"><![CDATA[" + rowSeparator.replace("\n", "\\n")  + "]]></entry>");

            if (datetimeParser != null) {
    			load_script.println("<entry key=\"dateFormat\">yyyy-MM-dd</entry>");
			    load_script.println("<entry key=\"timeFormat\">HH.mm.ss.f</entry>");
			    load_script.println("<entry key=\"datetimeSeparator\">-</entry>");
            }
			load_script.println("<entry key=\"table1\">" + (isMetadataFile?"dbo":schema)+"." +table + "</entry>");
			load_script.println("<entry key=\"table1.bcpData\">" + getBCPFile().getAbsolutePath() + "</entry>");

			load_script.println("</properties>");
			}
			finally {
				load_script.close();
			}
    	}
    }

    /**
     * Stores the job ids used for logging, resets the row state, and parses with this handler. It
     * returns true when the parse completes; every failure is thrown as a RuntimeException, and
     * parse errors include the line number. Synchronized, so concurrent calls on one instance
     * don't interleave the shared fields.
     */
    public synchronized boolean process(Integer loaderJobId , Integer loaderJobStepId ,File xml_file)
    {
        this.loaderJobId = loaderJobId;
        this.loaderJobStepId = loaderJobStepId;
        SAXParserFactory spf = SAXParserFactory.newInstance();
        boolean ok = false;


		// getBCPFile and the error messages use this name if a row comes before any TABLE element.
		table=xml_file.toString();
		value  = null;
		inColumn = false;
		valueMap = new HashMap<String, String>();

        try {
            // no external entities or DTDs are resolved while parsing
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            InputStream in = new BufferedInputStream(new FileInputStream(xml_file));
            SAXParser sp = spf.newSAXParser();
            try {
                sp.parse(in, this);
            }
            finally {
                in.close();
            }
            ok = true;
        }
        catch (RuntimeException rte) {
            throw rte;
        }
        catch (SAXParseException se) {
            throw new RuntimeException("SAXParseException \"" + se.getMessage() + "\" on line " + se.getLineNumber());
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        return ok;
    }

    /** Determine desired output file for current table. */
    protected File getBCPFile()
    {
    	if (table == null)
    		throw new RuntimeException("No table defined in XML!");
    	
    	// In metadata mode each table gets its own file, e.g. "/out/md.bcp" becomes
    	// "/out/md_T.bcp"; otherwise every table writes to outputName itself.
    	String name = outputName;
        if (isMetadataFile) {
            name = name.replace(".bcp", "_" + table + ".bcp");
        }

        File bcp_file = new File(name);
    	return checkInDir(new File(outputName).getParentFile(), bcp_file);
    }

	/**
	 * An empty map is only logged. Otherwise the method counts the row, opens the data file on the
	 * first row (refusing an existing file), and prints the values in columnList order, joined by
	 * columnSeparator and ended by rowSeparator. For columns A,B and map {B=x}, it prints "" then
	 * "_##_" then "x" then the row separator. Leftover entries that are not in the DDL abort.
	 * Because printed values are removed, the map is empty for the next row.
	 */
	protected void writeValues()
	{
        if (valueMap.isEmpty())
            LoaderUtil.log(loaderJobId , loaderJobStepId , "Empty value map! " + records);
        
		if (!valueMap.isEmpty()) {
            records++;
            if (out == null) {
                File bcp_file = getBCPFile();
                if (bcp_file.exists()) {
                    throw new RuntimeException(bcp_file + " exists!");
                }
                else {
                    try {
                        out = new PrintWriter(new BufferedWriter(new FileWriter(getBCPFile())));
                    }
                    catch (IOException io) {
                        throw new RuntimeException(io.toString());
                    }
                }
            }
            boolean first = true;
			for (Iterator<String> i = columnList.iterator(); i.hasNext(); ) {
				String column = i.next();
				if (first)
					first = false;
				else
					out.print(columnSeparator);
				
				// print value for current column
				String value = valueMap.remove(column);
                
				if (value == null) {

                    // An absent column prints nothing, apart from these two columns, which fall
                    // back to the job and schema ids.
                    if ("APPLIMATION_JOB_ID".equals(column))
                        out.print(jobId); // default to job id if not set
					else if ("APPLIMATION_SCHEMA_ID".equals(column))
                        out.print(schemaId); // default to schema id
                    
				}
                else {
	  			    if (!ignore_delimiter_errors && value.contains(columnSeparator))
					    throw new RuntimeException(table + ": column separator not unique");
  
    				else if (!ignore_delimiter_errors && value.contains(rowSeparator))
					    throw new RuntimeException(table + ": row separator not unique");

					/* Convert datetime string to SQL format */
                    if (datetimeSet.contains(column) && !"".equals(value)) {
                        // The value must match DATE_FORMAT and is reprinted with
                        // datetimeFormatter; an empty string is passed through unchanged.
                        Date dt = parseDatetime(value);
						if (dt == null)
							throw new RuntimeException("invalid datetime: " + value);
                        else
                            value = datetimeFormatter.format(dt);
					}
					
					out.print(value);
				}
			}
			// there can be no other columns!
			if (!valueMap.isEmpty())
				throw new RuntimeException("Spurious columns for " + table + " -- " + valueMap + " (record = " + records + ")");
			out.print(rowSeparator);
		}
	}
	
    /**
     * Returns null when no DATE_FORMAT has been seen or the text doesn't parse; writeValues turns
     * null into an error.
     */
    public Date parseDatetime(String time)
    {
        Date datetime = null;
        if (datetimeParser != null) {
            try {
				datetime = datetimeParser.parse(time);
			}
			catch (ParseException pe) {
                datetime = null;
			}
		}
        return datetime;
	}


	/**
	 * A COLUMN with a VALUE attribute is stored at once; otherwise its text is buffered until
	 * endElement. TABLE loads the DDL column list and the schema id for the table now in effect.
	 * FILENAME and DATE_FORMAT start buffering text, and TRANSACTION_DATA switches to
	 * AM_IMPORT_FILES in metadata mode.
	 */
	public void startElement(String uri, String local_name, String q_name, Attributes attributes) throws SAXException
	{
        inColumn = false;
        if ("COLUMN".equals(q_name)) {
            column = attributes.getValue("NAME");
            String inline_value = attributes.getValue("VALUE");
            if (inline_value != null)
                valueMap.put(column, inline_value);
            else {
                value = new StringBuffer();
                inColumn = true;
            }
        }
        else if ("REF".equals(q_name)) {
            inRef = true;
        }
        else if ("TABLE".equals(q_name)) {
            actualTable = attributes.getValue("NAME");
            // In metadata mode after TRANSACTION_DATA, table stays AM_IMPORT_FILES, so every
            // FILENAME row goes to that one table and file.
            if(!isMetadataFile || !isTransactionData)
    			table = actualTable;
			
            if (!getDDL(table))
                throw new RuntimeException("Unknown table: " + table);

			schemaId = getSchemaId(table);
		}
        else if (isMetadataFile && "FILENAME".equals(q_name)) {
			inColumn = true;
			value = new StringBuffer();
		}
        else if ("DATE_FORMAT".equals(q_name)) {
            inDateFormat = true;
            value = new StringBuffer();
        }
        else if ("TRANSACTION_DATA".equals(q_name)) {
            isTransactionData=true;
            if(isMetadataFile)
                table = "AM_IMPORT_FILES";
        }
    }

    /**
     * The parser may deliver one text node in several chunks, so the chunks are appended rather
     * than assigned.
     */
    public void characters(char ch[], int start, int length) throws SAXException
	{
		if ((inColumn && !inRef) || inDateFormat)
			value.append(ch, start, length);
	}

	public void endElement(String uri, String local_name, String q_name) throws SAXException
	{
	   if (q_name.equals("COLUMN")) {
            if (inColumn && !inRef)
                valueMap.put(column, value.toString());
            inColumn = false;
        }
        else if (q_name.equals("REF")) {
            inRef = false;
        }
        else if (q_name.equals("ROW")) {
            // Each ROW end emits one record from the values collected since the previous one.
            writeValues();
        }
        else if (isMetadataFile && "FILENAME".equals(q_name)) {
            // A FILENAME becomes a whole row on its own: the file name plus the TABLE name that
            // enclosed it.
            valueMap.put("FILENAME", value.toString());
            valueMap.put("TABLE_NAME", actualTable);
			writeValues();
            inColumn = false;
        }
        else if ("DATE_FORMAT".equals(q_name)) {
            String format = value.toString();
            try {
            	// SimpleDateFormat rejects a bad pattern with an exception, which is reported with
            	// the pattern text.
            	datetimeParser = new SimpleDateFormat(format);
            }
            catch (Exception ex) {
                throw new RuntimeException("Invalid DATE_FORMAT: " + format);
            }
            inDateFormat = false;
        }
		else if ("TABLE".equals(q_name)) {
            // Inside metadata transaction data no per-table script is written; a single script is
            // written when TRANSACTION_DATA ends.
            if(!isMetadataFile || !isTransactionData)
                try {
                    writeLoadScript();
                }
                catch (IOException ioe) {
                    throw new RuntimeException("Failed to write load script: "+ioe.toString());
                }
		}
        else if ("TRANSACTION_DATA".equals(q_name) && isMetadataFile) {
            try {
                writeLoadScript();
            }
            catch (IOException ioe) {
                throw new RuntimeException("Failed to write load script: " + ioe.toString());
            }
        }
    }

    /**
     * Builds outputName from outputDir and the XML name, e.g. "/out" and "md.xml" give
     * "/out/md.bcp", then runs a metadata-mode parse.
     */
    public void convert(Integer loaderJobId , Integer loaderJobStepId , File archiveDdlDir, String schemaName, String jobId,  File mdXml, File outputDir, String columnSeparator, String rowSeparator) {
        outputName = outputDir +"/"+ mdXml.getName().replace(".xml", ".bcp");
        this.columnSeparator = columnSeparator;
        this.rowSeparator = rowSeparator;
        this.isMetadataFile = true;
        this.jobId = jobId;
        this.schema = schemaName;
        setOutputDir(outputDir);
        setDDLDir(archiveDdlDir);
        process(loaderJobId , loaderJobStepId , mdXml);
    }
}
