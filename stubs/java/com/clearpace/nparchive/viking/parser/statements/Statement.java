// Stand-in for the RainStor (NParchive) DDL parser's statement: a DDL statement that can write itself as DDL text.
package com.clearpace.nparchive.viking.parser.statements;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.clearpace.nparchive.viking.parser.metaData.Environment;

public abstract class Statement {

	/** Writes the statement as DDL text, ended by ';' and a new line, each line indented by indent spaces. */
	public abstract void display(int indent, PrintWriter out, Environment env);

	protected static String indentOf(int indent) {
		StringBuilder spaces = new StringBuilder();
		for (int i = 0; i < indent; i++) {
			spaces.append(' ');
		}
		return spaces.toString();
	}

	@Override
	public String toString() {
		StringWriter text = new StringWriter();
		PrintWriter out = new PrintWriter(text);
		display(0, out, null);
		out.flush();
		return text.toString().trim();
	}
}
