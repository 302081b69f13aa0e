// Stand-in for the host's "run now" of a definition (com.applimation.util.RunDefinition): runs the steps of a stored
// definition (AM_DEFN_STEPS, with the parameter values of AM_DEFN_PARAMS) in order, each as a job step through
// HostJobRunner, the job service of a step being its program's SERVICE_NAME (AM_PROGRAMS), else the program name.
// Also tells whether a remote host may start jobs.
package com.applimation.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.services.HostJobRunner;

public class RunDefinition {

	private static final Log logger = LogFactory.getLog(RunDefinition.class);

	/** Setting: hosts (names or addresses, comma separated) besides this machine that may start jobs. */
	public static final String TRUSTED_HOSTS_PROPERTY = "amhome.trustedHosts";

	private RunDefinition() {
	}

	/**
	 * Runs the definition's steps now, in step order, each as a job step of its own job; a step flagged skip is left
	 * out, a step flagged pause ends the run after it, and a step that fails ends the run unless continueOnError.
	 *
	 * @return the id of the job of the first step run
	 */
	public static String runImmediate(int defId, boolean continueOnError) {
		JdbcTemplate template = (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		List<Map<String, Object>> definitions = template.queryForList("SELECT DEFN_NAME FROM AM_DEFN WHERE DEFN_ID = ?", defId);
		if (definitions.isEmpty()) {
			throw new IllegalArgumentException("No definition with id " + defId);
		}
		String definitionName = (String) definitions.get(0).get("DEFN_NAME");
		List<Map<String, Object>> steps = template.queryForList("SELECT S.DEFN_STEP_SEQ, S.DEFN_STEP_NAME, S.PROGRAM_NAME, S.SKIP_FLAG,"
				+ " S.PAUSE_FLAG, PS.PROGRAM_ID FROM AM_DEFN_STEPS S LEFT JOIN AM_PROCESS_STEPS PS ON PS.PROCESS_STEP_ID = S.PROCESS_STEP_ID"
				+ " WHERE S.DEFN_ID = ? ORDER BY S.DEFN_STEP_SEQ, S.DEFN_STEP_ID", defId);
		if (steps.isEmpty()) {
			throw new IllegalStateException("Definition " + defId + " (" + definitionName + ") has no steps");
		}

		// Parameter values of the definition: all of them, and by the program they belong to.
		Map<String, Object> definitionParams = new LinkedHashMap<String, Object>();
		Map<Integer, Map<String, Object>> programParams = new HashMap<Integer, Map<String, Object>>();
		for (Map<String, Object> param : template.queryForList("SELECT PP.PROGRAM_ID, PP.PARAM_NAME, DP.PARAM_VALUE"
				+ " FROM AM_DEFN_PARAMS DP JOIN AM_PROGRAM_PARAMS PP ON PP.PROGRAM_PARAM_ID = DP.PROGRAM_PARAM_ID"
				+ " WHERE DP.DEFN_ID = ? AND DP.PARAM_VALUE IS NOT NULL ORDER BY DP.DEFN_PARAM_ID", defId)) {
			String name = (String) param.get("PARAM_NAME");
			Object value = param.get("PARAM_VALUE");
			if (!definitionParams.containsKey(name)) {
				definitionParams.put(name, value);
			}
			Integer programId = toInteger(param.get("PROGRAM_ID"));
			if (!programParams.containsKey(programId)) {
				programParams.put(programId, new LinkedHashMap<String, Object>());
			}
			programParams.get(programId).put(name, value);
		}

		Integer firstJobId = null;
		for (int i = 0; i < steps.size(); i++) {
			Map<String, Object> step = steps.get(i);
			String programName = (String) step.get("PROGRAM_NAME");
			String stepName = step.get("DEFN_STEP_NAME") != null ? (String) step.get("DEFN_STEP_NAME") : programName;
			if ("Y".equalsIgnoreCase((String) step.get("SKIP_FLAG"))) {
				logger.info("Definition " + defId + ": step " + stepName + " is skipped");
				continue;
			}
			Integer programId = toInteger(step.get("PROGRAM_ID"));
			if (programId == null && programName != null) {
				List<Integer> ids = template.queryForList("SELECT PROGRAM_ID FROM AM_PROGRAMS WHERE PROGRAM_NAME = ?"
						+ " ORDER BY PROGRAM_ID", Integer.class, programName);
				programId = ids.isEmpty() ? null : ids.get(0);
			}
			String serviceName = programName;
			if (programId != null) {
				List<Map<String, Object>> programs = template.queryForList("SELECT PROGRAM_NAME, SERVICE_NAME FROM AM_PROGRAMS"
						+ " WHERE PROGRAM_ID = ?", programId);
				if (!programs.isEmpty()) {
					Map<String, Object> program = programs.get(0);
					serviceName = program.get("SERVICE_NAME") != null ? (String) program.get("SERVICE_NAME")
							: program.get("PROGRAM_NAME") != null ? (String) program.get("PROGRAM_NAME") : programName;
				}
			}
			if (serviceName == null) {
				throw new IllegalStateException("Step " + stepName + " of definition " + defId + " names no program");
			}

			Map<String, Object> params = new LinkedHashMap<String, Object>(definitionParams);
			if (programId != null && programParams.containsKey(programId)) {
				params.putAll(programParams.get(programId));
			}
			logger.info("Definition " + defId + ": running step " + stepName + " with " + serviceName + " " + params);
			int jobStepId;
			try {
				jobStepId = HostJobRunner.runJobStep(serviceName, params, stepName, programId, step.get("DEFN_STEP_SEQ"));
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException("Step " + stepName + " of definition " + defId + " could not be run: " + e.getMessage(), e);
			}
			int jobId = template.queryForInt("SELECT JOB_ID FROM AM_JOB_STEPS WHERE JOB_STEP_ID = ?", jobStepId);
			template.update("UPDATE AM_JOBS SET DEFN_ID = ?, JOB_NAME = ? WHERE JOB_ID = ?", defId, definitionName, jobId);
			template.update("UPDATE AM_JOB_STEPS SET STEP_NAME = ?, PROGRAM_ID = ?, STEP_SEQUENCE = ? WHERE JOB_STEP_ID = ?",
					stepName, programId, step.get("DEFN_STEP_SEQ"), jobStepId);
			if (firstJobId == null) {
				firstJobId = Integer.valueOf(jobId);
			}

			boolean lastStep = i == steps.size() - 1;
			String status = template.queryForObject("SELECT STATUS_CODE FROM AM_JOB_STEPS WHERE JOB_STEP_ID = ?", String.class, jobStepId);
			if ("E".equals(status) && !continueOnError && !lastStep) {
				stop(jobStepId, "Step " + stepName + " failed: the remaining steps of definition " + definitionName + " are not run.");
				break;
			}
			if ("Y".equalsIgnoreCase((String) step.get("PAUSE_FLAG")) && !lastStep) {
				stop(jobStepId, "Definition " + definitionName + " pauses after step " + stepName + ": the remaining steps are not run.");
				break;
			}
		}
		if (firstJobId == null) {
			throw new IllegalStateException("Every step of definition " + defId + " (" + definitionName + ") is skipped");
		}
		return String.valueOf(firstJobId);
	}

	private static void stop(int jobStepId, String message) {
		logger.info(message);
		((AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice")).message(jobStepId, message);
	}

	private static Integer toInteger(Object value) {
		return value == null ? null : Integer.valueOf(((Number) value).intValue());
	}

	/**
	 * Whether the host may start jobs: an address of this machine (loopback included), or one of the trusted hosts
	 * setting (amhome.trustedHosts).
	 */
	public static boolean testHost(String host) {
		if (host == null || host.trim().length() == 0) {
			return false;
		}
		InetAddress address;
		try {
			address = InetAddress.getByName(host.trim());
		} catch (UnknownHostException e) {
			logger.info("Unknown host " + host);
			return false;
		}
		if (address.isLoopbackAddress() || address.isAnyLocalAddress()) {
			return true;
		}
		try {
			if (NetworkInterface.getByInetAddress(address) != null) {
				return true;
			}
		} catch (SocketException e) {
			logger.debug("Could not read the network interfaces", e);
		}
		String trusted = System.getProperty(TRUSTED_HOSTS_PROPERTY, "");
		for (String entry : trusted.split(",")) {
			entry = entry.trim();
			if (entry.length() == 0) {
				continue;
			}
			if (entry.equalsIgnoreCase(host.trim())) {
				return true;
			}
			try {
				for (InetAddress trustedAddress : InetAddress.getAllByName(entry)) {
					if (trustedAddress.equals(address)) {
						return true;
					}
				}
			} catch (UnknownHostException e) {
				logger.debug("Unknown trusted host " + entry);
			}
		}
		logger.info("Host " + host + " may not start jobs");
		return false;
	}
}
