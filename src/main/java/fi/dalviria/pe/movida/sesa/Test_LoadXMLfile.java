package fi.dalviria.pe.movida.sesa;

import fi.dalviria.pe.movida.nces.NCES;

import java.awt.FileDialog;
import java.awt.Frame;
import java.util.Iterator;

/**
 * This class is for testing loading a file with the RGParser class
 */
public class Test_LoadXMLfile
{
    //The nces to be used
    private NCES nces;
    //String from which the file path is obtained
    private String fileToLoad = new String();

    /** Creates a new instance of Test_LoadXMLfile */
    public Test_LoadXMLfile()
    {
        try
        {
            // Create a dummy Frame so we can use a FileDialog
            Frame frame = new Frame();
            FileDialog fd = new FileDialog(frame,
                    "Select initial marking file to load...", FileDialog.LOAD);
            fd.setVisible(true);

            // getDirectory and getFile return null when the dialog is cancelled, and the catch
            // below then handles the resulting exception.
            String directory = fd.getDirectory().intern();
            String markingFileName = fd.getFile().toString();
            String inputFilePath = directory + markingFileName;

            RGParser sesaParser = new RGParser();
            // The parsed state space is not used after this; the call only checks that the file
            // loads.
            sesaParser.parseARCFile(inputFilePath, directory);

            // Done with the FileDialog.
            fd.dispose();
            frame.dispose();
        }
        catch(Exception e)
        {
            System.out.print(e.getMessage());
        }
    }

    public static void main(String[] args)
    {
        Test_LoadXMLfile tlf = new Test_LoadXMLfile();
    }

    /**
     * Prints the modules depth-first, and prints the connection counts only for modules that have
     * any arcs.
     */
    public void printResults(NCES nces)
    {
        System.out.println(nces.getName() + ": " + nces.getType());

        if (nces.hasInternalModules())
        {
            int i = 1;
            System.out.println("modules:" + nces.getNCESModules().size());
            for (Iterator it = nces.getNCESModules().iterator(); it.hasNext(); )
            {
                NCES module = (NCES)it.next();
                System.out.println("Module number: " + i + " --->" + module.getName());
                i++;
                printResults(module);
                System.out.println("::::::::::::::::::::::::::::::::::::::");
            }
        }

        // The non-short-circuit | evaluates both counts, which gives the same result as || here.
        if(nces.getModulesEventArcs().size() > 0 | nces.getModulesConditionArcs().size() > 0)
        {
            System.out.println("Event connections:" + nces.getModulesEventArcs().size());
            System.out.println("Data connections:" + nces.getModulesConditionArcs().size());
            System.out.println("____________________________________________________");
        }

    }
}
