package com.valmeto.fas.connection;

import com.valmeto.fas.domain.ColumnBean;

/**
 * Connection to a Rain archive store (platform LEGACY_FAS). Its pseudo-columns are the npa_ fields every archived
 * table carries: record index, legal hold, expiry date and metadata fields.
 */
public class RainConnection extends FASConnection {

	public static final String UNIQUE_RECORD_INDEX = "npa_unique_record_index";

	public static final String LEGAL_HOLD = "npa_legal_hold";

	public static final String EXPIRY_DATE = "npa_expiry_date";

	public static final String METAFIELD_PREFIX = "npa_metafield";

	/** The metadata field that names the retention policy in effect. */
	public static final int POLICY_METAFIELD_NUMBER = 10;

	public RainConnection() {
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
		ColumnBean columnBean = newMetaColumn(LEGAL_HOLD, "VARCHAR");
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
