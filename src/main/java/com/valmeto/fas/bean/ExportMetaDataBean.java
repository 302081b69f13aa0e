/*
 * Builds and stores a scheduler definition for the metadata export process, then returns a job
 * bean that describes it, filling parameters from the user, entity, job, repository and file-path
 * values held in the fields. createExportJobSchedule looks up the export process by name, inserts
 * a definition, copies every program parameter into that definition, adds one step per program,
 * and packages the result as a ScheduleJobBean. The private helpers read the fields directly, so
 * the setters must be called before that method. Each DAO is fetched from AMBeanFactory at the
 * moment it is needed rather than kept in a field.
 */
package com.valmeto.fas.bean;

import com.applimation.archive.dao.ArchiveWebDefnDAO;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.MenuDAO;
import com.applimation.dao.SchedulerDAO;
import com.applimation.domain.impl.DefinitionBean;
import com.applimation.domain.impl.ProcessBean;
import com.applimation.domain.impl.ProgramDefinitionParamsBean;
import com.applimation.domain.impl.ProgramDefinitionStepsBean;
import com.applimation.domain.impl.ProgramDetailsBean;
import com.applimation.domain.impl.ProgramParamBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.domain.impl.ScheduleJobBean;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.services.impl.ExportMetaDataServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExportMetaDataBean {
    private static final Log logger = LogFactory.getLog(ExportMetaDataBean.class);
    /**
     * Name of the process that createExportJobSchedule looks up; that process's id, name and
     * description seed the new definition.
     */
    private static String PROCESS_METADATA_EXPORT = "FAS_METADATA_EXPORT";
    public static String BEAN_NAME = "exportMetaDataBean";

    private String userName;
    /**
     * Written as decimal text into the user-id parameter, and passed as the user id to every
     * SchedulerDAO create call.
     */
    private int userId;
    private String appName;
    private String metaappName;

    /**
     * Stored unchanged as the value of the entity-id parameter.
     */
    private String entityId;
    private int entityIdInt;
    /**
     * Display text of the entity-id parameter, and the part of the scheduled job's name after " -
     * ".
     */
    private String entityName;
    private String entityBean;

    private String metaDataLocation;
    private String ignoreJobIdParam;
    private boolean useHomeForMetaQueries;

    private String selIndex;
    private String edtext;
    private String jdtext;
    private String jdate;
    /**
     * Used as both the value and the display text of the job-id parameter.
     */
    private String jobId;
    private String utext;
    /**
     * Must be a decimal integer whenever the export process has a repository-id parameter, because
     * getArchiveName parses it with Integer.parseInt.
     */
    private String selectedRepID;

    private List<ApplicationAttrDataBean> areaList;

    private Map<String, String> entityMap;

    /**
     * Value and display text of the XML-file parameter.
     */
    private String xmlPath;

    /**
     * Value and display text of the SQL-file parameter.
     */
    private String sqlPath;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getMetaappName() {
        return metaappName;
    }

    public void setMetaappName(String metaappName) {
        this.metaappName = metaappName;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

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

    public Map<String, String> getEntityMap() {
        return entityMap;
    }

    public void setEntityMap(Map<String, String> entityMap) {
        this.entityMap = entityMap;
    }

    public String getXmlPath() {
        return xmlPath;
    }

    public void setXmlPath(String xmlPath) {
        this.xmlPath = xmlPath;
    }

    public String getSqlPath() {
        return sqlPath;
    }

    public void setSqlPath(String sqlPath) {
        this.sqlPath = sqlPath;
    }

    /**
     * Returns whatever help record MenuDAO holds for the window name; any exception, checked or
     * unchecked, is rethrown wrapped in a RuntimeException, so callers need no throws clause.
     */
    public String getHelpRecord(String windowName) {
        String helpPage = null;
        try {
            MenuDAO menuDAO = (MenuDAO)AMBeanFactory.get("menuDAO");
            helpPage = menuDAO.getHelpRecord(windowName);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return helpPage;
    }

    /**
     * Runs the set-up in a fixed order: the definition is inserted first because every parameter
     * row and step row needs its id, then the parameters are written, then the steps. Any
     * exception from a lookup or an insert propagates to the caller.
     */
    public ScheduleJobBean createExportJobSchedule(String export_path) throws Exception {
        ArchiveWebDefnDAO archiveWebDefnDAO = (ArchiveWebDefnDAO)AMBeanFactory.get("archiveWebDefnDAO");
        ProcessBean exportProcess = archiveWebDefnDAO.getProcessDetailsForProcessName(PROCESS_METADATA_EXPORT);
        SchedulerDAO schedulerDAO = (SchedulerDAO)AMBeanFactory.get("schedulerDAO");
        int defnID = createDefinition(exportProcess, schedulerDAO);
        // Each program returned here gets one definition step later, and its parameters are read
        // in the next loop.
        List<ProgramDetailsBean> programDetailsBeanList = schedulerDAO.getProgramDetails(exportProcess.getProcessId());
        List<ProgramParamBean> params = new ArrayList<ProgramParamBean>();
        // Parameters from all programs are gathered into one list, program by program, before any
        // row is written.
        for (ProgramDetailsBean programBean : programDetailsBeanList) {
            params.addAll(schedulerDAO.getProgramParamDetails(programBean.getProgramId()));
        }
        // createProgramParam also sets each parameter's display value, so the list later handed to
        // the job bean carries the display text chosen there.
        for (ProgramParamBean p : params) {
            createProgramParam(schedulerDAO, defnID, p);
        }
        createProgramStep(schedulerDAO, defnID, programDetailsBeanList);
        ScheduleJobBean scheduleJobBean = new ScheduleJobBean();
        scheduleJobBean.setDefId(defnID);
        // Definition id 42 becomes "42," followed by the current epoch milliseconds, so jobs built
        // from the same definition in different milliseconds get different strings.
        scheduleJobBean.setDatedDefnId("" + defnID + "," + System.currentTimeMillis());
        // The job name is the process name, " - ", then entityName; with process "P" and entity
        // "Orders" it reads "P - Orders", and a null entityName prints as "null".
        scheduleJobBean.setDefName(exportProcess.getProcessName() + " - " + entityName);
        scheduleJobBean.setProduct("INFORMIA_ARCHIVE");
        scheduleJobBean.setType("D");
        scheduleJobBean.setParams(params);
        return scheduleJobBean;
    }

    /**
     * Inserts a definition with repository id 1 as both source and destination, named after the
     * process plus " - Metadata", and returns the id that SchedulerDAO assigns.
     */
    private int createDefinition(ProcessBean exportProcess, SchedulerDAO schedulerDAO) {
        DefinitionBean definitionBean = new DefinitionBean();
        definitionBean.setProcessId(exportProcess.getProcessId());
        definitionBean.setDestinationRepositoryId(1);
        definitionBean.setSourceRepositoryId(1);
        definitionBean.setName(exportProcess.getProcessName() + " - Metadata");
        definitionBean.setDescription(exportProcess.getProcessDesc());
        int defnID = schedulerDAO.createDefinition(definitionBean, this.userId);
        return defnID;
    }

    /**
     * Writes one step per program, each with sequence 1, the program name as the step name, no
     * pre- or post-command, and every flag set to "N".
     */
    private void createProgramStep(SchedulerDAO schedulerDAO, int defnID,
                                   List<ProgramDetailsBean> programDetailsBeanList) {
        ProgramDefinitionStepsBean pgmDefnStepsBean = null;
        for (ProgramDetailsBean pdb : programDetailsBeanList) {
            pgmDefnStepsBean = new ProgramDefinitionStepsBean();
            pgmDefnStepsBean.setDefnId(defnID);
            pgmDefnStepsBean.setProcessStepId(pdb.getProcessStepId());
            pgmDefnStepsBean.setProgramName(pdb.getProgramName());
            pgmDefnStepsBean.setDefnStepSeq(1);
            pgmDefnStepsBean.setDefnStepName(pdb.getProgramName());
            pgmDefnStepsBean.setPauseFlag("N");
            pgmDefnStepsBean.setSkipFlag("N");
            pgmDefnStepsBean.setNotifyFlag("N");
            pgmDefnStepsBean.setPreProcessCmd(null);
            pgmDefnStepsBean.setPostProcessCmd(null);
            pgmDefnStepsBean.setRowcountReportFlag("N");
            schedulerDAO.createDefinitionSteps(pgmDefnStepsBean, this.userId);
        }
    }

    /**
     * Copies one program parameter into the definition. When its name matches one of the
     * ExportMetaDataServiceImpl constants, compared without regard to case, the value and display
     * text come from this bean's fields, and the same display text is written back into p.
     */
    private void createProgramParam(SchedulerDAO schedulerDAO, int defnID, ProgramParamBean p) throws Exception {
        ProgramDefinitionParamsBean programDefinitionParamsBean = new ProgramDefinitionParamsBean();
        programDefinitionParamsBean.setDefnId(defnID);
        programDefinitionParamsBean.setPgmDefnParamId(p.getProgramParamId());
        String paramName = p.getParamName();
        if (ExportMetaDataServiceImpl.PARAM_AM_USER_ID.equalsIgnoreCase(paramName)) {
            logger.debug(paramName + "------>" + this.userId);
            // The value is the decimal form of userId, so 7 becomes "7", while the display shows
            // userName.
            programDefinitionParamsBean.setPgmDefnParamValue(Integer.toString(this.userId));
            programDefinitionParamsBean.setPgmDefnParamDisplay(this.userName);
            p.setParamDisplayValue(this.userName);
        }
        if (ExportMetaDataServiceImpl.PARAM_ENTITY_ID.equalsIgnoreCase(paramName)) {
            logger.debug(paramName + "------>" + this.entityId);
            programDefinitionParamsBean.setPgmDefnParamValue(this.entityId);
            programDefinitionParamsBean.setPgmDefnParamDisplay(this.entityName);
            p.setParamDisplayValue(this.entityName);
        }
        if (ExportMetaDataServiceImpl.PARAM_JOB_ID.equalsIgnoreCase(paramName)) {
            logger.debug(paramName + "------>" + this.jobId);
            programDefinitionParamsBean.setPgmDefnParamValue(this.jobId);
            programDefinitionParamsBean.setPgmDefnParamDisplay(this.jobId);
            p.setParamDisplayValue(this.jobId);
        }
        if (ExportMetaDataServiceImpl.PARAM_REPOSITORY_ID.equalsIgnoreCase(paramName)) {
            logger.debug(paramName + "------>" + this.selectedRepID);
            // The repository id is stored as the value, but the display is the archive area name
            // looked up for that id.
            String archiveAreaName = getArchiveName(this.selectedRepID);
            programDefinitionParamsBean.setPgmDefnParamValue(this.selectedRepID);
            programDefinitionParamsBean.setPgmDefnParamDisplay(archiveAreaName);
            p.setParamDisplayValue(archiveAreaName);
        }
        if (ExportMetaDataServiceImpl.PARAM_XML_FILE.equalsIgnoreCase(paramName)) {
            logger.debug(paramName + "------>" + this.xmlPath);
            programDefinitionParamsBean.setPgmDefnParamValue(this.xmlPath);
            programDefinitionParamsBean.setPgmDefnParamDisplay(this.xmlPath);
            p.setParamDisplayValue(this.xmlPath);
        }
        if (ExportMetaDataServiceImpl.PARAM_SQL_FILE.equalsIgnoreCase(paramName)) {
            logger.debug(paramName + "------>" + this.sqlPath);
            programDefinitionParamsBean.setPgmDefnParamValue(this.sqlPath);
            programDefinitionParamsBean.setPgmDefnParamDisplay(this.sqlPath);
            p.setParamDisplayValue(this.sqlPath);
        }

        else {
            // This else pairs only with the SQL-file test, so it also runs for every other name.
            // Matched branches have already put their display text into p, so for them the display
            // is unchanged. For an unmatched name no value is set, and the display is whatever p
            // carried when it was loaded.
            programDefinitionParamsBean.setPgmDefnParamDisplay(p.getParamDisplayValue());
        }
        // Inserted with userId as the user for the call.
        schedulerDAO.createProgramDefinitionParams(programDefinitionParamsBean, this.userId);

    }

    /**
     * Reads the repository's SM_ARCHIVE_NAME attribute and returns it in upper case. A non-numeric
     * id makes Integer.parseInt throw NumberFormatException; that exception, like any other here,
     * is printed and then rethrown unchanged.
     */
    private String getArchiveName(String repositoryId) throws Exception {
        String archiveName = null;
        try {
            DataRepositoryDAO dataRepositoryDAO =
                (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO");
            RepositoryAttributeBean repositoryAttributeBean =
                dataRepositoryDAO.getRepositoryAttributeValue("SM_ARCHIVE_NAME",
                                                              Integer.parseInt(repositoryId));
            //get the archive area name
            archiveName = repositoryAttributeBean.getAttributeValue();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        // The no-argument toUpperCase follows the default locale.
        return archiveName.toUpperCase();

    }


}
