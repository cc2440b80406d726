/*
 * Turns an XMI export of a UML model into a network of NCES modules. parse(Document) walks the DOM
 * in a fixed order and fills the model held in the uml field, with root and xmiVersion shared by
 * the helpers: classes with their attributes, operations and stereotype links; call events; state
 * machines attached to classes; the first collaboration's objects, links, call actions and
 * stimuli; then XMI 1.0 time events. parseUML then builds a Plant module holding one module per
 * typed object, with places and transitions taken from the class statechart, plus shared boolean
 * variable modules made on demand for stereotyped attributes. Guards, action scripts and after(n)
 * events become condition arcs, event arcs and time intervals, and stimuli between objects become
 * arcs between modules inside the Plant.
 */
package fi.dalviria.pe.movida.xmi;

import fi.dalviria.pe.movida.MovidaGen;
import fi.dalviria.pe.movida.NCESParser;
import fi.dalviria.pe.movida.nces.ConditionArc;
import fi.dalviria.pe.movida.nces.ConditionInput;
import fi.dalviria.pe.movida.nces.ConditionOutput;
import fi.dalviria.pe.movida.nces.EventArc;
import fi.dalviria.pe.movida.nces.EventInput;
import fi.dalviria.pe.movida.nces.EventOutput;
import fi.dalviria.pe.movida.nces.FlowArc;
import fi.dalviria.pe.movida.nces.IO;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.Place;
import fi.dalviria.pe.movida.uml.Action;
import fi.dalviria.pe.movida.uml.Attribute;
import fi.dalviria.pe.movida.uml.Class;
import fi.dalviria.pe.movida.uml.CollaborationDiagram;
import fi.dalviria.pe.movida.uml.Event;
import fi.dalviria.pe.movida.uml.Guard;
import fi.dalviria.pe.movida.uml.Link;
import fi.dalviria.pe.movida.uml.Method;
import fi.dalviria.pe.movida.uml.State;
import fi.dalviria.pe.movida.uml.Statechart;
import fi.dalviria.pe.movida.uml.Stereotype;
import fi.dalviria.pe.movida.uml.Stimulus;
import fi.dalviria.pe.movida.uml.TimeEvent;
import fi.dalviria.pe.movida.uml.Transition;
import fi.dalviria.pe.movida.uml.UML;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMI parser.
 * Converts UML diagrams that are exported as XMI to NCES modules.
*/
public class XMIParser {
    /**
     * Receiver of progress messages; may be null, in which case messageToUser drops them, so the
     * parser also runs without it.
     */
    private MovidaGen mg;
    /**
     * Document element of the XMI being parsed; set by parse(Document) and read later by
     * defineStereotype to search the whole document for stereotype elements, so helpers that use
     * it only work within that call.
     */
    private Element root;
    /**
     * Value of the root's xmi.version attribute; the helpers compare it with the string "1.0" to
     * choose between the XMI 1.0 tag names (Foundation..., Behavioral_Elements...) and the UML:
     * tag names.
     */
    private String xmiVersion;
    /**
     * Model being filled by parse(Document); parseStatechart reads its events list to resolve
     * transition triggers, so events must be added before statecharts are parsed.
     */
    private UML uml;
    
    /**
     * The MovidaGen is used only to forward messages; null is accepted.
     */
    public XMIParser(MovidaGen mg) {
        this.mg = mg;
    }
    
    /**
     * Reads a UML model from the given file and creates the
     * corresponding NCES module.
     *
     * @param file XMI file
     * @return NCES module that corresponds to the XMI file
     */
    public NCES parse(File file) {
        // Builds the model from the file through the UML constructor and converts it directly,
        // without the DOM walk of parse(Document).
        return this.parse(new UML(file));
    }
    
    /**
     * Converts an already built model; only parseUML runs, so the DOM helpers and the root and
     * xmiVersion fields play no part.
     */
    public NCES parse(UML uml) {
        return this.parseUML(uml);
    }
    
    /**
     * Parses an XMI document exported from a UML modeling tool and creates a
     * corresponding NCES module.
     *
     * @param document The XMI document
     * @return NCES module corresponding to the XMI document
     */
    public NCES parse(Document document) {
	NodeList classes;
	NodeList implementations;
	NodeList statecharts;
	NodeList actionStates;
	
	// getElementsByTagName on the document element searches all descendants, so classes and state
	// machines are found at any depth below it.
	root = document.getDocumentElement();
	messageToUser(root.toString());
	
	// The version is read only when the root element is tagged XMI; its value decides every
	// tag-name choice that follows.
	if ("XMI".equals(root.getTagName()))
	    messageToUser("XMI version " + 
		(xmiVersion = root.getAttribute(
		"xmi.version")));
	
	// Without a version no tag names can be chosen, so no model is built and null is returned.
	if (xmiVersion == null)
	    return null;
                
        // A fresh model per call, so repeated calls on one parser do not mix models. The class tag
        // test uses Float.parseFloat, so "1.0" and "1" both select Foundation.Core.Class and a
        // value such as 1.2 selects UML:Class; a non-numeric version throws NumberFormatException.
        uml = new UML();
        /* get all class elements (tagName: UML:Class) */
	classes = root.getElementsByTagName((
	    Float.parseFloat(xmiVersion) == 1
	    ? "Foundation.Core.Class" : // xmi.version=1
	    "UML:Class")); // xmi.version=1.x
	
	// A class is added even when parseClass returns null for a nameless class; the later loops
	// over classes skip null entries.
	for (int i = 0, n = classes.getLength(); i < n; i++) {
            uml.addClass(parseClass(classes.item(i), uml));
	}
	messageToUser("Classes: " + classes.getLength());
        
        /* get statecharts (tagName: UML:StateMachine) */
	statecharts = root.getElementsByTagName(
	    xmiVersion.equals("1.0")
	    ? "Behavioral_Elements.State_Machines.StateMachine"
	    : "UML:StateMachine"
	);
	
	// XMI 1.0 uses the long Behavioral_Elements tag; for other versions UML:StateMachine is tried
	// first and, when it finds nothing, the UML2:StateMachine tag is used.
	if (statecharts == null || statecharts.getLength() == 0) {	
	    statecharts = root.getElementsByTagName("UML2:StateMachine");
	}
        
        // Call events (or UML2 call triggers when none exist) are parsed before the state
        // machines, because parseStatechart resolves each transition trigger against
        // uml.getEvents().
        NodeList umlEvents = root.getElementsByTagName("UML:CallEvent");
        if (umlEvents == null || umlEvents.getLength() == 0) {    
            umlEvents = root.getElementsByTagName("UML2:CallTrigger");        
        }
    
        for (int i = 0, n = umlEvents.getLength(); i < n; i++) {    
            uml.addEvent(parseEvent(umlEvents.item(i), uml));
        }        
        
	// Each state machine attaches itself to its owning class from this list, so the classes must
	// already be parsed.
	for (int i = 0, n = statecharts.getLength(); i < n; i++) {
            parseStatechart(statecharts.item(i), uml.getClasses());
	}
	
	messageToUser("Statecharts: " +
	    statecharts.getLength());
        
        /* get collaboration elements (tagName: UML:Collaboration) */
	implementations = root.getElementsByTagName("UML:Collaboration");
	
	int implementationsLength = 0;
	if (implementations != null) {
	    implementationsLength = implementations.getLength();
	}
        
        /* Process the first collaboration element */
	if (implementationsLength > 0) {
	    // Only the first collaboration element is converted; later ones are counted in the message
	    // but not read.
	    parseCollaboration(implementations.item(0), uml.getClasses(), uml);
	}

	messageToUser("Collaborations: " + implementations.getLength());   
        
        /* Find out all stereotype elements */
        for (int i = 0, n = uml.getStereotypes().size(); i < n; i++) {
            // Stereotypes were collected while parsing class attributes; this pass copies each
            // stereotype's name onto the attributes and methods whose xmi.id it lists, which
            // defineIOs later reads.
            assignStereotype((Stereotype)uml.getStereotypes().elementAt(i), uml);
        }     
        
        /* get Time Event elements (tagName: Behavioral_Elements.State_Machines.TimeEvent) */
	actionStates = root.getElementsByTagName("Behavioral_Elements.State_Machines.TimeEvent");
	
	// XMI 1.0 time events are handled here rather than through triggers in parseStatechart, which
	// reads triggers only for other versions.
	for (int i = 0, n = actionStates.getLength(); i < n; i++) {
            Node timeEventNode = actionStates.item(i);
            TimeEvent timeEvent = new TimeEvent();
            Node childNode =  null;
            /* Find name of the TimeEvent (tagName: Foundation.Core.ModelElement.name) */
            childNode = getChildNode(timeEventNode, "Foundation.Core.ModelElement.name");
            // A time event without a name element gets the expression someEvent; one whose name
            // element has no text child raises NullPointerException and is skipped.
            if (childNode == null) {
                timeEvent.setEventExpression("someEvent");
            } else {
                try {
                    timeEvent.setEventExpression(childNode.getChildNodes().item(0).getNodeValue());
                } catch (NullPointerException e) {
                    continue;
                }
            }              
            
            /* Find Transition (tagName: Behavioral_Elements.State_Machines.Transition) */
            childNode = getChildNode(timeEventNode, "Behavioral_Elements.State_Machines.Event.transition");
            // Time events are attached through the transition's xmi.idref; this runs after the
            // statecharts were attached to classes, because assignTimeEvent searches only class
            // statecharts.
            if (childNode != null) {
                NamedNodeMap attributes = getChildNode(childNode, "Behavioral_Elements.State_Machines.Transition").getAttributes();
                if (attributes != null) {
                    timeEvent.setTransitionXmiId(attributes.getNamedItem("xmi.idref").getNodeValue());
                    assignTimeEvent(timeEvent, uml);
                }
            }            
	}
	
        // The filled model is converted the same way as in parse(UML).
        return this.parseUML(uml);
        
    }
    
    /** Parses call event elements into time events.
     *
     * Is a part of parse method.
     */
    private TimeEvent parseEvent(Node node, UML uml) {
        // Both the xmi.id and the name attribute are required; without either the method returns
        // null. The name becomes the event expression, so a name such as after(5) can later set a
        // time delay in parseEvent(Event, ...).
        Node node2 = node.getAttributes().getNamedItem("xmi.id");
System.out.println("PARSING TIME EVENT..." );
        
        if (node2 == null) {
            return null;
        }
        
        Node node3 = node.getAttributes().getNamedItem("name");
        
        if (node3 == null) {
            return null;
        }
        
        // The xmi.id is what a transition trigger refers to; getEvent matches on it.
        TimeEvent event = new TimeEvent();
        event.setXmiId(node2.getNodeValue());
        event.setEventExpression(node3.getNodeValue());
         
System.out.println("TIME EVENT: " + event);
        return event;
    }
    
