/*
 * Holds the state of a search and restore screen as a set of plain properties that its callers
 * read and write, plus a few values that are loaded lazily from the database the first time they
 * are read. The repository list is at the centre: getDataRepList fetches the destination
 * repositories once, pairs each one with its product family version from AM_DATA_REPOSITORY, and
 * caches the result. getRestorePlatformId and setRestoreRepositoryId both rely on that cached list
 * to resolve a platform id. The file archive process steps, the default search date format and
 * help records are fetched through beans obtained from AMBeanFactory or from DateUtil.
 */
package com.valmeto.fas.command;

import com.applimation.archive.dao.ArchiveWebDefnDAO;
import com.applimation.archive.domain.impl.AssociatePolicyBean;
import com.applimation.archive.domain.impl.EntityParamBean;
import com.applimation.dao.MenuDAO;
import com.applimation.domain.impl.DataRepositoryBean;
import com.applimation.domain.impl.ProcessStepBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.util.DateUtil;
import com.valmeto.fas.bean.ApplicationAttrDataBean;
import com.valmeto.fas.bean.RestoreRepositoryBean;
import com.valmeto.fas.bean.SearchCriteria;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.search.command.DrivingTableCheckBean;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * A mutable, stateful holder that is not synchronized. The cached fields dataRepList,
 * restorePlatformId, fileArchiveProcessStepList and defalutSerachdateFormat are filled on first
 * read and then reused for the life of the object. A setter can replace these caches, except the
 * process step list, which has no setter.
 */
public class SearchCommand {
	/**
	 * This process name is passed to getProcessDetailsForProcessName. The id that comes back
	 * selects the steps that getFileArchiveProcessStepList loads.
	 */
	private static final String PROCESS_FILE_ARCHIVE_RESTORE= "FILE_ARCHIVE_RESTORE";
	private String FILES;
	private String LPREF;
	private String LREASON;
	private String pfversion;
	private String appName;
	private String metaappName;
	private String entityId;
	private int entityIdInt;
	private String entityBean;
	/**
	 * This map is public as well as exposed through a getter and setter. Callers can therefore
	 * read, mutate or replace it directly, without going through this class.
	 */
	public Map<String, String> tableColsDesc = new HashMap<String, String>();
	private Integer applicationId;
	private String entityNamesId;
	private String fromMenu = "N";
	private String hiddenpfvid;
	private String metaApplicationId;
	private String delTableName;
	private String entityName;
	/**
	 * This field is package-private and stays null until setEntityParams is called. Unlike the
	 * collection fields around it, it has no initial value.
	 */
	List<EntityParamBean> entityParams;
	private String getEntities;
	private String hiddenMetaTableId;
	private List<SearchCriteria> entityBeans = new ArrayList<SearchCriteria>();
	private String editSearchCriteria;
	private String newSearchCriteria;
	private boolean entityExists;
	private String entityDrivingTable;
	private Map<String, List<String[]>> tablesData = new HashMap<String, List<String[]>>();
	private Map<String, Map<String, String>> selectedTableData = new HashMap<String, Map<String, String>>();
	private String flag;
	private String flagPopup;
	private String errMsg;
	private String saveSearchElements;
	private SearchCriteria editEntityInterimBean;
	private String refDataLoc="1";
	private String msg;
	private String popTable;
	private boolean viewPopup;
	private boolean edit;

	private List<String> entityTablesList = new ArrayList<String>();

	private SearchCriteria searchCriteria = new SearchCriteria();
	
	private Integer pfvId;
        private String metaDataLocation;
        private String ignoreJobIdParam;
        private boolean useHomeForMetaQueries;
	private String pfv; 
	private String pfVersionName;	
	private SearchCriteria preSelectedData;
	private List<String[]> drivingTableColumns = new ArrayList<String[]>();
	private Map<String, String> columnsDesc = new HashMap<String,String>();
        
	private String dataDiscoveryStandalone;
	private String entityDisplayText;
	private String entityData;
	private String fromRestore;
	private String optDataRestore;
	private String selIndex;
	private String edtext;
	private String jdtext;
	
