/*
 * Drives the npa_admin and npa_query command-line tools against one archive area, whose host,
 * port, user, password and name come from a string map keyed SM_*. Most operations write their
 * tool commands to command_file.txt in the job directory, pass that path with -i, run the process
 * through RuntimeUtil and then delete the file, so two calls that share a job directory must not
 * overlap. Enabling record level retention blocks and drains the area's queue first and unblocks
 * it in a finally. The execCommand overloads instead feed a scripted session that opens with a use
 * statement and ends with quit.
 */
package com.valmeto.fas.cli;

import com.applimation.util.StringUtil;
import com.valmeto.fas.loader.util.LoaderUtil;
import com.valmeto.fas.util.RainConstants;
import com.valmeto.fas.util.RuntimeUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RainCLI extends FASCLI implements RainConstants
{

  private static final Log    logger       = LogFactory.getLog(RainCLI.class);

  /**
   * Set once by the static block below. It decides whether command-file paths are quoted and
   * whether execCommand starts the tool through cmd.exe /c.
   */
  private static boolean      isWindows    = false;

  /**
   * Each instance has its own RuntimeUtil, and every process run in this class goes through it.
   */
  private RuntimeUtil         runtimeUtil  = new RuntimeUtil();

  
  static
	{
		// A substring test, so "Windows 10" sets the flag while "Linux" leaves it false.
		String osName = System.getProperty("os.name");
		if (osName.indexOf("Windows") != -1)
			{
		    isWindows = true;
			}
	}

	/**
	 * Runs list_archives and splits each returned line on runs of whitespace and commas. It
	 * returns true only when a token equals SM_ARCHIVE_NAME exactly: for the line " ar1, ar2 ",
	 * the name "ar2" matches but "ar" does not.
	 */
	public boolean isArchiveAreaAvailable(File jobDirPath, HashMap<String, String> archiveAttributes)throws Exception
	{
		
		
		List<String> archiveAreasLst = null;

		if (archiveAreasLst == null)
			{
				String command = "npa_admin -U"
						                 + archiveAttributes.get("SM_ARCHIVE_USER") + " -P"
						                 + archiveAttributes.get("SM_ARCHIVE_PASSWORD") + " -S"
						                 + archiveAttributes.get("SM_HOST") + " -p"
						                 + archiveAttributes.get("SM_PORT") + " -i "+createCommandFile(jobDirPath, new String[]
						                                                                                               { "list_archives" });
				archiveAreasLst = runtimeUtil.runProcess(command,"Unable to get archive area list ", null);
        // The command file is removed once the tool has run, so the next command for this job
        // directory starts from no file.
        deleteCommandFile(jobDirPath);
			}
		boolean archiveAreaPresent = false;
		
		for (String out : archiveAreasLst)
			{
				// Trimming first keeps leading spaces from producing an empty first token.
				if (Arrays.asList(out.trim().split("[\\s,]+")).contains(archiveAttributes.get("SM_ARCHIVE_NAME")))
					{
					  archiveAreaPresent = true;
					  break;
					}
			}
		
		return archiveAreaPresent;
	}


/**
 * Creates the directory if needed and writes each command on its own line. It returns the absolute
 * path, quoted on Windows so that a path with spaces stays one argument in the concatenated
 * command line. RandomAccessFile.writeBytes keeps only the low byte of each char.
 */
public static String createCommandFile(File jobDirPath,String[] commands)throws Exception
{
  if (!jobDirPath.exists())
    jobDirPath.mkdirs();
  
  // Opening in "rw" mode does not truncate an existing file, so without this delete a longer
  // earlier file would leave its trailing bytes after the new commands.
  deleteCommandFile(jobDirPath);
  File commandFile = new File(jobDirPath.getAbsolutePath(),"command_file.txt");
  RandomAccessFile file = new RandomAccessFile(commandFile, "rw");
  for (String command : commands)
    {
      file.writeBytes(command);
      file.writeBytes("\n");
    }
  file.close();
  String commandFilePath = commandFile.getAbsolutePath();
  if (isWindows)
    commandFilePath = StringUtil.surroundWithQuotes(commandFilePath);
  return commandFilePath;
}


/**
 * Does nothing when the file is absent; the boolean result of delete is not checked.
 */
public static void deleteCommandFile(File jobDirPath)throws Exception
{
  File commandFile = new File(jobDirPath.getAbsolutePath(),"command_file.txt");
  if (commandFile.exists())
    commandFile.delete();
 }

  @Override
  public boolean isArchiveAreaRecordLevelRetentionEnabled(File jobDirPath,HashMap<String, String> archiveAttributes)throws Exception
    {
      boolean recordLevelRetentionEnabled = false;      
      String command = "npa_admin -U"
          + archiveAttributes.get("SM_ARCHIVE_USER") + " -P"
          + archiveAttributes.get("SM_ARCHIVE_PASSWORD") + " -S"
          + archiveAttributes.get("SM_HOST") + " -p"
          + archiveAttributes.get("SM_PORT") + " -i"+createCommandFile(jobDirPath, new String[]{"configure_archive  "+ archiveAttributes.get("SM_ARCHIVE_NAME")+ ", record_expiry_enabled",});

      List<String>output = runtimeUtil.runProcess(command,"Unable to check record level retention for " + archiveAttributes.get("SM_ARCHIVE_NAME"), null);
      
      for (String out : output)
        {
          // This is a substring match anywhere in the line, so "record_expiry_enabled: true"
          // counts. The loop does not stop early, but later lines cannot turn the result back to
          // false.
          if (out.contains("true"))
            {
              recordLevelRetentionEnabled = true;
            }
        }
      return recordLevelRetentionEnabled;
    }

	/**
	 * Order: block and drain the queue, send enable_record_expiry with the area name and retention
	 * period, then undrain and unblock. Because the finally reopens the queue, it is reopened even
	 * when enabling throws. If blockAndDrainQueue itself throws, the exception leaves before the
	 * try, so no unblock runs.
	 */
	@Override
	public void enableRecordLevelRetention(Integer loaderJobId, Integer loaderJobStepId, File jobDirPath,
			HashMap<String, String> archiveAttributes,String archiveAreaRetentionPeriod)throws Exception
	{
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Blocking queue for "+ archiveAttributes.get("SM_ARCHIVE_NAME"));
		blockAndDrainQueue(jobDirPath,archiveAttributes.get("SM_HOST"),archiveAttributes.get("SM_PORT"),archiveAttributes.get("SM_ARCHIVE_NAME"),
		                   archiveAttributes.get("SM_ARCHIVE_USER"),archiveAttributes.get("SM_ARCHIVE_PASSWORD"));
		try
		{
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Enabling record level retention for "+ archiveAttributes.get("SM_ARCHIVE_NAME"));
		
		String command = "npa_admin -U"+ archiveAttributes.get("SM_ARCHIVE_USER") 
		                                         + " -P"+ archiveAttributes.get("SM_ARCHIVE_PASSWORD")
		                                         + " -S"+ archiveAttributes.get("SM_HOST") 
		                                         + " -p"+ archiveAttributes.get("SM_PORT") 
		                                         + " -i" 
		                                         + createCommandFile(jobDirPath, new String[]
                                                                      { "enable_record_expiry "+  archiveAttributes.get("SM_ARCHIVE_NAME")+ ", " + archiveAreaRetentionPeriod });
		runtimeUtil.runProcess(command,"Unable to enable record level retention for " +  archiveAttributes.get("SM_ARCHIVE_NAME"), null);
		
		deleteCommandFile(jobDirPath);
		}
		finally
		{
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Unblocking queue for "+ archiveAttributes.get("SM_ARCHIVE_NAME"));
		unblockAndUndrainQueue(jobDirPath,archiveAttributes.get("SM_HOST"),archiveAttributes.get("SM_PORT"),archiveAttributes.get("SM_ARCHIVE_NAME"),
		                   archiveAttributes.get("SM_ARCHIVE_USER"),archiveAttributes.get("SM_ARCHIVE_PASSWORD"));
		}
		
	}
	
	/**
	 * Both queue commands go into one command file, so a single tool run blocks and then drains
	 * the area.
	 */
	private void blockAndDrainQueue(File jobDirPath,String hostName,String port,String archiveArea,String userName,String password)throws Exception
	{
	  String command = "npa_admin -U"+userName+" -P"+password+" -S"+hostName+" -p"+port+" -i"+createCommandFile(jobDirPath, new String[]{"block_queue "+archiveArea, "drain_queue "+archiveArea});
    runtimeUtil.runProcess(command,"Unable to get archive area list ", null);
    deleteCommandFile(jobDirPath);	  
	}
	
	/**
	 * Reverses the blocking step in the opposite order, undrain before unblock.
	 */
	private void unblockAndUndrainQueue(File jobDirPath,String hostName,String port,String archiveArea,String userName,String password)throws Exception
	{
	  String command = "npa_admin -U"+userName+" -P"+password+" -S"+hostName+" -p"+port+" -i"+createCommandFile(jobDirPath, new String[]{"undrain_queue "+archiveArea, "unblock_queue "+archiveArea});
    runtimeUtil.runProcess(command,"Unable to get archive area list ", null);
    deleteCommandFile(jobDirPath);    
	}

	/**
	 * Queries syscolumns in sql92 mode for columns of AM_IMPORT_FILES whose names contain
	 * "metafield". Only the number of returned lines is checked: five or more give true, four or
	 * fewer give false.
	 */
	@Override
	public boolean doesMetadataFieldExists(File jobDirPath,
			HashMap<String, String> archiveAttributes)throws Exception
	{
		String command = "npa_query -U" + archiveAttributes.get("SM_ARCHIVE_USER") 
		               + " -P"+ archiveAttributes.get("SM_ARCHIVE_PASSWORD")+ " -S" 
		               + archiveAttributes.get("SM_HOST") +" -p"+ archiveAttributes.get("SM_PORT")+" -Lsql92,addFieldMetadata=true -i"
        +createCommandFile(jobDirPath, new String[] {"use "+ archiveAttributes.get("SM_ARCHIVE_NAME"),"SELECT column_name from syscolumns where column_name LIKE '%metafield%' and table_name = 'AM_IMPORT_FILES';"});
	
	  List<String> count = runtimeUtil.runProcess(command,"Unable to determine tagging existance ", null);
		deleteCommandFile(jobDirPath);
	  if (count.size() > 4)
	    return true;
	  else
	    return false;
	}

	@Override
	public void enableMetadataFields(Integer loaderJobId, Integer loaderJobStepId, File jobDirPath,
			HashMap<String, String> archiveAttributes)throws Exception
	{
		// Skips all creation when the existence query already reports metafields.
		if (doesMetadataFieldExists(jobDirPath,archiveAttributes))
			return;		
		
		String command = "";
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Enabling tagging in archive area "
				               + archiveAttributes.get("SM_ARCHIVE_NAME"));
		// Each entry of METAFIELDS gets its own create_metafield run, and the command file is
		// rewritten and deleted each time. If one run throws, the fields created before it remain.
		for (String metaField : METAFIELDS)
			{
        command = "npa_admin -U"
                          + archiveAttributes.get("SM_ARCHIVE_USER") + " -P"
                          + archiveAttributes.get("SM_ARCHIVE_PASSWORD") + " -S"
                          + archiveAttributes.get("SM_HOST") + " -p"
                          + archiveAttributes.get("SM_PORT") + " -i"
                          + createCommandFile(jobDirPath, new String[] { "create_metafield "
                                                                         + archiveAttributes.get("SM_ARCHIVE_NAME") + ", "
                                                                         + metaField });
				runtimeUtil.runProcess(command, "Unable to enable "+ metaField + " for archive area "+ archiveAttributes.get("SM_ARCHIVE_NAME"),null);
				deleteCommandFile(jobDirPath);
			}
		LoaderUtil.log(loaderJobId, loaderJobStepId, "Tagging enabled for archive area "+ archiveAttributes.get("SM_ARCHIVE_NAME"));
	}
	

	/**
	 * Builds the session script from a use line for the area, the given commands in their order,
	 * and a final quit. It runs npa_query in oracle language mode with field metadata and returns
	 * what runProcessInSession returns.
	 */
	@Override
	public List<String> execCommand(HashMap<String,String> archiveAttributes, boolean isDuringResourceSetup, List<String> command, RandomAccessFile outFile, String errorMessage)throws Exception
	{
	  ArrayList<String> commandlist = new ArrayList<String>();
	  commandlist.add("use "+archiveAttributes.get("SM_ARCHIVE_NAME"));
	  for(String commands : command)commandlist.add(commands);
	  commandlist.add("quit");
	  List<String> count = null; 
	  if (isWindows)
	    {
	      logger.debug("in the raincli dealing with windows...");
	      String[] commandA = new String[] { "cmd.exe", "/c", "npa_query", "-U"+ archiveAttributes.get("SM_ARCHIVE_USER"), "-P"+ archiveAttributes.get("SM_ARCHIVE_PASSWORD"), "-S"+ archiveAttributes.get("SM_HOST"), "-p"+ archiveAttributes.get("SM_PORT"), "-Loracle,addFieldMetadata=true"};
	      count = runtimeUtil.runProcessInSession(commandA, "error ", outFile,commandlist);//for windows error message will always be error
	    }
	  else
	    { 
	      String[] commandA = new String[] { "npa_query", "-U"+ archiveAttributes.get("SM_ARCHIVE_USER"), "-P"+ archiveAttributes.get("SM_ARCHIVE_PASSWORD"), "-S"+ archiveAttributes.get("SM_HOST"), "-p"+ archiveAttributes.get("SM_PORT"), "-Loracle,addFieldMetadata=true"};
	      count = runtimeUtil.runProcessInSession(commandA, errorMessage, outFile,commandlist);
	    }
	  logger.debug("in raincli command is " + command);
	  return count;
	}
	
	/**
	 * Same session script, but with a single command. The tool command line comes from query,
	 * split on whitespace: " npa_query -Ux -Py " becomes [npa_query, -Ux, -Py], so no argument can
	 * contain a space.
	 */
	public List<String> execCommand(HashMap<String,String> archiveAttributes, boolean isDuringResourceSetup, String command, RandomAccessFile outFile, String errorMessage, String query)throws Exception
  {
    ArrayList<String> commandList = new ArrayList<String>();
    commandList.add("use "+archiveAttributes.get("SM_ARCHIVE_NAME"));
    commandList.add(command);
    commandList.add("quit");    
    List<String> count = null; 
    if (isWindows)
      {
        logger.debug("in the raincli dealing with windows...");
        // On Windows the split runs after prepending "cmd.exe /c ", so those become the first two
        // tokens.
        String[] commandA = ("cmd.exe /c " + query.trim()).split("\\s+");
        count = runtimeUtil.runProcessInSession(commandA, "error ", outFile,commandList);//for windows error message will always be error
      }
    else
      { 
        String[] commandA=query.trim().split("\\s+");
        count = runtimeUtil.runProcessInSession(commandA, errorMessage, outFile,commandList);
      }   
    logger.debug("in raincli command and legalhold method " + command);
    return count;
  }
	
	public String toString()
	  {
	    return "I am RainCli";
	  }

	/** Setting: the folder of the Rain command-line tools npa_* (on the PATH when empty). */
	public static final String TOOL_DIR_SETTING = "fas.rain.toolDir";

	/** A command line starting with an npa_ tool, the tool prefixed with the folder of the setting fas.rain.toolDir. */
	public static String toToolCommand(String command)
	{
		// Read on every call, so a change to the property applies to the next command built.
		String toolDir = System.getProperty(TOOL_DIR_SETTING);
		// Returns the command unchanged, untrimmed, when it is null, does not start with npa_, or
		// the setting is unset or blank.
		if (command == null || !command.trim().startsWith("npa_") || toolDir == null || toolDir.trim().length() == 0)
			return command;
		// new File normalizes the folder, so with the setting "/opt/rain/bin/ " and the command "
		// npa_admin -Ux", the result on Unix is "/opt/rain/bin/npa_admin -Ux". The rest of the
		// command is appended as it is.
		return new File(toolDir.trim()).getPath() + File.separator + command.trim();
	}

	/**
	 * What the stores' tools (npa_*, ssa*), which run on this program's classes, are handed: the program's class path,
	 * its Java, its fas.* and h2.* settings as Java options, and the Rain store's URL template.
	 */
	public static Map<String, String> getToolEnvironment()
	{
		// Each call builds a fresh map from the current system properties.
		Map<String, String> env = new HashMap<String, String>();
		env.put("FAS_CLASSPATH", System.getProperty("java.class.path"));
		// Points at java.home/bin/java; no platform suffix is added.
		env.put("FAS_JAVA", new File(new File(System.getProperty("java.home"), "bin"), "java").getPath());
		StringBuilder options = new StringBuilder();
		for (String key : System.getProperties().stringPropertyNames())
		{
			String value = System.getProperty(key);
			// Only fas.* and h2.* properties with non-empty values and no whitespace pass, because
			// the options string is joined with spaces. For example, -Dfas.rain.toolDir=/opt/x is
			// kept, while a value containing a space is dropped. Iteration order of the property
			// names decides the option order.
			if ((key.startsWith("fas.") || key.startsWith("h2.")) && value.length() > 0 && !value.matches(".*\\s.*"))
				options.append(options.length() > 0 ? " " : "").append("-D").append(key).append('=').append(value);
		}
		env.put("FAS_JAVA_OPTS", options.toString());
		// FAS_RAIN_JDBC_URL is set only when the property exists. The same value can also appear
		// in FAS_JAVA_OPTS because its key starts with fas.
		if (System.getProperty("fas.rain.jdbc.url") != null)
			env.put("FAS_RAIN_JDBC_URL", System.getProperty("fas.rain.jdbc.url"));
		return env;
	}
}
