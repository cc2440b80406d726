/*
 * Turns SWRL condition and effect objects into SPARQL query text. Subclasses parse the atoms
 * through processConditionAtoms and processEffectAtoms into the shared triple lists, the
 * different/same maps and the individual registry. The public convert methods then write PREFIX
 * lines, a DELETE/INSERT, ASK or SELECT header and a WHERE pattern into one reused StringBuilder.
 * All of this state lives on the instance, so every public conversion is synchronized and calls
 * reset() in a finally block, whether it returns a query, returns null or throws. Condition atoms
 * are processed before effect atoms, and PREFIX lines are written only after both, so every
 * namespace passed to getPrefix is declared.
 */
package fi.dalviria.pe.fast.owls.util.swrl;

import fi.dalviria.pe.fast.orchestrationtools.utilities.string.StringUtility;
import fi.dalviria.pe.fast.planning.planner.util.DefaultStatement;
import fi.dalviria.pe.fast.planning.planner.util.Statement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

public abstract class AbstractSwrlToSparqlConverter<T, I> implements SwrlToSparqlConverter<T, I> {
    private static final Logger LOGGER = Logger.getLogger(AbstractSwrlToSparqlConverter.class.getPackage().getName());

    /**
     * Ends each written triple pattern with " ." and a line break, as SPARQL requires between
     * patterns.
     */
    private static final String TRIPLE_SEPARATOR = " ." + StringUtility.NEW_LINE;

    /**
     * SPARQL shorthand for rdf:type, available to subclasses that build class-membership triples.
     */
    protected static final String TYPE_PREDICATE = "a";

    private StringBuilder builder;
    private List<DefaultStatement<String, String, String>> positiveTriples;
    private List<DefaultStatement<String, String, String>> negativeTriples;
    private List<DefaultStatement<String, String, String>> conditionTriples;
    private List<DefaultStatement<String, String, String>> negativeConditionTriples;
    private Map<String, String> namespacePrefixMap;
    /**
     * Maps a variable or individual to the names it must differ from; buildWherePattern and
     * appendTriple turn these into "!=" comparisons inside FILTER expressions.
     */
    private Map<String, Set<String>> differentIndividuals;
    private Map<String, Set<String>> sameIndividuals;
    private List<String> variables;
    /**
     * Gives each name passed to registerIndividual a dense index from 0, used to address
     * declaredDifferent and declaredSame; any name in differentIndividuals or sameIndividuals must
     * be registered first, since its index is unboxed from this map.
     */
    private Map<String, Integer> individualIndices;
    private Map<String, String> originalVariableNames;
    /**
     * Symmetric matrices of pairs whose inequality or equality has already been written, so each
     * pair is emitted once per conversion.
     */
    private boolean[][] declaredDifferent;
    private boolean[][] declaredSame;
    private Map<String, I> variableMapping;

    {
        // The sizes are only initial capacities; the 20x20 matrices are replaced by larger ones in
        // buildWherePattern when more individuals are registered.
        builder = new StringBuilder(2000);
        namespacePrefixMap = new TreeMap<String, String>();
        differentIndividuals = new TreeMap<String, Set<String>>();
        sameIndividuals = new TreeMap<String, Set<String>>();
        positiveTriples = new ArrayList<DefaultStatement<String, String, String>>(20);
        negativeTriples = new ArrayList<DefaultStatement<String, String, String>>(20);
        conditionTriples = new ArrayList<DefaultStatement<String, String, String>>(20);
        negativeConditionTriples = new ArrayList<DefaultStatement<String, String, String>>(20);
        variables = new ArrayList<String>(20);
        individualIndices = new HashMap<String, Integer>();
        originalVariableNames = new HashMap<String, String>();
        declaredDifferent = new boolean[20][20];
        declaredSame = new boolean[20][20];
        variableMapping = new HashMap<String, I>();
    }

    protected AbstractSwrlToSparqlConverter() {
        super();
    }

