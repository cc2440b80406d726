package fi.dalviria.pe.movida.nces;

import java.awt.Point;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The class parses textual records of an NCES module (in XML format) and forms
 * an NCES module.
 */
class ModuleParser extends DefaultHandler {

  /**
   * NCES module corresponding to the parsed text.
   */
  private NCES nces;

  /**
   * Current Place corresponding to some place record in the context-free text.
   */
  private Place place;

  /**
   * Current Transition corresponding to some transition record in the
   * context-free text.
   */
  private Transition transition;

  /**
   * Current FlowArc corresponding to some arc record in the context-free text.
   */
  private FlowArc flowarc;

  /**
   * The event input of the current NCES.
   */
  private EventInput eventInput;

  /**
   * The event output of the current NCES.
   */
  private EventOutput eventOutput;

  /**
   * The condition input of the current NCES.
   */
  private ConditionInput conditionInput;

  /**
   * The condition output of the current NCES.
   */
  private ConditionOutput conditionOutput;

  /**
   * The condition arc of the current NCES.
   */
  private ConditionArc conditionArc;

  /**
   * The event arc of the current NCES.
   */
  private EventArc eventArc;

  /**
   * Flag indicating the end of parsing the input variables (conditions) of a module record.
   */
  private boolean inputVarsParsingEnded = false;

  /**
   * Flag indicating the end of parsing the input events of a module record.
   */
  private boolean inputEventsParsingEnded = false;

  /**
   * Flag showing whether the current arc record is the first one.
   * 
   * TODO: Do we really need this flag?
   */
  private boolean firstARCTag = true;

  /**
   * A flag describing whether there exist two or more places with the same
   * names.
   * 
   * TODO: Do we really need this flag?
   */
  private boolean placesWithSameName = false;

  /**
   * Constructor
   * 
   * @param type type of the module.
   */
  public ModuleParser(String type) {
    // The type is passed to the constructor and also set again explicitly.
    nces = new NCES(false, type);
    nces.setType(type);
  }

  /**
   * Constructor
   * 
   * @param module the module to fill.
   */
  public ModuleParser(NCES module) {
    // Elements parsed are added to the given module, in addition to whatever it already holds.
    nces = module;
  }

