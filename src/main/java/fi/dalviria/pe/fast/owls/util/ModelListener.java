package fi.dalviria.pe.fast.owls.util;

import com.hp.hpl.jena.rdf.model.Model;

/**
 * A listener for new model data.
 */
public interface ModelListener {

   /**
    * Called when the model is updated with sense information.
    * 
    * @param model - The OWL ontology model carrying the sense data; not thread safe!
    * @param executionId - an id allocated to the execution that informs about the origins of this ontology. 
    */
   public void modelUpdated(Model model, long executionId);
   
}
