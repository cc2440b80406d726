/*
 * Represents one IF-THEN rule of the simulator. It holds a list of condition Status entries, which
 * must all be valid, and a list of action Status entries, which are applied when the rule fires.
 * Callers test check() and then call executeActions(). The map and getBestMatch methods rebind
 * Status entries to PropEditables of a loaded model by their match factor. parse reads a Rule
 * element holding Conditions and Actions, the same layout getXMLRepresentation writes. The rule is
 * also a Swing TreeNode whose two fixed children edit its name and enabled flag through the
 * PropEditable property indices.
 */
package fi.dalviria.pe.movida.simulator;

import fi.dalviria.pe.movida.PropEditable;
import fi.dalviria.pe.movida.PropFamily;
import fi.dalviria.pe.movida.PropTreeNode;
import fi.dalviria.pe.movida.XMLRepresentation;
import fi.dalviria.pe.movida.nces.Place;

import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Rule implements XMLRepresentation, PropEditable, TreeNode {

  /**
   * Both lists hold Status objects; when filled through addCondition and addAction they keep at
   * most one entry per PropEditable and property index.
   */
  private Vector conditions=new Vector(), actions=new Vector();
  public Status status;
  public AnimationRules animationRules;
  private String name="Rule";
  boolean selected=false;
  boolean enabled=true;
  /**
   * Tree children are one PropTreeNode for the name and one for the enabled flag, in the order of
   * NAME_PROP and ENABLED_PROP.
   */
  Vector children=new Vector();
  private TreeNode parent;

  public Rule (String name){
    this.name=name;
    // The node labels take the property values at construction time, and a null name fails here
    // because toString is called on it.
    children.addElement(new PropTreeNode(this, "name", getProperty(NAME_PROP).toString(), NAME_PROP));
    children.addElement(new PropTreeNode(this, "enabled", getProperty(ENABLED_PROP).toString(), ENABLED_PROP));
  }

  /**
   * Takes only the name of the given rule; its conditions and actions are not carried over.
   */
  public Rule(Rule rule){

    this(rule.name);

  }

  public void setName(String name) {

    this.name=name;

  }

  /**
   * Entries are matched by equals on the PropEditable and by property index. A match has its value
   * overwritten in place and keeps its position, so adding the same target twice leaves one entry
   * holding the newer value.
   */
  public void addCondition(Status status){

    int size=conditions.size();
    for (int i=0; i<size; i++){
      Status st= (Status)conditions.elementAt(i);
      if (status.getPropEditable().equals(st.getPropEditable()) &&
        st.getPropIndex()==status.getPropIndex()){
          st.setValue(status.getValue());
          return;
      }
    }
    conditions.addElement(status);

  }

  /**
   * Values are compared through toString, so a stored string "true" matches Boolean.TRUE; both the
   * stored and the passed value must be non-null for the comparison to run.
   */
  public boolean hasCondition(PropEditable pe, int prop, Object value){

    int size=conditions.size();
    for (int i=0; i<size; i++){
      Status st= (Status)conditions.elementAt(i);
      if (st.getPropEditable().equals(pe) &&
        st.getPropIndex()==prop){
          if (st.getValue().toString().equals(value.toString()))
            return true;
      }
    }
    return false;
  }

  /**
   * Ignores the value and only asks whether the target and property index are constrained at all.
   */
  public boolean hasCondition(PropEditable pe, int prop){

    int size=conditions.size();
    for (int i=0; i<size; i++){
      Status st= (Status)conditions.elementAt(i);
      if (st.getPropEditable().equals(pe) &&
        st.getPropIndex()==prop){
           return true;
      }
    }
    return false;
  }

  /**
   * The stored value is cast to String, so this expects conditions built with string values, such
   * as those from parse, and returns null when no condition has the node's target and property.
   */
  public String getCondValue(PropTreeNode node){

    int size=conditions.size();
    for (int i=0; i<size; i++){
      Status st= (Status)conditions.elementAt(i);
      if (st.getPropEditable().equals(node.getPropEditable()) &&
        st.getPropIndex()==node.getPropIndex()){
          return (String) st.getValue();
      }
    }
    return null;
  }

  protected Vector getConditions(){

    return conditions;
  }

  protected Vector getActions(){

    return actions;
  }

  /**
   * Same merge rule as addCondition, applied to the action list.
   */
  public void addAction(Status status){

    int size=actions.size();
    for (int i=0; i<size; i++){
      Status st= (Status)actions.elementAt(i);
      if (status.getPropEditable().equals(st.getPropEditable()) &&
        st.getPropIndex()==status.getPropIndex()){
          st.setValue(status.getValue());
          return;
      }
    }
    actions.addElement(status);

  }

  /**
   * Same toString comparison as the value form of hasCondition, over the actions.
   */
  public boolean hasAction(PropEditable pe, int prop, Object value){

    int size=actions.size();
    for (int i=0; i<size; i++){
      Status st= (Status)actions.elementAt(i);
      if (st.getPropEditable().equals(pe) &&
        st.getPropIndex()==prop){
          if (st.getValue().toString().equals(value.toString()))
            return true;
      }
    }
    return false;
  }

  public boolean hasAction(PropEditable pe, int prop){

    int size=actions.size();
    for (int i=0; i<size; i++){
      Status st= (Status)actions.elementAt(i);
      if (st.getPropEditable().equals(pe) &&
        st.getPropIndex()==prop){
           return true;
      }
    }
    return false;
  }

  /**
   * Like getCondValue, the matching action's value is cast to String, and null is returned when
   * none matches.
   */
  public String getActValue(PropTreeNode node){

    int size=actions.size();
    for (int i=0; i<size; i++){
      Status st= (Status)actions.elementAt(i);
      if (st.getPropEditable().equals(node.getPropEditable()) &&
        st.getPropIndex()==node.getPropIndex()){
          return (String) st.getValue();
      }
    }
    return null;

  }

  public void deleteCondition(PropEditable pe, int prop){



  }

  public void deleteAction(PropEditable pe, int prop){



  }

  public void clearConditions() {

    conditions.removeAllElements();
  }

  public void clearActions() {

    actions.removeAllElements();
  }

  /**
   * Stops at the first invalid condition; a rule without conditions always passes.
   */
  public boolean check(){

    int size=conditions.size();
    for (int i=0; i<size; i++){
      Status st= (Status)conditions.elementAt(i);
      if (!st.isValid()) return false;
    }
    return true;

  }

  /**
   * Applies actions from the last added to the first; because addAction merges duplicates, each
   * target property is assigned once per call.
   */
  public void executeActions(){

    for (int i=actions.size()-1; i>-1; i--){
      ( (Status)actions.elementAt(i)).assignValue();
    }
  }

  /**
   * Returns null when the element lacks a name, or when any Status lacks a property or value
   * attribute; a non-numeric property makes Integer.parseInt throw NumberFormatException.
   */
  protected static Rule parse(Node rule_element){


        Node node;
        Node name_attr=rule_element.getAttributes().getNamedItem("name");
        if (name_attr==null) return null;
        String name=name_attr.getNodeValue();
        Rule rule=new Rule(name);
        node=null;
        // Only the first Conditions child is used.
        NodeList childs=rule_element.getChildNodes();
        for (int i=0; i<childs.getLength(); i++){
            Node n=childs.item(i);
            if ("Conditions".equals(n.getNodeName())) {
                node=n;
                break;
            }
        }
        // Without a Conditions child the rule is returned here with its name only, before Actions
        // are looked for.
        if (node==null) return rule;
        childs=node.getChildNodes();
        for (int i=0; i<childs.getLength(); i++){
            Node n=childs.item(i);
            if ("Status".equals(n.getNodeName())) {
                NamedNodeMap attrs=n.getAttributes();
                NodeList stat_children=n.getChildNodes();
                Node prop_attr=attrs.getNamedItem("property");
                if (prop_attr==null) return null;
                int prop=Integer.parseInt(prop_attr.getNodeValue());
                Node val_attr=attrs.getNamedItem("value");
                if (val_attr==null) return null;
                String val=val_attr.getNodeValue();
                for (int stat_i=0; stat_i<stat_children.getLength(); stat_i++){
                        Node stat_child=stat_children.item(stat_i);
                        if ("Object".equals(stat_child.getNodeName())) {
                            // The target is the first child of Object that has attributes, which
                            // passes over whitespace text nodes.
                            Node shape_node=null;
                            for (int obj_i=0; obj_i<stat_child.getChildNodes().getLength(); obj_i++){
                              if (stat_child.getChildNodes().item(obj_i).hasAttributes()){
                                shape_node=stat_child.getChildNodes().item(obj_i);
                                break;
                              }
                            }
                            // Target kinds are tried in a fixed order: Shape, Clock, Place, then a
                            // nested Rule, and the first parser to return non-null wins. After one
                            // Object yields a Status, the remaining children of this Status
                            // element are skipped.
                            Shape sh=Shape.parse(shape_node);
                            if (sh!=null) {
                              Status st=new Status(sh, prop, val);
                              rule.addCondition(st);
                              break;
                            }
                            else {
                              Clock clock=Clock.parse(shape_node);
                              if (clock!=null){
                                Status st=new Status(clock, prop, val);
                                rule.addCondition(st);
                                break;
                              }
                              else {
                                Place place=Place.parse(shape_node);
                                if (place!=null){
                                  Status st=new Status(place, prop, val);
                                  rule.addCondition(st);
                                  break;
                                }
                                else {
                                  // Recursion lets a condition target another rule.
                                  Rule rule2=Rule.parse(shape_node);
                                  if (rule2!=null){
                                    Status st=new Status(rule2, prop, val);
                                    rule.addCondition(st);
                                    break;
                                  }
                                }
                              }
                            }
                        }
                }
            }
        }

        // Actions are read by the same steps as Conditions, filling the action list instead.
        node=null;
        childs=rule_element.getChildNodes();
        for (int i=0; i<childs.getLength(); i++){
            Node n=childs.item(i);
            if ("Actions".equals(n.getNodeName())) {
                node=n;
                break;
            }
        }
        if (node==null) return rule;
        childs=node.getChildNodes();
        for (int i=0; i<childs.getLength(); i++){
            Node n=childs.item(i);
            if ("Status".equals(n.getNodeName())) {
                NodeList stat_children=n.getChildNodes();
                NamedNodeMap attrs=n.getAttributes();
                Node prop_attr=attrs.getNamedItem("property");
                if (prop_attr==null) return null;
                int prop=Integer.parseInt(prop_attr.getNodeValue());
                Node val_attr=attrs.getNamedItem("value");
                if (val_attr==null) return null;
                String val=val_attr.getNodeValue();
                for (int stat_i=0; stat_i<stat_children.getLength(); stat_i++){
                        Node stat_child=stat_children.item(stat_i);
                        if ("Object".equals(stat_child.getNodeName())) {
                            Node shape_node=null;
                            for (int obj_i=0; obj_i<stat_child.getChildNodes().getLength(); obj_i++){
                              if (stat_child.getChildNodes().item(obj_i).hasAttributes()){
                                shape_node=stat_child.getChildNodes().item(obj_i);
                                break;
                              }
                            }
                            Shape sh=Shape.parse(shape_node);
                            if (sh!=null) {
                              Status st=new Status(sh, prop, val);
                              rule.addAction(st);
                              break;
                            }
                            else {
                              Clock clock=Clock.parse(shape_node);
                              if (clock!=null){
                                Status st=new Status(clock, prop, val);
                                rule.addAction(st);
                                break;
                              }
                              else {
                                Place place=Place.parse(shape_node);
                                if (place!=null){
                                  Status st=new Status(place, prop, val);
                                  rule.addAction(st);
                                  break;
                                }
                                else {
                                  Rule rule2=Rule.parse(shape_node);
                                  if (rule2!=null){
                                    Status st=new Status(rule2, prop, val);
                                    rule.addAction(st);
                                    break;
                                  }
                                }
                              }
                            }
                        }
                }
            }
        }


        return rule;
    }

    /**
     * With list true this scans conditions, otherwise actions. The <= test lets a later Status
     * with an equal factor replace an earlier one, and res counts the Statuses sharing the best
     * factor; the winner is rebound to pe. Example: factors 2, 5, 5 give res 1, 1, then 2, and the
     * third Status gets pe. Since the best starts at 0, zero factors count as ties too, and an
     * empty list returns 0 without rebinding.
     */
    protected int map(PropEditable pe, boolean list){

    int matchFactor=0, bestMatchFactor=0, res=0;
    Status st;
    Status matchSt=null;
    int size;
    if (list) size=conditions.size();
    else size=actions.size();
    for (int i=0; i<size; i++){
      
      st=null;
      if (list) st= (Status)conditions.elementAt(i);
      else st= (Status)actions.elementAt(i);
      matchFactor=st.getMatchFactor(pe);
      if (bestMatchFactor<=matchFactor){
        matchSt=st;
        if (bestMatchFactor<matchFactor) res=1;
        else res++;
        bestMatchFactor=matchFactor;
      }
    }

    if (matchSt!=null) matchSt.setPropEditable(pe);

    return res;
  }

  /**
   * Returns the highest factor any Status in the chosen list gives pe, never below 0; an empty
   * list gives 0.
   */
  protected int getMatchFactor(PropEditable pe, boolean list){
    int matchFactor=0, bestMatchFactor=0;

    int size;
    if (list) size=conditions.size();
    else size=actions.size();
    for (int i=0; i<size; i++){

      Status st=null;
      if (list) st= (Status)conditions.elementAt(i);
      else st= (Status)actions.elementAt(i);
      matchFactor=st.getMatchFactor(pe);
      if (bestMatchFactor<=matchFactor){
        bestMatchFactor=matchFactor;
      }
    }

    return bestMatchFactor;
  }

  /**
   * Same scan as map(PropEditable, boolean), but it returns the last Status with the best factor
   * without rebinding it. The result is null only when the list is empty or every factor is
   * negative.
   */
  protected Status getBestMatch(PropEditable pe, boolean list){

    int matchFactor=0, bestMatchFactor=0, res=0;
    Status st;
    Status matchSt=null;
    int size;
    if (list) size=conditions.size();
    else size=actions.size();
    for (int i=0; i<size; i++){

      st=null;
      if (list) st= (Status)conditions.elementAt(i);
      else st= (Status)actions.elementAt(i);
      matchFactor=st.getMatchFactor(pe);
      if (bestMatchFactor<=matchFactor){
        matchSt=st;
        if (bestMatchFactor<matchFactor) res=1;
        else res++;
        bestMatchFactor=matchFactor;
      }
    }

    return matchSt;
  }


  /**
   * For each condition, then each action, searches every PropEditable in every family of the model
   * and rebinds the Status to the highest scorer. The strict < keeps the first of equal candidates
   * and needs a factor above 0, so a Status with no positive match keeps its current target.
   */
  protected void map(AnimatableModel model){

    int matchFactor=0, bestMatchFactor=0;
    PropEditable bestMatchPE=null;

    int size=conditions.size();
    for (int i=0; i<size; i++) {
        Status st= (Status)conditions.elementAt(i);
        Vector families=model.getPropFamilies();
        for (int pf_i=0; pf_i<families.size(); pf_i++){
          PropFamily family=(PropFamily)families.elementAt(pf_i);
          for (int pe_i=0; pe_i<family.getFamilySize(); pe_i++){
            PropEditable pe=family.getPropEditable(pe_i);
            matchFactor=0;
            matchFactor=st.getMatchFactor(pe);
            if (bestMatchFactor<matchFactor){
              bestMatchPE=pe;
              bestMatchFactor=matchFactor;
            }
          }
        }
        // Reset for each Status so that one entry's best does not hide the next entry's
        // candidates.
        bestMatchFactor=0;
        if (bestMatchPE!=null) st.setPropEditable(bestMatchPE);
        bestMatchPE=null;

    }

    bestMatchFactor=0;
    bestMatchPE=null;
    size=actions.size();
    for (int i=0; i<size; i++) {
        Status st= (Status)actions.elementAt(i);
        Vector families=model.getPropFamilies();
        for (int pf_i=0; pf_i<families.size(); pf_i++){
          PropFamily family=(PropFamily)families.elementAt(pf_i);
          for (int pe_i=0; pe_i<family.getFamilySize(); pe_i++){
            PropEditable pe=family.getPropEditable(pe_i);
            matchFactor=0;
            matchFactor=st.getMatchFactor(pe);
            if (bestMatchFactor<matchFactor){
              bestMatchPE=pe;
              bestMatchFactor=matchFactor;
            }
          }
        }
        bestMatchFactor=0;
        if (bestMatchPE!=null) st.setPropEditable(bestMatchPE);
        bestMatchPE=null;

    }

  }

  /**
   * The name is XML-escaped; condition and action markup comes from each Status.
   */
  public String getXMLRepresentation() {

    // The Conditions-then-Actions layout written here is what parse reads back.
    String xml="<Rule name=\""+Text.escapeXml(name)+"\" >\n";

    xml+="<Conditions>\n";
    for (int i=0; i<conditions.size(); i++){
      Status st= (Status)conditions.elementAt(i);
      xml+=st.getXMLRepresentation();
    }
    xml+="</Conditions>\n";
    xml+="<Actions>\n";
    for (int i=0; i<actions.size(); i++){
      Status st= (Status)actions.elementAt(i);
      xml+=st.getXMLRepresentation();
    }
    xml+="</Actions>\n";

    xml+="</Rule>\n";

    return xml;
  }

  public String toString(){

    return name;
  }

  /**
   * Example: conditions A.0=on and B.1=3 with action C.0=off give "IF (A.0=on AND B.1=3) THEN
   * C.0=off."; the closing parenthesis and THEN are appended after the last condition.
   */
  public String getExpressionForm(){

    String res="IF (";

    for (int i=0; i<conditions.size(); i++){
      Status st= (Status)conditions.elementAt(i);
      res+=st.getPropEditable()+"."+st.getPropIndex()+"="+st.getValue();
      if (i<conditions.size()-1) res+=" AND ";
      else res+=") THEN ";
    }
    for (int i=0; i<actions.size(); i++){
      Status st= (Status)actions.elementAt(i);
      res+=st.getPropEditable()+"."+st.getPropIndex()+"="+st.getValue();
      if (i<actions.size()-1) res+=" AND ";
      else res+=".";
    }
    return res;
  }

  /**
   * Row order matches NAME_PROP and ENABLED_PROP, and each row holds a label and the current
   * value.
   */
  public Object[][] getProperties() {

    Object[][] properties=new Object[2][2];

    properties[0][0]="Name";
    properties[0][1]=name;

    properties[1][0]="Enabled";
    properties[1][1]=new Boolean(enabled);

    return properties;
  }

  /**
   * Unknown indices return null.
   */
  public Object getProperty(int propIndex){

    switch(propIndex){

      case NAME_PROP:
        return name;
      case ENABLED_PROP:

        return new Boolean(enabled);
      default:
        return null;
    }
  }

  /**
   * Both properties expect a String, and a non-String value makes the cast fail, which is rethrown
   * as IllegalArgumentException. Boolean.valueOf gives true only for "true" in any letter case, so
   * any other text, or null, disables the rule. Unknown indices are ignored.
   */
  public void setProperty(int propIndex, Object value) throws IllegalArgumentException{

    switch(propIndex){

      case NAME_PROP:

        try {
          String str=(String)value;
          name=str;
        } catch (Exception e) {
          throw new IllegalArgumentException("Rule: Exception defining name property");
        }
        break;
      case ENABLED_PROP:

        try {
          String str=(String)value;
          boolean new_val=Boolean.valueOf(str).booleanValue();
          enabled=new_val;
        } catch (Exception e) {
          throw new IllegalArgumentException("Rule: Exception defining enabled property");
        }
        break;
    }
  }

  /**
   * Indices used by getProperty, setProperty and the tree children built in the constructor.
   */
  public static final int NAME_PROP=0;
  public static final int ENABLED_PROP=1;
  public static final int PROP_COUNT=2;

  public void remove(){

  }

	public void drawSelected(java.awt.Graphics model) {

  }

	public void setSelected(boolean selected) {

    this.selected=selected;
  }

  public boolean isEnabled(){

    return enabled;
  }

  public void setEnabled(boolean enabled){

    this.enabled=enabled;
  }

  // TreeNode implementation

	public Enumeration children() {

    return children.elements();
  }

	public boolean getAllowsChildren() {

    return true;
  }

	public javax.swing.tree.TreeNode getChildAt(int childIndex) {

    return (TreeNode)children.elementAt(childIndex);
  }

	public int getChildCount() {

    return children.size();
  }

	/**
	 * Compares with equals and returns -1 when the node is not a child.
	 */
	public int getIndex(javax.swing.tree.TreeNode node) {

    for (int i=0; i<children.size(); i++){
      if (node.equals(children.elementAt(i))) return i;
    }
    return -1;
  }

	public javax.swing.tree.TreeNode getParent() {

    return parent;
  }

	/**
	 * A rule always shows as a branch that holds its property nodes.
	 */
	public boolean isLeaf() {

    return false;
  }



}
