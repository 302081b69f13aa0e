package com.valmeto.fas.dao;

import com.applimation.domain.impl.DataRepositoryDefBean;
import com.valmeto.fas.domain.TableBean;

import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Properties;

/**
 * Writes table data either from one table's ResultSet or for several tables of a repository, in
 * one of the EXPORT_TYPE formats.
 */
public interface ExportDataDAO {

	public static final String BEAN_NAME = "exportDataDAO";
	
	/**
	 * Allowed exportType values. Pass these constants rather than literals: the delimited-text
	 * value has a space and is mixed case, unlike the other three.
	 */
	public static final String EXPORT_TYPE_PDF = "PDF";
	public static final String EXPORT_TYPE_CSV = "CSV";
	public static final String EXPORT_TYPE_XML = "XML";
	public static final String EXPORT_TYPE_DELIMETED_TEXT = "Delimited Text";
	
	/**
	 * Export table data
	 * @param table
	 * @param rs
	 * @param exportType
	 * @param props
	 * @return
	 */
	public boolean export(TableBean table, ResultSet rs, int numberOfRows, OutputStream os, String exportType, Properties props, int rowNumber) throws Exception;
	
	/**
	 * Export Multiple table data
	 * @param dataRepositoryDef
	 * @param tables
	 * @param os
	 * @param props
	 * @return
	 * @throws Exception
	 */
	public boolean export(DataRepositoryDefBean dataRepositoryDef, Map<TableBean, String> tables, OutputStream os, Properties props) throws Exception;
}
