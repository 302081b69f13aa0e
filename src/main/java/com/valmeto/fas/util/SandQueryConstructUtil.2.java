package com.valmeto.fas.util;

import com.applimation.factory.AMBeanFactory;
import com.applimation.util.DateUtil;
import com.applimation.util.StringUtil;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.ConstraintBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.loader.util.FasDataTypeMapper;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.search.SearchCriteriaBean.Criteria;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandQueryConstructUtil extends QueryConstructUtil {

	private static final Log logger = LogFactory.getLog(SandQueryConstructUtil.class);

	/**
	 * Builds the WHERE clause of a reference table by matching its key columns
	 * against the child tables that refer to it.
	 *
	 * @return String - complete where clause
	 */
	private String buildWhereClauseForRefTables(TableBean tableBean, SearchCriteriaBean searchCriteriaBean, List<TableBean> entityTableList, List<TableBean> listOfRefTables) throws Exception {
		StringBuffer searchCriteria = new StringBuffer();
		searchCriteria.append(" WHERE ");
		ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");

		Iterator<Criteria> criteriaIterator = searchCriteriaBean.getCriteriaList().iterator();
		Criteria criteria = null;
		List<Map<String, String>> concatList = null;
		boolean first = true;
		boolean first1 = true;
		tableBean.getColumnList();
		List<FasDataTypeMapper> fasDataTypeMapperList = ilmMetadataDAO.getFASDataTypeMap("0", "0", "0");
		Map<String, String> mapOfTypes=new HashMap<String, String>();
		for (FasDataTypeMapper mapper : fasDataTypeMapperList) {
			mapOfTypes.put(mapper.getSourceDataType().toUpperCase(), mapper.getFasDataTypeCategory().toUpperCase());
		}
		if (criteriaIterator.hasNext()) {
			searchCriteria.append(" ( ");
			Criteria oldCriteria = null;
			while (criteriaIterator.hasNext()) {
				criteria = (Criteria) criteriaIterator.next();
				if (criteria.getRemove())
					continue;
				if (oldCriteria != null && !oldCriteria.getRemove()) {
					searchCriteria.append(" " + oldCriteria.getCondition() + " ");
				}
				if (criteria != null) {
					Set<TableBean> allChildForRefTable = getChildTableSet(tableBean, entityTableList);
					logger.info("child tables for reftable " + tableBean	+ "in entity are " + allChildForRefTable);
					if (allChildForRefTable == null	|| allChildForRefTable.size() == 0) {
						allChildForRefTable = getChildTableSet(tableBean, listOfRefTables);
						logger.info("child tables for reftable " + tableBean	+ "outside entity are " + allChildForRefTable);
					}
					for (TableBean eachChildofRef : allChildForRefTable) {
						String childTableColumns[] = null;
						String refParentTableColumns[] =null;
						if (!entityTableList.contains(eachChildofRef) && !listOfRefTables.contains(eachChildofRef)) {
							continue;
						}
						if (first) {
							first = false;
						} else {
							searchCriteria.append(" OR ");
						}
						searchCriteria.append(" ( ");
						logger
								.info("child table extracted is " + eachChildofRef);
						concatList = (List<Map<String, String>>) ilmMetadataDAO
								.getRefColumnMapForChildAndParent(
										eachChildofRef, tableBean.getName());
						first1 = true;
						for (Map<String, String> cList : concatList) {
							if (first1) {
								first1 = false;
							} else {
								searchCriteria.append(" OR ");
							}
							Set<String> keys = cList.keySet();
							if (keys.size() == 1) {
								for (String key : keys) {
									String splitter="";
									if(cList.get(key).contains("@##@")) {
										splitter = "@##@";
									} else if(cList.get(key).contains("#")) {
										splitter = "#";
									} else {
										throw new RuntimeException("The delimiter for the R_CONS_COL column is not valid.");
									}
									refParentTableColumns = key.split(splitter);
									childTableColumns = cList.get(key).split(splitter);
									for (int index = 0; index < refParentTableColumns.length; index = index + 2) {
										if (index == 0)
											searchCriteria.append(" ( ");
										if (index != 0)
											searchCriteria.append(" , ");
										String colTxt = "\"" + refParentTableColumns[index] + "\"";
										// If datatype mismatch between
										// columns of ref table and
										// child table, generate as CHAR(column)
										// for both tables.
										String parentType = getDataType(tableBean
														.getColumnList(),
												refParentTableColumns[index],
												mapOfTypes);
										String childType = getDataType(eachChildofRef
														.getColumnList(),
												childTableColumns[index],
												mapOfTypes);
										// if datatype of key columns do not
										// match, then use CHAR conversion
										// on column name.
										if (!parentType
												.equalsIgnoreCase(childType)) {
											colTxt = "CHAR("
													+ refParentTableColumns[index]
													+ ")";
										}
										searchCriteria.append(" " + colTxt	+ " ");

										if (index + 2 >= refParentTableColumns.length) {
											searchCriteria.append(" ) ");
										}
									}
									searchCriteria.append(" IN  (  SELECT ");
									for (int index = 0; index < childTableColumns.length; index = index + 2) {
										if (index != 0)
											searchCriteria.append(" , ");
										String colTxt = "\"" + childTableColumns[index] + "\"";
										// If datatype mismatch between
										// columns of ref table and
										// child table, generate as
										// CHAR(column) for
										// both tables.
										String parentType = getDataType(tableBean
														.getColumnList(),
												refParentTableColumns[index],
												mapOfTypes);
										String childType = getDataType(eachChildofRef
														.getColumnList(),
												childTableColumns[index],
												mapOfTypes);
										// if datatype of key columns
										// do not match, then use CHAR
										// conversion on column name.
										if (!parentType.equalsIgnoreCase(childType)) {
											colTxt = "CHAR(" + childTableColumns[index] + ")";
										}
										searchCriteria.append(" " + colTxt + " ");

									}
									searchCriteria.append(buildFromClause(eachChildofRef));
									if(eachChildofRef.isReferenceTable())
										searchCriteria.append(buildWhereClauseForRefTables(eachChildofRef, searchCriteriaBean, entityTableList, listOfRefTables));
									else
										searchCriteria.append(buildWhereClause(eachChildofRef, searchCriteriaBean, entityTableList));
									searchCriteria.append(" ) ");
								}
							}
						}
						searchCriteria.append(" ) ");
					}
					oldCriteria = criteria;
				}
			}
			searchCriteria.append(" ) ");
		}
		logger.info("Where clause for ref Table " + searchCriteria.toString());
		return searchCriteria.toString();
	}

	private String getDataType(List<ColumnBean> colList,String colName,Map<String, String> mapOfTypes) {
		String finalDataType=null;
		for (ColumnBean cb : colList) {
			if(cb.getColumnName().equalsIgnoreCase(colName)){
				finalDataType = mapOfTypes.get(cb.getColumnType().toUpperCase());
				break;
			}
		}
		return finalDataType;
	}
	/**
	 * Appends the condition for one search criterion to searchCriteria.
	 */
	private void buildCriteria(TableBean tableBean, List<TableBean> entityTableList, StringBuffer searchCriteria, Criteria criteria) throws Exception {
		if (criteria.getLeftParanthesis() != null) {
			searchCriteria.append(criteria.getLeftParanthesis() + " ");
		}
		logger.info("table bean " + tableBean.getName());
		if (criteria.getTableName().equals(tableBean.getName())) {
			if(criteria.getColumnName().equals("urowid()")){
				searchCriteria.append("urowid('\""+criteria.getTableName()+"\"') "+criteria.getOperator()+" ");
				String ctrValue=""+criteria.getValue();
				if (criteria.getOperator().trim().equalsIgnoreCase("IN")) {
					if (!(ctrValue.trim().startsWith("(") && ctrValue.trim().endsWith(")"))) {
						ctrValue="(" + ctrValue + ")" ;
					}
				} 
				searchCriteria.append(ctrValue);
			} else {
			if (criteria.getValue() != null && !criteria.getValue().equals("")) {
				// For Unique/objectID columns using LIKE operator, we need to
				// use CHAR conversion
				if (criteria.getColumnType() != null && ColumnBean.getNumberFormatColumnTypeList().contains(criteria.getColumnType().toUpperCase())) {
					if (criteria.getOperator().equals("LIKE") || criteria.getOperator().equals("NOT LIKE")) {
						searchCriteria.append("CHAR ( "+ StringUtil.surroundWith(criteria.getTableName(),"\"")+ "."+ StringUtil.surroundWith(criteria.getColumnName(),"\"")+ " ) "+ criteria.getOperator()+ " " + criteria.getValue() + " ");
					} else {
						if (criteria.getOperator().equals("IN") || criteria.getOperator().equals("NOT IN"))
							searchCriteria.append(StringUtil.surroundWith(criteria.getTableName(), "\"")
									+ "."
									+ StringUtil.surroundWith(criteria
											.getColumnName(), "\"")
									+ " "
									+ criteria.getOperator()
									+ " ("
									+ (criteria.getValue().toString()
											.replaceAll("'", "")) + ") ");
						else

							searchCriteria.append(StringUtil.surroundWith(criteria.getTableName(), "\"") + "."
								+ StringUtil.surroundWith(criteria.getColumnName(), "\"") + criteria.getOperator()
								+ " " + (criteria.getValue().toString().replaceAll("'", "")) + " ");
					}
				} 
				else if (criteria.getColumnType() != null && ColumnBean.getDateFormatColumnTypeList().contains(criteria.getColumnType().toUpperCase())) {
					// For date columns, we must use the CHAR conversion with
					// the default or user-defined search format.
					String defaultSearchDateFormat = "";
					try{
						defaultSearchDateFormat = DateUtil.getDefaultSearchDateFormat();
					}catch(Exception e){
						throw new RuntimeException("Cannot retrieve the default search format.",e);
					}
					if(criteria.getOperator().equals("IN") || criteria.getOperator().equals("NOT IN")){ 
						searchCriteria.append("CHAR(" + StringUtil.surroundWith(criteria.getTableName(), "\"") + "."
								+ StringUtil.surroundWith(criteria.getColumnName(), "\"") + ", '" + defaultSearchDateFormat + "') " 
								+ criteria.getOperator() + " " + "("+ criteria.getValue() + ") "); 
					} else if(criteria.getOperator().equals(">") || criteria.getOperator().equals(">=") || criteria.getOperator().equals("<") || criteria.getOperator().equals("<=")){
							searchCriteria.append("DATE(" + StringUtil.surroundWith(criteria.getTableName(), "\"") + "."
							+ StringUtil.surroundWith(criteria.getColumnName(), "\"") + ") " 
							+ criteria.getOperator() + " " + criteria.getValue() + " "); 
					}else {
							searchCriteria.append("CHAR(" + StringUtil.surroundWith(criteria.getTableName(), "\"") + "."
									+ StringUtil.surroundWith(criteria.getColumnName(), "\"") + ", '" + defaultSearchDateFormat + "') " 
									+ criteria.getOperator() + " " + criteria.getValue() + " "); 
						}
					
			    }
				else if (criteria.getColumnName().startsWith("(CHAR(")  && pickTable(criteria.getTableName(),entityTableList).getUniqueRecordColumnBean().getColumnName().equals(criteria.getColumnName())) { 
					searchCriteria.append(criteria.getColumnName() + " " + criteria.getOperator() + " ( " + criteria.getValue()+ " )");																									 
				}else if(criteria.getColumnName().startsWith("LHCases(':')") && criteria.getOperator().equals("LIKE")){
					searchCriteria.append(" HasLHCase('"+((String)criteria.getValue()).split("%")[1]+"') = 1 ");
				}
				else if (criteria.getOperator().equals("IN")
						|| criteria.getOperator().equals("NOT IN")) {
					if (criteria.getCaseInsensitive() != null
							&& criteria.getCaseInsensitive().equalsIgnoreCase(
									"true")) {
						if ("INFA_CONSTANT".equalsIgnoreCase(criteria
								.getColumnType()))
							searchCriteria.append("UPPER("
									+ StringUtil.surroundWith(criteria
											.getColumnName(), "'") + ") "
									+ criteria.getOperator() + " ("
									+ ((String) criteria.getValue())
											.toUpperCase() + ") ");
						else
							searchCriteria.append("UPPER("
									+ StringUtil.surroundWith(criteria
											.getTableName(), "\"")
									+ "."
									+ StringUtil.surroundWith(criteria
											.getColumnName(), "\"") + ") "
									+ criteria.getOperator() + " ("
									+ ((String) criteria.getValue())
											.toUpperCase() + ") ");
					} else {
						if ("INFA_CONSTANT".equalsIgnoreCase(criteria
								.getColumnType()))
							searchCriteria.append(StringUtil.surroundWith(
									criteria.getColumnName(), "'")
									+ " "
									+ criteria.getOperator()
									+ " ("
									+ criteria.getValue() + ") ");
						else
							searchCriteria.append(StringUtil.surroundWith(
									criteria.getTableName(), "\"")
									+ "."
									+ StringUtil.surroundWith(criteria
											.getColumnName(), "\"")
									+ " "
									+ criteria.getOperator()
									+ " ("
									+ criteria.getValue() + ") ");
					}

				} else {
					if (criteria.getCaseInsensitive() != null
							&& criteria.getCaseInsensitive().equalsIgnoreCase(
									"true")) {
						if ("INFA_CONSTANT".equalsIgnoreCase(criteria
								.getColumnType()))
							searchCriteria.append("UPPER("
									+ StringUtil.surroundWith(criteria
											.getColumnName(), "'") + ") "
									+ criteria.getOperator() + " "
									+ ((String) criteria.getValue())
											.toUpperCase());
						else
							searchCriteria.append("UPPER("
									+ StringUtil.surroundWith(criteria
											.getTableName(), "\"")
									+ "."
									+ StringUtil.surroundWith(criteria
											.getColumnName(), "\"") + ") "
									+ criteria.getOperator() + " "
									+ ((String) criteria.getValue())
											.toUpperCase());
					} else {
						if ("INFA_CONSTANT".equalsIgnoreCase(criteria
								.getColumnType()))
							searchCriteria.append(StringUtil.surroundWith(
									criteria.getColumnName(), "'")
									+ " "
									+ criteria.getOperator()
									+ " "
									+ criteria.getValue() + " ");
						else
							searchCriteria.append(StringUtil.surroundWith(
									criteria.getTableName(), "\"")
									+ "."
									+ StringUtil.surroundWith(criteria
											.getColumnName(), "\"")
									+ " " + criteria.getOperator() + " "
									+ criteria.getValue() + " ");
					}
				}
				
			} else {
				searchCriteria.append(StringUtil.surroundWith(criteria.getTableName(),"\"") + "." + StringUtil.surroundWith(criteria.getColumnName(),"\"") + " " + criteria.getOperator() + " ");
			}}
		} else {
			searchCriteria.append(" ( ");
			// check if its n:m relation ship or one to many
			boolean isSelectQueryForChildTable = isSelectQueryForChildTable(pickTable(criteria.getTableName(), entityTableList), tableBean, entityTableList);
			Set<TableBean> joinTableSet = null;
			Map<TableBean, List<List<ConstraintBean>>> joinTableConstraintMap = null;
			joinTableSet = getJoinTableSet(pickTable(criteria.getTableName(), entityTableList), tableBean, entityTableList, new HashSet<TableBean>());
			logger.info("joinTableSet=" + joinTableSet+ "::isSelectQueryForChildTable="+ isSelectQueryForChildTable);
			joinTableSet.add(tableBean);
			joinTableConstraintMap = getJoinTableConstraintMap(joinTableSet);
			StringBuffer sb = new StringBuffer(buildJoinTableSubQuery(tableBean, criteria, entityTableList, joinTableConstraintMap, isSelectQueryForChildTable));
			String sbs=sb.toString();
			if(sbs.trim().startsWith("OR")) {
				sbs=sb.substring(sbs.indexOf("OR")+2);
			}
			searchCriteria.append(sbs);
			searchCriteria.append(" ) ");
		}
		if (criteria.getRightParanthesis() != null) {
			searchCriteria.append(criteria.getRightParanthesis() + " ");
		}
	}

}
