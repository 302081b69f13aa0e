/*
 * Builds the search tests' data once per JVM. prepare runs the admin scripts, creates the Sand
 * folder and its four tables, and inserts their rows; a synchronized flag makes any later call
 * only start the job runner. call passes string arguments to HostCall. schedule runs a call that
 * returns a job definition, schedules it as due now, runs the due schedules, and returns the job
 * step ids found in the run log.
 */
package com.valmeto.fas.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.dao.SchedulerDAO;
import com.applimation.domain.impl.ScheduleJobBean;
import com.applimation.domain.impl.SchedulerBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.HostCall;
import com.applimation.services.HostJobRunner;
import com.valmeto.fas.cli.SandCLI;

/**
 * The search tests' data (ids 300-399): the example entity ORDERS archived into the Sand folder SEARCH_SALES (rep 301)
 * by job 301, and entity 302 SHIPMENTS (a key of two columns); their rows are put into the folder's store through
 * FASConnectionFactory (platform 52).
 */
public final class SearchTestData {

	/**
	 * Rep id of the folder, passed as the first argument of the search and print calls.
	 */
	public static final String SALES = "301";

	/**
	 * A search criterion in the addCriteria form the search call takes.
	 */
	public static final String ANN = "addCriteria(ORDERS,CUSTOMER,VARCHAR,=,'Ann',AND)";

	/**
	 * Set only after the last insert, so a failure partway leaves it false.
	 */
	private static boolean prepared;

	private SearchTestData() {
	}

	public static synchronized void prepare() throws Exception {
		// Started on every call, even once the data exists.
		HostJobRunner.start();
		if (prepared) {
			return;
		}
		JdbcTemplate repository = (JdbcTemplate) AMBeanFactory.get("amJdbcTemplate");
		HostJobRunner.executeScript(repository, new FileSystemResource("examples/admin.sql"));
		HostJobRunner.executeScript(repository, new ClassPathResource("search/search-admin.sql"));
		new SandCLI().createArchiveFolder("localhost", "ADM", "dba", "", "SEARCH_SALES");
		JdbcTemplate store = HostJobRunner.store(301);
		// The schema must exist before the tables created in it.
		store.execute("CREATE SCHEMA IF NOT EXISTS DBO");
		// Each entry leaves its column list open; the loop closes it after adding two metafield
		// columns, for example ORDERS (... AMOUNT DECIMAL(12,2), APPLIMATION_JOB_ID INTEGER
		// METAFIELD, ...).
		for (String table : new String[] { "ORDERS (ORDER_ID DECIMAL(10), CUSTOMER VARCHAR(100), ORDER_DATE TIMESTAMP, AMOUNT DECIMAL(12,2)",
				"ORDER_LINES (LINE_ID DECIMAL(10), ORDER_ID DECIMAL(10), ITEM VARCHAR(100), QTY DECIMAL(10)",
				"SHIPMENTS (SHIP_YEAR DECIMAL(4), SHIP_NO DECIMAL(10), CARRIER VARCHAR(100)",
				"PARCELS (PARCEL_ID DECIMAL(10), SHIP_YEAR DECIMAL(4), SHIP_NO DECIMAL(10)" }) {
			store.execute("CREATE TABLE DBO." + table + ", APPLIMATION_JOB_ID INTEGER METAFIELD, ilm_metafield10 VARCHAR(100) METAFIELD)");
		}
		// Every row is tagged with job 301, the job that archived the entity.
		store.update("INSERT INTO DBO.ORDERS (ORDER_ID, CUSTOMER, ORDER_DATE, AMOUNT, APPLIMATION_JOB_ID) VALUES"
				+ " (1, 'Ann', '2020-01-02 00:00:00', 120.50, 301), (2, 'Bob', '2020-02-03 00:00:00', 80, 301),"
				+ " (3, 'Ann', '2021-03-04 00:00:00', 42.25, 301)");
		store.update("INSERT INTO DBO.ORDER_LINES (LINE_ID, ORDER_ID, ITEM, QTY, APPLIMATION_JOB_ID) VALUES"
				+ " (11, 1, 'Pen', 10, 301), (12, 1, 'Ink', 2, 301), (21, 2, 'Paper', 5, 301), (31, 3, 'Stapler', 1, 301)");
		// Ship numbers repeat across years, so a parcel belongs to a shipment only by year and
		// number together.
		store.update("INSERT INTO DBO.SHIPMENTS (SHIP_YEAR, SHIP_NO, CARRIER, APPLIMATION_JOB_ID) VALUES"
				+ " (2020, 1, 'Ace', 301), (2020, 2, 'Bee', 301), (2021, 1, 'Bee', 301), (2021, 2, 'Ace', 301)");
		store.update("INSERT INTO DBO.PARCELS (PARCEL_ID, SHIP_YEAR, SHIP_NO, APPLIMATION_JOB_ID) VALUES"
				+ " (1, 2020, 1, 301), (2, 2020, 2, 301), (3, 2021, 1, 301), (4, 2021, 2, 301)");
		prepared = true;
	}

	/** A UI call through the start's call mode. */
	public static Object call(String... args) throws Exception {
		// The first argument names a bean, the second a method, and the rest are its string
		// arguments.
		return HostCall.call(Arrays.asList(args));
	}

	/** A UI call that schedules a job, submitted and run as the start's call and schedules modes do; the job step ids. */
	public static List<Integer> schedule(String... args) throws Exception {
		// The call must return a ScheduleJobBean, which is scheduled as due now for user 1.
		SchedulerBean schedule = new SchedulerBean();
		schedule.setDefinitionIDs(Arrays.asList((ScheduleJobBean) call(args)));
		schedule.setScheduleDate(new java.util.Date());
		((SchedulerDAO) AMBeanFactory.get("schedulerDAO")).createSchedule(schedule, 1);
		List<Integer> steps = new ArrayList<Integer>();
		// Collects each number in "job step N " from the run log, in log order; the list is empty
		// if no step ran.
		Matcher step = Pattern.compile("job step (\\d+) ").matcher(HostJobRunner.runDueSchedules().toString());
		while (step.find()) {
			steps.add(Integer.valueOf(step.group(1)));
		}
		return steps;
	}
}
