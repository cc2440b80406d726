package fi.dalviria.pe.fast.owls.util;

import java.util.Map;

/**
 * An interface for designing classes that perform the actual validation of
 * pre- and postconditions.
 */
public interface ExecutionValidator<P, O> {

   /**
    * Validates that the variable values are consistent with the process
    * preconditions.
    * 
    * @param process
    * @param values
    * @throws ExecutionException 
    */
	public abstract void validatePreconditions(P process, Map<String, O> values)
			throws ExecutionException;

	/**
    * Validates that the variable values are consistent with the process results.
    * 
    * @param process
    * @param values
    * @throws ExecutionException 
    */
	public abstract void validateResult(P process, Map<String, O> values)
			throws ExecutionException;

   /**
    * Signals if the result conditions are expected to be checked.
    * 
    * @return false if the result condition don't need to be checked.
    */
	public abstract boolean isCheckResultConditions();

   /**
    * Call with false to signal the instance that result conditions don't need to be checked.
    */
	public abstract void setCheckResultConditions(boolean checkResultConditions);

   /**
    * Signals that the validator needs to be reset before further use.
    */
	public abstract void reset();

   /**
    * Signals that the validator will no longer be used. No further calls will follow.
    */
	public abstract void stop();

   /**
    * Triggers a domain information query.
    */
	public abstract void triggerDomainDataQuery();

}
