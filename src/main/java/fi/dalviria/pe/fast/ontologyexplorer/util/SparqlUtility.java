/*
 * Converts between SPARQL ASK queries and DELETE..INSERT..WHERE updates, and classifies query
 * strings by keyword. ASK text is parsed with Jena and walked by an ExpressionVisitor into lists
 * of triples, negated triples and filters. The write methods then render those lists, together
 * with the recorded prefixes, into a shared StringBuilder. Update text goes the other way:
 * UpdateExpressionVisitor collects inserted and deleted triples and sends the WHERE pattern to the
 * condition visitor. All visitors, maps and the builder are instance state shared between calls,
 * so the public conversion methods are synchronized and clear everything in a finally block.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QueryVisitor;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.sparql.core.Prologue;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.core.TriplePath;
import com.hp.hpl.jena.sparql.expr.E_Equals;
import com.hp.hpl.jena.sparql.expr.E_LogicalAnd;
import com.hp.hpl.jena.sparql.expr.E_NotExists;
import com.hp.hpl.jena.sparql.expr.Expr;
import com.hp.hpl.jena.sparql.expr.ExprFunction;
import com.hp.hpl.jena.sparql.expr.nodevalue.NodeValueNode;
import com.hp.hpl.jena.sparql.modify.request.UpdateAdd;
import com.hp.hpl.jena.sparql.modify.request.UpdateClear;
import com.hp.hpl.jena.sparql.modify.request.UpdateCopy;
import com.hp.hpl.jena.sparql.modify.request.UpdateCreate;
import com.hp.hpl.jena.sparql.modify.request.UpdateDataDelete;
import com.hp.hpl.jena.sparql.modify.request.UpdateDataInsert;
import com.hp.hpl.jena.sparql.modify.request.UpdateDeleteWhere;
import com.hp.hpl.jena.sparql.modify.request.UpdateDrop;
import com.hp.hpl.jena.sparql.modify.request.UpdateLoad;
import com.hp.hpl.jena.sparql.modify.request.UpdateModify;
import com.hp.hpl.jena.sparql.modify.request.UpdateMove;
import com.hp.hpl.jena.sparql.modify.request.UpdateVisitor;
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
import com.hp.hpl.jena.update.Update;
import com.hp.hpl.jena.update.UpdateFactory;
import com.hp.hpl.jena.update.UpdateRequest;
import com.hp.hpl.jena.vocabulary.RDF;

import fi.dalviria.pe.fast.planning.planner.util.DefaultStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.jena.atlas.lib.Sink;

/**
 * Utility class for SPARQL queries that transforms ASK queries into
 * DELETE..INSERT..WHERE update queries and update queries into ASK queries.
 * 
 * 
 */
public class SparqlUtility {
    /**
     * Separator that separates SPARQL triples.
     */
    public static final String TRIPLE_SEPARATOR = " .";
    /**
     * Separator that separates SPARQL prefixes from prefix declarations.
     */
    public static final String PREFIX_SEPARATOR = ": ";

