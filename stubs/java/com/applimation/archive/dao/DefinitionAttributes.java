// Stand-in helper of the host's archive definition DAOs (not a class the module names): reads the attributes a
// repository has in a definition: the repository's own (AM_DATA_REP_ATTR defaults, AM_DATA_REP_ATTR_VALUES), then the
// definition attributes of its platform and the definition's process (AM_DATA_REP_DEFN_ATTR defaults,
// AM_DATA_REP_DEFN_ATTR_VALUES), each later one overriding an earlier one of the same name.
package com.applimation.archive.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

import com.applimation.domain.impl.RepositoryAttributeBean;

class DefinitionAttributes {

	private final JdbcTemplate template;

	DefinitionAttributes(JdbcTemplate template) {
		this.template = template;
	}

	/** The platform of the repository, 0 when there is no such repository. */
	int platformOf(int repId) {
		List<Integer> ids = template.queryForList("SELECT PLATFORM_ID FROM AM_DATA_REPOSITORY WHERE REP_ID = ?",
				new Object[] { repId }, Integer.class);
		return ids.isEmpty() || ids.get(0) == null ? 0 : ids.get(0);
	}

	/** Attribute name -> attribute of the repository in the definition (defnId 0: the repository's own only). */
	Map<String, RepositoryAttributeBean> of(final int repId, int defnId, int processId) {
		final Map<String, RepositoryAttributeBean> attributes = new LinkedHashMap<String, RepositoryAttributeBean>();
		RowMapper<Object> put = new RowMapper<Object>() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				String name = rs.getString("ATTR_NAME");
				RepositoryAttributeBean attribute = attributes.get(name);
				if (attribute == null) {
					attribute = new RepositoryAttributeBean();
					attribute.setAttributeName(name);
					attribute.setRepositoryId(repId);
					attributes.put(name, attribute);
				}
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					String column = rs.getMetaData().getColumnLabel(i);
					if ("REP_MAP_ID".equalsIgnoreCase(column) && rs.getObject(i) != null) {
						attribute.setRepMapId(rs.getInt(i));
					} else if ("ATTR_PROMPT".equalsIgnoreCase(column) && rs.getString(i) != null) {
						attribute.setAttributePrompt(rs.getString(i));
					} else if ("ATTR_DISPLAY_ELEMENT".equalsIgnoreCase(column) && rs.getString(i) != null) {
						attribute.setAttributeDisplayElement(rs.getString(i));
					}
				}
				attribute.setAttributeValue(rs.getString("ATTR_VALUE"));
				return null;
			}
		};
		template.query("SELECT A.REP_MAP_ID, A.ATTR_NAME, A.ATTR_PROMPT, A.ATTR_DISPLAY_ELEMENT, A.ATTR_DEFAULT_VALUE ATTR_VALUE"
				+ " FROM AM_DATA_REPOSITORY R JOIN AM_DATA_REP_ATTR A ON A.PLATFORM_ID = R.PLATFORM_ID"
				+ " AND (A.REP_TYPE_ID IS NULL OR A.REP_TYPE_ID = R.REP_TYPE_ID)"
				+ " AND (A.PRODUCT_ID IS NULL OR R.PRODUCT_ID IS NULL OR A.PRODUCT_ID = R.PRODUCT_ID)"
				+ " WHERE R.REP_ID = ? ORDER BY A.DISPLAY_ORDER, A.REP_MAP_ID", new Object[] { repId }, put);
		template.query("SELECT REP_MAP_ID, ATTR_NAME, ATTR_VALUE FROM AM_DATA_REP_ATTR_VALUES WHERE REP_ID = ?",
				new Object[] { repId }, put);
		if (defnId != 0) {
			template.query("SELECT A.ATTR_NAME, A.ATTR_PROMPT, A.ATTR_DISPLAY_ELEMENT, A.ATTR_DEFAULT_VALUE ATTR_VALUE"
					+ " FROM AM_DATA_REPOSITORY R JOIN AM_DATA_REP_DEFN_ATTR A ON A.PLATFORM_ID = R.PLATFORM_ID"
					+ " AND (A.REP_TYPE_ID IS NULL OR A.REP_TYPE_ID = R.REP_TYPE_ID)"
					+ " AND (A.PROCESS_ID IS NULL OR A.PROCESS_ID = ?) WHERE R.REP_ID = ? ORDER BY A.DISPLAY_ORDER, A.REP_DEFN_ATTR_ID",
					new Object[] { processId, repId }, put);
			template.query("SELECT ATTR_NAME, ATTR_VALUE FROM AM_DATA_REP_DEFN_ATTR_VALUES WHERE DEFN_ID = ? AND REP_ID = ?",
					new Object[] { defnId, repId }, put);
		}
		return attributes;
	}
}
