// Stand-in for the host's repository DAO (com.applimation.dao.impl.DataRepositoryDAOImpl, bean "dataRepositoryDAO"):
// reads and writes the repositories (AM_DATA_REPOSITORY), their attribute values (AM_DATA_REP_ATTR_VALUES), the
// attributes each kind of repository has (AM_DATA_REP_ATTR), platforms and product family versions, on the repository
// database through the amJdbcTemplate.
package com.applimation.dao.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.PlatformBean;
import com.applimation.domain.impl.ProductFamilyDetailsBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.jdbc.AMJdbcTemplate;

public class DataRepositoryDAOImpl implements DataRepositoryDAO {

	private static final Log logger = LogFactory.getLog(DataRepositoryDAOImpl.class);

	/** The attribute whose value is the name of an archive store's archive area. */
	private static final String AREA_NAME_ATTRIBUTE = "SM_ARCHIVE_NAME";

	private static final String SELECT_REPOSITORY = "SELECT R.REP_ID, R.REP_NAME, R.REP_DESC, R.PLATFORM_ID, P.PLATFORM_NAME,"
			+ " R.PRODUCT_ID, R.REP_TYPE_ID, R.PRODUCT_FAMILY_VERSION_ID, R.USER_ID"
			+ " FROM AM_DATA_REPOSITORY R LEFT JOIN AM_PLATFORMS P ON P.PLATFORM_ID = R.PLATFORM_ID";

	private static final String SELECT_ATTRIBUTE_VALUES = "SELECT V.REP_ID, V.REP_MAP_ID, V.ATTR_NAME, V.ATTR_VALUE,"
			+ " A.ATTR_PROMPT, A.ATTR_DISPLAY_ELEMENT"
			+ " FROM AM_DATA_REP_ATTR_VALUES V LEFT JOIN AM_DATA_REP_ATTR A ON A.REP_MAP_ID = V.REP_MAP_ID"
			+ " WHERE V.REP_ID = ?";

	private static final String ATTRIBUTE_VALUES_ORDER = " ORDER BY NVL(A.DISPLAY_ORDER, 0), V.ATTR_NAME";

	private AMJdbcTemplate amJdbcTemplate;

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public List<RepositoryAttributeBean> getDataRepositoryDefAttr(int platformId, int repTypeId, int productId) {
		return amJdbcTemplate.query("SELECT REP_MAP_ID, ATTR_NAME, ATTR_PROMPT, ATTR_DISPLAY_ELEMENT,"
				+ " ATTR_DEFAULT_VALUE ATTR_VALUE FROM AM_DATA_REP_ATTR"
				+ " WHERE PLATFORM_ID = ? AND REP_TYPE_ID = ? AND PRODUCT_ID = ? ORDER BY NVL(DISPLAY_ORDER, 0), REP_MAP_ID",
				new Object[] { platformId, repTypeId, productId }, new AttributeMapper(0));
	}

	public List<RepositoryAttributeBean> getDateRespostoryDetails(int platformId, int repTypeId, int productId, int repId) {
		return amJdbcTemplate.query("SELECT A.REP_MAP_ID, A.ATTR_NAME, A.ATTR_PROMPT, A.ATTR_DISPLAY_ELEMENT,"
				+ " CASE WHEN V.REP_ID IS NULL THEN A.ATTR_DEFAULT_VALUE ELSE V.ATTR_VALUE END ATTR_VALUE"
				+ " FROM AM_DATA_REP_ATTR A"
				+ " LEFT JOIN AM_DATA_REP_ATTR_VALUES V ON V.REP_ID = ? AND V.ATTR_NAME = A.ATTR_NAME"
				+ " WHERE A.PLATFORM_ID = ? AND A.REP_TYPE_ID = ? AND A.PRODUCT_ID = ?"
				+ " ORDER BY NVL(A.DISPLAY_ORDER, 0), A.REP_MAP_ID",
				new Object[] { repId, platformId, repTypeId, productId }, new AttributeMapper(repId));
	}