    /** Parses UML:Class elements.
     *
     * Is a part of parse method.
     */
    private Class parseClass(Node node, UML uml) {
	Node node2;
	Node node3;
	NodeList children;
	
	// XMI 1.0 stores the name as text inside a Foundation.Core.ModelElement.name child; 1.1 and
	// 1.2 use a name attribute. A missing name attribute yields a null class.
	if (xmiVersion.equals("1.0"))
	    node2 = getChildNode(node, "Foundation.Core.ModelElement.name").
		getChildNodes().item(0);
	else // 1.1 or 1.2
	    node2 = node.getAttributes().
		getNamedItem("name");
	
	if (node2 == null)
	    return null;
	    
	String name = node2.getNodeValue();
	Class nClass = new Class(name);
	// Objects, stereotypes and state machines refer back to this class by this xmi.id.
	nClass.setXmiId(node.getAttributes().
	    getNamedItem("xmi.id").getNodeValue());
                
	// Process these attributes and operations
	node3 = getChildNode(node, (xmiVersion.equals("1.0")
	    ? "Foundation.Core.Classifier.feature"
	    : "UML:Classifier.feature"));
	
	// A class with no feature element is returned with no attributes or operations.
	if (node3 == null)
	    return nClass;
	
	// Only attribute and operation children are used; other children, including whitespace text
	// nodes, fail both tests and are passed over.
	children = node3.getChildNodes();
	
	for (int j = 0, n2 = children.getLength(); j < n2; j++) {
	    Node child = children.item(j);
	    
	    if (((xmiVersion.equals("1.0")
		? "Foundation.Core.Attribute"
		: "UML:Attribute")).
		equals(child.getNodeName())) {
                /* If this attribute element */
		Node attNameNode = (xmiVersion.equals("1.0"))
		    ? getChildNode(child, ("Foundation.Core.ModelElement.name")).
			getChildNodes().item(0)
		    : child.getAttributes().getNamedItem("name");
		// The attribute keeps its xmi.id so stereotypes can later be matched to it by
		// assignStereotype.
		Attribute at = new Attribute(attNameNode.getNodeValue());
		at.setXmiId(child.getAttributes().getNamedItem("xmi.id").getNodeValue());
		nClass.addAttribute(at);
                // Called after the attribute has its xmi.id, because defineStereotype records that
                // id as an extended element of matching stereotypes.
                defineStereotype(at, child, uml);
	    } else if (((xmiVersion.equals("1.0")
		? "Foundation.Core.Operation"
		: "UML:Operation")).
		equals(child.getNodeName())) {
                /* If this is an operation element */
		Node opNameNode = (xmiVersion.equals("1.0"))
		? getChildNode(child, ("Foundation.Core.ModelElement.name")).
		    getChildNodes().item(0)
		: child.getAttributes().getNamedItem("name");
		// Operations become methods with their xmi.id; parseCollaboration later matches call
		// actions to them by that id.
		Method oe = new Method(opNameNode.getNodeValue());
		oe.setXmiId(child.getAttributes().getNamedItem("xmi.id").getNodeValue());
		nClass.addMethod(oe);
	    }
	}
System.out.println(nClass);
	return nClass;
    }
    
    /** Parses UML:Collaboration elements.
     *
     * Is a part of parse method.
     */
    private void parseCollaboration(Node node, Vector classes, UML uml) {
        // The diagram is registered in the model before parsing, so an element without an
        // ownedElement child still yields an empty diagram.
        CollaborationDiagram cd = new CollaborationDiagram();
        uml.addCollaborationDiagram(cd);
        
        Node node2 = getChildNode(node, "UML:Namespace.ownedElement");

	if (node2 == null)
	    return;

	NodeList children = node2.getChildNodes();
	int n2 = children.getLength();
	
	// First pass creates every object, so the link and stimulus passes can resolve objects by
	// xmi.id wherever they appear in the document.
	for (int j = 0; j < n2; j++) {
	    Node child = children.item(j);
	    if (("UML:Object").equals(child.getNodeName())) {
                fi.dalviria.pe.movida.uml.Object obj = new fi.dalviria.pe.movida.uml.Object();
                
                /* Name of the Object (attribute: name) */
                obj.setName(child.getAttributes().getNamedItem("name").getNodeValue());
                
                obj.setXmiId(child.getAttributes().getNamedItem("xmi.id").getNodeValue());
                cd.addObject(obj);
                /* Find Class of the Object (tagName: UML:Instance.classifier) */                    
                Node node3 =  getChildNode(child, "UML:Instance.classifier");
                if (node3 == null) {
                    continue;
                } else {
                    Node node4 = getChildNode(node3, "UML:Class");
                    if (node4 == null) {
                        continue;
                    } else {        
                        // The object's type is the class whose xmi.id equals the classifier
                        // reference; the scan continues after a match, so the last matching class
                        // is kept. Objects left without a type are skipped by parseUML.
                        String classXmiId = node4.getAttributes().getNamedItem("xmi.idref").getNodeValue();
                        for (int k = 0, n3 = classes.size(); k < n3; k++) {
                            Class testClass = (Class)classes.elementAt(k);
                            if (testClass ==  null) {
                                continue;
                            }             
                            if (classXmiId.equals(testClass.getXmiId())) {
                                obj.setType(testClass);
                            }
                        }
                    }
                }
                
            }
        }
        
        // Second pass: links owned by objects, and call actions, which are kept in this list for
        // the stimulus pass.
        Vector actions = new Vector();
        /* Find Links in Collaboration Diagram (tagName: UML:Object) */  
        for (int j = 0; j < n2; j++) {
	    Node child = children.item(j);
	    if (("UML:Object").equals(child.getNodeName())) {
                /* Find Lists of Instances (tagName: UML:Instance.ownedLink) */
                Node node3 = getChildNode(child, "UML:Instance.ownedLink");
	
                if (node3 == null)
                    continue;	    

                NodeList children2 = node3.getChildNodes();

                for (int k = 0, n3 = children2.getLength(); k < n3; k++) {
                    Node child2 = children2.item(k);
                    if (("UML:Link").equals(child2.getNodeName())){
                        /* Find Link ends (tagName: UML:Link.connection) */
                        Node node4 = getChildNode(child2, "UML:Link.connection");
                        if (node4 == null)
                            continue;	    

                        NodeList children3 = node4.getChildNodes();

                        Node object1 = null;
                        Node object2 = null;

                        // The first LinkEnd sets object1 and each later one overwrites object2;
                        // getFirstIdRef finds the end's nested object reference.
                        for (int l = 0, n4 = children3.getLength(); l < n4; l++) {
                            Node child3 = children3.item(l);
                            if (("UML:LinkEnd").equals(child3.getNodeName())){
                                System.out.println("Link End Found");
                                if (object1 == null) {
                                    object1 = getFirstIdRef(child3);                                    
                                } else {
                                    object2 = getFirstIdRef(child3);
                                }
                            }
                        }
                        // A link is added only when both ends resolve to objects of this diagram.
                        if (object1 == null || object2 == null) {
                            continue;
                        } else {
                            fi.dalviria.pe.movida.uml.Object objA = findObject(object1.getAttributes().getNamedItem("xmi.idref").getNodeValue(), cd);
                            fi.dalviria.pe.movida.uml.Object objB = findObject(object2.getAttributes().getNamedItem("xmi.idref").getNodeValue(), cd);
                            if (objA == null || objB == null) {
                                continue;
                            }
                            Link ln = new Link(objA, objB); 
                            System.out.println("Link added");
                            cd.addLink(ln);
                        }
                    } 
                }
            } else if (("UML:CallAction").equals(child.getNodeName())) {
                // The action keeps its xmi.id so a stimulus can find it through its dispatchAction
                // reference.
                String xmiId = child.getAttributes().getNamedItem("xmi.id").getNodeValue();                
                NodeList children3 = child.getChildNodes();
                if (children3 == null || children3.getLength() == 0) {
                    continue;
                }                        
                Action action = new Action();
                action.setXmiId(xmiId);
                for (int l = 0, n4 = children3.getLength(); l < n4; l++) {
                    Node child3 = children3.item(l);
                    // Each argument's UML:Expression body string becomes a parameter, in document
                    // order; parseAction uses parameter 0 as the attribute name.
                    if (("UML:Action.actualArgument").equals(child3.getNodeName())) {                        
                        NodeList children4 = child3.getChildNodes();
                        for (int m = 0, n5 = children4.getLength(); m < n5; m++) {
                            Node child4 = children4.item(m);                                    
                            if (("UML:Argument").equals(child4.getNodeName())) {                        
                                Node child5 = getChildNode(child4, "UML:Argument.value");    
                                if (child5 == null) {
                                    continue;
                                } else {
                                    Node child6 = getChildNode(child5, "UML:Expression");    
                                    if (child6 == null) {
                                        continue;
                                    } else {                                             
                                        action.addParameter(child6.getAttributes().getNamedItem("body").getNodeValue());
                                    }
                                }                                        
                            }                                    
                        }
                    } else if (("UML:CallAction.operation").equals(child3.getNodeName())) {
                        // The operation reference is matched against the methods of every class;
                        // setting k to n3 before break leaves both loops at the first match.
                        child3 = getChildNode(child3, "UML:Operation");
                        if (child3 == null) {
                            continue;
                        } else {
                            child3 = getFirstIdRef(child3);
                            xmiId = child3.getAttributes().getNamedItem("xmi.idref").getNodeValue();
                            for (int k = 0, n3 = classes.size(); k < n3; k++) {
                                Class testClass = (Class)classes.elementAt(k);
                                if (testClass == null) {
                                    continue;
                                }             
                                Vector methods = testClass.getMethods();
                                for (int k2 = 0, n6 = methods.size(); k2 < n6; k2++) {
                                    Method method = (Method) methods.elementAt(k2);
                                    if (method.getXmiId().equals(xmiId)) {
                                        action.setMethod(method);
                                        k = n3;
                                        break;
                                    }
                                }
                            }    
                        }
                    }                                    
                }
                // Actions are collected even when no operation matched, in which case their method
                // stays unset.
                actions.addElement(action);                
            }
        }
        
        /* Find Stimuli in Collaboration Diagram (tagName: UML:Stimulus) */
        for (int j = 0; j < n2; j++) {
	    // Third pass: stimuli, which need the objects of the first pass and the actions of the
	    // second.
	    Node child = children.item(j);
	    if (("UML:Stimulus").equals(child.getNodeName())) {    
                Stimulus stim = new Stimulus();
                stim.setXmiId(child.getAttributes().getNamedItem("xmi.id").getNodeValue());   
                stim.setName(child.getAttributes().getNamedItem("name").getNodeValue());   
                // Sender and receiver are read from the UML:Object child of the sender and
                // receiver elements; these child elements are required.
                Node parent = getChildNode(child, "UML:Stimulus.sender");
                parent = getChildNode(parent, "UML:Object");
                String xmiId = parent.getAttributes().getNamedItem("xmi.idref").getNodeValue();   
                stim.setSender(findObject(xmiId, cd));
                parent = getChildNode(child, "UML:Stimulus.receiver");
                parent = getChildNode(parent, "UML:Object");
                xmiId = parent.getAttributes().getNamedItem("xmi.idref").getNodeValue();   
                stim.setReceiver(findObject(xmiId, cd));
                parent = getChildNode(child, "UML:Stimulus.dispatchAction");
                parent = getChildNode(parent, "UML:CallAction");
                xmiId = parent.getAttributes().getNamedItem("xmi.idref").getNodeValue();
                
                // The dispatch action is resolved against the actions from the second pass; if
                // none matches, the stimulus keeps a null action and parseStimuli skips it.
                Action action = null;
                for (int k = 0, n3 = actions.size(); k < n3; k++) {
                    Action testAction = (Action)actions.elementAt(k);
                    if (testAction.getXmiId().equals(xmiId)) {
                        action = testAction;
                        break;
                    }
                }
                stim.setAction(action);
                cd.addStimulus(stim);
            }
        }
        
    }
    
    /**
     * Linear scan of the diagram's objects by xmi.id; returns null when absent, which link parsing
     * treats as a reason to drop the link.
     */
    private fi.dalviria.pe.movida.uml.Object findObject(String xmiId, CollaborationDiagram cd) {
        Vector objects = cd.getObjects();
        for (int i = 0, n = objects.size(); i < n; i++) {
            fi.dalviria.pe.movida.uml.Object obj = (fi.dalviria.pe.movida.uml.Object)objects.elementAt(i);
            if (xmiId.equals(obj.getXmiId())) {
                return obj;
            }
        }
        return null;
    }
        
