package fi.dalviria.pe.movida.analysis.modelchecking;

import fi.dalviria.pe.movida.analysis.SyntaxException;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * The <code>CTLFormula</code> class represents a CTL Formula that can be used
 * in model checking. This representation is composed of strings.
 */
public class CTLFormula {

  private static final Logger logger = Logger.getLogger("CTLFormula");

  // synonym parser; always the same not much sense in making this at
  // top-level class
  private Parser parser = new Parser();

  // the syntax tree is now saved in a composite structure
  
  // below are leaf -part of the sytax tree
  private String pathQuantifier = "";
  private String temporalOperator = "";
  private Atom atom = null;
  /**
   * Null unless the formula is a truth constant; getNegated and toString treat a non-null value as
   * "this node is a constant".
   */
  private Boolean truthValue;

  
  // same as above, but a non-leaf
  private boolean negation = false;
  /**
   * Outer vector is the OR of its elements, each inner vector is the AND of its formulas. A single
   * inner vector is a plain conjunction; two or more make a disjunction.
   */
  private Vector<Vector<CTLFormula>> conjunctions = new Vector<Vector<CTLFormula>>(); // nested vector, because
                                                                                 // disjunctions
  private Vector<CTLFormula> subformulas = new Vector<CTLFormula>();

  // the logger prints messages of level INFO and above
  static {
    logger.setLevel(Level.INFO);
  }

  // ****** constructors **********
  public CTLFormula() {}
  
  
  public CTLFormula(boolean value) {
    truthValue = new Boolean(value);
  }

  /**
   * Parsing fills this object through the inner parser, which ends by copying the parsed result
   * into it with changeInto.
   */
  public CTLFormula(String s) throws SyntaxException {
    System.out.println("Creating new formula from '" + s + "'");
    parser.setFormula(s);
    parser.parse();
  }

  // Copy constructor 
  public CTLFormula(CTLFormula f) {
    changeInto(f);
  }

  
  // copies the state of the given formula (with deep copies of its parts) into this one
  private void changeInto(CTLFormula f) {
    this.negation = f.negation;
    this.truthValue = f.truthValue;
    this.pathQuantifier = f.pathQuantifier;
    this.temporalOperator = f.temporalOperator;
    
    if(f.atom != null) {
      this.atom = new Atom(f.atom);
    }
    
    conjunctions.clear();
    for(Vector v : f.conjunctions) {
      Vector newV = new Vector<CTLFormula>();
      for(CTLFormula g : (Vector<CTLFormula>) v) {
        newV.add(new CTLFormula(g));
      }
      conjunctions.add(newV);
    }
    
    subformulas.clear();
    for(CTLFormula g : f.subformulas) {
      CTLFormula u = new CTLFormula(g);
      subformulas.add(u);
    }
  }
  
  /**
   * On a syntax error the formula stays unchanged and only a message is printed.
   */
  public void setFormula(String s) {
    try {
      this.changeInto(new CTLFormula(s));
    }
    catch(SyntaxException e) {
      System.out.println("Error: Cannot set formula to " + s + ". Formula has " +
          "syntax errors.");
    }
  }
  
  /**
   * Returns null instead of throwing when the string does not parse; callers must check for null.
   */
  public static CTLFormula parseFormula(String s) {
    CTLFormula f = null;
    try {
      f = new CTLFormula(s);
    }
    catch(SyntaxException e) {
      System.out.println("Catched exception: " + e);
      f = null;
    }
    return f;
  }
  
  public String getPathQuantifier() {
    return pathQuantifier;
  }
  
  private void setPathQuantifier(String s) {
    this.pathQuantifier = s;
  }

  public String getTemporalOperator() {
    return temporalOperator;
  }

  private void setTemporalOperator(String s) {
    this.temporalOperator = s;
  }

  /**
   * Unboxes truthValue, so this throws NullPointerException on any formula that is not a truth
   * constant.
   */
  public boolean getTruthValue() {
    return truthValue;
  }

  public boolean hasSubformulas() {
    return !subformulas.isEmpty();
  }
   
