package com.valmeto.fas.tagging;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.constants.InformiaConstants;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.bean.MetaTagDetailsBean;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.TaggingDAO;
import com.valmeto.fas.dao.impl.TaggingMetadataDAOImpl;
import com.valmeto.fas.search.SearchCriteriaBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Entry point for tag operations. Each one resolves the TaggingDAO for the platform of the given
 * repository.
 */
public class TaggingEngine implements InformiaConstants, FASConstants {

	public static final String BEAN_NAME = "taggingEngine";

	private static final Log logger = LogFactory.getLog(TaggingEngine.class);

	/**
	 * The repository is looked up on every call. The DAO matches that repository's platform.
	 */
	public TaggingDAO getTaggingDAO(int destRepId) throws Exception {

		TaggingDAO taggingDAO = null;
		try {
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails(destRepId);
			taggingDAO = (TaggingDAO) AMBeanFactory.get("taggingDAO", repositoryBean.getPlatformId());
			return taggingDAO;
		} catch (Exception e) {
			throw e;
		}

	}

	public void addTag(int entityId, int repId, String tagName, String tagValue, String tagDataType, int userId,
			SearchCriteriaBean searchCriteriaBean, int jobId, int jobStepId, boolean isAllDataSelected) throws Exception {

		try {
			TaggingDAO taggingDAO = getTaggingDAO(repId);
			taggingDAO.addTag(entityId, repId, tagName, tagValue, tagDataType, userId, searchCriteriaBean, jobId, jobStepId,
					isAllDataSelected);
			return;

		} catch (Exception e) {
			throw e;
		}
	}

	public void removeTag(int repId, int entityId, String tagName, int userId, SearchCriteriaBean searchCriteriaBean, int jobId,
			int jobStepId, boolean isAllDataSelected) throws Exception {

		try {
			TaggingDAO taggingDAO = getTaggingDAO(repId);
			taggingDAO.removeTag(repId, entityId, tagName, userId, searchCriteriaBean, jobId, jobStepId, isAllDataSelected);
			return;
		} catch (Exception e) {
			throw e;
		}
	}

	public void updatetag(int entityId, int repId, String tagName, String newTagValue, int userId,
			SearchCriteriaBean searchCriteriaBean, int jobId, int jobStepId, boolean isAllDataSelected) throws Exception {

		try {
			TaggingDAO taggingDAO = getTaggingDAO(repId);
			taggingDAO.updatetag(entityId, repId, tagName, newTagValue, userId, searchCriteriaBean, jobId, jobStepId,
					isAllDataSelected);
			return;

		} catch (Exception e) {
			throw e;
		}

	}

	public List<MetaTagDetailsBean> getTagNamesForEntity(int entityId, int targetRepId, String datatype, int userId,
			boolean isSplitTextTags) {

		TaggingMetadataDAOImpl taggingMetaDAO = (TaggingMetadataDAOImpl) AMBeanFactory.get("taggingMetadataDAO");
		List<MetaTagDetailsBean> metaTagBeanList = taggingMetaDAO.getMetaTagDetailsBeansAlongWithChild(entityId, targetRepId,
				datatype, userId);

		List<MetaTagDetailsBean> metaTagDetailsBeanList = new ArrayList();
		Set<MetaTagDetailsBean> metaTagDetailsBeanSet = new HashSet();

		// When splitting, a VARCHAR row whose tag name holds several '!'-separated names becomes
		// one bean per name, and empty pieces are skipped. For example, "a!!b!" gives a and b.
		// Every bean goes through a HashSet, so list order is not kept, and duplicates collapse
		// only as far as MetaTagDetailsBean's equality allows.
		if (isSplitTextTags) {
			MetaTagDetailsBean metaTagDetailsBean = null;
			for (MetaTagDetailsBean metaTagDetailsBean1 : metaTagBeanList) {
				if (metaTagDetailsBean1.getTagDataType().equalsIgnoreCase("VARCHAR")) {

					// text tags hold several tag names separated by '!'
					for (String tagName : metaTagDetailsBean1.getTagName().split("!")) {
						if (tagName.equals("")) {
							continue;
						}
						metaTagDetailsBean = new MetaTagDetailsBean();
						metaTagDetailsBean.setEntityId(metaTagDetailsBean1.getEntityId());
						metaTagDetailsBean.setMetaTableName(metaTagDetailsBean1.getMetaTableName());
						metaTagDetailsBean.setTagColumnName(metaTagDetailsBean1.getTagColumnName());
						metaTagDetailsBean.setTagDataType(metaTagDetailsBean1.getTagDataType());
						metaTagDetailsBean.setTagName(tagName);
						metaTagDetailsBean.setTargetRepId(metaTagDetailsBean1.getTargetRepId());
						metaTagDetailsBean.setTableTagId(metaTagDetailsBean1.getTableTagId());
						metaTagDetailsBeanSet.add(metaTagDetailsBean);

					}

				} else {
					metaTagDetailsBeanSet.add(metaTagDetailsBean1);
				}
			}
			metaTagDetailsBeanList = new ArrayList<MetaTagDetailsBean>(metaTagDetailsBeanSet);
		} else {
			// Without splitting, the DAO's list is returned as is.
			metaTagDetailsBeanList = metaTagBeanList;
		}
		return metaTagDetailsBeanList;

	}