	public PlatformBean getPlatformDetailsOfRepository(int repId) {
		return (PlatformBean) amJdbcTemplate.queryForObject("SELECT P.PLATFORM_ID, P.PLATFORM_NAME, P.PLATFORM_DESC"
				+ " FROM AM_DATA_REPOSITORY R JOIN AM_PLATFORMS P ON P.PLATFORM_ID = R.PLATFORM_ID WHERE R.REP_ID = ?",
				new Object[] { repId }, new RowMapper<PlatformBean>() {
					public PlatformBean mapRow(ResultSet rs, int rowNum) throws SQLException {
						PlatformBean platform = new PlatformBean();
						platform.setId(rs.getInt("PLATFORM_ID"));
						platform.setPlatformName(rs.getString("PLATFORM_NAME"));
						platform.setDescription(rs.getString("PLATFORM_DESC"));
						return platform;
					}
				});
	}

	public int getPlatformIdOfRepository(int repId) {
		return amJdbcTemplate.queryForInt("SELECT NVL(PLATFORM_ID, 0) FROM AM_DATA_REPOSITORY WHERE REP_ID = ?",
				new Object[] { repId });
	}

	public List<ProductFamilyDetailsBean> getProductFamilyDetails(int productId, int repTypeId) {
		return amJdbcTemplate.query("SELECT PF.PRODUCT_FAMILY_ID, PF.PRODUCT_FAMILY_NAME, PFV.PRODUCT_FAMILY_VERSION_ID,"
				+ " PFV.PRODUCT_FAMILY_VERSION_NAME FROM AM_PRODUCT_PFV PP"
				+ " JOIN AM_PRODUCT_FAMILY_VERSIONS PFV ON PFV.PRODUCT_FAMILY_VERSION_ID = PP.PRODUCT_FAMILY_VERSION_ID"
				+ " JOIN AM_PRODUCT_FAMILY PF ON PF.PRODUCT_FAMILY_ID = PFV.PRODUCT_FAMILY_ID"
				+ " WHERE PP.PRODUCT_ID = ? AND PP.REP_TYPE_ID = ? ORDER BY PF.PRODUCT_FAMILY_NAME, PFV.PRODUCT_FAMILY_VERSION_ID",
				new Object[] { productId, repTypeId }, new RowMapper<ProductFamilyDetailsBean>() {
					public ProductFamilyDetailsBean mapRow(ResultSet rs, int rowNum) throws SQLException {
						ProductFamilyDetailsBean details = new ProductFamilyDetailsBean();
						details.setProductFamilyId(rs.getInt("PRODUCT_FAMILY_ID"));
						details.setProductFamilyName(rs.getString("PRODUCT_FAMILY_NAME"));
						details.setProductFamilyVersionId(rs.getInt("PRODUCT_FAMILY_VERSION_ID"));
						details.setProductFamilyVersion(rs.getString("PRODUCT_FAMILY_VERSION_NAME"));
						return details;
					}
				});
	}

	public int getProductFamilyVersionId(int repId) {
		return amJdbcTemplate.queryForInt(
				"SELECT NVL(MAX(PRODUCT_FAMILY_VERSION_ID), 0) FROM AM_DATA_REPOSITORY WHERE REP_ID = ?", new Object[] { repId });
	}

	public HashMap<String, String> getRepositoryAttributeNameValue(int repId) {
		HashMap<String, String> nameValues = new HashMap<String, String>();
		for (RepositoryAttributeBean attribute : getRepositoryAttributes(repId)) {
			nameValues.put(attribute.getAttributeName(), attribute.getAttributeValue());
		}
		return nameValues;
	}

	public List<RepositoryAttributeBean> getRepositoryAttributes(int repId) {
		return amJdbcTemplate.query(SELECT_ATTRIBUTE_VALUES + ATTRIBUTE_VALUES_ORDER, new Object[] { repId },
				new AttributeMapper(repId));
	}