  public Vector<CTLFormula> getSubformulas() {
    return subformulas;
  }

  /**
   * Works on a deep copy, so this formula keeps its negation.
   */
  public CTLFormula getDualFormula() {
    CTLFormula dual = new CTLFormula(this);
    dual.getNegated();
    return dual;
  }
  
  /**
   * A truth constant is flipped directly instead of being wrapped: NOT true becomes false. Other
   * nodes toggle the negation flag, so applying this twice gives the original formula.
   */
  public void getNegated() {
    if (truthValue != null) {
      truthValue = new Boolean(!truthValue.booleanValue());
    } 
    else if (negation) {
        negation = false;
    } else {
        negation = true;
    }
  }
  
  public String getNegatedLabel() {
    return getDualFormula().toString();
  }
  
  /**
   * A CTL formula is <em>fundamental</em> if its only possible operators are 
   * AND, OR, NOT, EX, EG and EU. Conjunction and disjunction are 
   * generally allowed.  
   * 
   * @return true if formula is fundamental.
   */
  public boolean isFundamental() {                                
    // recursive method: 
    // - composite: fundamental if all lower level formulas are fundamental
    // - otherwise: fundamental if no A, R or F is used and all subformulas
    //   are fundamental
    
    boolean subFundamental = true;
    
    if (isComposite()) {
      for (CTLFormula f : this.getLowerLevelFormulas()) {
        subFundamental = subFundamental && f.isFundamental();
        if (!subFundamental)
          break;
      }
    }
    else {
      // A leaf or temporal node fails as soon as it uses A, R or F; only then are the subformulas
      // checked.
      subFundamental = !pathQuantifier.equals("A") && 
        !temporalOperator.equals("R") && 
        !temporalOperator.equals("F");
      
      if (subFundamental) {
        for (CTLFormula f : subformulas) {
          subFundamental = f.isFundamental();
          if (!subFundamental)
            break;
        }
      }
    }
    
    return subFundamental;
  }
  
  /**
   * @return an equivalent fundamental formula
   */
  public CTLFormula getFundamentalExpression() {
    // recursive method:
    //   parent calls include recursion:
    //   if ! isFundamental then
    //      for each of the subformula: subfunExpr = f.getFundamentalExpression()
    //      theExpr = getOtherExpr(connect subfunExpr with the parent)
    //   else if fundamental return
    
    CTLFormula theExpression = new CTLFormula(this);
    
    // Rewriting one operator can bring in another that is not fundamental (AR becomes AU), so the
    // loop runs until the whole expression passes.
    while (!theExpression.isFundamental()) {
      if (theExpression.isComposite()) {
        // Replaces the elements of the copy's own vectors in place; the copy constructor made them
        // independent of this formula.
        for (Vector c : theExpression.getConjunctions()) {
          replaceAllWithFundamental(c);
        }
      }
      else {  
        replaceAllWithFundamental(theExpression.getSubformulas());
        
        // One rewrite can give a form that needs another: AF p becomes NOT EG NOT p in one step,
        // but AG p goes to NOT EF NOT p and then to NOT E[true U NOT p].
        while (theExpression.getPathQuantifier().equals("A")
            || theExpression.getTemporalOperator().equals("R")
            || theExpression.getTemporalOperator().equals("F")) {
          // to get equivalent formula, containing only 
          // following operaters: AND, OR, NOT, E, G, U and X
          theExpression = theExpression.getOtherExpression();
        }
      }
    }
    return theExpression;
  }

  /**
   * replaces original formula with the fundamental version. orginal formula
   * must be in sub
   */
  private void replaceAllWithFundamental(Vector<CTLFormula> sub) {
    // Index-based so each element can be overwritten in place while iterating.
    for (int i = 0; i < sub.size() ; i++) {
      sub.setElementAt(sub.get(i).getFundamentalExpression(), i);
    }
  }
  
