/*
 * Deletes the keyword search index of the File Archive Service. It first checks that an index
 * folder is configured and that indexed data exists. It then drops every index file and removes
 * the index rows from the database through the DAO, logging each step against the job step.
 */
package com.valmeto.fas.quicksearch.services.impl;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.Service;
import com.applimation.services.exception.CompletedWithWarningsException;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.quicksearch.QuickSearchEngine;
import com.valmeto.fas.quicksearch.dao.QuickSearchDAO;
import com.valmeto.fas.services.impl.UpdateRetentionServiceImpl;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuickSearchDeleteIndexServiceImpl implements Service, FASConstants {

    private static final Log logger = LogFactory.getLog(UpdateRetentionServiceImpl.class);

    @Override
    public void execute(final Integer jobId, final Integer jobStepId, final Map<String, Object> args) throws Exception {
        final AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");
        final QuickSearchDAO quickSearchDAO = (QuickSearchDAO) AMBeanFactory.get("quickSearchDAO");
        final QuickSearchEngine qse = new QuickSearchEngine();
        // A missing index folder setting fails the job with a plain exception, while a configured
        // folder with nothing indexed ends it through CompletedWithWarningsException instead.
        if (!qse.isIndexFolderDefined()) {
            throw new Exception("Configuration informia.keywordSearchIndexDir is not specificed in conf.properties");
        } else if (!qse.isDataIndexed()) {
            throw new CompletedWithWarningsException(
                    "You cannot run the Delete Indexes on File Archive Service job because there is no search index to delete");
        }
        // Files are dropped before the database rows, so a failed row deletion below fails the job
        // after the index files are already gone.
        qse.dropAllIndexes();
        logAdvice.message(jobStepId, "Sucessfully Deleted Index files");
        // -1 removes the index rows of all jobs
        boolean deleteIdexrowsSuccess = quickSearchDAO.deleteIndexJobId(-1);
        // Only a true result from the DAO counts as success; false falls through to the generic
        // exception at the end.
        if (deleteIdexrowsSuccess) {
            logAdvice.message(jobStepId,"Delete index success");
            return;
        }
        throw new Exception("Delete  Index header and details failed ");

    }

    /**
     * Nothing is kept from the repository home, because both beans are fetched from AMBeanFactory
     * inside execute.
     */
    @Override
    public void setAMHome(DbDataRepositoryBean home) {
    }

}
