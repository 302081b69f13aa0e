/*
 * Runs digital-records archive jobs end to end through HostCall and the job runner, after the
 * admin, loader and digital example scripts run before each test. The Rain test points repository
 * 3 at a temporary folder and encodes two files with the Rain thread. It then writes the metadata
 * XML, creates the archive area, copies the stage into the repository directory, runs the file
 * archive loader for job 149 and reads the rows back from store 3. The Sand test adds job 147,
 * redirects repository 2's paths, and runs the same thread, XML, copy and load sequence for jobs
 * 148 and 147 in turn. The second load therefore goes into a folder that already holds the first.
 */
package com.valmeto.fas.externalattachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.services.HostCall;
import com.applimation.services.HostJobRunner;
import com.valmeto.fas.services.impl.FileArchiveLoaderServiceImpl;

/**
 * A digital-records archive job (L2) as the README runs it: the attachment thread encodes two files, the
 * copy-to-destination step writes the metadata XML, and the file archive loader (L1) loads the result into LEGACY_SALES;
 * on Sand, two batches into SALES.
 */
public class DigitalRecordsMetadataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set in the setup from the bean factory and used for all direct repository SQL.
	 */
	private JdbcTemplate repository;

	/**
	 * Runs before every test, so each test starts from the scripts' data.
	 */
	@Before
	public void exampleEntitiesAndJobs() throws Exception {
		HostJobRunner.start();
		repository = (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		for (String script : new String[] { "admin", "loader", "digital" }) {
			HostJobRunner.executeScript(repository, new FileSystemResource("examples/" + script + ".sql"));
		}
	}

	@Test
	public void encodesDescribesAndLoadsTwoFilesIntoTheRainFolder() throws Exception {
		File attachments = folder.newFolder("attachments");
		FileUtils.writeStringToFile(new File(attachments, "invoice_1001.txt"), "Invoice 1001", "UTF-8");
		FileUtils.writeStringToFile(new File(attachments, "delivery_1002.txt"), "Delivery 1002", "UTF-8");
		File legacySales = folder.newFolder("legacy_sales");
		// The REP_DIRECTORY attribute of repository 3 now names the temporary folder, the same
		// path given to the threads.
		repository.update("UPDATE AM_DATA_REP_ATTR_VALUES SET ATTR_VALUE = ? WHERE REP_ID = 3 AND ATTR_NAME = 'REP_DIRECTORY'",
				legacySales.getPath());
		// The job id and entity name form the stage directory's name.
		File stage = new File(legacySales, "149_ORDER_FILES");
		stage.mkdirs();
		for (String file : new String[] { "invoice_1001.txt", "delivery_1002.txt" }) {
			// One thread call per file, each writing its own bcp file into the stage.
			HostCall.call(Arrays.asList("com.valmeto.fas.externalattachments.RainAttachmentHandlerThread", "jobId=149",
					"jobStepId=149", "entityName=ORDER_FILES", "srcAttachDirectory=" + attachments.getPath(), "fileName=" + file,
					"columnSeparator=_##_", "rowSeparator=_!!_", "repAttrs=REP_DIRECTORY=" + legacySales.getPath()
					+ "&NO_ROWS_PER_XMLFILE=100", "run"));
		}
		HostCall.call(Arrays.asList("insertIntoDestinationTableForDigitalRecordsDAO", "createMetadataXml", "149", stage.getPath(),
				"_##_", "_!!_", "149", "4"));
		// The XML is written into the stage as 149_METADATA_1.xml, with a FILENAME element under
		// the AM_ATTACHMENTS table.
		String xml = FileUtils.readFileToString(new File(stage, "149_METADATA_1.xml"), "UTF-8");
		assertTrue(xml, xml.contains("<TABLE NAME=\"AM_ATTACHMENTS\">\n<FILENAME>"));

		HostCall.call(Arrays.asList("loaderEngine:10", "createArchiveArea", "0", "0",
				"SM_ARCHIVE_NAME=LEGACY_SALES&SM_HOST=localhost&SM_PORT=1858&SM_ARCHIVE_USER=admin&SM_ARCHIVE_PASSWORD=dba", "dbo"));
		// Copies the staged bcp and XML files up into the repository directory before the loader
		// runs for job 149.
		FileUtils.copyDirectory(stage, legacySales);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ARCHIVE_JOB_ID", "149");
		int step = HostJobRunner.runJobStep(FileArchiveLoaderServiceImpl.class.getName(), params);
		assertEquals(HostJobRunner.getJobStepLog(step).toString(), "C", HostJobRunner.getJobStepStatus(step));
		// Ordered by FILE_NAME, delivery comes before invoice; FILE_DATA holds the same encoded
		// content the thread wrote.
		assertEquals(Arrays.asList("delivery_1002.txt RGVsaXZlcnkgMTAwMg==", "invoice_1001.txt SW52b2ljZSAxMDAx"),
				HostJobRunner.store(3).queryForList("SELECT FILE_NAME || ' ' || FILE_DATA FROM \"dbo\".\"AM_ATTACHMENTS\""
						+ " WHERE APPLIMATION_JOB_ID = 149 ORDER BY FILE_NAME", String.class));
	}

	/** Job 148 and then a second batch of entity 3 (job 147, definition 148) loaded into SALES (Sand), which holds the first. */
	@Test
	public void loadsASecondBatchIntoTheSandFolderThatHoldsTheFirst() throws Exception {
		// These rows make job 147 a completed job of definition 148 with one completed copy step
		// whose parameter ENTITY_ID is 3.
		repository.update("INSERT INTO AM_JOBS (JOB_ID, JOB_NAME, DEFN_ID, USER_ID, STATUS_CODE) VALUES (147, 'ARCHIVE_ORDER_FILES', 148, 1, 'C')");
		repository.update("INSERT INTO AM_JOB_STEPS (JOB_STEP_ID, JOB_ID, STEP_NAME, PROGRAM_ID, STEP_SEQUENCE, STATUS_CODE)"
				+ " VALUES (147, 147, 'Copy to destination', 1001, 1, 'C')");
		repository.update("INSERT INTO AM_JOB_STEP_PARAMS (JOB_STEP_ID, PARAM_NAME, PARAM_VALUE) VALUES (147, 'ENTITY_ID', '3')");
		File sales = folder.newFolder("sales");
		// Repository 2's attribute values get the temporary root in place of
		// target/amhome/archive, so they point under the root where the sales folder is made.
		repository.update("UPDATE AM_DATA_REP_ATTR_VALUES SET ATTR_VALUE = REPLACE(ATTR_VALUE, 'target/amhome/archive', ?)"
				+ " WHERE REP_ID = 2", folder.getRoot().getPath());
		HostCall.call(Arrays.asList("loaderEngine:52", "createArchiveArea", "null", "null",
				"SM_ARCHIVE_NAME=SALES&SSA_HOST=localhost&SSA_PORT=8500&SSA_ARCHIVE_USER=dba&SSA_ARCHIVE_PASSWORD=dba", "dbo"));
		File attachments = folder.newFolder("attachments");
		FileUtils.writeStringToFile(new File(attachments, "invoice_1001.txt"), "Invoice 1001", "UTF-8");
		FileUtils.writeStringToFile(new File(attachments, "delivery_1002.txt"), "Delivery 1002", "UTF-8");
		FileUtils.writeStringToFile(new File(attachments, "invoice_1003.txt"), "Invoice 1003", "UTF-8");
		// The bytes 0 and -1 make this a binary file, staged beside the text files.
		FileUtils.writeByteArrayToFile(new File(attachments, "scan_1003.bin"), new byte[] { 0, 1, -1, 10 });
		// Job 148 loads first, then job 147 into the same folder.
		for (String[] job : new String[][] { { "148", "invoice_1001.txt,delivery_1002.txt" },
				{ "147", "invoice_1003.txt,scan_1003.bin" } }) {
			File stage = new File(sales, job[0] + "_ORDER_FILES");
			stage.mkdirs();
			// For example, "invoice_1001.txt,delivery_1002.txt" becomes
			// "<dir>/invoice_1001.txt,<dir>/delivery_1002.txt", the full paths the Sand thread
			// takes.
			HostCall.call(Arrays.asList("com.valmeto.fas.externalattachments.SandAttachmentHandlerThread", "jobId=" + job[0],
					"jobStepId=" + job[0], "entityName=ORDER_FILES", "srcAttachDirectory=" + attachments.getPath(), "fileNameList="
					+ attachments.getPath() + "/" + job[1].replace(",", "," + attachments.getPath() + "/"), "columnSeparator=_##_",
					"rowSeparator=_!!_", "repAttrs=REP_DIRECTORY=" + sales.getPath() + "&NO_ROWS_PER_XMLFILE=100", "run"));
			HostCall.call(Arrays.asList("insertIntoDestinationTableForDigitalRecordsDAO", "createMetadataXml", job[0],
					stage.getPath(), "_##_", "_!!_", "148", "3"));
			// As in the Rain test, the staged files are copied into the repository directory
			// before loading.
			FileUtils.copyDirectory(stage, sales);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ARCHIVE_JOB_ID", job[0]);
			int step = HostJobRunner.runJobStep(FileArchiveLoaderServiceImpl.class.getName(), params);
			// Each batch must complete before the next one is loaded.
			assertEquals(HostJobRunner.getJobStepLog(step).toString(), "C", HostJobRunner.getJobStepStatus(step));
		}
		// Ordered by job id, then file name, both of job 147's files sort before job 148's; the
		// list shows that the second load kept the first batch's rows.
		assertEquals(Arrays.asList("147 invoice_1003.txt", "147 scan_1003.bin", "148 delivery_1002.txt", "148 invoice_1001.txt"),
				HostJobRunner.store(2).queryForList("SELECT APPLIMATION_JOB_ID || ' ' || FILE_NAME FROM \"dbo\".\"AM_ATTACHMENTS\""
						+ " ORDER BY APPLIMATION_JOB_ID, FILE_NAME", String.class));
	}
}
