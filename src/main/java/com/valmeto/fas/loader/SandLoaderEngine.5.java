package com.valmeto.fas.loader;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.dao.SandLoaderDAO;
import com.valmeto.fas.util.SandConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandLoaderEngine extends LoaderEngine implements SandConstants {

	SandLoaderDAO sandloaderdao = (SandLoaderDAO) AMBeanFactory
			.get("SandLoaderDAO");
	Map<String, String> sctFiletoTableMap = new HashMap<String, String>();
	Map<String, String> sctFiletoBcpFileMap = new HashMap<String, String>();
	Map<String, String> bcpFiletoSctFileMap = new HashMap<String, String>();
	private static final Log logger = LogFactory
			.getLog(SandLoaderEngine.class);
	private HashMap<String, String> bcpfilenametotablemap;

	private class TransactionDataLoaderThread implements Runnable {

		boolean success = true;

		public boolean isSuccess() {
			return success;
		}

	}

	// Extracts (zip, gzip) or copies the given file into tableBcpDirPath
	private void unzip(File zipFile, String tableBcpDirPath, String extractDir)
			throws Exception {

		String zipFileParentPath = zipFile.getParentFile().getAbsolutePath();
		String zipFileAbsPath = zipFile.getAbsolutePath();
		String appendString = zipFileParentPath.trim().substring(
				extractDir.trim().length());

		// .DAT files keep their relative subdirectory below the target directory
		if (zipFileAbsPath.endsWith(".DAT")) {
			tableBcpDirPath = tableBcpDirPath + File.separatorChar
					+ appendString;
			File tableDatDirPath = new File(tableBcpDirPath);
			boolean createboolean = false;
			if (!tableDatDirPath.exists()) {
				createboolean = tableDatDirPath.mkdirs();
			}
		}

		if (zipFile.getName().endsWith(".zip")) {
			try {
				InputStream fis = new FileInputStream(zipFile);
				ZipInputStream zis = new ZipInputStream(
						new BufferedInputStream(fis));
				ZipEntry entry;
				while ((entry = zis.getNextEntry()) != null) {
					int count;
					byte data[] = new byte[2048];
					FileOutputStream fos = new FileOutputStream(new File(
							tableBcpDirPath, entry.getName()));
					OutputStream dest = new BufferedOutputStream(fos, 2048);
					while ((count = zis.read(data, 0, 2048)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
					fos.close();
				}
				if (zis != null)
					zis.close();
				if (fis != null)
					fis.close();

			} catch (FileNotFoundException e) {
				createPreprocessingErrorFile(tableBcpDirPath);
				throw e;
			} catch (IOException e) {
				createPreprocessingErrorFile(tableBcpDirPath);
				throw e;
			} catch (Exception e) {
				createPreprocessingErrorFile(tableBcpDirPath);
				throw e;
			}
		} else if (!zipFile.getName().endsWith(".gzip")
				&& !zipFile.getName().endsWith(".gz")) {
			InputStream fis = new FileInputStream(zipFile);
			int count;
			byte data[] = new byte[2048];
			FileOutputStream fos = new FileOutputStream(new File(
					tableBcpDirPath, zipFile.getName()));
			OutputStream dest = new BufferedOutputStream(fos, 2048);
			while ((count = fis.read(data, 0, 2048)) != -1) {
				dest.write(data, 0, count);
			}
			dest.flush();
			dest.close();
			if (fis != null)
				fis.close();
		} else {
			InputStream fis = new FileInputStream(zipFile);
			GZIPInputStream gzis = new GZIPInputStream(fis);
			FileOutputStream fos;
			String zipFileTargetName = "";
			if (zipFile.getName().endsWith(".gzip"))
				zipFileTargetName = zipFile.getName().replace(".gzip", "");
			else
				zipFileTargetName = zipFile.getName().replace(".gz", "");

			logger.debug("In unzip zipFileTargetName=" + zipFileTargetName);

			fos = new FileOutputStream(new File(tableBcpDirPath,
					zipFileTargetName));
			OutputStream dest = new BufferedOutputStream(fos, 2048);
			byte[] buf = new byte[1024];
			int len;
			while ((len = gzis.read(buf)) > 0) {
				dest.write(buf, 0, len);
			}

			dest.flush();
			dest.close();
			fos.close();

			if (gzis != null)
				gzis.close();
			if (fis != null)
				fis.close();
		}
	}

	public synchronized HashMap<String, String> manageBcpFiles(
			File jobIdDir,
			int archiveJobId,
			int loaderJobId,
			int loaderJobStepId,
			Map<String, String> tablenameidmap,
			String sctFolderPath) {

		try {
			logger.info("[manageBcpFiles] file size : "
					+ bcpfilenametotablemap.size());
			while (bcpfilenametotablemap.size() > 0) {
				String bcpFileIs = (String) bcpfilenametotablemap.keySet()
						.toArray()[0];
				String tableName = bcpfilenametotablemap.get(bcpFileIs);
				String bcpAbsPath = "";

				if (bcpFileIs.endsWith(".zip"))
					bcpAbsPath = jobIdDir.getAbsolutePath() + File.separatorChar
							+ tablenameidmap.get(tableName) + File.separatorChar
							+ bcpFileIs.replace(".zip", "");
				else if (bcpFileIs.endsWith(".gz"))
					bcpAbsPath = jobIdDir.getAbsolutePath() + File.separatorChar
							+ tablenameidmap.get(tableName) + File.separatorChar
							+ bcpFileIs.replace(".gz", "");
				else if (bcpFileIs.endsWith(".gzip"))
					bcpAbsPath = jobIdDir.getAbsolutePath() + File.separatorChar
							+ tablenameidmap.get(tableName) + File.separatorChar
							+ bcpFileIs.replace(".gzip", "");
				else if (bcpFileIs.endsWith(".bcp"))
					bcpAbsPath = jobIdDir.getAbsolutePath() + File.separatorChar
							+ tablenameidmap.get(tableName) + File.separatorChar
							+ bcpFileIs;

				HashMap<String, String> tabletofilemap = new HashMap<String, String>();
				List<String> status = sandloaderdao.getFileStatus(bcpAbsPath,
						archiveJobId, loaderJobId, loaderJobStepId,
						Current_TimeStamp);
				if (status == null || status.get(0) == null
						|| "null".equalsIgnoreCase(status.get(0))) {
					status = new ArrayList<String>();
					status.add("unzipping bcp failed");
					logger.debug("status object is null or value is null setting status to unzip");
				}
				logger.debug("status is " + status.size());
				if (status.size() > 0
						&& status.get(0).equalsIgnoreCase("load success")) {
					bcpfilenametotablemap.remove(bcpFileIs);
					continue;
				}

				String statusIs = status.get(0);
				// Any status outside the sct stages is handed back to the caller
				if ((status.size() <= 0 || !"load success".equalsIgnoreCase(statusIs))
						&& !"loading ndl success".equalsIgnoreCase(statusIs)
						&& !"reg sct".equalsIgnoreCase(statusIs)
						&& !"reg sct failed".equalsIgnoreCase(statusIs)
						&& !"split sct".equalsIgnoreCase(statusIs)
						&& !"split sct failed".equalsIgnoreCase(statusIs)) {
					tabletofilemap.put(
							bcpfilenametotablemap.remove(bcpFileIs) + "#@@#"
									+ status.get(0), bcpFileIs);
					return tabletofilemap;
				}
				if (statusIs.equalsIgnoreCase("loading ndl success")
						|| statusIs.equalsIgnoreCase("reg sct")
						|| statusIs.equalsIgnoreCase("reg sct failed")
						|| statusIs.equalsIgnoreCase("split sct")
						|| statusIs.equalsIgnoreCase("split sct failed")) {
					String sctFileName = new File(bcpFileIs).getName()
							.replace(".bcp", ".sct");
					String sctFile = new File(sctFolderPath, sctFileName)
							.getAbsolutePath();
					sctFiletoTableMap.put(sctFile, tableName);
					bcpFiletoSctFileMap.put(bcpAbsPath, sctFile);
					sctFiletoBcpFileMap.put(sctFile, bcpAbsPath);
				}
				if (status.get(0).equalsIgnoreCase("load success"))
					logger.info("bcp file " + bcpFileIs
							+ " load success...");
				bcpfilenametotablemap.remove(bcpFileIs);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void createPreprocessingErrorFile(String tableBcpDir)
			throws Exception {
		File preprocessingError = new File(tableBcpDir, "preprocessing.error");
		File preprocessingStart = new File(tableBcpDir, "preprocessing.start");
		if (preprocessingStart.exists()) {
			preprocessingStart.delete();
		}
		preprocessingError.createNewFile();
	}

	public Object getObjectFromFile(File file) {
		Object obj = null;
		try {
			FileInputStream fileIn = new FileInputStream(file);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			obj = in.readObject();
			in.close();
			fileIn.close();
		} catch (Exception ex) {
			// unreadable file: null is returned
		}
		return obj;
	}

	public boolean doesApplInitialExpirationDateColumnExists(
			String archiveArea, String schemaName, String tableName)
			throws Exception {
		setup();
		boolean columnExists = false;
		File ddlDirectory = getArchiveAreaDdlDirectory(archiveArea, schemaName);
		if (!ddlDirectory.exists()) {
			ddlDirectory = getArchiveAreaDdlDirectory(archiveArea, null);
		}
		File tableDdlFile = new File(ddlDirectory, tableName + ".ddl");
		RandomAccessFile file = new RandomAccessFile(tableDdlFile, "r");

		String tempLine = null;
		while ((tempLine = file.readLine()) != null) {
			if (!tempLine.trim().equals("")) {
				if (tempLine.contains("APPL_INITIAL_EXPIRATION_DATE")) {
					columnExists = true;
					break;
				}
			}

		}
		return columnExists;
	}

	@Override
	public File getArchiveAreaDdlDirectory(String archiveName, String schemaName) {
		File archiveAreaDdlDirectory = new File(archiveName, "ddl");
		if (schemaName != null) {
			return new File(archiveAreaDdlDirectory, schemaName);
		} else {
			return archiveAreaDdlDirectory;
		}
	}

	public String getSchemaId(String tableName, String schemaName,
			String archiveArea) throws Exception {
		String line = "1";
		File ddlDirectory = getArchiveAreaDdlDirectory(archiveArea, schemaName);
		File tableSchemaFile = new File(ddlDirectory, tableName + ".schema");
		if (tableSchemaFile.exists()) {
			RandomAccessFile file = new RandomAccessFile(tableSchemaFile, "r");
			String tempLine = null;
			while ((tempLine = file.readLine()) != null) {
				if (!tempLine.trim().equals("")) {
					line = tempLine.trim();
				}
			}
		}
		return line;
	}

	private class MetaDataLoaderThread implements Runnable {
		File mdExecutionDirectory;
		File jobExecutionDirectory;
		String connectionName;
		String archiveArea;
		String userName;
		String password;
		String schemaName;
		String mdFileName;
		String sctFileDir;
		String host;
		String port;
		Map<String, String> extStorageAtrrsMap;
		ArrayList<Exception> eLst = new ArrayList<Exception>();
		boolean success = true;
		int workerNumber;
		int archiveJobId;
		boolean done = false;
		List<String> importedTasks = null;
		Integer loaderJobId;
		Integer loaderJobStepId;
		Map<String, String> tableNameIdMap;

		public boolean isDone() {
			return done;
		}

		public MetaDataLoaderThread(Integer loaderJobId,
				Integer loaderJobStepId, File mdExecutionDirectory,
				File jobExecutionDirectory, String mdFileName,
				Integer archiveJobId, String host, String port,
				String connectionName, String databaseName, String archiveArea,
				String userName, String password, int workerNumber,
				List<String> importedTasks, String sctDir,
				Map<String, String> extStorageAttrMap,
				Map<String, String> tableNameIdMap) {
			this.connectionName = connectionName;
			this.archiveArea = archiveArea;
			this.userName = userName;
			this.password = password;
			this.workerNumber = workerNumber;
			this.mdExecutionDirectory = mdExecutionDirectory;
			this.jobExecutionDirectory = jobExecutionDirectory;
			this.archiveJobId = archiveJobId;
			this.mdFileName = mdFileName;
			this.importedTasks = importedTasks;
			this.loaderJobId = loaderJobId;
			this.loaderJobStepId = loaderJobStepId;
			this.sctFileDir = sctDir;
			this.host = host;
			this.port = port;
			this.extStorageAtrrsMap = extStorageAttrMap;
			this.tableNameIdMap = tableNameIdMap;
		}

	}

}
