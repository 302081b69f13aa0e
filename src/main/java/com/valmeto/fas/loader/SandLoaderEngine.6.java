package com.valmeto.fas.loader;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.loader.util.LoaderUtil;
import com.valmeto.fas.util.RuntimeUtil;
import com.valmeto.fas.util.SandConstants;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandLoaderEngine extends LoaderEngine implements SandConstants {
	private static final Log logger = LogFactory.getLog(SandLoaderEngine.class);

	// Caching scts registration commands
	// Map<FileName, ImportCommand>
	HashMap<String, String> regsctCache = new HashMap<String, String>();

	private static boolean isWindows;
	private static String chmod;
	private static int errorThreshold;

	/**
	 * Metadata Loader Thread that processes NDL
	 */
	private class MetaDataLoaderThread implements Runnable {
		File mdExecutionDirectory, jobExecutionDirectory;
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

		@Override
		public void run() {
			logger.debug("**sandloader**run for workerNumber" + workerNumber
					+ "\n mdExecutionDirectory is " + mdExecutionDirectory
					+ "\n" + "jobExecutionDirectory is "
					+ jobExecutionDirectory);
			String ndlFile = null;
			try {
				LoaderUtil.log(loaderJobId, loaderJobStepId, "LoaderThread "
						+ workerNumber + " started");

				while ((ndlFile = manageMetadataLoaderList(
						mdExecutionDirectory, importedTasks, archiveJobId,
						schemaName, mdFileName, "GET", null, "start")) != null) {
					// Stop once the error threshold is reached
					if (SandLoaderEngine.this.getCurrentErrorValue() >= errorThreshold) {
						logger.info("Error Threashold reached " + SandLoaderEngine.this.getCurrentErrorValue()
								+ " ...Breaking the loop");
						break;
					}
					boolean remoteStorage = false;
					boolean impUSuccessful = false;
					boolean impASuccessful = false;
					try {
						String objectNameToLog = ndlFile.replace(".ndl", "");

						if (ndlFile.startsWith(archiveJobId + "_METADATA_")) {
							objectNameToLog = objectNameToLog
									.replace(mdFileName.replace(".xml", "")
											+ "_", "");

							// Strip off the ".xml" from the object name
							objectNameToLog = objectNameToLog.replace(".xml",
									"");

						} else {
							objectNameToLog = objectNameToLog.replace(".xml",
									".xsl");
						}

						LoaderUtil.log(loaderJobId, loaderJobStepId,
								"LoaderThread " + workerNumber + " importing "
										+ objectNameToLog + " in "
										+ archiveArea);

						String datFileLoc = jobExecutionDirectory
								+ File.separator + "REG_TABLES_OUTPUT"
								+ File.separator + "dbo."
								+ tableNameIdMap.get(objectNameToLog) + ".dat";
						String metaTableId = tableNameIdMap.get(objectNameToLog);

						File ndlFileF = new File(mdExecutionDirectory, ndlFile);
						String ndlFilePath = ndlFileF.getAbsolutePath();
						SandCLI sandCLI = new SandCLI();
						sandCLI.loadNDLFile(connectionName, archiveArea,
								userName, password,
								mdExecutionDirectory.getAbsolutePath(),
								ndlFilePath, objectNameToLog, tableNameIdMap);

						if ((extStorageAtrrsMap.get("STORAGE_TYPE") != null)
								&& (!extStorageAtrrsMap.get("STORAGE_TYPE")
										.equals("0"))) {

							if (!extStorageAtrrsMap.get("STORAGE_TYPE").isEmpty()
									&& ((extStorageAtrrsMap.get("STORAGE_TYPE")
											.equalsIgnoreCase("centera_vim")) || (extStorageAtrrsMap
											.get("STORAGE_TYPE")
											.equalsIgnoreCase("cpvimgateway")) || (extStorageAtrrsMap
											.get("STORAGE_TYPE")
											.equalsIgnoreCase("EMC_ATMOS")))) {
								SandLoaderEngine.storeNDLFileNameAndTableName(
										ndlFileF.getName(), objectNameToLog,
										jobExecutionDirectory
												.getAbsolutePath());
							}
						}
						String sctName = ndlFile.replace(".ndl", ".sct");
						File sctFullPath = new File(sctFileDir, sctName);

						if (sctFullPath.exists()) {
							logger.info("sct file created by Thread"
									+ workerNumber);
						}

						List<String> sctFileList = new ArrayList<String>();

						String command = getRemoteStorageCommand(extStorageAtrrsMap);
						RandomAccessFile outFileSplit = null;
						String archiveSCT = sctFullPath.getAbsolutePath()
								.replace(".sct", "_a.sct");
						String updatableSCT = sctFullPath.getAbsolutePath()
								.replace(".sct", "_u.sct");
						List<String> returnMessageonSplit = new ArrayList<String>();
						try {
							returnMessageonSplit = SandCLI.splitSCT(datFileLoc,
									sctFullPath.getAbsolutePath(), archiveSCT,
									updatableSCT, outFileSplit);
						} catch (Exception e) {
							logger.info("Error while splitting sct files "
									+ sctFullPath.getAbsolutePath());
							throw new Exception(
									"The following error occurred while splitting data files: "
											+ sandCLI.getProperErrorMessage(e
													.getMessage()));
						} finally {
							if (outFileSplit != null)
								outFileSplit.close();
						}

						boolean sctsplitsuccess = false;

						for (String error : returnMessageonSplit) {
							if (error.contains("has beed successfully splitted")) {
								sctsplitsuccess = true;
								break;
							}
							if (SandCLI.isLogContainsError(error))
								throw new Exception(
										"Failed to split the following data file: "
												+ sctFullPath
														.getAbsolutePath());
						}

						if (!sctsplitsuccess) {
							File aFile_sct = new File(archiveSCT);
							File uFile_sct = new File(updatableSCT);
							File File_sct = new File(
									sctFullPath.getAbsolutePath());

							if (File_sct.exists() && aFile_sct.exists()
									&& aFile_sct.length() > 0
									&& uFile_sct.exists()
									&& uFile_sct.length() > 0)
								sctsplitsuccess = true;
						}

						if (sctsplitsuccess) {
							// Run the configured chmod command on the split
							// SCT files

							RuntimeUtil rtutil = new RuntimeUtil();

							logger.debug("chmod from conf.properties is--"
									+ chmod + "--");

							if (isWindows == false
									&& SandLoaderEngine.chmod != null
									&& !"".equalsIgnoreCase(chmod)) {

								logger.info(SandLoaderEngine.chmod + " "
										+ sctFullPath);
								try {
									rtutil.runProcess(chmod + " " + archiveSCT
											+ " " + updatableSCT,
											"cannot change permission for "
													+ sctFullPath, null);
								} catch (Exception e) {
									logger.info("Failed to change permission to both "
											+ archiveSCT
											+ " "
											+ updatableSCT);

									throw new Exception(
											sandCLI.getProperErrorMessage(e
													.getMessage()));
								}

							}

							logger.info("Thread" + workerNumber
									+ " SCT Files Split Succesful for Table : "
									+ objectNameToLog);

							if ((extStorageAtrrsMap.get("STORAGE_TYPE") != null)
									&& (!extStorageAtrrsMap.get("STORAGE_TYPE")
											.equals("0"))
									&& (!extStorageAtrrsMap.get("STORAGE_TYPE")
											.isEmpty())) {
								remoteStorage = true;

								File scttoremoteStorageCommandFile = new File(
										jobExecutionDirectory,
										"sct_to_remote_storage_command.mapping");
								RandomAccessFile raf_scttoremoteStorageCommandFile = new RandomAccessFile(
										scttoremoteStorageCommandFile, "rw");

								logger.info("Thread" + workerNumber
										+ " cache size  = "
										+ regsctCache.size());

								List<String> commandList = readCommandFromFileForRemoteStorage(
										scttoremoteStorageCommandFile,
										metaTableId + ".sct");
								logger.info("command list is :: "
										+ commandList.size());

								if ((commandList != null)
										&& (commandList.size() == 2)) {
									logger.info("resume flow");
									for (String commandis : commandList) {
										sctFileList.add(commandis);
									}
								} else {
									RandomAccessFile outFileA = new RandomAccessFile(
											jobExecutionDirectory
													.getAbsolutePath()
													+ File.separatorChar
													+ objectNameToLog
													+ "_importA"
													+ ".out",
											"rw");
									outFileA.seek(outFileA.length());
									RandomAccessFile outFileU = new RandomAccessFile(
											jobExecutionDirectory
													.getAbsolutePath()
													+ File.separatorChar
													+ objectNameToLog
													+ "_importU"
													+ ".out",
											"rw");
									outFileU.seek(outFileU.length());

									List<String> returnMessageOnImpA = new ArrayList<String>();
									List<String> returnMessageOnImpU = new ArrayList<String>();

									boolean alreadyImportedArchiveSCT = false;
									boolean alreadyImportedUpdatableSCT = false;

									// check SCT duplicacy in import command file
									alreadyImportedArchiveSCT = DuplicateEntryExists(raf_scttoremoteStorageCommandFile, new File(
											archiveSCT).getName());
									alreadyImportedUpdatableSCT = DuplicateEntryExists(raf_scttoremoteStorageCommandFile, new File(
											updatableSCT).getName());

									if (!alreadyImportedArchiveSCT) {
										// imp archivable sct
										try {
											returnMessageOnImpA = sandCLI
													.importSCTToExtStorage(
															archiveSCT, command,
															outFileA);
											if (returnMessageOnImpA.size() == 0) {
												throw new RuntimeException(
														"cannot import "
																+ archiveSCT);
											}
										} catch (Exception e) {
											String importStmt = "ssadrv"
													+ " -imp "
													+ archiveSCT
													+ " "
													+ command;
											logger.info("Failed to imp Archivable SCT "
													+ archiveSCT
													+ "\nThread"
													+ workerNumber
													+ " Try manually :: "
													+ importStmt);

											throw new Exception(
													"Failed to imp Archivable SCT "
															+ sandCLI
																	.getProperErrorMessage(e
																			.getMessage()));
										} finally {
											if (outFileA != null)
												outFileA.close();
										}
									}

									for (String msg : returnMessageOnImpA) {
										if (SandCLI.isLogContainsError(msg))
											throw new Exception(
													"Failed to import the "
															+ archiveSCT
															+ " archivable data file to external storage.");
										if (msg.contains("successfully"))
											impASuccessful = true;
									}
									// now write the import commands into a
									// file and
									// while reusing check the list before
									// registering the file
									String commandis = getRemoteStorageRegFileCommand(
											command,
											extStorageAtrrsMap
													.get("STORAGE_TYPE"),
											returnMessageOnImpA);
									logger.info("Thread" + workerNumber
											+ " command is *" + commandis + "*");
									if (commandis != null) {
										sctFileList.add(commandis);
									} else {
										logger.debug("Thread" + workerNumber
												+ " archive file path : "
												+ new File(archiveSCT).getName());
										if (regsctCache.get(new File(
												archiveSCT).getName()) != null) {
											sctFileList
													.add(regsctCache.get(new File(
															archiveSCT)
															.getName()));
											commandis = regsctCache
													.get(new File(archiveSCT)
															.getName());
										}
									}
									// if dup not exists, then only write the cmd
									// info
									if(!alreadyImportedArchiveSCT) {
										writeintoscttocommandmappingsfile(
												raf_scttoremoteStorageCommandFile,
												commandis,
												new File(
														archiveSCT));
										logger.debug("Thread" + workerNumber
												+ " writing " + commandis
												+ " for " + archiveSCT);
									}

									// Importing the Updatable SCT to External
									// Storage
									returnMessageOnImpU = new ArrayList<String>();
									if(!alreadyImportedUpdatableSCT) {
										try {
											returnMessageOnImpU = sandCLI
													.importSCTToExtStorage(
															updatableSCT,
															command, outFileU);

											if (returnMessageOnImpU.size() == 0) {
												throw new RuntimeException(
														updatableSCT
																+ " not imported properly");
											}
										} catch (Exception e) {
											String importStmt = "ssadrv"
													+ " -imp "
													+ updatableSCT
													+ " " + command;
											logger.info("try manuualy :: "
													+ importStmt + " by Thread"
													+ workerNumber
													+ "\nFailed to imp Updatable SCT "
													+ updatableSCT);
											throw new Exception(
													"Failed to imp Archivable SCT "
															+ sandCLI
																	.getProperErrorMessage(e
																			.getMessage()));
										} finally {
											if (outFileU != null)
												outFileU.close();
										}
									}

									for (String msg : returnMessageOnImpU) {
										if (SandCLI.isLogContainsError(msg))
											throw new Exception(
													"Failed to import the "
															+ updatableSCT
															+ " updatable data file to external storage.");
										if (msg.contains("successfully"))
											impUSuccessful = true;
									}
									// get the registration command for the
									// imported updatable file
									commandis = "";
									commandis = getRemoteStorageRegFileCommand(
											command,
											extStorageAtrrsMap
													.get("STORAGE_TYPE"),
											returnMessageOnImpU);
									logger.info("command metadata for "
											+ updatableSCT + " update sct>"
											+ commandis);

									if (commandis != null)
										sctFileList.add(commandis);
									else if (regsctCache.get(new File(
											updatableSCT).getName()) != null) {
										sctFileList.add(regsctCache.get(new File(
												updatableSCT).getName()));
										commandis = regsctCache.get(new File(
												updatableSCT).getName());
									}

									// if dup not exists, then only write the cmd
									// info
									if(!alreadyImportedUpdatableSCT) {
										writeintoscttocommandmappingsfile(
											raf_scttoremoteStorageCommandFile,
											commandis,
											new File(updatableSCT));
										logger.debug("Thread" + workerNumber
												+ " writing " + commandis
												+ " for " + updatableSCT);
									}

									raf_scttoremoteStorageCommandFile.close();
								}
							} else {// list for normal location
								sctFileList.add(archiveSCT);
								sctFileList.add(updatableSCT);
							}

							RandomAccessFile regFile = null;
							List<String> returnMessageOnRegSct = new ArrayList<String>();
							try {
								returnMessageOnRegSct = SandCLI.regSCTFile(
										host, port, userName, password,
										sctFileList, regFile, archiveArea);
							} catch (Exception e) {
								logger.info("Failed to Register SCT "
										+ archiveSCT
										+ " "
										+ updatableSCT);
								throw new Exception(
										"Failed to register the data file because of the following error: "
												+ sandCLI
														.getProperErrorMessage(e
																.getMessage()));
							} finally {
								if (regFile != null)
									regFile.close();
							}

							for (String msg : returnMessageOnRegSct) {
								if (msg.contains("registered successfully.")
										|| msg.contains("This file is already registered")) {
									logger.info("SCT Regsitration Successful for "
											+ objectNameToLog);
									break;
								}
								if (msg.contains("Transaction error - a possible conflict forced a rollback")) {
									logger.info(msg + " registering "
											+ archiveSCT + " " + updatableSCT);
									throw new Exception(
											msg
													+ " Transaction error - a possible conflict forced a rollback on registering "
													+ archiveSCT + " "
													+ updatableSCT);
								}

								if (msg.contains("is not present.")) {
									logger.info(msg);
									throw new Exception(msg);
								}

								if (msg.contains("Permission denied")) {
									logger.info("Premission Denied on file SCT's for "
											+ objectNameToLog
											+ ".\nEnable informia.sctPremissionCommand in conf.properties.");
									throw new Exception(
											"Permission denied for the following data files: "
													+ objectNameToLog
													+ ".\n Enable the informia.sctPremissionCommand property in conf.properties.");
								}

								if (msg.contains("ERROR: ERROR: CDomCache::OpenDom;")) {
									logger.info(msg + " registering "
											+ archiveSCT + " " + updatableSCT);
									throw new Exception("Cannot register the "
											+ archiveSCT + " "
											+ sctFileList.get(1)
											+ " archivable data files. Details: "
											+ msg);
								}

								if (msg.contains("FATAL ERROR: Cannot open domain")) {
									logger.info(msg + " registering "
											+ archiveSCT + " " + updatableSCT);
									throw new Exception("Cannot register the "
											+ archiveSCT + " "
											+ sctFileList.get(1)
											+ " archivable data files. Details: "
											+ msg);
								}

								if (SandCLI.isLogContainsError(msg)) {
									logger.info(msg + " registering "
											+ archiveSCT + " " + updatableSCT);
									throw new Exception("Cannot register the "
											+ archiveSCT + " "
											+ sctFileList.get(1)
											+ " archivable data files. Details: "
											+ msg);
								}
							}
							manageMetadataLoaderList(mdExecutionDirectory,
									importedTasks, archiveJobId, schemaName,
									mdFileName, "UPDATE", ndlFile, "complete");

							// delete the _a and _u files once both imports
							// succeeded
							if (remoteStorage) {
								if ((impASuccessful == true)
										&& (impUSuccessful == true)) {
									LoaderUtil.deleteFileAndDir(new File(
											archiveSCT));
									LoaderUtil.deleteFileAndDir(new File(
											updatableSCT));
									LoaderUtil.deleteFileAndDir(sctFullPath);
								}
							} else
								LoaderUtil.deleteFileAndDir(sctFullPath);
						} else {
							logger.info("metadata thread. split not successfull for "
									+ sctFullPath);
						}
					} catch (Exception e) {
						e.printStackTrace();
						eLst.add(e);

						manageMetadataLoaderList(mdExecutionDirectory,
								importedTasks, archiveJobId, schemaName,
								mdFileName, "UPDATE", ndlFile, "error");
						success = false;
						logger.error("**Exception** generated exception for "
								+ ndlFile + " "
								+ e.getMessage());
						currentErrorValuePlusPlus();
					} catch (Error e) {
						e.printStackTrace();
						eLst.add(new RuntimeException(e));
						manageMetadataLoaderList(mdExecutionDirectory,
								importedTasks, archiveJobId, schemaName,
								mdFileName, "UPDATE", ndlFile, "error");
						success = false;
						logger.error("**Error** generated error for " + ndlFile);
						currentErrorValuePlusPlus();
					}
				}

				LoaderUtil.log(loaderJobId, loaderJobStepId,
						"No more tables to process for LoaderThread "
								+ workerNumber);

				LoaderUtil.log(loaderJobId, loaderJobStepId, "LoaderThread "
						+ workerNumber + " stopped");
				if (eLst.size() == 0) {
					// if the iteration over all NDL files has no problem
					// ignore/reset the previous failed error in eLst
					success = true;
				}
				done = true;
			} catch (Exception e) {
				e.printStackTrace();
				eLst.add(e);
				success = false;
				logger.error("**SandLoaderException** generated exception for "
						+ e);
				currentErrorValuePlusPlus();
			} catch (Error e) {
				e.printStackTrace();
				eLst.add(new RuntimeException(e));
				success = false;
				logger.error("**SandLoaderError** generated error for " + e);
				currentErrorValuePlusPlus();
			}
			done = true;

		}

	}

}
