/*
 * Parses a SPARQL ASK query string into a planning Goal. Jena parses the string, then the inner
 * visitor walks it and turns triple patterns and filter comparisons into operator atoms. Triples
 * inside FILTER NOT EXISTS and != comparisons become negative atoms, while other triples and =
 * comparisons become positive atoms. One visitor instance is kept, and its atom lists are cleared
 * after each parse. Non-ASK result forms, sub-queries, blank nodes and unsupported filter
 * expressions raise exceptions.
 */
package fi.dalviria.pe.fast.planning.planner.impl;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QueryVisitor;
import com.hp.hpl.jena.sparql.core.PathBlock;
import com.hp.hpl.jena.sparql.core.Prologue;
import com.hp.hpl.jena.sparql.core.TriplePath;
import com.hp.hpl.jena.sparql.expr.E_Equals;
import com.hp.hpl.jena.sparql.expr.E_LogicalAnd;
import com.hp.hpl.jena.sparql.expr.E_NotEquals;
import com.hp.hpl.jena.sparql.expr.E_NotExists;
import com.hp.hpl.jena.sparql.expr.Expr;
import com.hp.hpl.jena.sparql.expr.ExprFunction;
import com.hp.hpl.jena.sparql.expr.ExprVar;
import com.hp.hpl.jena.sparql.expr.nodevalue.NodeValueNode;
import com.hp.hpl.jena.sparql.syntax.Element;
import com.hp.hpl.jena.sparql.syntax.ElementAssign;
import com.hp.hpl.jena.sparql.syntax.ElementBind;
import com.hp.hpl.jena.sparql.syntax.ElementData;
import com.hp.hpl.jena.sparql.syntax.ElementDataset;
import com.hp.hpl.jena.sparql.syntax.ElementExists;
import com.hp.hpl.jena.sparql.syntax.ElementFilter;
import com.hp.hpl.jena.sparql.syntax.ElementGroup;
import com.hp.hpl.jena.sparql.syntax.ElementMinus;
import com.hp.hpl.jena.sparql.syntax.ElementNamedGraph;
import com.hp.hpl.jena.sparql.syntax.ElementNotExists;
import com.hp.hpl.jena.sparql.syntax.ElementOptional;
import com.hp.hpl.jena.sparql.syntax.ElementPathBlock;
import com.hp.hpl.jena.sparql.syntax.ElementService;
import com.hp.hpl.jena.sparql.syntax.ElementSubQuery;
import com.hp.hpl.jena.sparql.syntax.ElementTriplesBlock;
import com.hp.hpl.jena.sparql.syntax.ElementUnion;
import com.hp.hpl.jena.sparql.syntax.ElementVisitor;
import com.hp.hpl.jena.vocabulary.RDF;

