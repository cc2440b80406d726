/*
 * Holds the header attributes and declared variables shared by every kind of AWL block, and writes
 * the header attributes back out as text. Variables are linked both ways: addVar and removeVar
 * keep each Var's back-reference to its block in step with the list. Lookups that need the whole
 * program, such as block names and program-level variables, are passed on to the owning Program,
 * so a block must be built with its owner.
 */
package fi.dalviria.pe.movida.siemens.awl;

import java.util.List;
import java.util.Vector;

public class Block {
	private boolean knowhowProtect;
	private String title;
	private String author;
	private String family;
	private String name;
	private String version;
	private boolean codeVersion;
	private boolean unlinked;
	private boolean readOnly;
	private String comments = "";
	private List<Var> vars = new Vector<Var>();
	private String declarationType; // esim DB251 , tai FC8
	private String returnType;
	private Program owner; 

	public Block(Program owner) {
		this.owner = owner;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getFamily() {
		return family;
	}

	public void setFamily(String family) {
		this.family = family;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isCodeVersion() {
		return codeVersion;
	}

	public void setCodeVersion(boolean codeVersion) {
		this.codeVersion = codeVersion;
	}

	public boolean isUnlinked() {
		return unlinked;
	}

	public void setUnlinked(boolean unlinked) {
		this.unlinked = unlinked;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public List<Var> getVars() {
		return vars;
	}

	/**
	 * A var already in the list (by equals) is ignored, so it is listed once and its block is set
	 * only on the first add.
	 */
	public void addVar(Var var) {
		if(!vars.contains(var)) {
			vars.add(var);
			var.setBlock(this);
		}
	}
	
	/**
	 * The back-reference is cleared only when the var really was in this list, so removing a var
	 * of another block leaves its block alone.
	 */
	public void removeVar(Var var) {
		if(vars.remove(var)) {
			var.setBlock(null);
		}
	}
	
	public String getDeclarationType() {
		return declarationType;
	}

	public void setDeclarationType(String declarationType) {
		this.declarationType = declarationType;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	/**
	 * Only the part before the first dot is compared, e.g. "A.rauta" is looked up as "A". Only the
	 * block's direct vars are checked, not members nested inside a ComplexVar.
	 */
	public boolean hasVariable(String var) {
		// Etsitty tuleva string voi olla myös tyyliä A.rauta 
		if(var.indexOf(".") != -1) {
			var = var.substring(0, var.indexOf(".")); // Muuttujaan viittaava osuus ennen pistettä
		}
		for(Var var2 : vars) {
			if(var.equals(var2.getName())) {
				return true;
			}
		}
		return false;
	}

	protected boolean isProgramBlockVar(String name) {
		return owner.isProgramBlockVar(name);
	}
	
	protected boolean isBlockName(String name) {
		return owner.isBlockName(name);
	}
	
	/**
	 * Starts with a newline and adds one line per set attribute in a fixed order; title and
	 * comments are never printed. Subclasses append this right after their own keyword line.
	 */
	public String toString() {
		String code = "\n";
		if(knowhowProtect) {code = code.concat("KNOW_HOW_PROTECT\n");} 
		if(author !=null) {code = code.concat("AUTHOR:" + author +"\n");}
		if(family !=null) {code = code.concat("FAMILY:" + family +"\n");}
		if(name !=null) {code = code.concat("NAME:" + name +"\n");}
		if(version !=null) {code = code.concat("VERSION:" + version +"\n");}
		if(codeVersion) {code = code.concat("CODE_VERSION1\n");}
		if(unlinked) {code = code.concat("UNLINKED\n");}
		if(readOnly) {code = code.concat("READ_ONLY\n");}
		
		return code;
	}
	
}
