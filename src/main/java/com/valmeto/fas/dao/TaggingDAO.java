package com.valmeto.fas.dao;

import com.valmeto.fas.search.SearchCriteriaBean;

/**
 * Tags on archived records, stored in the metafields of the archive store. One implementation
 * per store flavour (bean "taggingDAO" of the store's platform).
 * 
 * Tags of type date go to the date metafields, tags of type number to the number metafields;
 * when those are all in use, tags go to the varchar metafield.
 */
public interface TaggingDAO {

	/** Metafields that hold date tags (shown as tag columns 1 to 4). */
	public static final String[] dateColumns = new String[] { "metafield1", "metafield2", "metafield3", "metafield4" };

	/** Metafields that hold number tags (shown as tag columns 5 to 8). */
	public static final String[] numberColumns = new String[] { "metafield5", "metafield6", "metafield7", "metafield8" };

	/** Metafield that holds the varchar tags (shown as tag column 9). */
	public static final String varcharColumn = "metafield9";

	public void addTag(int entityId, int repId, String tagName, String tagValue, String tagDataType, int userId,
			SearchCriteriaBean searchCriteriaBean, int jobId, int jobStepId, boolean isAllDataSelected) throws Exception;

	public void removeTag(int repId, int entityId, String tagName, int userId, SearchCriteriaBean searchCriteriaBean,
			int jobId, int jobStepId, boolean isAllDataSelected) throws Exception;

	public void updatetag(int entityId, int repId, String tagName, String newTagValue, int userId,
			SearchCriteriaBean searchCriteriaBean, int jobId, int jobStepId, boolean isAllDataSelected) throws Exception;
}
