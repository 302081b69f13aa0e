/*
 * Encodes one attachment file as a single BCP row of its directory, its name and its Base64
 * content, written to a ".bcp" file in the stage directory using the separators inherited from the
 * parent thread class.
 */
package com.valmeto.fas.externalattachments;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

public class RainAttachmentHandlerThread extends AttachmentHandlerThread {

	@Override
	public boolean encodeFile(String fileName, String directory, String stageDirectory, String encodeFormat, List<String> fileNameList,long linePerBcp) throws Exception
	{
		InputStream input = null;
		FileOutputStream output = null;
		boolean isComplete = true;
		String fileNameWOExt = fileName;
		// For example "doc.pdf" becomes the directory's BCP prefix followed by "doc.pdf.bcp"; the
		// original extension is kept.
		String outputFileName = ExternalAttachmentLoaderEngine.getBCPFilePrefix(directory)+fileNameWOExt + "." + "bcp";
		try{
			input = new FileInputStream(new File(directory,fileName));
			output = new FileOutputStream(new File(stageDirectory,outputFileName));
			output.write(directory.getBytes());
			output.write(columnSeparator.getBytes());
			output.write(fileName.getBytes());
			output.write(columnSeparator.getBytes());
			// The whole file is read into memory before it is Base64-encoded.
			output.write(Base64.encodeBase64(IOUtils.toByteArray(input)));
			output.write(rowSeparator.getBytes());
			output.write("\n".getBytes());
		}catch(Exception e){
			isComplete = false;
			// Failures are rethrown with the full path and the cause's message, and both streams
			// are still closed.
			throw new Exception("Error while encoding file "+directory+File.separator+fileName+". Error details "+e.getMessage());
		}finally{
			if(input!=null)
				input.close();
			if(output!=null)
				output.close();
		}
		return isComplete;
	}
}
