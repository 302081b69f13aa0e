package com.valmeto.fas.connection;

import com.valmeto.fas.domain.ColumnBean;

/**
 * Connection to a Sand archive store (platform FAS). Its pseudo-columns: the record index function urowid(), the
 * legal hold groups LHCases(':'), and the ilm_ metadata fields every archived table carries.
 */
public class SandConnection extends FASConnection {

	public static final String UNIQUE_RECORD_INDEX = "urowid()";

	public static final String LEGAL_HOLD_CASES = "LHCases(':')";

	public static final String EXPIRY_DATE = "ilm_expiry_date";

	public static final String METAFIELD_PREFIX = "ilm_metafield";

	/** The metadata field that names the retention policy in effect. */
	public static final int POLICY_METAFIELD_NUMBER = 10;

	public SandConnection() {
	}

	@Override
	public ColumnBean getUniqueRecordColumnBean() {
		ColumnBean columnBean = new ColumnBean();
		columnBean.setColumnName(UNIQUE_RECORD_INDEX);
		columnBean.setColumnType("VARCHAR");
		columnBean.setDisplayName("UNIQUE_RECORD_INDEX");
		return columnBean;
	}

	@Override
	public ColumnBean getHoldColumnBean() {
		ColumnBean columnBean = newMetaColumn(LEGAL_HOLD_CASES, "VARCHAR");
		columnBean.setDisplayName("Hold");
		return columnBean;
	}

	@Override
	public ColumnBean getRetentionExpirationDateColumnBean() {
		ColumnBean columnBean = newMetaColumn(EXPIRY_DATE, "TIMESTAMP");
		columnBean.setDisplayName("Retention Expiration Date");
		return columnBean;
	}

	@Override
	public ColumnBean getEffectiveRetentionPolicyColumnBean() {
		ColumnBean columnBean = newMetaColumn(METAFIELD_PREFIX + POLICY_METAFIELD_NUMBER, "VARCHAR");
		columnBean.setDisplayName("Effective Retention Policy");
		return columnBean;
	}

	@Override
	protected ColumnBean getTagColumnBean(int tagNumber) {
		return newMetaColumn(METAFIELD_PREFIX + tagNumber, getTagColumnType(tagNumber));
	}
}
