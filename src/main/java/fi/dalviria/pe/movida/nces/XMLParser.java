/*
 * Builds an NCES model from a parsed XML document, treating it as a composite network when it has
 * exactly one FBNetwork element and as an atomic module when it has exactly one SNS element. For
 * an atomic module, parseAtomicModule reads the header, places, transitions and interface
 * elements, then flow, condition and event arcs, resolving each arc endpoint by name against
 * objects already added to the result. For a composite, parseCompositeModule loads each child FB's
 * definition file from dir and recurses through parse. Connections between children are a separate
 * pass: after parse, parseAllInterconnections wires event and data connections and descends into
 * nested composites by reopening their files.
 */
package fi.dalviria.pe.movida.nces;

import java.awt.Point;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Utility class for parsing function block XML files and building NCES models.
 *
 * <p>
 * The parser supports both atomic function blocks and composite
 * function-block networks.
 * </p>
 */
public class XMLParser {

	/**
	 * Every logger.info and logger.severe call in this class goes through this logger, so while
	 * its level stays OFF those messages are discarded; the System.out prints are unaffected.
	 */
	private static final Logger logger = Logger.getLogger("XMLParser");
	static {
		// Runs once at class load and applies to every instance, so the unresolved-connection
		// messages in parseInterconnections are silent unless this level is changed.
		logger.setLevel(Level.OFF);
	}

	/** Directory of the function block XML files */
	private String dir = "";
	/**
	 * Set to the document element at the start of parse and parseAllInterconnections. Because
	 * parseCompositeModule calls parse again for each child, after a composite parse it holds the
	 * last child document's element rather than the top-level one.
	 */
	private Element root;

	/**
	 * Parses part of functionblock model from XML DOM model.
	 *
	 * @param   document  The DOM model for parsing.
	 * @return                  The NCES model if parsing successful. Returns
	 * <em>null</em> in case of parsing error.
	 */
	public NCES parse(Document document) {
		root = document.getDocumentElement();
		NCES result = null;
		// The FBNetwork test comes first, so a document with exactly one FBNetwork and exactly one
		// SNS element is parsed as composite. With zero or several of each, neither branch runs
		// and null is returned.
		if (document.getElementsByTagName("FBNetwork").getLength() == 1) {
			result = parseCompositeModule(document);
		} else if (document.getElementsByTagName("SNS").getLength() == 1) {
			// atomic module
			System.out.println("Parsing atomic module");
			result = parseAtomicModule(document);
		}
		return result;
	}

