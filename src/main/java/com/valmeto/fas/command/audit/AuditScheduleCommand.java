/*
 * Builds and submits scheduler definitions for archiving and purging audit logs, using the
 * inherited SchedulerCommand state. createAuditSchedule puts together two jobs: an archive
 * definition job at order 0 and a crawler process job at order 1. createAuditPurgeSchedule puts
 * together one purge process job and fills in its program parameters before creating a stand-alone
 * definition. Both pass their job list to scheduleJobs, which needs a user and then calls the
 * overridden createSchedule. That method copies notification settings onto the inherited
 * schedulerBean, applies the Recurrence rules to compute the start date and repetition, and saves
 * through the scheduler DAO, while the success flag records the outcome of the last create call.
 */
package com.valmeto.fas.command.audit;

import com.applimation.archive.command.ArchiveDefinitionCommand;
import com.applimation.command.SchedulerCommand;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.SchedulerDAO;
import com.applimation.domain.impl.ProcessBean;
import com.applimation.domain.impl.ProgramParamBean;
import com.applimation.domain.impl.ScheduleJobBean;
import com.applimation.domain.impl.UserBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.types.SchedulerOccurrenceType;
import com.applimation.types.SchedulerRepeatType;
import com.applimation.types.SchedulerType;
import com.applimation.types.WeekDays;
import com.valmeto.fas.audit.AuditArchiveConstants;
import com.valmeto.fas.audit.Recurrence;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * AuditScheduleCommand is a EXTENSION of SchedulerCommand command for the
 * following features;
 *
 * <p>
 * It creates schedule job definitions for both crawl and archive jobs and
 * stores them along with schedule details.
 */
public class AuditScheduleCommand extends SchedulerCommand {

  private static final Log log = LogFactory.getLog(AuditScheduleCommand.class);

  /**
   * Read once when the class loads, so a log level changed at runtime does not switch the debug
   * output on or off here.
   */
  private static boolean isDebug = log.isDebugEnabled();

  /**
   * Resolves definition ids, process details and process steps by name for all three job builders;
   * it can be replaced through setArcDefCommand.
   */
  private ArchiveDefinitionCommand arcDefCommand = null;

  /**
   * Must be set before scheduling: scheduleJobs returns -1 without it, and createSchedule passes
   * its user id to the DAO.
   */
  private UserBean user;

  /**
   * Its selected repeat type, weekday, week of month and times drive both
   * assignScheduleRecurrenceRules and getNextTriggerTime.
   */
  private Recurrence recurrence;

  /**
   * Set to true only when the scheduler returns an id other than -1, and set to false on failure
   * or on any exception in the create methods.
   */
  private boolean success;
  
  private boolean submit;

  public AuditScheduleCommand() {

    // The DAO is handed to the superclass, because createSchedule reads the inherited schedulerDAO
    // field and does nothing when it is null.
    SchedulerDAO schedulerDAO = (SchedulerDAO) AMBeanFactory
        .get("schedulerDAO");
    super.setSchedulerDAO(schedulerDAO);

    this.arcDefCommand = new ArchiveDefinitionCommand();

    this.recurrence = new Recurrence();
  }

  public UserBean getUser() {
    return user;
  }

  public void setUser(UserBean user) {
    this.user = user;
  }

