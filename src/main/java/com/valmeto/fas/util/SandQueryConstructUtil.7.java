package com.valmeto.fas.util;

import com.applimation.factory.AMBeanFactory;
import com.applimation.util.StringUtil;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.ConstraintBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.loader.util.FasDataTypeMapper;
import com.valmeto.fas.search.SearchCriteriaBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandQueryConstructUtil extends QueryConstructUtil {
	private static final Log logger = LogFactory.getLog(SandQueryConstructUtil.class);
	
	List<ConstraintBean> pkfkcolumnNames=null;
	int uniqueKeyCount=0;
	int primaryKeyCount=0;
	int referenceKeyCount=0;
	SandColumnBeanConstructor sandCBConstructor;

	/* 
	 * Sand Specific
	 * Corrects the table name of the filters for indirect entities and applies the data types of the filter values.
	 * */
	public void applyStartFilters(TableBean tableBean, TableBean drivingTableBean,
			List<TableBean> entityTableList, SearchCriteriaBean searchCriteriaBean,
			boolean includeUniqueRecordColumn, boolean includeJoinWithJobId, boolean isRestoreFlow,
			boolean refTable, Map<String, Integer> ids){
		boolean isexportAll =false;
		boolean istechView = false;
		boolean fromSearch =false;
		
		if(ids.get("exportAll")!=null && ids.get("exportAll")==1){
			isexportAll=true;
		}
		if(ids.get("techView")!=null && ids.get("techView")==1){
			istechView=true;
		}
		if(ids.get("fromSearch")!=null && ids.get("fromSearch")==1){
			fromSearch=true;
		}
		
		//if this is techviewQ, change the table name for non-driving table jobId if the WHERE filter is for jobid column
		ILMMetadataDAO ilmMetadataDAO=(ILMMetadataDAO)AMBeanFactory.get("ILMMetadataDAO");
		SearchCriteriaBean.Criteria c;
		if(istechView) {
			for (Iterator iterator = searchCriteriaBean.getCriteriaList().iterator(); iterator.hasNext();) {
				c = (SearchCriteriaBean.Criteria) iterator.next();
				if( c.getColumnName().toLowerCase().contains("applimation_job_id") ) {
					
					if ( ! ilmMetadataDAO.isRetirementJob(c.getValue().toString() )) {
						c.setTableName(tableBean.getName());
					} else {
						c.setRemove(true);
					}
					break;
				}
			}
		}
		List<String> RefColumns = new ArrayList<String>(); 
		if(searchCriteriaBean != null ){
			List<SearchCriteriaBean.Criteria> cl = searchCriteriaBean.getCriteriaList();
			String parentTable ="";
			if(cl != null ) {
				for(SearchCriteriaBean.Criteria c1: cl) {
					parentTable = c1.getTableName();
					filterCriteriaList(c1);
					/*getting pk,uk,fk constraint columns*/
					pkfkcolumnNames = ilmMetadataDAO.getPkFkConstraintsforaTable(ids
							.get("entityId"), tableBean);
					for(ConstraintBean constrBean : pkfkcolumnNames){
						if(constrBean.getType().equalsIgnoreCase("R"))
							referenceKeyCount++;
						else if(constrBean.getType().equalsIgnoreCase("U"))
							uniqueKeyCount++;
						else if(constrBean.getType().equalsIgnoreCase("P"))
							primaryKeyCount++;
					}
					if(c1.getColumnName().equalsIgnoreCase("urowid()")){
						continue;
					}
					
					//strip the leading numeric prefix from the column name
					String colname = c1.getColumnName();
					Pattern p = Pattern.compile("^(\\d+_.*)");
					Matcher m = p.matcher(colname);
					if(m.matches()){
						String[] colnameSplit = colname.split("_");
						colname = "";
						for(int i = 1; i < colnameSplit.length; i++){
							if("".equals(colnameSplit[i]))
								colname+="_";
							
							colname+= colnameSplit[i];
							if(i != (colnameSplit.length-1))
								colname+= "_";			
						}//end for
						c1.setColumnName(colname);
					}//end if
					
					//column mapping between the child and the parent table
					List<Map<String, String>> concatList2 = null;
					if(refTable){
						logger.info("entity table list "+entityTableList);
						Set<TableBean> allChildForRefTable = getChildTableSet(tableBean,entityTableList);
						logger.info("child tables are "+allChildForRefTable);
						for(TableBean eachChildofRef :allChildForRefTable ){
							logger.info("child table extracted is "+ eachChildofRef);
							logger.info("parenttb : "+tableBean.getName()+ " id "+drivingTableBean.getId() );
							concatList2 = ilmMetadataDAO.getRefColumnMapForChildAndParent(eachChildofRef,tableBean.getName());
						}
					}else{
						logger.info("tablename : "+ tableBean.getName() +" id is " +tableBean.getId() + " parenttablename "+parentTable);
						if(!isexportAll && !tableBean.getName().equalsIgnoreCase(drivingTableBean.getName())&&
								ilmMetadataDAO.getRefColumnMapForChildAndParent(tableBean, parentTable).size()> 0){
								concatList2 = ilmMetadataDAO.getRefColumnMapForChildAndParent(tableBean, parentTable);
						}
					}	
					
					//For each Column that is equal to concat () - get the original columns and apply filter 
					String[] parenttcolumns2 = null;
					String[] childTableColumns2 = null;
					
					if(concatList2!=null && concatList2.size()>0){
						for(Map<String, String> concatl :concatList2){
							Set<String> keys1 =concatl.keySet();
							for (String keysare : keys1) {
								logger.info("keys are " + keysare);
							}
						}

						for(Map<String, String> clist: concatList2){
								Set<String> keys = clist.keySet();
								childTableColumns2 = null;
								parenttcolumns2= null;
									if(keys.size()==1){
												for (String key : keys) {
													if(refTable==true){		
														if(clist.get(key).contains("@##@")){
															parenttcolumns2 = clist.get(key).split("@##@");
														}
														else if(clist.get(key).contains("#")){
															parenttcolumns2 = clist.get(key).split("#");
														}
														if(key.contains("@##@")){
															childTableColumns2= key.split("@##@");
														}
														else if(key.contains("#")){
															childTableColumns2= key.split("#");
														}
													}else{
														if(key.contains("@##@")){
															parenttcolumns2= key.split("@##@");
														} else if(key.contains("#")){
															parenttcolumns2= key.split("#");
														}
														if(clist.get(key).contains("@##@")){
															childTableColumns2= clist.get(key).split("@##@");
														} else if (clist.get(key).contains("#")) {
															childTableColumns2= clist.get(key).split("#");
														}
													}													
													for(int indx=0;indx<childTableColumns2.length;indx=indx+2){
														logger.info("c.getcolumnname is "+c1.getColumnName()+" parentTableColumns["+indx+"] : " + parenttcolumns2[indx]+" ChildCol :" + childTableColumns2[indx]);
														if(c1.getColumnName().trim().equalsIgnoreCase(parenttcolumns2[indx].trim())
																&& !c1.getTableName().equalsIgnoreCase(tableBean.getName()))
																	 {
															c1.setColumnName(childTableColumns2[indx]);
														   RefColumns.add(c1.getColumnName());
														   if(refTable){
															   c1.setTableName(tableBean.getName());
														  }
														   if(concatList2!=null 
																 && !tableBean.getName().equalsIgnoreCase(drivingTableBean.getName())){
																c1.setTableName(tableBean.getName());
															}
														}
													}
											}
									   }
								}
						}
						
					logger.debug("c.getColumnType()="+c1.getColumnType()+" :: c.getColumnName()="+c1.getColumnName());
					//Filtering out for table/driving table - for e.g there will be a child that matches driving table columns that are not related, 
					//but still retained in the select query.
					if(c1.getColumnType().equalsIgnoreCase("findit") && !c1.getColumnName().contains("urowid(")){
						String criteriaTableName = c1.getTableName();
						String currentTableName = tableBean.getName();
						if(concatList2 != null && !RefColumns.contains(c1.getColumnName()) && criteriaTableName.equalsIgnoreCase(currentTableName)){
							if( c1.getColumnName().equalsIgnoreCase("APPLIMATION_JOB_ID")) {
								if ( ilmMetadataDAO.isRetirementJob(c1.getValue().toString() ) ) {
									c1.setRemove(true);
								}
							} else {
								c1.setRemove(true);
							}
						}
					}
					
					//Basic Search For TechView
					if(istechView && !c1.getTableName().trim().equalsIgnoreCase(tableBean.getName().trim())){
						c1.setRemove(true);
					}
				}//SearchCriteria For
			}
			logger.info("refcolumns "+RefColumns);
			//search for data types after filtering criteria list based on the datatype of fields
			List<FasDataTypeMapper> fasDataTypeMapperList = null;
			Map<String,String> mapOfTypes = new HashMap<>();
			logger.info("fromSearch "+fromSearch);
			if(!fromSearch){
				fasDataTypeMapperList = ilmMetadataDAO
					.getFASDataTypeMap("0", "0", "0");
			
			
			for(FasDataTypeMapper mapper : fasDataTypeMapperList){
				mapOfTypes.put(mapper.getSourceDataType().toUpperCase(),mapper
						.getFasDataTypeCategory().toUpperCase());
			}}
			
			List<SearchCriteriaBean.Criteria> cListFinal = searchCriteriaBean.getCriteriaList();
			int count=0;
			for (SearchCriteriaBean.Criteria cFinal : cListFinal) {
				boolean typeApplied = false;
				if(sandCBConstructor == null ) {
					if ((cFinal.getColumnType().equalsIgnoreCase("findit") 
							|| cFinal.getColumnType().equalsIgnoreCase("findit---removeforsand") )
							&& !(cFinal.getOperator().contains("NULL")) && !cFinal.getColumnName().contains(
									"ilm_metafield")) {
							String tbName = cFinal.getTableName();
							List<ColumnBean> cbforT = null;
							if(refTable && tableBean.getName().equalsIgnoreCase(tbName)){
								cbforT = tableBean.getColumnList();
								
							}else{
								for(TableBean tb: entityTableList){
									if(tb.getName().equalsIgnoreCase(tbName)){
										cbforT = tb.getColumnList();
										break;
									}
								}
							}
							if(cbforT !=null ){
							for(ColumnBean cb: cbforT) {
								String colName = cFinal.getColumnName();
								if(colName.startsWith("\"") && colName.endsWith("\"")){
									colName = colName.substring(1,colName.length()-1);
								}
								if(cb.getColumnName().equalsIgnoreCase(colName)){
									if(mapOfTypes.get(cb.getColumnType().toUpperCase()).equalsIgnoreCase("STRING")){
										
										cFinal.setColumnType("VARCHAR");
										if ("".equalsIgnoreCase((String)cFinal.getValue())) {
											cFinal.setValue("''");
										} else {
											if (!((String)cFinal.getValue()).startsWith("'")) {
												cFinal.setValue("'" + cFinal.getValue());
											}
											if (!((String)cFinal.getValue()).endsWith("'")) {
												cFinal.setValue(cFinal.getValue()
														+ "'");
											}
										}
										typeApplied = true;
									}else if(mapOfTypes.get(cb.getColumnType().toUpperCase()).equalsIgnoreCase("NUMBER")){
										
										String value = (String)cFinal.getValue();
										if(value.contains("'")){
											value = value.replace("'", "");
											logger.info("value replacedd");
											cFinal.setValue(value);
										}
										typeApplied = true;
									}else if(mapOfTypes.get(cb.getColumnType().toUpperCase()).contains("TIMESTAMP")){
										typeApplied = true;
										cFinal.setColumnType("TIMESTAMP");
									}
								}
							}}
					 } else {
						continue;
					 }
				}else {
					if(!(cFinal.getOperator().contains("NULL")) && !cFinal.getColumnName().contains("ilm_metafield")) {
						List<ColumnBean> colBeanList = sandCBConstructor.getUpdatedColumnBean(tableBean.getColumnList(), tableBean);
						for(ColumnBean colBean : colBeanList) {
							if(cFinal.getColumnName().equalsIgnoreCase(colBean.getColumnName())) {
								cFinal.setColumnType(colBean.getColumnType());
								
								//for char and varchar types.
								if (cFinal.getColumnType().equalsIgnoreCase("VARCHAR") || cFinal.getColumnType().equalsIgnoreCase("CHAR")) {
									if ("".equalsIgnoreCase((String)cFinal.getValue())) {
										cFinal.setValue("''");
									} else {
										if (!((String)cFinal.getValue()).startsWith("'")) {
											cFinal.setValue("'" + cFinal.getValue());
										}
										if (!((String)cFinal.getValue()).endsWith("'")) {
											cFinal.setValue(cFinal.getValue()
													+ "'");
										}
									}
								}
								
								//for data types where quotes need to be removed
								if (cFinal.getColumnType().equalsIgnoreCase("DECIMAL") || cFinal.getColumnType().equalsIgnoreCase("INTEGER")
										|| cFinal.getColumnType().equalsIgnoreCase("FLOAT") || cFinal.getColumnType().equalsIgnoreCase("REAL")
										|| cFinal.getColumnType().equalsIgnoreCase("SMALLINT") || cFinal.getColumnType().equalsIgnoreCase("DOUBLE PRECISION")	) {

									String value = (String)cFinal.getValue();
									if(value.contains("'")){
										value = value.replace("'", "");
										logger.info("[applyStartFilters] REMOVING QUOTES FOR " + cFinal.getColumnType());
										cFinal.setValue(value);
									}
									
								}
								typeApplied = true;
							}
						}
					} else {
						continue;
					}
				}
				if(!typeApplied) {
					if("findit".equalsIgnoreCase(
							cFinal.getColumnType())){
						if("APPLIMATION_JOB_ID".equalsIgnoreCase(
								cFinal.getColumnName())){
							cFinal.setColumnType("INTEGER");
						}
						else
							cFinal.setColumnType("INFA_CONSTANT");
					}
					else			
						cFinal.setColumnType("VARCHAR");
					
					if(!"APPLIMATION_JOB_ID".equalsIgnoreCase(
							cFinal.getColumnName())){
						if ("".equalsIgnoreCase((String)cFinal.getValue())) {
							cFinal.setValue("''");
						} else {
							if (!((String)cFinal.getValue()).startsWith("'")) {
								cFinal.setValue("'" + cFinal.getValue());
							}
							if (!((String)cFinal.getValue()).endsWith("'")) {
								cFinal.setValue(cFinal.getValue()
										+ "'");
							}
						}
					}
				} else {
					if(istechView && isTimeStampVariant(cFinal.getColumnType()) ){
						cFinal.setColumnType("VARCHAR");
						cFinal.setValue(castToTimeStamp((String)cFinal.getValue()));
						logger.info(" In for date or time or timestamp ");
					}
				}
				if ("".equalsIgnoreCase((String)cFinal.getValue())) {
					cFinal.setOperator("IS");
					cFinal.setValue("NULL");
					cFinal.setColumnType("DECIMAL");
				}
				if(ids.containsKey("childTable") && ids.get("childTable")==1){
					if(count+1 < cListFinal.size()){
						if(cListFinal.get(count+1).getColumnName().equals(cFinal.getColumnName())){
							logger.info("**Warning** - ignoring adding OR condition");
						}
					}
				}
				count++;
			}
		}
	}
	
	/*Appends the job id column and the PK,FK,UK constraint columns to the select clause
	 * and adds the constraint columns to the column list of the table.
	 */
	public String applyEndFilters(String selectQuery, TableBean table, int repId){
		Map<String,ColumnBean> columnBeanMap = new HashMap<String,ColumnBean>();
		for(ColumnBean cb: table.getColumnList()){
			columnBeanMap.put(cb.getColumnName(), cb);
		}
		String[] selectQuerySplit  = selectQuery.split(" FROM ");
		boolean usenewq  = false;
		String newSelectQuery ="";
		if(selectQuerySplit.length >= 2){ 
			usenewq = true; 
			
			String jobrktraqueryappendforalltable = " , \"APPLIMATION_JOB_ID\" \"INFA_RK_0_APPLIMATION_JOB_ID\" ";
			
			selectQuerySplit[0]+= jobrktraqueryappendforalltable;
			selectQuerySplit[0]+= jobrktraqueryappendforalltable.replace("RK", "PK");
			
			if(pkfkcolumnNames != null){
			for(ConstraintBean pkfk: pkfkcolumnNames ){
				String name = ((ConstraintBean.ConstraintColumn) pkfk.getConstraintColumnList().get(0)).getColumnName();
				ConstraintBean.ConstraintColumn ccol = (ConstraintBean.ConstraintColumn) pkfk.getConstraintColumnList().get(0);
				String type = pkfk.getType();
				if(type.equalsIgnoreCase("R")){
					type = "INFA_RK_"+referenceKeyCount+"_"+name;
					referenceKeyCount--;
				}
				else if(type.equalsIgnoreCase("P")){
					type ="INFA_PK_"+primaryKeyCount+"_"+name;
					primaryKeyCount--;
				}
				else  if(type.equalsIgnoreCase("U")){
					type ="INFA_UK_"+uniqueKeyCount+"_"+name;
					uniqueKeyCount--;
				}
				
				//constant columns are selected as literals
				if(ccol.isConstant()){
					selectQuerySplit[0]+=" , '"+ name 
							+"' \"" + type
							+"\"";
				} else {
					selectQuerySplit[0]+=" , \""+name 
						+"\" \"" + type
						+"\" ";
					
					//Add this PK/FK(jobrk..) Column to Table list as well.
					//Important: set the name to the type/datatype of it as its an additional column
					ColumnBean newcolbean = null;
					try{newcolbean = columnBeanMap.get(name).clone();
					}catch(CloneNotSupportedException cns){
						newcolbean = table.getUniqueRecordColumnBean();
					}catch(NullPointerException nep){
						newcolbean = table.getUniqueRecordColumnBean();
					}
					
					newcolbean.setColumnName(type);
					List<ColumnBean> newcblist = table.getColumnList();
					newcblist.add(newcolbean);
					table.setColumnList(newcblist);
				}
			}
			}

			for(int indx=1; indx<=selectQuerySplit.length; indx++){
				String selectQ = selectQuerySplit[indx-1];
				newSelectQuery += selectQ ;
				
				if(indx<selectQuerySplit.length){
					newSelectQuery +=" FROM "; //add the FROM each itr as the existing string struct
				}
			}
		}
		selectQuery = (usenewq) ? newSelectQuery : selectQuery;
		return selectQuery;
	}
	
	
	private void filterCriteriaList(SearchCriteriaBean.Criteria criteria){
		String columnname = criteria.getColumnName();
		String[] colnameArray =null;
		String colname;
		while(columnname.contains(".")){
			colnameArray = (columnname).split("\\.");
			criteria.setColumnName(colnameArray[colnameArray.length-1]);
			colname = criteria.getColumnName();
			if(colname.contains(")")||colname.contains("(")){
				colname = colname.replace(")", "");
				colname = colname.replace("(", "");
			}
			criteria.setColumnName(colname);
			columnname = criteria.getColumnName();
		}
	}
	
	public String getExpiryRecordsCountQuery(String table, String schemaName, 
			String policyDetailsText,String jobId) {
		
		StringBuffer query = new StringBuffer();
		query.append(" SELECT " + " COUNT(*) " +  " FROM " + " ");
		query.append(StringUtil.surroundWith(schemaName,"\"") + ".");
		query.append(StringUtil.surroundWith(table,"\""));
		query.append("  WHERE " + " DATE ( ilm_expiry_date ) " + " < TODAY() AND LHCases(',') IS NULL ");
		query.append(" AND " + "ilm_metafield10 ");
		if(jobId !=null){
			query.append("IS NULL AND APPLIMATION_JOB_ID"+"  = "+jobId);
		} else {
			query.append(" LIKE " + " '["+policyDetailsText+"]"+"'");
		}
		return (query.toString().trim());
	}
	
}
