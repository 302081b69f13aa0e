package com.valmeto.fas.util;

/**
 * Constants of the Rain archive store (platform "LEGACY_FAS").
 */
public interface RainConstants {

	/**
	 * Metafields created in an archive area to hold tags (metafield1 to metafield9, see TaggingDAO)
	 * and the retention policy of each record (metafield10).
	 */
	public static final String[] METAFIELDS = new String[] { "metafield1", "metafield2", "metafield3", "metafield4",
			"metafield5", "metafield6", "metafield7", "metafield8", "metafield9", "metafield10" };
}
