/*
 * Reads a composite module's XML again, after its child modules and interface pins already exist
 * in the NCES, and turns each Connection element into an event arc or a condition arc.
 * startElement takes the FB element's x and y as the module position. It then uses the
 * EventConnections and DataConnections tags to decide which kind of Connection follows. A Source
 * or Destination names either a pin of this NCES or, as "child.pin", a pin of a child module. Both
 * ends are looked up and given owners, and the resulting arc is linked to both pins and registered
 * on the NCES, which is changed in place and returned by getNCES.
 */
package fi.dalviria.pe.movida.nces;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the FB element and thereafter all the EventConnections and
 * DataConnections elements, i.e. all the modules' connections.
 *
 */
class ModulesConnectionsParser extends DefaultHandler {

	/**
	 * The model in which pins and child modules are looked up and to which arcs are added; either
	 * made fresh from a name or supplied already holding modules and pins.
	 */
	private NCES nces;
	private EventInput eventInput;
	private EventOutput eventOutput;
	private ConditionInput conditionInput;
	private ConditionOutput conditionOutput;
    /**
     * Last event arc built, reset to null for each event Connection; ca does the same for data
     * Connections.
     */
    private EventArc ea;
	private ConditionArc ca;
	private boolean eventOutputsStart = false;
	private boolean conditionOutputsStart = false;
	/**
	 * Which section the parser is in; each section tag sets one flag and clears the other, so a
	 * Connection goes to at most one of the two branches below.
	 */
	private boolean eventConnectionsStart = false;
	private boolean dataConnectionsStart = false;

	public ModulesConnectionsParser(String name) {
		nces = new NCES(false, name);
	}
	
	public ModulesConnectionsParser(NCES nces) {
		this.nces = nces;
	}