  /**
   * It creates audit logs archive schedule
   * 
   * @throws Exception
   */
  public void createAuditSchedule() throws Exception {

    if (isDebug) {
      log.debug("|--->createAuditSchedule()");
    }

    try {

      // Sized for exactly the two jobs added below.
      List<ScheduleJobBean> schdlJobs = new ArrayList<ScheduleJobBean>(2);

      if (isDebug) {
        log.debug("arcDefCommand :" + this.arcDefCommand);
      }
      // Both ids are looked up by definition name and passed unchanged into the job beans; no
      // check for a missing id is made here.
      int archiveDefintionId = this.arcDefCommand
          .getArchiveDefinitionIdByName("ILM_AUDIT_ARCHIVE_DFN");
      if (isDebug) {
        log.debug("archiveDefintionId :" + archiveDefintionId);
      }
      int crawlerDefintionId = this.arcDefCommand
          .getArchiveDefinitionIdByName("ILM_AUDIT_ARCHIVE_CRAWLER");
      if (isDebug) {
        log.debug("crawlerDefintionId :" + crawlerDefintionId);
      }

      ScheduleJobBean auditArchiveJobSchedule = createAuditArchiveJobSchedule(archiveDefintionId);
      ScheduleJobBean crawlerJobSchedule = createCrawlerJobSchedule(crawlerDefintionId);

      // The selected order fixes the run order within the schedule: the archive job first, then
      // the crawler.
      auditArchiveJobSchedule.setSelectedOrder(0);
      crawlerJobSchedule.setSelectedOrder(1);

      schdlJobs.add(auditArchiveJobSchedule);
      schdlJobs.add(crawlerJobSchedule);
      
      // Failures inside scheduling come back as -1 rather than as an exception, because
      // scheduleJobs catches and logs them.
      int schdlDefinitionId = this.scheduleJobs(schdlJobs);
      
      if (schdlDefinitionId != -1) {
        log.info("Audit log archiving scheduled successfully.");
        success = true;
      } else {
        log.info("Audit log archiving schedule failed.");
        success = false;
      }
      
      if (isDebug) {
        log.debug("|<---createAuditSchedule()");
      }

    } catch (Exception e) {
      // Only exceptions from the definition lookups or the job builders reach this point; success
      // is cleared and the exception is rethrown to the caller.
      log.info("Failed to create an audit schedule");
      if (isDebug) {
        e.printStackTrace();
      }
      success = false;
      throw e;
    }
  }

  /**
   * It creates audit logs purge schedule
   * 
   * @throws Exception
   */
  public void createAuditPurgeSchedule() throws Exception {

    if (isDebug) {
      log.debug("|--->createAuditPurgeSchedule()");
    }

    try {

      List<ScheduleJobBean> schdlJobs = new ArrayList<ScheduleJobBean>(1);

      ScheduleJobBean purgeJobSchedule = createPurgeJobSchedule();
      purgeJobSchedule.setSelectedOrder(0);
      // The job goes to the inherited addScheduleBean before its parameters are set below.
      this.addScheduleBean(purgeJobSchedule);

      List<ProgramParamBean> params = purgeJobSchedule.getParams();
      // The repository id is looked up by name and used as the value of the target repository
      // parameter.
      DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
      int auditTargetRepId = repDAO.getSelectedRepId("ILM_AUDIT_LOGS");
      if (isDebug) {
        log.debug("auditTargetRepId :" + auditTargetRepId);
      }
      // Parameters are matched by exact name; any parameter whose name is not listed keeps the
      // value it already had.
      for (ProgramParamBean param : params) {
        if ("TARGET_REP_ID".equals(param.getParamName())) {
          if (isDebug) {
            log.debug("Setting  ARCHIVE_STORE:" + auditTargetRepId);
          }
          param.setParamValue(String.valueOf(auditTargetRepId));
          param.setParamDisplayValue("ILM_AUDIT_LOGS");
        } else if ("REPORT_TYPE".equals(param.getParamName())) {
          if (isDebug) {
            log.debug("Setting  REPORT_TYPE: S");
          }
          param.setParamValue("SUMMARY");
          param.setParamDisplayValue("Summary");
        } else if ("ENTITY_ID".equals(param.getParamName())) {
          if (isDebug) {
            log.debug("Setting  ENTITY_ID:" + auditTargetRepId);
          }
          param.setParamValue(Integer.toString(AuditArchiveConstants.ENTITY_ID));
        } else if ("PAUSE_AFTER_REPORT".equals(param.getParamName())) {
          if (isDebug) {
            log.debug("Setting  PAUSE_AFTER_REPORT: N");
          }
          param.setParamValue("N");
          param.setParamDisplayValue("No");
        } else if ("SKIP_PURGE_STEP".equals(param.getParamName())) {
          if (isDebug) {
            log.debug("Setting  SKIP_PURGE_STEP: N");
          }
          param.setParamValue("Y");
          param.setParamDisplayValue("Yes");
        } else if ("EAMIL_ID".equals(param.getParamName())) {
          if (isDebug) {
            log.debug("Setting  EAMIL_ID: " + this.getEmail());
          }
          param.setParamValue(this.getEmail());
        }
      }

      // The stand-alone definition is created after the parameter values are set, and before the
      // job is scheduled.
      super.createDefinitionForStandAloneProgram(purgeJobSchedule, 1);

      schdlJobs.add(purgeJobSchedule);

      int schdlDefinitionId = this.scheduleJobs(schdlJobs);

      if (schdlDefinitionId != -1) {
        log.info("Audit log purging scheduled successfully.");
        success = true;
      } else {
        log.info("Audit log purge schedule failed.");
        success = false;
      }

    } catch (Exception e) {
      log.info("Failed to create an audit purge schedule");
      if (isDebug) {
        e.printStackTrace();
      }
      success = false;
      throw e;
    }

    // Reached only on the success path, because the catch block rethrows.
    if (isDebug) {
      log.debug("|<---createAuditPurgeSchedule()");
    }
    
  }

