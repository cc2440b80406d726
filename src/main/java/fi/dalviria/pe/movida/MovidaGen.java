package fi.dalviria.pe.movida;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.WindowConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import fi.dalviria.pe.education.formal.TrainingUtility;
import fi.dalviria.pe.movida.analysis.NCESAnalyzer;
import fi.dalviria.pe.movida.analysis.TimeDiagram;
import fi.dalviria.pe.movida.ld.LDProject;
import fi.dalviria.pe.movida.nces.ConditionInput;
import fi.dalviria.pe.movida.nces.ConditionOutput;
import fi.dalviria.pe.movida.nces.EventInput;
import fi.dalviria.pe.movida.nces.EventOutput;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.NCESFactory;
import fi.dalviria.pe.movida.nces.NCESLoaderDOM;
import fi.dalviria.pe.movida.sesa.SESAFileWriter;
import fi.dalviria.pe.movida.sesa.SESAProcessor;
import fi.dalviria.pe.movida.siemens.awl.Program;
import fi.dalviria.pe.movida.siemens.parser.AWLNCESParser;
import fi.dalviria.pe.movida.util.FileFilter;
import fi.dalviria.pe.movida.util.GUIConfig;
import fi.dalviria.pe.movida.xmi.XMIParser;

/**
 * The MOVIDA main window. It opens a controller program (an LD project of Unity Pro, or a
 * Siemens STEP7 AWL source), converts it to an NCES, loads a plant model from UML (XMI) or an
 * NCES file, interconnects plant and controller into a closed loop, writes SESA input files,
 * calls SESA, shows the activity scenario paths of SESA's result and starts the NCES editor, the
 * NCES analyser and the training utility. Its menus follow the MNG_ switches of GUIConfig. The
 * shown NCES is drawn in the window; messages go to the log below it.
 */
public class MovidaGen extends JFrame implements ActionListener {
    private static final String HELP_URL = "file:./help/movida/index.html";
    private static MovidaGen instance;

    private DrawArea view = new DrawArea();
    private JScrollPane viewPane = new JScrollPane(view);
    private JTextArea log = new JTextArea(8, 60);

    /** The opened controller program: an LDProject or a siemens.awl.Program. */
    private Object project;
    /** The controller NCES made by Convert to NCES. */
    private NCES controller;
    /** The plant NCES loaded from XMI or an NCES file. */
    private NCES plant;
    /** The NCES shown and used by Save, Print, Statistics and the SESA jobs. */
    private NCES current;

    private JMenuItem mnuOpenLD = new JMenuItem("Open LD...");
    private JMenuItem mnuSiemens = new JMenuItem("Open Siemens format...");
    private JMenuItem mnuConvert = new JMenuItem("Convert to NCES");
    private JMenuItem mnuLoadNCES = new JMenuItem("Load CNCES...");
    private JMenuItem mnuSaveAs = new JMenuItem("Save As...");
    private JMenuItem mnuPrint = new JMenuItem("Print");
    private JMenuItem mnuLoadXMI = new JMenuItem("Load XMI...");
    private JMenuItem mnuStartNE = new JMenuItem("Start NCES Editor");
    private JMenuItem mnuInterconnect = new JMenuItem("Interconnect");
    private JMenuItem mnuSESAInput = new JMenuItem("Input");
    private JMenuItem mnuSESAPaths = new JMenuItem("Activity Scenario Paths");
    private JMenuItem mnuCallSESA = new JMenuItem("Call SESA");
    private JMenuItem mnuStartNA = new JMenuItem("Start NCES Analyser");
    private JMenuItem mnuStartTU = new JMenuItem("Start Training Utility");
    private JMenuItem mnuContStat = new JMenuItem("Contents");
    private JMenuItem mnuAbout = new JMenuItem("About");
    private JMenuItem mnuHelpCont = new JMenuItem("Contents");

