/*
 * Checks that XML files are well-formed by SAX-parsing them with the default no-op callbacks. main
 * gathers either one file or every .xml file in a directory whose name starts with the job ID and
 * an underscore, validates each file with a new instance, and after all files have been processed
 * throws a single error that lists every failure.
 */
package com.valmeto.fas.loader.util;

import com.valmeto.fas.loader.RainLoaderEngine;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ValidateXml extends DefaultHandler {

	/**
	 * Messages are logged under RainLoaderEngine's category, not this class's.
	 */
	private static final Log logger = LogFactory.getLog(RainLoaderEngine.class);

	/**
	 * Every failure is rethrown as a RuntimeException whose message starts with the file name.
	 */
	public synchronized void process(String xmlFile) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		File file = new File(xmlFile);

		try {
			// External entities and DTDs are turned off, so only the file's own content is parsed.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			InputStream in = new BufferedInputStream(new FileInputStream(
					xmlFile));
			SAXParser sp = spf.newSAXParser();
			sp.parse(in, this);
		} catch (RuntimeException rte) {
			throw new RuntimeException(file.getName() + " " + rte.getMessage());
		} catch (SAXParseException se) {
			throw new RuntimeException(file.getName()
					+ "A parsing exception occurred at line "
					+ se.getLineNumber() + ".");
		} catch (Exception e) {
			throw new RuntimeException(file.getName() + " " + e.getMessage());
		}
	}

	public static void main(String args[]) {
		// Exactly one or two arguments are accepted; any other count exits with status -1.
		if ((args != null) && ((args.length < 1) || (args.length > 2))) {
			logger
					.debug("Usage: com.applimation.search.util.ValidateXml <filename> or <directory jobId>");
			System.exit(-1);
		}
		ArrayList<String> files = new ArrayList<String>();
		if (args.length == 2) {
			String jobId = args[1];
			File directory = new File(args[0]);
			if (!directory.exists()) {
				throw new RuntimeException("The directory " + args[0]
						+ " does not exist.");
			}
			File fileLst[] = directory.listFiles();
			for (File file : fileLst) {
				// The extension test ignores case, e.g. job ID 42 matches 42_a.XML but not
				// 420_a.xml.
				if (file.getName().startsWith(jobId + "_")
						&& file.getName().toLowerCase().endsWith(".xml")) {
					files.add(file.getAbsolutePath());
				}
			}
			if (files.size() == 0) {
				throw new RuntimeException("Files not found for job ID " + jobId
						+ " in " + directory);
			}
			logger.debug("Validating files in directory " + args[0]
					+ " for jobId " + jobId);
		} else if (args.length == 1) {
			File file = new File(args[0]);
			if (!file.exists()) {
				throw new RuntimeException("The file " + args[0]
						+ " does not exist.");
			}
			files.add(file.getAbsolutePath());
			logger.debug("Validating file " + file.getAbsolutePath());
		}
		// Failures are collected, not thrown one at a time, so every file is checked before main
		// reports.
		StringBuffer buff = new StringBuffer();
		int errorCount = 0;
		for (String file : files) {
			File ffile = new File(file);
			try {
				ValidateXml validateXml = new ValidateXml();
				validateXml.process(file);
				logger.debug("Validation Passed> " + ffile.getName());
			} catch (RuntimeException e) {
				errorCount++;
				buff.append(e).append("     ");
				logger.debug("Validation FAILED> " + ffile.getName()
						+ " exception " + e.getMessage());
			}
		}
		if (errorCount > 0) {
			throw new RuntimeException(
					"One or more files failed the validation process. "
							+ buff.toString());
		}
		logger.debug("Validation completed");
	}

}
