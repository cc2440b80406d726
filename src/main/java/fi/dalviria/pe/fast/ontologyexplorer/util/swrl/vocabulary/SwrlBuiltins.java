/*
 * Loads the SWRL builtin ontology once during class initialization and exposes its terms in two
 * forms: 78 string URI constants, and Jena views of three properties, one class and 78 individuals
 * looked up in the loaded model. Inside the static block the steps run in a fixed order.
 * OWLUtility.setOntologyRedirections(null) runs first, then OWLUtility.getOntologyModelFrom loads
 * the model, then each final field is filled by a lookup keyed on its string constant, and
 * INSTANCES is built last from those fields. The String constants are compile-time constants, so
 * code that reads only them does not start the load, while reading any Jena-typed field or
 * INSTANCES does.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Property;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;

import java.util.logging.Logger;

/**
 * Holds the SWRL builtin vocabulary as string URIs and as resolved Jena objects. The class is
 * abstract and has only static members, so it is used only through its constants. Every resolved
 * object belongs to the single model built in the static block below, and that model stays
 * reachable only through these fields.
 */
public abstract class SwrlBuiltins {

    /**
     * This is the location passed to the loader, with no trailing '#'. The term URIs below add '#'
     * plus a local name, so a term URI is this value followed by '#' and its local name, for
     * example '#abs'.
     */
    public static final String BUILTIN_ONTOLOGY_URI = "http://www.w3.org/2003/11/swrlb";

    /**
     * Like every String constant here, this is a constant variable. The compiler copies its value
     * into any code that reads it, so reading it never runs the static block or loads the
     * ontology.
     */
    public static final String DEFAULT_NS_PREFIX = "builtin";

    /**
     * The argument-count properties are looked up with getOntProperty, so they resolve only if the
     * loaded model declares them as ontology properties.
     */
    public static final String ARGS_PROPERTY_URI = "http://www.w3.org/2003/11/swrlb#args";
    /**
     * The maxArgs and minArgs terms share the swrlb namespace with the individuals. Each
     * argument-count URI is the BUILTIN_ONTOLOGY_URI value followed by '#' and its local name, for
     * example '#maxArgs'.
     */
    public static final String MAX_ARGS_PROPERTY_URI = "http://www.w3.org/2003/11/swrlb#maxArgs";
    /**
     * Each of these three constants feeds one getOntProperty lookup in the static block. Editing a
     * string changes which property the matching field resolves to, and a misspelt local name
     * leaves that field null.
     */
    public static final String MIN_ARGS_PROPERTY_URI = "http://www.w3.org/2003/11/swrlb#minArgs";

    /**
     * This class URI uses the swrl namespace, unlike the builtin individuals, which use swrlb, so
     * it is resolved only if the loaded builtin ontology itself contains this class.
     */
    public static final String BUILTIN_CLASS_URI = "http://www.w3.org/2003/11/swrl#Builtin";

