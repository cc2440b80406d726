/*
 * Connects XML service descriptions to RDF: it runs XSLT lifting on XML output, pulls embedded
 * rdf:RDF blocks into an OwlModel, and turns Jena models into SPARQL text. computeModelResemblance
 * scores how many of a request model's triples, or groups of triples joined by a blank node, hold
 * in a candidate model, using ASK queries. The query builders share the prefixes and bNodeLabels
 * maps and the scratch StringBuilders through getTripleAsString, which assigns ns and bNode names
 * the first time it sees each namespace or blank node. Each public builder clears that state first
 * and writes PREFIX lines only after the body is built, because building the body is what
 * registers the namespaces. These methods are synchronized on the instance so that two calls do
 * not mix their shared state.
 */
package fi.dalviria.pe.fast.servicemonitor.util;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryException;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.rdf.model.InfModel;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.reasoner.ValidityReport;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.XSD;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.NamespaceContextImpl;
import fi.dalviria.pe.fast.owls.util.OwlsUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SemanticUtility {

    /**
     * Named after the package; it is used only to log interrupts that are ignored while waiting
     * for a reader thread.
     */
    private static Logger LOGGER = Logger.getLogger(SemanticUtility.class.getPackage().getName());

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    
    /**
     * The first placeholder takes the generated prefix and the second the namespace URI, giving a
     * line such as PREFIX ns1: <namespace>.
     */
    private static final String PREFIX_TEMPLATE = "PREFIX %s: <%s>";

    /**
     * Compiled stylesheets keyed by the system id given to convertOutputToSemanticLanguage;
     * entries stay for the life of the instance.
     */
    private Map<String, Transformer> transformers = new HashMap<String, Transformer>();
    
    private TransformerFactory transformerFactory;

    /**
     * Maps namespace URI to generated prefix (ns1, ns2, ...); getTripleAsString fills it, and the
     * builders read it back when they write PREFIX lines.
     */
    private Map<String, String> prefixes = new HashMap<String, String>();
    /**
     * Maps Jena blank node label to generated name (bNode1, bNode2, ...), so one blank node has
     * the same name everywhere within one query or one scoring run.
     */
    private Map<String, String> bNodeLabels = new HashMap<String, String>();

    /**
     * Scratch buffers reused across calls; they keep their contents between uses, so every user
     * sets the length to zero before writing, and tripleStrings holds one blank-node group while
     * its ASK query is assembled.
     */
    private StringBuilder queryBuilder = new StringBuilder();
    private StringBuilder tripleBuilder = new StringBuilder();
    private StringBuilder substringBuilder = new StringBuilder(8);
    private List<String> tripleStrings = new ArrayList<String>();
    
    /**
     * Only the factory is made here; stylesheets are compiled lazily, one per system id.
     */
    public SemanticUtility() {
        transformerFactory = TransformerFactory.newInstance();
    }

    /**
     * Transforms the output element with the given lifting schema mapping.
     * Transformers are cached per mapping.
     *
     * @param outputElement node to be transformed
     * @param liftingSchemaMapping system id of the lifting stylesheet
     * @return transformation result, or null in case of error
     */
    public byte[] convertOutputToSemanticLanguage(Node outputElement, String liftingSchemaMapping) {

        // On a cache miss the stylesheet is compiled from its system id and stored; a compile
        // failure stores nothing and returns null, so a later call with the same id tries again.
        Transformer transformer = transformers.get(liftingSchemaMapping);

        if (transformer == null) {
            try {
                transformer = transformerFactory.newTransformer(new StreamSource(liftingSchemaMapping));
                transformers.put(liftingSchemaMapping, transformer);
            } catch (TransformerException e) {
                e.printStackTrace();
                return null;
            }
        }

        return convertOutputToSemanticLanguage(outputElement, transformer);
    }

    /**
     * Overload for callers that already hold a Transformer; the whole result is buffered in
     * memory, and any transformation error prints its stack trace and yields null instead of
     * partial bytes.
     */
    public static byte[] convertOutputToSemanticLanguage(Node outputElement, Transformer transformer) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        try {
            DOMSource source = new DOMSource(outputElement);
            StreamResult result = new StreamResult(baos);

            transformer.transform(source, result);
        } catch (TransformerException e) {
            e.printStackTrace();
            return null;
        }

        return baos.toByteArray();
    }
    
    /**
     * Merges prebuilt transformers into the cache; an entry whose key is already cached replaces
     * the old one.
     */
    public void addTransformers(Map<String, Transformer> transformers) {
        this.transformers.putAll(transformers);
    }

    /**
     * Parses the RDF elements of a document to an OwlModel
     *
     * @param wsdlDoc Document to be parsed
     * @param serviceKb Knowledge base the parsed model is added to, may be null
     * @param baseURI Base URI of the model OwlModel object
     * @return OwlModel instance, or null if there is no content or in case of parse error
     */
    public static OwlModel getSemanticModel(Document wsdlDoc, final OwlModel serviceKb, final String baseURI) {

        try {
            Element definitionElem = wsdlDoc.getDocumentElement();

            XPathFactory xFactory = null;
            XPath xpath = null;

            xFactory = XPathFactory.newInstance();

            xpath = xFactory.newXPath();

            // Associate the namespace context
            NamespaceContextImpl nsContext = new NamespaceContextImpl();
            nsContext.addNamespaceMapping("rdf", RDF.getURI());
            xpath.setNamespaceContext(nsContext);

            // The double slash finds rdf:RDF elements at any depth, in document order, not only
            // directly under the root; if none are found the method returns null before building a
            // model.
            NodeList elements = (NodeList) xpath.evaluate("//rdf:RDF", definitionElem, XPathConstants.NODESET);

            if (elements.getLength() == 0) {
                return null;
            }

            // One model collects every block, so statements from all rdf:RDF elements end up
            // together.
            final OwlModel model = new OwlModel();
            OwlsUtility.initializeKB(model);

            for (int i = 0; i < elements.getLength(); ++i) {

                Element element = (Element) elements.item(i);
                StringWriter writer = new StringWriter();

                // A transformer with no stylesheet is an identity copy; it serialises the element
                // into a standalone XML string that model.read can parse.
                TransformerFactory tFactory = TransformerFactory.newInstance();
                Transformer transformer = tFactory.newTransformer();
                transformer.transform(new DOMSource(element), new StreamResult(writer));

                String ontologyString = writer.toString();

                // The bytes are encoded as UTF-8, matching the encoding declared by the serialised XML.
                final ByteArrayInputStream bais = new ByteArrayInputStream(ontologyString.getBytes(Charset.forName("UTF-8")));

                // Read the ontology in a separate thread
                Thread readerThread = new Thread() {
                    @Override
                    public void run() {
                        // Relative URIs resolve against baseURI; an exception thrown here ends
                        // only the reader thread, the catch blocks below never see it, and the
                        // loop moves on to the next element.
                        model.read(bais, baseURI);
                    }
                };
                
                readerThread.start();

                // Wait until the reader thread has finished
                while (readerThread.isAlive()) {
                    try {
                        // join blocks until the reader has finished; an interrupt is logged and
                        // the loop waits again, so blocks are read strictly one after another and
                        // each read is complete before the next begins.
                        readerThread.join();
                    } catch (InterruptedException e) {
                        LOGGER.info("Ignored: " + e);
                    }
                }
                
            }

            // An empty union after all reads is reported as null, the same as a document with no
            // rdf:RDF element.
            if (model.getUnionModel().isEmpty()) {
                return null;
            }

            if (serviceKb != null) {
                // The new model's union is attached to the knowledge base's union as a sub-model,
                // and the new model is still returned to the caller.
                serviceKb.getUnionModel().addSubModel(model.getUnionModel());
                
            }
            
            return model;
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }

        // Reached only after a transformer or XPath exception, whose stack trace has been printed.
        return null;
    }
    
    /**
     * Returns matched queries divided by issued queries, in the range 0 to 1. Example: four ground
     * triples of which three hold in the candidate, plus one blank-node group that holds, gives (3
     * + 1) / 5 = 0.8.
     */
    public synchronized double computeModelResemblance(Model requestModel, Model candidateModel) {
        double result = 0.0;
        
        // Reset so that ns and bNode numbering starts at 1 for this run and no names from an
        // earlier query carry over.
        prefixes.clear();
        bNodeLabels.clear();
        
        // Create inference model in order to know
        // whether the union of the models is consistent
        Model union = ModelFactory.createDefaultModel().add(requestModel).add(candidateModel);
        // RDFS reasoning runs over a merged copy; if the reasoner reports the merged data invalid,
        // the candidate scores 0.0 and no queries are run. Both temporary models are closed at
        // once, and the two input models are not changed.
        InfModel inference = ModelFactory.createRDFSModel(union);
        ValidityReport validity = inference.validate();
        boolean valid = validity.isValid();
        inference.close();
        union.close();
        
        if (! valid) {
            return 0.0;
        }
        
        int queryCount = 0;
        int matchCount = 0;

        
        StmtIterator stmtIter = requestModel.listStatements();
        
        // Build list of statements referring to blank node
        // identifiers
        Map<String, List<Statement>> bNodeStatements = new HashMap<String, List<Statement>>();
        
        // Iterate over the statements in the request model
        while (stmtIter.hasNext()) {
            Statement statement = stmtIter.nextStatement();
            Resource subject = statement.getSubject();
            Property predicate = statement.getPredicate();
            RDFNode object = statement.getObject();
            
            // Triples that touch a blank node are not asked alone; they are grouped by that node
            // so one ASK checks them together. A triple with a blank subject is filed only under
            // the subject, even when its object is blank too; a triple with only a blank object is
            // filed under the object.
            if (subject.asNode().isBlank()) {
                String bNodeLabel = subject.asNode().getBlankNodeLabel();
                List<Statement> nodeStatements = bNodeStatements.get(bNodeLabel);
                
                if (nodeStatements == null) {
                    nodeStatements = new ArrayList<Statement>();
                    bNodeStatements.put(bNodeLabel, nodeStatements);
                }
                
                nodeStatements.add(statement);
                continue;
            } else if (object.asNode().isBlank()) {
                String bNodeLabel = object.asNode().getBlankNodeLabel();
                List<Statement> nodeStatements = bNodeStatements.get(bNodeLabel);
                
                if (nodeStatements == null) {
                    nodeStatements = new ArrayList<Statement>();
                    bNodeStatements.put(bNodeLabel, nodeStatements);
                }
                
                nodeStatements.add(statement);
                continue;
            } 
            
            // A ground triple becomes its own ASK query; one that fails to parse is skipped before
            // queryCount is increased, so it neither raises nor lowers the score.
            String queryString = buildAskQueryFromTriple(subject, object, predicate);
            
            Query query = null;
            
            try {
                query = QueryFactory.create(queryString);
            } catch (QueryException e) {
                e.printStackTrace();
                continue;
            }
            
            // Queries run against the plain candidate model, not the inference model, so only
            // triples asserted in the candidate can match.
            QueryExecution queryExec = QueryExecutionFactory.create(query, candidateModel);
            queryCount++;
            
            if (queryExec.execAsk()) {
                matchCount++;
            }
            
            queryExec.close();
        } // while (stmtIter.hasNext()) 

        // Iterate over blank nodes
        for (Map.Entry<String, List<Statement>> entry : bNodeStatements.entrySet()) {
            
            // Reset for each group; prefixes is not cleared, so later queries also declare
            // namespaces seen earlier, which SPARQL accepts.
            queryBuilder.setLength(0);
            tripleStrings.clear();
            
            // Triples are rendered before the PREFIX lines because rendering registers their
            // namespaces. Blank nodes are written as _:bNodeN labels, which in a SPARQL pattern
            // match any node like an unselected variable, so the group matches only if one
            // candidate node satisfies all of its triples.
            for (Statement statement : entry.getValue()) {
                
                String tripleString = getTripleAsString(statement.getSubject(), statement.getPredicate(), statement.getObject(), 
                        false);
                
                tripleStrings.add(tripleString);
            }
            
            for (Map.Entry<String, String> prefixEntry : prefixes.entrySet()) {
                queryBuilder.append(String.format(PREFIX_TEMPLATE, prefixEntry.getValue(), prefixEntry.getKey()));
                queryBuilder.append(LINE_SEPARATOR);
            }

            queryBuilder.append("ASK {");
            queryBuilder.append(LINE_SEPARATOR);

            for (String tripleString : tripleStrings) {
                queryBuilder.append(tripleString);
                queryBuilder.append(" .");
                queryBuilder.append(LINE_SEPARATOR);
            }

            queryBuilder.append("}");

            Query query = null;
            
            try {
                // A group whose query fails to parse is skipped and not counted, just like a
                // ground triple.
                query = QueryFactory.create(queryBuilder.toString());
                QueryExecution queryExec = QueryExecutionFactory.create(query, candidateModel);
                queryCount++;
                
                if (queryExec.execAsk()) {
                    matchCount++;
                }
                
                queryExec.close();
            } catch (QueryException e) {
                e.printStackTrace();
            }
            
        }
        
        // A request model with no statements issues no queries and counts as a full match rather
        // than dividing by zero.
        if (queryCount == 0) {
            return 1.0;
        }

        result = ((double) matchCount) / queryCount;
        return result;
    }
    
    /**
     * Writes one PREFIX line for every namespace collected so far, in HashMap order, which SPARQL
     * does not depend on.
     */
    private String getSparqlPrefixDeclarations() {
        String result = "";
        
        for (Map.Entry<String, String> prefixEntry : prefixes.entrySet()) {
            result += String.format(PREFIX_TEMPLATE, prefixEntry.getValue(), prefixEntry.getKey()) + LINE_SEPARATOR;
        }
        
        return result;
    }
    
    /**
     * The triple is rendered before the prefix declarations are read, so a namespace first seen in
     * this triple is declared; the declarations cover every namespace seen so far in the run, not
     * only this triple's.
     */
    private synchronized String buildAskQueryFromTriple(Resource subject, RDFNode object, Property predicate) {
        
        String queryTemplate = "%s ASK { %s }";
        String tripleString = getTripleAsString(subject, predicate, object, false);
        
        String prefixDeclarations = getSparqlPrefixDeclarations();
        
        String queryString = String.format(queryTemplate, prefixDeclarations, tripleString);
        
        return queryString;
    }
    
    /**
     * Renders one triple as prefixed names and records new mappings in prefixes and bNodeLabels.
     * With useVariables true blank nodes become ?bNodeN, otherwise _:bNodeN. Numbers follow first
     * appearance: the first two distinct blank nodes become bNode1 and bNode2, and the first two
     * namespaces ns1 and ns2. Returns a new String copied out of the shared tripleBuilder.
     */
    private synchronized String getTripleAsString(Resource subject, Property predicate, RDFNode object, 
            boolean useVariables) {
        
        String bNodePrefix = useVariables ? "?" : "_:";
        
        tripleBuilder.setLength(0);
        
        if (subject.isAnon()) {
            
            String id = subject.asNode().getBlankNodeLabel();
            String label = bNodeLabels.get(id);
            
            if (label == null) {
                substringBuilder.setLength(0);
                substringBuilder.append("bNode");
                substringBuilder.append(Integer.toString(bNodeLabels.size() + 1));
                label = substringBuilder.toString();
                bNodeLabels.put(id, label);
            }
            
            tripleBuilder.append(bNodePrefix);
            tripleBuilder.append(label);
        } else {
            // Jena splits the named subject into namespace and local name; a namespace not yet
            // seen gets the next free nsN prefix.
            String namespace = subject.getNameSpace();
            String prefix = prefixes.get(namespace);
            
            if (prefix == null) {
                substringBuilder.setLength(0);
                substringBuilder.append("ns");
                // The size is read before the put: with ns1 and ns2 registered, the next new
                // namespace becomes ns3.
                substringBuilder.append(prefixes.size() + 1);
                prefix = substringBuilder.toString();
                prefixes.put(namespace, prefix);
            }
            
            tripleBuilder.append(prefix);
            tripleBuilder.append(":");
            tripleBuilder.append(subject.getLocalName());
        }
        
        tripleBuilder.append(" ");
        // A Property always has a URI, so the predicate takes only the prefixed-name path, sharing
        // the same namespace numbering as subjects and objects.
        String predNamespace = predicate.getNameSpace();
        String predPrefix = prefixes.get(predNamespace);
        
        if (predPrefix == null) {
            substringBuilder.setLength(0);
            substringBuilder.append("ns");
            substringBuilder.append(prefixes.size() + 1);
            predPrefix = substringBuilder.toString();
            prefixes.put(predNamespace, predPrefix);
        }
        
        tripleBuilder.append(predPrefix);
        tripleBuilder.append(":");
        tripleBuilder.append(predicate.getLocalName());
        tripleBuilder.append(" ");
        
        if (object.isLiteral()) {
            Literal literal = object.as(Literal.class);
            String datatypeUri = literal.getDatatypeURI();
            String literalString = literal.getLexicalForm();
            
            // Every literal is quoted and escaped. Plain literals keep their language tag, and
            // typed literals other than xsd:string keep their datatype.
            // Escape characters that would end or break the quoted literal
            literalString = literalString.replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\n", "\\n").replace("\r", "\\r");
            // Example: a lexical form a"b becomes "a\"b" after escaping and quoting.
            literalString = "\"" + literalString + "\"";
            // Example: lexical 5 typed xsd:int ends as "5"^^<datatype URI>; hello tagged en ends
            // as "hello"@en; hello typed xsd:string ends as "hello" with no tag or type.
            if ((datatypeUri == null) || XSD.xstring.getURI().equals(datatypeUri)) {
                String language = literal.getLanguage();
                if ((datatypeUri == null) && (language != null) && (language.length() > 0)) {
                    literalString = literalString + "@" + language;
                }
            } else {
                literalString = literalString + "^^<" + datatypeUri + ">";
            }
            
            tripleBuilder.append(literalString);
        } else if (object.isAnon()) {
            // Uses the same label map as blank subjects, so a node that is the object of one
            // triple and the subject of another gets one name.
            String id = object.asNode().getBlankNodeLabel();
            String label = bNodeLabels.get(id);
            
            if (label == null) {
                substringBuilder.setLength(0);
                substringBuilder.append("bNode");
                substringBuilder.append(Integer.toString(bNodeLabels.size() + 1));
                label = substringBuilder.toString();
                bNodeLabels.put(id, label);
            }
            
            tripleBuilder.append(bNodePrefix);
            tripleBuilder.append(label);
        } else {
            // Any object that is neither literal nor blank is a named resource and is written as a
            // prefixed name like the subject.
            Resource resource = object.as(Resource.class);
            String namespace = resource.getNameSpace();
            String prefix = prefixes.get(namespace);
            
            if (prefix == null) {
                substringBuilder.setLength(0);
                substringBuilder.append("ns");
                substringBuilder.append(prefixes.size() + 1);
                prefix = substringBuilder.toString();
                prefixes.put(namespace, prefix);
            }
            
            tripleBuilder.append(prefix);
            tripleBuilder.append(":");
            tripleBuilder.append(resource.getLocalName());
        }
        
        return tripleBuilder.toString();
    }
    
    /**
     * Builds a SPARQL Update that removes the negative model's triples and adds the positive
     * model's; the output is PREFIX lines, then DELETE { ... } INSERT { ... } WHERE { ... }.
     */
    public synchronized String buildInsertDeleteQueryString(Model positiveModel, Model negativeModel) {
        StmtIterator statementIterator = negativeModel.listStatements();
        // Collects the negative model's blank nodes so that WHERE can bind the variables that
        // stand for them in DELETE.
        Set<Resource> referredBnodes = new HashSet<Resource>();
        StringBuilder queryBodyBuilder = new StringBuilder();
        
        // Clear query builder, prefixes & bNodeLabels fields
        queryBuilder.setLength(0);
        prefixes.clear();
        bNodeLabels.clear();
        
        queryBodyBuilder.append("DELETE");
        queryBodyBuilder.append(" {");
        queryBodyBuilder.append(LINE_SEPARATOR);
        
        while (statementIterator.hasNext()) {
            Statement statement = statementIterator.next();
            Resource subject = statement.getSubject();
            Property predicate = statement.getPredicate();
            RDFNode object = statement.getObject();
            
            // SPARQL Update does not allow blank nodes in a DELETE template, so they are written
            // as ?bNodeN variables that WHERE binds to existing nodes.
            String tripleString = getTripleAsString(subject, predicate, object, true);
            
            queryBodyBuilder.append(tripleString);
            queryBodyBuilder.append(" .");
            queryBodyBuilder.append(LINE_SEPARATOR);
            
            if (subject.isAnon()) {
                referredBnodes.add(subject);
            }

            if (object.isAnon()) {
                referredBnodes.add(object.asResource());
            }
        }
        
        queryBodyBuilder.append("}");
        queryBodyBuilder.append(LINE_SEPARATOR);
        
        statementIterator = positiveModel.listStatements();
        
        queryBodyBuilder.append("INSERT");
        queryBodyBuilder.append(" {");
        queryBodyBuilder.append(LINE_SEPARATOR);
        
        while (statementIterator.hasNext()) {
            Statement statement = statementIterator.next();
            Resource subject = statement.getSubject();
            Property predicate = statement.getPredicate();
            RDFNode object = statement.getObject();
            
            // Here blank nodes are written as _:bNodeN labels, which create fresh blank nodes in
            // the store each time the update runs.
            String tripleString = getTripleAsString(subject, predicate, object, false);
            
            queryBodyBuilder.append(tripleString);
            queryBodyBuilder.append(" .");
            queryBodyBuilder.append(LINE_SEPARATOR);
        }
        
        queryBodyBuilder.append("}");
        
        queryBodyBuilder.append(" WHERE {");
        queryBodyBuilder.append(LINE_SEPARATOR);

        // For each referenced blank node, every negative triple with it as subject and then as
        // object becomes a WHERE pattern with the same ?bNodeN names as DELETE. With no blank
        // nodes WHERE stays empty, which matches once, so ground triples are deleted and inserted
        // without any condition.
        for (Resource bNode : referredBnodes) {
            
            StmtIterator statements = negativeModel.listStatements(bNode, (Property) null, (RDFNode) null);
            
            while (statements.hasNext()) {
                Statement statement = statements.next();
            
                queryBodyBuilder.append(getTripleAsString(statement.getSubject(), statement.getPredicate(), 
                        statement.getObject(), true));
                queryBodyBuilder.append(" .");
                queryBodyBuilder.append(LINE_SEPARATOR);
            }

            statements = negativeModel.listStatements((Resource) null, (Property) null, bNode);

            while (statements.hasNext()) {
                Statement statement = statements.next();
            
                queryBodyBuilder.append(getTripleAsString(statement.getSubject(), statement.getPredicate(), 
                        statement.getObject(), true));
                queryBodyBuilder.append(" .");
                queryBodyBuilder.append(LINE_SEPARATOR);
            }
            
        }
        
        queryBodyBuilder.append("}");
        
        // Loop through all the namespaces
        for (Map.Entry<String, String> namespace : prefixes.entrySet()) {
            String prefix = namespace.getValue();
            String namespaceUri = namespace.getKey();
            
            queryBuilder.append("PREFIX ");
            queryBuilder.append(prefix);
            queryBuilder.append(": <");
            queryBuilder.append(namespaceUri);
            queryBuilder.append(">");
            queryBuilder.append(LINE_SEPARATOR);
        }
        
        // Append the rest of the query
        queryBuilder.append(queryBodyBuilder);
        
        return queryBuilder.toString();
    }
    
    /**
     * Builds one ASK query over all of the model's triples, with blank nodes as ?bNodeN variables,
     * so the whole pattern must match at once; an empty model returns null before the shared state
     * is touched.
     */
    public synchronized String buildAskQueryString(Model model) {
        
        StmtIterator statementIterator = model.listStatements();
        
        if (! statementIterator.hasNext()) {
            return null;
        }
        
        StringBuilder queryBodyBuilder = new StringBuilder();
        
        // Clear query builder, prefixes & bNodeLabels fields
        queryBuilder.setLength(0);
        prefixes.clear();
        bNodeLabels.clear();
        
        queryBodyBuilder.append("ASK {");
        queryBodyBuilder.append(LINE_SEPARATOR);
        
        while (statementIterator.hasNext()) {
            Statement statement = statementIterator.next();
            Resource subject = statement.getSubject();
            Property predicate = statement.getPredicate();
            RDFNode object = statement.getObject();
            
            String tripleString = getTripleAsString(subject, predicate, object, true);
            
            queryBodyBuilder.append(tripleString);
            queryBodyBuilder.append(" .");
            queryBodyBuilder.append(LINE_SEPARATOR);
        }
        
        queryBodyBuilder.append("}");
        
        // Loop through all the namespaces
        for (Map.Entry<String, String> namespace : prefixes.entrySet()) {
            String prefix = namespace.getValue();
            String namespaceUri = namespace.getKey();
            
            queryBuilder.append("PREFIX ");
            queryBuilder.append(prefix);
            queryBuilder.append(": <");
            queryBuilder.append(namespaceUri);
            queryBuilder.append(">");
            queryBuilder.append(LINE_SEPARATOR);
        }
        
        // Append the rest of the query
        queryBuilder.append(queryBodyBuilder);
        
        return queryBuilder.toString();
    }
    
}
