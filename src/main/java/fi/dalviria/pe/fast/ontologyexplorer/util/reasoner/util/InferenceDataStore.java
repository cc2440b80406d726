package fi.dalviria.pe.fast.ontologyexplorer.util.reasoner.util;

import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import fi.dalviria.pe.fast.ontologyexplorer.util.reasoner.rule.InferenceRuleVariableSolver;
import fi.dalviria.pe.fast.orchestrationtools.utilities.collections.Triple;
import fi.dalviria.pe.fast.planning.VariableBinding;
import fi.dalviria.pe.fast.planning.planner.PlanningOperator;
import fi.dalviria.pe.fast.planning.planner.PlanningOperatorImpl;
import fi.dalviria.pe.fast.planning.planner.Term;
import fi.dalviria.pe.fast.planning.planner.Value;
import fi.dalviria.pe.fast.planning.planner.Variable;
import fi.dalviria.pe.fast.planning.planner.util.VariableSolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores RDF-like triples as interned integer indices in a predicate-subject-object array and
 * forward-chains inference rules over them until no rule adds a statement. Nodes and predicates
 * are identified by their toString() label, so two distinct N values with equal labels are treated
 * as the same node.
 */
public class InferenceDataStore<N> {

	/**
	 * Marks an unused slot in an object array; every object array is filled with it past its last
	 * stored entry, and scans stop at the first negative value.
	 */
	private static final int NO_VALUE = -1;

	private static final List<PlanningOperator<Triple<Term, Term, Term>>> DEFAULT_RULES;

	/**
	 * Logger for this class. Configure this on implementation if you want to see any logging outputs.
	 */
	private static final Logger LOGGER = Logger.getLogger(InferenceDataStore.class.getPackage().getName());

	/**
	 * Initial capacity of the graph.
	 */
	private static final int DEFAULT_CAPACITY = 1000;

	/**
	 * Initial capacity of the nodes' destinations.
	 */
	private static final int DEFAULT_DESTINATION_COUNT = 10;

	/**
	 * The underlying storage. This three-dimensional matrix stores statements in the form of predicate - subject - object.
	 */
	private int[][][] graph;

	/**
	 * The number of predicates, i.e., the used part of the first dimension of the {@link #graph}.
	 */
	private int predicateCount = 0;

	/**
	 * Mapping from node identifiers to their indices at the {@link #graph}.
	 */
	private Map<String, Integer> nodeIndices = new HashMap<String, Integer>();

	/**
	 * Mapping from predicates' identifiers to their indices at the {@link #graph}.
	 */
	private Map<String, Integer> predicateIndices = new HashMap<String, Integer>();

	private List<N> nodes = new ArrayList<N>();

	private List<N> predicates = new ArrayList<N>();

	private BitSet triedRules = new BitSet();

	private List<VariableBinding<Variable, Integer>> variableBindings = new ArrayList<VariableBinding<Variable, Integer>>();

	/**
	 * Each store starts with its own copy of the shared default rules, so clearing or extending
	 * this list never touches DEFAULT_RULES.
	 */
	private List<PlanningOperator<Triple<Term, Term, Term>>> inferenceRules = new ArrayList<PlanningOperator<Triple<Term, Term, Term>>>(
			DEFAULT_RULES);

	private VariableSolver<Variable, Integer, PlanningOperator<Triple<Term, Term, Term>>> solver = new InferenceRuleVariableSolver<N>(
			this);

	/**
	 * Reused builder for printing triples.
	 */
	private StringBuilder builder = new StringBuilder();

