/*
 * Keeps the location of an external SESA executable in static fields, reads it from and writes it
 * to a small XML config file, and launches it on a background thread through a wrapper executable.
 * loadPath reads the "executable" attribute of the first SESA element; savePath rewrites the whole
 * file in that same layout. getConfigDlg builds a modal dialog for choosing a new path. The paths
 * are static, so every instance and the dialog share them, and run uses whatever values are set
 * when it executes.
 */
package fi.dalviria.pe.movida.sesa;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JDialog;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SESAProcessor implements Runnable {

    /**
     * Created lazily by start and cleared at the end of run, so a later start makes a fresh
     * Thread.
     */
    private Thread thread;
    private static String path = "./sesa/sesa.exe";
    private static String sesaWrapperPath = "./sesa/invoker.exe";
    private static String configFile = "./config.cfg";
    private Process process;
    private static String pathTmp;
    
    /**
     * Each stage prints its failure and returns, leaving path unchanged. A missing file fails at
     * parse. A file without a SESA element makes item(0) return null, and the resulting exception
     * is caught by the last handler.
     */
    public static void loadPath() {
        File inFile = new File(configFile);
        
        DocumentBuilderFactory factory = null;
        DocumentBuilder builder = null;
        Document document = null;
        
        try {
            factory = DocumentBuilderFactory.newInstance();
        } catch (Exception e) {
            print("SESA Processor : Exception obtaining DBF instance: " + e.getMessage());
            return;
        }
        
        // The config file needs no DTD, so external entities are refused
        try {
            // A parser that lacks this feature throws here, and entity-reference expansion is
            // turned off instead.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            factory.setExpandEntityReferences(false);
        }
        
        try {
            builder = factory.newDocumentBuilder();
        } catch (Exception e) {
            print("SESA Processor : Exception creating DB: " + e.getMessage());
            return;
        }
        
        // Parse xml file into document
        try {
            document = builder.parse(configFile);
        } catch (Exception e) {
            print("SESA Processor : Exception creating document: " + e.getMessage());
            return;
        }
        NodeList processNode = document.getDocumentElement().getElementsByTagName("SESA");
        try {
            path = processNode.item(0).getAttributes().getNamedItem("executable").getNodeValue();
        } catch (Exception e) {
            print("Exception parsing SESA path info: " + e.getMessage());
        }
    }
    
    /**
     * Rewrites the file from scratch with a root element carrying the current date and one SESA
     * element, the layout loadPath reads back. Failures are only printed.
     */
    public static void savePath() {
        try  {
            File outFile = new File(configFile);
            FileOutputStream fos = new FileOutputStream(outFile);
            fos.write(("<MNGConfig lastModified=\"" + new java.util.Date() + "\">\r\n").getBytes());
            fos.write(("\t<SESA executable=\"" + path + "\" />\r\n").getBytes());
            fos.write("</MNGConfig>\r\n".getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            print("Unable to save config file: " + e.getMessage());
        }
    }
    
    public void start() {
        if (thread == null) {
            thread = new Thread(this);
        }
        thread.start();
    }
    
    /**
     * With the default path and working directory /w, the command is the wrapper,
     * "/w/./sesa/sesa.exe" and "/w/./sesa", because getAbsoluteFile does not normalise. exec
     * returns without waiting for the process.
     */
    public void run() {
        try {
            // The wrapper gets the executable and its working directory
            String[] cmdArray = {
        		sesaWrapperPath,
        		new File(path).getAbsoluteFile().toString(),
        		new File(path).getAbsoluteFile().getParent()
        		};
        	Runtime.getRuntime().exec( cmdArray );
			
        } catch (Exception e) {
            print("Exception starting sesa: " + e);
        }
        thread = null;
    }
    
    /**
     * Changes the static path for every instance and saves it at once.
     */
    public void changePath(String path) {
        SESAProcessor.path = path;
        savePath();
    }
    
    private static void print(String output) {
        System.out.println(output);
    }
    
    /**
     * Does not call loadPath, so it runs with the default paths.
     */
    public static void main(String[] args) {
        SESAProcessor sp = new SESAProcessor();
        sp.start();
    }
    
    /**
     * The dialog edits the text field, which Browse fills. Only Apply copies it into path and saves
     * it; Cancel leaves path as it was.
     */
    public static JDialog getConfigDlg(Frame frame) {
        // Loading first makes the text field show the saved path rather than the default.
        loadPath();
        final Frame frm = frame;
        pathTmp = path;
        // Modal, so showing it blocks the caller until Apply or Cancel hides it; this method only
        // builds it.
        final javax.swing.JDialog dlg = new javax.swing.JDialog(frame, "Point out \"sesa.exe\" location", true);
        final javax.swing.JTextField tfSesa = new javax.swing.JTextField(path, 30);
        final javax.swing.JButton btnBrowse = new javax.swing.JButton("...");
        final javax.swing.JButton btnApply = new javax.swing.JButton("Apply");
        final javax.swing.JButton btnCancel = new javax.swing.JButton("Cancel");
        final javax.swing.JPanel plEditor = new javax.swing.JPanel();
        final javax.swing.JPanel plButtons = new javax.swing.JPanel();
        
        plEditor.add(tfSesa);
        plEditor.add(btnBrowse);
        
        plButtons.add(btnApply);
        plButtons.add(btnCancel);
        
        dlg.getContentPane().setLayout(new java.awt.BorderLayout());
        dlg.getContentPane().add("North", plEditor);
        dlg.getContentPane().add("South", plButtons);
        
        dlg.setSize(400, 110);
        
        btnBrowse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ev) {
                FileDialog fileDlg = new FileDialog(frm, "Specify SESA executable location.", FileDialog.LOAD);
                fileDlg.show();
                String fileName = fileDlg.getFile();
                String directoryName = fileDlg.getDirectory();
                // getFile returns null when the user closes the chooser, and the text field then
                // keeps its value.
                if (fileName == null) {
                    return;
                }
                pathTmp = directoryName + fileName;
                tfSesa.setText(pathTmp);
            }
        });
        
        btnApply.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ev) {
                path = tfSesa.getText();
		sesaWrapperPath = path;
                savePath();
                dlg.hide();
            };
        });
        
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ev) {
                dlg.hide();
            }
        });
        
        return dlg;
    }
}
