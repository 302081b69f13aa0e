package com.valmeto.fas.visualization.dao;

import jet.server.api.rmi.RemoteRptServer;

/**
 * Access to the data visualization (report) server.
 */
public interface VisulizationServerDAO {

	public RemoteRptServer getVisualizationServerInstance() throws Exception;

	public String getLicenseKey();

	public String getLicenseUser();
}