    /** Parses state machine elements.
     *
     * Is a part of parse method.
     */
    private void parseStatechart(Node node, Vector classes) {
	Node node2;
	Node node3;
	NodeList children;
	NamedNodeMap attributes;
System.out.println("PARSING STATECHART");
        
        // A state machine without xmi.id is ignored entirely.
        if (node.getAttributes().getNamedItem("xmi.id") == null) {
            return;
        }
        
	// The name comes from the XMI 1.0 name element, else from a name attribute, else stays the
	// default.
	String csName = "the Statechart";

	if ((node3 = getChildNode(node, 
	    ("Foundation.Core.ModelElement.name"))) != null)
	    csName = getChildNode(node, "Foundation.Core.ModelElement.name").
		getChildNodes().item(0).getNodeValue();
	else if ((node2 = node.getAttributes().
	    getNamedItem("name")) != null)
	    csName = node2.getNodeValue();
	
	Statechart chart = new Statechart(csName);
	chart.setXmiId(node.getAttributes().
	    getNamedItem("xmi.id").getNodeValue());
	
	// topNode holds the states; when the UML ...top child is missing, the first
	// UML2:Region.subvertex anywhere below is used and the prefix switches to UML2:, which then
	// selects UML2 tag names for pseudostates, transitions, guards and effects.
	Node topNode = getChildNode(node, (xmiVersion.equals("1.0")
	    ? "Behavioral_Elements.State_Machines.StateMachine.top"
	    : "UML:StateMachine.top"));
        
        String prefix = "UML:";
        if (topNode == null) {
            topNode = getDistantChildNode(node, "UML2:Region.subvertex");
            prefix = "UML2:";
        }

	// States are taken from the composite state's subvertex when the top holds one; otherwise the
	// top node's own children are the states, as in the UML2 region case.
	Node node5 = getChildNode(topNode, (xmiVersion.equals("1.0")
	    ? "Behavioral_Elements.State_Machines.CompositeState"
	    : prefix + "CompositeState"));
	
	if (node5 != null)
	    children = getChildNode(node5, (xmiVersion.equals("1.0")
		? "Behavioral_Elements.State_Machines.CompositeState.subvertex"
		: "UML:CompositeState.subvertex")).
		getChildNodes();
	else
	    children = topNode.getChildNodes();
					                
	// Simple states take their name; pseudostates are named by their kind, so an initial
	// pseudostate is named initial and createNCESPlaces gives it the marked place; final states
	// are named final; composite states get their substates through parseSubstates.
	for (int j = 0, n2 = children.getLength(); j < n2; j++) {
	    Node child = children.item(j);
	    if ((xmiVersion.equals("1.0")
		? "Behavioral_Elements.State_Machines.State"
		: "UML:SimpleState").
		equals(child.getNodeName()) ||
                "UML2:State".equals(child.getNodeName())) {
		State state = new State((xmiVersion.equals("1.0")
		    ? getChildNode(child, "Foundation.Core.ModelElement.name").
			getChildNodes().item(0).getNodeValue()
		    : child.getAttributes().getNamedItem("name").getNodeValue()));
		state.setXmiId(child.getAttributes().
		    getNamedItem("xmi.id").getNodeValue());
		chart.addState(state);
	    } else if ((xmiVersion.equals("1.0")
		? "Behavioral_Elements.State_Machines.Pseudostate"
		: prefix + "Pseudostate").
		equals(child.getNodeName())) {
		// In XMI 1.0 the kind is the first attribute of the Pseudostate.kind child; otherwise it
		// is the kind attribute.
		State state = new State((xmiVersion.equals("1.0")
		    ? getChildNode(child, 
			"Behavioral_Elements.State_Machines.Pseudostate.kind").
                        getAttributes().item(0).getNodeValue()
                    : child.getAttributes().getNamedItem("kind").getNodeValue()));
		state.setXmiId(child.getAttributes().
		    getNamedItem("xmi.id").getNodeValue());
		state.setPseudostate(true);
		chart.addState(state);
	    } else if ((xmiVersion.equals("1.0")
		  ? "Behavioral_Elements.State_Machines.FinalState"
		  : prefix + "FinalState").
		  equals(child.getNodeName())) {
		State state = new State("final");
		state.setXmiId(child.getAttributes().
		    getNamedItem("xmi.id").getNodeValue());
		state.setPseudostate(true);
		chart.addState(state);
	    } else if ((xmiVersion.equals("1.0")
		? "Behavioral_Elements.State_Machines.CompositeState"
		: prefix + "CompositeState").
		equals(child.getNodeName())) {
		State state = new State((xmiVersion.equals("1.0")
		    ? getChildNode(child, 
			"Foundation.Core.ModelElement.name").
			getChildNodes().item(0).getNodeValue()
		    : child.getAttributes().getNamedItem("name").getNodeValue()));
		state.setXmiId(child.getAttributes().
		    getNamedItem("xmi.id").getNodeValue());
		parseSubstates(child, state);
		chart.addState(state);
	    }
	}
	
	// The transitions element is looked for directly under the state machine, then for UML2 as a
	// Region.transition anywhere below it.
	Node node6 = getChildNode(node, xmiVersion.equals("1.0")
	    ? "Behavioral_Elements.State_Machines.StateMachine.transitions"
	    : "UML:StateMachine.transitions");
	
        if (node6 == null)
            node6 = getDistantChildNode(node, "UML2:Region.transition");
        
	// A state machine with no transitions element gets an empty list of transitions.
	children = node6 != null ? node6.getChildNodes()
	    : node.getOwnerDocument().createDocumentFragment().getChildNodes();
	
	// Only Transition elements with the matching prefix are converted, and each needs an xmi.id.
	for (int j = 0, n2 = children.getLength(); j < n2; j++) {
	    Node child = children.item(j);
	    if ((xmiVersion.equals("1.0")
		? "Behavioral_Elements.State_Machines.Transition"
		: prefix + "Transition").
		equals(child.getNodeName())) {		
                /* createing transition and setting Xmi ID */
		Transition transition = new Transition();
                transition.setXmiId(child.getAttributes().
		    getNamedItem("xmi.id").getNodeValue());
                
		/* Find out source state XmiId */
                Node node7 = getChildNode(child, (xmiVersion.equals("1.0")
		    ? "Behavioral_Elements.State_Machines.Transition.source"
		    : prefix + "Transition.source"));
                
		// Source and target come from the first xmi.idref found beneath the source or target
		// element and are resolved with getState, which also searches the substates of composite
		// states.
		attributes = getFirstIdRef(node7).                    
		    getAttributes();
		String sourceXmiId = attributes.getNamedItem("xmi.idref").getNodeValue();
                transition.setFromState(getState(sourceXmiId, chart.getStates()));
                
		/* Find out target state XmiId */
		node7 = getChildNode(child, (xmiVersion.equals("1.0")
		    ? "Behavioral_Elements.State_Machines.Transition.target"
		    : prefix + "Transition.target"));
	    
		attributes = getFirstIdRef(node7).
		    getAttributes();
		String targetXmiId = attributes.getNamedItem("xmi.idref").getNodeValue();
                State targetState = getState(targetXmiId, chart.getStates());
		// An unresolved target only prints a message; the transition is still added with a null
		// target.
		if (targetState == null) {
		    System.out.println("null toState for "+targetXmiId);
		}
		transition.setToState(targetState);
                
                // Triggers are read only outside XMI 1.0; the trigger's idref is looked up among
                // the call events parsed before the statecharts.
                if (!xmiVersion.equals("1.0")) {
                    Node DTransitionNode = getChildNode(child, prefix + "Transition.trigger");
                    if (DTransitionNode != null) {
                        attributes = getFirstIdRef(DTransitionNode).
                            getAttributes();
                        String timeEventXmiId = attributes.getNamedItem("xmi.idref").getNodeValue();
                        TimeEvent toEvent = getEvent(timeEventXmiId, uml.getEvents());
                        if (toEvent == null) {
                            System.out.println("null EVENT for "+timeEventXmiId);
                        }
                        transition.setEvent(toEvent);
                    }
                }
                
                Guard guard = null;
		Node guardNode = getChildNode(child, (xmiVersion.equals("1.0")
		    ? "Behavioral_Elements.State_Machines.Transition.guard"
		    : prefix + "Transition.guard"));
                
                
                // UML2 guards come from the body attribute of an OpaqueExpression found anywhere
                // below the guard element.
                if ("UML2:".equals(prefix) && guardNode != null) {
                    Node exprNode = getDistantChildNode(guardNode, "UML2:OpaqueExpression");
                    if (exprNode != null) {
                        Node bodyNode = exprNode.getAttributes().getNamedItem("body");
                        if (bodyNode != null) {
                            guard = new Guard();
                            guard.setGuardExpression(bodyNode.getNodeValue());
                            transition.setGuard(guard);
                            System.out.println("GUARD: " + guard);
                        }
                    }
                } else if (guardNode != null) {
                     // The UML 1.x guard path must be complete down to the expression body; any
                     // missing step leaves the transition without a guard.
                     guardNode = getChildNode(guardNode, (xmiVersion.equals("1.0")
                        ? "Behavioral_Elements.State_Machines.Guard"
                        : "UML:Guard"));

                    if (guardNode != null) {
                        guardNode = getChildNode(guardNode, (xmiVersion.equals("1.0")
                            ? "Behavioral_Elements.State_Machines.Guard.expression"
                            : "UML:Guard.expression"));

                        if (guardNode != null) {
                            guardNode = getChildNode(guardNode, (xmiVersion.equals("1.0")
                                ? "Foundation.Data_Types.BooleanExpression"
                                : "UML:BooleanExpression"));

                            if (guardNode != null) {
                                if (xmiVersion.equals("1.0"))
                                    guardNode = getChildNode(guardNode,"Foundation.Data_Types.Expression.body");
                                else 
                                    guardNode = guardNode.getAttributes().getNamedItem("body");
                                if (guardNode != null) {
                                    guard = new Guard();
                                    if (xmiVersion.equals("1.0")) {
                                        // In XMI 1.0 the body is element text; otherwise it is an
                                        // attribute value. createConditionArc later splits this
                                        // text into condition arcs.
                                        guard.setGuardExpression(guardNode.getChildNodes().item(0).getNodeValue());
                                    } else {
                                        guard.setGuardExpression(guardNode.getNodeValue());
                                    }
                                    transition.setGuard(guard);
                                }
                            }
                        }
                    }
                }
                
                Action callAction = null;
		Node effectNode = getChildNode(child, (xmiVersion.equals("1.0")
		    ? "Behavioral_Elements.State_Machines.Transition.effect"
		    : prefix + "Transition.effect"));
                
                // UML2 effects use the text inside an OpaqueBehavior.body found below the effect
                // element.
                if ("UML2:".equals(prefix) && effectNode != null) {
                    Node bodyNode = getDistantChildNode(effectNode, "UML2:OpaqueBehavior.body");
                    if (bodyNode != null) {
                        callAction = new Action();
                        callAction.setActionExpression(bodyNode.getFirstChild().getNodeValue());
                        transition.addAction(callAction);
                    }
                } else if (effectNode != null) {
                    // The UML 1.x effect is the script body of a CallAction;
                    // validateActionExpression later splits the text into setOutput and
                    // resetOutput calls.
                    effectNode = getChildNode(effectNode,
                        xmiVersion.equals("1.0") ?
                        "Behavioral_Elements.Common_Behavior.CallAction"
                        : "UML:CallAction");

                    if (effectNode != null) {
                        effectNode = getChildNode(effectNode,
                            xmiVersion.equals("1.0") ?
                            "Behavioral_Elements.Common_Behavior.Action.script"
                            : "UML:Action.script");
                        if (effectNode != null) {
                            effectNode = getChildNode(effectNode,
                                xmiVersion.equals("1.0") ?
                                "Foundation.Data_Types.ActionExpression"
                                : "UML:ActionExpression");
                            if (effectNode != null) {
                                effectNode = xmiVersion.equals("1.0") ?
                                    getChildNode(effectNode, "Foundation.Data_Types.Expression.body")
                                    : effectNode.getAttributes().getNamedItem("body");
                                if (effectNode != null) {
                                    callAction = new Action();
                                    if (xmiVersion.equals("1.0")) {
                                        callAction.setActionExpression(effectNode.getChildNodes().item(0).getNodeValue());
                                    } else {
                                        callAction.setActionExpression(effectNode.getNodeValue());
                                    }
                                    transition.addAction(callAction);
                                }
                            }
                        }
                    }
                }
   
		chart.addTransition(transition);
	    }
	}
	
System.out.println(chart);
	// The chart is attached to a class by xmi.id. For UML2 the state machine's grandparent element
	// is compared with each class; otherwise the first xmi.idref anywhere within the state machine
	// element is compared.
	for (int i = 0, n = classes.size(); i< n; i++) {
	    Class work = (Class)(classes.elementAt(i));
	    if (work != null) {
                if ("UML2:".equals(prefix)) {
                    attributes = node.getParentNode().getParentNode().getAttributes();
                    if (work.getXmiId().equals(attributes.getNamedItem("xmi.id").getNodeValue())) {
                        work.setStatechart(chart);
                    }
                } else {
                    attributes = getFirstIdRef(node).
                        getAttributes();
                    if (work.getXmiId().equals(attributes.getNamedItem("xmi.idref").getNodeValue())) {
                        work.setStatechart(chart);
                    }
                }
	    }
	}
    }
    
