/*
 * Splits one line of AWL source into tokens and sorts each, in order, into a label, an
 * instruction, a memory area with address, or an operand. Sorting relies on the static tables
 * here, on the keywords registered in Instruction.IType and on the owning Network for variable and
 * block names, so those must be filled before any line is parsed. Parsing runs in the constructor,
 * and the results are read through the getters. Tokens that fit nowhere are only reported on
 * standard output, and the line is still kept.
 */
package fi.dalviria.pe.movida.siemens.awl;

import java.util.Vector;

// Parses a single AWL code line into label, instruction and up to two operands.
// Unrecognized elements are reported on standard output.
public class CodeLine {
	private String line;
	private Operand operand1; // may be null
	private Operand operand2; // may be null
	private Instruction instruction;
	private String label;
	private Network owner;

	/**
	 * A token ending in one of these characters marks the end of the line's parse.
	 */
	private static Vector<String> codeLineTerminals = new Vector<String>();
	private boolean parsingComplete = false;
	private String memoryArea;
	private String addressSpace;

	/**
	 * A token must match one of these exactly to count as a memory area, the first half of an
	 * address such as "M 10.0".
	 */
	public static Vector<String> memoryAreas = new Vector<String>();
	/**
	 * A token that starts with one of these prefixes, case-sensitively, is taken as a constant.
	 */
	public static Vector<String> constantPrefixes = new Vector<String>();

	static {
		memoryAreas.add("I");
		memoryAreas.add("IB");
		memoryAreas.add("IW");
		memoryAreas.add("ID");
		memoryAreas.add("Q");
		memoryAreas.add("QB");
		memoryAreas.add("QW");
		memoryAreas.add("QD");
		memoryAreas.add("M");
		memoryAreas.add("MB");
		memoryAreas.add("MW");
		memoryAreas.add("MD");
		memoryAreas.add("L");
		memoryAreas.add("LB");
		memoryAreas.add("LW");
		memoryAreas.add("LD");
		memoryAreas.add("DB");
		memoryAreas.add("DBX");
		memoryAreas.add("DBB");
		memoryAreas.add("DBW");
		memoryAreas.add("DBD");
		memoryAreas.add("DI");
		memoryAreas.add("DIX");
		memoryAreas.add("DIB");
		memoryAreas.add("DIW");
		memoryAreas.add("DID");
		memoryAreas.add("T"); // timers
		memoryAreas.add("C"); // counters
		memoryAreas.add("FC");

		codeLineTerminals.add(";");
		codeLineTerminals.add(",");

		constantPrefixes.add("B#");
		constantPrefixes.add("Byte#");
		constantPrefixes.add("W#");
		constantPrefixes.add("Word#");
		constantPrefixes.add("DW#");
		constantPrefixes.add("Dword#");
		constantPrefixes.add("D#");
		constantPrefixes.add("Date#");
		constantPrefixes.add("T#");
		constantPrefixes.add("Time#");
		constantPrefixes.add("TOD#");
		constantPrefixes.add("Time_of_day#");
		constantPrefixes.add("S5T#");
		constantPrefixes.add("S5Time#");
		constantPrefixes.add("DT#");
		constantPrefixes.add("Date_and_time#");
		constantPrefixes.add("P#");
		constantPrefixes.add("Pointer#");
		constantPrefixes.add("C#");
	}

	public CodeLine(Network owner, String line) {
		this.owner = owner;
		parseLine(line);
		this.line = line;
	}

	private void parseLine(String line) {
		// Try to get single elements of the line
		String[] tmpElements = line.split("[ \t]");
		String[] elements = new String[tmpElements.length];
		int i = 0;
		for (String s : tmpElements) {
			if (s != null && !"".equals(s)) {
				elements[i] = s;
				// If semicolon unnecessary to look for more elements
				if (elements[i].indexOf(";") == elements[i].length() - 1) {
					break;
				}
				if (elements[i].indexOf(",") == elements[i].length() - 1) {
					break;
				}
				i++;
			}
		}
		// Positions restart at -1 so the first token is checked as position 0, the only place a
		// label is accepted.
		i = -1;
		for (String tmpElement : elements) {
			if (tmpElement == null) {
				break;
			}
			if (!parseElement(tmpElement, ++i)) {
				// A failed token is only logged; the following tokens are still parsed.
				System.out.println("[AWLParser]: (" + i + ") Inconsistency in code line: " + line);
				System.out.println("instruction: " + instruction);
				System.out.println("label: " + label);
			}
		}
	}

