/*
 * Wraps an output stream in a buffered character writer and starts each line with indentLevel
 * times unitIndent spaces. Indentation is written at the first print after a newline, so a level
 * change between newLine and print still affects that line. I/O errors are printed and swallowed,
 * and output reaches the stream only on flush.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.string;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Prints text outputs and indents them.
 * 
 */

public class IndentingWriter {

	public static final int DEFAULT_UNIT_INDENT = 4;

	private static final String NEW_LINE = System.getProperty("line.separator");

	/**
	 * The amount of indentation units to be added in the beginning of a line.
	 */
	private int indentLevel = 0;

	/**
	 * The number of characters in the indentation unit.
	 */
	private int unitIndent = DEFAULT_UNIT_INDENT;

	/**
	 * Starts true so the very first print is indented as well.
	 */
	private boolean atNewLine = true;

	private Writer writer;

	public IndentingWriter(OutputStream out) {
		setOutputStream(out);
	}

	public void setOutputStream(OutputStream out) {
		// No charset is given, so the platform default encoding is used.
		writer = new BufferedWriter(new OutputStreamWriter(out));
	}

	public void newLine() {
		try {
			writer.write(NEW_LINE);
			atNewLine = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void printLine(String text) {
		print(text);
		newLine();
	}

	public void print(String text) {
		if (atNewLine) {
			addIndent();
		}

		try {
			writer.write(text);
		} catch (IOException e) {
			e.printStackTrace();
		}

		atNewLine = false;
	}

	private void addIndent() {
		// E.g. level 2 with the default unit of 4 writes 8 spaces.
		for (int i = 0; i < indentLevel * unitIndent; i++) {
			try {
				writer.write(" ");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void incrementIndent() {
		indentLevel++;
	}

	public void decrementIndent() {
		// Clamped at zero, so extra decrements are ignored.
		if (indentLevel > 0) {
			indentLevel--;
		}
	}

	public int getIndentLevel() {
		return indentLevel;
	}

	public int getUnitIndent() {
		return unitIndent;
	}

	public void setUnitIndent(int unitIndent) {
		this.unitIndent = unitIndent;
	}

	public void setIndentLevel(int indentLevel) {
		this.indentLevel = indentLevel;
	}

	public void flush() {
		try {
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
