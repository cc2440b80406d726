/*
 * Jena inference graph that answers queries from an InferenceDataStore instead of from the raw
 * data. The store is rebuilt lazily by prepare, which copies in the OWL vocabulary triples (loaded
 * once from /RDF/owl.rdf), then every triple of the data graph, and then runs inferData. Adds and
 * deletes go to the data graph and clear the prepared state, so the next find rebuilds the store.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.reasoner;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.reasoner.BaseInfGraph;
import com.hp.hpl.jena.reasoner.Finder;
import com.hp.hpl.jena.reasoner.Reasoner;
import com.hp.hpl.jena.reasoner.StandardValidityReport;
import com.hp.hpl.jena.reasoner.TriplePattern;
import com.hp.hpl.jena.reasoner.ValidityReport;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.util.iterator.NiceIterator;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.reasoner.util.InferenceDataStore;
import fi.dalviria.pe.fast.ontologyexplorer.util.reasoner.util.StatementCreator;

import java.io.InputStream;
import java.util.Iterator;
import java.util.logging.Logger;

public class OlingvoInfGraph extends BaseInfGraph implements StatementCreator<Triple, Node> {

    private static final Logger LOGGER = Logger.getLogger(OlingvoInfGraph.class.getPackage().getName());

    private static final InferenceDataStore<Node> OWL_DATA = new InferenceDataStore<Node>();

    static {
        //Load the OWL definitions
        OntModel model = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
        // The model is registered with the document manager under the OWL namespace URI, so that
        // URI resolves to this loaded copy.
        InputStream in = OWLUtility.class.getResourceAsStream("/RDF/owl.rdf");
        model.read(in, null);
        OntDocumentManager.getInstance().
                addModel("http://www.w3.org/2002/07/owl", model);
        //Create the internal data store
        ExtendedIterator<? extends Triple> find = model.getGraph().find(null,
                null, null);
        while (find.hasNext()) {
            Triple triple = find.next();
            OWL_DATA.update(triple.getSubject(), triple.getPredicate(), triple.
                    getObject());
        }
    }
    private boolean preparationInProgress;
    private InferenceDataStore<Node> inferredData = new InferenceDataStore<Node>(OWL_DATA);

    public OlingvoInfGraph(Graph data, Reasoner reasoner) {
        super(data, reasoner);
    }

    @Override
    public ExtendedIterator<Triple> findWithContinuation(TriplePattern pattern,
            final Finder continuation) {
        ExtendedIterator<Triple> result = new NiceIterator<Triple>();
        prepare();

        Node subject = pattern.getSubject();
        Node predicate = pattern.getPredicate();
        Node object = pattern.getObject();

        // Variable positions are passed to the store as null; e.g. the pattern (?s, rdf:type, ?o)
        // becomes find(null, rdf:type, null).
        if (subject.isVariable()) {
            subject = null;
        }
        if (predicate.isVariable()) {
            predicate = null;
        }
        if (object.isVariable()) {
            object = null;
        }

        Iterator<Triple> matches = inferredData.find(subject, predicate, object,
                this);

        if (matches != null && matches.hasNext()) {
            result = result.andThen(matches);
        }
        // The continuation is consulted only when the store yields nothing, so its triples never
        // add to a non-empty store answer.
        if (!result.hasNext() && continuation != null) {
            result = result.andThen(continuation.find(pattern));
        }
        return result;
    }

    public synchronized void prepare() {
        if (isPrepared()) {
            return;
        }

        // Other callers wait on the lock until the data is ready; the flag only stops a
        // re-entrant call from the same thread.
        synchronized (this) {
            if (preparationInProgress) {
                return;
            }
            preparationInProgress = true;
        }

        try {
            inferredData.reset();
            inferredData.add(OWL_DATA);

            Graph schemaGraph = fdata.getGraph();

            // The timing covers only copying the data triples; inferData runs after the log line.
            long start = System.currentTimeMillis();
            if (schemaGraph != null) {
                ExtendedIterator<Triple> find =
                        schemaGraph.find(null, null, null);
                while (find.hasNext()) {
                    Triple triple = find.next();
                    Node subject = triple.getSubject();
                    Node predicate = triple.getPredicate();
                    Node object = triple.getObject();

                    inferredData.update(subject, predicate, object);
                }
            }
            long duration = System.currentTimeMillis() - start;
            LOGGER.info(String.format("Graph loaded in %d milliseconds.", duration));

            // The prepared state is set only after inference, so an exception here leaves the
            // graph unprepared and the next query retries the rebuild.
            inferredData.inferData();
            setPreparedState(true);
        } finally {
            preparationInProgress = false;
        }
    }

    @Override
    public Graph getSchemaGraph() {
        // Assumes the graph was bound by an OlingvoReasoner; any other reasoner makes this cast
        // throw ClassCastException.
        return ((OlingvoReasoner) getReasoner()).getSchema();
    }

    @Override
    public ValidityReport validate() {
        checkOpen();

        // A new report with nothing added, so validation never reports a problem.
        return new StandardValidityReport();
    }

    @Override
    public synchronized void performAdd(Triple t) {
        // Clearing the prepared state below makes the next find rebuild and re-infer the whole
        // store from the changed graph.
        fdata.getGraph().add(t);
        setPreparedState(false);
    }

    @Override
    public void performDelete(Triple t) {
        fdata.getGraph().delete(t);
        setPreparedState(false);
    }

    @Override
    public Triple createStatement(Node subject, Node predicate, Node object) {
        // Builds a fresh Jena Triple in subject, predicate, object order on each call.
        return new Triple(subject, predicate, object);
    }
}
