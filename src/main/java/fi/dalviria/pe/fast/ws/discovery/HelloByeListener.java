/*
 * Callback pair that receives the target service of a discovery Hello or Bye message.
 */
package fi.dalviria.pe.fast.ws.discovery;

import fi.dalviria.pe.socrades.dpws.wsdltest.TargetService;

public interface HelloByeListener
{
	public void onHelloFrom(TargetService service);
	public void onByeFrom(TargetService service);


}