	/** The attribute of the repository, null if the repository has no value for it. */
	public RepositoryAttributeBean getRepositoryAttributeValue(String attributeName, int repId) {
		List<RepositoryAttributeBean> attributes = amJdbcTemplate.query(SELECT_ATTRIBUTE_VALUES + " AND V.ATTR_NAME = ?",
				new Object[] { repId, attributeName }, new AttributeMapper(repId));
		return attributes.isEmpty() ? null : attributes.get(0);
	}

	public List<DataRepositoryDefBean> getRepositoryByPlatformId(int platformId, int repTypeId) {
		return withAttributes(amJdbcTemplate.query(SELECT_REPOSITORY + " WHERE R.PLATFORM_ID = ? AND R.REP_TYPE_ID = ?"
				+ " ORDER BY R.REP_ID", new Object[] { platformId, repTypeId }, new RepositoryMapper()));
	}

	/** The repository with its attributes; id 0 (the AM home) an empty one where none is stored (as a legal-hold removal job has). */
	public DataRepositoryDefBean getRepositoryDetails(int repId) {
		List<DataRepositoryDefBean> repositories = withAttributes(amJdbcTemplate.query(SELECT_REPOSITORY
				+ " WHERE R.REP_ID = ?", new Object[] { repId }, new RepositoryMapper()));
		if (repositories.isEmpty() && repId == 0) {
			return new DataRepositoryDefBean();
		}
		if (repositories.isEmpty()) {
			throw new IllegalArgumentException("No repository with id " + repId);
		}
		return repositories.get(0);
	}

	public List<DataRepositoryDefBean> getRepositoryList() {
		return withAttributes(amJdbcTemplate.query(SELECT_REPOSITORY + " ORDER BY R.REP_ID", new RepositoryMapper()));
	}

	public int getSelectedRepId(String repName) {
		return amJdbcTemplate.queryForInt("SELECT NVL(MIN(REP_ID), -1) FROM AM_DATA_REPOSITORY WHERE UPPER(REP_NAME) = UPPER(?)",
				new Object[] { repName });
	}