    /**
     * XMI 1.0-only variant that returns the chart instead of attaching it to a class; it reads
     * source and target through a StateVertex child, expects the top, composite state, subvertex
     * and transitions elements to exist, and reads no triggers.
     */
    private Statechart parseStatechart(Node node) {
	NodeList children;
	NamedNodeMap attributes;

	String csName = "the Statechart";

        if (getChildNode(node, 
	    ("Foundation.Core.ModelElement.name")) != null) {
            Node nameNode = getChildNode(node, "Foundation.Core.ModelElement.name");
	    csName = nameNode.getChildNodes().item(0).getNodeValue();
        }
	Statechart chart = new Statechart(csName);
	chart.setXmiId(node.getAttributes().
	    getNamedItem("xmi.id").getNodeValue());

        Node top = getChildNode(node, "Behavioral_Elements.State_Machines.StateMachine.top");

	Node csNode = getChildNode(top, "Behavioral_Elements.State_Machines.CompositeState");
	
	children = getChildNode(csNode, "Behavioral_Elements.State_Machines.CompositeState.subvertex").getChildNodes();
	
	for (int i = 0, n = children.getLength(); i < n; i++) {
	    Node child = children.item(i);
	    if ("Behavioral_Elements.State_Machines.State".equals(child.getNodeName())) {
                Node stateNode = getChildNode(child, "Foundation.Core.ModelElement.name");
		State state = new State(stateNode.getChildNodes().item(0).getNodeValue());
		state.setXmiId(child.getAttributes().
		    getNamedItem("xmi.id").getNodeValue());
		chart.addState(state);
	    } else if ("Behavioral_Elements.State_Machines.Pseudostate".equals(child.getNodeName())) {
		State state = new State(getChildNode(child, "Behavioral_Elements.State_Machines.Pseudostate.kind").getAttributes().item(0).getNodeValue());
		state.setXmiId(child.getAttributes().
		    getNamedItem("xmi.id").getNodeValue());
		state.setPseudostate(true);
		chart.addState(state);
	    } else if ("Behavioral_Elements.State_Machines.FinalState".equals(child.getNodeName())) {
		State state = new State("final");
		state.setXmiId(child.getAttributes().
		    getNamedItem("xmi.id").getNodeValue());
		state.setPseudostate(true);
		chart.addState(state);
	    } else if ("Behavioral_Elements.State_Machines.CompositeState".equals(child.getNodeName())) {
                Node csNode1 = getChildNode(child, "Foundation.Core.ModelElement.name");
		State state = new State(csNode1.getChildNodes().item(0).getNodeValue());

		state.setXmiId(child.getAttributes().getNamedItem("xmi.id").getNodeValue());
		parseSubstates(child, state);
		chart.addState(state);
	    }
	}
	
	Node node6 = getChildNode(node, "Behavioral_Elements.State_Machines.StateMachine.transitions");
	
	children = node6.getChildNodes();
	for (int k = 0, n = children.getLength(); k < n; k++) {
	    Node child = children.item(k);
	    if ("Behavioral_Elements.State_Machines.Transition".equals(child.getNodeName())) {
		Transition tr = new Transition();
                tr.setXmiId(child.getAttributes().getNamedItem("xmi.id").
		    getNodeValue());

                Node node7 = getChildNode(child,"Behavioral_Elements.State_Machines.Transition.source");
		attributes = getChildNode(node7, "Behavioral_Elements.State_Machines.StateVertex").
		    getAttributes();
                String sourceXmiId = attributes.getNamedItem("xmi.idref").getNodeValue();
                tr.setFromState(getState(sourceXmiId, chart.getStates()));

		node7 = getChildNode(child,"Behavioral_Elements.State_Machines.Transition.target");
	    
		attributes = getChildNode(node7, "Behavioral_Elements.State_Machines.StateVertex").
		    getAttributes();
                String targetXmiId = attributes.getNamedItem("xmi.idref").getNodeValue();
		State targetState = getState(targetXmiId, chart.getStates());
		if (targetState == null)
		    System.out.println("null toState for "+targetXmiId);
		tr.setToState(targetState);

		Guard guard = null;
		// The guard is kept only when every nested element down to Expression.body exists; its
		// first text child is the expression.
		Node nUMLGuard = getChildNode(child, "Behavioral_Elements.State_Machines.Transition.guard");
		if(nUMLGuard != null) {
                    nUMLGuard = getChildNode(nUMLGuard, "Behavioral_Elements.State_Machines.Guard");
		    if(nUMLGuard != null) {
                        nUMLGuard = getChildNode(nUMLGuard, "Behavioral_Elements.State_Machines.Guard.expression");
			if(nUMLGuard != null) {
                            nUMLGuard = getChildNode(nUMLGuard, "Foundation.Data_Types.BooleanExpression");
			    if(nUMLGuard != null) {
                                nUMLGuard = getChildNode(nUMLGuard, "Foundation.Data_Types.Expression.body");
				if(nUMLGuard != null) {
				    guard = new Guard();
				    guard.setGuardExpression(nUMLGuard.getChildNodes().item(0).getNodeValue());
				    tr.setGuard(guard);
				}
			    }
			}
		    }
		}

		Action action = null;
		// The effect follows the same all-or-nothing path through CallAction, script and
		// ActionExpression to the body text.
		node7 = getChildNode(child, "Behavioral_Elements.State_Machines.Transition.effect");

		if(node7 != null) {
		   node7 = getChildNode(node7, "Behavioral_Elements.Common_Behavior.CallAction");
		    if(node7 != null) {
                        node7 = getChildNode(node7, "Behavioral_Elements.Common_Behavior.Action.script");
			if(node7 != null) {
                            node7 = getChildNode(node7, "Foundation.Data_Types.ActionExpression");
			    if(node7 != null) {
                                node7 = getChildNode(node7, "Foundation.Data_Types.Expression.body");
				if(node7 != null) {
				    action = new Action();
				    action.setActionExpression(node7.getChildNodes().item(0).getNodeValue());
				    tr.addAction(action);
				}
			    }
			}
		    }
		}

		chart.addTransition(tr);
	    }
	}
	
System.out.println(chart);
	return chart;
    }

    /**
     * Depth-first lookup by xmi.id: each state is checked before its substates, so a nested state
     * is found at any depth; returns null when absent.
     */
    private State getState(String xmiId, Vector states) {
	for (int i2 = 0, n2 = states.size(); i2< n2; i2++) {
	    State work = (State)(states.elementAt(i2));
	    if (xmiId.equals(work.getXmiId()))
		return work;
	    if (work.isSuperstate()) {
		State workNew = getState(xmiId, work.getSubstates());
		if (workNew != null) {
		    return workNew;
		}
	    }
	}
	return null;
    }
    
    /**
     * Linear lookup by xmi.id among the events; returns null when none matches, which leaves the
     * transition without an event.
     */
    private TimeEvent getEvent(String xmiId, Vector events) {
	for (int i2 = 0, n2 = events.size(); i2< n2; i2++) {
	    TimeEvent work = (TimeEvent)(events.elementAt(i2));
	    if (xmiId.equals(work.getXmiId()))
		return work;
	}
	return null;
    }

    /** 
     * Parses substates.
     *
     * Is a part of parse method.
     */
    private void parseSubstates(Node node, State state) {	
	// Reads the composite state's subvertex children with the same rules as the top level, but
	// with the UML: names for every version other than 1.0; the subvertex child must exist. Nested
	// composite states recurse, building the substate tree that getState and createNCESPlaces
	// walk.
	NodeList children = getChildNode(node, xmiVersion.equals("1.0") ?
	    "Behavioral_Elements.State_Machines.CompositeState.subvertex" :
	    "UML:CompositeState.subvertex").getChildNodes();

	for(int i = 0, n = children.getLength(); i < n; i++) {
	    Node child = children.item(i);
	    if ((xmiVersion.equals("1.0") 
		? "Behavioral_Elements.State_Machines.State"
		: "UML:SimpleState")
		.equals(child.getNodeName())) {
		State subState = new State((xmiVersion.equals("1.0")
		    ? getChildNode(child, "Foundation.Core.ModelElement.name").
			getChildNodes().item(0).getNodeValue()
		    : child.getAttributes().getNamedItem("name").
			getNodeValue()));
		subState.setXmiId(child.getAttributes().
		    getNamedItem("xmi.id").getNodeValue());
		state.addSubstate(subState);
	    } else if ((xmiVersion.equals("1.0") 
		? "Behavioral_Elements.State_Machines.Pseudostate"
		: "UML:Pseudostate")
		.equals(child.getNodeName())) {
		State subState = new State((xmiVersion.equals("1.0")
		    ? getChildNode(child, 
			"Behavioral_Elements.State_Machines.Pseudostate.kind") .
                        getAttributes().item(0).getNodeValue()
                    : child.getAttributes().getNamedItem("kind").getNodeValue()));
		subState.setXmiId(child.getAttributes().
		    getNamedItem("xmi.id").getNodeValue());
		subState.setPseudostate(true);
		state.addSubstate(subState);
	    } else if ((xmiVersion.equals("1.0") 
		? "Behavioral_Elements.State_Machines.FinalState"
		: "UML:FinalState")
		.equals(child.getNodeName())) {
		State subState = new State("final");
		subState.setXmiId(child.getAttributes().
		    getNamedItem("xmi.id").getNodeValue());
		subState.setPseudostate(true);
		state.addSubstate(subState);
	    } else if ((xmiVersion.equals("1.0") 
                ? "Behavioral_Elements.State_Machines.CompositeState"
                : "UML:CompositeState")
                .equals(child.getNodeName())) {
                State subState = new State((xmiVersion.equals("1.0")
                    ? getChildNode(child, "Foundation.Core.ModelElement.name").
			getChildNodes().item(0).getNodeValue()
		    : child.getAttributes().getNamedItem("name").
			getNodeValue()));
                subState.setXmiId(child.getAttributes().
                    getNamedItem("xmi.id").getNodeValue());
		parseSubstates(child, subState);
		state.addSubstate(subState);
            }
	}
    }
    
    /**
     * Messages go to MovidaGen only when one was given to the constructor.
     */
    private void messageToUser(String msg) {
	if (mg != null) {
	    mg.messageToUser(msg);
        }
    }
    
