/*
 * Helpers for the loader: finding an SCT file path inside NDL files, logging to the job step log,
 * deleting directory trees and running external commands. copy and runProcess both start a process
 * and hand it to waitForProcess. That method drains stdout and stderr on two ReaderThread
 * instances, waits for the exit and turns a nonzero exit code into an exception built from the
 * captured lines. The static isWindows flag, set once from os.name, picks the shell copy command
 * and the .bat suffix.
 */
package com.valmeto.fas.loader.util;

import com.applimation.dao.JobDAO;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.cli.RainCLI;
import com.valmeto.fas.constants.FASConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoaderUtil implements FASConstants {
	private static boolean isWindows = false;
	private static final Log logger = LogFactory.getLog(LoaderUtil.class);

	static {
		String osName = System.getProperty("os.name");
		if (osName.indexOf("Windows") != -1) {
			isWindows = true;
		}
	}

	/**
	 * Returns the first '@'-separated piece ending in ".sct" from a line containing "SCTFILE:", or
	 * null when there is none. Read errors are rethrown wrapped in a new Exception.
	 */
	public static String parseNdlForSctString(File ndlFullFile) throws Exception {
		logger.info("parsign the " + ndlFullFile.getAbsolutePath() + " to find sct file");
		RandomAccessFile ndlRead = new RandomAccessFile(ndlFullFile, "r");
		try {
			String line = "";
			while ((line = ndlRead.readLine()) != null) {
				if (line.contains("SCTFILE:")) {
					String[] sctlocation = line.split("@");
					for (String sct : sctlocation) {
						if (sct.endsWith(".sct")) {
							logger.info("found the sct file "+sct +" for "+ndlFullFile.getAbsolutePath());
							ndlRead.close();
							return sct;
						}
					}
				}
			}
			return null;
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			if (ndlRead != null)
				ndlRead.close();
		}
	}

	/**
	 * Runs the same scan, but returns true only when a matching path exists on disk. A listed path
	 * that is missing does not stop the scan.
	 */
	public static boolean parseNdlForSct(File ndlDir, String ndlFile) throws Exception {
		File ndlFullFile = new File(ndlDir, ndlFile);
		RandomAccessFile ndlRead = new RandomAccessFile(ndlFullFile, "r");
		try {
			String line = "";
			while ((line = ndlRead.readLine()) != null) {
				if (line.contains("SCTFILE:")) {
					String[] sctlocation = line.split("@");
					for (String sct : sctlocation) {
						if (sct.endsWith(".sct")) {
							File sctFile = new File(sct);
							if (sctFile.exists()) {
								logger.info("sctfile already exists at : " + sctFile.getAbsolutePath());
								ndlRead.close();
								return true;
							}
						}
					}
				}
			}
			return false;
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			if (ndlRead != null)
				ndlRead.close();
		}
	}

	/**
	 * When both ids are 0 there is no job context, so the message goes only to the debug log;
	 * otherwise it is also stored through the jobDao bean under the step id. Both ids must be
	 * non-null, because they are unboxed for the comparison.
	 */
	public static void log(Integer loaderJobId, Integer loaderJobStepId, String message) {
		if (loaderJobId == 0 && loaderJobStepId == 0) {
			logger.debug(new Date() + ">" + message);
		} else {
			JobDAO jobDAO = (JobDAO) AMBeanFactory.get("jobDao");
			logger.debug(new Date() + "> LoaderJobId " + loaderJobId + " > " + message);
			jobDAO.insertJobStepLog(loaderJobStepId, message);
		}
	}

	/**
	 * Deletes depth first: files inside a directory are removed, subdirectories recurse, and the
	 * directory itself goes last. A plain file is simply deleted.
	 */
	public static void deleteFileAndDir(File in) {
		if (in.isDirectory() && in.exists()) {
			File[] tableTempFiles = in.listFiles();
			for (File tempFile : tableTempFiles) {
				if (tempFile.isFile()) {
					tempFile.delete();
				} else {
					deleteFileAndDir(tempFile);
				}
			}
		}
		in.delete();
	}

	/**
	 * Checks that the source exists and that the target is an existing directory before starting
	 * the shell copy. A nonzero exit is thrown with the "CopyException " prefix.
	 */
	public static void copy(String from, String to) throws Exception {
		File fromF = new File(from);
		if (!fromF.exists()) {
			throw new Exception("The file " + from + " does not exist.");
		} else {
			File toF = new File(to);
			if (!toF.exists()) {
				throw new Exception("The directory " + to + " does not exist");
			} else {
				if (!toF.isDirectory()) {
					throw new Exception("The location " + to + " is not a directory");
				} else {
					if (isWindows) {
						String[] command = { "cmd", "/c", "copy", "/y", from, to };
						new LoaderUtil().waitForProcess(Runtime.getRuntime().exec(command), "CopyException ", null);
					} else {
						String[] command = { "cp", from, to };
						new LoaderUtil().waitForProcess(Runtime.getRuntime().exec(command), "CopyException ", null);
					}
				}
			}
		}
	}

	/**
	 * Drains one process stream line by line into a list; when a file is given, it also writes
	 * each line there followed by "\n". A read or write error ends the loop and keeps the lines
	 * gathered so far.
	 */
	class ReaderThread implements Runnable {
		private BufferedReader input;
		private List<String> output = new ArrayList<String>();
		private RandomAccessFile outFile = null;

		public ReaderThread(InputStream stream, RandomAccessFile outFile) {
			input = new BufferedReader(new InputStreamReader(stream));
			this.outFile = outFile;
		}

		public List<String> getOutput() {
			return output;
		}

		public void run() {
			try {
				String tmp = null;
				for (tmp = input.readLine(); tmp != null; tmp = input.readLine()) {
					if (outFile != null) {
						outFile.writeBytes(tmp);
						outFile.writeBytes("\n");
						output.add(tmp);
					} else {
						output.add(tmp);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public List<String> runProcess(String command, String errorPrefixOnFailure, RandomAccessFile outputFile)
			throws Exception {
		Map<String, String> env = System.getenv();
		ArrayList<String> myenv = new ArrayList<String>();

		// The child gets the current environment without LD_PRELOAD, followed by the tool
		// environment entries.
		for (Map.Entry<String, String> e : env.entrySet()) {
			if (!e.getKey().equals("LD_PRELOAD"))
				myenv.add(e.getKey() + "=" + e.getValue());
		}
		for (Map.Entry<String, String> e : RainCLI.getToolEnvironment().entrySet())
			myenv.add(e.getKey() + "=" + e.getValue());
		String myEnvArr[] = new String[myenv.size()];
		myenv.toArray(myEnvArr);

		Runtime rt = Runtime.getRuntime();
		command = command.trim();
		// On Windows a command starting with npa_ gets .bat added to its first word, so "npa_load
		// -f x" runs as "npa_load.bat -f x".
		if (isWindows && command.startsWith("npa_")) {
			int spaceIndex = command.indexOf(' ');
			if (spaceIndex != -1) {
				String firstWord = command.substring(0, spaceIndex);
				command = command.replace(firstWord, firstWord + ".bat");
			}
		}
		Process proc = rt.exec(RainCLI.toToolCommand(command), myEnvArr);
		return waitForProcess(proc, errorPrefixOnFailure, outputFile);
	}

	public List<String> waitForProcess(Process proc, String errorPrefixOnFailure, RandomAccessFile outputFile)
			throws Exception {
		ReaderThread errorReader = new ReaderThread(proc.getErrorStream(), null);
		ReaderThread outReader = new ReaderThread(proc.getInputStream(), outputFile);

		Thread errorThread = new Thread(errorReader);
		Thread outThread = new Thread(outReader);
		// Both streams are read while the process runs, so it cannot stall on a full pipe buffer.
		// The joins after waitFor ensure each list holds all of its output before it is read.
		errorThread.start();
		outThread.start();
		proc.waitFor();
		errorThread.join();
		outThread.join();

		List<String> output = outReader.getOutput();
		Integer exitValue = proc.exitValue();
		if (exitValue != 0) {
			StringBuffer buff = new StringBuffer();
			// On failure, stderr lines are preferred, with stdout as the fallback when stderr is
			// empty. The two server-connection messages map to a fixed service-unavailable error.
			output = errorReader.getOutput();
			if (output == null || output.size() == 0) {
				output = outReader.getOutput();
			}
			for (String out : output) {
				buff.append(out).append("\n");
			}

			if (buff.toString().trim().contains("Failed to establish communication with server")
					|| buff.toString().trim().contains("Retrying connection to server"))
				throw new Exception(
						"The File Archive Service is not available.  Restart the service to ensure it is running.");
			else
				throw new Exception(errorPrefixOnFailure + buff.toString().trim());
		}
		return output;
	}
}
