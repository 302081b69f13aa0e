/*
 * Carries the connection settings of a file archive store: its name, host, ports, directories,
 * credentials, folder and database names. They are plain fields whose getters and setters accept
 * any value, null included, without checking it. Nothing ties the fields together, so a caller
 * must fill every field it needs.
 */
package com.valmeto.fas.audit;

public class AuditStore {
	/**
	 * Starts at -1 and keeps that value until setRepId is called.
	 */
	private int repId = -1;
	private String fileArchiveName;
	private String fileArchiveHost;
	/**
	 * Both ports are held as text; this class never parses them or checks a range.
	 */
	private String fileArchivePort;
	private String fileArchiveAdminPort;
	private String fileArchiveStagingDir;
	private String fileArchiveSCTDir;
	private String fileArchiveUser;
	/**
	 * The password and its confirmation are stored as separate plain strings, and this class never
	 * compares them or encrypts either.
	 */
	private String fileArchivePassword;
	private String fileArchivePasswordConf;
	private String fileArchiveFolder;
	private String fileArchiveConnectionName;
	private String fileArchiveDatabaseName;

	public String getFileArchiveName() {
		return fileArchiveName;
	}

	public void setFileArchiveName(String fileArchiveName) {
		this.fileArchiveName = fileArchiveName;
	}

	public String getFileArchiveHost() {
		return fileArchiveHost;
	}

	public void setFileArchiveHost(String fileArchiveHost) {
		this.fileArchiveHost = fileArchiveHost;
	}

	public String getFileArchivePort() {
		return fileArchivePort;
	}

	public void setFileArchivePort(String fileArchivePort) {
		this.fileArchivePort = fileArchivePort;
	}

	public String getFileArchiveStagingDir() {
		return fileArchiveStagingDir;
	}

	public void setFileArchiveStagingDir(String fileArchiveStagingDir) {
		this.fileArchiveStagingDir = fileArchiveStagingDir;
	}

	public String getFileArchiveUser() {
		return fileArchiveUser;
	}

	public void setFileArchiveUser(String fileArchiveUser) {
		this.fileArchiveUser = fileArchiveUser;
	}

	public String getFileArchivePassword() {
		return fileArchivePassword;
	}

	public void setFileArchivePassword(String fileArchivePassword) {
		this.fileArchivePassword = fileArchivePassword;
	}

	public String getFileArchiveFolder() {
		return fileArchiveFolder;
	}

	public void setFileArchiveFolder(String fileArchiveFolder) {
		this.fileArchiveFolder = fileArchiveFolder;
	}

	public int getRepId() {
		return repId;
	}

	public void setRepId(int repId) {
		this.repId = repId;
	}

	public String getFileArchivePasswordConf() {
		return fileArchivePasswordConf;
	}

	public void setFileArchivePasswordConf(String fileArchivePasswordConf) {
		this.fileArchivePasswordConf = fileArchivePasswordConf;
	}

	public String getFileArchiveSCTDir() {
		return fileArchiveSCTDir;
	}

	public void setFileArchiveSCTDir(String fileArchiveSCTDir) {
		this.fileArchiveSCTDir = fileArchiveSCTDir;
	}

	public String getFileArchiveConnectionName() {
		return fileArchiveConnectionName;
	}

	public void setFileArchiveConnectionName(String fileArchiveConnectionName) {
		this.fileArchiveConnectionName = fileArchiveConnectionName;
	}

	public String getFileArchiveDatabaseName() {
		return fileArchiveDatabaseName;
	}

	public void setFileArchiveDatabaseName(String fileArchiveDatabaseName) {
		this.fileArchiveDatabaseName = fileArchiveDatabaseName;
	}

	public String getFileArchiveAdminPort() {
		return fileArchiveAdminPort;
	}

	public void setFileArchiveAdminPort(String fileArchiveAdminPort) {
		this.fileArchiveAdminPort = fileArchiveAdminPort;
	}

}
