package com.valmeto.fas.util;

import com.applimation.factory.AMBeanFactory;
import com.applimation.util.StringUtil;
import com.valmeto.fas.cli.RainCLI;
import com.valmeto.fas.loader.util.LoaderUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;

/**
 * The Class PurgeUtil.
 */
public class PurgeUtil {

	/** The Constant WINDOWS. */
	final static String WINDOWS = "Windows";

	/** The Constant OS_NAME_PROP. */
	final static String OS_NAME_PROP = "os.name";

	/** The Constant NEW_LINE. */
	public static final String NEW_LINE = "\n";

	/** The ddl directory. */
	private String ddlDirectory;

	/** The initial ddls. */
	private String[] initialDdls;

	/** The init ddl. */
	private String initDdl;

	/** The rep attrs. */
	private HashMap<String, String> repAttrs = null;

	/** The loader util. */
	private LoaderUtil loaderUtil = new LoaderUtil();

	/**
	 * Gets the ddl directory.
	 * 
	 * @return the ddl directory
	 */
	public String getDdlDirectory() {
		// Creates the directory on first use. A path that exists as a plain file throws. Calling
		// this before setup() or setDdlDirectory leaves the path null, and the File constructor
		// throws NullPointerException.
		File ddlDir = new File(ddlDirectory);
		if (!ddlDir.exists()) {
			ddlDir.mkdirs();
		} else if (!ddlDir.isDirectory()) {
			throw new RuntimeException("The " + ddlDirectory
					+ " DDL directory is not a valid directory.");
		}
		return ddlDirectory;
	}

	/**
	 * Sets the ddl directory.
	 * 
	 * @param ddlDirectory
	 *            the new ddl directory
	 */
	public void setDdlDirectory(String ddlDirectory) {
		this.ddlDirectory = ddlDirectory;
	}

	/**
	 * Gets the initial ddls.
	 * 
	 * @return the initial ddls
	 */
	public String[] getInitialDdls() {
		return initialDdls;
	}

	/**
	 * Sets the initial ddls.
	 * 
	 * @param intialDdls
	 *            the new initial ddls
	 */
	public void setInitialDdls(String[] intialDdls) {
		this.initialDdls = intialDdls;
	}

	/**
	 * Gets the init ddl.
	 * 
	 * @return the init ddl
	 */
	public String getInitDdl() {
		return initDdl;
	}

	/**
	 * Sets the init ddl.
	 * 
	 * @param initDdl
	 *            the new init ddl
	 */
	public void setInitDdl(String initDdl) {
		this.initDdl = initDdl;
	}

