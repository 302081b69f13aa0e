package com.valmeto.fas.externalattachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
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
 * copy-to-destination step writes the metadata XML, and the file archive loader (L1) loads the result into LEGACY_SALES.
 */
public class DigitalRecordsMetadataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void encodesDescribesAndLoadsTwoFilesIntoTheRainFolder() throws Exception {
		HostJobRunner.start();
		JdbcTemplate repository = (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		for (String script : new String[] { "admin", "loader", "digital" }) {
			HostJobRunner.executeScript(repository, new FileSystemResource("examples/" + script + ".sql"));
		}
		File attachments = folder.newFolder("attachments");
		FileUtils.writeStringToFile(new File(attachments, "invoice_1001.txt"), "Invoice 1001", "UTF-8");
		FileUtils.writeStringToFile(new File(attachments, "delivery_1002.txt"), "Delivery 1002", "UTF-8");
		File legacySales = folder.newFolder("legacy_sales");
		repository.update("UPDATE AM_DATA_REP_ATTR_VALUES SET ATTR_VALUE = ? WHERE REP_ID = 3 AND ATTR_NAME = 'REP_DIRECTORY'",
				legacySales.getPath());
		File stage = new File(legacySales, "149_ORDER_FILES");
		stage.mkdirs();
		for (String file : new String[] { "invoice_1001.txt", "delivery_1002.txt" }) {
			HostCall.call(Arrays.asList("com.valmeto.fas.externalattachments.RainAttachmentHandlerThread", "jobId=149",
					"jobStepId=149", "entityName=ORDER_FILES", "srcAttachDirectory=" + attachments.getPath(), "fileName=" + file,
					"columnSeparator=_##_", "rowSeparator=_!!_", "repAttrs=REP_DIRECTORY=" + legacySales.getPath()
					+ "&NO_ROWS_PER_XMLFILE=100", "run"));
		}
		HostCall.call(Arrays.asList("insertIntoDestinationTableForDigitalRecordsDAO", "createMetadataXml", "149", stage.getPath(),
				"_##_", "_!!_", "149", "4"));
		String xml = FileUtils.readFileToString(new File(stage, "149_METADATA_1.xml"), "UTF-8");
		assertTrue(xml, xml.contains("<TABLE NAME=\"AM_ATTACHMENTS\">\n<FILENAME>"));

		HostCall.call(Arrays.asList("loaderEngine:10", "createArchiveArea", "0", "0",
				"SM_ARCHIVE_NAME=LEGACY_SALES&SM_HOST=localhost&SM_PORT=1858&SM_ARCHIVE_USER=admin&SM_ARCHIVE_PASSWORD=dba", "dbo"));
		FileUtils.copyDirectory(stage, legacySales);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ARCHIVE_JOB_ID", "149");
		int step = HostJobRunner.runJobStep(FileArchiveLoaderServiceImpl.class.getName(), params);
		assertEquals(HostJobRunner.getJobStepLog(step).toString(), "C", HostJobRunner.getJobStepStatus(step));
		assertEquals(Arrays.asList("delivery_1002.txt RGVsaXZlcnkgMTAwMg==", "invoice_1001.txt SW52b2ljZSAxMDAx"),
				HostJobRunner.store(3).queryForList("SELECT FILE_NAME || ' ' || FILE_DATA FROM \"dbo\".\"AM_ATTACHMENTS\""
						+ " WHERE APPLIMATION_JOB_ID = 149 ORDER BY FILE_NAME", String.class));
	}
}