    /**
     * Each individual URI below is paired with a field of the same name without the _URI suffix,
     * and that field is resolved from exactly this string. The constants are sorted by constant
     * name, not by local name. Since they are constant variables, a caller can compare a
     * resource's URI against them without starting the model load.
     */
    public static final String ABS_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#abs";
    public static final String ADD_DAY_TIME_DURATIONS_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#addDayTimeDurations";
    public static final String ADD_DAY_TIME_DURATION_TO_DATE_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#addDayTimeDurationToDate";
    public static final String ADD_DAY_TIME_DURATION_TO_DATE_TIME_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#addDayTimeDurationToDateTime";
    public static final String ADD_DAY_TIME_DURATION_TO_TIME_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#addDayTimeDurationToTime";
    /**
     * The sort by constant name places this after the four ADD_DAY_TIME constants, because 'I'
     * follows 'D'. Sorted by local name, '#add' would instead come first, ahead of
     * '#addDayTimeDurations'.
     */
    public static final String ADD_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#add";
    public static final String ADD_YEAR_MONTH_DURATIONS_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#addYearMonthDurations";
    public static final String ADD_YEAR_MONTH_DURATION_TO_DATE_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#addYearMonthDurationToDate";
    public static final String ADD_YEAR_MONTH_DURATION_TO_DATE_TIME_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#addYearMonthDurationToDateTime";
    /**
     * The local name keeps the mixed case 'anyURI'. Model lookups compare URIs exactly, so the
     * case must match the loaded ontology, or ANY_URI_INDIVIDUAL resolves to null.
     */
    public static final String ANY_URI_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#anyURI";
    public static final String BOOLEAN_NOT_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#booleanNot";
    public static final String CEILING_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#ceiling";
    public static final String CONTAINS_IGNORE_CASE_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#containsIgnoreCase";
    /**
     * CONTAINS_IGNORE_CASE sorts ahead of CONTAINS_INDIVIDUAL because 'G' precedes 'N' at the
     * first differing letter. This is why '#contains' appears after '#containsIgnoreCase' here.
     */
    public static final String CONTAINS_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#contains";
    public static final String COS_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#cos";
    public static final String DATE_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#date";
    public static final String DATE_TIME_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#dateTime";
    /**
     * The local names '#dayTimeDuration' and '#divideDayTimeDuration' differ only by a prefix.
     * Copying the wrong string into a neighbouring constant would give two fields the same
     * individual, and the compiler cannot detect that.
     */
    public static final String DAY_TIME_DURATION_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#dayTimeDuration";
    public static final String DIVIDE_DAY_TIME_DURATION_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#divideDayTimeDuration";
    public static final String DIVIDE_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#divide";
    public static final String DIVIDE_YEAR_MONTH_DURATION_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#divideYearMonthDuration";
    public static final String EMPTY_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#empty";
    public static final String ENDS_WITH_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#endsWith";
    public static final String EQUAL_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#equal";
    public static final String FIRST_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#first";
    public static final String FLOOR_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#floor";
    public static final String GREATER_THAN_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#greaterThan";
    public static final String GREATER_THAN_OR_EQUAL_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#greaterThanOrEqual";
    public static final String INTEGER_DIVIDE_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#integerDivide";
    public static final String LENGTH_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#length";
    public static final String LESS_THAN_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#lessThan";
    public static final String LESS_THAN_OR_EQUAL_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#lessThanOrEqual";
    public static final String LIST_CONCAT_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#listConcat";
    public static final String LIST_INTERSECTION_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#listIntersection";
    public static final String LIST_SUBTRACTION_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#listSubtraction";
    public static final String LOWER_CASE_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#lowerCase";
    public static final String MATCHES_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#matches";
    public static final String MEMBER_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#member";
    public static final String MOD_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#mod";
    public static final String MULTIPLY_DAY_TIME_DURATION_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#multiplyDayTimeDuration";
    /**
     * MULTIPLY_INDIVIDUAL falls between the two duration variants for the same reason as
     * ADD_INDIVIDUAL: '_D' sorts before '_I', and '_I' sorts before '_Y'.
     */
    public static final String MULTIPLY_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#multiply";
    public static final String MULTIPLY_YEAR_MONTH_DURATION_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#multiplyYearMonthDuration";
    public static final String NORMALIZE_SPACE_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#normalizeSpace";
    public static final String NOT_EQUAL_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#notEqual";
    public static final String POW_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#pow";
    public static final String REPLACE_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#replace";
    public static final String RESOLVE_URI_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#resolveURI";
    public static final String REST_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#rest";
    public static final String ROUND_HALF_TO_EVEN_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#roundHalfToEven";
    /**
     * The sort by constant name puts ROUND_HALF_TO_EVEN before ROUND_INDIVIDUAL, since 'H'
     * precedes 'I'. A new constant added here should follow the same rule, so that it lines up
     * with its field and its INSTANCES entry.
     */
    public static final String ROUND_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#round";
    public static final String SIN_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#sin";
    public static final String STARTS_WITH_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#startsWith";
    public static final String STRING_CONCAT_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#stringConcat";
    public static final String STRING_EQUAL_IGNORE_CASE_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#stringEqualIgnoreCase";
    public static final String STRING_LENGTH_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#stringLength";
    public static final String SUBLIST_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#sublist";
    public static final String SUBSTRING_AFTER_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#substringAfter";
    public static final String SUBSTRING_BEFORE_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#substringBefore";
    /**
     * '#substring' comes after '#substringAfter' and '#substringBefore' because its constant name
     * continues with '_I', which sorts after '_A' and '_B'.
     */
    public static final String SUBSTRING_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#substring";
    public static final String SUBTRACT_DATES_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#subtractDates";
    /**
     * Two of these URIs differ only in their final words, 'DayTimeDuration' or
     * 'YearMonthDuration'. A slip between the two would resolve one field to the other's
     * individual without any error.
     */
    public static final String SUBTRACT_DATE_TIMES_YIELDING_DAY_TIME_DURATION_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#subtractDateTimesYieldingDayTimeDuration";
    public static final String SUBTRACT_DATE_TIMES_YIELDING_YEAR_MONTH_DURATION_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#subtractDateTimesYieldingYearMonthDuration";
    public static final String SUBTRACT_DAY_TIME_DURATIONS_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#subtractDayTimeDurations";
    public static final String SUBTRACT_DAY_TIME_DURATION_FROM_DATE_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#subtractDayTimeDurationFromDate";
    public static final String SUBTRACT_DAY_TIME_DURATION_FROM_DATE_TIME_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#subtractDayTimeDurationFromDateTime";
    public static final String SUBTRACT_DAY_TIME_DURATION_FROM_TIME_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#subtractDayTimeDurationFromTime";
    /**
     * The sort by constant name puts SUBTRACT_INDIVIDUAL after every SUBTRACT_DA* constant and
     * before SUBTRACT_TIMES, matching where its field, lookup and array entry appear below.
     */
    public static final String SUBTRACT_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#subtract";
    public static final String SUBTRACT_TIMES_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#subtractTimes";
    public static final String SUBTRACT_YEAR_MONTH_DURATIONS_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#subtractYearMonthDurations";
    public static final String SUBTRACT_YEAR_MONTH_DURATION_FROM_DATE_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#subtractYearMonthDurationFromDate";
    public static final String SUBTRACT_YEAR_MONTH_DURATION_FROM_DATE_TIME_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#subtractYearMonthDurationFromDateTime";
    public static final String TAN_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#tan";
    public static final String TIME_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#time";
    public static final String TRANSLATE_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#translate";
    public static final String UNARY_MINUS_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#unaryMinus";
    public static final String UNARY_PLUS_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#unaryPlus";
    public static final String UPPER_CASE_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#upperCase";
    /**
     * This is the last URI constant. Its field, its lookup and its INSTANCES entry are also last
     * in their lists, so a new builtin that sorts after it is appended in all four places.
     */
    public static final String YEAR_MONTH_DURATION_INDIVIDUAL_URI = "http://www.w3.org/2003/11/swrlb#yearMonthDuration";

