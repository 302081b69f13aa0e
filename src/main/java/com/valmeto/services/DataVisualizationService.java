package com.valmeto.services;

import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.visualization.dao.VisulizationServerDAO;

import java.util.HashMap;
import java.util.Vector;

import jet.server.api.PathInfo;
import jet.server.api.rmi.RemoteRptServer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Client of the data visualization (report) server for the archive UI. An entity published for
 * data visualization is a folder of the report server that holds the entity's catalog.
 */
public class DataVisualizationService {

	private static final Log logger = LogFactory.getLog(DataVisualizationService.class);

	/** Report server user that reads the published folders, unless set otherwise. */
	public static final String DEFAULT_VISUALIZATION_USER = "admin";

	public static final String VISUALIZATION_USER_PROPERTY = "informia.visualizationUser";

	private static DataVisualizationService instance;

	protected DataVisualizationService() {
	}

	public static synchronized DataVisualizationService getInstance() {
		if (instance == null) {
			instance = new DataVisualizationService();
		}
		return instance;
	}

	/**
	 * Returns the entities published under a folder of the report server.
	 *
	 * @param uri the report server folder path the entities are published under ("/" when empty)
	 * @return folder path -> folder (entity) name of every folder under uri that holds a catalog
	 * @throws Exception when the report server can't be reached or read
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, String> getPublishedEntities(String uri) throws Exception {
		HashMap<String, String> publishedEntities = new HashMap<String, String>();
		String path = (uri == null || uri.trim().length() == 0) ? "/" : uri.trim();
		String user = System.getProperty(VISUALIZATION_USER_PROPERTY, DEFAULT_VISUALIZATION_USER);

		VisulizationServerDAO serverDao = (VisulizationServerDAO) AMBeanFactory.get("visualizationServerDAO");
		RemoteRptServer remoteServer = serverDao.getVisualizationServerInstance();
		if (remoteServer == null) {
			throw new Exception("The data visualization server is not available");
		}
		Vector<PathInfo> folders = (Vector<PathInfo>) remoteServer.getResourceManager().getFoldersInPath(user, path);
		if (folders == null) {
			return publishedEntities;
		}
		for (PathInfo folder : folders) {
			Vector<PathInfo> catalogs = (Vector<PathInfo>) remoteServer.getResourceManager().getCatalogsInPath(user,
					folder.getPath());
			if (catalogs != null && !catalogs.isEmpty()) {
				String entityName = folder.getDisplayName() != null ? folder.getDisplayName() : folder.getName();
				publishedEntities.put(folder.getPath(), entityName);
			}
		}
		logger.debug(publishedEntities.size() + " published entities found under " + path);
		return publishedEntities;
	}
}
