package com.valmeto.fas.quicksearch.domain.impl;

import com.applimation.domain.impl.DomainImpl;

/**
 * All the properties required to define an Facets
 * 
 * 
 */
public class QuickSearchFacet extends DomainImpl
{

    private static final long serialVersionUID = 1L;

    // The code that identifies the facet. This is what is used in the query.
    private String facetCode;

    // what is displayed to the user.
    private String facetDisplay;

    // whether facet will be used in filtering results.
    private String facetStatus;

    // number of items which will show up in this facet if the query was
    // searched without the facet selected.
    private long facetCount;

    /**
     * Status values. isChecked compares against CHECKED exactly, so any other status string,
     * including null, reads as unchecked.
     */
    private static final String CHECKED = "CHECKED";

    private static final String UNCHECKED = "UNCHECKED";

    public long getFacetCount()
    {
        return facetCount;
    }

    public void setFacetCount(long facetCount)
    {
        this.facetCount = facetCount;
    }

    /**
     * Display text defaults to the code. The facet starts checked and its count starts at zero.
     */
    public QuickSearchFacet(String facetCode)
    {
        this.facetCode = facetCode;
        this.facetDisplay = facetCode;
        this.facetStatus = CHECKED;
    }

    /**
     * Any status other than CHECKED, including null or an unknown string, flips to CHECKED.
     */
    public void reverseStatus()
    {
        if (isChecked())
            facetStatus = UNCHECKED;
        else
            facetStatus = CHECKED;
    }

    public boolean isChecked()
    {
        return CHECKED.equals(this.facetStatus);
    }

    public void unCheckFacet()
    {
        facetStatus = UNCHECKED;
    }

    public void checkFacet()
    {
        facetStatus = CHECKED;
    }

    /**
     * Starts checked, with a count of zero.
     */
    public QuickSearchFacet(String facetCode, String facetDisplay)
    {
        this.facetCode = facetCode;
        this.facetDisplay = facetDisplay;
        this.facetStatus = CHECKED;
    }

    public QuickSearchFacet(String facetCode, String facetDisplay, long facetCount)
    {
        this.facetCode = facetCode;
        this.facetDisplay = facetDisplay;
        this.facetStatus = CHECKED;
        this.facetCount = facetCount;
    }

    /**
     * Constructor for initialization
     * 
     * @param facetCode
     * @param facetDisplay
     * @param facetStatus
     */
    public QuickSearchFacet(String facetCode, String facetDisplay, String facetStatus)
    {
        // The status is stored as given, even if it is neither CHECKED nor UNCHECKED. The count
        // stays zero.
        this.facetCode = facetCode;
        this.facetDisplay = facetDisplay;
        this.facetStatus = facetStatus;
    }

    /**
     * @return the facetCode
     */
    public String getFacetCode()
    {
        return facetCode;
    }

    /**
     * @param facetCode the facetCode to set
     */
    public void setFacetCode(String facetCode)
    {
        this.facetCode = facetCode;
    }

    /**
     * @return the facetDisplay
     */
    public String getFacetDisplay()
    {
        return facetDisplay;
    }

    /**
     * @param facetDisplay the facetDisplay to set
     */
    public void setFacetDisplay(String facetDisplay)
    {
        this.facetDisplay = facetDisplay;
    }

    /**
     * @return the facetStatus
     */
    public String getFacetStatus()
    {
        return facetStatus;
    }

    /**
     * @param facetStatus the facetStatus to set
     */
    public void setFacetStatus(String facetStatus)
    {
        this.facetStatus = facetStatus;
    }

}
