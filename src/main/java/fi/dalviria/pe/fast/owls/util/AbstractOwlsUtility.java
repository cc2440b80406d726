package fi.dalviria.pe.fast.owls.util;

import fi.dalviria.pe.fast.orchestrationtools.utilities.DocumentBuilderPool;
import fi.dalviria.pe.fast.owls.model.impl.OWLSIndividual;
import fi.dalviria.pe.fast.ws.soap.MessageListener;
import fi.dalviria.pe.fast.ws.soap.SOAPMessenger;
import fi.dalviria.pe.fast.ws.soap.SOAPMessengerFactory;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDLReader;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Execution base of the OWL-S utilities: the SOAP messenger, the running flag, the validators
 * and the contexts. Subclasses find processes, pick the input values and run the process.
 *
 * @param S - The service model type.
 * @param D - The domain model type.
 * @param P - The process type.
 * @param O - The value type.
 */
public abstract class AbstractOwlsUtility<S, D, P, O> implements OwlsExecutionUtility<S, D, P, O> {

    private static final Logger LOGGER = Logger.getLogger(AbstractOwlsUtility.class.getPackage().getName());

    private final SOAPMessenger messenger;

    /**
     * Volatile because terminateProcess may run on a different thread from the execution, which
     * reads the flag through isRunning.
     */
    private volatile boolean running;

    private ExecutionValidatorProvider<P, O> validatorProvider;

    /** The validators reserved from the provider and not yet released. */
    private final Collection<ExecutionValidator<P, O>> executionValidators = new ArrayList<ExecutionValidator<P, O>>();

    /**
     * Shared with subclasses through getDocBuilderPool.
     */
    private final DocumentBuilderPool docBuilderPool = new DocumentBuilderPool();

    public AbstractOwlsUtility(SOAPMessengerFactory messengerFactory) {
        // One messenger for the lifetime of the utility, so listeners registered later apply to
        // every invocation made through it.
        this.messenger = messengerFactory.createMessenger();
    }

    /**
     * Returns the process with the given URI, or null.
     */
    protected abstract P getProcess(String processUri);

    /**
     * Returns the input values keyed by the local names of the inputs, or null when the user
     * cancelled.
     */
    protected abstract Map<String, String> determineInputValues(P process, URI desiredResultURI, D domain,
            OWLSUtilityUser callback);

    protected abstract ExecutionContext<O> createNewContext(OWLSIndividual<O> construct);

    /**
     * Runs the process with the input values the user picks and returns the RDF/XML of its
     * outputs, one after another; an empty string when there are none, and null when the user
     * cancelled.
     */
    @Override
    public String executeProcess(URI processUri, URI desiredResultURI, D domain, OWLSUtilityUser callback)
            throws ExecutionException {
        // A missing process fails before the user is asked for any input.
        P process = getProcess(processUri.toString());
        if (process == null) {
            throw new ExecutionException("Process '" + processUri + "' not found!");
        }
        Map<String, String> inputValues = determineInputValues(process, desiredResultURI, domain, callback);
        // Null means the user cancelled and passes straight through, as distinct from the empty
        // string returned when there are no outputs.
        if (inputValues == null) {
            return null;
        }
        Map<String, String> outputValues = executeProcess(processUri.toString(), inputValues, domain);
        StringBuilder output = new StringBuilder();
        // Each value is followed by a newline, in the map's iteration order. For example, values
        // "a" and "b" give "a\nb\n".
        for (String value : outputValues.values()) {
            output.append(value).append('\n');
        }
        return output.toString();
    }

    /**
     * Runs the process in no domain and with no user; a failure is logged and gives null.
     */
    @Override
    public String executeProcess(URI processUri, URI desiredResultURI) {
        try {
            // Domain and callback are null, so determineInputValues gets no user to ask.
            return executeProcess(processUri, desiredResultURI, null, null);
        } catch (ExecutionException e) {
            // Only the message is logged. A failure returns null, the same as a cancellation.
            LOGGER.severe("Executing process '" + processUri + "' failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void terminateProcess() {
        // Only clears the flag. Contexts check it at the start of each atomic process, so an
        // invocation already under way is not interrupted.
        setRunning(false);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    protected void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public synchronized ExecutionValidatorProvider<P, O> setExecutionValidatorProvider(
            ExecutionValidatorProvider<P, O> validatorProvider) {
        ExecutionValidatorProvider<P, O> oldProvider = this.validatorProvider;
        // Validators already reserved stay listed. Each is released to whichever provider is set
        // at the time it is released.
        this.validatorProvider = validatorProvider;
        return oldProvider;
    }

    /**
     * Reserves a validator from the provider; null when no provider is set.
     */
    @Override
    public synchronized ExecutionValidator<P, O> getExecutionValidator() {
        if (validatorProvider == null) {
            return null;
        }
        ExecutionValidator<P, O> validator = validatorProvider.reserve();
        // A provider with no validator to give returns null, which is passed on without being
        // recorded.
        if (validator != null) {
            executionValidators.add(validator);
        }
        return validator;
    }

    @Override
    public synchronized void releaseExecutionValidator(ExecutionValidator<P, O> executionValidator) {
        // Removes one occurrence. The validator is handed to the provider even if it was not
        // reserved here.
        executionValidators.remove(executionValidator);
        if (validatorProvider != null) {
            validatorProvider.release(executionValidator);
        }
    }

    @Override
    public synchronized Collection<ExecutionValidator<P, O>> getExecutionValidators() {
        // A snapshot taken under the lock, so callers can iterate while other threads reserve or
        // release validators.
        return Collections.unmodifiableCollection(new ArrayList<ExecutionValidator<P, O>>(executionValidators));
    }

    @Override
    public ExecutionContext<O> reserveContext(OWLSIndividual<O> processModel) {
        // Every call builds a new context; nothing is pooled here.
        return createNewContext(processModel);
    }

    @Override
    public void releaseContext(ExecutionContext<O> executionContext) {
        // Resetting also drops the context's parent link and sub-contexts.
        executionContext.resetExecutionData();
    }

    @Override
    public void registerMessageListener(MessageListener listener) {
        messenger.addMessageListener(listener);
    }

    @Override
    public void deregisterMessageListener(MessageListener listener) {
        messenger.removeMessageListener(listener);
    }

    @Override
    public SOAPMessenger getMessager() {
        return messenger;
    }

    @Override
    public WSDLReader getWsdlReader() {
        // A new reader on every call.
        return new WSDLReader();
    }

    protected DocumentBuilderPool getDocBuilderPool() {
        return docBuilderPool;
    }

    /**
     * Gives the lexical form of a literal written as "v", "v"^^type, "v"@lang or v^^type;
     * any other string comes back as it is.
     */
    protected String extractLiteralDataString(String literal) {
        // Precondition: literal is not null. lastIndexOf keeps quotes inside the value:
        // "\"42\"^^xsd:int" gives 42, and "\"hi\"@en" gives hi. A lone "\"" has end 0 and falls
        // through.
        if (literal.startsWith("\"")) {
            int end = literal.lastIndexOf('"');
            if (end > 0) {
                return literal.substring(1, end);
            }
        }
        // Unquoted typed form: "7^^xsd:int" gives 7. Only the last "^^" splits the string.
        int typeIndex = literal.lastIndexOf("^^");
        if (typeIndex >= 0) {
            return literal.substring(0, typeIndex);
        }
        return literal;
    }

}