	/**
	 * Parses atomic NCES model from the XML DOM.
	 *
	 * @param   document   The DOM model for parsing.
	 * @return                   The atomic NCES model.
	 */
	private NCES parseAtomicModule(Document document) {
		// Starts from an empty model. The lists filled below are later searched by name to resolve
		// arc endpoints, so places, transitions and interface elements must be added before any
		// arcs are read.
		NCES result = new NCES(false, "");
		logger.info("Parsing atomic module from " + document.getDocumentURI());

		// Each FBType element overwrites the same name, type and position, so with several FBType
		// elements the last one wins. X and Y are required integers here, since new Integer throws
		// NumberFormatException on an empty string.
		NodeList fb = document.getElementsByTagName("FBType");
		for (int i = 0; i < fb.getLength(); i++) {
			Element node = (Element) fb.item(i);
			result.setXY(new Integer(node.getAttribute("X")), new Integer(node.getAttribute("Y")));
			result.setName(node.getAttribute("Name"));
			result.setType(node.getAttribute("Name"));
			// Size is applied only when both lowercase width and height are given. In that case
			// rearrange is set to false, a flag that parseCompositeModule ORs across its children.
			if (!"".equals(node.getAttribute("width")) && !"".equals(node.getAttribute("height"))) {
				int width = Integer.parseInt(node.getAttribute("width"));
				int height = Integer.parseInt(node.getAttribute("height"));
				result.setWidth(width);
				result.setHeight(height);
				result.getFrame().setWidth(width);
				result.getFrame().setHeight(height);

				result.setRearrange(false);
			}
		}

		// getElementsByTagName searches the whole document, so place elements at any depth are
		// included, in document order.
		NodeList placeList = document.getElementsByTagName("place");

		System.out.println("places: " + placeList.getLength());

		Element node;
		for (int i = 0; i < placeList.getLength(); i++) {
			node = (Element) placeList.item(i);

			boolean state = false;
			// Any Mark other than the exact text 0 marks the place as initially set; for example
			// Mark="2" or Mark="0.0" both give state true. The token count itself is parsed
			// separately as a float on the next call.
			if (!node.getAttribute("Mark").equalsIgnoreCase("0")) {
				state = true;
			}

			Place place = new Place(node.getAttribute("Name"), state);
			place.setToken(new Float(node.getAttribute("Mark")));
			place.setDiameter(new Integer(node.getAttribute("Diameter")));
			// Capitalised Width and Height are optional for places; when absent, the place keeps
			// the width and height its constructor gave it, and those values still feed the
			// centring below.
			if (!"".equals(node.getAttribute("Width")) && !"".equals(node.getAttribute("Height"))) {
				place.setWidth(Integer.parseInt(node.getAttribute("Width")));
				place.setHeight(Integer.parseInt(node.getAttribute("Height")));
			}
			// The file's X and Y are treated as the centre of the shape and converted to a
			// top-left corner: with X=100 and a width of 30, the stored x becomes 100 - 15 = 85.
			place.setXY(new Integer(node.getAttribute("X")).intValue() - place.getWidth() / 2,
				new Integer(node.getAttribute("Y")).intValue() - place.getHeight() / 2);

			// Capacity, Num and Clock are required: a missing one raises NumberFormatException,
			// which propagates out of parse. Num is the key later passed to getPlace when flow
			// arcs are attached.
			place.setCapacity(new Integer(node.getAttribute("Capacity")));
			place.setNumber(new Integer(node.getAttribute("Num")));
			place.setClock(new Integer(node.getAttribute("Clock")).intValue());

			// Boolean.parseBoolean yields true only for the text true in any letter case, so a
			// missing Continuous attribute means false.
			place.setContinuous(Boolean.parseBoolean(node.getAttribute("Continuous")));

			result.addPlace(place);

		}

		// Unlike places, transitions require Width and Height, since both are parsed
		// unconditionally before the position is centred in the same way as for places.
		NodeList transList = document.getElementsByTagName("trans");
		System.out.println(transList.getLength());
		for (int i = 0; i < transList.getLength(); i++) {
			node = (Element) transList.item(i);

			Transition trans = new Transition(node.getAttribute("Name"));
			trans.setWidth(new Integer(node.getAttribute("Width")));
			trans.setHeight(new Integer(node.getAttribute("Height")));
			trans.setXY(new Integer(node.getAttribute("X")).intValue() - trans.getWidth() / 2,
				new Integer(node.getAttribute("Y")).intValue() - trans.getHeight() / 2);
			trans.setSwitchMode(node.getAttribute("SwitchMode"));
			trans.setComment(node.getAttribute("Comment"));

			trans.setContinuous(Boolean.parseBoolean(node.getAttribute("Continuous")));
			// A missing or non-numeric Speed is ignored, and the transition keeps whatever speed
			// it was constructed with.
			try {
				trans.setSpeed(Float.parseFloat(node.getAttribute("Speed")));
			} catch (NumberFormatException nfe) {
			}

			result.addTransition(trans);
		}

		// Interface elements are created before the arc passes because condition and event arcs
		// refer to endpoints such as ci3 or eo1, which are resolved against the inputs and outputs
		// added here.
		parseIOPlacesForModule(document, result);

		NodeList arcList = document.getElementsByTagName("arc");
		for (int i = 0; i < arcList.getLength(); i++) {
			Element arc = (Element) arcList.item(i);

			FlowArc pt = new FlowArc();

			String arcWeight = arc.getAttribute("ArcWeight");
			String startName = arc.getAttribute("StartPoint");
			String endName = arc.getAttribute("EndPoint");
			String time_interval = arc.getAttribute("TimeValue");

			Place startPlace = new Place();
			Place endPlace = new Place();
			Transition startTrans = new Transition();
			Transition endTrans = new Transition();

			// get source and destination of the arc
			for (Place p : result.getPlaces()) {
				// Places match by code name or label, case-sensitively for the label; the loop
				// stops at the first place that matches either the start name or the end name.
				if (p.getCodeName().equals(startName) || p.getLabel().equals(startName)) {
					startPlace = p;
					break;
				} else {
					if (p.getCodeName().equals(endName) || p.getLabel().equals(endName)) {
						endPlace = p;
						break;
					}
				}
			}

			for (Transition trTran : result.getTransitions()) {
				// Transitions match by label, ignoring case, and the loop likewise stops at the
				// first match for either name.
				if (trTran.getLabel().equalsIgnoreCase(startName)) {
					startTrans = trTran;
					break;
				} else {
					if (trTran.getLabel().equalsIgnoreCase(endName)) {
						endTrans = trTran;
						break;
					}
				}

			}


			// Flow arcs run between a place and a transition. If no place matched the start name,
			// the arc is taken to run from a transition to a place, otherwise from a place to a
			// transition. It is registered on both endpoints, with places looked up again by
			// number and transitions by label.
			if (startPlace.getLabel().equalsIgnoreCase("")) {
				pt = new FlowArc(startTrans, endPlace);
				result.getPlace(endPlace.getNumber()).addIncomingArc(pt);
				result.getTransition(startTrans.getLabel()).addOutgoingArc(pt);
			} else {
				pt = new FlowArc(startPlace, endTrans);
				result.getTransition(endTrans.getLabel()).addIncomingArc(pt);
				result.getPlace(startPlace.getNumber()).addOutgoingArc(pt);
			}


			// TimeValue is a delimited pair separated by a semicolon, whose first and last
			// characters are dropped. For example "[2; 5]" gives time1 = 2 and time2 = 5. Only the
			// second part is trimmed, so a space inside the first part raises
			// NumberFormatException.
			Integer time1 = new Integer(time_interval.substring(1, time_interval.indexOf(";")));
			Integer time2 = new Integer(time_interval.substring(time_interval.indexOf(";") + 1, time_interval.length() - 1).trim());

			pt.getTimeInterval().setTimeInterval(time1, time2);

			// ArcWeight is required; new Float throws NumberFormatException on an empty value.
			pt.setCapacity(new Float(arcWeight));

			NodeList points = arc.getElementsByTagName("Point");
			// The array is filled with zero-valued Points and handed to the arc before any
			// coordinates are read, so every index later passed to setPointXY already exists in
			// what setPoints received. X and Y of each Point child are required integers.
			Point[] PointArray = new Point[points.getLength()];
			for (int j = 0; j < points.getLength(); j++) {
				PointArray[j] = new Point();
			}
			pt.setPoints(PointArray, PointArray.length);
			for (int j = 0; j < points.getLength(); j++) {
				Element el = (Element) points.item(j);
				pt.setPointXY(j,
					Integer.parseInt(el.getAttribute("X")),
					Integer.parseInt(el.getAttribute("Y")));
			}

			result.addFlowArc(pt);

		}//  for i

		// Condition arcs may join any pair among condition outputs, condition inputs, transitions
		// and places, so each endpoint name is looked up in all four collections.
		NodeList condArcList = document.getElementsByTagName("condarc");

		for (int i = 0; i < condArcList.getLength(); i++) {
			Element arc = (Element) condArcList.item(i);
			ConditionArc ca = new ConditionArc();

			String arcWeight = arc.getAttribute("ArcWeight");
			String startName = arc.getAttribute("StartPoint");
			String endName = arc.getAttribute("EndPoint");

			List net_places = result.getPlaces();
			Place start_cap = new Place();
			Place end_cap = new Place();

			result.getType();

			// Unlike the flow-arc search, this loop has no break, so the last place matching a
			// name wins; code names are compared ignoring case, labels exactly.
			for (int cnt = 0; cnt < net_places.size(); cnt++) {
				Place placeObj = (Place) net_places.get(cnt);

				if (placeObj.getCodeName().equalsIgnoreCase(startName) || placeObj.getLabel().equals(startName)) {
					start_cap = placeObj;
				} else if (placeObj.getCodeName().equalsIgnoreCase(endName) || placeObj.getLabel().equals(endName)) {
					end_cap = placeObj;
				}

			}

			List net_trans = result.getTransitions();
			Iterator trans_iter = net_trans.iterator();
			Transition start_tr = new Transition();
			Transition end_tr = new Transition();

			while (trans_iter.hasNext()) {
				Transition trTran = (Transition) trans_iter.next();
				if (trTran.getLabel().equalsIgnoreCase(startName)) {
					start_tr = trTran;
					break;
				} else {
					if (trTran.getLabel().equalsIgnoreCase(endName)) {
						end_tr = trTran;
						break;
					}
				}

			}

			List net_co = result.getConditionOutputs();
			Iterator co_iter = net_co.iterator();
			ConditionOutput start_co = new ConditionOutput();
			ConditionOutput end_co = new ConditionOutput();

			while (co_iter.hasNext()) {
				ConditionOutput coObj = (ConditionOutput) co_iter.next();
				// Interface elements are named in arcs by a prefix plus their Num: a condition
				// output numbered 2 is referenced as co2, and matching ignores case.
				String s = "co" + coObj.getNumber();
				if (s.equalsIgnoreCase(startName)) {
					start_co = coObj;
					break;
				} else {
					if (s.equalsIgnoreCase(endName)) {
						end_co = coObj;
						break;
					}
				}
			}

			List net_ci = result.getConditionInputs();
			Iterator ci_iter = net_ci.iterator();
			ConditionInput start_ci = new ConditionInput();
			ConditionInput end_ci = new ConditionInput();

			while (ci_iter.hasNext()) {
				ConditionInput ciObj = (ConditionInput) ci_iter.next();
				String s = "ci" + ciObj.getNumber();
				if (s.equalsIgnoreCase(startName)) {
					start_ci = ciObj;
					break;
				} else {
					if (s.equalsIgnoreCase(endName)) {
						end_ci = ciObj;
						break;
					}
				}
			}

			// The source is chosen in the fixed order condition output, condition input,
			// transition, place, and the destination in the same order; the first kind whose found
			// object has a non-empty label is used. If no pair matches, ca stays the blank arc
			// made at the top of the loop and is still weighted and added.
			if (!start_co.getLabel().equalsIgnoreCase("")) {
				ConditionOutput coObj = start_co;
				if (!end_co.getLabel().equalsIgnoreCase("")) {
					ca = new ConditionArc(coObj, end_co);
					start_co.addOutgoingArc(ca);
					end_co.addIncomingArc(ca);
				} else if (!end_ci.getLabel().equalsIgnoreCase("")) {
					ca = new ConditionArc(coObj, end_ci);
					start_co.addOutgoingArc(ca);
					end_ci.addIncomingArc(ca);
				} else if (!end_tr.getLabel().equalsIgnoreCase("")) {
					ca = new ConditionArc(coObj, end_tr);
					start_co.addOutgoingArc(ca);
					end_tr.addIncomingArc(ca);
				} else if (!end_cap.getLabel().equalsIgnoreCase("")) {
					ca = new ConditionArc(coObj, end_cap);
					start_co.addOutgoingArc(ca);
					end_cap.addIncomingArc(ca);
				}
			} else if (!start_ci.getLabel().equalsIgnoreCase("")) {
				ConditionInput ciObj = start_ci;
				if (!end_co.getLabel().equalsIgnoreCase("")) {
					ca = new ConditionArc(ciObj, end_co);
					start_ci.addOutgoingArc(ca);
					end_co.addIncomingArc(ca);
				} else if (!end_ci.getLabel().equalsIgnoreCase("")) {
					ca = new ConditionArc(ciObj, end_ci);
					start_ci.addOutgoingArc(ca);
					end_ci.addIncomingArc(ca);
				} else if (!end_tr.getLabel().equalsIgnoreCase("")) {
					ca = new ConditionArc(ciObj, end_tr);
					start_ci.addOutgoingArc(ca);
					end_tr.addIncomingArc(ca);
				} else if (!end_cap.getLabel().equalsIgnoreCase("")) {
					ca = new ConditionArc(ciObj, end_cap);
					start_ci.addOutgoingArc(ca);
					end_cap.addIncomingArc(ca);
				}
			} else if (!start_tr.getLabel().equalsIgnoreCase("")) {
				Transition trObj = start_tr;
				if (!end_co.getLabel().equalsIgnoreCase("")) {
					ca = new ConditionArc(trObj, end_co);
					start_tr.addOutgoingArc(ca);
					end_co.addIncomingArc(ca);
				} else if (!end_ci.getLabel().equalsIgnoreCase("")) {
					ca = new ConditionArc(trObj, end_ci);
					start_tr.addOutgoingArc(ca);
					end_ci.addIncomingArc(ca);
				} else if (!end_tr.getLabel().equalsIgnoreCase("")) {
					ca = new ConditionArc(trObj, end_tr);
					start_tr.addOutgoingArc(ca);
					end_tr.addIncomingArc(ca);
				} else if (!end_cap.getLabel().equalsIgnoreCase("")) {
					ca = new ConditionArc(trObj, end_cap);
					start_tr.addOutgoingArc(ca);
					end_cap.addIncomingArc(ca);
				}
			} else if (!start_cap.getLabel().equalsIgnoreCase("")) {
				Place capObj = start_cap;
				if (!end_co.getLabel().equalsIgnoreCase("")) {
					ca = new ConditionArc(capObj, end_co);
					start_cap.addOutgoingArc(ca);
					end_co.addIncomingArc(ca);
				} else if (!end_ci.getLabel().equalsIgnoreCase("")) {
					ca = new ConditionArc(capObj, end_ci);
					start_cap.addOutgoingArc(ca);
					end_ci.addIncomingArc(ca);
				} else if (!end_tr.getLabel().equalsIgnoreCase("")) {
					ca = new ConditionArc(capObj, end_tr);
					start_cap.addOutgoingArc(ca);
					end_tr.addIncomingArc(ca);
				} else if (!end_cap.getLabel().equalsIgnoreCase("")) {
					ca = new ConditionArc(capObj, end_cap);
					start_cap.addOutgoingArc(ca);
					end_cap.addIncomingArc(ca);
				}
			}

			// ArcWeight is required here too; Float.parseFloat throws on an empty value.
			ca.setWeight(Float.valueOf(Float.parseFloat(arcWeight)));
			NodeList points = arc.getElementsByTagName("Point");
			Point[] PointArray = new Point[points.getLength()];
			for (int j = 0; j < points.getLength(); j++) {
				PointArray[j] = new Point();
			}
			ca.setPoints(PointArray, PointArray.length);
			for (int j = 0; j < points.getLength(); j++) {
				Element el = (Element) points.item(j);
				ca.setPointXY(j,
					Integer.parseInt(el.getAttribute("X")),
					Integer.parseInt(el.getAttribute("Y")));
			}

			result.addConditionArc(ca);

		}//  for i

		// Event arcs connect transitions, event inputs and event outputs only; no place endpoints
		// are considered and no weight or time interval is read.
		NodeList evArcList = document.getElementsByTagName("evarc");

		for (int i = 0; i < evArcList.getLength(); i++) {
			Element arc = (Element) evArcList.item(i);
			EventArc ea = new EventArc();

			String startName = arc.getAttribute("StartPoint");
			String endName = arc.getAttribute("EndPoint");

			List net_trans = result.getTransitions();
			Iterator trans_iter = net_trans.iterator();
			Transition start_tr = new Transition();
			Transition end_tr = new Transition();

			// This transition search has no break, so the last matching label wins, and a
			// transition matching the start name is never taken as the end.
			while (trans_iter.hasNext()) {
				Transition trTran = (Transition) trans_iter.next();
				if (trTran.getLabel().equalsIgnoreCase(startName)) {
					start_tr = trTran;
				} else {
					if (trTran.getLabel().equalsIgnoreCase(endName)) {
						end_tr = trTran;
					}
				}
			}
			List net_ei = result.getEventInputs();
			Iterator ei_iter = net_ei.iterator();
			EventInput start_ei = new EventInput();
			EventInput end_ei = new EventInput();

			while (ei_iter.hasNext()) {
				EventInput eiObj = (EventInput) ei_iter.next();
				// Event inputs are referenced as ei followed by Num and event outputs as eo
				// followed by Num, for example ei1 or eo4, compared ignoring case.
				String s = "ei" + eiObj.getNumber();
				if (s.equalsIgnoreCase(startName)) {
					start_ei = eiObj;
					break;
				} else {
					if (s.equalsIgnoreCase(endName)) {
						end_ei = eiObj;
						break;
					}
				}
			}

			List net_eo = result.getEventOutputs();
			Iterator eo_iter = net_eo.iterator();
			EventOutput start_eo = new EventOutput();
			EventOutput end_eo = new EventOutput();

			while (eo_iter.hasNext()) {
				EventOutput eoObj = (EventOutput) eo_iter.next();
				String s = "eo" + eoObj.getNumber();
				if (s.equalsIgnoreCase(startName)) {
					start_eo = eoObj;
					break;
				} else {
					if (s.equalsIgnoreCase(endName)) {
						end_eo = eoObj;
						break;
					}
				}
			}

			// Source priority is transition, then event input, then event output, and the
			// destination is chosen in the same order. An unmatched pair leaves ea as the blank
			// arc, which is still given points and added.
			if (!start_tr.getLabel().equalsIgnoreCase("")) {
				Transition trObj = start_tr;
				if (!end_tr.getLabel().equalsIgnoreCase("")) {
					ea = new EventArc(trObj, end_tr);
					start_tr.addOutgoingArc(ea);
					end_tr.addIncomingArc(ea);
				} else if (!end_ei.getLabel().equalsIgnoreCase("")) {
					ea = new EventArc(trObj, end_ei);
					start_tr.addOutgoingArc(ea);
					end_ei.addIncomingArc(ea);
				} else if (!end_eo.getLabel().equalsIgnoreCase("")) {
					ea = new EventArc(trObj, end_eo);
					start_tr.addOutgoingArc(ea);
					end_eo.addIncomingArc(ea);
				}
			} else if (!start_ei.getLabel().equalsIgnoreCase("")) {
				EventInput eiObj = start_ei;
				if (!end_tr.getLabel().equalsIgnoreCase("")) {
					ea = new EventArc(eiObj, end_tr);
					start_ei.addOutgoingArc(ea);
					end_tr.addIncomingArc(ea);
				} else if (!end_ei.getLabel().equalsIgnoreCase("")) {
					ea = new EventArc(eiObj, end_ei);
					start_ei.addOutgoingArc(ea);
					end_ei.addIncomingArc(ea);
				} else if (!end_eo.getLabel().equalsIgnoreCase("")) {
					ea = new EventArc(eiObj, end_eo);
					start_ei.addOutgoingArc(ea);
					end_eo.addIncomingArc(ea);
				}
			} else if (!start_eo.getLabel().equalsIgnoreCase("")) {
				EventOutput eoObj = start_eo;
				if (!end_tr.getLabel().equalsIgnoreCase("")) {
					ea = new EventArc(eoObj, end_tr);
					start_eo.addOutgoingArc(ea);
					end_tr.addIncomingArc(ea);
				} else if (!end_ei.getLabel().equalsIgnoreCase("")) {
					ea = new EventArc(eoObj, end_ei);
					start_eo.addOutgoingArc(ea);
					end_ei.addIncomingArc(ea);
					System.out.println("Should not be HERE1!");
				} else if (!end_eo.getLabel().equalsIgnoreCase("")) {
					ea = new EventArc(eoObj, end_eo);
					start_eo.addOutgoingArc(ea);
					end_eo.addIncomingArc(ea);
					System.out.println("Should not be HERE2!");
				}
			}


			// Bend points are sized and then filled in two steps, exactly as for flow and
			// condition arcs.
			NodeList points = arc.getElementsByTagName("Point");
			Point[] PointArray = new Point[points.getLength()];
			for (int j = 0; j < points.getLength(); j++) {
				PointArray[j] = new Point();
			}
			ea.setPoints(PointArray, PointArray.length);
			for (int j = 0; j < points.getLength(); j++) {
				Element el = (Element) points.item(j);
				ea.setPointXY(j,
					Integer.parseInt(el.getAttribute("X")),
					Integer.parseInt(el.getAttribute("Y")));
			}

			result.addEventArc(ea);

		}

		// The returned model has no parent set here; parseCompositeModule assigns one when this
		// model is a child instance.
		return result;
	}


