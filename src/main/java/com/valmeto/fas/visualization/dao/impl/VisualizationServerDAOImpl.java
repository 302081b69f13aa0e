/*
 * Supplies a handle to the remote report server over RMI. The host defaults to the local machine
 * name and the port to 1129, and both can be overridden by system properties. The auth file path,
 * host and port are published as JVM-wide system properties before connecting. One instance caches
 * the first handle it obtains and returns it on later calls.
 */
package com.valmeto.fas.visualization.dao.impl;

import com.valmeto.fas.visualization.dao.VisulizationServerDAO;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import jet.server.api.rmi.RemoteReportServerToolkit;
import jet.server.api.rmi.RemoteRptServer;

public class VisualizationServerDAOImpl implements VisulizationServerDAO
{
	/**
	 * Filled on the first call that gets a non-null server and reused afterwards. If the toolkit
	 * returns null, the next call tries to connect again.
	 */
	private RemoteRptServer remoteServer = null;
	@Override
	public RemoteRptServer getVisualizationServerInstance() throws Exception {
		if (remoteServer != null) {
			return remoteServer;
		} else {
			remoteServer = getReportServer();
			return remoteServer;
		}
	}

	/**
	 * Static, and opens a fresh connection on each call without touching the instance cache. If
	 * the local host name cannot be resolved, the stack trace is printed and "localhost" is kept.
	 */
	public static RemoteRptServer getReportServer() {
		RemoteRptServer reportServer = null;
		String host = "localhost";
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		String port = "1129";

		// The auth file is expected under the "reporthome" directory at bin/rmi.auth, and it is
		// set before the connection is requested.
		System.setProperty("jrs.rmi.auth_file", System
				.getProperty("reporthome")
				+ File.separator + "bin" + File.separator + "rmi.auth");
		// Each override property, when present, takes precedence over the local host name or the
		// default port.
		if (System.getProperty("informia.visualizationHost") != null) {
			host = System.getProperty("informia.visualizationHost");
		}
		if (System.getProperty("informia.visualizationPort") != null) {
			port = System.getProperty("informia.visualizationPort");
		}
		// Written as global system properties, so any other code in the JVM that reads them sees
		// the resolved host and port.
		System.setProperty("jrs.remote.host", host);
		System.setProperty("jrs.remote.rmiport", port);

		if (reportServer == null) {
			reportServer = RemoteReportServerToolkit.getRemoteRptServer(host,
					port);
		}
		return reportServer;
	}

	private RemoteRptServer init() throws Exception {
		RemoteRptServer remoteServer = null;
		String host = "10.3.2.29";
		String port = "1129";
		if (System.getProperty("informia.visualizationHost") != null) {
			host = System.getProperty("informia.visualizationHost");
		}
		if (System.getProperty("informia.visualizationPort") != null) {
			port = System.getProperty("informia.visualizationPort");
		}
		System.out.println(System.getProperty("jrs.rmi.auth_file"));
		System.out.println(System.getProperty("reporthome"));
		System.out.println(System.getProperty("jrs.remote.host"));
		System.out.println(System.getProperty("jrs.remote.rmiport"));
		remoteServer = RemoteReportServerToolkit.getRemoteRptServer(host, port);
		if (remoteServer == null) {
			remoteServer = getReportServer();
		}

		return remoteServer;
	}

	@Override
	public String getLicenseKey() {
		return "LICENSE_KEY_PLACEHOLDER";
	}

	@Override
	public String getLicenseUser() {
		return "ExampleLicensee";
	}

}
