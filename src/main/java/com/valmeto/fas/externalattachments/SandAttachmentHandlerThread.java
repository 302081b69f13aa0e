/*
 * Writes the list of attachment file paths into one or more staged .bcp files for bulk loading,
 * one row per path. A new numbered file is started whenever the running row count reaches a
 * multiple of linePerBcp. Each path's write failure is logged and recorded, and the method only
 * throws once every path has been tried and the last stream is closed. Column and row separators
 * come from the inherited fields columnSeparator and rowSeparator.
 */
package com.valmeto.fas.externalattachments;

import com.applimation.util.StringUtil;
import com.valmeto.fas.loader.util.LoaderUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Handles attachment processing externally for SAND
 */
public class SandAttachmentHandlerThread extends AttachmentHandlerThread
{
	private static final Log logger 													= LogFactory.getLog(SandAttachmentHandlerThread.class);
	public static final String EQUALS													= "=";
	public static final String PLUS														= "+";
	public static final String FORWARD_SLASH											= "/";
	public static final String BACKWARD_SLASH											= "\\";
	public static final String UNDERSCORE												= "_";
	public static final String DOT														= ".";
	
	public static final String DAT_SUFFIX												= "dat";
	
	/**
	 * Swaps each of =, +, / and \ for an underscore, so "a+b/c=" becomes "a_b_c_"; it does no
	 * Base64 encoding itself.
	 */
	public String encodeStringToBase64(String string) {
		String key = string;
		
		key = StringUtil.replaceAll(key, EQUALS, UNDERSCORE);
		key = StringUtil.replaceAll(key, PLUS, UNDERSCORE);
		key = StringUtil.replaceAll(key, FORWARD_SLASH, UNDERSCORE);
		key = StringUtil.replaceAll(key, BACKWARD_SLASH, UNDERSCORE);
		
		return key;
	}
	
	@Override
	public boolean encodeFile(String sourceFileName, String directory, String stageDirectory, String encodeFormat, List<String> fileNameList, long linePerBcp) throws Exception
	{
		// Starts at 1, not 0, so the first file gets one row fewer than later ones: with
		// linePerBcp 3, paths 1 and 2 go to file 1, and file 2 opens when count reaches 3.
		long count = 1;
		long bcpfilecount = 1;
		List<String> erroredFiles = new ArrayList<String>();
		// A linePerBcp of zero makes the modulo below throw ArithmeticException before any row is
		// written.
		long BCP_LINE_LIMIT = linePerBcp;
		boolean done = true;
		// bcp output stream, rolled over to a new file each time the line limit is reached
		FileOutputStream outStreamForBCP = null;
		String outputfileName = null;
		String prefix = ExternalAttachmentLoaderEngine.getBCPFilePrefix(directory);
		// With job id 42 the first file is named 42_<prefix>AM_ATTACHMENTS_1.bcp, and the number
		// rises by one for each rollover.
		outputfileName = getJobId() + UNDERSCORE + prefix + "AM_ATTACHMENTS" + UNDERSCORE +
				  		 bcpfilecount + DOT + "bcp";
		File file = new File(stageDirectory, outputfileName);
		LoaderUtil.log(getJobId(), getJobStepId(), "Writing " + BCP_LINE_LIMIT + " records to " + file.getAbsolutePath());

		// Any earlier file with the same name is removed before the stream is opened.
		if (file.exists())
			file.delete();
		outStreamForBCP = new FileOutputStream(new File(stageDirectory, outputfileName));

		for(String outputFileName: fileNameList) {
			// if we've re-started the file after the line limit has been reached
			if (count % BCP_LINE_LIMIT == 0) {
				bcpfilecount++;
				prefix = ExternalAttachmentLoaderEngine.getBCPFilePrefix(directory);
				outputfileName = getJobId() + UNDERSCORE + prefix + "AM_ATTACHMENTS" + UNDERSCORE + bcpfilecount
						+ DOT + "bcp";
				if (outStreamForBCP != null) {
					outStreamForBCP.close();
				}
				file = new File(stageDirectory, outputfileName);
				LoaderUtil.log(getJobId(), getJobStepId(), "Writing " + BCP_LINE_LIMIT + " records to " + file.getAbsolutePath());

				if (file.exists())
					file.delete();
				outStreamForBCP = new FileOutputStream(new File(stageDirectory, outputfileName));
			}

			try {

				// Row layout: directory, separator, bare file name, separator, full path, row
				// separator, then a newline, all in the platform default charset.
				outStreamForBCP.write(directory.getBytes());
				outStreamForBCP.write(columnSeparator.getBytes());
				outStreamForBCP.write(new File(outputFileName).getName().getBytes());
				outStreamForBCP.write(columnSeparator.getBytes());
				outStreamForBCP.write(outputFileName.getBytes());
				outStreamForBCP.write(rowSeparator.getBytes());

				// write new line to file
				outStreamForBCP.write("\n".getBytes());

			} catch (Exception e) {
				// A failed write does not stop the loop; the path is kept so the error thrown
				// after closing can list every failed path.
				logger.info("failed encoding for file >" + outputFileName + " error log follows.");
				e.printStackTrace();
				done = false;
				erroredFiles.add(outputFileName);
			}

			count++;
		}

		// release the output stream
		if (outStreamForBCP != null) {
			outStreamForBCP.close();
		}

		// When any row failed, the caller gets an exception instead of false, so a normal return
		// always gives true.
		if (!done) {
			throw new Exception("An error occurred while encoding files: " + erroredFiles + ". For more information, see log files");
		}

		return done;
	}

}