    /**
     * Writes the PREFIX lines, then a DELETE block from the negative effect triples, then an
     * INSERT block from the positive ones, then a WHERE block from the condition. An empty DELETE
     * or INSERT block is left out, but WHERE is always written.
     */
    @Override
    public synchronized String convertEffect(T effect, T condition) {
        try {
            // Order matters for prefix naming: getPrefix numbers namespaces by first use, so
            // namespaces from the condition get the lower "ns" numbers.
            if (!processConditionAtoms(condition)) {
                return null;
            }
            if (!processEffectAtoms(effect)) {
                return null;
            }

            // The builder is still empty here, so the PREFIX lines lead the query; they can only
            // be written now because processing is what fills the prefix map.
            buildNamespacePrefixDeclarations();

            if (!negativeTriples.isEmpty()) {
                builder.append("DELETE {");
                builder.append(StringUtility.NEW_LINE);
                for (Statement<String, String, String> triple : negativeTriples) {
                    builder.append(triple);
                    builder.append(TRIPLE_SEPARATOR);
                }
                builder.append("}");
                builder.append(StringUtility.NEW_LINE);
            }

            if (!positiveTriples.isEmpty()) {
                builder.append("INSERT {");
                builder.append(StringUtility.NEW_LINE);
                for (Statement<String, String, String> triple : positiveTriples) {
                    builder.append(triple);
                    builder.append(TRIPLE_SEPARATOR);
                }
                builder.append("}");
                builder.append(StringUtility.NEW_LINE);
            }

            builder.append("WHERE {");
            builder.append(StringUtility.NEW_LINE);
            buildWherePattern(conditionTriples, negativeConditionTriples);
            builder.append("}");

            return builder.toString();
        } finally {
            // Running in finally means a null return or an exception still leaves no triples,
            // prefixes or mapping behind for the next call.
            reset();
        }
    }

    /**
     * Tests whether the effect already holds: positive effect triples become required patterns and
     * negative ones become FILTER NOT EXISTS blocks. The condition is processed, but its triples
     * are not written; only its prefixes and its different/same constraints reach the query.
     */
    @Override
    public synchronized String convertEffectToAsk(T effect, T condition) {
        try {
            if (!processConditionAtoms(condition)) {
                return null;
            }
            if (!processEffectAtoms(effect)) {
                return null;
            }

            buildNamespacePrefixDeclarations();

            builder.append("ASK {");
            builder.append(StringUtility.NEW_LINE);
            buildWherePattern(positiveTriples, negativeTriples);
            builder.append("}");

            return builder.toString();
        } finally {
            reset();
        }
    }

    /**
     * Used only for triples inside FILTER NOT EXISTS. Any variable subject or object that must
     * differ from others gets its not-yet-written inequalities as one FILTER inside that block.
     * Those pairs are then marked in declaredDifferent, so the final FILTER skips them.
     */
    private void appendTriple(Statement<String, String, String> triple) {
        builder.append(triple);
        builder.append(TRIPLE_SEPARATOR);

        String subject = triple.getSubject();
        String object = triple.getObject();

        Set<String> differentSet1 = null;
        Set<String> differentSet2 = null;
        if (subject.startsWith("?")) {
            differentSet1 = differentIndividuals.get(subject);
        }
        if (object.startsWith("?")) {
            differentSet2 = differentIndividuals.get(object);
        }
        if (differentSet1 != null && !differentSet1.isEmpty()
                || differentSet2 != null && !differentSet2.isEmpty()) {
            boolean first = true;
            if (differentSet1 != null) {
                for (String different : differentSet1) {
                    // possiblyDeclareDifferent returns true once it has written a comparison, so
                    // "first" turns false and the next comparison is joined with " && ". For
                    // example, if ?a must differ from ?b and ?c, this writes "FILTER (?a != ?b &&
                    // ?a != ?c".
                    first &= !possiblyDeclareDifferent(subject, different, first);
                }
            }
            if (differentSet2 != null) {
                for (String different : differentSet2) {
                    first &= !possiblyDeclareDifferent(object, different, first);
                }
            }
            // The closing parenthesis is written only if a FILTER was opened.
            if (!first) {
                builder.append(")");
                builder.append(StringUtility.NEW_LINE);
            }
        }
    }

