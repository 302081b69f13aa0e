/*
 * Holds one data-type mapping rule: a source type and its sizes, paired with a target FAS type,
 * its own sizes, and platform, repository and table ids. The fields are filled through the
 * constructor or the setters. getCompleteMapping then turns the rule plus one column's length,
 * scale and precision into a full type string such as VARCHAR(300) or DECIMAL(10,2), trying its
 * rules in a fixed order. applyGreater builds the two-number form of that string.
 */
package com.valmeto.fas.loader.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FasDataTypeMapper {
	private  final static Log logger =  LogFactory.getLog(FasDataTypeMapper.class); 
int mapId;
	int sourceLength;
	int sourceScale;
	int sourcePrecision;
	String sourceDataType;
	String fasDatatype;
	/**
	 * May hold semicolon-separated parts. A part such as RELATIVE:3X makes getCompleteMapping
	 * multiply CHAR and VARCHAR lengths by its number.
	 */
	String comparator;
	String multiplier;
	String connectionName;
	public String getFasDataTypeCategory() {
		return fasDataTypeCategory;
	}
	public void setFasDataTypeCategory(String fasDataTypeCategory) {
		this.fasDataTypeCategory = fasDataTypeCategory;
	}
	String fasDataTypeCategory ;
	public String getConnectionName() {
		return connectionName;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
	public String getMultiplier() {
		return multiplier;
	}
	public void setMultiplier(String multiplier) {
		this.multiplier = multiplier;
	}
	int fasLength;
	int fasScale;
	int fasPrecision;
	int platformId;
	int repId;
	int metaTableId;

	int cblength;
	String returnType;
	boolean visible;
	
	
	/**
	 * Sets the source and target sizes and the ids; connection name, multiplier, category and
	 * visibility keep their defaults until set.
	 */
	FasDataTypeMapper(int mapId, String sourceDataType, int sourceLength, int sourceScale, int sourcePrecision, String comparator, String fasDatatype, int fasLength,
			int fasScale, int fasPrecision, int platformId, int repId, int metaTableId) {
		super();
		this.mapId = mapId;
		this.sourceDataType = sourceDataType;
		this.sourceLength = sourceLength;
		this.sourceScale = sourceScale;
		this.sourcePrecision = sourcePrecision;
		this.comparator = comparator;
		this.fasDatatype = fasDatatype;
		this.fasLength = fasLength;
		this.fasPrecision = fasPrecision;
		this.fasScale = fasScale;
		this.platformId = platformId;
		this.repId = repId;
		this.metaTableId = metaTableId;

	}

	public FasDataTypeMapper(){
		
	}
	public int getMapId() {
		return mapId;
	}
	public void setMapId(int mapId) {
		this.mapId = mapId;
	}
	public int getSourceLength() {
		return sourceLength;
	}
	public void setSourceLength(int sourceLength) {
		this.sourceLength = sourceLength;
	}
	public int getSourceScale() {
		return sourceScale;
	}
	public void setSourceScale(int sourceScale) {
		this.sourceScale = sourceScale;
	}
	public int getSourcePrecision() {
		return sourcePrecision;
	}
	public void setSourcePrecision(int sourcePrecision) {
		this.sourcePrecision = sourcePrecision;
	}
	public String getSourceDataType() {
		return sourceDataType;
	}
	public void setSourceDataType(String sourceDataType) {
		this.sourceDataType = sourceDataType;
	}
	public String getFasDatatype() {
		return fasDatatype;
	}
	public void setFasDatatype(String fasDatatype) {
		this.fasDatatype = fasDatatype;
	}
	public int getFasLength() {
		return fasLength;
	}
	public void setFasLength(int fasLength) {
		this.fasLength = fasLength;
	}
	public int getFasScale() {
		return fasScale;
	}
	public void setFasScale(int fasScale) {
		this.fasScale = fasScale;
	}
	public int getFasPrecision() {
		return fasPrecision;
	}
	public void setFasPrecision(int fasPrecision) {
		this.fasPrecision = fasPrecision;
	}
	public int getPlatformId() {
		return platformId;
	}
	public void setPlatformId(int platformId) {
		this.platformId = platformId;
	}
	public int getRepId() {
		return repId;
	}
	public void setRepId(int repId) {
		this.repId = repId;
	}
	public int getMetaTableId() {
		return metaTableId;
	}
	public void setMetaTableId(int metaTableId) {
		this.metaTableId = metaTableId;
	}
	public String getComparator() {
		return comparator;
	}
	public void setComparator(String comparator) {
		this.comparator = comparator;
	}
	/**
	 * A size counts as given only when above zero. fasDatatype and sourceDataType must be
	 * non-null, as both are compared without a null check. The first matching rule sets applied
	 * and later rules are skipped. If none match and the target is not FLOAT, DECIMAL, CHAR or
	 * VARCHAR, the empty string is returned.
	 */
	public String getCompleteMapping(int length, int scale, int precision){
	

		// Types whose result carries no size are returned unchanged, before any size logic runs.
		if(this.fasDatatype.equalsIgnoreCase("CLOB")||this.fasDatatype.equalsIgnoreCase("BLOB")||this.fasDatatype.equalsIgnoreCase("UDCLOB")||this.fasDatatype.equalsIgnoreCase("INTEGER")||
				this.fasDatatype.equalsIgnoreCase("SMALLINT")||this.fasDatatype.equalsIgnoreCase("TIME")||this.fasDatatype.equalsIgnoreCase("TIMESTAMP")||this.fasDatatype.equalsIgnoreCase("REAL")||this.fasDatatype.equalsIgnoreCase("DOUBLE PRECISION")) return this.fasDatatype;
			else
			if(this.sourceDataType.equalsIgnoreCase("VARBINARY")) {
		      boolean b = true;
			// VARBINARY becomes CLOB only when the property is exactly N or reading it throws; an
			// unset property keeps VARCHAR(32000).
			try{String systemProperty=System.getProperty("informia.sqlServerVarBinaryAsVarchar");
			if("N".equals(systemProperty)) b=false;
			}catch(Exception e){
				b=false;
			}
			if(b)return "VARCHAR(32000)";
			else return "CLOB";
			} else{
	boolean slength = false;
	boolean sscale = false;
	boolean sprecision= false;
	boolean faslength  = false;
	boolean fasscale = false;
	boolean fasprecision = false;
	boolean fasmultiplier = false;
	
	
	if(length >0)slength = true;
	if(scale >0)sscale = true;
	if(precision >0)sprecision = true;
	if(this.fasScale > 0 ) fasscale = true;
	if(this.fasLength > 0 ) faslength = true;
	if(this.fasPrecision >0)fasprecision = true;
	// A null comparator is caught here, so the split below never sees null.
	if(this.comparator != null && this.comparator.contains("RELATIVE:")) fasmultiplier = true;
	
	
	if(this.mapId < 0){
		logger.info("slength="+slength+" ; sscale="+scale+" ;; sprecision="+sprecision+" ; fasscale="+fasscale+" ; faslength="+faslength+" ;;  fasprecision="+fasprecision);
	}
	String dataType = "";
	boolean applied = false;
	
	
	
	// A VARCHAR source with length -1 maps straight to CLOB, whatever the target type.
	if(sourceDataType.equalsIgnoreCase("VARCHAR") && length == -1) return "CLOB";
	// CHAR and VARCHAR condition
	if(this.fasDatatype.equalsIgnoreCase("CHAR") || this.fasDatatype.equalsIgnoreCase("VARCHAR"))
	{
		if(fasmultiplier){
			String comp[] = comparator.split(";");
			for(String compis :comp){
				if(compis.contains("RELATIVE:")){
					String[] numberis = compis.split(":");
					// Takes the text between the colon and the first X, so RELATIVE:3X gives 3. A
					// part with no X or no number makes substring or parseInt throw.
					String number = numberis[1].substring(0, numberis[1].indexOf("X"));
					int numberint = Integer.parseInt(number);
					// With multiplier 3, length 100 gives VARCHAR(300). Length 20000 gives 60000,
					// which is not below 32000, so VARCHAR(20000) is used instead. A later
					// RELATIVE part overwrites an earlier one.
					if(numberint * length <32000)
					dataType = fasDatatype+"("+(numberint*length)+")";
					else
						dataType = fasDatatype+"("+length+")";
					applied=true;
				}
			}
		}
		if(!applied && faslength){
			dataType = fasDatatype+"("+fasLength+")";
			applied = true;
		}
		if(!applied && slength){
			dataType = fasDatatype+"("+length+")";
			applied = true;
		}
	}
	
	if(!applied)
	{
		// Source sizes are used only when the rule sets neither target scale nor precision; a
		// target with scale alone skips this block.
		if(!fasscale && !fasprecision)
		{
			if(sscale && sprecision){
				// Scale 2 and precision 10 give applyGreater(2, 10), so DECIMAL(10,2) for a
				// DECIMAL target.
				dataType = applyGreater(scale, precision);
				applied = true;
			}
			
			if(!applied)
			if((slength && sprecision) || (slength && sscale)){
				if(slength && sprecision){
					dataType = applyGreater(length, precision);
					applied = true;
				}
				
				if(!applied)
					if(slength && sscale){
						dataType = applyGreater(length, scale);
				
				applied = true;
					}
			}
			if(!applied && slength){
				dataType = fasDatatype+"("+length+")";
				applied = true;
			}
		}
	}
	
	if(fasscale && fasprecision && !applied){
		dataType  = applyGreater(fasScale, fasPrecision);
		applied = true;
	}
	// Precision alone yields a single number, such as FLOAT(24).
	if(fasprecision && !applied){
		dataType = fasDatatype+"("+this.fasPrecision+")";
		applied = true;
	}
	
	
	// Fallbacks for when no positive size was found: FLOAT(53), DECIMAL(120,75), and
	// VARCHAR(32000) for either character target.
	if(!applied)
	{
		if(fasDatatype.equalsIgnoreCase("FLOAT"))dataType = "FLOAT(53)";
		if(fasDatatype.equalsIgnoreCase("DECIMAL"))dataType = "DECIMAL(120,75)";
		if(fasDatatype.equalsIgnoreCase("CHAR") || fasDatatype.equalsIgnoreCase("VARCHAR"))dataType = "VARCHAR(32000)";
	}
	
	
	
	return dataType;
}
	}
	/**
	 * Orders the two numbers larger first, so (3, 8) and (8, 3) both give type(8,3).
	 */
	private String applyGreater(int first, int second)	{
		String returnType = "";
		if(first > second) returnType = this.fasDatatype+"("+first+","+second+")";
		else {
			returnType = this.fasDatatype+"("+second+","+first+")" ;
		}
		
		return returnType;
	}
	public static void main(String[] args) {
	}
	

}
