// Stand-in for the host's zip helper (com.applimation.util.ZipUtil): writes streams or files into a zip archive,
// and extracts one.
package com.applimation.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ZipUtil {

	private static final Log logger = LogFactory.getLog(ZipUtil.class);

	/**
	 * Writes each input as the zip entry of the same index in {@code names}; closes the inputs and the zip stream.
	 */
	public void zip(FileInputStream[] inputs, String[] names, FileOutputStream zipStream) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(zipStream);
		try {
			for (int i = 0; i < inputs.length; i++) {
				addEntry(zip, names[i], inputs[i]);
			}
		} finally {
			for (int i = 0; i < inputs.length; i++) {
				IOUtils.closeQuietly(inputs[i]);
			}
			zip.close();
		}
	}

	/**
	 * Writes files into the zip: key = path of a file, value = folder inside the zip to put it in ("" or null for the
	 * top). Closes the zip stream.
	 */
	public void zipXML(HashMap<String, String> files, FileOutputStream zipStream) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(zipStream);
		try {
			if (files != null) {
				for (Map.Entry<String, String> file : files.entrySet()) {
					File source = new File(file.getKey());
					String folder = file.getValue() == null ? "" : file.getValue().replace('\\', '/');
					if (folder.length() > 0 && !folder.endsWith("/")) {
						folder = folder + "/";
					}
					InputStream in = new FileInputStream(source);
					try {
						addEntry(zip, folder + source.getName(), in);
					} finally {
						in.close();
					}
				}
			}
		} finally {
			zip.close();
		}
	}

	/** Extracts every entry of the zip below the folder; returns the folder. Closes the zip stream. */
	public File unzip(InputStream zipStream, File toFolder) throws IOException {
		ZipInputStream zip = new ZipInputStream(zipStream);
		try {
			String root = toFolder.getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File target = new File(toFolder, entry.getName());
				if (!target.getCanonicalPath().startsWith(root)) {
					throw new IOException("Zip entry outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					IOUtils.copy(zip, out);
				} finally {
					out.close();
				}
			}
		} finally {
			zip.close();
		}
		return toFolder;
	}

	private void addEntry(ZipOutputStream zip, String name, InputStream in) throws IOException {
		logger.debug("Adding " + name + " to the zip");
		zip.putNextEntry(new ZipEntry(name));
		IOUtils.copy(in, zip);
		zip.closeEntry();
	}
}
