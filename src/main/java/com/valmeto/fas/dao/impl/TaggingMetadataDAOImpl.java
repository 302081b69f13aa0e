/*
 * Reads and writes tag definitions for archived entity tables, scoped to an archive folder. Most
 * methods resolve the folder from the target repository id through the ILMMetadataDAOImpl bean
 * from AMBeanFactory. They then run a named query through AMJdbcTemplate on homePlatformId and
 * turn each row into a MetaTagDetailsBean. Name and data-type filters are wrapped in % before
 * binding. Create, update and delete log any exception and rethrow it unchanged.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.valmeto.fas.bean.MetaTagDetailsBean;
import com.valmeto.fas.dao.TaggingMetadataDAO;
import com.valmeto.fas.domain.TableBean;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

public class TaggingMetadataDAOImpl implements TaggingMetadataDAO {
	private static final Log logger = LogFactory.getLog(TaggingMetadataDAOImpl.class);
	private AMJdbcTemplate amJdbcTemplate;
	/**
	 * Unlike the sibling DAOs there is no default here, so queries use 0 until the setter is
	 * called.
	 */
	private int homePlatformId;

	public AMJdbcTemplate getAmJdbcTemplate() {
		return this.amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public int getHomePlatformId() {
		return this.homePlatformId;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	public List<MetaTagDetailsBean> getMetaTagDetailsBean(final int entityId, final int targetRepId, String datatype) {
		// Wraps the filter for pattern matching. "int" becomes "%int%" and "%int%" is left as is.
		// "%int" fails the check and becomes "%%int%". Null or empty becomes "%%".
		if(datatype != null && datatype != "") {
			if(!datatype.startsWith("%") || !datatype.endsWith("%")) {
				datatype = "%" + datatype + "%";
			}
		} else {
			datatype = "%%";
		}

		ILMMetadataDAOImpl ilmMetaDataDAO = (ILMMetadataDAOImpl)AMBeanFactory.get("ILMMetadataDAO");
		// The folder is final so the row mapper can capture it. Each bean gets targetRepId and
		// archiveFolder from the arguments, not from the row.
		final String archiveFolder = ilmMetaDataDAO.getArchiveFolderName(targetRepId);
		List metaTagBeanList = this.amJdbcTemplate.query("ARCHIVE#GET#TAG#NAMES", this.homePlatformId, new Object[]{Integer.valueOf(entityId), archiveFolder, datatype}, new RowMapper() {
			public Object mapRow(ResultSet rs, int arg1) throws SQLException {
				MetaTagDetailsBean metaTagBean = new MetaTagDetailsBean();
				metaTagBean.setEntityId(rs.getInt("ENTITY_ID"));
				metaTagBean.setMetaTableName(rs.getString("META_TABLE_NAME"));
				metaTagBean.setTagColumnName(rs.getString("TAG_COLUMN_NAME"));
				metaTagBean.setTagDataType(rs.getString("TAG_DATA_TYPE"));
				metaTagBean.setTagName(rs.getString("TAG_NAME"));
				metaTagBean.setTargetRepId(targetRepId);
				metaTagBean.setArchiveFolder(archiveFolder);
				metaTagBean.setTableTagId(rs.getInt("TABLE_TAG_ID"));
				return metaTagBean;
			}
		});
		return metaTagBeanList;
	}

	public boolean checkTagExists(int entityId, int targetRepId, String tagName) {
		boolean result = false;
		ILMMetadataDAOImpl ilmMetaDataDAO = (ILMMetadataDAOImpl)AMBeanFactory.get("ILMMetadataDAO");
		String archiveFolder = ilmMetaDataDAO.getArchiveFolderName(targetRepId);
		// A null tagName throws NullPointerException here, before any query runs.
		if(!tagName.startsWith("%") || !tagName.endsWith("%")) {
			tagName = "%" + tagName + "%";
		}

		int count = 0;
		// Any positive count means the tag exists.
		count = this.amJdbcTemplate.queryForInt("ARCHIVE#TAG#NAME#EXISTS", this.homePlatformId, new Object[]{Integer.valueOf(entityId), archiveFolder, tagName});
		if(count > 0) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public void updateTag(MetaTagDetailsBean metaTagDetailsBean) throws Exception {
		try {
			// Bind order is the new tag name, then the table tag id. The updated-row count is only
			// logged.
			int count = this.amJdbcTemplate.update("ARCHIVE#UPDATE#TAG#NAME", this.homePlatformId, new Object[]{metaTagDetailsBean.getTagName(), new Integer(metaTagDetailsBean.getTableTagId())});
			logger.debug("in createLegaholdCaseOrTag Method:" + count);
		} catch (Exception e) {
			logger.error("Exception occurred in createLegaHoldCaseOrTag method:" + e.getMessage());
			throw e;
		}
	}

	public void createTag(MetaTagDetailsBean metaTagDetailsBean) throws Exception {
		try {
			ILMMetadataDAOImpl ilmMetaDataDAO = (ILMMetadataDAOImpl)AMBeanFactory.get("ILMMetadataDAO");
			String archiveFolder = ilmMetaDataDAO.getArchiveFolderName(metaTagDetailsBean.getTargetRepId());
			// Bind order is entity id, table name, tag name, data type, column name, then folder.
			// The bean's tableTagId is not sent.
			int count = this.amJdbcTemplate.update("INSERT#META#TAG#DETAILS", this.homePlatformId, new Object[]{new Integer(metaTagDetailsBean.getEntityId()), metaTagDetailsBean.getMetaTableName(), metaTagDetailsBean.getTagName(), metaTagDetailsBean.getTagDataType(), metaTagDetailsBean.getTagColumnName(), archiveFolder});
			logger.debug("in createLegaholdCaseOrTag Method:" + count);
		} catch (Exception e) {
			logger.error("Exception occurred in createLegaHoldCaseOrTag method:" + e.getMessage());
			throw e;
		}
	}

	public MetaTagDetailsBean getMetaTagBean(final int entityId, final int targetRepId, String tagName) {
		if(!tagName.startsWith("%") || !tagName.endsWith("%")) {
			tagName = "%" + tagName + "%";
		}

		ILMMetadataDAOImpl ilmMetaDataDAO = (ILMMetadataDAOImpl)AMBeanFactory.get("ILMMetadataDAO");
		final String archiveFolder = ilmMetaDataDAO.getArchiveFolderName(targetRepId);
		List metaTagBeanList = this.amJdbcTemplate.query("ARCHIVE#GET#BEAN#TAG#NAME", this.homePlatformId, new Object[]{Integer.valueOf(entityId), archiveFolder, tagName}, new RowMapper() {
			public Object mapRow(ResultSet rs, int arg1) throws SQLException {
				MetaTagDetailsBean metaTagBean = new MetaTagDetailsBean();
				metaTagBean.setTableTagId(rs.getInt("TABLE_TAG_ID"));
				metaTagBean.setEntityId(rs.getInt("ENTITY_ID"));
				metaTagBean.setMetaTableName(rs.getString("META_TABLE_NAME"));
				metaTagBean.setTagColumnName(rs.getString("TAG_COLUMN_NAME"));
				metaTagBean.setTagDataType(rs.getString("TAG_DATA_TYPE"));
				metaTagBean.setTagName(rs.getString("TAG_NAME"));
				metaTagBean.setTargetRepId(targetRepId);
				metaTagBean.setArchiveFolder(archiveFolder);
				return metaTagBean;
			}
		});
		MetaTagDetailsBean metaTagBean = null;
		// The name was wrapped above, so this strips every % from it, including any inside the
		// name, before the exact comparison.
		if(tagName.startsWith("%") && tagName.endsWith("%")) {
			tagName = tagName.replace("%", "");
		}

		// Example for "Owner": rows Owner_Id(VARCHAR) then Owner(INT) give Owner via break. Rows
		// A(varchar) then B(VARCHAR) give B. With no varchar row and no exact match the result is
		// null.
		Iterator beanIterator = metaTagBeanList.iterator();

		// An exact name match wins; otherwise the last varchar tag is used
		while(beanIterator.hasNext()) {
			MetaTagDetailsBean metaBean = (MetaTagDetailsBean)beanIterator.next();
			if(metaBean.getTagName().equals(tagName.trim())) {
				metaTagBean = metaBean;
				break;
			}

			// The type check ignores case, and each later varchar row overwrites the earlier pick.
			if(metaBean.getTagDataType().equalsIgnoreCase("varchar")) {
				metaTagBean = metaBean;
			}
		}

		return metaTagBean;
	}

	public void deleteTagFromTable(MetaTagDetailsBean metaTagDetailsBean) throws Exception {
		logger.debug("Entered in deleteTagFromTable Method");

		try {
			// Deletion is keyed only by the table tag id; the count is logged.
			int count = this.amJdbcTemplate.update("DELETE#TAG#AM#META#TABLE#TAG", this.homePlatformId, new Object[]{Integer.valueOf(metaTagDetailsBean.getTableTagId())});
			logger.debug("in deleteTagFromTable Method:" + count);
		} catch (Exception e) {
			logger.error("Exception occurred in deleteTagFromTable method:" + e.getMessage());
			throw e;
		}
	}

	public List<MetaTagDetailsBean> getMetaTagDetailsBeansAlongWithChild(int entityId, int targetRepId, String tagDataType, int userId) {
		// The filter is wrapped here as well. getMetaTagDetailsBean then leaves it unchanged
		// because it already starts and ends with %.
		if(tagDataType != null && tagDataType != "") {
			if(!tagDataType.startsWith("%") || !tagDataType.endsWith("%")) {
				tagDataType = "%" + tagDataType + "%";
			}
		} else {
			tagDataType = "%%";
		}

		ILMMetadataDAOImpl ilmMetaDataDAO = (ILMMetadataDAOImpl)AMBeanFactory.get("ILMMetadataDAO");
		String archiveFolder = ilmMetaDataDAO.getArchiveFolderName(targetRepId);
		// The parent table is the META_TABLE_NAME of the first parent tag. With no tags it stays
		// null and every entity table counts as a child.
		List metaTagBeanListFromParentTable = this.getMetaTagDetailsBean(entityId, targetRepId, tagDataType);
		String parentTableName = null;
		if(metaTagBeanListFromParentTable.size() > 0) {
			parentTableName = ((MetaTagDetailsBean)metaTagBeanListFromParentTable.get(0)).getMetaTableName();
		}

		StringBuffer childTableNames = new StringBuffer();
		List tableBeanList = ilmMetaDataDAO.getEntityTableBeans(targetRepId, entityId, userId, true, false);
		Iterator tableIterator = tableBeanList.iterator();

		while(true) {
			while(tableIterator.hasNext()) {
				TableBean table = (TableBean)tableIterator.next();
				if(parentTableName != null) {
					// The parent is excluded by case-insensitive name, building a list such as
					// "T2,T3,".
					if(!table.getName().equalsIgnoreCase(parentTableName)) {
						childTableNames.append(table.getName() + ",");
					}
				} else {
					childTableNames.append(table.getName() + ",");
				}
			}

			// Drop the trailing comma
			int pos = childTableNames.lastIndexOf(",");
			if(pos != -1) {
				// The trailing comma becomes a space, e.g. "T2,T3," turns into "T2,T3 ", and trim
				// in the query call gives "T2,T3". With no tables the list stays empty.
				childTableNames = childTableNames.replace(pos, childTableNames.length(), " ");
			}

			// The whole comma-separated list is bound as one string parameter, together with the
			// type filter and folder.
			List metaTagDetailsBeanListFromChild = this.amJdbcTemplate.query("GET#TAG#NAMES#CHILD#PARENT#BOTH", this.homePlatformId, new Object[]{childTableNames.toString().trim(), tagDataType.trim(), archiveFolder}, new RowMapper() {
				public Object mapRow(ResultSet rs, int arg1) throws SQLException {
					MetaTagDetailsBean metaTagBean = new MetaTagDetailsBean();
					metaTagBean.setEntityId(rs.getInt("ENTITY_ID"));
					metaTagBean.setMetaTableName(rs.getString("META_TABLE_NAME"));
					metaTagBean.setTagColumnName(rs.getString("TAG_COLUMN_NAME"));
					metaTagBean.setTagDataType(rs.getString("TAG_DATA_TYPE"));
					metaTagBean.setTagName(rs.getString("TAG_NAME"));
					metaTagBean.setTargetRepId(targetRepId);
					metaTagBean.setArchiveFolder(archiveFolder);
					metaTagBean.setTableTagId(rs.getInt("TABLE_TAG_ID"));
					return metaTagBean;
				}
			});
			// Parent and child tags are merged in a HashSet. Duplicates collapse according to
			// MetaTagDetailsBean's equals and hashCode, and the returned order follows the set
			// rather than the query.
			Set metaTagDetailsBeanSet = new HashSet(metaTagBeanListFromParentTable);
			Iterator childIterator = metaTagDetailsBeanListFromChild.iterator();

			while(childIterator.hasNext()) {
				MetaTagDetailsBean childTagBean = (MetaTagDetailsBean)childIterator.next();
				metaTagDetailsBeanSet.add(childTagBean);
			}

			metaTagDetailsBeanListFromChild = new ArrayList(metaTagDetailsBeanSet);
			return metaTagDetailsBeanListFromChild;
		}
	}

	public List<MetaTagDetailsBean> getTagNamesForArchive(String archiveArea) throws Exception {
		logger.debug("Entered in getTagNamesForArchive method");

		List metaTagDetailsBeanList;
		try {
			// archiveArea is bound as given, without % wrapping. These beans leave targetRepId and
			// archiveFolder unset.
			metaTagDetailsBeanList = this.amJdbcTemplate.query("ARCHIVE#GET#ALL#TAG#NAMES", this.homePlatformId, new Object[]{archiveArea}, new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					MetaTagDetailsBean metaTagDetailsBean = new MetaTagDetailsBean();
					metaTagDetailsBean.setEntityId(rs.getInt("ENTITY_ID"));
					metaTagDetailsBean.setMetaTableName(rs.getString("META_TABLE_NAME"));
					metaTagDetailsBean.setTagColumnName(rs.getString("TAG_COLUMN_NAME"));
					metaTagDetailsBean.setTagDataType(rs.getString("TAG_DATA_TYPE"));
					metaTagDetailsBean.setTagName(rs.getString("TAG_NAME"));
					metaTagDetailsBean.setTableTagId(rs.getInt("TABLE_TAG_ID"));
					return metaTagDetailsBean;
				}
			});
		} catch (Exception e) {
			logger.error("Error occurred in getTagNamesForArchive method:" + e.getMessage());
			throw e;
		}

		logger.debug("in getTagNamesForArchive size:" + metaTagDetailsBeanList.size());
		return metaTagDetailsBeanList;
	}

	public static void main(String[] args) {
		new StringBuffer("a,b,c,");
	}
}
