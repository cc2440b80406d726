/*
 * Pairs an instruction name with its family. Each IType constant keeps a fixed-size keyword table
 * filled through addInstance, and getType(String) finds a token's family, falling back to UNKNOWN.
 * CodeLine uses this lookup to recognize instruction tokens, so keywords must be registered before
 * parsing.
 */
package fi.dalviria.pe.movida.siemens.awl;

public class Instruction {
	private IType type;
	private String name;

	// Instruction families; keywords of each family are registered with addInstance

	public static enum IType {
		/**
		 * The number is each family's fixed keyword capacity; enum constants are single instances,
		 * so their tables are shared across the whole program.
		 */
		BIT(23), COMPARISON(18), CONVERSION(17), COUNTER(7), DATABLOCK(6), LOGICCONTROL(
				18), INTEGERMATH(10), FLOATINGPOINTMATH(15), LOAD(7), TRANSFER(
				4), PROGRAMCONTROL(11), SHIFT(6), TIMER(9), WORDLOGIC(6), 
		ACCUMULATOR(13), NOTUSED(2),UNKNOWN(0); 
		private String[] instances;
		private int size;
		private int index=0;

		IType(int size) {
			this.size = size;
			instances = new String[size];
		}

		/**
		 * Empty slots hold null and never match.
		 */
		public boolean hasInstance(String inst) {
			for (String instance : instances) {
				if (inst.equals(instance)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Returns false only when the table is full; a duplicate returns true without taking a
		 * slot, e.g. NOTUSED(2) takes two distinct names and refuses a third.
		 */
		public boolean addInstance(String instance) {
			if (index > size-1) {
				return false;
			} else if(hasInstance(instance)) {
				return true;
			}
			else {
				instances[index] = instance;
				index++;
				return true;
			}
		}
	}

	public Instruction(String name, IType type) {
		this.type = type;
		this.name = name;
	}

	public void setType(IType type) {
		this.type = type;
	}

	public IType getType() {
		return type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Families are tried in declaration order, so a keyword registered in two families resolves to
	 * the earlier one.
	 */
	public static IType getType(String s) {
		for (IType t : IType.values()) {
			if (t.hasInstance(s)) {
				return t;
			}
		}
		return IType.UNKNOWN;
	}

}
