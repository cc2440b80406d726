package fi.dalviria.pe.fast.owls.util;

import java.net.URI;
import java.util.Collection;
import java.util.List;

/**
 * Models a user interface for the OWLSUtility.
 */
public interface OWLSUtilityUser {

   /**
    * Selects the process to be executed.
    */
   public URI selectProcess(Collection<URI> processUris);
   
   /**
    * Allows the user to select the value for an individual.
    */
   public String selectInputValue(String inputName, List<URI> valueUris);

   /**
    * Called if execution of the process fails; exception is provided, if available.
    */
   public void executionFailed(Exception exception);
   
}
