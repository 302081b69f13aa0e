/*
 * Applies retention policies to archive tables by driving command line tools rather than JDBC
 * writes. For each table a SQL select from RainQueryConstructUtil is exported by npa_query to a
 * comma separated BCP file. That file is then fed to npa_admin update_metafield to set
 * npa_expiry_date, and a second export and update writes policy tag text into metafield10. Host,
 * port, user, decrypted password, staging directory and archive name come from getRepAttributes
 * and are passed to each command. Row counts parsed from the expiry export are kept per table name
 * so the tagging step can report them, and the remaining methods query the archive over JDBC for
 * expressions, expired record counts and job policies.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;
import com.applimation.util.StringUtil;
import com.valmeto.fas.bean.RetentionPolicyBean;
import com.valmeto.fas.cli.RainCLI;
import com.valmeto.fas.connection.FASConnection;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.connection.FASStatement;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.RetentionDAO;
import com.valmeto.fas.dao.RetentionMetadataDAO;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.retention.RetentionEngine;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.util.RainQueryConstructUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The modify methods overwrite the fasConnection and retentionMetaDataDAO fields on every call, so
 * calls running at once on one instance share them; rowEffectedMap is static and so is shared by
 * every instance.
 */
@SuppressWarnings("unused")
public class RainRetentionDAOImpl implements RetentionDAO{

    /**
     * Set by getFasConnection from the destination repository's platform id; used here only to
     * resolve the schema name of a table's meta schema.
     */
    private FASConnection fasConnection = null;

    /**
     * Looked up from AMBeanFactory on each modify call and used to load the RetentionPolicyBean
     * for the entity policy id.
     */
    private RetentionMetadataDAO retentionMetaDataDAO = null;

    private final Log logger =  LogFactory.getLog(RainRetentionDAOImpl.class);


    /**
     * Archive meta field that updateRetentionField fills with policy tag text.
     */
    public static final String POLICY_METAFIELD = "metafield10";
    /**
     * Replaces commas in policy text so the text stays in one field of the comma separated BCP
     * file, e.g. "Keep 7 years, audit" becomes "Keep 7 yearsCOMMA audit".
     */
    public static final String EXPRESSION_COMMA = "COMMA";
    /**
     * Maps table name to the record count parsed from the last createRETBCPFile export for that
     * name; a later export of the same name overwrites the entry. createMetafieldBCPFile does not
     * write here.
     */
    private static HashMap<String, Integer> rowEffectedMap = new HashMap<String, Integer>();

    /**
     * No state is set up here; every collaborator is fetched from AMBeanFactory inside the method
     * that needs it.
     */
    public RainRetentionDAOImpl(){
    }