import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.impl.RuleExtractionException;
import fi.dalviria.pe.fast.planning.planner.Goal;
import fi.dalviria.pe.fast.planning.planner.OperatorAtom;
import fi.dalviria.pe.fast.planning.planner.Term;
import fi.dalviria.pe.fast.planning.planner.Value;
import fi.dalviria.pe.fast.planning.planner.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class GoalParserSPARQL implements GoalParser {

  /**
   * Walks a parsed query and collects atoms: triple patterns become unary class atoms or binary
   * property atoms, and filter comparisons become equality atoms. Terms are interned by name in
   * terms, so each variable or URI maps to one Term instance for the life of this visitor.
   */
  public class SparqlVisitor implements QueryVisitor, ElementVisitor {

    private List<OperatorAtom> positiveAtoms = new ArrayList<OperatorAtom>();
    private List<OperatorAtom> negativeAtoms = new ArrayList<OperatorAtom>();
    /**
     * True only while the body of a FILTER NOT EXISTS is being visited; it decides whether triple
     * atoms go to the negative or the positive list.
     */
    private boolean inNotExists = false;
    /**
     * One map holds constants keyed by URI and variables keyed by name; getVariable rejects a name
     * that is already mapped to a grounded term.
     */
    private Map<String, Term> terms = new HashMap<String, Term>();
    /**
     * Holds the operands of the comparison being built; the recursive calls on its arguments fill
     * it, and it is emptied after each comparison.
     */
    private List<Term> filterArguments = new ArrayList<Term>();

    @Override
    public void startVisit(Query query) {
    }

    @Override
    public void visitAskResultForm(Query query) {
    }

    /**
     * Only ASK queries are accepted; CONSTRUCT, DESCRIBE and SELECT forms are rejected here and in
     * visitResultForm.
     */
    @Override
    public void visitConstructResultForm(Query query) {
      throw new IllegalArgumentException();
    }

    @Override
    public void visitDatasetDecl(Query query) {
    }

    @Override
    public void visitDescribeResultForm(Query query) {
      throw new IllegalArgumentException();
    }

    @Override
    public void visitGroupBy(Query query) {
    }

    @Override
    public void visitHaving(Query query) {
    }

    @Override
    public void visitLimit(Query query) {
    }

    @Override
    public void visitOffset(Query query) {
    }

    @Override
    public void visitOrderBy(Query query) {
    }

    @Override
    public void visitPrologue(Prologue prologue) {
    }

    @Override
    public void visitQueryPattern(Query query) {
      Element pattern = query.getQueryPattern();
      pattern.visit(this);
    }

    @Override
    public void visitResultForm(Query query) {
      if (query.getQueryType() != Query.QueryTypeAsk) {
        throw new IllegalArgumentException();
      }
    }

    @Override
    public void visitSelectResultForm(Query query) {
      throw new IllegalArgumentException();
    }

    @Override
    public void visitValues(Query query) {
    }

    @Override
    public void finishVisit(Query query) {
    }

    /**
     * Assignments, binds, unions, optionals and the other elements with empty bodies are skipped
     * and contribute no atoms.
     */
    @Override
    public void visit(ElementAssign el) {
    }

    @Override
    public void visit(ElementBind el) {
    }

    @Override
    public void visit(ElementUnion el) {
    }

    @Override
    public void visit(ElementOptional el) {
    }

    /**
     * Visits each child in query order, so atoms are appended in the order their patterns appear.
     */
    @Override
    public void visit(ElementGroup el) {
      List<Element> elements = el.getElements();
      for (Element element : elements) {
        element.visit(this);
      }
      if (elements.size() != 2) {
        return;
      }
    }

    @Override
    public void visit(ElementDataset el) {
    }

    @Override
    public void visit(ElementNamedGraph el) {
    }

    @Override
    public void visit(ElementExists el) {
    }

    /**
     * This visitor handles NOT EXISTS inside visit(ElementFilter), through the filter's
     * expression.
     */
    @Override
    public void visit(ElementNotExists el) {
    }

    @Override
    public void visit(ElementMinus el) {
    }

    @Override
    public void visit(ElementService el) {
    }

    @Override
    public void visit(ElementSubQuery el) {
      throw new RuleExtractionException("Sub queries not supported!");
    }

    @Override
    public void visit(ElementData el) {
    }

    @Override
    public void visit(ElementTriplesBlock el) {
    }

    /**
     * Jena's SPARQL parser places basic graph patterns in path blocks, so triple patterns arrive
     * here; property-path entries are skipped. An rdf:type triple becomes a unary atom named by
     * the class term's string form: for example, ?x rdf:type <C> gives C(?x). Any other triple,
     * such as ?x <p> ?y, gives the binary atom p(?x, ?y).
     */
    @Override
    public void visit(ElementPathBlock el) {
      PathBlock pattern = el.getPattern();
      Iterator<TriplePath> iterator = pattern.iterator();
      while (iterator.hasNext()) {
        TriplePath triplePath = iterator.next();
        if (!triplePath.isTriple()) {
          continue;
        }
        OperatorAtom atom = null;
        Term subject = getTerm(triplePath.getSubject());
        String predicate = triplePath.getPredicate().getURI();
        Term object = getTerm(triplePath.getObject());
        if (RDF.type.getURI().equals(predicate)) {
          predicate = object.toString();
          atom = new OperatorAtom(predicate, new Term[] {
            subject
          });
        } else {
          atom = new OperatorAtom(predicate, new Term[] {
            subject, object
          });
        }
        // Inside NOT EXISTS the atom is a negative goal condition; otherwise it is positive.
        if (inNotExists) {
          negativeAtoms.add(atom);
        } else {
          positiveAtoms.add(atom);
        }
      }

    }

    /**
     * Converts a node to a term: variables by name, and everything else by its URI; blank nodes
     * are rejected.
     */
    private Term getTerm(Node node) {
      if (node.isBlank()) {
        throw new RuleExtractionException("Cannot handle blank nodes!");
      }
      if (node.isVariable()) {
        String variableName = node.getName();
        return getVariable(variableName);
      } else {
        String objectUri = node.getURI();
        return getObject(objectUri);
      }
    }

    /**
     * Returns the cached Value for this URI, creating and caching it on first use, so repeated
     * URIs share one instance.
     */
    private Term getObject(String objectUri) {
      Term term = terms.get(objectUri);
      if (term == null) {
        term = new Value(objectUri);
        terms.put(objectUri, term);
      }
      return term;

    }

    /**
     * Caches variables the same way; a name already mapped to a grounded term throws
     * IllegalStateException instead of being reused as a variable.
     */
    private Term getVariable(String variableName) {
      Term term = terms.get(variableName);
      if (term == null) {
        term = new Variable(variableName);
        terms.put(variableName, term);
      } else {
        if (term.isGrounded()) {
          throw new IllegalStateException();
        }
      }
      return term;
    }

    /**
     * FILTER NOT EXISTS sets inNotExists while its inner pattern is visited, so its triples become
     * negative atoms. The finally block resets the flag even if visiting throws, which leaves
     * later patterns positive. Other filters go to buildFilterExpression.
     */
    @Override
    public void visit(ElementFilter el) {
      Expr expr = el.getExpr();
      ExprFunction function = expr.getFunction();
      if (function instanceof E_NotExists) {
        E_NotExists notExists = (E_NotExists) function;
        try {
          this.inNotExists = true;
          notExists.getElement().visit(this);
        } finally {
          this.inNotExists = false;
        }
      } else {
        buildFilterExpression(expr);
      }

    }

    /**
     * Recursively translates a filter expression, handling each operand of && on its own. For =
     * and !=, visiting the two operands pushes terms onto filterArguments, and an atom named = is
     * built from the first two; = adds it to the positive list and != to the negative list. For
     * example, FILTER(?a = <u> && ?b != ?c) yields positive =(?a, u) and negative =(?b, ?c). Any
     * other expression kind throws UnsupportedOperationException.
     */
    private void buildFilterExpression(Expr expr) {
      ExprFunction function = expr.getFunction();
      if (function instanceof E_LogicalAnd) {
        E_LogicalAnd and = (E_LogicalAnd) function;
        List<Expr> args = and.getArgs();
        for (int i = 0; i < args.size(); i++) {
          buildFilterExpression(args.get(i));
        }
      } else if (function instanceof E_Equals) {
        E_Equals equals = (E_Equals) function;
        try {
          List<Expr> args = equals.getArgs();
          for (int i = 0; i < args.size(); i++) {
            buildFilterExpression(args.get(i));
          }
          OperatorAtom atom = new OperatorAtom("=", new Term[] {
            filterArguments.get(0), filterArguments.get(1)
          });
          positiveAtoms.add(atom);
        } finally {
          // Cleared even on failure, so the operands of one comparison never leak into the next.
          filterArguments.clear();
        }
      } else if (function instanceof E_NotEquals) {
        E_NotEquals equals = (E_NotEquals) function;
        try {
          List<Expr> args = equals.getArgs();
          for (int i = 0; i < args.size(); i++) {
            buildFilterExpression(args.get(i));
          }
          OperatorAtom atom = new OperatorAtom("=", new Term[] {
            filterArguments.get(0), filterArguments.get(1)
          });
          negativeAtoms.add(atom);
        } finally {
          filterArguments.clear();
        }
      } else if (expr instanceof NodeValueNode) {
        NodeValueNode node = (NodeValueNode) expr;
        Term term = getTerm(node.getNode());
        filterArguments.add(term);
      } else if (expr instanceof ExprVar) {
        filterArguments.add(getVariable(expr.getVarName()));
      } else {
        throw new UnsupportedOperationException(expr.getClass().getSimpleName() + " not supported!");
      }

    }

    public List<OperatorAtom> getPositiveAtoms() {
      return positiveAtoms;
    }

    public List<OperatorAtom> getNegativeAtoms() {
      return negativeAtoms;
    }

    public void reset() {
      positiveAtoms.clear();
      negativeAtoms.clear();
    }

  }

  private static final Logger LOGGER = Logger.getLogger(GoalParserSPARQL.class.getPackage().getName());

  /**
   * One visitor is reused by every parseGoal call; parseGoal resets its atom lists after each use.
   */
  private SparqlVisitor sparqlVisitor = new SparqlVisitor();

  /**
   * Parses the string with Jena, where a syntax error surfaces as Jena's query exception. It then
   * walks the query with the shared visitor and wraps the collected atoms in a goal named Goal.
   * The finally block resets the visitor whether the parse succeeds or throws.
   */
  @Override
  public Goal parseGoal(String goalString) {
    try {
      long start = System.currentTimeMillis();
      Query query = QueryFactory.create(goalString);
      long end = System.currentTimeMillis();
      LOGGER.info("Goal Query created in " + (end - start) + " milliseconds.");
      query.visit(sparqlVisitor);
      return new GoalImpl("Goal", sparqlVisitor.getPositiveAtoms(), sparqlVisitor.getNegativeAtoms());
    } finally {
      sparqlVisitor.reset();
    }

  }

}
