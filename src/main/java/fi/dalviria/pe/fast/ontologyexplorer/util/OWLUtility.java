package fi.dalviria.pe.fast.ontologyexplorer.util;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.TypeMapper;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.ontology.AllValuesFromRestriction;
import com.hp.hpl.jena.ontology.BooleanClassDescription;
import com.hp.hpl.jena.ontology.CardinalityRestriction;
import com.hp.hpl.jena.ontology.ComplementClass;
import com.hp.hpl.jena.ontology.ConversionException;
import com.hp.hpl.jena.ontology.EnumeratedClass;
import com.hp.hpl.jena.ontology.HasValueRestriction;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.IntersectionClass;
import com.hp.hpl.jena.ontology.MaxCardinalityRestriction;
import com.hp.hpl.jena.ontology.MinCardinalityRestriction;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.ontology.Ontology;
import com.hp.hpl.jena.ontology.Restriction;
import com.hp.hpl.jena.ontology.SomeValuesFromRestriction;
import com.hp.hpl.jena.ontology.UnionClass;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.InfModel;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelExtract;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StatementBoundaryBase;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.Util;
import com.hp.hpl.jena.reasoner.InfGraph;
import com.hp.hpl.jena.reasoner.Reasoner;
import com.hp.hpl.jena.reasoner.ValidityReport;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.update.GraphStore;
import com.hp.hpl.jena.update.GraphStoreFactory;
import com.hp.hpl.jena.update.UpdateAction;
import com.hp.hpl.jena.update.UpdateFactory;
import com.hp.hpl.jena.update.UpdateRequest;
import com.hp.hpl.jena.util.ResourceUtils;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.OWL2;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.hp.hpl.jena.vocabulary.XSD;

