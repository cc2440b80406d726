/*
 * Builds anonymous OWL class resources in the model's active OntModel from a parsed
 * class-expression tree by walking the tree as a visitor. convert stores the model and dispatches
 * the root expression. Each visit method writes what it built into the shared resultClass field.
 * Composite visits first make their children accept the visitor, then read resultClass to build
 * their own restriction or class. Data range nodes write dataRange instead, and the qualified
 * cardinality visit reads it when its qualifier leaves resultClass null.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util;

import com.hp.hpl.jena.ontology.AllValuesFromRestriction;
import com.hp.hpl.jena.ontology.ComplementClass;
import com.hp.hpl.jena.ontology.EnumeratedClass;
import com.hp.hpl.jena.ontology.IntersectionClass;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.SomeValuesFromRestriction;
import com.hp.hpl.jena.ontology.UnionClass;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.CardinalityRestrictionExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.ClassExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.ClassExpressionVisitor;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.ComplementExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.DataRangeExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.EnumerationExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.HasValueRestriction;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.IntersectionExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.NamedClassExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.QuantifiedCardinalityRestriction;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.QuantifierExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.UnionExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.classexpression.parser.ExpressionParser;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;

/**
 * A utility for converting class expressions to actual ontological resources.
 */
public class ClassExpressionToResourceConverter implements ClassExpressionVisitor {

    /**
     * Product of the most recent visit. Each visit overwrites it, so a parent must read it right
     * after a child's accept returns and before the next child runs.
     */
    private OntClass resultClass;

    /**
     * Holds a value only while convert runs. Every visit resolves names and creates resources
     * through it, so calling a visit method directly, outside convert, finds it null.
     */
    private OwlModel model;

    /**
     * Written only by the data range visit, and read only by the qualified cardinality visit when
     * its qualifier produced no class.
     */
    private Resource dataRange;

    /**
     * Converts a class expression to an ontological class.
     * 
     * @param expression
     *        the expression to convert.
     * @param model
     *        the OwlModel.
     * @return the resulting class.
     */
    public synchronized Resource convert(ClassExpression expression, OwlModel model) {
        try {
            // Must be set before accept, because every visit method reads it.
            this.model = model;
            expression.accept(this);
            return this.resultClass;
        } finally {
            // The finally clears the fields even when a visit throws a wrapped ParseException. The
            // return value was already taken on the line above, so clearing it here does not
            // affect what the caller gets.
            this.resultClass = null;
            this.model = null;
        }
    }

    /**
     * Builds an anonymous some-values-from or all-values-from restriction on the resolved
     * property, with the converted inner expression as its filler.
     */
    @Override
    public void visit(QuantifierExpression quantifierExpression) {

        OntModel activeModel = model.getActiveModel();

        OntProperty property;
        try {
            property = ExpressionParser.resolveOntProperty(quantifierExpression.getPropertyString(), this.model);
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }

        // The restriction is created after this recursion because only then does resultClass hold
        // the filler.
        quantifierExpression.getExpression().accept(this);

        switch (quantifierExpression.getType()) {

            case SOME: {

                SomeValuesFromRestriction someRestriction = activeModel.createSomeValuesFromRestriction(null, property,
                        this.resultClass);
                this.resultClass = someRestriction;
                break;
            }

            case ALL: {

                AllValuesFromRestriction allRestriction = activeModel.createAllValuesFromRestriction(null, property,
                        this.resultClass);
                this.resultClass = allRestriction;
                break;
            }

            default:
                // Reached for any quantifier type other than SOME and ALL.
                throw new IllegalStateException();
        }
    }

    /**
     * Needs no recursion, so it replaces resultClass outright. For example, MIN with cardinality 2
     * gives a minCardinality 2 restriction on the property.
     */
    @Override
    public void visit(CardinalityRestrictionExpression expression) {

        OntProperty property = null;
        try {
            property = ExpressionParser.resolveOntProperty(expression.getPropertyString(), this.model);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }

        OntModel activeModel = this.model.getActiveModel();

        int cardinality = expression.getCardinality();
        switch (expression.getType()) {

            case MIN: {

                this.resultClass = activeModel.createMinCardinalityRestriction(null, property, cardinality);
                break;
            }

            case EXACTLY: {

                this.resultClass = activeModel.createCardinalityRestriction(null, property, cardinality);
                break;
            }

            case MAX: {

                this.resultClass = activeModel.createMaxCardinalityRestriction(null, property, cardinality);
                break;
            }

            default:
                throw new IllegalStateException("Unrecognized cardinality type:" + expression.getType());
        }
    }