	private String jdate;
	private String jobId;
	private String utext;
	private Map<String, Boolean> tableColsChecks = new HashMap<String, Boolean>();
	private String onDisplay;
	private String onSearch;
	private String onSort;
	private boolean addTableFlag;
	
	private String getselectedareaid;
		
	private String auditFlag="N";
        
        /**
         * A null value means the format has not been loaded yet. The getter treats null as the
         * signal to fetch the format again.
         */
        private String defalutSerachdateFormat;
        /**
         * Fetches the format from DateUtil on the first call and returns the cached value after
         * that, or the value given to the setter. If DateUtil returns null, the next call asks
         * DateUtil again. Callers must handle the checked Exception that this method declares.
         */
        public String getDefalutSerachdateFormat() throws Exception {
            if(defalutSerachdateFormat == null)
                defalutSerachdateFormat = DateUtil.getDefaultSearchDateFormat();
            return defalutSerachdateFormat;
        }
        private SearchCriteriaBean searchCriteriaBean;

        public SearchCriteriaBean getSearchCriteriaBean() {
            return searchCriteriaBean;
        }

        public void setSearchCriteriaBean(SearchCriteriaBean searchCriteriaBean) {
            this.searchCriteriaBean = searchCriteriaBean;
        }

        public void setDefalutSerachdateFormat(String defalutSerachdateFormat) {
            this.defalutSerachdateFormat = defalutSerachdateFormat;
        }
	/**
	 * A null value means the list has not been built yet, and getDataRepList builds it on first
	 * use. Passing null to setDataRepList forces a rebuild on the next read, while any non-null
	 * list is used as given.
	 */
	List<RestoreRepositoryBean> dataRepList=null;
	/**
	 * This field stays null until setRestoreRepositoryId stores a value. Setting it also resolves
	 * restorePlatformId from the repository list.
	 */
	private String restoreRepositoryId=null;
	/**
	 * Zero means "not yet resolved" to getRestorePlatformId. A platform id that really is zero can
	 * therefore never be cached and is looked up again on each read.
	 */
	private int restorePlatformId=0;
	private String whereClause;
	private String fromBackButton;
	private boolean tagViewer;
	private boolean tagAdministrator;
	private String moduleType;
	private String restoreType;
	private List<ProcessStepBean> fileArchiveProcessStepList;
	private String selectedTransactions;
	/**
	 * The commit intervals and the parallel degree are kept as strings, with defaults of 10000,
	 * 30000 and 1. They are stored and returned as given, and nothing here parses or range-checks
	 * them.
	 */
	private String insertCommitInterval="10000";
	private String deleteCommitInterval="30000";
	private String insertParallelDegree="1";
	public String getInsertParallelDegree() {
		return insertParallelDegree;
	}
	public void setInsertParallelDegree(String insertparallelDegree) {
		this.insertParallelDegree = insertparallelDegree;
	}
	/**
	 * Resolves the platform id lazily. While it is still zero, the method loads the repository
	 * list and takes the platform of the first entry. If the list is empty, the result stays zero.
	 * Because the empty list is cached, later calls return zero again without querying the
	 * database.
	 */
	public int getRestorePlatformId() {
		if(restorePlatformId==0) {
			getDataRepList();
			if(dataRepList!=null && dataRepList.size()>0)
				restorePlatformId=dataRepList.get(0).getPlatformId();
		}
		return restorePlatformId;
	}
	public void setRestorePlatformId(int restorePlatformId) {
		this.restorePlatformId = restorePlatformId;
	}
	public String getInsertCommitInterval() {
		return insertCommitInterval;
	}
	public void setInsertCommitInterval(String insertCommitInterval) {
		this.insertCommitInterval = insertCommitInterval;
	}
	public String getDeleteCommitInterval() {
		return deleteCommitInterval;
	}
	public void setDeleteCommitInterval(String deleteCommitInterval) {
		this.deleteCommitInterval = deleteCommitInterval;
	}
	public String getSelectedTransactions() {
		return selectedTransactions;
	}
	public void setSelectedTransactions(String selectedTransactions) {
		this.selectedTransactions = selectedTransactions;
	}
	public String getRestoreType() {
		return restoreType;
	}
	public void setRestoreType(String restoreType) {
		this.restoreType = restoreType;
	}
	/**
	 * Loads the steps once, in two lookups: first the process is found by name, then its steps are
	 * fetched by process id. A null step list is not cached, so both lookups run again on the next
	 * call.
	 */
	public List<ProcessStepBean> getFileArchiveProcessStepList() {
		if (fileArchiveProcessStepList==null) {
			ArchiveWebDefnDAO archiveDefnWebDAO = (ArchiveWebDefnDAO) AMBeanFactory.get("archiveWebDefnDAO");
			fileArchiveProcessStepList = archiveDefnWebDAO.getProcessStepBean(
					archiveDefnWebDAO.getProcessDetailsForProcessName(PROCESS_FILE_ARCHIVE_RESTORE).getProcessId());
		}
		return fileArchiveProcessStepList;
	}
	/**
	 * This list starts empty rather than null, so callers can iterate over it before any setter
	 * has run.
	 */
	private List<AssociatePolicyBean> productFamilyVersionList=new ArrayList<AssociatePolicyBean>();
	private List<ApplicationAttrDataBean> areaList;
	private String selectedRepID;
	private Map<String, String> entityMap;
	