    /**
     * getOntProperty returns an OntProperty, which is stored here under the wider Property type.
     * Callers see only the Property API unless they cast.
     */
    public static final Property ARGS_PROPERTY;
    public static final Property MAX_ARGS_PROPERTY;
    public static final Property MIN_ARGS_PROPERTY;

    /**
     * Holds the class view returned by getOntClass for BUILTIN_CLASS_URI. It can be null even when
     * every individual below resolves, because the lookup is independent of them.
     */
    public static final OntClass BUILTIN_CLASS;

    /**
     * Each Individual field is a static final assigned once in the static block. JVM class
     * initialization makes the same objects visible to every thread that uses the class after
     * initialization finishes. Each field's value is a view bound to the model loaded there.
     */
    public static final Individual ABS_INDIVIDUAL;
    public static final Individual ADD_DAY_TIME_DURATIONS_INDIVIDUAL;
    public static final Individual ADD_DAY_TIME_DURATION_TO_DATE_INDIVIDUAL;
    public static final Individual ADD_DAY_TIME_DURATION_TO_DATE_TIME_INDIVIDUAL;
    public static final Individual ADD_DAY_TIME_DURATION_TO_TIME_INDIVIDUAL;
    public static final Individual ADD_INDIVIDUAL;
    public static final Individual ADD_YEAR_MONTH_DURATIONS_INDIVIDUAL;
    public static final Individual ADD_YEAR_MONTH_DURATION_TO_DATE_INDIVIDUAL;
    public static final Individual ADD_YEAR_MONTH_DURATION_TO_DATE_TIME_INDIVIDUAL;
    public static final Individual ANY_URI_INDIVIDUAL;
    public static final Individual BOOLEAN_NOT_INDIVIDUAL;
    public static final Individual CEILING_INDIVIDUAL;
    public static final Individual CONTAINS_IGNORE_CASE_INDIVIDUAL;
    public static final Individual CONTAINS_INDIVIDUAL;
    public static final Individual COS_INDIVIDUAL;
    public static final Individual DATE_INDIVIDUAL;
    public static final Individual DATE_TIME_INDIVIDUAL;
    public static final Individual DAY_TIME_DURATION_INDIVIDUAL;
    public static final Individual DIVIDE_DAY_TIME_DURATION_INDIVIDUAL;
    public static final Individual DIVIDE_INDIVIDUAL;
    public static final Individual DIVIDE_YEAR_MONTH_DURATION_INDIVIDUAL;
    public static final Individual EMPTY_INDIVIDUAL;
    public static final Individual ENDS_WITH_INDIVIDUAL;
    public static final Individual EQUAL_INDIVIDUAL;
    public static final Individual FIRST_INDIVIDUAL;
    public static final Individual FLOOR_INDIVIDUAL;
    public static final Individual GREATER_THAN_INDIVIDUAL;
    public static final Individual GREATER_THAN_OR_EQUAL_INDIVIDUAL;
    public static final Individual INTEGER_DIVIDE_INDIVIDUAL;
    public static final Individual LENGTH_INDIVIDUAL;
    public static final Individual LESS_THAN_INDIVIDUAL;
    public static final Individual LESS_THAN_OR_EQUAL_INDIVIDUAL;
    public static final Individual LIST_CONCAT_INDIVIDUAL;
    public static final Individual LIST_INTERSECTION_INDIVIDUAL;
    public static final Individual LIST_SUBTRACTION_INDIVIDUAL;
    public static final Individual LOWER_CASE_INDIVIDUAL;
    public static final Individual MATCHES_INDIVIDUAL;
    public static final Individual MEMBER_INDIVIDUAL;
    public static final Individual MOD_INDIVIDUAL;
    public static final Individual MULTIPLY_DAY_TIME_DURATION_INDIVIDUAL;
    public static final Individual MULTIPLY_INDIVIDUAL;
    public static final Individual MULTIPLY_YEAR_MONTH_DURATION_INDIVIDUAL;
    public static final Individual NORMALIZE_SPACE_INDIVIDUAL;
    public static final Individual NOT_EQUAL_INDIVIDUAL;
    public static final Individual POW_INDIVIDUAL;
    public static final Individual REPLACE_INDIVIDUAL;
    public static final Individual RESOLVE_URI_INDIVIDUAL;
    public static final Individual REST_INDIVIDUAL;
    public static final Individual ROUND_HALF_TO_EVEN_INDIVIDUAL;
    public static final Individual ROUND_INDIVIDUAL;
    public static final Individual SIN_INDIVIDUAL;
    public static final Individual STARTS_WITH_INDIVIDUAL;
    public static final Individual STRING_CONCAT_INDIVIDUAL;
    public static final Individual STRING_EQUAL_IGNORE_CASE_INDIVIDUAL;
    public static final Individual STRING_LENGTH_INDIVIDUAL;
    public static final Individual SUBLIST_INDIVIDUAL;
    public static final Individual SUBSTRING_AFTER_INDIVIDUAL;
    public static final Individual SUBSTRING_BEFORE_INDIVIDUAL;
    public static final Individual SUBSTRING_INDIVIDUAL;
    public static final Individual SUBTRACT_DATES_INDIVIDUAL;
    public static final Individual SUBTRACT_DATE_TIMES_YIELDING_DAY_TIME_DURATION_INDIVIDUAL;
    public static final Individual SUBTRACT_DATE_TIMES_YIELDING_YEAR_MONTH_DURATION_INDIVIDUAL;
    public static final Individual SUBTRACT_DAY_TIME_DURATIONS_INDIVIDUAL;
    public static final Individual SUBTRACT_DAY_TIME_DURATION_FROM_DATE_INDIVIDUAL;
    public static final Individual SUBTRACT_DAY_TIME_DURATION_FROM_DATE_TIME_INDIVIDUAL;
    public static final Individual SUBTRACT_DAY_TIME_DURATION_FROM_TIME_INDIVIDUAL;
    public static final Individual SUBTRACT_INDIVIDUAL;
    public static final Individual SUBTRACT_TIMES_INDIVIDUAL;
    public static final Individual SUBTRACT_YEAR_MONTH_DURATIONS_INDIVIDUAL;
    public static final Individual SUBTRACT_YEAR_MONTH_DURATION_FROM_DATE_INDIVIDUAL;
    public static final Individual SUBTRACT_YEAR_MONTH_DURATION_FROM_DATE_TIME_INDIVIDUAL;
    public static final Individual TAN_INDIVIDUAL;
    public static final Individual TIME_INDIVIDUAL;
    public static final Individual TRANSLATE_INDIVIDUAL;
    public static final Individual UNARY_MINUS_INDIVIDUAL;
    public static final Individual UNARY_PLUS_INDIVIDUAL;
    public static final Individual UPPER_CASE_INDIVIDUAL;
    /**
     * This is the last individual field. INSTANCES, declared next, is filled after every field
     * above has been assigned.
     */
    public static final Individual YEAR_MONTH_DURATION_INDIVIDUAL;