	static {
		List<Triple<Term, Term, Term>> positiveConditions = new ArrayList<Triple<Term, Term, Term>>();
		List<Triple<Term, Term, Term>> positiveEffects = new ArrayList<Triple<Term, Term, Term>>();
		// add rule x subClassOf y, y subClassOf z => x subClassOf z
		// initialize some default rules
		Variable x = new Variable("x");
		Variable y = new Variable("y");
		Variable z = new Variable("z");
		Value subClassOf = new Value(RDFS.subClassOf.getURI());
		positiveConditions.add(new Triple<Term, Term, Term>(subClassOf, x, y));
		positiveConditions.add(new Triple<Term, Term, Term>(subClassOf, y, z));
		positiveEffects.add(new Triple<Term, Term, Term>(subClassOf, x, z));
		PlanningOperator<Triple<Term, Term, Term>> subclassOfRule = new PlanningOperatorImpl("subClassOfRule",
				positiveConditions, null, positiveEffects, null);
		// The lists are cleared rather than replaced, so this relies on the operator having taken
		// its own copy of the conditions and effects; otherwise both rules would end up sharing
		// the later contents.
		positiveConditions.clear();
		positiveEffects.clear();
		// Add rule x type y, y subClassOf z => x type z
		Variable i = new Variable("i");
		Value type = new Value(RDF.type.getURI());
		positiveConditions.add(new Triple<Term, Term, Term>(type, i, x));
		positiveConditions.add(new Triple<Term, Term, Term>(subClassOf, x, y));
		positiveEffects.add(new Triple<Term, Term, Term>(type, i, y));
		PlanningOperator<Triple<Term, Term, Term>> typeRule = new PlanningOperatorImpl("typeRule", positiveConditions, null,
				positiveEffects, null);
		positiveConditions.clear();
		positiveEffects.clear();
		// Add rule x subClassOf y, y subClassOf z => x subClassOf z
		positiveConditions.add(new Triple<Term, Term, Term>(subClassOf, x, y));
		positiveConditions.add(new Triple<Term, Term, Term>(subClassOf, y, z));
		positiveEffects.add(new Triple<Term, Term, Term>(subClassOf, x, z));
		// create the rules set
		DEFAULT_RULES = Arrays.asList(subclassOfRule, typeRule);
		LOGGER.setLevel(Level.FINEST);
	}

	public InferenceDataStore() {
		// Only the first two dimensions are allocated; object arrays are created lazily on first
		// insertion. update() sizes each new predicate's subject array from graph[0].length.
		this.graph = new int[DEFAULT_CAPACITY][DEFAULT_CAPACITY][];
	}

	/**
	 * Copy constructor. Copies the data and the {@link #inferenceRules} of the other data store.
	 * 
	 * @param other
	 *            The data store that is to be copied.
	 */
	public InferenceDataStore(InferenceDataStore<N> other) {
		// Drops the default rules copied in by the field initializer so that only the other
		// store's rules remain.
		this.inferenceRules.clear();
		add(other);
	}

	/**
	 * Adds all content from other data store to this data store.
	 * 
	 * @param other
	 *            The data store that is to be copied.
	 */
	public void add(InferenceDataStore<N> other) {
		// copy all data (by reference)
		this.nodeIndices.putAll(other.nodeIndices);
		this.nodes.addAll(other.nodes);
		this.predicateIndices.putAll(other.predicateIndices);
		// Counts, indices and lists are taken over from the other store, so this is only
		// consistent when this store is empty; calling it on a populated store would mix two index
		// spaces.
		this.predicateCount = other.predicateCount;
		this.predicates.addAll(other.predicates);
		this.inferenceRules.addAll(other.inferenceRules);
		// copy graph (the object arrays are copied)
		this.graph = new int[other.graph.length][][];
		for (int i = 0; i < other.graph.length; i++) {
			if (other.graph[i] == null) {
				continue;
			}
			this.graph[i] = new int[other.graph[i].length][];
			for (int j = 0; j < other.graph[i].length; j++) {
				int[] objects = other.graph[i][j];
				if (objects != null) {
					this.graph[i][j] = Arrays.copyOf(objects, objects.length);
				}
			}
		}
	}