    /**
     * Applies a policy to a table with no parent: the expiry date is derived from startDate and
     * the policy, then rows are exported and npa_expiry_date updated, then tag text is exported
     * and written to metafield10. startDate goes to calculateRetentionDate without a null check,
     * so it must be non-null, and policyText must be non-null because replaceAll is called on it.
     */
    @Override
    public void modifyRetentionPolicyForUnrelatedTablesEntity(int destRepId,
            TableBean tableBean, Date startDate, int entityPolicyId,
            int jobId, int userId, int jobStepId,
            SearchCriteriaBean searchCriteria, boolean conflictResolve,String policyText) throws Exception {

        // Fetched before the try so the catch block can still report the failure against the job
        // step.
        AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");

        // Any failure is logged to the job step and rethrown unchanged, so the caller sees the
        // original exception.
        try {
        HashMap<String, String> repAttrs = getRepAttributes(destRepId);
        fasConnection = getFasConnection(destRepId);
        retentionMetaDataDAO = (RetentionMetadataDAO) AMBeanFactory.get("retentionMetaDataDAO");
        RetentionPolicyBean retentionPolicyBean = retentionMetaDataDAO.getRetentionBean(entityPolicyId);
        // Null when the schedule type is not Y, M or D; the null is passed on to the query builder
        // as is.
        Date newRetentionDate = calculateRetentionDate(startDate, entityPolicyId,retentionPolicyBean);
        String schemaName =
                fasConnection.getSchemaName(destRepId, tableBean.getMetaSchema());
        // SM_ARCHIVE_NAME is the first element of each update_metafield command built below.
        String archiveName = repAttrs.get("SM_ARCHIVE_NAME");

            RainQueryConstructUtil rainQueryConstructUtil =  new RainQueryConstructUtil();
            String  sqlQuery   = rainQueryConstructUtil
                  .sqlQueryForRetentionForUnRelatedTables (schemaName,
                          tableBean.getName(),
                          newRetentionDate,
                          conflictResolve);


        logger.debug("SQL Query for unrelated entity table " +
                tableBean.getName() + " : " + sqlQuery);

                    logAdvice.message(jobStepId,"Generating loader file for table : "
                            + tableBean.getName());

                    // Runs the export and stores its record count in rowEffectedMap under the
                    // table name; an error line in the tool output throws before the map is
                    // touched.
                    String bcpFilePath = createRETBCPFile(tableBean.getName(),
                            sqlQuery, jobId, repAttrs);

                    logAdvice.message(jobStepId,"Generating loader file for table : "
                            + tableBean.getName());

                    logAdvice.message(jobStepId,"Updating expiry dates on table : "
                            + tableBean.getName());

                    // The BCP file is deleted in updateExpiryDate's finally block, whether or not
                    // the update succeeds; null means no comments element is appended.
                    updateExpiryDate(archiveName, bcpFilePath, null, repAttrs);

                    logAdvice.message(jobStepId,"Expiry dates updated for table : "
                            + tableBean.getName());

                // Commas become COMMA and newlines and carriage returns become spaces in one
                // chain, giving the same text as the conditional replacements in
                // modifyRetentionPolicyForEntity.
                String queryForMetaFieldFile = rainQueryConstructUtil.constructSqlforUpdateRetentionMetafield
                        (schemaName,tableBean.getName(),policyText.replaceAll(",", EXPRESSION_COMMA).replaceAll("\n"," ").replaceAll("\r"," "));

                logger.debug("SQL Query for generating tagging text " + queryForMetaFieldFile);

                logAdvice.message(jobStepId,"Creating policy tags on table : "
                        + tableBean.getName());

                // The _metafield suffix keeps this file apart from the _RT file of the same table,
                // though the _RT file is already deleted by now.
                String metaFieldBCPFilePath = createMetafieldBCPFile(tableBean.getName(),
                        queryForMetaFieldFile, jobId, repAttrs);

                updateRetentionField(archiveName, metaFieldBCPFilePath, repAttrs);

                // The count shown comes from the expiry export, since the tagging export does not
                // record one; without an entry the message reports 0 rows.
                if(rowEffectedMap.containsKey(tableBean.getName())){
                    logAdvice.message(jobStepId,"Applied policy tags on table : "
                            + tableBean.getName() + " on "
                            + rowEffectedMap.get(tableBean.getName())  + " rows .");
                }else
                    logAdvice.message(jobStepId,"Applied policy tags on table : "
                            + tableBean.getName() + " on 0 rows.");
        }catch(Exception e){
            logAdvice.message(jobStepId,"Error in applying policy tags on table : "
                    + tableBean.getName());
            throw e;
        }
    }

