package com.valmeto.fas.loader;

import com.valmeto.fas.util.SandConstants;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loader engine that tracks NDL load progress in the table directories through status files,
 * and removes BCP files once their NDL file has been processed.
 */
public class SandLoaderEngine extends LoaderEngine implements SandConstants {
	private static final Log logger = LogFactory.getLog(SandLoaderEngine.class);

	private synchronized String manageTransactionNdlLoaderList1(File tableNDLDir, String mode, String turningToLedgerStatus, int workerNumber)
			throws Exception {
		StringBuffer loggerString = new StringBuffer();
		if(tableNDLDir==null)
		{

			File ddlDir = new File(ddlDirectory);
			File[] transactionFolders = ddlDir.listFiles();
				for (File transFolder:transactionFolders)
				{
					transFolder = new File(transFolder.getAbsolutePath());

					int transcationFolerCount=0;
					int preprocessingErrorFileCount=0;
					int preprocessingCompleteFileCount=0;
					int preprocessingStartFileCount=0;

					if (transFolder!=null && transFolder.isDirectory() && transFolder.exists())
					{
						File transFolderstatusFileInParent= new File(transFolder.getParent(),"loader_step_LOAD_DATA_" + transFolder.getName() +".complete");
						if(!(transFolderstatusFileInParent.isFile() && transFolderstatusFileInParent.exists()))
						{
							String transFolderName=transFolder.getName();
							if(!"ARCHIVE_TABLE_COL_TYPES".equalsIgnoreCase(transFolderName)
									&& !"ARCHIVE_TABLE_EXISTS".equalsIgnoreCase(transFolderName)
									&& !"REG_TABLES_OUTPUT".equalsIgnoreCase(transFolderName))
							{
								transcationFolerCount++;
								loggerString.append("Loader Thread " + workerNumber + " checking directory " + transFolderName);
								loggerString.append("\nLoader Thread " + workerNumber + " checking the files started");
								File[] transFiles=transFolder.listFiles();
								for (File transFile:transFiles)
								{
									String transFileName=transFile.getName();
									loggerString.append("\nchecking the file " + transFileName);
									File exitFile = new File(transFolder, "Loading.complete");
									if(exitFile.exists()){}
									else if (transFileName.endsWith("preprocessing.start"))
									{
										return "GO_SLEEP";
									}
									else if (transFileName.endsWith("preprocessing.complete"))
									{
										File transFilesListFile=new File(transFolder.getAbsolutePath());
										int ndl=0;
										int ndlComp=0;
										int ndlError=0;
										int ndlStart=0;
										for(File transFilelist:transFilesListFile.listFiles())
										{
											if(transFilelist.getName().endsWith(".ndl"))
											{
												ndl++;
											}
											if(transFilelist.getName().endsWith(".ndl.complete"))
											{
												ndlComp++;
											}
											if(transFilelist.getName().endsWith(".ndl.start"))
											{
												ndlStart++;
											}
											if(transFilelist.getName().endsWith(".ndl.error"))
											{
												ndlError++;
											}
										}
										logger.debug("INFA_ARCHIVE: CHECKING FOR THE NDL(s): " + ndl + "; ndlcomp " + ndlComp + " ndlstart " + ndlStart + " ndlerror " + ndlError);
										if(ndl != (ndlComp + ndlStart + ndlError))
										{
											return transFolder.getAbsolutePath();
										}
									}
								}
								loggerString.append("\nLoader thread " + workerNumber + " checked the files ");

								logger.debug(loggerString.toString());
							}
						}
					}
				}

		}
		else if ("GET".equalsIgnoreCase(mode)) {
			tableNDLDir = new File(tableNDLDir.getAbsolutePath());
			String output = "";
			File exitFile = new File(tableNDLDir, "Loading.complete");
			if (exitFile.exists()) {
				return null;
			}
			File[] tableNDLFilesFiles = tableNDLDir.listFiles();
			int ndlCount = 0;
			int completeCount = 0;
			int errorCount = 0;
			if (tableNDLFilesFiles != null) {
				for (File file : tableNDLFilesFiles) {
					if (file.exists() && !file.isDirectory()
							&& (file.getName().endsWith(".ndl") || file.getName().endsWith(".NDL"))) {
						logger.debug("ndl file is " + file.getAbsolutePath());
						ndlCount++;
						String startStatusFileName = file.getAbsolutePath() + ".start";
						String endStatusFileName = file.getAbsolutePath() + ".complete";
						String errorFileName = file.getAbsolutePath() + ".error";
						File startFile = new File(startStatusFileName);
						File endFile = new File(endStatusFileName);
						File errorFile = new File(errorFileName);
						if (!startFile.exists() && !endFile.exists() && !errorFile.exists()) {
							if (tableNDLDir.exists()) {
								startFile.createNewFile();
								return file.getAbsolutePath();
							}
						} else {
							if (startFile.exists()) {
								output = startStatusFileName + " already exists...";
							}
							if (endFile.exists()) {
								output = output + "\n" + endStatusFileName + " already exists...";
								++completeCount;
							}
							if (errorFile.exists()) {
								output = output + "\n" + errorFileName + " already exists...";
								++errorCount;
							}
						}
					}
				}
			}
			if (ndlCount == (completeCount + errorCount) && ndlCount > 0) {
				output = output + "\n" + "Loading.complete" + " created...";
				File tableComplete = new File(tableNDLDir.getAbsolutePath(), "Loading.complete");
				if (tableNDLDir != null && tableNDLDir.exists() && !tableComplete.exists()) {
					logger.debug("Loader thread " + workerNumber + " completed processed Table " + tableNDLDir.getName());
					tableComplete.createNewFile();
				}
			}
			logger.debug("loader thread " + workerNumber + " " + output);
		} else if ("UPDATE".equalsIgnoreCase(mode)
				&& ("complete".equalsIgnoreCase(turningToLedgerStatus)
						|| "error".equalsIgnoreCase(turningToLedgerStatus))) {
			if (!tableNDLDir.isFile()) {
				throw new Exception("The " + tableNDLDir.getAbsoluteFile() + " file is not the expected file.");
			}
			File startFile = new File(tableNDLDir.getAbsolutePath() + ".start");
			if (!startFile.exists()) {
				throw new Exception("The following start file is not available: " + startFile.getAbsolutePath());
			}
			File endFile = new File(tableNDLDir.getAbsolutePath() + "." + turningToLedgerStatus);
			endFile.createNewFile();
			endFile = new File(tableNDLDir.getAbsolutePath() + "." + turningToLedgerStatus);
			if (!endFile.exists()) {
				throw new Exception(
						"Cannot create the " + endFile.getName() + " endFile for worker " + workerNumber + ".");
			}
			startFile.delete();

			File tableDir = tableNDLDir.getParentFile();
			tableDir = new File(tableDir.getAbsolutePath());
			File[] tableFiles = tableDir.listFiles();
			int ndlCount = 0;
			int ndlCompleteCount = 0;
			int ndlErrorCount = 0;
			for (File tableFile : tableFiles) {
				if (tableFile.isFile()) {
					if (tableFile.getName().endsWith(".ndl"))
						++ndlCount;
					if (tableFile.getName().endsWith(".ndl.complete"))
						++ndlCompleteCount;
					if (tableFile.getName().endsWith(".ndl.error"))
						++ndlErrorCount;
				}
			}
			if (ndlCount == (ndlCompleteCount + ndlErrorCount) && ndlCount > 0) {
				logger.debug("there are " + ndlCompleteCount + " complete files and " + ndlErrorCount
						+ " error files for " + tableNDLDir.getAbsolutePath());
				logger.debug("there are " + ndlCompleteCount + " complete files and " + ndlErrorCount
						+ " error files for " + tableNDLDir.getAbsolutePath());
				if (tableNDLDir.isFile())
					tableNDLDir = new File(tableNDLDir.getParent());
				File allcomp = new File(tableNDLDir, "Loading.complete");
				if (tableNDLDir.exists() && !allcomp.exists()) {
					logger.info("Loader Thread " + workerNumber + " completed processing table " + tableNDLDir.getName());
					allcomp.createNewFile();
				}
				if(ndlCount == ndlCompleteCount)
				{

					return "ALL_NDL_LOADING_DONE";
				}
			}
		}

		return null;
	}
	public synchronized void parseBcpFilesAndDelete(String tableBcpDirStr, String ndlFileAbsPath, String tableName) throws Exception
	{
		File tableBcpDir = new File(tableBcpDirStr);
		new ArrayList<String>();
		RandomAccessFile ndlRead = new RandomAccessFile(ndlFileAbsPath,"r");
		try
		{
			String line = "";
			while((line = ndlRead.readLine())!=null)
			{
				if(line.contains("IMPORT"))
				{
					String[] bcplocation = line.split("@");
					for(String bcp : bcplocation)
					{
						if(bcp.endsWith(".bcp"))
						{
							logger.debug("found the bcp file " + bcp + " for " + ndlFileAbsPath);
							File bcpFile = new File(bcp);
							if(bcpFile.exists())
							{
								logger.info(" Deleting " + bcp);
								bcpFile.delete();
							}
						}
					}
				}
			}
			ndlRead.close();
		}
		catch(Exception e)
		{
			throw new Exception(e);
		}
		finally
		{
			if(ndlRead!=null)
				ndlRead.close();
		}
		File[] files = tableBcpDir.listFiles();
		boolean bcpfound = false;
		for(File file : files)
		{
			if(file.getName().endsWith(".bcp"))
			{
				bcpfound = true;
				logger.debug("found a bcp file");
			}
		}
		logger.debug("bcpfound is " + bcpfound);
		if(!bcpfound)
		{
				manageTransactionLoaderList(new File(tableBcpDir.getParent()), null, null, null, "UPDATE", tableName, "complete", (Map)getObjectFromFile(new File( new File(tableBcpDirStr).getParent(),"tableNameIdMap.ser")));
		}
	}
	public static void main(String[] args)
	{
	}
}
