/*
 * Handles export output on disk: it gathers exported files from a folder into a zip, stores a
 * zip's bytes in the database through a DAO, and clears out old export output. The three zip
 * methods follow one pattern. Each appends a placeholder file name to the export path so that its
 * parent is the export folder itself, selects files by extension or LOB chunk name, then writes
 * Transaction_ plus the current milliseconds and .zip into that same folder. It returns that path,
 * or null on failure. DeleteExportedFiles judges age through isMoreThanTwoDayOld and daysBetween
 * and removes old entries through the recursive deleteDir.
 */
package com.valmeto.fas.export.util;

import com.applimation.factory.AMBeanFactory;
import com.applimation.util.ZipUtil;
import com.valmeto.fas.dao.ReportsDAO;
import com.valmeto.fas.dao.SecurityDAO;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExportServiceUtil {
	private static final Log logger = LogFactory
			.getLog(ExportServiceUtil.class);

	/**
	 * Reads the whole file into one byte array sized by its length and passes it, with the job
	 * step id and report name, to the reports DAO. Only IOExceptions are logged here, other
	 * exceptions pass straight up, and the stream is closed in both cases.
	 */
	public void storingZip(String zipPath, Integer jobStepId, String reportName)
			throws Exception {
		File zipFile = new File(zipPath);
		logger.debug("Storing " + zipFile.getAbsolutePath() + " in database!!!");

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(zipFile);
			byte zipArray[] = new byte[(int) zipFile.length()];
			// readFully blocks until the array is full, so a file shorter than its reported length
			// ends in an EOFException.
			new DataInputStream(fis).readFully(zipArray);
			ReportsDAO reportsDAO = (ReportsDAO) AMBeanFactory
					.get("fasRetentionReportsDAO");
			logger
					.debug("ZIP FILE TO BE STORED IN DATABASE !!!!! length -----------> "
							+ zipArray.length);
			reportsDAO.storeZIPToHomeDB(jobStepId, reportName, zipArray);
		} catch (IOException e) {
			logger.debug("error in storing zip file database !!");
			e.printStackTrace();
			throw e;
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	/**
	 * Only the folder's direct entries whose names end with "complete" are deleted. A missing path
	 * or a plain file is ignored.
	 */
	public void deleteExportCompleteFiles(String exportDirectory) {
		File exportFolder = new File(exportDirectory);
		if (exportFolder.exists() && exportFolder.isDirectory()) {
			File[] files = exportFolder.listFiles();
			for (File file : files) {
				if (file.getName().endsWith("complete")) {
					file.delete();
				}
			}
		}

	}

	/**
	 * Compares calendar dates only, since the yyyy-MM-dd format drops the time. Within the same
	 * year and month, the day numbers are subtracted: day 10 against day 13 gives 3, which is more
	 * than 2, so the result is true, while day 11 against day 13 gives false. When the current
	 * year or month is larger, daysBetween measures the real gap. For example, the 30th of a
	 * 31-day month against the 2nd of the next month counts 3 days and returns true.
	 */
	public Boolean isMoreThanTwoDayOld(Date lastModified, Date currentTimeStamp) {

		DateFormat formatter;
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		String formattedLastmodified = formatter.format(lastModified);
		String formattedCurrentTimestamp = formatter.format(currentTimeStamp);
		String[] list1 = formattedLastmodified.split("-");
		String[] list2 = formattedCurrentTimestamp.split("-");
		// Both dates must split into year, month and day; otherwise the method only logs and
		// returns false.
		if (list1.length == 3 && list2.length == 3) {
			if ((Integer.parseInt(list2[0]) - Integer.parseInt(list1[0])) > 0) {
				return daysBetween(list1, list2) > 2;
			}
			if ((Integer.parseInt(list2[1]) - Integer.parseInt(list1[1])) > 0) {
				return daysBetween(list1, list2) > 2;
			}
			if ((Integer.parseInt(list2[2]) - Integer.parseInt(list1[2])) > 2)

				return true;
		} else {
			logger.debug("Invalid Formatting");
		}

		return false;

	}

	/**
	 * Builds both dates at midnight, since clear() removes the time fields, with the month shifted
	 * to Calendar's zero-based numbering. It then divides the millisecond gap by one day's length
	 * and rounds, so a 23- or 25-hour day across a daylight saving change still counts as one day.
	 */
	private long daysBetween(String[] from, String[] to) {
		Calendar start = Calendar.getInstance();
		start.clear();
		start.set(Integer.parseInt(from[0]), Integer.parseInt(from[1]) - 1,
				Integer.parseInt(from[2]));
		Calendar end = Calendar.getInstance();
		end.clear();
		end.set(Integer.parseInt(to[0]), Integer.parseInt(to[1]) - 1,
				Integer.parseInt(to[2]));
		return Math.round((end.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
	}

	/**
	 * Checks every entry directly inside the folder and removes each one, file or subfolder, last
	 * modified more than two calendar days ago. It returns false for a missing or empty folder, or
	 * when no entry qualified.
	 */
	public Boolean DeleteExportedFiles(String exportFolderLocation) {
		File location = new File(exportFolderLocation);
		Long currentTimeStampInMillis = System.currentTimeMillis();

		Date currentTime = new Date(currentTimeStampInMillis);

		Boolean isExportedFilesDeleted = false;
		if (location.exists() && location.list().length > 0) {

			if (location.isDirectory()) {

				for (File file : location.listFiles()) {
					if (file.exists()) {
						Date lastModificationTime = new Date(file
								.lastModified());
						Boolean status = isMoreThanTwoDayOld(
								lastModificationTime, currentTime);
						if (status) {
							boolean fileDelettionStatus = deleteDir(file);
							// The flag is set before the deletion outcome is known, so a true
							// result means old entries were found, not that they were removed.
							isExportedFilesDeleted = true;
							if (fileDelettionStatus) {
								logger
										.debug("Files in "
												+ file.getAbsolutePath()
												+ " are deleted because they are older than two days");
								logger
										.debug("Files in "
												+ file.getAbsolutePath()
												+ " are deleted because they are older than two days");
							} else {
								logger
										.debug("Files in "
												+ file.getAbsolutePath()
												+ " are older than two days, we are not able to delete these files due to some issue");
							}

						} else {
							logger.debug("Files in" + file.getAbsolutePath()
									+ " Not Older than two days");
						}
					}

				}
			} else {
				logger.debug("Exported File Location is not Correct");
			}
			if (isExportedFilesDeleted) {
				return true;
			} else {
				return false;
			}
		} else {
			logger.debug("No Data Exported");

		}

		return false;
	}

	/**
	 * Deletes depth first, with children before their parent, because File.delete only removes
	 * empty folders. The first entry that cannot be deleted stops the walk and returns false,
	 * leaving the remaining entries in place.
	 */
	public boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {

				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}

		}
		logger.debug("Folder Deleted" + dir.getAbsolutePath());
		return dir.delete();

	}

	/**
	 * CSV keeps .csv only with a comma column delimiter and a row delimiter given as the two
	 * characters backslash and n; a ";" column delimiter, for example, gives .txt. A null or blank
	 * type falls back to .xml. Any exception while zipping yields null instead of a path.
	 */
	public String zip(String export_type, String userId, String entityId,
			String export_path, String colDelimeter, String rowDelimeter) {

		logger
				.debug("-------------------------------------ZIPPING-------------------------------------------------------------------");

		String zipFileName = null;
		String extension = null;
		if ("PDF".equalsIgnoreCase(export_type)) {
			extension = ".pdf";
		}
		if ("CSV".equalsIgnoreCase(export_type)) {
			if (colDelimeter.equalsIgnoreCase(",")
					&& rowDelimeter.equalsIgnoreCase("\\n")) {
				extension = ".csv";
			} else {
				extension = ".txt";
			}
		}
		if (export_type == null || export_type.trim().length() == 0
				|| "XML".equalsIgnoreCase(export_type)) { // Default is 'XML'
			extension = ".xml";
		}
		if ("XLS".equalsIgnoreCase(export_type)) {
			extension = ".xls";
		}

		SecurityDAO securityDAO = (SecurityDAO) AMBeanFactory
				.get("securityDAO");

		// The placeholder file is never created. It only makes getParent return export_path
		// itself: exports/run1 becomes exports/run1/dummy.xml, whose parent is exports/run1.
		export_path = export_path + File.separatorChar + "dummy" + extension;
		File xmlFile = new File(export_path);
		String containingFolder = xmlFile.getParent();

		HashMap<String, String> filesToDownload = null;
		String prefixedPath = new File(
				new File(containingFolder).getParent()).getParent();
		if (prefixedPath != null && prefixedPath.trim().length() > 0) {
			prefixedPath = prefixedPath + File.separator;
		}
		if (containingFolder != null) {
			File[] folderContents = new File(containingFolder).listFiles();
			filesToDownload = new HashMap<String, String>();
			if (folderContents != null && folderContents.length > 0) {
				for (int counter = 0; counter < folderContents.length; counter++) {
					// Besides files with the chosen extension, a name containing ".lob" anywhere
					// after its first character is included.
					if (folderContents[counter].getName().toLowerCase().endsWith(
							extension)
							|| folderContents[counter].getName()
									.toLowerCase().indexOf(".lob") > 0) {
						// LOB chunk files are included as well, otherwise
						// they won't be added to the zip file

						filesToDownload.put(folderContents[counter].getPath(),
								"");
					}
				}
			}
		} else {
			logger
					.debug("Folder doesnot exist in Export all download controller!!!!!!!!!!!!!");
		}
		try {
			if (filesToDownload != null) {
				FileInputStream[] inputList = new FileInputStream[filesToDownload
						.size()];
				String[] name = new String[filesToDownload.size()];
				int count = 0;
				for (String eachFile : filesToDownload.keySet()) {
					inputList[count] = new FileInputStream(eachFile);
					String fileName = eachFile
							.substring(eachFile.lastIndexOf(File.separator) + 1);
					name[count] = fileName;
					count++;
				}
				ZipUtil zipUtil = new ZipUtil();
				// The zip goes into the folder being zipped, named with the current epoch
				// milliseconds.
				zipFileName = new File(containingFolder).getPath()
						+ File.separator + "Transaction_"
						+ new Date().getTime() + ".zip";
				FileOutputStream zipStream = new FileOutputStream(zipFileName);
				zipUtil.zip(inputList, name, zipStream);

			}
		} catch (Exception e) {
			e.printStackTrace();
			logger
					.debug("In export  service util----------------------------------------------");
			logger.error(e.getMessage(), e);
			zipFileName = null;
		}

		return zipFileName;
	}

	/**
	 * Follows the same steps as the six-argument zip, except that export_type must not be null and
	 * CSV always maps to .csv. LOB chunk names must also contain ".lob." with a trailing dot, so a
	 * name that merely ends in ".lob" is skipped.
	 */
	public String zip(String export_type, String userId, String entityId,
			String export_path) {
		logger
				.debug("-------------------------------------ZIPPING-------------------------------------------------------------------");

		String zipFileName = null;
		String extension = null;
		if (export_type.equalsIgnoreCase("PDF")) {
			extension = ".pdf";
		}
		if (export_type.equalsIgnoreCase("CSV")) {
			extension = ".csv";
		}
		if (export_type.equalsIgnoreCase("XLS") || export_type.equalsIgnoreCase("XML")) {
			// XLS and XML reuse the type itself, lower-cased, so "XLS" gives ".xls".
			extension = "." + export_type.toLowerCase();
		}

		SecurityDAO securityDAO = (SecurityDAO) AMBeanFactory
				.get("securityDAO");

		export_path = export_path + File.separatorChar + "dummy" + extension;
		File xmlFile = new File(export_path);
		String containingFolder = xmlFile.getParent();

		HashMap<String, String> filesToDownload = null;
		String prefixedPath = new File(
				new File(containingFolder).getParent()).getParent();
		if (prefixedPath != null && prefixedPath.trim().length() > 0) {
			prefixedPath = prefixedPath + File.separator;
		}
		if (containingFolder != null) {
			File[] folderContents = new File(containingFolder).listFiles();
			filesToDownload = new HashMap<String, String>();
			if (folderContents != null && folderContents.length > 0) {
				for (int counter = 0; counter < folderContents.length; counter++) {
					if (folderContents[counter].getName().toLowerCase().endsWith(
							extension)
							|| folderContents[counter].getName()
									.toLowerCase().indexOf(".lob.") > 0) {
						// LOB chunk files are included as well, otherwise
						// they won't be added to the zip file
						filesToDownload.put(folderContents[counter].getPath(),
								"");
					}
				}
			}
		} else {
			logger
					.debug("Folder doesnot exist in download controller!!!!!!!!!!!!!");
		}
		try {
			if (filesToDownload != null) {
				FileInputStream[] inputList = new FileInputStream[filesToDownload
						.size()];
				String[] name = new String[filesToDownload.size()];
				int count = 0;
				for (String eachFile : filesToDownload.keySet()) {
					logger.debug("File to download-----------> " + eachFile);
					inputList[count] = new FileInputStream(eachFile);
					String fileName = eachFile
							.substring(eachFile.lastIndexOf(File.separator) + 1);
					name[count] = fileName;
					count++;
				}
				ZipUtil zipUtil = new ZipUtil();
				zipFileName = new File(containingFolder).getPath()
						+ File.separator + "Transaction_"
						+ new Date().getTime() + ".zip";
				FileOutputStream zipStream = new FileOutputStream(zipFileName);
				zipUtil.zip(inputList, name, zipStream);

			}
		} catch (Exception e) {
			e.printStackTrace();
			logger
					.debug("In export util service----------------------------------------------");
			logger.error(e.getMessage(), e);
			zipFileName = null;
		}

		return zipFileName;
	}

	/**
	 * Zips the folder's .xml and LOB chunk files, passing the path map to ZipUtil.zipXML rather
	 * than opened streams. Unlike the other two zip methods, it attempts the zip even when no file
	 * map was built.
	 */
	public String zipXML(String export_path) {
		String zipFileName = null;
		String split = "";

		split = Character.toString(File.separatorChar);
		String osName = System.getProperty("os.name");

		// The backslash separator has to be escaped for the regex split
		if (osName.indexOf("Windows") != -1) {
			split = split + Character.toString(File.separatorChar);

		}

		logger.debug("export_pathi is " + export_path);
		logger.debug("split string is " + split);

		// On other systems the single separator serves as the pattern as it is. The trimmed last
		// element is the folder's own name.
		String[] path = export_path.split(split);
		String folderName;
		int size = path.length;
		folderName = path[size - 1].trim();
		String extension = ".xml";

		export_path = export_path + File.separatorChar + "dummy" + extension;
		File xmlFile = new File(export_path);
		String containingFolder = xmlFile.getParent();

		HashMap<String, String> filesToDownload = null;
		String prefixedPath = new File(
				new File(containingFolder).getParent()).getParent();
		if (prefixedPath != null && prefixedPath.trim().length() > 0) {
			prefixedPath = prefixedPath + File.separator;
		}
		if (containingFolder != null) {
			File[] folderContents = new File(containingFolder).listFiles();
			filesToDownload = new HashMap<String, String>();
			if (folderContents != null && folderContents.length > 0) {
				for (int counter = 0; counter < folderContents.length; counter++) {
					if (folderContents[counter].getName().toLowerCase().endsWith(
							extension)
							|| folderContents[counter].getName()
									.toLowerCase().indexOf(".lob") > 0) {
						// LOB chunk files are included as well, otherwise
						// they won't be added to the zip file
						filesToDownload.put(folderContents[counter].getPath(),
								"");
					}
				}
			}
		} else {
			logger
					.debug("Folder doesnot exist in Export all download controller!!!!!!!!!!!!!");
		}
		try {
			ZipUtil zipUtil = new ZipUtil();
			zipFileName = new File(containingFolder).getPath()
					+ File.separator + "Transaction_"
					+ new Date().getTime() + ".zip";
			FileOutputStream zipStream = new FileOutputStream(zipFileName);
			zipUtil.zipXML(filesToDownload, zipStream);

		} catch (Exception e) {
			e.printStackTrace();
			logger
					.debug("In export  service util XML ----------------------------------------------");
			logger.error(e.getMessage(), e);
			zipFileName = null;
		}

		return zipFileName;
	}

}