	public boolean createTaggingBCPDirectory(String stageDir, int jobId) {

		// The folder is named after jobId under stageDir. mkdir creates only the last level and
		// its result is ignored, so true is returned even if creation fails.
		String bcpFileDirectory = stageDir + File.separatorChar + jobId;
		File bcpFolder = new File(bcpFileDirectory);

		if (!bcpFolder.exists()) {
			bcpFolder.mkdir();
		}
		return true;

	}

	/**
	 * Only .bcp and .dat files are deleted. The folder is removed only when nothing else is left.
	 * The method returns false when other files remain or when the path is not a directory.
	 */
	public boolean deleteTaggingBCPDirectory(String directory) {

		File bcpFolder = new File(directory);
		if (bcpFolder.exists() && bcpFolder.isDirectory()) {
			File[] files = bcpFolder.listFiles();
			for (File file : files) {
				if (file.getName().endsWith(".bcp") || file.getName().endsWith(".dat")) {
					file.delete();
				}
			}

		}
		File[] remainingFiles = bcpFolder.listFiles();
		if (remainingFiles != null && remainingFiles.length == 0) {
			return bcpFolder.delete();
		}
		return false;

	}

	public void removeTagNamesFromArchive(int repId, int userId, int jobId, int jobStepId) throws Exception {

		AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");
		String archiveArea = null;
		try {

			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			RepositoryAttributeBean repositoryAttributeBean = dataRepositoryDAO.getRepositoryAttributeValue(
					"SM_ARCHIVE_NAME", repId);
			archiveArea = repositoryAttributeBean.getAttributeValue();
			
			logAdvice.message(jobStepId, "Removing all tags from expired records of archive folder : " + archiveArea);
			
			// archiveArea is logged before this check, so the message can show null.
			if (archiveArea == null)
				throw new Exception(
						"The archive folder parameter is null in removeTagNamesFromArchive.");

			TaggingMetadataDAOImpl taggingMetaDAO = (TaggingMetadataDAOImpl) AMBeanFactory.get("taggingMetadataDAO");
			List<MetaTagDetailsBean> metaTagDetailsBeansList = taggingMetaDAO.getTagNamesForArchive(archiveArea);

			for (MetaTagDetailsBean tagBean : metaTagDetailsBeansList) {

				if (!tagBean.getTagDataType().equalsIgnoreCase("VARCHAR")) {
					removeTag(repId, tagBean.getEntityId(), tagBean.getTagName().trim(), userId, null, jobId, jobStepId, false);
				} else {
					// Each VARCHAR tag name is trimmed and split on '!', then every piece is
					// trimmed and blanks are skipped. Other types are removed as one trimmed name.
					// Removal always passes null criteria and isAllDataSelected false.
					String[] tagNames = tagBean.getTagName().trim().split("!");
					for (String tagName : tagNames) {
						if (!tagName.trim().isEmpty()) {
							removeTag(repId, tagBean.getEntityId(), tagName.trim(), userId, null, jobId, jobStepId, false);
						}
					}

				}

			}
		} catch (Exception e) {
			throw e;
		}
		
		logAdvice.message(jobStepId, "All tags from archive folder : " + archiveArea + " removed successfully");

	}

	public void removeTagNamesFromEntity(int entityId, int repId, int userId, int jobId, int jobStepId) throws Exception {

		AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");
		String archiveArea = null;
		try {

			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			RepositoryAttributeBean repositoryAttributeBean = dataRepositoryDAO.getRepositoryAttributeValue(
					"SM_ARCHIVE_NAME", repId);
			archiveArea = repositoryAttributeBean.getAttributeValue();

			logAdvice.message(jobStepId, "Removing all tags from expired records of entity id : " + entityId);
			
			if (archiveArea == null)
				throw new Exception(
						"The archive folder parameter is null in removeTagNamesFromEntity.");

			TaggingMetadataDAOImpl taggingMetaDAO = (TaggingMetadataDAOImpl) AMBeanFactory.get("taggingMetadataDAO");
			List<MetaTagDetailsBean> metaTagDetailsBeansList = taggingMetaDAO.getTagNamesForArchive(archiveArea);

			for (MetaTagDetailsBean tagBean : metaTagDetailsBeansList) {

				// All tags of the archive folder are fetched, and only those of this entity are
				// removed.
				if (tagBean.getEntityId() == entityId) {

					if (!tagBean.getTagDataType().equalsIgnoreCase("VARCHAR")) {
						removeTag(repId, entityId, tagBean.getTagName().trim(), userId, null, jobId, jobStepId, false);
					} else {
						String[] tagNames = tagBean.getTagName().trim().split("!");
						for (String tagName : tagNames) {
							if (!tagName.trim().isEmpty()) {

								removeTag(repId, entityId, tagName.trim(), userId, null, jobId, jobStepId, false);
							}
						}

					}

				}

			}
		} catch (Exception e) {
			// Unlike removeTagNamesFromArchive, this one logs the failure before rethrowing.
			logAdvice.message(jobStepId, "Error in removing tags from : "+entityId);
			throw e;
		}
		
		logAdvice.message(jobStepId, "All tags from entity id : " + entityId + " removed successfully");

	}

}
