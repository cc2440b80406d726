/*
 * Builds an NCES model from IEC 61499 function-block type XML as a SAX handler, reacting only to
 * start tags. The FBType tag names the model, each FB tag adds a child NCES module at its given
 * position, and Event and VarDeclaration tags add event or condition interface elements. Two flags
 * switch those tags from inputs to outputs once the EventOutputs or OutputVars section opens. They
 * are never reset, so all input declarations must precede the outputs and each document needs a
 * new parser. getNCES returns the model once parsing has finished.
 */
package fi.dalviria.pe.movida.nces;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A class for creating an NCES object from IEC61499 FBType xml mark-up.
 * Child FB elements are converted to NCES modules.
 */
class CompositeModuleParser extends DefaultHandler {

  /**
   * Model being filled; created in the constructor and renamed by the FBType tag.
   */
  private NCES nces;
  private EventArc ea;

  /**
   * Set to true at the EventOutputs tag and never cleared, so every later Event becomes an output.
   */
  private boolean eventOutputsStart = false;
  /**
   * Same rule for OutputVars: every later VarDeclaration becomes a condition output.
   */
  private boolean conditionOutputsStart = false;
  private boolean eventConnectionsStart = false;
  private boolean interfaceListStart = false;

  /**
   * The name is provisional when the document has an FBType tag, which overrides it.
   */
  public CompositeModuleParser(String name) {
    nces = new NCES(false, name);
  }