    /**
     * INSTANCES holds all builtin individuals, in the same order as the individual fields are
     * declared.
     */
    public static final Individual[] INSTANCES;

    static {
        // The start time is taken before the redirection reset and the model load, so the logged
        // duration covers loading the ontology as well as all the lookups.
        final long start = System.currentTimeMillis();

        // The bundled copies of the SWRL ontologies are added to the shared document manager
        // before the builtin ontology is loaded, so the load reads them locally. Redirections
        // that other code installed stay.
        OWLUtility.setOntologyRedirections(null);

        // The whole builtin vocabulary is loaded once, inside class initialization. Loading
        // happens on first use of SwrlBuiltins, on whichever thread gets there first. If this call
        // throws, the class fails to initialize, and every later access raises
        // NoClassDefFoundError instead of retrying the load.
        final OntModel model = OWLUtility.getOntologyModelFrom(BUILTIN_ONTOLOGY_URI, null);

        // Lookups run only after the model has loaded, because every final field below must be
        // assigned exactly once in this block. Jena's getOntProperty returns null when the model
        // has no such property, so these fields can be null if the loaded ontology lacks one of
        // the URIs.
        ARGS_PROPERTY = model.getOntProperty(ARGS_PROPERTY_URI);
        // The three property lookups are independent. One may come back null while the others
        // resolve, so a caller using several of them must check each one.
        MAX_ARGS_PROPERTY = model.getOntProperty(MAX_ARGS_PROPERTY_URI);
        // This completes the argument-count properties. Nothing later in the block reads these
        // three fields.
        MIN_ARGS_PROPERTY = model.getOntProperty(MIN_ARGS_PROPERTY_URI);

        // getOntClass likewise yields null when the class URI is absent. Callers that test
        // membership against BUILTIN_CLASS should expect a possible null rather than an exception.
        BUILTIN_CLASS = model.getOntClass(BUILTIN_CLASS_URI);

        // Each lookup depends on the URI constant and the model content agreeing exactly. A
        // builtin that is missing from the loaded ontology, or not typed as an individual there,
        // leaves its field null without any error.
        ABS_INDIVIDUAL = model.getIndividual(ABS_INDIVIDUAL_URI);
        // None of these lookups depends on another's result, so their relative order does not
        // matter. All of them must come before the INSTANCES array, though: Java rejects reading a
        // blank final static field by simple name before it is definitely assigned, so moving the
        // array above these lines would not compile.
        ADD_DAY_TIME_DURATIONS_INDIVIDUAL = model.getIndividual(ADD_DAY_TIME_DURATIONS_INDIVIDUAL_URI);
        ADD_DAY_TIME_DURATION_TO_DATE_INDIVIDUAL = model.getIndividual(ADD_DAY_TIME_DURATION_TO_DATE_INDIVIDUAL_URI);
        ADD_DAY_TIME_DURATION_TO_DATE_TIME_INDIVIDUAL = model.getIndividual(ADD_DAY_TIME_DURATION_TO_DATE_TIME_INDIVIDUAL_URI);
        ADD_DAY_TIME_DURATION_TO_TIME_INDIVIDUAL = model.getIndividual(ADD_DAY_TIME_DURATION_TO_TIME_INDIVIDUAL_URI);
        // The lookup for '#add' uses its own constant, not a prefix match. It therefore returns
        // only that individual, never one of the longer '#add...' names.
        ADD_INDIVIDUAL = model.getIndividual(ADD_INDIVIDUAL_URI);
        ADD_YEAR_MONTH_DURATIONS_INDIVIDUAL = model.getIndividual(ADD_YEAR_MONTH_DURATIONS_INDIVIDUAL_URI);
        ADD_YEAR_MONTH_DURATION_TO_DATE_INDIVIDUAL = model.getIndividual(ADD_YEAR_MONTH_DURATION_TO_DATE_INDIVIDUAL_URI);
        ADD_YEAR_MONTH_DURATION_TO_DATE_TIME_INDIVIDUAL = model.getIndividual(ADD_YEAR_MONTH_DURATION_TO_DATE_TIME_INDIVIDUAL_URI);
        ANY_URI_INDIVIDUAL = model.getIndividual(ANY_URI_INDIVIDUAL_URI);
        BOOLEAN_NOT_INDIVIDUAL = model.getIndividual(BOOLEAN_NOT_INDIVIDUAL_URI);
        CEILING_INDIVIDUAL = model.getIndividual(CEILING_INDIVIDUAL_URI);
        CONTAINS_IGNORE_CASE_INDIVIDUAL = model.getIndividual(CONTAINS_IGNORE_CASE_INDIVIDUAL_URI);
        CONTAINS_INDIVIDUAL = model.getIndividual(CONTAINS_INDIVIDUAL_URI);
        COS_INDIVIDUAL = model.getIndividual(COS_INDIVIDUAL_URI);
        DATE_INDIVIDUAL = model.getIndividual(DATE_INDIVIDUAL_URI);
        DATE_TIME_INDIVIDUAL = model.getIndividual(DATE_TIME_INDIVIDUAL_URI);
        DAY_TIME_DURATION_INDIVIDUAL = model.getIndividual(DAY_TIME_DURATION_INDIVIDUAL_URI);
        DIVIDE_DAY_TIME_DURATION_INDIVIDUAL = model.getIndividual(DIVIDE_DAY_TIME_DURATION_INDIVIDUAL_URI);
        // DIVIDE_INDIVIDUAL sits between the two duration variants here, matching the order of the
        // field declarations and of the INSTANCES entries.
        DIVIDE_INDIVIDUAL = model.getIndividual(DIVIDE_INDIVIDUAL_URI);
        DIVIDE_YEAR_MONTH_DURATION_INDIVIDUAL = model.getIndividual(DIVIDE_YEAR_MONTH_DURATION_INDIVIDUAL_URI);
        EMPTY_INDIVIDUAL = model.getIndividual(EMPTY_INDIVIDUAL_URI);
        ENDS_WITH_INDIVIDUAL = model.getIndividual(ENDS_WITH_INDIVIDUAL_URI);
        EQUAL_INDIVIDUAL = model.getIndividual(EQUAL_INDIVIDUAL_URI);
        FIRST_INDIVIDUAL = model.getIndividual(FIRST_INDIVIDUAL_URI);
        FLOOR_INDIVIDUAL = model.getIndividual(FLOOR_INDIVIDUAL_URI);
        GREATER_THAN_INDIVIDUAL = model.getIndividual(GREATER_THAN_INDIVIDUAL_URI);
        GREATER_THAN_OR_EQUAL_INDIVIDUAL = model.getIndividual(GREATER_THAN_OR_EQUAL_INDIVIDUAL_URI);
        INTEGER_DIVIDE_INDIVIDUAL = model.getIndividual(INTEGER_DIVIDE_INDIVIDUAL_URI);
        LENGTH_INDIVIDUAL = model.getIndividual(LENGTH_INDIVIDUAL_URI);
        LESS_THAN_INDIVIDUAL = model.getIndividual(LESS_THAN_INDIVIDUAL_URI);
        LESS_THAN_OR_EQUAL_INDIVIDUAL = model.getIndividual(LESS_THAN_OR_EQUAL_INDIVIDUAL_URI);
        LIST_CONCAT_INDIVIDUAL = model.getIndividual(LIST_CONCAT_INDIVIDUAL_URI);
        LIST_INTERSECTION_INDIVIDUAL = model.getIndividual(LIST_INTERSECTION_INDIVIDUAL_URI);
        LIST_SUBTRACTION_INDIVIDUAL = model.getIndividual(LIST_SUBTRACTION_INDIVIDUAL_URI);
        LOWER_CASE_INDIVIDUAL = model.getIndividual(LOWER_CASE_INDIVIDUAL_URI);
        MATCHES_INDIVIDUAL = model.getIndividual(MATCHES_INDIVIDUAL_URI);
        MEMBER_INDIVIDUAL = model.getIndividual(MEMBER_INDIVIDUAL_URI);
        // Each field is paired with its URI constant by name alone. Pasting MOD's constant into
        // another line would leave two fields holding the same individual, and that field's own
        // builtin would have no field.
        MOD_INDIVIDUAL = model.getIndividual(MOD_INDIVIDUAL_URI);
        MULTIPLY_DAY_TIME_DURATION_INDIVIDUAL = model.getIndividual(MULTIPLY_DAY_TIME_DURATION_INDIVIDUAL_URI);
        MULTIPLY_INDIVIDUAL = model.getIndividual(MULTIPLY_INDIVIDUAL_URI);
        MULTIPLY_YEAR_MONTH_DURATION_INDIVIDUAL = model.getIndividual(MULTIPLY_YEAR_MONTH_DURATION_INDIVIDUAL_URI);
        NORMALIZE_SPACE_INDIVIDUAL = model.getIndividual(NORMALIZE_SPACE_INDIVIDUAL_URI);
        NOT_EQUAL_INDIVIDUAL = model.getIndividual(NOT_EQUAL_INDIVIDUAL_URI);
        POW_INDIVIDUAL = model.getIndividual(POW_INDIVIDUAL_URI);
        REPLACE_INDIVIDUAL = model.getIndividual(REPLACE_INDIVIDUAL_URI);
        RESOLVE_URI_INDIVIDUAL = model.getIndividual(RESOLVE_URI_INDIVIDUAL_URI);
        REST_INDIVIDUAL = model.getIndividual(REST_INDIVIDUAL_URI);
        ROUND_HALF_TO_EVEN_INDIVIDUAL = model.getIndividual(ROUND_HALF_TO_EVEN_INDIVIDUAL_URI);
        ROUND_INDIVIDUAL = model.getIndividual(ROUND_INDIVIDUAL_URI);
        SIN_INDIVIDUAL = model.getIndividual(SIN_INDIVIDUAL_URI);
        STARTS_WITH_INDIVIDUAL = model.getIndividual(STARTS_WITH_INDIVIDUAL_URI);
        STRING_CONCAT_INDIVIDUAL = model.getIndividual(STRING_CONCAT_INDIVIDUAL_URI);
        STRING_EQUAL_IGNORE_CASE_INDIVIDUAL = model.getIndividual(STRING_EQUAL_IGNORE_CASE_INDIVIDUAL_URI);
        STRING_LENGTH_INDIVIDUAL = model.getIndividual(STRING_LENGTH_INDIVIDUAL_URI);
        SUBLIST_INDIVIDUAL = model.getIndividual(SUBLIST_INDIVIDUAL_URI);
        SUBSTRING_AFTER_INDIVIDUAL = model.getIndividual(SUBSTRING_AFTER_INDIVIDUAL_URI);
        SUBSTRING_BEFORE_INDIVIDUAL = model.getIndividual(SUBSTRING_BEFORE_INDIVIDUAL_URI);
        // SUBSTRING_INDIVIDUAL is looked up after the AFTER and BEFORE variants, in the same order
        // as their declarations.
        SUBSTRING_INDIVIDUAL = model.getIndividual(SUBSTRING_INDIVIDUAL_URI);
        SUBTRACT_DATES_INDIVIDUAL = model.getIndividual(SUBTRACT_DATES_INDIVIDUAL_URI);
        SUBTRACT_DATE_TIMES_YIELDING_DAY_TIME_DURATION_INDIVIDUAL = model.getIndividual(SUBTRACT_DATE_TIMES_YIELDING_DAY_TIME_DURATION_INDIVIDUAL_URI);
        SUBTRACT_DATE_TIMES_YIELDING_YEAR_MONTH_DURATION_INDIVIDUAL = model.getIndividual(SUBTRACT_DATE_TIMES_YIELDING_YEAR_MONTH_DURATION_INDIVIDUAL_URI);
        SUBTRACT_DAY_TIME_DURATIONS_INDIVIDUAL = model.getIndividual(SUBTRACT_DAY_TIME_DURATIONS_INDIVIDUAL_URI);
        SUBTRACT_DAY_TIME_DURATION_FROM_DATE_INDIVIDUAL = model.getIndividual(SUBTRACT_DAY_TIME_DURATION_FROM_DATE_INDIVIDUAL_URI);
        SUBTRACT_DAY_TIME_DURATION_FROM_DATE_TIME_INDIVIDUAL = model.getIndividual(SUBTRACT_DAY_TIME_DURATION_FROM_DATE_TIME_INDIVIDUAL_URI);
        SUBTRACT_DAY_TIME_DURATION_FROM_TIME_INDIVIDUAL = model.getIndividual(SUBTRACT_DAY_TIME_DURATION_FROM_TIME_INDIVIDUAL_URI);
        // The SUBTRACT family has the most entries, so a missed rename in this run is easy to
        // overlook. Each line must use the URI constant whose name matches its field.
        SUBTRACT_INDIVIDUAL = model.getIndividual(SUBTRACT_INDIVIDUAL_URI);
        SUBTRACT_TIMES_INDIVIDUAL = model.getIndividual(SUBTRACT_TIMES_INDIVIDUAL_URI);
        SUBTRACT_YEAR_MONTH_DURATIONS_INDIVIDUAL = model.getIndividual(SUBTRACT_YEAR_MONTH_DURATIONS_INDIVIDUAL_URI);
        SUBTRACT_YEAR_MONTH_DURATION_FROM_DATE_INDIVIDUAL = model.getIndividual(SUBTRACT_YEAR_MONTH_DURATION_FROM_DATE_INDIVIDUAL_URI);
        SUBTRACT_YEAR_MONTH_DURATION_FROM_DATE_TIME_INDIVIDUAL = model.getIndividual(SUBTRACT_YEAR_MONTH_DURATION_FROM_DATE_TIME_INDIVIDUAL_URI);
        TAN_INDIVIDUAL = model.getIndividual(TAN_INDIVIDUAL_URI);
        TIME_INDIVIDUAL = model.getIndividual(TIME_INDIVIDUAL_URI);
        TRANSLATE_INDIVIDUAL = model.getIndividual(TRANSLATE_INDIVIDUAL_URI);
        UNARY_MINUS_INDIVIDUAL = model.getIndividual(UNARY_MINUS_INDIVIDUAL_URI);
        UNARY_PLUS_INDIVIDUAL = model.getIndividual(UNARY_PLUS_INDIVIDUAL_URI);
        UPPER_CASE_INDIVIDUAL = model.getIndividual(UPPER_CASE_INDIVIDUAL_URI);
        // After this assignment every blank final static field has been given a value. A field
        // left without an assignment in this block would stop the class from compiling, since a
        // static final with no initializer must be definitely assigned by the end of the static
        // initializers.
        YEAR_MONTH_DURATION_INDIVIDUAL = model.getIndividual(YEAR_MONTH_DURATION_INDIVIDUAL_URI);

        // The array lists every individual field in the same alphabetical order as the
        // declarations. A new builtin needs four matching edits: a URI constant, a field, a lookup
        // and an entry here, or it will not appear in INSTANCES. Entries are copied from the
        // fields, so any builtin the model lacks shows up here as a null element; iterating code
        // must tolerate nulls. The array is public and mutable, so a caller writing into it
        // changes what every other caller sees.
        INSTANCES = new Individual[]{
            ABS_INDIVIDUAL,
            ADD_DAY_TIME_DURATIONS_INDIVIDUAL,
            ADD_DAY_TIME_DURATION_TO_DATE_INDIVIDUAL,
            ADD_DAY_TIME_DURATION_TO_DATE_TIME_INDIVIDUAL,
            ADD_DAY_TIME_DURATION_TO_TIME_INDIVIDUAL,
            ADD_INDIVIDUAL,
            ADD_YEAR_MONTH_DURATIONS_INDIVIDUAL,
            ADD_YEAR_MONTH_DURATION_TO_DATE_INDIVIDUAL,
            ADD_YEAR_MONTH_DURATION_TO_DATE_TIME_INDIVIDUAL,
            ANY_URI_INDIVIDUAL,
            BOOLEAN_NOT_INDIVIDUAL,
            CEILING_INDIVIDUAL,
            CONTAINS_IGNORE_CASE_INDIVIDUAL,
            CONTAINS_INDIVIDUAL,
            COS_INDIVIDUAL,
            DATE_INDIVIDUAL,
            DATE_TIME_INDIVIDUAL,
            DAY_TIME_DURATION_INDIVIDUAL,
            DIVIDE_DAY_TIME_DURATION_INDIVIDUAL,
            DIVIDE_INDIVIDUAL,
            DIVIDE_YEAR_MONTH_DURATION_INDIVIDUAL,
            EMPTY_INDIVIDUAL,
            ENDS_WITH_INDIVIDUAL,
            EQUAL_INDIVIDUAL,
            FIRST_INDIVIDUAL,
            FLOOR_INDIVIDUAL,
            GREATER_THAN_INDIVIDUAL,
            GREATER_THAN_OR_EQUAL_INDIVIDUAL,
            INTEGER_DIVIDE_INDIVIDUAL,
            LENGTH_INDIVIDUAL,
            LESS_THAN_INDIVIDUAL,
            LESS_THAN_OR_EQUAL_INDIVIDUAL,
            LIST_CONCAT_INDIVIDUAL,
            LIST_INTERSECTION_INDIVIDUAL,
            LIST_SUBTRACTION_INDIVIDUAL,
            LOWER_CASE_INDIVIDUAL,
            MATCHES_INDIVIDUAL,
            MEMBER_INDIVIDUAL,
            MOD_INDIVIDUAL,
            MULTIPLY_DAY_TIME_DURATION_INDIVIDUAL,
            MULTIPLY_INDIVIDUAL,
            MULTIPLY_YEAR_MONTH_DURATION_INDIVIDUAL,
            NORMALIZE_SPACE_INDIVIDUAL,
            NOT_EQUAL_INDIVIDUAL,
            POW_INDIVIDUAL,
            REPLACE_INDIVIDUAL,
            RESOLVE_URI_INDIVIDUAL,
            REST_INDIVIDUAL,
            ROUND_HALF_TO_EVEN_INDIVIDUAL,
            ROUND_INDIVIDUAL,
            SIN_INDIVIDUAL,
            STARTS_WITH_INDIVIDUAL,
            STRING_CONCAT_INDIVIDUAL,
            STRING_EQUAL_IGNORE_CASE_INDIVIDUAL,
            STRING_LENGTH_INDIVIDUAL,
            SUBLIST_INDIVIDUAL,
            SUBSTRING_AFTER_INDIVIDUAL,
            SUBSTRING_BEFORE_INDIVIDUAL,
            SUBSTRING_INDIVIDUAL,
            SUBTRACT_DATES_INDIVIDUAL,
            SUBTRACT_DATE_TIMES_YIELDING_DAY_TIME_DURATION_INDIVIDUAL,
            SUBTRACT_DATE_TIMES_YIELDING_YEAR_MONTH_DURATION_INDIVIDUAL,
            SUBTRACT_DAY_TIME_DURATIONS_INDIVIDUAL,
            SUBTRACT_DAY_TIME_DURATION_FROM_DATE_INDIVIDUAL,
            SUBTRACT_DAY_TIME_DURATION_FROM_DATE_TIME_INDIVIDUAL,
            SUBTRACT_DAY_TIME_DURATION_FROM_TIME_INDIVIDUAL,
            SUBTRACT_INDIVIDUAL,
            SUBTRACT_TIMES_INDIVIDUAL,
            SUBTRACT_YEAR_MONTH_DURATIONS_INDIVIDUAL,
            SUBTRACT_YEAR_MONTH_DURATION_FROM_DATE_INDIVIDUAL,
            SUBTRACT_YEAR_MONTH_DURATION_FROM_DATE_TIME_INDIVIDUAL,
            TAN_INDIVIDUAL,
            TIME_INDIVIDUAL,
            TRANSLATE_INDIVIDUAL,
            UNARY_MINUS_INDIVIDUAL,
            UNARY_PLUS_INDIVIDUAL,
            UPPER_CASE_INDIVIDUAL,
            YEAR_MONTH_DURATION_INDIVIDUAL
        };

        // Elapsed time is wall-clock milliseconds, and its coarse resolution may report a fast
        // initialization as 0.
        final long end = System.currentTimeMillis();

        // The logger is named after the package rather than the class, so its output follows the
        // log level set for the vocabulary package as a whole.
        Logger.getLogger(SwrlBuiltins.class.getPackage().getName()).info(
            "SWRL builtins initialized in " + (end - start) + " milliseconds."
        );
    }
}