  /**
   * Handles a SAX2 start element event. The parser handles the tags for
   * places, transitions, events, variables and the different kinds of arcs.
   * 
   * @param uri namespace URI; not used.
   * @param localName local name; not used.
   * @param qName qualified name: name of an element corresponding to a construction in a module.
   * @param attributes attributes of an element. For instance, the attributes for
   *          elements having "trans" tags. A set of attributes are: "x". "y", etc.
   */
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) {

    /************************************************************************
     * A new PLACE tag occurs.
     ************************************************************************/
    if (qName.equalsIgnoreCase("place")) {
      // A place has coordinates, a diameter, numbers, a name, a marking,
      // a clock, a capacity and a comment.
      int xc = new Integer(attributes.getValue("X")).intValue(),
          yc = new Integer(attributes.getValue("Y")).intValue(),
          diameter = new Integer(attributes.getValue("Diameter")).intValue(),
          number = new Integer(attributes.getValue("Num")).intValue(),
          locNum = new Integer(attributes.getValue("LocNum")).intValue();
      String name = attributes.getValue("Name");
      boolean marked = false;
      // The place counts as marked only for a Mark of exactly "1"; the token count below is set
      // from Mark as an integer, so Mark must be present and numeric or parsing stops.
      if (((attributes.getValue("Mark")).equalsIgnoreCase("1"))) {
        marked = true;
      }
      int clock = new Integer(attributes.getValue("Clock")).intValue();
      int capacity = new Integer(attributes.getValue("Capacity")).intValue();
      String comment = attributes.getValue("Comment");
      place = new Place(name, marked, comment);
      place.setXY(xc, yc);
      place.setNumber(number);
      place.setToken(new Integer(attributes.getValue("Mark")).intValue());
      place.setCapacity(capacity);
      place.setDiameter(diameter);
      place.setLocNum(locNum);
      place.setClock(clock);
      //Add this place to the net
      nces.addPlace(place);
    }
    /***********************************************************************
     * A new TRANSITION tag occurs.
     ************************************************************************/
    else if (qName.equalsIgnoreCase("trans")) {
      // A transition has width, height, input and output places with
      // corresponding flowarcs having given weights, input and output events
      // or/and other input or output conditions and a name of course.
      int xc, yc, width, height;
      // Transition attributes X, Y, Width, Height, Num and LocNum are required integers. Num,
      // LocNum, Type and TransInscription are read but not stored.
      xc = new Integer(attributes.getValue("X")).intValue();
      yc = new Integer(attributes.getValue("Y")).intValue();
      width = new Integer(attributes.getValue("Width")).intValue();
      height = new Integer(attributes.getValue("Height")).intValue();
      int tnum = new Integer(attributes.getValue("Num")).intValue();
      int locnum = new Integer(attributes.getValue("LocNum")).intValue();
      String name = attributes.getValue("Name");
      String type = attributes.getValue("Type");
      String comment = attributes.getValue("Comment");
      String inscription = attributes.getValue("TransInscription");
      String switchMode = attributes.getValue("SwitchMode");
      transition = new Transition(name);
      transition.setComment(comment);
      transition.setHeight(height);
      transition.setWidth(width);
      transition.setXY(xc, yc);
      transition.setSwitchMode(switchMode);
      // Transitions must appear before any arc that refers to them, since arcs only search nodes
      // already added.
      nces.addTransition(transition);

    }
    // End of event input variables
    else if (qName.equalsIgnoreCase("EventOutputs")) {
      inputEventsParsingEnded = true;

    }

    // Parse the particular input Input<Num>
    else if (qName.equalsIgnoreCase("Event") & ( !inputEventsParsingEnded)) {

      eventInput = new EventInput();
      String name = attributes.getValue("Name");
      eventInput.setLabel(name);

      // Coordinates are set only when both X and Y are present; otherwise the event keeps its
      // default position.
      if (attributes.getValue("X") != null && attributes.getValue("Y") != null) {
        int xc = new Integer(attributes.getValue("X")).intValue();
        int yc = new Integer(attributes.getValue("Y")).intValue();
        eventInput.setXY(xc, yc);
      }

      if (attributes.getValue("Num") != null) {
        int num = new Integer(attributes.getValue("Num")).intValue();
        eventInput.setNumber(num);
      }

      // LocNum and Comment are read but not stored on the event.
      if (attributes.getValue("LocNum") != null) {
        int locNum = new Integer(attributes.getValue("LocNum")).intValue();
      }

      if (attributes.getValue("Comment") != null) {
        String comment = attributes.getValue("Comment");
      }
      nces.addEventInput(eventInput);

    }
    // Parse the particular output Output<Num>
    else if (qName.equalsIgnoreCase("Event") & inputEventsParsingEnded){

      eventOutput = new EventOutput();
      String name = attributes.getValue("Name");
      eventOutput.setLabel(name);

      if (attributes.getValue("X") != null && attributes.getValue("Y") != null) {
        int xc = new Integer(attributes.getValue("X")).intValue();
        int yc = new Integer(attributes.getValue("Y")).intValue();
        eventOutput.setXY(xc, yc);
      }

      if (attributes.getValue("Num") != null) {
        int num = new Integer(attributes.getValue("Num")).intValue();
        eventOutput.setNumber(num);
      }

      if (attributes.getValue("LocNum") != null) {
        int locNum = new Integer(attributes.getValue("LocNum")).intValue();
      }

      if (attributes.getValue("Comment") != null) {
        String comment = attributes.getValue("Comment");
      }
      nces.addEventOutput(eventOutput);

    }
    // End of conditions
    else if (qName.equalsIgnoreCase("OutputVars")) {
       inputVarsParsingEnded = true;
    }
    //Parse the particular output OutputVar<Num>
    else if (qName.equalsIgnoreCase("VarDeclaration") & inputVarsParsingEnded) {
      conditionOutput = new ConditionOutput();
      String name = attributes.getValue("Name");
      conditionOutput.setLabel(name);

      if (attributes.getValue("X") != null && attributes.getValue("Y") != null) {
        int xc = new Integer(attributes.getValue("X")).intValue();
        int yc = new Integer(attributes.getValue("Y")).intValue();
        conditionOutput.setXY(xc, yc);
      }

      if (attributes.getValue("Num") != null) {
        int num = new Integer(attributes.getValue("Num")).intValue();
        conditionOutput.setNumber(num);
      }

      if (attributes.getValue("LocNum") != null) {
        int locNum = new Integer(attributes.getValue("LocNum")).intValue();
      }

      if (attributes.getValue("Comment") != null) {
        String comment = attributes.getValue("Comment");
      }
      // Only condition outputs are given the module as owner.
      conditionOutput.setOwner(nces);
      nces.addConditionOutput(conditionOutput);

    }
    //Parse the particular input InputVar<Num>
    else if (qName.equalsIgnoreCase("VarDeclaration") & !inputVarsParsingEnded){
      conditionInput = new ConditionInput();
      String name = attributes.getValue("Name");
      conditionInput.setLabel(name);

      if (attributes.getValue("X") != null && attributes.getValue("Y") != null) {
        int xc = new Integer(attributes.getValue("X")).intValue();
        int yc = new Integer(attributes.getValue("Y")).intValue();
        conditionInput.setXY(xc, yc);
      }

      if (attributes.getValue("Num") != null) {
        int num = new Integer(attributes.getValue("Num")).intValue();
        conditionInput.setNumber(num);
      }

      if (attributes.getValue("LocNum") != null) {
        int locNum = new Integer(attributes.getValue("LocNum")).intValue();
      }

      if (attributes.getValue("Comment") != null) {
        String comment = attributes.getValue("Comment");
      }
      nces.addConditionInput(conditionInput);

    }
    /***********************************************************************
     * A new ARC tag occurs.
     ***********************************************************************/
    else if (qName.equalsIgnoreCase("arc")){
      String arcWeight = attributes.getValue("ArcWeight");
      String point1 = attributes.getValue("StartPoint");
      String point2 = attributes.getValue("EndPoint");
      String timeValue = attributes.getValue("TimeValue");
      
      // A missing TimeValue, ArcWeight or end point surfaces here as a NullPointerException; it is
      // printed and the arc is dropped, while parsing continues. A non-numeric value is not caught
      // and ends the parse.
      try {
    	  
        Iterator placeIterator;
        Place place, startPlace = new Place(), endPlace = new Place();
        Transition transition, startTransition = new Transition(), endTransition =
                                 new Transition();
        placeIterator = nces.getPlaces().iterator();
        while (placeIterator.hasNext()) {
          place = (Place) placeIterator.next();
          //Force the program to go through all places.
          if (place.getCodeName().equals(attributes.getValue("StartPoint")) || place.getLabel()
                                                                                     .equals(
                    attributes.getValue("StartPoint"))) {
            startPlace = place;
          }
          // The same place may be both the start and the end point.
          if (place.getCodeName().equals(attributes.getValue("EndPoint")) || place.getLabel().equals(attributes.getValue("EndPoint"))){
            endPlace = place;
          }
        }
        
        Iterator transitionIterator;
        transitionIterator = nces.getTransitions().iterator();
        while (transitionIterator.hasNext()) {
          transition = (Transition) transitionIterator.next();
          // Transitions match their label without regard to case, but places above match code name
          // or label with case. The else means a transition matching StartPoint is never also
          // taken as the end.
          if (transition.getLabel().equalsIgnoreCase(attributes.getValue("StartPoint"))){
            startTransition = transition;
          }
          else if(transition.getLabel().equalsIgnoreCase(attributes.getValue("EndPoint"))){
            endTransition = transition;
          }
        }

        // A Place built with no arguments stands for "not found"; an empty start label means no
        // place matched StartPoint, so the arc is taken to run from a transition to a place. Every
        // other case is treated as place to transition.
        if (startPlace.getLabel().equalsIgnoreCase("")) {//Since startPlace is "" it
                                                         // must be a
                                                         // transition->place
                                                         // arc.
          flowarc = new FlowArc(startTransition, endPlace);
          ( nces.getPlace(new Integer(endPlace.getNumber()).intValue())).addIncomingArc(
                    flowarc);
          ( nces.getTransition(startTransition.getLabel())).addOutgoingArc(flowarc);
          // The arc is drawn as a straight segment between the two nodes' coordinates; no bend
          // points from the record are used.
          Point[] points = {
              new Point(startTransition.getX(), startTransition.getY()),
              new Point(endPlace.getX(), endPlace.getY())};
          flowarc.setPoints(points, points.length);
        }
        else{
          flowarc = new FlowArc(startPlace, endTransition);
          ( nces.getTransition(endTransition.getLabel())).addIncomingArc(flowarc);
          ( nces.getPlace(new Integer(startPlace.getNumber()).intValue())).addOutgoingArc(
                    flowarc);
          Point[] points = {
              new Point(startPlace.getX(), startPlace.getY()),
              new Point(endTransition.getX(), endTransition.getY())};
          flowarc.setPoints(points, points.length);
        }
        // TimeValue must be a bracketed pair such as "[2;7]": low is the text between the first
        // character and the first ';' (2), high is the rest minus the last character, trimmed (7).
        // Surrounding spaces in low make it fail to parse.
        Integer low = new Integer(timeValue.substring(1, timeValue.indexOf(";")));
        Integer high = new Integer(timeValue.substring(timeValue.indexOf(";") + 1,
                                                       timeValue.length() - 1).trim());
        flowarc.getTimeInterval().setTimeInterval(low, high);
        // ArcWeight is parsed as a float and stored as the arc capacity.
        Float capacity = new Float(arcWeight);
        flowarc.setCapacity(capacity);
        nces.addFlowArc(flowarc);
      }
      catch (NullPointerException e) {
        System.out.println("Exception in ModuleParser: " + e.getMessage());
      }
    }
    // Here we have to parse a bit differently
    else if (qName.equalsIgnoreCase("condarc")){

      // Condition arcs may join places, transitions, condition inputs and condition outputs in any
      // combination; each end is resolved by searching every kind of node.
      int i = 0;
      String arcWeight = attributes.getValue("ArcWeight");
      List places = nces.getPlaces();
      Place place, startPlace = new Place(), endPlace = new Place();
      String type = nces.getType();
        Iterator placeIterator = places.iterator();
        while (placeIterator.hasNext()) {
          place = (Place) placeIterator.next();
          // The else-if means one place cannot be both start and end of a condition arc, unlike
          // flow arcs.
          if (place.getCodeName().equalsIgnoreCase(attributes.getValue("StartPoint")) || place.getLabel().equals(attributes.getValue("StartPoint"))) {
            startPlace = place;
          }
          else if (place.getCodeName().equalsIgnoreCase(attributes.getValue("EndPoint")) || place.getLabel().equals(attributes.getValue("EndPoint"))) {
            endPlace = place;
          }
        }

      //Get all transitions in current module.
      Transition transition, startTransition=new Transition(), endTransition=new Transition();
      Iterator transitionIterator = nces.getTransitions().iterator();
      while (transitionIterator.hasNext()) {
        transition = (Transition) transitionIterator.next();
        if (transition.getLabel().equalsIgnoreCase(attributes.getValue("StartPoint"))) {
          startTransition = transition;
        }
        else if(transition.getLabel().equalsIgnoreCase(attributes.getValue("EndPoint"))) {
          endTransition = transition;
        }
      }
      //Get all condition outputs in current module.
      ConditionOutput conditionOut;
      ConditionOutput startConditionOutput=new ConditionOutput(), endConditionOutput=new ConditionOutput();
      Iterator conditionOutIterator = nces.getConditionOutputs().iterator();
      while (conditionOutIterator.hasNext()) {
        conditionOut = (ConditionOutput) conditionOutIterator.next();
        // Condition outputs are referred to as "co" plus their number, e.g. number 3 is "co3";
        // condition inputs below use "ci". Matching ignores case.
        String nameOfENO = "co"+conditionOut.getNumber();
        if (nameOfENO.equalsIgnoreCase(attributes.getValue("StartPoint"))) {
          startConditionOutput = conditionOut;
        }
        else if(nameOfENO.equalsIgnoreCase(attributes.getValue("EndPoint"))) {
          endConditionOutput = conditionOut;
        }
      }

    //Get all condition inputs in current module.
    ConditionInput conditionIn;
    ConditionInput startConditionInput=new ConditionInput(), endConditionInput=new ConditionInput();
    Iterator conditionInIterator = nces.getConditionInputs().iterator();
    while (conditionInIterator.hasNext()) {
        conditionIn = (ConditionInput) conditionInIterator.next();
        String nameOfENO = "ci"+conditionIn.getNumber();
        if (nameOfENO.equalsIgnoreCase(attributes.getValue("StartPoint"))) {
            startConditionInput = conditionIn;
        }
        else if(nameOfENO.equalsIgnoreCase(attributes.getValue("EndPoint"))) {
          endConditionInput = conditionIn;
        }
    }

    //Now, we know everything and we can make a pattern.

    //startOutput
    if( !startConditionOutput.getLabel().equalsIgnoreCase("") ) {
      if (!endConditionOutput.getLabel().equalsIgnoreCase("")) {
        conditionArc = new ConditionArc(startConditionOutput, endConditionOutput);
        startConditionOutput.addOutgoingArc(conditionArc);
        endConditionOutput.addIncomingArc(conditionArc);
      }
      else if (!endConditionInput.getLabel().equalsIgnoreCase(""))  {
        conditionArc = new ConditionArc(startConditionOutput, endConditionInput);
        startConditionOutput.addOutgoingArc(conditionArc);
        endConditionInput.addIncomingArc(conditionArc);
      }
      else if (!endTransition.getLabel().equalsIgnoreCase("")) {
        conditionArc = new ConditionArc(startConditionOutput, endTransition);
        startConditionOutput.addOutgoingArc(conditionArc);
        endTransition.addIncomingArc(conditionArc);
      }
      else if (!endPlace.getLabel().equalsIgnoreCase("")) {
        conditionArc = new ConditionArc(startConditionOutput, endPlace);
        startConditionOutput.addOutgoingArc(conditionArc);
        endPlace.addIncomingArc(conditionArc);
      }
    }
    //startInput
    else if (!startConditionInput.getLabel().equalsIgnoreCase(""))  {
      if (!endConditionOutput.getLabel().equalsIgnoreCase("")) {
        conditionArc = new ConditionArc(startConditionInput, endConditionOutput);
        startConditionInput.addOutgoingArc(conditionArc);
        endConditionOutput.addIncomingArc(conditionArc);
      }
      else if (!endConditionInput.getLabel().equalsIgnoreCase(""))  {
        conditionArc = new ConditionArc(startConditionInput, endConditionInput);
        startConditionInput.addOutgoingArc(conditionArc);
        endConditionInput.addIncomingArc(conditionArc);
      }
      else if (!endTransition.getLabel().equalsIgnoreCase("")) {
        conditionArc = new ConditionArc(startConditionInput, endTransition);
        startConditionInput.addOutgoingArc(conditionArc);
        endTransition.addIncomingArc(conditionArc);
      }
      else if (!endPlace.getLabel().equalsIgnoreCase("")) {
        conditionArc = new ConditionArc(startConditionInput, endPlace);
        startConditionInput.addOutgoingArc(conditionArc);
        endPlace.addIncomingArc(conditionArc);
      }
    }

    else if (!startTransition.getLabel().equalsIgnoreCase("")) {
      if (!endConditionOutput.getLabel().equalsIgnoreCase("")) {
        conditionArc = new ConditionArc(startTransition, endConditionOutput);
        startTransition.addOutgoingArc(conditionArc);
        endConditionOutput.addIncomingArc(conditionArc);
      }
      else if (!endConditionInput.getLabel().equalsIgnoreCase("")) {
        conditionArc = new ConditionArc(startTransition, endConditionInput);
        startTransition.addOutgoingArc(conditionArc);
        endConditionInput.addIncomingArc(conditionArc);
      }
      else if (!endTransition.getLabel().equalsIgnoreCase("")) {
        conditionArc = new ConditionArc(startTransition, endTransition);
        startTransition.addOutgoingArc(conditionArc);
        endTransition.addIncomingArc(conditionArc);
      }
      else if (!endPlace.getLabel().equalsIgnoreCase("")) {
        conditionArc = new ConditionArc(startTransition, endPlace);
        startTransition.addOutgoingArc(conditionArc);
        endPlace.addIncomingArc(conditionArc);
      }
    }

    else if (!startPlace.getLabel().equalsIgnoreCase("")) {
      if (!endConditionOutput.getLabel().equalsIgnoreCase("")) {
        conditionArc = new ConditionArc(startPlace, endConditionOutput);
        startPlace.addOutgoingArc(conditionArc);
        endConditionOutput.addIncomingArc(conditionArc);
      }
      else if (!endConditionInput.getLabel().equalsIgnoreCase("")) {
        conditionArc = new ConditionArc(startPlace, endConditionInput);
        startPlace.addOutgoingArc(conditionArc);
        endConditionInput.addIncomingArc(conditionArc);
      }
      else if (!endTransition.getLabel().equalsIgnoreCase("")) {
        conditionArc = new ConditionArc(startPlace, endTransition);
        startPlace.addOutgoingArc(conditionArc);
        endTransition.addIncomingArc(conditionArc);
      }
      else if (!endPlace.getLabel().equalsIgnoreCase("")) {
        conditionArc = new ConditionArc(startPlace, endPlace);
        startPlace.addOutgoingArc(conditionArc);
        endPlace.addIncomingArc(conditionArc);
      }
    }
      // If no start or end matched, conditionArc still holds the arc from the previous condarc
      // record, or null before the first one, and that value is added again.
      nces.addConditionArc(conditionArc);
    }
    // Here we have to parse a bit differently
    else if (qName.equalsIgnoreCase("evarc")){

        //Get all transitions in current module.
        Transition transition, startTransition=new Transition(), endTransition=new Transition();
        Iterator transitionIterator = nces.getTransitions().iterator();
        while (transitionIterator.hasNext()) {
            transition = (Transition) transitionIterator.next();
            if (transition.getLabel().equalsIgnoreCase(attributes.getValue("StartPoint"))) {
                startTransition = transition;
            }
            else if(transition.getLabel().equalsIgnoreCase(attributes.getValue("EndPoint"))) {
                endTransition = transition;
            }
        }

        //Get all event inputs in current module.
        EventInput eventIn;
        EventInput startEventInput=new EventInput(), endEventInput=new EventInput();
        Iterator eventInIterator = nces.getEventInputs().iterator();
        while (eventInIterator.hasNext()) {
            eventIn = (EventInput) eventInIterator.next();
            // Event inputs are referred to as "ei" plus their number and event outputs as "eo",
            // e.g. "ei0"; matching ignores case.
            String nameOfENO = "ei"+eventIn.getNumber();
            if (nameOfENO.equalsIgnoreCase(attributes.getValue("StartPoint"))) {
                startEventInput = eventIn;
            }
            else if(nameOfENO.equalsIgnoreCase(attributes.getValue("EndPoint"))) {
                endEventInput = eventIn;
            }
        }

        //Get all event outputs in current module.
        EventOutput eventOut;
        EventOutput startEventOutput=new EventOutput(), endEventOutput=new EventOutput();
        Iterator eventOutIterator = nces.getEventOutputs().iterator();
        while (eventOutIterator.hasNext()) {
            eventOut = (EventOutput) eventOutIterator.next();
            String nameOfENO = "eo"+eventOut.getNumber();
            if (nameOfENO.equalsIgnoreCase(attributes.getValue("StartPoint"))) {
                startEventOutput = eventOut;
            }
            else if(nameOfENO.equalsIgnoreCase(attributes.getValue("EndPoint"))) {
                endEventOutput = eventOut;
            }
        }

        //Now, we know everything and we can make a pattern.

        //startTransition

        if( !startTransition.getLabel().equalsIgnoreCase("") ) {
            if (!endTransition.getLabel().equalsIgnoreCase("")) {
                eventArc = new EventArc(startTransition, endTransition);
                startTransition.addOutgoingArc(eventArc);
                endTransition.addIncomingArc(eventArc);
            }
            else if (!endEventInput.getLabel().equalsIgnoreCase(""))  {
                eventArc = new EventArc(startTransition, endEventInput);
                startTransition.addOutgoingArc( eventArc);
                endEventInput.addIncomingArc(eventArc);
            }
            else if (!endEventOutput.getLabel().equalsIgnoreCase("")) {
                eventArc = new EventArc(startTransition, endEventOutput);
                startTransition.addOutgoingArc(eventArc);
                endEventOutput.addIncomingArc(eventArc);
            }
        }
        //startInput
        else if (!startEventInput.getLabel().equalsIgnoreCase(""))  {
            if (!endTransition.getLabel().equalsIgnoreCase("")) {
                eventArc = new EventArc(startEventInput, endTransition);
                startEventInput.addOutgoingArc(eventArc);
                endTransition.addIncomingArc(eventArc);
            }
            else if (!endEventInput.getLabel().equalsIgnoreCase(""))  {
                eventArc = new EventArc(startEventInput, endEventInput);
                startEventInput.addOutgoingArc( eventArc);
                endEventInput.addIncomingArc(eventArc);
            }
            else if (!endEventOutput.getLabel().equalsIgnoreCase("")) {
                eventArc = new EventArc(startEventInput, endEventOutput);
                startEventInput.addOutgoingArc(eventArc);
                endEventOutput.addIncomingArc(eventArc);
            }
        }

        else if (!startEventOutput.getLabel().equalsIgnoreCase("")) {
            if (!endTransition.getLabel().equalsIgnoreCase("")) {
                eventArc = new EventArc(startEventOutput, endTransition);
                startEventOutput.addOutgoingArc(eventArc);
                endTransition.addIncomingArc(eventArc);
            }
            else if (!endEventInput.getLabel().equalsIgnoreCase("")) {
                eventArc = new EventArc(startEventOutput, endEventInput);
                startEventOutput.addOutgoingArc(eventArc);
                endEventInput.addIncomingArc(eventArc);
            }
            else if (!endEventOutput.getLabel().equalsIgnoreCase(""))  {
                eventArc = new EventArc(startEventOutput, endEventOutput);
                startEventOutput.addOutgoingArc(eventArc);
                endEventOutput.addIncomingArc(eventArc);
            }
        }
        // As with condition arcs, an unmatched record adds the previous eventArc again, or null
        // before the first one.
        nces.addEventArc(eventArc);
    }
  }


  /**
   * This is an accessor method and it returns a current NCES module, i.e. NCES
   * module corresponding to some particular context-free text.
   * 
   * @return a current NCES module.
   */

  public NCES getNCES() {
    // Returns the same module the parser filled, not a copy.
    return nces;
  }

}