  /**
   * Builds a type "D" job for an archive definition. The dated id joins the definition id and the
   * current millisecond time; for example, id 42 at 1000 ms gives "42,1000".
   */
  private ScheduleJobBean createAuditArchiveJobSchedule(
      int archiveDefintionId) {

    if (isDebug) {
      log.debug("|--->createAuditArchiveJobSchedule");
    }

    ScheduleJobBean auditArcSchdlJob = new ScheduleJobBean();

    auditArcSchdlJob.setDefId(archiveDefintionId);
    auditArcSchdlJob.setDefName("ILM_AUDIT_ARCHIVE_SCHD");
    auditArcSchdlJob.setDefDescription("ILM AUDIT ARCHIVE SCHEDULE");
    auditArcSchdlJob.setDatedDefnId("" + archiveDefintionId + "," + System.currentTimeMillis());
    auditArcSchdlJob.setProduct("INFORMIA_ARCHIVE");
    auditArcSchdlJob.setType("D");

    if (isDebug) {
      log.debug("|<---createAuditArchiveJobSchedule");
    }

    return auditArcSchdlJob;

  }

  /**
   * Uses only the first process found for the given name. If none is found, the bean comes back
   * unpopulated and the caller still schedules it. The definition id comes from the crawler
   * definition, while the dated id and the steps come from the process id.
   */
  private ScheduleJobBean createCrawlerJobSchedule(int crawlerDefintionId) {

    if (isDebug) {
      log.debug("|--->createCrawlerJobSchedule");
    }

    ScheduleJobBean crawlerSchdlJob = new ScheduleJobBean();

    List<ProcessBean> processBeanLst = this.arcDefCommand
        .getProcessDetailsForProcessName("2387");
    if (isDebug) {
      log.debug("Process Bean List :" + processBeanLst);
    }

    if (processBeanLst != null && processBeanLst.size() > 0) {
      ProcessBean processBean = processBeanLst.get(0);
      if (isDebug) {
        log.debug("processBean :" + processBean.getProcessName());
      }

      crawlerSchdlJob.setDefId(crawlerDefintionId);
      crawlerSchdlJob.setDefName(processBean.getProcessName());
      crawlerSchdlJob.setDefDescription(processBean.getProcessDesc());
      crawlerSchdlJob.setProduct("INFORMIA_ARCHIVE");
      crawlerSchdlJob.setType("P");
      crawlerSchdlJob
          .setDatedDefnId("" + processBean.getProcessId() + "," + System.currentTimeMillis());
      crawlerSchdlJob.setProcessStepBean(this.arcDefCommand.getProcessStepBeans(processBean
          .getProcessId()));

    }

    if (isDebug) {
      log.debug("|<---createCrawlerJobSchedule");
    }

    return crawlerSchdlJob;

  }
  
  /**
   * Same lookup pattern as the crawler job, but here the definition id is the process id itself,
   * and an empty lookup again returns an unpopulated bean.
   */
  private ScheduleJobBean createPurgeJobSchedule() {

    if (isDebug) {
      log.debug("|--->createPurgeJobSchedule");
    }

    ScheduleJobBean purgeSchdlJob = new ScheduleJobBean();

    List<ProcessBean> processBeanLst = this.arcDefCommand
        .getProcessDetailsForProcessName("2187");
    if (isDebug) {
      log.debug("Process Bean List :" + processBeanLst);
    }

    if (processBeanLst != null && processBeanLst.size() > 0) {
      ProcessBean processBean = processBeanLst.get(0);

      purgeSchdlJob.setDefId(processBean.getProcessId());
      purgeSchdlJob.setDefName(processBean.getProcessName());
      purgeSchdlJob.setDefDescription(processBean.getProcessDesc());
      purgeSchdlJob.setProduct("INFORMIA_ARCHIVE");
      purgeSchdlJob.setType("P");
      purgeSchdlJob
          .setDatedDefnId("" + processBean.getProcessId() + "," + System.currentTimeMillis());
      purgeSchdlJob.setProcessStepBean(this.arcDefCommand.getProcessStepBeans(processBean
          .getProcessId()));

    }

    if (isDebug) {
      log.debug("|<---createPurgeJobSchedule");
    }

    return purgeSchdlJob;

  }

