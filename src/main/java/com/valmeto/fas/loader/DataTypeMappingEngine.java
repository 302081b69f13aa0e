/*
 * Reads, filters, inserts, edits and deletes rows of the AM_FAS_DATATYPE_MAPPINGS table, where
 * each row maps a source data type (with length, scale, precision and a comparator) to a FAS data
 * type for one platform. Most lookups first call getPlatforms, which reloads the source platforms
 * from the metadata DAO and refills platformtoid, the shared map from a platform label to its
 * numeric id. Filtering builds a SELECT whose WHERE clause grows by one " condition AND" at a
 * time. Editing parses a delimited argument string into a FasDataTypeMapper, checks isDuplicate,
 * then issues an UPDATE keyed by MAP_ID.
 */
package com.valmeto.fas.loader;

import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.SandLoaderDAO;
import com.valmeto.fas.loader.util.FasDataTypeMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataTypeMappingEngine {

	private static final Log logger = LogFactory.getLog(DataTypeMappingEngine.class);
	/**
	 * Label-to-id map filled by getPlatforms; it is never cleared, so entries are only added or
	 * overwritten.
	 */
	Map<String, Integer> platformtoid = new HashMap<String, Integer>();
	/**
	 * Looked up from the bean factory once, when the instance is created.
	 */
	ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) AMBeanFactory
			.get("ILMMetadataDAO");
	/**
	 * Replaced on each getPlatforms call with that call's label list.
	 */
	List<String> platFormList = new ArrayList<String>();
	
	
	/**
	 * Stays 0 until the setter is called; the filter builder leaves out several always-matching
	 * LIKE '%%' conditions when this is 22, 30 or 50.
	 */
	private int homePlatformId;

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}
	
	
	/**
	 * Each DAO row is read by index: elements 0 and 1 joined by a space form the label, and
	 * element 3 is the id as text, so a row ["A","B",x,"12"] yields label "A B" mapped to 12. Any
	 * exception, such as a short row or a non-numeric id, is only logged, and the labels added
	 * before it are returned unsorted.
	 */
	public List<String> getPlatforms() {
		
		List<List<String>> platformdetails=new ArrayList<List<String>>();
		List<String> returnList = new ArrayList<String>();
		try {
			platformdetails=ilmMetadataDAO.getSourcePlatforms();
			for(List<String> platformsdetail:platformdetails){
				// Rows whose id text equals any of these six values are left out of both the
				// returned list and platformtoid.
				if(!(platformsdetail.get(3)).equalsIgnoreCase("27")&&!(platformsdetail.get(3)).equalsIgnoreCase("52")&&!(platformsdetail.get(3)).equalsIgnoreCase("51")&&!(platformsdetail.get(3)).equalsIgnoreCase("29")&&!(platformsdetail.get(3)).equalsIgnoreCase("10")&&!(platformsdetail.get(3)).equalsIgnoreCase("20")){
				returnList.add(platformsdetail.get(0)+" "+platformsdetail.get(1));
				platformtoid.put(platformsdetail.get(0)+" "+platformsdetail.get(1), Integer.parseInt(platformsdetail.get(3).trim()));
			}
			}

			// Sorting touches only the label list; the map is unordered anyway.
			Collections.sort(returnList);
		
		} catch (Exception e) {
			logger.info(e);
		}
		platFormList = returnList;
		return returnList;
	}
	
	/**
	 * @return the platformtoid
	 */
	public Map<String, Integer> getPlatformtoid() {
		return platformtoid;
	}

	public List<FasDataTypeMapper> getMappingFromDatabase(String platformName,
			String mappingType) {	   	
		// Refreshes platformtoid so the name lookup below sees the current platforms.
		getPlatforms();  	
		Integer platformId = platformtoid.get(platformName);
		// An unknown or null platform name falls back to id 0, so the DAO always receives a
		// numeric string.
		if(platformId==null) platformId=0;
		logger.info("platform id is "+platformId) ; 
		List<FasDataTypeMapper> mapperList = new ArrayList<FasDataTypeMapper>();
		mapperList = ilmMetadataDAO.getFASDataTypeMap(""+platformId,"0","0");
		return mapperList;
	}

	/**
	 * Derives a category from each row's FAS type, ignoring case: CLOB, BLOB and UDCLOB give LOB;
	 * INTEGER, DECIMAL, SMALLINT, DOUBLE PRECISION, REAL and FLOAT give NUMBER; TIMESTAMP, TIME
	 * and DATE give TIMESTAMP; anything else gives STRING. Returns true for an empty list, and
	 * otherwise only when every insert returned true.
	 */
	public boolean insertRows(List<FasDataTypeMapper> datatypemapper) throws Exception{	
		boolean retType=true; 
		for (FasDataTypeMapper mapper : datatypemapper) {
			logger.info("platformid is "+mapper.getPlatformId());
			String fasDatatypeCategory="";
			// getFasDatatype must not be null, since equalsIgnoreCase is called on it directly.
			if(mapper.getFasDatatype().equalsIgnoreCase("CLOB")||mapper.getFasDatatype().equalsIgnoreCase("BLOB")||mapper.getFasDatatype().equalsIgnoreCase("UDCLOB")){
				fasDatatypeCategory="LOB";
			}else if(mapper.getFasDatatype().equalsIgnoreCase("INTEGER")||mapper.getFasDatatype().equalsIgnoreCase("DECIMAL")||mapper.getFasDatatype().equalsIgnoreCase("SMALLINT")||mapper.getFasDatatype().equalsIgnoreCase("DOUBLE PRECISION")||mapper.getFasDatatype().equalsIgnoreCase("REAL")||mapper.getFasDatatype().equalsIgnoreCase("FLOAT")){
				fasDatatypeCategory="NUMBER";
			}else if(mapper.getFasDatatype().equalsIgnoreCase("TIMESTAMP")||mapper.getFasDatatype().equalsIgnoreCase("TIME")||mapper.getFasDatatype().equalsIgnoreCase("DATE")){
				fasDatatypeCategory="TIMESTAMP";
			}
			else if(mapper.getFasDatatype().equalsIgnoreCase("VARCHAR")||mapper.getFasDatatype().equalsIgnoreCase("CHAR")){
				fasDatatypeCategory="STRING";
			}else{
				fasDatatypeCategory="STRING";
			}
			// Because && short-circuits, once one insert returns false the DAO is not called for
			// any later row, and the method returns false.
			retType = retType && ilmMetadataDAO.InsertDataTypeMappings(mapper.getSourceDataType(), mapper
					.getSourceLength(), mapper.getSourcePrecision(), mapper
					.getSourceScale(), mapper.getComparator(), mapper
					.getFasDatatype(), mapper.getFasLength(), mapper
					.getFasScale(), mapper.getFasPrecision(), mapper
					.getPlatformId(), mapper.getRepId(), mapper
					.getMetaTableId(),fasDatatypeCategory);
		}
		return retType;
	}
	public boolean deleteRows(int mapId) {
       return ilmMetadataDAO.deleteDataTypeMappingByMapId(mapId);
	}
	
	/**
	 * The filtersourcetype parameter must be present, because toUpperCase is called on it
	 * directly; the other nine may be absent and arrive as null.
	 */
	public List<FasDataTypeMapper> getFilterMappings(HttpServletRequest request){
		String sourcetype=request.getParameter("filtersourcetype").toUpperCase();
		String platformname=request.getParameter("filterplatform");
		String operator=request.getParameter("filteroperator");
		String multiplier=request.getParameter("filtermultiplier");
		String sourceLength=request.getParameter("filtersourcelength");
		String scaleAndPrecision=request.getParameter("filtersourcescaleprecision");
		String fastype=request.getParameter("filterfastype");
		String mappingType=request.getParameter("filtermappingtype");		
		String fasLength=request.getParameter("filterfaslength"); 
		String fasscaleAndPrecision=request.getParameter("filterfasscaleprecision"); 
		
		return constructQueryAndGetResultsForFilters(sourcetype,platformname,operator,multiplier,sourceLength,scaleAndPrecision,fastype,mappingType,fasLength,fasscaleAndPrecision);
	}
	
	/**
	 * Starts from "WHERE" and appends each active filter as " condition AND"; at the end a bare
	 * "WHERE" is dropped and otherwise the trailing " AND" is cut, and rows come back ordered by
	 * MAP_ID.
	 */
	public List<FasDataTypeMapper> constructQueryAndGetResultsForFilters(String sourcetype,String platformname,String operator,String multiplier,String sourceLength,String scaleAndPrecision,String fastype,String mappingType,String fasLength,String fasscaleAndPrecision){
		logger.info("homeplatformid is "+this.homePlatformId);
		List<FasDataTypeMapper>mapperList=new ArrayList<FasDataTypeMapper>();
		String selectClause="SELECT MAP_ID,SOURCE_DATATYPE,SOURCE_DATATYPE_LENGTH,SOURCE_DATATYPE_SCALE,"
				+"SOURCE_DATATYPE_PRECISION,COMP_OPERATOR,FAS_DATATYPE,FAS_DATATYPE_LENGTH,FAS_DATATYPE_SCALE,FAS_DATATYPE_PRECISION,"
				+"PLATFORM_ID,REP_ID,META_TABLE_ID,FAS_DATATYPE_CATEGORY ";
		String fromCluase=" FROM AM_FAS_DATATYPE_MAPPINGS ";
		String whereClause="WHERE";
		
		
		logger.debug("sourcetype is "+sourcetype);
		// Source type is matched as a substring, e.g. "CHAR" also matches "VARCHAR"; an empty
		// value adds LIKE '%%', which matches any non-null value.
		if(sourcetype!=null&&!"".equalsIgnoreCase(sourcetype)){
			whereClause=whereClause+" SOURCE_DATATYPE LIKE '%"+escapeSql(sourcetype)+"%' AND";
		}		
		else {
			whereClause=whereClause+" SOURCE_DATATYPE LIKE '%%' AND";
		}
		
		// A platform name missing from the refreshed map adds no platform condition at all.
		getPlatforms();
		int platformId;
		if (platformtoid.get(platformname)!= null) {
			platformId= platformtoid.get(platformname);
			if(platformtoid.get(platformname)!=null){
			whereClause=whereClause+" PLATFORM_ID="+platformId+" AND";
			}
		}
		// Only the three known operator names are rewritten, e.g. "Equals" becomes
		// "COMPARE:EQUALS"; other non-empty values pass through unchanged.
		boolean skipOperator=false;
		if("".equalsIgnoreCase(operator)||operator==null){
			skipOperator=true;
		}else if(operator.equalsIgnoreCase("Equals")||operator.equalsIgnoreCase("Greater than")||operator.equalsIgnoreCase("Less than")){
			operator="COMPARE:"+operator.toUpperCase();
		}
		
		if(!("".equalsIgnoreCase(multiplier)||multiplier==null)){
			// Recognised multipliers become e.g. "RELATIVE:2X"; any other value stays as given and
			// is ignored below.
			if("1x".equalsIgnoreCase(multiplier)||"2x".equalsIgnoreCase(multiplier)||"3x".equalsIgnoreCase(multiplier)||"4x".equalsIgnoreCase(multiplier)||"5x".equalsIgnoreCase(multiplier)||"10x".equalsIgnoreCase(multiplier))
			multiplier="RELATIVE:"+multiplier.toUpperCase();
		}
		// Joins both parts as stored in COMP_OPERATOR: operator "Equals" with multiplier "2x"
		// gives "COMPARE:EQUALS;RELATIVE:2X", and with no operator it gives just "RELATIVE:2X".
		if(multiplier!=null&&multiplier.contains("RELATIVE:")){
			if(skipOperator==false){
				operator=operator+";"+multiplier;
			}
			else{
				operator=multiplier;
			}
		}		
		// A value starting with ";" has every semicolon removed, so ";RELATIVE:2X" becomes
		// "RELATIVE:2X".
		if(operator!=null&&operator.trim().startsWith(";"))
		operator=operator.replace(";", "");
		// Only values with one of the two prefixes filter anything, as a substring match, so
		// "COMPARE:EQUALS" also finds rows stored as "COMPARE:EQUALS;RELATIVE:2X".
		if(operator!=null&&(operator.contains("RELATIVE:")||operator.contains("COMPARE:"))){				
			whereClause=whereClause+" COMP_OPERATOR LIKE '%"+escapeSql(operator)+"%' AND";
		}
		
		logger.info("sourcelength"+sourceLength);
		if(sourceLength!=null&&(!"".equalsIgnoreCase(sourceLength))){
			int sourceLengthint;
			try{
				// A non-numeric length is logged and the length condition is simply left out.
				sourceLengthint=Integer.parseInt(sourceLength.trim());
				whereClause=whereClause+" SOURCE_DATATYPE_LENGTH ="+sourceLengthint+" AND";
			}catch(NumberFormatException e){
				logger.info("sourceLength is not a number");
				e.printStackTrace();
			}
		}
		else{
			// An empty length adds a wildcard condition only for home platforms other than 22, 30
			// and 50.
			if(homePlatformId!=22&&homePlatformId!=30&&homePlatformId!=50){
				whereClause=whereClause+" SOURCE_DATATYPE_LENGTH LIKE '%%' AND";
			}
		}

		String sp[]=null;
		String scale="";
		String precision="";
		int scaleint;
		int precisionint;
		// The text is "precision,scale", so "10,2" gives precision 10 and scale 2; each half is
		// parsed separately, so a bad half drops only its own condition.
		if(scaleAndPrecision!=null&&scaleAndPrecision.contains(",")){
			sp=scaleAndPrecision.split(",");
			scale=sp[1];
			precision=sp[0];
			try{
				scaleint=Integer.parseInt(scale);
				whereClause=whereClause+" SOURCE_DATATYPE_SCALE="+scaleint+" AND";
			}
			catch(NumberFormatException e){
				e.printStackTrace();
			}
			try{
			precisionint=Integer.parseInt(precision);
			whereClause=whereClause+" SOURCE_DATATYPE_PRECISION="+precisionint+" AND";
			}
			catch(NumberFormatException e){
				e.printStackTrace();
			}			
		}
		else{
			// Without a comma the whole value is treated as precision; null or non-numeric text
			// makes parseInt throw NumberFormatException, which is ignored here without logging.
			precision=scaleAndPrecision;
			try{
					precisionint=Integer.parseInt(precision);
					whereClause=whereClause+" SOURCE_DATATYPE_PRECISION="+precisionint+" AND";
			}
			catch(NumberFormatException  e){				
			}
		}
		logger.debug("fastype is "+fastype);
		// FAS type needs an exact match, unlike the substring match on source type, and it is not
		// upper-cased here.
		if(fastype!=null&&!("".equalsIgnoreCase(fastype))){
			whereClause=whereClause+" FAS_DATATYPE='"+escapeSql(fastype)+"' AND";
		}		
		else{
				whereClause=whereClause+" FAS_DATATYPE LIKE '%%' AND";			
		}
		
		// SYSTEM selects rows with a positive MAP_ID and USER rows with a negative one; a null
		// mapping type adds no condition.
		if(mappingType!=null){
		mappingType=mappingType.toUpperCase();
		logger.debug("mapping type "+mappingType);
		if("SYSTEM".equalsIgnoreCase(mappingType)){
				whereClause=whereClause+" MAP_ID > 0"+" AND";						
		}
		else if("USER".equalsIgnoreCase(mappingType)){	
				whereClause=whereClause+" MAP_ID < 0"+" AND";		
		}
		else if(homePlatformId!=22&&homePlatformId!=30&&homePlatformId!=50){
				whereClause=whereClause+" MAP_ID LIKE '%%'"+" AND";	
		}
		}
		
		logger.info("fasLength "+fasLength);
		if(fasLength!=null&&!"".equalsIgnoreCase(fasLength)){
			int fasLengthint;
			try{
				// As with source length, a non-numeric FAS length only drops its condition.
				fasLengthint=Integer.parseInt(fasLength.trim());
				whereClause=whereClause+" FAS_DATATYPE_LENGTH ="+fasLengthint+" AND";
			}catch(NumberFormatException e){
				logger.debug("FASLength is not a number");
				e.printStackTrace();
			}
		}
		else{
			if(homePlatformId!=22&&homePlatformId!=30&&homePlatformId!=50){
				whereClause=whereClause+" FAS_DATATYPE_LENGTH LIKE '%%' AND";
			}
		}
		
		String fassp[]=null;
		String fasscale="";
		String fasprecision="";
		int fasscaleint;
		int fasprecisionint;
		// Same "precision,scale" format as the source pair, e.g. "18,4" gives precision 18 and
		// scale 4.
		if(fasscaleAndPrecision!=null&&fasscaleAndPrecision.contains(",")){
			fassp=fasscaleAndPrecision.split(",");
			fasscale=fassp[1];
			fasprecision=fassp[0];
			try{
				fasscaleint=Integer.parseInt(fasscale);
				whereClause=whereClause+" FAS_DATATYPE_SCALE="+fasscaleint+" AND";
			}
			catch(NumberFormatException e){
				logger.info("scale for fas precision,scale is not a number");
				e.printStackTrace();
			}
			try{
				fasprecisionint=Integer.parseInt(fasprecision);
				whereClause=whereClause+" FAS_DATATYPE_PRECISION="+fasprecisionint+" AND";
			}
			catch(NumberFormatException e){
				logger.info("precision for fas precision,scale is not a number");
				e.printStackTrace();
			}			
		}
		else{
			fasprecision=fasscaleAndPrecision;
			// A null value passes this check, reaches parseInt and is logged as not a number.
			if(!("".equals(fasprecision))){
			try{
				fasprecisionint=Integer.parseInt(fasprecision);
				whereClause=whereClause+" FAS_DATATYPE_PRECISION="+fasprecisionint+" AND";
			}
			catch(NumberFormatException e){
				logger.info("precision for fas precision,scale is not a number");
				e.printStackTrace();
			}
			}

		}	
		
		
		
		// Length 5 means only "WHERE" is left, so no WHERE clause is sent.
		if(whereClause.length()==5){
			whereClause="";
		}
		else if(whereClause.endsWith("AND")){
				// Removes the final four characters, " AND".
				whereClause=whereClause.substring(0, whereClause.length()-4);
		}
		String finalclause=selectClause+fromCluase+whereClause + " ORDER BY MAP_ID ";
		logger.debug("query is "+finalclause);
		mapperList=ilmMetadataDAO.getFASDataTypeMap(finalclause);
		return mapperList;
	}
		
	/**
	 * The argument holds ten fields separated by "#@#@": platform label, source type, comparator,
	 * source length, source "precision,scale", FAS type, multiplier, FAS length, FAS
	 * "precision,scale" and map id. Returns the updated row count, or 0 when the mapping is a
	 * duplicate or any exception, including a bad number or a missing field, is caught below.
	 */
	public int editRow(String arg,int homeplatformid) {
		int x = 0;
		try{
			logger.debug("edit argument :: "+arg);
			String arguments[]=arg.split("#@#@");
			String platform=arguments[0];
			getPlatforms();
			int platformId=0;
			try{
			// Unboxing a missing map entry throws NullPointerException, which is caught so
			// platformId stays 0.
			platformId = platformtoid.get(platform);
			}catch(NullPointerException e){
				logger.info("no id for platform "+platform);
			}catch(Exception e){
				logger.info("[editRow] - exception at platform id in edit mappings");
				e.printStackTrace();
				// This rethrow is caught by the outer handler, so the method still returns 0.
				throw new Exception(e);
			}
			String srcdatatype=arguments[1].toUpperCase();
			String compare=arguments[2].trim();
			logger.info(compare);
			if(compare==null){
				compare="";
			}
			if(!("".equalsIgnoreCase(compare))){
				// A non-empty comparator becomes e.g. "COMPARE:LESS THAN" from "Less than".
				compare="COMPARE:"+compare.toUpperCase().toUpperCase();
			}
			String srclength=arguments[3];
			String srcscaleprec=arguments[4];
			// "10,2" gives scale "2" and precision "10"; "8" gives scale "0" and precision "8".
			String srcscale = srcscaleprec.indexOf(",") < 0 ? "0" : srcscaleprec.substring(srcscaleprec.indexOf(",")+1);
			logger.info("source scale = *"+srcscale+"*");
			String srcprec = srcscaleprec.indexOf(",") < 0 ? srcscaleprec : srcscaleprec.substring(0, srcscaleprec.indexOf(","));
			if("".equals(srcprec)||srcprec==null){
				srcprec="0";
			}
			logger.info("source precision = *"+srcprec+"*");
			String fasdatatype=arguments[5];
			String multipler=arguments[6];
			if(multipler==null)
			multipler="";
			// An empty or CUSTOM multiplier is cleared; otherwise "2x" becomes "RELATIVE:2X".
			if(!("".equalsIgnoreCase(multipler))&&!("CUSTOM".equalsIgnoreCase(multipler))){
					multipler="RELATIVE:"+multipler.toUpperCase().trim();
			}
			else{
					multipler="";
			}
			logger.info(compare+" "+multipler);
			String comparator="";
			
			// One empty part yields the other; both set yields "COMPARE:X;RELATIVE:Y"; both empty
			// passes through ";" and is cleared to "".
			if("".equals(compare))
				comparator=multipler;
			if("".equals(multipler)){
				comparator=compare;
			}
			if("".equals(comparator)){
				comparator=compare+";"+multipler;
			}
			if(";".equals(comparator.trim())){
				comparator="";
			}			
			
			String faslength=arguments[7];
			// Uses contains, so any length text holding one of these strings, such as "2x" or
			// "12x", is stored as 0, leaving the relative size to the comparator.
			if(faslength.contains("1x")||faslength.contains("2x")||faslength.contains("3x")||faslength.contains("4x")||faslength.contains("5x")||faslength.contains("10x")){
				faslength="0";
			}
			int fasscale=0;
			int fasprec=0;
			String fasscaleprec=arguments[8];			
			
			// Parses FAS "precision,scale" to ints; empty, null or the text "null" leaves
			// precision 0, and non-numeric text aborts the edit through the outer catch.
			if(fasscaleprec.contains(",")){
				fasprec = Integer.parseInt(fasscaleprec.substring(0,fasscaleprec.indexOf(",")));
				fasscale = Integer.parseInt(fasscaleprec.substring(fasscaleprec.indexOf(",")+1));
			}
			else if(!("".equalsIgnoreCase(fasscaleprec))&&fasscaleprec!=null&&!("null".equalsIgnoreCase(fasscaleprec))){
				fasprec = Integer.parseInt(fasscaleprec);
			}
			else{
				fasprec = 0;
			}
			String mapid=arguments[9];
			// An empty map id becomes 0.
			if("".equalsIgnoreCase(mapid)||mapid==null){
				mapid="0";
			}
			
			FasDataTypeMapper mapper=new FasDataTypeMapper();
			mapper.setComparator(comparator);
			mapper.setSourceLength(Integer.parseInt(srclength));		
			mapper.setConnectionName(platform);
			mapper.setPlatformId(platformId);
			mapper.setSourceDataType(srcdatatype);
			mapper.setSourceScale(Integer.parseInt(srcscale));
			mapper.setSourcePrecision(Integer.parseInt(srcprec));
			mapper.setFasDatatype(fasdatatype);
			if (!"".equals(faslength)) {
				mapper.setFasLength(Integer.parseInt(faslength));
			} else {
				mapper.setFasLength(0);
			}
			mapper.setFasScale(fasscale);
			mapper.setFasPrecision(fasprec);
			mapper.setMapId(Integer.parseInt(mapid));
			
			// The UPDATE runs only when isDuplicate finds no other matching row; it rewrites the
			// ten listed columns and leaves all others unchanged.
			if(!isDuplicate(mapper)){
				String updatePartQuery = "UPDATE AM_FAS_DATATYPE_MAPPINGS SET ";
				StringBuffer setPartQuery = new StringBuffer("SOURCE_DATATYPE = '" + escapeSql(mapper.getSourceDataType()) + "', ");
				setPartQuery.append("PLATFORM_ID = "+platformId+" , ");
				setPartQuery.append("SOURCE_DATATYPE_LENGTH = "+mapper.getSourceLength()+" , ");
				setPartQuery.append("SOURCE_DATATYPE_SCALE = "+ mapper.getSourceScale()+" , ");
				setPartQuery.append("SOURCE_DATATYPE_PRECISION = "+ mapper.getSourcePrecision()+" , ");
				setPartQuery.append("COMP_OPERATOR = '"+ escapeSql(mapper.getComparator())+"' , ");
				setPartQuery.append("FAS_DATATYPE = '"+ escapeSql(mapper.getFasDatatype())+"' , ");
				setPartQuery.append("FAS_DATATYPE_LENGTH = "+ mapper.getFasLength()+" , ");
				setPartQuery.append("FAS_DATATYPE_SCALE = "+ mapper.getFasScale()+" , ");
				setPartQuery.append("FAS_DATATYPE_PRECISION = "+ mapper.getFasPrecision());
				String whereClause = " WHERE MAP_ID = " + mapper.getMapId();
				String query = updatePartQuery + setPartQuery + whereClause;
				logger.debug(query);
				x=ilmMetadataDAO.updateMapper(query);
				logger.debug(x+" row(s) updated-edit mappings");
				return x;
			}				
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return x;
	}
	
	public static void main(String args[]){
		String str=";RELATIVE:4X";
		if(str.contains("RELATIVE"))
			System.out.println(str.substring(str.lastIndexOf(":")+1));
		else
			System.out.println("relatvie nothing");
		if(str.contains("COMPARE")){
			if(str.contains(";"))
				System.out.println(str.substring(str.indexOf(":")+1, str.indexOf(";")));
			else
				System.out.println(str.substring(str.indexOf(":")+1));
		}
		else
			System.out.println("comapre nothing nothing");
	}
    /**
     * Fetches candidate rows by upper-cased source and FAS type, then requires all seven numeric
     * fields and the platform id to be equal and the comparators to match ignoring case, with null
     * treated as "". A match with the same map id is the row being edited and is skipped, so an
     * edit that changes nothing is not a duplicate.
     */
    public boolean isDuplicate(FasDataTypeMapper newmap){
    	/* This function is used to prevent addition of duplicate data type mappings to the mappings table.
    	 * No hard limit is checked for source length or precision.
    	 */
    	
    	SandLoaderDAO sandloaderdao=(SandLoaderDAO)AMBeanFactory.get("SandLoaderDAO");
    	// Both type getters must return non-null values, since toUpperCase is called on them.
    	List<FasDataTypeMapper> mapperList = sandloaderdao.getMappings(newmap.getSourceDataType().toUpperCase(),newmap.getFasDatatype().toUpperCase());
    	logger.debug("finding duplicates in "+mapperList.size()+" mappigns -- newmap source type "+newmap.getSourceDataType().toUpperCase()+" and fas datatype "+ newmap.getFasDatatype().toUpperCase());
    	for(FasDataTypeMapper map: mapperList){
    		logger.debug("mapid is "+map.getMapId());
    		if((map.getFasLength() == newmap.getFasLength())&&
    				(map.getFasPrecision() == newmap.getFasPrecision())&&
    				(map.getFasScale() == newmap.getFasScale())&&
    				(map.getSourceLength() == newmap.getSourceLength())&&
    				(map.getSourcePrecision() == newmap.getSourcePrecision())&&
    				(map.getSourceScale() == newmap.getSourceScale())&&
    				(map.getPlatformId()==newmap.getPlatformId())
    		){
    			String mapComp = map.getComparator();
    			String newmapComp = newmap.getComparator();
    			if(mapComp==null)
    				mapComp = "";
    			if(newmapComp == null)
    				newmapComp="";
    			
    			String mapConn = map.getConnectionName();
    			String newmapConn = map.getConnectionName();
    			if(mapConn==null)
    				mapConn = "";
    			if(newmapConn == null)
    				newmapConn="";
    			
    			if(
    				(mapComp.equalsIgnoreCase(newmapComp))
    				&&
    				(mapConn.equalsIgnoreCase(newmapConn))
    			){
    				/* Same comparator and connection name; a mapping with the same id is the one being edited*/
    				logger.info("newmapid "+newmap.getMapId()+" old map id "+map.getMapId());
    				if(map.getMapId()==newmap.getMapId())
    					continue;
    				logger.info("ERROR : MAPPING EXISTS [MAP_ID is "+map.getMapId()+"] ***NEW MAPPING ADDED IS DUPLICATE***");
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
	/**
	 * Passes the given query text to the DAO unchanged.
	 */
	public List<FasDataTypeMapper> getMap(String query) {
		return ilmMetadataDAO.getFASDataTypeMap(query);
	}

	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		// For example O'Brien becomes O''Brien; null input is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

}
