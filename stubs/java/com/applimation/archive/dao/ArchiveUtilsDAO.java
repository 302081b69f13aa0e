// Stand-in for the host's archive helpers for an application database (com.applimation.archive.dao.ArchiveUtilsDAO,
// bean "archiveUtilsDAO", per platform "archiveUtilsDAO.<platformId>"): puts the schema names a repository's
// attributes hold into the form the database stores them in.
package com.applimation.archive.dao;

import java.util.Map;

import com.applimation.domain.impl.RepositoryAttributeBean;

public class ArchiveUtilsDAO {

	/** Repository attributes that hold a schema name. */
	private static final String[] SCHEMA_ATTRIBUTES = { "APPS_USERNAME", "STAGING_USERNAME", "HISTORY_USERNAME" };

	/** How the platform folds unquoted names: UPPER (Oracle, DB2, H2), LOWER (PostgreSQL) or NONE (SQL Server). */
	private String nameCase = "UPPER";

	public String getNameCase() {
		return nameCase;
	}

	public void setNameCase(String nameCase) {
		this.nameCase = nameCase;
	}

	/**
	 * Trims the schema names in the attributes; a quoted name loses its quotes and keeps its case, an unquoted one is
	 * folded the way the platform folds names. Returns the same map.
	 */
	public Map<String, RepositoryAttributeBean> fixSchemaName(Map<String, RepositoryAttributeBean> attributes) {
		for (String name : SCHEMA_ATTRIBUTES) {
			RepositoryAttributeBean attribute = attributes.get(name);
			if (attribute == null || attribute.getAttributeValue() == null) {
				continue;
			}
			String schema = attribute.getAttributeValue().trim();
			if (schema.length() >= 2 && schema.startsWith("\"") && schema.endsWith("\"")) {
				schema = schema.substring(1, schema.length() - 1);
			} else if ("UPPER".equalsIgnoreCase(nameCase)) {
				schema = schema.toUpperCase();
			} else if ("LOWER".equalsIgnoreCase(nameCase)) {
				schema = schema.toLowerCase();
			}
			attribute.setAttributeValue(schema);
		}
		return attributes;
	}
}