    public MovidaGen() {
        super("MOVIDA");
        // Each new window replaces the one that getInstance returns.
        instance = this;
        // Closing the main window ends the whole program, including editors and analysers opened
        // from it.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        log.setEditable(false);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, viewPane, new JScrollPane(log));
        // The view gets three quarters of any extra height and the log the rest.
        split.setResizeWeight(0.75);
        getContentPane().add(split, BorderLayout.CENTER);
        setJMenuBar(createMenus());
        setSize(900, 650);
    }

    private JMenuBar createMenus() {
        // A menu is added to the bar even when all its items are switched off.
        JMenuBar bar = new JMenuBar();
        if (GUIConfig.MNG_FILE_MENU) {
            JMenu file = new JMenu("File");
            add(file, mnuOpenLD, GUIConfig.MNG_OPEN_LD);
            add(file, mnuSiemens, GUIConfig.MNG_SIEMENS);
            add(file, mnuConvert, GUIConfig.MNG_CONVERT_TO_NCES);
            add(file, mnuLoadNCES, GUIConfig.MNG_LOAD_NCES);
            add(file, mnuSaveAs, GUIConfig.MNG_SAVE_AS);
            add(file, mnuPrint, GUIConfig.MNG_PRINT);
            add(file, mnuLoadXMI, GUIConfig.MNG_LOAD_XMI);
            add(file, mnuStartNE, GUIConfig.MNG_START_NE);
            bar.add(file);
        }
        if (GUIConfig.MNG_EDIT_MENU) {
            JMenu edit = new JMenu("Edit");
            add(edit, mnuInterconnect, GUIConfig.MNG_INTERCONNECT);
            bar.add(edit);
        }
        if (GUIConfig.MNG_VAL_MENU) {
            JMenu validation = new JMenu("Validation");
            JMenu sesa = new JMenu("SESA");
            add(sesa, mnuSESAInput, GUIConfig.MNG_SESA_INPUT);
            add(sesa, mnuSESAPaths, GUIConfig.MNG_SESA_PATHS);
            add(sesa, mnuCallSESA, GUIConfig.MNG_CALL_SESA);
            validation.add(sesa);
            add(validation, mnuStartNA, GUIConfig.MNG_START_NA);
            add(validation, mnuStartTU, GUIConfig.MNG_START_TU);
            bar.add(validation);
        }
        if (GUIConfig.MNG_STAT_MENU) {
            JMenu statistics = new JMenu("Statistics");
            add(statistics, mnuContStat, GUIConfig.MNG_CONT_STAT);
            bar.add(statistics);
        }
        if (GUIConfig.MNG_HELP_MENU) {
            JMenu help = new JMenu("Help");
            add(help, mnuAbout, GUIConfig.MNG_ABOUT);
            add(help, mnuHelpCont, GUIConfig.MNG_HELP_CONT);
            bar.add(help);
        }
        return bar;
    }

    private void add(JMenu menu, JMenuItem item, boolean enabled) {
        // A switched-off item is neither added nor listened to, so its action can never fire.
        if (enabled) {
            item.addActionListener(this);
            menu.add(item);
        }
    }

    /** The main window; it is made (and shown) when there is none yet or it was closed. */
    public static MovidaGen getInstance() {
        // A closed window is no longer displayable, so a new one is made; its constructor sets
        // instance, so the result is never null.
        if (instance == null || !instance.isDisplayable()) {
            new MovidaGen().setVisible(true);
        }
        return instance;
    }

    /** Appends a line to the message log of the window. */
    public void messageToUser(String message) {
        log.append(message + "\n");
        // Moving the caret to the end makes the log scroll to the newest line.
        log.setCaretPosition(log.getDocument().getLength());
    }

