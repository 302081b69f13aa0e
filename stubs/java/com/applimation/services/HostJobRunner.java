// Stand-in for the host engine's start and job engine: starts the bean factory over the module's bean definitions and
// settings, creates the repository database when it is new, and runs a job service as a job step, printing its log.
// The host's web UI, admin screens, scheduler and web server are not rebuilt: one short mode does each one's part.
// Usage: HostJobRunner <service class or bean name> [KEY=VALUE ...]   a job service as a job step
//        HostJobRunner call <bean[:platformId] | class> [field=value ...] <method> [argument ...]   a web UI call (HostCall)
//        HostJobRunner sql <file>   a SQL script on the repository database (the host's admin data)
//        HostJobRunner sql <file> <repId>   a SQL script on an archive folder's store, through its platform's JDBC route
//        HostJobRunner report <jobStepId> <folder>   the job step's stored reports, written as files into the folder
//        HostJobRunner schedules    the stored schedules that are due, as the host's scheduler fires them
//        HostJobRunner serve        the web application's pages that the module's clients call, on informia.applicationPort
package com.applimation.services;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.SchedulerDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.domain.impl.ScheduleJobBean;
import com.applimation.domain.impl.SchedulerBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.services.exception.CompletedWithWarningsException;
import com.applimation.util.RunDefinition;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.migration.FAS53ToNewFASMigrationCLI;
import com.valmeto.fas.migration.FAS53ToNewFASMigrationCLIUtil;

@SuppressWarnings("deprecation")
public class HostJobRunner {

	private static final Log logger = LogFactory.getLog(HostJobRunner.class);