    @Override
    public void visit(QuantifiedCardinalityRestriction expression) {

        // Recurse: a class qualifier sets resultClass, a data range qualifier leaves it null and sets dataRange instead
        this.resultClass = null;
        expression.getQualifier().accept(this);

        int cardinality = expression.getCardinality();
        OntProperty property = null;
        try {
            property = ExpressionParser.resolveOntProperty(expression.getPropertyString(), this.model);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }

        // Picks the class filler when the qualifier set one, otherwise the data range. Without the
        // reset above, a class left by an earlier sibling in a union or intersection would be
        // taken as the filler of a data-range qualifier.
        if (this.resultClass != null) {
            this.resultClass = OWLUtility.createCardinalityQRestriction(null, property, cardinality, this.resultClass, expression.getType(), this.model);
        } else {
            this.resultClass = OWLUtility.createCardinalityQRestriction(null, property, cardinality, this.dataRange, expression.getType(), this.model);
        }
    }

    /**
     * Builds a has-value restriction whose value depends on the property's kind.
     */
    @Override
    public void visit(HasValueRestriction hasValueRestriction) {

        OntModel activeModel = this.model.getActiveModel();

        OntProperty property;
        try {
            property = ExpressionParser.resolveOntProperty(hasValueRestriction.getPropertyString(), this.model);
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }

        RDFNode object = null;
        String valueExpression = hasValueRestriction.getValueExpression();
        // For an object property the string names an individual. For any other property it becomes
        // a plain Jena literal with the raw string and no datatype.
        if (property.isObjectProperty()) {
            try {
                object = ExpressionParser.resolveIndividual(valueExpression, this.model);
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        } else {
            object = activeModel.createLiteral(valueExpression);
        }

        this.resultClass = activeModel.createHasValueRestriction(null, property, object);
    }

    /**
     * The anonymous union is created before its members, and each converted member is added in
     * list order.
     */
    @Override
    public void visit(UnionExpression unionExpression) {

        OntModel ontModel = this.model.getActiveModel();
        UnionClass union = ontModel.createUnionClass(null, null);
        for (ClassExpression memberExpression : unionExpression.getComponentExpressions()) {
            memberExpression.accept(this);
            // Read at once, because the next member's accept overwrites resultClass.
            union.addOperand(this.resultClass);
        }
        this.resultClass = union;
    }

    @Override
    public void visit(IntersectionExpression intersectionExpression) {

        OntModel ontModel = this.model.getActiveModel();
        IntersectionClass intersection = ontModel.createIntersectionClass(null, null);
        for (ClassExpression memberExpression : intersectionExpression.getComponentExpressions()) {
            memberExpression.accept(this);
            intersection.addOperand(this.resultClass);
        }

        this.resultClass = intersection;
    }

    @Override
    public void visit(ComplementExpression complementExpression) {

        OntModel activeModel = this.model.getActiveModel();
        // The operand must be converted first, because createComplementClass needs it as an
        // argument.
        complementExpression.getComplementOf().accept(this);
        ComplementClass complement = activeModel.createComplementClass(null, this.resultClass);
        this.resultClass = complement;
    }

    /**
     * Each individual string is resolved and added to an anonymous one-of class. The first one
     * that fails to resolve aborts the whole conversion with an IllegalArgumentException.
     */
    @Override
    public void visit(EnumerationExpression enumerationExpression) {

        OntModel model = this.model.getActiveModel();
        EnumeratedClass enumeration = model.createEnumeratedClass(null, null);
        for (String individualExpression : enumerationExpression.getIndividualExpressions()) {
            try {
                Resource individual = ExpressionParser.resolveIndividual(individualExpression, this.model);
                enumeration.addOneOf(individual);
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }

        this.resultClass = enumeration;
    }

    /**
     * Looks up an existing named class rather than creating a new resource.
     */
    @Override
    public void visit(NamedClassExpression namedClassExpression) {
        try {
            this.resultClass = ExpressionParser.resolveNamedClass(namedClassExpression.getClassExpression(), this.model);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Sets only dataRange and leaves resultClass as it was.
     */
    @Override
    public void visit(DataRangeExpression expression) {

        try {
            this.dataRange = ExpressionParser.resolveDataRange(expression.getDataExpression(), this.model);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
