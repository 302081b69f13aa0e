package com.valmeto.fas.externalattachments;

import java.io.File;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Engine side of the external attachments load: names the staging files that the attachment
 * handler threads write for a source attachment directory.
 */
public class ExternalAttachmentLoaderEngine {

	private static final Log logger = LogFactory.getLog(ExternalAttachmentLoaderEngine.class);

	public static final String PREFIX_SEPARATOR = "_";

	/**
	 * Returns the prefix of the BCP and status files written for the attachments of a source
	 * directory: a hash of the directory's path followed by "_". Attachments with the same file
	 * name in different source directories thus get different staging files, and the same
	 * directory always gets the same prefix, so a resumed load finds its status files again.
	 *
	 * @param directory the source attachment directory
	 * @return the file name prefix
	 */
	public static String getBCPFilePrefix(String directory) {
		String path = directory == null ? "" : directory.trim();
		if (path.length() > 0) {
			path = new File(path).getAbsoluteFile().toURI().normalize().getPath();
			// one directory, one prefix, with or without the trailing separator
			while (path.length() > 1 && path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
		}
		String prefix = DigestUtils.md5Hex(path) + PREFIX_SEPARATOR;
		logger.debug("BCP file prefix for " + directory + " is " + prefix);
		return prefix;
	}
}