  /**
   * Tag names are compared case-insensitively; unlisted tags are ignored, as are end tags, since
   * endElement keeps DefaultHandler's empty behaviour.
   */
  public void startElement(String uri, String localName,
      String qName,
      Attributes attributes) {
    if (qName.equalsIgnoreCase("FBType")) {
      nces.setName(attributes.getValue("Name"));
    }
    else if (qName.equalsIgnoreCase("FB")) {
      String fb_name = "";
      String fb_type = "";
      Integer n_x = 0;
      Integer n_y = 0;

      fb_name = attributes.getValue("Name");
      fb_type = attributes.getValue("Type");

      // coordinates may be given with a fractional part, which is dropped
      if (attributes.getValue("x").indexOf(".") != -1) {
	// Example: x = "120.75" and y = "40.5" give (120, 40); y is split on its dot whenever x has
	// one.
	n_x = new Integer(attributes.getValue("x").substring(0, attributes.getValue("x").indexOf(".")));
	n_y = new Integer(attributes.getValue("y").split("\\.")[0]);
      }
      else {
        n_x = new Integer(attributes.getValue("x"));
	n_y = new Integer(attributes.getValue("y"));
      }

      // Each function block becomes its own NCES created with the FB's Type, then renamed to the
      // instance Name and parented to the model.
      NCES module = new NCES(false, attributes.getValue("Type"));
      module.setName(fb_name);
      module.setParent(nces);
      module.setXY(n_x, n_y);

      nces.addNCESModule(module);
    }
    else if (qName.equalsIgnoreCase("EventOutputs")) {
      eventOutputsStart = true;
    }
    else if (qName.equalsIgnoreCase("Event") & !eventOutputsStart) {
      String data_name = "";
      Integer n_num = 0;
      Integer n_x = 0;
      Integer n_y = 0;
      Integer loc_num = 0;
      String comment = "";

      data_name = attributes.getValue("Name");

      // create input place
      EventInput ep = new EventInput();
      ep.setLabel(data_name);

      // Num becomes the element's number only when the attribute is present.
      if (attributes.getValue("Num") != null) {
        String ni = new String("ei" + attributes.getValue("Num"));
	n_num = new Integer(attributes.getValue("Num"));
	ep.setNumber(n_num);
      }

      // Position is set only when both X and Y are present; these use upper-case names, unlike the
      // lower-case x and y of FB tags.
      if (attributes.getValue("X") != null && attributes.getValue("Y") != null) {
        n_x = new Integer(attributes.getValue("X"));
        n_y = new Integer(attributes.getValue("Y"));
        ep.setXY(n_x, n_y);
      }

      if (attributes.getValue("LocNum") != null) {
        loc_num = new Integer(attributes.getValue("LocNum"));
      }

      if (attributes.getValue("Comment") != null) {
        comment = attributes.getValue("Comment");
      }

      nces.addEventInput(ep);
    }
    else if (qName.equalsIgnoreCase("Event") & eventOutputsStart) {
      String data_name = "";
      Integer n_num = 0;
      Integer n_x = 0;
      Integer n_y = 0;
      Integer loc_num = 0;
      String comment = "";

      data_name = attributes.getValue("Name");

      // create output transition
      EventOutput eo = new EventOutput();
      eo.setLabel(data_name);

      if (attributes.getValue("Num") != null) {
        String ni = new String("eo" + attributes.getValue("Num"));
	n_num = new Integer(attributes.getValue("Num"));
	eo.setNumber(n_num);
      }

      if (attributes.getValue("X") != null && attributes.getValue("Y") != null) {
        n_x = new Integer(attributes.getValue("X"));
        n_y = new Integer(attributes.getValue("Y"));
        eo.setXY(n_x, n_y);
      }

      if (attributes.getValue("LocNum") != null) {
        loc_num = new Integer(attributes.getValue("LocNum"));
      }

      if (attributes.getValue("Comment") != null) {
        comment = attributes.getValue("Comment");
      }

      nces.addEventOutput(eo);
    }
    else if (qName.equalsIgnoreCase("OutputVars")) {
      conditionOutputsStart = true;
    }
    else if (qName.equalsIgnoreCase("VarDeclaration") & !conditionOutputsStart) {
      String data_name = "";
      Integer n_num = 0;
      Integer n_x = 0;
      Integer n_y = 0;
      Integer loc_num = 0;
      String comment = "";

      data_name = attributes.getValue("Name");

      // create input condition
      ConditionInput cp = new ConditionInput();
      cp.setLabel(data_name);

      if (attributes.getValue("Num") != null) {
        String ni = new String("ci" + attributes.getValue("Num"));
	n_num = new Integer(attributes.getValue("Num"));
	cp.setNumber(n_num);
      }

      if (attributes.getValue("X") != null && attributes.getValue("Y") != null) {
        n_x = new Integer(attributes.getValue("X"));
        n_y = new Integer(attributes.getValue("Y"));
        cp.setXY(n_x, n_y);
      }

      if (attributes.getValue("LocNum") != null) {
        loc_num = new Integer(attributes.getValue("LocNum"));
      }

      if (attributes.getValue("Comment") != null) {
        comment = attributes.getValue("Comment");
      }

      nces.addConditionInput(cp);
    }
    else if (qName.equalsIgnoreCase("VarDeclaration") & conditionOutputsStart) {
      String data_name = "";
      Integer n_num = 0;
      Integer n_x = 0;
      Integer n_y = 0;
      Integer loc_num = 0;
      String comment = "";

      data_name = attributes.getValue("Name");

      // create output condition
      ConditionOutput co = new ConditionOutput();
      co.setLabel(data_name);

      if (attributes.getValue("Num") != null) {
        String ni = new String("co" + attributes.getValue("Num"));
	n_num = new Integer(attributes.getValue("Num"));
	co.setNumber(n_num);
      }

      if (attributes.getValue("X") != null && attributes.getValue("Y") != null) {
        n_x = new Integer(attributes.getValue("X"));
        n_y = new Integer(attributes.getValue("Y"));
        co.setXY(n_x, n_y);
      }

      if (attributes.getValue("LocNum") != null) {
        loc_num = new Integer(attributes.getValue("LocNum"));
      }

      if (attributes.getValue("Comment") != null) {
        comment = attributes.getValue("Comment");
      }

      nces.addConditionOutput(co);
    }
  }

  /**
   * Meaningful only after the parser has consumed the document; before that it holds the model as
   * built so far.
   */
  public NCES getNCES() {
    return nces;
  }
}
