package com.valmeto.fas.visualization.dao;

import com.applimation.domain.impl.UserLoginBean;
import com.valmeto.fas.visualization.bean.DataVisualizationFolder;
import com.valmeto.fas.visualization.bean.DataVisualizationFolderItems;

import java.util.List;
import java.util.Map;

/**
 * Folders and items (reports, dashboards, library components) of the data visualization server's repository.
 */
public interface VisualizationRepositoryDAO {

	/**
	 * Kinds of objects found in the repository.
	 */
	public enum ObjectType {
		CATALOG, DASHBOARD, DIRECTORY, LIBRARY_COMPONENT, REPORT
	}

	/**
	 * Who can see a folder.
	 */
	public enum AccessLevel {
		PUBLIC
	}

	public Map<String, List<DataVisualizationFolderItems>> listFolderItems(UserLoginBean userBeanObj,
			DataVisualizationFolder folderDetails) throws Exception;

	public List<DataVisualizationFolder> listFolders(UserLoginBean userBeanObj) throws Exception;

	public Map<String, List<DataVisualizationFolderItems>> getAllFolderItems(UserLoginBean userBeanObj) throws Exception;

	public boolean deleteObjects(UserLoginBean userBeanObj, List<DataVisualizationFolderItems> itemList) throws Exception;
}