	/**
	 * Object arrays are kept and refilled with NO_VALUE instead of being discarded, so their
	 * capacity is reused. Rules are also cleared, so inference does nothing until new rules are
	 * added.
	 */
	public synchronized void reset() {
		this.nodeIndices.clear();
		this.nodes.clear();
		// clear the contents
		for (int i = 0; i < this.predicateCount; i++) {
			int[][] column = graph[i];
			for (int j = 0; j < column.length; j++) {
				int[] cellContents = column[j];
				if (cellContents != null) {
					Arrays.fill(cellContents, NO_VALUE);
				}
			}
		}
		this.predicateCount = 0;
		this.predicateIndices.clear();
		this.predicates.clear();
		this.inferenceRules.clear();
	}

	/**
	 * Interns a triple from the data source to this data store. The nodes and predicate are replaced by their interned values
	 * (integers, aka node indices).
	 * 
	 * @param subjectNode
	 *            The subject.
	 * @param predicateNode
	 *            The predicate.
	 * @param objectNode
	 *            The object.
	 */
	public synchronized void update(N subjectNode, N predicateNode, N objectNode) {
		// register the new node
		int subject = registerNode(subjectNode);
		int object = registerNode(objectNode);
		// The predicate is also interned as an ordinary node, so find() and MatchIterator can map
		// between node and predicate indices; the value itself is overwritten with the predicate
		// index below.
		int predicate = registerNode(predicateNode);

		// now register the predicate
		Integer predicateIndex = predicateIndices.get(predicateNode.toString());
		if (predicateIndex == null) {
			// Predicate indices are dense and assigned in insertion order, matching positions in
			// the predicates list.
			predicateIndex = predicateIndices.size();
			predicateIndices.put(predicateNode.toString(), predicateIndex);
			predicates.add(predicateNode);
			predicateCount++;
		}
		// enlarge the whole dimension if necessary
		predicate = predicateIndex;
		if (graph.length <= predicate) {
			// Doubling once is enough because predicate indices grow by one at a time.
			graph = Arrays.copyOf(graph, 2 * graph.length);
		}
		// this is the subgraph related to the predicate being
		// handled at the moment
		int[][] statements = graph[predicate];
		// now initialize this statement
		if (statements == null) {
			statements = new int[graph[0].length][];
			graph[predicate] = statements;
		}
		// enlarge the dimension if necessary
		if (statements.length <= subject) {
			// max() covers a subject index more than twice the current length, for example subject
			// 2500 with a length of 1000 gives 2501.
			statements = Arrays.copyOf(statements, Math.max(2 * statements.length, subject + 1));
			graph[predicate] = statements;
		}
		// Now handle the array that maps the statements to their object
		int[] objects = statements[subject];
		if (objects == null) {
			objects = new int[DEFAULT_DESTINATION_COUNT];
			Arrays.fill(objects, NO_VALUE);
			graph[predicate][subject] = objects;
		}
		// handle the storage
		int insertIndex = -1;
		// Finds the first free slot. Duplicates are not checked here; callers that must avoid
		// them, like applyRule(), call contains() first.
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] < 0) {
				insertIndex = i;
				break;
			}
		}
		if (insertIndex < 0) {
			// buffer overrun
			int oldLength = objects.length;
			int newLength = 2 * oldLength;
			objects = Arrays.copyOf(objects, newLength);
			// The new tail must be marked free, because Arrays.copyOf pads with 0, which would
			// read as node index 0. For example, growing from 10 to 20 fills slots 10 to 19.
			Arrays.fill(objects, oldLength, newLength, NO_VALUE);
			graph[predicate][subject] = objects;
			insertIndex = oldLength;
		}
		// store the object
		objects[insertIndex] = object;
	}

	public synchronized void inferData() {
		long start = System.currentTimeMillis();
		int numInferred = 0;
		try {
			// Fixed-point loop: it always restarts from the lowest untried rule, and it ends when
			// every rule has been tried without inferring anything or when the thread is
			// interrupted.
			for (int i = triedRules.nextClearBit(0); i >= 0 && i < inferenceRules.size() && !Thread.currentThread().isInterrupted(); i = triedRules
					.nextClearBit(0)) {
				PlanningOperator<Triple<Term, Term, Term>> operator = inferenceRules.get(i);
				int inferred = applyRule(operator);
				if (inferred > 0) {
					// successful inference occurred -> try again all previously unsuccessful rules
					triedRules.clear();
					numInferred += inferred;
				} else {
					// unsuccessful run with operator -> set the corresponding bit to ensure it is not retried over and over again
					triedRules.set(i);
				}
			}
		} finally {
			// Cleared even on exceptions so the next call starts with every rule untried.
			triedRules.clear();
			long duration = System.currentTimeMillis() - start;
			LOGGER.info(String.format("A total of %d statements inferred in %d millis.", numInferred, duration));
		}
	}

	private int applyRule(PlanningOperator<Triple<Term, Term, Term>> operator) {
		try {
			// @IMPLEMENTATION, from the rule x subClassOf y & y subClassOf z (effect x subClassOf z),
			// we conclude the rule application validity using the following procedure
			// 1) find all the x,y,z combinations found in the data to fill the rule x subClassOf y & y subClassOf z (these must exist)
			// 2) fill in the effect and add it to the model
			long start = System.currentTimeMillis();
			// The solver fills the shared variableBindings list, which is why the finally block
			// must clear it before the next rule runs.
			solver.findVariableBindings(operator, variableBindings);
			long duration = System.currentTimeMillis() - start;
			LOGGER.fine(String.format("Found %d variable bindings for '%s' in %d millis.", variableBindings.size(),
					operator.getIdentifier(), duration));
			int inferredCount = 0;
			// for each variable binding, create resources and add them to the model
			for (VariableBinding<Variable, Integer> binding : variableBindings) {
				if (Thread.currentThread().isInterrupted()) {
					LOGGER.info("Interrupted!");
					break;
				}
				for (Triple<Term, Term, Term> atom : operator.getPositiveEffects()) {
					// Effect atoms are stored as predicate-subject-object, so the second element
					// is the subject and the first is the predicate.
					N subject = resolveObject(atom.getSecond(), binding);
					N predicate = resolveObject(atom.getFirst(), binding);
					N object = resolveObject(atom.getThird(), binding);
					// check whether this statement already exists
					if (contains(subject, predicate, object)) {
						LOGGER.fine("Already found: " + printTriple(subject, predicate, object));
						continue;
					}
					String statement = printTriple(subject, predicate, object);
					LOGGER.fine("Inferred statement " + statement);
					update(subject, predicate, object);
					inferredCount++;
				}
			}
			duration = System.currentTimeMillis() - start;
			LOGGER.info(String.format("Inferred %d new statements in %d milliseconds.", inferredCount, duration));
			return inferredCount;
		} finally {
			// clear the bindings for the next rule
			variableBindings.clear();
		}
	}

	private synchronized String printTriple(N subject, N predicate, N object) {
		try {
			builder.append(subject);
			builder.append(" ");
			builder.append(predicate);
			builder.append(" ");
			builder.append(object);
			return builder.toString();
		} finally {
			// The builder is shared, so it is reset in finally to keep later calls from inheriting
			// leftover text.
			builder.setLength(0); // reset
		}
	}

	private synchronized Integer registerNode(N node) {
		String label = node.toString();
		Integer oldIndex = nodeIndices.get(label);
		if (oldIndex != null) {
			return oldIndex;
		}
		// Indices are dense, so the index always equals the node's position in nodes.
		Integer index = new Integer(nodes.size());
		nodes.add(node);
		nodeIndices.put(label, index);
		return index;
	}

	public int getNodeCount() {
		return nodeIndices.size();
	}

	public N getNode(String nodeLabel) {
		Integer index = nodeIndices.get(nodeLabel);
		if (index == null) {
			LOGGER.severe("Cannot find node '" + nodeLabel + "'!");
			return null;
		}
		return getNode(index);
	}

	public N getNode(int nodeIndex) {
		return nodes.get(nodeIndex);
	}

	/**
	 * A null argument acts as a wildcard. A non-null argument that is unknown gives false at once.
	 */
	public boolean contains(N subject, N predicate, N object) {
		long start = System.currentTimeMillis();
		try {
			Integer predicateIndex = null;
			Integer subjectIndex = null;
			Integer objectIndex = null;
			int aPredicate = 0;
			int aSubject = 0;
			// resolve the predicate index
			if (predicate != null) {
				predicateIndex = this.predicateIndices.get(predicate.toString());
				if (predicateIndex == null) {
					return false;
				}
				aPredicate = predicateIndex;
			}
			if (subject != null) {
				subjectIndex = getNodeIndex(subject);
				if (subjectIndex == null) {
					return false;
				}
				aSubject = subjectIndex;
			}
			if (object != null) {
				objectIndex = getNodeIndex(object);
				if (objectIndex == null) {
					return false;
				}
			}
			// now the unknown conditions will be the loosest ones
			for (; aPredicate < predicateCount && (predicateIndex == null || predicateIndex == aPredicate); aPredicate++) {
				for (; aSubject < nodes.size() && (subjectIndex == null || subjectIndex == aSubject); aSubject++) {
					// Subject arrays can be shorter than the node count, so out-of-range subjects
					// are treated as having no statements.
					int[] objects = aSubject < graph[aPredicate].length ? graph[aPredicate][aSubject] : null;
					if (objects != null) {
						for (int anObject = 0; anObject < objects.length; anObject++) {
							int currentObject = objects[anObject];
							if (currentObject < 0) {
								break;
							}
							if (objectIndex == null || objectIndex == currentObject) {
								return true;
							}
						}
					}
				}
				// Resets the subject cursor for the next predicate: back to the fixed subject, or
				// to 0 for a wildcard.
				aSubject = subjectIndex == null ? 0 : subjectIndex;
			}
			return false;
		} finally {
			long duration = System.currentTimeMillis() - start;
			if (duration > 10) {
				// only if the method took longer than 10 millis
				LOGGER.info("Method invoked in " + duration + " millis.");
			}
		}
	}

	/**
	 * Gets the integer index for the given node (predicate included).
	 * 
	 * @param predicate
	 *            A node.
	 * @return The index if found or NULL.
	 */
	public Integer getNodeIndex(N predicate) {
		String label = predicate.toString();
		Integer index = nodeIndices.get(label);
		if (index == null) {
			LOGGER.severe("Unknown node '" + label + "'!");
		}
		return index;
	}

	/**
	 * Searches the data store for statement match given by the subject, predicate & object.
	 * 
	 * @param subject
	 *            The subject, or NULL for any subject.
	 * @param predicate
	 *            The predicate, or NULL for any predicate.
	 * @param object
	 *            The object, or NULL for any object.
	 * @param creator
	 *            Creates the returned statements.
	 * @return An iterator over the matching statements, or NULL if a given element is unknown.
	 */
	public <O> Iterator<O> find(N subject, N predicate, N object, StatementCreator<O, N> creator) {
		// use negative numbers to denote those elements that were not
		// found!!
		Integer predicateIndex = null;
		if (predicate != null) {
			predicateIndex = predicateIndices.get(predicate.toString());
			if (predicateIndex == null) {
				return null;
			}
		}
		// The iterator is given the predicate's node index, not its predicate index; MatchIterator
		// maps it back through its label.
		Integer predicateNodeIndex = resolveNode(predicate);
		Integer subjectIndex = resolveNode(subject);
		Integer objectIndex = resolveNode(object);
		// perform the match
		if (predicateIndex != null && predicateIndex < 0 || subjectIndex != null && subjectIndex < 0 || objectIndex != null
				&& objectIndex < 0) {
			// nothing found!
			return null;
		}
		return new MatchIterator<O>(predicateNodeIndex, subjectIndex, objectIndex, creator);
	}

	/**
	 * Returns null for a wildcard, NO_VALUE for an unknown label, or the node index.
	 */
	private Integer resolveNode(N node) {
		if (node == null) {
			return null;
		}
		Integer index = nodeIndices.get(node.toString());
		if (index == null) {
			LOGGER.fine("Cannot find node '" + node + "'!");
			index = new Integer(NO_VALUE);
		}
		return index;
	}

	/**
	 * Grounded terms are looked up by label; variables take the node index bound to them.
	 */
	public N resolveObject(Term term, VariableBinding<Variable, Integer> binding) {
		N result = null;
		if (term.isGrounded()) {
			result = getNode(term.toString());
		} else {
			Integer index = binding.getValue(term);
			result = getNode(index);
		}
		return result;
	}

	/**
	 * Lazily walks the graph in predicate-subject-object order, always keeping the next match
	 * found in advance; matchPredicate < 0 means it is exhausted. It reads the live graph, so the
	 * store should not be changed while it is being iterated.
	 */
	private class MatchIterator<O> implements Iterator<O> {

		private Integer predicateIndex;

		private Integer subjectIndex;

		private Integer objectIndex;

		private int currentPredicate;

		private int currentSubject;

		private int currentObject;

		private StatementCreator<O, N> creator;

		private int matchSubject = -1;

		private int matchPredicate = -1;

		private int matchObject = -1;

		public MatchIterator(Integer predicateIndex, Integer subjectIndex, Integer objectIndex, StatementCreator<O, N> creator) {
			this.predicateIndex = null;
			this.subjectIndex = subjectIndex;
			this.objectIndex = objectIndex;
			this.creator = creator;
			if (predicateIndex != null) {
				this.predicateIndex = predicateIndices.get(getNode(predicateIndex).toString());
				currentPredicate = this.predicateIndex;
			}
			if (subjectIndex != null) {
				currentSubject = subjectIndex;
			}
			// currentObject should already be zero
			findNext();
		}

		/**
		 * Finds the next match to this iterator.
		 */
		private void findNext() {
			for (; currentPredicate < predicateCount && (predicateIndex == null || predicateIndex == currentPredicate); currentPredicate++) {
				for (; currentSubject < nodes.size() && (subjectIndex == null || subjectIndex == currentSubject); currentSubject++) {
					// if there were statements for the given predicate-subject
					// combination, only those will be reviewed
					int[][] statements = graph[currentPredicate];
					// Predicates can have a null subject array, and subject arrays can be shorter
					// than the node count.
					if (statements == null || statements.length <= currentSubject) {
						// next subject
						continue;
					}
					// now review the actual statements
					int[] objects = graph[currentPredicate][currentSubject];
					if (objects != null) {
						for (; currentObject < objects.length; currentObject++) {
							int object = objects[currentObject];
							if (object < 0) {
								// end reached
								break;

							}
							// review the current object (unless it conflicts with the hint)
							if (objectIndex == null || objectIndex == object) {
								// found a match!
								matchPredicate = currentPredicate;
								matchSubject = currentSubject;
								matchObject = currentObject;
								// Resumes just after this match on the next call, within the same
								// subject.
								currentObject++; // prepare for the next invocation
								return;
							}
						}
					}
					// Every new subject's objects are scanned from the start.
					currentObject = 0;
				}
				currentSubject = subjectIndex == null ? 0 : subjectIndex;
			}
			matchPredicate = -1;
			matchSubject = -1;
			matchObject = -1;
		}

		@Override
		public boolean hasNext() {
			return matchPredicate >= 0;
		}

		@Override
		public O next() {
			try {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				int object = graph[matchPredicate][matchSubject][matchObject];
				N subjectNode = getNode(matchSubject);
				N predicateNode = predicates.get(matchPredicate);
				N objectNode = getNode(object);
				return creator.createStatement(subjectNode, predicateNode, objectNode);
			} finally {
				// Advances even when createStatement throws, so the iterator is never stuck on one
				// match.
				findNext();
			}
		}

	}

}