    /** 
     * Gets a child node by name.
     *
     * Is a part of parse method.
     */
    private Node getChildNode(Node node, String name) {
        // Only direct children are searched and the first one whose node name matches is returned;
        // null when none, even if a deeper descendant matches.
        NodeList children = node.getChildNodes();
        for (int i = 0, n = children.getLength(); i < n; i++) {
            if (name.equals(children.item(i).getNodeName())) {
                return children.item(i);
            }
        }
        return null;
    }
    
    /**
     * Depth-first pre-order search: child i's name is checked, then its whole subtree, before
     * child i+1. Returns the first match or null; the starting node itself is never matched.
     */
    private Node getDistantChildNode(Node node, String name) {
        NodeList children = node.getChildNodes();
        for (int i = 0, n = children.getLength(); i < n; i++) {
            if (name.equals(children.item(i).getNodeName())) {
                return children.item(i);
            }
            Node temp = getDistantChildNode(children.item(i), name);
            if (temp != null) {
                return temp;
            }
        }
        return null;
    }
    
    private NCES parseUML(UML uml) {
        
	// The Plant is the outer module holding every generated module; its updateI input and change
	// output are what variable modules connect to in createBoolInput and createBoolOutput, so both
	// are added first.
	NCES Plant = new NCES(false,"Plant");
        Plant.setName("Plant");
        Plant.setType("Plant");
        // Port numbers are the current count plus one, so both start at 1 on the empty Plant.
        EventInput eInput = new EventInput("updateI", Plant.getNumberOfEI() + 1, Plant);
        Plant.addEventInput(eInput);
        EventOutput eOutput = new EventOutput("change", Plant.getNumberOfEO() + 1, Plant);
        Plant.addEventOutput(eOutput);
        
        Vector classes = uml.getClasses();
        Vector collabDias = uml.getCollaborations();
	Vector ncesModules = new Vector();
        
        // Every collaboration diagram in the model is converted; each object with a matched class
        // becomes one module named after the object.
        for (int cd = 0; cd < collabDias.size(); cd++) {
            
            CollaborationDiagram collabDia = (CollaborationDiagram)collabDias.elementAt(cd);
            
            Vector objects = collabDia.getObjects();
            
            int oSz = objects.size();            
            for (int o = 0; o < oSz; o++) {
                fi.dalviria.pe.movida.uml.Object object = (fi.dalviria.pe.movida.uml.Object)objects.elementAt(o);
                System.out.println("Object " + o + ": " + object);
                // Skipped objects get no module, so stimuli naming them find no module in
                // parseAction.
                if (object == null || object.getType() == null) continue;
                // Create a new NCES module for an Object
                NCES ncesModule = new NCES(false, null);
                // Let the name of the module ----> object name
                ncesModule.setName(object.getName());
                // Type of the module ----> object name
                ncesModule.setType(object.getName());
                // Check if the class contains input/output attributes.
                defineIOs(object, ncesModule, Plant);
                // Get the statechart of the class corresponding to an object
                Class objectClass = object.getType();
                // Objects whose class was not matched are skipped above, so the type is set here.
                Statechart classSC = objectClass.getStatechart();
                System.out.println("Statechart " + o + ": " + classSC);
                // A class without a statechart leaves the module with its IOs but no places or
                // transitions, and this continue also keeps the module out of the Plant.
                if (classSC == null) continue;
                // Find states in the Statechart
                createNCESPlaces(classSC.getStates(), ncesModule);
                // Places were created first because the flow arcs below use the place stored on
                // each state by createNCESPlaces.
                Vector transitions = classSC.getTransitions();
                int trSz = transitions.size(); 
                // Find transitions in the Statechart
                for (int tr = 0; tr < trSz; tr++) {
                    Transition transition = (Transition)transitions.elementAt(tr);
                    // Transition names count up per module: with three transitions already present
                    // the new one is t4.
                    fi.dalviria.pe.movida.nces.Transition nTransition = new fi.dalviria.pe.movida.nces.Transition("t" + (ncesModule.getNumberOfTransitions() + 1));
                    // If the state is a superstate ...
                    if (transition.getFromState().isSuperstate()) {
                        // Handle the source states of the super state ...
                        createNCESSourceTransitions(transition.getFromState().getSubstates(), transition, ncesModule);
                    } else {
                        // A plain source state gives one NCES transition from the source place to
                        // the target place; the guard, actions and event below are then attached
                        // to that transition.
                        ncesModule.addFlowArc(new FlowArc(transition.getFromState().getNCESPlace(), nTransition));
                        ncesModule.addFlowArc(new FlowArc(nTransition, transition.getToState().getNCESPlace()));
                        ncesModule.addTransition(nTransition);
                                
                        Guard guard = transition.getGuard();
                        if (guard != null) {
                            createConditionArc(guard.getGuardExpression(), ncesModule, nTransition);
                        }
                        Vector actions = transition.getActions();
                        if (!actions.isEmpty()) {
                            createEventArc(actions, ncesModule, nTransition);
                        }    
                        Event event = transition.getEvent();
                        if (event != null) {
                            // Called after the flow arcs are added, since parseEvent sets the time
                            // on the arc entering this transition.
                            parseEvent(event, ncesModule, nTransition);
                        }
                    }
                }
                // Add to NCES Plant the newely created NCESmodule
                ncesModules.addElement(ncesModule);
                Plant.addNCESModule(ncesModule);
                // Runs after the module is added to the plant.
                connectEmptyOutputs(ncesModule);
            }
            // Stimuli are handled after every object of the diagram has its module in the Plant,
            // so both sender and receiver can be found by name.
            Vector links = collabDia.getLinks();
            for (int i = 0; i < links.size(); i++) {
                Link link = (Link)links.elementAt(i);
                Vector stimuli = link.getStimuli();
                parseStimuli(stimuli, Plant);
            }
        }
	return Plant;
        
    }
    
    /**
     * Gives each event output that no transition drives a source: a single unmarked place named
     * dummy and one transition, built once and shared by all such outputs, with an event arc from
     * that transition to each. When the module has places, the dummy transition also feeds the
     * module's first place.
     */
    private void connectEmptyOutputs(NCES ncesModule) {
        Vector ncesEOs = (Vector)ncesModule.getEventOutputs();
        Place place = new Place("dummy", false);
        fi.dalviria.pe.movida.nces.Transition transition = new fi.dalviria.pe.movida.nces.Transition("t" + (ncesModule.getNumberOfTransitions() + 1));
        FlowArc f1 = new FlowArc(place, transition);
        FlowArc f2 = null;
        if (ncesModule.getPlaces().size() != 0) {
            f2 = new FlowArc(transition, ncesModule.getPlaces().get(0));
        }
        for (Object ncesObj: ncesEOs) {
            EventOutput nEO = (EventOutput)ncesObj;
            if (nEO.getIncomingArcs().size() == 0) {
                ncesModule.addPlace(place);
                ncesModule.addTransition(transition);
                ncesModule.addFlowArc(f1);
                if (f2 != null) {
                    ncesModule.addFlowArc(f2);
                }
                EventArc ea = new EventArc(transition, nEO);
                ncesModule.addEventArc(ea);
            }
        }        
    }
    
    /**
     * Sender and receiver names equal the module names given in parseUML, which is how parseAction
     * finds the modules; stimuli with no action are ignored.
     */
    private void parseStimuli(Vector stimuli, NCES Plant) {
        for (int i = 0, n = stimuli.size(); i < n; i++) {
            Stimulus stimulus = (Stimulus)stimuli.elementAt(i);
            String from = stimulus.getSender().getName();
            String to = stimulus.getReceiver().getName();
            Action action = stimulus.getAction();
            if (action != null) {
                parseAction(stimulus, from, to, action, Plant);
            }
        }
                    
    }
    
    private void parseAction(Stimulus stimulus, String from, String to, Action action, NCES Plant) {
        System.out.println("Stimuli Name: " + stimulus.getName());
        // LOOK UP AN NCES MODULE BASED ON FROM
        NCES fromNCES = findNCES(from, Plant);
        // Without a sender module the stimulus is only reported and produces nothing.
        if (fromNCES == null) {
            System.out.println("No sender NCES found");
        } else {
            // LOOK UP AN NCES MODULE BASED ON TO
            NCES toNCES = findNCES(to, Plant);
            if (toNCES == null) {
                System.out.println("No receiver NCES found");
                return;
            }
            // Action.method.name
            String methodName = action.getMethod().getName();
            // if methodName contains setOutput
            if (methodName.indexOf("setOutput") != -1) {
                // Parameter 0 names the attribute; a call without parameters yields no arc.
                if (action.getParameters().isEmpty()) {
                  return;  
                }
                // Method parameter [0] has the attribute name
                String param1 = (String)action.getParameters().elementAt(0);
                System.out.println("PARAMETER: " + param1 + " Thus>" + "_" + param1 + "_" + to);
                // The sender's event output must carry the stimulus name, and the target must be
                // the variable module named _<param>_<receiver>, the name defineIOs gives for out
                // attributes.
                EventOutput fromEI = fromNCES.getEventOutput(stimulus.getName());
                System.out.println("SENDER: " + fromNCES.getName());
                if (fromEI == null) {
                  return;
                }
                NCES toBF = findNCES("_" + param1 + "_" + to, Plant);
                if (toBF == null) {
                    return;
                }
                EventInput toEI;
                // Names starting with setOutput drive set_var; others, such as resetOutput where
                // setOutput starts at index 2, drive reset_var.
                if (methodName.indexOf("setOutput") == 0) {
                    toEI = toBF.getEventInput("set_var");
                } else {
                    toEI = toBF.getEventInput("reset_var");
                }
                // The arc is stored among the Plant's arcs between modules and also registered as
                // incoming on the target input.
                if (toEI != null) {
                    EventArc ea = new EventArc(fromEI, toEI);
                    Plant.addModulesEventArc(ea);
                    toEI.addIncomingArc(ea);
                    return;
                }                
            }  else if (methodName.indexOf("setInput") != -1){
                // Look up proper boolean function for a parameter/attribute  
                if (action.getParameters().isEmpty()) {
                  return;  
                }           
                String param1 = (String)action.getParameters().elementAt(0);
                System.out.println("PARAMETER: " + param1 + " Thus>" + "_" + param1 + "_" + to);
                ConditionOutput fromCO1 = null;
                // A shared variable "_<param>" is tried first, then the sender's own
                // "_<param>_<sender>". If neither exists, the stimulus is skipped.
                NCES fromBF = findNCES("_" + param1, Plant);
                if (fromBF == null) {
                    fromBF = findNCES("_" + param1 + "_" + from, Plant);
                }
                if (fromBF == null) {
                    return;
                }
                // The variable module's var_1 carries the true value and var_0 the false value; at
                // least one must exist.
                fromCO1  = fromBF.getConditionOutput("var_1");
                ConditionOutput fromCO0  = fromBF.getConditionOutput("var_0");
                System.out.println("SENDER: " + fromBF.getName());
                if (fromCO1 == null && fromCO0 == null) {
                  return;
                }
                
                NCES toModule = findNCES(to, Plant);
                if (toModule == null) {
                    return;
                }
                // The receiver needs both _<param> and not_<param> condition inputs; then var_1
                // feeds _<param> and var_0 feeds not_<param>. With either input missing no arc is
                // made.
                ConditionInput toCIOR = toModule.getConditionInput("_" + param1);
                ConditionInput toCINOT = toModule.getConditionInput("not_" + param1);    
                if (toCIOR != null && toCINOT != null) {
                    ConditionArc ca1 = new ConditionArc(fromCO1, toCIOR);
                    Plant.addModulesConditionArc(ca1);
                    ConditionArc ca2 = new ConditionArc(fromCO0, toCINOT);
                    Plant.addModulesConditionArc(ca2);   
                }
            }  
        }
    }
    
