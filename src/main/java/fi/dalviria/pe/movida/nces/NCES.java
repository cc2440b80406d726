/*
 * Holds one module of a nested condition/event net and draws, hit-tests, lays out, serializes and
 * copies it. The module contains places, transitions, flow, condition and event arcs, interface IO
 * elements, and nested submodules joined by their own condition and event arcs. The add methods
 * attach each element by setting its owner, collection and number. draw first calls rearrangeView,
 * which uses rearrangeBasic for a module without submodules and rearrangeComposite for one with
 * them, then paints the contents. The flags needsRearranging, coordinatesDefined and
 * interfaceOnly, together with the inner NCESFrame's stored view values, decide how much of the
 * layout is redone on each call. The static flatfileIOPlaces and ioPlaces lists are shared by
 * every instance, so callers reset them before refilling.
 */
package fi.dalviria.pe.movida.nces;

import fi.dalviria.pe.movida.Connectable;
import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.DrawableCollection;
import fi.dalviria.pe.movida.PropEditable;
import fi.dalviria.pe.movida.PropFamily;
import fi.dalviria.pe.movida.XMLRepresentation;
import fi.dalviria.pe.movida.analysis.Marking;
import fi.dalviria.pe.movida.simulator.AnimatableModel;
import fi.dalviria.pe.movida.util.Numbered;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.tree.TreeNode;

/**
 * Holds all the Nested Condition Event System -model related information and
 * methods.
 * 
 * NCES functions not only as the model holder but also as a drawable object:
 * it contains places, transitions, arcs, interface elements and nested
 * submodules, and draws them all on the given graphics.
 */
public class NCES extends NCESContainer implements TreeNode, PropEditable, Connectable, AnimatableModel, Numbered {

  /**
   * Shared by all instances and used only for info-level tracing of layout and comparison steps.
   */
  private static final Logger logger = Logger.getLogger(NCES.class.getSimpleName());

  /**
   * Horizontal gap in pixels between an input IO and the right end of its label. draw also uses it
   * as the vertical baseline offset for every IO label, outputs included.
   */
  private static final int INPUT_LABEL_BORDER = 10;

  /**
   * Horizontal gap in pixels between an output IO's right edge and the start of its label.
   */
  private static final int OUTPUT_LABEL_BORDER = 5;

  public static final int MARGIN = 10;

  public static final int NCES_PADDING = 50;

  static {
    // With the level off, every logger.info call in this class prints nothing until the level is
    // changed.
    logger.setLevel(Level.OFF);
  }

  /**
   * The element lists are created empty by most constructors. The constructor that takes a module
   * shares that module's list objects instead, so a change made through either module is seen by
   * both.
   */
  private List<Place> places;

  private List<Transition> transitions;

  private List<FlowArc> flowArcs;

  private List<ConditionArc> conditionArcs;

  private List<EventArc> eventArcs;

  private List<EventInput> eventInputs;

  private List<EventOutput> eventOutputs;

  private List<ConditionInput> conditionInputs;

  private List<ConditionOutput> conditionOutputs;

  /**
   * Direct submodules only. Deeper modules are reached by recursing through each submodule's own
   * list.
   */
  private List<NCES> ncesModules;

  /**
   * Condition arcs that join IO elements of submodules, or of this module, at this level. They are
   * kept apart from conditionArcs, which join places and transitions inside this module.
   */
  private List<ConditionArc> modulesConditionArcs;

  /**
   * Event arcs between IO elements at the submodule level, the event counterpart of
   * modulesConditionArcs.
   */
  private List<EventArc> modulesEventArcs;

  /**
   * Filled by retrieveAllTransitions and retrieveTransitionsInModule. It is cleared only when
   * retrieveAllTransitions is called with this module itself.
   */
  private Vector<Transition> allNCESTransitions = new Vector<Transition>();

  /**
   * Cache filled by retrieveAllPlaces and read lazily through getAllNCESPlaces.
   */
  private Vector<Place> allNCESPlaces = new Vector<Place>();

  /**
   * The module's own origin and size. They are kept separately from ncesFrame's rectangle, and the
   * layout code updates both.
   */
  private int x;

  private int y;

  private int width;

  private int height;

  /**
   * Tree parent for the TreeNode view. It is set by addNCESModule, rearrangeComposite and
   * addAdditionalArcs, and is not the same reference as the owner.
   */
  private TreeNode parent;

  /**
   * Can only be switched on, through setPLCOutput. createControllerModel reads it for bool_output2
   * submodules.
   */
  private boolean isPLCOutput = false;

  /**
   * setName and setType store these values with dots replaced by underscores. Direct assignments,
   * as in setProperty for the type, skip that replacement.
   */
  private String name = "module";
  private String type = "controller";

  /**
   * Raw lists. Their getters expose them typed as Place and Transition, and createSkeleton fills
   * them with the entry place and the exit transition.
   */
  private List inputPoints;

  private List outputPoints;

  /**
   * When true, draw and the layout show only the frame and the IO elements, not the places,
   * transitions or submodules.
   */
  private boolean interfaceOnly = false;

  // Needed to restore original coordinates if the interface mode is changed.
  private int originalX;

  /**
   * Paired with originalX. setDrawInterface stores both when entering interface mode and reads
   * them back to shift the IO elements by however far the module moved meanwhile.
   */
  private int originalY;

  /**
   * Controls both the internal condition and event arcs and the module-level arcs in draw. Flow
   * arcs are drawn regardless.
   */
  private boolean showArcs = true;

  /**
   * When set, draw adds a selection rectangle just outside the frame.
   */
  private boolean selectedMode = false;

  /**
   * When non-null, draw paints only those module-level arcs that have at least one end on an IO of
   * this module.
   */
  NCES connectionsForNCES = null;

  /**
   * The drawn rectangle with the name header. Hit-testing, IO placement and XML output use its
   * position and size rather than x and y.
   */
  private NCESFrame ncesFrame;

  /**
   * Grid built afresh by each run of rearrangeBasic. getFlowingTransitions and getFlowingPlaces
   * read it, so they may only run after rearrangeBasic has created it.
   */
  private NCESCoordinateSystem coordSys;

  /**
   * Stays null until setInitialMarking or computeInitialMarking is called.
   */
  private Marking initialMarking = null;

  /**
   * Starts true. rearrangeView clears it after a full layout, and setRearrange(true) sets it on
   * this module and every owning module above it.
   */
  private boolean needsRearranging = true;

  /**
   * Label widths cached by getLeftLabelEdge(Graphics) and getRightLabelEdge(Graphics). They are
   * returned when no Graphics is available and stay 0 until first measured.
   */
  private int leftLabelWidth = 0;

  private int rightLabelWidth = 0;

  /**
   * Position among the siblings in collection, normally 1-based because it is set from the list
   * size right after insertion.
   */
  private int number;

  /**
   * The sibling list this module belongs to. setProperty checks it for duplicate names, and
   * addNCESModule replaces it with the parent's submodule list.
   */
  private List<Numbered> collection = new Vector<Numbered>();

  /**
   * Set to true once rearrangeComposite has placed the submodules. While it is true, later
   * composite layouts keep the submodules where they are.
   */
  private boolean coordinatesDefined = false;

  /**
   * Creates an empty module whose own bounds and frame rectangle coincide.
   */
  public NCES(int x, int y, int width, int height) {
    // placesFam is declared further down, but field initializers run before any constructor body,
    // so it is already non-null here.
    placesFam.setName("Places");

    this.x = x;
    this.y = y;

    ncesFrame = new NCESFrame();
    ncesFrame.setWidth(width);
    ncesFrame.setHeight(height);
    ncesFrame.setXY(x, y);

    this.height = height;
    this.width = width;

    inputPoints = new Vector();
    outputPoints = new Vector();

    places = new Vector<Place>();
    transitions = new Vector<Transition>();
    flowArcs = new Vector<FlowArc>();
    conditionArcs = new Vector<ConditionArc>();
    eventArcs = new Vector<EventArc>();
    eventInputs = new Vector<EventInput>();
    eventOutputs = new Vector<EventOutput>();
    conditionInputs = new Vector<ConditionInput>();
    conditionOutputs = new Vector<ConditionOutput>();
    ncesModules = new Vector<NCES>();
    modulesConditionArcs = new Vector<ConditionArc>();
    modulesEventArcs = new Vector<EventArc>();
  }

  /**
   * Builds a module at a new rectangle that works on the other module's element lists, not on
   * copies of them. Because the getters return the live fields, adding or removing elements
   * through either module changes both. The name and type keep their defaults.
   */
  public NCES(int x, int y, int width, int height, NCES ncesModule) {
    placesFam.setName("Places");

    this.x = x;
    this.y = y;

    ncesFrame = new NCESFrame();
    ncesFrame.setWidth(width);
    ncesFrame.setHeight(height);
    ncesFrame.setXY(x, y);

    this.height = height;
    this.width = width;

    inputPoints = ncesModule.getNCESInputPoints();
    outputPoints = ncesModule.getNCESOutputPoints();
    places = ncesModule.getPlaces();
    transitions = ncesModule.getTransitions();
    flowArcs = ncesModule.getFlowArcs();
    conditionArcs = ncesModule.getConditionArcs();
    eventArcs = ncesModule.getEventArcs();
    eventInputs = ncesModule.getEventInputs();
    eventOutputs = ncesModule.getEventOutputs();
    conditionInputs = ncesModule.getConditionInputs();
    conditionOutputs = ncesModule.getConditionOutputs();
    ncesModules = ncesModule.getInternalModules();
    modulesConditionArcs = ncesModule.getModulesConditionArcs();
    modulesEventArcs = ncesModule.getModulesEventArcs();
  }

  /**
   * Bounds stay at 0 and the frame is default-sized. When skeleton is true, skeletonType must be
   * non-null because createSkeleton calls equals on it. The type is assigned after the skeleton is
   * built, even when it is null.
   */
  public NCES(boolean skeleton, String skeletonType) {
    placesFam.setName("Places");

    inputPoints = new Vector();
    outputPoints = new Vector();
    places = new Vector<Place>();
    transitions = new Vector<Transition>();
    flowArcs = new Vector<FlowArc>();
    conditionArcs = new Vector<ConditionArc>();
    eventArcs = new Vector<EventArc>();
    eventInputs = new Vector<EventInput>();
    eventOutputs = new Vector<EventOutput>();
    conditionInputs = new Vector<ConditionInput>();
    conditionOutputs = new Vector<ConditionOutput>();
    ncesModules = new Vector<NCES>();
    modulesConditionArcs = new Vector<ConditionArc>();
    modulesEventArcs = new Vector<EventArc>();

    ncesFrame = new NCESFrame();

    if(skeleton) {
      createSkeleton(skeletonType);
    }

    type = skeletonType;
  }

  /**
   * Creates new NCES instance based on DrawableCollection.
   * 
   * @param collection
   *          The collection from which new instance should be created, this
   *          instance is not modified
   */
  public NCES(DrawableCollection collection) {
    // Starts from a 0 by 0 module at (5,5). The final resizeBlock grows the frame to the bounding
    // box of the copied elements.
    this(5, 5, 0, 0);
    List<Place> places = collection.getPlaces();
    for(Place p : places) {
      addPlace(Place.copy(p));
    }
    List<Transition> transitions = collection.getTransitions();
    for(Transition t : transitions) {
      addTransition(Transition.copy(t));
    }
    // Drawables are scanned only for arcs, since places and transitions were copied above. Null
    // entries and other kinds are skipped.
    List<Drawable> drawables = collection.getDrawables();
    for(Drawable d : drawables) {
      if(d == null) {
        continue;
      }
      if(d instanceof FlowArc) {
        FlowArc tmpArc = (FlowArc)d;
        // Copy the arc and update from and to pointers
        addFlowArc(FlowArc.copy(tmpArc, this));
      } else if(d instanceof EventArc) {
        EventArc tmpArc = (EventArc)d;
        addEventArc(EventArc.copy(tmpArc, this));
      } else if(d instanceof ConditionArc) {
        ConditionArc tmpArc = (ConditionArc)d;
        addConditionArc(ConditionArc.copy(tmpArc, this));
      }
    }
    resizeBlock();
  }

  /**
   * getElement matches a submodule through this name, as it compares labels with toString.
   */
  public String toString() {
    return name;
  }

  /**
   * The search checks this module first, then the direct children, then each child's subtree in
   * list order, and returns the first match or null. For the child whose subtree holds the match,
   * the recursive search runs a second time to return the result.
   */
  public NCES getNCESModule(String name, String type) {
    if(type.equals(this.type) && name.equals(this.name)) {
      return this;
    }
    int num = ncesModules.size();
    for(int i = 0; i < num; i++) {
      NCES tmp = ncesModules.get(i);
      if(tmp.getName().equals(name) && tmp.getType().equals(type)) {
        return tmp;
      }

    }
    for(int j = 0; j < num; j++) {
      NCES tmp = ncesModules.get(j);
      if (tmp.getNCESModule(name, type) != null) {
        return tmp.getNCESModule(name, type);
      }
    }

    return null;
  }

  /**
   * A submodule under the point takes priority: its innermost drawable is returned, or the
   * submodule itself when nothing inside it matches. Otherwise the checks run in this order:
   * places, transitions, condition IO, event IO, internal arcs, module arcs. Where elements
   * overlap, the earlier kind wins. Returns null when nothing is hit.
   */
  public Drawable getDrawable(int x, int y) {
    if (getInternalModule(x, y) != null) {
      Drawable drawable = getInternalModule(x, y).getDrawable(x, y);
      if (drawable != null) {
        // There was submodule having drawable in same place return that
        return drawable;
      }
      // if no drawable was found from submodule fall through here
      return getInternalModule(x, y);
    }

    for(int i = 0, num = places.size(); i < num; i++) {
      Place tmp = places.get(i);
      if(tmp.hasXY(x, y)) {
        return tmp;
      }
    }
    for(int i = 0, num = transitions.size(); i < num; i++) {
      Transition tmp = transitions.get(i);
      if(tmp.hasXY(x, y)) {
        return tmp;
      }
    }
    for(int i = 0, num = conditionInputs.size(); i < num; i++) {
      ConditionInput tmp = conditionInputs.get(i);
      if(tmp.hasXY(x, y)) {
        return tmp;
      }
    }
    for(int i = 0, num = conditionOutputs.size(); i < num; i++) {
      ConditionOutput tmp = conditionOutputs.get(i);
      if(tmp.hasXY(x, y)) {
        return tmp;
      }
    }
    for(int i = 0, num = eventInputs.size(); i < num; i++) {
      EventInput tmp = eventInputs.get(i);
      if(tmp.hasXY(x, y)) {
        return tmp;
      }
    }
    for(int i = 0, num = eventOutputs.size(); i < num; i++) {
      EventOutput tmp = eventOutputs.get(i);
      if(tmp.hasXY(x, y)) {
        return tmp;
      }
    }

    for(FlowArc arc : flowArcs) {
      if(arc.hasXY(x, y)) {
        return arc;
      }
    }
    for(ConditionArc arc : conditionArcs) {
      if(arc.hasXY(x, y)) {
        return arc;
      }
    }
    for(EventArc arc : eventArcs) {
      if(arc.hasXY(x, y)) {
        return arc;
      }
    }
    for(ConditionArc arc : modulesConditionArcs) {
      if(arc.hasXY(x, y)) {
        return arc;
      }
    }
    for(EventArc arc : modulesEventArcs) {
      if(arc.hasXY(x, y)) {
        return arc;
      }
    }

    return null;
  }

  /**
   * Descends into the first submodule whose frame or IO contains the point. Because that descent
   * happens first, getAllNcesElements is only scanned when no submodule matches. The frame itself
   * comes last, and null means the point is outside.
   */
  public NCESElement getNCESElement(int x, int y) {
    for(NCES tmp : ncesModules) {
      if(tmp.hasXY(x, y)) {
        return tmp.getNCESElement(x, y);
      }
    }
    Vector<NCESElement> all = getAllNcesElements();
    for(NCESElement e : all) {
      if(e.hasXY(x, y)) {
        return e;
      }
    }
    if(hasXY(x, y)) {
      return this;
    }

    return null;
  }

  /**
   * Returns the innermost module whose frame or IO contains the point, or null outside this
   * module.
   */
  public NCES getNCESModule(int x, int y) {
    for(NCES tmp : ncesModules) {
      if(tmp.hasXY(x, y)) {
        return tmp.getNCESModule(x, y);
      }
    }
    if(hasXY(x, y)) {
      return this;
    }

    return null;
  }

  /**
   * Null and already-present modules are ignored. The number is the list size after insertion, so
   * the first submodule gets 1.
   */
  public void addNCESModule(NCES module) {
    if(module != null && !ncesModules.contains(module)) {
      ncesModules.add(module);
      module.setParent(this);
      module.setOwner(this);
      module.setCollection(ncesModules);
      module.setNumber(ncesModules.size());
    }
  }

  /**
   * The label must match exactly. Unlike getEventOutput, no dot-to-underscore conversion is
   * applied.
   */
  public EventInput getEventInput(String label) {
    for(int i = 0, num = eventInputs.size(); i < num; i++) {
      EventInput tmp = eventInputs.get(i);
      if(tmp.getLabel().equals(label)) {
        return tmp;
      }
    }

    return null;
  }

  /**
   * The point is relative to this module's origin, because every IO's module is this module, whose
   * origin is added before testing. Submodules are searched with coordinates rebased to their own
   * origin. Example: this module at (100,50), submodule at (150,80), relative point (60,40). The
   * absolute point is (160,90), and relative to the submodule it is (10,10).
   */
  public IO getIO(int x, int y) {
    for(int i = 0, num = conditionInputs.size(); i < num; i++) {
      IO tmp = conditionInputs.get(i);
      if(tmp.hasXY(tmp.getModule().getX() + x, tmp.getModule().getY() + y)) {
        return tmp;
      }
    }
    for(int i = 0, num = conditionOutputs.size(); i < num; i++) {
      IO tmp = conditionOutputs.get(i);
      if(tmp.hasXY(tmp.getModule().getX() + x, tmp.getModule().getY() + y)) {
        return tmp;
      }
    }
    for(int i = 0, num = eventInputs.size(); i < num; i++) {
      IO tmp = eventInputs.get(i);
      if(tmp.hasXY(tmp.getModule().getX() + x, tmp.getModule().getY() + y)) {
        return tmp;
      }
    }
    for(int i = 0, num = eventOutputs.size(); i < num; i++) {
      IO tmp = eventOutputs.get(i);
      if(tmp.hasXY(tmp.getModule().getX() + x, tmp.getModule().getY() + y)) {
        return tmp;
      }
    }
    if(!ncesModules.isEmpty()) {
      // We have to recursively check for IO from composite module.
      for(int i = 0, num = ncesModules.size(); i < num; i++) {
        NCES tmp = ncesModules.get(i);
        // Convert the coordinates to be relative to the submodule
        IO tmpIO = tmp.getIO(x + this.getX() - tmp.getX(), y + this.getY() - tmp.getY());
        if(tmpIO != null) {
          return tmpIO;
        }
      }
    }
    return null;
  }

  /**
   * Only module-level arcs are searched, event arcs before condition arcs. Internal arcs are never
   * returned here.
   */
  public Arc getArc(int x, int y) {
    for(int i = 0, num = modulesEventArcs.size(); i < num; i++) {
      EventArc arc = modulesEventArcs.get(i);
      if(arc.hasXY(x, y)) {
        return arc;
      }
    }
    for(int i = 0, num = modulesConditionArcs.size(); i < num; i++) {
      ConditionArc arc = modulesConditionArcs.get(i);
      if(arc.hasXY(x, y)) {
        return arc;
      }
    }

    return null;
  }

  /**
   * Shifts the Graphics so that content laid out at this.x,this.y appears at x,y, then undoes the
   * shift. Example: module at (20,30) drawn at (100,100) gives a translation of (80,70).
   */
  public void draw(Graphics g, int x, int y) {
    int dx = x - this.x;
    int dy = y - this.y;

    g.translate(dx, dy);
    draw(g);
    g.translate(-dx, -dy);
  }

  /**
   * Recolours internal event arcs here and in all submodules. Module-level event arcs are
   * recoloured only when submodules exist, because that loop sits inside the same check.
   */
  public void setEventArcsColor(Color color) {
    for(int i = 0, num = eventArcs.size(); i < num; i++) {
      EventArc arc = eventArcs.get(i);
      arc.setArcColor(color);
    }
    if(!ncesModules.isEmpty()) {
      for(int i = 0, num = ncesModules.size(); i < num; i++) {
        NCES tmp = ncesModules.get(i);
        tmp.setEventArcsColor(color);
      }
      for(int i = 0, num = modulesEventArcs.size(); i < num; i++) {
        EventArc arc = modulesEventArcs.get(i);
        arc.setArcColor(color);
      }
    }
  }

  /**
   * The condition-arc counterpart of setEventArcsColor, with the same recursion and the same rule
   * for module-level arcs.
   */
  public void setConditionArcsColor(Color color) {
    for(int i = 0, num = conditionArcs.size(); i < num; i++) {
      ConditionArc arc = conditionArcs.get(i);
      arc.setArcColor(color);
    }
    if(!ncesModules.isEmpty()) {
      for(int i = 0, num = ncesModules.size(); i < num; i++) {
        NCES tmp = ncesModules.get(i);
        tmp.setConditionArcsColor(color);
      }
      for(int i = 0, num = modulesConditionArcs.size(); i < num; i++) {
        ConditionArc arc = modulesConditionArcs.get(i);
        arc.setArcColor(color);
      }
    }
  }

