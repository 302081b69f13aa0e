package com.valmeto.fas.util;

/**
 * Constants of the Sand archive store (platform "FAS").
 */
public interface SandConstants {

	/** Sand column types read as character large objects. */
	public static final String[] SAND_CLOB_VARIANTS = new String[] { "CLOB" };

	/** Sand user-defined column types, read as character large objects. */
	public static final String[] SAND_UDT_VARIANTS = new String[] { "UDCLOB" };

	/** Sand column types read as binary large objects. */
	public static final String[] SAND_BLOB_VARIANTS = new String[] { "BLOB" };

	/*
	 * Ids of the user roles that may see the legal hold and tag columns of archived records
	 * (role names Legal_Hold_User, SEARCH_USER, Tag_Viewer and Tag_Administrator; the retention
	 * administrator role is 10).
	 */
	public static final int LEGAL_HOLD_USER_ROLE = 11;
	public static final int SEARCH_USER_ROLE = 12;
	public static final int TAG_USER_ROLE = 13;
	public static final int TAG_ADMIN_ROLE = 14;
}
