/*
 * Checks the GraphPath property function against a three-edge Jena model: a SELECT query calls it
 * through a java: URI with the subject list (start node, path expression, end node) and binds ?s
 * ?p ?o once per edge of the matching path. edges collects each binding as local names, so results
 * compare as plain strings, and a malformed expression fails when the query is built.
 */
package fi.dalviria.pe.fast.sparql.arq.function;

import static org.junit.Assert.assertEquals;

import com.hp.hpl.jena.query.QueryBuildException;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The GraphPath property function binds the edges of a path that matches a path expression.
 */
public class GraphPathTest {

    private static final String NS = "http://example.org/plant#";

    /**
     * tank feeds pump, pump feeds valve, and tank drains valve: two routes from tank to valve.
     */
    private static Model plant() {
        Model model = ModelFactory.createDefaultModel();
        Property feeds = model.createProperty(NS, "feeds");
        Property drains = model.createProperty(NS, "drains");
        model.add(model.createResource(NS + "tank"), feeds, model.createResource(NS + "pump"));
        model.add(model.createResource(NS + "pump"), feeds, model.createResource(NS + "valve"));
        model.add(model.createResource(NS + "tank"), drains, model.createResource(NS + "valve"));
        return model;
    }

    private static List<String> edges(String pathExpression) {
        // The path expression is put into the query as a quoted string literal between the fixed
        // start p:tank and end p:valve.
        String query = "PREFIX p: <" + NS + "> SELECT ?s ?p ?o WHERE { (p:tank \"" + pathExpression
                + "\" p:valve) <java:fi.dalviria.pe.fast.sparql.arq.function.GraphPath> (?s ?p ?o) }";
        List<String> edges = new ArrayList<>();
        // Closing the execution releases it even when an assertion or exception ends the loop.
        try (QueryExecution execution = QueryExecutionFactory.create(query, plant())) {
            ResultSet results = execution.execSelect();
            while (results.hasNext()) {
                QuerySolution solution = results.next();
                edges.add(solution.getResource("s").getLocalName() + " " + solution.getResource("p").getLocalName()
                        + " " + solution.getResource("o").getLocalName());
            }
        }
        return edges;
    }

    @Test
    public void pathEdgesAreBound() {
        // The edges come from the goal back to the root.
        assertEquals(List.of("pump feeds valve", "tank feeds pump"), edges("[p:feeds]+"));
        // A single drains edge connects tank to valve directly.
        assertEquals(List.of("tank drains valve"), edges("[p:drains]"));
        // After tank drains valve no feeds edge leaves valve, so no path and no edges.
        assertEquals(List.of(), edges("[p:drains]/[p:feeds]"));
    }

    @Test
    public void groupRepeatedZeroOrMore() {
        // A zero-length path cannot join tank to valve, so "*" binds the same two edges as "+".
        assertEquals(List.of("pump feeds valve", "tank feeds pump"), edges("([p:feeds])*"));
    }

    @Test(expected = QueryBuildException.class)
    public void badPathExpressionFailsTheQuery() {
        // The unclosed bracket makes query building fail with QueryBuildException.
        edges("[p:feeds");
    }
}
