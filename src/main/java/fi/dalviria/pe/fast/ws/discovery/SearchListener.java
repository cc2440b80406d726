/*
 * Callbacks that report each device or service as a discovery search finds it.
 */
package fi.dalviria.pe.fast.ws.discovery;

import fi.dalviria.pe.socrades.dpws.wsdltest.DeviceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.ServiceData;

public interface SearchListener
{

	public void onDeviceFound(DeviceData device);
	public void onServiceFound(ServiceData service);

}
