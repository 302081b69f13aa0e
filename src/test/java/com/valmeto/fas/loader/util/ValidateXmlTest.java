/*
 * Runs ValidateXml.main on a temporary folder twice: first with one well-formed file, then with a
 * broken file added. The second run must throw a RuntimeException that names only the broken file
 * and the line of its error.
 */
package com.valmeto.fas.loader.util;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ValidateXmlTest {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void acceptsWellFormedAndReportsTheLineOfMalformedXml() throws Exception {
		File good = folder.newFile("7_metadata.xml");
		FileUtils.writeStringToFile(good, "<archive>\n<table name=\"T1\"/>\n</archive>\n", "UTF-8");
		ValidateXml.main(new String[] { folder.getRoot().getPath(), "7" });

		File bad = folder.newFile("7_broken.xml");
		FileUtils.writeStringToFile(bad, "<archive>\n<table name=\"T1\">\n</archive>\n", "UTF-8");
		try {
			ValidateXml.main(new String[] { folder.getRoot().getPath(), "7" });
			fail("malformed XML passed");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("7_broken.xmlA parsing exception occurred at line 3"));
			// The well-formed file from the same run must not be named.
			assertTrue(e.getMessage(), !e.getMessage().contains("7_metadata.xml"));
		}
	}
}
