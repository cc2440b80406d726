/*
 * Turns a textual class expression such as "ex:hasPart some (ex:Wheel or ex:Tire)" into a tree of
 * expression objects, checking each class, property, individual and datatype against the ontology
 * model along the way. parseExpression loads the text into a shared cursor and builds two
 * connective matchers over it; processExpression and processNonBracketedExpression then recurse,
 * each call bounded by an end index that brackets and connectives narrow. Union is tried before
 * intersection, so "or" binds more loosely than "and". A stack of the properties of enclosing
 * restrictions tells name parsing whether a value is a datatype or a class. This per-call state
 * lives in instance fields, so parsing is synchronized and the state is reset afterwards.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.parser;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.CardinalityRestrictionExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.CardinalityType;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.ClassExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.ComplementExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.DataRangeExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.EnumerationExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.HasValueRestriction;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.IntersectionExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.NamedClassExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.QuantifiedCardinalityRestriction;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.QuantifierExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.QuantifierType;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.UnionExpression;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.StringUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.parser.StringSource;

import java.util.Deque;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionParser {
    private static final Logger LOGGER = Logger.getLogger(ExpressionParser.class.getPackage().getName());
    private static final String OPENING_BRACKET = "(";
    private static final String CLOSING_BRACKET = ")";
    /**
     * Connectives need whitespace on both sides, so "band" or "and(" do not match; a match starts
     * at the first whitespace before the keyword.
     */
    private static final Pattern AND_PATTERN = Pattern.compile("[\\s]+and[\\s]+");
    private static final Pattern OR_PATTERN = Pattern.compile("[\\s]+or[\\s]+");
    /**
     * Must be set before parsing, since every resolve step reads its union model.
     */
    private OwlModel model;
    /**
     * Shared cursor over the current expression; every parse method advances its pointer.
     */
    private StringSource source = new StringSource();
    /**
     * Rebuilt for each parse over the full text and searched from arbitrary positions with
     * find(int), which resets the matcher each time.
     */
    private Matcher andMatcher;
    private Matcher orMatcher;
    /**
     * Properties of the restrictions currently being parsed, innermost on top; pushed and popped
     * in parseRestriction and read by parseName.
     */
    private Deque<OntResource> restrictionProperties = new LinkedList<OntResource>();

    /**
     * Leaves the model null, so setModel must be called before parseExpression.
     */
    public ExpressionParser() {
    }

    public ExpressionParser(OwlModel model) {
        this.model = model;
    }

    public void setModel(OwlModel model) {
        this.model = model;
    }

    /**
     * Synchronized because the cursor, matchers and property stack are fields shared by all calls;
     * the whole text is parsed with its length as the end bound.
     */
    public synchronized ClassExpression parseExpression(String expression) throws ParseException {
        source.setString(expression);
        try {
            LOGGER.fine("Parsing expression '" + expression + "'.");
            andMatcher = AND_PATTERN.matcher(expression);
            orMatcher = OR_PATTERN.matcher(expression);
            return processExpression(expression.length());
        } finally {
            // Clears per-call state even when parsing fails so the next call starts fresh; a
            // non-empty stack here means a push had no matching pop, which is logged and cleared.
            source.setString(null);
            andMatcher = null;
            orMatcher = null;
            if (!restrictionProperties.isEmpty()) {
                LOGGER.severe("Restriction property stack is not empty!");
                restrictionProperties.clear();
            }

        }
    }

    /**
     * Strips leading opening brackets, each time replacing endIndex with the position of that
     * bracket's match, parses the inner expression within that bound, then consumes one closing
     * bracket per opening one. For "((ex:A))" two brackets are counted and the inner parse is
     * bounded by the innermost match.
     */
    private ClassExpression processExpression(int endIndex) throws ParseException {
        source.consumeWhiteSpace();
        int startIndex = source.getPointer();
        int numBrackets = 0;
        while (source.poll(OPENING_BRACKET)) {
            // The search starts at the current pointer, before this bracket is consumed on the
            // next line.
            endIndex = StringUtility.findClosingSequence(OPENING_BRACKET, CLOSING_BRACKET, source.getString(), source.getPointer());
            source.consume(OPENING_BRACKET);
            source.consumeWhiteSpace();
            numBrackets++;
        }
        ClassExpression result = processNonBracketedExpression(endIndex);
        for (int i = 0; i < numBrackets; i++) {
            source.consumeWhiteSpace();
            source.consume(CLOSING_BRACKET);
        }
        return result;
    }

    /**
     * Picks the form by checks in a fixed order: a top-level "or" makes a union, else a top-level
     * "and" an intersection, else a leading brace an enumeration, a leading "not" a complement, a
     * single token a name and several tokens a restriction. Trying union first makes "and" bind
     * tighter: "A and B or C" becomes a union of "A and B" and "C".
     */
    private ClassExpression processNonBracketedExpression(int endIndex) throws ParseException {
        ParseException exception = null;
        try {
            source.consumeWhiteSpace();
            // Any index below endIndex means a connective lies outside brackets in the current
            // range.
            if (getNextUnionOperand(endIndex) < endIndex) {
                return parseUnion(endIndex);
            }
            if (getNextIntersectionOperand(endIndex) < endIndex) {
                return parseIntersection(endIndex);
            }
            if (source.pollToken(EnumerationExpression.OPENING_STRING)) {
                return parseEnumeration(endIndex);
            }
            if (source.pollToken(ComplementExpression.PREFIX)) {
                return parseComplementClass(endIndex);
            }
            if (!source.hasMultipleTokens(endIndex)) {
                return parseName(endIndex);
            } else {
                return parseRestriction(endIndex);
            }
        } catch (ParseException pe) {
            exception = pe;
            throw exception;
        } catch (Throwable t) {
            LOGGER.log(Level.WARNING, t.getMessage(), t);
            exception = new ParseException(t);
            throw exception;
        } finally {
            // Runs on success too: after an error it rethrows the stored exception, and after a
            // successful parse any token left before endIndex becomes a ParseException that
            // replaces the return value.
            if (exception != null) {
                throw exception;
            }
            String epilogue = source.pollNextToken(endIndex);
            if (epilogue != null) {
                throw new ParseException("Unexpected content '" + epilogue + "' after index '" + source.getPointer() + "!");
            }
        }
    }

    /**
     * Inside a restriction on a non-object property the token is taken as an XSD datatype name;
     * with no enclosing restriction, or an object property, it must be a class in the model. The
     * resolved resource is discarded, since resolving only serves to fail on unknown names.
     */
    private ClassExpression parseName(int endIndex) throws ParseException {
        String expression = source.consumeNextToken(endIndex);
        if (!restrictionProperties.isEmpty() && !restrictionProperties.peek().isObjectProperty()) {
            resolveDataRange(expression, model);
            return new DataRangeExpression(expression);
        } else {
            resolveNamedClass(expression, model);
            return new NamedClassExpression(expression);
        }
    }

    /**
     * Splits the range at each top-level "or", parsing every operand with its own end so the
     * operand's own search stops at that same connective, and loops until the pointer reaches
     * endIndex; "A or B or C" yields three operands.
     */
    private ClassExpression parseUnion(int endIndex) throws ParseException {
        UnionExpression union = new UnionExpression();
        int operandEnd = 0;
        do {
            operandEnd = getNextUnionOperand(endIndex);
            ClassExpression operand = processExpression(operandEnd);
            union.addComponentExpression(operand);
            // The last operand ends at endIndex and has no connective after it.
            if (operandEnd < endIndex) {
                source.consumeToken(UnionExpression.CONNECTIVE);
            }
            source.consumeWhiteSpace();
        } while (source.getPointer() < endIndex);
        return union;
    }

    /**
     * Same splitting as parseUnion but on top-level "and"; the loop ends once an operand runs to
     * endIndex.
     */
    private ClassExpression parseIntersection(int endIndex) throws ParseException {
        IntersectionExpression intersection = new IntersectionExpression();
        int operandEnd = 0;
        do {
            operandEnd = getNextIntersectionOperand(endIndex);
            ClassExpression member = processExpression(operandEnd);
            intersection.addComponentExpression(member);
            if (operandEnd < endIndex) {
                source.consumeToken(IntersectionExpression.CONNECTIVE);
            }
        } while (operandEnd < endIndex);
        return intersection;
    }

    /**
     * Reads a property token, then a keyword choosing the form: "some" and "only" take a nested
     * expression for the rest of the range, "has" takes one value token, and "min", "max" and
     * "exactly" take a count with an optional qualifier. An unknown property or keyword raises
     * ParseException.
     */
    private ClassExpression parseRestriction(int endIndex) throws ParseException {
        String propertyName = source.consumeNextToken(endIndex);
        OntProperty property = resolveOntProperty(propertyName, model);
        // Pushed so names parsed inside the filler know whether this property takes datatypes or
        // classes; the finally pops it even when parsing fails, keeping the stack balanced.
        restrictionProperties.push(property);
        try {
            String constraintType = source.consumeNextToken(endIndex);
            if (QuantifierType.SOME.getString().equals(constraintType)) {
                ClassExpression object = processExpression(endIndex);
                return new QuantifierExpression(propertyName, QuantifierType.SOME, object);
            } else if (QuantifierType.ALL.getString().equals(constraintType)) {
                ClassExpression object = processExpression(endIndex);
                return new QuantifierExpression(propertyName, QuantifierType.ALL, object);
            } else if ("has".equals(constraintType)) {
                String firstParam = source.consumeNextToken(endIndex);
                // Object properties require an existing individual; for other properties the text
                // goes to createLiteral on the active model and the literal is not kept.
                if (property.isObjectProperty()) {
                    resolveIndividual(firstParam, model);
                } else {
                    model.getActiveModel().createLiteral(firstParam);
                }
                return new HasValueRestriction(propertyName, firstParam);
            } else if (CardinalityType.MIN.getIdentifier().equals(constraintType)
                    || CardinalityType.EXACTLY.getIdentifier().equals(constraintType)
                    || CardinalityType.MAX.getIdentifier().equals(constraintType)) {
                CardinalityType cardinalityType = CardinalityType.parseFromString(constraintType);
                String firstParam = source.consumeNextToken(endIndex);
                // Non-numeric text throws here, and processNonBracketedExpression wraps that as
                // ParseException.
                int cardinality = Integer.valueOf(firstParam);
                // An optional qualifier may follow the cardinality
                String secondParam = source.pollNextToken(endIndex);
                // Null means no token remains before endIndex, giving a plain cardinality
                // restriction.
                if (secondParam == null) {
                    return new CardinalityRestrictionExpression(propertyName, cardinalityType, cardinality);
                } else {
                    source.consumeWhiteSpace();
                    // After skipping whitespace, the qualifier's end is set one polled-token
                    // length past the pointer, so in "ex:hasPart min 2 ex:Wheel" it spans
                    // "ex:Wheel".
                    ClassExpression qualifier = processExpression(source.getPointer() + secondParam.length());
                    return new QuantifiedCardinalityRestriction(propertyName, cardinalityType, cardinality, qualifier);
                }
            } else {
                throw new ParseException("Unrecognized restriction identifier '" + constraintType + "'.");
            }
        } finally {
            restrictionProperties.pop();
        }
    }

    /**
     * Finds the brace matching the one at the pointer, then reads tokens up to it, checking each
     * names an individual in the model, until the closing brace token appears, no token remains
     * before the brace, or the pointer reaches endIndex; it then consumes the closing brace.
     */
    private ClassExpression parseEnumeration(int endIndex) throws ParseException {
        EnumerationExpression enumeration = new EnumerationExpression();
        int closingBracketIndex = StringUtility.findClosingSequence(EnumerationExpression.OPENING_STRING, EnumerationExpression.CLOSING_STRING, source.getString(), source.getPointer());
        // A negative index means no matching closing brace was found.
        if (closingBracketIndex < 0) {
            throw new ParseException("Enumerations must start with an opening curly brace and end with a closing curly brace.");
        }
        source.consumeToken(EnumerationExpression.OPENING_STRING);
        String individualString = source.consumeNextToken(closingBracketIndex);
        while (!individualString.equals(EnumerationExpression.CLOSING_STRING) && source.getPointer() < endIndex) {
            resolveIndividual(individualString, model);
            enumeration.addIndividualExpression(individualString);
            if (source.pollNextToken(closingBracketIndex) == null) {
                break;
            }
            individualString = source.consumeNextToken(closingBracketIndex);
        }
        source.consumeToken(EnumerationExpression.CLOSING_STRING);
        return enumeration;
    }

    /**
     * Only reached when no top-level connective exists, so "not ex:A and ex:B" parses as an
     * intersection whose first operand is "not ex:A"; here the rest of the range becomes the
     * operand.
     */
    private ClassExpression parseComplementClass(int endIndex) throws ParseException {
        source.consumeToken(ComplementExpression.PREFIX);
        ClassExpression operand = processExpression(endIndex);
        return new ComplementExpression(operand);
    }

    /**
     * Splits a possibly prefixed name, maps the prefix to a namespace through the union model's
     * prefix table and looks up the class at namespace plus local name; throws ParseException when
     * no class is found. An unprefixed name uses the empty prefix.
     */
    public static OntClass resolveNamedClass(String classExpression, OwlModel owlModel) throws ParseException {
        OntModel model = owlModel.getUnionModel();
        String prefix = getPrefix(classExpression);
        String localname = getLocalName(classExpression);
        String namespace = model.getNsPrefixURI(prefix);
        OntClass namedClass = model.getOntClass(namespace + localname);
        if (namedClass == null) {
            throw new ParseException("Cannot resolve class '" + classExpression + "'.");
        }
        return namedClass;
    }

    /**
     * Builds an XSDDatatype from the given name, turning any failure into a ParseException, then
     * looks up a resource in the union model by that datatype's URI.
     */
    public static Resource resolveDataRange(String expression, OwlModel owlModel) throws ParseException {
        OntModel model = owlModel.getUnionModel();
        XSDDatatype type = null;
        try {
            type = new XSDDatatype(expression);
        } catch (Throwable t) {
            throw new ParseException("Unidentified XSD data type '" + expression + "'!", t);
        }
        return model.getResource(type.getURI());
    }

    /**
     * Same prefix-to-namespace lookup as resolveNamedClass, but for individuals.
     */
    public static Resource resolveIndividual(String individualExpression, OwlModel owlModel) throws ParseException {
        OntModel model = owlModel.getUnionModel();
        String prefix = getPrefix(individualExpression);
        String localname = getLocalName(individualExpression);
        String namespace = model.getNsPrefixURI(prefix);
        Individual individual = model.getIndividual(namespace + localname);
        if (individual == null) {
            throw new ParseException("Cannot resolve individual '" + individualExpression + "'.");
        }
        return individual;
    }

    /**
     * Same lookup for properties; the result's isObjectProperty decides how parseName and the
     * "has" form treat values.
     */
    public static OntProperty resolveOntProperty(String propertyExpression, OwlModel owlModel) throws ParseException {
        OntModel model = owlModel.getUnionModel();
        String prefix = getPrefix(propertyExpression);
        String localname = getLocalName(propertyExpression);
        String namespace = model.getNsPrefixURI(prefix);
        OntProperty property = model.getOntProperty(namespace + localname);
        if (property == null) {
            throw new ParseException("Cannot resolve property '" + propertyExpression + "'.");
        }
        return property;
    }

    /**
     * "ex:Person" gives "ex"; "Person", with no colon, gives the empty prefix.
     */
    public static String getPrefix(String qname) {
        String[] parts = qname.split(":");
        if (parts.length == 1) {
            return "";
        }
        return parts[0];
    }

    /**
     * "ex:Person" gives "Person", and a name with no colon is returned unchanged.
     */
    public static String getLocalName(String qname) {
        String[] parts = qname.split(":");
        if (parts.length == 1) {
            return parts[0];
        }
        return parts[1];
    }

    private int getNextIntersectionOperand(int endIndex) throws ParseException {
        return searchConnective(andMatcher, endIndex);
    }

    private int getNextUnionOperand(int endIndex) throws ParseException {
        return searchConnective(orMatcher, endIndex);
    }

    /**
     * Finds the first connective at or after the pointer that is not inside brackets: while an
     * opening bracket lies before the current match and within range, it jumps past that bracket's
     * match and searches again. It returns the match start, or endIndex when none lies within
     * range. In "(A or B) and C" the "or" search skips the bracketed group, finds nothing more and
     * returns endIndex, so the text is not split as a union.
     */
    private int searchConnective(Matcher connectiveMatcher, int endIndex) {
        int connectiveIndex = -1;

        int parenthesisIndex = source.getString().indexOf(OPENING_BRACKET, source.getPointer());

        if (connectiveMatcher.find(source.getPointer())) {
            connectiveIndex = connectiveMatcher.start();
        }

        // Only a bracket opening before the match can enclose it; a bracket at or beyond endIndex
        // belongs to an outer range and stops the loop.
        while (connectiveIndex > parenthesisIndex && parenthesisIndex != -1 && parenthesisIndex < endIndex && connectiveIndex < endIndex) {
            int parenthesisEnd = StringUtility.findClosingSequence(OPENING_BRACKET, CLOSING_BRACKET, source.getString(), parenthesisIndex);
            connectiveIndex = -1;
            if (connectiveMatcher.find(parenthesisEnd + 1)) {
                connectiveIndex = connectiveMatcher.start();
            }
            parenthesisIndex = source.getString().indexOf(OPENING_BRACKET, parenthesisEnd + 1);
        }

        // No match, or one beyond the current range, means no connective at this level.
        if (connectiveIndex == -1 || connectiveIndex > endIndex) {
            connectiveIndex = endIndex;
        }
        return connectiveIndex;
    }
}