	/**
	 * Parses composite function block from XML DOM.
	 *
	 * @param   document   The DOM model for parsing.
	 * @return                   The composite NCES model.
	 */
	private NCES parseCompositeModule(Document document) {
		// Only the first FBType element is read; when there is none, item(0) returns null and the
		// getAttribute call then throws.
		NodeList fbTypeList = document.getElementsByTagName("FBType");
		NCES result = new NCES(false, "");

		boolean rearrange = false;

		Element fb_type = (Element) fbTypeList.item(0);
		String name = fb_type.getAttribute("Name");
		String type = fb_type.getAttribute("Type");

		result.setName(name);

		// An empty Type attribute falls back to the name, so a network without Type gets a type
		// equal to its Name.
		if (type.length() == 0) {
			type = name;
		}
		result.setType(type);

		String width = fb_type.getAttribute("width");
		String height = fb_type.getAttribute("height");
		String x = fb_type.getAttribute("X");
		String y = fb_type.getAttribute("Y");

		// Size and position are each applied only when both of their attributes are present, and
		// are copied to the frame as well as the model. Unlike parseAtomicModule, giving a size
		// here does not clear rearrange.
		if (!width.equals("") && (!height.equals(""))) {
			result.setWidth(Integer.parseInt(width));
			result.getFrame().setWidth(Integer.parseInt(width));

			result.setHeight(Integer.parseInt(height));
			result.getFrame().setHeight(Integer.parseInt(height));
		}

		if ((x.length() > 0) && (y.length() > 0)) {
			result.setXY(Integer.parseInt(x), Integer.parseInt(y));
			result.getFrame().setXY(Integer.parseInt(x), Integer.parseInt(y));
		}


		// Each FB element is a child instance; getElementsByTagName matches only the exact tag FB,
		// so FBType and FBNetwork elements are not included.
		NodeList fbList = document.getElementsByTagName("FB");
		for (int i = 0; i < fbList.getLength(); i++) {
			Element fb = (Element) fbList.item(i);
			String fb_name = fb.getAttribute("Type");

			// The child's definition is found by its Type: Type.xml in dir is tried first, then
			// Type.fbt is used without checking that it exists. dir is concatenated as is, so with
			// dir "lib/" and Type "Motor" the candidates are lib/Motor.xml and lib/Motor.fbt.
			String xml_fn = dir + fb.getAttribute("Type") + ".xml";
			if (!new File(xml_fn).exists()) {
				xml_fn = dir + fb.getAttribute("Type") + ".fbt";
			}
			String fileName = xml_fn;

			Document xml_doc = null;
			DocumentBuilderFactory dbf = null;
			DocumentBuilder db = null;
			try {
				// A new factory and builder are made for every child, and any failure in creating
				// them or parsing the file prints a message and abandons the whole composite by
				// returning null.
				dbf = DocumentBuilderFactory.newInstance();
				// do not resolve external entities of the model files
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				System.out.println("Exception obtaining DBF instance: " + e.getMessage());
				return null;
			}
			try {
				db = dbf.newDocumentBuilder();
			} catch (Exception e) {
				System.out.println("Exception creating DB: " + e.getMessage());
				return null;
			}
			try {
				xml_doc = db.parse(new File(fileName));
			} catch (Exception ex) {
				System.out.println("Exception creating document: " + ex.getMessage());
				return null;
			}

			// Recursion through parse lets a child itself be a composite whose own children are
			// loaded the same way; a null from any depth propagates up as null.
			NCES fbNet = parse(xml_doc);
			if (fbNet == null) {
				return null;
			}

			Integer x_pos = new Integer(0);
			Integer y_pos = new Integer(0);
			// Instance coordinates use lowercase x and y and may be decimals; the fractional part
			// is cut off at the dot, so x="120.7" becomes 120. The dot is checked only in x, and y
			// is cut the same way whenever x contains a dot.
			String xpos_str = fb.getAttribute("x");
			String ypos_str = fb.getAttribute("y");

			if (xpos_str.indexOf(".") != -1) {
				xpos_str = xpos_str.substring(0, xpos_str.indexOf("."));
				x_pos = new Integer(xpos_str);
				ypos_str = ypos_str.substring(0, ypos_str.indexOf("."));
				y_pos = new Integer(ypos_str);
			} else {
				x_pos = new Integer(xpos_str);
				y_pos = new Integer(ypos_str);
			}

			// Name and type are overwritten with the instance's Name and Type, replacing what
			// parse took from the child file's FBType, and the child is linked to this composite
			// as its parent.
			fbNet.setName(fb.getAttribute("Name"));
			fbNet.setType(fb_name);
			fbNet.setXY(x_pos, y_pos);
			fbNet.setParent(result);

			result.addNCESModule(fbNet);

			// The composite is marked for rearranging if any one of its children is.
			rearrange = (rearrange || fbNet.getRearrange());
		}

		result.setRearrange(rearrange);

		// The composite's own interface comes from its event and variable declarations, read only
		// after all children are loaded.
		parseIOPlacesForModule(document, result);

		return result;
	}

