package com.valmeto.fas.bean;

import com.applimation.factory.AMBeanFactory;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import org.springframework.context.support.ReloadableResourceBundleMessageSource;

/**
 * Holds one retention policy for display and editing. The instance fields are serialized;
 * menuSource is static, so it is not.
 */
public class RetentionPolicyBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private String policyId;
	private String policyName;
	private String policyDescription;
	private String retentionPeriod;
	private String retentionScheduleType;
	private String sourceRepName;
	private int entityTableId=0;
	private int entityId;
	private String archiveFolderName;
	private String destRepId;
	private int metaColumnId=0;
	private String metaColumnName;
	private String entityPolicyId;
	private int metaTableId;
	private String metaTableName;
	private String policyMgmtId;
	private List<RetentionJobBean> retentionJobBeanList ;
	

	public List<RetentionJobBean> getRetentionJobBeanList() {
		return retentionJobBeanList;
	}

	public void setRetentionJobBeanList(
			List<RetentionJobBean> retentionJobBeanList) {
		this.retentionJobBeanList = retentionJobBeanList;
	}
	/**
	 * Shared by every instance and reassigned on each getRetentionText call, so concurrent callers
	 * all write the same field.
	 */
	public static ReloadableResourceBundleMessageSource menuSource = null;
	private String policyRetrColDetails;
	private String expression;

	/**
	 * @return the policyRetrColDetails
	 */
	public String getPolicyRetrColDetails() {
		return policyRetrColDetails;
	}

	/**
	 * @param policyRetrColDetails the policyRetrColDetails to set
	 */
	public void setPolicyRetrColDetails(String policyRetrColDetails) {
		this.policyRetrColDetails = policyRetrColDetails;
	}


	/**
	 * @return the entityId
	 */
	public int getEntityId() {
		return entityId;
	}

	/**
	 * @param entityId the entityId to set
	 */
	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	
	/**
	 * 
	 * @return metaColumnId
	 */
	public int getMetaColumnId() {
		return metaColumnId;
	}

	/**
	 * 
	 * @param metaColumnId
	 */
	public void setMetaColumnId(int metaColumnId) {
		this.metaColumnId = metaColumnId;
	}

	/**
	 * 
	 * @return metaTableId
	 */
	public int getMetaTableId() {
		return metaTableId;
	}

	/**
	 * 
	 * @param metaTableId
	 */
	public void setMetaTableId(int metaTableId) {
		this.metaTableId = metaTableId;
	}

	/**
	 * 
	 * @return archiveFolderName
	 */
	public String getArchiveFolderName() {
		return archiveFolderName;
	}

	/**
	 * 
	 * @param archiveFolderName
	 */
	public void setArchiveFolderName(String archiveFolderName) {
		this.archiveFolderName = archiveFolderName;
	}

	/**
	 * 
	 * @return destRepId
	 */
	public String getDestRepId() {
		return destRepId;
	}

	/**
	 * 
	 * @param destRepId
	 */
	public void setDestRepId(String destRepId) {
		this.destRepId = destRepId;
	}

	/**
	 * 
	 * @return entityTableId
	 */
	public int getEntityTableId() {
		return entityTableId;
	}

	/**
	 * 
	 * @param entityTableId
	 */
	public void setEntityTableId(int entityTableId) {
		this.entityTableId = entityTableId;
	}


	/**
	 * 
	 * @return metaColumnName
	 */
	public String getMetaColumnName() {
		return metaColumnName;
	}

	/**
	 * 
	 * @param metaColumnName
	 */
	public void setMetaColumnName(String metaColumnName) {
		this.metaColumnName = metaColumnName;
	}

	/**
	 * 
	 * @return entityPolicyId
	 */
	public String getEntityPolicyId() {
		return entityPolicyId;
	}

	/**
	 * 
	 * @param entityPolicyId
	 */
	public void setEntityPolicyId(String entityPolicyId) {
		this.entityPolicyId = entityPolicyId;
	}

	/**
	 * 
	 * @return metaTableName
	 */
	public String getMetaTableName() {
		return metaTableName;
	}

	/**
	 * 
	 * @param metaTableName
	 */
	public void setMetaTableName(String metaTableName) {
		this.metaTableName = metaTableName;
	}

	/**
	 * 
	 * @return sourceRepName
	 */
	public String getSourceRepName() {
		return sourceRepName;
	}

	/**
	 * 
	 * @param sourceRepName
	 */
	public void setSourceRepName(String sourceRepName) {
		this.sourceRepName = sourceRepName;
	}

	/**
	 * @return the policyId
	 */
	public String getPolicyId() {
		return policyId;
	}
	/**
	 * @param policyId the policyId to set
	 */
	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}
	/**
	 * @return the policyName
	 */
	public String getPolicyName() {
		return policyName;
	}
	/**
	 * @param policyName the policyName to set
	 */
	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}
	/**
	 * @return the policyDescription
	 */
	public String getPolicyDescription() {
		return policyDescription;
	}
	/**
	 * @param policyDescription the policyDescription to set
	 */
	public void setPolicyDescription(String policyDescription) {
		this.policyDescription = policyDescription;
	}
	/**
	 * @return the retentionPeriod
	 */
	public String getRetentionPeriod() {
		return retentionPeriod;
	}
	/**
	 * @param retentionPeriod the retentionPeriod to set
	 */
	public void setRetentionPeriod(String retentionPeriod) {
		this.retentionPeriod = retentionPeriod;
	}
	/**
	 * @return the retentionScheduleType
	 */
	public String getRetentionScheduleType() {
		return retentionScheduleType;
	}
	/**
	 * @param retentionScheduleType the retentionScheduleType to set
	 */
	public void setRetentionScheduleType(String retentionScheduleType) {
		this.retentionScheduleType = retentionScheduleType;
	}
	
	/**
	 * Takes individual policy information and modifies them by combining them together to show some useful information 
	 * @return String composite retention period string
	 */
	public String getRetentionText() {
		// The message source is fetched on every call. If the lookup throws, only the stack trace
		// is printed and menuSource keeps its earlier value, which is null on the first call.
		try{
	        menuSource = (ReloadableResourceBundleMessageSource)AMBeanFactory.get("messageSource");
	    	} catch(Exception e) {
	        e.printStackTrace();
	    	}
		String retentionText = null;
		// The null and empty checks must come before parseInt, which throws NumberFormatException
		// on a non-numeric period. Null, empty or negative values such as "-1" all give the
		// indefinite text.
		if(retentionPeriod==null || retentionPeriod.equals("") || Integer.parseInt(retentionPeriod)<0) {
			retentionText = menuSource.getMessage("retirement_indefinite", new Object[] {}, Locale.getDefault());
		}else {
			//show years if retention schedule is years else show months
			if(retentionScheduleType.equals("Y")) {
				retentionText = retentionPeriod+" "+menuSource.getMessage("retirement_years", new Object[] {}, Locale.getDefault());
			} else {
				retentionText = retentionPeriod+" "+menuSource.getMessage("retirement_months", new Object[] {}, Locale.getDefault());
			}
		}
		
		return retentionText;
	}
	
	/**
	 * @return the policyMgmtId
	 */
	public String getPolicyMgmtId() {
		return policyMgmtId;
	}
	/**
	 * @param policyMgmtId the policyMgmtId to set
	 */
	public void setPolicyMgmtId(String policyMgmtId) {
		this.policyMgmtId = policyMgmtId;
	}

	/**
	 * @return expression
	 */
	public String getExpression() {
		return expression;
	}
	/**
	 * @return expression escape quotes
	 */
	public String getExpressionEscapeQuotes() {
	        // Puts a backslash before each single quote, so it's becomes it\'s. Double quotes are
	        // left unchanged, and null is returned as null.
	        if(expression!=null)
                   return expression.replace("'", "\\'");
                return expression;
	}
	/**
	 * set expression
	 * @param expression
	 */
	public void setExpression(String expression) {
		this.expression = expression;
	}

	public static void main(String[] args) {
	}

}
