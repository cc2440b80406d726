/*
 * Callbacks the engine sends to registered listeners: at process start and finish with whether the
 * run faulted, when a partner link needs new service data, and after an operation is invoked, with
 * the reply body or null.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine;

import fi.dalviria.pe.socrades.dpws.wsdltest.ServiceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.PartnerLink;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.BPEL;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public interface ExecutionListener {

	public void processStarted(BPEL template);

	public void processFinished(BPEL template, boolean faulted);

	public void processModificationRequired(BPEL template, PartnerLink pLink, ServiceData newService);

	public void operationInvoked(String service, QName portType, String operation, Element response);

}