  /**
   * Returns -1 when the list is null or empty, when no user is set, or when createSchedule throws.
   * Otherwise it returns the id that createSchedule gives back.
   */
  private int scheduleJobs(List<ScheduleJobBean> schdlJobs) {

    if (isDebug) {
      log.debug("|--->scheduleJobs " + schdlJobs);
    }

    int scheduleId = -1;

    if (schdlJobs != null && schdlJobs.size() > 0 && user != null) {

      super.setJobList(schdlJobs);

      setApplimationUserId(user.getUserId());

      try {
        scheduleId = createSchedule();
      } catch (Exception e) {
        log.info("Failed to create a schedule for audit archival!");
        if (isDebug) {
          e.printStackTrace();
        }
      }
    }

    return scheduleId;

  }

  public Recurrence getRecurrence() {
    return recurrence;
  }

  public void setRecurrence(Recurrence recurrence) {
    this.recurrence = recurrence;
  }

  public ArchiveDefinitionCommand getArcDefCommand() {
    return arcDefCommand;
  }

  public void setArcDefCommand(ArchiveDefinitionCommand arcDefCommand) {
    this.arcDefCommand = arcDefCommand;
  }

  /**
   * Returns -1 without saving when schedulerBean or schedulerDAO is null. getNotificationType must
   * not be null, since its value is read directly.
   */
  @Override
  public int createSchedule() throws Exception {

    if (isDebug) {
      log.debug("|--->createSchedule() , schedulerBean :" + schedulerBean);
    }
    int scheduleId = -1;
    if (schedulerBean != null && schedulerDAO != null) {

      schedulerBean.setDefinitionIDs(super.getJobList());

      if (isDebug) {
        log.debug("mail :" + this.getEmail());
      }
      schedulerBean.setScheduleNotificationEmail(this.getEmail());

      if (isDebug) {
        log.debug("notification :" + this.getNotificationType());
      }
      schedulerBean.setSchedulerNotificationType(this.getNotificationType());

      if (isDebug) {
        log.debug("notification type :" + this.getNotificationType().getValue());
      }
      schedulerBean.setScheduleNotificationFlag(this.getNotificationType().getValue());

      // The recurrence rules set the start date and the repeat fields before the fixed priority,
      // timezone and occurrence value are applied.
      this.assignScheduleRecurrenceRules();

      schedulerBean.setPriority(1);
      // Uses the JVM default zone, the same zone that Calendar.getInstance uses when the start
      // dates are computed.
      schedulerBean.setScheduleTimezone(TimeZone.getDefault());
      schedulerBean.setScheduleOccurrenceValue("");

      if (isDebug) {
        log.debug("Date of schedule" + schedulerBean.getScheduleDate());
      }

      scheduleId = super.schedulerDAO.createSchedule(schedulerBean, user.getUserId());

    }

    if (isDebug) {
      log.debug("<---createSchedule()");
    }
    return scheduleId;
  }