  /**
   * Method replaces a formula with an equivalent one that is expressed with 
   * other operators.  
   * 
   * @return equivalent formula
   */
  private CTLFormula getOtherExpression() {
    // Mappings:
    // AX p -> NOT EX NOT p, AG p -> NOT EF NOT p, AF p -> NOT EG NOT p,
    // EF p -> E[true U p], A[p R q] -> NOT E[NOT p U NOT q],
    // E[p R q] -> NOT A[NOT p U NOT q],
    // A[p U q] -> NOT E[NOT q U (NOT p AND NOT q)] AND NOT EG NOT q
      
    CTLFormula ncf = new CTLFormula(this);
    System.out.println("Getting other expression for " + this.toString());
   
    // Every branch works on the copy ncf. The node negation is toggled before the quantifier
    // changes, so NOT AX p becomes EX NOT p.
    if (pathQuantifier.equals("A") && temporalOperator.equals("X")) {  // AX -> negation
      ncf.getNegated();
      ncf.setPathQuantifier("E");
      ncf.subformulas.get(0).getNegated();
    }
    else if (pathQuantifier.equals("A") && temporalOperator.equals("G")) {    // AG -> EFnot
      ncf.getNegated();
      ncf.pathQuantifier = "E";
      ncf.temporalOperator = "F";
      ncf.subformulas.get(0).getNegated();
    }
    else if (pathQuantifier.equals("A") && temporalOperator.equals("F")) {
      ncf.getNegated();
      ncf.pathQuantifier = "E";
      ncf.temporalOperator = "G";
      ncf.subformulas.get(0).getNegated();
    }
    else if (pathQuantifier.equals("E") && temporalOperator.equals("F")) {
      // EF p becomes E[true U p]: the constant true is put at index 0 so that p becomes the right
      // operand of U.
      ncf.temporalOperator = "U";
      CTLFormula t = new CTLFormula(true);
      ncf.subformulas.insertElementAt(t, 0); 
    }
    else if (pathQuantifier.equals("A") && temporalOperator.equals("R")) { // Not ( not U not) -> "E" "U"
      ncf.getNegated();
      ncf.pathQuantifier = "E";
      ncf.temporalOperator = "U";
      ncf.subformulas.get(0).getNegated();
      ncf.subformulas.get(1).getNegated();
    }
    else if (pathQuantifier.equals("E") && temporalOperator.equals("R")) { // Not ( not U not) -> "A" "U"
      ncf.getNegated();
      ncf.pathQuantifier = "A";
      ncf.temporalOperator = "U";
      ncf.subformulas.get(0).getNegated();
      ncf.subformulas.get(1).getNegated();
    }   
    else if (pathQuantifier.equals("A") && temporalOperator.equals("U")) {
      // AU is rebuilt from a new empty node, so the old negation flag is applied again only at the
      // end.
      ncf = new CTLFormula();
      
      // negations of the two subformulas:
      CTLFormula X = subformulas.get(0).getDualFormula();
      // X and Y are already negated: X = NOT p and Y = NOT q for A[p U q].
      CTLFormula Y = subformulas.get(1).getDualFormula();
      
      // now construct (not X and not Y):
      CTLFormula notXandY = new CTLFormula();
      Vector s = new Vector<CTLFormula>();
      s.add(X);
      s.add(Y);
      notXandY.conjunctions.add(s);
      
      CTLFormula first = new CTLFormula();
      first.pathQuantifier = "E";
      first.temporalOperator = "U";
      // Y is shared with notXandY; only notY below is a separate copy.
      first.subformulas.add(Y);
      first.subformulas.add(notXandY);
      first.getNegated();

      CTLFormula other = new CTLFormula();
      other.pathQuantifier = "E";
      other.temporalOperator = "G";
      // Y is already NOT q, so EG over this copy gives EG NOT q without negating again.
      CTLFormula notY = new CTLFormula(Y);
      other.subformulas.add(notY);
      other.getNegated();
      
      // Both terms go into one inner vector, which makes an AND: NOT E[NOT q U (NOT p AND NOT q)]
      // AND NOT EG NOT q.
      Vector disjunction = new Vector<CTLFormula>();
      disjunction.add(first);
      disjunction.add(other);
      ncf.conjunctions.add(disjunction);
      
      if (negation) {
        ncf.getNegated();  // last
      }
    }
    System.out.println("the other expression is " + ncf.toString());
    return ncf;
  }

