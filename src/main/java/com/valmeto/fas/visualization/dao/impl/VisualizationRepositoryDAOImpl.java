/*
 * Reads and deletes resources on a remote report server on behalf of one user, turning the
 * server's path records into folder and folder-item beans. listFolders lists the folders directly
 * under the root and attaches a catalog to each. listFolderItems collects the reports, dashboards
 * and library components in one folder and fills in creation details from each item's latest
 * version. getAllFolderItems runs listFolderItems over every folder from listFolders and merges
 * the results. listFolderItems, listFolders and deleteObjects each fetch the server handle through
 * the factory's "visualizationServerDAO" bean on every call, and each rewraps remote, privilege
 * and unknown-resource errors as plain Exceptions.
 */
package com.valmeto.fas.visualization.dao.impl;

import com.applimation.domain.impl.UserLoginBean;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.visualization.bean.DataVisualizationFolder;
import com.valmeto.fas.visualization.bean.DataVisualizationFolderItems;
import com.valmeto.fas.visualization.dao.VisualizationRepositoryDAO;
import com.valmeto.fas.visualization.dao.VisulizationServerDAO;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.server.api.LCVersionRecord;
import jet.server.api.PathInfo;
import jet.server.api.ReportVersionRecord;
import jet.server.api.exception.NoPrivilegeException;
import jet.server.api.exception.UnknownResource;
import jet.server.api.rmi.RemoteRptServer;

/**
 * This class creates the implementation of all the methods defined in the VisualizationRepositoryDAO interface.
 */
public class VisualizationRepositoryDAOImpl implements VisualizationRepositoryDAO {

