/*
 * Running form of a process construct; ExecutionContext creates one per context, runs it through
 * execute, and controls it through stop, halt and resume.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.ContextConstruct;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Fault;

public interface ConstructInstance {
	public ContextConstruct getContextConstruct();
	
	public void execute(Context context) throws Fault;
	
	public void stop(boolean terminationHandling);
	
	public void halt();
	
	public void resume();
}