	public void insertDataRepositoryDefAttr(final DataRepositoryDefBean repository) {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		amJdbcTemplate.update(new PreparedStatementCreator() {
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				PreparedStatement ps = con.prepareStatement("INSERT INTO AM_DATA_REPOSITORY (REP_NAME, REP_DESC,"
						+ " PLATFORM_ID, PRODUCT_ID, REP_TYPE_ID, PRODUCT_FAMILY_VERSION_ID, USER_ID, CREATION_DATE)"
						+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new String[] { "REP_ID" });
				ps.setString(1, repository.getRepositoryName());
				ps.setString(2, repository.getDescription());
				ps.setInt(3, repository.getPlatformId());
				ps.setInt(4, repository.getProductId());
				ps.setInt(5, repository.getRepTypeId());
				ps.setInt(6, repository.getPfvId());
				ps.setInt(7, repository.getUserId());
				ps.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
				return ps;
			}
		}, keyHolder);
		repository.setRepositoryId(keyHolder.getKey().intValue());
		logger.info("Created repository " + repository.getRepositoryId() + " " + repository.getRepositoryName());
	}

	public void insertDataRepositoryDefAttrValues(DataRepositoryDefBean repository) {
		if (repository.getRepositoryBeanList() == null) {
			return;
		}
		for (RepositoryAttributeBean attribute : repository.getRepositoryBeanList()) {
			insertAttributeValue(repository.getRepositoryId(), attribute);
		}
	}

	public void updateDataRepositoryDefAttr(DataRepositoryDefBean repository) {
		amJdbcTemplate.update("UPDATE AM_DATA_REPOSITORY SET REP_NAME = ?, REP_DESC = ?, PLATFORM_ID = ?, PRODUCT_ID = ?,"
				+ " REP_TYPE_ID = ?, PRODUCT_FAMILY_VERSION_ID = ? WHERE REP_ID = ?",
				new Object[] { repository.getRepositoryName(), repository.getDescription(), repository.getPlatformId(),
						repository.getProductId(), repository.getRepTypeId(), repository.getPfvId(),
						repository.getRepositoryId() });
	}

	public void updateDataRepositoryDefAttrValues(DataRepositoryDefBean repository) {
		if (repository.getRepositoryBeanList() == null) {
			return;
		}
		for (RepositoryAttributeBean attribute : repository.getRepositoryBeanList()) {
			String name = attributeName(attribute);
			int updated = amJdbcTemplate.update("UPDATE AM_DATA_REP_ATTR_VALUES SET ATTR_VALUE = ? WHERE REP_ID = ? AND ATTR_NAME = ?",
					new Object[] { attribute.getAttributeValue(), repository.getRepositoryId(), name });
			if (updated == 0) {
				insertAttributeValue(repository.getRepositoryId(), attribute);
			}
		}
	}

	private void insertAttributeValue(int repId, RepositoryAttributeBean attribute) {
		amJdbcTemplate.update("INSERT INTO AM_DATA_REP_ATTR_VALUES (REP_ID, REP_MAP_ID, ATTR_NAME, ATTR_VALUE) VALUES (?, ?, ?, ?)",
				new Object[] { repId, attribute.getRepMapId(), attributeName(attribute), attribute.getAttributeValue() });
	}

	/** The attribute's name, from the attribute definition when the bean only has the definition's id. */
	private String attributeName(RepositoryAttributeBean attribute) {
		if (attribute.getAttributeName() != null || attribute.getRepMapId() == 0) {
			return attribute.getAttributeName();
		}
		return amJdbcTemplate.queryForObject("SELECT ATTR_NAME FROM AM_DATA_REP_ATTR WHERE REP_MAP_ID = ?",
				new Object[] { attribute.getRepMapId() }, String.class);
	}

	private List<DataRepositoryDefBean> withAttributes(List<DataRepositoryDefBean> repositories) {
		for (DataRepositoryDefBean repository : repositories) {
			List<RepositoryAttributeBean> attributes = getRepositoryAttributes(repository.getRepositoryId());
			repository.setRepositoryBeanList(attributes);
			for (RepositoryAttributeBean attribute : attributes) {
				if (AREA_NAME_ATTRIBUTE.equals(attribute.getAttributeName())) {
					repository.setAreaName(attribute.getAttributeValue());
				}
			}
		}
		return repositories;
	}

	private static class RepositoryMapper implements RowMapper<DataRepositoryDefBean> {
		public DataRepositoryDefBean mapRow(ResultSet rs, int rowNum) throws SQLException {
			DataRepositoryDefBean repository = new DataRepositoryDefBean();
			repository.setRepositoryId(rs.getInt("REP_ID"));
			repository.setRepositoryName(rs.getString("REP_NAME"));
			repository.setDescription(rs.getString("REP_DESC"));
			repository.setPlatformId(rs.getInt("PLATFORM_ID"));
			repository.setPlatformName(rs.getString("PLATFORM_NAME"));
			repository.setProductId(rs.getInt("PRODUCT_ID"));
			repository.setRepTypeId(rs.getInt("REP_TYPE_ID"));
			repository.setPfvId(rs.getInt("PRODUCT_FAMILY_VERSION_ID"));
			repository.setUserId(rs.getInt("USER_ID"));
			return repository;
		}
	}

	private static class AttributeMapper implements RowMapper<RepositoryAttributeBean> {

		private final int repId;

		AttributeMapper(int repId) {
			this.repId = repId;
		}

		public RepositoryAttributeBean mapRow(ResultSet rs, int rowNum) throws SQLException {
			RepositoryAttributeBean attribute = new RepositoryAttributeBean();
			attribute.setRepositoryId(repId);
			attribute.setRepMapId(rs.getInt("REP_MAP_ID"));
			attribute.setAttributeId(rs.getInt("REP_MAP_ID"));
			attribute.setAttributeName(rs.getString("ATTR_NAME"));
			attribute.setAttributeValue(rs.getString("ATTR_VALUE"));
			attribute.setAttributePrompt(rs.getString("ATTR_PROMPT"));
			attribute.setAttributeDisplayElement(rs.getString("ATTR_DISPLAY_ELEMENT"));
			return attribute;
		}
	}
}
