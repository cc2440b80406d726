/*
 * Parses the text of one Unity Pro project into a JTree node with LDProgram children. The
 * constructor runs three steps in order: parseProjectName, then parsePLC, then parsePrograms.
 * parsePrograms reads the global-variables block once and splits the program list at each
 * "Program[" marker. It hands every LDProgram the same globals string and merges each program's
 * special variables into this project. It also scans the globals for variables bound to output
 * module addresses.
 */
package fi.dalviria.pe.movida.ld;

import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * <p>LDProject class parses Unity Pro PROJECT.XDF files</p>
 *
 */
public class LDProject implements TreeNode {

    private String projectPath;
    /**
     * Raw project text; every parse method searches it by marker strings.
     */
    private String projectData;
    private String projectName;
    private Vector specialVariables = new Vector();

    /**
     * Can hold the same name more than once when a line matches several modules.
     */
    private Vector plcOutputVariables = new Vector(); //Variables located at PLC output addresses

    /**
     * Holds LDProgram nodes; null after the default constructor, which only getChildCount guards
     * against.
     */
    private List children;

    /**
     * After parsing, this refers to the last program built.
     */
    public LDProgram ldProgram;
    public PLCType plcType;

    private TreeNode parent;

    /**
     * Does no parsing, so children, the name and plcType stay null.
     */
    public LDProject() {
        super();
    }

    public LDProject(final String projectData, final TreeNode parent) {
        this.parent = parent;
        children = new Vector();
        this.projectData = projectData;
        parseProjectName();
        parsePLC();
        parsePrograms();
    }

    public String toString() {
        return projectName;
    }

    public TreeNode getChildAt(int childIndex) {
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

    public int getIndex(TreeNode node) {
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

    /**
     * Skips the 6-character marker plus the opening quote, takes text up to the next ';', then
     * cuts at the closing quote, e.g. Name:="Demo"; gives "Demo".
     */
    public void parseProjectName() {
        int startPos = projectData.indexOf("Name:=");
        String name = projectData.substring(startPos + 7, projectData.indexOf(";", startPos));
        this.projectName = name.substring(0, name.indexOf("\""));
    }

    public void parsePrograms() {
        int start;
        int end;
        int parametersStart = 0;

        String globalDataString = null;
        start = projectData.indexOf("GlobalVariables:=");
        // If "GlobalVariables:=" is missing, globalDataString stays null, which makes
        // addPLCOutputVariables return at once.
        end = projectData.indexOf("END;", start);
        if (start != -1 && end != -1) {
            globalDataString = projectData.substring(start + 17, end);
        }

        //Fill plcOutputVariables with PLC output variable names
        addPLCOutputVariables(globalDataString);

        parametersStart = projectData.indexOf("Programs:=");
        // Skips the 10-character marker plus one more character.
        String temp = projectData.substring(parametersStart + 11, projectData.length());

        int i;
        while (true) {
            i = 0;
            // The text after Programs:= must contain at least one "Program[", because a start of
            // -1 would make the substring calls throw.
            parametersStart = temp.indexOf("Program[");//Start position for String with Program data
            // Searching from 7 characters in skips the current marker, so the next marker ends
            // this program.
            int end2 = temp.indexOf("Program[", parametersStart + 7);

            if (end2 == -1) {//If this is last Program
                String programDataString = temp.substring(parametersStart, temp.length());
                ldProgram = new LDProgram(programDataString, this, globalDataString);
                children.add(ldProgram);
                if (!ldProgram.getSpecialVariables().isEmpty()) {
                    addSpecialVariables(ldProgram.getSpecialVariables()); //Add Special Variables from last Program to collection for further processing
                }

                break;
            } else {//Somewhere in the middle of the data
                String programDataString = temp.substring(parametersStart, end2);
                ldProgram = new LDProgram(programDataString, this, globalDataString);
                children.add(ldProgram);
                if (!ldProgram.getSpecialVariables().isEmpty()) {
                    addSpecialVariables(ldProgram.getSpecialVariables());
                }
                // Cuts temp so that the next iteration starts at the following program's marker.
                temp = temp.substring(end2, temp.length());
            }

        }

    }

    /**
     * The name comes from the first Name:=" after "PLC:=", and dev from the first DEV: after that
     * name, up to ';'; e.g. PLC:= Name:="P1" ... DEV:abc; gives "P1" and "abc".
     */
    public void parsePLC() {
        int parametersStart;
        String name;
        String dev;

        parametersStart = projectData.indexOf("PLC:=");
        parametersStart = projectData.indexOf("Name:=\"", parametersStart);
        name = projectData.substring(parametersStart + 7, projectData.indexOf("\"", parametersStart + 7));

        parametersStart = projectData.indexOf("DEV:", parametersStart);
        dev = projectData.substring(parametersStart + 4, projectData.indexOf(";", parametersStart + 4));

        plcType = new PLCType(name, dev);
    }

    /**
     * Uses addAll, so duplicates are kept.
     */
    public void addSpecialVariables(Collection data) {
        specialVariables.addAll(data);
    }

    public Vector getSpecialVariables() {
        return this.specialVariables;
    }

    public PLCType getPLC() {
        return plcType;
    }

    public Vector getPLCOutputVariables() {
        return plcOutputVariables;
    }

    /**
     * The address range comes from a static PLCType method, not from plc. The range is divided by
     * 100 to give module numbers, e.g. 300 to 599 gives modules 3 to 5. Each globals line
     * containing ",<module>." contributes a name, e.g. "Lamp,4.1" gives "Lamp" for module 4.
     */
    public void addPLCOutputVariables(String globalDataString) {
        PLCType plc = getPLC();
        int[] boundaries = PLCType.getOutputAddressRange();
        int lowestAddress = boundaries[0];
        int highestAddress = boundaries[1];

        int start = lowestAddress / 100;
        int end = highestAddress / 100;

        // When the range is 0 to 0 there are no output modules, so nothing is collected. Without
        // a global variables section there is nothing to scan, so nothing is collected either.
        if ((start == 0 && end == 0) || globalDataString == null) {
            return;
        }

        while (true) {
            // Only lines ending in a newline are read; text after the last newline is ignored.
            int j = globalDataString.indexOf("\n");
            if (j == -1) {
                break;
            }
            int i = 0;
            String s = globalDataString.substring(0, j);

            globalDataString = globalDataString.substring(j + 1);
            for (int modnr = start; modnr <= end; ++modnr) {
                i = s.indexOf("," + modnr + ".");
                if (i != -1) {
                    //get variable from s
                    int k = s.indexOf(",");
                    String var = s.substring(0, k).replaceAll(" ", "");
                    if (var.equals("")) {
                        // When the text before the first comma is blank, the name is taken from
                        // between the first and second commas.
                        var = s.substring(k + 1, s.indexOf(",", k + 1)).replaceAll(" ", "");
                    }
                    plcOutputVariables.add(var);
                    System.out.println("Out. var:" + var);
                }
            }//for
        }//while
    }

}