import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.CardinalityType;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.ClassExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.reasoner.OlingvoReasonerFactory;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.SWRLRule;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.SWRLRuleImpl;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary.Swrl;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.collections.LinkedListPool;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.URIUtility;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.mindswap.pellet.jena.PelletInfGraph;
import org.mindswap.pellet.jena.PelletReasonerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class OWLUtility {
    public static final OntModelSpec DEFAULT_MODEL_SPEC = OntModelSpec.OWL_MEM;
    public static final Resource[] SUPPORTED_DATA_TYPES = { XSD.anyURI, XSD.xboolean, XSD.date, XSD.dateTime, XSD.decimal, XSD.xfloat,
            XSD.xint, XSD.integer, XSD.xlong, XSD.xstring, XSD.xshort, XSD.time, XSD.duration };
    public static final Property[] PREDEFINED_ANNOTATION_PROPERTIES;
    public static final String OWL_THING_URI = "http://www.w3.org/2002/07/owl#Thing";
    public static final String SHOW_XML_DECLARATION_PROP = "showXmlDeclaration";
    public static final Comparator<Resource> RESOURCE_COMPARATOR = new ResourceComparator<Resource>();
    public static final String OWL_FILE_EXTENSION = "owl";
    private static final Logger LOGGER = Logger.getLogger(OWLUtility.class.getPackage().getName());
    public static final String REPOSITORY_FILE_EXTENSION = "repository";
    public static final String OWL_RDF_LOCATION = "/RDF/owl.rdf";
    public static final String OWL_URI = "http://www.w3.org/2002/07/owl";
    private static final String SWRL_LOC = "/OWL/swrl.owl";
    private static final String SWRLA_NS = "http://swrl.stanford.edu/ontologies/3.3/swrla.owl";
    private static final String SWRLA_LOC = "/OWL/swrla.owl";
    private static final String SWRLB_LOC = "/OWL/swrlb.owl";
    private static final String SQWRL_NS = "http://sqwrl.stanford.edu/ontologies/built-ins/3.4/sqwrl.owl";
    private static final String SQWRL_LOC = "/OWL/sqwrl.owl";
    private static final String CUSTOM_SWRL_LOC = "/OWL/customSwrlBuiltins.owl";
    private static final Map<String, String> locallyCachedOntologies;
    private static final LinkedListPool<Resource> resourceListPool = new LinkedListPool<Resource>();
    static {
        locallyCachedOntologies = new HashMap<String, String>();
        locallyCachedOntologies.put("http://www.w3.org/2003/11/swrl", SWRL_LOC);
        locallyCachedOntologies.put("http://www.w3.org/2003/11/swrlb", SWRLB_LOC);
        locallyCachedOntologies.put(SWRLA_NS, SWRLA_LOC);
        locallyCachedOntologies.put(SQWRL_NS, SQWRL_LOC);
        locallyCachedOntologies.put("http://www.pe.dalviria.fi/fast/swrl/builtins/customSwrlBuiltins.owl", CUSTOM_SWRL_LOC);
        Property[] annotationProperties = new Property[] { OWL.versionInfo, RDFS.isDefinedBy, RDFS.label, RDFS.seeAlso,
                    RDFS.comment };
        // Must stay sorted with RESOURCE_COMPARATOR, because isInstanceOf looks these up with
        // Arrays.binarySearch.
        Arrays.sort(annotationProperties, RESOURCE_COMPARATOR);
        PREDEFINED_ANNOTATION_PROPERTIES = annotationProperties;
    }
    /**
     * The examined model.
     */
    private OwlModel model;

    public OWLUtility(OwlModel model) {
        this.model = model;
    }

    public void setModel(OwlModel model) {
        this.model = model;
    }

    /**
     * Execute a SPARQL Update/Construct statement on the given data model.
     * 
     * @param updateString
     *            The Update/Construct statement.
     * @param model
     *            The model to apply the operation on.
     * @param initialBinding
     *            An initial binding of variables.
     */
    public static void executeUpdate(String updateString, OwlModel model, QuerySolution initialBinding) {
        executeUpdate(updateString, model.getUnionModel(), initialBinding);
    }

    /**
     * Execute a SPARQL Update/Construct statement on the given data model.
     * 
     * @param updateString
     *            The Update/Construct statement.
     * @param model
     *            The model to apply the operation on.
     * @param initialBinding
     *            An initial binding of variables.
     */
    public static void executeUpdate(String updateString, Model model, QuerySolution initialBinding) {
        // CONSTRUCT results go into a scratch model first, then are added, so the query does not
        // read the model it is writing to.
        if (SparqlUtility.isConstructQuery(updateString)) {
            Model emptyModel = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
            QueryExecution queryExecution = QueryExecutionFactory.create(updateString, model, initialBinding);
            queryExecution.execConstruct(emptyModel);
            model.add(emptyModel);
        } else {
            UpdateRequest request = UpdateFactory.create(updateString, Syntax.syntaxARQ);
            GraphStore graphStore = GraphStoreFactory.create(model);
            UpdateAction.execute(request, graphStore, initialBinding);
        }
        // Inference graphs keep derived state; after the data changes, Pellet must reload and
        // other reasoners rebind, or queries see stale inferences.
        Graph graph = model.getGraph();
        if (graph instanceof InfGraph) {
            InfGraph infGraph = (InfGraph) graph;
            if (infGraph instanceof PelletInfGraph) {
                PelletInfGraph pellet = (PelletInfGraph) infGraph;
                long start = System.currentTimeMillis();
                pellet.reload();
                long end = System.currentTimeMillis();
                LOGGER.info("Pellet reload took " + (end - start) + " milliseconds.");
            } else {
                long start = System.currentTimeMillis();
                infGraph.rebind();
                long end = System.currentTimeMillis();
                LOGGER.info("Reasoner rebind took " + (end - start) + " milliseconds.");
            }
        }
    }

    /**
     * Finds the most specific named superclass of a class.
     * 
     * @param resource
     *            The child class.
     */
    public Resource getSuperClass(Resource resource) {
        Iterator<Resource> superClasses = listSuperClasses(resource, model, true);
        Iterator<Resource> equivalents = listPropertyValues(resource, OWL.equivalentClass, model, false);
        Resource superClass = null;
        while (superClasses.hasNext()) {
            Resource aSuperClass = superClasses.next();
            if (aSuperClass.equals(resource)) {
                continue;
            }
            // Is there a more direct super class for this superclass?
            if ((superClass == null) || isSubClassOf(superClass, aSuperClass, model, false)) {
                superClass = aSuperClass;
            }
        }
        // get Named super classes from Equivalent classes.
        while (equivalents.hasNext()) {
            Resource equivalent = equivalents.next();
            if (!equivalent.canAs(IntersectionClass.class)) {
                continue;
            }
            IntersectionClass intersectionClass = equivalent.as(IntersectionClass.class);
            for (Object object : intersectionClass.listOperands().toList()) {
                if (!(object instanceof OntClass)) {
                    continue;
                }
                OntClass candidate = (OntClass) object;
                // The operand is a named class.
                if (candidate.getLocalName() == null) {
                    continue;
                }
                if ((superClass == null) || isSubClassOf(superClass, candidate, model, false)) {
                    return candidate;
                }
            }
        }
        // Falls back to owl:Thing when no named superclass exists.
        if (superClass == null) {
            superClass = model.getUnionModel().getOntClass(OWL.Thing.getURI());
        }
        return superClass;
    }

    /**
     * List all named superclasses of a class, including classes in intersections that are part of an 'equivalent classes' construct. If a class MathFunctionCall is equivalent to (ArtificialFunction
     * and (hasPart only Formula)), and ArtificialFunction is a subclass of MathExpression, the result would be a list containing MathExpression and ArtificialFunction.
     * 
     * @param ontClass
     *            The class whose supeclasses are to be listed.
     * @param direct
     *            Whether to list only direct superclasses.
     */
    @Deprecated
    public List<OntClass> getAllNamedSuperClasses(OntClass ontClass, boolean direct) {
        return getAllNamedSuperClasses(ontClass, direct, new HashSet<OntClass>());
    }

    /**
     * A class already visited is not climbed again, so classes that are subclasses of each other
     * end the search; its ancestors are listed through its first visit.
     */
    private List<OntClass> getAllNamedSuperClasses(OntClass ontClass, boolean direct, Set<OntClass> visited) {
        List<OntClass> superClasses = new ArrayList<OntClass>();
        for (Object object : ontClass.listSuperClasses().toList()) {
            OntClass directParent = (OntClass) object;
            superClasses.add(directParent);
            if (direct) {
                continue;
            }
            List<OntClass> ancestors = visited.add(directParent) ? getAllNamedSuperClasses(directParent, direct, visited)
                    : Collections.<OntClass>emptyList();
            for (OntClass grandParent : ancestors) {
                if (superClasses.contains(grandParent)) {
                    continue;
                }
                superClasses.add(grandParent);
            }
        }
        for (Object object : ontClass.listEquivalentClasses().toList()) {
            OntClass equivalentClass = (OntClass) object;
            // No intersection class.
            if (!equivalentClass.isIntersectionClass()) {
                continue;
            }
            IntersectionClass intersection = equivalentClass.asIntersectionClass();
            for (Object member : intersection.listOperands().toList()) {
                OntClass memberClass = (OntClass) member;
                if ((memberClass.getLocalName() == null) || superClasses.contains(memberClass)) {
                    continue;
                }
                superClasses.add(memberClass);
                if (direct) {
                    continue;
                }
                List<OntClass> grandParents = visited.add(memberClass) ? getAllNamedSuperClasses(memberClass, direct, visited)
                        : Collections.<OntClass>emptyList();
                for (OntClass grandParent : grandParents) {
                    if (superClasses.contains(grandParent)) {
                        continue;
                    }
                    superClasses.add(grandParent);
                }
            }
            // Intersection class processed.
        }
        OntClass thingClass = ontClass.getOntModel().getOntClass(OWL.Thing.getURI());
        // Thing is appended when nothing was found, or in the non-direct case when it is not
        // listed yet.
        if (superClasses.isEmpty() || (!direct && !superClasses.contains(thingClass))) {
            superClasses.add(thingClass);
        }
        return superClasses;
    }

    public static List<OntClass> getAllChildClasses(Resource parentClass, OwlModel owlModel) {
        List<OntClass> children = new ArrayList<OntClass>();
        if (owlModel == null) {
            return children;
        }
        synchronized (owlModel) {
            OntModel model = owlModel.getUnionModel();
            for (OntClass namedClass : model.listClasses().toList()) {
                if ((namedClass.getLocalName() == null) || isIgnoredResource(namedClass)) {
                    continue;
                }
                // If the resource is 'thing' or 'nothing', consider its superclass is thing to be false. They are thing itself.
                if (namedClass.equals(OWL.Thing) || namedClass.equals(OWL.Nothing)) {
                    continue;
                }
                if (isSubClassOf(parentClass, namedClass, model, true)) {
                    children.add(namedClass);
                }
            }
        }
        return children;
    }

    /**
     * Test whether a particular resource is a subclass of another or not. If the child class is not a named one, the possible equivalent classes are considered as superclasses.
     * 
     * @param superClass
     *            The superclass.
     * @param subClass
     *            The subclass.
     * @param owlModel
     *            The owl model, not only the active one, but the whole union model. The method uses the union model to simplify the recursive calls.
     * @param direct
     *            Whether to check direct superclass relationship or any kind of ancestorship.
     * @return True if 'superClass' is really a superclass of 'subClass'. False otherwise.
     */
    public static boolean isSubClassOf(Resource superClass, Resource subClass, OwlModel owlModel, boolean direct) {
        Model model = owlModel.getUnionModel();
        return isSubClassOf(superClass, subClass, model, direct);
    }

    /**
     * owl:Thing is a subclass only of itself; any class is a non-direct subclass of Thing.
     */
    private static boolean isSubClassOf(Resource superClass, Resource subClass, Model model, boolean direct) {
        return isSubClassOf(superClass, subClass, model, direct, new HashSet<Resource>());
    }

    /**
     * The visited superclasses are not climbed again, so classes that are subclasses of each other
     * end the search.
     */
    private static boolean isSubClassOf(Resource superClass, Resource subClass, Model model, boolean direct, Set<Resource> visited) {
        if (OWL.Thing.equals(subClass) && !OWL.Thing.equals(superClass))
            return false;
        boolean superIsThing = OWL.Thing.equals(superClass);
        if (superIsThing && !direct) {
            return true;
        }
        Property subclassProperty = RDFS.subClassOf;
        // In direct mode a missing asserted subClassOf triple decides at once, except when the
        // super is Thing, which any class without superclasses has implicitly.
        if (direct && !model.contains(subClass, subclassProperty, superClass) && !superIsThing) {
            return false;
        }
        Iterator<Resource> superClasses = listSuperClasses(subClass, model, true);
        boolean isSubClass = false;
        // In direct mode the loop goes through all superclasses: finding the target through an
        // intermediate superclass means the link is indirect, and the result is false.
        while (superClasses.hasNext() && (direct || !isSubClass)) {
            Resource next = superClasses.next();
            if (subClass.equals(next)) {
                continue;
            }
            if (superClass.equals(next)) {
                isSubClass = true;
            } else if (visited.add(next) && isSubClassOf(superClass, next, model, false, visited)) {
                return !direct;
            }
        }
        return isSubClass;
    }

    public static Iterator<Resource> listSuperClasses(Resource namedClass, OwlModel owlModel, boolean named) {
        Model model = null;
        if (owlModel == null) {
            model = namedClass.getModel();
        } else {
            model = owlModel.getUnionModel();
        }
        return listSuperClasses(namedClass, model, named);
    }

    private static Iterator<Resource> listSuperClasses(Resource namedClass, Model model, boolean named) {
        if (model == null) {
            model = namedClass.getModel();
        }
        // A class with no subClassOf statements yields owl:Thing as its only superclass, so
        // callers never see an empty iterator.
        StmtIterator listStatements = model.listStatements(namedClass, RDFS.subClassOf, (RDFNode) null);
        if (!listStatements.hasNext()) {
            listStatements.close();
            Resource thing = model.getResource(OWL_THING_URI);
            return Arrays.asList(thing).iterator();
        }
        return new ObjectIterator(listStatements, named);
    }

    public static Iterator<Resource> listDisjointClasses(Resource ontClass, OwlModel owlModel, boolean named) {
        OntModel model = owlModel.getUnionModel();
        Property property = model.getProfile().DISJOINT_WITH();
        StmtIterator listStatements = model.listStatements(ontClass, property, (RDFNode) null);
        return new ObjectIterator(listStatements, named);
    }

    public static Iterator<Resource> listPropertyValues(Resource resource, Property property, OwlModel owlModel, boolean named) {
        Model model = null;
        if (owlModel == null) {
            model = resource.getModel();
        } else {
            model = owlModel.getUnionModel();
        }
        return listPropertyValues(resource, property, model, named);
    }

    public static Iterator<Resource> listPropertyValues(Resource resource, Property property, Model owlModel, boolean named) {
        if (owlModel == null) {
            owlModel = resource.getModel();
        }
        StmtIterator listStatements = owlModel.listStatements(resource, property, (RDFNode) null);
        return new ObjectIterator(listStatements, named);
    }

    /**
     * List the named classes that are direct subclasses of a given parent class.
     * 
     * @param parentClass
     *            The parent class.
     * @return A list of the named direct subclasses of the parent class.
     */
    public List<OntClass> getAllChildClasses(Resource parentClass) {
        return getAllChildClasses(parentClass, model);
    }

    public static Ontology importOntology(String importedURL, OntModel model) {
        return importOntology(importedURL, model, null);
    }

    public static Ontology importOntology(String importedURI, OntModel model, OwlRepository repository) {
        LOGGER.info("Importing from URI '" + importedURI + "'");
        OntModel model2 = getOntologyModelFrom(importedURI, repository);
        if (model2 == null) {
            return null;
        }
        Resource importedOntology = OWLUtility.getMainOntology(model2);
        if (importedOntology == null) {
            return null;
        }
        String importedOntologyUri = importedOntology.getURI();
        Resource mainOntology = OWLUtility.getMainOntology(model);
        Resource imported = model.createResource(importedURI);
        mainOntology.addProperty(OWL.imports, imported);
        model.loadImports();
        return model.getOntology(importedOntologyUri);
    }

    /**
     * Import an ontology from a URI to the active model.
     * 
     * @param importedURI
     *            The URI ot import from.
     * @return The imported ontology.
     * @see OwlModel#importOWL(String, boolean)
     */
    @Deprecated
    public Ontology importOntology(String importedURI) {
        List<String> importOWL = model.importOWL(importedURI, false);
        if (importOWL.isEmpty()) {
            return null;
        }
        return model.getUnionModel().getOntology(importOWL.get(0));
    }

    /**
     * Remove an ontology from an ontology model that has been previously imported.
     * 
     * @param importedURI
     *            The URI of the imported OWL.
     * @param model
     *            The model to remove the import from.
     * 
     * @return If the conditions for removal were not met, the method returns false. True otherwise.
     */
    public static boolean removeImportedOntology(String importedURI, OntModel model) {
        return removeImportedOntology(importedURI, model, null);
    }

    public static boolean removeImportedOntology(String importedURI, OntModel model, OwlRepository importRepository) {
        Resource mainOntology = OWLUtility.getMainOntology(model);
        Ontology importedOntology = getImportedOntology(model, importedURI);
        if (importedOntology == null) {
            LOGGER.info("Ontology " + importedURI + " not found");
            return false;
        }
        OntModel importedModel = importedOntology.getOntModel();
        if (importedModel == null) {
            LOGGER.info("Ontology model with the URI " + importedURI + " not found");
            return false;
        }
        // The ontology belongs to the main model itself.
        if (model.equals(importedModel)) {
            LOGGER.info("Ontology is in the main model");
            return false;
        }
        // Order matters: the import triple, the submodel and the loaded-import record are all
        // removed, so loadImports does not pull the ontology back in.
        model.remove(mainOntology, OWL.imports, importedOntology);
        model.removeSubModel(importedModel);
        model.removeLoadedImport(importedURI);
        OntModel subModel = null;
        // Any subimports should also be removed.
        for (Iterator<OntModel> it = importedModel.listSubModels(true); it.hasNext();) {
            subModel = it.next();
            model.removeSubModel(subModel);
        }
        // Drop the repository entries whose ontologies are no longer present in the model.
        if (importRepository != null) {
            Set<String> unusedNamespaces = new HashSet<String>();
            for (Map.Entry<String, String> entry : importRepository.getEntries().entrySet()) {
                String uri = entry.getKey();
                Ontology ontology = model.getOntology(uri);
                if (ontology == null) {
                    unusedNamespaces.add(uri);
                }
            }
            for (String uri : unusedNamespaces) {
                importRepository.removeEntry(uri);
            }
        }
        return true;
    }

    /**
     * Rename the namespace of the ontology statements.
     * 
     * @param oldNamespace
     *            The old namespace.
     * @param newNamespace
     *            The new namespace.
     * @param ontModel
     *            The model whose namespace is replaced.
     */
    public static void renameNamespace(String oldNamespace, String newNamespace, OntModel ontModel) {
        Model baseModel = ontModel.getBaseModel();
        List<Statement> statements = new ArrayList<Statement>();
        // Make a list of statements to sidestep concurrent access issues with Jena.
        StmtIterator iter = baseModel.listStatements();
        while (iter.hasNext()) {
            statements.add(iter.nextStatement());
        }
        for (Statement statement : statements) {
            Resource subject = statement.getSubject();
            Property predicate = statement.getPredicate();
            RDFNode object = statement.getObject();
            // Each statement is removed and re-added with rewritten URIs; statements without the
            // old namespace are re-added unchanged.
            statement.remove();
            if (oldNamespace.equals(predicate.getNameSpace())) {
                predicate = baseModel.createProperty(newNamespace, predicate.getLocalName());
            }
            if (oldNamespace.equals(subject.getNameSpace())) {
                subject = baseModel.createResource(newNamespace + subject.getLocalName());
            }
            if (object.isURIResource()) {
                Resource objectResource = object.as(Resource.class);
                if (oldNamespace.equals(objectResource.getNameSpace())) {
                    object = baseModel.createResource(newNamespace + objectResource.getLocalName());
                }
            }
            statement = baseModel.createStatement(subject, predicate, object);
            baseModel.add(statement);
        }
    }

    /**
     * Remove a property together with the restrictions on it and the statements that refer to it.
     * 
     * @param property
     *            The property to remove.
     */
    public static void removeProperty(OntProperty property) {
        OntModel ontModel = property.getOntModel();
        StmtIterator statementIterator = ontModel.listStatements();
        List<Statement> statements = new ArrayList<Statement>();
        List<Restriction> restrictions = new ArrayList<Restriction>();
        while (statementIterator.hasNext()) {
            Statement statement = statementIterator.next();
            // Statements are collected before anything is removed, and removed last, so the
            // restriction lookups below still see the property.
            if (statement.getSubject().equals(property) || statement.getPredicate().equals(property) || statement.getObject().equals(property)) {
                statements.add(statement);
            }
        }
        ExtendedIterator<Restriction> restrictionIterator = ontModel.listRestrictions();
        while (restrictionIterator.hasNext()) {
            Restriction restriction = restrictionIterator.next();
            Property restrictionProperty = restriction.getOnProperty();
            if (property.equals(restrictionProperty)) {
                restrictions.add(restriction);
            }
        }
        // Each restriction is pulled out of every intersection and union operand list before it is
        // deleted, so no list keeps a reference to it.
        for (Restriction restriction : restrictions) {
            // First, remove the restriction from any class expression.
            List<IntersectionClass> intersections = new ArrayList<IntersectionClass>();
            List<UnionClass> unions = new ArrayList<UnionClass>();
            ExtendedIterator<IntersectionClass> iter = ontModel.listIntersectionClasses();
            while (iter.hasNext()) {
                intersections.add(iter.next());
            }
            ExtendedIterator<UnionClass> iter1 = ontModel.listUnionClasses();
            while (iter1.hasNext()) {
                unions.add(iter1.next());
            }
            for (IntersectionClass intersection : intersections) {
                intersection.removeOperand(restriction);
            }
            for (UnionClass union : unions) {
                union.removeOperand(restriction);
            }
            // Then remove the restriction itself.
            restriction.remove();
        }
        // Statements last.
        for (Statement statement : statements) {
            statement.remove();
        }
    }

    /**
     * Get the next item of an iterator, skipping items that fail conversion. Conversion failures are logged.
     * 
     * @param iterator
     *            The iterator.
     * @return The next item in the list, or null, if no more elements are available.
     */
    public static <E> E getNext(ExtendedIterator<E> iterator) {
        E next = null;
        // Elements whose conversion fails are logged and skipped; null means the iterator is
        // exhausted.
        while (next == null && iterator.hasNext()) {
            try {
                next = iterator.next();
            } catch (ConversionException e) {
                LOGGER.severe("Ignoring: " + e.getMessage());
            }
        }
        return next;
    }

    public String convertToString(RDFNode node) {
        return convertToString(node, model, true);
    }

    public static String convertToString(RDFNode node, OwlModel model) {
        return convertToString(node, model, true, true);
    }

    public static String convertToString(RDFNode node, Model model) {
        return convertToString(node, model, true, true);
    }

    public static String convertToString(RDFNode node, OwlModel model, boolean preferName) {
        return convertToString(node, model, preferName, true);
    }

    /**
     * Serialise a graph node as a string.
     * 
     * @param node
     *            The node to simplify.
     * @param namespaceMapping
     *            A map from namespaces (as full URLs) to prefixes. Similar to what ModelCom.getNsURIPrefix offers.
     * @return The node as a string. A URI is collapsed into the prefixed form when its namespace is mapped.
     */
    public static String convertToString(Node node, Map<String, String> namespaceMapping) {
        if (node.isBlank()) {
            return node.getBlankNodeLabel();
        } else if (!node.isURI()) {
            return node.toString();
        }
        // A null prefix leaves the full URI; an empty prefix (the default namespace) gives the
        // bare local name.
        String prefix = namespaceMapping.get(node.getNameSpace());
        if (prefix == null) {
            return node.getURI();
        } else if (!prefix.isEmpty()) {
            return prefix + ":" + node.getLocalName();
        } else {
            return node.getLocalName();
        }
    }

    private static String convertToString(RDFNode node, OwlModel model, boolean preferName, boolean topLevel) {
        return convertToString(node, model.getUnionModel(), preferName, topLevel);
    }

    /**
     * Converts nodes to their intuitive, Manchester Syntax style syntax.
     * 
     * @param node
     *            The RDF node.
     * @param model
     *            The model containing the RDF node.
     * @param preferName
     *            Whether to try to avoid expressions whenever possible.
     * @param topLevel
     *            An internal variable. Do not change the value in external code.
     * @return The Manchester Syntax style serialisation of the node.
     */
    public static String convertToString(RDFNode node, Model model, boolean preferName, boolean topLevel) {
        if (node == null) {
            return null;
        }
        if (model == null) {
            model = node.getModel();
        }
        // Built-in RDF, RDFS and OWL URIs are collapsed to prefixed names without looking at their
        // class structure.
        if (isBuiltinResource(node)) {
            if (node.isAnon()) {
                return node.asNode().getBlankNodeLabel();
            } else {
                return collapseURI(node.asNode().getURI(), model);
            }
        } else if (node.isLiteral()) {
            Literal literal = node.as(Literal.class);
            String typeURI = literal.getDatatypeURI();
            if (typeURI == null) {
                // Untyped literals are quoted.
                return "\"" + literal.toString() + "\"";
            }
            // XSD-typed literals show only their lexical form, for example "5" rather than the
            // typed literal.
            if (typeURI.startsWith(XSD.getURI())) {
                return literal.getLexicalForm();
            }
            return node.toString();
        }
        Resource resource = node.as(Resource.class);
        String namespace = resource.getNameSpace();
        if (XSD.getURI().equals(namespace)) {
            return resource.getLocalName();
        }
        if (!resource.canAs(OntResource.class)) {
            if (resource.isAnon()) {
                return resource.getId().getLabelString();
            } else {
                return resource.getURI();
            }
        } else {
            OntResource ontResource = resource.as(OntResource.class);
            if (!ontResource.isClass()) {
                if (resource.isAnon()) {
                    return resource.getId().getLabelString();
                } else {
                    return collapseURI(resource.getURI(), model);
                }
            } else {
                OntClass ontClass = ontResource.asClass();
                String result = "";
                // With preferName set, named classes show as their name and are not expanded.
                if (!ontClass.isAnon() && preferName) {
                    return collapseURI(resource.getURI(), model);
                }
                if (ontClass.isRestriction()) {
                    Restriction restriction = ontClass.asRestriction();
                    OntProperty property = restriction.getOnProperty();
                    result += convertToString(property, model, preferName, false);
                    if (restriction.isAllValuesFromRestriction()) {
                        AllValuesFromRestriction allRestriction = restriction.asAllValuesFromRestriction();
                        result += " only " + convertToString(allRestriction.getAllValuesFrom(), model, preferName, false);
                    } else if (restriction.isSomeValuesFromRestriction()) {
                        SomeValuesFromRestriction someRestriction = restriction.asSomeValuesFromRestriction();
                        result += " some " + convertToString(someRestriction.getSomeValuesFrom(), model, preferName, false);
                    } else if (restriction.isHasValueRestriction()) {
                        HasValueRestriction valueRestriction = restriction.asHasValueRestriction();
                        RDFNode value = valueRestriction.getHasValue();
                        result += " has ";
                        result += convertToString(value, model, preferName, false);
                    } else if (restriction.isMinCardinalityRestriction()) {
                        MinCardinalityRestriction minRestriction = restriction.asMinCardinalityRestriction();
                        int cardinality = minRestriction.getMinCardinality();
                        result += " min " + cardinality;
                    } else if (restriction.isMaxCardinalityRestriction()) {
                        MaxCardinalityRestriction maxRestriction = restriction.asMaxCardinalityRestriction();
                        int cardinality = maxRestriction.getMaxCardinality();
                        result += " max " + cardinality;
                    } else if (restriction.isCardinalityRestriction()) {
                        CardinalityRestriction exactly = restriction.asCardinalityRestriction();
                        int cardinality = exactly.getCardinality();
                        result += " exactly " + cardinality;
                    } else if (isCardinalityQRestriction(restriction)) {
                        int cardinality = restriction.getPropertyValue(OWL2.qualifiedCardinality).asLiteral().getInt();
                        Resource quantifier = getQuantifier(restriction);
                        String quantifierString = convertToString(quantifier, model, preferName, false);
                        result += " " + CardinalityType.EXACTLY.getIdentifier() + " " + cardinality + " " + quantifierString;
                    } else if (isMinCardinalityQRestriction(restriction)) {
                        int cardinality = restriction.getPropertyValue(OWL2.minQualifiedCardinality).asLiteral().getInt();
                        Resource quantifier = getQuantifier(restriction);
                        String quantifierString = convertToString(quantifier, model, preferName, false);
                        result += " " + CardinalityType.MIN.getIdentifier() + " " + cardinality + " " + quantifierString;
                    } else if (isMaxCardinalityQRestriction(restriction)) {
                        int cardinality = restriction.getPropertyValue(OWL2.maxQualifiedCardinality).asLiteral().getInt();
                        Resource quantifier = getQuantifier(restriction);
                        String quantifierString = convertToString(quantifier, model, preferName, false);
                        result += " " + CardinalityType.MAX.getIdentifier() + " " + cardinality + " " + quantifierString;
                    } else {
                        LOGGER.severe("Unrecognized restriction type on property " + property.toString() + ".");
                        return resource.getId().getLabelString();
                    }
                } else if (ontClass.isUnionClass()) {
                    UnionClass union = ontClass.asUnionClass();
                    List<?> operands = union.listOperands().toList();
                    for (int i = 0; i < operands.size(); i++) {
                        OntClass operandClass = (OntClass) operands.get(i);
                        result += convertToString(operandClass, model, preferName, false);
                        if (i < operands.size() - 1) {
                            result += " or ";
                        }
                    }
                    // Nested unions get parentheses to keep precedence, for example "A and (B or
                    // C)"; a top-level union does not.
                    if (!topLevel) {
                        result = "(" + result + ")";
                    }
                } else if (ontClass.isIntersectionClass()) {
                    IntersectionClass intersection = ontClass.asIntersectionClass();
                    List<?> operands = intersection.listOperands().toList();
                    for (int i = 0; i < operands.size(); i++) {
                        OntClass operandClass = (OntClass) operands.get(i);
                        result += convertToString(operandClass, model, preferName, false);
                        if (i < operands.size() - 1) {
                            result += " and ";
                        }
                    }
                } else if (ontClass.isEnumeratedClass()) {
                    EnumeratedClass enumerated = ontClass.asEnumeratedClass();
                    List<?> members = enumerated.listOneOf().toList();
                    result = "{";
                    for (int i = 0; i < members.size(); i++) {
                        Individual individual = ((OntResource) members.get(i)).asIndividual();
                        result += convertToString(individual, model, preferName, true);
                        if (i < members.size() - 1) {
                            result += " ";
                        }
                    }
                    result += "}";
                } else if (ontClass.isComplementClass() && !ontClass.asComplementClass().getOperand().equals(ontClass)) {
                    ComplementClass complement = ontClass.asComplementClass();
                    OntClass operand = complement.getOperand();
                    result += "not " + convertToString(operand, model, preferName, false);
                } else if (!preferName) {
                    // A class expression which is not recognised - tries to evaluate it by name anyway.
                    result = convertToString(node, model, true, topLevel);
                }
                return result;
            }
        }
    }

    private static Resource getQuantifier(Restriction restriction) {
        Resource quantifier = restriction.getPropertyResourceValue(OWL2.onClass);
        if (quantifier == null) {
            // Data ranges are given with onDataRange.
            quantifier = restriction.getPropertyResourceValue(OWL2.onDataRange);
        }
        return quantifier;
    }

    /**
     * Whether a resource represents a qualified cardinality restriction.
     */
    public static boolean isCardinalityQRestriction(Resource resource) {
        return resource.hasProperty(OWL2.qualifiedCardinality);
    }

    public static boolean isMinCardinalityQRestriction(Resource resource) {
        return resource.hasProperty(OWL2.minQualifiedCardinality);
    }

    public static boolean isMaxCardinalityQRestriction(Resource resource) {
        return resource.hasProperty(OWL2.maxQualifiedCardinality);
    }

    private static String collapseURI(String uri, PrefixMapping prefixMapping) {
        String namespace = getNamespace(uri);
        String prefix = prefixMapping.getNsURIPrefix(namespace);
        String localName = getLocalName(uri);
        if (prefix == null) {
            return uri;
        } else if (!prefix.isEmpty()) {
            return prefix + ":" + localName;
        } else {
            return localName;
        }
    }

    /**
     * Get the individuals as an RDF/XML string.
     * 
     * @param individuals
     *            The individuals to get.
     * @return The individuals in RDF/XML format.
     */
    public static String getRdfXml(RDFNode... individuals) {
        List<org.w3c.dom.Document> owlDocuments = null;
        DocumentBuilder docBuilder = null;
        ModelExtract extract = new ModelExtract(NamedObjectBoundary.getSharedInstance());
        try {
            for( int i = 0; i < individuals.length; i++) {
                RDFNode individual = individuals[i];
                // A new model for each extraction.
                Model model = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
                if (individual.isResource()) {
                    Resource resource = individual.asResource();
                    Model resourceModel = resource.getModel();
                    if (resourceModel.isEmpty()) {
                        // Nothing to extract; declare the resource as a thing.
                        model.createResource(resource.getURI(), OWL.Thing);
                    }
                    model = extract.extractInto(model, resource, resourceModel);
                }
                if (model.isEmpty()) {
                    LOGGER.severe("Empty model generated for individual '" + individual + "'!");
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                model.write(out, "RDF/XML-ABBREV");
                // A single node returns its RDF/XML directly; several are parsed into DOM
                // documents and merged.
                if (individuals.length == 1) {
                    return new String(out.toByteArray());
                }
                if (owlDocuments == null) {
                    owlDocuments = new ArrayList<Document>();
                    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                    builderFactory.setNamespaceAware(true);
                    docBuilder = builderFactory.newDocumentBuilder();
                }
                out.close();
                ByteArrayInputStream bais = new ByteArrayInputStream(out.toByteArray());
                org.w3c.dom.Document document = docBuilder.parse(bais);
                owlDocuments.add(document);
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        }
        org.w3c.dom.Document combined = null;
        if (owlDocuments != null) {
            combined = XMLUtility.combineDocuments(owlDocuments);
            XMLUtility.removeEmptyTextNodes(combined);
            return XMLUtility.getNodeAsString(combined);
        } else {
            Model model = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            model.write(out, "RDF/XML-ABBREV");
            return new String(out.toByteArray());
        }
    }

    /**
     * Find the "root" individual in an individual tree that has already resolved.
     * 
     * @param outputModel
     *            The model whose root is located.
     * @return The individual, which does not occur in the object position in any statement in the model. If none exist, the one which occurs in the fewest statements as an object.
     */
    public static Individual findRootIndividual(OntModel outputModel) {
        ResIterator subjects = outputModel.listSubjects();
        int minTimesAsObject = 0;
        Individual root = null;
        while (subjects.hasNext()) {
            Resource subject = subjects.next();
            if (!subject.canAs(Individual.class)) {
                continue;
            }
            int timesAsObject = 0;
            for (StmtIterator statements = outputModel.listStatements(null, null, subject); statements.hasNext();) {
                statements.next();
                timesAsObject++;
            }
            // Keeps the individual that appears least often as an object; zero can't be beaten, so
            // the search stops.
            if (root == null || timesAsObject < minTimesAsObject) {
                root = subject.as(Individual.class);
                minTimesAsObject = timesAsObject;
                if (minTimesAsObject == 0) {
                    // We cannot do any better.
                    break;
                }
            }
        }
        return root;
    }

    /**
     * Solve the main ontology of an ontology model, that is, the first ontology that is not imported.
     * 
     * @param model
     *            The model which holds the main ontology.
     * @return The main ontology.
     */
    public static Resource getMainOntology(OntModel model) {
        return getMainOntology(model, model.getDocumentManager());
    }

    public static Resource getMainOntology(Model model, OntDocumentManager documentManager) {
        for (ResIterator subjects = model.listSubjects(); subjects.hasNext();) {
            Resource ontology = subjects.next();
            // First found ontology that is not an imported ontology.
            if (!isIgnoredResource(ontology) && isInstanceOf(OWL.Ontology, ontology, model, false)
                    && !isImportedOntology(model, documentManager, ontology)) {
                return ontology;
            }
        }
        return null;
    }

    public static Resource getMainOntology(OwlModel model) {
        for (ResIterator subjects = model.getUnionModel().getBaseModel().listSubjects(); subjects.hasNext();) {
            Resource ontology = subjects.next();
            // First found ontology that is not an imported ontology.
            if (isInstanceOf(OWL.Ontology, ontology, model, false) && !isImportedOntology(model, ontology)) {
                return ontology;
            }
        }
        return null;
    }

    public static int countStatements(Model model) {
        StmtIterator statements = model.listStatements();
        int count = 0;
        while (statements.hasNext()) {
            statements.next();
            count++;
        }
        return count;
    }

    public static OntModel getOntologyModelFrom(String modelUri, OwlRepository importRepository) {
        return getOntologyModelFrom(DEFAULT_MODEL_SPEC, modelUri, importRepository);
    }

    /**
     * Get an ontology model from a given URI, and load its imports.
     * 
     * @param modelSpec
     *            The model specification that specifies the model properties.
     * @param modelUri
     *            The file location, for instance a File or URL object, or similar.
     * @param importRepository
     *            The local OWL repository. If it is not null, the repository of the model location is read into it.
     * @return The ontology model.
     */
    public static OntModel getOntologyModelFrom(OntModelSpec modelSpec, String modelUri, OwlRepository importRepository) {
        if (importRepository != null) {
            loadRepository(modelUri, importRepository);
        }
        OntDocumentManager docManager = OntDocumentManager.getInstance();
        // The document manager may return a cached model for a URI already loaded.
        OntModel newModel = docManager.getOntology(modelUri, modelSpec);
        ensureOntologiesPrefixed(newModel);
        newModel.loadImports();
        return newModel;
    }

    /**
     * Create a copy of an ontology model.
     * 
     * @param copied
     *            The copied model.
     * @return The created clone.
     */
    public static OntModel createModelCopy(OntModel copied) {
        return createModelCopy(copied, copied.getSpecification());
    }

    public static OntModel createModelCopy(Model copied, OntModelSpec specification) {
        OntModel copy = ModelFactory.createOntologyModel(specification);
        copy.setNsPrefixes(copied.getNsPrefixMap());
        copy.add(copied);
        return copy;
    }

    /**
     * Load a local OWL repository. This repository contains files used to specify file mappings to namespaces, that is, local file locations to Web namespace.
     * 
     * @param owlFileUrl
     *            The URL of an OWL file, usually.
     * @param importRepository
     *            The repository to be read. It must have been created correctly and be ready to be updated from the file.
     */
    public static void loadRepository(String owlFileUrl, OwlRepository importRepository) {
        LOGGER.fine("Loading local OWL repository entry from " + owlFileUrl + ".");
        try {
            URI fileUri = new URI(owlFileUrl);
            if (!URIUtility.isLocalFile(fileUri.toURL())) {
                return;
            }
            File owlFile = new File(fileUri);
            String parentPath = owlFile.getCanonicalPath();
            String owlFileName = owlFile.getName();
            String[] strings = owlFileName.split("\\.");
            String repositoryFileName = strings[0] + "." + OWLUtility.REPOSITORY_FILE_EXTENSION;
            // Strips the file name from the canonical path to leave the directory, and the
            // repository file takes the part of the name before the first dot, for example
            // "a.b.owl" gives "a.repository".
            parentPath = parentPath.substring(0, parentPath.length() - owlFileName.length());
            File repositoryFile = new File(parentPath, repositoryFileName);
            if (!repositoryFile.exists()) {
                return;
            }
            BufferedReader repositoryReader = new BufferedReader(new FileReader(repositoryFile));
            importRepository.read(repositoryReader, parentPath);
            repositoryReader.close();
        } catch (IOException | URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ensure that the namespace of each ontology in the model is mapped to a prefix.
     * 
     * @param model
     *            The model to be checked.
     */
    public static void ensureOntologiesPrefixed(OntModel model) {
        int prefixNumber = 0;
        for (Iterator<?> ontologyObject = model.listOntologies().toList().iterator(); ontologyObject.hasNext();) {
            Ontology ontology = (Ontology) ontologyObject.next();
            String namespace = ontology.getURI() + "#";
            if (model.getNsURIPrefix(namespace) == null) {
                // Generates p0, p1, and so on, skipping prefixes already taken; the counter
                // carries over between ontologies.
                String prefix = "p" + prefixNumber;
                while (model.getNsPrefixURI(prefix) != null) {
                    prefix = "p" + ++prefixNumber;
                }
                model.setNsPrefix(prefix, namespace);
            }
        }
    }

    @Deprecated
    public static boolean isImportedOntology(Model model, Resource ontology) {
        OntDocumentManager documentManager = OntDocumentManager.getInstance();
        return isImportedOntology(model, documentManager, ontology);
    }

    /**
     * Determine wheter the ontology resource represents is an imported ontology or not.
     * 
     * @param model
     *            The used model (active / union).
     * @param ontology
     *            The ontology to be checked.
     * @return Whether with the ontology or its local cache mapping resource the main ontology imports.
     */
    public static boolean isImportedOntology(OwlModel model, Resource ontology) {
        if (ontology == null) {
            return false;
        }
        OntModel unionModel = model.getUnionModel();
        OntDocumentManager documentManager = unionModel.getDocumentManager();
        return isImportedOntology(unionModel, documentManager, ontology);
    }

    private static boolean isImportedOntology(Model model, OntDocumentManager documentManager, Resource ontology) {
        if (ontology == null) {
            return false;
        }
        String ontologyUri = ontology.getURI();
        // The URI is also checked through the file manager's location mapping, because an import
        // may name the cached location instead of the ontology URI.
        String uri = documentManager.getFileManager().mapURI(ontologyUri);
        if (!ObjectUtility.equal(ontologyUri, uri)) {
            Resource resource = model.getResource(uri);
            if (model.contains(null, OWL.imports, resource)) {
                return true;
            }
        }
        return model.contains(null, OWL.imports, ontology);
    }

    /**
     * Get an imported ontology. The search is deep, that is, we also consider imports that are imported by another import.
     * 
     * @param model
     *            The model to get the import from.
     * @param importedURI
     *            The model identifier.
     * @return The imported ontology.
     */
    public static Ontology getImportedOntology(OntModel model, String importedURI) {
        ExtendedIterator<OntModel> iterator = model.listSubModels(true);
        Ontology imported = null;
        while (iterator.hasNext() && (imported == null)) {
            OntModel subModel = iterator.next();
            imported = subModel.getOntology(importedURI);
            if (imported == null) {
                imported = getImportedOntology(subModel, importedURI);
            }
        }
        iterator.close();
        return imported;
    }

    /**
     * Test if the URI of a resource should be changed from what it is, into the given uri.
     * 
     * @param name
     *            The new name.
     * @param resource
     *            The resource.
     * @return True if the resource may be renamed like that, false otherwise.
     */
    public static boolean isValidNameForResource(String name, Resource resource) {
        if (name == null || name.isEmpty()) {
            return false;
        } else if (name.equals(resource.getURI())) {
            return true;
        }
        Model model = resource.getModel();
        // Ontology names must not contain '#'; other resources need exactly one '#' with a local
        // name after it, for example "ns#x".
        String[] parts = name.split("#");
        if (isInstanceOf(OWL.Ontology, resource, model, false)) {
            if (parts.length > 1) {
                return false;
            }
        } else if (parts.length != 2 || parts[1].isEmpty()) {
            // No namespace has been defined.
            return false;
        }
        Resource testResource = model.createResource(name);
        boolean inUse = model.containsResource(testResource);
        return !inUse;
    }

    /**
     * Form a valid URI from a given label, that is, the name of something.
     * 
     * @param name
     *            The label or a URI.
     * @param model
     *            The model whose namespace is used.
     * @return A valid URI based on the label and the namespace, if the label is a valid URI in a valid namespace, already. If it is an invalid URI but a valid label, a URI within the model namespace
     *         is created. If it is a valid URI in an alternate namespace, the URI is used.
     */
    public static String getURI(String name, OwlModel model) {
        return getURI(name, model.getUnionModel());
    }

    /**
     * Form a valid URI from a given label, that is, the name of something.
     * 
     * @param name
     *            The label or a URI.
     * @param model
     *            The model whose namespace is used.
     * @return A valid URI based on the label and the namespace, if the label is a valid URI in a valid namespace, already. If it is an invalid URI but a valid label, a URI within the model namespace
     *         is created. If it is a valid URI in an alternate namespace, the URI is used.
     */
    public static String getURI(String name, Model model) {
        // A bare label gets the default prefix, for example "Pump" becomes ":Pump", before it is
        // expanded.
        if (!name.contains(":") && !name.contains("#")) {
            // A plain label is placed in the default prefix namespace.
            name = ":" + name;
        }
        String fullName = model.expandPrefix(name);
        int split = Util.splitNamespace(fullName);
        // A split at the end means there is no local name, and a split at 1 means only the prefix
        // separator came before it; either way null is returned.
        if ((split != fullName.length()) && (split != 1)) {
            return fullName;
        }
        // Cannot form a URI.
        return null;
    }

    public String getURI(String name) {
        return getURI(name, model);
    }

    /**
     * Extract swrl rules from a data model.
     * 
     * @param model
     *            The model. It is assumed to be a union model, if we wish to include all rules imported to the active ontology, but not necessarily one.
     * @param rules
     *            A collection to be filled with the rules. If null, a new instance is created.
     * @return The set of rules represented by the data model and directly added to the given collection.
     */
    public static List<SWRLRule<OntResource>> extractRules(OntModel model, List<SWRLRule<OntResource>> rules) {
        Resource resource = model.getResource("http://www.w3.org/2003/11/swrl#Imp");
        if (rules == null) {
            rules = new ArrayList<SWRLRule<OntResource>>();
        } else {
            rules.clear();
        }
        for (ExtendedIterator<Individual> ruleInstances = model.listIndividuals(resource); ruleInstances.hasNext();) {
            OntResource ruleInstance = ruleInstances.next();
            String uri = ruleInstance.getURI();
            if (uri == null) {
                continue;
            }
            SWRLRule<OntResource> rule = new SWRLRuleImpl(ruleInstance);
            rules.add(rule);
        }
        return rules;
    }

    public static Resource getDataTypeResource(String uri, Model model) {
        RDFDatatype datatype = TypeMapper.getInstance().getTypeByName(uri);
        if (datatype == null) {
            return null;
        }
        return model.getResource(uri);
    }

    /**
     * List the properties whose domain can involve the individual. This is an expensive operation with many statement searches.
     * 
     * @return The properties whose domain includes certainly the individual.
     */
    @SuppressWarnings("unchecked")
    public List<OntProperty> getDomainProperties(Resource individual, OwlModel model) {
        List<OntProperty> domainProperties = new ArrayList<OntProperty>();

        Set<OntProperty> allProperties = getAllOntProperties(model.getUnionModel());
        List<Resource> domainClasses = new ArrayList<Resource>();
        property_loop: for (OntProperty property : allProperties) {
            domainClasses.clear();
            OWLUtility.getDomainClasses(property, domainClasses);
            for (Resource aClass : domainClasses) {
                if (!OWLUtility.isInstanceOf(aClass, individual, model)) {
                    continue property_loop;
                }
            }
            domainProperties.add(property);
        }
        return domainProperties;
    }

    /**
     * Set a new class of an individual. This method should be used to change the type of the individual for any kind of resource.
     * 
     * @param individual
     *            The individual to be changed.
     * @param newClass
     *            The new class.
     */
    public void setClass(Individual individual, OntClass newClass) {
        individual.setOntClass(newClass);
    }

    /**
     * Removes the disjointness between the given classes, in both directions.
     */
    public void removeDisjoint(OntClass class1, OntClass class2) {
        class1.removeDisjointWith(class2);
        class2.removeDisjointWith(class1);
    }

    @Deprecated
    public List<Resource> getDomainClasses(OntProperty property) {
        List<Resource> domain = new ArrayList<Resource>();
        getDomainClasses(property, domain);
        return domain;
    }

    public static void getDomainClasses(OntProperty property, List<Resource> domain) {
        OntProperty superProperty = property.getSuperProperty();
        for (ExtendedIterator<? extends OntResource> domainIter = property.listDomain(); domainIter.hasNext();) {
            Resource domainClass = domainIter.next();
            domain.add(domainClass);
        }
        // The super property is searched only when no domain was found, and self-references are
        // skipped to avoid looping.
        if (domain.isEmpty() && superProperty != null && !superProperty.getURI().equals(property.getURI())) {
            OWLUtility.getDomainClasses(superProperty, domain);
        }
    }

    /**
     * Find the classes whose union is the domain of a property. Note that these classes can be unions of other classes, which are not listed here.
     * 
     * @param model
     *            The active model.
     * @return A list of named property domain classes. If we need to find besides named classes also others, use the class expressions of OntClass.
     */
    @SuppressWarnings("unchecked")
    public static List<Resource> getNamedDomainClasses(Resource property, OwlModel model) {
        // Lists come from a shared pool and must be released in the finally block below, or the
        // pool leaks.
        LinkedList<Resource> unprocessedProperties = resourceListPool.reserve();
        LinkedList<Resource> processedProperties = resourceListPool.reserve();
        try {
            List<Resource> domain = new ArrayList<Resource>();
            unprocessedProperties.add(property);
            while (!unprocessedProperties.isEmpty()) {
                Resource current = unprocessedProperties.remove();
                if (processedProperties.contains(current)) {
                    continue;
                }
                Iterator<Resource> domainIterator = listPropertyValues(current, RDFS.domain, model, false);
                // Only when a property declares no domain of its own are its superproperties
                // searched; a declared domain stops the climb up that branch.
                if (domainIterator.hasNext()) {
                    while (domainIterator.hasNext()) {
                        Resource domainClass = domainIterator.next();
                        if (domainClass.isURIResource()) {
                            domain.add(domainClass);
                        } else if (domainClass.canAs(UnionClass.class)) {
                            UnionClass unionClass = domainClass.as(UnionClass.class);
                            domain.addAll(getAllNamedUnionClasses(unionClass));
                        } else {
                            LOGGER.warning("Skipping anonymous class '" + domainClass + "' (" + convertToString(domainClass, model) + "!");
                        }
                    }
                } else {
                    Iterator<Resource> superProperties = listPropertyValues(current, RDFS.subPropertyOf, model, false);
                    while (superProperties.hasNext()) {
                        unprocessedProperties.add(superProperties.next());
                    }
                }
                processedProperties.add(current);
            }
            // A property with no domain anywhere in its hierarchy gets owl:Thing, so the result is
            // never empty.
            if (domain.isEmpty()) {
                domain.add(model.getUnionModel().getOntClass(OWL.Thing.getURI()));
            }
            return domain;
        } finally {
            resourceListPool.release(unprocessedProperties);
            resourceListPool.release(processedProperties);
        }
    }

    /**
     * Finds the first range class of a property, including the direct or indirect superproperties.
     */
    @Deprecated
    public List<OntClass> getRangeClasses(OntProperty property) {
        List<OntClass> range = new ArrayList<OntClass>();
        getRangeClasses(property, range);
        return range;
    }

    /**
     * Finds the first range class of a property, including the direct or indirect superproperties.
     */
    @SuppressWarnings("unchecked")
    public void getRangeClasses(OntProperty property, List<OntClass> range) {
        OntProperty superProperty = property.getSuperProperty();
        for (ExtendedIterator<? extends OntResource> rangeIter = property.listRange(); rangeIter.hasNext();) {
            OntClass rangeClass = (OntClass) rangeIter.next();
            range.add(rangeClass);
        }
        if (range.isEmpty()) {
            if (superProperty != null && !superProperty.getURI().equals(property.getURI())) {
                getRangeClasses(superProperty, range);
            } else {
                // Really seems to be thing.
                range.add(model.getUnionModel().getOntClass(OWL_THING_URI));
            }
        }
    }

    /**
     * List the named range classes of a property, including the classes in union or intersection classes in the range.
     * 
     * @param property
     *            The object property whose range is enquired.
     * @return a list of named classes in the range of the object property. Anonymous classes other than unions and intersections are skipped. If the range is empty, the classes of the
     *         superproperty are used.
     */
    @SuppressWarnings("unchecked")
    public static List<OntClass> getNamedRangeClasses(OntProperty property) {
        List<OntClass> range = new ArrayList<OntClass>();
        OntProperty superProperty = property.getSuperProperty();
        for (Iterator<? extends OntResource> rangeIter = property.listRange().toList().iterator(); rangeIter.hasNext();) {
            OntResource resource = rangeIter.next();
            if (!resource.isClass()) {
                LOGGER.severe("Range does not specify an ontology class.");
                continue;
            }
            OntClass rangeClass = resource.asClass();
            if (rangeClass.getLocalName() != null) {
                range.add(rangeClass);
                continue;
            }
            // An anonymous class.
            BooleanClassDescription descriptionClass = null;
            if (rangeClass.canAs(UnionClass.class)) {
                descriptionClass = rangeClass.asUnionClass();
            } else if (rangeClass.canAs(IntersectionClass.class)) {
                descriptionClass = rangeClass.asIntersectionClass();
            } else {
                continue;
            }
            range.addAll(getAllNamedUnionClasses(descriptionClass));
        }
        if (range.isEmpty()) {
            if (superProperty != null && !superProperty.equals(property)) {
                range.addAll(OWLUtility.getNamedRangeClasses(superProperty));
            } else {
                range.add(property.getOntModel().getOntClass(OWL_THING_URI));
            }
        }
        return range;
    }

    /**
     * List the named intersection operands of an intersection class. If nested intersections are found, the intersected classes are also included in the list.
     * 
     * @return A list of named operands. May be empty.
     */
    @SuppressWarnings("unchecked")
    public List<OntClass> getAllNamedIntersectionClasses(IntersectionClass intersectionClass) {
        List<OntClass> namedClasses = new ArrayList<OntClass>();
        for (Iterator<? extends OntClass> operands = intersectionClass.listOperands().toList().iterator(); operands.hasNext();) {
            OntClass member = operands.next();
            if (member.getLocalName() != null) {
                namedClasses.add(member);
            } else if (member.isIntersectionClass()) {
                IntersectionClass intersection = member.asIntersectionClass();
                for (OntClass submember : getAllNamedIntersectionClasses(intersection)) {
                    if (!namedClasses.contains(submember)) {
                        namedClasses.add(submember);
                    }
                }
            } else {
                // Do not care.
                LOGGER.severe("Skipping an intersection operand.");
            }
        }
        return namedClasses;
    }

    /**
     * List the named operands of an union or intersection class. If nested unions are found, their named classes are also included in the list.
     * 
     * @return A list of named operands. May be empty.
     */
    @SuppressWarnings("unchecked")
    public static List<OntClass> getAllNamedUnionClasses(BooleanClassDescription unionClass) {
        List<OntClass> namedClasses = new ArrayList<OntClass>();
        for (Iterator<? extends OntClass> operands = unionClass.listOperands().toList().iterator(); operands.hasNext();) {
            OntClass member = operands.next();
            if (member.getLocalName() != null) {
                namedClasses.add(member);
                continue;
            } else if (member.isUnionClass()) {
                UnionClass union = member.asUnionClass();
                for (OntClass submember : getAllNamedUnionClasses(union)) {
                    if (!namedClasses.contains(submember)) {
                        namedClasses.add(submember);
                    }
                }
            } else {
                // Do not care.
                LOGGER.severe("Skipping a union operand.");
            }
        }
        return namedClasses;
    }

    /**
     * List all objects of a property occurrences of a given individual, optionally including the occurrences of its subproperties.
     * 
     * @param subject
     *            The individual whose properties are listed.
     * @param property
     *            The properties whose occurences are searched. It is assumed that the callerknows whether to use object or data properties.
     * @param considerSubProperties
     *            Whether we should collect the property instances of the subproperties of the property.
     * @return The objects of the properties of the individual.
     */
    @SuppressWarnings("unchecked")
    public static List<RDFNode> getPropertyObjects(Individual subject, OntProperty property, boolean considerSubProperties) {
        List<RDFNode> objects = new ArrayList<RDFNode>();
        OntModel ontModel = property.getOntModel();

        StmtIterator statements = ontModel.listStatements(subject, property, (RDFNode) null);
        while (statements.hasNext()) {
            Statement statement = statements.nextStatement();
            RDFNode rdfNode = statement.getObject();
            if (property.isObjectProperty()) {
                rdfNode = rdfNode.as(Individual.class);
            }
            objects.add(rdfNode);
        }
        statements.close();
        Reasoner reasoner = ontModel.getReasoner();
        // With a reasoner, listStatements already includes subproperty values, so collecting them
        // again would produce duplicates.
        if (reasoner != null) {
            // Already included.
            return objects;
        }
        // Without a reasoner, the values of the subproperties are collected explicitly.
        if (considerSubProperties) {
            ExtendedIterator<? extends OntProperty> subProperties = property.listSubProperties(true);
            while (subProperties.hasNext()) {
                OntProperty subproperty = subProperties.next();
                objects.addAll(getPropertyObjects(subject, subproperty, true));
            }
            subProperties.close();
        }
        return objects;
    }

    public static void getPropertyValues(Individual individual, Property property, List<RDFNode> valueContainer) {
        NodeIterator propertyValues = null;
        try {
            propertyValues = individual.listPropertyValues(property);
            while (propertyValues.hasNext()) {
                valueContainer.add(propertyValues.next());
            }
        } finally {
            if (propertyValues != null)
                propertyValues.close();
        }
    }

    public static List<Individual> listAllIndividuals(String classUri, OwlModel owlModel) {
        Resource resource = owlModel.getUnionModel().createResource(classUri);
        return listAllIndividuals(resource, owlModel);
    }

    public static List<Individual> listAllIndividuals(Resource ontClass, OwlModel owlModel) {
        long start = System.currentTimeMillis();
        try {
            if (owlModel == null) {
                return Collections.emptyList();
            }
            OntModel jenaModel = owlModel.getUnionModel();
            if (OWL.Thing.equals(ontClass)) {
                return jenaModel.listIndividuals().toList();
            }
            List<Individual> individuals = new ArrayList<Individual>();
            ExtendedIterator<Individual> iterator = jenaModel.listIndividuals();
            while (iterator.hasNext()) {
                Individual next = iterator.next();
                if (OWLUtility.isInstanceOf(ontClass, next, owlModel)) {
                    individuals.add(next);
                }
            }
            return individuals;
        } finally {
            long end = System.currentTimeMillis();
            LOGGER.fine("Instances of " + ontClass + " listed in " + (end - start) + " ms.");
        }
    }

    public static boolean isInstanceOf(Resource ontClass, Resource individual, OwlModel model) {
        return isInstanceOf(ontClass, individual, model, false);
    }

    public static String renameResource(Resource resource, String newName, OwlModel model) {
        String newURI = getURI(newName, model);
        return renameResource(resource, newURI);
    }

    public static String renameResource(Resource resource, String newURI) {
        if (newURI.equals(resource.getURI())) {
            // No change.
            return resource.getURI();
        }
        LOGGER.info("Renaming " + resource + " to " + newURI);
        if (!OWLUtility.isValidNameForResource(newURI, resource)) {
            LOGGER.info("Invalid name '" + newURI + "' for '" + resource + "'!");
            return resource.getURI();
        }
        ResourceUtils.renameResource(resource, newURI);
        return newURI;
    }

    public static OntResource createSWRLRule(OntModel model) {
        Resource ruleClass = Swrl.IMP_CLASS;
        int ruleNumber = 1;
        Resource mainOntology = getMainOntology(model);
        String prefix = mainOntology.getURI() + "#rule";
        String uri = prefix + ruleNumber;
        // Rule URIs are numbered from 1 upward until one is free, for example "#rule3" when rule1
        // and rule2 exist.
        while (model.getIndividual(uri) != null) {
            ruleNumber++;
            uri = prefix + ruleNumber;
        }
        Resource createdResource = model.createResource(uri, ruleClass);
        return createdResource.as(OntResource.class);
    }

    public static void removeResourceTree(Resource selected, Model model) {
        ModelExtract extractor = new ModelExtract(new NamedNodeBoundary());
        Model extract = extractor.extract(selected, model);
        model.remove(extract.listStatements());
    }

    public static void removeProperty(Resource resource, Property property, Resource value, OwlModel model) {
        model.getActiveModel().remove(resource, property, value);
    }

    public static void addProperty(Resource resource, Property property, RDFNode value, OwlModel model) {
        model.getActiveModel().add(resource, property, value);
    }

    public static List<Resource> getUnreferencedBNodes(Model model) {
        List<Resource> results = new LinkedList<Resource>();
        for (ResIterator listSubjects = model.listSubjects(); listSubjects.hasNext();) {
            Resource resource = listSubjects.next();
            if (!resource.isAnon()) {
                continue;
            } else if (!model.contains(null, null, resource)) {
                Statement statement = model.getProperty(resource, RDF.type);
                // owl:AllDifferent blank nodes are top-level by design, so they are never reported
                // as orphans.
                if ((statement == null) || !statement.getObject().equals(OWL.AllDifferent)) {
                    // owl:AllDifferent declarations are skipped.
                    results.add(resource);
                }
            }
        }
        return results;
    }

    public static RDFList appendToList(RDFList list, RDFNode value) {
        // cons returns a new list head, because an empty list is rdf:nil; the result must be used
        // in place of the argument.
        if (list.isEmpty()) {
            list = list.cons(value);
        } else {
            list.add(value);
        }
        return list;
    }

    /**
     * Get the local name part of a URI.
     */
    public static String getLocalName(String individualUri) {
        int splitIndex = Util.splitNamespace(individualUri);
        // A split index of 1 counts as no namespace, so the whole string is the local name.
        if (splitIndex == 1)
            splitIndex = 0;
        return individualUri.substring(splitIndex);
    }

    public static String getNamespace(String uri) {
        int splitIndex = Util.splitNamespace(uri);
        if (splitIndex == uri.length())
            return uri;
        return uri.substring(0, splitIndex);
    }

    /**
     * Remove everything from the ontology model.
     */
    public static void erase(OntModel model) {
        model.removeAll();
    }

    public static boolean isLocalCacheOntology(String uri) {
        return locallyCachedOntologies.containsKey(uri);
    }

    public static void setOntologyRedirections(OntDocumentManager manager) {
        if (manager == null) {
            manager = OntDocumentManager.getInstance();
        }
        for (Iterator<Map.Entry<String, String>> entries = locallyCachedOntologies.entrySet().iterator(); entries.hasNext();) {
            Map.Entry<String, String> entry = entries.next();
            setOwlRedirection(manager, entry.getKey(), entry.getValue());
        }
    }

    private static void setOwlRedirection(OntDocumentManager manager, String publicUrl, String local) {
        Class<OWLUtility> clazz = OWLUtility.class;
        Model model = ModelFactory.createOntologyModel(DEFAULT_MODEL_SPEC);
        InputStream rdfStream = clazz.getResourceAsStream(local);
        // The bundled copy replaces network fetches of the public ontology URI.
        model.read(rdfStream, null);
        manager.addModel(publicUrl, model, true);
    }

    public static ValidationProblems getValidationProblems(OntModel model) {
        return getValidationProblemsUsingPellet(model);
    }

    private static ValidationProblems getValidationProblemsUsingOlingvo(OntModel model) {
        Reasoner reasoner = OlingvoReasonerFactory.getSharedInstance().create(null);
        InfModel infModel = ModelFactory.createInfModel(reasoner, model);
        ValidityReport validityReport = infModel.validate();
        boolean clean = validityReport.isClean();
        String inconsistency = null;
        if (!clean) {
            StringBuilder builder = new StringBuilder();
            for (Iterator<ValidityReport.Report> reports = validityReport.getReports(); reports.hasNext();) {
                ValidityReport.Report report = reports.next();
                builder.append(report.getDescription());
                builder.append(System.getProperty("line.separator"));
            }
            inconsistency = builder.toString();
        }
        return new ValidationProblems(validityReport, inconsistency);
    }

    private static ValidationProblems getValidationProblemsUsingPellet(OntModel model) {
        Reasoner reasoner = PelletReasonerFactory.theInstance().create();
        InfModel infModel = ModelFactory.createInfModel(reasoner, model);
        ValidityReport validityReport = infModel.validate();
        PelletInfGraph graph = (PelletInfGraph) infModel.getGraph();
        boolean consistent = graph.isConsistent();
        String inconsistency = null;
        if (!consistent) {
            StringBuilder builder = new StringBuilder();
            Model explanation = graph.explainInconsistency();
            for (ExtendedIterator<Triple> iterator = explanation.getGraph().find(null, null, null); iterator.hasNext();) {
                Triple triple = iterator.next();
                builder.append(triple.toString());
                builder.append(System.getProperty("line.separator"));
            }
            inconsistency = builder.toString();
        }
        return new ValidationProblems(validityReport, inconsistency);
    }

    /**
     * Try to identify the "root node" of the literal XML object.
     */
    public static RDFNode findRoot(Model literalModel) {
        RDFNode mainNode = null;
        int maxPropertyCount = 0;
        for (ResIterator subjects = literalModel.listSubjects(); subjects.hasNext();) {
            Resource subject = subjects.next();
            StmtIterator objectStatements = literalModel.listStatements(null, null, subject);
            // A subject never used as an object is taken as the root right away; otherwise the one
            // with the most properties is chosen.
            if (!objectStatements.hasNext()) {
                // No statements where this is used as the object.
                mainNode = subject;
                break;
            }
            int propertyCount = 0;
            for (StmtIterator listProperties = subject.listProperties(); listProperties.hasNext();) {
                listProperties.next();
                propertyCount++;
            }
            if (propertyCount > maxPropertyCount) {
                mainNode = subject;
                maxPropertyCount = propertyCount;
            }
        }
        return mainNode;
    }

    /**
     * Delete a class and its subclass tree. A failure will throw an exception.
     * 
     * @param model
     *            The model holding the class.
     */
    public static void removeClassTree(OntClass deleted, OwlModel model) {
        // Must solve all specific subclasses.
        deleted = model.getUnionModel().getOntResource(deleted).asClass();
        // Children are removed before the parent, depth first, so each child is resolved while the
        // parent is still present.
        List<OntClass> allChildClasses = getAllChildClasses(deleted, model);
        for (OntClass child : allChildClasses) {
            removeClassTree(child, model);
        }
        deleted.remove();
    }

    /**
     * Get an individual representing the ontology class, if any.
     * 
     * @param ontClass
     *            The class whose, or whose subclasses' individuals are sought.
     * @return An individual. If the class has direct instances, one of them is returned. If the class has instances among its subclasses, one of those is returned. Null is returned if no individuals
     *         exist.
     */
    public static Individual getIndividual(OntClass ontClass, OwlModel owlModel) {
        if (OWL.Thing.equals(ontClass)) {
            ExtendedIterator<Individual> individuals = owlModel.getUnionModel().listIndividuals();
            if (individuals.hasNext()) {
                return individuals.next();
            }
            return null;
        }
        ExtendedIterator<? extends OntResource> instances = ontClass.listInstances(false);
        if (instances.hasNext()) {
            return instances.next().asIndividual();
        }
        // After direct subclasses, deeper levels are searched with a deque; addFirst combined with
        // removeLast gives breadth-first order.
        Deque<OntClass> unprocessed = new LinkedList<OntClass>();
        ExtendedIterator<OntClass> ontClasses = ontClass.listSubClasses(true);
        while (ontClasses.hasNext()) {
            OntClass next = ontClasses.next();
            ExtendedIterator<? extends OntResource> listInstances = next.listInstances();
            if (listInstances.hasNext()) {
                return listInstances.next().asIndividual();
            }
            unprocessed.add(next);
        }
        while (!unprocessed.isEmpty()) {
            OntClass next = unprocessed.removeLast();
            ExtendedIterator<OntClass> subClasses = next.listSubClasses(true);
            while (subClasses.hasNext()) {
                next = subClasses.next();
                ExtendedIterator<? extends OntResource> listInstances = next.listInstances();
                if (listInstances.hasNext()) {
                    return listInstances.next().asIndividual();
                }
                // Continue studying from the first found subclass.
                unprocessed.addFirst(next);
            }
        }
        return null;
    }

    /**
     * Lists all named resources that are classes.
     * 
     * @param model
     *            A data model.
     * @return The named classes of the model.
     */
    public static List<Resource> listAllNamedClassess(OntModel model) {
        List<Resource> classes = new ArrayList<Resource>();
        for (ResIterator subjects = model.listSubjects(); subjects.hasNext();) {
            Resource resource = subjects.next();
            if (!resource.isURIResource()) {
                continue;
            } else if (!resource.canAs(OntClass.class) && !resource.hasProperty(RDFS.subClassOf)) {
                continue;
            }
            classes.add(resource);
        }
        return classes;
    }

    /**
     * List the individuals that are direct instances of a given class.
     * 
     * @param ontClass
     *            The searched-for class.
     * @param model
     *            The model to search within.
     * @return All individuals that are direct instances of the given class.
     */
    public static Set<Resource> listAllIndividuals(Resource ontClass, OntModel model) {
        Set<Resource> resources = new HashSet<Resource>();
        listDirectIndividuals(ontClass, model, resources);
        return resources;
    }

    public static void listDirectIndividuals(Resource aClass, OntModel model, Collection<Resource> container) {
        for (ExtendedIterator<Individual> individuals = model.listIndividuals(); individuals.hasNext();) {
            Individual resource = individuals.next();
            if (OWLUtility.isInstanceOf(aClass, resource, model, true)) {
                container.add(resource);
            }
        }
    }

    public static Resource getDirectClass(Resource individual, Model model) {
        NodeIterator types = model.listObjectsOfProperty(individual, RDF.type);
        // Thing has no superclass.
        Resource type = model.getResource(OWL.Thing.getURI());
        if (!types.hasNext()) {
            return type;
        }
        while (types.hasNext()) {
            Resource aType = types.next().asResource();
            if (OWLUtility.isSubClassOf(type, aType, model, false)) {
                type = aType;
            }
        }
        return type;
    }

    /**
     * Is the resource defined in the given ontology model.
     * 
     * @param resource
     *            The resource. A node or an individual.
     * @param model
     *            The model the resource is possibly defined in.
     * @return True only if the resource is defined in the ontology directly, that is, outside imports. For example, if it occurs only within a restriction without being defined, it is not defined in
     *         the ontology.
     */
    @SuppressWarnings("unchecked")
    public static boolean isDefinedIn(Resource resource, OntModel model) {
        StmtIterator statements = model.getBaseModel().listStatements(resource, null, (RDFNode) null);
        boolean isSubject = statements.hasNext();
        statements.close();
        if (!isSubject) {
            return false;
        }
        Resource activeOntology = getMainOntology(model);
        StmtIterator iterator = activeOntology.listProperties(OWL.imports);
        try {
            while (iterator.hasNext()) {
                Statement importStatement = iterator.next();
                Resource imported = importStatement.getObject().asResource();
                // Any import that also has the resource as a subject makes it not locally defined.
                Model importedModel = model.getImportedModel(imported.getURI());
                statements = importedModel.listStatements(resource, null, (RDFNode) null);
                try {
                    if (statements.hasNext()) {
                        // Defined in an import.
                        return false;
                    }
                } finally {
                    statements.close();
                }
            }
            return true;
        } finally {
            iterator.close();
        }
    }

    /**
     * List all properties defined in the OntModel or any of its imported models.
     * 
     * @param model
     *            The data model to search from. If a union one, the properties from its any submodels are included.
     * @return The set of used properties.
     */
    public static Set<OntProperty> getAllOntProperties(OntModel model) {
        Set<OntProperty> allProperties = new HashSet<OntProperty>();
        ExtendedIterator<OntProperty> propertyIterator = null;
        // Without a reasoner, properties are found by their declarations; with one, the inferred
        // listing is used.
        if (model.getReasoner() == null) {
            propertyIterator = model.listAllOntProperties();
        } else {
            propertyIterator = model.listOntProperties();
        }
        while (propertyIterator.hasNext()) {
            OntProperty property = propertyIterator.next();
            if (isIgnoredResource(property)) {
                continue;
            }
            allProperties.add(property);
        }
        return allProperties;
    }

    public static boolean isIgnoredResource(Resource next) {
        // Blank nodes are never ignored; the ontology URIs and the top and bottom properties are.
        if (next.isAnon()) {
            return false;
        } else if (OWL_URI.equals(next.getURI()) || RDFS.getURI().equals(next.getURI())) {
            return true;
        } else if (OWL2.topDataProperty.equals(next) || OWL2.topObjectProperty.equals(next) || OWL2.bottomDataProperty.equals(next)
                || OWL2.bottomObjectProperty.equals(next)) {
            return true;
        }
        String nameSpace = next.getNameSpace();
        return RDFS.getURI().equals(nameSpace) || RDF.getURI().equals(nameSpace);
    }

    /**
     * Test whether the resource is an OWL / RDF(S) builtin, and hence known to everyone.
     * 
     * @param node
     *            The resource to test.
     * @return Whether the node is a URI resource that belongs to an OWL, RDF, or RDFS namespace. Literals and blank nodes give false.
     */
    public static boolean isBuiltinResource(RDFNode node) {
        if (!node.isURIResource()) {
            // Literals and blank nodes are not builtins.
            return false;
        }
        String nameSpace = node.asResource().getNameSpace();
        if (RDF.getURI().equals(nameSpace) || RDFS.getURI().equals(nameSpace) || OWL.getURI().equals(nameSpace)) {
            return true;
        }
        return false;
    }

    /**
     * Is the resource an instance of the given ontclass?
     * 
     * @param ontClass
     *            The ontology class to test.
     * @param individual
     *            The resource.
     * @param model
     *            The model whose union model is searched, so that imported classes are included. If null, the model of the individual is used.
     * @param direct
     *            Whether only the asserted types of the individual are considered.
     * @return True if the resource is an instance of the ontology class, false otherwise.
     */
    public static boolean isInstanceOf(Resource ontClass, Resource individual, OwlModel model, boolean direct) {
        Model dataModel = null;
        if (model != null) {
            dataModel = model.getUnionModel();
        } else {
            dataModel = individual.getModel();
        }
        return isInstanceOf(ontClass, individual, dataModel, direct);
    }

    public static boolean isInstanceOf(Resource ontClass, Resource individual, Model model, boolean direct) {
        if (ontClass.canAs(UnionClass.class)) {
            UnionClass union = ontClass.as(UnionClass.class);
            ExtendedIterator<? extends OntClass> operands = union.listOperands();
            while (operands.hasNext()) {
                Resource operand = operands.next();
                if (isInstanceOf(operand, individual, model, direct)) {
                    return true;
                }
            }
            return false;
        } else if (ontClass.canAs(IntersectionClass.class)) {
            IntersectionClass intersection = ontClass.as(IntersectionClass.class);
            ExtendedIterator<? extends OntClass> operands = intersection.listOperands();
            while (operands.hasNext()) {
                Resource operand = operands.next();
                if (!isInstanceOf(operand, individual, model, direct)) {
                    return false;
                }
            }
            return true;
        } else {
            return isInstanceOf(Arrays.asList(ontClass), individual, model, direct);
        }
    }

    /**
     * Test whether an individual is an instance of any of the given classes.
     * 
     * @param ontClasses
     *            The classes whose instance the individual must be.
     * @param individual
     *            The individual to be categorised.
     * @param model
     *            The whole union model that includes all specifies, imports, etc. Elements should be added to the base model, but they may reside in the imports as well.
     * @param direct
     *            Whether only the asserted types of the individual are considered, or also their superclasses.
     * @return True if the individual is an individual of any of the classes in ontClasses, or one of their subclasses, if direct is false.
     */
    public static <R extends Resource> boolean isInstanceOf(List<R> ontClasses, Resource individual, Model model, boolean direct) {
        LinkedList<Resource> unprocessed = null;
        LinkedList<Resource> processed = null;
        // Predefined annotation properties count as instances of owl:AnnotationProperty without
        // any type statement; the binary search relies on the array being sorted by
        // RESOURCE_COMPARATOR in the static block.
        if (ontClasses.contains(OWL.AnnotationProperty) && Arrays.binarySearch(PREDEFINED_ANNOTATION_PROPERTIES, individual, RESOURCE_COMPARATOR) >= 0) {
            return true;
        }
        try {
            unprocessed = resourceListPool.reserve();
            processed = resourceListPool.reserve();
            Iterator<Resource> types = listPropertyValues(individual, RDF.type, model, false);
            // First pass checks every asserted type; only after all types are seen, and direct is
            // false, does the walk go up the superclass hierarchy.
            while (true) {
                if (!types.hasNext()) {
                    if (direct) {
                        return false;
                    }
                    // Walk the superclass hierarchy iteratively instead of recursively.
                    while (!unprocessed.isEmpty()) {
                        Resource next = unprocessed.removeLast();
                        Resource superClass = null;
                        for (Iterator<Resource> superClasses = listSuperClasses(next, model, false); superClasses.hasNext();) {
                            superClass = superClasses.next();
                            if (ontClasses.contains(superClass)) {
                                return true;
                            } else if (!processed.contains(superClass) && !unprocessed.contains(superClass)) {
                                unprocessed.addFirst(superClass);
                            }
                        }
                        // superClass stays null only when every superclass was filtered out by the
                        // iterator, so owl:Thing is added as the implicit parent.
                        if (superClass == null) {
                            // No usable superclasses; every class is still a subclass of Thing.
                            superClass = model.getResource(OWL_THING_URI);
                            if (ontClasses.contains(superClass)) {
                                return true;
                            } else if (!processed.contains(superClass) && !unprocessed.contains(superClass)) {
                                unprocessed.addFirst(superClass);
                            }
                        }
                        processed.add(next);
                    }
                    return false;
                }
                Resource next = types.next();
                if (ontClasses.contains(next)) {
                    return true;
                }
                unprocessed.add(next);
            }
        } finally {
            resourceListPool.release(unprocessed);
            resourceListPool.release(processed);
        }
    }

    public static class ObjectIterator implements Iterator<Resource> {
        private StmtIterator wrapped;
        private Resource next;
        private boolean named;

        public ObjectIterator(StmtIterator listStatements, boolean named) {
            this.wrapped = listStatements;
            this.named = named;
            findNext();
        }

        public boolean hasNext() {
            return next != null;
        }

        /**
         * Returns the element found ahead and then searches for the following one, so hasNext
         * stays accurate; remove acts on the statement read last, which may already be past the
         * returned element.
         */
        public Resource next() {
            try {
                if (next == null) {
                    throw new NoSuchElementException();
                }
                return next;
            } finally {
                findNext();
            }
        }

        private void findNext() {
            next = null;
            // Skips RDF and RDFS namespace objects, and anonymous objects when named is set; a
            // null next means the statements are exhausted.
            while ((next == null || RDFS.getURI().equals(next.getNameSpace()) || RDF.getURI().equals(next.getNameSpace())) && wrapped.hasNext()) {
                Statement statement = wrapped.next();
                RDFNode object = statement.getObject();
                if (named && object.isAnon()) {
                    continue;
                }
                next = object.asResource();
            }
        }

        public void remove() {
            wrapped.remove();
        }
    }

    /**
     * A statement boundary that stops at statements whose object is a URI resource.
     */
    public static class NamedNodeBoundary extends StatementBoundaryBase {
        public boolean stopAt(Statement s) {
            // Extraction stops at named objects, so only the blank-node subtree of the start
            // resource is taken.
            return s.getObject().isURIResource();
        }
    }

    /**
     * A simple comparator of resources, based on their URIs.
     */
    static class ResourceComparator<T extends Resource> implements Comparator<T> {
        @Override
        public int compare(T o1, T o2) {
            String uri1 = o1.getURI();
            String uri2 = o2.getURI();
            // Anonymous resources sort before named ones and compare equal to each other.
            if (uri1 == null) {
                if (uri2 == null) {
                    return 0;
                }
                return -1;
            }
            if (uri2 == null) {
                return 1;
            }
            return uri1.compareTo(uri2);
        }
    }

    /**
     * Converts a class expression into a resource.
     * 
     * @param expression
     *            The class expression to be created.
     * @param model
     *            The model.
     * @return The class expression as a resource.
     */
    public static Resource convertToOntClass(ClassExpression expression, OwlModel model) {
        ClassExpressionToResourceConverter converter = new ClassExpressionToResourceConverter();
        return converter.convert(expression, model);
    }

    public static OntClass createCardinalityQRestriction(String uri, OntProperty property, int cardinality, OntClass quantifierClass, CardinalityType type, OwlModel model) {
        OntClass resultClass = createCardinalityQRestriction(uri, property, cardinality, type, model);
        resultClass.addProperty(OWL2.onClass, quantifierClass);
        return resultClass;
    }

    public static OntClass createCardinalityQRestriction(String uri, OntProperty property, int cardinality, Resource dataRange, CardinalityType type, OwlModel model) {
        OntClass resultClass = createCardinalityQRestriction(uri, property, cardinality, type, model);
        resultClass.addProperty(OWL2.onDataRange, dataRange);
        return resultClass;
    }

    private static OntClass createCardinalityQRestriction(String uri, OntProperty property, int cardinality, CardinalityType type, OwlModel model) {
        OntModel activeModel = model.getActiveModel();
        OntClass resultClass = null;
        switch (type) {
            case EXACTLY:
                resultClass = activeModel.createCardinalityRestriction(uri, property, cardinality);
                // The plain cardinality triple made by Jena is replaced with the OWL 2 qualified
                // cardinality; the caller then adds onClass or onDataRange.
                resultClass.removeAll(OWL.cardinality);
                resultClass.addLiteral(OWL2.qualifiedCardinality, cardinality);
                break;
            case MIN:
                resultClass = activeModel.createMinCardinalityRestriction(uri, property, cardinality);
                resultClass.removeAll(OWL.minCardinality);
                resultClass.addLiteral(OWL2.minQualifiedCardinality, cardinality);
                break;
            case MAX:
                resultClass = activeModel.createMaxCardinalityRestriction(uri, property, cardinality);
                resultClass.removeAll(OWL.maxCardinality);
                resultClass.addLiteral(OWL2.maxQualifiedCardinality, cardinality);
                break;
            default:
                throw new IllegalArgumentException();
        }
        return resultClass;
    }

    /**
     * Copy an ontology into another one.
     * 
     * @param targetModel
     *            The target model, or destination.
     * @param sourceModel
     *            The source model.
     */
    public static void copyTo(OntModel targetModel, OntModel sourceModel) {
        targetModel.add(sourceModel.getBaseModel());
        targetModel.setNsPrefixes(sourceModel.getNsPrefixMap());
        targetModel.loadImports();
    }
}