    /**
     * Applies a policy to one table of an entity; parentBean decides the query builders. A driving
     * table uses the search criteria, the entity's table list and the new expiry date, while a
     * child table is selected through its parent and policyText. A null startDate leaves the
     * expiry date null instead of failing.
     */
    @Override
    public void modifyRetentionPolicyForEntity(int destRepId, TableBean tableBean,
            Date startDate, int entityPolicyId,int entityId,
            int jobId, int userId, int jobStepId,
            SearchCriteriaBean searchCriteria, boolean conflictResolve,
            TableBean parentBean,String policyText) throws Exception {
        AMEngineLogAdvice logAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");

        try {
        HashMap<String, String> repAttrs = getRepAttributes(destRepId);
        fasConnection = getFasConnection(destRepId);

        retentionMetaDataDAO = (RetentionMetadataDAO) AMBeanFactory.get("retentionMetaDataDAO");
        RetentionPolicyBean retentionPolicyBean = retentionMetaDataDAO.getRetentionBean(entityPolicyId);

        Date newRetentionDate = null;

            // Skipping the calculation keeps a null startDate from reaching Calendar.setTime.
            if(startDate !=null )
            newRetentionDate = calculateRetentionDate(startDate, entityPolicyId,retentionPolicyBean);

        // Commas and line breaks in the policy text would break the comma separated BCP file
        if(policyText.contains(",")){
            // Example: "a,b\nc" leaves the three steps as "aCOMMAb c".
            policyText = policyText.replaceAll(",", EXPRESSION_COMMA);
        }
        if(policyText.contains("\n")){
            policyText = policyText.replaceAll("\n"," ");
        }
        if(policyText.contains("\r")){
            policyText = policyText.replaceAll("\r"," ");
        }

        String schemaName =
                fasConnection.getSchemaName(destRepId, tableBean.getMetaSchema());

        String archiveName = repAttrs.get("SM_ARCHIVE_NAME");


            RainQueryConstructUtil rainQueryConstructUtil =  new RainQueryConstructUtil();
            String  sqlQuery  =  null;
            String queryForMetafieldFile = null;

            // The table list is loaded with flags true and false and is used only by the driving
            // table builders below.
            ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO)AMBeanFactory.get("ILMMetadataDAO");
            List<TableBean> entityTableList = ilmMetadataDAO.getEntityTableBeans(destRepId, entityId,userId,true,false);

            // A null parentBean marks tableBean as the entity's driving table.
            if(parentBean ==null){
                sqlQuery = rainQueryConstructUtil.
                        buildSelectQueryForRetentionTopTable(tableBean, searchCriteria, entityTableList,
                                retentionPolicyBean, newRetentionDate);

                queryForMetafieldFile = rainQueryConstructUtil
                      .constructSqlforUpdateRetentionMetafield(tableBean, searchCriteria, entityTableList,
                              retentionPolicyBean,policyText);
            } else {
                // The child branch uses the schema name resolved through fasConnection; the
                // driving branch works from tableBean alone.
                sqlQuery = rainQueryConstructUtil.
                        buildSelectQueryForRetention(schemaName, tableBean, parentBean,policyText);

                queryForMetafieldFile = rainQueryConstructUtil
                        .constructSqlforUpdateRetentionMetafield(schemaName,tableBean,
                                policyText,parentBean);
            }

        logger.debug("SQL Query for generating update expiry dates " + sqlQuery);
        logger.debug("SQL Query for generating tagging text " + queryForMetafieldFile);

        logAdvice.message(jobStepId,"Generating loader file for table : "
                + tableBean.getName());

        String bcpFilePath = createRETBCPFile(tableBean.getName(),
                sqlQuery, jobId, repAttrs);
        logger.debug("generated BCP file path for table " + tableBean.getName());

        logAdvice.message(jobStepId,"Updating expiry dates on table : "
                + tableBean.getName());

        // Expiry dates must be updated before tagging starts; the _RT file is deleted afterwards
        // in any case.
        updateExpiryDate(archiveName, bcpFilePath, null, repAttrs);

        logAdvice.message(jobStepId,"Expiry dates updated for table : "
                + tableBean.getName());

        logAdvice.message(jobStepId,"Creating policy tags on table : "
                + tableBean.getName());

        String metaFieldBCPFile = createMetafieldBCPFile(tableBean.getName(),
                queryForMetafieldFile, jobId, repAttrs);

        // The metafield file is also deleted in updateRetentionField's finally block.
        updateRetentionField(archiveName, metaFieldBCPFile, repAttrs);

        // The reported count is the one stored by createRETBCPFile for this table, or 0 if none
        // exists.
        if(rowEffectedMap.containsKey(tableBean.getName())){
            logAdvice.message(jobStepId,"Applied policy tags on table : "
                    + tableBean.getName() + " on "
                    + rowEffectedMap.get(tableBean.getName())  + " rows .");
        }else
            logAdvice.message(jobStepId,"Applied policy tags on table : "
                    + tableBean.getName() + " on 0 rows.");
        } catch(Exception e){
            logAdvice.message(jobStepId,"Error in applying policy tags on table : "
                    + tableBean.getName());
            throw e;
        }
    }

    /**
     * Exports a query result for the expiry update. With REP_DIRECTORY /stage, job 42 and table
     * ORDERS the path is /stage/42ORDERS_RT.bcp, since jobId and table name are joined with no
     * separator. The command text is "export sql as bcp with fieldseparator , and rowseparator \n
     * to <path> <sql> ;", where the Java escape leaves a literal backslash-n for the tool.
     */
    private String  createRETBCPFile(String tableName,
            String sqlQuery,
            int jobId,
            HashMap<String, String> repAttrs) throws Exception{

        String  stagingDirectory = repAttrs.get("REP_DIRECTORY");

        String bcpFilePath =  stagingDirectory + File.separatorChar + jobId +
                 tableName + "_RT"  + ".bcp";

        StringBuffer command = new StringBuffer(
                "export sql as bcp with fieldseparator , and rowseparator \\n to ");
        command.append(bcpFilePath);
        command.append(" ");
        command.append(sqlQuery);
        command.append(" ; ");
        logger.debug("Command fo creating bcpfile for table " + tableName + " ----> " + command);
        try {
            RainCLI rainCLI = new RainCLI();

            String queryhost = "-S" + repAttrs.get("SM_HOST");
            String queryPort = "-p" + repAttrs.get("SM_PORT");

            // The tool invocation carries user, the already decrypted password, host and port from
            // repAttrs, plus the -Loracle,addFieldMetadata=true option.
            String query = "npa_query -U" + repAttrs.get("SM_ARCHIVE_USER") + " -P" + repAttrs.get("SM_ARCHIVE_PASSWORD") + " " + queryhost + " " + queryPort + " " + "-Loracle,addFieldMetadata=true";

            List<String> output = rainCLI.execCommand(repAttrs, false,
            		command.toString().trim(), null,"error", query.trim());
            // logOutput throws on any error-like line, so rowEffectedMap is written only for an
            // export whose output passed that check.
            int rowsEffected = logOutput(output);
            logger.info("rows effected for table " + tableName + " ---> " + rowsEffected);
            rowEffectedMap.put(tableName,rowsEffected);
        } catch (Exception e) {
            throw e;
        }

        logger.debug("bcp file path for table " + tableName + " ---> " + bcpFilePath);
        return bcpFilePath;
    }


    private void updateExpiryDate(String archiveName, String bcpFilePath,
            String comments, HashMap<String, String> repAttrs) throws Exception{

        try{
            StringBuffer command = new StringBuffer("update_metafield ");

            command.append(archiveName);
            command.append(",");
            command.append("npa_expiry_date");
            command.append(",");
            command.append(bcpFilePath);
            // Comments become a fourth quoted element only when non-null; both callers in this
            // class pass null.
            if(comments != null){
                command.append(",");
                command.append(StringUtil.surroundWithQuotes(comments));
            }

            RainCLI rainCLI = new RainCLI();
            String queryhost = "-S" + repAttrs.get("SM_HOST");
            String queryPort = "-p" + repAttrs.get("SM_PORT");

            String query = "npa_admin -U" + repAttrs.get("SM_ARCHIVE_USER") + " -P" + repAttrs.get("SM_ARCHIVE_PASSWORD") + " " + queryhost + " " + queryPort + " ";
            List<String> output = rainCLI.execCommand(repAttrs, false,
                    command.toString().trim(), null,"Error in updating expiry_date", query.trim());

            logOutput(output);
        }catch(Exception e){
            throw e;
        }finally {
            deleteBCPFile(bcpFilePath);
        }
    }


    /**
     * Same steps as updateExpiryDate but targets POLICY_METAFIELD and has no comments element;
     * trim removes the leading space of " update_metafield ".
     */
    private void updateRetentionField(String archiveName,
            String bcpFilePath,
            HashMap<String, String> repAttrs)throws Exception {
        try{
            StringBuffer command = new StringBuffer(" update_metafield ");

            command.append(archiveName);
            command.append(",");
            command.append(POLICY_METAFIELD);
            command.append(",");
            command.append(bcpFilePath);

            RainCLI rainCLI = new RainCLI();

            String queryhost = "-S" + repAttrs.get("SM_HOST");
            String queryPort = "-p" + repAttrs.get("SM_PORT");

            String query = "npa_admin -U" + repAttrs.get("SM_ARCHIVE_USER") + " -P" + repAttrs.get("SM_ARCHIVE_PASSWORD") + " " + queryhost + " " + queryPort + " ";
            List<String> output = rainCLI.execCommand(repAttrs, false,
                    command.toString().trim(), null, "Error in updating meta field",query.trim());
            logOutput(output);
        }catch(Exception e){
            throw e;
        }finally{
            deleteBCPFile(bcpFilePath);
        }
    }

    /**
     * A missing file is only logged. The boolean result of File.delete is not checked, and the
     * "Deleted" message is written either way.
     */
    private void deleteBCPFile(String tableBCPFilePath)throws Exception{

        try{
        File xfile = new File(tableBCPFilePath);
        if (xfile.exists()) {
            xfile.delete();
            logger.debug("Deleted the file =" + tableBCPFilePath);
        } else {
            logger.debug("File does not exist for Delete ="
                    + tableBCPFilePath);
        }
        }catch(Exception e){
            throw e;
        }
    }

    /**
     * Works on a copy of the output and logs each line. The first line containing error, Error,
     * ERROR, exception, Exception or EXCEPTION is thrown as the exception message, and later lines
     * are not logged. Otherwise the count comes from the last line containing "Outputting record",
     * e.g. "Outputting record 125" gives 125. With no such line the result is 0.
     */
    private int logOutput(List<String> output) throws Exception {
        int count = 0;
        ArrayList<String> outputs = new ArrayList<String>(output);
        logger.debug("----------Output of Command--------------");
        for(String out : outputs){
            logger.debug("out =" + out);

            // This check runs before count parsing, so a line that holds both an error word and
            // the record text counts as a failure.
            if(out.contains("error") || out.contains("Error") || out.contains("Exception") || out.contains("exception")
                    || out.contains("ERROR") || out.contains("EXCEPTION")){
                throw new Exception (out);
            }
                // The count is overwritten on each match, so the last such line wins; a
                // non-numeric remainder throws NumberFormatException.
                if (out.contains("Outputting record")){
                    out = out.replace("Outputting record", "");
                    count = Integer.parseInt(out.trim());
                }
        }
        return count;
    }


