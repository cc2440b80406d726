package fi.dalviria.pe.movida.ld;

import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * <p>LDProgram class implements LD Program object in PROJECT.XDF file of Unity Pro</p>
 * <p>LDProgram represents as TreeNode for JTree</p>
 *
 *
 */
public class LDProgram implements TreeNode {

    private String programName;
    private String programData;
    /**
     * Passed to every section this program creates; it must be set before parseSections runs for
     * sections to see it.
     */
    private String globalVars; //Variables that are global for all sections in Project
    private Vector specialVariables = new Vector();

    private List children;

    private TreeNode parent;

    /**
     * Leaves children null; getChildCount copes with that, but getIndex, children and
     * parseSections do not.
     */
    public LDProgram() {
        super();
    }

    public LDProgram(final String programData) {
        children = new Vector();
        this.programData = programData;
        parseProgramName();
        parseSections();
    }

    public LDProgram(final String programData, final TreeNode parent) {
        children = new Vector();
        this.parent = parent;
        this.programData = programData;
        parseProgramName();
        parseSections();
    }

    /**
     * This constructor is needed to pass all global variables to the LDSection
     *
     * @param programData The String representation of LDProgram
     * @param parent Parent of this LDProgram (LDProject)
     * @param globalVars global variables from GlobalVariables section
     */
    public LDProgram(final String programData, final TreeNode parent, final String globalVars) {
        children = new Vector();
        this.parent = parent;
        this.programData = programData;
        this.globalVars = globalVars;
        parseProgramName();
        parseSections();
    }

    public void setGlobalVars(final String globalData) {
        this.globalVars = globalData;
    }

    public String toString() {
        return programName;
    }

    public TreeNode getChildAt(final int childIndex) {
        return (TreeNode) children.get(childIndex);
    }

    public int getChildCount() {
        if (children == null) {
            return 0;
        } else {
            return children.size();
        }
    }

    public TreeNode getParent() {
        return parent;
    }

    public int getIndex(final TreeNode node) {
        return children.indexOf(node);
    }

    public boolean getAllowsChildren() {
        return true;
    }

    public boolean isLeaf() {
        if (getChildCount() == 0) {
            return true;
        }
        return false;
    }

    public Enumeration children() {
        return ((Vector) children).elements();
    }

    public List getSections() {
        return this.children;
    }

    /**
     * Needs at least one "Sec[" after "Sections:="; if there is none, indexOf returns -1 and
     * substring throws.
     */
    public void parseSections() {
        int start;
        int end;
        int parametersStart;

        String localDataString = null;
        start = programData.indexOf("LocalVariables:=");
        end = programData.indexOf("END;", start);
        if (start != -1 && end != -1) {
            // The offset 16 is the length of "LocalVariables:=", so the local data starts just
            // after the key and ends before the next "END;".
            localDataString = programData.substring(start + 16, end);
        }

        parametersStart = programData.indexOf("Sections:=");
        // Skips "Sections:=" plus one more character, which is 11 in total.
        String temp = programData.substring(parametersStart + 11, programData.length());
        int i;
        while (true) {
            i = 0;
            parametersStart = temp.indexOf("Sec[");//Start position for String with Section data
            // The search starts past the current "Sec[" so that the same marker is not found
            // again.
            int end2 = temp.indexOf("Sec[", parametersStart + 2);
            LDSection section = null;
            if (end2 == -1) {//If this is last Section
                String sectionDataString = temp.substring(parametersStart, temp.length());
                section = new LDSection(sectionDataString, this, localDataString, this.globalVars);
                children.add(section);
                if (!section.getSpecialVariables().isEmpty()) {
                    addSpecialVariables(section.getSpecialVariables());
                }
                // Special variables of the last section are added above before the break, so the
                // shared add below runs only for the middle sections and no section is counted
                // twice.
                break;
            } else {//Somewhere in the middle of the data
                String sectionDataString = temp.substring(parametersStart, end2);
                section = new LDSection(sectionDataString, this, localDataString, this.globalVars);
                children.add(section);
                temp = temp.substring(end2, temp.length());
            }

            //Add Special Variables from this Section to collection for further processing
            if (!section.getSpecialVariables().isEmpty()) {
                addSpecialVariables(section.getSpecialVariables());
            }
        }

    }

    public void parseProgramName() {
        int startPos = programData.indexOf("Name:=");
        // The value starts 7 characters after "Name:=", skipping the key and the opening quote,
        // and ends at the closing quote. A missing closing quote gives -1 and substring throws.
        String name = programData.substring(startPos + 7, programData.indexOf(";", startPos));
        this.programName = name.substring(0, name.indexOf("\""));
    }

    public void addSpecialVariables(Collection data) {
        specialVariables.addAll(data);
    }

    public Vector getSpecialVariables() {
        return this.specialVariables;
    }

}
