/*
 * Builds a whole NCES tree from a module file and the directory that holds the files of its module
 * types. An atomic file yields the parser's NCES directly. A composite is parsed once for its
 * child modules and interface pins, and each child is loaded recursively from its type's file. A
 * second parse of the same file, with a parser bound to the new NCES, then adds the connections
 * between them.
 */
package fi.dalviria.pe.movida.nces;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class NCESLoader {
    private NCES nces;
    public NCESLoader() {
        try {
            jbInit();
        } catch (Exception e) {
        }
    }
    public NCES load(String fullPath, String dir) {
        // The name is the path with the directory prefix and a four-character extension removed,
        // so dir "/lib/" and "/lib/Pump.xml" give "Pump"; fullPath must start with dir.
        NCES main = new NCES(false, fullPath.substring(dir.length(), fullPath.length() - 4));    
        NCESParser parser1 = new NCESParser(fullPath, dir);
        parser1.parse();
        if (!parser1.isAtomicComp()) {
            NCES parsedNCES = parser1.getNCES();
            main.setName(parsedNCES.getName());
            main.setType(parsedNCES.getType());
            // Composite modules get a fixed size of 300 by 400, atomic ones 200 by 200.
            main.setWidth(300);
            main.setHeight(400);
            List nces2 = parsedNCES.getNCESModules();
            for (Iterator it = nces2.iterator(); it.hasNext();) {
                NCES current = (NCES) it.next();
            	// A child's file is its type name plus ".xml" in dir when that file exists,
            	// otherwise its type name plus ".fbt". The loaded child is then given the instance
            	// name used in the parent.
            	String filename = dir + current.getType() + ".xml";
            	File f = new File(filename);
            	
            	if (f.exists()) {
	            	NCES sub = load(filename, dir);
	            	sub.setName(current.getName());
	            	sub.setParent(main);
	            	main.addNCESModule(sub);
            } else {
            	NCES sub = load(dir + current.getType() + ".fbt", dir);
            	sub.setName(current.getName());
            	sub.setParent(main);
            	main.addNCESModule(sub);
            }
            }
            List cnst2 = parsedNCES.getConditionInputs();
            for (Iterator it = cnst2.iterator(); it.hasNext();) {
                ConditionInput current = (ConditionInput) it.next();
                main.addConditionInput( current);
            }
            List cnsts2 = parsedNCES.getConditionOutputs();
            for (Iterator it = cnsts2.iterator(); it.hasNext();) {
                ConditionOutput current = (ConditionOutput) it.next();
                // Only the condition outputs are explicitly re-owned by main here.
                current.setOwner(main);
                main.addConditionOutput( current);
            }
            List egt2 = parsedNCES.getEventInputs();
            for (Iterator it = egt2.iterator(); it.hasNext();) {
                EventInput current = (EventInput) it.next();
                main.addEventInput( current);
            }
            List egts2 = parsedNCES.getEventOutputs();
            for (Iterator it = egts2.iterator(); it.hasNext();) {
                EventOutput current = (EventOutput) it.next();
                main.addEventOutput( current);
            }
            // Must come after the modules and pins are added, because the connection pass resolves
            // every Source and Destination against main.
            NCESParser parser2 = new NCESParser(fullPath, dir, main);
            parser2.setNCESModulesInCompositeModuleParsing_DONE(true);
            parser2.parse(); 
            List eventArcs = parser2.getNCES().getModulesEventArcs();
            for (Iterator it = eventArcs.iterator(); it.hasNext();) {
                EventArc current = (EventArc) it.next();
                main.addModulesEventArc(current);
            }
            List conditionArcs = parser2.getNCES().getModulesConditionArcs();
            for (Iterator it = conditionArcs.iterator(); it.hasNext();) {
                ConditionArc current = (ConditionArc) it.next();
                main.addModulesConditionArc(current);
            }            
        } else {
            main = parser1.getNCES();
            main.setWidth(200);
            main.setHeight(200);
        }
        return main;
    }
    private void jbInit() throws Exception {
    }
}