	/**
	 * Removes the redundant files.
	 * 
	 * @param loaderJobId
	 *            the loader job id
	 * @param loaderJobStepId
	 *            the loader job step id
	 * @param hostName
	 *            the host name
	 * @param port
	 *            the port
	 * @param archiveArea
	 *            the archive area
	 * @param userName
	 *            the user name
	 * @param password
	 *            the password
	 * @param repAttrs
	 *            the rep attrs
	 * @return the list
	 * @throws Exception
	 *             the exception
	 */
	public List<String> removeRedundantFiles(Integer loaderJobId,
			Integer loaderJobStepId, String hostName, String port,
			String archiveArea, String userName, String password,
			HashMap<String, String> repAttrs) throws Exception {
		// Order: block and drain the archive area's queue, remove redundant files, then undrain
		// and unblock. The unblock sits in a finally block, so the queue is released even when
		// removal fails. If blocking itself fails, no unblock is attempted.
		List<String> result = null;
		try {
			setup();
			// Command files go under file_archive/staging_<archiveArea>/ddl. setup() above must
			// run first so ddlDirectory is set.
			File archiveAreaDirectory = new File(ddlDirectory, "staging_"
					+ archiveArea);
			File archiveAreaDdlDirectory = new File(archiveAreaDirectory, "ddl");

			// Must be assigned before blockAndDrainQueue, which passes this field to RainCLI.
			this.repAttrs = repAttrs;
			log(loaderJobId, loaderJobStepId, "Started Removing Expired Files or Records "
					+ archiveArea);
			log(loaderJobId, loaderJobStepId, "Blocking queue for "
					+ archiveArea);
			blockAndDrainQueue(archiveAreaDdlDirectory, hostName, port,
					archiveArea, userName, password);
			try {

			String command = "npa_admin -U" + userName + " -P" + password
					+ " -S" + hostName + " -p" + port + " -i"
					+ createCommandFile(archiveAreaDdlDirectory, new String[] {
							"remove_redundant_files " + archiveArea });
			RainCLI rainCLI = new RainCLI();
			result = rainCLI.execCommand(repAttrs, false, "", null,
					"Unable to remove redundant files for " + archiveArea,
					command.trim());

			// Skipped when removal throws. The next createCommandFile deletes the leftover file
			// anyway.
			deleteCommandFile(archiveAreaDdlDirectory);
			} finally {
			log(loaderJobId, loaderJobStepId, "Unblocking queue for "
					+ archiveArea);
			// Reverses the blocking order: undrain before unblock, mirroring block then drain.
			unblockAndUndrainQueue(archiveAreaDdlDirectory, hostName, port,
					archiveArea, userName, password);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return result;
	}

	/**
	 * Block and drain queue.
	 * 
	 * @param jobDir
	 *            the job dir
	 * @param hostName
	 *            the host name
	 * @param port
	 *            the port
	 * @param archiveArea
	 *            the archive area
	 * @param userName
	 *            the user name
	 * @param password
	 *            the password
	 * @throws Exception
	 *             the exception
	 */
	private void blockAndDrainQueue(File jobDir, String hostName, String port,
			String archiveArea, String userName, String password)
			throws Exception {
		try {
			String command = "npa_admin -U" + userName + " -P" + password
					+ " -S" + hostName + " -p" + port + " -i"
					+ createCommandFile(jobDir, new String[] {
							"block_queue " + archiveArea,
							"drain_queue " + archiveArea });
			RainCLI rainCLI = new RainCLI();
			rainCLI.execCommand(repAttrs, false, "", null,
					"Unable to get Archive Area List ", command.trim());
			deleteCommandFile(jobDir);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Unblock and undrain queue.
	 * 
	 * @param jobDir
	 *            the job dir
	 * @param hostName
	 *            the host name
	 * @param port
	 *            the port
	 * @param archiveArea
	 *            the archive area
	 * @param userName
	 *            the user name
	 * @param password
	 *            the password
	 * @throws Exception
	 *             the exception
	 */
	private void unblockAndUndrainQueue(File jobDir, String hostName,
			String port, String archiveArea, String userName, String password)
			throws Exception {
		try {
			String command = "npa_admin -U" + userName + " -P" + password
					+ " -S" + hostName + " -p" + port + " -i"
					+ createCommandFile(jobDir, new String[] {
							"undrain_queue " + archiveArea,
							"unblock_queue " + archiveArea });
			RainCLI rainCLI = new RainCLI();
			rainCLI.execCommand(repAttrs, false, "", null,
					"Unable to get Archive Area List ", command.trim());
			deleteCommandFile(jobDir);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Delete command file.
	 * 
	 * @param jobDir
	 *            the job dir
	 * @throws Exception
	 *             the exception
	 */
	public static void deleteCommandFile(File jobDir) throws Exception {
		// All commands share one file name per directory, so command runs in the same directory
		// must not overlap.
		File commandFile = new File(jobDir.getAbsolutePath(), "command_file.txt");
		if (commandFile.exists()) {
			commandFile.delete();
		}
	}

	/**
	 * Creates the command file.
	 * 
	 * @param jobDir
	 *            the job dir
	 * @param commands
	 *            the commands
	 * @return the string
	 * @throws Exception
	 *             the exception
	 */
	public static String createCommandFile(File jobDir, String[] commands)
			throws Exception {
		// Writes one command per line to command_file.txt, replacing any earlier file. Returns its
		// absolute path for npa_admin -i.
		boolean isWindows = false;
		String osName = System.getProperty(OS_NAME_PROP);
		if (osName.indexOf(WINDOWS) != -1) {
			isWindows = true;
		}

		if (!jobDir.exists()) {
			jobDir.mkdirs();
		}

		deleteCommandFile(jobDir);

		File commandFile = new File(jobDir.getAbsolutePath(), "command_file.txt");
		RandomAccessFile file = new RandomAccessFile(commandFile, "rw");
		for (String command : commands) {
			// writeBytes keeps only the low byte of each char, so characters beyond Latin-1 are
			// altered.
			file.writeBytes(command);
			file.writeBytes(NEW_LINE);
		}
		file.close();

		String commandFilePath = commandFile.getAbsolutePath();
		// Quoted on Windows so a path containing spaces stays one argument in the command string.
		if (isWindows) {
			commandFilePath = StringUtil.surroundWithQuotes(commandFilePath);
		}
		return commandFilePath;
	}

	/** The setup done. */
	boolean setupDone = false;

	/**
	 * Setup.
	 */
	public void setup() {
		// Runs once per instance. Later calls keep the paths resolved the first time.
		if (!setupDone) {
			// AMBeanFactory.mainPath must already exist. Only file_archive beneath it is created.
			File webappPath = new File(AMBeanFactory.mainPath);
			if (!webappPath.exists()) {
				throw new RuntimeException(
						"Cannot resolve the following path: "
								+ webappPath.getAbsolutePath());
			}
			File fileArchive = new File(webappPath, "file_archive");
			if (!fileArchive.exists()) {
				fileArchive.mkdirs();
			}
			// These DDL paths are only computed; the files are neither created nor checked here.
			File ddlPath = new File(fileArchive, "ddl");
			File xa_entity_xsl = new File(ddlPath, "XA_ENTITY_XSL.ddl");
			File am_import_files = new File(ddlPath, "AM_IMPORT_FILES.ddl");
			File am_attachments = new File(ddlPath, "AM_ATTACHMENTS.ddl");
			File applimation_init = new File(ddlPath, "applimation-init.ddl");

			setDdlDirectory(fileArchive.getAbsolutePath());

			setInitDdl(applimation_init.getAbsolutePath());
			setInitialDdls(new String[] { xa_entity_xsl.getAbsolutePath(),
					am_import_files.getAbsolutePath(),
					am_attachments.getAbsolutePath() });
			setupDone = true;
		}
	}

	/**
	 * Log.
	 * 
	 * @param loaderJobId
	 *            the loader job id
	 * @param loaderJobStepId
	 *            the loader job step id
	 * @param message
	 *            the message
	 */
	private void log(Integer loaderJobId, Integer loaderJobStepId,
			String message) {
		loaderUtil.log(loaderJobId, loaderJobStepId, message);
	}

}
