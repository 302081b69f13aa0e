/*
 * Runs the Sand and Rain attachment threads through HostCall on two small text files and checks
 * the bcp rows they stage. run builds the argument list: the thread class, job and step id 150,
 * entity ORDER_FILES, the separators and repository attributes, then any extra fields, then "run"
 * last. The stage directory 150_ORDER_FILES joins the job id and entity name, and it is made
 * before any thread writes to it. A missing file is checked through the job step log rather than
 * through the return value.
 */
package com.valmeto.fas.externalattachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.applimation.services.HostCall;
import com.applimation.services.HostJobRunner;

/** The host's job threads encoding digital records (L2), through the start's call mode as the README runs them. */
public class AttachmentHandlerThreadTest {

	/**
	 * Each test gets a new temporary folder, which is removed afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Object run(String thread, File attachments, File repDirectory, String... fields) throws Exception {
		// repAttrs packs REP_DIRECTORY and NO_ROWS_PER_XMLFILE as ampersand-separated pairs.
		List<String> args = new java.util.ArrayList<String>(Arrays.asList("com.valmeto.fas.externalattachments." + thread,
				"jobId=150", "jobStepId=150", "entityName=ORDER_FILES", "srcAttachDirectory=" + attachments.getPath(),
				"columnSeparator=_##_", "rowSeparator=_!!_", "repAttrs=REP_DIRECTORY=" + repDirectory.getPath() + "&NO_ROWS_PER_XMLFILE=100"));
		args.addAll(Arrays.asList(fields));
		// "run" must come after every field.
		args.add("run");
		return HostCall.call(args);
	}

	@Test
	public void encodesAFolderOfTwoFilesIntoBcpForSandAndRain() throws Exception {
		HostJobRunner.start();
		File attachments = folder.newFolder("attachments");
		FileUtils.writeStringToFile(new File(attachments, "invoice_1001.txt"), "Invoice 1001", "UTF-8");
		FileUtils.writeStringToFile(new File(attachments, "delivery_1002.txt"), "Delivery 1002", "UTF-8");
		File rep = folder.newFolder("rep");
		File stage = new File(rep, "150_ORDER_FILES");
		stage.mkdirs();
		// The bcp file names below start with this prefix, derived from the attachment directory.
		String prefix = ExternalAttachmentLoaderEngine.getBCPFilePrefix(attachments.getPath());

		// The Sand thread takes both files in one call and writes one row per file: the source
		// directory, the file name and the full path.
		assertEquals(Boolean.TRUE, run("SandAttachmentHandlerThread", attachments, rep, "fileNameList=" + new File(attachments,
				"invoice_1001.txt") + "," + new File(attachments, "delivery_1002.txt")));
		List<String> rows = FileUtils.readLines(new File(stage, "150_" + prefix + "AM_ATTACHMENTS_1.bcp"), "UTF-8");
		assertEquals(attachments.getPath() + "_##_invoice_1001.txt_##_" + new File(attachments, "invoice_1001.txt") + "_!!_", rows.get(0));
		assertEquals(2, rows.size());

		// The Rain thread takes one file per call and writes the file's encoded content instead of
		// its path, in a bcp file named after the file.
		assertEquals(Boolean.TRUE, run("RainAttachmentHandlerThread", attachments, rep, "fileName=delivery_1002.txt"));
		assertEquals(attachments.getPath() + "_##_delivery_1002.txt_##_RGVsaXZlcnkgMTAwMg==_!!_",
				FileUtils.readFileToString(new File(stage, prefix + "delivery_1002.txt.bcp"), "UTF-8").trim());

		// a file that is not there: the thread ends in error, logged on the job step
		run("RainAttachmentHandlerThread", attachments, rep, "fileName=missing.txt");
		assertTrue(HostJobRunner.getJobStepLog(150).toString(), HostJobRunner.getJobStepLog(150).toString().contains(
				"Error while encoding file " + new File(attachments, "missing.txt")));
	}
}
