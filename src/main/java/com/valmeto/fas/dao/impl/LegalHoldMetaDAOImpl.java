/*
 * Data access for legal hold groups and their assignments. Each method runs a named statement key
 * through AMJdbcTemplate against the platform held in homePlatformId, then maps the rows into
 * LegalHoldDetailsBean, TableBean, plain integers or booleans. Groups are created and removed by
 * case name, and holds are inserted per entity and product family version on a target repository.
 * Existence checks turn count queries into booleans. isLegalHoldGroupExists reuses
 * getAllLegalHoldDetails instead of running its own query, and getFilteredLegalHoldDetails turns
 * free-text filters into wildcard patterns with the helper isEmpty. The template must be set
 * before any query method is called.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.util.DateUtil;
import com.valmeto.fas.bean.LegalHoldDetailsBean;
import com.valmeto.fas.connection.FASConnection;
import com.valmeto.fas.dao.LegalHoldMetaDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

public class LegalHoldMetaDAOImpl implements LegalHoldMetaDAO {
	
	/**
	 * Set through setAmJdbcTemplate; every data method dereferences it, so a call made before
	 * injection fails with a NullPointerException.
	 */
	private AMJdbcTemplate amJdbcTemplate;
	/**
	 * Platform id passed alongside every statement key; it stays 0 until setHomePlatformId is
	 * called.
	 */
	private int homePlatformId;
	
	
	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	private static final Log logger = LogFactory
			.getLog(LegalHoldMetaDAOImpl.class);
	 
	@Override
	public void createLegalHoldGrp(String caseName, String description) throws Exception{
		try{
			// Bind order is case name then description; the exception is logged and rethrown so
			// callers still see the failure.
			amJdbcTemplate.update("INSERT#META#LEGALHOLD#DETAILS",homePlatformId, new Object[] { caseName,description });
		}catch(Exception e){
			logger.error("Exception occured in createLegalHoldCase method:"+e.getMessage());
			throw e;
		}
		
	}

	@Override
	public List<LegalHoldDetailsBean> getAllLegalHoldDetails() throws Exception {
		List<LegalHoldDetailsBean> legalHoldDetailsList = new ArrayList();
		try{
			// Each row becomes one bean, and the template's list replaces the empty list created
			// above, so a query with no rows returns whatever list the template gives back.
			legalHoldDetailsList = amJdbcTemplate.query("FAS#GET#LEGALHOLD#DETAILS",homePlatformId,new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					LegalHoldDetailsBean legalHoldDetailsBean = new LegalHoldDetailsBean();
					legalHoldDetailsBean.setLegalHoldName(rs
							.getString("LEGALHOLD_GRP_NAME"));
					legalHoldDetailsBean.setLegalHoldDescription(rs
							.getString("LEGALHOLD_GRP_DESCRIPTION"));
					// Ids are read as strings so that a SQL NULL stays a null Integer instead of
					// becoming 0; a non-numeric value makes Integer.parseInt throw
					// NumberFormatException, which the catch below logs and rethrows.
					legalHoldDetailsBean.setRepositoryId(rs
							.getString("TARGET_REP_ID")==null?null:Integer.parseInt(rs.getString("TARGET_REP_ID")));
					legalHoldDetailsBean.setEntityId(rs
							.getString("ENTITY_ID")==null?null:Integer.parseInt(rs.getString("ENTITY_ID")));
					
					
					return legalHoldDetailsBean;
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			logger.error("Error occured in getAllLegalHoldDetails method:"+e.getMessage());
			throw e;
		}
		
		
		return legalHoldDetailsList;
	}

	@Override
	public void insertLegalHoldCase(String caseName, Integer entityId,
			Integer pfvId,int targetRepId) throws Exception {
		try{
			// Bind order must match the statement: entity id, product family version id, case
			// name, then target repository id.
			amJdbcTemplate.update("INSERT#LEGAL#HOLD",homePlatformId, new Object[] { entityId,pfvId,caseName,targetRepId });
		}catch(Exception e){
			logger.error("Exception occured in createLegalHoldCase method:"+e.getMessage());
			throw e;
		}
		
	}
	
	
	

	@Override
	public boolean deleteLegalHoldCase(String legalHoldName,int repId) throws Exception {
		try {
			 // The update's row count is ignored, so the method returns true whenever the update
			 // does not throw, even if no row matched the name and repository id.
			 amJdbcTemplate.update("DELETE#LEGALHOLD",homePlatformId,new Object[]{legalHoldName,repId});
			} catch(Exception e) {
				e.printStackTrace();				
				throw e;			
			}		
	
		return true;
	}

	@Override
	public boolean checkLegalHoldExistsForEntity(String legalHoldName, int entityId) throws Exception {
		int count=0;
		try{
			// The mapper reads column 1 of the single result row as the count, bound with entity
			// id first and name second; any nonzero count yields true below.
			count=(Integer)amJdbcTemplate.queryForObject("GET#APPLIED#LEGALHOLD#DETAILS#ENTITYID",homePlatformId,new Object[]{ new Integer(entityId),
			legalHoldName},new RowMapper(){
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException { 
					return rs.getInt(1);
				}	
		});
		}catch(Exception e){
			logger.error("Error occured in getLegalHoldCaseNamesForEntity method:"+e.getMessage());
			throw e;
		}
		if(count==0)
			return false;
		else
			return true;
	}
	
	@Override
	public boolean checkLegalHoldExistsForPFV(int targetRepId,String legalHoldName,int pfvId) throws Exception {
		int count=0;
		try{
			// Same kind of check as above, keyed on product family version and repository instead;
			// bind order is pfvId, name, targetRepId.
			count=(Integer.valueOf(amJdbcTemplate.queryForInt("GET#APPLIED#LEGALHOLD#DETAILS#PFV",homePlatformId,new Object[]{ new Integer(pfvId),
			legalHoldName,targetRepId})));
		}catch(Exception e){
			logger.error("Error occured in getLegalHoldCaseNamesForEntity method:"+e.getMessage());
			throw e;
		}
		if(count==0)
			return false;
		else
			return true;
	}
	
	@Override
	public List<TableBean> getAllArchivedTables(int userId,int destRepId) {
		// One timestamp is bound to both date placeholders, so both comparisons in the statement
		// use the same instant.
		final Timestamp currentDate = DateUtil.getCurrentDate();
		// Bind order is destination repository id, user id, then the timestamp twice; unlike the
		// overload below, this query also takes the user.
		List<TableBean> tableList = amJdbcTemplate.query("GET#ALL#ARCHIVED#ENTITIES#USER",homePlatformId,new Object[]{ new Integer(destRepId),userId,currentDate,currentDate},
		new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum)
					throws SQLException {
				TableBean tableBean = new TableBean();
				
				tableBean.setId(rs.getLong("META_TABLE_ID"));
				tableBean.setName(rs.getString("META_TABLE_NAME"));
				tableBean.setMetaSchema(rs.getString("META_SCHEMA_NAME"));
				
				return tableBean;
			}
		});// End query
		 
		return tableList;
	}

	@Override
	public List<TableBean> getAllArchivedTables(int destRepId) {
		// Only the destination repository id is bound; the row mapping is the same as in the
		// user-aware overload above.
		List<TableBean> tableList = amJdbcTemplate.query("GET#TABLE#LIST#PFV",homePlatformId,new Object[]{ new Integer(destRepId)},
		new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum)
					throws SQLException {
				TableBean tableBean = new TableBean();
				
				tableBean.setId(rs.getLong("META_TABLE_ID"));
				tableBean.setName(rs.getString("META_TABLE_NAME"));
				tableBean.setMetaSchema(rs.getString("META_SCHEMA_NAME"));
				
				return tableBean;
			}
		});// End query
		
		return tableList;
	}

	
    @Override
    public boolean isLegalHoldGroupExists(String caseName) throws Exception {
        boolean legalHoldGroupExists = false;
        // Loads every group and scans the list in memory, stopping at the first name equal to
        // caseName ignoring case, so "Case1" matches a stored "CASE1".
        List<LegalHoldDetailsBean> legalHoldDetailsList = getAllLegalHoldDetails();
        for (LegalHoldDetailsBean legalHoldDetailsBean : legalHoldDetailsList) {
            if (legalHoldDetailsBean.getLegalHoldName().equalsIgnoreCase(caseName)) {
                legalHoldGroupExists = true;
                break;
            }   
        }
        return legalHoldGroupExists;
    }
    
    @Override
    public List<LegalHoldDetailsBean> getFilteredLegalHoldDetails(String name, String description) throws Exception {
        List<LegalHoldDetailsBean> legalHoldDetailsList = new ArrayList();
        String queryLegalHoldName = null;
        String queryLegalHoldDesc = null;
        try   {
            amJdbcTemplate.getStatement("FAS#GET#FILTERED#LEGALHOLD#DETAILS",homePlatformId);
            // isEmpty returns true for non-blank text, so a name of "abc" becomes "%abc%" and then
            // "%ABC%" after the upper-casing below, while null or blank input falls back to a lone
            // "%".
            if (null != name && isEmpty(name))
                queryLegalHoldName = "%"+name+"%";
            else
                queryLegalHoldName = "%";
            if (null != description && isEmpty(description))
                queryLegalHoldDesc = "%"+description+"%";
            else
                queryLegalHoldDesc = "%";
            
            // Both patterns are upper-cased before binding; the row mapping is the same as in
            // getAllLegalHoldDetails.
            legalHoldDetailsList = amJdbcTemplate.query("FAS#GET#FILTERED#LEGALHOLD#DETAILS", homePlatformId, new Object[]{queryLegalHoldName.toUpperCase(),queryLegalHoldDesc.toUpperCase()},new RowMapper() {
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    LegalHoldDetailsBean legalHoldDetailsBean = new LegalHoldDetailsBean();
                    legalHoldDetailsBean.setLegalHoldName(rs
                            .getString("LEGALHOLD_GRP_NAME"));
                    legalHoldDetailsBean.setLegalHoldDescription(rs
                            .getString("LEGALHOLD_GRP_DESCRIPTION"));
                    legalHoldDetailsBean.setRepositoryId(rs
                            .getString("TARGET_REP_ID")==null?null:Integer.parseInt(rs.getString("TARGET_REP_ID")));
                    legalHoldDetailsBean.setEntityId(rs
                            .getString("ENTITY_ID")==null?null:Integer.parseInt(rs.getString("ENTITY_ID")));
                    
                    
                    return legalHoldDetailsBean;
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            logger.error("Error occured in getAllLegalHoldDetails method:"+e.getMessage());
            throw e;
        }
        
        return legalHoldDetailsList;    }
    
	// Returns true when the string has non-whitespace content.
	public boolean isEmpty(final String str) {
		// Whitespace-only input such as "  " trims to length 0 and returns false, so it is treated
		// like null by the filter above.
		if (str != null && str.trim().length() != 0) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public List<Integer> getListOfTargetRepId(String legalHoldGroup)
	{
	 List<Integer> repIdList = amJdbcTemplate.query("GET#REP#ID#LIST#GIVEN#LEGALHOLD#NAME",homePlatformId,
				new Object[]{legalHoldGroup},
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						
						// TARGET_REP_ID is parsed from its string form, giving one Integer per row
						// in query order.
						return Integer.parseInt(rs.getString("TARGET_REP_ID"));
					}
				});
	 // Logs the number of repository ids at debug level; the null branch only logs and still
	 // returns null.
	 if (repIdList!=null)
	    logger.debug("No of rep id on which legal hold "+legalHoldGroup+" is applied ---> "+ repIdList.size());
	 else
		logger.error("Rep id list is null") ;
	 return repIdList;
	} 
	
	@Override
	public List<Integer> getListOfPfvId(String legalholdGroup){
		List<Integer> pfvIdList = amJdbcTemplate.query("GET#PFV#ID#LIST#GIVEN#LEGALHOLD#NAME",homePlatformId,
				new Object[]{legalholdGroup},
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						return Integer.parseInt(rs.getString("PRODUCT_FAMILY_VERSION_ID"));
					}
				});
		return pfvIdList;
	}
	
	
    @Override
    public TableBean getTableBean(final int metaTableId,final String metaTableName){
    	// Only META_SCHEMA_NAME comes from the row; the name and id are copied from the arguments,
    	// so the returned bean carries whatever metaTableName the caller passed.
    	TableBean tableBean = (TableBean) amJdbcTemplate.queryForObject("GET#TABLE#BEAN#META#ID",homePlatformId,
    			new Object[]{metaTableId}, new RowMapper() {
    		 public Object mapRow(ResultSet rs, int rowNum)
             throws SQLException {
    			 TableBean table = new TableBean();
    	    	 table.setName(metaTableName);
    	    	 table.setId(metaTableId);
    	    	 table.setMetaSchema(rs.getString("META_SCHEMA_NAME"));
    	    	 
    	    	 return table;
    		 }
    	});
    	return tableBean;
    }
    
    @Override
    public List<LegalHoldDetailsBean> getLegalHoldDetailsForEntity(int entityId,int repId,int userId, String drivingTableName) throws Exception {
    	// Fetches the FASConnection bean from the factory and takes its hold column bean as a
    	// template, pointing it at drivingTableName before any row is mapped.
    	FASConnection fasConnection= (FASConnection)AMBeanFactory.get("FASConnection",
				52);
    	final ColumnBean legalHoldColumnBean = fasConnection.getHoldColumnBean();
    	legalHoldColumnBean.setTableName(drivingTableName);
    	List<LegalHoldDetailsBean> legalHoldDetailsList = null;
    	try{
    		legalHoldDetailsList = amJdbcTemplate.query("GET#LEGALHOLD#DETAILS#FOR#ENTITY",
    				homePlatformId,new Object[]{new Integer(entityId),new Integer(repId)},new RowMapper() {
    			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
    				ColumnBean columnBean = null;
					try {
						// Each row clones the template, so every result gets its own ColumnBean
						// whose display name is that row's hold name.
						columnBean = legalHoldColumnBean.clone();
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
    				LegalHoldDetailsBean legalHoldDetailsBean = new LegalHoldDetailsBean();
    				legalHoldDetailsBean.setLegalHoldName(rs
    						.getString("LEGALHOLD_NAME"));
    				columnBean.setDisplayName(rs.getString("LEGALHOLD_NAME"));
    				legalHoldDetailsBean.setLegalHoldColumnBean(columnBean);
    				return legalHoldDetailsBean;
    			}
    		});
    	}catch(Exception e){
    		logger.error("Error occured in getLegalHoldDetailsForEntity method:"+e.getMessage());
    		throw e;
    	}
    	
    	return legalHoldDetailsList;
    }
	
	@Override
	public boolean checkLegalHoldExistForRepository(int targetRepId, String legalHoldName)
	{
		// Bind order is repository id then name; any count above zero means true.
		int count = amJdbcTemplate.queryForInt("CHECK#LEGALHOLD#EXISTS#REP#ID",homePlatformId,
				new Object[]{targetRepId,legalHoldName});
		if(count>0)
		   return true;
		else
			return false;
	}
	
	//get size of list of entity based upon legal hold name
	@Override
	public int getSizeofListOfEntity(String legalHoldGroup,int targetRepId)
	{
		// Returns the raw count; bind order is group name then repository id.
		int count = amJdbcTemplate.queryForInt("GET#SIZE#ENTITY#LIST#LEGALHOLD",homePlatformId,new Object[]{legalHoldGroup,targetRepId});

		return count;
	}
	
	@Override
	public Set<TableBean> getEntityTableBean(int  targetRepId, String legalholdGroup)
	{ 	
		List<TableBean> tableList = amJdbcTemplate.query("GET#TABLE#BEAN#ENTITY#ID#LEGALHOLD",homePlatformId,
				new Object[]{legalholdGroup,targetRepId},new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						TableBean tableBean = new TableBean();
						
						tableBean.setId(rs.getLong("META_TABLE_ID"));
						tableBean.setName(rs.getString("META_TABLE_NAME"));
						tableBean.setMetaSchema(rs.getString("META_SCHEMA_NAME"));

						return tableBean;
					}
				});// End query
		
		// Copying into a HashSet drops rows that TableBean's equals and hashCode treat as equal,
		// and the set's iteration order need not follow the query order.
		Set<TableBean> tableSet = new HashSet<TableBean>(tableList);

		return tableSet;
	}

	
	@Override
	public List<Integer> getListOfMetaTableId(String legalholdgroup,int targetRepId)
	{
		List<Integer>  metaTableList = amJdbcTemplate.query("GET#META#TABLE#LIST#LEGALHOLD",homePlatformId,
				new Object[]{legalholdgroup,targetRepId},new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						// The id is trimmed before parsing, so a padded value such as " 42 "
						// yields 42.
						return Integer.parseInt(rs.getString("META_TABLE_ID").trim());
					}
				});
		return metaTableList;
	}
	
	
	@Override
	public boolean checkLegalHoldExist(String legalholdGroup)
	{
		// Only the group name is bound; any count above zero means true.
		int count = amJdbcTemplate.queryForInt("CHECK#LEGALHOLD#AM_META_LEGALHOLD_OBJECTS",
				homePlatformId,new Object[]{legalholdGroup});
		
		if(count>0)
			return true;
		else
		  return false;
	}
	
	
	@Override
	public void removeLegalHoldGrp(String caseName) throws Exception {
		// There is no try/catch here, so failures propagate without logging, unlike in
		// createLegalHoldGrp.
		amJdbcTemplate.update("ARCHIVE#DELETE#LEGALHOLD#NAME#FROM#LEGALHOLD#TABLE", homePlatformId, new Object[] { caseName });
	}

	@Override
	public String getJobStepThreadName(int jobStepThreadId) {
	    Object args[] ={new Integer(jobStepThreadId)};	    
	    // Reads a single String value for the given thread id through queryForObject with a
	    // required result type.
	    return (String)amJdbcTemplate.queryForObject("GET#JOB#STEP#THREAD#NAME", homePlatformId, args, String.class);
	}
	
	@Override
	public boolean isAllTableAccessibleToUser(int userId,int repId){
		logger.debug("Inside  isAllTableAccessibleToUser with Rep Id"+repId+ " and user Id "+userId);
		// Bind order is user id then repository id; the method returns true only when the count is
		// zero.
		int count = amJdbcTemplate.queryForInt("GET#ARCHIVED#ACCESSIBLE#TABLE#COUNT#FOR#USER",
				homePlatformId,new Object[]{userId,repId});
		
		if(count==0)
		  return true;
		else
		  return false;
	}
	
}