  /**
   * Duplicates by equals are ignored. The number is the 1-based position, and both owner and
   * module become this module, which getIO relies on.
   */
  public void addEventInput(EventInput ei) {
    if(!eventInputs.contains(ei)) {
      eventInputs.add(ei);
      ei.setNumber(eventInputs.size());
      ei.setOwner(this);
      ei.setModule(this);
      ei.setCollection(eventInputs);
    }
  }

  /**
   * Same attachment steps as addEventInput, applied to the condition outputs list.
   */
  public void addConditionOutput(ConditionOutput ci) {
    if(!conditionOutputs.contains(ci)) {
      conditionOutputs.add(ci);
      ci.setNumber(conditionOutputs.size());
      ci.setOwner(this);
      ci.setModule(this);
      ci.setCollection(conditionOutputs);
    }
  }

  /**
   * Rejects only the same instance. Unlike addFlowArc, an arc with the same endpoints as an
   * existing one is still added.
   */
  public void addConditionArc(ConditionArc arc) {
    if(!conditionArcs.contains(arc)) {
      conditionArcs.add(arc);
      arc.setOwner(this);
    }
  }

  /**
   * Returns the live list. createSkeleton stores the entry place p1 in it.
   */
  public List<Place> getNCESInputPoints() {
    return inputPoints;
  }

  /**
   * Returns the live list. createSkeleton stores the exit transition t3 in it.
   */
  public List<Transition> getNCESOutputPoints() {
    return outputPoints;
  }

  public void setNCESInputPoints(Vector points) {
    inputPoints = points;
  }

  public void setNCESOutputPoints(Vector points) {
    outputPoints = points;
  }

  /**
   * The number is set before insertion as size+1, which equals the 1-based position after the add.
   * getPlace(int) relies on this for its fast path.
   */
  public void addPlace(Place place) {
    if(places.contains(place)) {
      return;
    }
    place.setNumber(places.size() + 1);
    places.add(place);
    place.setParent(this);
    place.setOwner(this);
    place.setCollection(places);
  }

  /**
   * Unlike addPlace, the number is set after insertion from the new size. It is the same 1-based
   * position, but no tree parent is set.
   */
  public void addTransition(Transition tr) {
    if(transitions.contains(tr)) {
      return;
    }
    transitions.add(tr);
    tr.setOwner(this);
    tr.setCollection(transitions);
    tr.setNumber(transitions.size());
  }

  /**
   * Rejects the same instance, and also any arc whose from and to objects are identical to those
   * of an existing flow arc.
   */
  public void addFlowArc(FlowArc arc) {
    if(flowArcs.contains(arc)) {
      return;
    }
    if(hasFlowArc(arc)) {
      return;
    }
    flowArcs.add(arc);
    arc.setOwner(this);
  }

  /**
   * Duplicate check by equals only. The endpoints are not compared.
   */
  public void addEventArc(EventArc arc) {
    if(eventArcs.contains(arc)) {
      return;
    }
    eventArcs.add(arc);
    arc.setOwner(this);
  }

  /**
   * Sets the type of this NCES-block.
   * 
   * @param t
   *          the type to be set
   */
  public void setType(String t) {
    // Example: "a.b.c" is stored as "a_b_c". A null argument throws NullPointerException.
    type = t.replace(".", "_");
  }

  /**
   * Switches only this module, not its submodules.
   */
  public void setDrawInterface(boolean drawInterfaceOnly) {
    setDrawInterface(drawInterfaceOnly, false);
  }

  /**
   * Sets the drawing of only the interface.
   * 
   * @param drawInterfaceOnly
   *          if true, then only interface is drawn
   * @param recursive
   *          if true, the mode is set for the submodules too
   */
  public void setDrawInterface(boolean drawInterfaceOnly, boolean recursive) {
    // Submodules are switched before the early return below, so recursion reaches them even when
    // this module is already in the requested mode.
    if (recursive) {
      for (NCES tmpNCES : ncesModules) {
        tmpNCES.setDrawInterface(drawInterfaceOnly, recursive);
      }
    }
    // If the method is called within the same mode, do nothing
    if (interfaceOnly == drawInterfaceOnly) {
      return;
    }
    // The IO elements are told the new mode before any coordinates change, so they are shifted in
    // their new mode.
    interfaceOnly = drawInterfaceOnly;
    // Call to set interface mode of IO Places
    Vector<IO> ioPlaces = getAllIOPlaces();
    // Every IO of this module, from all four lists, receives the mode change.
    for (IO tmpIO : ioPlaces) {
      tmpIO.setInterfaceMode(drawInterfaceOnly);
    }

    // set the original locations of the
    // module and ncesFrame
    if (interfaceOnly) {
      // Records where the module stood when entering interface mode. Leaving the mode shifts the
      // IO elements by the movement since then.
      originalX = getX();
      originalY = getY();
      ncesFrame.storeContentViewValues();
    } else {
      // dx and dy are how far the module moved while in interface mode. Example: entered at
      // (40,40), now at (70,50), so every IO shifts by (30,10).
      int dx = getX() - originalX;
      int dy = getY() - originalY;
      // move the ioplace blocks to the current location
      for (IO tmpIO : ioPlaces) {
        tmpIO.setXY(tmpIO.getX() + dx, tmpIO.getY() + dy);
      }
      // Restores the frame's stored width and height while keeping its current position.
      ncesFrame.returnToContentView();
    }
    // Submodule IO positions may have changed relative to their arcs, so each submodule recomputes
    // its connections.
    for (NCES tmpNCES : ncesModules) {
      tmpNCES.recalculateConnections();
    }
  }

  /**
   * Retrieves the mode of the NCES.
   * 
   * @return boolean is only interface drawn
   */
  public boolean isDrawInterface() {
    return interfaceOnly;
  }

  // ***************************** Drawable interface *************************
  public void draw(Graphics g) {
    // Every paint runs rearrangeView first. That does a full layout only when needsRearranging is
    // set, and otherwise just recomputes IO connections. The drawing order is frame, selection,
    // places, transitions, flow arcs, internal arcs, IO, submodules and module arcs, so later
    // items paint over earlier ones.
    rearrangeView(g);

    if(ncesFrame != null) {
      ncesFrame.draw(g);
    }

    // Draw selection if selected
    if(selectedMode) {
      drawSelected(g);
    }

    // In interface mode none of the internal nodes or arcs are painted, only the frame and the IO
    // below.
    if(!interfaceOnly) {

      // Draw places and transitions
      for(int i = 0, num = places.size(); i < num; i++) {
        // Places are painted before transitions and arcs, so arcs and transitions overlay them.
        Place tmp = places.get(i);
        tmp.draw(g);
      }

      for(int i = 0, num = transitions.size(); i < num; i++) {
        Transition tmp = transitions.get(i);
        tmp.draw(g);
      }

      // Draw flow arcs
      for(int i = 0, num = flowArcs.size(); i < num; i++) {
        FlowArc tmp = flowArcs.get(i);
        tmp.draw(g);
      }

      // Draw condition and event arcs if visible
      if(showArcs) {
        for(int i = 0, num = conditionArcs.size(); i < num; i++) {
          ConditionArc tmp = conditionArcs.get(i);
          tmp.draw(g);
        }

        for(int i = 0, num = eventArcs.size(); i < num; i++) {
          EventArc tmp = eventArcs.get(i);
          tmp.draw(g);
        }
      }

    }

    // Next draw Inputs and Outputs of this NCES
    for(int i = 0, num = eventInputs.size(); i < num; i++) {
      // IO elements and their labels are drawn in both modes, since they form the interface box.
      EventInput tmp = eventInputs.get(i);
      tmp.draw(g);

      // Draw labels
      String label = tmp.getLabel();
      // The label is right-aligned to end INPUT_LABEL_BORDER left of the IO. Example: IO at x=100
      // with a 30-pixel label gives a label starting at x=60, with its baseline 10 pixels below
      // the IO's y.
      int labelWidth = g.getFontMetrics().stringWidth(label);
      g.drawString(label, tmp.getX() - INPUT_LABEL_BORDER - labelWidth, tmp.getY() + INPUT_LABEL_BORDER);
    }

    for(int i = 0, num = eventOutputs.size(); i < num; i++) {
      // The output label starts OUTPUT_LABEL_BORDER right of the IO's right edge and uses
      // INPUT_LABEL_BORDER as its baseline offset.
      EventOutput tmp = eventOutputs.get(i);
      tmp.draw(g);

      // Draw labels
      g.drawString(tmp.getLabel(), tmp.getX() + tmp.getWidth() + OUTPUT_LABEL_BORDER, tmp.getY() + INPUT_LABEL_BORDER);
    }

    for(int i = 0, num = conditionInputs.size(); i < num; i++) {
      // Condition inputs get the same right-aligned labels as event inputs.
      ConditionInput tmp = conditionInputs.get(i);
      tmp.draw(g);

      // Draw labels
      String label = tmp.getLabel();
      int labelWidth = g.getFontMetrics().stringWidth(label);
      g.drawString(label, tmp.getX() - INPUT_LABEL_BORDER - labelWidth, tmp.getY() + INPUT_LABEL_BORDER);
    }

    for(int i = 0, num = conditionOutputs.size(); i < num; i++) {
      // Condition outputs get the same left-aligned labels as event outputs.
      ConditionOutput tmp = conditionOutputs.get(i);
      tmp.draw(g);

      // Draw labels
      g.drawString(tmp.getLabel(), tmp.getX() + tmp.getWidth() + OUTPUT_LABEL_BORDER, tmp.getY() + INPUT_LABEL_BORDER);
    }

    // If interface draw mode, set these NCES modules and arcs are not appearing
    if(!interfaceOnly) {
      // Draw NCES modules
      for(int i = 0, num = ncesModules.size(); i < num; i++) {
        // Submodules are painted after this module's IO. Each submodule runs its own rearrangeView
        // as part of its draw.
        NCES tmp = ncesModules.get(i);
        tmp.draw(g);
      }
      // Draw condition and event arcs between NCES modules

      if(showArcs) {
        // Module-level condition arcs are cast to IO at both ends, so every such arc must join two
        // IO elements.
        for(int i = 0, num = modulesConditionArcs.size(); i < num; i++) {
          ConditionArc tmp = modulesConditionArcs.get(i);
          // Without a selected module every arc is drawn. With one, an arc is drawn only if its
          // source or its target is among that module's IO.
          if(connectionsForNCES == null) {
            tmp.draw(g);
          } else {
            IO ioSource = (IO)tmp.getPair().getFrom();
            IO ioTarget = (IO)tmp.getPair().getTo();
            if(connectionsForNCES.hasIO(ioSource) || connectionsForNCES.hasIO(ioTarget)) {
              tmp.draw(g);
            }
          }
        }

        for(int i = 0, num = modulesEventArcs.size(); i < num; i++) {
          EventArc tmp = modulesEventArcs.get(i);
          // Event arcs are filtered by the same rule as the condition arcs above.
          if(connectionsForNCES == null) {
            tmp.draw(g);
          } else {
            IO ioSource = (IO)tmp.getPair().getFrom();
            IO ioTarget = (IO)tmp.getPair().getTo();
            if(connectionsForNCES.hasIO(ioSource) || connectionsForNCES.hasIO(ioTarget)) {
              tmp.draw(g);
            }
          }
        }
      }
    }

  }

