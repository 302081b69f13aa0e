package com.valmeto.fas.quicksearch.domain.impl;

import java.util.ArrayList;

/**
 * The bean to hold the structure of document in an index
 * 
 * 
 */
public class QuickSearchIndexDocument
{

    private String uid;

    private String header;

    private String tableName;

    private String schemaName;

    private String archiveFolder;

    private String applicationName;

    /**
     * Each typed value list starts empty and non-null, so the add methods work on a new document
     * without any setter call.
     */
    private ArrayList<String> dateInYYYYMMDDFieldValues = new ArrayList<String>();

    private ArrayList<String> numericFieldValues = new ArrayList<String>();

    private ArrayList<String> varcharFieldValues = new ArrayList<String>();

    private ArrayList<String> clobFieldValues = new ArrayList<String>();

    /**
     * Holds Object, though addBinaryFieldValues accepts only String. Other types reach it only
     * through setBinaryFieldValues or through the live list from the getter.
     */
    private ArrayList<Object> binaryFieldValues = new ArrayList<Object>();

    public QuickSearchIndexDocument()
    {
    }

    /**
     * @return the uid
     */
    public String getUid()
    {
        return uid;
    }

    /**
     * @param uid the uid to set
     */
    public void setUid(String uid)
    {
        this.uid = uid;
    }

    /**
     * @return the header
     */
    public String getHeader()
    {
        return header;
    }

    /**
     * @param header the header to set
     */
    public void setHeader(String header)
    {
        this.header = header;
    }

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
     * @return the archiveFolder
     */
    public String getArchiveFolder()
    {
        return archiveFolder;
    }

    /**
     * @param archiveFolder the archiveFolder to set
     */
    public void setArchiveFolder(String archiveFolder)
    {
        this.archiveFolder = archiveFolder;
    }

    /**
     * @return the applicationName
     */
    public String getApplicationName()
    {
        return applicationName;
    }

    /**
     * @param applicationName the applicationName to set
     */
    public void setApplicationName(String applicationName)
    {
        this.applicationName = applicationName;
    }

    /**
     * @return the dateInYYYYMMDDFieldValues
     */
    public ArrayList<String> getDateInYYYYMMDDFieldValues()
    {
        // This getter and the other list getters return the live list, not a copy, so changes made
        // by the caller show up in this document.
        return dateInYYYYMMDDFieldValues;
    }

    /**
     * @param dateInYYYYMMDDFieldValues the dateInYYYYMMDDFieldValues to set
     */
    public void setDateInYYYYMMDDFieldValues(ArrayList<String> dateInYYYYMMDDFieldValues)
    {
        // This setter and the other list setters replace the reference. Later add calls then
        // append to the caller's list, and a null stored here makes the matching add method throw
        // NullPointerException.
        this.dateInYYYYMMDDFieldValues = dateInYYYYMMDDFieldValues;
    }

    /**
     * @return the numericFieldValues
     */
    public ArrayList<String> getNumericFieldValues()
    {
        return numericFieldValues;
    }

    /**
     * @param numericFieldValues the numericFieldValues to set
     */
    public void setNumericFieldValues(ArrayList<String> numericFieldValues)
    {
        this.numericFieldValues = numericFieldValues;
    }

    /**
     * @return the varcharFieldValues
     */
    public ArrayList<String> getVarcharFieldValues()
    {
        return varcharFieldValues;
    }

    /**
     * @param varcharFieldValues the varcharFieldValues to set
     */
    public void setVarcharFieldValues(ArrayList<String> varcharFieldValues)
    {
        this.varcharFieldValues = varcharFieldValues;
    }

    /**
     * @return the clobFieldValues
     */
    public ArrayList<String> getClobFieldValues()
    {
        return clobFieldValues;
    }

    /**
     * @param clobFieldValues the clobFieldValues to set
     */
    public void setClobFieldValues(ArrayList<String> clobFieldValues)
    {
        this.clobFieldValues = clobFieldValues;
    }

    /**
     * @return the binaryFieldValues
     */
    public ArrayList<Object> getBinaryFieldValues()
    {
        return binaryFieldValues;
    }

    /**
     * @param binaryFieldValues the binaryFieldValues to set
     */
    public void setBinaryFieldValues(ArrayList<Object> binaryFieldValues)
    {
        this.binaryFieldValues = binaryFieldValues;
    }

    /**
     * The add methods append in call order and keep duplicates and nulls.
     */
    public void addDateInYYYYMMDDFieldValues(String dateInYYYYMMDDFieldValue)
    {
        this.dateInYYYYMMDDFieldValues.add(dateInYYYYMMDDFieldValue);
    }

    public void addNumericFieldValues(String numericFieldValue)
    {
        this.numericFieldValues.add(numericFieldValue);
    }

    public void addVarcharFieldValues(String varcharFieldValue)
    {
        this.varcharFieldValues.add(varcharFieldValue);
    }

    public void addClobFieldValues(String clobFieldValue)
    {
        this.clobFieldValues.add(clobFieldValue);
    }

    /**
     * The String is stored in the Object-typed binary list.
     */
    public void addBinaryFieldValues(String binaryFieldValue)
    {
        this.binaryFieldValues.add(binaryFieldValue);
    }

}