 /**
  * Construct a "seed" for counter example.  Only possible for formulas
  * of the form: A(Z U W).
  *  
  * @return formula for finding a counter example
  */
  public CTLFormula getCounterFormula() {
    CTLFormula ncf = new CTLFormula(this);
    // Only an A-quantified formula is changed: it becomes E and every direct subformula is
    // negated. Other formulas come back as an unchanged copy.
    if (ncf.getPathQuantifier().equals("A")) {
      ncf.setPathQuantifier("E");
      for (CTLFormula f : ncf.getSubformulas()) {
        f.getNegated();
      }
    }
    System.out.println("The counter example formula for '" + this.toString() 
        + "' is '" + ncf + "'");
    return ncf;
  }
  
  /**
   * @return whether formula is negated
   */
  public boolean isNegated() {
    return negation;
  }
  
  /**
   * @return whether CTL formula is composite, i.e. consists of conjunctions
   * and disjunctions.
   */
  public boolean isComposite() {
    return !conjunctions.isEmpty();
  }
  
  /**
   * @return whether composite formula is disjuction
   */
  public boolean isDisjunction() {
    // More than one inner vector means at least one OR at top level.
    return conjunctions.size() > 1;
  }

  /**
   * @return vector (OR) of vectors (AND) of subformulas
   */
  public Vector<Vector<CTLFormula>> getConjunctions() {
    return this.conjunctions;
  }

  /**
   * @return vector of all formulas of the conjunctions and disjunctions
   */
  public Vector<CTLFormula> getLowerLevelFormulas() {
    Vector<CTLFormula> cs = new Vector<CTLFormula>();
    for (Vector<CTLFormula> c : conjunctions) {
      cs.addAll(c);
    }
    return cs;
  }
  
  /**
   * @return whether formula has an atom
   */
  public boolean hasAtom() {
    return atom != null;
  }
  
  /**
   * @return the (containing) atom
   */
  public Atom getAtom() {
    return atom;
  }

  /**
   * @return array containing atoms of lowest level (containing no subformulas)
   */  
  public Atom[] getAllAtoms() {
    Vector<Atom> as = new Vector<Atom>();
    Vector<Atom> distinctAtoms = new Vector<Atom>();
    if (this.isComposite()) {
      for (Vector<CTLFormula> c : conjunctions) {
        for (CTLFormula f : c) {
          Atom[] atoms = f.getAllAtoms();
          for (Atom a : atoms) {
            as.add(a);
           }
        }
      }
    }
    else if (hasSubformulas()) {
      for (CTLFormula f : subformulas) {
        Atom[] atoms = f.getAllAtoms();
        for (Atom a : atoms) {
          as.add(a);
        }
      }
    }
    else if (hasAtom()) {
      // A leaf atom is added here directly; the later dedup step runs only when this vector is
      // still empty.
      distinctAtoms.add(atom);
    }
    
    // Store only distinct atoms
    if (distinctAtoms.isEmpty()) {
      for (Atom a : as) {
        if (!distinctAtoms.contains(a)) {
          distinctAtoms.add(a);
        }
      }
    }
    
    Atom[] atoms = new Atom[distinctAtoms.size()];
    
    distinctAtoms.copyInto(atoms);
    return atoms;
  }  
  
  private void addSubformula(CTLFormula subformula) throws SyntaxException {
    addSubformula(subformula, subformulas.size() + 1);
  }
  