    /**
     * Returns a one-entry map. Its key is the folder's path name and folder name joined by "^^",
     * so path "/Sales" and name "Sales" give "/Sales^^Sales". Its value lists the folder's items
     * with all reports first, then all dashboards, then all library components.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<String, List<DataVisualizationFolderItems>> listFolderItems(UserLoginBean userBeanObj, DataVisualizationFolder folderDetails) throws Exception {
    
        // One list gathers all three query results so that a single loop can build every bean.
        Vector<PathInfo> objectList = new Vector<PathInfo>();
    	VisulizationServerDAO serverDao=(VisulizationServerDAO)AMBeanFactory.get("visualizationServerDAO");
    	RemoteRptServer remoteServer = null;
    	String parentFolderPath = null;
	try {
	  remoteServer=serverDao.getVisualizationServerInstance();
	  // Assigned before any remote lookup so the catch blocks below can name the folder in their
	  // messages.
	  parentFolderPath = folderDetails.getPathName();
	  objectList.addAll((Vector<PathInfo>)remoteServer.getResourceManager().getReportsInPath(userBeanObj.getUserName(), parentFolderPath));
	  objectList.addAll((Vector<PathInfo>)remoteServer.getResourceManager().getDashboardsInPath(userBeanObj.getUserName(), parentFolderPath));
	  objectList.addAll((Vector<PathInfo>)remoteServer.getResourceManager().getLCsInPath(userBeanObj.getUserName(), parentFolderPath));
		
	  Map<String, List<DataVisualizationFolderItems>> displayList = new HashMap<String, List<DataVisualizationFolderItems>>();
	  List<DataVisualizationFolderItems> folderItems = new ArrayList<DataVisualizationFolderItems>();

	  DataVisualizationFolderItems folderItem;
	  for (PathInfo pathObj : objectList) {
          folderItem = new DataVisualizationFolderItems();
          folderItem.setItemDisplayName(pathObj.getDisplayName());
          folderItem.setItemName(pathObj.getName());
          folderItem.setItemDescription(pathObj.getDescription());
          // getItemType returns null when no flag matches. In that case none of the version
          // branches below run, and the item keeps only its path-derived fields.
          String itemType = getItemType(pathObj);
          folderItem.setItemType(itemType);
          folderItem.setUpdateDate(pathObj.getLastModified());
          // Catalog name and catalog path come from the folder argument, not the item, so every
          // item from one call shares them.
          folderItem.setCatalogName(folderDetails.getCatalogName());
          // The item's parent path is stored as its folder name; deleteObjects later rebuilds the
          // removal path from it.
          folderItem.setFolderName(pathObj.getParentPath());
          folderItem.setCatalogPath(folderDetails.getCatalogPath());
          // Creation date and creator are taken from the latest version of the item
      	    int latestVersionNumber = remoteServer.getResourceManager().getLatestVersionNumber(pathObj.getPath(), userBeanObj.getUserName());

          // Reports and dashboards read their version through getReportVersion, and library
          // components through getLCVersion. When the record has a created time, it is stored as
          // epoch milliseconds via getTime(); otherwise the create date stays unset.
          if (ObjectType.REPORT.toString().equals(itemType)) {
              ReportVersionRecord repVersionInfo = remoteServer.getResourceManager().getReportVersion(
                      userBeanObj.getUserName(), pathObj.getPath(), latestVersionNumber);
              
              if (repVersionInfo != null) {
                  folderItem.setCreateDate(repVersionInfo.getCreatedTime()!=null? repVersionInfo.getCreatedTime().getTime() :null);
                  folderItem.setCreatedBy(repVersionInfo.getCreator()!=null? repVersionInfo.getCreator() : null);
              }

          } else if (ObjectType.DASHBOARD.toString().equals(itemType)) {
              // Dashboards are looked up with the same report-version call as reports.
              ReportVersionRecord dashVersionInfo = remoteServer.getResourceManager().getReportVersion(
                      userBeanObj.getUserName(), pathObj.getPath(), latestVersionNumber);
              
              if (dashVersionInfo != null) {
                  folderItem.setCreateDate(dashVersionInfo.getCreatedTime()!=null? dashVersionInfo.getCreatedTime().getTime() :null);
                  folderItem.setCreatedBy(dashVersionInfo.getCreator()!=null? dashVersionInfo.getCreator() : null);
              }
          } else if (ObjectType.LIBRARY_COMPONENT.toString().equals(itemType)) {
              LCVersionRecord lcVersionInfo = remoteServer.getResourceManager().getLCVersion(
                      userBeanObj.getUserName(), pathObj.getPath(), latestVersionNumber);
              
              // A null version record leaves create date and creator unset instead of failing the
              // whole listing.
              if (lcVersionInfo != null) {
                  folderItem.setCreateDate(lcVersionInfo.getCreatedTime()!=null? lcVersionInfo.getCreatedTime().getTime() :null);
                  folderItem.setCreatedBy(lcVersionInfo.getCreator()!=null? lcVersionInfo.getCreator() : null);
              }        
              
          }
          
      	    
          folderItems.add(folderItem);
      }
	  // The key depends only on the folder, so this map always holds exactly one entry, even when
	  // the folder has no items.
	  displayList.put(folderDetails.getPathName() + "^^" + folderDetails.getFolderName(),
              folderItems);
   
	  return displayList;

      } catch (RemoteException remoteException) {
          // A remote failure is wrapped with its cause kept. The privilege and unknown-resource
          // cases keep only a message naming the user or path.
          throw new Exception(remoteException);
      } catch (NoPrivilegeException npe) {
          throw new Exception("The "+userBeanObj.getUserName()+" user does not have privileges to access the following folder: " + parentFolderPath);
      }catch (UnknownResource urex) {
          throw new Exception("The following folder is not found: " + parentFolderPath);
      }
	
	}

	// Helper method to map the PathInfo object type to an ObjectType name
	private String getItemType(PathInfo pathObj) {

	String itemType = null;
	// Checks run in a fixed order and the first true flag wins. A path flagged as both report and
	// directory is therefore typed as a report, and a path with no matching flag yields null.
	if (pathObj.isReport()) {
	  itemType = ObjectType.REPORT.toString();
	} else if (pathObj.isLC()) {
	  itemType = ObjectType.LIBRARY_COMPONENT.toString();
	} else if (pathObj.isJDashboard()) {
	  itemType = ObjectType.DASHBOARD.toString();
	} else if (pathObj.isCatalog()) {
	  itemType = ObjectType.CATALOG.toString();
	} else if (pathObj.isDir()) {
	  itemType = ObjectType.DIRECTORY.toString();
	}
	
	return itemType;
	}

 /**
  * Method to list all the folders under public view
  * 
  * @param userBeanObj
  * @return List<DataVisualizationFolder>
  * @throws Exception
  */
  @SuppressWarnings("unchecked")
  @Override
  public List<DataVisualizationFolder> listFolders(UserLoginBean userBeanObj)
          throws Exception {
      // Returned empty when the root holds no folders.
      List<DataVisualizationFolder> folderList = new ArrayList<DataVisualizationFolder>();
      
      VisulizationServerDAO serverDao=(VisulizationServerDAO)AMBeanFactory.get("visualizationServerDAO");
	  RemoteRptServer remoteServer = null;
	  Vector<PathInfo> folders = null;
	  String path=null;
	  
      try {
      remoteServer=serverDao.getVisualizationServerInstance();
      // Only the root path is scanned, so nested folders are never listed.
      path = "/";
      folders = (Vector<PathInfo>) remoteServer.getResourceManager().getFoldersInPath(userBeanObj.getUserName(), path);
	    
		  for (PathInfo folderObj : folders) {
              DataVisualizationFolder publicFolder = new DataVisualizationFolder();
              // The display name becomes the folder name, which listFolderItems later uses in its
              // map key.
              publicFolder.setFolderName(folderObj.getDisplayName());
              publicFolder.setFolderDescription(folderObj.getDescription());
              publicFolder.setPathName(folderObj.getPath());
              
              // Only the last catalog found under the folder is kept
              Vector<PathInfo> catalogs = (Vector<PathInfo>) remoteServer.getResourceManager().getCatalogsInPath(userBeanObj.getUserName(), folderObj.getPath());
              // Both values stay null when the folder contains no catalog.
              String catalogName = null;
              String catalogPath = null;
              for (PathInfo catalog : catalogs) {
                 catalogName = catalog.getName();
                 catalogPath = catalog.getRealPath();
              }
              
              publicFolder.setCatalogName(catalogName);
              publicFolder.setCatalogPath(catalogPath);
              // Every folder produced here is marked public.
              publicFolder.setAccessLevel(AccessLevel.PUBLIC.toString());
              folderList.add(publicFolder);
          }
      
		} catch (RemoteException remoteException) {
	    throw new Exception(remoteException);
      } catch (NoPrivilegeException npe) {
	    throw new Exception("The "+userBeanObj.getUserName()+" user does not have privileges to access the following folder: " + path);
      }catch (UnknownResource urex) {
	    throw new Exception("The following folder is not found: " + path);
	  }
		// Reached only when no exception was thrown; any failure above leaves through the catch
		// blocks instead.
		return folderList;
	}
	
