/*
 * Looks up a MIME type by file extension in a properties file under WEB-INF. The file is loaded
 * into one static Properties object on the first getMimeType call and reused afterwards. If the
 * file is missing, the object stays empty rather than null, so every later lookup returns null and
 * the file is not read again. The deprecated private method builds a separate map in memory, keyed
 * by MIME type with the extension as the value, and returns nothing.
 */
package com.valmeto.fas.util;

import com.applimation.factory.AMBeanFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class MimeTypeMap {

	/**
	 * The two parts are joined with no separator, so mainPath must end with one. The path is
	 * resolved once, when the class loads.
	 */
	private static final String mimePropFile = AMBeanFactory.mainPath + "WEB-INF/mimetype.properties";

	/**
	 * Null until the first load and never reset afterwards.
	 */
	private static Properties props = null;
	
	private static void loadProperties() {
		if(props == null) {
			props = new Properties();
			try {
				props.load(new FileInputStream(mimePropFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getMimeType(String ext) {
		loadProperties();
		// Returns null for an extension absent from the file. The match is exact, so "PDF" and
		// "pdf" are different keys.
		return props.getProperty(ext);
	}

	@Deprecated
	private final void getMimetype() {

		// The map is keyed by MIME type, so each put for a type already present replaces its
		// extension, and only the last extension per type survives.
		HashMap<String, String> mimes = new HashMap<String, String>();

		// add mime types
		mimes.put("application/x-compress", "Z");

		mimes.put("audio/x-mpeg", "abs");

		mimes.put("audio/x-aiff", "aif");

		// aifc replaces aif here, and the next line replaces aifc with aiff, which leaves aiff for
		// audio/x-aiff.
		mimes.put("audio/x-aiff", "aifc");

		mimes.put("audio/x-aiff", "aiff");

		mimes.put("application/x-aim", "aim");

		mimes.put("image/x-jg", "art");

		mimes.put("video/x-ms-asf", "asf");

		// asx overwrites asf under video/x-ms-asf.
		mimes.put("video/x-ms-asf", "asx");

		mimes.put("audio/basic", "au");

		mimes.put("video/x-msvideo", "avi");

		mimes.put("video/x-rad-screenplay", "avx");

		mimes.put("application/x-bcpio", "bcpio");

		mimes.put("image/bmp", "bmp");

		mimes.put("application/x-netcdf", "cdf");

		mimes.put("application/x-x509-ca-cert", "cer");

		mimes.put("application/java", "class");

		mimes.put("application/x-cpio", "cpio");

		mimes.put("application/x-csh", "csh");

		mimes.put("text/css", "css");

		mimes.put("application/msword", "doc");

		mimes.put("application/xml-dtd", "dtd");

		mimes.put("video/x-dv", "dv");

		mimes.put("application/x-dvi", "dvi");

		mimes.put("text/x-setext", "etx");

		mimes.put("application/octet-stream", "exe");

		mimes.put("image/gif", "gif");

		mimes.put("application/x-gtar", "gtar");

		mimes.put("application/x-gzip", "gz");

		mimes.put("application/x-hdf", "hdf");

		mimes.put("application/mac-binhex40", "hqx");

		mimes.put("text/x-component", "htc");

		mimes.put("image/x-icon", "ico");

		mimes.put("image/ief", "ief");

		mimes.put("text/vnd.sun.j2me.app-descriptor", "jad");

		mimes.put("application/java-archive", "jar");

		mimes.put("application/x-java-jnlp-file", "jnlp");

		mimes.put("image/jpeg", "jpg");

		mimes.put("text/javascript", "js");

		mimes.put("application/x-latex", "latex");

		mimes.put("audio/x-mpegurl", "m3u");

		mimes.put("image/x-macpaint", "mac");

		mimes.put("application/x-troff-man", "man");

		mimes.put("application/mathml+xml", "mathml");

		mimes.put("application/x-troff-me", "me");

		mimes.put("audio/midi", "mid");

		// midi replaces mid for audio/midi.
		mimes.put("audio/midi", "midi");

		mimes.put("application/vnd.mif", "mif");

		mimes.put("video/quicktime", "mov");

		mimes.put("video/x-sgi-movie", "movie");

		mimes.put("audio/mpeg", "mp3");

		mimes.put("video/mp4", "mp4");

		mimes.put("video/mpeg", "mpeg");

		// Replaces abs, put earlier under the same audio/x-mpeg key.
		mimes.put("audio/x-mpeg", "mpega");

		mimes.put("video/mpeg2", "mpv2");

		mimes.put("application/x-troff-ms", "ms");

		// nc replaces cdf for application/x-netcdf.
		mimes.put("application/x-netcdf", "nc");

		mimes.put("application/oda", "oda");

		// Each OpenDocument type down to text-template has its own key, so all of these entries
		// survive.
		mimes.put("application/vnd.oasis.opendocument.database", "odb");

		mimes.put("application/vnd.oasis.opendocument.chart", "odc");

		mimes.put("application/vnd.oasis.opendocument.formula", "odf");

		mimes.put("application/vnd.oasis.opendocument.graphics", "odg");

		mimes.put("application/vnd.oasis.opendocument.image", "odi");

		mimes.put("application/vnd.oasis.opendocument.text-master", "odm");

		mimes.put("application/vnd.oasis.opendocument.presentation", "odp");

		mimes.put("application/vnd.oasis.opendocument.spreadsheet", "ods");

		mimes.put("application/vnd.oasis.opendocument.text", "odt");

		mimes.put("application/ogg", "ogg");

		mimes.put("application/vnd.oasis.opendocument.graphics-template", "otg ");

		mimes.put("application/vnd.oasis.opendocument.text-web", "oth");

		mimes.put("application/vnd.oasis.opendocument.presentation-template", "otp");

		mimes.put("application/vnd.oasis.opendocument.spreadsheet-template", "ots");

		mimes.put("application/vnd.oasis.opendocument.text-template", "ott");

		mimes.put("image/x-portable-bitmap", "pbm");

		mimes.put("image/pict", "pct");

		mimes.put("application/pdf", "pdf");

		mimes.put("image/x-portable-graymap", "pgm");

		mimes.put("image/pict", "pic");

		// pct and pic are replaced in turn, so image/pict ends as pict.
		mimes.put("image/pict", "pict");

		mimes.put("audio/x-scpls", "pls");

		mimes.put("image/png", "png");

		mimes.put("image/x-portable-anymap", "pnm");

		// pnt replaces mac for image/x-macpaint.
		mimes.put("image/x-macpaint", "pnt");

		mimes.put("image/x-portable-pixmap", "ppm");

		mimes.put("application/vnd.ms-powerpoint", "pps");

		// ppt replaces pps under the PowerPoint type.
		mimes.put("application/vnd.ms-powerpoint", "ppt");

		mimes.put("application/postscript", "ps");

		mimes.put("image/x-photoshop", "psd");

		// qt replaces mov under video/quicktime, which was put much earlier.
		mimes.put("video/quicktime", "qt");

		mimes.put("image/x-quicktime", "qti");

		mimes.put("image/x-quicktime", "qtif");

		mimes.put("image/x-cmu-raster", "ras");

		mimes.put("application/rdf+xml", "rdf");

		mimes.put("image/x-rgb", "rgb");

		mimes.put("application/vnd.rn-realmedia", "rm");

		mimes.put("application/x-troff", "roff");

		mimes.put("text/rtf", "rtf");

		mimes.put("text/richtext", "rtx");

		mimes.put("application/x-sh", "sh");

		mimes.put("application/x-shar", "shar");

		mimes.put("application/x-stuffit", "sit");

		mimes.put("audio/basic", "snd");

		mimes.put("application/x-wais-source", "src");

		mimes.put("application/x-sv4cpio", "sv4cpio");

		mimes.put("application/x-sv4crc", "sv4crc");

		mimes.put("image/svg+xml", "svg");

		// svgz replaces svg for image/svg+xml.
		mimes.put("image/svg+xml", "svgz");

		mimes.put("application/x-shockwave-flash", "swf");

		mimes.put("application/x-troff", "t");

		mimes.put("application/x-tar", "tar");

		mimes.put("application/x-tcl", "tcl");

		mimes.put("application/x-tex", "tex");

		mimes.put("application/x-texinfo", "texi");

		mimes.put("application/x-texinfo", "texinfo");

		mimes.put("image/tiff", "tif");

		mimes.put("image/tiff", "tiff");

		// This is the third application/x-troff put, after roff and t, so tr remains.
		mimes.put("application/x-troff", "tr");

		mimes.put("text/tab-separated-values", "tsv");

		// This is the third put for audio/basic, after au and snd, so ulw is the value that
		// remains.
		mimes.put("audio/basic", "ulw");

		mimes.put("application/x-ustar", "ustar");

		mimes.put("model/vrml", "vrml");

		mimes.put("application/x-visio", "vsd");

		mimes.put("application/voicexml+xml", "vxml");

		mimes.put("audio/x-wav", "wav");

		mimes.put("image/vnd.wap.wbmp", "wbmp");

		mimes.put("text/vnd.wap.wml", "wml");

		mimes.put("application/vnd.wap.wmlc", "wmlc");

		mimes.put("text/vnd.wap.wmlscript", "wmls");

		mimes.put("application/vnd.wap.wmlscriptc", "wmlscriptc");

		mimes.put("video/x-ms-wmv", "wmv");

		// wrl replaces vrml under model/vrml.
		mimes.put("model/vrml", "wrl");

		mimes.put("image/x-xbitmap", "xbm");

		mimes.put("application/xhtml+xml", "xht");

		mimes.put("application/xhtml+xml", "xhtml");

		mimes.put("application/vnd.ms-excel", "xls");

		mimes.put("application/xml", "xml");

		mimes.put("image/x-xpixmap", "xpm");

		// application/xml ends as xsl, not xml, because this put comes later.
		mimes.put("application/xml", "xsl");

		mimes.put("application/xslt+xml", "xslt");

		mimes.put("application/vnd.mozilla.xul+xml", "xul");

		mimes.put("image/x-xwindowdump", "xwd");

		// Lowercase z replaces the uppercase Z stored first under application/x-compress, so the
		// final value is z.
		mimes.put("application/x-compress", "z");

		mimes.put("application/zip", "zip");

		// This is a second type for bmp. Because it uses a new key, the earlier image/bmp entry
		// remains alongside it.
		mimes.put("image/x-ms-bmp", "bmp");
	}

}