	public List<AssociatePolicyBean> getProductFamilyVersionList() {
		return productFamilyVersionList;
	}
	public void setProductFamilyVersionList(
			List<AssociatePolicyBean> productFamilyVersionList) {
		this.productFamilyVersionList = productFamilyVersionList;
	}
	public boolean isTagAdministrator() {
		return tagAdministrator;
	}
	public void setTagAdministrator(boolean tagAdministrator) {
		this.tagAdministrator = tagAdministrator;
	}
	public String getModuleType() {
		return moduleType;
	}
	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}
	public boolean isTagViewer() {
		return tagViewer;
	}
	public void setTagViewer(boolean tagViewer) {
		this.tagViewer = tagViewer;
	}
	public String getFromBackButton() {
		return fromBackButton;
	}
	public void setFromBackButton(String fromBackButton) {
		this.fromBackButton = fromBackButton;
	}
	public String getWhereClause() {
		return whereClause;
	}
	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}
	public String getRestoreRepositoryId() {
		return restoreRepositoryId;
	}
	/**
	 * Stores the id first, then loads the repository list and copies the platform id of the first
	 * repository whose id matches. If nothing matches, the previous restorePlatformId is kept. The
	 * stored id is parsed only while comparing against a list entry. A null or non-numeric id
	 * therefore throws NumberFormatException only when the list is non-empty, and the field has
	 * already been assigned by then.
	 */
	public void setRestoreRepositoryId(String restoreRepositoryId) {
		this.restoreRepositoryId = restoreRepositoryId;
		getDataRepList();
		for(RestoreRepositoryBean restoreRepositoryBean : dataRepList){
			// The id string is parsed again for each entry until a match is found. The break makes
			// the first match win, so with repositories 3 and 8 and id "8", the platform of
			// repository 8 is used.
			if(restoreRepositoryBean.getRepId() == Integer.valueOf(restoreRepositoryId).intValue()){
				this.restorePlatformId = restoreRepositoryBean.getPlatformId();
				break;
			}
		}
	}
	/**
	 * Builds the restore repository list once and caches it. The destination repositories come
	 * from the DAO (called with argument 2). The ids of repositories whose platform is not 10, 27
	 * or 52 are joined into an IN list, and one query fetches their product family versions. A
	 * repository appears in the result only when a row with its id comes back. For example,
	 * repositories 5 (platform 3) and 7 (platform 10) give the IN list "5". A returned row
	 * ["5","12"] then yields one entry: repository 5 with PFV 12. Repository 7 is dropped. An
	 * empty DAO result leaves an empty list, which is cached.
	 */
	public List<RestoreRepositoryBean> getDataRepList() {
		if (dataRepList==null) {
			ArchiveWebDefnDAO archiveDefnWebDAO = (ArchiveWebDefnDAO) AMBeanFactory.get("archiveWebDefnDAO");
			List<DataRepositoryBean> repAttrBeanObjList = archiveDefnWebDAO.getDestRepositoryList(2);
			// The ids are accumulated as a comma-separated string because they are spliced
			// straight into the SQL text below.
			String repIds="";
			dataRepList = new ArrayList<RestoreRepositoryBean>();
			if (repAttrBeanObjList.size() > 0) {
				// Making comma separated repository ids for the query to fetch PFVs for Repositories
				for (DataRepositoryBean bean : repAttrBeanObjList) {
					// Repositories on these platforms are kept out of the query, so no PFV row can
					// match them and they are left out of dataRepList.
					if (bean.getPlatformId()!=10 && bean.getPlatformId()!=27 && bean.getPlatformId()!=52) {
						// A comma is added only before the second and later ids, giving "4" for
						// one id and "4,9" for two.
						if(repIds.trim().length()>0) {
							repIds+=",";
						}
						repIds+=bean.getRepId();
					}
				}
				// This list stays empty when no repository qualifies. In that case the query is
				// skipped and the loop below adds nothing.
				List repPFVs = new ArrayList();
				if(repIds.trim().length()>0) {
					// The IN clause is formed by concatenating the id string into the SQL. The
					// result has one row per repository record found.
					String SQL = "SELECT  REP_ID,PRODUCT_FAMILY_VERSION_ID FROM AM_DATA_REPOSITORY WHERE REP_ID IN (" + repIds + ")";
					AMJdbcTemplate template = (AMJdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
					//fetching the PFVs for the list of Repositories
					repPFVs = template.query(SQL, new RowMapper(){
						@Override
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							// Each row is mapped to a two-element array of repository id and PFV
							// id, both read as strings. They are parsed later with
							// Integer.parseInt, so a null or non-numeric column value would throw
							// NumberFormatException there.
							String[] set = new String[]{rs.getString("REP_ID"), rs.getString("PRODUCT_FAMILY_VERSION_ID")};
							return set;
						}
					});
				}
				// The row count is read once because the inner loop scans every returned row for
				// each repository.
				int listSize = repPFVs.size();
				//setting the repository details to the bean 
				for (DataRepositoryBean bean : repAttrBeanObjList) {
					// A bean is built for every repository, including excluded ones. It is
					// appended only when a returned row matches its id.
					RestoreRepositoryBean repBean = new RestoreRepositoryBean();
					repBean.setPlatformId(bean.getPlatformId());
					repBean.setRepId(bean.getRepId());
					repBean.setRepName(bean.getRepName());
					for (int listCntr = 0; listCntr < listSize; listCntr++) {
						String[] details = (String[]) repPFVs.get(listCntr);
						// The row's repository id is parsed and compared with the bean's id. On a
						// match, the PFV is set and the bean is appended to the cached list.
						if(Integer.parseInt(details[0]) == bean.getRepId()){
							repBean.setPfv(Integer.parseInt(details[1]));
							dataRepList.add(repBean);
						}
					}
				}
			}
		}
		return dataRepList;
	}
	public List<EntityParamBean> getEntityParams() {
		return entityParams;
	}
	public void setEntityParams(List<EntityParamBean> entityParams) {
		this.entityParams = entityParams;
	}
	/**
	 * Replaces the cached repository list as given. The next getRestorePlatformId or
	 * setRestoreRepositoryId call works against this list, and no new query is made unless null is
	 * passed.
	 */
	public void setDataRepList(List<RestoreRepositoryBean> dataRepList) {
		this.dataRepList = dataRepList;
	}
	public String getGetselectedareaid() {
		return getselectedareaid;
	}
	public void setGetselectedareaid(String getselectedareaid) {
		this.getselectedareaid = getselectedareaid;
	}
	public Map<String, String> getEntityMap() {
		return entityMap;
	}
	public void setEntityMap(Map<String, String> entityMap) {
		this.entityMap = entityMap;
	}
	public String getSelectedRepID() {
		return selectedRepID;
	}
	public void setSelectedRepID(String selectedRepID) {
		this.selectedRepID = selectedRepID;
	}
	public List<ApplicationAttrDataBean> getAreaList() {
		return areaList;
	}
	public void setAreaList(List<ApplicationAttrDataBean> areaList) {
		this.areaList = areaList;
	}
	public String getFlagPopup() {
		return flagPopup;
	}
	public void setFlagPopup(String flagPopup) {
		this.flagPopup = flagPopup;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	/**
	 * This package-private field starts as an empty list. It is exposed through the getter and
	 * setter below, and the getter returns the live list.
	 */
	List<DrivingTableCheckBean> drivingTableCheck = new ArrayList<DrivingTableCheckBean>();
	public List<DrivingTableCheckBean> getDrivingTableCheck() {
		return drivingTableCheck;
	}
	public void setDrivingTableCheck(
			List<DrivingTableCheckBean> drivingTableCheck) {
		this.drivingTableCheck = drivingTableCheck;
	}
	public String getOnSearch() {
		return onSearch;
	}
	public void setOnSearch(String onSearch) {
		this.onSearch = onSearch;
	}
	public String getOnSort() {
		return onSort;
	}
	public void setOnSort(String onSort) {
		this.onSort = onSort;
	}
	/**
	 * The getter returns the map itself, not a copy, so changes made by callers are visible here.
	 */
	public Map<String, Map<String, String>> getSelectedTableData() {
		return selectedTableData;
	}
	public void setSelectedTableData(
			Map<String, Map<String, String>> selectedTableData) {
		this.selectedTableData = selectedTableData;
	}
	public boolean isAddTableFlag() {
		return addTableFlag;
	}
	public void setAddTableFlag(boolean addTableFlag) {
		this.addTableFlag = addTableFlag;
	}
	public String getOnDisplay() {
		return onDisplay;
	}
	public void setOnDisplay(String onDisplay) {
		this.onDisplay = onDisplay;
	}
	public Map<String, Boolean> getTableColsChecks() {
		return tableColsChecks;
	}
	public void setTableColsChecks(Map<String, Boolean> tableColsChecks) {
		this.tableColsChecks = tableColsChecks;
	}
	public boolean isEdit() {
		return edit;
	}
	public void setEdit(boolean edit) {
		this.edit = edit;
	}
	
	/**
	 * The getter returns the public map instance itself. Changes made through either route affect
	 * the same object.
	 */
	public Map<String, String> getTableColsDesc() {
		return tableColsDesc;
	}

	public void setTableColsDesc(Map<String, String> tableColsDesc) {
		this.tableColsDesc = tableColsDesc;
	}

	public Map<String, String> getColumnsDesc() {
		return columnsDesc;
	}

	public void setColumnsDesc(Map<String, String> columnsDesc) {
		this.columnsDesc = columnsDesc;
	}

	public boolean isViewPopup() {
		return viewPopup;
	}

	public void setViewPopup(boolean viewPopup) {
		this.viewPopup = viewPopup;
	}

	public SearchCriteria getPreSelectedData() {
		return preSelectedData;
	}

	public void setPreSelectedData(SearchCriteria preSelectedData) {
		this.preSelectedData = preSelectedData;
	}

	public String getMetaappName() {
		return metaappName;
	}

	public void setMetaappName(String metaappName) {
		this.metaappName = metaappName;
	}

	public String getDataDiscoveryStandalone() {
		return dataDiscoveryStandalone;
	}

	public void setDataDiscoveryStandalone(String dataDiscoveryStandalone) {
		this.dataDiscoveryStandalone = dataDiscoveryStandalone;
	}

	public String getEntityDisplayText() {
		return entityDisplayText;
	}

	public void setEntityDisplayText(String entityDisplayText) {
		this.entityDisplayText = entityDisplayText;
	}

	public String getEntityData() {
		return entityData;
	}

	public void setEntityData(String entityData) {
		this.entityData = entityData;
	}

	public String getFromRestore() {
		return fromRestore;
	}

	public void setFromRestore(String fromRestore) {
		this.fromRestore = fromRestore;
	}

	public String getOptDataRestore() {
		return optDataRestore;
	}

	public void setOptDataRestore(String optDataRestore) {
		this.optDataRestore = optDataRestore;
	}

        public String getMetaDataLocation() {
            return metaDataLocation;
        }

        public void setMetaDataLocation(String metaDataLocation) {
            this.metaDataLocation = metaDataLocation;
        }

        public String getIgnoreJobIdParam() {
            return ignoreJobIdParam;
        }

        public void setIgnoreJobIdParam(String ignoreJobIdParam) {
            this.ignoreJobIdParam = ignoreJobIdParam;
        }

        public boolean isUseHomeForMetaQueries() {
            return useHomeForMetaQueries;
        }

        public void setUseHomeForMetaQueries(boolean useHomeForMetaQueries) {
            this.useHomeForMetaQueries = useHomeForMetaQueries;
        }

        public String getSelIndex() {
		return selIndex;
	}

	public void setSelIndex(String selIndex) {
		this.selIndex = selIndex;
	}

	public String getEdtext() {
		return edtext;
	}

	public void setEdtext(String edtext) {
		this.edtext = edtext;
	}

	public String getJdtext() {
		return jdtext;
	}

	public void setJdtext(String jdtext) {
		this.jdtext = jdtext;
	}

	public String getJdate() {
		return jdate;
	}

	public void setJdate(String jdate) {
		this.jdate = jdate;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getUtext() {
		return utext;
	}

	public void setUtext(String utext) {
		this.utext = utext;
	};
	
	public List<String[]> getDrivingTableColumns() {
		return drivingTableColumns;
	}

	public void setDrivingTableColumns(List<String[]> drivingTableColumns) {
		this.drivingTableColumns = drivingTableColumns;
	}

	public Integer getPfvId() {
		return pfvId;
	}

	public void setPfvId(Integer pfvId) {
		this.pfvId = pfvId;
	}

	public String getPfv() {
		return pfv;
	}

	public void setPfv(String pfv) {
		this.pfv = pfv;
	}

	public String getPfVersionName() {
		return pfVersionName;
	}

	public void setPfVersionName(String pfVersionName) {
		this.pfVersionName = pfVersionName;
	}

	public Integer getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(Integer applicationId) {
		this.applicationId = applicationId;
	}
	
	public SearchCriteria getSearchCriteria() {
		return searchCriteria;
	}

	public void setSearchCriteria(SearchCriteria searchCriteria) {
		this.searchCriteria = searchCriteria;
	}

	public List<String> getEntityTablesList() {
		return entityTablesList;
	}

	public void setEntityTablesList(List<String> entityTables) {
		this.entityTablesList = entityTables;
	}

	public String getPopTable() {
		return popTable;
	}

	public void setPopTable(String popTable) {
		this.popTable = popTable;
	}

	public String getPfversion() {
		return pfversion;
	}

	public void setPfversion(String pfversion) {
		this.pfversion = pfversion;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getEntityNamesId() {
		return entityNamesId;
	}

	public void setEntityNamesId(String entityNamesId) {
		this.entityNamesId = entityNamesId;
	}

	public String getFromMenu() {
		return fromMenu;
	}

	public void setFromMenu(String fromMenu) {
		this.fromMenu = fromMenu;
	}

	public String getHiddenpfvid() {
		return hiddenpfvid;
	}

	public void setHiddenpfvid(String hiddenpfvid) {
		this.hiddenpfvid = hiddenpfvid;
	}

	public String getMetaApplicationId() {
		return metaApplicationId;
	}

	public void setMetaApplicationId(String metaApplicationId) {
		this.metaApplicationId = metaApplicationId;
	}

	public String getDelTableName() {
		return delTableName;
	}

	public void setDelTableName(String delTableName) {
		this.delTableName = delTableName;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	
	public String getGetEntities() {
		return getEntities;
	}

	public void setGetEntities(String getEntities) {
		this.getEntities = getEntities;
	}

	public String getHiddenMetaTableId() {
		return hiddenMetaTableId;
	}

	public void setHiddenMetaTableId(String hiddenMetaTableId) {
		this.hiddenMetaTableId = hiddenMetaTableId;
	}

	public List<SearchCriteria> getEntityBeans() {
		return entityBeans;
	}

	public void setEntityBeans(List<SearchCriteria> entityBeans) {
		this.entityBeans = entityBeans;
	}

	public String getEditSearchCriteria() {
		return editSearchCriteria;
	}

	public void setEditSearchCriteria(String editSearchCriteria) {
		this.editSearchCriteria = editSearchCriteria;
	}

	public String getNewSearchCriteria() {
		return newSearchCriteria;
	}

	public void setNewSearchCriteria(String newSearchCriteria) {
		this.newSearchCriteria = newSearchCriteria;
	}

	public boolean isEntityExists() {
		return entityExists;
	}

	public void setEntityExists(boolean entityExists) {
		this.entityExists = entityExists;
	}

	public String getEntityDrivingTable() {
		return entityDrivingTable;
	}

	public void setEntityDrivingTable(String entityDrivingTable) {
		this.entityDrivingTable = entityDrivingTable;
	}

	/**
	 * The tables data map is returned as the live instance. Replacing it through the setter drops
	 * any entries added earlier.
	 */
	public Map<String, List<String[]>> getTablesData() {
		return tablesData;
	}

	public void setTablesData(Map<String, List<String[]>> tablesData) {
		this.tablesData = tablesData;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getSaveSearchElements() {
		return saveSearchElements;
	}

	public void setSaveSearchElements(String saveSearchElements) {
		this.saveSearchElements = saveSearchElements;
	}

	public SearchCriteria getEditEntityInterimBean() {
		return editEntityInterimBean;
	}

	public void setEditEntityInterimBean(SearchCriteria editEntityInterimBean) {
		this.editEntityInterimBean = editEntityInterimBean;
	}

	public String getRefDataLoc() {
		return refDataLoc;
	}

	public void setRefDataLoc(String refDataLoc) {
		this.refDataLoc = refDataLoc;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	/**
	 * The int form of the entity id is stored separately from the string form. The two setters do
	 * not keep entityId and entityIdInt in step.
	 */
	public int getEntityIdInt() {
		return entityIdInt;
	}

	public void setEntityIdInt(int entityIdInt) {
		this.entityIdInt = entityIdInt;
	}

	public String getEntityBean() {
		return entityBean;
	}

	public void setEntityBean(String entityBean) {
		this.entityBean = entityBean;
	}

	public String getLPREF() {
		return LPREF;
	}

	public void setLPREF(String lpref) {
		LPREF = lpref;
	}

	public String getFILES() {
		return FILES;
	}

	public void setFILES(String files) {
		FILES = files;
	}

	public String getLREASON() {
		return LREASON;
	}

	public void setLREASON(String lreason) {
		LREASON = lreason;
	}

	public String getAuditFlag() {
		return auditFlag;
	}

	public void setAuditFlag(String auditFlag) {
		this.auditFlag = auditFlag;
	}
	
	/**
	 * Looks up the menu DAO on every call and returns whatever help record it gives for the window
	 * name, which may be null. Any exception, including one from the bean lookup, is rethrown
	 * unchecked, so callers need no throws clause.
	 */
	public String getHelpRecord(String windowName){
		String helpPage = null;
		MenuDAO menuDAO;
		try {
			menuDAO = (MenuDAO) AMBeanFactory.get("menuDAO");
			helpPage = menuDAO.getHelpRecord(windowName);
		}catch(Exception e){
			// Wrapping the exception keeps the original as the cause, so its stack trace is
			// preserved for callers that log the RuntimeException.
			throw new RuntimeException(e);
		}
		return helpPage;
	}
}
