/*
 * Validates a map of command-line style arguments that name a source repository, a target
 * repository and several yes/no and numeric options, then builds and schedules two one-off
 * scheduler jobs that run the metadata and data migration processes. The static migration method
 * checks the arguments in a fixed order and returns a message at the first failure. Accepted
 * values are stored in a fresh instance. That instance runs createMigrationJobSchedule once per
 * process: each run inserts a definition, turns every program parameter into a definition
 * parameter filled from the stored fields, adds definition steps and returns a job bean. Both
 * beans go into one SchedulerCommand, and its createSchedule call yields the schedule id that is
 * reported back.
 */
package com.valmeto.fas.migration;

import com.applimation.archive.dao.ArchiveWebDefnDAO;
import com.applimation.command.SchedulerCommand;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.SchedulerDAO;
import com.applimation.domain.impl.DefinitionBean;
import com.applimation.domain.impl.ProcessBean;
import com.applimation.domain.impl.ProgramDefinitionParamsBean;
import com.applimation.domain.impl.ProgramDefinitionStepsBean;
import com.applimation.domain.impl.ProgramDetailsBean;
import com.applimation.domain.impl.ProgramParamBean;
import com.applimation.domain.impl.ScheduleJobBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.types.SchedulerNotificationType;
import com.applimation.types.SchedulerRepeatType;
import com.valmeto.fas.constants.FASConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FAS53ToNewFASMigrationCLI {

	private static final Log log = LogFactory
			.getLog(FAS53ToNewFASMigrationCLI.class);

	static final String PROCESS_LEGACYFAS_TO_FAS_MIGRATION = "FAS 5.3 to New FAS Migration";

	/**
	 * Process ids looked up through archiveWebDefnDAO; the metadata process is given order 1 and
	 * the data process order 2.
	 */
	static final int META_MIGRATION_PROCESS_ID = 2707;
	static final int DATA_MIGRATION_PROCESS_ID = 2668;
	/**
	 * Argument map keys, also matched case-insensitively against program parameter names in
	 * createProgramParam, so one key both reads user input and selects the parameter it fills.
	 */
	static final String LEGACYFAS_REP_ID = "LEGACYFAS_REP_ID";
	static final String NEWFAS_REP_ID = "NEWFAS_REP_ID";
	static final String CHANGEDEF = "CHANGEDEF";
	static final String DELETETARGET = "DELETETARGET";
	static final String REPORTREQUIRED = "REPORTREQUIRED";
	static final String TABLENAME = "TABLENAME";
	static final String THREADCOUNT = "THREADCOUNT";
	static final String CSVFILE = "CSVFILE";
	static final String TABLESPERDDL = "NO_TABLES_PER_DDL";

	/**
	 * Accepted argument values, written only by migration and read by createDefinition and
	 * createProgramParam; createMigrationJobSchedule relies on them being set first.
	 */
	private int legacyFASRepId;
	private String legacyFASRepName;
	private int newFASRepId;
	private String newFASRepName;
	private String changeDefRequired;
	private String deleteRepo;
	private String reportRequired;
	private String tableName;
	private int threadCount;
	/**
	 * Not assigned by migration, so these initial values are what the CSVFILE and
	 * NO_TABLES_PER_DDL parameters receive.
	 */
	private String csvFile = "";
	private String tablesPerDDL = "100";

	String optionalDirectoryPath;

	/**
	 * Passed as the user id to the step and parameter inserts and to the schedule; it stays 0.
	 */
	private int userId = 0;

	/**
	 * Returns a user-facing message in every case: a validation message for the first bad
	 * argument, the success text with the schedule id, or the exception message if any step
	 * throws. Only element 0 of each array value is read.
	 */
	public static String migration(Map<String, String[]> args) {
		try {
			DataRepositoryDAO dataRepDAOObj = (DataRepositoryDAO) AMBeanFactory
					.get("dataRepositoryDAO");

			SchedulerDAO schedulerDAO = (SchedulerDAO) AMBeanFactory
					.get("schedulerDAO");

			FAS53ToNewFASMigrationCLI migrationCLI = new FAS53ToNewFASMigrationCLI();

			// A missing key or an empty first value stops the run before any repository lookup.
			if (args.get(LEGACYFAS_REP_ID) == null
					|| args.get(LEGACYFAS_REP_ID)[0].isEmpty()) {
				log.info("Enter Valid File Archive 5.3 Repository Name");
				return "Enter Valid File Archive 5.3 Repository Name";
			}

			// The lookup uses the upper-cased name and returns -1 when no repository matches; the
			// name as typed is kept for display values.
			migrationCLI.legacyFASRepId = dataRepDAOObj
					.getSelectedRepId(args.get(LEGACYFAS_REP_ID)[0]
							.toUpperCase());
			migrationCLI.legacyFASRepName = args.get(LEGACYFAS_REP_ID)[0];
			if (migrationCLI.legacyFASRepId == -1) {
				log.info("Enter Existing File Archive 5.3 Repository Name");
				return "Enter Existing File Archive 5.3 Repository Name";
			}

			// The source must be on platform id 10 and the target on FASConstants.FAS_PLATFORM_ID,
			// so passing the two names in swapped order fails here.
			if (dataRepDAOObj.getPlatformDetailsOfRepository(
					migrationCLI.legacyFASRepId).getId() != 10) {
				log.info("First Parameter Should be File Archive 5.3 Repository Name");
				return "First Parameter Should be File Archive 5.3 Repository Name";
			}

			if (args.get(NEWFAS_REP_ID) == null
					|| args.get(NEWFAS_REP_ID)[0].isEmpty()) {
				log.info("Enter Valid New File Archive Repository Name");
				return "Enter Valid New File Archive Repository Name";
			}

			migrationCLI.newFASRepId = dataRepDAOObj
					.getSelectedRepId(args.get(NEWFAS_REP_ID)[0].toUpperCase());
			migrationCLI.newFASRepName = args.get(NEWFAS_REP_ID)[0];
			if (migrationCLI.newFASRepId == -1) {
				System.out
						.println("Enter Existing New File Archive Repository Name");
				return "Enter Existing New File Archive Repository Name";
			}

			if (dataRepDAOObj.getPlatformDetailsOfRepository(
					migrationCLI.newFASRepId).getId() != FASConstants.FAS_PLATFORM_ID) {
				log.info("Second Parameter Should be New File Archive Repository Name");
				return "Second Parameter Should be New File Archive Repository Name";
			}

			// Accepts yes or no in any case, e.g. "YES" or "No"; the raw text is stored and only
			// mapped to Y or N when parameters are built.
			if (args.get(CHANGEDEF) == null
					|| args.get(CHANGEDEF)[0].isEmpty()
					|| (!args.get(CHANGEDEF)[0].equalsIgnoreCase("yes") && !args
							.get(CHANGEDEF)[0].equalsIgnoreCase("no"))) {
				log.info("Enter Valid Input(Yes/No) for third paramater");
				return "Enter Valid Input(Yes/No) for third paramater";
			}
			migrationCLI.changeDefRequired = args.get(CHANGEDEF)[0];

			if (args.get(DELETETARGET) == null
					|| args.get(DELETETARGET)[0].isEmpty()
					|| (!args.get(DELETETARGET)[0].equalsIgnoreCase("yes") && !args
							.get(DELETETARGET)[0].equalsIgnoreCase("no"))) {
				log.info("Enter Valid Input(Yes/No) for fourth paramater");
				return "Enter Valid Input(Yes/No) for fourth paramater";

			}
			migrationCLI.deleteRepo = args.get(DELETETARGET)[0];

			if (args.get(REPORTREQUIRED) == null
					|| args.get(REPORTREQUIRED)[0].isEmpty()
					|| (!args.get(REPORTREQUIRED)[0].equalsIgnoreCase("yes") && !args
							.get(REPORTREQUIRED)[0].equalsIgnoreCase("no"))) {
				log.info("Enter Valid Input(Yes/No) for fifth paramater");
				return "Enter Valid Input(Yes/No) for fifth paramater";
			}
			migrationCLI.reportRequired = args.get(REPORTREQUIRED)[0];

			// Optional: an absent key, an empty value or the literal text null in any case all
			// become an empty table name rather than an error.
			if ((args.get(TABLENAME) != null)
					&& (!args.get(TABLENAME)[0].isEmpty())
					&& (!args.get(TABLENAME)[0].equalsIgnoreCase("null"))) {
				migrationCLI.tableName = args.get(TABLENAME)[0];
			} else {
				migrationCLI.tableName = "";
			}

			// parseInt runs inside the condition, so "abc" throws NumberFormatException, which the
			// outer catch turns into its message; "0" or "-2" return the validation text instead.
			if (args.get(THREADCOUNT) == null
					|| args.get(THREADCOUNT)[0].isEmpty()
					|| (Integer.parseInt(args.get(THREADCOUNT)[0]) <= 0)) {
				log.info("Enter Positive Integer for sixth paramater");
				return "Enter Positive Integer for sixth paramater";
			}
			migrationCLI.threadCount = Integer
					.parseInt(args.get(THREADCOUNT)[0]);

			SchedulerCommand schedulerCommand = new SchedulerCommand();
			// The order argument becomes each bean's selectedOrder: 1 for the metadata job and 2
			// for the data job.
			ScheduleJobBean metadataMigrationJobBean = migrationCLI
					.createMigrationJobSchedule(schedulerDAO,
							META_MIGRATION_PROCESS_ID, 1);
			ScheduleJobBean dataMigrationJobBean = migrationCLI
					.createMigrationJobSchedule(schedulerDAO,
							DATA_MIGRATION_PROCESS_ID, 2);

			schedulerCommand.addScheduleBean(metadataMigrationJobBean);
			schedulerCommand.addScheduleBean(dataMigrationJobBean);

			schedulerCommand.setSchedulerDAO(schedulerDAO);

			// No notification and no repeat, so the schedule is a single run under user id 0.
			schedulerCommand.setApplimationUserId(migrationCLI.userId);
			schedulerCommand
					.setSchedulerNotificationType(SchedulerNotificationType.NONE);
			schedulerCommand.setSchedulerRepeatType(SchedulerRepeatType.NONE);
			// Creates the schedule from the two added job beans; the returned id is logged and
			// embedded in the success text.
			int scheduleId = schedulerCommand.createSchedule();
			log.info("Migration Job Scheduled (Id :" + scheduleId + ")");
			schedulerCommand.getJobList().clear();
			return "The job was scheduled successfully. You can monitor the FAS migration job in Data Archive. \n Job scheduled with ID:"
					+ scheduleId + "";

		} catch (Exception e) {
			System.out.println("exception::" + e);
			e.printStackTrace();
			return e.getMessage();
		}
	}

	/**
	 * Turns one process into a job bean. The process row is read by id, a definition is inserted,
	 * every parameter of every program in the process becomes a definition parameter, and then one
	 * step per program is added. Only the first row from getProcessDetailsForProcessID is used; an
	 * empty result throws IndexOutOfBoundsException.
	 */
	public ScheduleJobBean createMigrationJobSchedule(SchedulerDAO schedulerDAO, int process_id, int order) throws Exception {
		ArchiveWebDefnDAO archiveWebDefnDAO = (ArchiveWebDefnDAO) AMBeanFactory
				.get("archiveWebDefnDAO");

		ProcessBean migrationProcess = null;

		migrationProcess = (ProcessBean) archiveWebDefnDAO
				.getProcessDetailsForProcessID(process_id + "").get(0);

		/* Create definition for process */
		int defnID = this.createDefinition(migrationProcess, schedulerDAO);

		List<ProgramDetailsBean> programDetailsBeanList = schedulerDAO
				.getProgramDetails(migrationProcess.getProcessId());

		// Parameters from all programs are merged into one list. createProgramParam sets display
		// values on these same bean objects, and the list is then attached to the job bean, so the
		// job carries the filled display values.
		List<ProgramParamBean> params = new ArrayList<ProgramParamBean>();

		for (ProgramDetailsBean programBean : programDetailsBeanList) {
			params.addAll(schedulerDAO.getProgramParamDetails(programBean
					.getProgramId()));
		}

		for (ProgramParamBean p : params) {
			this.createProgramParam(schedulerDAO, defnID, p);
		}

		this.createProgramStep(schedulerDAO, defnID, programDetailsBeanList);

		ScheduleJobBean scheduleJobBean = new ScheduleJobBean();
		scheduleJobBean.setDefId(defnID);
		// Joins the definition id and the current time in milliseconds, e.g. definition 51 at time
		// 123456 gives "51,123456".
		scheduleJobBean.setDatedDefnId("" + defnID + ","
				+ System.currentTimeMillis());
		scheduleJobBean.setDefName(migrationProcess.getProcessName());
		// The fixed product code and type D are written unchanged for both migration jobs.
		scheduleJobBean.setProduct("INFORMIA_ARCHIVE");
		scheduleJobBean.setType("D");
		scheduleJobBean.setParams(params);
		scheduleJobBean.setSelectedOrder(order);
		return scheduleJobBean;
	}

	/**
	 * Inserts a definition that ties the process to this instance's source and target repository
	 * ids, named and described as the process, and returns the id from
	 * schedulerDAO.createDefinition; the 0 argument is passed as is.
	 */
	private int createDefinition(ProcessBean migrationProcess,
			SchedulerDAO schedulerDAO) {
		DefinitionBean definitionBean = new DefinitionBean();
		definitionBean.setProcessId(migrationProcess.getProcessId());
		definitionBean.setDestinationRepositoryId(this.newFASRepId);
		definitionBean.setSourceRepositoryId(this.legacyFASRepId);
		definitionBean.setName(migrationProcess.getProcessName());
		System.out.println("migration process bean name is --->"
				+ migrationProcess.getProcessName());
		definitionBean.setDescription(migrationProcess.getProcessDesc());

		int defnID = schedulerDAO.createDefinition(definitionBean, 0);
		return defnID;
	}

	/**
	 * Adds one step per program. Each step has sequence 1 and is named after its program, with the
	 * pause, skip, notify and row-count flags set to N and no pre- or post-process command.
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

			schedulerDAO.createDefinitionSteps(pgmDefnStepsBean, userId);
		}
	}

	/**
	 * Builds one definition parameter for p: the parameter name picks which stored argument fills
	 * the value and the display, and the display is also copied onto p. A name that matches none
	 * of the branches still produces an inserted parameter with only the definition and parameter
	 * ids set.
	 */
	private void createProgramParam(SchedulerDAO schedulerDAO, int defnID,
			ProgramParamBean p) throws Exception {
		ProgramDefinitionParamsBean programDefinitionParamsBean = new ProgramDefinitionParamsBean();
		programDefinitionParamsBean.setDefnId(defnID);
		programDefinitionParamsBean.setPgmDefnParamId(p.getProgramParamId());
		String paramName = p.getParamName();
		if (LEGACYFAS_REP_ID.equalsIgnoreCase(paramName)) {
			log.debug(paramName + "------>" + LEGACYFAS_REP_ID);
			log.debug("ParamValue ------>" + this.legacyFASRepId);
			programDefinitionParamsBean.setPgmDefnParamValue(legacyFASRepId
					+ "");
			programDefinitionParamsBean
					.setPgmDefnParamDisplay(this.legacyFASRepName);

			p.setParamDisplayValue(this.legacyFASRepName);
		} else if (NEWFAS_REP_ID.equalsIgnoreCase(paramName)) {
			log.debug(paramName + "------>" + NEWFAS_REP_ID);
			log.debug("ParamValue ------>" + this.newFASRepId);
			programDefinitionParamsBean.setPgmDefnParamValue(newFASRepId + "");
			programDefinitionParamsBean
					.setPgmDefnParamDisplay(this.newFASRepName);
			p.setParamDisplayValue(this.newFASRepName);
		} else if (CHANGEDEF.equalsIgnoreCase(paramName)) {
			log.debug(paramName + "------>" + CHANGEDEF);
			log.debug("ParamValue ------>" + this.changeDefRequired);
			// The stored text was checked as yes or no during validation and is mapped to Y or N
			// here, while the display keeps the typed text, e.g. "Yes" gives value Y and display
			// Yes.
			if (this.changeDefRequired.equalsIgnoreCase("yes")) {
				programDefinitionParamsBean.setPgmDefnParamValue("Y");
			} else {
				programDefinitionParamsBean.setPgmDefnParamValue("N");
			}
			programDefinitionParamsBean
					.setPgmDefnParamDisplay(this.changeDefRequired);
			p.setParamDisplayValue(this.changeDefRequired);
		} else if (DELETETARGET.equalsIgnoreCase(paramName)) {
			log.debug(paramName + "------>" + DELETETARGET);
			log.debug("ParamValue ------>" + this.deleteRepo);
			if (this.deleteRepo.equalsIgnoreCase("yes")) {
				programDefinitionParamsBean.setPgmDefnParamValue("Y");
			} else {
				programDefinitionParamsBean.setPgmDefnParamValue("N");
			}
			programDefinitionParamsBean
					.setPgmDefnParamDisplay(this.deleteRepo);
			p.setParamDisplayValue(this.deleteRepo);
		} else if (REPORTREQUIRED.equalsIgnoreCase(paramName)) {
			log.debug(paramName + "------>" + REPORTREQUIRED);
			log.debug("ParamValue ------>" + this.reportRequired);
			if (this.reportRequired.equalsIgnoreCase("yes")) {
				programDefinitionParamsBean.setPgmDefnParamValue("Y");
			} else {
				programDefinitionParamsBean.setPgmDefnParamValue("N");
			}
			programDefinitionParamsBean
					.setPgmDefnParamDisplay(this.reportRequired);
			p.setParamDisplayValue(this.reportRequired);
		} else if (TABLENAME.equalsIgnoreCase(paramName)) {
			log.debug(paramName + "------>" + TABLENAME);
			log.debug("ParamValue ------>" + this.tableName);
			// Empty string when no table name was given or the literal null was passed.
			programDefinitionParamsBean.setPgmDefnParamValue(this.tableName);
			programDefinitionParamsBean.setPgmDefnParamDisplay(this.tableName);
			p.setParamDisplayValue(this.tableName);
		} else if (THREADCOUNT.equalsIgnoreCase(paramName)) {
			log.debug(paramName + "------>" + THREADCOUNT);
			log.debug("ParamValue ------>" + this.threadCount);
			// The value is the count as text, e.g. 4 gives "4".
			programDefinitionParamsBean
					.setPgmDefnParamValue(this.threadCount + "");
			if (this.threadCount == 0) {
				programDefinitionParamsBean.setPgmDefnParamDisplay("10");
				p.setParamDisplayValue("10");
			} else {
				programDefinitionParamsBean
						.setPgmDefnParamDisplay(this.threadCount + "");
				p.setParamDisplayValue(this.threadCount + "");
			}
		} else if (CSVFILE.equalsIgnoreCase(paramName)) {
			log.debug(paramName + "------>" + this.csvFile);
			log.debug("ParamValue ------>" + this.csvFile);
			programDefinitionParamsBean.setPgmDefnParamValue(this.csvFile);
			programDefinitionParamsBean.setPgmDefnParamDisplay(this.csvFile);
			p.setParamDisplayValue(this.csvFile);
		} else if (TABLESPERDDL.equalsIgnoreCase(paramName)) {
			log.debug(paramName + "------>" + this.tablesPerDDL);
			log.debug("ParamValue ------>" + this.tablesPerDDL);
			programDefinitionParamsBean.setPgmDefnParamValue(this.tablesPerDDL);
			programDefinitionParamsBean.setPgmDefnParamDisplay(this.tablesPerDDL);
			p.setParamDisplayValue(this.tablesPerDDL);
		}

		// Inserted under userId for every parameter, including those whose names matched no
		// branch.
		schedulerDAO.createProgramDefinitionParams(programDefinitionParamsBean,
				userId);
	}
}
