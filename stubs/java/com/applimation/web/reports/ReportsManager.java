// Stand-in for the host's report service (com.applimation.web.reports.ReportsManager): fills a JasperReports design
// (.jasper, or .jrxml compiled on first use) over a database connection and returns the report as PDF.
package com.applimation.web.reports;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRAbstractMultiClassCompiler;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.applimation.factory.AMBeanFactory;

public class ReportsManager {

	private static final Log logger = LogFactory.getLog(ReportsManager.class);

	private static final String JASPER = ".jasper";

	private static final String JRXML = ".jrxml";

	static {
		// The JDT compiler bundled with JasperReports 3.1 can't read the class files of current JDKs: compile the
		// report expressions with the JDK's own compiler, in the temporary folder, unless set otherwise.
		if (JRProperties.getProperty(JRProperties.COMPILER_CLASS) == null) {
			JRProperties.setProperty(JRProperties.COMPILER_CLASS, JdkCompiler.class.getName());
		}
		if (System.getProperty(JRProperties.COMPILER_TEMP_DIR) == null && System.getProperty("jasper.reports.compile.temp") == null) {
			JRProperties.setProperty(JRProperties.COMPILER_TEMP_DIR, System.getProperty("java.io.tmpdir"));
		}
	}

	/** Compiled .jrxml designs, by path; recompiled when the file changes. */
	private final Map<String, CompiledDesign> compiled = new HashMap<String, CompiledDesign>();

	/**
	 * Fills the report and exports it as PDF.
	 *
	 * @param fileName the report design: a path, or a name under &lt;AM home&gt;/reports/; .jasper or .jrxml, or no
	 *            extension (.jasper tried first)
	 * @param params the report parameters
	 * @param connection the connection the report's query runs on; closed when the report is done
	 */
	public byte[] generateReport(String fileName, HashMap<String, Object> params, Connection connection) throws Exception {
		try {
			JasperReport report = loadReport(resolve(fileName));
			JasperPrint print = JasperFillManager.fillReport(report, params == null ? new HashMap<String, Object>() : params, connection);
			byte[] pdf = JasperExportManager.exportReportToPdf(print);
			logger.debug("Report " + fileName + ": " + print.getPages().size() + " pages, " + pdf.length + " bytes");
			return pdf;
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					logger.warn("Could not close the report connection", e);
				}
			}
		}
	}

	/** The design file for a report name: the first of name, name.jasper, name.jrxml (and .jrxml for .jasper) found. */
	File resolve(String fileName) throws FileNotFoundException {
		File file = new File(fileName);
		if (!file.isAbsolute() && !file.exists()) {
			file = new File(new File(AMBeanFactory.mainPath, "reports"), fileName);
		}
		String path = file.getPath();
		String base = path.endsWith(JASPER) ? path.substring(0, path.length() - JASPER.length())
				: path.endsWith(JRXML) ? path.substring(0, path.length() - JRXML.length()) : path;
		File[] candidates = new File[] { file, new File(base + JASPER), new File(base + JRXML) };
		for (File candidate : candidates) {
			if (candidate.isFile()) {
				return candidate;
			}
		}
		throw new FileNotFoundException("Report design " + fileName + " not found (looked for " + base + JASPER + " and "
				+ base + JRXML + ")");
	}

	private JasperReport loadReport(File design) throws JRException {
		if (!design.getName().endsWith(JRXML)) {
			return (JasperReport) JRLoader.loadObject(design);
		}
		synchronized (compiled) {
			CompiledDesign entry = compiled.get(design.getAbsolutePath());
			if (entry == null || entry.lastModified != design.lastModified()) {
				logger.info("Compiling report design " + design);
				entry = new CompiledDesign(JasperCompileManager.compileReport(design.getAbsolutePath()), design.lastModified());
				compiled.put(design.getAbsolutePath(), entry);
			}
			return entry.report;
		}
	}

	private static class CompiledDesign {

		final JasperReport report;

		final long lastModified;

		CompiledDesign(JasperReport report, long lastModified) {
			this.report = report;
			this.lastModified = lastModified;
		}
	}

	/** Compiles report expression classes with the running JDK's compiler (javax.tools), without warnings. */
	public static class JdkCompiler extends JRAbstractMultiClassCompiler {

		public String compileClasses(File[] sourceFiles, String classpath) throws JRException {
			JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
			if (compiler == null) {
				throw new JRException("No Java compiler in this runtime: report designs must be given as .jasper files");
			}
			StringWriter output = new StringWriter();
			StandardJavaFileManager files = compiler.getStandardFileManager(null, null, null);
			try {
				boolean ok = compiler.getTask(output, files, null,
						Arrays.asList("-nowarn", "-Xlint:none", "-proc:none", "-encoding", "UTF-8", "-classpath", classpath), null,
						files.getJavaFileObjects(sourceFiles)).call().booleanValue();
				return ok ? null : output.toString();
			} finally {
				try {
					files.close();
				} catch (java.io.IOException e) {
					logger.debug("Could not close the compiler's file manager", e);
				}
			}
		}
	}
}