    /**
     * Linear search of the Plant's internal modules by exact name; the first match wins and null
     * means no module has that name.
     */
    private NCES findNCES(String fromName, NCES Plant) {
        List modules = Plant.getInternalModules();
        for (int i = 0, n = modules.size(); i < n; i++) {
            NCES module = (NCES)modules.get(i);
            if (module.getName().equals(fromName)) {
                return module;
            }
        }
        return null;        
    }
    
        
    /**
     * Creates NCES places from a super state.
     * 
     */
    public void createNCESPlaces(Vector states, NCES ncesModule) {
        // Only leaf states become places; superstates contribute their substates recursively. Each
        // place is numbered one past the current count and stored on its state for the flow arcs.
        // Only a pseudostate named initial starts marked.
        int stSz = states.size();
        for (int st = 0; st < stSz; st++) {
            State state = (State)states.elementAt(st);
            // If the state is a super state
            if (state.isSuperstate()) {
                createNCESPlaces(state.getSubstates(), ncesModule);
            } else {
                Place place = null;
                if (state.isPseudostate() && "initial".equals(state.getName())) {
                    place = new Place(state.getName(), true);                        
                } else {
                    place = new Place(state.getName(), false);
                }
                place.setNumber(ncesModule.getNumberOfPlaces() + 1);
                ncesModule.addPlace(place);                                
                state.setNCESPlace(place);
            }
        }
    }
    /**
     * Creates NCES transitions from the source of a superstate.
     * 
     */
    public void createNCESSourceTransitions(Vector states, Transition transition, NCES ncesModule) {
        // A transition leaving a superstate is expanded into one NCES transition per non-pseudo
        // leaf substate, each going to the target state's place and carrying the same guard and
        // actions. For example, a superstate with leaves A and B and an initial pseudostate yields
        // two transitions.
        int stSz = states.size();
        for (int st = 0; st < stSz; st++) {
            State s = (State)states.elementAt(st);
            if (s.isSuperstate()) {
                createNCESSourceTransitions(s.getSubstates(), transition, ncesModule);
            } else {    
                if (!s.isPseudostate()) {
                    fi.dalviria.pe.movida.nces.Transition nTransition = new fi.dalviria.pe.movida.nces.Transition("t" + (ncesModule.getNumberOfTransitions() + 1));
                    ncesModule.addFlowArc(new FlowArc(s.getNCESPlace(), nTransition));
                    ncesModule.addFlowArc(new FlowArc(nTransition, transition.getToState().getNCESPlace()));
                    ncesModule.addTransition(nTransition);
                    
                    Guard guard = transition.getGuard();
                    if (guard != null) {
                        createConditionArc(guard.getGuardExpression(), ncesModule, nTransition);
                    }
                    Vector actions = transition.getActions();
                    if (!actions.isEmpty()) {
                        createEventArc(actions, ncesModule, nTransition);
                    }                    
                }
            }
        }
    }
    
    /**
     * Defines the inputs and outputs of the module from the stereotyped
     * attributes of the object's class.
     * 
     */
    private void defineIOs(fi.dalviria.pe.movida.uml.Object object, NCES module, NCES Plant) {
        // Maps each attribute stereotype to module ports: input, output, in, out and eventOutput;
        // other stereotypes add nothing. Boolean attributes use a variable module in the Plant
        // named _<attribute>, so objects with the same attribute name connect to the same
        // variable.
        Vector attributes = object.getType().getAttributes();        
        int attSz = attributes.size();
        for (int att = 0; att < attSz; att++) {
            Attribute attribute = (Attribute) attributes.elementAt(att);
            if ("input".equals(attribute.getStereotype())) { //input
                // Boolean function
                String fName =  "_" + attribute.getName();
                IO co1 = null;
                IO co2 = null;
                String label = fName;
                // Objects whose class has no statechart expose the variable as Plant condition
                // outputs; objects with a statechart get module condition inputs, which guards
                // reach through createConditionArc.
                if (object.getType().getStatechart() == null) {
                    // Existing ports are reused, so a second object with the same attribute adds
                    // no second port.
                    if ((co1 = Plant.getConditionOutput(fName)) == null) {
                        co1 = new ConditionOutput(fName, Plant.getNumberOfCO() + 1);
                        Plant.addConditionOutput((ConditionOutput) co1);
                        co1.setModule(Plant);
                    }
                    // label is _<attribute> for both polarities; createBoolInput picks var_0 or
                    // var_1 from whether the port's own label contains not_.
                    createBoolInput(Plant, co1, label);
                    // Negated boolean function                            
                    fName =  "not_" + attribute.getName();
                    if ((co2 = Plant.getConditionOutput(fName)) == null) {
                        co2 = new ConditionOutput(fName, Plant.getNumberOfCI() + 1);
                        Plant.addConditionOutput((ConditionOutput) co2);
                        co2.setModule(Plant);
                    }
                    createBoolInput(Plant, co2, label);
                } else {
                    if ((co1 = module.getConditionInput(fName)) == null) {
                        co1 = new ConditionInput(fName, module.getNumberOfCI() + 1);
                        module.addConditionInput((ConditionInput) co1);
                        co1.setModule(module);
                    }
                    createBoolInput(Plant, co1, label);
                    // Negated boolean function                            
                    fName =  "not_" + attribute.getName();
                    if ((co2 = module.getConditionInput(fName)) == null) {
                        co2 = new ConditionInput(fName, module.getNumberOfCI() + 1);
                        module.addConditionInput((ConditionInput) co2);
                        co2.setModule(module);
                    }
                    createBoolInput(Plant, co2, label);
                }
            } else if ("output".equals(attribute.getStereotype())) { // output
                // Retrieve / Create boolean function
                String fName =  "_" + attribute.getName();
                // Two event outputs, Set_<attr> and Reset_<attr>, feed set_var and reset_var of
                // the bool_output module _<attr>; createEventArc later drives them from
                // setOutput(attr) and resetOutput(attr) actions.
                EventOutput set = new EventOutput("Set_" + attribute.getName(), module.getNumberOfEO() + 1);
                module.addEventOutput(set);
                set.setModule(module);
                createBoolOutput(Plant, fName, set);
                EventOutput reset = new EventOutput("Reset_" + attribute.getName(), module.getNumberOfEO() + 1);
                reset.setModule(module);
                createBoolOutput(Plant, fName, reset);                             
                module.addEventOutput(reset);
                // Establish connection from EO to EI
                List ncesCIs = module.getConditionInputs();
                // Condition inputs already present for the same attribute name are then wired to
                // the variable, so guards on an output the object sets itself read that variable.
                int ciSz = ncesCIs.size();
                for (int ci = 0; ci < ciSz; ci++) {
                    ConditionInput io = (ConditionInput)ncesCIs.get(ci);    
                    if (io.getLabel().equals("_" + attribute.getName()) 
                        || io.getLabel().equals("not_" + attribute.getName())) {
                        createBoolInput(Plant, io, fName);
                    }
                }
            } else if ("in".equals(attribute.getStereotype())) { // var BF in a sub module
                // Creates _<attr> and not_<attr> module condition inputs with no variable module;
                // setInput stimuli in parseAction wire them later. The negated input is made only
                // together with the plain one.
                String fName =  "_" + attribute.getName();
                ConditionInput nCIOR = null;
                if ((nCIOR = module.getConditionInput(fName)) == null) {
                    nCIOR = new ConditionInput(fName, module.getNumberOfCI() + 1);
                    module.addConditionInput(nCIOR);
                    nCIOR.setModule(module);                          
                    // Negated boolean function                            
                    fName =  "not_" + attribute.getName();
                    ConditionInput nCINOT = new ConditionInput(fName, module.getNumberOfCI() + 1);
                    module.addConditionInput(nCINOT);
                    nCINOT.setModule(module);
                }                                
            } else if ("out".equals(attribute.getStereotype())) {
                // The event output carries the attribute name and drives a variable module named
                // _<attr>_<object>, the name parseAction looks for as a setOutput target.
                String mName = "_" + attribute.getName() + "_" + object.getName();
                String fName = attribute.getName();
                EventOutput nEO = null;
                if ((nEO = module.getEventOutput(fName)) == null) {
                    nEO = new EventOutput(fName, module.getNumberOfEO()+ 1);
                    module.addEventOutput(nEO);
                    nEO.setModule(module);
                    createBoolOutput(Plant, mName, nEO);
                }                
            } else if ("eventOutput".equals(attribute.getStereotype())) {
                // A plain event output named after the attribute, with no variable module;
                // createEventArc falls back to it when no Set_ or Reset_ output exists.
                String fName = attribute.getName();
                EventOutput nEO = null;
                if ((nEO = module.getEventOutput(fName)) == null) {
                    nEO = new EventOutput(fName, module.getNumberOfEO()+ 1);
                    module.addEventOutput(nEO);
                    nEO.setModule(module);
                }                
            }
        }
    }

