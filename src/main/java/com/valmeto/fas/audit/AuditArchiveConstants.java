package com.valmeto.fas.audit;

/**
 * Constants defining defaults for audit archive objects
 * db repository, file archive etc.,
 */
public interface AuditArchiveConstants {
	
	// source db repositroy constants
	public static final String SRC_REP_NAME = "ILM_AUDIT_SRC";
	/**
	 * The name above is how AuditSourceManager finds an existing audit source, so renaming it
	 * makes a new source get created on the next run.
	 */
	public static final String SRC_REP_DESC = "ILM AUDIT ARCHIVE SOURCE";
	
	// target file archive store constants
	public static final String ARC_FLDR_NAME = "ILM_AUDIT_LOGS";
	public static final String ARC_FLDR_DESC = "ILM AUDIT ARCHIVE STORE";
	
	// archive definition constants
	public static final String ARC_DEFN_NAME = "ILM_AUDIT_ARCHIVE_DFN";
	public static final String CRWL_DEFN_NAME = "ILM_AUDIT_ARCHIVE_CRAWLER";
	public static final String SCHD_DEFN_NAME = "ILM_AUDIT_ARCHIVE_SCHD";
	public static final String ARC_DEFN_DESC = "ILM AUDIT ARCHIVE DEFINITION";
	public static final String SCHD_DEFN_DESC = "ILM AUDIT ARCHIVE SCHEDULE";
	public static final String LOOKUPTYPE = "ARC_PROGRAM_SEQ";
	public static final int ENTITY_ID = 1027;
 	
 	// audit log retention policy
 	public static final String AUDIT_RETN_POLICY_NAME = "ILM_AUDIT_RETN_POLICY";
	/**
	 * The value ends with a space, and that space is part of the string.
	 */
	public static final String AUDIT_RETN_POLICY_DESC = "ILM Audit Log Retention Policy ";
}
