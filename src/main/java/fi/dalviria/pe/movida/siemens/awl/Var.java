/*
 * A plain holder for one declared variable (name, type, value, comment, declaration section) that
 * keeps a two-way link to its Block and prints itself as a declaration line.
 */
package fi.dalviria.pe.movida.siemens.awl;

public class Var {
	public Var() {
	}

	private String type;
	private String value;
	private String comment;
	private String name;
	private String declarationType;
	private Block block;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDeclarationType() {
		return declarationType;
	}

	public void setDeclarationType(String declarationType) {
		this.declarationType = declarationType;
	}

	public Block getBlock() {
		return block;
	}

	/**
	 * Leaves the old block before joining the new one. A repeat call with the same block does
	 * nothing, and since the field is set before addVar, a call back into setBlock from the block
	 * returns at once.
	 */
	public void setBlock(Block block) {
		if (this.block != block) {
			if (this.block != null) {
				this.block.removeVar(this);
			}
			this.block = block;
			if (block != null) {
				block.addVar(this);
			}
		}
	}

	@Override
	public java.lang.String toString() {
		// Name and type must be non-null, because String.concat throws on null; name "Start", type
		// "BOOL", comment "run" gives "   Start : BOOL;//run" plus a newline.
		String result = "";
		result = result.concat("   ");
		result = result.concat(name);
		result = result.concat(" ");
		result = result.concat(":");
		result = result.concat(" ");
		result = result.concat(type);
		result = result.concat(";");

		if (comment != null) {
			result = result.concat("//");
			result = result.concat(comment);
		}
		result += "\n";
		return result;
	}

	/**
	 * Only name and type are carried over; the copy has no value, comment, declaration type or
	 * block.
	 */
	public static Var copy(Var var) {
		Var result = new Var();
		result.setName(var.getName());
		result.setType(var.getType());
		return result;
	}
}
