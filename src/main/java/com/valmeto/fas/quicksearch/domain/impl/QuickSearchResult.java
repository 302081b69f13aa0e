/*
 * Holds one quick search hit as plain properties: its title and content text, and the archive
 * area, schema, table and urowId that locate the record. Each field has a getter and a setter that
 * store the value with no check.
 */
package com.valmeto.fas.quicksearch.domain.impl;

import com.applimation.domain.impl.DomainImpl;

/**
 * One record found by a quick search: its title and content as indexed, and where it is archived.
 */
public class QuickSearchResult extends DomainImpl
{
    private static final long serialVersionUID = 1L;
    private String title;
    private String content;
    private String archiveArea;
    private String schemaName;
    private String tableName;
    /**
     * Kept as text; setUrowId stores it as given, with no parsing or format check.
     */
    private String urowId;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getArchiveArea()
    {
        return archiveArea;
    }

    public void setArchiveArea(String archiveArea)
    {
        this.archiveArea = archiveArea;
    }

    public String getSchemaName()
    {
        return schemaName;
    }

    public void setSchemaName(String schemaName)
    {
        this.schemaName = schemaName;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public String getUrowId()
    {
        return urowId;
    }

    public void setUrowId(String urowId)
    {
        this.urowId = urowId;
    }
}