	@Override
	public Map<String, List<DataVisualizationFolderItems>> getAllFolderItems(UserLoginBean userBeanObj) throws Exception {
	  // Any exception from listFolders or from one folder's listing propagates, and the items
	  // gathered for earlier folders are lost.
	  List<DataVisualizationFolder> folders = listFolders(userBeanObj);
	  Map<String, List<DataVisualizationFolderItems>> displayList = new HashMap<String, List<DataVisualizationFolderItems>>();
	  Map<String, List<DataVisualizationFolderItems>> currentFolderItems = null;
	   
	  for (DataVisualizationFolder currentFolder : folders) {
	    currentFolderItems = new HashMap<String, List<DataVisualizationFolderItems>>();
	    currentFolderItems = listFolderItems(userBeanObj, currentFolder);
	    // Keys are path plus "^^" plus name. A later folder with an identical key replaces the
	    // earlier folder's list.
	    displayList.putAll(currentFolderItems);
	  }
	 
	    return displayList;
	}
	
	/**
	 * Removes items one at a time and stops at the first failure; items removed before it stay
	 * removed. The method returns true only after every removal succeeds, and otherwise throws, so
	 * it never returns false.
	 */
	@Override
	public boolean deleteObjects(UserLoginBean userBeanObj, List<DataVisualizationFolderItems> itemList)
	    throws Exception {
	VisulizationServerDAO serverDao=(VisulizationServerDAO)AMBeanFactory.get("visualizationServerDAO");
	RemoteRptServer remoteServer = null;
	String resourcePath = null;	
	try {
      remoteServer=serverDao.getVisualizationServerInstance();
      
      for (DataVisualizationFolderItems item : itemList) {
    	 // The path is the folder with a leading slash ensured, then "/", then the item name. For
    	 // example, folder "Sales" and item "q1" give "/Sales/q1".
    	 resourcePath = getFolderName(item.getFolderName())+"/"+item.getItemName();
    	 remoteServer.getResourceManager().removeNode(userBeanObj.getUserName(),resourcePath);
      }
      
		return true;
	    
	} catch (RemoteException remoteException) {
	    throw new Exception(remoteException);
      } catch (NoPrivilegeException npe) {
	    // resourcePath still holds the path of the item whose removal failed, so the message names
	    // that item.
	    throw new Exception("The "+userBeanObj.getUserName()+" user does not have privileges to delete the following folder: " + resourcePath);
      }catch (UnknownResource urex) {
	    throw new Exception("The following folder is not found: " + resourcePath);
	  }
	}
/**
 * Formats the folder name by prefixing a slash when it doesn't start with one.
 * 
 * @param folderName
 * @return the folder name starting with a slash, or null if folderName is null
 */
private String getFolderName(String folderName) {
	
	if(folderName != null) {
		// "Sales" becomes "/Sales", while "/Sales" is returned unchanged.
		if(folderName.startsWith("/")) {
		return folderName;
		}
		else {
		return "/" +folderName; 
		}
	}
	return folderName;
}

}
