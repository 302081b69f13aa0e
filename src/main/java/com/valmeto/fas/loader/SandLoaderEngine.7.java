package com.valmeto.fas.loader;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.dao.impl.FasSearchDAOImpl;
import com.valmeto.fas.loader.util.LoaderUtil;
import com.valmeto.fas.util.SandConstants;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandLoaderEngine extends LoaderEngine implements SandConstants {

	private static final Log logger = LogFactory.getLog(SandLoaderEngine.class);

	private class MetaDataLoaderThread implements Runnable {
		ArrayList<Exception> eLst = new ArrayList<Exception>();
		boolean success = true;

		public ArrayList<Exception> getExceptions() {
			return this.eLst;
		}

		public boolean isSuccess() {
			return this.success;
		}
	}
	

	HashMap<String, String> regsctCache = new HashMap<String, String>();

	/*
	 * Tracks the metadata load of each table through mdLoad_* marker files.
	 * In GET mode the next table that is neither started nor complete is marked as started and returned;
	 * in UPDATE mode the given status marker is written for the table.
	 */
	public synchronized String manageMetadataLoaderList(File mdExecutionDirectory, List<String> importedTasks, int archiveJobId, String schemaName,
			String mdFileName, String mode, String xmlFileName, String status) throws Exception {
		
		if ("GET".equals(mode)) {
			File[] files = mdExecutionDirectory.listFiles();
			for (File mdfile : files) {
				String xmlFile = mdfile.getName();
				if (xmlFile.endsWith(".ndl") && !xmlFile.equalsIgnoreCase("log.ndl")) {
					String bcpFileName = xmlFile.replace(".ndl", ".bcp");
					boolean isTableLoadComplete = false;
					boolean isTableLoading = false;
					String fileNameComplete = "mdLoad_" + xmlFile + "." + "complete";
					String fileNameStart = "mdLoad_" + xmlFile + "." + "start";
					for (File file : files) {
						if (fileNameComplete.equals(file.getName())) {
							isTableLoadComplete = true;
						}
						if (fileNameStart.equals(file.getName())) {
							isTableLoading = true;
						}
					}
					if (isTableLoadComplete || isTableLoading) {
						continue;
					}
					File bcpFullFilePath = new File(mdfile.getParentFile(), bcpFileName);
					
					logger.debug("**sandloader** bcp file is "+bcpFullFilePath);

					if (bcpFullFilePath.length() == 0) {
						continue;
					}

					boolean alreadyImported = false;

					// Find out if this metadata has already been imported on
					// this run
					if (importedTasks != null) {
						for (String importedTable : importedTasks) {
							String table = xmlFile;
							if (xmlFile.startsWith(archiveJobId + "_METADATA_")) {
								table = table.replace(mdFileName.replace(".xml", "") + "_", "");
								table = table.replace(".xml", "");
							} else {
								table = "XA_ENTITY_XSL";
							}

							String objectName = ":" + schemaName + "." + table + ":";
							if (importedTable.contains(objectName)) {
								// Already imported. log success
								File tableTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFile + "." + status);
								tableTag.createNewFile();
								File tableStartTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFile + "." + "start");
								if (tableStartTag.exists()) {
									tableStartTag.delete();
								}

								alreadyImported = true;
							}
						}
					}

					if (!alreadyImported) {
						// Ok, we are marking this metadata as being imported
						File tableTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFile + "." + "start");
						tableTag.createNewFile();
						File tableErrorTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFile + "." + "error");
						if (tableErrorTag.exists()) {
							tableErrorTag.delete();
						}

						this.notifyAll();
						return xmlFile;
					}

				}
			}
		} else if ("UPDATE".equals(mode)) {
			File tableTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFileName + "." + status);
			tableTag.createNewFile();
			if ("error".equals(status)) {
				File tableCompleteTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFileName + "." + "complete");
				if (tableCompleteTag.exists()) {
					tableCompleteTag.delete();
				}
			} else if ("complete".equals(status)) {
				File tableStartTag = new File(mdExecutionDirectory, "mdLoad_" + xmlFileName + "." + "start");
				if (tableStartTag.exists()) {
					tableStartTag.delete();
				}
			}
		}

		this.notifyAll();
		return null;
	}

	public void writeintoscttocommandmappingsfile(RandomAccessFile raf_scttoremoteStorageCommandFile, String commandis, File file)
			throws IOException {
		raf_scttoremoteStorageCommandFile.seek(raf_scttoremoteStorageCommandFile.length());
		raf_scttoremoteStorageCommandFile.writeBytes("\n" + file.getName() + "=" + commandis);
		regsctCache.put(file.getName(), commandis);
	}

	@Override
	public boolean createArchiveArea(Integer loaderJobId, Integer loaderJobStepId, HashMap<String, String> repAttrs, String schemaName)
			throws Exception {
		String userName = repAttrs.get("SSA_ARCHIVE_USER");
		String password = repAttrs.get("SSA_ARCHIVE_PASSWORD");
		String connection = repAttrs.get("SM_ARCHIVE_NAME");
		String sandDB = "ADM";
		String archiveArea = repAttrs.get("SM_ARCHIVE_NAME");

		FasSearchDAOImpl daoimpl = new FasSearchDAOImpl();
		String port = repAttrs.get("SSA_PORT");

		String host = repAttrs.get("SSA_HOST");
		boolean fasup = daoimpl.isfasUp(userName, password, host, port, archiveArea);

		if (!fasup) {
			throw (new RuntimeException("The Data Vault Service is not available.  Restart the service to ensure it is running."));
		}

		SandCLI sandCli = new SandCLI();

		if (loaderJobId != null) {
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Creating Archive Folder " + archiveArea);
		}
		ArrayList<String> output = sandCli.createArchiveFolder(connection, sandDB, userName, password, archiveArea);
		logger.debug("In createArchiveArea connection = " + connection);
		for (String outputS : output) {
			logger.debug("In createArchiveArea outputS=" + outputS);
			if (outputS.trim().contains("syntax error")) {
				throw new Exception("A syntax error occurred.");
			} else if (outputS.trim().contains("Unsupported query form")) {
				throw new Exception("The database name cannot contain the ? character.");
			} else if (outputS.trim().contains(" DB '" + archiveArea.toUpperCase() + "' is already existed")) {
				throw new Exception("A database with this name already exists. Enter a different name.");
			}
		}

		if (loaderJobId != null) {
			LoaderUtil.log(loaderJobId, loaderJobStepId, "Created Archive Folder " + archiveArea);
		}
		return true;
	}// End of createArchiveArea.

	@Override
	public boolean isArchiveAreaAvailable(Integer loaderJobId, Integer loaderJobStepId, HashMap<String, String> repAttrs, File jobDir)
			throws Exception {
		try {
			validateArchiveArea(loaderJobId, loaderJobStepId, repAttrs, jobDir);
		} catch (Exception e) {
			if (e.getMessage().contains(
					"The file archive folder \"" + repAttrs.get("SM_ARCHIVE_NAME") + "\"" + " does not exist.")) {
				return false;
			}
		}
		return true;
	}// End of isArchiveAreaAvailable.

	public synchronized String getRemoteStorageRegFileCommand(String command, String storageType, List<String> impCommandOutput) {
		String regFileCommand = null;

		for (String msg : impCommandOutput) {
			if (msg.contains("ItemID:")) {
				regFileCommand = msg.substring("ItemID:'".length() + 1, msg.lastIndexOf("'"));

			}
		}

		// Every storage type returns the item id unchanged.
		if (storageType != null && (storageType.equals("HADOOP_HDFS") || storageType.equals("cpvimwebdav"))) {
		} else if (storageType != null && (storageType.equals("centera_vim") || storageType.equals("EMC_ATMOS"))) {
		} else if (storageType != null && storageType.equals("cpvimgateway")) {
		}

		return regFileCommand;
	}

	public String getRemoteStorageUrl(Map<String, String> extStorageAttrMap, boolean isADK) {
		String genericCommand = null;
		if (isADK) {
			if (extStorageAttrMap.get("STORAGE_TYPE") != null && !extStorageAttrMap.get("STORAGE_TYPE").equals("0")
					&& !extStorageAttrMap.get("STORAGE_TYPE").isEmpty()) {
				if (extStorageAttrMap.get("STORAGE_TYPE").equals("EMC_CENTERA") || extStorageAttrMap.get("STORAGE_TYPE").equals("EMC_ATMOS")) {
					genericCommand = "cas://$CONNECTIONNAME/";
				} else if (extStorageAttrMap.get("STORAGE_TYPE").equals("istore_vim")) {
					// no URL template for this storage type
				} else if (extStorageAttrMap.get("STORAGE_TYPE").equals("HITACHI_CONTENT_PLATFORM")) {
					genericCommand = "hcp://$CONNECTIONNAME/$COMMAND";
				} else if (extStorageAttrMap.get("STORAGE_TYPE").equals("ENTERPRISE_VAULT")) {
					genericCommand = "sev://$CONNECTIONNAME/$COMMAND";
				} else if (extStorageAttrMap.get("STORAGE_TYPE").equals("HADOOP_HDFS")) {
					genericCommand = "hdfs://$CONNECTIONNAME/$COMMAND";

					// if the command does not end with '/' then add the delimiter '/' to it.
					if (!extStorageAttrMap.get("COMMAND").endsWith("/")) {
						extStorageAttrMap.put("COMMAND", extStorageAttrMap.get("COMMAND") + "/");
						logger.info("apending the / for the hadoop system");
					}

				}

				if (genericCommand != null && genericCommand.contains("$CONNECTIONNAME")) {
					genericCommand = genericCommand.substring(0, genericCommand.indexOf("$CONNECTIONNAME")) + extStorageAttrMap.get("CONNECTION")
							+ genericCommand.substring(genericCommand.indexOf("$CONNECTIONNAME") + "$CONNECTIONNAME".length());
				}
				if (genericCommand != null && genericCommand.contains("$COMMAND")) {
					genericCommand = genericCommand.substring(0, genericCommand.indexOf("$COMMAND")) + extStorageAttrMap.get("COMMAND")
							+ genericCommand.substring(genericCommand.indexOf("$COMMAND") + "$COMMAND".length());
				}
			}
			return genericCommand;
		} else {
			if (extStorageAttrMap.get("STORAGE_TYPE") != null && !extStorageAttrMap.get("STORAGE_TYPE").equals("0")
					&& !extStorageAttrMap.get("STORAGE_TYPE").isEmpty()) {
				if (extStorageAttrMap.get("STORAGE_TYPE").equals("centera_vim") || extStorageAttrMap.get("STORAGE_TYPE").equals("EMC_ATMOS")) {
					genericCommand = "cas://$CONNECTIONNAME/";
				} else if (extStorageAttrMap.get("STORAGE_TYPE").equals("istore_vim")) {
					// no URL template for this storage type

				} else if (extStorageAttrMap.get("STORAGE_TYPE").equals("cpvimwebdav")) {
					genericCommand = "hcp://$CONNECTIONNAME/$COMMAND";

				} else if (extStorageAttrMap.get("STORAGE_TYPE").equals("cpvimgateway")) {
					genericCommand = "sev://$CONNECTIONNAME/$COMMAND";
				} else if (extStorageAttrMap.get("STORAGE_TYPE").equals("HADOOP_HDFS")) {
					genericCommand = "hdfs://$CONNECTIONNAME/$COMMAND";
				}

				if (genericCommand != null && genericCommand.contains("$CONNECTIONNAME")) {
					genericCommand = genericCommand.substring(0, genericCommand.indexOf("$CONNECTIONNAME")) + extStorageAttrMap.get("CONNECTIONNAME")
							+ genericCommand.substring(genericCommand.indexOf("$CONNECTIONNAME") + "$CONNECTIONNAME".length());
				}
				if (genericCommand != null && genericCommand.contains("$COMMAND")) {
					genericCommand = genericCommand.substring(0, genericCommand.indexOf("$COMMAND")) + extStorageAttrMap.get("COMMAND")
							+ genericCommand.substring(genericCommand.indexOf("$COMMAND") + "$COMMAND".length());
				}
			}
			return genericCommand;
		}
	}

	public String getRemoteStorageCommand(Map<String, String> extStorageAttrMap) {
		return getRemoteStorageUrl(extStorageAttrMap, false);
	}// End of getRemoteStorageCommand.

}
