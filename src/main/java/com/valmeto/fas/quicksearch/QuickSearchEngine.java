/*
 * Acts as the front end for keyword search. Each query method takes a new processor from
 * QuickSearchProcessorFactory, calls initializeSearch, runs one call, and calls closeSearch in a
 * finally block, so the processor is closed even when the query throws. Integer repository ids
 * chosen by the caller are first turned into distinct SM_ARCHIVE_NAME attribute values, which are
 * passed to the processor in place of the ids. Selected-row lookup goes the other way: from an
 * archive name back to a repository, then to an entity id through table metadata, and finally to
 * QuickSearchDAO for the row.
 */
package com.valmeto.fas.quicksearch;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.bean.Product;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.quicksearch.dao.QuickSearchDAO;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchFacet;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchResultWithFacets;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchSelectedRow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuickSearchEngine {

    /**
     * The processor's list argument receives the archive folder names. The int user id is passed
     * as a string in the last position.
     */
    public QuickSearchResultWithFacets search(int userId, String searchTerm, List<Integer> archiveNames)
            throws Exception {
        IQuickSearchProcessor qsp = QuickSearchProcessorFactory.getInstance();
        try {
            qsp.initializeSearch();
            // A null archiveNames makes getArchiveFolderList return null, and that null is passed
            // straight to the processor.
            QuickSearchResultWithFacets rwf = qsp.search(searchTerm, getArchiveFolderList(archiveNames), "" + userId);
            return rwf;
        } finally {
            if (qsp != null)
                qsp.closeSearch();
        }
    }

    public QuickSearchResultWithFacets searchForExport(int userId, String searchTerm, List<Integer> archiveNames)
            throws Exception {
        IQuickSearchProcessor qsp = QuickSearchProcessorFactory.getInstance();
        try {
            qsp.initializeSearch();
            QuickSearchResultWithFacets rwf = qsp.searchForExport(searchTerm, getArchiveFolderList(archiveNames),
                    "" + userId);
            return rwf;
        } finally {
            if (qsp != null)
                qsp.closeSearch();
        }
    }

    /**
     * The caller's actions argument is replaced by an empty list, so only searchTerm, recordset,
     * the archive folders and the facet lists reach the processor. This method receives facets in
     * application, table, entity order, while the processor takes table, application, entity,
     * hence the swapped arguments below.
     */
    public QuickSearchResultWithFacets next(int userId, String searchTerm, List<String> actions,
            List<Integer> archiveNames, String recordset, List<QuickSearchFacet> updatedAppFacetList,
            List<QuickSearchFacet> updatedTableFacetList, List<QuickSearchFacet> updatedEntityFacetList)
            throws Exception {
        IQuickSearchProcessor qsp = QuickSearchProcessorFactory.getInstance();
        try {
            qsp.initializeSearch();

            // empty the action list
            actions = new ArrayList<String>();

            QuickSearchResultWithFacets rwf = qsp.updateResultsBasedOnFacetChange(searchTerm, recordset, actions,
                    getArchiveFolderList(archiveNames), "" + userId, updatedTableFacetList, updatedAppFacetList,
                    updatedEntityFacetList);
            return rwf;
        } finally {
            if (qsp != null)
                qsp.closeSearch();
        }
    }

    /**
     * Has the same body as next, including the emptied actions list and the reordered facet lists.
     */
    public QuickSearchResultWithFacets previous(int userId, String searchTerm, List<String> actions,
            List<Integer> archiveNames, String recordset, List<QuickSearchFacet> updatedAppFacetList,
            List<QuickSearchFacet> updatedTableFacetList, List<QuickSearchFacet> updatedEntityFacetList)
            throws Exception {
        IQuickSearchProcessor qsp = QuickSearchProcessorFactory.getInstance();
        try {
            qsp.initializeSearch();

            // empty the action list
            actions = new ArrayList<String>();

            QuickSearchResultWithFacets rwf = qsp.updateResultsBasedOnFacetChange(searchTerm, recordset, actions,
                    getArchiveFolderList(archiveNames), "" + userId, updatedTableFacetList, updatedAppFacetList,
                    updatedEntityFacetList);
            return rwf;
        } finally {
            if (qsp != null)
                qsp.closeSearch();
        }
    }

    /**
     * Passes null as the recordset and keeps the caller's actions. Unlike the other query methods,
     * it catches any exception, prints it and returns null, so callers must handle a null result.
     * closeSearch still runs in the finally block.
     */
    public QuickSearchResultWithFacets updateResultsBasedOnApplicationFilter(int userId, String searchTerm,
            List<String> actions, List<Integer> archiveNames, String recordset,
            List<QuickSearchFacet> updatedAppFacetList, List<QuickSearchFacet> updatedTableFacetList,
            List<QuickSearchFacet> updatedEntityFacetList) throws Exception {
        IQuickSearchProcessor qsp = QuickSearchProcessorFactory.getInstance();
        try {
            qsp.initializeSearch();
            QuickSearchResultWithFacets rwf = qsp.updateResultsBasedOnFacetChange(searchTerm, null, actions,
                    getArchiveFolderList(archiveNames), "" + userId, updatedTableFacetList, updatedAppFacetList,
                    updatedEntityFacetList);
            return rwf;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (qsp != null)
                qsp.closeSearch();
        }
    }

    /**
     * Returns null for null input. Otherwise it scans every repository and, for each one whose id
     * is in archiveNames, collects every SM_ARCHIVE_NAME attribute value. The HashSet removes
     * duplicates but does not keep order: ids 3 and 5 whose archive names are both "A" give ["A"].
     * Ids that match no repository add nothing, and an empty input gives an empty list.
     */
    public List<String> getArchiveFolderList(List<Integer> archiveNames) throws Exception {
        if (archiveNames == null) {
            return null;
        }

        DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");

        List<DataRepositoryDefBean> lstRepo = repDAO.getRepositoryList();
        DataRepositoryDefBean query = null;
        List<String> archiveFolders = new ArrayList<String>();

        for (DataRepositoryDefBean rep : lstRepo) {
            if (archiveNames.contains(rep.getRepositoryId())) {
                List<RepositoryAttributeBean> attrs = repDAO.getRepositoryAttributes(rep.getRepositoryId());
                for (RepositoryAttributeBean attr : attrs) {
                    if ("SM_ARCHIVE_NAME".equals(attr.getAttributeName())) {
                        archiveFolders.add(attr.getAttributeValue());
                    }
                }
            }
        }

        Set<String> archiveFolderSet = new HashSet<String>(archiveFolders);

        archiveFolders = new ArrayList<String>(archiveFolderSet);

        return archiveFolders;
    }

    /**
     * Finds the first repository on platform "FAS 1" whose SM_ARCHIVE_NAME equals archiveName and
     * attaches its attribute list to it. It then takes ENTITY_ID from the first map returned for
     * the trimmed table name and delegates to the overload below. The archive name must match a
     * repository, and the metadata lookup must return at least one map, for the row read to be
     * reached.
     */
    public QuickSearchSelectedRow getSelectedRowFromDb(int userId, String uRowID, String archiveName, String schema,
            String tableName) throws Exception {
        DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");

        List<DataRepositoryDefBean> lstRepo = repDAO.getRepositoryList();
        DataRepositoryDefBean query = null;

        for (DataRepositoryDefBean rep : lstRepo) {
            if ("FAS 1".equals(rep.getPlatformName())) {
                List<RepositoryAttributeBean> attrs = repDAO.getRepositoryAttributes(rep.getRepositoryId());
                for (RepositoryAttributeBean attr : attrs) {
                    if ("SM_ARCHIVE_NAME".equals(attr.getAttributeName())) {
                        if (attr.getAttributeValue().equals(archiveName)) {
                            rep.setRepositoryBeanList(attrs);
                            query = rep;
                            // This break leaves only the attribute loop. The query check that
                            // follows then stops the repository loop.
                            break;
                        }
                    }
                }
            }

            if (query != null)
                break;
        }

        List<Map<String, Integer>> entityTableIdListMap = getEntityIdAndTableId(userId, query.getRepositoryId(),
                tableName.trim());
        // The metadata lookup used the trimmed table name, but the row read receives tableName as
        // given.
        return getSelectedRowFromDb(userId, entityTableIdListMap.get(0).get("ENTITY_ID"), uRowID,
                query.getRepositoryId(), schema, tableName);
    }

    public QuickSearchSelectedRow getSelectedRowFromDb(int userId, int entityId, String uRowID, int destRepId,
            String schema, String tableName) throws Exception {
        QuickSearchDAO quickSearchDAO = (QuickSearchDAO) AMBeanFactory.get("quickSearchDAO");
        return quickSearchDAO.getSelectedRow(userId, uRowID, entityId, destRepId, schema, tableName);
    }

    
    /**
     * gets driving table Id and entity Id based on table name
     * @param userId
     * @param destRepId
     * @param tableName
     * @return
     * @throws Exception
     */
    public List<Map<String, Integer>> getEntityIdAndTableId(int userId, int destRepId, String tableName)
            throws Exception {
        // The table-name lookup is scoped by the product's family version id, found from the
        // repository, rather than by the repository id itself.
        ILMMetadataDAO iLMMetadataDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");
        QuickSearchDAO quickSearchDAO = (QuickSearchDAO) AMBeanFactory.get("quickSearchDAO");
        // Based on destRepId, get the product to look up its family version Id
        Product product = iLMMetadataDAO.getProductDetails(destRepId);

        // Callers read these maps by key; getSelectedRowFromDb uses the ENTITY_ID entry of the
        // first map.
        List<Map<String, Integer>> entityTableIDsMap = quickSearchDAO.getMetaTableIdforGivenEntityId(tableName,
                product.getFamilyVersionId(), userId);

        return entityTableIDsMap;
    }

    /**
     * builds the technical view query for the given table
     * @param tableId
     * @param tableName
     * @param schemaName
     * @param includeWhere
     * @return
     * @throws Exception
     */
    public String getTechViewQuery(long tableId, String tableName, String schemaName, boolean includeWhere)
            throws Exception {
        ILMMetadataDAO iLMMetadataDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");

        // Column metadata for the table id is fetched first, and the DAO builds the SQL text from
        // those columns. includeWhere is passed through unchanged.
        List<ColumnBean> columns = iLMMetadataDAO.getColumnDetails(tableId);

        QuickSearchDAO quickSearchDAO = (QuickSearchDAO) AMBeanFactory.get("quickSearchDAO");

        String sqlQuery = quickSearchDAO.getTechViewQuery(columns, tableName, schemaName, includeWhere);

        return sqlQuery;
    }

    /**
     * Uses a fresh processor without calling initializeSearch or closeSearch, as isDataIndexed
     * below also does.
     */
    public void dropAllIndexes() throws Exception {
        IQuickSearchProcessor qsp = QuickSearchProcessorFactory.getInstance();
        qsp.dropAllIndexes();
    }
    
    public boolean isDataIndexed() {
        IQuickSearchProcessor qsp = QuickSearchProcessorFactory.getInstance();
        return qsp.isDataIndexed();        
    }

    /**
     * Returns true whenever the system property is set, with any value including an empty one.
     * Whether the directory actually exists is not checked.
     */
    public boolean isIndexFolderDefined()
    {
        String luceneDirectory =  System.getProperty("informia.keywordSearchIndexDir");
        return (luceneDirectory == null) ? false : true;
    }
   
}