  /**
   * Checks only this module's four IO lists, using equals. Submodule IO never matches.
   */
  public boolean hasIO(IO great) {
    for(int i = 0, num = eventInputs.size(); i < num; i++) {
      IO tmp = eventInputs.get(i);
      if(great.equals(tmp)) {
        return true;
      }
    }
    for(int i = 0, num = conditionInputs.size(); i < num; i++) {
      IO tmp = conditionInputs.get(i);
      if(great.equals(tmp)) {
        return true;
      }
    }
    for(int i = 0, num = eventOutputs.size(); i < num; i++) {
      IO tmp = eventOutputs.get(i);
      if(great.equals(tmp)) {
        return true;
      }
    }
    for(int i = 0, num = conditionOutputs.size(); i < num; i++) {
      IO tmp = conditionOutputs.get(i);
      if(great.equals(tmp)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Everything is shifted by the move delta. Example: moving the module from x=10 to x=30 moves a
   * place at 25 to 45. Submodules move through their own moveXY, so their contents shift too.
   */
  public void moveXY(int x, int y) {
    int dx = x - this.x;
    int dy = y - this.y;

    for(NCES tmp : ncesModules) {
      tmp.moveXY(tmp.getX() + dx, tmp.getY() + dy);
    }
    // Module-level arcs move relative to their own getX and getY by the same delta.
    for(EventArc arc : modulesEventArcs) {
      arc.moveXY(arc.getX() + dx, arc.getY() + dy);
    }
    for(ConditionArc arc : modulesConditionArcs) {
      arc.moveXY(arc.getX() + dx, arc.getY() + dy);
    }

    // Writing getX()-this.x+x equals getX()+dx only because this.x is updated after all these
    // loops. Updating it earlier would leave the elements where they are.
    for(int i = 0, num = places.size(); i < num; i++) {
      Place tmp = places.get(i);
      tmp.moveXY(tmp.getX() - this.x + x, tmp.getY() - this.y + y);
    }
    for(int i = 0, num = transitions.size(); i < num; i++) {
      Transition tmp = transitions.get(i);
      tmp.moveXY(tmp.getX() - this.x + x, tmp.getY() - this.y + y);
    }
    for(FlowArc arc : flowArcs) {
      arc.moveXY(arc.getX() - this.x + x, arc.getY() - this.y + y);
    }
    for(ConditionArc arc : conditionArcs) {
      arc.moveXY(arc.getX() - this.x + x, arc.getY() - this.y + y);
    }
    for(EventArc arc : eventArcs) {
      arc.moveXY(arc.getX() - this.x + x, arc.getY() - this.y + y);
    }
    for(int i = 0, num = conditionOutputs.size(); i < num; i++) {
      ConditionOutput tmp = conditionOutputs.get(i);
      tmp.moveXY(tmp.getX() - this.x + x, tmp.getY() - this.y + y);
    }
    for(int i = 0, num = conditionInputs.size(); i < num; i++) {
      ConditionInput tmp = conditionInputs.get(i);
      tmp.moveXY(tmp.getX() - this.x + x, tmp.getY() - this.y + y);
    }
    for(int i = 0, num = eventInputs.size(); i < num; i++) {
      EventInput tmp = eventInputs.get(i);
      tmp.moveXY(tmp.getX() - this.x + x, tmp.getY() - this.y + y);
    }
    for(int i = 0, num = eventOutputs.size(); i < num; i++) {
      EventOutput tmp = eventOutputs.get(i);
      tmp.moveXY(tmp.getX() - this.x + x, tmp.getY() - this.y + y);
    }

    // The frame is shifted by the same delta instead of being reset to x,y, so an offset between
    // frame and module is kept.
    this.x = x;
    this.y = y;
    ncesFrame.moveXY(ncesFrame.getX() + dx, ncesFrame.getY() + dy);
  }

  /**
   * Moves the top-left corner while keeping the bottom-right corner fixed, so the size grows or
   * shrinks by the move. Example: x=100, width=200, moved to 80 gives width 220. The contents
   * themselves are not moved.
   */
  public void moveUpperLeftCorner(int x, int y) {
    int xPlace = x;
    int yPlace = y;
    Vector<NCESElement> elements = getAllNcesElements();
    // Inside a parent, the corner is first kept from going left of or above the parent frame's
    // corner.
    if (getOwner() instanceof NCES) {
      NCES parentNCES = (NCES)getOwner();
      xPlace = Math.max(xPlace, parentNCES.getFrame().getX());
      yPlace = Math.max(yPlace, parentNCES.getFrame().getY());
    }
    // The element limits are applied after the parent clamp, so they override it. The corner never
    // passes right of or below any element's minimum. IO elements only limit y, because they
    // straddle the side edges.
    for (NCESElement tmpElem : elements) {
      Point minPoint = tmpElem.getMinCoordinates();
      if(!(tmpElem instanceof IO)) {
        xPlace = Math.min(xPlace, minPoint.x);
      }
      yPlace = Math.min(yPlace, minPoint.y);
    }
    int newWidth = getX() + getWidth() - xPlace;
    int newHeight = getY() + getHeight() - yPlace;

    this.x = xPlace;
    this.y = yPlace;
    setWidth(newWidth);
    setHeight(newHeight);
    // The frame is set to the same rectangle as the module, and placeIOs then moves the side IO
    // elements onto the new frame edges.
    ncesFrame.setXY(xPlace, yPlace);
    ncesFrame.setWidth(newWidth);
    ncesFrame.setHeight(newHeight);
    placeIOs();
  }

  public Dimension getDimension() {
    return new Dimension(width, height);
  }

  public List<Place> getPlaces() {
    return places;
  }

  public List<Transition> getTransitions() {
    return transitions;
  }

  /**
   * Only the "ld" type builds anything, and other types leave the module empty. The chain built is
   * p1 to t1 to p2 to t2 to p3 to t3. t1 emits end_cycle, t2 emits Update_Outputs and
   * Acquire_Inputs, and t3 emits new_scan. The ENABLED condition input gates t1 and t2, and
   * _change_occured gates t3.
   */
  private void createSkeleton(String type) {
    if(type.equals("ld")) {
      Place p1 = new Place("p1", false);
      p1.setNumber(1);
      addPlace(p1);

      Transition t1 = new Transition("t1");
      addTransition(t1);

      FlowArc arc = new FlowArc(p1, t1);
      addFlowArc(arc);

      // END_CYCLE
      EventOutput endCycle = new EventOutput("end_cycle", 1);
      // The module is set before adding, and addEventOutput sets it again together with the owner
      // and number.
      endCycle.setModule(this);
      addEventOutput(endCycle);

      EventArc tmpEventArc = new EventArc(t1, endCycle);
      addEventArc(tmpEventArc);

      Place p2 = new Place("p2", true);
      p2.setNumber(2);
      addPlace(p2);

      Transition t2 = new Transition("t2");
      addTransition(t2);

      arc = new FlowArc(p2, t2);
      // This arc goes straight into the list, without the duplicate checks or owner assignment
      // that addFlowArc performs.
      flowArcs.add(arc);

      // Enabled-CI
      ConditionInput enabled = new ConditionInput("ENABLED", getNumberOfCI() + 1);
      enabled.setModule(this);
      // ENABLED gets number 1, since no condition inputs exist yet, and addConditionInput confirms
      // it as the list size.
      addConditionInput(enabled);

      ConditionArc loop1 = new ConditionArc(enabled, t1);
      addConditionArc(loop1);

      ConditionArc loop2 = new ConditionArc(enabled, t2);
      addConditionArc(loop2);

      // UPDATE_OUTPUTS and ACQUIRE_INPUTS
      EventOutput updateOuts = new EventOutput("Update_Outputs", 2);
      EventOutput acquInputs = new EventOutput("Acquire_Inputs", 3);
      updateOuts.setModule(this);
      acquInputs.setModule(this);
      addEventOutput(updateOuts);
      addEventOutput(acquInputs);

      EventArc tmpEventArcU = new EventArc(t2, updateOuts);
      addEventArc(tmpEventArcU);

      EventArc tmpEventArcA = new EventArc(t2, acquInputs);
      addEventArc(tmpEventArcA);

      FlowArc tmpTransPlace = new FlowArc(t1, p2);
      addFlowArc(tmpTransPlace);

      Place p3 = new Place("p3", false);
      p3.setNumber(3);
      Transition t3 = new Transition("t3");
      addPlace(p3);
      addTransition(t3);

      FlowArc tmpTransPlace2 = new FlowArc(t2, p3);
      addFlowArc(tmpTransPlace2);

      FlowArc tmpPlaceTrans2 = new FlowArc(p3, t3);
      // The p3 to t3 arc gets a time interval whose start is 5. Every other arc keeps its default
      // interval.
      tmpPlaceTrans2.getTimeInterval().start = 5;
      addFlowArc(tmpPlaceTrans2);

      ConditionInput nextcom = new ConditionInput("_change_occured", getNumberOfCI() + 1);
      nextcom.setModule(this);
      addConditionInput(nextcom);

      // CI==True, CONTINUE
      ConditionArc tmpInputTrans = new ConditionArc(nextcom, t3);
      addConditionArc(tmpInputTrans);

      // END_SCAN
      EventOutput newScan = new EventOutput("new_scan", 4);
      newScan.setModule(this);
      addEventOutput(newScan);

      EventArc tmpEventArc2 = new EventArc(t3, newScan);
      addEventArc(tmpEventArc2);

      // The lists are replaced, not appended to. p1 becomes the single entry point and t3 the
      // single exit point.
      inputPoints = new Vector();
      inputPoints.add(p1);
      outputPoints = new Vector();
      outputPoints.add(t3);

    }

  }

  /**
   * Counts cover this module's own lists only. createSkeleton and createControllerModel use
   * count+1 as the next 1-based number.
   */
  public int getNumberOfCI() {
    return conditionInputs.size();
  }

  public int getNumberOfCO() {
    return conditionOutputs.size();
  }

  public int getNumberOfEI() {
    return eventInputs.size();
  }

  public int getNumberOfEO() {
    return eventOutputs.size();
  }

  public int getNumberOfPlaces() {
    return places.size();
  }

  public int getNumberOfTransitions() {
    return transitions.size();
  }

  /**
   * Endpoints are compared by identity, so an equal but distinct IO object does not match.
   */
  public boolean hasModulesEventArc(IO from, IO to) {
    for(int i = 0, num = modulesEventArcs.size(); i < num; i++) {
      EventArc tmp = modulesEventArcs.get(i);
      if(tmp.getPair().getFrom() == from && tmp.getPair().getTo() == to) {
        return true;
      }
    }
    return false;
  }

  /**
   * Matches any internal event arc with the same from and to objects as the given arc, even when
   * it is a different arc object.
   */
  public boolean hasEventArc(EventArc eArc) {
    for(int i = 0, num = eventArcs.size(); i < num; i++) {
      EventArc tmp = eventArcs.get(i);
      if(tmp.getPair().getFrom() == eArc.getPair().getFrom() && tmp.getPair().getTo() == eArc.getPair().getTo()) {
        return true;
      }
    }
    return false;
  }

  public boolean hasEventArc(NCESElement from, NCESElement to) {
    for(EventArc tmp : eventArcs) {
      if(tmp.getPair().getFrom() == from && tmp.getPair().getTo() == to) {
        return true;
      }
    }
    return false;
  }

  /**
   * The condition-arc counterpart of hasModulesEventArc, comparing endpoints by identity.
   */
  public boolean hasModulesConditionArc(IO from, IO to) {
    for(int i = 0, num = modulesConditionArcs.size(); i < num; i++) {
      ConditionArc tmp = modulesConditionArcs.get(i);
      if(tmp.getPair().getFrom() == from && tmp.getPair().getTo() == to) {
        return true;
      }
    }
    return false;
  }

  public boolean hasPlace(Place find) {
    return places.contains(find);
  }

  public boolean hasTransition(Transition find) {
    return transitions.contains(find);
  }

  /**
   * Matches an internal condition arc by endpoint identity. addFlowArc uses the same approach
   * through hasFlowArc.
   */
  public boolean hasConditionArc(ConditionArc cArc) {
    for(int i = 0, num = conditionArcs.size(); i < num; i++) {
      ConditionArc tmp = conditionArcs.get(i);
      if(tmp.getPair().getFrom() == cArc.getPair().getFrom() && tmp.getPair().getTo() == cArc.getPair().getTo()) {
        return true;
      }
    }
    return false;
  }

  public boolean hasConditionArc(NCESElement from, NCESElement to) {
    for(ConditionArc tmp : conditionArcs) {
      if(tmp.getPair().getFrom() == from && tmp.getPair().getTo() == to) {
        return true;
      }
    }
    return false;
  }

  /**
   * addFlowArc uses this check to reject a second arc between the same two node objects.
   */
  public boolean hasFlowArc(FlowArc fArc) {
    for(int i = 0, num = flowArcs.size(); i < num; i++) {
      FlowArc tmp = flowArcs.get(i);
      if(tmp.getPair().getFrom() == fArc.getPair().getFrom() && tmp.getPair().getTo() == fArc.getPair().getTo()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Stored labels are compared against the given label with dots turned into underscores. Example:
   * a candidate labelled "a.b" matches a stored "a_b".
   */
  public boolean hasEventOutput(EventOutput find) {
    for(int i = 0, num = eventOutputs.size(); i < num; i++) {
      EventOutput tmp = eventOutputs.get(i);
      if(tmp.getLabel().equals(find.getLabel().replace('.', '_'))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Example: "x.y" finds the output labelled "x_y". There is no fallback with a leading
   * underscore, unlike getConditionInput.
   */
  public EventOutput getEventOutput(String name) {
    name = name.replace('.', '_');
    for(int i = 0, num = eventOutputs.size(); i < num; i++) {
      if(eventOutputs.get(i).getLabel().equals(name)) {
        return eventOutputs.get(i);
      }
    }
    return null;
  }

  /**
   * Same attachment steps as addEventInput. The number is the 1-based position in eventOutputs.
   */
  public void addEventOutput(EventOutput eo) {
    if(!eventOutputs.contains(eo)) {
      eventOutputs.add(eo);
      eo.setNumber(eventOutputs.size());
      eo.setOwner(this);
      eo.setModule(this);
      eo.setCollection(eventOutputs);
    }
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  /**
   * Builds the compact interface box. Width is the larger of the name width plus 20 and 100.
   * Height is 100 plus 30 for each IO on the fuller side. Example: 2 event inputs and 1 condition
   * input against 5 outputs gives 100+150=250. With a null Graphics the width is 100. Only the
   * frame changes, and the module's own width and height are left as they were.
   */
  public void rearrangeViewInterface(Graphics g) {
    // The return values are discarded. These calls refresh the cached label widths that
    // getLeftLabelEdge() and getRightLabelEdge() later return.
    getLeftLabelEdge(g);
    getRightLabelEdge(g);
    int leftWidth = 0;

    if(g != null) {
      leftWidth = g.getFontMetrics().stringWidth(name);
      leftWidth = leftWidth + 20;
    }

    int minInterfaceWidth = 100;
    int width = Math.max(leftWidth, minInterfaceWidth);
    int dimensionIncrement = 30;
    int frameHeaderIncrement = ncesFrame.getFrameHeaderHeight();
    int macroIncrement = 20;
    int numEvents = eventInputs.size() + conditionInputs.size();
    int numEventOuts = conditionOutputs.size() + eventOutputs.size();
    int height = 0;
    if(numEvents < numEventOuts) {
      height = dimensionIncrement * numEventOuts;
    } else {
      height = dimensionIncrement * numEvents;
    }
    height = 100 + height;

    ncesFrame.setHeight(height);
    ncesFrame.setWidth(width);
    // IO placement starts below the header. With the 20-pixel header that is y+60.
    positionIOPlaces(y + macroIncrement + frameHeaderIncrement + 20);
  }

  public void setCoordinatesFlag(boolean flag) {
    coordinatesDefined = flag;
  }

  public boolean getCoordinatesFlag() {
    return coordinatesDefined;
  }

  /**
   * Handles interface mode, a pending full layout, or just a connection refresh. Submodules are
   * laid out before this module because the composite layout reads their sizes and label edges.
   */
  public void rearrangeView(Graphics g) {
    // A module that is not nested in another one moves to the origin before a pending layout.
    if((this.getOwner() == null || !(this.getOwner() instanceof NCES)) && this.getRearrange()) {
      this.setXY(0, 0);
    }
    // A module in interface mode that still needs layout first does a full content-view layout,
    // with interface mode briefly off, so the values stored on switching back reflect that layout.
    // The inner call clears needsRearranging, so the following call takes the interface branch.
    if(this.getRearrange() && this.isDrawInterface()) {
      this.setDrawInterface(false);
      this.rearrangeView(g);
      this.setDrawInterface(true);
      rearrangeView(g);
    }

    // Interface mode clears coordinatesDefined, so the next content-view layout of a composite
    // module places its submodules afresh.
    if(isDrawInterface()) {
      rearrangeViewInterface(g);
      coordinatesDefined = false;
      return;
    }

    // With no layout pending, only the IO connections are refreshed, for this module and one level
    // of submodules.
    if(!getRearrange()) {
      for(NCES tmp : ncesModules) {
        tmp.recalculateConnections();
      }
      recalculateConnections();
      return;

    }
    // A submodule in interface mode gets its interface box. Otherwise it gets a full layout, which
    // recurses further down.
    for(NCES module : ncesModules) {
      if(module.isDrawInterface()) {
        module.rearrangeViewInterface(g);
      } else {
        module.rearrangeView(g);
      }
    }

    logger.info("rearranging " + getName() + " view, got graphics: " + (g != null));
    // With a Graphics these calls measure and cache the label widths. With null they return the
    // cached values.
    int leftBorder = this.getLeftLabelEdge(g);
    int rightBorder = this.getRightLabelEdge(g);
    if(hasInternalModules()) {
      rearrangeComposite(g, leftBorder, rightBorder);
    } else {
      rearrangeBasic(g, leftBorder, rightBorder);
    }

    // After rearrangement flow arc coordinates should be ok however flow arc
    // length in module might be 0. In that case they are required to be
    // recalculated.
    this.recalculateConnections();

    // Cleared only after a full layout. setRearrange(true) is the way to request another one.
    needsRearranging = false;
  }

  /**
   * Lays out a module without submodules on the grid of NCESCoordinateSystem. Each place in list
   * order gets a row 8 units below the previous one, in column 0, unless it already has a cell.
   * Its successor places go 4 rows lower, and each transition goes between its place and the next
   * place. The cells are then turned into positions, arcs become straight lines, and the frame and
   * module are sized to the content.
   */
  private void rearrangeBasic(Graphics g, int leftBorder, int rightBorder) {
    if(!needsRearranging) {
      return;
    }

    int index;
    int num;

    coordSys = new NCESCoordinateSystem();
    // The leftmost grid edge sits 60 units past the left label border, in whatever units
    // NCESCoordinateSystem uses.
    coordSys.setLeftMostEdge(leftBorder + 60);

    int x = 0;
    // Starting at -8 means the first place lands on row 0 after the increment at the top of the
    // loop.
    int y = -8;
    Place elem = null;
    Transition tmpTrans = null;
    for(index = 0, num = places.size(); index < num; index++) {
      y = y + 8;
      elem = places.get(index);

      /* Place the actual place (step, or some other node) */
      if(!coordSys.hasNCESElement(elem)) {
        // A place already placed as an earlier place's successor keeps that cell, so its own row
        // slot is left empty.
        Cell cell = new Cell(elem, x, y);
        coordSys.addCell(cell);
      }
      /* Place all the places after this transition. */
      Vector costream = getFlowingPlaces(elem);
      // Successor places are spread 4 columns apart and centred under the place. Example: 3
      // successors get offsets -4, 0 and 4. Places already on the grid are skipped without using
      // up an offset.
      if(!(costream == null)) {
        int offset = (costream.size() - 1) * -2;
        for(int l = 0, flSize = costream.size(); l < flSize; l++) {
          Place flPlace = (Place)costream.get(l);
          if(!coordSys.hasNCESElement(flPlace)) {
            Cell cell = new Cell(flPlace, x + offset, y + 4);
            coordSys.addCell(cell);
            offset += 4;
          }
        }
      }

      Vector transitions = getTransitionsFromPlace(elem);
      if(!(transitions == null)) {
        for(int trCount = 0, size = transitions.size(); trCount < size; trCount++) {
          tmpTrans = (Transition)transitions.get(trCount);
          // Only the first place after the transition is considered. For a newly placed node both
          // cells exist, because the place was added above.
          Place tmp = getPlaceFromTransition(tmpTrans);
          Cell placeCell = coordSys.getCell(elem);
          Cell backCell = coordSys.getCell(tmp);

          // The transition has no following place, or that place has no cell, so it goes one row
          // below the place, shifted right past busy cells.
          if(backCell == null) {
            /*
             * We have a situation where there is no place after this
             * transition, let's just place the transition below the place then.
             */
            System.out.println("No places found after the transition: " + tmpTrans);
            if(!coordSys.hasNCESElement(tmpTrans)) {
              int tmpX = placeCell.getX();
              int tmpY = placeCell.getY() + 1;
              if(!coordSys.isBusy(tmpX, tmpY)) {
                Cell transCell = new Cell(tmpTrans, tmpX, tmpY);
                coordSys.addCell(transCell);
                // The break leaves the loop over this place's transitions, so transitions listed
                // after this one are not placed from this place in this pass.
                break;
              } else {
                while(coordSys.isBusy(tmpX, tmpY)) {
                  tmpX = tmpX + 1;
                }
                Cell transCell = new Cell(tmpTrans, tmpX, tmpY);
                coordSys.addCell(transCell);
                break;
              }
            }
            break;
          }
          // The next place is below: the transition takes the midpoint, moving right while busy.
          // Example: place at (0,0) and next place at (0,8) gives (0,4).
          if(placeCell.getY() < backCell.getY()) {
            if(!coordSys.hasNCESElement(tmpTrans)) {
              int tmpX = (backCell.getX() + placeCell.getX()) / 2;
              int tmpY = (backCell.getY() + placeCell.getY()) / 2;
              if(!coordSys.isBusy(tmpX, tmpY)) {
                Cell transCell = new Cell(tmpTrans, tmpX, tmpY);
                coordSys.addCell(transCell);
              } else {
                while(coordSys.isBusy(tmpX, tmpY)) {
                  tmpX = tmpX + 1;
                }
                Cell transCell = new Cell(tmpTrans, tmpX, tmpY);
                coordSys.addCell(transCell);
              }
            }
          } else if(placeCell.getY() == backCell.getY() && placeCell.getX() < backCell.getX()) {
            // Same row with the next place to the right: midpoint column on the same row, moving
            // down while busy.
            if(!coordSys.hasNCESElement(tmpTrans)) {
              int tmpX = (backCell.getX() + placeCell.getX()) / 2;
              int tmpY = placeCell.getY();
              if(!coordSys.isBusy(tmpX, tmpY)) {
                Cell transCell = new Cell(tmpTrans, tmpX, tmpY);
                coordSys.addCell(transCell);
              } else {
                while(coordSys.isBusy(tmpX, tmpY)) {
                  tmpY = tmpY + 1;
                }
                Cell transCell = new Cell(tmpTrans, tmpX, tmpY);
                coordSys.addCell(transCell);
              }
            }
          } else if(placeCell.getY() == backCell.getY() && placeCell.getX() > backCell.getX()) {
            // Same row with the next place to the left: placed the same way as the rightward case.
            if(!coordSys.hasNCESElement(tmpTrans)) {
              int tmpX = (backCell.getX() + placeCell.getX()) / 2;
              int tmpY = placeCell.getY();
              if(!coordSys.isBusy(tmpX, tmpY)) {
                Cell transCell = new Cell(tmpTrans, tmpX, tmpY);
                coordSys.addCell(transCell);
              } else {
                while(coordSys.isBusy(tmpX, tmpY)) {
                  tmpY = tmpY + 1;
                }
                Cell transCell = new Cell(tmpTrans, tmpX, tmpY);
                coordSys.addCell(transCell);
              }
            }
          } else if(placeCell.getY() > backCell.getY()) {
            // The next place is above, a backward flow. The midpoint is used, and if it falls in
            // the next place's column it moves 2 left. Further collisions move it left again.
            // Example: place at (0,16) and next place at (0,0) gives (-2,8).
            if(!coordSys.hasNCESElement(tmpTrans)) {
              int tmpX = (backCell.getX() + placeCell.getX()) / 2;
              if(tmpX == backCell.getX()) {
                tmpX = tmpX - 2;
              }
              int tmpY = (backCell.getY() + placeCell.getY()) / 2;
              if(!coordSys.isBusy(tmpX, tmpY)) {
                Cell transCell = new Cell(tmpTrans, tmpX, tmpY);
                coordSys.addCell(transCell);
              } else {
                while(coordSys.isBusy(tmpX, tmpY)) {
                  tmpX = tmpX - 1;
                }
                Cell transCell = new Cell(tmpTrans, tmpX, tmpY);
                coordSys.addCell(transCell);
              }
            }
          } else if(placeCell.getY() == backCell.getY() && placeCell.getX() == backCell.getX()) {
            /* This is a place which goes back to itself (producer place) */
            int tmpX = placeCell.getX() + 1;
            // The transition leads back to its own place, so it goes one column right on the same
            // row, moving down while busy. This case has no check for an existing cell.
            int tmpY = placeCell.getY();
            if(!coordSys.isBusy(tmpX, tmpY)) {
              Cell transCell = new Cell(tmpTrans, tmpX, tmpY);
              coordSys.addCell(transCell);
            } else {
              while(coordSys.isBusy(tmpX, tmpY)) {
                tmpY = tmpY + 1;
              }
              Cell transCell = new Cell(tmpTrans, tmpX, tmpY);
              coordSys.addCell(transCell);
            }
          }
        }
      }
    }

    // Passes the module origin to the grid and then has it assign positions from the cells. The
    // arc and frame code below reads those positions.
    coordSys.setDisplacement(this.x, this.y);
    coordSys.setRealCoordinates();

    // Update flow arc points
    for(FlowArc tmpArc : flowArcs) {
      // Each flow arc becomes a two-point line whose ends lie where the line towards the other
      // node's centre meets each node's outline.
      NCESElement fromNode = tmpArc.getPair().getFrom();
      NCESElement toNode = tmpArc.getPair().getTo();
      Cell fromCell = coordSys.getCell(fromNode);
      Cell toCell = coordSys.getCell(toNode);
      // Arcs touching a node that never got a cell, for example one not reachable from any place,
      // keep their old points.
      if(fromCell == null || toCell == null) {
        // Skip arcs whose nodes have no cells
        continue;
      }
      int[] source = fromNode.getIntersectionPoint(toNode.getCenterPoint());
      int[] destination = toNode.getIntersectionPoint(fromNode.getCenterPoint());

      Point[] tmpPoints = new Point[2];

      tmpPoints[0] = new Point(source[0], source[1]);
      tmpPoints[1] = new Point(destination[0], destination[1]);
      tmpArc.setPoints(tmpPoints, tmpPoints.length);
    }

    int headerHeight = 0;
    headerHeight = ncesFrame.getFrameHeaderHeight();

    int left = coordSys.getLeftEdge();
    int top = coordSys.getTopEdge();
    int right = coordSys.getRightEdge();
    int bottom = coordSys.getBottomEdge();

    int borderFactor = 40;

    // Provisional frame based on the grid extents. The width and x are replaced below from the
    // measured content rectangle, but the y set here is kept.
    ncesFrame.setHeight(bottom + (100));
    ncesFrame.setWidth(right + (100));
    // The frame starts 40 pixels left of and 35 pixels above the top-left grid content.
    ncesFrame.setXY((this.x + left) - borderFactor, (this.y + top) - 35);

    // IO elements are stacked from 20 pixels below the header, so the bounding rectangle below
    // already includes them.
    positionIOPlaces((this.y + top + headerHeight) + 20);

    // Event arcs
    EventArc tmpEArc;
    // Event arcs become straight boundary-to-boundary lines the same way. Null arcs and arcs
    // without a pair are skipped here, while the condition-arc loop below has no such check.
    for(index = 0, num = eventArcs.size(); index < num; index++) {
      tmpEArc = eventArcs.get(index);
      if(tmpEArc == null || tmpEArc.getPair() == null) {
        continue;
      }
      NCESElement from = tmpEArc.getPair().getFrom();
      NCESElement to = tmpEArc.getPair().getTo();
      int[] source = from.getIntersectionPoint(to.getCenterPoint());
      int[] destination = to.getIntersectionPoint(from.getCenterPoint());

      Point[] tmpPoints = new Point[2];

      tmpPoints[0] = new Point(source[0], source[1]);
      tmpPoints[1] = new Point(destination[0], destination[1]);
      tmpEArc.setPoints(tmpPoints, tmpPoints.length);

    }

    // Condition arcs
    ConditionArc tmpCArc;
    for(index = 0, num = conditionArcs.size(); index < num; index++) {
      tmpCArc = conditionArcs.get(index);
      NCESElement from = tmpCArc.getPair().getFrom();
      NCESElement to = tmpCArc.getPair().getTo();
      int[] source = from.getIntersectionPoint(to.getCenterPoint());
      int[] destination = to.getIntersectionPoint(from.getCenterPoint());

      Point[] tmpPoints = new Point[2];

      tmpPoints[0] = new Point(source[0], source[1]);
      tmpPoints[1] = new Point(destination[0], destination[1]);
      tmpCArc.setPoints(tmpPoints, tmpPoints.length);
    }

    // The bounding box of all elements, IO included, now fixes the final frame width, left edge
    // and height.
    Rectangle rectangle = getContentExtremities();
    int newXLeft = rectangle.x;
    int newXRight = rectangle.x + rectangle.width;

    // QUCKFIX: If lines go beyond the bounding rectangle give some extra space
    Vector<IO> eventAndConditionInputs = new Vector<IO>(eventInputs);
    eventAndConditionInputs.addAll(conditionInputs);

    // TODO: Base this on grid size
    if(eventAndConditionInputs.isEmpty()) {
      newXLeft = newXLeft - 10;
    }
    Vector<IO> eventAndConditionOutputs = new Vector<IO>(eventOutputs);
    eventAndConditionOutputs.addAll(conditionOutputs);

    if(eventAndConditionOutputs.isEmpty()) {
      newXRight = newXRight + 10;
    }

    int newWidth = (newXRight - newXLeft);
    // Height is measured from the module's y, not from the frame's y, and then padded by 10.
    int newHeight = (rectangle.y + rectangle.height) - getY();

    // Buffer the heigth a bit too
    newHeight = newHeight + 10;

    // The module and its frame get the same size. Only the frame's x moves, and the module's own x
    // is left unchanged.
    setWidth(newWidth);
    setHeight(newHeight);
    ncesFrame.setWidth(newWidth);
    ncesFrame.setHeight(newHeight);
    ncesFrame.setXY(newXLeft, ncesFrame.getY());
  }

  /**
   * Arranges the submodules in columns inside a square-ish area, then sizes this module and its
   * frame around them and recomputes the module-level arcs. Once coordinatesDefined is true, the
   * submodules keep their positions and only the sizes and arcs are recomputed.
   */
  private void rearrangeComposite(Graphics g, int leftBorder, int rightBorder) {
    int index;

    // With no submodules the block is skipped, which also prevents the divisions by zero below.
    if(!ncesModules.isEmpty()) {
      // First resize all internal submodules
      int totalHeight = 0;
      // Widths include each submodule's label edges on both sides, because labels extend outside
      // the frame.
      int totalWidth = 0;
      int maxModuleLeftEdge = 0;
      for(NCES tmp : ncesModules) {
        // Every submodule's flag is cleared here, so the flag check in the placement loop always
        // passes for it. Whether positions are kept then depends only on this module's
        // coordinatesDefined.
        tmp.setCoordinatesFlag(false);
        totalHeight = totalHeight + tmp.getHeight();
        // The call with g refreshes each submodule's cached label width, which the
        // getLeftLabelEdge() call below then reads.
        totalWidth = totalWidth + (tmp.getLeftLabelEdge(g) + tmp.getFrame().getWidth()) + tmp.getRightLabelEdge(g);
        maxModuleLeftEdge = Math.max(maxModuleLeftEdge, tmp.getLeftLabelEdge());
      }

      // Calculate size for container

      int totalSubModules = ncesModules.size();
      // Integer averages. For example, heights 90, 100 and 110 average to 100.
      int avgHeight = totalHeight / totalSubModules;
      int avgWidth = totalWidth / totalSubModules;

      // The side of a square with the total average area is used as the column height. Example: 4
      // modules averaging 100 by 200 give sqrt(80000)=282, plus 100, so 382.
      int estimatedHeight = (int)Math.sqrt((avgHeight * avgWidth) * totalSubModules);
      // QUICKFIX
      estimatedHeight = estimatedHeight + 100;

      int dimensionIncrement = 50;
      // The first column starts right of this module's left label border, a 50-pixel margin, and
      // the widest left label among the submodules.
      int currentX = x + leftBorder + 50 + maxModuleLeftEdge;
      int currentY = y + 50;
      int rowMaxWidth = 0;
      int borderWidth = currentX;
      int borderHeight = currentY;

      // The column height is raised so that any single submodule fits when placed at the top of a
      // column.
      for(NCES tmpNCES : ncesModules) {
        estimatedHeight = Math.max(estimatedHeight, currentY + (tmpNCES.getHeight()));
      }

      // Set dimensions for submodules

      for(index = 0; index < totalSubModules; index++) {
        NCES tmp = ncesModules.get(index);
        tmp.setParent(this);
        tmp.setOwner(this);
        // New positions are assigned only before this module's first composite layout. Afterwards
        // each submodule keeps its location.
        if(!tmp.getCoordinatesFlag() && !coordinatesDefined) {
          // The module goes below the previous one in the current column while it still fits with
          // a 50-pixel gap.
          if((currentY + (tmp.getHeight())) + dimensionIncrement < estimatedHeight) {
            // There is some space left
            tmp.setXY(currentX, currentY);
            currentY = currentY + (tmp.getHeight() + dimensionIncrement);
            rowMaxWidth = Math.max(rowMaxWidth, tmp.getLeftLabelEdge() + tmp.getWidth() + tmp.getRightLabelEdge());
          } else if((currentX + rowMaxWidth) + dimensionIncrement < estimatedHeight) {
            // The next row of the container should be used
            currentY = y + 50;
            // A new column starts right of the widest module in the previous column, plus 50 and
            // this module's own left label.
            currentX = currentX + rowMaxWidth + dimensionIncrement + tmp.getLeftLabelEdge();
            tmp.setXY(currentX, currentY);
            currentY = currentY + (tmp.getHeight() + dimensionIncrement);
            rowMaxWidth = tmp.getLeftLabelEdge() + tmp.getWidth() + tmp.getRightLabelEdge();
          } else {
            System.out.println("Unable to find position for " + tmp.getName());
            // Try again with bigger estimated height
            index = index - 1;
            // Neither the column nor a new column fits, so the height allowance grows by the
            // average of the average width and height. Decrementing index retries the same module.
            // Each retry enlarges the allowance, so the loop eventually finds room.
            estimatedHeight = estimatedHeight + ((avgWidth + avgHeight) / 2);
            continue;
          }
          // Marks this submodule as placed in this pass. It is reset for every submodule at the
          // start of the next pass.
          tmp.setCoordinatesFlag(true);
          int maxHeightValue = Math.max(borderHeight, this.getY() + tmp.getY() + tmp.getHeight() + dimensionIncrement);
          borderHeight = maxHeightValue;

          int maxWidthValue = Math
              .max(borderWidth, (this.getX() + tmp.getX() + tmp.getWidth() + tmp.getLeftLabelEdge() + tmp
                  .getRightLabelEdge()));
          borderWidth = maxWidthValue;
        } else {
          // Element has its own location
          if(borderHeight < (tmp.getY() + tmp.getHeight())) {
            // A module with a fixed location only widens the running border values.
            borderHeight = tmp.getY() + tmp.getHeight();
          }
          if(borderWidth < (tmp.getX() + tmp.getWidth())) {
            borderWidth = tmp.getWidth() + tmp.getX();
          }
        }
      }

      // Compute the container size from the submodules
      int widthContainer = 0;
      // The container reaches the farthest right edge, including the right label, and the farthest
      // bottom edge of any submodule, measured from this module's origin.
      int heightContainer = 0;
      for(NCES tmpRunner : ncesModules) {
        int runnerWidth = (tmpRunner.getX() + tmpRunner.getWidth() + tmpRunner.getRightLabelEdge()) - this.getX();
        int runnerHeight = (tmpRunner.getY() + tmpRunner.getHeight()) - this.getY();
        widthContainer = Math.max(widthContainer, runnerWidth);
        heightContainer = Math.max(heightContainer, runnerHeight);
        logger.info("submodule of " + this + ": " + tmpRunner + ": " + runnerWidth + ", " + runnerHeight);
      }
      // 50 pixels of padding are added on both the right and the bottom.
      int containerWidth = widthContainer + dimensionIncrement;
      int containerHeight = heightContainer + dimensionIncrement;

      // The frame and module size are only changed on the first layout. Later calls keep the
      // earlier size and redraw only the arcs.
      if(!coordinatesDefined) {
        int headerHeight = 0;
        headerHeight = ncesFrame.getFrameHeaderHeight();
        ncesFrame.setHeight(containerHeight);
        ncesFrame.setWidth(containerWidth);
        // The frame sits right of the left label border and 10 pixels below the module's y.
        ncesFrame.setXY(x + leftBorder, y + 10);

        // Buffer the height and width
        int borderIncrement = dimensionIncrement;

        setHeight(containerHeight + borderIncrement);
        // The module width spans the frame plus both label borders, so the labels fall inside the
        // module's area.
        setWidth(containerWidth + leftBorder + rightBorder);

        // IO elements start 50 pixels below y, plus the header, plus 20.
        positionIOPlaces((y + borderIncrement + headerHeight) + 20);
      }

      // Each module-level arc recomputes its own points from its endpoints through assignPoints.
      int esize = modulesEventArcs.size();
      for(index = 0; index < esize; index++) {
        EventArc tmp = modulesEventArcs.get(index);
        tmp.assignPoints();
      }
      int csize = modulesConditionArcs.size();
      for(index = 0; index < csize; index++) {
        ConditionArc tmp = modulesConditionArcs.get(index);
        tmp.assignPoints();
      }

      // From here on, composite layout keeps the submodule positions until coordinatesDefined is
      // cleared by interface mode or setCoordinatesFlag(false).
      coordinatesDefined = true;
    }

    if(hasInternalModules()) {
      System.out.println(getName() + " width: " + getWidth() + " x: " + getX());

    }

  }

  /**
   * Updates the locations of all the IO Points
   * 
   * @param defaultStartY
   *          is the y coordinate of the first IO elements on either sides
   */
  private void positionIOPlaces(int defaultStartY) {

    // Places inputs centred on the frame's left edge and outputs centred on its right edge. Each
    // side is a column with a 30-pixel pitch: condition IO first, then event IO, both sides
    // starting at defaultStartY. Example: frame x=100, IO dimension 10, start y 80 gives IO at
    // x=95 and y=80, 110, 140.
    int dimensionIncrement = 30;

    int rightX = ncesFrame.getX() + ncesFrame.getWidth();
    int leftX = ncesFrame.getX();

    // Update LHS variables
    int yPos = defaultStartY;
    // Subtracting half the IO's dimension X centres each IO on the frame edge rather than putting
    // its left side there.
    int xPos = leftX;

    int size = conditionInputs.size();
    for(int index = 0; index < size; index++) {

      ConditionInput tmp = conditionInputs.get(index);
      tmp.setXY((xPos - (tmp.getDimension().getX() / 2)), yPos);

      // Update the y position
      yPos += dimensionIncrement;

    }
    // Ok, now event variables
    size = eventInputs.size();
    for(int index = 0; index < size; index++) {
      EventInput tmp = eventInputs.get(index);
      tmp.setXY((xPos - (tmp.getDimension().getX() / 2)), yPos);

      // Update the y position
      yPos += dimensionIncrement;
    }

    // Now on right hand side
    yPos = defaultStartY;
    xPos = rightX;

    size = conditionOutputs.size();
    for(int index = 0; index < size; index++) {
      ConditionOutput tmp = conditionOutputs.get(index);
      tmp.setXY((xPos - (tmp.getDimension().getX() / 2)), yPos);

      // Update the y position
      yPos += dimensionIncrement;

    }
    // Ok, now event variables
    size = eventOutputs.size();
    for(int index = 0; index < size; index++) {
      EventOutput tmp = eventOutputs.get(index);
      tmp.setXY((xPos - (tmp.getDimension().getX() / 2)), yPos);

      // Update the y position
      yPos += dimensionIncrement;

    }

  }

  /**
   * Returns a vector of transitions which flow from the place passed as
   * argument.
   * 
   * @param p
   *          the place
   * 
   * @return a vector containing all the transitions which flow from the place
   *         passed as argument, duplicates are not considered
   */
  private Vector getFlowingTransitions(Place p) {
    // Returns the targets of this place's flow arcs that are not yet on the grid, or null when
    // none remain. The targets are cast to Transition, so arcs from places must lead to
    // transitions. Needs coordSys to exist.
    Vector flowarcs = getFlowArcsForPlace(p);
    Vector trans = new Vector();
    int size = flowarcs.size();
    for(int index = 0; index < size; index++) {
      Transition tmp = (Transition)((FlowArc)flowarcs.get(index)).getPair().getTo();
      if(!coordSys.hasNCESElement(tmp)) {
        trans.add(tmp);
      }
    }
    if(trans.size() == 0) {
      return null;
    }
    return trans;
  }

  /**
   * Returns a vector of places which are found after the transition in the flow
   * Note: in a SNS-based NCES model a place is assumed to always come after
   * transition (if flow arcs are from transition to place).
   * 
   * @param p
   *          the place to search from
   * @return a vector containing places which follow the place
   */
  private Vector getFlowingPlaces(Place p) {
    // For each transition leaving the place, only the first flow arc out of that transition
    // counts, and its target place is used. If any such transition has no outgoing flow arc, the
    // whole result is null. Places already on the grid or already collected are left out, and an
    // empty result is also null.
    Vector places = new Vector();
    Vector trans = getTransitionsFromPlace(p);
    if(trans == null)
      return null;

    Transition tmp;
    for(int i = 0, size = trans.size(); i < size; i++) {
      tmp = (Transition)trans.get(i);
      Vector farc = getFlowArcsFromTransition(tmp);
      if(farc == null)
        return null;

      Place place = (Place)((FlowArc)farc.get(0)).getPair().getTo();
      if(!coordSys.hasNCESElement(place) && !places.contains(place)) {
        places.add(place);
      }

    }
    if(places.size() == 0)
      return null;

    return places;
  }

  private Vector getFlowArcsForPlace(Place p) {
    // Flow arcs whose source equals the given place, or null when there are none.
    Vector pl = new Vector();
    for(int index = 0, num = flowArcs.size(); index < num; index++) {
      FlowArc tmp = flowArcs.get(index);
      NCESElement from = tmp.getPair().getFrom();
      if(!(from instanceof Place)) {
        continue;
      }
      if(((Place)from).equals(p)) {
        pl.addElement(tmp);
      }
    }
    if(pl.size() == 0)
      return null;

    return pl;

  }

  private Vector getTransitionsFromPlace(Place start) {
    // Targets of flow arcs leaving the given place, in flowArcs order, or null when there are
    // none. Repeated targets appear more than once.
    Vector trans = new Vector();
    for(FlowArc tmp : flowArcs) {
      NCESElement source = tmp.getPair().getFrom();
      if(!(source instanceof Place)) {
        continue;
      }
      if(((Place)source).equals(start)) {
        trans.addElement(tmp.getPair().getTo());
      }
    }
    if(trans.size() == 0) {
      return null;
    }
    return trans;
  }

  private Vector getFlowArcsFromTransition(Transition t) {
    // Flow arcs whose source equals the given transition, or null when there are none.
    Vector farc = new Vector();
    for(int i = 0, num = flowArcs.size(); i < num; i++) {
      FlowArc fa = flowArcs.get(i);
      NCESElement from = fa.getPair().getFrom();
      if(!(from instanceof Transition)) {
        continue;
      }
      if(((Transition)from).equals(t)) {
        farc.addElement(fa);
      }
    }
    if(farc.size() == 0) {
      return null;
    }

    return farc;
  }

  private Place getPlaceFromTransition(Transition t) {
    // Returns the target of the first flow arc leaving the transition, or null. The target is cast
    // to Place, so transitions must flow into places.
    Vector places = new Vector();
    for(int i = 0, num = flowArcs.size(); i < num; i++) {
      FlowArc tmp = flowArcs.get(i);
      NCESElement from = tmp.getPair().getFrom();
      if(!(from instanceof Transition)) {
        continue;
      }
      if(((Transition)from).equals(t)) {
        return (Place)tmp.getPair().getTo();
      }
    }
    return null;
  }

  /**
   * Moves the whole module, contents included, by the difference from the current origin.
   */
  public void setXY(int x, int y) {
    moveXY(x, y);
  }

  /**
   * Sets the origin and the frame position without moving any content, unlike setXY.
   */
  public void setBordersXY(int x, int y) {
    this.x = x;
    this.y = y;
    ncesFrame.setXY(x, y);
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  /**
   * Dots are turned into underscores first. If that fails, the lookup retries with a leading
   * underscore unless the name already starts with one or contains "not_". Example: "start" can
   * match a stored "_start".
   */
  public ConditionInput getConditionInput(String name) {
    name = name.replace('.', '_');
    for(int i = 0, num = conditionInputs.size(); i < num; i++) {
      if(conditionInputs.get(i).getLabel().equals(name)) {
        return conditionInputs.get(i);
      }
    }
    // If not found, check if the name is with the '_'
    if(name.indexOf("not_") != -1 || name.indexOf("_") == 0) {
    } else {
      // Fix, we prepend the '_' char here to see if we get a hit
      name = "_" + name;
    }
    for(int i = 0, num = conditionInputs.size(); i < num; i++) {
      if(conditionInputs.get(i).getLabel().equals(name)) {
        return conditionInputs.get(i);
      }
    }

    return null;
  }

  public List<EventArc> getModulesEventArcs() {
    return modulesEventArcs;
  }

  public List<ConditionArc> getModulesConditionArcs() {
    return modulesConditionArcs;
  }

  public ConditionOutput getConditionOutput(String name) {
    name = name.replace('.', '_');
    for(int i = 0, num = conditionOutputs.size(); i < num; i++) {
      if(conditionOutputs.get(i).getLabel().equals(name)) {
        return conditionOutputs.get(i);
      }
    }

    return null;
  }

  /**
   * Same attachment steps as addEventInput. The number is the 1-based position in conditionInputs.
   */
  public void addConditionInput(ConditionInput ci) {
    if(!conditionInputs.contains(ci)) {
      conditionInputs.add(ci);
      ci.setNumber(conditionInputs.size());
      ci.setOwner(this);
      ci.setModule(this);
      ci.setCollection(conditionInputs);
    }
  }

  /**
   * Gets the name of this NCES block.
   * 
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the name of this NCES-block.
   * 
   * @param name
   *          the name to set
   */
  public void setName(String name) {
    // A null name throws NullPointerException. Example: "a.b" becomes "a_b".
    this.name = name.replace(".", "_");
  }

  /**
   * Gets the type of this NCES-block.
   * 
   * @return the type
   */
  public String getType() {
    return type;
  }

  /**
   * Returns the path of this module
   * 
   * @return module path (eg "/Root/Module1/Transport")
   */
  public String getModulePath() {
    // Built from the outermost owning module down to this one, each name after a slash.
    String parentPath = "";
    if(getOwner() instanceof NCES) {
      parentPath = ((NCES)getOwner()).getModulePath();
    }
    return parentPath + "/" + getName();
  }

  /**
   * Writes this module alone, without its submodules. First comes the frame's opening tag, then
   * the interface list, then either the submodule network with its connections or, for a module
   * without submodules, the places, transitions and arcs. Both branches close the tag.
   */
  public String getXMLFileData() {
    // Multiplying an int by this float turns submodule coordinates into floats in the text.
    // Example: x=120 is written as "120.0".
    float RESIZE_FACTOR = 1;
    StringBuilder rep = new StringBuilder();
    rep.append(ncesFrame.getXMLRepresentation() + "\n");
    rep.append("<InterfaceList>\n");
    rep.append("<EventInputs>\n");
    for(EventInput ei : eventInputs) {
      // The written point is the IO's top-left plus half its width on both axes, so the width also
      // serves as the height offset.
      rep.append("\t<Event X=\"" + ((ei.getX() + (ei.getWidth() / 2))) + "\" Y=\""
          + ((ei.getY() + (ei.getWidth() / 2))) + "\" Num=\"" + ei.getNumber() + "\" LocNum=\"" + ei.getNumber()
          + "\" Name=\"" + ei.getLabel());
      // The Continuous attribute is written only when true.
      if(ei.isContinuous()) {
        rep.append("\" Continuous=\"" + ei.isContinuous());
      }
      rep.append("\" Comment=\"\"/>\n");
    }
    rep.append("</EventInputs>\n");
    rep.append("<EventOutputs>\n");
    EventOutput eo = null;
    EventOutput cont = null;
    for(EventOutput eo1 : eventOutputs) {
      rep.append("\t<Event X=\"" + ((eo1.getX() + (eo1.getWidth() / 2))) + "\" Y=\""
          + ((eo1.getY() + (eo1.getWidth() / 2))) + "\" Num=\"" + eo1.getNumber() + "\" LocNum=\"" + eo1.getNumber()
          + "\" Name=\"" + eo1.getLabel());
      if(eo1.isContinuous()) {
        rep.append("\" Continuous=\"" + eo1.isContinuous());
      }
      rep.append("\" Comment=\"\"/>\n");
    }
    rep.append("</EventOutputs>\n");
    rep.append("<InputVars>\n");
    int ncis = getNumberOfCI();
    ConditionInput ci = null;
    for(int i = 0; i < ncis; i++) {
      ci = conditionInputs.get(i);
      rep.append("\t<VarDeclaration X=\"" + ((ci.getX() + (ci.getWidth() / 2))) + "\" Y=\""
          + ((ci.getY() + (ci.getWidth() / 2))) + "\" Num=\"" + ci.getNumber() + "\" LocNum=\"" + ci.getNumber()
          + "\" Name=\"" + ci.getLabel() + "\" Comment=\"\"/>\n");
    }
    rep.append("</InputVars>\n");
    rep.append("<OutputVars>\n");
    int ncos = getNumberOfCO();
    ConditionOutput co = null;
    for(int i = 0; i < ncos; i++) {
      co = conditionOutputs.get(i);
      rep.append("\t<VarDeclaration X=\"" + ((co.getX() + (co.getWidth() / 2))) + "\" Y=\""
          + ((co.getY() + (co.getWidth() / 2))) + "\" Num=\"" + co.getNumber() + "\" LocNum=\"" + co.getNumber()
          + "\" Name=\"" + co.getLabel() + "\" Comment=\"\"/>\n");
    }
    rep.append("</OutputVars>\n");

    rep.append("</InterfaceList>\n");

    if(!ncesModules.isEmpty()) {
      int moduleSize = ncesModules.size();
      rep.append("<FBNetwork>\n");
      for(int i = 0; i < moduleSize; i++) {
        NCES tmpNCES = ncesModules.get(i);

        rep.append("\t<FB Name=\"" + tmpNCES.getName() + "\" Type=\"" + tmpNCES.getType() + "\" x=\""
            + (tmpNCES.getFrame().getX() * RESIZE_FACTOR) + "\" y=\"" + (tmpNCES.getFrame().getY() * RESIZE_FACTOR)
            + "\" />\n");
      }
      int sizeModuleI = modulesConditionArcs.size();
      rep.append("<DataConnections>\n");
      for(int i = 0; i < sizeModuleI; i++) {
        ConditionArc tmpConditionArc = modulesConditionArcs.get(i);
        IO ioSource = (IO)tmpConditionArc.getPair().getFrom();
        IO ioTarget = (IO)tmpConditionArc.getPair().getTo();
        // An end that belongs to this module is written by label alone. An end on a submodule is
        // written as "module.label". Both casts assume the arc joins IO elements.
        rep.append("\t<Connection Source=\"" + ((ioSource.getModule() == this) ? ioSource.getLabel() : ioSource.getModule()
            .getName() + "." + ioSource.getLabel()) + "\" Destination=\""
            + ((ioTarget.getModule() == this) ? ioTarget.getLabel() : ioTarget.getModule().getName() + "."
                + ioTarget.getLabel()) + "\" >\n");
        // Bend points are numbered from 1 in arc order.
        for(int j = 0; j < tmpConditionArc.length(); j++) {
          rep.append("<Point Num=\"" + (j + 1) + "\" X=\"" + tmpConditionArc.getPointXY(j)[0] + "\" Y=\""
              + tmpConditionArc.getPointXY(j)[1] + "\"/>\n");
        }
        rep.append("</Connection>");
      }
      rep.append("</DataConnections>\n");
      sizeModuleI = modulesEventArcs.size();
      rep.append("<EventConnections>\n");
      for(int i = 0; i < sizeModuleI; i++) {
        EventArc tmpEventArc = modulesEventArcs.get(i);
        IO ioSource = (IO)tmpEventArc.getPair().getFrom();
        IO ioTarget = (IO)tmpEventArc.getPair().getTo();
        rep.append("\t<Connection Source=\"" + ((ioSource.getModule() == this) ? ioSource.getLabel() : ioSource.getModule()
            .getName() + "." + ioSource.getLabel()) + "\" Destination=\""
            + ((ioTarget.getModule() == this) ? ioTarget.getLabel() : ioTarget.getModule().getName() + "."
                + ioTarget.getLabel()) + "\" >\n");
        for(int j = 0; j < tmpEventArc.length(); j++) {
          rep.append("<Point Num=\"" + (j + 1) + "\" X=\"" + tmpEventArc.getPointXY(j)[0] + "\" Y=\""
              + tmpEventArc.getPointXY(j)[1] + "\"/>\n");
        }
        rep.append("</Connection>");
      }
      rep.append("</EventConnections>\n");
      rep.append("</FBNetwork>\n");
      rep.append("</FBType>\n");
    } else {
      // Writing renumbers the places 1 to n in list order, so calling this changes each place's
      // number.
      rep.append("<SNS>\n");
      Place tmpPlace;
      int size = places.size();
      for(int i = 0; i < size; i++) {
        tmpPlace = places.get(i);
        // This is where the renumbering happens, for every place each time the module is written.
        tmpPlace.setNumber(i + 1);
        rep.append("\t" + tmpPlace.getVisioXMLRepresentation() + "\n");
      }
      Transition tmpTrans;
      int nTrans = transitions.size();
      for(int i = 0; i < nTrans; i++) {
        tmpTrans = transitions.get(i);
        rep.append("\t" + tmpTrans.getVisioXMLRepresentation() + "\n");
      }
      Object o = null;
      for(int i = 0, nFlowArcs = flowArcs.size(); i < nFlowArcs; i++) {
        o = flowArcs.get(i);
        rep.append(((XMLRepresentation)o).getXMLRepresentation() + "\n");
      }
      for(int i = 0, nEventArcs = eventArcs.size(); i < nEventArcs; i++) {
        o = eventArcs.get(i);
        rep.append(((XMLRepresentation)o).getXMLRepresentation() + "\n");
      }
      for(int i = 0, nConditionArcs = conditionArcs.size(); i < nConditionArcs; i++) {
        o = conditionArcs.get(i);
        rep.append(((XMLRepresentation)o).getXMLRepresentation() + "\n");
      }
      rep.append("</SNS>\n");
      rep.append("</FBType>\n");
    }
    return rep.toString();
  }

  public String getXMLRepresentation() {
    return getXMLRepresentation(true);
  }

  /**
   * With rearrangeView true, a layout runs first with the coordinate flag forced on, so submodule
   * positions are kept, and a null Graphics, so cached label widths are used. The flag is then put
   * back. Submodules follow this module's block, recursively, in depth-first pre-order.
   */
  public String getXMLRepresentation(boolean rearrangeView) {

    if(rearrangeView) {
      // Save cordinates flag
      boolean coordFlagSet = getCoordinatesFlag();
      // Set coord flag to true so rearrangeview works
      setCoordinatesFlag(true);
      // Passing null means no text is measured. In interface mode the box then falls back to its
      // 100-pixel minimum width.
      this.rearrangeView(null);
      // Return the coord flag to its previous state
      setCoordinatesFlag(coordFlagSet);
    }

    StringBuilder rep = new StringBuilder();
    rep.append(getXMLFileData());
    for(NCES tmpNCES : ncesModules) {
      rep.append(tmpNCES.getXMLRepresentation(rearrangeView));
    }
    return rep.toString();

  }

  /**
   * Do we have internal modules.
   * 
   * @return true if the module has internal modules
   */
  public boolean hasInternalModules() {
    return !ncesModules.isEmpty();
  }

  /**
   * Shows module connections for the given module only.
   * 
   * @param module
   *          connections for this module will be highlighted
   */
  public void showModuleConnections(NCES module) {
    // draw then shows only module-level arcs touching the given module's IO. showAllConnections
    // undoes this.
    connectionsForNCES = module;
  }

  /**
   * Shows all module level connection arcs in the macron.
   */
  public void showAllConnections() {
    connectionsForNCES = null;
  }

  public NCES getInternalModule(int x, int y) {
    // Returns the first direct submodule whose frame or IO contains the point. It does not descend
    // further.
    if(ncesModules.isEmpty()) {
      return null;
    }
    for(int i = 0, num = ncesModules.size(); i < num; i++) {
      NCES tmpNCES = ncesModules.get(i);
      if(tmpNCES.hasXY(x, y)) {
        return tmpNCES;
      }
    }

    return null;
  }

  public List<NCES> getInternalModules() {
    return ncesModules;
  }

  /**
   * Analyzes the whole module structure of this module and creates a new NCES
   * which contains the internal modules of this module and this module itself.
   * This is a model for a controlled system.
   * 
   * @return new NCES instance which has only these
   *         interfaces/modules/connections which are internal to this module
   */
  public NCES createControllerModel() {
    // A module without submodules is returned as it is. Otherwise a new wrapper module is returned
    // that owns this module's former submodules, this module itself and the module-level arcs, and
    // this module's own submodule lists end up empty.
    if(ncesModules.isEmpty()) {
      // The same object comes back here, not a copy.
      return this;
    }

    NCES newModule = new NCES(false, null);
    newModule.setName("CONTROLLER_MODEL");
    newModule.setType("CONTROLLER_MODEL");

    Vector eventSources = new Vector();
    Vector eventTargets = new Vector();
    Vector conditionSources = new Vector();
    Vector conditionTargets = new Vector();

    // First prepare change_in_Plant inputs
    EventInput changeEI = new EventInput("change_in_Plant", 1);
    newModule.addEventInput(changeEI);
    changeEI.setModule(newModule);
    // If a module named and typed change_check exists anywhere in the tree and has an input
    // "change", the new change_in_Plant input is wired to it.
    NCES changeCheck = getNCESModule("change_check", "change_check");
    if(changeCheck != null) {
      EventInput changeCheckEI = changeCheck.getEventInput("change");
      if(changeCheckEI != null) {
        // Found required interface module, let's add connection
        newModule.addModulesEventArc(new EventArc(changeEI, changeCheckEI));
      }

    }

    // The endpoints of all module-level arcs are collected so that IO already wired at this level
    // can be excluded below.
    int nEvents = modulesEventArcs.size();
    for(int i = 0; i < nEvents; i++) {
      EventArc tmpArc = modulesEventArcs.get(i);
      eventSources.add(tmpArc.getPair().getFrom());
      eventTargets.add(tmpArc.getPair().getTo());
    }

    int nConditions = modulesConditionArcs.size();
    for(int i = 0; i < nConditions; i++) {
      ConditionArc tmpArc = modulesConditionArcs.get(i);
      conditionSources.add(tmpArc.getPair().getFrom());
      conditionTargets.add(tmpArc.getPair().getTo());
    }

    // We have to check each connected IO of modules and add interfaces for
    // the
    // loose
    // connections.
    Vector eventInputCopy = new Vector(eventInputs);
    // The loose IO starts as this module's own IO and then gains each submodule's IO, minus any IO
    // that is an arc endpoint.
    Vector eventOutputCopy = new Vector(eventOutputs);

    Vector conditionInputCopy = new Vector(conditionInputs);
    Vector conditionOutputCopy = new Vector(conditionOutputs);

    // Remove this modules interface which has a connection to internal
    // modules
    // interfaces, they are just dummy interfaces to other
    // modules
    eventInputCopy.removeAll(eventTargets);
    // Removal uses equals, so every IO that is an arc source or target drops out of the copies.
    eventOutputCopy.removeAll(eventSources);

    conditionInputCopy.removeAll(conditionTargets);
    conditionOutputCopy.removeAll(conditionSources);

    for(int i = 0, mNum = ncesModules.size(); i < mNum; i++) {
      NCES tmp = ncesModules.get(i);
      eventInputCopy.addAll(tmp.getEventInputs());
      eventOutputCopy.addAll(tmp.getEventOutputs());
      conditionInputCopy.addAll(tmp.getConditionInputs());
      conditionOutputCopy.addAll(tmp.getConditionOutputs());
      eventInputCopy.removeAll(eventTargets);
      eventOutputCopy.removeAll(eventSources);
      conditionInputCopy.removeAll(conditionTargets);
      conditionOutputCopy.removeAll(conditionSources);

      if("bool_output2".equals(tmp.getType())) {
        // Check if we're transporting output signals and whether they should
        // be
        // notified to external world
        if(tmp.isPLCOutput()) {
          // Requires at least two condition outputs. Each becomes a new output of the wrapper
          // named module name plus label, and a new arc is added from the original output to it.
          List outs = tmp.getConditionOutputs();
          // We expect the first two outputs from bool_output block are the
          // real
          // ones
          for(int y = 0; y < 2; y++) {
            // A missing end_cycle output or update input leaves null in the new arc.
            ConditionOutput outValues = (ConditionOutput)outs.get(y);
            ConditionOutput newOutput = new ConditionOutput(outValues.getModule().getName() + outValues.getLabel(),
                newModule.getNumberOfCO() + 1);
            newOutput.setModule(newModule);
            newModule.addConditionOutput(newOutput);
            newModule.addModulesConditionArc(new ConditionArc(outValues, newOutput));
          }
        }
      }

      if("bool_output2".equals(tmp.getType())) {
        // Connect end cycle signal to internal output modules to notify
        // update
        EventOutput endCycleO = getEventOutput("end_cycle");
        // The arc is added to this module's list, which is copied into the wrapper before being
        // cleared, so the arc ends up in the wrapper.
        EventInput updateI = tmp.getEventInput("update");
        this.addModulesEventArc(new EventArc(endCycleO, updateI));
      }
    }

    int size = eventOutputCopy.size();
    for(int i = 0; i < size; i++) {
      EventOutput tmp = (EventOutput)eventOutputCopy.get(i);
      // Create a new interface copy for this interface of a internal module
      EventOutput newInterface = new EventOutput(tmp.getModule().getName() + tmp.getLabel(), newModule.getNumberOfEO() + 1);
      newInterface.setModule(newModule);
      newModule.addEventOutput(newInterface);
      newModule.addModulesEventArc(new EventArc(tmp, newInterface));
    }
    size = conditionInputCopy.size();
    for(int i = 0; i < size; i++) {
      ConditionInput tmp = (ConditionInput)conditionInputCopy.get(i);
      // Create a new interface copy for this interface of a internal module
      ConditionInput newInterface = new ConditionInput(tmp.getModule().getName() + tmp.getLabel(),
          newModule.getNumberOfCI() + 1);
      newInterface.setModule(newModule);
      newModule.addConditionInput(newInterface);
      newModule.addModulesConditionArc(new ConditionArc(newInterface, tmp));
    }

    // Now as we have defined the module interfaces for this new module, it's
    // time
    // to move the real internal modules under it.
    for(NCES module : ncesModules) {
      // addNCESModule resets each module's parent, owner, sibling list and number to the wrapper.
      newModule.addNCESModule(module);
    }

    // Add 'this' as one more module
    newModule.addNCESModule(this);

    // And we should add internal connections too
    newModule.addModulesConditionArcs(modulesConditionArcs);
    // addAll copies the references into the wrapper's own lists, so clearing this module's lists
    // below leaves the wrapper's arcs intact.
    newModule.addModulesEventArcs(modulesEventArcs);

    eventTargets = null;
    eventSources = null;

    conditionSources = null;
    conditionTargets = null;

    // After this, this module keeps only its own nodes and IO and sits in the wrapper as one more
    // submodule.
    modulesConditionArcs.clear();
    modulesEventArcs.clear();
    ncesModules.clear();

    return newModule;

  }

  public boolean isPLCOutput() {
    return isPLCOutput;
  }

  public void setPLCOutput() {
    this.isPLCOutput = true;
  }

  /**
   * Duplicates by equals are ignored, and the owner becomes this module.
   */
  public void addModulesConditionArc(ConditionArc arc) {
    if(!modulesConditionArcs.contains(arc)) {
      modulesConditionArcs.add(arc);
      arc.setOwner(this);
    }
  }

  public void addModulesEventArc(EventArc arc) {
    if(!modulesEventArcs.contains(arc)) {
      modulesEventArcs.add(arc);
      arc.setOwner(this);
    }
  }

  public List<EventInput> getEventInputs() {
    return eventInputs;
  }

  public List<ConditionInput> getConditionInputs() {
    return conditionInputs;
  }

  public List<EventArc> getEventArcs() {
    return eventArcs;
  }

  public List<ConditionArc> getConditionArcs() {
    return conditionArcs;
  }

  public List<EventOutput> getEventOutputs() {
    return eventOutputs;
  }

  public List<ConditionOutput> getConditionOutputs() {
    return conditionOutputs;
  }

  public List<FlowArc> getFlowArcs() {
    return flowArcs;
  }

  /**
   * These bulk adds only append. Unlike the single add methods, they set no owner, module, number
   * or collection and do not check for duplicates.
   */
  public void addEventInputs(Collection collection) {
    eventInputs.addAll(collection);
  }

  public void addEventOutputs(Collection outputs) {
    eventOutputs.addAll(outputs);
  }

  public void addConditionInputs(Collection inputs) {
    conditionInputs.addAll(inputs);
  }

  public void addConditionOutputs(Collection outputs) {
    conditionOutputs.addAll(outputs);
  }

  public void addNCESModules(Collection modules) {
    ncesModules.addAll(modules);
  }

  public void addModulesConditionArcs(Collection conditionArcs) {
    modulesConditionArcs.addAll(conditionArcs);
  }

  public void addModulesEventArcs(Collection eventArcs) {
    modulesEventArcs.addAll(eventArcs);
  }

  /**
   * When true, the tree shows the places after the submodules. Otherwise only submodules are
   * children.
   */
  private boolean exhaustiveTree = false;

  /**
   * The mode is pushed down to every submodule so the whole tree agrees.
   */
  public void setExhaustiveTreeMode(boolean treeMode) {
    exhaustiveTree = treeMode;
    for(int i = 0; i < ncesModules.size(); i++) {
      ncesModules.get(i).setExhaustiveTreeMode(treeMode);
    }
  }

  /**
   * Indexes past the last submodule map into places. Example: with 2 submodules, index 3 is
   * places.get(1).
   */
  public TreeNode getChildAt(int index) {
    if(!exhaustiveTree) {
      return ncesModules.get(index);
    }

    if(index > (ncesModules.size() - 1)) {
      // Places follow the modules in the child list
      return places.get(index - ncesModules.size());
    } else {
      return ncesModules.get(index);
    }

  }

  /**
   * In exhaustive mode the count is submodules plus places, matching getChildAt and children.
   */
  public int getChildCount() {
    if(ncesModules == null && !exhaustiveTree) {
      return 0;
    }
    if(exhaustiveTree) {
      return ncesModules.size() + places.size();
    }

    return ncesModules.size();
  }

  public void setParent(TreeNode node) {
    parent = node;
  }

  public TreeNode getParent() {
    return parent;
  }

  /**
   * Only submodules are searched, so a place yields -1 even when it is shown as a child in
   * exhaustive mode.
   */
  public int getIndex(TreeNode node) {
    return ncesModules.indexOf(node);
  }

  public boolean getAllowsChildren() {
    return true;
  }

  public boolean isLeaf() {
    if(getChildCount() == 0) {
      return true;
    }

    return false;
  }

  /**
   * The cast relies on ncesModules being a Vector, as the constructors here create it. Exhaustive
   * mode returns a fresh Vector of submodules followed by places.
   */
  public Enumeration children() {
    if(!exhaustiveTree) {
      return ((Vector)ncesModules).elements();
    }

    Vector tmpVec = new Vector();
    if(!ncesModules.isEmpty()) {
      tmpVec.addAll(ncesModules);
    }
    if(!places.isEmpty()) {
      tmpVec.addAll(places);
    }
    return tmpVec.elements();
  }

  /**
   * These constants are row indexes in the getProperties table and the ids accepted by setProperty
   * and getProperty.
   */
  private final int NAME_PROP = 0;

  private final int TYPE_PROP = 1;

  private final int X_PROP = 2;

  private final int Y_PROP = 3;

  private final int WIDTH_PROP = 4;

  private final int HEIGHT_PROP = 5;

  public Object[][] getProperties() {

    // Each row holds a display label in column 0 and the current value in column 1. Numbers are
    // boxed Integers.
    Object[][] props = new Object[6][2];

    props[NAME_PROP][0] = "Name";
    props[TYPE_PROP][0] = "Type";
    props[X_PROP][0] = "x";
    props[Y_PROP][0] = "y";
    props[WIDTH_PROP][0] = "width";
    props[HEIGHT_PROP][0] = "height";

    props[NAME_PROP][1] = name;
    props[TYPE_PROP][1] = type;
    props[X_PROP][1] = new Integer(x);
    props[Y_PROP][1] = new Integer(y);
    props[WIDTH_PROP][1] = new Integer(width);
    props[HEIGHT_PROP][1] = new Integer(height);

    return props;
  }

  public void setProperty(int id, Object propObj) throws IllegalArgumentException {

    // Ids outside 0 to 5 are ignored without error.
    switch(id) {
    case NAME_PROP:
      String candidate = (String)propObj;
      // A name is rejected when another member of the sibling list already has that label. The
      // module itself is skipped by identity. The check compares the candidate as given, before
      // setName turns dots into underscores.
      if(collection != null) {
        for(Numbered num : collection) {
          if((Numbered)this == num) {
            continue;
          }
          if(num.getLabel().equals(candidate)) {
            throw new IllegalArgumentException("The proposed label is already in use by another NCES.");
          }
        }
      }
      setName(candidate);
      break;
    case TYPE_PROP:
      // Stored as given, without the dot-to-underscore replacement that setType applies.
      type = (String)propObj;
      break;
    case X_PROP:
      try {
        // Coordinates arrive as strings. Moving goes through setXY, so the contents move with the
        // module. A cast or parse failure becomes IllegalArgumentException.
        int xVal = Integer.parseInt((String)propObj);
        setXY(xVal, getY());
      } catch(Exception e) {
        throw new IllegalArgumentException("Exception defining X coordinate");
      }
      break;
    case Y_PROP:
      try {
        int yVal = Integer.parseInt((String)propObj);
        setXY(getX(), yVal);
      } catch(Exception e) {
        throw new IllegalArgumentException("Exception defining Y coordinate");
      }

      break;
    case WIDTH_PROP:
      try {
        // Changes the module and frame width only. Content and IO stay where they are.
        width = Integer.parseInt((String)propObj);
        ncesFrame.setWidth(width);
        System.out.println("propset width " + width);

      } catch(Exception e) {
        throw new IllegalArgumentException("Exception defining Width coordinate");
      }

      break;
    case HEIGHT_PROP:
      try {
        // Changes the module and frame height only, with the same conversion of failures as the
        // other numeric properties.
        height = Integer.parseInt((String)propObj);
        ncesFrame.setHeight(height);
      } catch(Exception e) {
        throw new IllegalArgumentException("Exception defining Height coordinate");
      }

      break;
    }

  }

  /**
   * Returns the same values as column 1 of getProperties, or null for an unknown id.
   */
  public Object getProperty(int id) {

    switch(id) {
    case NAME_PROP:
      return name;
    case TYPE_PROP:
      return type;
    case X_PROP:
      return new Integer(x);
    case Y_PROP:
      return new Integer(y);
    case WIDTH_PROP:
      return new Integer(width);
    case HEIGHT_PROP:
      return new Integer(height);
    }

    return null;
  }

  /**
   * A flat list: direct submodules first, then each submodule's own flattened contents, then this
   * module's nodes, IO and arcs in a fixed order.
   */
  public Vector<NCESElement> getDrawables() {
    Vector<NCESElement> elements = new Vector<NCESElement>();

    if(!ncesModules.isEmpty()) {
      elements.addAll(ncesModules);
      for(int i = 0, num = ncesModules.size(); i < num; i++) {
        NCES tmpNCES = ncesModules.get(i);
        Vector tmp = tmpNCES.getDrawables();
        if(!(tmp.isEmpty())) {
          elements.addAll(tmp);
        }
      }
    }
    if(!places.isEmpty()) {
      elements.addAll(places);
    }
    if(!transitions.isEmpty()) {
      elements.addAll(transitions);
    }
    if(!conditionOutputs.isEmpty()) {
      elements.addAll(conditionOutputs);
    }
    if(!conditionInputs.isEmpty()) {
      elements.addAll(conditionInputs);
    }
    if(!eventInputs.isEmpty()) {
      elements.addAll(eventInputs);
    }
    if(!eventOutputs.isEmpty()) {
      elements.addAll(eventOutputs);
    }
    if(!eventArcs.isEmpty()) {
      elements.addAll(eventArcs);
    }
    if(!conditionArcs.isEmpty()) {
      elements.addAll(conditionArcs);
    }
    if(!flowArcs.isEmpty()) {
      elements.addAll(flowArcs);
    }
    if(!modulesConditionArcs.isEmpty()) {
      elements.addAll(modulesConditionArcs);
    }
    if(!modulesEventArcs.isEmpty()) {
      elements.addAll(modulesEventArcs);
    }

    return elements;
  }

  /**
   * x and y are relative to this module's origin. A modal dialog is returned for the first place
   * hit, else for the first transition hit, else null. Neither dialog writes its fields back. OK
   * only hides the dialog.
   */
  public JDialog getPropertiesWindow(Frame frame, int x, int y) {
    int nPlaces = places.size();
    Place tmpPlace;
    for(int i = 0; i < nPlaces; i++) {
      tmpPlace = places.get(i);

      // The point is converted to absolute coordinates before the place's hit test.
      if(tmpPlace.hasXY(x + this.x, y + this.y)) {
        final JDialog dialog = new JDialog(frame, "Place Properties", true);
        dialog.getContentPane().setLayout(new GridLayout(5, 1));

        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel numberPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel tokenPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel commentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel buttonPanel = new JPanel();

        JLabel labelLabel = new JLabel("Name:", SwingConstants.LEFT);
        JLabel numberLabel = new JLabel("Number:", SwingConstants.LEFT);
        JLabel tokenLabel = new JLabel("Tokens:", SwingConstants.LEFT);
        JLabel commentLabel = new JLabel("Comments:", SwingConstants.LEFT);

        JTextField labelName = new JTextField(tmpPlace.getLabel(), 10);
        labelName.setLayout(new FlowLayout(FlowLayout.RIGHT));
        JTextField numberField = new JTextField("" + tmpPlace.getNumber(), 10);
        numberField.setLayout(new FlowLayout(FlowLayout.RIGHT));
        JTextField markingField = new JTextField("" + tmpPlace.getMarking(), 10);
        numberField.setLayout(new FlowLayout(FlowLayout.RIGHT));
        JTextField commentField = new JTextField(tmpPlace.getComment(), 10);
        numberField.setLayout(new FlowLayout(FlowLayout.RIGHT));

        labelPanel.add(labelLabel);
        labelPanel.add(labelName);
        numberPanel.add(numberLabel);
        numberPanel.add(numberField);
        tokenPanel.add(tokenLabel);
        tokenPanel.add(markingField);
        commentPanel.add(commentLabel);
        commentPanel.add(commentField);

        JButton buttonOK = new JButton("OK");
        buttonPanel.add(buttonOK);
        buttonOK.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent event) {
            // Hiding leaves the place unchanged. The text fields are never read back into it.
            dialog.hide();
          }
        });

        dialog.getContentPane().add(labelPanel);
        dialog.getContentPane().add(numberPanel);
        dialog.getContentPane().add(tokenPanel);
        dialog.getContentPane().add(commentPanel);
        dialog.getContentPane().add(buttonPanel);

        dialog.pack();
        buttonOK.requestFocus();

        return dialog;

      }
    }

    int nTrans = transitions.size();
    for(int i = 0; i < nTrans; i++) {
      final Transition tmpTrans = transitions.get(i);

      if(tmpTrans.hasXY(x + this.x, y + this.y)) {
        final JDialog dialog = new JDialog(frame, "Transition Properties: " + tmpTrans.getLabel(), true);
        dialog.getContentPane().setLayout(new GridLayout(5, 1));

        JPanel labelPanel = new JPanel();
        JPanel numberPanel = new JPanel();
        JPanel commentPanel = new JPanel();
        JPanel inPanel = new JPanel();
        JPanel buttonPanel = new JPanel();

        JLabel labelLabel = new JLabel("Name:", SwingConstants.LEFT);
        JLabel numberLabel = new JLabel("Number:", SwingConstants.LEFT);
        JLabel commentLabel = new JLabel("Comments:", SwingConstants.LEFT);
        final JButton inButton = new JButton("Inputs");

        final JTextField labelName = new JTextField(tmpTrans.getLabel(), 10);
        final JTextField numberField = new JTextField("" + tmpTrans.getNumber(), 10);

        final JTextField commentField = new JTextField(tmpTrans.getComment(), 10);

        JButton outButton = new JButton("Outputs");

        labelPanel.add(labelLabel);
        labelPanel.add(labelName);
        numberPanel.add(numberLabel);
        numberPanel.add(numberField);
        commentPanel.add(commentLabel);
        commentPanel.add(commentField);
        inPanel.add(inButton);
        inPanel.add(outButton);

        JButton buttonOK = new JButton("OK");
        buttonPanel.add(buttonOK);
        buttonOK.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent event) {
            dialog.hide();
          }
        });

        // Lists the sources of this module's event arcs (EI or T) and condition arcs (CI or P)
        // that end at this transition. Arcs from other kinds of source are left out.
        inButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent event) {
            // Search through event and condition arcs and
            // list the inputs for this element
            Vector items = new Vector();
            int eNum = eventArcs.size();
            for(int index = 0; index < eNum; index++) {
              EventArc tmp = eventArcs.get(index);
              NCESElement target = tmp.getPair().getTo();
              NCESElement source = tmp.getPair().getFrom();
              if(!(target instanceof Transition) || !target.equals(tmpTrans)) {
                continue;
              }
              // Transition found, lets check the source
              if(source instanceof EventInput) {
                items.add("EI: " + ((EventInput)source).getLabel());
              } else if(source instanceof Transition) {
                items.add("T: " + ((Transition)source).getLabel());
              }
            }
            int cNum = conditionArcs.size();
            for(int index = 0; index < cNum; index++) {
              ConditionArc tmp = conditionArcs.get(index);
              NCESElement target = tmp.getPair().getTo();
              NCESElement source = tmp.getPair().getFrom();
              if(!(target instanceof Transition) || !target.equals(tmpTrans)) {
                continue;
              }
              // Transition found, lets check the source
              if(source instanceof ConditionInput) {
                items.add("CI: " + ((ConditionInput)source).getLabel());
              } else if(source instanceof Place) {
                items.add("P: " + ((Place)source).getLabel());
              }
            }
            final JDialog dialogInp = new JDialog(dialog, "Transition Inputs | " + tmpTrans.getLabel(), true);
            JButton closeButton = new JButton("Close");
            dialogInp.getContentPane().add(closeButton, "North");

            JTextArea ta = new JTextArea();
            JScrollPane scrollPane = new JScrollPane(ta);
            dialogInp.getContentPane().add(scrollPane, "Center");
            closeButton.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent event) {
                dialogInp.hide();
              }
            });
            int size = items.size();
            if(items.isEmpty()) {
              ta.append("List of Inputs is Empty.");
            } else {
              for(int k = 0; k < size; k++) {
                ta.append(items.get(k) + "\n");
              }
            }
            dialogInp.pack();
            closeButton.requestFocus();
            closeButton = null;
            dialogInp.show();
          }
        });

        // Lists the targets of event arcs leaving this transition, either EO or T. Condition arcs
        // are not included.
        outButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent event) {
            // Search through event arcs and
            // list the outputs for this element
            Vector items = new Vector();
            int eNum = eventArcs.size();
            for(int index = 0; index < eNum; index++) {
              EventArc tmp = eventArcs.get(index);
              NCESElement target = tmp.getPair().getTo();
              NCESElement source = tmp.getPair().getFrom();
              if(!(source instanceof Transition) || !source.equals(tmpTrans)) {
                continue;
              }
              // Transition found, lets check the target
              if(target instanceof EventOutput) {
                items.add("EO: " + ((EventOutput)target).getLabel());
              } else if(target instanceof Transition) {
                items.add("T: " + ((Transition)target).getLabel());
              }
            }
            final JDialog dialogOut = new JDialog(dialog, "Transition Outputs | " + tmpTrans.getLabel(), true);
            JButton closeButton = new JButton("Close");
            dialogOut.getContentPane().add(closeButton, "North");

            JTextArea ta = new JTextArea();
            JScrollPane scrollPane = new JScrollPane(ta);
            dialogOut.getContentPane().add(scrollPane, "Center");
            closeButton.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent event) {
                dialogOut.hide();
              }
            });
            int size = items.size();
            if(items.isEmpty()) {
              ta.append("List of Outputs is Empty.");
            } else {
              for(int k = 0; k < size; k++) {
                ta.append(items.get(k) + "\n");
              }
            }
            dialogOut.pack();
            closeButton.requestFocus();
            closeButton = null;
            dialogOut.show();
          }
        });

        dialog.getContentPane().add(labelPanel);
        dialog.getContentPane().add(numberPanel);
        dialog.getContentPane().add(commentPanel);
        dialog.getContentPane().add(inPanel);
        dialog.getContentPane().add(buttonPanel);

        dialog.pack();
        buttonOK.requestFocus();

        return dialog;
      }
    }

    return null;
  }

  /**
   * Affects the internal condition and event arcs and the module-level arcs on the next draw.
   */
  public void showArcs(boolean value) {
    showArcs = value;
    System.out.println("Show arcs: " + showArcs);
  }

  public boolean isShowArcs() {
    return showArcs;
  }

  /**
   * A point is inside when it lies in the frame, edges included, or on any of this module's IO. IO
   * elements straddle the frame edge and stick out beyond it.
   */
  public boolean hasXY(int pX, int pY) {
    boolean inNCES = ncesFrame.hasXY(pX, pY);

    if(!inNCES) {
      for(EventInput ei : eventInputs) {
        if(ei.hasXY(pX, pY)) {
          return true;
        }
      }
      for(EventOutput eo : eventOutputs) {
        if(eo.hasXY(pX, pY)) {
          return true;
        }
      }
      for(ConditionInput ci : conditionInputs) {
        if(ci.hasXY(pX, pY)) {
          return true;
        }
      }
      for(ConditionOutput co : conditionOutputs) {
        if(co.hasXY(pX, pY)) {
          return true;
        }
      }
    }

    return inNCES;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  /**
   * The requested width is first capped so the frame cannot pass the parent frame's right edge. It
   * is then raised to reach the rightmost content, not counting IO. Example: parent frame x=0
   * width 500, this frame at x=300, request 400 gives 200. Content reaching x+250 raises it to
   * 250.
   */
  public void adjustWidth(int value) {
    int width = value;
    if (this.getOwner() instanceof NCES) {
      NCES parentNCES = (NCES)this.getOwner();
      width = Math.min(width, parentNCES.getFrame().getX() + parentNCES.getFrame().getWidth() - this.getFrame().getX());
    }

    if(!getAllNcesElements().isEmpty()) {

      Rectangle rectangle = getContentExtremities(getAllNcesElements(false));
      int rectXRight = rectangle.x + rectangle.width;
      logger.info("border X " + rectXRight);
      int dif = rectXRight - getX();
      width = Math.max(width, dif);
    }
    this.width = width;
    ncesFrame.setWidth(width);
    placeIOs();
  }

  public void setHeight(int height) {
    this.height = height;
  }

  /**
   * The height counterpart of adjustWidth, except that IO elements count towards the content
   * bottom.
   */
  public void adjustHeight(int value) {
    int height = value;
    if (this.getOwner() instanceof NCES) {
      NCES parentNCES = (NCES)this.getOwner();
      height = Math.min(height, parentNCES.getFrame().getY() + parentNCES.getFrame().getHeight() - this.getFrame().getY());
    }
    if(!getAllNcesElements().isEmpty()) {

      Rectangle rectangle = getContentExtremities();
      int rectYDown = rectangle.y + rectangle.height;
      if(rectYDown > (getY() + height)) {
        height = rectYDown - getY();
      }
    }
    this.height = height;
    ncesFrame.setHeight(height);
  }

  /**
   * The arc lists required by Connectable. They are filled through addOutgoingArc and
   * addIncomingArc, and removeConnection removes from both.
   */
  private Vector outgoingArcs = new Vector();

  private Vector incomingArcs = new Vector();

  public void removeConnection(Object obj) {
    incomingArcs.remove(obj);
    outgoingArcs.remove(obj);
  }

  public void addOutgoingArc(Drawable drbl) {
    outgoingArcs.addElement(drbl);
  }

  public void addIncomingArc(Drawable drbl) {
    incomingArcs.addElement(drbl);
  }

  public Vector getOutgoingArcs() {
    return outgoingArcs;
  }

  public Vector getIncomingArcs() {
    return incomingArcs;
  }

  /**
   * Only this module's IO elements take part in connections, so only they recompute. Submodules
   * are refreshed separately by their callers.
   */
  public void recalculateConnections() {
    // IOPlaces are only connected elements.
    for(int i = 0, size = eventInputs.size(); i < size; i++) {
      ((Connectable)eventInputs.get(i)).recalculateConnections();
    }
    for(int i = 0, size = eventOutputs.size(); i < size; i++) {
      ((Connectable)eventOutputs.get(i)).recalculateConnections();
    }
    for(int i = 0, size = conditionInputs.size(); i < size; i++) {
      ((Connectable)conditionInputs.get(i)).recalculateConnections();
    }
    for(int i = 0, size = conditionOutputs.size(); i < size; i++) {
      ((Connectable)conditionOutputs.get(i)).recalculateConnections();
    }

  }

  /**
   * Draws one pixel outside the frame on every side, then resets the colour to black for later
   * drawing.
   */
  public void drawSelected(Graphics g) {
    g.setColor(PropEditable.SELECTION_COLOR);
    g.drawRect(ncesFrame.getX() - 1, ncesFrame.getY() - 1, ncesFrame.getWidth() + 2, ncesFrame.getHeight() + 2);
    g.setColor(Color.black);
  }

  public void setSelected(boolean value) {
    this.selectedMode = value;
  }

  /**
   * Reused between calls. getPropFamilies empties it before refilling it.
   */
  private PropFamily placesFam = new PropFamily(this);

  /**
   * Returns at most one family, holding the places of every submodule subtree followed by this
   * module's own places, or an empty vector when there are none. Each submodule's first family is
   * its places family, because that is the only family this method returns.
   */
  public Vector getPropFamilies() {
    Vector families = new Vector();
    placesFam.removeAllElements();
    int size = ncesModules.size();
    for(int i = 0; i < size; i++) {
      NCES tmp = ncesModules.get(i);
      Vector tmpFams = tmp.getPropFamilies();
      if(tmpFams.isEmpty()) {
        continue;
      }
      PropFamily family = (PropFamily)tmpFams.elementAt(0);
      for(int j = 0; j < family.getFamilySize(); j++) {
        placesFam.addPropEditable(family.getPropEditable(j));
      }
    }
    for(int i = 0; i < places.size(); i++) {
      Place tmp = places.get(i);
      placesFam.addPropEditable(tmp);
    }

    // Ok Places first
    if(placesFam.getFamilySize() != 0) {
      families.addElement(placesFam);
    }

    return families;
  }

  /**
   * Follows owners while they are modules and returns the outermost one.
   */
  public NCES getRootNCES() {
    if(this.getOwner() != null && this.getOwner() instanceof NCES) {
      return ((NCES)this.getOwner()).getRootNCES();
    }
    return this;
  }

  /**
   * The top-level module is at level 0, and each enclosing module adds 1.
   */
  public int getNestingLevel() {
    if(this.getOwner() != null && this.getOwner() instanceof NCES) {
      return ((NCES)this.getOwner()).getNestingLevel() + 1;
    } else {
      return 0;
    }

  }

  /**
   * Removal by equals is tried on every list, since only one of them can hold the element.
   */
  public void removeChildElement(NCESElement child) {
    System.out.println("Removing child element " + child);
    places.remove(child);
    transitions.remove(child);
    flowArcs.remove(child);
    conditionArcs.remove(child);
    eventArcs.remove(child);
    eventInputs.remove(child);
    eventOutputs.remove(child);
    conditionInputs.remove(child);
    conditionOutputs.remove(child);
    ncesModules.remove(child);
    modulesConditionArcs.remove(child);
    modulesEventArcs.remove(child);
  }

  /**
   * Each loop ends only when the IO's own remove() takes it out of this module's list. After the
   * IO is gone, this module detaches from its owning module or collection.
   */
  public void remove() {
    // First remove connection interface elements.
    while(!conditionInputs.isEmpty()) {
      conditionInputs.get(0).remove();
    }
    while(!eventInputs.isEmpty()) {
      eventInputs.get(0).remove();
    }
    while(!conditionOutputs.isEmpty()) {
      conditionOutputs.get(0).remove();
    }
    while(!eventOutputs.isEmpty()) {
      eventOutputs.get(0).remove();
    }

    if(this.getOwner() instanceof NCES) {
      ((NCES)this.getOwner()).removeChildElement(this);
    } else {
      if(this.getOwner() instanceof DrawableCollection) {
        ((DrawableCollection)this.getOwner()).removeChildElement(this);
      }
    }
  }

  /**
   * Searches only direct submodules. Dots in the name become underscores first.
   */
  public NCES getNCESModule(String name) {
    name = name.replace(".", "_");
    for(int i = 0, num = ncesModules.size(); i < num; i++) {
      NCES tmp = ncesModules.get(i);
      if(tmp.getName().equals(name)) {
        return tmp;
      }
    }
    return null;

  }

  /**
   * First place whose label matches exactly, or null.
   */
  public Place getPlace(String label) {
    for(Place p : places) {
      if(p.getLabel().equals(label)) {
        return p;
      }
    }
    return null;
  }

  public Transition getTransition(String label) {
    for(Transition t : transitions) {
      if(t.getLabel().equals(label)) {
        return t;
      }
    }
    return null;
  }

  /**
   * Returns a transition with the specified number in flatfile, searching the
   * submodules first.
   * 
   * @param transitionNumber
   *          the number of the transition in flatfile
   * @return the transition, null if not found
   */
  public Transition getTransition(int transitionNumber) {
    // Submodules are searched depth-first before this module's own transitions, so a deeper match
    // wins over a transition here with the same flatfile number.
    for(NCES nces : ncesModules) {
      Transition t = nces.getTransition(transitionNumber);
      if(t != null) {
        return t;
      }
    }
    for(Transition t : transitions) {
      if(t.getNumberInFlatfile() == transitionNumber) {
        return t;
      }
    }
    return null;
  }

  /**
   * Searches for NCES element having label.
   * 
   * @param label
   *          text label of the element to search
   * @return NCESElement with the label given, null if not found
   */
  public NCESElement getElement(String label) {
    // Compares toString with the label, so submodules match by name. Only this module's direct
    // elements are searched.
    Vector<NCESElement> tmp = getAllNcesElements();
    for(NCESElement elem : tmp) {
      if(elem.toString().equals(label)) {
        return elem;
      }
    }
    return null;
  }

  public List<NCES> getNCESModules() {
    return ncesModules;
  }

  /**
   * Gets all atomic modules inside this module.
   * 
   * @return a vector of atomic NCES modules inside this module
   */
  public Vector<NCES> getAtomicModules() {
    // An empty type list with include set accepts every module without submodules.
    return getAtomicModulesOfTypes(new Vector<String>(), true);

  }

  /**
   * Gets the atomic modules filtered by their type.
   * 
   * @param types
   *          the module types to filter by, an empty vector accepts all
   * @param include
   *          true to accept only the given types, false to skip them
   * @return the list of atomic modules
   */
  public Vector<NCES> getAtomicModulesOfTypes(Vector<String> types, boolean include) {
    // Only modules without submodules are returned. && binds tighter than ||, so a leaf is taken
    // when the list is empty, or its type is listed and include is true, or its type is not listed
    // and include is false. Example: ["bool_input"] with include false skips bool_input leaves.
    Vector<NCES> atomicModules = new Vector<NCES>();
    if(!hasInternalModules()) {
      if(types.isEmpty() || types.contains(getType()) && include || !types.contains(getType()) && !include) {
        atomicModules.add(this);
      }
    } else {
      for(NCES tmpNCES : getNCESModules()) {
        atomicModules.addAll(tmpNCES.getAtomicModulesOfTypes(types, include));
      }
    }
    return atomicModules;
  }

  /**
   * Sets the current token values in the places by recursing and modifying all
   * the places by tokens corresponding to the layers.
   * 
   * @param tokens
   *          set the initial token values for the places
   */
  public void setAllPlaces(Marking tokens) {
    // Delegates with the marking's token array.
    setAllPlaces(tokens.getMarking());
  }

  /**
   * Only modules without submodules set tokens. Places held directly by a module that also has
   * submodules are left untouched.
   */
  public void setAllPlaces(float[] tokens) {
    if(hasInternalModules()) {
      for(NCES tmp : getNCESModules()) {
        tmp.setAllPlaces(tokens);
      }
    } else {
      setPlacesInModule(tokens);
    }
  }

  /**
   * This sets the token values only for the places of this module.
   * 
   * @param tokens
   */
  public void setPlacesInModule(Marking tokens) {
    setPlacesInModule(tokens.getMarking());
  }

  /**
   * Tokens are indexed by flatfile number minus one, so a place with flatfile number 1 reads
   * tokens[0]. The array must reach the largest flatfile number.
   */
  public void setPlacesInModule(float[] tokens) {
    for(Place p : getPlaces()) {
      p.setToken(tokens[p.getNumberInFlatfile() - 1]);
    }
  }

  /**
   * set the current marking.
   * 
   * @param marking
   */
  public void setInitialMarking(Marking marking) {
    // Stores a new Marking built from the given marking's array rather than keeping the given
    // object.
    initialMarking = new Marking(marking.getMarking());
  }

  /**
   * Get the set marking.
   * 
   * @return marking
   */
  public Marking getInitialMarking() {
    return initialMarking;
  }

  /**
   * Sets the marking from the current model.
   */
  public void computeInitialMarking() {
    // Builds the marking from this module's current state and stores it through setInitialMarking.
    setInitialMarking(new Marking(this));
  }

  /**
   * Returns the type of a child if there is any
   * 
   * @param childName
   * @return the type of the child, null if not found
   */
  public String getTypeOfChild(String childName) {
    // Checks direct submodules only, by exact name. Returns null when none matches.
    String childType = null;
    for(NCES child : ncesModules) {
      if(child.getName().equals(childName)) {
        return child.getType();
      }
    }
    return childType;
  }

  /**
   * Places are usually numbered in list order, so number k is checked at index k-1 first. Example:
   * 3 is looked for at index 2. The full scan covers lists whose numbers are out of order.
   */
  public Place getPlace(int placeNumber) {
    // Check if number matches to order
    if(placeNumber >= 1 && placeNumber <= places.size()) {
      Place p = places.get(placeNumber - 1);
      if(p.getNumber() == placeNumber) {
        return p;
      }
    }
    for(int i = 0, num = places.size(); i < num; i++) {
      Place p = places.get(i);
      if(p.getNumber() == placeNumber) {
        return p;
      }
    }
    return null;
  }

  /**
   * Arcs from a subblock to inside nodes, so add the arcs to the inside nodes.
   * 
   * @param nces
   */
  public void addAdditionalArcs(NCES nces) {
    // Walks the given module's tree. Each child gets its container as tree parent, and every
    // module without submodules has its arcs wired to its nodes.
    if(nces.hasInternalModules()) {
      for(NCES child : nces.getNCESModules()) {
        if(child.hasInternalModules()) {
          child.setParent(nces);
          addAdditionalArcs(child);
        } else if(!child.hasInternalModules()) {
          child.setParent(nces);
          addAdditionalArcsInModule(child);
        }
      }
    } else if(!nces.hasInternalModules()) {
      addAdditionalArcsInModule(nces);
    }
  }

  /**
   * Makes the given module the owner of all its elements and gives transitions without a switch
   * mode the mode "g". Each arc is then registered on its endpoints' incoming and outgoing lists.
   * Endpoints are looked up in the module, places by number and other elements by label, so each
   * lookup must find an element.
   */
  private void addAdditionalArcsInModule(NCES nces) {
    List<Place> places = nces.getPlaces();
    for(Place p : places) {
      p.setOwner(nces);
    }
    List<Transition> t = nces.getTransitions();
    for(Transition trans : t) {
      trans.setOwner(nces);
      if(trans.getSwitchMode() == null) {
        trans.setSwitchMode("g");
      }
    }
    List<ConditionInput> ci = nces.getConditionInputs();
    for(ConditionInput c : ci) {
      c.setOwner(nces);
    }
    List<ConditionOutput> co = nces.getConditionOutputs();
    for(ConditionOutput c : co) {
      c.setOwner(nces);
    }
    List<EventInput> ei = nces.getEventInputs();
    for(EventInput eInputs : ei) {
      eInputs.setOwner(nces);
    }
    List<EventOutput> eo = nces.getEventOutputs();
    for(EventOutput eOut : eo) {
      eOut.setOwner(nces);
    }
    List<FlowArc> flowarcs = nces.getFlowArcs();
    // Flow arcs are expected to join a transition and a place in either direction. The casts fail
    // otherwise.
    for(FlowArc flow : flowarcs) {
      flow.setOwner(nces);
      Arc.Pair p = flow.getPair();
      if(p.getTo() instanceof Place) {
        nces.getPlace(((Place)p.getTo()).getNumber())
            .addIncomingArc(flow);
        nces.getTransition(((Transition)p.getFrom()).getLabel())
            .addOutgoingArc(flow);
      } else if(p.getFrom() instanceof Place) {
        nces.getPlace(((Place)p.getFrom()).getNumber())
            .addOutgoingArc(flow);
        nces.getTransition(((Transition)p.getTo()).getLabel())
            .addIncomingArc(flow);
      }
    }
    List<ConditionArc> conditionarcs = nces.getConditionArcs();
    // The target and source are registered independently. An endpoint of a kind not listed here is
    // not registered.
    for(ConditionArc cond : conditionarcs) {
      cond.setOwner(nces);
      Arc.Pair p = cond.getPair();
      if(p.getTo() instanceof Place) {
        nces.getPlace(((Place)p.getTo()).getNumber())
            .addIncomingArc(cond);
      } else if(p.getTo() instanceof Transition) {
        nces.getTransition(((Transition)p.getTo()).getLabel())
            .addIncomingArc(cond);
      } else if(p.getTo() instanceof ConditionInput) {
        nces.getConditionInput(((ConditionInput)p.getTo()).getLabel())
            .addIncomingArc(cond);
      } else if(p.getTo() instanceof ConditionOutput) {
        nces.getConditionOutput(((ConditionOutput)p.getTo()).getLabel())
            .addIncomingArc(cond);
      }

      if(p.getFrom() instanceof Transition) {
        nces.getTransition(((Transition)p.getFrom()).getLabel())
            .addOutgoingArc(cond);
      } else if(p.getFrom() instanceof ConditionOutput) {
        nces.getConditionOutput(((ConditionOutput)p.getFrom()).getLabel())
            .addOutgoingArc(cond);
      } else if(p.getFrom() instanceof Place) {
        nces.getPlace(((Place)p.getFrom()).getNumber())
            .addOutgoingArc(cond);
      }
    }
    List<EventArc> eventarcs = nces.getEventArcs();
    // Event arc ends can be transitions or event IO. The lookups reuse the label-based getters,
    // including getEventOutput's dot replacement.
    for(EventArc event : eventarcs) {
      event.setOwner(nces);
      Arc.Pair p = event.getPair();
      if(p.getTo() instanceof Transition) {
        nces.getTransition(((Transition)p.getTo()).getLabel())
            .addIncomingArc(event);
      } else if(p.getTo() instanceof EventInput) {
        nces.getEventInput(((EventInput)p.getTo()).getLabel())
            .addIncomingArc(event);
      } else if(p.getTo() instanceof EventOutput) {
        nces.getEventOutput(((EventOutput)p.getTo()).getLabel()).addIncomingArc(event);
      }

      if(p.getFrom() instanceof Transition) {
        nces.getTransition(((Transition)p.getFrom()).getLabel()).addOutgoingArc(event);
      } else if(p.getFrom() instanceof EventInput) {
        nces.getEventInput(((EventInput)p.getFrom()).getLabel())
            .addOutgoingArc(event);
      } else if(p.getFrom() instanceof EventOutput) {
        nces.getEventOutput(((EventOutput)p.getFrom()).getLabel()).addOutgoingArc(event);
      }
    }
  }

  /**
   * Makes a deep copy. Submodules, nodes and IO are copied first, and the arcs last, so that each
   * arc copy given the new module can resolve its endpoints among the copies. Fields not copied
   * here, such as isPLCOutput, showArcs and coordinatesDefined, keep their constructor defaults.
   */
  public static NCES copy(NCES arg) {
    if(arg == null) {
      return null;
    }
    NCES newObj = new NCES(false, null);
    newObj.x = arg.x;
    newObj.y = arg.y;
    newObj.width = arg.width;
    newObj.height = arg.height;
    newObj.originalX = arg.originalX;
    newObj.originalY = arg.originalY;
    // copy is called on the new module's frame, so the resulting frame belongs to the new module
    // and draws its name.
    newObj.ncesFrame = newObj.ncesFrame.copy(arg.ncesFrame);
    newObj.setName(arg.getName());
    newObj.setType(arg.getType());
    newObj.needsRearranging = arg.needsRearranging;
    newObj.interfaceOnly = arg.interfaceOnly;

    // Each submodule is copied recursively and attached through addNCESModule, which renumbers it
    // by position.
    for(int i = 0; i < arg.getInternalModules().size(); i++) {
      NCES tmpNCES = arg.getInternalModules().get(i);
      NCES copiedNCES = NCES.copy(tmpNCES);
      newObj.addNCESModule(copiedNCES);
      copiedNCES.setOwner(newObj);
    }
    Place tmpPlace;
    for(int i = 0, num2 = arg.getPlaces().size(); i < num2; i++) {
      tmpPlace = Place.copy(arg.getPlaces().get(i));
      newObj.addPlace(tmpPlace);
      tmpPlace.setOwner(newObj);
    }
    Transition tmpTransition;
    for(int i = 0, num2 = arg.getTransitions().size(); i < num2; i++) {
      tmpTransition = Transition.copy(arg.getTransitions().get(i));
      newObj.addTransition(tmpTransition);
      tmpTransition.setOwner(newObj);
    }
    EventInput tmpEventInput;
    for(int i = 0, numEI = arg.getEventInputs().size(); i < numEI; i++) {
      tmpEventInput = EventInput.copy(arg.getEventInputs().get(i));
      newObj.addEventInput(tmpEventInput);
      tmpEventInput.setModule(newObj);

    }
    EventOutput tmpEventOutput;
    for(int i = 0, numEO = arg.getEventOutputs().size(); i < numEO; i++) {
      tmpEventOutput = EventOutput.copy(arg.getEventOutputs().get(i));
      newObj.addEventOutput(tmpEventOutput);
      tmpEventOutput.setModule(newObj);
    }
    ConditionInput tmpConditionInput;
    for(int i = 0, numCI = arg.getConditionInputs().size(); i < numCI; i++) {
      tmpConditionInput = ConditionInput.copy(arg.getConditionInputs().get(i));
      newObj.addConditionInput(tmpConditionInput);
      tmpConditionInput.setModule(newObj);
    }
    ConditionOutput tmpConditionOutput;
    for(int i = 0, numCO = arg.getConditionOutputs().size(); i < numCO; i++) {
      tmpConditionOutput = ConditionOutput.copy(arg.getConditionOutputs().get(i));
      newObj.addConditionOutput(tmpConditionOutput);
      tmpConditionOutput.setModule(newObj);
    }
    // Module-level arcs are copied after all submodules and IO exist, since their ends may lie on
    // submodule IO.
    for(ConditionArc tmpConditionArc : arg.getModulesConditionArcs()) {
      newObj.addModulesConditionArc(ConditionArc.copy(tmpConditionArc, newObj));
    }
    for(EventArc tmpEventArc : arg.getModulesEventArcs()) {
      newObj.addModulesEventArc(EventArc.copy(tmpEventArc, newObj));
    }
    for(FlowArc tmpFlowArc : arg.getFlowArcs()) {
      newObj.addFlowArc(FlowArc.copy(tmpFlowArc, newObj));
    }

    for(ConditionArc tmpConditionArc : arg.getConditionArcs()) {
      newObj.addConditionArc(ConditionArc.copy(tmpConditionArc, newObj));
    }
    for(EventArc tmpEventArc : arg.getEventArcs()) {
      newObj.addEventArc(EventArc.copy(tmpEventArc, newObj));
    }

    return newObj;
  }

  /**
   * Same as the static copy applied to this module.
   */
  public NCES copy() {
    return NCES.copy(this);
  }

  /**
   * The direct submodules come first, then the contents of each composite submodule, recursively.
   */
  public Vector<NCES> getAllContainedModules() {
    Vector<NCES> allContainedModules = new Vector<NCES>();
    allContainedModules.addAll(ncesModules);
    for(NCES m : ncesModules) {
      if(m.hasInternalModules()) {
        allContainedModules.addAll(m.getAllContainedModules());
      }
    }
    return allContainedModules;
  }

  /**
   * Perform imperfect compare to check if it is the same tree structure
   */
  public boolean compare(Object obj) {
    // Requires the frame size and the place, transition and submodule counts to match. Every
    // element here must also find a compare-equal counterpart in the other module. The match runs
    // one way only, so the other module may hold extra IO or arcs, and submodules are matched by
    // type alone.
    if(!(obj instanceof NCES)) {
      return false;
    }
    NCES compareTo = (NCES)obj;
    // Check frame and object size

    boolean equal = ncesFrame.compare(compareTo.ncesFrame) && (places.size() == compareTo.places.size())
        && (transitions.size() == compareTo.transitions.size()) && (ncesModules.size() == compareTo.ncesModules.size());

    // The tree equality is checked in rounds, first we check
    // that every place is found in compared NCES, then we check the
    // transitions and so on
    for(Place tmpPlace : places) {
      // An element missing from the other module returns false at once. Count or frame differences
      // are only reported through the final return value.
      boolean placeFound = false;
      for(Place tmpCheckPlace : compareTo.places) {
        if(tmpPlace.compare(tmpCheckPlace)) {
          placeFound = true;
          break;
        }
      }
      // If we didn't find the place return false
      if(placeFound == false) {
        return false;
      }
    }
    logger.info("After places equal");
    for(Transition tmpTransition : transitions) {
      boolean transFound = false;
      for(Transition tmpCheckTrans : compareTo.transitions) {
        if(tmpTransition.compare(tmpCheckTrans)) {
          transFound = true;
          break;
        }
      }
      // If we didn't find the transition return false
      if(transFound == false) {
        return false;
      }
    }
    logger.info("After transitions places equal");

    for(IO tmpIO : getAllIOPlaces()) {
      boolean found = false;
      for(IO tmpCompIO : compareTo.getAllIOPlaces()) {
        if(tmpIO.compare(tmpCompIO)) {
          found = true;
          break;
        }
      }
      // If we didn't find the IO return false
      if(found == false) {
        return false;
      }
    }
    logger.info("After IO places equal");

    for(FlowArc tmpFlowArc : flowArcs) {
      boolean found = false;
      for(FlowArc tmpCompFlowArc : compareTo.flowArcs) {
        if(tmpFlowArc.compare(tmpCompFlowArc)) {
          found = true;
          break;
        }
      }
      if(found == false) {
        return false;
      }
    }
    logger.info("After flow arcs equal");
    for(ConditionArc condotionArc : conditionArcs) {
      boolean found = false;
      for(ConditionArc tmpCompConditionArc : compareTo.conditionArcs) {
        if(condotionArc.compare(tmpCompConditionArc)) {
          found = true;
          break;
        }
      }
      if(found == false) {
        return false;
      }
    }
    logger.info("After condition arcs equal");
    for(EventArc eventArc : eventArcs) {
      boolean found = false;
      for(EventArc tmpCompEventArc : compareTo.eventArcs) {
        if(eventArc.compare(tmpCompEventArc)) {
          found = true;
          break;
        }
      }
      if(found == false) {
        return false;
      }
    }

    for(NCES aModule : ncesModules) {
      // Submodules are matched by type only. Their contents are not compared.
      String moduleType = aModule.getType();
      boolean found = false;
      for(NCES tmpCompModule : compareTo.ncesModules) {
        if(tmpCompModule.type.equals(moduleType)) {
          found = true;
          break;
        }
      }
      if(found == false) {
        return false;
      }
    }

    for(ConditionArc condotionArc : modulesConditionArcs) {
      boolean found = false;
      for(ConditionArc tmpCompConditionArc : compareTo.modulesConditionArcs) {
        if(condotionArc.compare(tmpCompConditionArc)) {
          found = true;
          break;
        }
      }
      if(found == false) {
        return false;
      }
    }
    for(EventArc eventArc : modulesEventArcs) {
      boolean found = false;
      for(EventArc tmpCompEventArc : compareTo.modulesEventArcs) {
        if(eventArc.compare(tmpCompEventArc)) {
          found = true;
          break;
        }
      }
      if(found == false) {
        return false;
      }
    }
    return equal;
  }

  // ioPlaces will contain the IO Native Places for the XML file reporting
  static Vector flatfileIOPlaces;

  // and flatfileIOPlaces will contain the placenumber for the IO Places
  // as found in the flatfile
  static Vector ioPlaces;

  /**
   * Appends to the shared static lists without clearing them, so callers reset first or entries
   * repeat. flatfileIOPlaces receives flatfile numbers and ioPlaces the matching Place objects.
   * bool_input and bool_output leaves add all their places, and bool_output2 leaves add only
   * places numbered 3 or 4.
   */
  public void retrieveAllIOVariables() {
    if(flatfileIOPlaces == null) {
      flatfileIOPlaces = new Vector();
    }
    if(ioPlaces == null) {
      ioPlaces = new Vector();
    }
    if(hasInternalModules()) {
      for(NCES obj : getNCESModules()) {
        // Composite children are handled by recursion. Leaf children are checked by type here.
        if(obj.getNCESModules().size() == 0) {
          if(obj.getType().equals("bool_input") || obj.getType().equals("bool_output")) {
            // Get the places of this module and set the
            // appropriate flag
            List place = obj.getPlaces();
            for(int number = 0; number < place.size(); number++) {
              flatfileIOPlaces.add(((Place)place.get(number)).getNumberInFlatfile());
              ioPlaces.add((Place)place.get(number));
            }
          } else if(obj.getType().equals("bool_output2")) {
            List place = obj.getPlaces();
            for(int number = 0; number < place.size(); number++) {
              if(((Place)place.get(number)).getNumber() == 3 || ((Place)place.get(number)).getNumber() == 4) {
                flatfileIOPlaces.add(((Place)place.get(number)).getNumberInFlatfile());
                ioPlaces.add((Place)place.get(number));
              }
            }
          }

        } else {
          obj.retrieveAllIOVariables();
        }
      }
    } else {
      // For a module without submodules, its own type decides whether its places are added.
      if(getNCESModules().size() == 0) {
        if(getType().equals("bool_input") || getType().equals("bool_output")) {
          // Get the places of this module and set the
          // appropriate flag
          List place = getPlaces();
          for(int number = 0; number < place.size(); number++) {
            flatfileIOPlaces.add(((Place)place.get(number)).getNumberInFlatfile());
            ioPlaces.add((Place)place.get(number));
          }
        } else if(getType().equals("bool_output2")) {
          List place = getPlaces();
          for(int number = 0; number < place.size(); number++) {
            if(((Place)place.get(number)).getNumber() == 3 || ((Place)place.get(number)).getNumber() == 4) {
              flatfileIOPlaces.add(((Place)place.get(number)).getNumberInFlatfile());
              ioPlaces.add((Place)place.get(number));
            }
          }
        }
      }

    }
  }

  /*
   * Function to return the number of places as found in flatfile of the
   * BOOL_INPUT and BOOL_OUTPUT blocks
   */
  public Vector getFlatfileIOPlaces() {
    // The list is shared by every instance and stays null until retrieveAllIOVariables first runs.
    return flatfileIOPlaces;
  }

  public Vector getIOPlaces() {
    return ioPlaces;
  }

  /*
   * Reset the vector back to zero
   */
  public void resetIOPlaces() {
    // setSize(0) empties the shared list while keeping the same object, so existing references see
    // it empty.
    if(ioPlaces != null) {
      ioPlaces.setSize(0);
    }
  }

  /*
   * Reset the vector back to zero
   */
  public void resetFlatfileIOPlaces() {
    if(flatfileIOPlaces != null) {
      flatfileIOPlaces.setSize(0);
    }
  }

  /**
   * allNCESTransitions will contain all the transitions of the whole module
   */

  public void retrieveAllTransitions(NCES nces) {
    // Appends the transitions of every module without submodules under the given module into this
    // module's list. The list is cleared only when the argument is this module, so calling it with
    // another module adds to what is already there.
    if(nces == this) {
      // Clean the transitions list before using it.
      allNCESTransitions.clear();
    }
    if(nces.hasInternalModules()) {
      for(NCES obj : nces.getNCESModules()) {
        if(obj.getNCESModules().size() > 0) {
          retrieveAllTransitions(obj);
        } else if(obj.getNCESModules().size() == 0) {
          retrieveTransitionsInModule(obj);
        }
      }
    } else {
      if(nces.getNCESModules().size() == 0) {
        retrieveTransitionsInModule(nces);
      }

    }
  }

  /**
   * Adds the module's transitions in list order, without checking for duplicates.
   */
  public void retrieveTransitionsInModule(NCES module) {
    List allTransitions = module.getTransitions();
    for(int number = 0; number < allTransitions.size(); number++) {
      allNCESTransitions.add((Transition)allTransitions.get(number));
    }
  }

  /**
   * Function to return all the transitions of the whole module
   */

  public Vector<Transition> getALLNCESTransitions() {
    // Returns the live list, which is empty until retrieveAllTransitions has run.
    return allNCESTransitions;
  }

  /**
   * Function to return all the places of this module
   */

  public Vector<Place> getAllNCESPlaces() {
    // Computed on first use. A module with no places anywhere recomputes on every call.
    if(allNCESPlaces.isEmpty()) {
      retrieveAllPlaces();
    }
    return allNCESPlaces;
  }

  /**
   * Collects all the places of this module and its submodules into
   * allNCESPlaces.
   */

  public void retrieveAllPlaces() {
    // First we empty the container
    allNCESPlaces.clear();

    // Own places come first, then each submodule's full set in depth-first order. Each submodule's
    // cache is refreshed on the way.
    List<Place> allPlaces = getPlaces();
    allNCESPlaces.addAll(allPlaces);
    for(NCES subModule : ncesModules) {
      // Depth first search starts here, all places are
      // recursively updated.
      subModule.retrieveAllPlaces();
      // And now all places are inserted to this
      // module.
      allNCESPlaces.addAll(subModule.getAllNCESPlaces());
    }
  }

  /**
   * Module-level arcs without points, or all of them when overriding, become straight lines
   * between the getX and getY positions of their IO ends. The arc is then registered on both ends
   * again. Repeated calls append it again, since those lists do not check for duplicates.
   * Submodules are processed recursively.
   */
  public void rearrangeModulesConnections(boolean overrideExisting) {
    // We have to see if connections have been set externally lready?
    for(EventArc arc : modulesEventArcs) {
      if(arc.length() == 0 || overrideExisting) {
        int startX = arc.getPair().getFrom().getX();
        int startY = arc.getPair().getFrom().getY();
        int endX = arc.getPair().getTo().getX();
        int endY = arc.getPair().getTo().getY();
        Point[] newPoints = new Point[2];
        newPoints[0] = new Point(startX, startY);
        newPoints[1] = new Point(endX, endY);
        arc.setPoints(newPoints, newPoints.length);
        // Recalculate connections to the new arc.
        ((IO)arc.getPair().getFrom()).addOutgoingArc(arc);
        ((IO)arc.getPair().getTo()).addIncomingArc(arc);
      }
    }
    for(ConditionArc arc : modulesConditionArcs) {
      if(arc.length() == 0 || overrideExisting) {
        int startX = arc.getPair().getFrom().getX();
        int startY = arc.getPair().getFrom().getY();
        int endX = arc.getPair().getTo().getX();
        int endY = arc.getPair().getTo().getY();
        Point[] newPoints = new Point[2];
        newPoints[0] = new Point(startX, startY);
        newPoints[1] = new Point(endX, endY);
        arc.setPoints(newPoints, newPoints.length);
        // Recalculate connections to the new arc.
        ((IO)arc.getPair().getFrom()).addOutgoingArc(arc);
        ((IO)arc.getPair().getTo()).addIncomingArc(arc);
      }
    }

    // Do the same also for sub modules
    for(NCES subModule : ncesModules) {
      subModule.rearrangeModulesConnections(overrideExisting);
    }

  }

  /**
   * Dimension changes reported by children end up in resizeBlock.
   */
  @Override
  public void recalculateDimensions() {
    resizeBlock();
  }

  /**
   * Resets the frame to the module's bounds and grows it to cover the content's bounding box.
   * Right and bottom are extended directly, while left and top go through moveUpperLeftCorner. The
   * bounds are then copied back from the frame, the IO elements are re-snapped, and the owner is
   * asked to resize.
   */
  public void resizeBlock() {
    // Update the current Frame before resizing

    ncesFrame.setXY(getX(), getY());
    // Empty modules keep exactly these frame values.
    ncesFrame.setWidth(getWidth());
    ncesFrame.setHeight(getHeight());

    if(getAllNcesElements().isEmpty()) {
      return;
    }

    Rectangle extremitiesRect = getContentExtremities();

    int xRectRight = extremitiesRect.x + extremitiesRect.width;
    int xRectLeft = extremitiesRect.x;

    int yRectBottom = extremitiesRect.y + extremitiesRect.height;
    int yRectUp = extremitiesRect.y;

    int xFrameRight = ncesFrame.getX() + ncesFrame.getWidth();
    int yFrameBottom = ncesFrame.getY() + ncesFrame.getHeight();

    int xFrameLeft = ncesFrame.getX();
    int yFrameUp = ncesFrame.getY();

    // A top-level module gets 10 extra pixels at the bottom, plus 10 on the right when it has no
    // outputs there.
    if(!(this.getOwner() instanceof NCES)) {
      // Always give some extra space for the io in the bottom of
      // interface module
      yRectBottom = yRectBottom + 10;
      // Output IO straddle the right edge themselves, so the extra right margin is only needed
      // without them.
      if(eventOutputs.isEmpty() && conditionOutputs.isEmpty()) {
        xRectRight = xRectRight + 10;
      }
    }

    int diff;
    if(xFrameRight < xRectRight) {
      ncesFrame.setWidth(xRectRight - xFrameLeft);
    }
    if(xFrameLeft > xRectLeft) {
      diff = xFrameLeft - xRectLeft;
      moveUpperLeftCorner(xRectLeft, yFrameUp);
    }

    if(yFrameBottom < yRectBottom) {
      ncesFrame.setHeight(yRectBottom - yFrameUp);
    }
    if(yFrameUp > yRectUp) {
      diff = yFrameUp - yRectUp;
      moveUpperLeftCorner(ncesFrame.getX(), yRectUp);
    }

    // moveUpperLeftCorner has already set the origin to the frame's corner, so this setXY normally
    // moves nothing. It shifts content only when the frame and module origins differ.
    setXY(ncesFrame.getX(), ncesFrame.getY());
    setHeight(ncesFrame.getHeight());
    setWidth(ncesFrame.getWidth());
    // The owner is resized once before the IO are re-snapped and again afterwards, since moved IO
    // can change the area the owner has to cover.
    if(getOwner() != null) {
      getOwner().recalculateDimensions();
    }

    // Place IOs after modification
    placeIOs();

    // Check the parents after repositioning of iOs
    if(getOwner() != null) {
      getOwner().recalculateDimensions();
    }
  }

  /**
   * Places the IOs around this NCES element
   */
  public void placeIOs() {
    // Only x changes. Each IO is centred on the left or right frame edge and keeps its y. Example:
    // frame x=100 and IO width 10 give IO x=95.
    int xFrameLeft = ncesFrame.getX();
    int xFrameRight = ncesFrame.getX() + ncesFrame.getWidth();

    for(EventInput ei : eventInputs) {
      ei.setXY(xFrameLeft - (ei.getWidth() / 2), ei.getY());
    }
    for(ConditionInput ci : conditionInputs) {
      ci.setXY(xFrameLeft - (ci.getWidth() / 2), ci.getY());
    }

    for(EventOutput eo : eventOutputs) {
      eo.setXY(xFrameRight - (eo.getWidth() / 2), eo.getY());
    }
    for(ConditionOutput co : conditionOutputs) {
      co.setXY(xFrameRight - (co.getWidth() / 2), co.getY());
    }
  }

  /**
   * Gets a rectangle which fits all elements inside of this NCES
   * 
   * @return the bounding rectangle
   */
  private Rectangle getContentExtremities() {
    // The bounding box covers all of this module's direct elements, including IO.
    return getContentExtremities(getAllNcesElements());
  }

  /**
   * Gets the rectangle that bounds the rectangle defined by the elements
   * 
   * @param elements
   *          that the bounding rectangle considers
   * @return the bounding rectangle
   */
  private Rectangle getContentExtremities(Vector<NCESElement> elements) {
    // The box starts at the module origin. A first element that is not an arc replaces that start.
    // Otherwise the origin stays inside the box.
    int minX = this.getX();
    int minY = this.getY();
    int maxX = minX;
    int maxY = minY;

    for(int i = 0; i < elements.size(); i++) {
      NCESElement tmpNCES = elements.get(i);
      if(tmpNCES instanceof Arc) {
        Arc arc = (Arc)tmpNCES;
        // Consider all but the end-point of the arcs
        for(int j = 1; j < arc.getPoints().size() - 1; j++) {
          // Only the inner bend points of an arc count, not its end points, which lie on nodes
          // already counted. A two-point arc contributes nothing.
          Point tmpPoint = arc.getPoints().get(j);
          minX = Math.min(tmpPoint.x, minX);
          maxX = Math.max(tmpPoint.x, maxX);
          minY = Math.min(tmpPoint.y, minY);
          maxY = Math.max(tmpPoint.y, maxY);
        }
      } else {
        Point maxPoint = tmpNCES.getMaxCoordinates();
        Point minPoint = tmpNCES.getMinCoordinates();
        // The first element overwrites the seed, so a module whose contents lie right of its
        // origin does not stretch back to it.
        if(i == 0) {
          minX = (int)minPoint.getX();
          maxX = (int)maxPoint.getX();
          minY = (int)minPoint.getY();
          maxY = (int)maxPoint.getY();
        } else {
          minX = Math.min((int)minPoint.getX(), minX);
          maxX = Math.max((int)maxPoint.getX(), maxX);
          minY = Math.min((int)minPoint.getY(), minY);
          maxY = Math.max((int)maxPoint.getY(), maxY);
        }
      }
    }
    return new Rectangle(minX, minY, (maxX - minX), (maxY - minY));
  }

  /**
   * Gets Vector of all NCESElements inside this NCES
   * 
   * @return Vector of all NCESElements within this module
   */
  public Vector<NCESElement> getAllNcesElements() {
    // Same as the version with IO included.
    return getAllNcesElements(true);
  }

  /**
   * Gets Vector of all NCESElements (optionally with IO) inside this NCES
   * 
   * @return Vector of all NCESElements within this module
   */
  public Vector<NCESElement> getAllNcesElements(boolean io) {
    // Lists places, transitions, optional IO, direct submodules and then all arcs. Nested contents
    // are not included.
    Vector<NCESElement> elements = new Vector<NCESElement>();

    elements.addAll(places);
    elements.addAll(transitions);
    if(io) {
      elements.addAll(eventInputs);
      elements.addAll(eventOutputs);
      elements.addAll(conditionInputs);
      elements.addAll(conditionOutputs);
    }

    elements.addAll(ncesModules);
    elements.addAll(flowArcs);
    elements.addAll(eventArcs);
    elements.addAll(conditionArcs);
    elements.addAll(modulesEventArcs);
    elements.addAll(modulesConditionArcs);
    return elements;
  }

  /**
   * Gets elements inside the current rectangle
   * 
   * @return Vector of elements inside the given rectangle
   */
  public Vector<NCESElement> getAllNCESElements(Rectangle r) {
    // recursively get the element hierarchy
    for(NCES child : ncesModules) {
      // Descends into the first direct submodule that contains the rectangle's top-left corner and
      // returns only what is found there.
      if(child.hasXY(r.x, r.y)) {
        return child.getAllNCESElements(r);
      }
    }

    // We are in the right NCES but we need to find the right element
    Vector<NCESElement> elements = new Vector<NCESElement>();
    // An element is collected when its top-left point lies in the rectangle. Only places,
    // transitions and submodules are considered, not IO or arcs.
    for(Place child : places) {
      if(r.contains(child.getX(), child.getY())) {
        elements.add(child);
      }
    }
    for(Transition child : transitions) {
      if(r.contains(child.getX(), child.getY())) {
        elements.add(child);
      }
    }
    for(NCES child : ncesModules) {
      if(r.contains(child.getX(), child.getY())) {
        elements.add(child);
      }
    }

    return elements;
  }

  /**
   * Gets interface places of this NCES
   * 
   * @return Vector of all IOPlaces of the current NCES
   */
  public Vector<IO> getAllIOPlaces() {
    // Order: event inputs, event outputs, condition inputs, condition outputs.
    Vector<IO> eventAndConditionInputs = new Vector<IO>();
    eventAndConditionInputs.addAll(eventInputs);
    eventAndConditionInputs.addAll(eventOutputs);
    eventAndConditionInputs.addAll(conditionInputs);
    eventAndConditionInputs.addAll(conditionOutputs);
    return eventAndConditionInputs;
  }

  public String getInfo() {
    String info = "";

    // Debug text comparing the content box, the frame rectangle and the module's own bounds.
    Rectangle rect = getContentExtremities();
    info += this + ": Extremities: " + rect + "\nFrame x = " + ncesFrame.getX() + ", y = " + ncesFrame.getY()
        + " width = " + ncesFrame.getWidth() + " height = " + ncesFrame.getHeight() + "\n" + "position = " + getX()
        + "," + getY() + ", width = " + getWidth() + ", height = " + getHeight();
    return info;
  }

  /**
   * True means the next rearrangeView does a full layout.
   */
  public boolean getRearrange() {
    return needsRearranging;
  }

  public void setRearrange(boolean value) {
    needsRearranging = value;

    // If the parent exists, then the parent's flag also needs to be set
    if(this.getOwner() != null && (this.getOwner() instanceof NCES) && value) {
      // Setting true climbs through every owning module, so enclosing layouts are redone too.
      // Setting false affects only this module.
      System.out.println("Set parent to true");
      ((NCES)this.getOwner()).setRearrange(true);
    }

  }

  /**
   * The width is the larger of 50 and, for each input, its label width plus half the IO width plus
   * 10, with 20 added on top. Example: a 60-pixel label on a 10-pixel IO gives 75 and then 95. The
   * result is cached for calls without a Graphics.
   */
  public int getLeftLabelEdge(Graphics g) {
    if(g == null) {
      return leftLabelWidth;
    } else {
      int borderWidth = 50;
      for(Iterator con = eventInputs.iterator(); con.hasNext();) {
        EventInput inputs = (EventInput)con.next();
        String label = inputs.getLabel();
        borderWidth = Math.max(borderWidth, g.getFontMetrics().stringWidth(label) + (inputs.getWidth() / 2) + INPUT_LABEL_BORDER);
      }
      for(Iterator con = conditionInputs.iterator(); con.hasNext();) {
        ConditionInput inputs = (ConditionInput)con.next();
        String label = inputs.getLabel();
        borderWidth = Math.max(borderWidth, g.getFontMetrics().stringWidth(label) + (inputs.getWidth() / 2) + INPUT_LABEL_BORDER);
      }
      borderWidth = borderWidth + 20;
      leftLabelWidth = borderWidth;
      return borderWidth;
    }
  }

  public NCESFrame getFrame() {
    return ncesFrame;
  }

  /**
   * Mirrors getLeftLabelEdge for outputs, with a 5-pixel gap. Example: a 60-pixel label on a
   * 10-pixel IO gives 70 and then 90.
   */
  public int getRightLabelEdge(Graphics g) {
    if(g == null) {
      return rightLabelWidth;
    } else {
      int borderWidth = 50;
      for(Iterator con = eventOutputs.iterator(); con.hasNext();) {
        EventOutput outputs = (EventOutput)con.next();
        String label = outputs.getLabel();
        borderWidth = Math.max(borderWidth, g.getFontMetrics().stringWidth(label) + (outputs.getWidth() / 2) + OUTPUT_LABEL_BORDER);
      }
      for(Iterator con = conditionOutputs.iterator(); con.hasNext();) {
        ConditionOutput outputs = (ConditionOutput)con.next();
        String label = outputs.getLabel();
        borderWidth = Math.max(borderWidth, g.getFontMetrics().stringWidth(label) + (outputs.getWidth() / 2) + OUTPUT_LABEL_BORDER);
      }
      borderWidth = borderWidth + 20;
      rightLabelWidth = borderWidth;
      return borderWidth;
    }
  }

  /**
   * Cached value from the last measuring call, or 0 before any.
   */
  public int getLeftLabelEdge() {
    return leftLabelWidth;
  }

  public int getRightLabelEdge() {
    return rightLabelWidth;
  }

  /**
   * Inner, non-static class, so it reads the enclosing module's name when drawing and its type
   * when writing XML.
   */
  public class NCESFrame extends NCESElement {

    private int x;

    private int y;

    private int height;

    private int width;

    /**
     * Height of the top strip where the module name is drawn, at 10 pixels in and 15 pixels down.
     */
    private int frameHeaderHeight = 20;

    private int originalWidth = 0;

    private int originalHeight = 0;

    private int originalX;

    private int originalY;

    /**
     * Draws the outline and a header strip across the full width containing the module name.
     */
    public void draw(Graphics g) {
      // Draw a rectangle
      g.drawRect(getX(), getY(), getWidth(), getHeight());
      // Draw comment bar where
      // name is written
      g.drawRect(getX(), getY(), getWidth(), frameHeaderHeight);
      g.drawString(NCES.this.name, getX() + 10, getY() + 15);

    }

    public void moveXY(int x, int y) {
      setXY(x, y);
    }

    public Dimension getDimension() {
      return new Dimension(width, height);
    }

    public int getHeight() {
      return height;
    }

    public int getWidth() {
      return width;

    }

    public void setHeight(int h) {
      height = h;
    }

    public void setWidth(int w) {
      width = w;
    }

    public void setXY(int x, int y) {
      this.x = x;
      this.y = y;
    }

    public int getX() {
      return x;
    }

    public int getY() {
      return y;
    }

    public int getFrameHeaderHeight() {
      return frameHeaderHeight;
    }

    /**
     * Only the opening tag is written. getXMLFileData appends the contents and the closing tag.
     */
    public String getXMLRepresentation() {
      StringBuilder rep = new StringBuilder();
      rep.append("<FBType X=\"" + x + "\" Y=\"" + y + "\" width=\"" + width + "\" height=\"" + height + "\" Num=\"1\" "
          + "LocNum=\"1\" Name=\"" + NCES.this.type + "\" Comment=\"\">");

      return rep.toString();
    }

    /**
     * The translation stays on the Graphics after return, so callers have to undo it themselves.
     */
    public void draw(Graphics g, int x, int y) {
      g.translate(x - this.getX(), y - this.getY());
      draw(g);

    }

    /**
     * The new frame belongs to the module on which this copy is called, not to the one owning arg.
     * Its name and type come from that module.
     */
    public NCESFrame copy(NCESFrame arg) {
      NCESFrame newFrame = NCES.this.new NCESFrame();
      newFrame.setHeight(arg.getHeight());
      newFrame.setWidth(arg.getWidth());
      newFrame.setXY(arg.getX(), arg.getY());
      newFrame.originalWidth = arg.originalWidth;
      newFrame.originalHeight = arg.originalHeight;
      newFrame.originalX = arg.originalX;
      newFrame.originalY = arg.originalY;
      return newFrame;
    }

    /**
     * Copies into a frame of the same enclosing module.
     */
    public NCESFrame copy() {
      return NCESFrame.this.copy(this);
    }

    /**
     * Only width and height are compared. Frames at different positions still match.
     */
    public boolean compare(Object obj) {
      if(!(obj instanceof NCESFrame)) {
        return false;
      }
      NCESFrame compareTo = (NCESFrame)obj;

      return (this.getWidth() == compareTo.getWidth()) && (this.getHeight() == compareTo.getHeight());
    }

    /**
     * States if the frame has x,y coordinates
     * 
     * @return true if the parameters are inside the frame
     */
    public boolean hasXY(int pX, int pY) {

      // Edges count as inside. Example: x=10 and width 100 accept x from 10 to 110 inclusive.
      if((pX >= this.getX() && pX <= (this.getX() + this.getWidth())) && (pY >= this.getY() && pY <= (this.getY() + this.getHeight()))) {
        return true;
      }
      return false;
    }

    /**
     * Stores the current values for height, width, x and y
     * 
     */
    public void storeContentViewValues() {
      // Saves the content-view rectangle when entering interface mode, so its size can be restored
      // later.
      originalX = this.getX();
      originalY = this.getY();
      originalWidth = this.getWidth();
      originalHeight = this.getHeight();
    }

    /**
     * Switches the location of the frame and box to their original location
     * 
     */
    public void returnToContentView() {
      // Adding dx back to originalX gives the current x, so the position stays put and only width
      // and height are restored. Example: stored (10,10), now (30,40), so x stays 30 and y stays
      // 40.
      int dx = this.getX() - originalX;
      int dy = this.getY() - originalY;
      int x = originalX + dx;
      int y = originalY + dy;
      this.setXY(x, y);
      this.setWidth(originalWidth);
      this.setHeight(originalHeight);
    }

  }

  /**
   * Usually assigned from the sibling list size right after insertion, which gives a 1-based
   * position.
   */
  public void setNumber(int number) {
    this.number = number;
  }

  public int getNumber() {
    return number;
  }

  public void setLabel(String label) {
    setName(label);
  }

  /**
   * The label is the module name, so renaming through setLabel applies the same dot replacement.
   */
  public String getLabel() {
    return getName();
  }

  /**
   * The number is the list size at call time. When the module has just been added to the list,
   * that equals its 1-based position.
   */
  public void setCollection(List collection) {
    this.collection = collection;
    setNumber(collection.size());
  }

  public List<Numbered> getCollection() {
    return collection;
  }

}
