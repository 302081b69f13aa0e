package com.valmeto.fas.loader;

import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.util.IniUtil;
import com.valmeto.fas.retention.RetentionEngine;
import com.valmeto.fas.util.RuntimeUtil;
import com.valmeto.fas.util.SandConstants;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandLoaderEngine extends LoaderEngine implements SandConstants {
	private static final Log logger = LogFactory.getLog(SandLoaderEngine.class);
	private static boolean isWindows;

	/**
	 * Writes storage and connection settings into the INI files and, on
	 * Windows, registers the ODBC data source through a generated .reg file.
	 */
	public static synchronized void updateConfig(List<RepositoryAttributeBean> repositoryBeanList, Map<String, String> contentRepoList, boolean isADK) throws Exception {
		if (isADK) {
			String ssaIniDir = System.getenv("SSA_INI_DIR");
			if (ssaIniDir != null) {
				File ssaIniFile = new File(ssaIniDir + File.separator + "ssa.ini");
				IniUtil.load(ssaIniFile);
				if (contentRepoList.get("STORAGE_TYPE") != null && !contentRepoList.get("STORAGE_TYPE").equals("0") && !contentRepoList.get("STORAGE_TYPE").isEmpty()) {
					if (contentRepoList.get("STORAGE_TYPE").equals("EMC_CENTERA")) {
						IniUtil.setSection("CAS_CONNECTION " + contentRepoList.get("CONNECTION"));
						// only write the section if it does not exist yet
						if (!IniUtil.isSessionExist()) {
							IniUtil.setKeyValuePair("POOL_ADDR", contentRepoList.get("POOL_ADDR"));
							IniUtil.setKeyValuePair("LOG_LEVEL", contentRepoList.get("LOG_LEVEL"));
							IniUtil.setKeyValuePair("LOG_VERDBOSITY", contentRepoList.get("LOG_VERDBOSITY"));
							IniUtil.setKeyValuePair("LOG_PATH", contentRepoList.get("LOG_PATH"));
							IniUtil.store();
						}
					} else if (contentRepoList.get("STORAGE_TYPE").equals("HITACHI_CONTENT_PLATFORM")) {
						IniUtil.setSection("HCP_CONNECTION " + contentRepoList.get("CONNECTION"));
						if (!IniUtil.isSessionExist()) {
							IniUtil.setKeyValuePair("HCP_AUTH_TOKEN", contentRepoList.get("AUTH_TOKEN"));
							IniUtil.setKeyValuePair("ARCHIVE_NAME", contentRepoList.get("ARCHIVE_NAME"));
							IniUtil.setKeyValuePair("URL", contentRepoList.get("HCP_URL"));
							IniUtil.setKeyValuePair("RETENTION_PERIOD", contentRepoList.get("RETENTION_PERIOD"));
							IniUtil.store();
						}
					} else if (contentRepoList.get("STORAGE_TYPE").equals("ENTERPRISE_VAULT")) {
						IniUtil.setSection("SEV_CONNECTION " + contentRepoList.get("CONNECTION"));
						if (!IniUtil.isSessionExist()) {
							IniUtil.setKeyValuePair("EVSERVER", contentRepoList.get("EV_SERVER"));
							IniUtil.setKeyValuePair("VAULTSTORE_NAME", contentRepoList.get("VALUT_STORE_NAME"));
							IniUtil.setKeyValuePair("ARCHIVE_NAME", contentRepoList.get("ARCHIVE_NAME"));
							IniUtil.store();
						}
					} else if (contentRepoList.get("STORAGE_TYPE").equals("HADOOP_HDFS")) {
						IniUtil.setSection("HADOOP_CONNECTION " + contentRepoList.get("CONNECTION"));
						if (!IniUtil.isSessionExist()) {
							IniUtil.setKeyValuePair("URL", contentRepoList.get("HDFS_URL"));
							IniUtil.setKeyValuePair("PORT", contentRepoList.get("HDFS_PORT"));
							IniUtil.setKeyValuePair("ARCHIVE_NAME", contentRepoList.get("ARCHIVE_NAME"));
							IniUtil.store();
						}
					}
				}
			}
		} else {
			String connectionName = null;
			Map<String, String> connParams = new HashMap<String, String>();
			Map<String, String> odbcParamsMap = new HashMap<String, String>();
			Map<String, String> externalStorageParamsMap = new HashMap<String, String>();
			for (RepositoryAttributeBean repositoryAttrBeanObj : repositoryBeanList) {
				if (repositoryAttrBeanObj.getAttributeName().equals("SM_ARCHIVE_NAME")) {
					connectionName = repositoryAttrBeanObj.getAttributeValue();
				} else if (repositoryAttrBeanObj.getAttributeName().equals("SSA_HOST")) {
					connParams.put("HOST", repositoryAttrBeanObj.getAttributeValue());
				} else if (repositoryAttrBeanObj.getAttributeName().equals("SSA_PORT")) {
					connParams.put("PORT", repositoryAttrBeanObj.getAttributeValue());
				} else if (repositoryAttrBeanObj.getAttributeName().equals("POOL_ADDR") || repositoryAttrBeanObj.getAttributeName().equals("HCP_AUTH_TOKEN")
							|| repositoryAttrBeanObj.getAttributeName().equals("EVSERVER") || repositoryAttrBeanObj.getAttributeName().equals("URL")
							|| repositoryAttrBeanObj.getAttributeName().equals("SSA_HDFS_PORT") || repositoryAttrBeanObj.getAttributeName().equals("STORAGE_TYPE")
							|| repositoryAttrBeanObj.getAttributeName().equals("VAULTSTORE_NAME") || repositoryAttrBeanObj.getAttributeName().equals("COMMAND")) {
					externalStorageParamsMap.put(repositoryAttrBeanObj.getAttributeName(), repositoryAttrBeanObj.getAttributeValue());
				}
			}
			odbcParamsMap.put("Database", "ADM"); //ODBC Datasource
			if (connectionName != null) {
				/* Update the nucleus.ini file */
				String nucluesFilePath = null;
				nucluesFilePath = System.getenv("NUCLEUS");
				if (nucluesFilePath == null || nucluesFilePath.trim().length() == 0) {
					throw new RuntimeException("The File Archive Service Data Archive plug-in is not installed.");
				}
				if (nucluesFilePath != null && nucluesFilePath.startsWith("SUPPORT:"))
					nucluesFilePath = nucluesFilePath.substring("SUPPORT:".length(), nucluesFilePath.length());
				odbcParamsMap.put("Connection", connectionName);
				odbcParamsMap.put("Database", connectionName); // ODBC Datasource
				if (nucluesFilePath != null) {
					File f = new File(nucluesFilePath + File.separator + "nucleus.ini");
					IniUtil.load(f);
					IniUtil.setSection("CONNECTION " + connectionName);
					IniUtil.removeSession();
					Set<String> set = connParams.keySet();
					for (String key : set) {
						IniUtil.setKeyValuePair(key, connParams.get(key));
					}
					IniUtil.store();
				}
				String osName = System.getProperty("os.name");
				boolean isWindows = false;
				if (osName.indexOf("Windows") != -1) {
					isWindows = true;
				}
				if (!isWindows) {
					/* Update the odbc.ini file */
					String odbcFilePath = null;
					String driverPath = null;
					Map<String, String> map = null;
					Set<String> set = null;
					odbcFilePath = System.getenv("ODBCINI");
					String odbcDefaultKey = null;
					if (odbcFilePath != null) {
						File f = new File(odbcFilePath);
						IniUtil.load(f);
						IniUtil.setSection("ODBC Data Sources");
						map = IniUtil.getProperyMap();
						set = map.keySet();
						Iterator<String> iterator = set.iterator();
						// set description in odbcParamsMap
						if (iterator.hasNext()) {
							String key = iterator.next();
							odbcDefaultKey = key;
							odbcParamsMap.put("Description", map.get(key));
						}
						IniUtil.setSection(odbcDefaultKey);
						driverPath = IniUtil.getPropertyValue("Driver");
						// Set Driver value in odbcParamsMap.
						if (driverPath != null) {
							odbcParamsMap.put("Driver", driverPath);
						}
						IniUtil.setSection(connectionName);
						IniUtil.removeSession();
						set = odbcParamsMap.keySet();
						for (String key : set) {
							IniUtil.setKeyValuePair(key, odbcParamsMap.get(key));
						}
						IniUtil.store();
					}
				} else { //windows
					FileWriter fileWriter = null;
					BufferedWriter out = null;
					String odbcPath = null;
					File regFile = null;
					//Get the ODBC path from the system variable NUCLEUS.
					odbcPath = System.getenv("NUCLEUS");
					if (odbcPath.startsWith("SUPPORT:"))
						odbcPath = odbcPath.substring("SUPPORT:".length(), odbcPath.length());
					//Create the <connectionName>.reg file
					regFile = new File(odbcPath + File.separatorChar + connectionName + ".reg");
					File regDir = new File(odbcPath).getCanonicalFile();
					if (!regDir.equals(regFile.getCanonicalFile().getParentFile()) || connectionName.indexOf('\r') >= 0 || connectionName.indexOf('\n') >= 0) {
						throw new Exception("Invalid connection name: " + connectionName);
					}
					try {
						if (!regFile.exists()) {
							regFile.createNewFile();
						}
						fileWriter = new FileWriter(regFile);
						out = new BufferedWriter(fileWriter);
						out.write("Windows Registry Editor Version 5.00");
						out.write("\n");
						out.write("\n");
						out.write("[HKEY_LOCAL_MACHINE\\SOFTWARE\\ODBC\\ODBC.INI\\" + connectionName + "]");
						out.write("\n");
						//escape the backslashes of the path for the .reg file
						String path = odbcPath.replaceAll("\\\\", "\\\\\\\\");
						out.write("\"Driver\"=\"" + path + "\\\\ODBC\\\\sando.dll\"");
						out.write("\n");
						out.write("\"Connection\"=\"" + escapeRegValue(connectionName) + "\"");
						out.write("\n");
						out.write("\"Database\"=\"" + escapeRegValue(connectionName) + "\"");
					} catch (Exception e) {
						e.printStackTrace();
						throw new Exception("The following error occurred while creating the registry file: " + e.getMessage());
					} finally {
						out.close();
						fileWriter.close();
					}
					//Create the registry.bat File
					File batFile = null;
					try {
						batFile = new File(odbcPath + File.separatorChar + "registry.bat");
						if (!batFile.exists()) {
							batFile.createNewFile();
						}
						fileWriter = new FileWriter(batFile);
						out = new BufferedWriter(fileWriter);
						//Script creation
						out.write("regedit.exe /s \"" + regFile.getAbsolutePath().replace("%", "%%") + "\"");
					} catch (Exception e) {
						e.printStackTrace();
						throw new Exception("The following error occurred while creating the bat file for the registry: " + e.getMessage());
					} finally {
						out.close();
						fileWriter.close();
					}
					String[] command = new String[3];
					String fileName = connectionName + ".reg";
					if (batFile.exists() && regFile.exists()) {
						command[0] = "cmd.exe";
						command[1] = "/C";
						command[2] = batFile.getAbsolutePath();
						logger.debug("Registry path is -----------> " + command[2]);
						RuntimeUtil runtimeUtil = new RuntimeUtil();
						List<String> errorMessgs = runtimeUtil.runProcess(command, "error in registring ODBC.ini ", null);
						logger.debug(errorMessgs.toString());
					} else {
						throw new Exception("The " + fileName + " registry file does not exist.");
					}
				}
				/* Update the external storage parameters to file ssa.ini */
				String ssaIniDir = System.getenv("SSA_INI_DIR");
				if (ssaIniDir != null) {
					File ssaIniFile = new File(ssaIniDir + File.separator + "ssa.ini");
					IniUtil.load(ssaIniFile);
					if (externalStorageParamsMap.get("STORAGE_TYPE") != null && !externalStorageParamsMap.get("STORAGE_TYPE").equals("0") && !externalStorageParamsMap.get("STORAGE_TYPE").isEmpty()) {
						if (externalStorageParamsMap.get("STORAGE_TYPE").equals("centera_vim") || externalStorageParamsMap.get("STORAGE_TYPE").equals("EMC_ATMOS")) {
							IniUtil.setSection("CAS_CONNECTION " + connectionName);
							IniUtil.removeSession();
							//Set POOL_ADDR value in ssa.ini
							IniUtil.setKeyValuePair("POOL_ADDR", externalStorageParamsMap.get("POOL_ADDR"));
							IniUtil.store();
						} else if (externalStorageParamsMap.get("STORAGE_TYPE").equals("istore_vim")) {
							// nothing is written to ssa.ini for this storage type
						} else if (externalStorageParamsMap.get("STORAGE_TYPE").equals("cpvimwebdav")) {
							IniUtil.setSection("HCP_CONNECTION " + connectionName);
							IniUtil.removeSession();
							//Set HCP_AUTH_TOKEN value in ssa.ini
							IniUtil.setKeyValuePair("HCP_AUTH_TOKEN", externalStorageParamsMap.get("HCP_AUTH_TOKEN"));
							IniUtil.store();
						} else if (externalStorageParamsMap.get("STORAGE_TYPE").equals("cpvimgateway")) {
							IniUtil.setSection("SEV_CONNECTION " + connectionName);
							IniUtil.removeSession();
							IniUtil.setKeyValuePair("EVSERVER", externalStorageParamsMap.get("EVSERVER"));
							IniUtil.setKeyValuePair("VAULTSTORE_NAME", externalStorageParamsMap.get("VAULTSTORE_NAME"));
							IniUtil.setKeyValuePair("ARCHIVE_NAME", externalStorageParamsMap.get("COMMAND"));
							IniUtil.store();
						} else if (externalStorageParamsMap.get("STORAGE_TYPE").equals("HADOOP_HDFS")) {
							IniUtil.setSection("HADOOP_CONNECTION " + connectionName);
							IniUtil.removeSession();
							IniUtil.setKeyValuePair("URL", externalStorageParamsMap.get("URL"));
							IniUtil.setKeyValuePair("PORT", externalStorageParamsMap.get("SSA_HDFS_PORT"));
							IniUtil.store();
						}
					}
				}
			}
		}
	}

	private static String escapeRegValue(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	@Override
	public void updateConfigurationFiles(List<RepositoryAttributeBean> repositoryBeanList) throws Exception {
		updateConfig(repositoryBeanList, null, false);
	}

	@Override
	protected void updateRetentionOnChildTables(String entityPolicyId, Integer archiveJobId, Integer loaderJobId, Integer loaderJobStepId, HashMap<String, String> repAttrs) throws Exception {
		RetentionEngine retentionEngine = (RetentionEngine) AMBeanFactory.get("retentionEngine");
		retentionEngine.modifyRetentionPolicyForChildTables(entityPolicyId, archiveJobId, loaderJobId, loaderJobStepId, repAttrs);
	}
}
