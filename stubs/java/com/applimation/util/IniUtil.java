// Stand-in for the host's INI file helper (com.applimation.util.IniUtil): loads an INI file, selects a section,
// reads, replaces or removes its key=value pairs, and stores the file back, keeping the other lines as they were.
// One file and one section at a time (static state, as its callers use it).
package com.applimation.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IniUtil {

	private static final Log logger = LogFactory.getLog(IniUtil.class);

	/** A line of a section: a key=value pair (key set) or any other text kept as it was (key null). */
	private static class Line {
		String key;
		String value;
		String text;
	}

	/** A section: its header name (null for the lines before the first header) and its lines. */
	private static class Section {
		String name;
		List<Line> lines = new ArrayList<Line>();
	}

	private static File file;

	private static List<Section> sections = new ArrayList<Section>();

	private static String currentSection;

	/** Reads the file (an absent file reads as empty) and clears the selected section. */
	public static synchronized void load(File iniFile) throws IOException {
		file = iniFile;
		currentSection = null;
		sections = new ArrayList<Section>();
		Section section = new Section();
		sections.add(section);
		if (!iniFile.exists()) {
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(iniFile), "UTF-8"));
		try {
			String text;
			while ((text = reader.readLine()) != null) {
				String trimmed = text.trim();
				if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
					section = new Section();
					section.name = trimmed.substring(1, trimmed.length() - 1).trim();
					sections.add(section);
					continue;
				}
				Line line = new Line();
				line.text = text;
				int eq = text.indexOf('=');
				if (eq > 0 && !trimmed.startsWith(";") && !trimmed.startsWith("#")) {
					line.key = text.substring(0, eq).trim();
					line.value = text.substring(eq + 1).trim();
				}
				section.lines.add(line);
			}
		} finally {
			reader.close();
		}
	}

	public static synchronized void setSection(String name) {
		currentSection = name;
	}

	/** Whether the selected section is in the file. */
	public static synchronized boolean isSessionExist() {
		return findSection() != null;
	}

	/** Removes the selected section with all its lines; pairs set afterwards make it anew. */
	public static synchronized void removeSession() {
		Section section = findSection();
		if (section != null) {
			sections.remove(section);
		}
	}

	/** The key=value pairs of the selected section, in file order (empty when the section is absent). */
	public static synchronized Map<String, String> getProperyMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		Section section = findSection();
		if (section != null) {
			for (Line line : section.lines) {
				if (line.key != null) {
					map.put(line.key, line.value);
				}
			}
		}
		return map;
	}

	/** The value of the key in the selected section, or null. */
	public static synchronized String getPropertyValue(String key) {
		Line line = findLine(findSection(), key);
		return line == null ? null : line.value;
	}

	/** Sets the key in the selected section, making the section when it is absent. */
	public static synchronized void setKeyValuePair(String key, String value) {
		if (currentSection == null) {
			throw new IllegalStateException("No INI section selected");
		}
		Section section = findSection();
		if (section == null) {
			List<Line> before = sections.isEmpty() ? new ArrayList<Line>() : sections.get(sections.size() - 1).lines;
			if (!before.isEmpty() && (before.get(before.size() - 1).key != null
					|| before.get(before.size() - 1).text.trim().length() > 0)) {
				Line blank = new Line();
				blank.text = "";
				before.add(blank);
			}
			section = new Section();
			section.name = currentSection;
			sections.add(section);
		}
		Line line = findLine(section, key);
		if (line == null) {
			line = new Line();
			line.key = key;
			// keep a trailing blank line of the section after the new pair
			int at = section.lines.size();
			while (at > 0 && section.lines.get(at - 1).key == null && section.lines.get(at - 1).text.trim().length() == 0) {
				at--;
			}
			section.lines.add(at, line);
		}
		line.value = value == null ? "" : value;
		line.text = null;
	}

	/** Writes the sections back to the loaded file. */
	public static synchronized void store() throws IOException {
		if (file == null) {
			throw new IllegalStateException("No INI file loaded");
		}
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		String newLine = System.getProperty("line.separator");
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			for (Section section : sections) {
				if (section.name != null) {
					writer.write("[" + section.name + "]" + newLine);
				}
				for (Line line : section.lines) {
					writer.write((line.text != null ? line.text : line.key + "=" + line.value) + newLine);
				}
			}
		} finally {
			writer.close();
		}
		logger.debug("Stored " + file);
	}

	private static Section findSection() {
		if (currentSection == null) {
			return null;
		}
		for (Section section : sections) {
			if (section.name != null && section.name.equalsIgnoreCase(currentSection.trim())) {
				return section;
			}
		}
		return null;
	}

	private static Line findLine(Section section, String key) {
		if (section == null || key == null) {
			return null;
		}
		for (Line line : section.lines) {
			if (line.key != null && line.key.equalsIgnoreCase(key.trim())) {
				return line;
			}
		}
		return null;
	}
}
