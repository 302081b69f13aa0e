/*
 * Runs one tagging job step. It reads job parameters from a map, finds the target repository's
 * staging directory and creates a per-job working directory there. It then hands the add, remove
 * or update to a tagging engine and deletes the working directory whether that work succeeds or
 * fails. An audit record is written only after the engine call returns normally, because any
 * exception is rethrown before the audit code.
 */
package com.valmeto.fas.services.impl;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.archive.services.impl.ArchiveServiceImpl;
import com.applimation.audit.bean.AuditHeaderBean;
import com.applimation.audit.dao.AuditDAO;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.impl.ILMMetadataDAOImpl;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.tagging.TaggingEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaggingServiceImpl extends ArchiveServiceImpl implements FASConstants {

    private static final Log logger = LogFactory.getLog(TaggingServiceImpl.class);

    /**
     * execute looks up its own local instance under the same name, which shadows this field inside
     * that method.
     */
    private static final AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");

    /**
     * Values are read from the map by fixed keys; a missing key leaves its default (0 for the
     * repository and user ids, null or false otherwise), while a present but non-numeric id makes
     * Integer.parseInt throw NumberFormatException before any directory or engine work starts.
     */
    public void execute(Integer jobId, Integer jobStepId, Map<String, Object> bean) throws Exception {
        int destRepId;
        SearchCriteriaBean searchCriteriaBean = null;
        String searchCriteriaKey = null;
        Integer entityId = null;
        destRepId = 0;
        String tagName = null;
        String tagValue = null;
        String tagDataType = null;
        String tagType = null;
        boolean isAllDataSelected = false;

        if (bean.get("TARGET_REP_ID") != null) {
            destRepId = Integer.parseInt(bean.get("TARGET_REP_ID")
                    .toString().trim());
        }
        // Only "Y" in any case, after trimming, selects all data; absence or any other value keeps
        // the flag false.
        if (bean.get("SELECT_ALL_DATA") != null && "Y".equalsIgnoreCase(bean.get("SELECT_ALL_DATA")
        		.toString().trim())){
        	isAllDataSelected = true;
        	logger.info(" All data flag  set to true");
        }
        if (bean.get("ENTITY_ID") != null) {
            entityId = Integer.parseInt(bean.get("ENTITY_ID")
                    .toString().trim());
        }

        // The map holds only a numeric key, parsed without trimming; the DAO rebuilds the criteria
        // bean from stored blob data under that key.
        if (bean.get("SEARCH_CRITERIA_BEAN") != null) {
            searchCriteriaKey = bean.get("SEARCH_CRITERIA_BEAN").toString();
            ILMMetadataDAO ilmMetaDataDAO = (ILMMetadataDAOImpl) AMBeanFactory.get("ILMMetadataDAO");
            searchCriteriaBean = ilmMetaDataDAO.getSearchCriteriaBeanFromBlob(Integer.parseInt(searchCriteriaKey));
        }
        
        if (bean.get("TAG_NAME") != null) {
            tagName = bean.get("TAG_NAME").toString();
            // Everything from the first "$metafield" onward is dropped, so "date3$metafield3"
            // becomes "date3" before it reaches the engine and the audit message.
            if(tagName.contains("$metafield")){
                tagName = tagName.substring(0, tagName.indexOf("$metafield"));
            }
        }
        
        if (bean.get("TAG_DATA_TYPE") != null) {
            tagDataType = bean.get("TAG_DATA_TYPE").toString();
        }
        
        if (bean.get("TAG_VALUE") != null) {
            tagValue = bean.get("TAG_VALUE").toString();
        }
        if (bean.get("TAG_TYPE") != null) {
            tagType = bean.get("TAG_TYPE").toString();
        }
        int userId=0;
        if (bean.get("USER_ID") != null) {
            String userStr = bean.get("USER_ID").toString();
            userId = Integer.parseInt(userStr);
        }
        
        logger.info("destRepId ---->"+destRepId);
        logger.info("entityId ---->"+entityId);
        logger.info("searchCriteriaBean ---->"+searchCriteriaBean);
        logger.info("tagName ---->"+tagName);
        logger.info("tagDataType---->"+tagDataType);
        logger.info("tagValue---->"+tagValue);
        logger.info("tagType---->"+tagType);
        logger.info("isAllDataSelected ---> "+isAllDataSelected);
        TaggingEngine taggingEngine = null;
        String stageDir = null;
        AMEngineLogAdvice logAdvice = (AMEngineLogAdvice)AMBeanFactory.get("amEngineLogAdvice");
        try 	{
            // The DAO is resolved for the home platform, and the repository's REP_DIRECTORY
            // attribute supplies the staging directory that the engine works under.
            DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory
            .get("dataRepositoryDAO", getHomePlatformId());
            RepositoryAttributeBean repDirBean = repDAO.getRepositoryAttributeValue(
                "REP_DIRECTORY",destRepId);
            taggingEngine=(TaggingEngine)AMBeanFactory.get("taggingEngine");
            stageDir=repDirBean.getAttributeValue();
            logAdvice.message(jobStepId, "Creating working directory for tagging job .");
            // A failed directory creation is only logged; the job goes on to call the engine
            // anyway.
            if(taggingEngine.createTaggingBCPDirectory(stageDir,jobId)){
            	logAdvice.message(jobStepId, "Working directory for tagging job created successfully.");
            }else{
            	logAdvice.message(jobStepId, "Unable to create working directory for tagging job .");
            }
            // Dispatch compares tagType case-insensitively through three independent checks, so a
            // value other than New, Remove or Update calls no engine method but still reaches the
            // audit step.
            if(tagType.equalsIgnoreCase("New")){
            taggingEngine.addTag(entityId, destRepId, tagName, tagValue,tagDataType,userId, searchCriteriaBean, jobId, jobStepId,
            		isAllDataSelected);
            }
            if(tagType.equalsIgnoreCase("Remove")){
            taggingEngine.removeTag(destRepId,entityId,tagName,userId,searchCriteriaBean, jobId,jobStepId,
            		isAllDataSelected);
            }
            if(tagType.equalsIgnoreCase("Update")){
				taggingEngine.updatetag(entityId, destRepId, tagName,tagValue,userId, searchCriteriaBean, jobId,
						jobStepId, isAllDataSelected);           	
            }
    	} catch (Exception e) {
            e.printStackTrace();
            // Rethrowing here means the audit section below runs only when the tagging call
            // succeeded.
            throw e;
        } finally {
           // The removed path joins the stage directory and job id, for example "/data/rep" and 42
           // give "/data/rep/42", and it runs on both success and failure.
           taggingEngine.deleteTaggingBCPDirectory(stageDir + File.separator + jobId);
        }
		/* Audit */
        logAdvice.message(jobStepId, "Capturing audit information for the job");
        AuditDAO auditDAO = (AuditDAO) AMBeanFactory.get("auditDAO");
        AuditHeaderBean auditHeaderBean = new AuditHeaderBean();
        auditHeaderBean.setUserID(userId);
        // String concatenation records an unset repository id as "0" and an unset entity id as
        // "null".
        auditHeaderBean.setDestRepID(destRepId+"");
        auditHeaderBean.setDestRepName(null);
        
        auditHeaderBean.setObjType("ENTITY");
        auditHeaderBean.setObjID(entityId + "");
        auditHeaderBean.setObjName(null);
 
        auditHeaderBean.setComponent("Data Discovery");
        auditHeaderBean.setSrcRepID(null);
        auditHeaderBean.setSrcRepName(null);

		// These checks are case-sensitive, unlike the dispatch above, so "new" runs addTag but
		// sets no action or level here; "Append" is mapped to the add action.
		if ("New".equals(tagType) || "Append".equals(tagType)) {
			auditHeaderBean.setAction("action_add_meta_data");
			auditHeaderBean.setAuditLevel("level_add_meta_data");
		} else if ("Update".equals(tagType)) {
			auditHeaderBean.setAction("action_edit_meta_data");
			auditHeaderBean.setAuditLevel("level_edit_meta_data");
		} else if ("Remove".equals(tagType)) {
			auditHeaderBean.setAction("action_remove_meta_data");
			auditHeaderBean.setAuditLevel("level_remove_meta_data");
		}

        List<String> messages = new ArrayList<String>();
        String auditTagName = null;
        if(tagName!=null){
                auditTagName = tagName;
            
        }
        // With tag name "date3" and value "10" the single message reads "TagName: date3, TagValue:
        // 10"; a null name or value appears as "null".
        messages.add(("TagName: " + auditTagName + ", " + "TagValue: " + tagValue));
        auditDAO.addAuditLog(auditHeaderBean, messages, "");
        logAdvice.message(jobStepId, "Audit information captured successfully.");
    }

    /**
     * Overrides the parent hook with no action.
     */
    @Override
    public void setAMHome(DbDataRepositoryBean repositoryBean) {
    }

    /**
     * Holds a sample tag name in the "$metafield" form and does nothing else.
     */
    public static void main(String args[]) {
        String tagName="date3$metafield3";

    }
	
}
