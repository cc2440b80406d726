package fi.dalviria.pe.fast.ws.soap;

import fi.dalviria.pe.socrades.dpws.wsdltest.ServiceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.BindingOperation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.OperationType;

import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/** Interface for SOAP message passing. Implementations should notify registered message listeners about new messages.
 *
 * @see #addMessageListener(MessageListener) */
public interface SOAPMessenger {
  /** Adds a message listener. */
  void addMessageListener(MessageListener listener);

  /** Removes a message listener. */
  void removeMessageListener(MessageListener listener);

  /** Returns whether the debug mode is active, in which the request and reply data is logged. */
  boolean isDebugMode();

  /** Sets whether the debug mode is active, in which the request and reply data is logged. */
  void setDebugMode(boolean debugMode);

  /** Calls an operation by using simple datatypes in the request/response.
   *
   * @param serviceAddress The URL address of the service.
   * @param bindingOperation The operation to be called.
   * @param parameters The list of simple parameter values in string format.
   * @return The created request as SOAP message Envelope. */
  SOAPEnvelope invokeOperation(String serviceAddress, BindingOperation bindingOperation, List<String> parameters)
          throws InvocationFault;

  /** Calls an operation by using complex content in the request/response.
   *
   * @param serviceAddress The URL address of the service.
   * @param bindingOperation The operation to be called.
   * @param parameters The list of complex content parameter values.
   * @return The created request as SOAP message Envelope. */
  SOAPEnvelope invokeWSDLOperation(String serviceAddress, BindingOperation bindingOperation,
                                   List<? extends Element> parameters) throws InvocationFault;

  /** Calls an operation by using complex content in the request/response.
   *
   * @param serviceAddress The URL address of the service.
   * @param bindingType The binding namespace URI.
   * @param actionPath The action path value.
   * @param operationType The operation message type.
   * @param parameters The list of complex content parameter values.
   * @return The created request as SOAP message Envelope. */
  SOAPEnvelope invokeWSDLOperation(String serviceAddress, String bindingType, String actionPath,
                                   OperationType operationType, List<Element> parameters) throws InvocationFault;

  /** Calls an asynchronous operation by using complex content in the request/response.
   *
   * @param serviceAddress The URL address of the service.
   * @param bindingOperation The operation to be called.
   * @param parameters The list of complex content parameter values.
   * @param callback The asynchronous operation call-back object. */
  void invokeWSDLOperationAsynchronously(String serviceAddress, BindingOperation bindingOperation,
                                         List<Element> parameters, InvocationCallback callback) throws InvocationFault;

  /** Calls an asynchronous operation by using complex content in the request/response.
   *
   * @param serviceAddress The URL address of the service.
   * @param bindingType The binding namespace URI.
   * @param actionPath The action path value.
   * @param operationType The operation message type.
   * @param parameters The list of complex content parameter values.
   * @param callback The asynchronous operation call-back object. */
  void invokeWSDLOperationAsynchronously(String serviceAddress, String bindingType, String actionPath,
                                         OperationType operationType,
                                         List<Element> parameters, InvocationCallback callback) throws InvocationFault;

  /** Sends an existing well-formed message to a service and returns the received response.
   *
   * @param serviceAddress The URL address of the web service.
   * @param actionPath The action path, or null.
   * @param envelope The created SOAP message envelope document.
   * @return The parsed contents of the received message, or null. */
  SOAPEnvelope sendAndReceiveMessage(String serviceAddress, String actionPath, SOAPEnvelope envelope)
          throws InvocationFault;

  /** Sends an existing well-formed message to a service and handles the reply with a call-back object.
   *
   * @param serviceAddress The URL address of the web service.
   * @param actionPath The action path, or null.
   * @param envelope The created SOAP message envelope.
   * @return The parsed contents of the received message, or null. */
  SOAPEnvelope sendAndReceiveMessage(String serviceAddress, String actionPath, SOAPEnvelope envelope,
                                     InvocationCallback callback) throws InvocationFault;

  /** Sends a message to a service and handles the reply with a call-back object. */
  SOAPEnvelope sendAndReceiveMessage(String serviceAddress, String actionPath, SOAPMessage message,
                                     InvocationCallback callback) throws InvocationFault;

  /** Sets the message invocation time-out. */
  void setInvocationTimeOut(long timeOut);

  /** Returns the message invocation time-out. */
  long getInvocationTimeOut();

  /** Requests the service metadata from the given service port. The metadata response is passed to the callback
   * object. */
  SOAPEnvelope requestMetadata(String serviceAddress, InvocationCallback callback);

  /** Returns the current WS addressing version used for the messages. */
  WSAddressingVersion getAddressingVersion();

  /** Sets the WS addressing version to be used for the messages. */
  void setAddressingVersion(WSAddressingVersion version);

  /** Creates a new service data object from a service address port. The service data contains the WSDL only if the
   * service metadata is updated.
   *
   * @param address The service address.
   * @param includeMetadata Whether metadata should be downloaded.
   * @return A new service data object, or null. */
  ServiceData createServiceData(String address, boolean includeMetadata);

  /** Creates a new service data object from a service address port and specific operations. The service data contains
   * the WSDL only if the service metadata is updated.
   *
   * @param address The service address.
   * @param operations The list of operation names, or null for all service operations.
   * @param includeMetadata Whether metadata should be downloaded.
   * @return A new service data object, or null. */
  ServiceData createServiceData(String address, List<QName> operations, boolean includeMetadata);

  /** Creates a new default service data object from service address. The service data contains the WSDL only if the
   * service metadata is updated.
   *
   * @param address The service address.
   * @return A new service data object. */
  ServiceData createServiceData(String address);
}
