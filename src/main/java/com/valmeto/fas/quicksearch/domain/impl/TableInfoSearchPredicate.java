/*
 * Filters TableInfoBean objects for commons-collections helpers by archive folder, schema and
 * table name, each compared ignoring case. For every name the wildcard "%" may sit in the bean,
 * and for the archive folder it may also sit in the predicate itself.
 */
package com.valmeto.fas.quicksearch.domain.impl;

import org.apache.commons.collections.Predicate;

public class TableInfoSearchPredicate implements Predicate
{
    private String tableName;

    private String schemaName;

    private String archiveFolderName;

    public TableInfoSearchPredicate(String archiveFolderName, String schemaName, String tableName)
    {
        this.tableName = tableName;
        this.schemaName = schemaName;
        this.archiveFolderName = archiveFolderName;
    }

    @Override
    public boolean evaluate(Object obj)
    {
        boolean matchFound = false;
        // The cast throws ClassCastException for any object that is not a TableInfoBean.
        TableInfoBean tabBean = (TableInfoBean) obj;
        if ((tabBean.getTableName().equalsIgnoreCase(tableName) || tabBean.getTableName().equals("%"))
                && (tabBean.getSchemaName().equalsIgnoreCase(schemaName) || tabBean.getSchemaName().equals("%"))
                && (tabBean.getArchiveFolderName().equalsIgnoreCase(archiveFolderName) || tabBean.getArchiveFolderName().equals("%") || archiveFolderName.equals("%")))
        {
            matchFound = true;
        }
        return matchFound;
    }
}
