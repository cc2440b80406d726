/*
 * Holds one NETWORK section of a block: its title, comment and raw code text. formCodeLines turns
 * that text into parsed CodeLines, and the name lookups CodeLine makes are passed on to the owning
 * Block and from there to the Program. The labels list is separate and filled only through
 * addLabel.
 */
package fi.dalviria.pe.movida.siemens.awl;

import java.util.Vector;

public class Network {
	private String title; 

	private String comment;
	private String code;
	private Block owner;
	private Vector<CodeLine> codeLines = new Vector<CodeLine>();
	private Vector<String> labels = new Vector<String>();


	public Network(Block owner) {
		this.owner = owner;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Null parts are left out; the code is printed as the raw text, not rebuilt from codeLines.
	 */
	public String toString() {
		String s = "NETWORK".concat("\n");
		if (title != null) {
			s = s.concat("TITLE".concat("=").concat(title).concat("\n"));
		}
		if (comment != null) {
			s = s.concat(comment.concat("\n"));
		}
		if (code != null) {
			s = s.concat(code.concat("\n"));
		}
		return s;
	}

	// Splits the code of the network into lines and parses each of them
	public void formCodeLines() {
		for (String line : code.split("\n")) {
			if (line != null) {
				CodeLine cl = new CodeLine(this, line);
				codeLines.add(cl);
			}
		}
	}

	protected void addLabel(String label) {
		labels.add(label);
	}

	protected boolean hasLabel(String labelName) {
		return labels.contains(labelName);
	}

	protected boolean isVariable(String name) {
		return owner.hasVariable(name);
	}

	protected boolean isProgramBlockVar(String name) {
		return owner.isProgramBlockVar(name);
	}

	protected boolean isBlockName(String name) {
		return owner.isBlockName(name);
	}
	
	public Vector<CodeLine> getCodeLines() {
		return codeLines;
	}

}