  /**
   * Assigns and creates schedule expression based on recurrence pattern
   * 
   */
  protected void assignScheduleRecurrenceRules() {

    if (isDebug) {
      log.debug("|--->assignScheduleRecurrenceRules()");
    }

    if (isDebug) {
      log.debug("Selected recurrence :" + recurrence.getSelectedRepeatType());
    }

    // NONE starts now with no repetition. DAY, WEEK and MONTHLY_WEEK_OF_MONTH each compute a start
    // date and then call setScheduleInfinity. Any other repeat type leaves schedulerBean unchanged
    // here.
    if (recurrence.getSelectedRepeatType() == SchedulerRepeatType.NONE) {

      schedulerBean.setScheduleRepeatType(SchedulerRepeatType.NONE);
      schedulerBean.setScheduleRepeatFlag(false);
      schedulerBean.setScheduleOccurrenceFlag(false);

      schedulerBean.setScheduleDate(Calendar.getInstance().getTime());

      schedulerBean.setScheduleTypeFlag(SchedulerType.START_IMMEDIATE);

    } else if (recurrence.getSelectedRepeatType() == SchedulerRepeatType.DAY) {

      // A repeat value of "1" means every single day.
      schedulerBean.setScheduleRepeatValue("1");
      schedulerBean.setScheduleRepeatType(SchedulerRepeatType.DAY);

      if (isDebug) {
        log.debug("Selected recurrence time :" + recurrence.getSelectedTime());
      }

      schedulerBean.setScheduleDate(getAuditScheduleTime(recurrence.getSelectedTime()));

      setScheduleInfinity();

    } else if (recurrence.getSelectedRepeatType() == SchedulerRepeatType.WEEK) {

      if (isDebug) {
        log.debug("Selected week day :" + recurrence.getSelectedWeekDay());
      }
      // The weekday flag must be set on the inherited command before getWeeklyRepeatExpression
      // builds the repeat value from it.
      switch (recurrence.getSelectedWeekDay()) {
      case SUNDAY:
        this.setOnSunday(TRUE);
        break;
      case MONDAY:
        this.setOnMonday(TRUE);
        break;
      case TUESDAY:
        this.setOnTuesday(TRUE);
        break;
      case WEDNESDAY:
        this.setOnWednesday(TRUE);
        break;
      case THURSDAY:
        this.setOnThursday(TRUE);
        break;
      case FRIDAY:
        this.setOnFriday(TRUE);
        break;
      case SATURDAY:
        this.setOnSaturday(TRUE);
        break;
      default:
        break;
      }

      schedulerBean.setScheduleRepeatValue(super.getWeeklyRepeatExpression());
      if (isDebug) {
        log.debug("ScheduleRepeatValue :" + schedulerBean.getScheduleRepeatValue());
      }
      schedulerBean.setScheduleRepeatType(SchedulerRepeatType.WEEK);
      if (isDebug) {
        log.debug("Selected time :" + recurrence.getSelectedTimeForWeek());
      }
      schedulerBean.setScheduleDate(getAuditScheduleTime(recurrence.getSelectedTimeForWeek()));

      if (isDebug) {
        log.debug("ScheduleDate :" + schedulerBean.getScheduleDate());
      }

      setScheduleInfinity();

    } else if (recurrence.getSelectedRepeatType() == SchedulerRepeatType.MONTHLY_WEEK_OF_MONTH) {

      if (isDebug) {
        log.debug("Selected monthly week :" + recurrence.getSelectedMonthlyWeek());
      }
      // Turns the zero-based list index into a one-based week number; for example, the second list
      // entry gives "2".
      String mothlyWeekOfMonth = String.valueOf(this.getIndexOfSelectedMonthlyWeek()
          + 1);
      if (isDebug) {
        log.debug("Selected mothlyWeekOfMonth by index :" + mothlyWeekOfMonth);
      }
      if (isDebug) {
        log.debug("SelectedWeekDayForMonth :" + recurrence.getSelectedWeekDayForMonth());
      }
      // The weekday value is shifted by one; for example, a value of 2 gives "3", so the second
      // week at one-month intervals is stored as "2#3#1".
      String mothlyDayOfWeek = String.valueOf(recurrence.getSelectedWeekDayForMonth().getValue()
          .intValue()
          + 1);
      String everyMonth = "1";

      schedulerBean.setScheduleRepeatValue(mothlyWeekOfMonth + "#" + mothlyDayOfWeek + "#"
          + everyMonth);
      if (isDebug) {
        log.debug("ScheduleRepeatValue :" + schedulerBean.getScheduleRepeatValue());
      }
      schedulerBean.setScheduleRepeatType(SchedulerRepeatType.MONTHLY_WEEK_OF_MONTH);
      if (isDebug) {
        log.debug("SelectedTimeForMonth :" + recurrence.getSelectedTimeForMonth());
      }
      schedulerBean.setScheduleDate(getAuditScheduleTime(recurrence.getSelectedTimeForMonth()));
      if (isDebug) {
        log.debug("ScheduleDate :" + schedulerBean.getScheduleDate());
      }

      setScheduleInfinity();
    }

    if (isDebug) {
      log.debug("|<---assignScheduleRecurrenceRules()");
    }
  }