 /**
  * @param subformula to be added
  * @param index where to put the formula; index starts form one.
  * @throws SyntaxException
  */
  private void addSubformula(CTLFormula subformula, int index) throws SyntaxException {
    if (subformula == null) {
      throw new SyntaxException();
    }
    subformulas.add(index-1, subformula);
  }
  
 
  /**
   * Returns the formula in string represantation.
   */
  @Override
  public String toString() {
    String ss = "";
    if (isComposite()) {
      for (Vector<CTLFormula> c : conjunctions) {
        for (CTLFormula f : c) {
          String s = f.toString();
          // Disjunctions inside an AND are put in parentheses so the AND binds tighter in the
          // printed text.
          if (f.isDisjunction()) {
            s = "(" + s + ")";
          }
          ss += s;
          if (f != c.lastElement()) {
            ss += " " + Operator.AND + " ";
          }
        }
        if (c != conjunctions.lastElement()) {
          ss += " " + Operator.OR + " ";
        }
      }
    }
    else if (hasSubformulas()) {
      String s = "";
      s += this.pathQuantifier;
      // Binary operators print as Q[(p) U (q)], unary ones as QX(p); the parser reads both of
      // these shapes.
      if (this.temporalOperator.equals("U") || this.temporalOperator.equals("R")) {
        s += "[(" + this.getSubformulas().get(0) + ") " + this.temporalOperator + " (" +
            this.getSubformulas().get(1) + ")]";
      }
      else {
        s += this.temporalOperator + "(" + getSubformulas().firstElement().toString() + ")";
      }
      ss += s;
    }
    else if (atom != null) {
      ss += atom.toString();
    }
    else {
      // A node with no conjunctions, subformulas, atom or truth value throws NullPointerException
      // here.
      ss += truthValue.toString();
    }
    
    if (negation) {
      ss = "NOT (" + ss + ")";
    }
    
    return ss;
  }
  
  public static void main(String[] args) {
    CTLFormula f = CTLFormula.parseFormula("m(p56)=1 OR m(p56)=1");
 
    if (f != null) {
      logger.info("The formula " + f + " is well-formed.");
      CTLFormula fun = f.getFundamentalExpression();
      logger.info("The fundamental version is\n" + fun.toString());
    }
  }
  
  /**
   * Class for synonymous parsing of a <code>CTLFormula</code>.
   * 
   *
   */
  class Parser {
    private String stringToParse;                           // the String that will be parsed is saved here
    
    public void setFormula(String s) {
      stringToParse = new String(s);
      stringToParse = stringToParse.trim();
    }
    
    /**
     * Parses the formula that is set prior this method. The method decides 
     * what to do according to the parsed string.
     * 
     * @throws SyntaxException
     */
    public void parse() throws SyntaxException {
      CTLFormula f = null;
      
      if (lookUp(CTLElementType.NEGATION)) {
        scan(CTLElementType.NEGATION);
        String s = scan(CTLElementType.SUBFORMULA);
        // NOT applies only to the parenthesised group that follows it, which is parsed as its own
        // formula.
        f = new CTLFormula(s);
        f.getNegated();
      }
      // match with parentheses (subformula) 
      else if (lookUp(CTLElementType.SUBFORMULA)) {
        String s = scan(CTLElementType.SUBFORMULA);
        f = new CTLFormula(s);
      }
      // e.g. AG(...)
      else {  
        parsePathFormula(); // take the top level path quantifier out
        // The path, temporal, atom or truth fields were written straight into the enclosing
        // formula, so that formula is copied to serve as f.
        f = new CTLFormula(CTLFormula.this);
      }
      
      // now eveluate could be composite and consecutive: f, for instance: 
      // f = AG(f2) AND AF(f3), then recursively with f2 and f3 -> f.Parse()
      if (this.stringToParse.length() > 0) { 
        CTLFormula g = new CTLFormula();
        
        // f opens the first AND group; each OR below opens a new group. So a AND b OR c gives
        // [[a,b],[c]].
        g.conjunctions.add(new Vector<CTLFormula>());      // start with the first conjunction
        g.conjunctions.lastElement().add(f);               // add f to it            
        
        // now parse the rest	    
        while(this.stringToParse.length() > 0) {
          String token = "";
          Operator connective = null;
          
          // Conjunction or disjunction?
          String c = scanFrom(stringToParse, CTLElementType.CONNECTIVE);
          this.stringToParse = 
            removeFromBeginning(this.stringToParse, c);
          connective = Operator.valueOf(c);
          
          CTLFormula h;
          // An operand without parentheses runs up to the next top-level AND or OR.
          if (!lookUp(this.stringToParse, CTLElementType.SUBFORMULA)) {
            token = getSubformulaString(this.stringToParse);
            this.stringToParse = 
              removeFromBeginning(this.stringToParse, token);
            h = new CTLFormula(token);
          }
          else {
            token = scanFrom(stringToParse, CTLElementType.SUBFORMULA);
            this.stringToParse = 
              removeFromBeginning(this.stringToParse, "(" + token + ")");
            h = new CTLFormula(token);
          }
          
          if (connective == Operator.OR) {
            g.conjunctions.add(new Vector<CTLFormula>());  
          }
          
          if (h == null) {
            throw new SyntaxException();
          }
          g.conjunctions.lastElement().add(h);           // now add h either to new or old 
        }
        changeInto(g);
      }
      else {
        changeInto(f);
      }
      
      System.out.println("stringToParse is '" + stringToParse + "'");
    }
    
