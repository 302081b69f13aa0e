/*
 * Declares the repository operations on tag definitions, each held as a MetaTagDetailsBean.
 * Definitions are looked up by entity and target repository, narrowed by data type or tag name,
 * and checked for existence by name. One bean at a time is created, updated or deleted. Only the
 * three writes and getTagNamesForArchive declare Exception.
 */
package com.valmeto.fas.dao;

import com.valmeto.fas.bean.MetaTagDetailsBean;

import java.util.List;

/**
 * Tag definitions (tag name, data type and metafield per entity table) kept in the repository database.
 */
public interface TaggingMetadataDAO {

	public List<MetaTagDetailsBean> getMetaTagDetailsBean(int entityId, int targetRepId, String datatype);

	public boolean checkTagExists(int entityId, int targetRepId, String tagName);

	public void updateTag(MetaTagDetailsBean metaTagDetailsBean) throws Exception;

	public void createTag(MetaTagDetailsBean metaTagDetailsBean) throws Exception;

	public MetaTagDetailsBean getMetaTagBean(int entityId, int targetRepId, String tagName);

	public void deleteTagFromTable(MetaTagDetailsBean metaTagDetailsBean) throws Exception;

	/**
	 * Unlike getMetaTagDetailsBean it also takes a user id.
	 */
	public List<MetaTagDetailsBean> getMetaTagDetailsBeansAlongWithChild(int entityId, int targetRepId, String tagDataType,
			int userId);

	public List<MetaTagDetailsBean> getTagNamesForArchive(String archiveArea) throws Exception;
}
