/*
 * Reconciles a job's DDL for one schema against the archived table definitions, then writes the
 * DDL files for the new and changed tables. compareDdl checks its inputs, stores the metadata
 * parser and deletes any old schema_change.ddl before calling process. For each table parsed from
 * the job DDL, process runs a "desc" command through RainCLI and rebuilds the archived definition
 * as a CREATE TABLE file under DDL_FROM_RAIN. It parses that file back and compares it with the
 * job table. An absent archive table goes to tables.ddl; differences become ADD or MODIFY column
 * statements in schema_change.ddl. Finally the merged definition is written under ddl/<schema>.
 */
package com.valmeto.fas.loader.util;

import com.clearpace.nparchive.viking.parser.NParchive3Parser;
import com.clearpace.nparchive.viking.parser.StatementSource;
import com.clearpace.nparchive.viking.parser.TableName;
import com.clearpace.nparchive.viking.parser.TableRef;
import com.clearpace.nparchive.viking.parser.metaData.ColumnData;
import com.clearpace.nparchive.viking.parser.metaData.DataType;
import com.clearpace.nparchive.viking.parser.metaData.DateTimeDataType;
import com.clearpace.nparchive.viking.parser.metaData.Environment;
import com.clearpace.nparchive.viking.parser.metaData.NumericDataType;
import com.clearpace.nparchive.viking.parser.metaData.SimpleEnvironment;
import com.clearpace.nparchive.viking.parser.statements.AddColumnStatement;
import com.clearpace.nparchive.viking.parser.statements.CreateTableStatement;
import com.clearpace.nparchive.viking.parser.statements.ModifyColumnStatement;
import com.clearpace.nparchive.viking.parser.statements.Statement;
import com.valmeto.fas.cli.RainCLI;
import com.valmeto.fas.constants.FASConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CompareDDL implements FASConstants {

	private static final Log logger = LogFactory.getLog(CompareDDL.class);
	/**
	 * Set once by the static block when os.name contains "Windows". It decides how file paths are
	 * written into schema_change.ddl and how many trailing lines of the desc output are skipped.
	 */
	private static boolean isWindows = false;
	/**
	 * Assigned by compareDdl and read by addInitialExpirationDateColumn, so that method fails if
	 * called before compareDdl.
	 */
	MetadataXMLParser mdParser;
	static {
		String osName = System.getProperty("os.name");
		if(osName.indexOf("Windows") != -1){
			isWindows = true;
		}
	}
	
	/**
	 * The bookkeeping columns added to job tables. Entry k pairs with types[k], so both arrays
	 * must keep the same length and order.
	 */
	protected static final String[] fields = {
	    "APPLIMATION_JOB_ID", "APPLIMATION_SCHEMA_ID" 
	};
	
	/**
	 * Every bookkeeping and metadata column name, matched ignoring case. These are stripped before
	 * comparing columns, and most are skipped when rebuilding DDL from desc output.
	 */
	protected static final String[] allfields = {
	    "APPLIMATION_JOB_ID", "APPLIMATION_SCHEMA_ID", "APPL_INITIAL_EXPIRATION_DATE", "NPA_PARTITION_ID",
	    "NPA_SOURCE_RECORD_INDEX", "NPA_UNIQUE_RECORD_INDEX",
	    "NPA_EXPIRY_DATE", "NPA_LEGAL_HOLD", "NPA_RECORD_TAG",
	    "NPA_METAFIELD1", "NPA_METAFIELD2", "NPA_METAFIELD3",
	    "NPA_METAFIELD4", "NPA_METAFIELD5", "NPA_METAFIELD6",
	    "NPA_METAFIELD7", "NPA_METAFIELD8", "NPA_METAFIELD9",
	    "NPA_METAFIELD10"
	};

	/**
	 * NUMERIC(38,0) for both columns in fields, by position.
	 */
	protected static final DataType[] types = {
			NumericDataType.createNumeric(38, 0),
			NumericDataType.createNumeric(38, 0)
	};
	
	/**
	 * Shared type instance for the APPL_INITIAL_EXPIRATION_DATE column.
	 */
	protected static final DateTimeDataType expirytypes = new DateTimeDataType();

	/**
	 * Default numeric type strings. An archive column at NUMERIC_DEFAULT whose job type equals any
	 * of the three larger ones counts as unchanged; both sides are compared after upper-casing.
	 */
	private static final String NUMERIC_DEFAULT = "NUMERIC(60,15)";
	private static final String NUMERIC_DEFAULT_HF2 = "NUMERIC(80,40)";
	private static final String NUMERIC_DEFAULT_HF3 = "NUMERIC(120,40)";
        private static final String NUMERIC_DEFAULT_RAINIER = "NUMERIC(127,40)";
	
	/**
	 * Returns table name to column list for each CREATE TABLE whose schema matches schemaName
	 * ignoring case. Other statements are only fed to the environment. A later CREATE with the
	 * same name replaces the earlier list.
	 */
	public Map<String, List<ColumnData>> parseDDL(File ddl, String schemaName) {
		Map<String, List<ColumnData>> column_map = new HashMap<String,  List<ColumnData>>();
		
		try {
			NParchive3Parser parser = NParchive3Parser.create(ddl);
			if (parser == null)
				throw new RuntimeException(
						"The DDL is missing for " +
								ddl.getName() + ". Check if the metadata XML has the DDL for this table.");
			
			Environment env = new SimpleEnvironment();
			env.put("allowOneColumnTables", "true");
			
			List stmts = ((StatementSource) parser).getStatements();
			Iterator cursor = stmts.iterator();
			while (cursor.hasNext()) {
				Statement s = (Statement) cursor.next();
				// Every statement goes through the environment, so parse problems build up in its
				// error count, which is checked after the loop.
				env.process(s);
				if (s instanceof CreateTableStatement) {
					CreateTableStatement table = (CreateTableStatement) s;
					if(schemaName.equalsIgnoreCase(table.getTable().getSchemaName())){
						String name = table.getTable().getTableName();
						List<ColumnData> column_data = new ArrayList<ColumnData>();
						column_map.put(name, column_data);
						List cols = table.getColumns();
						Iterator i = cols.iterator();
						while (i.hasNext()) {
							ColumnData column = (ColumnData) i.next();
								column_data.add(column);
						}						
					}
				}
			}
		
			// Checked only after all statements, so a partly built map is discarded when any error
			// was seen.
			if (env.getErrorCount() != 0)
				throw new RuntimeException("Failed to parse DDL for the " + ddl.getName() + " table.");
		} catch(RuntimeException rte) {
			throw rte;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return column_map;
	}

	/**
	 * Appends to the end of the list, in place, each entry of fields not already present (ignoring
	 * case). Existing columns are left as they are. Example: a list holding "applimation_job_id"
	 * gets only APPLIMATION_SCHEMA_ID appended.
	 */
	public void addApplimationColumns(List<ColumnData> columns) {
		boolean[] has_field = new boolean[fields.length];
		Arrays.fill(has_field, false);
		Iterator<ColumnData> j = columns.iterator();
		while (j.hasNext()) {
			ColumnData col = j.next();
			String name = col.getName();
			for (int k=0; k<fields.length; k++) {
				// OR-accumulation keeps a flag true once any column matched it.
				has_field[k] = has_field[k] || name.equalsIgnoreCase(fields[k]);
			}
		}
		
		for (int k=0; k<fields.length; k++) {
			if (!has_field[k]) {
			    columns.add(new ColumnData(fields[k], types[k], false, false, false, null));
			}
		}
	}
	
	/**
	 * Adds the column only when this table is the top table for the job's parent directory and
	 * that job has record level retention. It returns the added column, or null when nothing was
	 * added, which process uses to decide on a schema-id bump. Any failure, including a missing
	 * mdParser, is wrapped in a RuntimeException.
	 */
	public ColumnData addInitialExpirationDateColumn(File jobDir, String tableName, List<ColumnData> columns) {
		ColumnData fieldAdded = null;
		try {
		    // Append APPL_INITIAL_EXPIRATION_DATE column only if the job has record level retention
		    if(tableName.equals(this.mdParser.getTopTable(jobDir.getParentFile())) && this.mdParser.isRecordLevelRetention(jobDir.getParentFile())) {
				boolean hasField = false;
				Iterator<ColumnData> j = columns.iterator();
				while (j.hasNext()) {
					ColumnData col = j.next();
					String name = col.getName();
					// Overwritten on every pass, but the break on the first match keeps it true.
					hasField = name.equalsIgnoreCase("APPL_INITIAL_EXPIRATION_DATE");
					if(hasField) {
						break;
					}
				}
				if(!hasField) {
					fieldAdded = new ColumnData("APPL_INITIAL_EXPIRATION_DATE", expirytypes, true, false, false, null);
				    columns.add(fieldAdded);
				}
		    }
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
		return fieldAdded;
	}
	
	/**
	 * Removes in place a single column named APP_ENTITY_TABLE_ID (ignoring case). If several
	 * match, only the last goes: matches at 1 and 4 remove index 4.
	 */
	public void removeEntityTableId(List<ColumnData> columns) {
		int columnIndex = -1;
		for(int j = 0 ; j < columns.size(); j++) {
			ColumnData col = columns.get(j);
			String name = col.getName();
			if(name.equalsIgnoreCase("APP_ENTITY_TABLE_ID")) {
				columnIndex = j;
			}
		}
		if(columnIndex != -1) {
			columns.remove(columnIndex);
		}
	}
	
	/**
	 * Returns a new list, in the original order, without any column named in allfields; the input
	 * list is not changed.
	 */
	public List<ColumnData> removeApplimationColumns(List<ColumnData> columns) {
		List<ColumnData> results = new ArrayList<ColumnData>();

		boolean[] has_field = new boolean[allfields.length];
		Arrays.fill(has_field, false);
		ListIterator<ColumnData> j = columns.listIterator();
		while (j.hasNext()) {
			ColumnData col = j.next();
			String name = col.getName();
			boolean keep = true;
			for (int k=0; k<allfields.length; k++) {
			    keep = keep && !name.equalsIgnoreCase(allfields[k]);
			}
			if (keep)
				results.add(col);
		}

		return results;
	}

	/**
	 * Reads the schema ID from the table's .schema file, defaulting to 1.
	 */
	public static long getSchemaId(String table, File ddl) {
		// A missing or unreadable .schema file yields 1.
		long result = 1;
		try {
			File ddl_file = new File(ddl, table + ".schema");
			if (ddl_file != null && ddl_file.canRead()) {
				BufferedReader in = new BufferedReader(new FileReader(ddl_file));
				String id = in.readLine();
				// Only the first line is parsed. An empty file gives a null line, and
				// Long.parseLong rejects it like any non-number, ending in the RuntimeException
				// below.
				result = Long.parseLong(id);
				in.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("Corrupted schema ID for the " + table + " table.");
		}
		
		return result;
	}
	
	/**
	 * Returns null when <table>.ddl is unreadable in the directory, or when that file holds no
	 * table whose key exactly equals the requested name for the schema.
	 */
	public List<ColumnData> getDDL(String table, String schemaName, File ddl) {
		File ddl_file = new File(ddl, table + ".ddl");
		if (!ddl_file.canRead()) {
			return null;
		}
		Map<String, List<ColumnData>> data = parseDDL(ddl_file, schemaName);
		return data.get(table);
	}
	
	/**
	 * Writes a CREATE TABLE for the columns to ddl/<schema>/<table>.ddl beside the job DDL file,
	 * creating directories as needed and overwriting any earlier file.
	 */
	public void writeDDL(File job_ddl, String schema, long schema_id, String table, List<ColumnData> cols, Environment env) {
		try {
			TableRef ref = new TableName(new String[]{null, schema, table});
			CreateTableStatement stmt = new CreateTableStatement(ref, cols);
			
			File ddl_dir = new File(job_ddl.getParent(), "ddl");
			File schema_ddl_dir = new File(ddl_dir, schema);
			if (!schema_ddl_dir.exists())
				schema_ddl_dir.mkdirs();
			
			File ddl_file = new File(schema_ddl_dir, table + ".ddl");
			PrintWriter out = new PrintWriter(new FileWriter(ddl_file));
			stmt.display(0, out, env);
			out.close();
		} catch(Exception e) {
			throw new RuntimeException("Cannot write the DDL for the " + table + " table.");
		}
	}

	/**
	 * Returns true whenever it returns; every rejection is thrown as a RuntimeException. The
	 * schema_change and create_tables writers are opened lazily and shared across all tables of
	 * the job.
	 */
	public boolean process(Integer loaderJobId,Integer loaderJobStepId,File archive_ddl, File job_ddl, File jobDir, String schemaName,HashMap<String, String> repAttrs) throws Exception {
		Map<String, List<ColumnData>> job = parseDDL(job_ddl, schemaName);
		// Must name the same directory generateDDLFromRaw writes to: the job directory's parent
		// plus DDL_FROM_RAIN/<schema>.
		File wrkingDir = new File (jobDir.getParent(), "DDL_FROM_RAIN"+ File.separatorChar + schemaName );
		// Debug pass that logs each parsed column's name and type before anything is changed.
		Set itrSet = job.entrySet();
		Iterator iter = itrSet.iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
			List<ColumnData> colDatList = (List<ColumnData>) entry.getValue();
			logger.debug("table is "+ entry.getKey());
			for(ColumnData colDatIndi : colDatList)
			{
				logger.debug("Name is "+colDatIndi.getName()+" Type is "+colDatIndi.getType());
				colDatIndi.getDefault();
			}
		}
		boolean ok = true;

		PrintWriter schema_change = null;
		PrintWriter create_tables = null;
		Environment env = new SimpleEnvironment();

		Iterator<String> iterator = job.keySet().iterator();
		while(iterator.hasNext()) {
			String table = iterator.next();
			TableRef ref = new TableName(new String[]{null, schemaName, table});

			List<ColumnData> job_table = job.get(table);
			
			// Must run before getDDL so the archive definition in wrkingDir is rebuilt from the
			// current desc output. If desc reports the table as not registered, no new file is
			// written.
			generateDDLfromRainCLI(table, schemaName, repAttrs, jobDir.getParent());
			
			List<ColumnData> archive_table = getDDL(table, schemaName, wrkingDir);
			List<ColumnData> new_table = null;
			// Read from the archive DDL directory; defaults to 1.
			long schema_id = getSchemaId(table, archive_ddl);
			
			logger.debug("archive_table is " + archive_table);
			// New table: the job columns get the bookkeeping fields, lose the entity id and may
			// get the expiration column. The schema id is not incremented here.
			if(archive_table == null) {
				//Table doesn't exist in optimized file archive
				addApplimationColumns(job_table);
				removeEntityTableId(job_table);
				addInitialExpirationDateColumn(jobDir, table, job_table);
				
				LoaderUtil.log(loaderJobId,loaderJobStepId,"DDL built for table: "+ schemaName +"."+table);
				
				// The first new table opens tables.ddl and writes one CREATE TABLE line quoting
				// that file's path into schema_change.ddl. Later new tables only append to
				// tables.ddl.
				if (create_tables == null) {
					File ddl_file = new File(jobDir, "tables.ddl");
					create_tables = new PrintWriter(new FileWriter(ddl_file));

					//Writing the new table creation statements in the schema_change.ddl
					if (schema_change == null) {
						File sc_file = new File(jobDir, "schema_change.ddl");
						schema_change = new PrintWriter(new FileWriter(sc_file));
					}
					schema_change.print("CREATE TABLE \"");
					if(isWindows){
					  // Example: C:\job\tables.ddl is written as C:/job/tables.ddl.
					  String windowsPath = ddl_file.getAbsolutePath().replace("\\", "/");
					  schema_change.print(windowsPath);
					  logger.debug("******** In CompareDDL *********replacing the \\ with / in ddl_file absolutePath::"+windowsPath);
					}
					else{
					  logger.debug("OS is not windows...");
					  schema_change.print(ddl_file.getAbsolutePath());
					}
					
					schema_change.println("\";");
					
				}

				CreateTableStatement stmt = new CreateTableStatement(ref, job_table);
				stmt.display(0, create_tables, env);

				new_table = job_table;
			} else {
				// Both sides are compared without bookkeeping columns, but archive_table itself
				// keeps them for building the final definition.
				List<ColumnData> at = this.removeApplimationColumns(archive_table);
				this.removeEntityTableId(job_table);
				List<ColumnData> jt = this.removeApplimationColumns(job_table);
				// Fewer job columns means one was dropped, which is rejected. Equal or more
				// proceeds, and extra job columns at the end become new columns.
				if (jt.size() < at.size()) {
					throw new RuntimeException("The drop column is not supported for the " + table + " table.");
				}

				List<ColumnData> new_columns = new ArrayList<ColumnData>();
				List<ColumnData> modified_columns = new ArrayList<ColumnData>();

				Iterator<ColumnData> ai = at.iterator();
				Iterator<ColumnData> ji = jt.iterator();
				// Walks the archive columns by position. ji.next() cannot run out because jt is at
				// least as long. Names must match exactly, case included.
				while (ai.hasNext()) {
					ColumnData ac = ai.next();
					ColumnData jc = ji.next();
					if (!ac.getName().equals(jc.getName()))
						throw new RuntimeException("The column ordering is different for the " + table + " table.");

					// Types are compared by their string form.
					if (!ac.getType().toString().equals(jc.getType().toString())) {
						String archiveColumnType = ac.getType().toString().toUpperCase();
						String jobColumnType = jc.getType().toString().toUpperCase();
						// Example: archive NUMERIC(60,15) against job NUMERIC(80,40) skips this
						// column, which is neither modified nor an error.
						if(NUMERIC_DEFAULT.equals(archiveColumnType) && (NUMERIC_DEFAULT_HF2.equals(jobColumnType) || NUMERIC_DEFAULT_HF3.equals(jobColumnType)||NUMERIC_DEFAULT_RAINIER.equals(jobColumnType))) {
							//Widening the default numeric size to a larger default is accepted without a schema change
							continue;
						}
						
						// Splits a type like NUMERIC(10,2) into NUMERIC, 10 and 2. VARCHAR(20)
						// gives VARCHAR, 20 and an empty scale; a type with no parenthesis keeps
						// its full name and empty sizes.
						String arcDataType = archiveColumnType;
						String arcPrecision = "";
						String arcScale = "";
						String jobDataType = jobColumnType;
						String jobPrecision = "";
						String jobScale = "";
						if(arcDataType.contains("(")) {
							arcDataType = arcDataType.substring(0, arcDataType.indexOf("("));
							if(archiveColumnType.contains(",")) {
								arcPrecision = archiveColumnType.substring(archiveColumnType.indexOf("(")+1, archiveColumnType.indexOf(","));
								arcScale = archiveColumnType.substring(archiveColumnType.indexOf(",")+1, archiveColumnType.indexOf(")"));
							} else {	
								arcPrecision = archiveColumnType.substring(archiveColumnType.indexOf("(")+1, archiveColumnType.indexOf(")"));
							}
						} 
						
						if(jobDataType.contains("(")) {
							jobDataType = jobDataType.substring(0, jobDataType.indexOf("("));
							if(jobColumnType.contains(",")) {
								jobPrecision = jobColumnType.substring(jobColumnType.indexOf("(")+1, jobColumnType.indexOf(","));
								jobScale = jobColumnType.substring(jobColumnType.indexOf(",")+1, jobColumnType.indexOf(")"));
							} else {	
								jobPrecision = jobColumnType.substring(jobColumnType.indexOf("(")+1, jobColumnType.indexOf(")"));
							}
						}
						// Same base type: missing sizes count as 0, and the job must be at least
						// as large in both precision and scale. NUMERIC(10,2) to NUMERIC(12,2) is
						// recorded as modified; NUMERIC(10,4) to NUMERIC(12,2) throws.
						if(arcDataType.equals(jobDataType)) {
							int arcP, arcS, jobP, jobS;
							arcP = arcS = jobP = jobS = 0;
							if(arcPrecision.trim().length() > 0)
								arcP = Integer.parseInt(arcPrecision);
							if(arcScale.trim().length() > 0)
								arcS = Integer.parseInt(arcScale);
							if(jobPrecision.trim().length() > 0)
								jobP = Integer.parseInt(jobPrecision);
							if(jobScale.trim().length() > 0)
								jobS = Integer.parseInt(jobScale);
							
							if(arcP <= jobP && arcS <= jobS) {
								modified_columns.add(jc);
							} else {
								LoaderUtil.log(loaderJobId,loaderJobStepId,"Table="+table+",archiveColumnType="+archiveColumnType+",jobColumnType="+jobColumnType+" cannot be ignored");
								throw new RuntimeException("The column size defined in the job is smaller than the column size defined in the optimized file archive for the " 
										 + table + "." + ac.getName() + ". The column must be the same size or larger.");
							}
						} else { 
							LoaderUtil.log(loaderJobId,loaderJobStepId,"Table="+table+",archiveColumnType="+archiveColumnType+",jobColumnType="+jobColumnType+" cannot be ignored");
							throw new RuntimeException("The column type defined in the job is different than the column type defined in the optimized file archive for the "
								+ table + " table.");	
						}
					}
				}

				// Job columns left after the last archive column are the added ones.
				while (ji.hasNext()) {
					new_columns.add(ji.next());
				}
				// New columns and a new expiration column each add 1 to schema_id. Modifications
				// add 1 only when neither of those did, so a changed table grows by 1 or 2.
				boolean schemaIdPlus = false;
				if (new_columns.size() > 0) {
					// Bookkeeping fields are ensured on the archive list first, so new columns
					// land after them.
					this.addApplimationColumns(archive_table);
					archive_table.addAll(new_columns);
					schema_id += 1;
					schemaIdPlus = true;

					LoaderUtil.log(loaderJobId,loaderJobStepId,"Adding columns to table "+table+": " + new_columns);

					if (schema_change == null) {
						File sc_file = new File(jobDir, "schema_change.ddl");
						schema_change = new PrintWriter(new FileWriter(sc_file));
					}

					Iterator<ColumnData> cols = new_columns.iterator();
					while (cols.hasNext()) {
						AddColumnStatement stmt = new AddColumnStatement(ref, cols.next());
						stmt.display(2, schema_change, env);
					}

					new_table = archive_table;
				} else {
					new_table = archive_table;
				}
				// Runs whether or not columns were added; when the column is added it is appended
				// in place to new_table.
				ColumnData columnAdded = this.addInitialExpirationDateColumn(jobDir, table, new_table);
				if(columnAdded != null) {
					schema_id += 1;
					schemaIdPlus = true;
	
				    LoaderUtil.log(loaderJobId,loaderJobStepId,"Adding column to table "+table+": " + columnAdded.getName());
	
					if (schema_change == null) {
						File sc_file = new File(jobDir, "schema_change.ddl");
						schema_change = new PrintWriter(new FileWriter(sc_file));
					}
					AddColumnStatement stmt = new AddColumnStatement(ref, columnAdded);
					stmt.display(2, schema_change, env);
				}
				
				if (modified_columns.size() > 0) {
					if (!schemaIdPlus)
						schema_id += 1;
					LoaderUtil.log(loaderJobId,loaderJobStepId,"Modifying columns to table "+table+": " + modified_columns);

					if (schema_change == null) {
						File sc_file = new File(jobDir, "schema_change.ddl");
						schema_change = new PrintWriter(new FileWriter(sc_file));
					}
					Iterator<ColumnData> cols = modified_columns.iterator();
					while (cols.hasNext()) {
						ModifyColumnStatement stmt = new ModifyColumnStatement(ref, cols.next());
						stmt.display(2, schema_change, env);
					}
					
					// Rebuilds the archive list, keeping its order, with each modified column
					// replaced by the job's version, matched by exact name.
					new_table = archive_table;
					List<ColumnData> new_table1 = new ArrayList<ColumnData>();
					for (ColumnData col : new_table) {
						boolean modified = false;
						for (ColumnData mcol : modified_columns) {
							if (col.getName().equals(mcol.getName())) {
								modified = true;
								new_table1.add(mcol);
								break;
							}
						}
						if (!modified)
							new_table1.add(col);
					}
					new_table = new_table1;
				}
			}

			if (new_table != null) {
				this.writeDDL(job_ddl, schemaName, schema_id, table, new_table, env);
			}
		}

		if (schema_change != null)
			schema_change.close();
		
		if (create_tables != null)
			create_tables.close();

		return ok;
	}

	/**
	 * Runs "desc <schema>.<table>" through RainCLI, sending raw output to
	 * COL_DESC/<schema>/<table>_COLDESC.out under workingDir. It then converts the returned lines
	 * into a DDL file.
	 */
	private void generateDDLfromRainCLI(String table, String schemaName, HashMap<String, String> repAttrs,
			String workingDir) throws Exception{
		RainCLI raincli = new RainCLI();
		String command = "desc "+schemaName+"."+table;
		File coldesc = new File(workingDir, "COL_DESC"+File.separatorChar+schemaName);
		if(!coldesc.exists()){
			coldesc.mkdirs();
		}
		File outputfile = new File(coldesc, table+"_COLDESC.out");
		
		if(!outputfile.exists()){
			coldesc.createNewFile();
		}
		// Opening in "rw" mode creates the output file if it does not exist.
		RandomAccessFile output = new RandomAccessFile(outputfile, "rw");
		List<String> commandList = new ArrayList<String>();
		commandList.add(command);
		List<String> colDescRaw = raincli.execCommand(repAttrs, false, commandList, output,
				"error in quering Row_Count_Report for ");
		output.close();
		for(String outpt : colDescRaw)
		{
		logger.debug(outpt);	
		}
		generateDDLFromRaw(table, schemaName, colDescRaw, workingDir);

	}

	/**
	 * Builds a CREATE TABLE from pipe-separated desc lines. The first line is skipped, and so are
	 * the last one (two on Windows). Field 1 is the column name and field 2 its type, each
	 * declared NULL. Example: "| AMOUNT | NUMERIC(10,2) |" yields "AMOUNT" with type
	 * NUMERIC(10,2).
	 */
	private void generateDDLFromRaw(String tableName, String schemaName,
			List<String> colDescRaw, String workingDir) throws IOException{

		Integer index = 1;
		boolean create=false;
		File ddlFromRain = new File (workingDir, "DDL_FROM_RAIN"+File.separatorChar+schemaName);
		if(!ddlFromRain.exists()){
			ddlFromRain.mkdirs();
		}
		File ddlFile = new File (ddlFromRain, tableName+".ddl");
		StringBuffer createtablestmt = new StringBuffer();
		createtablestmt.append("--\n-- DDL for Table"+"\""+schemaName+"\""+"."+"\""+tableName+"\""+"\n--");
		createtablestmt.append("\nCREATE TABLE \""+schemaName+"\""+"."+"\""+tableName+"\""+" ( "+"\n");
		List<String> colNames = new ArrayList<String>();
		int osbasedlimit = 1;
		if(isWindows){
			osbasedlimit = 2;
		}
		boolean isMetaField = false;

		if(colDescRaw != null){
		while(index < colDescRaw.size() - osbasedlimit){
		String coldescis = colDescRaw.get(index) ;
		// A "table not registered" line stops the scan with create false, so no file is written.
		// An output with no data lines likewise writes nothing.
		if(coldescis.contains("Error: -6000: table not registered:")){
		create = false;
		break;
		}
		else
		create = true;
		String [] coldescA = coldescis.split("\\|");
		logger.debug("coldescis "+coldescis+"\nfor coldescA");
		for(String s : coldescA)
		logger.debug(s);
		isMetaField = false;
		// Skips metadata columns from allfields but keeps APPLIMATION_JOB_ID and
		// APPLIMATION_SCHEMA_ID in the rebuilt definition.
		for(String colName : allfields){
		if (!colName.equalsIgnoreCase("APPLIMATION_JOB_ID")&&!colName.equalsIgnoreCase("APPLIMATION_SCHEMA_ID"))
		{
		if(colName.equalsIgnoreCase(coldescA[1].trim())){
		isMetaField = true;
		break;
		}
		}
		}
		if(isMetaField){
		index++;
		}
		else{

		// The separator is written before each column except on the first data line.
		if(index != 1)
		createtablestmt.append("\t,\n");
		createtablestmt.append("\t"+"\""+coldescA[1].trim()+"\""+"\t\t"+"\t"+coldescA[2].trim()+"\t\t"+   "NULL --"+"\n");

		index++;

		}

		}
		}
		createtablestmt.append("\n");
		createtablestmt.append(");");
		PrintWriter pw = null;
		// The file is written only when create is true.
		if(create){
			ddlFile.createNewFile();
			pw = new PrintWriter (ddlFile);
			pw.write(createtablestmt.toString());
		}
		if(	pw != null){
			pw.flush();
			pw.close();
		}

	}


	/**
	 * Entry point. It stores mdParser for addInitialExpirationDateColumn and deletes any old
	 * schema_change.ddl, so that file exists afterwards only if this run wrote a change. It
	 * returns the file's path either way.
	 */
	public File compareDdl(Integer loaderJobId,Integer loaderJobStepId,File sql92ddl,File archiveAreaDdlDirectory, File jobExecutionDirectory,
			String schemaName,HashMap<String, String> repAttrs,MetadataXMLParser mdParser) throws Exception {
		this.mdParser=mdParser;
		logger.debug("sql92ddl "+sql92ddl);
		if (!archiveAreaDdlDirectory.canRead()) {
			throw new RuntimeException("Cannot read the " + archiveAreaDdlDirectory + " directory.");
		}
		if (!sql92ddl.canRead()) {
			throw new RuntimeException("Cannot read " + sql92ddl);
		}

		File sc_fileTemp = new File(jobExecutionDirectory, "schema_change.ddl");
		if (sc_fileTemp.exists()) {
			sc_fileTemp.delete();
		}
		
		if (!process(loaderJobId,loaderJobStepId, archiveAreaDdlDirectory, sql92ddl, jobExecutionDirectory, schemaName, repAttrs)) {
			throw new RuntimeException("Cannot compare DDLs.");
		}
		
		File sc_file = new File(jobExecutionDirectory, "schema_change.ddl");
		return sc_file;
	}
	public static void main(String[] args) throws Exception {
	}

}
