/*
 * Runs the encoding step for one attachment, or for a list of attachments, and records the stage
 * reached in a ".st" status file. run() reads the rows-per-file limit from the repository
 * attributes and calls the inherited pre-processing hook. It then settles the starting status,
 * calls the subclass's encodeFile when that status is ENCODE, and finally deletes the status file
 * and calls the post-processing hook. The setters for file name, entity, source directory and
 * repository attributes need to be called before run(), since it reads those fields directly.
 * Exceptions and Errors are handed to the inherited error hook instead of leaving run().
 */
package com.valmeto.fas.externalattachments;

import com.applimation.archive.services.thread.ArchiveThread;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Thread used to encode the raw attachments.
 */

public abstract class AttachmentHandlerThread extends ArchiveThread {
	private String fileName;
	private List<String> fileNameList;
	private String entityName;
	private String srcAttachDirectory;
	private String fullFileName;
	private boolean purgeOnLoad;
	private int destPlatformId;
	private int destRepId;
	private int srcRepId;
	private Map<String, String> repAttrs;

	public String rowSeparator;
	public String columnSeparator;
	private long linesPerBcp;

	private static final String status_convert = "CONVERT";
	private static final String status_encode = "ENCODE";
	private static final String status_load = "LOAD";
	private static final String status_delete = "DELETE";
	private static final String status_purge = "PURGE_ON_LOAD";
	public static final String BEAN_NAME = "AttachmentHandlerThread";
	/**
	 * Current stage. Only ENCODE leads run() to call encodeFile; any other value taken from an
	 * existing status file skips encoding but still reaches the status file deletion and
	 * post-processing.
	 */
	private String processStatus;

	public List<String> getFileNameList() {
		return fileNameList;
	}

	public void setFileNameList(List<String> fileNameList) {
		this.fileNameList = fileNameList;
	}

	/**
	 * Creates the list on first use. Once it is non-null, setInitialStatus chooses ENCODE without
	 * computing a status file path or reading a status file.
	 */
	public void addFiles(String fileName) {
		if (fileNameList == null) {
			logger.info("creating new list");
			fileNameList = new ArrayList<String>();
		}
		fileNameList.add(fileName);
	}

	public void setLinesPerBcp(long linePerBcp) {
		this.linesPerBcp = linePerBcp;
	}

	public long getLinesPerBcp() {
		return linesPerBcp;
	}

	public abstract boolean encodeFile(String fileName, String srcDirectory,
			String stageDirectory, String attachmentPrefix,
			List<String> fileNames, long linePerBCp) throws Exception;

	public static final Log logger = LogFactory
			.getLog(AttachmentHandlerThread.class);

	public boolean run() {
		boolean isSucess = true;
		try {
			// A missing or non-numeric NO_ROWS_PER_XMLFILE throws NumberFormatException before any
			// file work, and the catch below routes it to the error hook.
			linesPerBcp = Long.parseLong(repAttrs
					.get("NO_ROWS_PER_XMLFILE"));
			logger.debug("LOADING FILE list >" + fileNameList);
			threadPreProcess();

			// For example, REP_DIRECTORY "/rep", job 42 and entity "PO" give "/rep/42_PO" with a
			// "/" separator.
			String stageDirectory = repAttrs.get("REP_DIRECTORY")
			+ File.separator + getJobId() + "_"
			+ entityName;

			setInitialStatus();
			String statusFileName = fullFileName + ".st";
			// The status is written again just before encoding, so an interrupted run leaves
			// ENCODE on disk.
			if (status_encode.equals(getProcessStatus())) {
				logger.info("Encoding the attachment " + getFileName());
				writeToStatusFile(statusFileName, status_encode);
				isSucess = encodeFile(fileName, srcAttachDirectory,
						stageDirectory, null, fileNameList, linesPerBcp);
			}

			// A false result from encodeFile becomes an exception naming the file and status, so
			// the error hook receives it and the status file is not deleted.
			if (!isSucess) {
				throw new Exception(
						"An error occurred while processing the attachment "
						+ getFileName() + ". Status: "
						+ getProcessStatus());
			}
			// The status file is removed only after encoding succeeded; if the delete fails, that
			// is only logged.
			File statFile = new File(statusFileName);
			boolean status = statFile.delete();
			if (status) {
				logger.debug("Deleted statFile sucessfully.");
			} else {
				logger.debug("Not Deleted statFile.");
			}
			threadPostProcess();
		} catch (Exception e) {
			threadErrorProcess(e);
		} catch (Error re) {
			threadErrorProcess(new RuntimeException(re.getMessage(), re
					.getCause()));
		}
		return isSucess;
	}

