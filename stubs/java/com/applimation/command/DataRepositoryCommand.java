// Stand-in for the host's repository command of the web UI (com.applimation.command.DataRepositoryCommand): lists,
// reads and creates repositories through DataRepositoryDAO; the attributes of external storage types come from
// AM_STORAGE_ATTR.
package com.applimation.command;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;

public class DataRepositoryCommand {

	private DataRepositoryDAO dataRepositoryDAO;

	public DataRepositoryCommand() {
		this.dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
	}

	public void setDataRepositoryDAO(DataRepositoryDAO dataRepositoryDAO) {
		this.dataRepositoryDAO = dataRepositoryDAO;
	}

	/** The attributes (ArrayList of RepositoryAttributeBean) a new repository of the platform, type and product has. */
	public Object getDataRepositoryDefAttr(int platformId, int repTypeId, int productId) {
		return new ArrayList<RepositoryAttributeBean>(dataRepositoryDAO.getDataRepositoryDefAttr(platformId, repTypeId, productId));
	}

	public DataRepositoryDefBean getRepositoryDetails(Integer repId) {
		return dataRepositoryDAO.getRepositoryDetails(repId.intValue());
	}

	/** The repositories (List of DataRepositoryDefBean) of a repository type: 1 source, 2 target. */
	public Object getSourceOrTargetRepositoryList(int repTypeId) {
		List<DataRepositoryDefBean> repositories = new ArrayList<DataRepositoryDefBean>();
		for (DataRepositoryDefBean repository : dataRepositoryDAO.getRepositoryList()) {
			if (repository.getRepTypeId() == repTypeId) {
				repositories.add(repository);
			}
		}
		return repositories;
	}

	/** The attributes (ArrayList of RepositoryAttributeBean, default values set) of an external storage type. */
	public Object getStorageAttr(String storageType, int productId) {
		JdbcTemplate template = (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		List<RepositoryAttributeBean> attributes = template.query("SELECT ATTR_NAME, ATTR_PROMPT, ATTR_DISPLAY_ELEMENT,"
				+ " ATTR_DEFAULT_VALUE FROM AM_STORAGE_ATTR WHERE STORAGE_TYPE = ? AND (PRODUCT_ID IS NULL OR PRODUCT_ID = ?)"
				+ " ORDER BY DISPLAY_ORDER, ATTR_NAME", new Object[] { storageType, productId }, new RowMapper<RepositoryAttributeBean>() {
			public RepositoryAttributeBean mapRow(ResultSet rs, int rowNum) throws SQLException {
				RepositoryAttributeBean attribute = new RepositoryAttributeBean();
				attribute.setAttributeName(rs.getString("ATTR_NAME"));
				attribute.setAttributePrompt(rs.getString("ATTR_PROMPT"));
				attribute.setAttributeDisplayElement(rs.getString("ATTR_DISPLAY_ELEMENT"));
				attribute.setAttributeValue(rs.getString("ATTR_DEFAULT_VALUE"));
				return attribute;
			}
		});
		return new ArrayList<RepositoryAttributeBean>(attributes);
	}

	/** Creates the repository; its id is set on the bean. */
	public void insertDataRepositoryDefAttr(DataRepositoryDefBean repository) {
		dataRepositoryDAO.insertDataRepositoryDefAttr(repository);
	}

	/** Stores the repository's attribute values (passwords encrypted with the "encryptor" bean), those of its external storage too. */
	public void insertDataRepositoryDefAttrValues(DataRepositoryDefBean repository) {
		for (RepositoryAttributeBean attribute : repository.getRepositoryBeanList()) {
			if ("PASSWORD".equals(attribute.getAttributeDisplayElement())) {
				attribute.setAttributeValue(((Encryptor) AMBeanFactory.get("encryptor")).encrypt(attribute.getAttributeValue()));
			}
		}
		dataRepositoryDAO.insertDataRepositoryDefAttrValues(repository);
		List<RepositoryAttributeBean> storageAttributes = repository.getStorageRepositoryList();
		if (storageAttributes != null && !storageAttributes.isEmpty()) {
			DataRepositoryDefBean storage = new DataRepositoryDefBean();
			storage.setRepositoryId(repository.getRepositoryId());
			storage.setRepositoryBeanList(storageAttributes);
			dataRepositoryDAO.insertDataRepositoryDefAttrValues(storage);
		}
	}
}