    /**
     * createBoolInput Retrieves / Creates a bool_input module and connects
     * it to the given IO.
     * 
     */    
    private void createBoolInput(NCES Plant, IO to, String fromName) {
        // An existing module named fromName of type bool_input, bool_output or bool_output2 is
        // reused; otherwise a new bool_input toggle is built. Either way the port to is fed from
        // the true or false output, chosen by whether its label contains not_.
        String label = to.getLabel();
        NCES bFuncModule = null;
        // Retrieve / Create boolean function
        if ((bFuncModule = Plant.getNCESModule(fromName, "bool_input")) == null
            && (bFuncModule = Plant.getNCESModule(fromName, "bool_output")) == null 
            && (bFuncModule = Plant.getNCESModule(fromName, "bool_output2")) == null) {
            bFuncModule = new NCES(false, null);
            bFuncModule.setName(fromName);
            bFuncModule.setType("bool_input");
            // VarOFF starts marked, so the variable starts false; t1 moves the token to VarON and
            // t2 back.
            Place p1 = new Place("VarOFF", true);
            Place p2 = new Place("VarON", false);

            fi.dalviria.pe.movida.nces.Transition t1 = new fi.dalviria.pe.movida.nces.Transition("t1");
            fi.dalviria.pe.movida.nces.Transition t2 = new fi.dalviria.pe.movida.nces.Transition("t2");
                            
            bFuncModule.addPlace(p1);
            bFuncModule.addPlace(p2);
            bFuncModule.addTransition(t1);
            bFuncModule.addTransition(t2);    
            
            bFuncModule.addFlowArc(new FlowArc(p1,t1));
            bFuncModule.addFlowArc(new FlowArc(t1,p2));                    
            bFuncModule.addFlowArc(new FlowArc(p2,t2));
            bFuncModule.addFlowArc(new FlowArc(t2,p1));
            
            // Both transitions fire on update, which the Plant's updateI drives; the set and reset
            // condition inputs decide which one is enabled.
            EventInput ei1 = new EventInput("update", 1);
            ei1.setModule(bFuncModule);
            bFuncModule.addEventInput(ei1);
            ConditionInput ci1 = new ConditionInput("set", 1);
            ConditionInput ci2 = new ConditionInput("reset", 2);
            bFuncModule.addConditionInput(ci1);
            bFuncModule.addConditionInput(ci2); 
            ci1.setModule(bFuncModule);
            ci2.setModule(bFuncModule);
            bFuncModule.addEventArc(new EventArc(ei1, t1));
            bFuncModule.addEventArc(new EventArc(ei1, t2));

            EventInput uei1 = Plant.getEventInput("updateI");
            if (uei1 != null) {
                Plant.addModulesEventArc(new EventArc(uei1, ei1));
            }         

            bFuncModule.addConditionArc(new ConditionArc(ci1, t1));
            bFuncModule.addConditionArc(new ConditionArc(ci2, t2));
            // var_0 follows VarOFF and var_1 follows VarON through the condition arcs added below.
            ConditionOutput co1 = new ConditionOutput("var_0", 1);
            ConditionOutput co2 = new ConditionOutput("var_1", 2);
            bFuncModule.addConditionOutput(co1);
            bFuncModule.addConditionOutput(co2);
            co1.setModule(bFuncModule);
            co2.setModule(bFuncModule);
           
            // Example: a port labelled not_door gets var_0, a port labelled _door gets var_1.
            if (label.indexOf("not_") != -1) {
                Plant.addModulesConditionArc(new ConditionArc(co1, to));
            } else {
                Plant.addModulesConditionArc(new ConditionArc(co2, to));
            }

            bFuncModule.addConditionArc(new ConditionArc(p1, co1));
            bFuncModule.addConditionArc(new ConditionArc(p2, co2));

            Plant.addNCESModule(bFuncModule);
            // Each toggle emits change, which is forwarded to the Plant's change output.
            EventOutput eo1 = new EventOutput("change", 1);
            eo1.setModule(bFuncModule);
            bFuncModule.addEventOutput(eo1);  

            bFuncModule.addEventArc(new EventArc(t1,eo1));
            bFuncModule.addEventArc(new EventArc(t2,eo1));

            EventOutput eeo1 = Plant.getEventOutput("change");
            if (eeo1 != null) {
                Plant.addModulesEventArc(new EventArc(eo1, eeo1));
            }
            
            // The Plant gets <name>_set and <name>_reset condition inputs feeding the module's set
            // and reset; for _door these are _door_set and _door_reset.
            ConditionInput coI_set = new ConditionInput(fromName.concat("_set"), 
                Plant.getNumberOfCI() + 1);
            coI_set.setModule(Plant);
            Plant.addConditionInput(coI_set);
            ConditionInput coI_reset = new ConditionInput(fromName.concat("_reset"), 
                Plant.getNumberOfCI() + 1);
            coI_reset.setModule(Plant);
            Plant.addConditionInput(coI_reset);            
            
            Plant.addModulesConditionArc(new ConditionArc(coI_set, ci1));
            Plant.addModulesConditionArc(new ConditionArc(coI_reset, ci2));
        } else {
            ConditionOutput sub_co1 = null;   
            // When NCESParser.outputType is 2, bool_output2 modules are read through their
            // tmp_var_0 and tmp_var_1 outputs instead of var_0 and var_1.
            if (NCESParser.outputType == 2 && ("bool_output2".equals(bFuncModule.getType()))) {            
                sub_co1 = bFuncModule.getConditionOutput(label.indexOf("not_") != -1 ? "tmp_var_0" : "tmp_var_1");                        
            } else {
                sub_co1 = bFuncModule.getConditionOutput(label.indexOf("not_") != -1 ? "var_0" : "var_1");
            }
            if (sub_co1 != null) {
                Plant.addModulesConditionArc(new ConditionArc(sub_co1, to));
            } else {
                System.out.println("Error. CO not found in bool_input");
            }            
        }
    }
    
    /**
     * createBoolOutput Retrieves / Creates a new bool_module. 
     * 
     */  
    private void createBoolOutput(NCES Plant, String fromName, EventOutput to) {
        // Reuses a bool_output module named fromName when present and adds an arc from to into
        // set_var for labels containing Set_, otherwise into reset_var; hasModulesEventArc keeps
        // the same arc from being added twice.
        String label = to.getLabel();
        NCES bFuncModule = null;
        // Retrieve / Create boolean function
        if ((bFuncModule = Plant.getNCESModule(fromName, "bool_output")) != null) {
            // Find the proper input (set/reset)
            EventInput subModEI = bFuncModule.getEventInput(label.indexOf("Set_") != -1 ? "set_var" : "reset_var");
            if (subModEI != null && !Plant.hasModulesEventArc(to, subModEI)) {
                Plant.addModulesEventArc(new EventArc(to, subModEI));
            } else {
                System.out.println("Error. EI not found in bool_output");
            }                                        
        } else {
            // A new module toggles on set_var and reset_var events instead of conditions; labels
            // containing Reset_ go to reset_var, all others to set_var.
            bFuncModule = new NCES(false, null);
            bFuncModule.setName(fromName);
            bFuncModule.setType("bool_output");
            Place p1 = new Place("VarOFF", true);
            Place p2 = new Place("VarON", false);

            fi.dalviria.pe.movida.nces.Transition t1 = new fi.dalviria.pe.movida.nces.Transition("t1");
            fi.dalviria.pe.movida.nces.Transition t2 = new fi.dalviria.pe.movida.nces.Transition("t2");
                            
            bFuncModule.addPlace(p1);
            bFuncModule.addPlace(p2);
            bFuncModule.addTransition(t1);
            bFuncModule.addTransition(t2);    
            
            bFuncModule.addFlowArc(new FlowArc(p1,t1));
            bFuncModule.addFlowArc(new FlowArc(t1,p2));                    
            bFuncModule.addFlowArc(new FlowArc(p2,t2));
            bFuncModule.addFlowArc(new FlowArc(t2,p1));

            EventInput ei1 = new EventInput("set_var", 1);
            EventInput ei2 = new EventInput("reset_var", 2);
            bFuncModule.addEventInput(ei1);
            bFuncModule.addEventInput(ei2);            

            ei1.setModule(bFuncModule);
            ei2.setModule(bFuncModule);
                        
            if (label.indexOf("Reset_") != -1) {
                Plant.addModulesEventArc(new EventArc(to, ei2));
            } else {
                Plant.addModulesEventArc(new EventArc(to, ei1));
            }
            
            bFuncModule.addEventArc(new EventArc(ei1, t1));
            bFuncModule.addEventArc(new EventArc(ei2, t2));
            ConditionOutput co1 = new ConditionOutput("var_0", 1);
            ConditionOutput co2 = new ConditionOutput("var_1", 2);
            bFuncModule.addConditionOutput(co1);
            bFuncModule.addConditionOutput(co2);
            co1.setModule(bFuncModule);
            co2.setModule(bFuncModule);

            bFuncModule.addConditionArc(new ConditionArc(p1, co1));
            bFuncModule.addConditionArc(new ConditionArc(p2, co2));

            Plant.addNCESModule(bFuncModule);
            EventOutput eo1 = new EventOutput("change", 1);
            eo1.setModule(bFuncModule);
            bFuncModule.addEventOutput(eo1);  
           
            bFuncModule.addEventArc(new EventArc(t1,eo1));
            bFuncModule.addEventArc(new EventArc(t2,eo1));

            EventOutput eeo1 = Plant.getEventOutput("change");
            if (eeo1 != null) {
                Plant.addModulesEventArc(new EventArc(eo1, eeo1));
            }
            
            // The Plant exposes <name>_set driven by var_1 and <name>_reset driven by var_0, so
            // modules outside can read the variable's value.
            ConditionOutput coI_set = new ConditionOutput(fromName.concat("_set"), 
                Plant.getNumberOfCO() + 1);
            coI_set.setModule(Plant);
            Plant.addConditionOutput(coI_set);
            ConditionOutput coI_reset = new ConditionOutput(fromName.concat("_reset"), 
                Plant.getNumberOfCO() + 1);
            coI_reset.setModule(Plant);
            Plant.addConditionOutput(coI_reset);            
            
            Plant.addModulesConditionArc(new ConditionArc(co2, coI_set));
            Plant.addModulesConditionArc(new ConditionArc(co1, coI_reset));
            
        }    
    }
    
    /**
     * createLocalVar Retrieves / Creates a local_var module. 
     * 
     */  
    private void createLocalVar(NCES Plant, IO to, String fromName) {
        // Same search as createBoolInput plus local_var modules; a new local_var toggle is driven
        // by set_var and reset_var events and has no change output or Plant ports. The port to
        // gets var_0 or var_1 by the not_ rule, or the tmp_ outputs of a bool_output2 when
        // NCESParser.outputType is 2.
        String label = to.getLabel();
        NCES bFuncModule = null;
        // Retrieve / Create boolean function
        if ((bFuncModule = Plant.getNCESModule(fromName, "bool_input")) == null
            && (bFuncModule = Plant.getNCESModule(fromName, "bool_output")) == null 
            && (bFuncModule = Plant.getNCESModule(fromName, "bool_output2")) == null
            && (bFuncModule = Plant.getNCESModule(fromName, "local_var")) == null) {
            bFuncModule = new NCES(false, null);
            bFuncModule.setName(fromName);
            bFuncModule.setType("local_var");
            Place p1 = new Place("VarOFF", true);
            Place p2 = new Place("VarON", false);

            fi.dalviria.pe.movida.nces.Transition t1 = new fi.dalviria.pe.movida.nces.Transition("t1");
            fi.dalviria.pe.movida.nces.Transition t2 = new fi.dalviria.pe.movida.nces.Transition("t2");
                            
            bFuncModule.addPlace(p1);
            bFuncModule.addPlace(p2);
            bFuncModule.addTransition(t1);
            bFuncModule.addTransition(t2);    
            
            bFuncModule.addFlowArc(new FlowArc(p1,t1));
            bFuncModule.addFlowArc(new FlowArc(t1,p2));                    
            bFuncModule.addFlowArc(new FlowArc(p2,t2));
            bFuncModule.addFlowArc(new FlowArc(t2,p1));
            
            EventInput ei1 = new EventInput("set_var", 1);
            ei1.setModule(bFuncModule);
            bFuncModule.addEventInput(ei1);
            
            EventInput ei2 = new EventInput("reset_var", 2);
            ei2.setModule(bFuncModule);
            bFuncModule.addEventInput(ei2);
            
            bFuncModule.addEventArc(new EventArc(ei1, t1));
            bFuncModule.addEventArc(new EventArc(ei2, t2));

            ConditionOutput co1 = new ConditionOutput("var_0", 1);
            ConditionOutput co2 = new ConditionOutput("var_1", 2);
            bFuncModule.addConditionOutput(co1);
            bFuncModule.addConditionOutput(co2);
            co1.setModule(bFuncModule);
            co2.setModule(bFuncModule);
           
            if (label.indexOf("not_") != -1) {
                Plant.addModulesConditionArc(new ConditionArc(co1, to));
            } else {
                Plant.addModulesConditionArc(new ConditionArc(co2, to));
            }

            bFuncModule.addConditionArc(new ConditionArc(p1, co1));
            bFuncModule.addConditionArc(new ConditionArc(p2, co2));

            Plant.addNCESModule(bFuncModule);
        } else {
            ConditionOutput sub_co1 = null;
            if (NCESParser.outputType == 2 && ("bool_output2".equals(bFuncModule.getType()))) {            
                sub_co1 = bFuncModule.getConditionOutput(label.indexOf("not_") != -1 ? "tmp_var_0" : "tmp_var_1");                    
            } else {
                sub_co1 = bFuncModule.getConditionOutput(label.indexOf("not_") != -1 ? "var_0" : "var_1");
            }
            if (sub_co1 != null) {
                Plant.addModulesConditionArc(new ConditionArc(sub_co1, to));
            } else {
                System.out.println("Error. CO not found in bool_input");
            }            
        }
    }
    