    /**
     * Writes the positive triples as plain patterns, wraps each negative triple in FILTER NOT
     * EXISTS, then joins the remaining inequality and equality constraints into one FILTER.
     */
    private void buildWherePattern(Collection<? extends Statement<String, String, String>> positiveTriples,
                                   Collection<? extends Statement<String, String, String>> negativeTriples) {
        // Grows the matrices to the number of registered individuals. For example, 25 registered
        // names replace a 20x20 matrix with a fresh all-false 25x25 one.
        int individualCount = individualIndices.size();
        if (declaredDifferent == null || declaredDifferent.length < individualCount) {
            declaredDifferent = new boolean[individualCount][individualCount];
        }
        if (declaredSame == null || declaredSame.length < individualCount) {
            declaredSame = new boolean[individualCount][individualCount];
        }


        for (Statement<String, String, String> positiveTriple : positiveTriples) {
            builder.append(positiveTriple);
            builder.append(TRIPLE_SEPARATOR);
        }
        for (Statement<String, String, String> negativeTriple : negativeTriples) {
            builder.append("FILTER NOT EXISTS { ");
            appendTriple(negativeTriple);
            builder.append("}");
            builder.append(StringUtility.NEW_LINE);
        }

        // The line break at the end is written even if every pair was already declared and no
        // FILTER was opened.
        if (!differentIndividuals.isEmpty() || !sameIndividuals.isEmpty()) {
            boolean firstAssertion = true;

            for (Map.Entry<String, Set<String>> entry : differentIndividuals.entrySet()) {
                String different1 = entry.getKey();
                for (String different2 : entry.getValue()) {
                    firstAssertion &= !possiblyDeclareDifferent(different1, different2, firstAssertion);
                }
            }

            for (Map.Entry<String, Set<String>> entry : sameIndividuals.entrySet()) {
                String same1 = entry.getKey();
                int index1 = individualIndices.get(same1);
                for (String same2 : entry.getValue()) {
                    int index2 = individualIndices.get(same2);
                    // Because both orders are marked, an entry listed both ways, {?x:[?y],
                    // ?y:[?x]}, yields "?x = ?y" only once.
                    boolean isDeclaredSame = declaredSame[index1][index2];
                    if (isDeclaredSame) {
                        continue;
                    }
                    if (firstAssertion) {
                        builder.append("FILTER (");
                        firstAssertion = false;
                    } else {
                        builder.append(" && ");
                    }
                    builder.append(same1);
                    builder.append(" = ");
                    builder.append(same2);
                    declaredSame[index1][index2] = true;
                    declaredSame[index2][index1] = true;
                }
            }

            if (!firstAssertion) {
                builder.append(")");
            }
            builder.append(StringUtility.NEW_LINE);
        }
    }

    /**
     * Returns true if it appended a comparison and false if the pair was already declared. The
     * caller keeps track of whether its FILTER is open through this return value.
     */
    private boolean possiblyDeclareDifferent(String different1, String different2, boolean firstAssertion) {
        int index1 = individualIndices.get(different1);
        int index2 = individualIndices.get(different2);
        boolean isDeclaredDifferent = declaredDifferent[index1][index2];
        if (isDeclaredDifferent) {
            return false;
        }
        if (firstAssertion) {
            builder.append("FILTER (");
            firstAssertion = false;
        } else {
            builder.append(" && ");
        }
        builder.append(different1);
        builder.append(" != ");
        builder.append(different2);
        declaredDifferent[index1][index2] = true;
        declaredDifferent[index2][index1] = true;
        return true;
    }

    /**
     * The map is a TreeMap keyed by namespace, so PREFIX lines appear in namespace order, not in
     * ns-number order.
     */
    private void buildNamespacePrefixDeclarations() {
        for (Map.Entry<String, String> prefixEntry : namespacePrefixMap.entrySet()) {
            builder.append("PREFIX ");
            builder.append(prefixEntry.getValue());
            builder.append(": <");
            builder.append(prefixEntry.getKey());
            builder.append(">");
            builder.append(StringUtility.NEW_LINE);
        }
    }

    /**
     * Assigns prefixes in first-use order: the first namespace gets "ns1", the second "ns2", and a
     * repeated namespace keeps its prefix. reset clears the map, so numbering restarts with each
     * conversion.
     */
    protected String getPrefix(String namespace) {
        String prefix = namespacePrefixMap.get(namespace);
        if (prefix == null) {
            prefix = "ns" + (namespacePrefixMap.size() + 1);
            namespacePrefixMap.put(namespace, prefix);
        }
        return prefix;
    }

    /**
     * Returning false makes the calling convert method return null.
     */
    protected abstract boolean processEffectAtoms(T effect);