	/**
	 * Parses Input/Output interfaces. These are modelled using separate IO places of
	 * NCES model.
	 *
	 * @param   doc  The DOM model to parse.
	 * @param   net  The NCES model we are building.
	 */
	private void parseIOPlacesForModule(Document doc, NCES net) {

		// Every Event element under every EventInputs element becomes an event input. X, Y and Num
		// are optional and applied only when present; a missing Num leaves the number the object
		// was constructed with, which affects the ei references used by event arcs.
		NodeList inputEvents = doc.getElementsByTagName("EventInputs");
		for (int i = 0; i < inputEvents.getLength(); i++) {
			Element events = (Element) inputEvents.item(i);
			NodeList eventList = events.getElementsByTagName("Event");
			for (int j = 0; j < eventList.getLength(); j++) {
				Element event = (Element) eventList.item(j);

				EventInput ei = new EventInput();
				ei.setLabel(event.getAttribute("Name"));
				if (!"".equals(event.getAttribute("X")) && !"".equals(event.getAttribute("Y"))) {
					ei.setXY(new Integer(event.getAttribute("X")), new Integer(event.getAttribute("Y")));
				}
				if (!"".equals(event.getAttribute("Num"))) {
					ei.setNumber(new Integer(event.getAttribute("Num")));
				}
				// Continuous is parsed as for places, so a missing attribute means false.
				if (event.getAttribute("Continuous") != null) {
					ei.setContinuous(Boolean.parseBoolean(event.getAttribute("Continuous")));
				}
				// The position is shifted from centre to corner by half the element's own width
				// and height even when no X and Y were given, in which case the shift applies to
				// the object's default coordinates.
				ei.setXY(ei.getX() - (ei.getWidth() / 2), ei.getY() - (ei.getHeight() / 2));

				net.addEventInput(ei);
			}
		}

		// Event outputs are built exactly like event inputs, from Event elements under
		// EventOutputs.
		NodeList outputEvents = doc.getElementsByTagName("EventOutputs");
		for (int i = 0; i < outputEvents.getLength(); i++) {
			Element events = (Element) outputEvents.item(i);
			NodeList eventList = events.getElementsByTagName("Event");
			for (int j = 0; j < eventList.getLength(); j++) {
				Element event = (Element) eventList.item(j);

				EventOutput eo = new EventOutput();
				eo.setLabel(event.getAttribute("Name"));
				if (!"".equals(event.getAttribute("X")) && !"".equals(event.getAttribute("Y"))) {
					eo.setXY(new Integer(event.getAttribute("X")), new Integer(event.getAttribute("Y")));
				}
				if (!"".equals(event.getAttribute("Num"))) {
					eo.setNumber(new Integer(event.getAttribute("Num")));
				}
				if (event.getAttribute("Continuous") != null) {
					eo.setContinuous(Boolean.parseBoolean(event.getAttribute("Continuous")));
				}
				eo.setXY(eo.getX() - (eo.getWidth() / 2), eo.getY() - (eo.getHeight() / 2));

				net.addEventOutput(eo);
			}
		}

		// Variables follow the same pattern through VarDeclaration elements: InputVars become
		// condition inputs and OutputVars condition outputs, but no Continuous flag is read for
		// them.
		NodeList inputVars = doc.getElementsByTagName("InputVars");
		for (int i = 0; i < inputVars.getLength(); i++) {
			Element vars = (Element) inputVars.item(i);
			NodeList varList = vars.getElementsByTagName("VarDeclaration");
			for (int j = 0; j < varList.getLength(); j++) {
				Element var = (Element) varList.item(j);

				ConditionInput ci = new ConditionInput();
				ci.setLabel(var.getAttribute("Name"));
				if (!"".equals(var.getAttribute("X")) && !"".equals(var.getAttribute("Y"))) {
					ci.setXY(new Integer(var.getAttribute("X")), new Integer(var.getAttribute("Y")));
				}
				if (!"".equals(var.getAttribute("Num"))) {
					ci.setNumber(new Integer(var.getAttribute("Num")));
				}
				ci.setXY(ci.getX() - (ci.getWidth() / 2), ci.getY() - (ci.getHeight() / 2));

				net.addConditionInput(ci);
			}
		}

		NodeList outputVars = doc.getElementsByTagName("OutputVars");
		for (int i = 0; i < outputVars.getLength(); i++) {
			Element vars = (Element) outputVars.item(i);
			NodeList varList = vars.getElementsByTagName("VarDeclaration");
			for (int j = 0; j < varList.getLength(); j++) {
				Element var = (Element) varList.item(j);

				ConditionOutput co = new ConditionOutput();
				co.setLabel(var.getAttribute("Name"));
				if (!"".equals(var.getAttribute("X")) && !"".equals(var.getAttribute("Y"))) {
					co.setXY(new Integer(var.getAttribute("X")), new Integer(var.getAttribute("Y")));
				}
				if (!"".equals(var.getAttribute("Num"))) {
					co.setNumber(new Integer(var.getAttribute("Num")));
				}
				co.setXY(co.getX() - (co.getWidth() / 2), co.getY() - (co.getHeight() / 2));

				net.addConditionOutput(co);
			}
		}
	}