  /**
   * Sets infinite recurrence for periodic schedules
   * 
   */
  private void setScheduleInfinity() {

    if (isDebug) {
      log.debug("|--->setScheduleInfinity()");
    }

    // Periodic schedules repeat with no end date and start on the computed schedule date instead
    // of immediately.
    schedulerBean.setScheduleRepeatFlag(true);
    schedulerBean.setScheduleOccurrenceFlag(true);
    schedulerBean.setScheduleOccurrenceType(SchedulerOccurrenceType.NO_END_DATE);
    schedulerBean.setScheduleTypeFlag(SchedulerType.START_ON_SPECIFIED);

    if (isDebug) {
      log.debug("|<---setScheduleInfinity()");
    }

  }

  /**
   * Parses an "hours:minutes" string; for example, "14:30" gives 14 and 30. A string with one
   * token throws when the minutes are read, and a string with no token returns the current time.
   */
  private Date getAuditScheduleTime(String recurrenceTime) {

    if (isDebug) {
      log.debug("|--->getAuditScheduleTime");
    }

    Calendar cal = Calendar.getInstance();
    int hrs = 0;
    int mins = 0;

    String selectedTime = recurrenceTime;
    StringTokenizer tkz = new StringTokenizer(selectedTime, ":");
    if (tkz.hasMoreTokens()) {
      hrs = Integer.parseInt(tkz.nextToken());
      mins = Integer.parseInt(tkz.nextToken());

      // If the hours and minutes are either past the reoccurrence point or equal
      // calculate the reoccurrence date to push it forward
      cal = getNextTriggerTime(hrs, mins);
    }

    if (isDebug) {
      log.debug("Date time :" + cal.getTime());
    }
    if (isDebug) {
      log.debug("|<---getAuditScheduleTime");
    }

    return cal.getTime();

  }

  private int getIndexOfSelectedMonthlyWeek() {

    // A linear search by string equality; when nothing matches, 0 is returned, the same as a match
    // on the first entry.
    int index = 0;
    String monthString = "";
    for (int i = 0; i < recurrence.getMonthlyWeek().size(); i++) {
      monthString = (String) recurrence.getMonthlyWeek().get(i);
      if (monthString.equals(recurrence.getSelectedMonthlyWeek())) {
        return i;
      }
    }

    return index;

  }

