/*
 * Defines the contract for a keyword-search backend with two lifecycles. Indexing runs
 * initializeIndex, then index once per document, then closeIndex. Searching runs initializeSearch,
 * then a query, then closeSearch, the order QuickSearchEngine uses. Queries return results
 * together with facets. The facet-change call also takes updated table, application and entity
 * facet lists. dropAllIndexes and isDataIndexed act on the stored index as a whole.
 */
package com.valmeto.fas.quicksearch;

import com.valmeto.fas.quicksearch.domain.impl.QuickSearchFacet;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchIndexDocument;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchResultWithFacets;

import java.util.List;

public interface IQuickSearchProcessor {

    void initializeIndex() throws Exception;

    void index(QuickSearchIndexDocument indexDoc) throws Exception;

    void closeIndex() throws Exception;

    void initializeSearch() throws Exception;

    // These are basics search functions
    QuickSearchResultWithFacets search(String searchTerm, List<String> userId, String actualUserId) throws Exception;

    QuickSearchResultWithFacets search(String searchTerm, String recordset, List<String> actions, String userId)
            throws Exception;

    QuickSearchResultWithFacets searchForExport(String searchTerm, List<String> userId, String actualUserId)
            throws Exception;

    QuickSearchResultWithFacets updateResultsBasedOnFacetChange(String searchTerm, String recordset,
            List<String> actions, List<String> userId, String actualUserId,
            List<QuickSearchFacet> updatedTableFacetList, List<QuickSearchFacet> updatedAppFacetList,
            List<QuickSearchFacet> updatedEntityFacetList) throws Exception;

    void closeSearch() throws Exception;

    void dropAllIndexes() throws Exception;

    boolean isDataIndexed();

}
