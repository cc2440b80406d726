/*
 * Parses one section's text into Rack objects and acts as a leaf node in the program tree. The
 * constructor reads the section name and then splits the "ProgramData:=" text at each "R[" marker.
 * Each Rack is built with this section's local and global variable strings, and the special
 * variables of every rack are merged here for LDProgram to read. On the first draw, each rack's
 * image is stacked vertically into one composite image. Width and height are set from that image,
 * and later draws reuse it.
 */
package fi.dalviria.pe.movida.ld;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.TreeNode;

/**
 * <p><b>LDSection class implements LD Section object in PROJECT.XDF file of Unity Pro</b></p>
 * <p>This class has two parents: LDProgram for tree for navigation and Drawable for drawing Section in JPanel
 *
 * 
 */
public class LDSection implements TreeNode, Drawable {

    private static Logger logger = Logger.getLogger("LDSection");
    static
    {
        // Logging is switched off, so the info message in draw is discarded unless the level is
        // changed.
        logger.setLevel(Level.OFF);
    }

    private String sectionName;
    private String sectionData;

    /**
     * Null after the default constructor, which does no parsing.
     */
    private List<Rack> racks;

    //Components for drawing
    private BufferedImage imgViewOfSection;
    /**
     * Stay 0 until draw sets them, so hasXY matches only the point (x, y) before then.
     */
    private int height = 0, width = 0;
    private String localVars; //variables that are local just for local section
    private String globalVars; //variables tha are global for all sections (from parent LDProgram)

    private Vector specialVariables = new Vector();

    /**
     * Never assigned in this class, so both stay 0.
     */
    private int x, y; //Place where object is located

    private TreeNode parent;

    public LDSection() {
    }

    /**
     * Racks are built with null local and global variable strings here.
     */
    public LDSection(final String sectionData) {
        racks = new Vector<Rack>();
        this.sectionData = sectionData;
        parseSectionName();
        parseRacks();
    }

    public LDSection(final String sectionData, final TreeNode parent) {
        racks = new Vector<Rack>();
        this.parent = parent;
        this.sectionData = sectionData;
        parseSectionName();
        parseRacks();
    }

    /**
     * Both variable strings are stored before parseRacks, so each Rack receives them at
     * construction.
     */
    public LDSection(final String sectionData, final TreeNode parent, final String localData, final String globalData) {
        racks = new Vector<Rack>();
        this.parent = parent;
        this.sectionData = sectionData;
        this.localVars = localData;
        this.globalVars = globalData;
        parseSectionName();
        parseRacks();
    }

    /**
     * Only changes what getLocalVars returns; racks that are already built keep the strings they
     * were given.
     */
    public void setLocalVars(final String localData) {
        this.localVars = localData;
    }

    public void setGlobalVars(final String globalData) {
        this.globalVars = globalData;
    }

    public String getLocalVars() {
        return localVars;
    }

    public String getGlobalVars() {
        return globalVars;
    }

    public String toString() {
        return sectionName;
    }

    public TreeNode getChildAt(int childIndex) {
        return null;
    }

    public int getChildCount() {
        return 0;//Section node never has children
    }

    public TreeNode getParent() {
        return parent;
    }

    public int getIndex(TreeNode node) {
        return 0;
    }

    public boolean getAllowsChildren() {
        return false;
    }

    public boolean isLeaf() {
        return true;
    }

    /**
     * Returns null rather than an empty enumeration, because a section never has children.
     */
    public Enumeration children() {
        return null;
    }

    /**
     * Skips the 9-character marker plus the opening quote, then cuts at the closing quote, e.g.
     * SecName:="Main"; gives "Main".
     */
    public void parseSectionName() {
        int startPos = sectionData.indexOf("SecName:=");
        String name = sectionData.substring(startPos + 10, sectionData.indexOf(";", startPos));
        this.sectionName = name.substring(0, name.indexOf("\""));
    }