    private void parsePathFormula() throws SyntaxException {
      if (lookUp(CTLElementType.PATH_QUANTIFIER)) {
        pathQuantifier = scan(CTLElementType.PATH_QUANTIFIER);
        parseTemporalFormula();
      }
      else if (lookUp(CTLElementType.TRUTH_CONSTANT)) {
        parseTruthValue();
      }
      else {
        parseAtom();
      }
    }
    
    private void parseTemporalFormula() throws SyntaxException {
      if (lookUp(CTLElementType.BINARY_TEMPORAL_CLAUSE)) {
        // The binary form is [(p) U (q)]; each operand must be in parentheses, and parseFormula
        // returns null on bad text, which addSubformula rejects.
        removeFromBeginning("[");                       // remove the first [
        String s = scan(CTLElementType.SUBFORMULA);      // remove front parenthesis
        addSubformula(parseFormula(s));
        temporalOperator = scan(CTLElementType.BINARY_TEMPORAL_OPERATOR);
        String t = scan(CTLElementType.SUBFORMULA);
        addSubformula(parseFormula(t));
        removeFromBeginning("]");
      }
      else { 
        temporalOperator = scan(CTLElementType.UNARY_TEMPORAL_OPERATOR);
        if (lookUp(CTLElementType.SUBFORMULA)) {
          String s = scan(CTLElementType.SUBFORMULA);
          CTLFormula g = parseFormula(s);
          addSubformula(g);
        }
        else { 
          throw new SyntaxException();
        }
      }
    }
    
    private boolean lookUp(CTLElementType element) {
      return lookUp(stringToParse, element);
    }
    
    private boolean lookUp(String s, CTLElementType element) {
      boolean found = false;
      if (s.length() > 0) {
        int upper;

        char first = s.charAt(0);
        char last = s.charAt(s.length()-1);
   
        switch (element) {
        
        // Negation must be of the form NOT(...)
        case NEGATION:
          // Requires more than three characters, so NOT with nothing after it is not taken as
          // negation.
          found = (s.length() > 3 && s.substring(0,3).equals(Operator.NOT.toString()));
          break;
        
          // if current sturcture is <P\O>x...
        case PATH_QUANTIFIER:
          found = (first == 'E' || first == 'A');
          
          break;  
          
          // if ...<PO>x...
        case UNARY_TEMPORAL_OPERATOR: 
          found = (first == 'X' || first == 'F' || first == 'G');
            
          break;
          
          // [(...) U (...)] or [(...) R (...)]
        case BINARY_TEMPORAL_CLAUSE:
          // Only the part up to the matching ] is checked for U or R, so a later bracket group is
          // not mixed in.
          upper = findClosingIndex(s, '[');
          if (upper != -1) {
            String dummy = s.substring(0, upper);
            found = first == '['  && upper != -1 && 
             (dummy.contains("U") || dummy.contains("R"));
          }
          break;
          
          //(..) 
        case SUBFORMULA: // Parentheses are always (...)
          found = first == '(';
          
          break;
        
        case CONNECTIVE: 
          // The length tests need text after the keyword, so a bare trailing OR or AND does not
          // count as a connective.
          boolean or = s.length() > 2 && 
            s.substring(0,2).equals(Operator.OR.toString());
          boolean and = s.length() > 3 && 
            s.substring(0,3).equals(Operator.AND.toString());
          
          found = or || and;
         
          break;
          
          // variable=number
        case ATOM:
          String condition = getSubformulaString(s);
          found = isAtom(condition);
              
          break;
        case TRUTH_CONSTANT:
          boolean found_true = s.length() >= 4 
          && s.substring(0,4).equals(Boolean.toString(true));
          boolean found_false = s.length() >= 5 
            && s.substring(0,5).equals(Boolean.toString(false));
          found = found_true || found_false;
          break;
        }
      }  
      return found;      
    }
    