    /**
     * Logger named after the package, used only for the parse-time message.
     */
    private static final Logger LOGGER = Logger.getLogger(SparqlUtility.class.getPackage().getName());
    /**
     * Platform line separator placed after each written triple, filter and PREFIX line.
     */
    private static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * The patterns need whitespace or the start of the string before the keyword, and
     * "[\\s\\S]*\\{" accepts any text, across lines, up to a later
     * opening brace.
     */
    private static final Pattern ASK_PATTERN = Pattern.compile("(?:^|\\s)ASK\\s[\\s\\S]*\\{", Pattern.CASE_INSENSITIVE);
    private static final Pattern DESCRIBE_PATTERN = Pattern.compile("(?:^|\\s)DESCRIBE\\s[\\s\\S]*\\{", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONSTRUCT_PATTERN = Pattern.compile("(?:^|\\s)CONSTRUCT\\s[\\s\\S]*\\{", Pattern.CASE_INSENSITIVE);
    /**
     * Either keyword is enough, so "DELETE WHERE {", "INSERT DATA {" and DELETE..INSERT forms all
     * match.
     */
    private static final Pattern UPDATE_PATTERN = Pattern.compile("(?:^|\\s)(INSERT|DELETE)\\s[\\s\\S]*\\{", Pattern.CASE_INSENSITIVE);

    /**
     * Collects the triples of the ASK expression being converted; its positives become INSERT and
     * its negatives DELETE.
     */
    private ExpressionVisitor effectVisitor = new ExpressionVisitor();
    /**
     * Collects the condition query's triples, or the WHERE pattern of an update, which then feed
     * the WHERE or ASK body.
     */
    private ExpressionVisitor conditionVisitor = new ExpressionVisitor();
    /**
     * Output buffer shared by the write methods and by filter rendering; it must be empty before
     * any of them starts.
     */
    private StringBuilder builder = new StringBuilder();
    /**
     * Collects inserted and deleted triples while an update request is visited.
     */
    private UpdateExpressionVisitor updateVisitor = new UpdateExpressionVisitor();

    /**
     * Prefix to namespace URI. A TreeMap, so PREFIX lines are written sorted by prefix.
     */
    private Map<String, String> namespaces = new TreeMap<String, String>();
    /**
     * Reverse map, namespace URI to prefix, handed to OWLUtility so nodes can be written in short
     * form.
     */
    private Map<String, String> namespacePrefixes = new HashMap<String, String>();

    /**
     * Utility method for determining whether the SPARQL expression is an update
     * query or not.
     * 
     * @param queryString
     *            SPARQL expression string.
     * @return <code>true</code> if update query, <code>false</code> otherwise.
     */
    public static boolean isUpdateQuery(String queryString) {
        // find() searches the whole string, so PREFIX lines before the keyword do not stop a
        // match; "PREFIX ex: <u> INSERT { ?s ex:p ?o } WHERE {}" returns true.
        Matcher matcher = UPDATE_PATTERN.matcher(queryString);
        return matcher.find();
    }
    
    
    /**
     * Utility method for determining whether the SPARQL expression is an ASK
     * query or not.
     * 
     * @param queryString
     *            SPARQL expression string.
     * @return <code>true</code> if ASK query, <code>false</code> otherwise.
     */
    public static boolean isAskQuery(String queryString) {
        Matcher matcher = ASK_PATTERN.matcher(queryString);
        return matcher.find();
    }

    /**
     * Utility method for determining whether the SPARQL expression is an
     * CONSTRUCT query or not.
     * 
     * @param queryString
     *            SPARQL expression string.
     * @return <code>true</code> if CONSTRUCT query, <code>false</code> otherwise.
     */
    public static boolean isConstructQuery(String queryString) {
        Matcher matcher = CONSTRUCT_PATTERN.matcher(queryString);
        return matcher.find();
    }
    
    /**
     * Checks run in a fixed order, so text that matches both the ASK and update patterns is
     * reported as ASK.
     */
    public static SparqlExpressionType determineSparqlType(String expression){
    	if(SparqlUtility.isAskQuery(expression)){
    		return SparqlExpressionType.ASK;
    	}else if(SparqlUtility.isUpdateQuery(expression)){
    		return SparqlExpressionType.UPDATE;
    	}
    	// DESCRIBE is tested before CONSTRUCT, and both only after ASK and update.
    	Matcher matcher = DESCRIBE_PATTERN.matcher(expression);
        if(matcher.find()){
        	return SparqlExpressionType.DESCRIBE;
        }
    	matcher = CONSTRUCT_PATTERN.matcher(expression);
    	if (matcher.find()){
    		return SparqlExpressionType.CONSTRUCT;
    	}
    	// Fallback for text that matches no pattern, including text that is not valid SPARQL at
    	// all.
    	return SparqlExpressionType.SELECT;
    }

    /**
     * Method for making a conversion from ASK query to update query. See
     * {@link #convertFromAskToUpdate(String, String)} for more information.
     * 
     * @param askExpression
     *            SPARQL ASK expression.
     * @return Update query corresponding to the ASK expression.
     */
    public synchronized String convertFromAskToUpdate(String askExpression) {
        // Converts with an empty WHERE pattern.
        return convertFromAskToUpdate(askExpression, null);
    }

    /**
     * Method for making a conversion from ASK query to DELETE..INSERT..WHERE
     * query. The triples of the ASK expression are written to the INSERT
     * pattern and the triples inside its FILTER NOT EXISTS blocks to the
     * DELETE pattern.
     * 
     * </p> The optional 'conditionExpression' must be an ASK query as well.
     * Its triples, FILTER NOT EXISTS blocks and other filters are written to
     * the WHERE pattern in the order they are visited. Without a condition the
     * WHERE pattern is empty.
     * 
     * @param askExpression
     *            SPARQL ASK expression.
     * @param conditionExpression
     *            Condition query, can be <code>null</code>.
     * @return DELETE..INSERT..WHERE query corresponding to the ASK expression.
     */
    public synchronized String convertFromAskToUpdate(String askExpression, String conditionExpression) {
        try {
            // The condition is visited first, so its prefixes are already in the shared maps when
            // the ASK triples are converted.
            if (conditionExpression != null) {
                Query query = QueryFactory.create(conditionExpression, Syntax.syntaxARQ);
                query.visit(conditionVisitor);
            }
            // Times only the parse of the ASK expression, for the FINE log message.
            long start = System.currentTimeMillis();
            Query query = QueryFactory.create(askExpression, Syntax.syntaxARQ);
            long end = System.currentTimeMillis();
            LOGGER.fine("Query parsed in " + (end - start) + " milliseconds.");
            // Fills effectVisitor's lists; any SELECT, CONSTRUCT or DESCRIBE form makes the
            // visitor throw IllegalArgumentException.
            processQuery(query);
            return writeUpdateExpression();
        } finally {
            // Runs even when parsing or visiting throws, so the next call starts with empty lists
            // and maps.
            reset();
        }
    }

    /**
     * Clears every visitor and both prefix maps, so one instance can be reused across calls.
     */
    private void reset() {
        effectVisitor.reset();
        conditionVisitor.reset();
        updateVisitor.reset();
        namespacePrefixes.clear();
        namespaces.clear();
    }

    /**
     * Receives the update expression and converts it into an ASK-query to
     * utilise testing whether a particular pattern exists in the repository.
     * 
     * @param updateExpression
     *            SPARQL UPDATE expression e.g. "INSERT {?s ?p ?o .} WHERE { ?s
     *            ?p ?o . }".
     * @return SPARQL ASK query built from the inserted, deleted and WHERE
     *         patterns.
     */
    public synchronized String convertFromUpdateToAsk(String updateExpression) {
        try {
            // Jena parses the whole request and may contain several operations, whose triples
            // accumulate in the same lists.
            UpdateRequest request = UpdateFactory.create(updateExpression, Syntax.syntaxARQ);
            List<Update> operations = request.getOperations();
            PrefixMapping prefixMapping = request.getPrefixMapping();
            // Prefixes are recorded before visiting so getStatement can shorten URIs with them.
            recordNamespaces(prefixMapping);
            for (Update update : operations) {
                // Any operation other than DELETE/INSERT..WHERE throws
                // UnsupportedOperationException here.
                update.visit(updateVisitor);
            }
            return writeAskExpression();
        } finally {
            reset();
        }
    }

    private synchronized String writeAskExpression() {
        try {
            // Uses the same shared prefix map that recordNamespaces filled from the update
            // request.
            writeNameSpaces();
            writeAskPattern();
            return (builder.toString());
        } finally {
            // Clearing in finally keeps the shared builder empty for the next write or filter
            // rendering.
            builder.setLength(0);
        }
    }

    /**
     * The body has three parts: inserted triples, then WHERE triples the update does not delete,
     * then deleted triples that the WHERE does not require, written as FILTER NOT EXISTS. For
     * "DELETE { ?s ex:p ?o } INSERT { ?s ex:q ?o } WHERE { ?s ex:p ?o }", the first part writes ?s
     * ex:q ?o. The WHERE triple is skipped in the second part because it is deleted, and in the
     * third part because the WHERE requires it. The body therefore holds one triple.
     */
    private void writeAskPattern() {
        this.builder.append("ASK {");
        this.builder.append(NEW_LINE);

        for (DefaultStatement<String, String, String> statement : updateVisitor.getPositiveStatements()) {
            this.builder.append(statement);
            this.builder.append(" .");
            this.builder.append(NEW_LINE);
        }

        // contains uses DefaultStatement's equals, so matching depends on how statements compare,
        // not on identity.
        for (DefaultStatement<String, String, String> statement : conditionVisitor.getPositiveStrings()) {
            if (!updateVisitor.getNegativeStatements().contains(statement)) {
                this.builder.append(statement);
                this.builder.append(" .");
                this.builder.append(NEW_LINE);
            }
        }

        for (DefaultStatement<String, String, String> statement : updateVisitor.getNegativeStatements()) {
            if (!conditionVisitor.getPositiveStrings().contains(statement)) {
                writeNegativeAssertion(statement);
            }
        }

        this.builder.append("}");
    }

    /**
     * Method for converting ASK query to SELECT * query. The assumption is made
     * that ASK query is valid SPARQL expression.
     * 
     * @param askExpression
     *            Valid SPARQL expression.
     * @return SELECT * -query with the same contents.
     */
    public static String convertFromAskToSelect(String askExpression) {
        // Static and stateless, so no lock is needed; Jena throws if the text does not parse.
        Query query = QueryFactory.create(askExpression, Syntax.syntaxARQ);
        // Replace ASK with SELECT
        query.setQuerySelectType();
        // With result star the projection is all variables of the pattern, and the WHERE pattern
        // is kept unchanged.
        query.setQueryResultStar(true);
        return (query.toString());
    }

    /**
     * Written in fixed order: PREFIX lines, DELETE, INSERT, WHERE.
     */
    private synchronized String writeUpdateExpression() {
        try {
            writeNameSpaces();
            writeDeletePattern();
            writeInsertPattern();
            writeWherePattern();
            return (builder.toString());
        } finally {
            builder.setLength(0);
        }
    }

    /**
     * Without a condition this writes "WHERE {}" on one line.
     */
    private void writeWherePattern() {
        this.builder.append(NEW_LINE);
        this.builder.append("WHERE {");
        // Condition parts are written in the order positives, negated triples, then filters.
        if (!conditionVisitor.getPositiveStrings().isEmpty() || !conditionVisitor.getNegativeStrings().isEmpty()) {
            this.builder.append(NEW_LINE);
            for (DefaultStatement<String, String, String> conditionString : conditionVisitor.getPositiveStrings()) {
                this.builder.append(conditionString);
                this.builder.append(" .");
                this.builder.append(NEW_LINE);
            }

            for (DefaultStatement<String, String, String> negativeString : conditionVisitor.getNegativeStrings()) {
                writeNegativeAssertion(negativeString);
            }

            for (String filterString : conditionVisitor.getFilterStrings()) {
                this.builder.append(filterString);
                this.builder.append(NEW_LINE);
            }
        }
        this.builder.append("}");
    }

    /**
     * Wraps a single triple, so each negated triple gets its own FILTER NOT EXISTS block.
     */
    private void writeNegativeAssertion(DefaultStatement<String, String, String> negativeString) {
        this.builder.append("FILTER NOT EXISTS { ");
        this.builder.append(negativeString);
        this.builder.append(" }");
        this.builder.append(NEW_LINE);
    }

    /**
     * The ASK triples outside NOT EXISTS become the inserted triples.
     */
    private void writeInsertPattern() {
        this.builder.append(NEW_LINE);
        this.builder.append("INSERT {");
        this.builder.append(NEW_LINE);
        for (DefaultStatement<String, String, String> positiveString : effectVisitor.getPositiveStrings()) {
            this.builder.append(positiveString);
            this.builder.append(" .");
            this.builder.append(NEW_LINE);
        }
        this.builder.append("}");
    }

    /**
     * The ASK triples inside FILTER NOT EXISTS become the deleted triples. For "ASK { ?s ex:q ?o
     * FILTER NOT EXISTS { ?s ex:p ?o } }" this writes ?s ex:p ?o here and ?s ex:q ?o under INSERT.
     */
    private void writeDeletePattern() {
        this.builder.append(NEW_LINE);
        this.builder.append("DELETE {");
        this.builder.append(NEW_LINE);
        for (DefaultStatement<String, String, String> negativeString : effectVisitor.getNegativeStrings()) {
            this.builder.append(negativeString);
            this.builder.append(" .");
            this.builder.append(NEW_LINE);
        }
        this.builder.append("}");
    }

    /**
     * The map is the shared one, so it also holds prefixes recorded from the condition query or
     * update request.
     */
    private void writeNameSpaces() {
        for (Map.Entry<String, String> nsEntry : effectVisitor.getNamespaces().entrySet()) {
            this.builder.append("PREFIX ");
            this.builder.append(nsEntry.getKey());
            this.builder.append(": <");
            this.builder.append(nsEntry.getValue());
            this.builder.append(">");
            this.builder.append(NEW_LINE);
        }
    }

    /**
     * Walks the ASK query into effectVisitor.
     */
    private void processQuery(Query query) {
        query.visit(effectVisitor);
    }

    /**
     * Visitor for ASK expressions that collects the triples, the negated
     * triples and the filters of the expression.
     * 
     * 
     */
    private class ExpressionVisitor implements QueryVisitor, ElementVisitor {
        /**
         * Triples seen outside a NOT EXISTS filter, in visit order.
         */
        private List<DefaultStatement<String, String, String>> positiveStrings = new ArrayList<DefaultStatement<String, String, String>>();
        /**
         * Triples seen inside a NOT EXISTS filter.
         */
        private List<DefaultStatement<String, String, String>> negativeStrings = new ArrayList<DefaultStatement<String, String, String>>();

        /**
         * Fully rendered "FILTER (...)" strings for filters other than NOT EXISTS.
         */
        private List<String> filterStrings = new ArrayList<String>();

        /**
         * True only while the element of a NOT EXISTS filter is being walked; it routes triples to
         * negativeStrings.
         */
        private boolean inNotExists;

        protected List<DefaultStatement<String, String, String>> getPositiveStrings() {
            return positiveStrings;
        }

        protected List<String> getFilterStrings() {
            return filterStrings;
        }

        /**
         * Returns the outer instance's map, not a per-visitor one.
         */
        protected Map<String, String> getNamespaces() {
            return namespaces;
        }

        protected List<DefaultStatement<String, String, String>> getNegativeStrings() {
            return negativeStrings;
        }

        /**
         * Also clears the outer prefix maps, so resetting either visitor drops all recorded
         * prefixes.
         */
        public void reset() {
            namespaces.clear();
            namespacePrefixes.clear();
            positiveStrings.clear();
            negativeStrings.clear();
            filterStrings.clear();
        }

        /**
         * Ignored: Jena's ARQ parser produces path blocks for basic patterns, which are handled
         * below.
         */
        @Override
        public void visit(ElementTriplesBlock el) {
        }

        /**
         * Each triple of the block is converted through getStatement and added to one list, chosen
         * by inNotExists.
         */
        @Override
        public void visit(ElementPathBlock el) {
            Iterator<TriplePath> iterator = el.getPattern().iterator();

            while (iterator.hasNext()) {
                TriplePath path = iterator.next();
                // Any real property path, such as ex:p/ex:q, stops the conversion with an
                // exception.
                if (!path.isTriple()) {
                    throw new IllegalArgumentException("Property paths not supported!");
                }
                DefaultStatement<String, String, String> statement = getStatement(path.getSubject(), path.getPredicate(), path.getObject());

                if (inNotExists) {
                    negativeStrings.add(statement);
                } else {
                    positiveStrings.add(statement);
                }

            }
        }

        /**
         * NOT EXISTS filters contribute negated triples. Every other filter is rendered to text.
         */
        @Override
        public void visit(ElementFilter el) {
            Expr expr = el.getExpr();
            ExprFunction function = expr.getFunction();
            if (function instanceof E_NotExists) {
                E_NotExists notExists = (E_NotExists) function;
                // The flag is reset in finally, so an exception inside the block cannot leave
                // later triples marked negative.
                try {
                    inNotExists = true;
                    notExists.getElement().visit(this);
                } finally {
                    inNotExists = false;
                }
            } else {
                // Rendering borrows the shared builder. This works because visiting always happens
                // before any write method fills the builder.
                try {
                    builder.append("FILTER (");
                    buildFilterExpression(expr);
                    builder.append(")");
                    filterStrings.add(builder.toString());
                } finally {
                    builder.setLength(0);
                }
            }
        }

        /**
         * Renders recursively: arguments of && and = are joined by " && " or " = ". Constant nodes
         * go through OWLUtility with the prefix map, and anything else uses Jena's toString. For
         * FILTER(?x = ?y && ?z = ?w) the result is "FILTER (?x = ?y && ?z = ?w)".
         */
        private void buildFilterExpression(Expr expr) {
            ExprFunction function = expr.getFunction();
            if (function instanceof E_LogicalAnd) {
                E_LogicalAnd and = (E_LogicalAnd) function;
                List<Expr> args = and.getArgs();
                for (int i = 0; i < args.size(); i++) {
                    buildFilterExpression(args.get(i));
                    if (i < args.size() - 1) {
                        builder.append(" && ");
                    }
                }
            } else if (function instanceof E_Equals) {
                E_Equals equals = (E_Equals) function;
                List<Expr> args = equals.getArgs();
                for (int i = 0; i < args.size(); i++) {
                    buildFilterExpression(args.get(i));
                    if (i < args.size() - 1) {
                        builder.append(" = ");
                    }
                }
            } else if (expr instanceof NodeValueNode) {
                NodeValueNode node = (NodeValueNode) expr;
                builder.append(OWLUtility.convertToString(node.getNode(), namespacePrefixes));
            } else {
                builder.append(expr.toString());
            }
        }

        /**
         * This element and the others with empty bodies below, including OPTIONAL, UNION, BIND,
         * MINUS, named graphs and subqueries, are skipped, so their triples reach no list.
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
         * Groups are the only container that is walked into, in element order.
         */
        @Override
        public void visit(ElementGroup el) {
            for (Element element : el.getElements()) {
                element.visit(this);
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
        }

        @Override
        public void startVisit(Query query) {
        }

        @Override
        public void visitPrologue(Prologue prologue) {
            // Records the query's PREFIX declarations into the shared maps before the pattern is
            // walked.
            PrefixMapping prefixMapping = prologue.getPrefixMapping();
            recordNamespaces(prefixMapping);
        }

        @Override
        public void visitResultForm(Query query) {
        }

        @Override
        public void visitSelectResultForm(Query query) {
            // Only ASK queries are accepted; the other result forms abort with
            // IllegalArgumentException.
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
        public void visitAskResultForm(Query query) {
            // The ASK form is the one place the WHERE pattern is walked; visitQueryPattern does
            // nothing.
            query.getQueryPattern().visit(this);
        }

        @Override
        public void visitDatasetDecl(Query query) {
        }

        @Override
        public void visitQueryPattern(Query query) {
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
        public void finishVisit(Query query) {
        }

        @Override
        public void visit(ElementData el) {
        }

        @Override
        public void visitValues(Query query) {
        }
    }

    /**
     * Adds prefixes to the sorted map, then rebuilds the reverse map from all recorded entries. If
     * prefixes "a" and "b" share one URI, TreeMap order visits "b" last, so the URI maps to "b".
     */
    public void recordNamespaces(PrefixMapping prefixMapping) {
        Map<String, String> nsPrefixMap = prefixMapping.getNsPrefixMap();
        namespaces.putAll(nsPrefixMap);
        for (Map.Entry<String, String> entry : namespaces.entrySet()) {
            namespacePrefixes.put(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Builds a triple of strings. rdf:type as predicate is written "a", and every other node goes
     * through OWLUtility with the URI to prefix map.
     */
    public DefaultStatement<String, String, String> getStatement(Node subject, Node predicate, Node object) {
        String subjectString = OWLUtility.convertToString(subject, namespacePrefixes);
        String predicateString = null;
        // Only a URI predicate equal to rdf:type is shortened; variables and other predicates are
        // converted normally.
        if (predicate.isURI() && predicate.getURI().equals(RDF.type.getURI())) {
            predicateString = "a";
        } else {
            predicateString = OWLUtility.convertToString(predicate, namespacePrefixes);
        }
        String objectString = OWLUtility.convertToString(object, namespacePrefixes);
        DefaultStatement<String, String, String> statement = new DefaultStatement<String, String, String>(subjectString, predicateString,
                objectString);
        return (statement);
    }

    /**
     * Helper class for visiting SPARQL UPDATE queries.
     * 
     * 
     */
    public class UpdateExpressionVisitor implements UpdateVisitor {
        /**
         * Triples from INSERT templates of all visited operations.
         */
        private List<DefaultStatement<String, String, String>> positiveStatements = new ArrayList<DefaultStatement<String, String, String>>();
        /**
         * Triples from DELETE templates of all visited operations.
         */
        private List<DefaultStatement<String, String, String>> negativeStatements = new ArrayList<DefaultStatement<String, String, String>>();

        @Override
        public void visit(UpdateDrop update) {
            // This rejection and the ones below mean only DELETE/INSERT..WHERE operations are
            // accepted.
            throw new UnsupportedOperationException();
        }

        @Override
        public void visit(UpdateClear update) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void visit(UpdateCreate update) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void visit(UpdateLoad update) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void visit(UpdateAdd update) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void visit(UpdateCopy update) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void visit(UpdateMove update) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void visit(UpdateDataInsert update) {
            // XXX Should this method be supported?
            throw new UnsupportedOperationException();
        }

        @Override
        public void visit(UpdateDataDelete update) {
            // XXX Should this method be supported?
            throw new UnsupportedOperationException();
        }

        @Override
        public void visit(UpdateDeleteWhere update) {
            // XXX Should this method be supported?
            throw new UnsupportedOperationException();
        }

        @Override
        public void visit(UpdateModify update) {
            // Quads are read only for subject, predicate and object, so any graph name is dropped.
            List<Quad> insertQuads = update.getInsertQuads();
            List<Quad> deleteQuads = update.getDeleteQuads();

            // The WHERE pattern is walked by conditionVisitor, so its triples, NOT EXISTS triples
            // and filters land in that visitor's lists.
            update.getWherePattern().visit(conditionVisitor);

            for (Quad quad : insertQuads) {
                DefaultStatement<String, String, String> statement = getStatement(quad.getSubject(), quad.getPredicate(), quad.getObject());
                positiveStatements.add(statement);
            }

            for (Quad quad : deleteQuads) {
                DefaultStatement<String, String, String> statement = getStatement(quad.getSubject(), quad.getPredicate(), quad.getObject());
                negativeStatements.add(statement);
            }
        }

        @Override
        public Sink<Quad> createInsertDataSink() {
            return null;
        }

        @Override
        public Sink<Quad> createDeleteDataSink() {
            return null;
        }

        /**
         * Clears only the two statement lists; prefixes are cleared by the outer reset.
         */
        public void reset() {
            positiveStatements.clear();
            negativeStatements.clear();
        }

        public List<DefaultStatement<String, String, String>> getPositiveStatements() {
            return positiveStatements;
        }

        public List<DefaultStatement<String, String, String>> getNegativeStatements() {
            return negativeStatements;
        }
    }
}
