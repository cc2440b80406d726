/*
 * Hands out execution validators with reserve and takes them back with release.
 */
package fi.dalviria.pe.fast.owls.util;

public interface ExecutionValidatorProvider<P, O> {
   
   public ExecutionValidator<P, O> reserve();
   
   public void release(ExecutionValidator<P, O> executionContext);
   
}
