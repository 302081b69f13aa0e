/*
 * Exports the results of a keyword search across a list of repositories to a PDF and stores it as
 * a job step report. execute reads string arguments from args and throws on any missing one except
 * the user full name. It parses the comma-separated repository ids, runs the search through
 * QuickSearchEngine, and has QuickSearchPdfUtil write the PDF into a folder named after the job.
 * The returned bytes are then saved through the archive reports DAO. The finally block removes
 * that folder and its parent whether or not the export succeeded.
 */
package com.valmeto.fas.quicksearch.services.impl;

import com.applimation.archive.dao.impl.ArchiveReportsDAOImpl;
import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.Service;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.quicksearch.QuickSearchEngine;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchResultWithFacets;
import com.valmeto.fas.quicksearch.export.QuickSearchPdfUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuickSearchExportAllServiceImpl implements Service, FASConstants {

    private static final Log logger = LogFactory.getLog(QuickSearchExportAllServiceImpl.class);

    @Override
    public void execute(final Integer jobId, final Integer jobStepId, final Map<String, Object> args) throws Exception {

        int userId = 0;
        String userFullName = null;
        String repIdListString = null;
        String folders = null;
        String searchText = null;
        String logoPath = null;
        String exportPath = null;

        File exportFolder = null;

        try {

            if (args.get("SEARCH_TEXT") == null) {
                logger.error("Search text is null");
                throw new Exception("Search text is null ...");
            }
            searchText = (String) args.get("SEARCH_TEXT");
            if (args.get("REPID_LIST") == null) {
                logger.error("Rep id list is null");
                throw new Exception("RepId list is null ...");
            }
            repIdListString = (String) args.get("REPID_LIST");
            if (args.get("FOLDER_LIST") == null) {
                logger.error("Folder list is null");
                throw new Exception("Folder List is null ...");
            }
            folders = (String) args.get("FOLDER_LIST");

            if (args.get("LOGO_PATH") == null) {
                logger.error("Logo path is null");
                throw new Exception("Logopath is null ...");
            }
            logoPath = (String) args.get("LOGO_PATH");

            if (args.get("USER_ID") == null) {
                logger.error("User id is null");
                throw new Exception("User id is null ...");
            }

            // USER_ID must be a String holding an integer; any other text throws
            // NumberFormatException, which the catch below logs and rethrows.
            userId = Integer.parseInt((String) args.get("USER_ID"));

            // The full name is optional: when it is absent the gap is only logged, and null is
            // passed on to the PDF.
            if (args.get("USER_FULL_NAME") != null) {
                userFullName = (String) args.get("USER_FULL_NAME");
            } else {
                logger.error("User full name is null");
            }

            if (args.get("EXPORT_PATH") == null) {
                logger.error("export path is null");
                throw new Exception("Export path is null ");
            }

            exportPath = (String) args.get("EXPORT_PATH");

            // Spaces around ids are trimmed, so "3, 7,12" becomes [3, 7, 12]; an entry that is
            // empty or not numeric makes parseInt throw.
            String[] repIds = repIdListString.split("\\,");

            List<Integer> repIdList = new ArrayList<Integer>();

            for (String r : repIds) {
                repIdList.add(Integer.parseInt(r.trim()));
            }

            QuickSearchEngine qse = new QuickSearchEngine();
            QuickSearchResultWithFacets rwf = qse.searchForExport(userId , searchText, repIdList);

            // logoPath is concatenated directly, so it must already end with a path separator for
            // these image paths to resolve.
            String amLogo = logoPath + "infa_logo_white.png";
            String separator = logoPath + "bannerbg.gif";

            // No separator is added, so an exportPath of "/tmp/export/" and job 42 give
            // "/tmp/export/42". mkdirs returns false when the folder already exists, so a leftover
            // folder from an earlier run fails the job here.
            exportFolder = new File(exportPath + jobId);
            if (!exportFolder.mkdirs()) {
                logger.error("Export directory not created...");
                throw new Exception("Export directory not created");
            }

            File exportFile = new File(exportFolder.getAbsolutePath() + File.separatorChar + "KeywordSearchExport.pdf");

            ArchiveReportsDAOImpl archiveReportsDAOImpl = (ArchiveReportsDAOImpl) AMBeanFactory.get("archiveReportsDAO");

            // exportAll writes the PDF to exportFile and returns its bytes, which are what gets
            // stored in the database.
            byte[] pdfByteArray = QuickSearchPdfUtil.exportAll(exportFile, rwf, searchText, repIdListString, userId, userFullName, amLogo,
                    separator, folders);

            // Both calls use the same report name, "Keyword Search Results", for this job step.
            archiveReportsDAOImpl.insertJobStepReport(jobId, jobStepId, "Keyword Search Results");
            archiveReportsDAOImpl.storeFileToHomeDB(jobStepId, "Keyword Search Results", pdfByteArray);

        } catch (Exception e) {
            logger.error("Error in export all of quick search");
            e.printStackTrace();
            // The exception is rethrown so the job still fails, and the finally block still runs
            // its cleanup first.
            throw e;
        } finally {
            /**
             * cleanup all files
             */
            if (exportFolder != null && exportFolder.exists()) {
                // This is the folder named by exportPath. File.delete removes a directory only
                // when it is empty, so it stays if it holds anything else.
                File f = exportFolder.getParentFile();
                // Only files directly inside the export folder are deleted; the listing is not
                // recursive.
                File[] fileList = exportFolder.listFiles();
                for (File file : fileList) {
                    file.delete();
                }
                exportFolder.delete();
                f.delete();
            }
        }

    }

    /**
     * Nothing is kept from the repository home, because the DAO bean is fetched from AMBeanFactory
     * inside execute.
     */
    @Override
    public void setAMHome(DbDataRepositoryBean home) {
    }

}