	public String getSrcAttachDirectory() {
		return srcAttachDirectory;
	}

	public void setSrcAttachDirectory(String srcAttachDirectory) {
		this.srcAttachDirectory = srcAttachDirectory;
	}

	/**
	 * With a file list the status is simply ENCODE. Otherwise it builds the status file path from
	 * the repository directory, job, entity, a prefix derived from the source directory and the
	 * file name without extension. Any non-empty status already in that file is reused.
	 */
	private void setInitialStatus() throws Exception {
		if (fileNameList != null) {
			// if there are list of files to be loaded
			setProcessStatus(status_encode);
		} else {
			String hashStr = ExternalAttachmentLoaderEngine.getBCPFilePrefix(this.srcAttachDirectory);

			// Strips only the last extension: "scan.pdf" becomes "scan", "a.b.c" becomes "a.b",
			// and a name without a dot is kept as is.
			String fileNameWOExt = fileName
			.lastIndexOf(".") == -1 ? fileName : fileName
					.substring(0, fileName.lastIndexOf("."));
			fullFileName = (String) getRepAttrs().get(
			"REP_DIRECTORY")
			+ File.separator
			+ getJobId()
			+ "_"
			+ entityName
			+ File.separator
			+ hashStr + fileNameWOExt;

			String statusFileName = fullFileName + ".st";
			logger.info("Creating Status File at " + statusFileName);

			File statusFile = new File(statusFileName);
			if (statusFile.exists()) {
				// check status file contents
				String statusInFile = readStatusFile(statusFileName);
				// readStatusFile returns null for a missing file and "" for an empty one; both
				// cases fall through to writing ENCODE.
				if (statusInFile != null && statusInFile.length() > 0) {
					// keeps the status already recorded in the file
					setProcessStatus(statusInFile);
				} else {
					writeToStatusFile(statusFileName, status_encode);
					setProcessStatus(status_encode);
				}
			} else {
				boolean status = statusFile.createNewFile();
				if (status)
					logger.debug("statusFile file does not exist and was successfully created");
				writeToStatusFile(statusFileName, status_encode);
				setProcessStatus(status_encode);
			}
		}
	}

	/**
	 * Overwrites the whole file, because append is false. processStatus is updated only if the
	 * write call did not throw. Open and write failures are rethrown after printing, while close
	 * failures are only printed.
	 */
	private void writeToStatusFile(String statusFileName, String status)
	throws Exception {

		BufferedWriter output = null;
		try {

			output = new BufferedWriter(new FileWriter(
					statusFileName, false));
			output.write(status);

			setProcessStatus(status);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {

				if (output != null)
					output.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Joins the lines with the platform line separator and trims the result. A missing file gives
	 * null. An empty file gets ENCODE written into it and also sets processStatus, and the method
	 * returns "". Any other IOException is printed and whatever was read so far is returned.
	 */
	private String readStatusFile(String statusFileName) throws Exception {

		StringBuffer contents = new StringBuffer();
		BufferedReader reader = null;
		BufferedWriter output = null;
		FileWriter fw = null;

		try {

			reader = new BufferedReader(new FileReader(statusFileName));

			String text = null;

			// reads statusFile line by line
			while ((text = reader.readLine()) != null) {
				contents.append(text).append(
						System.getProperty("line.separator"));
			}
			if (contents.length() <= 0) {
				fw = new FileWriter(statusFileName);
				output = new BufferedWriter(fw);
				output.write(status_encode);
				setProcessStatus(status_encode);
			}

		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {

				if (reader != null)
					reader.close();
				if (fw != null)
					fw.close();
				if (output != null)
					output.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return contents.toString().trim();

	}

	public boolean isPurgeOnLoad() {
		return purgeOnLoad;
	}

	public void setPurgeOnLoad(boolean purgeOnLoad) {
		this.purgeOnLoad = purgeOnLoad;
	}

	public int getDestPlatformId() {
		return destPlatformId;
	}

	public void setDestPlatformId(int destPlatformId) {
		this.destPlatformId = destPlatformId;
	}

	public Map<String, String> getRepAttrs() {
		return repAttrs;
	}

	public void setRepAttrs(Map<String, String> repAttrs) {
		this.repAttrs = repAttrs;
	}

	public String getProcessStatus() {
		return processStatus;
	}

	public void setProcessStatus(String processStatus) {
		this.processStatus = processStatus;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getDestRepId() {
		return destRepId;
	}

	public void setDestRepId(int destRepId) {
		this.destRepId = destRepId;
	}

	public int getSrcRepId() {
		return srcRepId;
	}

	public void setSrcRepId(int srcRepId) {
		this.srcRepId = srcRepId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
}
