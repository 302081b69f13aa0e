// Stand-in for the host archive engine's file writer (com.applimation.archive.file.ArchiveOutputStream): writes the text
// and bytes of an archive file (metadata XML, large objects), gzip-compressed when asked, in continuation files past a
// size limit. A new instance per file (prototype bean).
package com.applimation.archive.file;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ArchiveOutputStream {

	private static final Log logger = LogFactory.getLog(ArchiveOutputStream.class);

	private static final byte[] NEW_LINE = System.getProperty("line.separator", "\n").getBytes();

	private File file;

	private String fileType;

	private Long maxFileSize;

	private boolean compress = false;

	/**
	 * Lines framing a continuation: [0] written at the top of each continuation file, [1] written at the end of a
	 * file that continues in the next one; null entries are skipped.
	 */
	private String[] fileContinueTags;

	private OutputStream out;

	private long written;

	private int fileCount;

	/**
	 * Sets the file to write. Nothing is written before the first write, so setCompress may still be called.
	 *
	 * @param fileType what the file holds (e.g. metadata, BLOB), for the log
	 * @param maxFileSize past this many bytes the writing goes on, at the next new line, in &lt;name&gt;_2&lt;ext&gt;,
	 *            &lt;name&gt;_3&lt;ext&gt;...; null for no limit
	 */
	public void initializeOutputStream(File file, String fileType, Long maxFileSize) throws IOException {
		close();
		this.file = file;
		this.fileType = fileType;
		this.maxFileSize = maxFileSize;
		this.fileCount = 0;
	}

	public void setCompress(boolean compress) {
		if (out != null) {
			throw new IllegalStateException("Compression must be set before the first write to " + file);
		}
		this.compress = compress;
	}

	public boolean isCompress() {
		return compress;
	}

	public void setFileContinueTags(String[] fileContinueTags) {
		this.fileContinueTags = fileContinueTags;
	}

	public String[] getFileContinueTags() {
		return fileContinueTags;
	}

	/** Writes the text in the platform encoding (the one the metadata XML declares, file.encoding). */
	public void write(String text) throws IOException {
		if (text != null) {
			write(text.getBytes(Charset.defaultCharset()));
		}
	}

	public void write(byte[] bytes) throws IOException {
		if (bytes == null) {
			return;
		}
		stream().write(bytes);
		written += bytes.length;
	}

	public void writeNewLine() throws IOException {
		stream().write(NEW_LINE);
		written += NEW_LINE.length;
		if (maxFileSize != null && maxFileSize.longValue() > 0 && written >= maxFileSize.longValue()) {
			continueInNextFile();
		}
	}

	public void close() throws IOException {
		if (out != null) {
			try {
				out.close();
			} finally {
				out = null;
			}
			logger.debug("Wrote " + (fileType == null ? "" : fileType + " ") + "file " + currentFile());
		}
	}

	/** The file written now (the last continuation file once continued). */
	public File getCurrentFile() {
		return currentFile();
	}

	private OutputStream stream() throws IOException {
		if (file == null) {
			throw new IllegalStateException("initializeOutputStream was not called");
		}
		if (out == null) {
			File target = currentFile();
			if (target.getParentFile() != null && !target.getParentFile().isDirectory()) {
				target.getParentFile().mkdirs();
			}
			OutputStream fileOut = new BufferedOutputStream(new FileOutputStream(target));
			out = compress ? new GZIPOutputStream(fileOut) : fileOut;
			written = 0;
		}
		return out;
	}

	private void continueInNextFile() throws IOException {
		writeTag(1);
		close();
		fileCount++;
		writeTag(0);
	}

	private void writeTag(int index) throws IOException {
		if (fileContinueTags != null && fileContinueTags.length > index && fileContinueTags[index] != null) {
			byte[] tag = fileContinueTags[index].getBytes(Charset.defaultCharset());
			stream().write(tag);
			stream().write(NEW_LINE);
			written += tag.length + NEW_LINE.length;
		}
	}

	private File currentFile() {
		if (fileCount == 0) {
			return file;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String continued = dot > 0 ? name.substring(0, dot) + "_" + (fileCount + 1) + name.substring(dot) : name + "_" + (fileCount + 1);
		return new File(file.getParentFile(), continued);
	}
}