    /**
     * Scans the substring from the beginning and the string is returned.
     * The substring that is scanned is cut off from string to parse.
     *  
     * @return scanned string
     * @throws SystaxException if string beginning does not match the type
     */
    private String scan(CTLElementType type) throws SyntaxException {      // are returned without any parentheses
      String s = "";                            // s is the original substring (with parentheses if needed)
      String b = "";
      
      switch (type) {  
        // The bracket-free content is returned, but the brackets are also removed from the input.
        case SUBFORMULA:                      // parentheses are deleted but the original substring is saved for removing
          b = scanFrom(stringToParse, type);
          s = "(" + b + ")";
          break;
        default:
          b = scanFrom(stringToParse, type);
          s = b;
      }
      this.removeFromBeginning(s);
      
      return b;
    }

    private String scanFrom(String s, CTLElementType type) throws SyntaxException {
      String em = "";
      boolean error = false;
      
      switch (type) {
        case NEGATION:
          error = !(s.length() > 3 
              && s.substring(0,3).equals(Operator.NOT.toString()));
          if (!error) {
            em = s.substring(0,3);
          }
          break;
        case CONNECTIVE:
          boolean or = s.length() > 2 && 
            s.substring(0,2).equals(Operator.OR.toString());
          boolean and = s.length() > 3 && 
            s.substring(0,3).equals(Operator.AND.toString());
          
          if (or) {
            em = s.substring(0,2); 
          }
          else if (and) {
            em = s.substring(0,3); 
          }
          else {
            error = true;
          }
          break;
        case PATH_QUANTIFIER:
          // These cases read stringToParse, not s, so they work only when called for the current
          // parse string.
          em = stringToParse.substring(0,1);
          error = !em.equals("E")
          && !em.equals("A");
          break;
        case UNARY_TEMPORAL_OPERATOR:
          em = stringToParse.substring(0,1);
          error = !em.equals("X")
            && !em.equals("G")
            && !em.equals("F");
          break;
        case BINARY_TEMPORAL_OPERATOR:
          em = stringToParse.substring(0,1);
          error = !em.equals("U") && !em.equals("R");
          break;
        case SUBFORMULA:
          // The opening parenthesis must be the very first character; otherwise this is a syntax
          // error.
          int upper = s.indexOf('(');
          int paramClosing;
          paramClosing = findClosingIndex(s, '(');
          
          // if no opening parenthesis found : error
          // if no closing parenthesis in spite opening: error
          error = upper != 0 || paramClosing == -1;
          
          if (!error) {
            em = s.substring(upper+1, paramClosing);
          }
          break;
        case ATOM:
          error = !lookUp(s, type);
          if (!error) {
            em = getSubformulaString(s);
          }
          break;
        case TRUTH_CONSTANT:
          error = !lookUp(s, type);
          String f = Boolean.toString(false);
          String t = Boolean.toString(true);
          if (!error) {
             if (s.length() >= f.length() 
                 && s.substring(0,5).equals(f)) {
               em = f;
             }
             else {
               em = t;
             }
          }
          break;
      }
      if (error) {
        System.out.println("Error in '" + em + "'. Should be " + type);
        throw new SyntaxException();
      }
      return em;
    }
            
