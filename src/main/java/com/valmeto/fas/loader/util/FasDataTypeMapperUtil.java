/*
 * Chooses a target datatype string for a source column from configured mapping rows grouped by
 * source datatype. createDataTypeMap fills dataTypeMap from the metadata DAO, and
 * filtermapByPlatformId can narrow it to one platform. mapusermapping then splits the rows for the
 * column's type into user rows (negative map id) and global rows (positive map id), and folds each
 * group into a CulminateMap holding one rule per comparison (equal, less, greater, none).
 * getDataType compares the column's length, scale and precision against those rules and returns
 * the complete mapping, or only the category when getCategory is set. metatableid and returnMapper
 * hold per-call state on the instance, so calls on one instance must not overlap.
 */
package com.valmeto.fas.loader.util;

import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.dao.ILMMetadataDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class  FasDataTypeMapperUtil {
	
	/**
	 * Keyed by the raw getSourceDataType value, while mapusermapping looks up the trimmed,
	 * upper-cased column type, so keys only match when stored in upper case.
	 */
	Map<String,List<FasDataTypeMapper>> dataTypeMap=new HashMap<String,List<FasDataTypeMapper>>();
	private final static Log logger =LogFactory.getLog(FasDataTypeMapperUtil.class);
	/**
	 * When true, getDataType returns the category instead of the complete mapping; defaults to
	 * false.
	 */
	boolean getCategory;
	/**
	 * Set by getDataType and reset to null at the start of each of its calls.
	 */
	FasDataTypeMapper returnMapper;
	/**
	 * Copied from the meta_table_id argument so validatetablelevelmapping can pick out the rows of
	 * the current table.
	 */
	long metatableid;
	/**
	 * Orders mappings by ascending map id, so negative user ids come before positive global ones
	 * and later positions hold higher ids.
	 */
	class DataTypeSorter implements Comparator<FasDataTypeMapper>{
		
		
		public int compare(FasDataTypeMapper o1, FasDataTypeMapper o2) {
			if(o1.getMapId()>o2.getMapId()){
				return 1;}
			else {
				return -1;}
		}
		
	}
	
	//mapusermapping 
	
	public String mapusermapping(SandMetadataXMLParser.ColumnBean columnBean,long  meta_table_id,String tableName,boolean useMetaColumns,String pfvid_String) throws Exception{
		// A non-numeric value throws NumberFormatException; a value of 0 means every user row is
		// ignored below.
		int pfvid=Integer.parseInt(pfvid_String);
		this.metatableid=meta_table_id;
		// For example " varchar " becomes "VARCHAR"; a null column type throws
		// NullPointerException here.
		String colType = columnBean.getColumnType().trim().toUpperCase();
    	
    	
    	logger.info("[mapusermapping] colType is "+colType);
	         List<FasDataTypeMapper> datatypeMapper = dataTypeMap.get(colType);
	         if(datatypeMapper==null || datatypeMapper.size()==0){
	        	 throw new RuntimeException("No mappings found for the "+colType+" source datatype for column "+tableName+columnBean.getColumnName()+".");
	         }
	    		logger.debug("[mapusermapping] AllMapper size "+datatypeMapper.size()); 
	    	    List<FasDataTypeMapper> tablelevelDatatypeMapper= new ArrayList<FasDataTypeMapper>();
	    		// Sorts in place, so the list stored in dataTypeMap is reordered too.
	    		Collections.sort(datatypeMapper,new DataTypeSorter());
	    		logger.debug("[mapusermapping]after the sort "+datatypeMapper.size()); 
	    		List<FasDataTypeMapper> userMaps=new ArrayList<FasDataTypeMapper>();
	    		List<FasDataTypeMapper> globalMaps=new ArrayList<FasDataTypeMapper>();
	    		boolean tablelevelmappingpresent=false;
		    	
		    			// Negative ids are user rows, kept only when pfvid is non-zero and the
		    			// row's meta table id is 0 (any table) or the current table; positive ids
		    			// are global rows; id 0 is dropped.
		    			for(FasDataTypeMapper mapperis:datatypeMapper){
		    				logger.debug(""+mapperis.getMapId()+"	"+mapperis.getSourceDataType()+"	"+mapperis.getFasDatatype());
		    				if(mapperis.getMapId()<0){
			    					if(pfvid!=0){
				    					if(mapperis.getMetaTableId()==0){
				    						userMaps.add(mapperis);	
				    					}else if(mapperis.getMetaTableId()==meta_table_id){
				    						tablelevelmappingpresent=true;
				    						userMaps.add(mapperis);
				    					}	
				    				}
		    				}else if(mapperis.getMapId()>0){
		    					globalMaps.add(mapperis);
		    				}
		    			}
		    			// A row for this exact table may narrow the user rows to a table-level set
		    			// or throw if that set is incomplete.
		    			if(tablelevelmappingpresent)
		    				 userMaps=validatetablelevelmapping(datatypeMapper,tablelevelDatatypeMapper,userMaps,globalMaps);
		    			
		    			
		    			// Rows are visited in ascending id order, so for each comparator slot the
		    			// highest id wins; a null or empty comparator fills noOperatorMap only if
		    			// still empty, and other comparators count only when they contain
		    			// "RELATIVE".
		    			CulminateMap finalGlobalMap = new CulminateMap();
		    			for(FasDataTypeMapper mapper:globalMaps){
		    				if(mapper.getComparator()!=null && mapper.getComparator().contains("EQUALS")){
		    					finalGlobalMap.equalMap=mapper;
		    				}else if(mapper.getComparator()!=null && mapper.getComparator().contains("GREATER THAN")){
		    					finalGlobalMap.greaterMap=mapper; 
		    				}else if(mapper.getComparator()!=null && mapper.getComparator().contains("LESS THAN")){
		    					finalGlobalMap.lesserMap=mapper; 
		    				}else if(mapper.getComparator()!=null && !"".equalsIgnoreCase(mapper.getComparator())){
		    					if(mapper.getComparator()!=null && mapper.getComparator().contains("RELATIVE"))
		    					finalGlobalMap.noOperatorMap=mapper;
		    				}else{
		    					if(finalGlobalMap.noOperatorMap==null)
		    						finalGlobalMap.noOperatorMap=mapper;
		    				}
		    				
		    			}
		    			logger.debug("user maps size is "+userMaps.size()+"  SYS maps size is "+globalMaps.size());
		    			CulminateMap finalUserMap = new CulminateMap();
		    			// Without user rows the global rules are used unchanged.
		    			if(userMaps.size()>0){
			    			if(userMaps.size()==1){
			    				// With a comparator containing COMPARE and one of the three
			    				// operators, only that slot comes from the user row and the others
			    				// fall back to the global rules; a COMPARE without any of them
			    				// leaves every slot empty.
			    				if(userMaps.get(0).comparator!=null && !"".equalsIgnoreCase(userMaps.get(0).comparator)){
			    					if(userMaps.get(0).getComparator().contains("COMPARE")){
				    					if(userMaps.get(0).getComparator().contains("LESS THAN")){
				    						finalUserMap.lesserMap=userMaps.get(0);
				    						finalUserMap.greaterMap=finalGlobalMap.greaterMap;
				    						finalUserMap.equalMap=finalGlobalMap.equalMap;
				    						finalUserMap.noOperatorMap=finalGlobalMap.noOperatorMap;
				    						logger.debug("single user mapping comp : LESS THAN ");
				    					}else if(userMaps.get(0).getComparator().contains("GREATER THAN")){
				    						finalUserMap.greaterMap=userMaps.get(0);
				    						finalUserMap.lesserMap=finalGlobalMap.lesserMap;
				    						finalUserMap.equalMap=finalGlobalMap.equalMap;
				    						finalUserMap.noOperatorMap=finalGlobalMap.noOperatorMap;
				    						logger.debug("single user mapping comp : GREATER THAN ");
				    					}else if(userMaps.get(0).getComparator().contains("EQUALS")){
				    						finalUserMap.equalMap=userMaps.get(0);
				    						finalUserMap.greaterMap=finalGlobalMap.greaterMap;
				    						finalUserMap.lesserMap=finalGlobalMap.lesserMap;
				    						finalUserMap.noOperatorMap=finalGlobalMap.noOperatorMap;
				    						logger.debug("single user mapping comp : EQUALS ");
				    					}
				    					
				    				}else{
				    					// A non-empty comparator without COMPARE sets only the
				    					// no-operator slot, so getDataType can still fail for
				    					// plain length columns.
				    					logger.debug("no operatoar for user map");
				    					finalUserMap.noOperatorMap=userMaps.get(0);
				    				}
			    				}else{
				    				// No comparator at all means the one user row answers every
				    				// case regardless of length.
				    				FasDataTypeMapper mapper = userMaps.get(0);
				    				finalUserMap.equalMap=mapper;
				    				finalUserMap.greaterMap=mapper;
				    				finalUserMap.lesserMap=mapper;
				    				finalUserMap.noOperatorMap=mapper;
			    				}
			    			}else {
			    				// Several user rows are bucketed by their exact "COMPARE:..."
			    				// text; anything else, including null, counts as no-operator.
			    				List<FasDataTypeMapper> greaterComp = new ArrayList<FasDataTypeMapper>();
			    				List<FasDataTypeMapper> lowerComp = new ArrayList<FasDataTypeMapper>();
			    				List<FasDataTypeMapper> equalComp = new ArrayList<FasDataTypeMapper>();
			    				List<FasDataTypeMapper> noComp = new ArrayList<FasDataTypeMapper>();
			    				for(FasDataTypeMapper usermap:userMaps ){
			    					if(usermap.getComparator()!=null){
				    					if(usermap.getComparator().contains("COMPARE:LESS THAN")){
				    						lowerComp.add(usermap);
				    					}else if(usermap.getComparator().contains("COMPARE:GREATER THAN")){
				    						greaterComp.add(usermap);
				    					}else if(usermap.getComparator().contains("COMPARE:EQUALS")){
				    						equalComp.add(usermap);
				    						
				    					}else{
				    						noComp.add(usermap);
				    					}
				    				}else{
				    					noComp.add(usermap);
				    					
				    				}
			    				}
			    				
			    				Collections.sort(lowerComp,new DataTypeSorter());
			    				Collections.sort(greaterComp,new DataTypeSorter());
			    				Collections.sort(equalComp,new DataTypeSorter());
			    				Collections.sort(noComp,new DataTypeSorter());
			    				// Each loop leaves the last, highest-id row in its slot; for
			    				// example lowerComp ids -5 and -3 give lesserMap -3, and an empty
			    				// bucket falls back to the global slot below it.
			    				for(int i =1;i<=lowerComp.size();i++){
			    					finalUserMap.lesserMap=lowerComp.get(i-1);
			    				}
			    				if(finalUserMap.lesserMap==null) finalUserMap.lesserMap=finalGlobalMap.lesserMap;
			    				
			    				for(int i =1;i<=greaterComp.size();i++){
			    					finalUserMap.greaterMap=greaterComp.get(i-1);
			    				}
			    				if(finalUserMap.greaterMap==null) finalUserMap.greaterMap=finalGlobalMap.greaterMap;
			    				for(int i =1;i<=equalComp.size();i++){
			    					finalUserMap.equalMap=equalComp.get(i-1);
			    				}
			    				if(finalUserMap.equalMap==null) finalUserMap.equalMap=finalGlobalMap.equalMap;
			    				for(int i =1;i<=noComp.size();i++){
			    					finalUserMap.noOperatorMap=noComp.get(i-1);
			    				}
			    				
			    				if(finalUserMap.noOperatorMap==null) finalUserMap.noOperatorMap=finalGlobalMap.noOperatorMap;
			    			}
			    			if(finalUserMap.equalMap==null){
			    				
			    			}
			    			
			    			if(finalUserMap.lesserMap==null){
			    				
			    			}
			    			if(finalUserMap.greaterMap==null){
			    				
			    			}
		    			}else finalUserMap=finalGlobalMap;
		    			
		    	
		// getDataType also raises the error when no slot fits the column.
		return getDataType(columnBean,finalUserMap);
		
	}


	/**
	 * Returns the user rows to use once a row for the current table exists, given the sorted rows
	 * of the type and the user and global splits.
	 */
	private List<FasDataTypeMapper> validatetablelevelmapping(List<FasDataTypeMapper> datatypeMapper,
			List<FasDataTypeMapper> tablelevelDatatypeMapper, List<FasDataTypeMapper> userMaps, List<FasDataTypeMapper> globalMaps) {
		if(datatypeMapper.size()==tablelevelDatatypeMapper.size()){
			return datatypeMapper;
			
		}else if(userMaps.size()==1 && globalMaps.size()==1){
			globalMaps=new ArrayList<FasDataTypeMapper>();
			return userMaps;
		}
		else {
			boolean grtoperator=false;
			boolean lessoperator=false;
			boolean equaloperator=false;
			boolean nooperator = false;
			int grtoperatorindx=-1;
			int lesoperatorindx=-1;
			int equloperatorindx=-1;
			int nooperatorindx=-1;
			// Only rows whose meta table id equals metatableid are examined, and for each operator
			// the index of the last such row is kept.
			for(FasDataTypeMapper map:userMaps){
				if(map.getMetaTableId()==metatableid){
					if(map.getComparator()!=null){
						if(map.getComparator().contains("COMPARE:GREATER THAN")){
							grtoperator=true;
							grtoperatorindx=userMaps.indexOf(map);
						}else if(map.getComparator().contains("COMPARE:LESS THAN")){
							lessoperator=true;
							lesoperatorindx=userMaps.indexOf(map);
						}
						else if(map.getComparator().contains("COMPARE:EQUALS")){	
							equaloperator=true;
							equloperatorindx=userMaps.indexOf(map);
						}else{
							nooperator=true;
							nooperatorindx=userMaps.indexOf(map);
						}
					}else{
						nooperator=true;
						nooperatorindx=userMaps.indexOf(map);
					}
				}
				
				
			}
			
			// A table row without a compare operator wins outright and becomes the only user row.
			if(nooperator){
				// a table level mapping without operator replaces all other mappings
				List<FasDataTypeMapper> newuserMaps=new ArrayList<FasDataTypeMapper>();
				newuserMaps.add(userMaps.get(nooperatorindx));
				userMaps=newuserMaps;
				StringBuffer sb = new StringBuffer();
				for(FasDataTypeMapper map:userMaps)
					sb.append(map.getMapId()+" ");
				globalMaps=new ArrayList<FasDataTypeMapper>();
			}else if(grtoperator && lessoperator && equaloperator ){
				List<FasDataTypeMapper> newuserMaps=new ArrayList<FasDataTypeMapper>();
				newuserMaps.add(userMaps.get(grtoperatorindx));
				newuserMaps.add(userMaps.get(lesoperatorindx));
				newuserMaps.add(userMaps.get(equloperatorindx));
				userMaps=newuserMaps;
				globalMaps=new ArrayList<FasDataTypeMapper>();
			}else if(grtoperator || lessoperator || equaloperator){
				
				StringBuffer sb = new StringBuffer("");
				if(!grtoperator)sb.append("greater map doesn't exists");
				if(!lessoperator)sb.append("less map doesn't exists");
				if(!equaloperator)sb.append("equal map doesn't exists");
				
				throw new RuntimeException("The table level mappings for the "+metatableid+" meta table ID must define all compare operators. \n Details: "+sb.toString());
				
			}
			
		}
		
		// Either the narrowed list or, when no branch replaced it, the list passed in.
		return userMaps;
	}
	
	/**
	 * @return the dataTypeMap
	 */
	public Map<String, List<FasDataTypeMapper>> getDataTypeMap() {
		return dataTypeMap;
	}
	/**
	 * @param dataTypeMap the dataTypeMap to set
	 */
	public void setDataTypeMap(Map<String, List<FasDataTypeMapper>> dataTypeMap) {
		this.dataTypeMap = dataTypeMap;
	}
	
	/**
	 * One candidate rule per comparison; any of the four may be null.
	 */
	class CulminateMap{
		FasDataTypeMapper lesserMap;
		FasDataTypeMapper greaterMap;
		FasDataTypeMapper equalMap;
		FasDataTypeMapper noOperatorMap;
	}
	public String getDataType(SandMetadataXMLParser.ColumnBean cb,CulminateMap finalMap){
		
		// Cleared first so a rule chosen for an earlier column cannot leak into this result.
		this.returnMapper = null;
		int length =cb.getLength();
		int scale = cb.getScale();
		int precision = cb.getPrecision();
		
		
		// Length-only column: equal if the length equals equalMap's source length, else lesser if
		// shorter than lesserMap's, else greater if longer than greaterMap's, else no-operator;
		// e.g. length 50 with equal 255 and lesser 4000 picks lesserMap.
		if ((scale <= 0) && (precision <= 0) && (length > 0)) {
			if ((finalMap.equalMap != null) && (length == finalMap.equalMap.sourceLength)) {
				logger.debug("picked equal map > "+finalMap.equalMap.getMapId());
				this.returnMapper = finalMap.equalMap;
   		  } else if ((finalMap.lesserMap != null) && (length < finalMap.lesserMap.sourceLength)) {
   			logger.debug("picked less than operator > "+finalMap.lesserMap.getMapId());
   			this.returnMapper = finalMap.lesserMap;
   		  } else if ((finalMap.greaterMap != null) && (length > finalMap.greaterMap.sourceLength)) {
   			logger.debug("picked greater map > "+finalMap.greaterMap.getMapId());
         	this.returnMapper = finalMap.greaterMap;
   		  } else {
   		 	this.returnMapper = finalMap.noOperatorMap;
   		 }
		} else if ((scale <= 0) && (precision <= 0) && (length <= 0) && (length != -1)) {
			if (finalMap.equalMap != null) {
				this.returnMapper = finalMap.equalMap;
   		  } else if (finalMap.lesserMap != null) {
   			this.returnMapper = finalMap.lesserMap;
		  } else if (finalMap.greaterMap != null) {
   			this.returnMapper = finalMap.greaterMap;
		  } else if (finalMap.noOperatorMap != null) {
			this.returnMapper = finalMap.noOperatorMap;
		  }
		} else if (!(((scale <= 0) && (precision <= 0)) || (length > 0)) && (length != -1)) {
			if (finalMap.noOperatorMap != null) {
				this.returnMapper = finalMap.noOperatorMap;
		  }
			
		} else {
		
		// Reached for length -1 or for a positive length with scale or precision; -1 on VARCHAR or
		// NVARCHAR returns "CLOB" at once, bypassing getCategory.
		if ((length == -1) && ((cb.getColumnType().equalsIgnoreCase("VARCHAR")) || (cb.getColumnType().equalsIgnoreCase("NVARCHAR")))) {
			return "CLOB";
		}
		
		// Zeroes the column's length, scale or precision on the caller's bean where the target row
		// defines a positive value, which changes what getCompleteMapping receives below.
		if (finalMap.noOperatorMap != null) {
			if (finalMap.noOperatorMap.fasLength > 0) {
				cb.setLength(0);
			}
			if (finalMap.noOperatorMap.fasScale > 0)
				cb.setScale(0);
			if (finalMap.noOperatorMap.fasPrecision > 0) {
				cb.setPrecision(0);
			}
			this.returnMapper = finalMap.noOperatorMap;
		}
	}
	
	// Thrown when the chosen slot, or every slot, is null.
	if(returnMapper==null){
		throw new RuntimeException("No applicable mapping found for the "+cb.getColumnType()+" source datatype for column "+cb.getColumnName()+".");
	}
	if(!getCategory){
	
		return returnMapper.getCompleteMapping(cb.getLength(),cb.getScale(),cb.getPrecision());
		
	}else{
		
		return returnMapper.getFasDataTypeCategory() ;

	}

	}
	
	
	public void createDataTypeMap(Map<String,String> repAttrs){
		// The DAO comes from the bean factory; the rows are requested for the repository's source
		// platform and repository ids with "0" as the third argument.
		ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO)AMBeanFactory.get("ILMMetadataDAO");
		 List<FasDataTypeMapper> fasdatatypemap = ilmMetadataDAO.getFASDataTypeMap(repAttrs.get("SOURCE_PLATFORM_ID"), repAttrs.get("SOURCE_REP_ID"),"0");
		 // A missing or empty result stops the loader job with an exception.
		 if(fasdatatypemap==null || fasdatatypemap.size()==0){
			 throw new RuntimeException("The file archive loader job failed because there are no mappings in AM_FAS_DATATYPE_MAPPINGS.");
		 }
		 // Appends to whatever the map already holds, so a second call adds each row again.
		 for(FasDataTypeMapper dbbean:fasdatatypemap){
				List<FasDataTypeMapper> newmapperList = new ArrayList<FasDataTypeMapper>();
			 if(dataTypeMap.get(dbbean.getSourceDataType())==null)
				{
					newmapperList.add(dbbean);
					dataTypeMap.put(dbbean.getSourceDataType(), newmapperList);
				}
			 else{
				 newmapperList=dataTypeMap.get(dbbean.getSourceDataType());
				 newmapperList.add(dbbean);
			 }
		 }
		
	}
	
	/**
	 * Keeps rows for the given platform id or platform 0; a non-numeric id throws
	 * NumberFormatException.
	 */
	public void filtermapByPlatformId(String platformId){
		int id = Integer.parseInt(platformId);
		 Set<String>  keysf = dataTypeMap.keySet();
		 for(String key:keysf){
			 List<FasDataTypeMapper> newMapperList = new ArrayList<FasDataTypeMapper>();
			 List<FasDataTypeMapper> mapperList = dataTypeMap.get(key);
			 for(FasDataTypeMapper mapper:mapperList){
				 if((mapper.getPlatformId()==id) || (mapper.getPlatformId()==0))
					 newMapperList.add(mapper);
			 }
			 // Replacing the value of an existing key does not structurally change the HashMap, so
			 // the key iteration continues; a key left with no rows keeps an empty list, which
			 // makes mapusermapping throw for that type.
			 dataTypeMap.put(key, newMapperList);
		 }		
	}
}
