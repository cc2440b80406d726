/*
 * Declares a runtime frame in a tree of frames: each has an outer frame and enclosed frames,
 * resolves variables and partner links, holds fault, compensation and termination handlers, and
 * runs one construct through start. Frames flagged as scopes are the units that handle faults and
 * compensate, and getOuterScope and getEnclosedScopes skip over frames that are not scopes.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.PartnerLink;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.VariableResolver;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.CompensationHandler;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Fault;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.FaultHandler;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.TerminationHandler;

import java.util.List;

public interface Context extends VariableResolver {

	public PartnerLink getPartnerLink(String name);

	public Context getOuterContext();

	public List<Context> getEnclosedContexts();

	public void addEnclosedContext(Context context);

	public ExecutionEngine getExecutionEngine();

	public void terminate(boolean terminationHandling);

	public void compensate() throws Fault;

	public void setFaultHandlers(List<FaultHandler> fhs);

	public void setCompensationHandler(CompensationHandler ch);

	public void setTerminationHandler(TerminationHandler terminationHandler);

	public void start() throws Fault;

	public void finish();

	public ConstructInstance getConstruct();

	public boolean isScope();

	public void setScope(boolean scope);

	public List<Context> getEnclosedScopes();

	public Context getOuterScope();

	public Fault getFault();
	
	public void halt();
	
	public void resume();
}
