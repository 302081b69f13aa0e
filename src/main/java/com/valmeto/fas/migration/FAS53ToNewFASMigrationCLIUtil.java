/*
 * Builds a migration script from a properties file and from the legacy repositories that the
 * repository command reports. It reads FASMigration.properties under the optional directory of the
 * given location and recreates FASMigration.script there. For each repository whose platform name
 * starts with LEGACY_FAS, it creates a new repository named FASConnectionN, copies matching
 * attributes across, fills in server settings from the properties and inserts the definition and
 * its values. It then writes one command line per repository, in shell or batch form depending on
 * the operating system detected once at class load.
 */
package com.valmeto.fas.migration;

import com.applimation.command.DataRepositoryCommand;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.util.SandConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FAS53ToNewFASMigrationCLIUtil implements SandConstants{
	  /**
	   * Set once by the static block below; it chooses between the sh and .bat command lines
	   * written for each repository.
	   */
	  private static boolean isWindows = false;

	    static {
		String osName = System.getProperty("os.name");
		// This is a substring match, so any os.name containing Windows selects the batch form.
		if (osName.indexOf("Windows") != -1) {
		    isWindows = true;
		}
	    }

	    /**
	     * Expects args to hold LOCATION, with the base directory at index 0; no other key is read.
	     * Exceptions inside the body are caught and printed rather than thrown, so callers can see
	     * only failures from closing the streams.
	     */
	    public static void generate(Map<String,String[]> args) throws Exception {
	    	 FileOutputStream fout = null;
		 FileInputStream fin = null;
	    	try{
	    		
	    		String tomcatLoc=args.get("LOCATION")[0];
	    		Properties p=new Properties();
	    		// The properties file is opened before the script is touched, so if that file is
	    		// missing the run ends in the catch and any existing script is left in place.
	    		fin = new FileInputStream(tomcatLoc+File.separatorChar+"optional"+File.separatorChar+"FASMigration.properties");
	    		p.load(fin);
	    		File file = new File(tomcatLoc+File.separatorChar+"optional"+File.separatorChar +"FASMigration.script");
	    		// Deleting the old script and opening a new stream means each run replaces the
	    		// file rather than appending to it.
	    		if (file.exists()) {
	    		    file.delete();
	    		}
	    		fout = new FileOutputStream(file);
	    		DataRepositoryCommand dataRepositoryCommand = new DataRepositoryCommand();
	    		List<DataRepositoryDefBean> targetrepositoryList=(List<DataRepositoryDefBean>)dataRepositoryCommand.getSourceOrTargetRepositoryList(2);
	    		List<Integer> repIdList=new ArrayList<Integer>();
	    		List<DataRepositoryDefBean> legacyRepoList=new ArrayList<DataRepositoryDefBean>();
	    		// Only the platform name and ID of each listed repository are read here; full
	    		// details, including the attribute beans, come from getRepositoryDetails in the
	    		// next loop.
	    		for(DataRepositoryDefBean bean:targetrepositoryList){
	    			if(bean.getPlatformName().startsWith("LEGACY_FAS")){
	    				repIdList.add(bean.getRepositoryId());
	    			}
	    		}
	    		for(Integer repId:repIdList){
	    			legacyRepoList.add(dataRepositoryCommand.getRepositoryDetails(repId));
	    		}
	    		// Numbering starts at 1 and rises only after a repository's line is written, so
	    		// three legacy repositories become FASConnection1, FASConnection2 and
	    		// FASConnection3.
	    		int index=1;
	    		for (DataRepositoryDefBean legacyRepo : legacyRepoList) {
	    			DataRepositoryDefBean newRepoBean = new DataRepositoryDefBean();
	            	newRepoBean.setRepositoryName("FASConnection"+index);
	            	newRepoBean.setDescription("FASConnection"+index);
	            	newRepoBean.setPlatformId(FASConstants.FAS_PLATFORM_ID);
	            	newRepoBean.setPfvId(legacyRepo.getPfvId());
	            	newRepoBean.setRepTypeId(2);
	            	newRepoBean.setUserId(legacyRepo.getUserId());
	            	newRepoBean.setProductId(3);
	            	// A fresh attribute list is fetched for each repository and indexed by
	            	// attribute name. Values set through the map change the same beans that are
	            	// later stored with setRepositoryBeanList.
	            	ArrayList<RepositoryAttributeBean> newAttrBeanList = (ArrayList<RepositoryAttributeBean>) dataRepositoryCommand.getDataRepositoryDefAttr(52,2,3);
	            	Map<String,RepositoryAttributeBean> newAttrMap=new HashMap<String,RepositoryAttributeBean>();
	            	RepositoryAttributeBean tempAttrBean=null;
	            	for(RepositoryAttributeBean repAttrBean:newAttrBeanList){
	            		newAttrMap.put(repAttrBean.getAttributeName(), repAttrBean);
	            	}
	            	// Legacy attributes whose names also exist in the new list overwrite its
	            	// values, and all others are dropped. The fixed keys set afterwards override
	            	// any copied value with the same name.
	            	for (RepositoryAttributeBean attrBean : legacyRepo.getRepositoryBeanList()) {	
	            		tempAttrBean = newAttrMap.get(attrBean.getAttributeName());
	            		if (tempAttrBean != null) {
	            			tempAttrBean.setAttributeValue(attrBean.getAttributeValue());
	            		}
	            	}
	            	String sctLocation = p
	            		.getProperty("FileArchive_SCTFilesDirectory");
	            	// Each required property is checked inside the loop. If one is missing or
	            	// empty, the message is written into the script file and the method returns.
	            	// Repositories already handled keep their inserts and lines, and later ones
	            	// are skipped.
	            	if (sctLocation == null || sctLocation.isEmpty()) {
	            		fout
	            			.write("File Archive SCT Files Directory Value is empty in property File  "
	            				.getBytes());
	            		return;
	            	}
	            	// Each property maps to one attribute: FileArchive_SCTFilesDirectory to
	            	// SSA_SCT_DIRECTORY, then Host to SSA_HOST, Port to SSA_PORT,
	            	// AdministrationPort to SSA_EXE_PORT, User to SSA_ARCHIVE_USER and
	            	// UserPassword to SSA_ARCHIVE_PASSWORD. When the attribute is absent from the
	            	// list, the value is skipped.
	            	tempAttrBean = newAttrMap.get("SSA_SCT_DIRECTORY");
	            	if (tempAttrBean != null) {
	            		tempAttrBean.setAttributeValue(sctLocation);
	            	}
	            	String host = p.getProperty("FileArchive_Host");
	            	if (host == null || host.isEmpty()) {
	            		fout
	            			.write("File Archive Host Value is empty in property File  "
	            				.getBytes());
	            		return;
	            	}
	            	tempAttrBean = newAttrMap.get("SSA_HOST");
	            	if (tempAttrBean != null) {
	            		tempAttrBean.setAttributeValue(host);
	            	}

	            	String port = p.getProperty("FileArchive_Port");
	            	if (port == null || port.isEmpty()) {
	            		fout
	            			.write("File Archive Port Value is empty in property File  "
	            				.getBytes());
	            		return;
	            	}
	            	tempAttrBean = newAttrMap.get("SSA_PORT");
	            	if (tempAttrBean != null) {
	            		tempAttrBean.setAttributeValue(port);
	            	}

	            	String adminport = p.getProperty("FileArchive_AdministrationPort");
	            	if (adminport == null || adminport.isEmpty()) {
	            		fout
	            			.write("File Archive Administration Port Value is empty in property File  "
	            				.getBytes());
	            		return;
	            	}
	            	tempAttrBean = newAttrMap.get("SSA_EXE_PORT");
	            	if (tempAttrBean != null) {
	            		tempAttrBean.setAttributeValue(adminport);
	            	}

	            	String userName = p.getProperty("FileArchive_User");
	            	if (userName == null || userName.isEmpty()) {
	            		fout
	            			.write("File Archive User Value is empty in property File  "
	            				.getBytes());
	            		return;
	            	}
	            	tempAttrBean = newAttrMap.get("SSA_ARCHIVE_USER");
	            	if (tempAttrBean != null) {
	            		tempAttrBean.setAttributeValue(userName);
	            	}

	            	String password = p.getProperty("FileArchive_UserPassword");
	            	if (password == null || password.isEmpty()) {
	            		fout
	            			.write("File Archive User Password Value is empty in property File  "
	            				.getBytes());
	            		return;
	            	}
	            	tempAttrBean = newAttrMap.get("SSA_ARCHIVE_PASSWORD");
	            	if (tempAttrBean != null) {
	            		tempAttrBean.setAttributeValue(password);
	            	}

	            	// Archive_StoreType is optional. Only a value equal to the fixed store type
	            	// text, in any case, changes STORAGE_TYPE and attaches a storage attribute
	            	// list; any other value leaves the listed value unchanged.
	            	String storageType = p.getProperty("Archive_StoreType");
	            	if (storageType != null && !storageType.isEmpty()) {
	            		tempAttrBean = newAttrMap.get("STORAGE_TYPE");
	            		if (tempAttrBean != null && storageType.equalsIgnoreCase("EMC Centera")) {
	            			tempAttrBean.setAttributeValue("centera_vim");
	            			ArrayList<RepositoryAttributeBean> storageRepositoryList = (ArrayList<RepositoryAttributeBean>) dataRepositoryCommand
	            				.getStorageAttr("centera_vim",
	            					4040);
	            			// The first entry of the returned storage list receives POOL_ADDR,
	            			// which is null when that property is absent.
	            			RepositoryAttributeBean poolAttrBean = storageRepositoryList
	            				.get(0);
	            			poolAttrBean.setAttributeValue(p.getProperty("POOL_ADDR"));
	            			newRepoBean.setStorageRepositoryList(storageRepositoryList);
	            		}
	            	}
	            	// The definition insert is called before the values insert, and both use this
	            	// same populated bean.
	            	newRepoBean.setRepositoryBeanList(newAttrBeanList);
	            	dataRepositoryCommand.insertDataRepositoryDefAttr(newRepoBean);
	            	dataRepositoryCommand.insertDataRepositoryDefAttrValues(newRepoBean);
	            	// Each line holds the legacy and new repository names in double quotes, then
	            	// four property values in order: update project definitions, delete the legacy
	            	// connection, generate the row count report and the number of tables processed
	            	// in parallel. Any absent property appears as the text null.
	            	if (!isWindows) {
	            		fout.write(("sh FASMigration.sh \""
	            			+ legacyRepo.getRepositoryName() + "\" \""
	            			+ newRepoBean.getRepositoryName() + "\" "
	            			+ p.getProperty("Update_FileArchive_Connections_in_ProjectDefinitions") + " "
	            			+ p.getProperty("Delete_FileArchive5.3.x_Connection") + " "
	            			+ p.getProperty("Generate_RowCount_Report") + " "
	            			+ p.getProperty("Tables_Processed_InParallel")).getBytes());
	            	} else {
	            		fout.write(("FASMigration.bat \""
	            			+ legacyRepo.getRepositoryName() + "\" \""
	            			+ newRepoBean.getRepositoryName() + "\" "
	            			+ p.getProperty("Update_FileArchive_Connections_in_ProjectDefinitions") + " "
	            			+ p.getProperty("Delete_FileArchive5.3.x_Connection") + " "
	            			+ p.getProperty("Generate_RowCount_Report") + " "
	            			+ p.getProperty("Tables_Processed_InParallel")).getBytes());
	            	}
	            	fout.write("\n".getBytes());
	            	index++;
	    		}
	    		
	    	}catch(Exception e){
	    		// Failures here, including a missing LOCATION key, are printed and not rethrown.
	    		System.out.println("Exception:"+e);
	    	}
	    	finally{
	    		// The streams are closed here on every exit path, including the early returns
	    		// above.
	    		if(fout!=null)
	    		fout.close();
	    		if(fin!=null)
	    		fin.close();
	    	}
	    }
}
