/*
 * Runs one process at a time: executeProcess matches the request's action to an operation in the
 * template's port types, builds a root context and starts it, then resets per-run state and
 * returns the response or throws the fault left by setResponse or setFault. Constructs create
 * nested contexts through executeConstruct, which also records the latest context used by halt,
 * resume, stop and notification delivery. The engine also owns event subscriptions whose
 * notifications are copied into process variables, a cache of service data, listener callbacks and
 * a pool of XPath objects.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectPool;
import fi.dalviria.pe.fast.orchestrationtools.utilities.xpath.XPathPool;
import fi.dalviria.pe.fast.ws.eventing.AbstractSubscriber;
import fi.dalviria.pe.fast.ws.eventing.EventingClient;
import fi.dalviria.pe.fast.ws.eventing.EventingClientFactory;
import fi.dalviria.pe.fast.ws.eventing.Subscriber;
import fi.dalviria.pe.fast.ws.eventing.Subscription;
import fi.dalviria.pe.fast.ws.soap.AbstractSOAPMessenger;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilder;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilderDOMFactory;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilderFactory;
import fi.dalviria.pe.fast.ws.soap.SOAPMessenger;
import fi.dalviria.pe.socrades.dpws.wsdltest.ServiceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.PartnerLink;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.XPathVariableResolverImpl;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.function.ExtensionFunctionResolver;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser.BPELConstants;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.BPEL;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.ContextConstruct;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Fault;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.PortType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFunctionResolver;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ExecutionEngine {

	private static final Logger logger = Logger.getLogger(ExecutionEngine.class.getPackage().getName());
	
	private EventingClient eventingClient;
	private SOAPMessenger messagingUtility;
	private List<Subscription> subscriptions;
	/**
	 * Maps each active subscription to the name of the variable its notifications fill; cleared
	 * together with subscriptions.
	 */
	private Map<Subscription, String> subscriptionVariables;
	/**
	 * response and fault exclude each other: setResponse clears the fault and setFault clears the
	 * response, and executeProcess returns one or throws the other.
	 */
	private SOAPMessage response;
	private Fault fault;
	private boolean faulted;
	/**
	 * The most recently created context, which need not be the innermost one still running, since
	 * finishing a context does not move it back to the parent.
	 */
	private Context currentContext;
	private Operation operation;
	private SOAPMessage requestEnvelope;
	/**
	 * running blocks a second concurrent run; stopping keeps stop from re-entering itself while it
	 * terminates the tree.
	 */
	private boolean running;
	private boolean stopping;
	private BPEL currentProcessTemplate;
	private Map<String, ServiceData> services = new HashMap<String, ServiceData>();
	private List<ExecutionListener> executionListeners = new ArrayList<ExecutionListener>();
	/**
	 * Set by halt, cleared by resume, stop() and each new run.
	 */
	private boolean halted;
	private EventingClientFactory eventingClientFactory;
	private ObjectPool<XPath> xpathPool = new XPathPool();
	
	public ExecutionEngine(SOAPMessenger messagingUtility, EventingClientFactory eventingClientFactory) {
		this.eventingClientFactory = eventingClientFactory;
		subscriptions = new ArrayList<Subscription>();
		subscriptionVariables = new HashMap<Subscription, String>();
		this.messagingUtility = messagingUtility;
		this.eventingClient = eventingClientFactory.createEventingClient(messagingUtility);
	}
	
	/**
	 * A new engine sharing the parent's messenger and eventing factory, with its own eventing
	 * client, subscriptions, services and listeners.
	 */
	public ExecutionEngine(ExecutionEngine parent) {
		this(parent.getMessenger(), parent.getEventingClientFactory());
	}
	
	public SOAPMessenger getMessenger() {
		return messagingUtility;
	}
	
	public EventingClientFactory getEventingClientFactory() {
		return eventingClientFactory;
	}
	
	public SOAPMessage getRequest() {
		return requestEnvelope;
	}
	
	public ContextConstruct getCurrentActivity() {
		ContextConstruct currentActivity = null;
		// Null when no context exists, for example before a run or after one has ended.
		if (currentContext != null)
			currentActivity = currentContext.getConstruct().getContextConstruct();
		
		return currentActivity;
	}
	
	public Context getCurrentContext() {
		return currentContext;
	}
	
	public Context getRootContext() {
		Context context = getCurrentContext();
		// Climbs outer links from the current context; null when there is no current context.
		while (context != null && context.getOuterContext() != null)
			context = context.getOuterContext();
		
		return context;
	}
	
	public void setResponse(SOAPMessage response) {
		this.response = response;
		this.fault = null;
		this.faulted = false;
	}
	
	public void setFault(Fault fault) {
		this.fault = fault;
		this.faulted = true;
		this.response = null;
	}
	
	public Operation getOperation() {
		return operation;
	}
	
	public Context createContextFor(ContextConstruct construct, Context outerContext) {
		Context newContext = new ExecutionContext(construct, outerContext, this);
		currentContext = newContext;
		return newContext;
	}
	
	public SOAPMessage executeProcess(BPEL template, SOAPMessage requestEnvelope, Map<String, ServiceData> services) throws Fault {
		// Only the check-and-set of running is synchronized; a second call while a run is active
		// throws, and the rest of the run proceeds without the lock.
		synchronized (this) {
			if (running)
				throw new IllegalStateException("There is already a process running.");
			running = true;
		}
		
		// The caller's map replaces the cached services rather than being merged into them.
		this.services.clear();
		this.services.putAll(services);
		
		notifyProcessStarted(template);
		
		faulted = false;
		fault = null;
		response = null;
		halted = false;
		
		currentProcessTemplate = template;
		this.requestEnvelope = requestEnvelope;
		// A request without an action ends the run through stop(false) and returns null without
		// throwing.
		String action = AbstractSOAPMessenger.getActionPath(requestEnvelope);
		if (action == null) {
			stop(false);
			return null;
		}
		
		// Every operation of every port type is checked, so if several share the action path the
		// last one scanned is kept.
		for (PortType portType : template.getPortTypes()) {
			for (Operation operation : portType.getOperations().values()) {
				if (operation.getActionPath().equals(action))
					this.operation = operation;
			}
		}
		
		// No match stops the run and throws at once, carrying a SOAP sender fault message built
		// against the request.
		if (operation == null) {
			stop(false);
			SOAPMessage fault = getSOAPMessageBuilder().createFaultMessage(getRequest(), SOAPConstants.SOAP_SENDER_FAULT, "Action '"+action+"' not supported!");
			throw new Fault(SOAPConstants.SOAP_SENDER_FAULT, fault);
		}
		
		Context context = createContextFor(template, null);
		
		// A fault escaping the root context, or any other throwable, marks the run faulted and
		// stops it without termination handling; the caught exception is not rethrown, and only
		// the engine's fault field decides the outcome, so with no earlier setFault the method
		// returns whatever response holds.
		try {
			context.start();
			notifyProcessFinished(template);
			currentProcessTemplate = null;
		} catch (Fault f) {
			logger.info("Uncaught fault: "+f+". Terminating process.");
			faulted = true;
			stop(false);
		} catch (Throwable t) {
			t.printStackTrace();
			faulted = true;
			stop(false);
		}
		// Reached after success and failure alike: subscriptions are cancelled, the eventing
		// client stopped, and per-run fields reset.
		cancelSubscriptions();
		running = false;
		this.requestEnvelope = null;
		operation = null;
		currentContext = null;
		
		if (fault != null)
			throw fault;
		else
			return response;
	}
	
	private void notifyProcessFinished(BPEL template) {
		for (ExecutionListener listener : executionListeners) {
			listener.processFinished(template, faulted);
		}
	}

	private void notifyProcessStarted(BPEL template) {
		for (ExecutionListener listener : executionListeners) {
			listener.processStarted(template);
		}
	}
	
	public void notifyProcessModificationRequired(PartnerLink pLink, ServiceData newServiceData) {
		for (ExecutionListener listener : executionListeners) {
			listener.processModificationRequired(currentProcessTemplate, pLink, newServiceData);
		}
	}
	
	public void notifyOperationInvoked(String uri, QName portType, String operationName, SOAPEnvelope response) {
		Element body = null;
		for (ExecutionListener listener : executionListeners) {
			// The body is read once, for the first listener, and shared; with a null response or a
			// read error each listener gets a null body.
			if (body == null && response != null)
				try {
					body = response.getBody();
				} catch (SOAPException e) {
					e.printStackTrace();
				}
			listener.operationInvoked(uri, portType, operationName, body);
		}
	}
	
	public Context executeConstruct(ContextConstruct construct, Context outerContext) throws Fault {
		// The new context becomes an enclosed child of outerContext and the current context before
		// it starts; any fault its start does not handle reaches the caller.
		Context newContext = createContextFor(construct, outerContext);
		currentContext = newContext;
		newContext.start();
		return newContext;
	}
	
	/**
	 * Every subscription gets a cancel attempt even when earlier ones receive no reply; a missing
	 * reply is only logged.
	 */
	public synchronized void cancelSubscriptions() {
		logger.info("Cancelling "+subscriptions.size()+" subscriptions.");
		for (Subscription s : subscriptions) {
			SOAPEnvelope response = eventingClient.cancelSubscription(s);
			if (response == null)
				logger.severe("No reply received to unsubscribe from service "+s.getServiceAddress());
		}
		subscriptions.clear();
		subscriptionVariables.clear();
		eventingClient.stop();
	}
	
	public Subscription subscribeTo(String endpointURL, Operation operation, Variable outputVariable) throws Fault {
		if (outputVariable == null)
			throw new IllegalArgumentException("No output variable specified!");
		
		Subscription s = null;
		// An existing subscription for the same endpoint and operation is returned as is, and the
		// new output variable is not recorded for it.
		for (Subscription existing : subscriptions) {
			if (existing.getServiceAddress().equals(endpointURL) && existing.getOperations().contains(operation)) {
				s = existing;
				break;
			}
		}
		
		if (s != null) {
			logger.severe("Duplicate subscription to operation "+ operation.getActionPath() +" service endpoint "+endpointURL+" attempted.");
			return s;
		}
		
		// The eventing client is started on demand; if it is inactive and cannot start, the call
		// fails with a process fault.
		if (!eventingClient.isActive() && !eventingClient.start())
			throw new Fault("http://namespace.example/process/", "unableToStartNotificationUtility");
		
		Subscriber subscriber = new PartnerServiceSubscriber(eventingClient);
		s = eventingClient.subscribeTo(endpointURL, Arrays.asList(operation), -1L, subscriber);
		
		// A failed subscription is logged and returns null rather than throwing, so callers must
		// check the result.
		if (s == null) {
			logger.severe("Unable to subscribe to operation "+operation+" for endpoint "+endpointURL+".");
			return null;
		} else {
			subscriptions.add(s);
			subscriptionVariables.put(s, outputVariable.getName());
			logger.info("Subscribed to operation "+operation+" for endpoint "+endpointURL+".");
			return s;
		}
	}
	
	public void stop() {
		// An external stop clears halted and terminates without termination handling.
		halted = false;
		stop(false);
	}
	
	public boolean halt() {
		// Halting needs a current context; ExecutionContext passes the halt outward to every
		// ancestor.
		if (currentContext == null)
			return false;

		halted = true;
		currentContext.halt();
		
		return true;
	}
	
	public boolean resume() {
		// Returns false when not halted; when halted but no context remains, halted is cleared and
		// false is still returned.
		if (!halted)
			return false;
		
		halted = false;
		if (currentContext == null)
			return false;
		
		currentContext.resume();
		
		return true;
	}
	
	public void cleanUp() {
		eventingClient.stop();
	}
	
	public boolean isHalted() {
		return halted;
	}
	
	public void stop(boolean terminationHandling) {
		// Ignored when no run is active or a stop is already in progress, so a stop reached again
		// during termination returns at once.
		if (stopping || !running)
			return;
		
		stopping = true;
		
		// Only the root is terminated directly; with terminationHandling false that stops just the
		// root's construct instance.
		Context rootContext = getRootContext();
		if (rootContext != null)
			rootContext.terminate(terminationHandling);
		
		running = false;
		stopping = false;
		// Listeners hear processFinished for stopped runs too, with faulted as set so far;
		// executeProcess sets it before calling stop on a fault.
		notifyProcessFinished(currentProcessTemplate);
		currentProcessTemplate = null;
	}
	
	public boolean isRunning() {
		return running;
	}

	public BPEL getCurrentProcessTemplate() {
		return currentProcessTemplate;
	}

	public Map<String, ServiceData> getServices() {
		// A read-only view of the live map, so callers see later additions but cannot add their
		// own.
		return Collections.unmodifiableMap(services);
	}
	
	public ServiceData getService(String uri) {
		// Unknown URIs are resolved through the messenger and cached; a null result is not cached,
		// so the lookup repeats on the next call, and only the insert is synchronized.
		ServiceData service = services.get(uri);
		if (service == null) {
			service = messagingUtility.createServiceData(uri, true);
			if (service != null)
				synchronized (this) {
					services.put(uri, service);
				}
		}
		
		return service;
	}
	
	public synchronized void addExecutionListener(ExecutionListener listener) {
		executionListeners.add(listener);
	}
	
	public synchronized void removeExecutionListener(ExecutionListener listener) {
		executionListeners.remove(listener);
	}

	class PartnerServiceSubscriber extends AbstractSubscriber {

		public PartnerServiceSubscriber(EventingClient eventingClient) {
			super(eventingClient);
		}

		/**
		 * The notification body is copied into the variable recorded for this subscription, looked
		 * up from the engine's current context at delivery time, so it is found only if that
		 * context or an ancestor declares it.
		 */
		@Override
		public void receiveNotification(SOAPMessage notification) {
			try {
				Node notificationData = notification.getSOAPBody();
				Subscription subscription = getSubscription();
				String variableName = subscriptionVariables.get(subscription);
				Variable outputVariable = getCurrentContext().getVariable(variableName);
				outputVariable.copyContents(notificationData);
			} catch (SOAPException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	public SOAPMessageBuilder<SOAPMessage> getSOAPMessageBuilder() {
		// A builder from the shared DOM factory for BPELConstants.wsaVersion.
		SOAPMessageBuilderFactory<SOAPMessage> factory = SOAPMessageBuilderDOMFactory.getSharedInstance();
		return factory.getBuilder(BPELConstants.wsaVersion);
	}
	
	/**
	 * Reserves a pooled XPath and binds resolvers over the given context; the caller must return
	 * it through releaseXPath. The namespace context is replaced only when one is given.
	 */
	public XPath getXPath(Context context, NamespaceContext namespaceContext) {
		XPathVariableResolverImpl varResolver = new XPathVariableResolverImpl(context);
		XPathFunctionResolver funcResolver = new ExtensionFunctionResolver(context);
		XPath xpath = xpathPool.reserve();
		xpath.setXPathVariableResolver(varResolver);
		xpath.setXPathFunctionResolver(funcResolver);
		if (namespaceContext != null)
			xpath.setNamespaceContext(namespaceContext);
		return xpath;
	}
	
	public void releaseXPath(XPath xpath) {
		xpathPool.release(xpath);
	}
}