    @Override
    public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) {
    
    // Function block
    if (qName.equalsIgnoreCase("FB")) {
       // Coordinates may be fractional: they are read as floats and truncated, so x="120.7" gives
       // 120. Both attributes must be present and numeric.
       String x = attrs.getValue("x");
       String y = attrs.getValue("y");
       Float dx = new Float(x);
       Float dy = new Float(y);
       nces.setXY(dx.intValue(), dy.intValue());       
    }
    
    if (qName.equalsIgnoreCase("EventConnections")) {
    	eventConnectionsStart = true;
	    dataConnectionsStart = false;
    }
    
    // Matched case-sensitively, unlike the other tags. The else-if below chains to this test, so
    // the DataConnections element itself is never handled as a Connection.
    if (qName.equals("DataConnections")) {
    	dataConnectionsStart = true;
	    eventConnectionsStart = false;
    }
    
    else if (qName.equalsIgnoreCase("Connection") & eventConnectionsStart & !dataConnectionsStart) {
		// Fresh pins act as placeholders for ends that are never found; the label checks before
		// the arc is built tell them apart from real pins.
		EventInput ei1 = new EventInput();
		EventInput ei2 = new EventInput();
		EventOutput eo1 = new EventOutput();
		EventOutput eo2 = new EventOutput();
		
		String sourceName = attrs.getValue("Source");
		String destinationName = attrs.getValue("Destination");
		
		// A plain name refers to this NCES's own interface, tried as an event input first and as
		// an output second. A name starting with a dot matches neither this test nor the next, so
		// that end stays a placeholder.
		if (attrs.getValue("Source").indexOf(".") < 0) {
			if(nces.getEventInput(sourceName) != null) {
				ei1 = nces.getEventInput(sourceName);
				ei1.setOwner(nces);					
			} else if (nces.getEventOutput(sourceName) != null) {
				eo1 = nces.getEventOutput(sourceName);
				eo1.setOwner(nces);					
			}
		}
		// A name like "Valve.open" splits at the first dot into the child module "Valve" and the
		// pin label "open", compared ignoring case. Outputs and then inputs are scanned, and a
		// later match replaces an earlier one. If an output and an input share the label, both are
		// set, and the input is tried first when the arc is built.
		if (attrs.getValue("Source").indexOf(".") > 0) {
			String nces_elem = attrs.getValue("Source").substring(0, attrs.getValue("Source").indexOf("."));
			String element = attrs.getValue("Source").substring(attrs.getValue("Source").indexOf(".") + 1, attrs.getValue("Source").length());
			nces.getNCESModules();
			NCES module = nces.getNCESModule(nces_elem);
			
			for (EventOutput gop: module.getEventOutputs()) {
				if (gop.getLabel().equalsIgnoreCase(element)) {
					eo1 = gop;
					eo1.setOwner(nces.getNCESModule(nces_elem));
				}
			}
			
			for (EventInput gip: module.getEventInputs()) {
				if (gip.getLabel().equalsIgnoreCase(element)) {
					ei1 = gip;
					ei1.setOwner(nces.getNCESModule(nces_elem));
				}
			}
		}
		
		// Destinations are resolved the same way, except that a plain name tries this NCES's
		// outputs before its inputs.
		if (attrs.getValue("Destination").indexOf(".") < 0) {
			if(nces.getEventOutput(destinationName) != null) {
				eo2 = nces.getEventOutput(destinationName);
				eo2.setOwner(nces);
			} else if (nces.getEventInput(destinationName) != null) {
				ei2 = nces.getEventInput(destinationName);
				ei2.setOwner(nces);
			}
		}
		if (attrs.getValue("Destination").indexOf(".") > 0) {
			String nces_elem = attrs.getValue("Destination").substring(0, attrs.getValue("Destination").indexOf("."));
			String element = attrs.getValue("Destination").substring(attrs.getValue("Destination").indexOf(".") + 1, attrs.getValue("Destination").length());
			nces.getNCESModules();
			NCES module = nces.getNCESModule(nces_elem);

			for (EventOutput gop: module.getEventOutputs()) {
				if (gop.getLabel().equalsIgnoreCase(element)) {
					eo2 = gop;
					eo2.setOwner(nces.getNCESModule(nces_elem));
				}
			}
			
			for (EventInput gip: module.getEventInputs()) {
				if (gip.getLabel().equalsIgnoreCase(element)) {
					ei2 = gip;
					ei2.setOwner(nces.getNCESModule(nces_elem));
				}
			}
		}

		// Exactly one arc is built from the first non-empty source and destination. If either end
		// is unresolved, no arc is built and none is added below.
		ea = null;
		if (!ei1.getLabel().equalsIgnoreCase("")) {
			if (!ei2.getLabel().equalsIgnoreCase("")) {
				ea = new EventArc(ei1, ei2);
                ei1.addOutgoingArc(ea);
				ei2.addIncomingArc(ea);
			} else if (!eo2.getLabel().equalsIgnoreCase("")){
				ea = new EventArc(ei1, eo2);
                ei1.addOutgoingArc(ea);
				eo2.addIncomingArc(ea);
			}
		} else if (!eo1.getLabel().equalsIgnoreCase("")) {
			if (!ei2.getLabel().equalsIgnoreCase("")) {
				ea = new EventArc(eo1, ei2);
                eo1.addOutgoingArc(ea);
				ei2.addIncomingArc(ea);
			} else if (!eo2.getLabel().equalsIgnoreCase("")) {
				ea = new EventArc(eo1, eo2);
                eo1.addOutgoingArc(ea);
				eo2.addIncomingArc(ea);
			}
		}
		if (ea != null) nces.addModulesEventArc(ea);
    }
    

    else if (qName.equalsIgnoreCase("Connection") & !eventConnectionsStart & dataConnectionsStart) {
		ConditionInput ci1;
		ConditionInput ci2;
		ConditionOutput co1;
		ConditionOutput co2;

		ci1 = new ConditionInput();
		ci2 = new ConditionInput();
		co1 = new ConditionOutput();
		co2 = new ConditionOutput();
		
		String sourceName = attrs.getValue("Source");
		String destinationName = attrs.getValue("Destination");

		if (attrs.getValue("Source").indexOf(".") < 0) {
			if(nces.getConditionInput(sourceName) != null) {
				ci1 = nces.getConditionInput(sourceName);
				ci1.setOwner(nces);					
			} else if (nces.getConditionOutput(sourceName) != null) {
				co1 = nces.getConditionOutput(sourceName);
				co1.setOwner(nces);					
			}
		}
		// Unlike event connections, the child is found by both its name and the type reported by
		// getTypeOfChild. Owners are still set through the name-only lookup.
		if (attrs.getValue("Source").indexOf(".") > 0) {
			String nces_elem = attrs.getValue("Source").substring( 0, attrs.getValue("Source").indexOf("."));
			String type = nces.getTypeOfChild(nces_elem);
			String element = attrs.getValue("Source").substring(attrs.getValue("Source").indexOf(".") + 1, attrs.getValue("Source").length());
			nces.getNCESModules();
			NCES module = nces.getNCESModule(nces_elem, type);
			
			for (ConditionOutput gop: module.getConditionOutputs()) {
				if (gop.getLabel().equalsIgnoreCase(element)) {
					co1 = gop;
					co1.setOwner(nces.getNCESModule(nces_elem));
				}
			}
			
			for (ConditionInput gip: module.getConditionInputs()) {
				if (gip.getLabel().equalsIgnoreCase(element)) {
					ci1 = gip;
					ci1.setOwner(nces.getNCESModule(nces_elem));
				}
			}
		}
		
		// Plain destination names try condition outputs before inputs, mirroring the event case.
		if (attrs.getValue("Destination").indexOf(".") < 0) {
			if(nces.getConditionOutput(destinationName) != null) {
				co2 = nces.getConditionOutput(destinationName);
				co2.setOwner(nces);
			} else if (nces.getConditionInput(destinationName) != null) {
				ci2 = nces.getConditionInput(destinationName);
				ci2.setOwner(nces);
			}
		}
		if (attrs.getValue("Destination").indexOf(".") > 0) {
			String nces_elem = attrs.getValue("Destination").substring(0, attrs.getValue("Destination").indexOf("."));
			String type = nces.getTypeOfChild(nces_elem);
			String element = attrs.getValue("Destination").substring(attrs.getValue("Destination").indexOf(".") + 1, attrs.getValue("Destination").length());
			nces.getNCESModules();
			NCES module = nces.getNCESModule(nces_elem, type);

			for (ConditionOutput gop: module.getConditionOutputs()) {
				if (gop.getLabel().equalsIgnoreCase(element)) {
					co2 = gop;
					co2.setOwner(nces.getNCESModule( nces_elem));
				}
			}
			
			for (ConditionInput gip: module.getConditionInputs()) {
				if (gip.getLabel().equalsIgnoreCase(element)) {
					ci2 = gip;
					ci2.setOwner(nces.getNCESModule(nces_elem));
				}
			}
		}

		// If either end is unresolved, no arc is added, as with event arcs.
		ca = null;
		if (!ci1.getLabel().equalsIgnoreCase("")) {
			if (!ci2.getLabel().equalsIgnoreCase("")) {
				ca = new ConditionArc(ci1, ci2);
                ci1.addOutgoingArc(ca);
				ci2.addIncomingArc(ca);
			} else if (!co2.getLabel().equalsIgnoreCase("")) {
				ca = new ConditionArc(ci1, co2);
                ci1.addOutgoingArc(ca);
				co2.addIncomingArc(ca);
			}
		} else if (!co1.getLabel().equalsIgnoreCase("")) {
			if (!ci2.getLabel().equalsIgnoreCase("")) {
				ca = new ConditionArc(co1, ci2);
                co1.addOutgoingArc(ca);
				ci2.addIncomingArc(ca);
			} else if (!co2.getLabel().equalsIgnoreCase("")) {
				ca = new ConditionArc(co1, co2);
				co1.addOutgoingArc(ca);
				co2.addIncomingArc(ca);
			}
		}
		if (ca != null) nces.addModulesConditionArc(ca);
    }
	}
    
    /**
     * Returns the same NCES that was supplied or created, now holding the position and any arcs
     * added while parsing.
     */
    public NCES getNCES() {
    	return nces;
    }
}