    /**
     * The IEC 61499 function block type (.fbt) of an NCES file text: the same FBType with its
     * interface and network, without the NCES net (SNS) that IEC 61499 does not know, and with
     * the LibraryElement DOCTYPE. Null when the text cannot be read.
     */
    public static String getFbtData(String ncesXml) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(ncesXml)));
            Element root = doc.getDocumentElement();
            NodeList sns = root.getElementsByTagName("SNS");
            // Goes backwards because the NodeList is live: removing a node shifts the later ones
            // to lower indices.
            for (int i = sns.getLength() - 1; i >= 0; i--) {
                Node n = sns.item(i);
                n.getParentNode().removeChild(n);
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // The .fbt output names LibraryElement.dtd as its system DOCTYPE.
            t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "LibraryElement.dtd");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            // Any parse or transform error gives null rather than an exception.
            return null;
        }
    }

    /**
     * Lets the user pick one of the submodules of a module and scrolls the view of the canvas
     * so that the picked submodule shows at its upper left.
     */
    public static void goToNCESModule(JFrame owner, NCES module, DrawArea area, JScrollPane scrollPane) {
        List<NCES> modules = module.getInternalModules();
        // With no submodules, no dialog opens.
        if (modules.isEmpty()) {
            return;
        }
        NCES picked = (NCES) JOptionPane.showInputDialog(owner, "Go to module:", "Go to module",
                JOptionPane.PLAIN_MESSAGE, null, modules.toArray(), modules.get(0));
        if (picked == null) {
            return;
        }
        Drawable shown = area.getDrawable();
        Point offset = area.getDrawableXY();
        // The module's place relative to the shown drawable, plus the canvas offset. For a shown
        // NCES at (100, 40), a module at (300, 90) and offset 10, this gives (210, 60).
        int x = offset.x + picked.getX() - (shown == null ? 0 : shown.getX());
        int y = offset.y + picked.getY() - (shown == null ? 0 : shown.getY());
        JViewport viewport = scrollPane.getViewport();
        // Leaves 10 pixels of room above and left, never below 0. The rectangle has the viewport's
        // size, so the module lands at the upper left rather than just inside the edge.
        Rectangle target = new Rectangle(Math.max(0, x - 10), Math.max(0, y - 10),
                viewport.getWidth(), viewport.getHeight());
        area.scrollRectToVisible(target);
    }

    /** Shows an NCES in the window and makes it the current one. */
    public void setNCES(NCES nces) {
        // Only current changes here; plant and controller keep their values.
        current = nces;
        view.setDrawable(nces);
    }

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        // A runtime failure of any menu action goes to the log and the window stays usable.
        // Checked exceptions are handled inside the actions.
        try {
            if (src == mnuOpenLD) {
                File f = chooseFile("Open LD project", "xdf", "txt");
                if (f != null) {
                    openLD(f);
                }
            } else if (src == mnuSiemens) {
                Program program = new Program();
                program.load();
                // An empty load keeps the previously opened project.
                if (program.getBlocks().isEmpty()) {
                    messageToUser("No AWL blocks were loaded.");
                } else {
                    project = program;
                    messageToUser("AWL program loaded: " + program.getBlocks().size() + " blocks.");
                }
            } else if (src == mnuConvert) {
                convertToNCES();
            } else if (src == mnuLoadNCES) {
                File f = chooseFile("Load NCES", "xml", "fbt");
                if (f != null) {
                    loadNCES(f);
                }
            } else if (src == mnuSaveAs) {
                if (current == null) {
                    messageToUser("There is no NCES to save.");
                } else {
                    new NCESEditor(this).saveNcesAsXml(current);
                }
            } else if (src == mnuPrint) {
                print();
            } else if (src == mnuLoadXMI) {
                File f = chooseFile("Load XMI", "xmi", "xml");
                if (f != null) {
                    loadXMI(f);
                }
            } else if (src == mnuStartNE) {
                startEditor();
            } else if (src == mnuInterconnect) {
                interconnect();
            } else if (src == mnuSESAInput) {
                writeSESAInput();
            } else if (src == mnuCallSESA) {
                SESAProcessor.getConfigDlg(this).setVisible(true);
                SESAProcessor.loadPath();
                new SESAProcessor().start();
                messageToUser("SESA started.");
            } else if (src == mnuSESAPaths) {
                // asks for the NCES file and the reachability graph (.arc) SESA made of it
                new TimeDiagram().setVisible(true);
            } else if (src == mnuStartNA) {
                NCESAnalyzer analyzer = new NCESAnalyzer();
                if (current != null) {
                    // The analyser gets a copy, so its changes do not reach the current NCES.
                    analyzer.setNCES(current.copy());
                }
            } else if (src == mnuStartTU) {
                // embedded: closing it leaves this window open
                new TrainingUtility(new String[0], false);
            } else if (src == mnuContStat) {
                JOptionPane.showMessageDialog(this, statistics(), "Statistics",
                        JOptionPane.INFORMATION_MESSAGE);
            } else if (src == mnuAbout) {
                JOptionPane.showMessageDialog(this, "MOVIDA\nModelling, verification and "
                        + "analysis of NCES models of control systems.", "About",
                        JOptionPane.INFORMATION_MESSAGE);
            } else if (src == mnuHelpCont) {
                Help help = new Help(this, HELP_URL);
                help.setVisible(true);
            }
        } catch (RuntimeException ex) {
            messageToUser("Failed: " + ex);
            ex.printStackTrace();
        }
    }

    private File chooseFile(String title, String ext1, String ext2) {
        // The chooser starts in the working directory, and files with either extension pass the
        // filter.
        JFileChooser chooser = new JFileChooser(new File("."));
        FileFilter filter = new FileFilter();
        filter.addExtension(ext1);
        filter.addExtension(ext2);
        chooser.setFileFilter(filter);
        chooser.setDialogTitle(title);
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return chooser.getSelectedFile();
    }

    /** Reads a Unity Pro project text (PROJECT.XDF). */
    public LDProject openLD(File file) {
        try {
            // ISO-8859-1 maps every byte to one char, so decoding never fails whatever the file's
            // encoding.
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            LDProject ld = new LDProject(text, null);
            project = ld;
            messageToUser("LD project " + ld + " loaded: " + ld.getChildCount() + " program(s).");
            return ld;
        } catch (Exception e) {
            messageToUser("Cannot read the LD project " + file + ": " + e);
            return null;
        }
    }

    /** Converts the opened LD project or AWL program to the controller NCES and shows it. */
    public NCES convertToNCES() {
        NCES result = null;
        // project holds only the last opened program, so the conversion follows whichever kind was
        // opened last.
        if (project instanceof LDProject) {
            result = new NCESParser(project).parseProject();
        } else if (project instanceof Program) {
            result = new AWLNCESParser().parse((Program) project);
        } else {
            messageToUser("Open an LD project or a Siemens AWL program first.");
            return null;
        }
        // A null result leaves the controller and the view unchanged.
        if (result != null) {
            controller = result;
            setNCES(result);
            messageToUser("Controller NCES " + result.getName() + " made: "
                    + result.getAllNCESPlaces().size() + " places, "
                    + result.getInternalModules().size() + " modules.");
        }
        return result;
    }

    /** Loads an NCES file (its submodule types from the same folder) as the plant and shows it. */
    public NCES loadNCES(File file) {
        // The loader gets the bare file name and the folder ending in a separator, where the
        // submodule types are looked up.
        NCES nces = new NCESLoaderDOM().load(file.getName(),
                file.getAbsoluteFile().getParent() + File.separator);
        if (nces == null) {
            messageToUser(file + " does not contain a valid NCES.");
            return null;
        }
        plant = nces;
        setNCES(nces);
        messageToUser("NCES " + nces.getName() + " loaded.");
        return nces;
    }

    /** Reads a UML model (XMI 1.x) and makes the plant NCES of it. */
    public NCES loadXMI(File file) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // an XMI DOCTYPE names the UML DTD of the exporting tool, which is not at hand
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(file);
            NCES nces = new XMIParser(this).parse(doc);
            if (nces == null) {
                messageToUser(file + " is not an XMI document.");
                return null;
            }
            plant = nces;
            setNCES(nces);
            messageToUser("Plant NCES " + nces.getName() + " made of " + file.getName() + ".");
            return nces;
        } catch (Exception e) {
            messageToUser("Cannot read the XMI file " + file + ": " + e);
            return null;
        }
    }

    private void startEditor() {
        JFrame frame = new JFrame("NCES Editor");
        NCESEditor editor = new NCESEditor(frame);
        frame.getContentPane().add(editor);
        // Closing the editor disposes only its own frame, while closing the main window exits the
        // program.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setLocationRelativeTo(this);
        frame.setVisible(true);
    }

    /**
     * Puts the plant and the controller as two modules into a new NCES and connects each
     * output of one to the input of the other that has the same label (a closed loop).
     */
    public NCES interconnect() {
        if (plant == null || controller == null) {
            messageToUser("Interconnect needs a plant (Load XMI or Load CNCES) and a controller "
                    + "(Convert to NCES).");
            return null;
        }
        NCES system = new NCES(false, "SYSTEM");
        system.setName("SYSTEM");
        system.addNCESModule(plant);
        system.addNCESModule(controller);
        // Connects both directions: plant outputs to controller inputs, then controller outputs to
        // plant inputs. The sum counts only connections that NCESFactory accepted.
        int arcs = connect(plant, controller) + connect(controller, plant);
        setNCES(system);
        messageToUser("Closed loop SYSTEM made: " + arcs + " connections.");
        return system;
    }

    private int connect(NCES from, NCES to) {
        int count = 0;
        for (Object o : from.getConditionOutputs()) {
            ConditionOutput out = (ConditionOutput) o;
            // An output with no input of the same label in the other module is skipped and not
            // counted.
            ConditionInput in = to.getConditionInput(out.getLabel());
            if (in != null && NCESFactory.interconnect(out, in)) {
                count++;
            }
        }
        for (Object o : from.getEventOutputs()) {
            EventOutput out = (EventOutput) o;
            EventInput in = to.getEventInput(out.getLabel());
            if (in != null && NCESFactory.interconnect(out, in)) {
                count++;
            }
        }
        return count;
    }

    /** Writes the SESA input files (.pnt and .tmd) of the current NCES. */
    private void writeSESAInput() {
        if (current == null) {
            messageToUser("There is no NCES to write SESA input for.");
            return;
        }
        // The files are written for whichever NCES was shown last: plant, controller or SYSTEM.
        SESAFileWriter writer = new SESAFileWriter(current);
        writer.generateSESAInputFiles();
        messageToUser("SESA input files written.");
    }

    private String statistics() {
        if (current == null) {
            return "No NCES is open.";
        }
        Vector<NCES> modules = current.getAllContainedModules();
        // The transition count below is read only after this call on the same NCES.
        current.retrieveAllTransitions(current);
        return "NCES " + current.getName() + "\nModules: " + modules.size()
                + "\nPlaces: " + current.getAllNCESPlaces().size()
                + "\nTransitions: " + current.getALLNCESTransitions().size();
    }

    private void print() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new Printable() {
            public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
                // Everything goes on one page; nothing is scaled, so a drawing larger than the
                // printable area is cut off.
                if (page > 0) {
                    return NO_SUCH_PAGE;
                }
                ((Graphics2D) g).translate(pf.getImageableX(), pf.getImageableY());
                // The origin was moved into the printable area first, so the drawing starts inside
                // the page margins.
                view.draw(g);
                return PAGE_EXISTS;
            }
        });
        // Nothing is printed when the dialog is cancelled.
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException e) {
                messageToUser("Printing failed: " + e.getMessage());
            }
        }
    }

    public static void main(String[] args) {
        // main does not go through getInstance, but the constructor still sets instance.
        MovidaGen mg = new MovidaGen();
        mg.setVisible(true);
        mg.messageToUser("MOVIDA started.");
    }
}
