/*
 * Walks a parsed SPARQL ASK query with Jena's query and element visitor callbacks, and appends
 * matching SWRL-style atoms to a target list set through `setTargetAtomList`. Simple triple
 * patterns become class atoms for `rdf:type` and property atoms otherwise; inside `FILTER NOT
 * EXISTS` they become `noValue` builtin atoms instead. `=` and `!=` filters become same-individual
 * and different-individuals atoms. Subclasses supply the variable and value lookups, which lets
 * atoms share terms with other sources. Most element kinds are ignored, subqueries throw, and the
 * state set between visits (target list, not-exists flag, filter arguments) must be cleared with
 * `reset`.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.impl;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.Query;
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

import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Atom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.BuiltinAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.ClassAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.DifferentIndividualsAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.IndividualPropertyAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.SameIndividualAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary.SwrlExtraBuiltins;
import fi.dalviria.pe.fast.planning.planner.Term;
import fi.dalviria.pe.fast.planning.planner.Value;
import fi.dalviria.pe.fast.planning.planner.Variable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractSparqlVisitor implements QueryVisitor, ElementVisitor{

    @Override
    public void startVisit(Query query) {
    }

    @Override
    public void visitPrologue(Prologue prologue) {
    }

    @Override
    public void visitResultForm(Query query) {
        // Accepts only ASK queries; any other query type gets an `IllegalArgumentException`.
        if (query.getQueryType() != Query.QueryTypeAsk) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void visitAskResultForm(Query query) {
    }

    @Override
    public void visitSelectResultForm(Query query) {
        throw new IllegalArgumentException();
    }

    @Override
    public void visitConstructResultForm(Query query) {
        throw new IllegalArgumentException();
    }

    @Override
    public void visitDescribeResultForm(Query query) {
        throw new IllegalArgumentException();
    }

    @Override
    public void visitDatasetDecl(Query query) {
    }

    @Override
    public void visitQueryPattern(Query query) {
        Element pattern = query.getQueryPattern();
        // Entry point into the `WHERE` pattern; the element callbacks below do the translation.
        pattern.visit(this);
    }

    @Override
    public void visitGroupBy(Query query) {
    }

    @Override
    public void visitHaving(Query query) {
    }

    @Override
    public void visitOrderBy(Query query) {
    }

    @Override
    public void visitLimit(Query query) {
    }

    @Override
    public void visitOffset(Query query) {
    }

    @Override
    public void visitValues(Query query) {
    }

    @Override
    public void finishVisit(Query query) {
    }

    /**
     * True only while the inner pattern of a `FILTER NOT EXISTS` is being visited.
     */
    private boolean inNotExists;
    /**
     * Leaf terms collected while one `=` or `!=` comparison is being walked; cleared after each
     * comparison.
     */
    private List<Term> filterArguments = new ArrayList<>();

    @Override
    public void visit(ElementAssign el) {
    }

    @Override
    public void visit(ElementBind el) {
    }

    @Override
    public void visit(ElementData el) {
    }

    @Override
    public void visit(ElementUnion el) {
    }

    @Override
    public void visit(ElementOptional el) {
    }

    @Override
    public void visit(ElementGroup el) {
        // Visits each child in order, so atoms are appended in the order the patterns appear in
        // the query.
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
        // A subquery aborts the whole translation, unlike most other elements, which are skipped.
        throw new RuleExtractionException("Sub queries not supported!");
    }

    @Override
    public void visit(ElementTriplesBlock el) {
    }

    @Override
    public void visit(ElementPathBlock el) {
        PathBlock pattern = el.getPattern();
        Iterator iterator = pattern.iterator();
        while (iterator.hasNext()) {
            TriplePath triplePath = (TriplePath) iterator.next();
            // Path expressions other than a plain triple are skipped without producing an atom.
            if (!triplePath.isTriple()) {
                continue;
            }
            Term subject = getTerm(triplePath.getSubject());
            String predicate = triplePath.getPredicate().getURI();
            Term object = getTerm(triplePath.getObject());
            Atom atom = null;
            // Example: `?x rdf:type ex:C` gives `ClassAtom(ex:C, x)`, and `?x ex:p ?y` gives
            // `IndividualPropertyAtom(ex:p, x, y)`. Inside `NOT EXISTS`, both give
            // `noValue(subject, predicate, object)`, with the predicate as a URI string, matching
            // the argument layout the rule extractor builds.
            if (inNotExists) {
                atom = new BuiltinAtom(SwrlExtraBuiltins.noValue.getURI(),
                        subject, predicate, object);
            } else if (predicate.equals(RDF.type.getURI())) {
                atom = new ClassAtom(object.getIdentifier(), subject);
            } else {
                atom = new IndividualPropertyAtom(predicate, subject, object);
            }
            getTargetAtomList().add(atom);
        }
    }

    @Override
    public void visit(ElementFilter el) {
        Expr expr = el.getExpr();
        ExprFunction function = expr.getFunction();
        // The flag is cleared in `finally`, so an exception thrown from inside the `NOT EXISTS`
        // pattern does not leave later triples marked as negated.
        if (function instanceof E_NotExists) {
            E_NotExists notExists = (E_NotExists) function;
            try {
                inNotExists = true;
                notExists.getElement().visit(this);
            } finally {
                inNotExists = false;
            }
        } else {
            buildFilterExpression(expr);
        }

    }

    /**
     * Recurses through `&&`, and collects a term for each constant or variable leaf. Each `=` or
     * `!=` then reads the first two collected terms. Example: `FILTER(?a = ?b && ?b != ex:c)`
     * appends `SameIndividual(a, b)` and then `DifferentIndividuals(b, ex:c)`.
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
                // The arguments are cleared in `finally`, so one comparison's terms never carry
                // over into the next, even after an error.
                SameIndividualAtom atom = new SameIndividualAtom(filterArguments.get(0), filterArguments.get(1));
                getTargetAtomList().add(atom);
            } finally {
                filterArguments.clear();
            }
        } else if (function instanceof E_NotEquals) {
            E_NotEquals equals = (E_NotEquals) function;
            try {
                List<Expr> args = equals.getArgs();
                for (int i = 0; i < args.size(); i++) {
                    buildFilterExpression(args.get(i));
                }

                DifferentIndividualsAtom atom = new DifferentIndividualsAtom(filterArguments.get(0), filterArguments.get(1));
                getTargetAtomList().add(atom);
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
            // Any other filter form, such as `||`, `<` or a function call, raises
            // `UnsupportedOperationException`.
            throw new UnsupportedOperationException(expr.getClass().getSimpleName() + " not supported!");
        }
    }

    /**
     * Destination for the produced atoms; `setTargetAtomList` must set it before each visit, since
     * `reset` sets it to null.
     */
    private List<Atom> targetAtomList;

    /**
     * Return the list where the extracted atoms will be placed.
     * @return the list.
     */
    private List<Atom> getTargetAtomList() {
        return targetAtomList;
    }

    /**
     * Set the list where the extracted atoms will be placed.
     */
    public void setTargetAtomList(List<Atom> targetAtomList) {
        this.targetAtomList = targetAtomList;
    }

    /**
     * Reset the state of this visitor to default. A new list of extracted Atoms must be set between
     * queries visited.
     */
    public void reset() {
        // Clears all per-query state, including the target list, so the next query starts with
        // nothing carried over.
        inNotExists = false;
        filterArguments.clear();
        targetAtomList = null;
    }

    /**
     * Resolves a SPARQL variable name to a planner `Variable`, as supplied by the subclass.
     */
    protected abstract Variable getVariable(String varName);
    /**
     * Resolves a URI to a planner `Value`, as supplied by the subclass.
     */
    protected abstract Value getObject(String objectUri);

    private Term getTerm(Node node) {
        // Blank nodes are rejected; variables resolve by name, and any other node resolves by its
        // URI.
        if (node.isBlank()) {
            throw new RuleExtractionException("Cannot handle blank nodes!");
        }
        if (node.isVariable()) {
            String variableName = node.getName();
            return getVariable(variableName);
        }
        String objectUri = node.getURI();
        return getObject(objectUri);
    }

}