    /**
     * ASK query over the condition triples, with negative condition triples as FILTER NOT EXISTS.
     */
    @Override
    public synchronized String convertCondition(T condition) {
        try {
            if (!processConditionAtoms(condition)) {
                return null;
            }

            buildNamespacePrefixDeclarations();

            builder.append("ASK {");
            builder.append(StringUtility.NEW_LINE);
            buildWherePattern(conditionTriples, negativeConditionTriples);
            builder.append("}");

            return builder.toString();
        } finally {
            reset();
        }
    }

    /**
     * SELECT * returns bindings for every variable in the condition pattern; the processing time
     * is logged at FINE level.
     */
    @Override
    public synchronized String convertConditionToSelect(T condition) {
        try {
            long processStart = System.currentTimeMillis();
            if (!processConditionAtoms(condition)) {
                return null;
            }
            long processEnd = System.currentTimeMillis();
            LOGGER.fine("OWL processed in " + (processEnd - processStart) + " ms.");

            buildNamespacePrefixDeclarations();

            builder.append("SELECT * {");
            builder.append(StringUtility.NEW_LINE);
            buildWherePattern(conditionTriples, negativeConditionTriples);
            builder.append("}");

            return builder.toString();
        } finally {
            reset();
        }
    }

    /**
     * The mapping is copied into the field before delegating, and the delegate's reset clears it,
     * so it applies to this call only.
     */
    @Override
    public synchronized String convertEffectToAsk(T effect, T condition, Map<String, I> variableMapping) {
        if (variableMapping != null) {
            this.variableMapping.putAll(variableMapping);
        }
        return convertEffectToAsk(effect, condition);
    }

    @Override
    public synchronized String convertCondition(T condition, Map<String, I> variableMapping) {
        if (variableMapping != null) {
            this.variableMapping.putAll(variableMapping);
        }
        return convertCondition(condition);
    }

    /**
     * Idempotent: registering "?a", then "?b", then "?a" again yields 0, 1, 0.
     */
    protected int registerIndividual(String individual) {
        Integer index = individualIndices.get(individual);
        if (index != null) {
            return index;
        }
        index = individualIndices.size();
        individualIndices.put(individual, index);
        return index;
    }

    /**
     * Subclasses fill conditionTriples and negativeConditionTriples here, and these are what the
     * condition conversions write; returning false makes the convert method return null.
     */
    protected abstract boolean processConditionAtoms(T condition);

    protected Map<String, String> getOriginalVariableNames() {
        return originalVariableNames;
    }

    /**
     * These getters hand out the live collections, so whatever subclasses add is exactly what the
     * convert methods read.
     */
    protected List<DefaultStatement<String, String, String>> getPositiveTriples() {
        return positiveTriples;
    }

    protected List<DefaultStatement<String, String, String>> getNegativeTriples() {
        return negativeTriples;
    }

    protected List<DefaultStatement<String, String, String>> getConditionTriples() {
        return conditionTriples;
    }

    /**
     * Synchronized, yet it returns the live list, which reset empties at the end of each
     * conversion; once a convert method returns, it is empty.
     */
    public synchronized List<DefaultStatement<String, String, String>> getNegativeConditionTriples() {
        return negativeConditionTriples;
    }

    protected Map<String, Set<String>> getDifferentIndividuals() {
        return differentIndividuals;
    }

    protected Map<String, I> getVariableMapping() {
        return variableMapping;
    }

    public synchronized Map<String, Set<String>> getSameIndividuals() {
        return sameIndividuals;
    }

    protected List<String> getVariables() {
        return variables;
    }

    /**
     * Clears all per-conversion state, zeroing the matrices row by row instead of reallocating
     * them, so any enlarged size is kept for later conversions.
     */
    protected void reset() {
        builder.setLength(0);
        namespacePrefixMap.clear();
        differentIndividuals.clear();
        sameIndividuals.clear();
        positiveTriples.clear();
        negativeTriples.clear();
        conditionTriples.clear();
        negativeConditionTriples.clear();
        variables.clear();
        originalVariableNames.clear();
        individualIndices.clear();
        variableMapping.clear();
        if (declaredDifferent != null) {
            for (boolean[] row : declaredDifferent) {
                Arrays.fill(row, false);
            }
        }
        if (declaredSame != null) {
            for (boolean[] row : declaredSame) {
                Arrays.fill(row, false);
            }
        }
    }
}
