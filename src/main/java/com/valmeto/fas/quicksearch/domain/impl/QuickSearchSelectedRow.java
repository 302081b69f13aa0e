package com.valmeto.fas.quicksearch.domain.impl;

import com.applimation.domain.impl.DomainImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Three string maps for one selected row. Each starts empty, and the getters return the live maps,
 * so callers fill them in place.
 */
public class QuickSearchSelectedRow extends DomainImpl
{
    private Map<String, String> rowDetails = new HashMap<String, String>();

    private Map<String, String> legalHoldDetails = new HashMap<String, String>();

    private Map<String, String> tagDetails = new HashMap<String, String>();

    public QuickSearchSelectedRow()
    {
    }

    /**
     * @return the rowDetails
     */
    public Map<String, String> getRowDetails()
    {
        return rowDetails;
    }

    /**
     * @param rowDetails the rowDetails to set
     */
    public void setRowDetails(Map<String, String> rowDetails)
    {
        // Replaces the map outright. A null is stored as given and returned by the getter.
        this.rowDetails = rowDetails;
    }

    /**
     * @return the legalHoldDetails
     */
    public Map<String, String> getLegalHoldDetails()
    {
        return legalHoldDetails;
    }

    /**
     * @param legalHoldDetails the legalHoldDetails to set
     */
    public void setLegalHoldDetails(Map<String, String> legalHoldDetails)
    {
        this.legalHoldDetails = legalHoldDetails;
    }

    /**
     * @return the tagDetails
     */
    public Map<String, String> getTagDetails()
    {
        return tagDetails;
    }

    /**
     * @param tagDetails the tagDetails to set
     */
    public void setTagDetails(Map<String, String> tagDetails)
    {
        this.tagDetails = tagDetails;
    }
}