  private Calendar getNextTriggerTime(int hrs, int mins) {
    Recurrence recurr = getRecurrence();
    SchedulerRepeatType selectedRepeatType = recurr.getSelectedRepeatType();

    Calendar cal = Calendar.getInstance();
    // Sets today's date at the selected hour and minute. Seconds and milliseconds stay at their
    // current values.
    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), hrs,
        mins);

    Calendar currentCal = Calendar.getInstance();
    if (selectedRepeatType == SchedulerRepeatType.DAY) {
      // A time that is now or already past today moves to tomorrow; for example, at 15:00 a
      // selected time of 14:30 gives tomorrow at 14:30.
      if (currentCal.get(Calendar.HOUR_OF_DAY) > hrs
          || (currentCal.get(Calendar.HOUR_OF_DAY) == hrs
          && currentCal.get(Calendar.MINUTE) >= mins)) {
        cal.add(Calendar.DAY_OF_MONTH, 1);
      }
    } else if (selectedRepeatType == SchedulerRepeatType.WEEK) {
      WeekDays weekday = recurr.getSelectedWeekDay();
      int currentWeekDay = currentCal.get(Calendar.DAY_OF_WEEK);
      // Compares Calendar day numbers, where Sunday is 1. If the target day is earlier in this
      // week, or is today with its time already reached, the date moves one week ahead before the
      // weekday is set; for example, on Wednesday (4) a target of Monday (2) gives next week's
      // Monday.
      if (getDayOfWeek(weekday) < currentWeekDay
          || (getDayOfWeek(weekday) == currentWeekDay
          && (currentCal.get(Calendar.HOUR_OF_DAY) > hrs
          || (currentCal.get(Calendar.HOUR_OF_DAY) == hrs
          && currentCal.get(Calendar.MINUTE) >= mins)))) {
        cal.add(Calendar.WEEK_OF_MONTH, 1);
      }
      cal.set(Calendar.DAY_OF_WEEK, getDayOfWeek(weekday));
    } else if (selectedRepeatType == SchedulerRepeatType.MONTHLY_WEEK_OF_MONTH) {
      WeekDays weekday = recurr.getSelectedWeekDayForMonth();
      int selectedWeekOfMonth = getIndexOfSelectedMonthlyWeek() + 1;
      int selectedDayOfWeek = getDayOfWeek(weekday);

      Calendar currentDate = Calendar.getInstance();
      int year = currentDate.get(Calendar.YEAR);
      int month = currentDate.get(Calendar.MONTH);

      Calendar futureDate = Calendar.getInstance();
      // Starts from the first day of the current month at the selected time, so firstDayOfMonth is
      // that day's weekday.
      futureDate.set(futureDate.get(Calendar.YEAR), futureDate.get(Calendar.MONTH), 1, hrs, mins);

      int firstDayOfMonth = futureDate.get(Calendar.DAY_OF_WEEK);
      // Gives the day of the month of the selected weekday in the selected week; for example, if
      // the month starts on a Wednesday (4) and the second Monday (2) is wanted: 7 + ((2 - 4 + 7)
      // % 7) + 1 = 13.
      int targetDay = ((selectedWeekOfMonth - 1) * 7)
          + ((selectedDayOfWeek - firstDayOfMonth + 7) % 7) + 1;
      if (targetDay > futureDate.getActualMaximum(Calendar.DAY_OF_MONTH)) {
        targetDay = targetDay - 7;
      }
      int today = currentDate.get(Calendar.DAY_OF_MONTH);
      // If that day is already past, or is today with its time already past, the date moves to the
      // first of the next month. Calendar leniency turns month 12 into January of the next year.
      if ((targetDay < today)
          || (targetDay == today && (hrs < currentDate.get(Calendar.HOUR_OF_DAY)
              || (hrs == currentDate.get(Calendar.HOUR_OF_DAY) && mins < currentDate
              .get(Calendar.MINUTE))))) {
        // The three-field set changes only the date, so the hour and minute set earlier are kept.
        futureDate.set(year, month + 1, 1);
      }

      int lastDayOfFutureMonth = futureDate.getActualMaximum(Calendar.DAY_OF_MONTH);

      Calendar lastDateOfMonth = Calendar.getInstance();
      lastDateOfMonth.setTime(futureDate.getTime());
      lastDateOfMonth.set(Calendar.DAY_OF_MONTH, lastDayOfFutureMonth);

      // If the month's last day falls in week 1 of the next year, the last week is taken as this
      // year's highest week number instead, so the week count stays positive.
      int lastWeekOfMonth = lastDateOfMonth.get(Calendar.WEEK_OF_YEAR);
      if (lastWeekOfMonth == 1) {
        lastWeekOfMonth = lastDateOfMonth.getActualMaximum(Calendar.WEEK_OF_YEAR);
      }
      int firstWeekOfMonth = futureDate.get(Calendar.WEEK_OF_YEAR);
      // Counts the calendar weeks the month touches, and the selected week is capped at that
      // count.
      int noOfWeeks = (lastWeekOfMonth - firstWeekOfMonth) + 1;

      if (selectedWeekOfMonth > noOfWeeks) {
        selectedWeekOfMonth = noOfWeeks;
      }

      int offset = selectedDayOfWeek - (futureDate.get(Calendar.DAY_OF_WEEK));
      if (offset < 0) {
        offset = 7 + offset;
      }
      // Recomputes the target day in the chosen month; if it runs past the month's end, it moves
      // back one week.
      int dayNo = (((selectedWeekOfMonth - 1) * 7) + offset) + 1;

      if (dayNo > lastDayOfFutureMonth) {
        dayNo = (((selectedWeekOfMonth - 2) * 7) + offset) + 1;

      }
      futureDate.set(Calendar.DAY_OF_MONTH, dayNo);
      cal = futureDate;
    }
    return cal;
  }

  /**
   * Maps a WeekDays value to the 1 to 7 range of Calendar.DAY_OF_WEEK; for example, 6 gives 7 and
   * 7 gives 1.
   */
  private int getDayOfWeek(WeekDays weekday) {
    return (weekday.getValue() % 7) + 1;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public boolean isSubmit() {
    return submit;
  }

  public void setSubmit(boolean submit) {
    this.submit = submit;
  }

}