    public void parseRacks() {
        int start;
        int parametersStart;

        start = sectionData.indexOf("ProgramData:=");
        // Skips the 13-character marker plus one character.
        String temp = sectionData.substring(start + 14, sectionData.length());
        int i;
        while (true) {
            i = 0;
            parametersStart = temp.indexOf("R[");//Start position for String with Rack data
            // With no "R[" at all the loop ends at once and racks stays empty.
            if (parametersStart == -1) {//No Rack data
                break;
            }
            // Searching from one character in skips the current marker, so each rack's text runs
            // up to the next "R[".
            int end2 = temp.indexOf("R[", parametersStart + 1);
            Rack rack = null;
            if (end2 == -1) {//If this is last Rack
                String rackDataString = temp.substring(parametersStart, temp.length());
                System.out.println("===========RACK===========\n" + rackDataString);
                rack = new Rack(rackDataString, localVars, globalVars);
                racks.add(rack);
                if (!rack.getSpecialVariables().isEmpty()) {
                    addSpecialVariables(rack.getSpecialVariables());
                }
                break;
            } else {//Somewhere in the middle of the data
                String rackDataString = temp.substring(parametersStart, end2);
                System.out.println("===========RACK===========\n" + rackDataString);
                rack = new Rack(rackDataString, localVars, globalVars);
                racks.add(rack);
                temp = temp.substring(end2, temp.length());
            }

            //Add Special Variables from this Rack to collection for further processing
            if (!rack.getSpecialVariables().isEmpty()) {
                addSpecialVariables(rack.getSpecialVariables());
            }
        }
    }


    
    /**
     * Draws the rack of the current section.
     *
     * @param g The graphics object for drawing.
     */
    public void draw(Graphics g) {
        // Once the composite exists, it is drawn straight away without asking the racks again.
        if(getView() != null) {
            g.drawImage(getView(), 0, 0, null);
            return;
        }

        Vector<BufferedImage> imgViews = new Vector<BufferedImage>();
        Rack rack = null;
        for (int i = 0; i < racks.size(); i++) {
            rack = racks.get(i);
            // Racks are numbered by their position in the list before their images are requested.
            rack.setRackNumber(i);
            BufferedImage img = rack.getView();
            // A rack with no image adds no height and leaves no gap.
            if (img != null) {
                imgViews.add(img);
            }
        }

        // Height is the sum of the rack images and width is the widest, e.g. 600x100 and 400x150
        // give 600x250. With no images both stay 0, and the BufferedImage constructor throws
        // IllegalArgumentException.
        int totalHeight = 0;
        int totalWidth = 0;
        int w = 0, h = 0;
        for (BufferedImage img : imgViews) {
            h = img.getHeight();
            w = img.getWidth();
            totalHeight += h;
            if (totalWidth < w) {
                totalWidth = w;
            }
        }

        //draw all images of Rack to "one" image and then draw it to the given graphics
        imgViewOfSection  = new BufferedImage(totalWidth, totalHeight, BufferedImage.TYPE_INT_RGB);

        setWidth(totalWidth);
        setHeight(totalHeight);

        logger.info("Set dimensions: " + getWidth() + ", " + getHeight());

        int sectionPointer = 0;

        Graphics g2 = imgViewOfSection.getGraphics();
        g2.setColor(Color.white);
        // The white fill covers the area to the right of racks that are narrower than the widest
        // one.
        g2.fillRect(0, 0, totalWidth, totalHeight);
        g2.setColor(Color.black);

        for (BufferedImage view : imgViews) {
            g2.drawImage(view, 0, sectionPointer, null);
            // Each image is placed directly below the previous one.
            sectionPointer += view.getHeight();
        }

        imgViewOfSection.flush();

        g.drawImage(imgViewOfSection, 0, 0, null);

    }

    
    public void moveXY(int dx, int dy) {
    }

    public fi.dalviria.pe.movida.Dimension getDimension() {
        return new fi.dalviria.pe.movida.Dimension(getWidth(), getHeight());
    }

    /**
     * Null until the first draw.
     */
    public BufferedImage getView() {
        return imgViewOfSection;
    }

    public List getRacks()
    {
        return racks;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void draw(java.awt.Graphics g, int dx, int dy) {
        // The translation is not undone, so it stays on g after drawing.
        g.translate(dx - x, dy - y);
        this.draw(g);
    }

    public boolean hasXY(int evtX, int evtY) {
        return (evtX >= x && evtX <= x + width && evtY >= y && evtY <= y + height);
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

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setWidth(int w) {
        width = w;
    }

    public void setHeight(int h) {
        height = h;
    }

}
