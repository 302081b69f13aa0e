/*
 * Runs the full migration job step. It reads two repository IDs, three Y/N flags, an optional
 * table name, a thread count and a CSV file from the job arguments, initializes the
 * legacyFASToFASMigration engine bean with them and calls migrate. The main method builds a Spring
 * bean factory from test resource files and runs the step with fixed arguments.
 */
package com.valmeto.fas.migration;

import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.Service;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class LegacyFASToFASMigrationServiceImpl implements Service {

    private DbDataRepositoryBean homeBean;

    private static final Log logger = LogFactory
	    .getLog(LegacyFASToFASMigrationServiceImpl.class);

    @Override
    public void execute(Integer jobId, Integer jobStepId,
	    Map<String, Object> args) throws Exception {
	int legacyFASRepId = Integer.parseInt(args.get("LEGACYFAS_REP_ID")
		.toString());
	int newFASRepId = Integer.parseInt(args.get("NEWFAS_REP_ID").toString());
	// Only the exact string Y turns a flag on; values such as y, Yes or N all give false.
	boolean updateDef = args.get("CHANGEDEF").toString().equals("Y");
	boolean deleteLegacyFASRepo = args.get("DELETETARGET").toString()
		.equals("Y");
	boolean rowCountReportRequired = args.get("REPORTREQUIRED").toString()
		.equals("Y");
	String tableNameWithSchema = (String) args.get("TABLENAME");
	int threadCount = 0;
	// THREADCOUNT defaults to 0 when absent or blank. When present it is cast directly, so it must
	// already be an Integer, not a numeric string.
	if(args.get("THREADCOUNT")!=null&&args.get("THREADCOUNT").toString().trim().length()>0){
		threadCount =(Integer)args.get("THREADCOUNT");
	}
	// An empty CSVFILE is passed on as null, so the engine receives either null or a non-empty
	// name.
	String CSVFile=args.get("CSVFILE")!=null&&!args.get("CSVFILE").toString().isEmpty()?args.get("CSVFILE").toString():null;
	LegacyFASToFASMigration migrationEngine = (LegacyFASToFASMigration) AMBeanFactory
		.get("legacyFASToFASMigration");
	migrationEngine.initialize(jobId, jobStepId, legacyFASRepId, newFASRepId,
		updateDef, deleteLegacyFASRepo, rowCountReportRequired,
		tableNameWithSchema,threadCount,CSVFile);
	migrationEngine.migrate();
    }

    @Override
    public void setAMHome(DbDataRepositoryBean homeBean) {
	this.homeBean = homeBean;
    }
    public static void main(String[] args) {
    	 // The placeholders in the XML bean definitions are resolved from amhome.properties before
    	 // the factory is registered with AMBeanFactory, so that execute can look up the engine
    	 // bean.
    	 Resource resource = new FileSystemResource("src/test/resources/fas-app-test.xml");
         XmlBeanFactory xmlBeanFactory = new XmlBeanFactory(resource);
         PropertyPlaceholderConfigurer ppc = new PropertyPlaceholderConfigurer();
         ppc.setLocation(new FileSystemResource("src/test/resources/amhome.properties"));
         ppc.postProcessBeanFactory(xmlBeanFactory);
         AMBeanFactory.setBeanFactory(xmlBeanFactory);
         Map<String,Object> args1=new HashMap<String,Object>();
         
         args1.put("LEGACYFAS_REP_ID",new Integer(8));
         args1.put("NEWFAS_REP_ID",new Integer(3));
         args1.put("CHANGEDEF","YES");
         args1.put("DELETETARGET","YES");
         args1.put("REPORTREQUIRED","YES");
         LegacyFASToFASMigrationServiceImpl serviceimpl=new LegacyFASToFASMigrationServiceImpl();
         
         try {
			serviceimpl.execute(113, 120, args1);
		} catch (Exception e) {
			System.out.println("exception::"+e);
		}

    }
}