	private static boolean started;

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("Usage: HostJobRunner <service class or bean name> [KEY=VALUE ...] | call <bean|class> [field=value ...]"
					+ " <method> [argument ...] | sql <file> | schedules | serve");
			System.exit(2);
		}
		if (args[0].equals("call")) {
			Object result = HostCall.call(Arrays.asList(args).subList(1, args.length));
			for (String line : HostCall.show(result)) {
				System.out.println(line);
			}
			if (result instanceof ScheduleJobBean) {
				// The UI's schedule page submits the scheduled job to run now.
				SchedulerBean schedule = new SchedulerBean();
				schedule.setDefinitionIDs(Arrays.asList(result));
				schedule.setScheduleDate(new java.util.Date());
				System.out.println("Scheduled as schedule " + ((SchedulerDAO) AMBeanFactory.get("schedulerDAO")).createSchedule(schedule,
						Integer.parseInt(System.getProperty("amhome.userId"))));
			}
			return;
		} else if (args[0].equals("sql")) {
			start();
			executeScript(args.length > 2 ? store(Integer.parseInt(args[2])) : repository(), new FileSystemResource(args[1]));
			System.out.println("Ran " + args[1] + (args.length > 2 ? " on the store of repository " + args[2] : ""));
			return;
		} else if (args[0].equals("report")) {
			start();
			for (String line : saveReports(Integer.parseInt(args[1]), new File(args[2]))) {
				System.out.println(line);
			}
			return;
		} else if (args[0].equals("schedules")) {
			for (String line : runDueSchedules()) {
				System.out.println(line);
			}
			return;
		} else if (args[0].equals("serve")) {
			serve();
			return;
		}
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		int jobStepId = runJobStep(args[0], params);
		for (String line : getJobStepLog(jobStepId)) {
			System.out.println(line);
		}
		System.out.println("Job step " + jobStepId + " ended with status " + getJobStepStatus(jobStepId));
	}

	/** Starts the host once: settings, bean factory, repository database. */
	public static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		Properties settings = new Properties();
		InputStream in = new ClassPathResource("amhome.properties").getInputStream();
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		for (String key : settings.stringPropertyNames()) {
			settings.setProperty(key, System.getProperty(key, settings.getProperty(key)));
		}
		File home = new File(settings.getProperty("amhome.dir")).getAbsoluteFile();
		home.mkdirs();
		settings.setProperty("amhome.dir", home.getPath());
		AMBeanFactory.mainPath = AMBeanFactory.withSeparator(home.getPath());

		XmlBeanFactory xmlBeanFactory = new XmlBeanFactory(new ClassPathResource("fas-app.xml"));
		PropertyPlaceholderConfigurer ppc = new PropertyPlaceholderConfigurer();
		ppc.setProperties(settings);
		ppc.postProcessBeanFactory(xmlBeanFactory);
		for (String key : settings.stringPropertyNames()) {
			System.setProperty(key, xmlBeanFactory.resolveEmbeddedValue(settings.getProperty(key)));
		}
		AMBeanFactory.setBeanFactory(xmlBeanFactory);
		// The woven aspects are configured at start, as the host's application context does (factory method aspectOf).
		for (String name : xmlBeanFactory.getBeanDefinitionNames()) {
			if ("aspectOf".equals(xmlBeanFactory.getBeanDefinition(name).getFactoryMethodName())) {
				xmlBeanFactory.getBean(name);
			}
		}
		createRepositoryIfNew();
		// The files the product ships into the AM home (report designs, images, ...): resources under amhome/.
		for (Resource resource : new PathMatchingResourcePatternResolver().getResources("classpath*:amhome/**")) {
			String url = resource.getURL().toString();
			if (resource.isReadable() && !url.endsWith("/")) {
				File file = new File(home, url.substring(url.lastIndexOf("/amhome/") + "/amhome/".length()));
				file.getParentFile().mkdirs();
				FileUtils.copyInputStreamToFile(resource.getInputStream(), file);
			}
		}
		// The host's settings file, which the module's messages and command-line clients read.
		Properties conf = new Properties();
		for (String key : settings.stringPropertyNames()) {
			conf.setProperty(key, System.getProperty(key));
		}
		OutputStream out = new FileOutputStream(new File(home, "conf.properties"));
		try {
			conf.store(out, "Settings of the AM home, written by the start");
		} finally {
			out.close();
		}
		started = true;
	}

	private static void createRepositoryIfNew() throws IOException {
		JdbcTemplate template = repository();
		if (template.queryForInt("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'AM_JOBS'") > 0) {
			return;
		}
		logger.info("Creating the repository database");
		Map<String, Resource> scripts = new TreeMap<String, Resource>();
		for (Resource resource : new PathMatchingResourcePatternResolver().getResources("classpath*:schema/*.sql")) {
			scripts.put(resource.getFilename(), resource);
		}
		for (Resource script : scripts.values()) {
			executeScript(template, script);
		}
	}

	/** Runs each statement of a script; statements end with ';' at the end of a line. */
	public static void executeScript(JdbcTemplate template, Resource script) throws IOException {
		InputStream in = script.getInputStream();
		try {
			for (String statement : IOUtils.toString(in, "UTF-8").split(";\\s*(\\r?\\n|$)")) {
				if (statement.replaceAll("(?m)^\\s*--.*$", "").trim().length() > 0) {
					template.execute(statement);
				}
			}
		} finally {
			in.close();
		}
	}

	/** The job step's stored reports (the UI's report view): each one's file written into the folder; returns their paths. */
	public static List<String> saveReports(int jobStepId, File folder) throws IOException {
		List<String> paths = new ArrayList<String>();
		for (Map<String, Object> row : repository().queryForList("SELECT JOB_STEP_REPORT_ID, REPORT_NAME, REPORT_DATA FROM"
				+ " AM_JOB_STEP_REPORTS WHERE JOB_STEP_ID = ? AND REPORT_DATA IS NOT NULL ORDER BY 1", jobStepId)) {
			File file = new File(folder, row.get("JOB_STEP_REPORT_ID") + "_" + String.valueOf(row.get("REPORT_NAME"))
					.replaceAll("\\W+", "_") + ".zip");
			folder.mkdirs();
			FileUtils.writeByteArrayToFile(file, (byte[]) row.get("REPORT_DATA"));
			paths.add(file.getPath());
		}
		return paths;
	}

	/** The archive store of a repository (archive folder), through the JDBC route of its platform (FASConnectionFactory). */
	public static JdbcTemplate store(int repId) throws Exception {
		DataRepositoryDefBean repository = ((DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO")).getRepositoryDetails(repId);
		return ((FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", repository.getPlatformId())).getFASJdbcTemplate(
				repository, false, null, null);
	}

	private static JdbcTemplate repository() {
		return (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
	}

	/** Runs a job service as one step of a new job; returns the job step id. */
	public static int runJobStep(String serviceName, Map<String, Object> params) throws Exception {
		return runJobStep(serviceName, params, serviceName, null, null);
	}

	/** Runs a job service as the step of a new job that runs the program, as a definition's step (RunDefinition). */
	public static int runJobStep(String serviceName, Map<String, Object> params, String stepName, Integer programId,
			Object stepSequence) throws Exception {
		start();
		Service service = (Service) (serviceName.indexOf('.') < 0 ? AMBeanFactory.get(serviceName)
				: Class.forName(serviceName).newInstance());
		JdbcTemplate template = repository();
		// The host passes a param in the data type of the program param it is given for.
		params = new LinkedHashMap<String, Object>(params);
		for (Map<String, Object> param : template.queryForList("SELECT PP.PARAM_NAME, PP.PARAM_DATA_TYPE FROM AM_PROGRAM_PARAMS PP"
				+ " JOIN AM_PROGRAMS P ON P.PROGRAM_ID = PP.PROGRAM_ID WHERE P.SERVICE_NAME = ? AND PP.PARAM_DATA_TYPE IN ('INTEGER', 'NUMBER')",
				service.getClass().getName())) {
			Object value = params.get(param.get("PARAM_NAME"));
			if (value instanceof String && ((String) value).trim().matches("-?\\d+")) {
				params.put((String) param.get("PARAM_NAME"), Integer.valueOf(((String) value).trim()));
			}
		}
		int jobId = template.queryForInt("SELECT NVL(MAX(JOB_ID), 0) + 1 FROM AM_JOBS");
		int jobStepId = template.queryForInt("SELECT NVL(MAX(JOB_STEP_ID), 0) + 1 FROM AM_JOB_STEPS");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		template.update("INSERT INTO AM_JOBS (JOB_ID, JOB_NAME, USER_ID, STATUS_CODE, START_DATE) VALUES (?, ?, ?, 'R', ?)",
				new Object[] { jobId, serviceName, Integer.valueOf(System.getProperty("amhome.userId")), now });
		template.update("INSERT INTO AM_JOB_STEPS (JOB_STEP_ID, JOB_ID, STEP_NAME, PROGRAM_ID, STEP_SEQUENCE, STATUS_CODE, START_DATE)"
				+ " VALUES (?, ?, ?, ?, ?, 'R', ?)", new Object[] { jobStepId, jobId, stepName, programId, stepSequence, now });
		for (Map.Entry<String, Object> param : params.entrySet()) {
			template.update("INSERT INTO AM_JOB_STEP_PARAMS (JOB_STEP_ID, PARAM_NAME, PARAM_VALUE) VALUES (?, ?, ?)",
					new Object[] { jobStepId, param.getKey(), String.valueOf(param.getValue()) });
		}
		DbDataRepositoryBean home = new DbDataRepositoryBean();
		home.setRepId(Integer.parseInt(System.getProperty("amhome.repId")));
		home.setPlatformId(Integer.parseInt(System.getProperty("amhome.platformId")));
		String status = "C";
		try {
			service.setAMHome(home);
			service.execute(jobId, jobStepId, params);
		} catch (CompletedWithWarningsException e) {
			((AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice")).message(jobStepId, "WARNING: " + e.getMessage());
			status = "W";
		} catch (Exception e) {
			logger.error("Job step " + jobStepId + " failed", e);
			((AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice")).message(jobStepId, "ERROR: " + e);
			status = "E";
		}
		now = new Timestamp(System.currentTimeMillis());
		template.update("UPDATE AM_JOB_STEPS SET STATUS_CODE = ?, COMPLETION_DATE = ? WHERE JOB_STEP_ID = ?",
				new Object[] { status, now, jobStepId });
		template.update("UPDATE AM_JOBS SET STATUS_CODE = ?, COMPLETION_DATE = ? WHERE JOB_ID = ?", new Object[] { status, now, jobId });
		return jobStepId;
	}

	/**
	 * Runs the stored schedules that are due, as the host's scheduler fires them: each definition of the schedule, in
	 * job order, through RunDefinition. A schedule is due from its date on: once, or, when it repeats, once a day.
	 */
	public static List<String> runDueSchedules() throws IOException {
		start();
		JdbcTemplate template = repository();
		List<String> ran = new ArrayList<String>();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Timestamp today = new Timestamp(DateUtils.truncate(now, Calendar.DATE).getTime());
		for (Map<String, Object> schedule : template.queryForList("SELECT S.SCHEDULE_ID FROM AM_SCHEDULES S WHERE S.SCHEDULE_DATE <= ?"
				+ " AND NOT EXISTS (SELECT 1 FROM AM_JOBS J WHERE J.SCHEDULE_ID = S.SCHEDULE_ID AND (NVL(S.REPEAT_FLAG, 'N') <> 'Y'"
				+ " OR J.START_DATE >= ?)) ORDER BY S.SCHEDULE_DATE, S.SCHEDULE_ID", now, today)) {
			int scheduleId = ((Number) schedule.get("SCHEDULE_ID")).intValue();
			for (Map<String, Object> job : template.queryForList("SELECT SCHEDULE_JOB_ID, DEFN_ID FROM AM_SCHEDULE_JOBS"
					+ " WHERE SCHEDULE_ID = ? ORDER BY JOB_ORDER, SCHEDULE_JOB_ID", scheduleId)) {
				int defnId = ((Number) job.get("DEFN_ID")).intValue();
				int firstJobId = template.queryForInt("SELECT NVL(MAX(JOB_ID), 0) + 1 FROM AM_JOBS");
				try {
					String jobId = RunDefinition.runImmediate(defnId, false);
					template.update("UPDATE AM_SCHEDULE_JOBS SET JOB_ID = ? WHERE SCHEDULE_JOB_ID = ?", Integer.valueOf(jobId),
							job.get("SCHEDULE_JOB_ID"));
				} catch (RuntimeException e) {
					logger.error("Schedule " + scheduleId + ": definition " + defnId + " could not be run", e);
					ran.add("Schedule " + scheduleId + ": definition " + defnId + " could not be run: " + e.getMessage());
				}
				template.update("UPDATE AM_JOBS SET SCHEDULE_ID = ? WHERE JOB_ID >= ?", scheduleId, firstJobId);
				for (Map<String, Object> step : template.queryForList("SELECT S.JOB_STEP_ID, S.STEP_NAME, S.STATUS_CODE FROM AM_JOB_STEPS S"
						+ " WHERE S.JOB_ID >= ? ORDER BY S.JOB_STEP_ID", firstJobId)) {
					ran.add("Schedule " + scheduleId + ", definition " + defnId + ": job step " + step.get("JOB_STEP_ID") + " "
							+ step.get("STEP_NAME") + " ended with status " + step.get("STATUS_CODE"));
					for (String line : getJobStepLog(((Number) step.get("JOB_STEP_ID")).intValue())) {
						ran.add("  " + line);
					}
				}
			}
		}
		if (ran.isEmpty()) {
			ran.add("No schedule is due");
		}
		return ran;
	}

	/**
	 * The host web application's pages that the module's command-line clients call (MigrationAPICall,
	 * MigrationAPICallUtil), on informia.applicationPort of this machine: each answers with what its call returns.
	 */
	public static HttpServer serve() throws IOException {
		start();
		int port = Integer.parseInt(System.getProperty("informia.applicationPort"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/jsp/runOldFASToNewFASMigration.jsp", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, FAS53ToNewFASMigrationCLI.migration(query(exchange)));
			}
		});
		server.createContext("/jsp/runOldFASToNewFASMigrationUtil.jsp", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					FAS53ToNewFASMigrationCLIUtil.generate(query(exchange));
					answer(exchange, "Generated");
				} catch (Exception e) {
					logger.error("Migration script generation failed", e);
					answer(exchange, "Error: " + e);
				}
			}
		});
		server.start();
		System.out.println("Serving on http://localhost:" + port + "/jsp/");
		return server;
	}

	private static Map<String, String[]> query(HttpExchange exchange) throws IOException {
		Map<String, String[]> params = new LinkedHashMap<String, String[]>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(name, new String[] { eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8") });
		}
		logger.info(exchange.getRequestURI().getPath() + " " + params.keySet());
		return params;
	}

	private static void answer(HttpExchange exchange, String text) throws IOException {
		byte[] body = String.valueOf(text).getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}

	public static List<String> getJobStepLog(int jobStepId) {
		return repository().queryForList("SELECT MESSAGE FROM AM_JOB_STEP_LOG WHERE JOB_STEP_ID = ? ORDER BY LOG_ID",
				String.class, jobStepId);
	}

	public static String getJobStepStatus(int jobStepId) {
		return repository().queryForObject("SELECT STATUS_CODE FROM AM_JOB_STEPS WHERE JOB_STEP_ID = ?", String.class, jobStepId);
	}
}
