/*
 * Holds the archive folder, schema and table names of one table, plus a map from integer keys to
 * strings, and compares beans by those three names. Each name is compared ignoring case, and a
 * name of "%" in the bean passed to equals matches any value. This lets a bean holding "%" act as
 * a pattern when another bean is compared against it.
 */
package com.valmeto.fas.quicksearch.domain.impl;

import java.util.HashMap;
import java.util.Map;

public class TableInfoBean
{
    private String tableName;

    private String schemaName;

    private String archiveFolderName;

    private Map<Integer, String> entityMap = new HashMap<Integer, String>();

    /**
     * @return the tableName
     */
    public String getTableName()
    {
        return tableName;
    }

    /**
     * @param tableName the tableName to set
     */
    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    /**
     * @return the schemaName
     */
    public String getSchemaName()
    {
        return schemaName;
    }

    /**
     * @param schemaName the schemaName to set
     */
    public void setSchemaName(String schemaName)
    {
        this.schemaName = schemaName;
    }

    /**
     * @return the archiveFolderName
     */
    public String getArchiveFolderName()
    {
        return archiveFolderName;
    }

    /**
     * @param archiveFolderName the archiveFolderName to set
     */
    public void setArchiveFolderName(String archiveFolderName)
    {
        this.archiveFolderName = archiveFolderName;
    }

    /**
     * @return the entityMap
     */
    public Map<Integer, String> getEntityMap()
    {
        return entityMap;
    }

    /**
     * @param entityMap the entityMap to set
     */
    public void setEntityMap(Map<Integer, String> entityMap)
    {
        this.entityMap = entityMap;
    }

    /**
     * Matches only when all three names agree ignoring case. Only b's fields are read as "%"
     * wildcards, so a.equals(b) and b.equals(a) can differ: a bean whose table is "ORDERS" equals
     * one whose table is "%", but not the other way round. All three of b's names must be
     * non-null, or the call throws NullPointerException.
     */
    public boolean equals(TableInfoBean b)
    {
        boolean isEquals = (b.getArchiveFolderName().equalsIgnoreCase(this.archiveFolderName) || 
                b.getArchiveFolderName().equals("%"))
                && (b.getSchemaName().equalsIgnoreCase(this.schemaName) || b.getSchemaName().equals("%"))
                && (b.getTableName().equalsIgnoreCase(this.tableName) || b.getTableName().equals("%"));
        return isEquals;
    }

    @Override
    public boolean equals(Object o)
    {
        // Null and objects of any other type never match; otherwise the typed overload above
        // decides.
        if (o instanceof TableInfoBean)
        {
            return this.equals((TableInfoBean) o);
        }
        return false;
    }
}
