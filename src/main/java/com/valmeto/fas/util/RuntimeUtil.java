package com.valmeto.fas.util;

import com.valmeto.fas.cli.RainCLI;
import com.valmeto.fas.loader.util.LoaderUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs external commands (the archive stores' command-line tools, chmod, registry scripts) and
 * returns their output lines. A command that ends with a non-zero exit value fails with the
 * caller's error prefix followed by the command's error output. Waiting for the command and
 * reading its output is LoaderUtil's.
 */
public class RuntimeUtil {
	private static final Log logger = LogFactory.getLog(RuntimeUtil.class);

	/**
	 * Runs a command line.
	 * 
	 * @param command the command line, split at white space
	 * @param errorPrefixOnFailure the text the exception starts with when the command fails
	 * @param outputFile when not null, the command's output lines are also written to it
	 * @return the output lines of the command
	 */
	public List<String> runProcess(String command, String errorPrefixOnFailure, RandomAccessFile outputFile)
			throws Exception {
		return new LoaderUtil().runProcess(command, errorPrefixOnFailure, outputFile);
	}

	/**
	 * Runs a command given as program and arguments.
	 */
	public List<String> runProcess(String[] command, String errorPrefixOnFailure, RandomAccessFile outputFile)
			throws Exception {
		return runProcessInSession(command, errorPrefixOnFailure, outputFile, null);
	}

	/**
	 * Runs an interactive command (a shell or a query tool) and sends it the session commands, one a
	 * line, on its standard input, which is closed afterwards.
	 * 
	 * @param command program and arguments
	 * @param errorPrefixOnFailure the text the exception starts with when the command fails
	 * @param outputFile when not null, the command's output lines are also written to it
	 * @param sessionCommands the lines to send; none when null
	 * @return the output lines of the command
	 */
	public List<String> runProcessInSession(String[] command, String errorPrefixOnFailure, RandomAccessFile outputFile,
			ArrayList<String> sessionCommands) throws Exception {
		for (int i = 0; i < command.length; i++)
			command[i] = RainCLI.toToolCommand(command[i]);
		ProcessBuilder processBuilder = new ProcessBuilder(command);
		processBuilder.environment().remove("LD_PRELOAD");
		processBuilder.environment().putAll(RainCLI.getToolEnvironment());
		Process proc = processBuilder.start();
		Thread inputWriter = new Thread(new SessionWriter(proc.getOutputStream(), sessionCommands));
		inputWriter.start();
		List<String> output = new LoaderUtil().waitForProcess(proc, errorPrefixOnFailure, outputFile);
		inputWriter.join();
		return output;
	}

	/**
	 * Writes the session commands to the standard input of the process while its output is read.
	 */
	private static class SessionWriter implements Runnable {
		private OutputStream input;
		private List<String> sessionCommands;

		SessionWriter(OutputStream input, List<String> sessionCommands) {
			this.input = input;
			this.sessionCommands = sessionCommands;
		}

		public void run() {
			try {
				if (sessionCommands != null) {
					for (String sessionCommand : sessionCommands) {
						input.write((sessionCommand + "\n").getBytes());
					}
					input.flush();
				}
			} catch (IOException e) {
				logger.debug("The command stopped reading its input: " + e.getMessage());
			} finally {
				try {
					input.close();
				} catch (IOException e) {
					logger.debug("Could not close the command's input: " + e.getMessage());
				}
			}
		}
	}
}