	/**
	 * The order of the checks settles ambiguous tokens: a label is tried first, then an
	 * instruction keyword, then a memory area. Each check fills only an empty slot. Returns false
	 * when nothing fits or the position is past 4.
	 */
	private boolean parseElement(String element, int position) {
		for (String s : codeLineTerminals) {
			// A trailing ';' or ',' is stripped and marks the parse complete; a token that was
			// only the terminator counts as parsed.
			if (element.endsWith(s)) {
				element = element.substring(0, element.length() - 1);
				this.parsingComplete = true;
				if (element.length() == 0) {
					return true;
				}
				break;
			}
		}
		// Now remove trailing and starting elements like # and )
		if (element.indexOf("#") == 0 && element.length() > 1) {
			element = element.substring(1);
		}
		if (element.indexOf(")") == element.length() - 1 && element.length() > 1) {
			element = element.substring(0, element.length() - 1);
		}

		switch (position) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			// E.g. first token "M001:" sets label "M001".
			if (label == null && position == 0 && isLabel(element)) {
				label = element.substring(0, element.length() - 1);
				return true;
			} else if (instruction == null && (Instruction.getType(element) != Instruction.IType.UNKNOWN)) {
				instruction = new Instruction(element, Instruction.getType(element));
				return true;
			} else if (memoryArea == null && isMemoryArea(element)) {
				memoryArea = element;
				return true;
			} else if (addressSpace == null && memoryArea != null && isAddressSpace(element)) {
				addressSpace = element;
				if (operand1 == null) {
					operand1 = new Operand(memoryArea.concat(addressSpace), memoryArea);
				} else if (operand2 == null) {
					operand2 = new Operand(memoryArea.concat(addressSpace), memoryArea);
				} else {
					return false; // 3 operands is ridiculous
				}
				return true;
			} else if (instruction != null && operand1 == null && owner.isBlockName(element)) {
				// Blocks will be recognized only as operands, not as instructions. Otherwise they
				// might be mixed with labels
				operand1 = new Operand(element, "_BLOCK");
				return true;
			} else if (operand1 == null && (isConstant(element) || owner.isVariable(element) || owner.isProgramBlockVar(element) || (instruction != null && Instruction.IType.NOTUSED.hasInstance(instruction.getName())))) {
				operand1 = new Operand(element, "_NOTUSED");
				return true;
			} else if (":=".equals(element) || "(".equals(element)) {
				return true;
			}
			// Operand2 is only a variable or a constant
			else if (operand2 == null && (owner.isVariable(element) || owner.isProgramBlockVar(element) || isConstant(element))) {
				operand2 = new Operand(element, "_CONSTANT"); 
				return true;
			}
			else if (instruction != null && "CALL".equals(instruction.getName()) && operand1 == null) {
				// CALL is the only instruction which could have UNKNOWN as an operand
				operand1 = new Operand(element, "_UNKNOWN");
				return true;
			}
			// Operand1 might be a label in case of logic controlling instructions such as JC 
			else if (instruction != null && Instruction.IType.LOGICCONTROL.hasInstance(instruction.getName()) && operand1 == null) {
				operand1 = new Operand(element, "_LABEL");
				return true;
			}
			break;
		default:
			return false;
		}
		// Reached through the break when no check above matched.
		return false; // Not an appropriate memory area
	}

	public static boolean isMemoryArea(String s) {
		return memoryAreas.contains(s);
	}

	/**
	 * Accepts ASCII digits with at most one '.', e.g. "10.0", "12" or ".5"; one trailing ';' is
	 * stripped first. A lone "." is rejected, and an empty string passes.
	 */
	public static boolean isAddressSpace(String s) {
		if (s.indexOf(";") == s.length() - 1 && s.length() > 1) {
			s = s.substring(0, s.length() - 1);
		}
		byte[] bytes = s.getBytes();
		int pointCount = 0;
		int pos = -1;
		for (byte b : bytes) {
			pos++;
			if ((b < 48 || b > 57)) {
				if (b == 46) {
					if (pos == 0 && pos == bytes.length - 1) {
						return false;
					} else if (pointCount == 0) {
						pointCount++;
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Accepts 2 to 5 characters whose first ':' is the last one, starting with an ASCII letter or
	 * '_'; e.g. "M001:" qualifies but "LOOP01:" is too long.
	 */
	public static boolean isLabel(String s) {
		return s.indexOf(":") == s.length() - 1 && s.length() < 6 && s.length() > 1 &&
				((s.charAt(0) >= 65 && s.charAt(0) <= 90) || (s.charAt(0) >= 97 && s.charAt(0) <= 122) || s.charAt(0) == 95);
	}

	/**
	 * Returns false for null.
	 */
	public static boolean isConstant(String s) {
		for (String prefix : constantPrefixes) {
			if ((s != null) && s.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	public Instruction getInstruction() {
		return instruction;
	}

	public String getLabel() {
		return label;
	}

	public Operand getOperand1() {
		return operand1;
	}

	public Operand getOperand2() {
		return operand2;
	}

	public String toString() {
		return line;
	}

}
