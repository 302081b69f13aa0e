// Stand-in for the host engine's start and job engine: starts the bean factory over the module's bean definitions and
// settings, creates the repository database when it is new, and runs a job service as a job step, printing its log.
// Usage: HostJobRunner <service class or bean name> [KEY=VALUE ...]
package com.applimation.services;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.services.exception.CompletedWithWarningsException;

@SuppressWarnings("deprecation")
public class HostJobRunner {

	private static final Log logger = LogFactory.getLog(HostJobRunner.class);

	private static boolean started;

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("Usage: HostJobRunner <service class or bean name> [KEY=VALUE ...]");
			System.exit(2);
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
		createRepositoryIfNew();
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

	private static JdbcTemplate repository() {
		return (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
	}

	/** Runs a job service as one step of a new job; returns the job step id. */
	public static int runJobStep(String serviceName, Map<String, Object> params) throws Exception {
		start();
		Service service = (Service) (serviceName.indexOf('.') < 0 ? AMBeanFactory.get(serviceName)
				: Class.forName(serviceName).newInstance());
		JdbcTemplate template = repository();
		int jobId = template.queryForInt("SELECT NVL(MAX(JOB_ID), 0) + 1 FROM AM_JOBS");
		int jobStepId = template.queryForInt("SELECT NVL(MAX(JOB_STEP_ID), 0) + 1 FROM AM_JOB_STEPS");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		template.update("INSERT INTO AM_JOBS (JOB_ID, JOB_NAME, USER_ID, STATUS_CODE, START_DATE) VALUES (?, ?, ?, 'R', ?)",
				new Object[] { jobId, serviceName, Integer.valueOf(System.getProperty("amhome.userId")), now });
		template.update("INSERT INTO AM_JOB_STEPS (JOB_STEP_ID, JOB_ID, STEP_NAME, STATUS_CODE, START_DATE) VALUES (?, ?, ?, 'R', ?)",
				new Object[] { jobStepId, jobId, serviceName, now });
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

	public static List<String> getJobStepLog(int jobStepId) {
		return repository().queryForList("SELECT MESSAGE FROM AM_JOB_STEP_LOG WHERE JOB_STEP_ID = ? ORDER BY LOG_ID",
				String.class, jobStepId);
	}

	public static String getJobStepStatus(int jobStepId) {
		return repository().queryForObject("SELECT STATUS_CODE FROM AM_JOB_STEPS WHERE JOB_STEP_ID = ?", String.class, jobStepId);
	}
}
