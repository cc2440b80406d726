package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl;

import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.SWRLRule;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.SWRLRuleParser;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTStart;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ParseException;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.Swrl;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.TokenMgrError;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.logging.Logger;

/**
 * A generous parser for SWRL rule expressions. Instances of this class are reusable, so only one parsing thread is
 * allowed at a time.
 * 
 */
public class SWRLRuleParserImpl implements SWRLRuleParser<OntResource> {

	
	private static final Logger LOGGER = Logger.getLogger(SWRLRuleParserImpl.class.getPackage().getName());

	/**
	 * Set by the visitor when it reaches the consequents; reset to false after every parse.
	 */
	private boolean antecedentsParsed;
	private SwrlVisitorImpl visitor;
	private Swrl generatedParser;

	public SWRLRuleParserImpl() {
		super();
		// Built once on an empty stream; each parse re-inits it with a new reader, which is why
		// calls must not overlap.
		generatedParser = new Swrl(new ByteArrayInputStream(new byte[0]));
		// The visitor keeps state between callbacks and is cleared by reset after every parse.
		visitor = new SwrlVisitorImpl(this);

	}

	@Override
	public synchronized SWRLRule<OntResource> parseRule(String ruleExpression, OwlModel model) {
		// Passing null asks for a new rule resource in the active model.
		OntResource ruleResource = parseRule(ruleExpression, null, model);
		if (ruleResource == null) {
			return null;
		}
		return new SWRLRuleImpl(ruleResource);
	}

	@Override
	public synchronized OntResource parseRule(String ruleExpression, OntResource ruleResource, OwlModel model) {
		OntResource createdRuleResource = null;
		boolean success = false;
		try {
			// A null expression returns before any parsing; the finally block still runs the
			// cleanup and reset.
			if (ruleExpression == null) {
				return null;
			}

			OwlModel workingModel = model;

			StringReader reader = new StringReader(ruleExpression);
			ASTStart node = null;

			generatedParser.ReInit(reader);

			try {
				node = generatedParser.Start();
			} catch (ParseException | TokenMgrError e) {
				LOGGER.severe(new StringBuilder().append("The SWRL rule expression cannot be parsed:\n").append(e.toString()).toString());
				e.printStackTrace();
				return null;
			}

			try {
				// The visitor builds the atom lists in the model while it walks, so a failure here
				// can leave partial lists behind.
				node.jjtAccept(visitor, workingModel);
			} catch (RuntimeException e) {
				// The stack trace must be printed in order to make the exception visible to the developer
				e.printStackTrace();
				LOGGER.severe(new StringBuilder().append("Caught ").append(e.toString()).append(" when visiting the parse tree.").toString());
				return null;
			}

			RDFList antecedents = visitor.getAntecedents();
			RDFList consequents = visitor.getConsequents();
			// Either list missing means no rule is made; the finally block removes what the
			// visitor did build.
			if (antecedents == null || consequents == null) {
				return null;
			} 
				// From here on success is true, so the finally block will not undo anything, even
				// if the steps below throw.
				success = true;
				

				if (ruleResource == null) {
					ruleResource = OWLUtility.createSWRLRule(workingModel.getActiveModel());
					createdRuleResource = ruleResource;
				} else {
					// Remove the existing antecedents and consequents
					Resource oldBody = ruleResource.getPropertyResourceValue(fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary.Swrl.BODY_PROPERTY);
					Resource oldHead = ruleResource.getPropertyResourceValue(fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary.Swrl.HEAD_PROPERTY);

					// The old trees and their links are removed before the new lists are linked,
					// so the rule never has two bodies or heads.
					if (oldBody != null) {
						OWLUtility.removeResourceTree(oldBody, model.getActiveModel());
						model.getActiveModel().remove(ruleResource, fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary.Swrl.BODY_PROPERTY, oldBody);
					}
					if (oldHead != null) {
						OWLUtility.removeResourceTree(oldHead, model.getActiveModel());
						model.getActiveModel().remove(ruleResource, fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary.Swrl.HEAD_PROPERTY, oldHead);
					}
				}

				// New statements always go to the active model, even if the rule came from another
				// model.
				model.getActiveModel().add(ruleResource, fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary.Swrl.BODY_PROPERTY, antecedents);
				model.getActiveModel().add(ruleResource, fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary.Swrl.HEAD_PROPERTY, consequents);
				return ruleResource;
			
		} finally {
			// Cleanup runs only when no rule was linked.
			if (!success) {
				// createdRuleResource is set only after success is true, so this branch is reached
				// only if success were cleared again.
				if (createdRuleResource != null) {
					// The statements of the temporary resource were failed to be added to the base model
					createdRuleResource.remove();
				} else {
					// Delete all resources that may have been created in the process
					// WARNING: we may have deleted nodes that were already present in the model if the resource was
					// specified!!
					RDFList antecedents = visitor.getAntecedents();
					// The list still being built when the walk stopped is removed too, as it is
					// not yet under the antecedents.
					RDFList currentRdfList = visitor.getCurrentRdfList();
					if (antecedents != null) {
						OWLUtility.removeResourceTree(antecedents, model.getActiveModel());
					}
					if (currentRdfList != null) {
						OWLUtility.removeResourceTree(currentRdfList, model.getActiveModel());
					}
				}

			}

			// Reset runs on every path, so the next call starts with an empty visitor even after
			// an error.
			reset();
		}

	}

	



	/**
	 * Clears all intermediate results. Every call to <code>parseRule</code> will cause a reset.
	 */
	private void reset() {
		setAntecedentsParsed(false);
		visitor.reset();
	}


	public boolean isAntecedentsParsed() {
		return antecedentsParsed;
	}

	void setAntecedentsParsed(boolean antecedentsParsed) {
		this.antecedentsParsed = antecedentsParsed;
	}

}
