package fi.dalviria.pe.fast.ws.discovery;

import fi.dalviria.pe.fast.ws.soap.SOAPMessengerFactory;
import fi.dalviria.pe.socrades.dpws.wsdltest.DeviceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.ServiceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.TargetService;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.DpwsVersion;

import java.util.Collection;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * The interface defining the methods that the WS-Discovery
 * implementations must implement.
 *
 */
public interface ServiceDiscoverer
{
	/**
	 * Checks whether the library implementing this interface will support Hello/Bye
	 * WS-Discovery messages.
	 * @return true if Hello/Bye messages are supported.
	 */
	public boolean canProcessHelloBye();

	/**
	 * Sets whether the implementation will process Hello/Bye messages or not.
	 *
	 * If the implementation supports Hello/Bye, the implementation will
	 * still have to support enabling and disabling these message types.
	 *
	 * @param enabled will set the implementation to process Hello/Bye messages. If
	 * this value is set to true while the implementation does not support Hello/Bye,
	 * the value will be ignored. If false is passed, Hello/Bye messages will not be processed.
	 */
	public void setProcessHelloBye(boolean enabled);
	/**
	 * Reports whether Hello/Bye messages are currently being processed, as set by
	 * setProcessHelloBye.
	 */
	public boolean isProcessHelloBye();

	/**
	 * Determines whether the implementation will skip empty devices from the
	 * discovery process. Empty device refers to devices, which have WS-types not having
	 * any SOAP operations.
	 * @return true if the implementation will skip devices that do not contain operations.
	 */
	public boolean isSkipEmptyDevices();
	/**
	 * Sets whether the implementation will skip empty devices from the
	 * discovery process. Empty device refers to devices, which have WS-types not having
	 * any SOAP operations.
	 * @param skip should be set true if you wish to ignore devices that do not contain WS-Operations.
	 */
	public void setSkipEmptyDevices(boolean skip);

	/**
	 * Adds the passed listener to be invoked when Hello/Bye messages arrive.
	 * @param listener the listener to be invoked when Hello/Bye messages are handled.
	 */
	void addHelloByeListener(HelloByeListener listener);
	/**
	 * Removes the passed listener from the Hello/Bye notifications.
	 * @param listener the listener to remove from the callbacks
	 */
	void removeHelloByeListener(HelloByeListener listener);

	void addSearchListener(SearchListener sl);
	void removeSearchListener(SearchListener sl);

	void emptyCache();
	/**
	 * With no arguments the socket discoverer also turns on skipping of empty devices before
	 * probing for every type and scope.
	 */
	List<DeviceData> discover();
	List<DeviceData> discover (List<QName> types, List<String> scopes);
	/**
	 * When waitTillComplete is false the socket discoverer returns null and results arrive only
	 * through listeners.
	 */
	List<DeviceData> discover (List<QName> types, List<String> scopes, boolean waitTillComplete);

	/**
	 * Takes collections rather than lists, so callers may pass sets of types and scopes.
	 */
	List<ServiceData> discoverServices(Collection<QName> types, Collection<String> scopes, boolean waitTillComplete);
	Collection<TargetService> discoverAll(List<QName> types, List<String> scopes, boolean waitTillComplete);

	public DeviceData getFoundDevice(String endpoint);
	public DeviceData getFoundDeviceByUuid(String uuid);
	public DeviceData createDeviceData(String uuid, String soapEndpoint, List<QName> types, List<String> scopes);

	public List<DeviceData> getFoundDevices();


	// DPWS Version handling methods.
	/**
	 * Enables support for given DPWS version.
	 * @param version make sure that given version is supported before enabling it.
	 * @return true if the version was indeed enabled, i.e. it was supported and disabled.
	 */
	public boolean enableDpwsVersionSupport(DpwsVersion version);
	/**
	 * Disable support for given DPWS version.
	 * @param version make sure that version is supported before disabling it. Disabling version that
	 * is not supported, may result in unknown outcome.
	 * @return true if verion was disabled
	 */
	public boolean disableDpwsVersionSupport(DpwsVersion version);

	public Collection<DpwsVersion> getSupportedDpwsVersions();
	public Collection<ScanMode> getSupportedScanModes();
	public boolean isSupportsAsynchronousScan();

	public boolean isDpwsVersionSupported(DpwsVersion version);
	public boolean isAbleToSupport(DpwsVersion version);


	/**
	 * The socket discoverer implements this as stop().
	 */
	public void cleanUp();
	public boolean start();
	public void stop();
	public boolean containsDeviceType(List<QName> types);

	public void setMessengerFactory(SOAPMessengerFactory factory);
}