    private void parseAtom() throws SyntaxException {
      String s = scan(CTLElementType.ATOM);
      atom = new Atom(s);
    }

    private void parseTruthValue() throws SyntaxException {
      String s = scan(CTLElementType.TRUTH_CONSTANT);
      truthValue = new Boolean(s);
    }

    private boolean isOperator(String s) {
      boolean b = false;
      for (Operator o : Operator.values()) {
        if (o.toString().equals(s)) {
          b = true;
          break;
        }
      }
     return b;
    }
    
    private boolean isAtom(String s) {
       
      // An atom must match m(pN)=K fully, such as m(p56)=1; the digit groups may also be empty.
      boolean b = !isOperator(s);
      
      // atoms are of the form m(pN)=K
      return Pattern.compile("m\\(p\\d*\\)=\\d*").matcher(s).matches();
    }
    
    private void removeFromBeginning(String s) throws SyntaxException {
      stringToParse = removeFromBeginning(stringToParse, s);
    }
    
    private String removeFromBeginning(String target, String dummy) throws SyntaxException {
      String r = "";
      // Throws StringIndexOutOfBoundsException rather than SyntaxException if target is shorter
      // than the expected prefix.
      if (target.substring(0, dummy.length()).equals(dummy)) {
        r = target.substring(dummy.length()).trim();    
      }
      else {
        throw new SyntaxException();
      }
      return r;
    }  
          
    public int findClosingIndex(char openPar) {
      return findClosingIndex(this.stringToParse, openPar);
    }
    
    public int findClosingIndex(String s, char openPar) {
      int result = -1;
      char closePar = ')';
      int parentheses = 0;
      
      switch (openPar) {
        case '[':
          closePar = ']';
          break;
        case '(':
          closePar = ')';
          break;
        default:
          System.out.println("Error: " + openPar + " is not a parentheses");
      }  
      
      // Returns the index where nesting first goes back to zero. If s does not start with openPar,
      // that is index 0 unless the first character is the closing bracket.
      for (int i = 0; i < s.length(); ++i) {
        char c = s.charAt(i);
        
        if (c == openPar) {
          parentheses += 1;
        }
        else if (c == closePar) {
          parentheses -= 1;
        }
        if (parentheses == 0) {
          result = i;
          break;
        }
      }
     
      return result;
    } 
    
    private String getSubformulaString(String s) {
      int ato = 0;
      boolean foundOp = false;
      // Brackets are skipped whole, so AND or OR inside them does not end the operand. Keywords
      // within the last three characters are not found.
      while (s.length() > ato + 3) {
        char c = s.charAt(ato);
        if (s.substring(ato,ato+3).equals(Operator.AND.toString()) ||
            s.substring(ato,ato+2).equals(Operator.OR.toString())) {
          foundOp = true;
          break;
        }
        else if (c == '(' || c == '[') {
          int to = findClosingIndex(s.substring(ato), c);
          if (to == -1) {
            ato = s.length();
            break;
          }
          // Moves past the closing bracket; the ++ato below also skips the next character.
          ato += to + 1;
        }
        ++ato;
      }
      if (!foundOp) {
        ato = s.length();
      }
      return s.substring(0,ato).trim();
    }
  }
  
/**
 * All different elements for parsing are enumerated here
 *
 */
  enum CTLElementType {
    PATH_QUANTIFIER,
    UNARY_TEMPORAL_OPERATOR,
    BINARY_TEMPORAL_OPERATOR,
    BINARY_TEMPORAL_CLAUSE,     // multiple elements in a clause
    SUBFORMULA,
    CONNECTIVE,
    NEGATION,
    ATOM,
    TRUTH_CONSTANT
  }
  
/**
 * All logical operators are enumerated here
 * 
 */
  enum Operator {
    AND ("AND"),
    OR ("OR"),
    NOT ("NOT"); 
    private final String s;
    Operator(String s2) {
      s = s2;
    }

    @Override
    public String toString() {
      return s;    
    }
  };
}
