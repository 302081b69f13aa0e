package com.valmeto.fas.externalattachments;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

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

/** The copy-to-destination step of a digital-records archive job (L2) writing its metadata XML, as the README runs it. */
public class DigitalRecordsMetadataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesTheMetadataOfTheEntityAndItsBcpFiles() throws Exception {
		HostJobRunner.start();
		JdbcTemplate repository = (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		HostJobRunner.executeScript(repository, new FileSystemResource("examples/admin.sql"));
		HostJobRunner.executeScript(repository, new FileSystemResource("examples/loader.sql"));
		File stage = folder.newFolder("150_ORDERS");
		FileUtils.writeStringToFile(new File(stage, "150_f00_AM_ATTACHMENTS_1.bcp"), "a_##_b_##_c_!!_", "UTF-8");

		HostCall.call(Arrays.asList("insertIntoDestinationTableForDigitalRecordsDAO", "createMetadataXml", "150", stage.getPath(),
				"_##_", "_!!_", "150", "1"));
		String xml = FileUtils.readFileToString(new File(stage, "150_METADATA_1.xml"), "UTF-8");
		assertTrue(xml, xml.contains("<COLUMN NAME=\"META_TABLE_NAME\">ORDER_LINES</COLUMN>"));
		assertTrue(xml, xml.contains("<TABLE NAME=\"ORDERS\">\n<FILENAME>150_f00_AM_ATTACHMENTS_1.bcp</FILENAME>"));
		assertTrue(xml, xml.contains("<INFORMIA_BCP_ROW_SEPARATOR><![CDATA[_!!_]]>"));
	}
}
