/*
 * Jena Reasoner that binds data graphs to OlingvoInfGraph instances and holds an optional schema
 * graph, which those graphs return as their schema. Capabilities come from the shared factory
 * unless passed in. Derivation logging, parameters and configuration descriptions are accepted and
 * ignored.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.reasoner;

import com.hp.hpl.jena.graph.Capabilities;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.reasoner.BaseInfGraph;
import com.hp.hpl.jena.reasoner.Reasoner;
import com.hp.hpl.jena.reasoner.ReasonerException;
import com.hp.hpl.jena.vocabulary.ReasonerVocabulary;

public class OlingvoReasoner implements Reasoner {

    private Graph schema;
    private Model reasonerCapabilities;
    private Capabilities graphCapabilities;

    public OlingvoReasoner() {
        // With no schema, getSchemaGraph on graphs bound by this reasoner returns null.
        this(null);
    }

    public OlingvoReasoner(Graph schema) {
        this(schema, OlingvoReasonerFactory.getSharedInstance().getCapabilities());
    }

    public OlingvoReasoner(Graph schema, Model reasonerCapabilities) {
        this.schema = schema;
        this.reasonerCapabilities = reasonerCapabilities;
        this.graphCapabilities = new BaseInfGraph.InfFindSafeCapabilities();
    }

    protected Graph getSchema() {
        return schema;
    }

    @Override
    public Reasoner bindSchema(Graph tbox) throws ReasonerException {
        // Returns a new reasoner holding the schema, with the factory's shared capabilities rather
        // than this reasoner's own.
        return new OlingvoReasoner(tbox);
    }

    @Override
    public Reasoner bindSchema(Model tbox) throws ReasonerException {
        return bindSchema(tbox.getGraph());
    }

    @Override
    public OlingvoInfGraph bind(Graph data) throws ReasonerException {
        return new OlingvoInfGraph(data, this);
    }

    @Override
    public void setDerivationLogging(boolean logOn) {

    }

    @Override
    public void setParameter(Property parameterUri, Object value) {

    }

    @Override
    public Model getReasonerCapabilities() {
        return reasonerCapabilities;
    }

    @Override
    public void addDescription(Model configSpec, Resource base) {

    }

    @Override
    public boolean supportsProperty(Property property) {
        Model capabilities = getReasonerCapabilities();

        boolean supported = false;

        if (capabilities != null) {
            // True only if some resource in the capabilities model has supportsP with this
            // property; the factory's model as built there holds just a name and a description, so
            // with it the result is false.
            supported = capabilities.contains(null,
                    ReasonerVocabulary.supportsP, property);
        }

        return supported;
    }

    @Override
    public Capabilities getGraphCapabilities() {
        return graphCapabilities;
    }
}
