package com.valmeto.fas.quicksearch.domain.impl;

import com.applimation.domain.impl.DomainImpl;

import java.util.ArrayList;
import java.util.List;

public class QuickSearchResultWithFacets extends DomainImpl
{

    /**
     * The fields are package-private, so classes in this package can read or replace them without
     * the setters. Every list starts empty, so code such as the PDF export can iterate them unless
     * a setter stored null.
     */
    List<QuickSearchResult> results = new ArrayList<QuickSearchResult>();

    List<QuickSearchFacet> tables = new ArrayList<QuickSearchFacet>();

    List<QuickSearchFacet> entities = new ArrayList<QuickSearchFacet>();

    List<QuickSearchFacet> archiveAreas = new ArrayList<QuickSearchFacet>();

    // indicates the score and the docId for the last item in the list,
    // used for pagination.
    String scoreDoc = null;

    /**
     * @return the scoreDoc
     */
    public String getDocScoreForLastItem()
    {
        // Stays null until setDocScoreForLastItem is called.
        return scoreDoc;
    }

    /**
     * @param scoreDoc the scoreDoc to set
     */
    public void setDocScoreForLastItem(String scoreDoc)
    {
        this.scoreDoc = scoreDoc;
    }

    public QuickSearchResultWithFacets()
    {
    }

    /**
     * @return the archiveAreas
     */
    public List<QuickSearchFacet> getArchiveAreas()
    {
        return archiveAreas;
    }

    /**
     * @param archiveAreas the archiveAreas to set
     */
    public void setArchiveAreas(List<QuickSearchFacet> archiveAreas)
    {
        this.archiveAreas = archiveAreas;
    }

    /**
     * @return the results
     */
    public List<QuickSearchResult> getResults()
    {
        return results;
    }

    /**
     * @param results the results to set
     */
    public void setResults(List<QuickSearchResult> results)
    {
        // Replaces the list outright. Callers holding the previous list no longer see changes made
        // through this object.
        this.results = results;
    }

    /**
     * @return the tables
     */
    public List<QuickSearchFacet> getTables()
    {
        return tables;
    }

    /**
     * @param tables the tables to set
     */
    public void setTables(List<QuickSearchFacet> tables)
    {
        this.tables = tables;
    }

    /**
     * @return the entities
     */
    public List<QuickSearchFacet> getEntities()
    {
        return entities;
    }

    /**
     * @param entities the entities to set
     */
    public void setEntities(List<QuickSearchFacet> entities)
    {
        this.entities = entities;
    }
}
