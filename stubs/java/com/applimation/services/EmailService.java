// Stand-in for the host's mail service (com.applimation.services.EmailService): instead of sending through a mail server
// it writes each message, as a MIME (.eml) file with its attachments, to the outbox folder set in amhome.properties.
package com.applimation.services;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.applimation.factory.AMBeanFactory;

public class EmailService {

	private static final Log logger = LogFactory.getLog(EmailService.class);

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final String CRLF = "\r\n";

	private static final AtomicInteger sequence = new AtomicInteger();

	/** The outbox folder (setting mail.outbox.dir); relative to the AM home folder unless absolute. */
	private String outboxDir = "mail/outbox";

	public void setOutboxDir(String outboxDir) {
		this.outboxDir = outboxDir;
	}

	public String getOutboxDir() {
		return outboxDir;
	}

	/** The folder the messages are written to. */
	public File getOutbox() {
		File dir = new File(outboxDir);
		if (!dir.isAbsolute()) {
			dir = new File(AMBeanFactory.mainPath, outboxDir);
		}
		return dir;
	}

	/**
	 * "Sends" a message with attachments: writes it to the outbox as &lt;time&gt;_&lt;n&gt;.eml.
	 *
	 * @param host the mail server the message would go through (recorded in the X-Mail-Server header)
	 * @param to one or more addresses, separated by commas or semicolons
	 * @param cc copy addresses, or null
	 * @param attachments file name -> content, or null
	 */
	public void notifyWithAttachment(String host, String subject, String body, String from, String to, String cc,
			HashMap<String, byte[]> attachments) throws IOException {
		if (to == null || to.trim().length() == 0) {
			throw new IllegalArgumentException("No recipient given for the message '" + subject + "'");
		}
		File outbox = getOutbox();
		if (!outbox.isDirectory() && !outbox.mkdirs()) {
			throw new IOException("Cannot create the mail outbox " + outbox);
		}
		String boundary = "=_part_" + System.currentTimeMillis() + "_" + sequence.incrementAndGet();
		StringBuilder mail = new StringBuilder();
		mail.append("Date: ").append(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())).append(CRLF);
		mail.append("From: ").append(from == null ? "" : from.trim()).append(CRLF);
		mail.append("To: ").append(addresses(to)).append(CRLF);
		if (cc != null && cc.trim().length() > 0) {
			mail.append("Cc: ").append(addresses(cc)).append(CRLF);
		}
		mail.append("Subject: ").append(headerText(subject == null ? "" : subject.trim())).append(CRLF);
		if (host != null) {
			mail.append("X-Mail-Server: ").append(host).append(CRLF);
		}
		mail.append("MIME-Version: 1.0").append(CRLF);
		mail.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"").append(CRLF);
		mail.append(CRLF);
		mail.append("--").append(boundary).append(CRLF);
		mail.append("Content-Type: text/plain; charset=UTF-8").append(CRLF);
		mail.append("Content-Transfer-Encoding: base64").append(CRLF);
		mail.append(CRLF);
		mail.append(base64Lines((body == null ? "" : body).getBytes(UTF8)));
		if (attachments != null) {
			for (Map.Entry<String, byte[]> attachment : attachments.entrySet()) {
				String name = attachment.getKey();
				byte[] content = attachment.getValue() == null ? new byte[0] : attachment.getValue();
				mail.append("--").append(boundary).append(CRLF);
				mail.append("Content-Type: ").append(contentType(name)).append("; name=\"").append(name).append("\"").append(CRLF);
				mail.append("Content-Disposition: attachment; filename=\"").append(name).append("\"").append(CRLF);
				mail.append("Content-Transfer-Encoding: base64").append(CRLF);
				mail.append(CRLF);
				mail.append(base64Lines(content));
			}
		}
		mail.append("--").append(boundary).append("--").append(CRLF);

		File file = new File(outbox, System.currentTimeMillis() + "_" + sequence.incrementAndGet() + ".eml");
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(mail.toString().getBytes(UTF8));
		} finally {
			out.close();
		}
		logger.info("Mail '" + subject + "' to " + to + " written to " + file);
	}

	private static String addresses(String list) {
		StringBuilder text = new StringBuilder();
		for (String address : list.split("[,;]")) {
			if (address.trim().length() > 0) {
				text.append(text.length() > 0 ? ", " : "").append(address.trim());
			}
		}
		return text.toString();
	}

	/** A header value: plain when ASCII, else an RFC 2047 encoded word. */
	private static String headerText(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 32 || c > 126) {
				return "=?UTF-8?B?" + Base64.encodeBase64String(text.getBytes(UTF8)) + "?=";
			}
		}
		return text;
	}

	private static String base64Lines(byte[] content) {
		String encoded = Base64.encodeBase64String(content).replaceAll("\\s", "");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < encoded.length(); i += 76) {
			text.append(encoded, i, Math.min(encoded.length(), i + 76)).append(CRLF);
		}
		return text.toString();
	}

	private static String contentType(String name) {
		String lower = name == null ? "" : name.toLowerCase(Locale.ENGLISH);
		if (lower.endsWith(".pdf")) {
			return "application/pdf";
		}
		if (lower.endsWith(".zip")) {
			return "application/zip";
		}
		if (lower.endsWith(".csv")) {
			return "text/csv";
		}
		if (lower.endsWith(".txt")) {
			return "text/plain";
		}
		if (lower.endsWith(".xml")) {
			return "application/xml";
		}
		return "application/octet-stream";
	}
}