/*
 * calculating retention date based on retention period and retention schedule type
 */
    private Date calculateRetentionDate(Date startDate, int entityPolicyId,
            RetentionPolicyBean retentionPolicyBean) {

        // Uses the default time zone and locale. Adding months clamps the day, so 31 Jan plus 1
        // month gives the last day of February.
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);

        // A period that is not an integer string throws NumberFormatException; a negative period
        // moves the date backwards.
        int retentionPeriod = Integer.parseInt(retentionPolicyBean.getRetentionPeriod());
        String retentionType = retentionPolicyBean.getRetentionScheduleType();
        Date newRetentionDate = null;

        // Matching ignores case, so "y", "m" and "d" work too.
        if (retentionType.equalsIgnoreCase("Y")) {

            cal.add(Calendar.YEAR, retentionPeriod);
            newRetentionDate = cal.getTime();

        } else if (retentionType.equalsIgnoreCase("M")) {

            cal.add(Calendar.MONTH, retentionPeriod);
            newRetentionDate = cal.getTime();

        } else if (retentionType.equalsIgnoreCase("D")) {

            // Adding to DAY_OF_YEAR carries into the next year, e.g. 30 Dec plus 5 days gives 4
            // Jan.
            cal.add(Calendar.DAY_OF_YEAR,retentionPeriod);
            newRetentionDate = cal.getTime();
        }
        // Any other schedule type leaves the result null.
        return newRetentionDate;
    }

    /**
     * Reads the repository's platform id and asks AMBeanFactory for the FASConnection bean of that
     * platform; the result is stored in the field as well as returned.
     */
    private FASConnection getFasConnection(int destRepId ) {
        DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
        DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails((destRepId));
        int platformId = repositoryBean.getPlatformId();
        fasConnection = (FASConnection)
                AMBeanFactory.get("FASConnection",platformId);
        return fasConnection;
    }


    /**
     * Returns the repository's attribute map with SM_ARCHIVE_PASSWORD replaced in place by its
     * decrypted value. Every command builder relies on this, because it puts that value straight
     * into the tool invocation; a decrypt failure propagates to the caller.
     */
    private HashMap<String, String> getRepAttributes(int destRepId) throws Exception{
        DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
        HashMap<String, String> repAttrs = null;
        try {
            repAttrs = dataRepositoryDAO.getRepositoryAttributeNameValue(destRepId);
            Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor");
            String password = encryptor.decrypt(repAttrs.get("SM_ARCHIVE_PASSWORD"));
            repAttrs.put("SM_ARCHIVE_PASSWORD", password);

        } catch (Exception e) {
            throw e;
        }
        return repAttrs;
    }

    /**
     * Differs from createRETBCPFile in two ways: the path has a separator after jobId, e.g.
     * /stage/42/ORDERS_metafield.bcp, and the parsed row count is not stored. Error lines in the
     * output still throw.
     */
    private String  createMetafieldBCPFile(String tableName, String sqlQuery, int jobId,
            HashMap<String, String> repAttrs)throws Exception {

        String  stagingDirectory = repAttrs.get("REP_DIRECTORY");

        String bcpFilePath =  stagingDirectory + File.separatorChar + jobId + File.separatorChar +
                 tableName +  "_metafield" + ".bcp";

        StringBuffer command = new StringBuffer(
                "export sql as bcp with fieldseparator , and rowseparator \\n to ");
        command.append(bcpFilePath);
        command.append(" ");
        command.append(sqlQuery);
        command.append(" ; ");
        logger.debug("Command fo creating bcpfile for table " + tableName + " ----> " + command);
        try{
            RainCLI rainCLI = new RainCLI();
            String queryhost = "-S" + repAttrs.get("SM_HOST");
            String queryPort = "-p" + repAttrs.get("SM_PORT");

            String query = "npa_query -U" + repAttrs.get("SM_ARCHIVE_USER") + " -P" + repAttrs.get("SM_ARCHIVE_PASSWORD") + " " + queryhost + " " + queryPort + " " + "-Loracle,addFieldMetadata=true";

            List<String> output = rainCLI.execCommand(repAttrs, false,
                    command.toString().trim(), null,"error", query.trim());
            logOutput(output);
        } catch (Exception e) {
            throw e;
        }
        logger.debug("bcp file path for table " + tableName + " ---> " + bcpFilePath);
        return bcpFilePath;
    }


    /**
     * Runs the given expression as SQL through a JdbcTemplate for the repository's platform and
     * returns the list from queryForList, one map of column values per row.
     */
    @Override
    public List<String> getRetentionDateFromExpression(String expression,
            int repId, TableBean tableBean) throws Exception {
        DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
        // The connection factory bean is chosen by the repository's platform id.
        FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", repDAO.getPlatformIdOfRepository(repId));
        JdbcTemplate srcFasJdbcTemplate = null;
        List retentionDate = null;
        try {
            srcFasJdbcTemplate = connectionFactory.getFASJdbcTemplate(repDAO.getRepositoryDetails(repId), true, new ArrayList<Integer>(), new TableBean());
            retentionDate = srcFasJdbcTemplate.queryForList(expression);
        } catch (Exception e) {
            throw e;
        }
    return retentionDate;
    }


    /**
     * Does only the export step for a driving table and returns the _RT path, which uses the same
     * jobId-plus-name pattern as createRETBCPFile. No row count is recorded and the file is not
     * deleted here, so the caller owns it.
     */
    public String getRetentionFilePathForEntityTopTable(
            TableBean drivingTable, List<TableBean> entityTableList,
            SearchCriteriaBean searchCriteriaBean,
            RetentionPolicyBean retentionPolicyBean,
            HashMap<String, String> repAttrs, int jobId, Date newRetentionDate)throws Exception {

        RainQueryConstructUtil rainQueryConstructUtil = new RainQueryConstructUtil();
        String query = rainQueryConstructUtil
                .buildSelectQueryForRetentionTopTable(drivingTable,
                        searchCriteriaBean, entityTableList, retentionPolicyBean, newRetentionDate);
        String stagingDirectory = repAttrs.get("REP_DIRECTORY");

        String bcpFilePath = stagingDirectory + File.separatorChar + jobId +
                 drivingTable.getName() + "_RT" + ".bcp";

        StringBuffer command = new StringBuffer(
                "export sql as bcp with fieldseparator , and rowseparator \\n to ");
        command.append(bcpFilePath);
        command.append(" ");
        command.append(query.toString());
        command.append(" ; ");
        logger.debug("Command for creating bcpfile for table " + drivingTable.getName() + " ----> " + command);
        try {
            RainCLI rainCLI = new RainCLI();

            String queryhost = "-S" + repAttrs.get("SM_HOST");
            String queryPort = "-p" + repAttrs.get("SM_PORT");

            String rainQuery = "npa_query -U" + repAttrs.get("SM_ARCHIVE_USER") + " -P" + repAttrs.get("SM_ARCHIVE_PASSWORD") + " " + queryhost + " " + queryPort + " " + "-Loracle,addFieldMetadata=true";

            List<String> output = rainCLI.execCommand(repAttrs, false,
            command.toString().trim(), null,"error", rainQuery.trim());
            logOutput(output);
            return bcpFilePath;
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Child-table version of the export above: rows are selected through the parent table and
     * policyText, and the caller owns the returned file.
     */
    public String getRetentionFilePathForEntityChildTable(
            TableBean tableBean,
            TableBean parentTableBean,
            String policyText,
            HashMap<String, String> repAttrs, int jobId)throws Exception {

        RainQueryConstructUtil rainQueryConstructUtil = new RainQueryConstructUtil();
        // The schema comes from tableBean.getFasSchema() rather than from fasConnection, so this
        // method works without a prior getFasConnection call.
        String query = rainQueryConstructUtil
                .buildSelectQueryForRetention(tableBean.getFasSchema(), tableBean,
                        parentTableBean, policyText);

        String stagingDirectory = repAttrs.get("REP_DIRECTORY");

        String bcpFilePath = stagingDirectory + File.separatorChar + jobId +
                 tableBean.getName() + "_RT" + ".bcp";

        StringBuffer command = new StringBuffer(
                "export sql as bcp with fieldseparator , and rowseparator \\n to ");
        command.append(bcpFilePath);
        command.append(" ");
        command.append(query.toString());
        command.append(" ; ");
        logger.debug("Command for creating bcpfile for table " + tableBean.getName() + " ----> " + command);
        try {
            RainCLI rainCLI = new RainCLI();

            String queryhost = "-S" + repAttrs.get("SM_HOST");
            String queryPort = "-p" + repAttrs.get("SM_PORT");

            String rainQuery = "npa_query -U" + repAttrs.get("SM_ARCHIVE_USER") + " -P" + repAttrs.get("SM_ARCHIVE_PASSWORD") + " " + queryhost + " " + queryPort + " " + "-Loracle,addFieldMetadata=true";

            List<String> output = rainCLI.execCommand(repAttrs, false,
                    command.toString().trim(), null,"error", rainQuery.trim());
            logOutput(output);
            return bcpFilePath;
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Builds the count query, opens a connection through the platform's factory and parses the
     * first column of the first row as an int. If the query returns no rows, next() returns false
     * and the getString call then fails. Close failures are printed and not thrown, so they never
     * replace the result.
     */
    @Override
    public int getExpiredRecordsCount(String drivingTableName,
            String schemaName, int repId, String policyDetailsText,String jobId
            ) throws Exception {
        RainQueryConstructUtil rainQueryConstructUtil = new RainQueryConstructUtil();
        String query = rainQueryConstructUtil
                .getExpiryRecordsCountQuery(drivingTableName, schemaName,
                        policyDetailsText,jobId);

        DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
        DataRepositoryDefBean repositoryBean = repDAO.getRepositoryDetails(repId);
        FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", repositoryBean.getPlatformId());
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        int expiredRecordsCount;

        try {
            connection = connectionFactory.getConnection(repositoryBean, true, new ArrayList<Integer>(), null);
            // The cast requires the connection to return an FASStatement; any other type throws
            // ClassCastException.
            statement = (FASStatement)connection.createStatement();
            resultSet = statement.executeQuery(query);
            resultSet.next();
            expiredRecordsCount = Integer.parseInt(resultSet.getString(1));
        } catch (Exception e) {
                throw e;
        }finally {
            try {
                // Resources are closed in reverse order of opening, each only if opened and still
                // open.
                if(null!=resultSet && !resultSet.isClosed())resultSet.close();
                if(null!=statement && !statement.isClosed())statement.close();
                if(null!=connection && !connection.isClosed())connection.close();


            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
         return expiredRecordsCount;
    }

    /**
     * Same flow as getExpiredRecordsCount with the legal hold count query; here the platform id
     * comes from getPlatformIdOfRepository instead of the repository bean.
     */
    @Override
    public int getExpiredLegalHoldRecordsCount(String drivingTableName,
            String schemaName, int repId, String policyDetailsText, String jobId) throws Exception {

        RainQueryConstructUtil rainQueryConstructUtil = new RainQueryConstructUtil();
        String query = rainQueryConstructUtil
                .getExpiredLegalHoldRecordsCountQuery(drivingTableName, schemaName,
                        policyDetailsText,jobId);

        DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
        DataRepositoryDefBean repositoryBean = repDAO.getRepositoryDetails(repId);
        FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", repDAO.getPlatformIdOfRepository(repId));
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        int expiredRecordsCount;

        try {
            connection = connectionFactory.getConnection(repositoryBean, true, new ArrayList<Integer>(), null);
            statement = (FASStatement)connection.createStatement();
            resultSet = statement.executeQuery(query);
            resultSet.next();
            expiredRecordsCount = Integer.parseInt(resultSet.getString(1));
        } catch (Exception e) {
                throw e;
        }finally {
            try {
                if(null!=resultSet && !resultSet.isClosed())resultSet.close();
                if(null!=statement && !statement.isClosed())statement.close();
                if(null!=connection && !connection.isClosed())connection.close();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return expiredRecordsCount;
    }

    /**
     * Reads every entity policy assignment from the archive and maps each job id to the policy
     * detail tag text that RetentionEngine builds from a RetentionPolicyBean.
     */
    @Override
    public HashMap<String, String> getJobPolices(int repId) throws Exception {

        DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		DataRepositoryDefBean repositoryBean = repDAO.getRepositoryDetails(repId);
        FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", repDAO.getPlatformIdOfRepository(repId));
		Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;

        // XA_POLICY joins XA_ENTITY_POLICY on POLICY_ID and XA_DEFN_ENTITY on ENTITY_POLICY_ID.
        // AM_META_COLUMNS is left joined, so policies without a meta column still return, with
        // null table and column names.
        String sql = "SELECT DISTINCT "
                + "\"XA_DEFN_ENTITY\".\"APPLIMATION_JOB_ID\", \"XA_POLICY\".\"POLICY_NAME\", \"XA_POLICY\".\"POLICY_DESCRIPTION\", \"XA_POLICY\".\"RETENTION_SCHEDULE\", \"XA_POLICY\".\"RETENTION_SCHEDULE_TYPE\", "
                + "\"AM_META_COLUMNS\".\"META_TABLE_NAME\",\"AM_META_COLUMNS\".\"META_COLUMN_NAME\" "
                + "FROM "
                + "\"dbo\".\"XA_DEFN_ENTITY\" \"XA_DEFN_ENTITY\", \"dbo\".\"XA_POLICY\" \"XA_POLICY\", "
                + "\"dbo\".\"XA_ENTITY_POLICY\" \"XA_ENTITY_POLICY\" LEFT OUTER JOIN \"dbo\".\"AM_META_COLUMNS\" \"AM_META_COLUMNS\" "
                + "ON \"AM_META_COLUMNS\".\"META_COLUMN_ID\" = \"XA_ENTITY_POLICY\".\"META_COLUMN_ID\" "
                + "WHERE \"XA_ENTITY_POLICY\".\"POLICY_ID\" = \"XA_POLICY\".\"POLICY_ID\" "
                + "AND \"XA_DEFN_ENTITY\".\"ENTITY_POLICY_ID\" = \"XA_ENTITY_POLICY\".\"ENTITY_POLICY_ID\"";

		HashMap<String, String> jobPolices = new HashMap<String, String>();
		try {
            RetentionEngine retentionEngine = (RetentionEngine) AMBeanFactory.get("retentionEngine");
            connection = connectionFactory.getConnection(repositoryBean, true, new ArrayList<Integer>(), null);
            statement = (FASStatement) connection.createStatement();
            resultSet = statement.executeQuery(sql);
			while (resultSet.next()) {
			    RetentionPolicyBean retentionPolicyBean = new RetentionPolicyBean();
			    retentionPolicyBean.setPolicyName(resultSet.getString("XA_POLICY.POLICY_NAME"));
			    // getInt returns 0 for SQL NULL, so a missing schedule becomes "0", which
			    // calculateRetentionDate would apply as a zero offset.
			    retentionPolicyBean.setRetentionPeriod(resultSet.getInt("XA_POLICY.RETENTION_SCHEDULE")+"");
			    retentionPolicyBean.setRetentionScheduleType(resultSet.getString("XA_POLICY.RETENTION_SCHEDULE_TYPE"));
			    retentionPolicyBean.setMetaTableName(resultSet.getString("AM_META_COLUMNS.META_TABLE_NAME"));
			    retentionPolicyBean.setMetaColumnName(resultSet.getString("AM_META_COLUMNS.META_COLUMN_NAME"));
			    // A null or blank description is stored as a single space.
			    if(null!=resultSet.getString("XA_POLICY.POLICY_DESCRIPTION") && resultSet.getString("XA_POLICY.POLICY_DESCRIPTION").trim().length()>0)
			        retentionPolicyBean.setPolicyDescription(resultSet.getString("XA_POLICY.POLICY_DESCRIPTION"));
			    else
			        retentionPolicyBean.setPolicyDescription(" ");
			    logger.debug("**********Policy**********"+resultSet.getString("XA_POLICY.POLICY_NAME"));
			    // put replaces earlier entries, so a job linked to several policies keeps only the
			    // text of the last row read, and with no ORDER BY that row is not fixed.
			    jobPolices.put(resultSet.getString("XA_DEFN_ENTITY.APPLIMATION_JOB_ID"),retentionEngine.getPolicyDetailsTagText(retentionPolicyBean,null));
			    }
		} catch (Exception e) {
				throw e;
		}finally {
            try {
                if(null!=resultSet && !resultSet.isClosed())resultSet.close();
                if(null!=statement && !statement.isClosed())statement.close();
                if(null!=connection && !connection.isClosed())connection.close();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
		// The size is the number of distinct job ids, not the number of rows read.
		logger.debug("**********jobPolices.size**********"+jobPolices.size());
		return jobPolices;
    }
}