    /** 
     * Assign stereotypes to corresponding model elements.
     * 
     */    
    private void assignStereotype(Stereotype stereotype, UML uml) {
        // Extended elements hold xmi.id values; each is compared as a string with every attribute
        // and method of every class, and every match gets the stereotype's name.
        Vector extendedElements = stereotype.getExtendedElements();
        int eeSz = extendedElements.size();
        for (int ee = 0; ee < eeSz; ee++) {
            Object oxmiId = extendedElements.elementAt(ee);                
            // Lookup the extended element
            Vector classes = uml.getClasses();
            for (int cl = 0, n = classes.size(); cl< n; cl++) {
                Class class2Test = (Class)classes.elementAt(cl);
                if (class2Test == null) {
                    continue;
                }
                Vector attributes = class2Test.getAttributes();
                for (int at = 0, n2 = attributes.size(); at < n2; at++) {
                    Attribute attribute = (Attribute)attributes.elementAt(at);
                    if (oxmiId.toString().equals(attribute.getXmiId())) {
                        attribute.setStereotype(stereotype.getName());                                    
                    }
                }
                Vector methods = class2Test.getMethods();
                for (int m = 0, mtSz = methods.size(); m < mtSz; m++) {
                    Method method = (Method)methods.elementAt(m);
                    if (oxmiId.toString().equals(method.getXmiId())) {
                        method.setStereotype(stereotype.getName());                                    
                    }
                }                        
            }
        }   
    } 
    
    /**
     * Finds transitions by xmi.id in the statecharts attached to classes; transitions of
     * statecharts not attached to any class never receive the event.
     */
    private void assignTimeEvent(TimeEvent event, UML uml) {
        String transitionXmiId = event.getTransitionXmiId();
        Vector classes = uml.getClasses();
        for (int cl = 0, n = classes.size(); cl< n; cl++) {
            Class class2Test = (Class)classes.elementAt(cl);
            if (class2Test == null) {
                continue;
            }
            Statechart testStatechart = class2Test.getStatechart();
            if (testStatechart == null) {
                continue;
            }
            Vector transitions = testStatechart.getTransitions();            
            for (int t = 0, n2 = transitions.size(); t < n2; t++) {
                Transition testTransition = (Transition)transitions.elementAt(t);
                if (transitionXmiId.toString().equals(testTransition.getXmiId())) {
                    testTransition.setEvent(event);
                }
            }
        }
    }
    
    /**
     * Splits a guard on spaces into condition inputs of the given module, each linked by a
     * condition arc to the transition. For example "a AND b" yields _a and _b, and "NOT a b"
     * yields not_a and _b.
     */
    private void createConditionArc(String conditionExpression, NCES Plant, fi.dalviria.pe.movida.nces.Transition to) {
        int blank = conditionExpression.indexOf(" ");
        if (blank == -1) {
            // When no input carries the expression's name, a new one is added: names starting with
            // not_ are kept, others get a leading underscore to match the _<attribute> inputs made
            // by defineIOs.
            ConditionInput nci = Plant.getConditionInput(conditionExpression);
            if (nci == null) {
                if (conditionExpression.indexOf("not_") == 0) {
                    nci = new ConditionInput(conditionExpression, 
                        Plant.getNumberOfCI() + 1);
                } else {
                    nci = new ConditionInput("_" + conditionExpression, 
                        Plant.getNumberOfCI() + 1);
                }
                Plant.addConditionInput(nci);
                nci.setModule(Plant);
            } 
            
            Plant.addConditionArc(new ConditionArc(
                nci, to));
                    
        } else {
            String val = conditionExpression.substring(0, blank);
            String remValue = conditionExpression.substring(blank + 1);
            // NOT negates only the next word; "NOT a" becomes not_a, and any words after that word
            // are handled by a further call.
            if ("NOT".equals(val)) { // negate the next condition
                blank = remValue.indexOf(" ");
                if (blank == -1) {
                    createConditionArc("not_" + remValue, Plant, to);
                    return;
                }
                String val1String = remValue.substring(0, blank);
                val1String = "not_" + val1String;
                createConditionArc(val1String, Plant, to);
                String val2String = remValue.substring(blank + 1);
                createConditionArc(val2String, Plant, to);                
            } else if ("AND".equals(val)) {
                // handle the remaining conditions
                if (remValue.indexOf(" ") == -1) {
                    createConditionArc(remValue, Plant, to);
                    return;
                }
                createConditionArc(remValue, Plant, to);
            } else { // handle two arcs
                // Any other first word is a condition itself and the rest is handled recursively,
                // so "a AND b" first handles a and then "AND b", which reduces to b.
                createConditionArc(val, Plant, to);
                createConditionArc(remValue, Plant, to);
            }
        }                
    }
    
    /**
     * Each action expression is split into calls; setOutput(x) drives Set_x and resetOutput(x)
     * drives Reset_x, each falling back to an output named x as made for out and eventOutput
     * attributes. Missing outputs and other calls are ignored.
     */
    private void createEventArc(Vector actions, NCES Plant, fi.dalviria.pe.movida.nces.Transition t1) {
        for (int a = 0, n = actions.size(); a < n; a++) {
            Action action = (Action)actions.elementAt(a);
            String expression = action.getActionExpression();
            System.out.println("Expression: " + expression);
            Vector methods = validateActionExpression(expression);
            for (int m = 0, n2 = methods.size(); m < n2; m++) {
                String method = (String)methods.elementAt(m);
                // For setOutput(valve) the name is valve: the prefix is dropped and the last
                // character, the closing parenthesis, is cut.
                if (method.indexOf("setOutput(") == 0) {
                    String outputName = method.substring("setOutput(".length(), 
                        method.length() - 1);
                    System.out.println("+++OUTPUT NAME+++: >" + outputName + "<");
                    EventOutput eo1 = Plant.getEventOutput("Set_" + outputName);
                    if (eo1 == null) {
                        eo1 = Plant.getEventOutput(outputName);
                    }
                    if (eo1 != null) {
                        EventArc ea = new EventArc(t1, eo1);
                        Plant.addEventArc(ea);
                        // Registering the incoming arc keeps connectEmptyOutputs from adding a
                        // dummy driver for this output.
                        eo1.addIncomingArc(ea);
                    }
                } else if (method.indexOf("resetOutput(") == 0) {
                    String outputName = method.substring("resetOutput(".length(), 
                        method.length() - 1);
                    System.out.println("+++OUTPUT NAME+++: >" + outputName + "<");
                    EventOutput eo1 = Plant.getEventOutput("Reset_" + outputName);
                    if (eo1 == null) {
                        eo1 = Plant.getEventOutput(outputName);
                    }
                    if (eo1 != null) {
                        EventArc ea = new EventArc(t1, eo1);
                        Plant.addEventArc(ea);
                        eo1.addIncomingArc(ea);
                    }
                } 
            }
        }                
    }
    
    /**
     * Spaces are removed, then the text is cut after each ");". For "setOutput(a);
     * resetOutput(b);" this gives setOutput(a), resetOutput(b) and a final empty string, which
     * createEventArc ignores.
     */
    private Vector validateActionExpression(String expression) {
        expression = expression.replaceAll(" ", "");
        Vector methods = new Vector();
        int blank = expression.indexOf(");");
        while (blank != -1) {
            String method = expression.substring(0, blank + 1);
            methods.addElement(method);
            expression = expression.substring(blank + 2);
            blank = expression.indexOf(");");   
        }
        // Add final method
        methods.addElement(expression);
        return methods;
    }
    
    /**
     * Only time events whose expression starts with after( are used: for after(5) the number 5
     * becomes the start of the time interval of the first flow arc entering the transition. A
     * value that is not an integer throws NumberFormatException.
     */
    private void parseEvent(Event event, NCES ncesModule, fi.dalviria.pe.movida.nces.Transition t1) {
        System.out.println("EVENT!!!>" + event);
        if (event instanceof TimeEvent) {
            String expression = event.getEventExpression();
            if (expression.indexOf("after(") == 0) {
                String timeString = expression.substring("after(".length(), 
                    expression.length() - 1);
                int time = Integer.valueOf(timeString).intValue();             
                Vector arcs = (Vector) ncesModule.getFlowArcs();
                for (int i = 0, n = arcs.size(); i < n; i++) {
                    FlowArc tstArc = (FlowArc)arcs.elementAt(i);
                    // Only the first incoming flow arc is timed; the method returns as soon as it
                    // is set.
                    if (tstArc.getPair().getTo().equals(t1)) {
                        tstArc.getTimeInterval().start = time;
                        return;
                    }
                }
            } 
        }
    }

    /**
     * Depth-first search returning the first node, the start node included, that carries an
     * xmi.idref attribute; text nodes have no attributes and are passed over. Returns null when no
     * node found has one.
     */
    private Node getFirstIdRef(Node startNode) {
        NamedNodeMap attributes = startNode.getAttributes();
        Node foundNode = null;
        if (attributes != null) {
            foundNode = attributes.getNamedItem("xmi.idref");
        }
        if (foundNode != null) {
            return startNode;
        }
        NodeList children = startNode.getChildNodes();
        for (int t = 0, n = children.getLength(); t<n; t++) {
            Node result = getFirstIdRef(children.item(t));
            if (result != null) {
                return result;
            }
        }
        return null;
    }
    
    /**
     * Runs once per parsed attribute and scans every stereotype element of the document. Each
     * stereotype is registered once in the model by xmi.id, and the attribute's xmi.id is added to
     * its extended elements when the attribute refers to it (UML 1.x) or the stereotype lists it
     * (XMI 1.0); assignStereotype later turns these ids into names.
     */
    private void defineStereotype(Attribute attribute, Node node, UML uml) {
        NodeList stereotypes = root.getElementsByTagName(xmiVersion
	    .equals("1.0") ? "Foundation.Extension_Mechanisms.Stereotype" :
            "UML:Stereotype");
        for (int t = 0, n = stereotypes.getLength(); t < n; t++) {
            Node node1 = stereotypes.item(t);
            // Outside XMI 1.0, only stereotype elements with a name attribute count as
            // definitions; referencing elements without a name are skipped.
            if (xmiVersion.equals("1.0") || node1.getAttributes().getNamedItem("name") != null) {
                String xmiId =node1.getAttributes().getNamedItem("xmi.id").getNodeValue();
                Stereotype stereotype = null;
                if ((stereotype = uml.getStereotype(xmiId)) == null) {
                    stereotype = new Stereotype(xmiVersion.equals("1.0") ?
                        getChildNode(node1, "Foundation.Core.ModelElement.name").getChildNodes().item(0).getNodeValue() :
                        node1.getAttributes().getNamedItem("name").getNodeValue());
                    uml.addStereotype(stereotype);
                }
                stereotype.setXmiId(xmiId);
                // UML 1.x: the attribute element points to its stereotype through
                // ModelElement.stereotype, matched here by xmi.idref.
                Node node2 = getChildNode(node, "UML:ModelElement.stereotype");
                if (node2 != null) {
                    node2 = getChildNode(node2, "UML:Stereotype");
                    if (node2 != null) { 
                        if (xmiId.equals(node2.getAttributes().getNamedItem("xmi.idref").getNodeValue())) {
                            stereotype.addExtendedElement(attribute.getXmiId());
                        }
                    } 
                } 
                NodeList children = node1.getChildNodes();
                for (int t2 = 0, n2 = children.getLength(); t2<n2; t2++) {
                    Node child = children.item(t2);
                    // XMI 1.0: the stereotype element lists the ids of the elements it extends,
                    // and only the current attribute's id is recorded.
                    if ("Foundation.Extension_Mechanisms.Stereotype.extendedElement"
				.equals(child.getNodeName())) {
                        NodeList children2 = child.getChildNodes();
                        for (int t3 = 0, n3 = children2.getLength(); t3 < n3; t3++) {
                            Node child2 = children2.item(t3);
                            NamedNodeMap attributes2 = child2.getAttributes();
                            if (attributes2 != null) {
                                String xmiId2 = attributes2.getNamedItem("xmi.idref").getNodeValue();
                                if (attribute.getXmiId().equals(xmiId2)) {
                                    stereotype.addExtendedElement(xmiId2);
                                }
                            }
                        }
                    }
                } 
            }
        }        
    }              

}