	/**
	 * Second pass after parse: net must be the model built from this same document, because
	 * connection endpoints are looked up by name among its interface and child modules. A document
	 * without exactly one FBNetwork returns null and leaves net untouched.
	 */
	public NCES parseAllInterconnections(Document doc, NCES net) {
		root = doc.getDocumentElement();

		NCES result = null;

		NodeList typeNodes = doc.getElementsByTagName("FBNetwork");
		if (typeNodes.getLength() == 1) {
			result = parseInterconnections(doc, net);
		}

		logger.info("All interconnections parsed");
		return result;
	}

	/**
	 * Parses interface connections between function block instances in composite FB.
	 *
	 * @param   doc   The DOM model to parse.
	 * @param   net   The NCES model under construction.
	 * @return                The NCES model of composite FB with interfaces connected.
	 */
	private NCES parseInterconnections(Document doc, NCES net) {

		System.out.println("Interconnections for " + net.getName());

		// Event connections are resolved first, then data connections, then nested composites;
		// each connection becomes an arc stored on this net through addModulesEventArc or
		// addModulesConditionArc rather than inside a child.
		NodeList eventConnections = doc.getElementsByTagName("EventConnections");
		for (int i = 0; i < eventConnections.getLength(); i++) {
			Element connections = (Element) eventConnections.item(i);
			NodeList connectionList = connections.getElementsByTagName("Connection");

			for (int j = 0; j < connectionList.getLength(); j++) {
				Element connection = (Element) connectionList.item(j);

				EventArc ea;
				EventIO src = null;
				EventIO dst = null;

				String sourceName = connection.getAttribute("Source");
				String destName = connection.getAttribute("Destination");

				// A name without a dot refers to this composite's own interface, with event inputs
				// preferred over outputs for a source. A name with a dot is split at its first dot
				// into instance name and port name, so "M1.REQ" gives child M1 and port REQ. A
				// name starting with a dot matches neither branch and leaves src null.
				if (sourceName.indexOf(".") < 0) {
					if (net.getEventInput(sourceName) != null) {
						src = net.getEventInput(sourceName);
					} else if (net.getEventOutput(sourceName) != null) {
						src = net.getEventOutput(sourceName);
					}
				} else if (sourceName.indexOf(".") > 0) {
					String srcParentFB = sourceName.substring(0, sourceName.indexOf("."));
					String srcIOPlaceName = sourceName.substring(sourceName.indexOf(".") + 1, sourceName.length());

					NCES parentFB = net.getNCESModule(srcParentFB);

					// Both outputs and inputs of the child are scanned without a break, so the
					// last match wins and an input with the same label overrides an output.
					Iterator iter = parentFB.getEventOutputs().iterator();
					EventOutput eo;
					while (iter.hasNext()) {
						eo = (EventOutput) iter.next();
						if (eo.getLabel().equalsIgnoreCase(srcIOPlaceName)) {
							src = eo;
						}
					}

					iter = parentFB.getEventInputs().iterator();
					EventInput ei;
					while (iter.hasNext()) {
						ei = (EventInput) iter.next();
						if (ei.getLabel().equalsIgnoreCase(srcIOPlaceName)) {
							src = ei;
						}
					}
				}

				// For destinations the preference flips: a dotless name checks the composite's
				// event outputs before its inputs.
				if (destName.indexOf(".") < 0) {
					if (net.getEventOutput(destName) != null) {
						dst = net.getEventOutput(destName);
					} else if (net.getEventInput(destName) != null) {
						dst = net.getEventInput(destName);
					}
				} else if (destName.indexOf(".") > 0) {
					String dstParentFB = destName.substring(0, destName.indexOf("."));
					String dstIOPlaceName = destName.substring(destName.indexOf(".") + 1, destName.length());


					NCES parentFB = net.getNCESModule(dstParentFB);

					Iterator iter = parentFB.getEventOutputs().iterator();
					EventOutput eo;
					while (iter.hasNext()) {
						eo = (EventOutput) iter.next();
						if (eo.getLabel().equalsIgnoreCase(dstIOPlaceName)) {
							dst = eo;
						}
					}

					iter = parentFB.getEventInputs().iterator();
					EventInput ei;
					while (iter.hasNext()) {
						ei = (EventInput) iter.next();
						if (ei.getLabel().equalsIgnoreCase(dstIOPlaceName)) {
							dst = ei;
						}
					}
				}

				// Unresolved ends are logged and that connection is skipped without failing the
				// pass; with the logger OFF nothing is shown.
				if (src == null) {
					logger.severe("Could not find source " + sourceName);
				}

				if (dst == null) {
					logger.severe("Could not find destination " + destName);
				}

				if (src != null && dst != null) {
					ea = new EventArc(src, dst);

					// Bend points are written by index directly through setPointXY, without the
					// setPoints sizing step used in parseAtomicModule.
					NodeList pList = connection.getElementsByTagName("Point");
					if (pList != null) {
						for (int k = 0; k < pList.getLength(); k++) {
							Element el = (Element) pList.item(k);
							ea.setPointXY(k, Integer.parseInt(el.getAttribute("X")), Integer.parseInt(el.getAttribute("Y")));
						}
					}

					net.addModulesEventArc(ea);
				}
			}
		}

		NodeList dataConnections = doc.getElementsByTagName("DataConnections");
		for (int i = 0; i < dataConnections.getLength(); i++) {
			Element connections = (Element) dataConnections.item(i);
			NodeList connectionList = connections.getElementsByTagName("Connection");

			for (int j = 0; j < connectionList.getLength(); j++) {
				Element connection = (Element) connectionList.item(j);

				// Data connections mirror event connections using condition inputs and outputs,
				// except that a child is located by both its instance name and the type returned
				// by getTypeOfChild.
				ConditionArc ea = new ConditionArc();
				IO src = null;
				IO dst = null;

				String sourceName = connection.getAttribute("Source");
				String destName = connection.getAttribute("Destination");

				if (sourceName.indexOf(".") < 0) {
					if (net.getConditionInput(sourceName) != null) {
						src = net.getConditionInput(sourceName);
					} else if (net.getConditionOutput(sourceName) != null) {
						src = net.getConditionOutput(sourceName);
					}
				} else if (sourceName.indexOf(".") > 0) {
					String srcParentFB = sourceName.substring(0, sourceName.indexOf("."));
					String parentFbType = net.getTypeOfChild(srcParentFB);

					String srcIOPlaceName = sourceName.substring(sourceName.indexOf(".") + 1, sourceName.length());

					NCES parentFB = net.getNCESModule(srcParentFB, parentFbType);

					Iterator iter = parentFB.getConditionOutputs().iterator();
					ConditionOutput co;
					while (iter.hasNext()) {
						co = (ConditionOutput) iter.next();
						if (co.getLabel().equalsIgnoreCase(srcIOPlaceName)) {
							src = co;
						}
					}

					iter = parentFB.getConditionInputs().iterator();
					ConditionInput ci;
					while (iter.hasNext()) {
						ci = (ConditionInput) iter.next();
						if (ci.getLabel().equalsIgnoreCase(srcIOPlaceName)) {
							src = ci;
						}
					}
				}

				if (destName.indexOf(".") < 0) {
					if (net.getConditionOutput(destName) != null) {
						dst = net.getConditionOutput(destName);
					} else if (net.getConditionInput(destName) != null) {
						dst = net.getConditionInput(destName);
					}
				} else if (destName.indexOf(".") > 0) {
					String dstParentFB = destName.substring(0, destName.indexOf("."));
					String parentFbType = net.getTypeOfChild(dstParentFB);
					String dstIOPlaceName = destName.substring(destName.indexOf(".") + 1, destName.length());

					NCES parentFB = net.getNCESModule(dstParentFB, parentFbType);

					Iterator iter = parentFB.getConditionOutputs().iterator();
					ConditionOutput co;
					while (iter.hasNext()) {
						co = (ConditionOutput) iter.next();
						if (co.getLabel().equalsIgnoreCase(dstIOPlaceName)) {
							dst = co;
						}
					}

					iter = parentFB.getConditionInputs().iterator();
					ConditionInput ci;
					while (iter.hasNext()) {
						ci = (ConditionInput) iter.next();
						if (ci.getLabel().equalsIgnoreCase(dstIOPlaceName)) {
							dst = ci;
						}
					}
				}

				if (src == null) {
					logger.severe("Could not find source " + sourceName);
				}

				if (dst == null) {
					logger.severe("Could not find destination " + destName);
				}

				if (src != null && dst != null) {
					ea = new ConditionArc(src, dst);

					NodeList pList = connection.getElementsByTagName("Point");
					if (pList != null) {
						for (int k = 0; k < pList.getLength(); k++) {
							Element el = (Element) pList.item(k);
							ea.setPointXY(k, Integer.parseInt(el.getAttribute("X")), Integer.parseInt(el.getAttribute("Y")));
						}
					}

					net.addModulesConditionArc(ea);
				}
			}
		}

		// Children that have children of their own are composites; their definition file is
		// reopened by type with the same .xml then .fbt rule as parseCompositeModule, and their
		// internal connections are wired recursively into that child model.
		if (net.getNCESModules() != null && net.getNCESModules().size() > 0) {
			for (NCES fb : net.getNCESModules()) {
				if (fb.getNCESModules() != null && !fb.getNCESModules().isEmpty()) {
					String xml_fn = dir + fb.getType() + ".xml";
					if (!new File(xml_fn).exists()) {
						xml_fn = dir + fb.getType() + ".fbt";
					}
					String fileName = xml_fn;

					Document xml_doc = null;
					DocumentBuilderFactory dbf = null;
					DocumentBuilder db = null;
					try {
						dbf = DocumentBuilderFactory.newInstance();
						// do not resolve external entities of the model files
						dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception e) {
						System.out.println("Exception obtaining DBF instance: " + e.getMessage());
						return null;
					}
					try {
						db = dbf.newDocumentBuilder();
					} catch (Exception e) {
						System.out.println("Exception creating DB: " + e.getMessage());
						return null;
					}
					try {
						xml_doc = db.parse(new File(fileName));
					} catch (Exception ex) {
						System.out.println("Exception creating document: " + ex.getMessage());
						return null;
					}

					// The recursive call adds arcs to fb itself; its return value is not used, so
					// only a load failure at this level returns null from this call.
					parseInterconnections(xml_doc, fb);
				}
			}
		}

		// Returns the same net object it was given, now with the connections added.
		return net;
	}

	/**
	 * Sets the directory where to search for function block XML files.
	 *
	 * @param   dir  The directory string to set.
	 */
	public void setDir(String dir) {
		// Used as a plain prefix when child file names are built, so it affects only parses
		// started after it is set.
		this.dir = dir;
	}
}
