/*
 * Invokes a web service operation described by WSDL, or runs another BPEL process, on behalf of
 * the BPEL Invoke activity. At run time it copies the input variable into parameter elements and
 * checks that the partner link is initialized. It then either sends the call through the engine's
 * SOAPMessenger or executes the linked process in a child ExecutionEngine, storing any reply in
 * the output variable. During a request-response call, the thread running execute waits for an
 * InvokeCallback. Both the callback's done() and stop() wake that thread by interrupting it, and
 * stop() also clears running so the wait loop exits.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.fast.ws.soap.InvocationCallback;
import fi.dalviria.pe.fast.ws.soap.InvocationFault;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilder;
import fi.dalviria.pe.fast.ws.soap.SOAPMessenger;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.PartnerLink;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.VariablePart;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ExecutionEngine;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser.BPELReader;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.EndpointReference;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.BindingOperation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.OperationType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Port;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.WebServiceException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class implements the BPEL Invoke activity.
 *
 *
 */
public class Invoke extends Activity {

  /**
   * The logger of the class.
   */
  private static final Logger logger = Logger.getLogger(BPELReader.class.getName());

  /**
   * The partner link associated with the operation.
   */
  private PartnerLink partnerLink;

  /**
   * The operation that this activity invokes.
   */
  private Operation operation;

  /**
   * The variable that defines the input to be used in the operation invocation.
   */
  private Variable inputVariable;

  /**
   * The variable to which the return value of the operation invocation is stored.
   */
  private Variable outputVariable;

  /**
   * Creates a new Invoke instance.
   * @param operation the Operation that this activity should execute.
   * @param partnerLink the partner link that defines which BPEL process or WS client this activity should invoke
   * @param inputVariable the input variable for the Invoke.
   * @param outputVariable the output variable for the Invoke.
   * @param identifier the id of the activity.
   * This may be <code>null</code>.
   */
  public Invoke(Operation operation, PartnerLink partnerLink,
                Variable inputVariable, Variable outputVariable, String identifier) {
    // Stores the given references as they are; the input and output variables may be null, because
    // execute only reads them when they are set.
    super(identifier);
    this.partnerLink = partnerLink;
    this.operation = operation;
    this.inputVariable = inputVariable;
    this.outputVariable = outputVariable;
  }

  public ActivityType getActivityType() {
    return ActivityType.INVOKE;
  }

  public PartnerLink getPartnerLink() {
    return partnerLink;
  }

  public Operation getOperation() {
    return operation;
  }

  /**
   * The instance reads this field each time it executes, so a replaced operation takes effect on
   * the next execution.
   */
  public void setOperation(Operation operation) {
    this.operation = operation;
  }

  public Variable getInputVariable() {
    return inputVariable;
  }

  public Variable getOutputVariable() {
    return outputVariable;
  }

  public void accept(BPELVisitor visitor) {
    visitor.visit(this);
  }

  public ConstructInstance createInstance() {
    return new InvokeInstance();
  }

  /**
   * Holds the state of one execution, which is shared by execute, by stop() called from another
   * thread, and by the callback that the messenger invokes.
   */
  private class InvokeInstance implements ConstructInstance {

    /**
     * Set only while a nested BPEL process is executing, so that stop() can stop it.
     */
    private ExecutionEngine subBpelEngine;
    //The received fault and error (if any)
    private InvocationFault receivedFault = null;
    private Exception receivedError;
    //The received response (if any)
    private SOAPEnvelope receivedResponse = null;
    /**
     * The thread blocked in the request-response wait loop, which done() and stop() interrupt to
     * cut its sleep short.
     */
    private Thread responseWaitThread;
    private boolean running;

    public void execute(Context context) throws Fault {
      running = true;

      SOAPMessage reply = null;
      Variable operationOutput = null;
      // The link is looked up by name in the current context, so the invocation uses the context's
      // binding of the partner link, not the parsed object.
      PartnerLink link = context.getPartnerLink(partnerLink.getName());
      List<Element> parameters = new ArrayList<Element>();
      if (inputVariable != null) {
        Variable operationInput = context.getVariable(inputVariable.getName());
        // A message-type variable contributes one element per part, in part order; any other
        // variable contributes its single document element. Deep clones keep the invocation from
        // changing the variable's documents.
        if (inputVariable.getVariableType() == Variable.VariableType.MESSAGE_TYPE) {
          List<VariablePart> parts = operationInput.getVariableParts();
          for (VariablePart part : parts) {
            Node partCopy = part.getDocument().getDocumentElement().cloneNode(true);
            parameters.add((Element) partCopy);
          }
        } else {
          Node elementCopy = operationInput.getDocument().getDocumentElement().cloneNode(true);
          parameters.add((Element) elementCopy);
        }
      }

      if (outputVariable != null) {
        operationOutput = context.getVariable(outputVariable.getName());
      }

      // Checked only after the parameters have been built; running is reset so that the instance
      // does not look active after the fault.
      if (!link.isInitialized()) {
        Fault fault = new Fault("http://docs.oasis-open.org/wsbpel/2.0/process/executable",
            "uninitializedPartnerRole");
        running = false;
        throw fault;
      }

      // A simple machine-check for the BPEL usage in service invocation
      if (!link.getUseBPEL()) { // a simple WSDL operation invocation
        EndpointReference epr = link.getService();
        String endpointURL = epr.getAddress();
        Port wsdlPort = epr.getWsdlPort();
        BindingOperation bindingOperation = null;

        OperationType operationType = operation.getOperationType();

        // Search the bindings in the matching port
        for (BindingOperation bindingOp : wsdlPort.getBinding().getBindingOperations()) {
          if (operation.getName().equals(bindingOp.getOperation().getName())) {
            bindingOperation = bindingOp;
            break;
          }
        }

        // A missing binding is fatal only for one-way and request-response operations; a
        // notification does not send a message, so it can go ahead without a binding.
        if (bindingOperation == null
            && (operationType == OperationType.ONE_WAY || operationType == OperationType.REQUEST_RESPONSE)) {
          logger.severe("No WSDL binding found in WSDL port " + wsdlPort.getName()
              + " for operation " + operation.getName() + "!");
          running = false;
          throw new Fault("http://bpel-faults.example/bpel/", "internalFault");
        }

        SOAPMessenger messenger = context.getExecutionEngine().getMessenger();

        // invoke the operation according to the operation type
        try {
          switch (operation.getOperationType()) {
            case ONE_WAY:
              messenger.invokeWSDLOperation(endpointURL, bindingOperation, parameters);
              // The send has returned by this point, so services are notified with a null
              // response, because a one-way operation has none.
              logger.info("One-way operation invoked by " + getContextConstruct() + ".");

              // the asynchronous invocation has been invoked, notify services
              context.getExecutionEngine().notifyOperationInvoked(endpointURL,
                partnerLink.getPartnerRole().getName(), operation.getName(), null);
              break;
            case REQUEST_RESPONSE:
              InvokeCallback callback = new InvokeCallback();
              // The thread is recorded before the asynchronous call, so done() has a thread to
              // interrupt even if the callback completes at once.
              responseWaitThread = Thread.currentThread();

              long startTime = System.currentTimeMillis();

              messenger.invokeWSDLOperationAsynchronously(endpointURL, bindingOperation,
                parameters, callback);

              // Polls in 5-second sleeps, and an interrupt from done() or stop() ends a sleep
              // early. For example, if the response arrives 1.2 s after the call, done()
              // interrupts the sleep and the loop exits without waiting the remaining 3.8 s.
              while (!callback.isFinished() && running) {
                try {
                  logger.info("Waiting for response from operation " + operation.getName() + " in "
                      + getName() + ".");
                  Thread.sleep(5000);
                } catch (InterruptedException ie) {
                  logger.info("Response wait interrupted in " + getName() + ".");
                }
              }

              logger.info("Asynchronous invocation of operation '" + operation.getName()
                  + " 'finished after " + (System.currentTimeMillis() - startTime) + " millis.");

              // search for a fault from the received fault message
              if (!running) {
                // A stopped invocation leaves without throwing and without touching the output
                // variable. Otherwise a fault is checked first, then an error, then a missing
                // response.
                break;
              } else if (receivedFault != null) {
                // Thrown inside the try, so the catch clauses below handle it, and
                // Fault.createFault converts it into a BPEL fault.
                throw receivedFault;
              } else if (receivedError != null) {
                throw receivedError;
              } else if (receivedResponse == null) {
                throw new Fault("http://bpel-faults.example/bpel/", "invocationFailure");
              }

              // The whole SOAP body of the response is copied into the output variable.
              if (operationOutput != null) {
                operationOutput.copyContents(receivedResponse.getBody());
              }
              context.getExecutionEngine().notifyOperationInvoked(endpointURL,
                link.getPartnerRole().getName(), operation.getName(), receivedResponse);
              break;

            case NOTIFICATION:
              // No request is sent; the engine subscribes to the endpoint and is given the output
              // variable, which may be null.
              context.getExecutionEngine()
                .subscribeTo(endpointURL, operation, operationOutput);
              break;
            default:
              throw new IllegalStateException("Trying to invoke a "
                  + operation.getOperationType() + "' operation!");
          }
        } catch (WebServiceException wse) {
          // Transport-level failures become a ConnectionFailure fault in the target namespace of
          // the port type's WSDL.
          wse.printStackTrace();
          Fault fault = new Fault(operation.getPortType().getWsdlData().getTargetNamespace(),
            "ConnectionFailure");
          throw fault;
        } catch (InvocationFault axisFault) {
          axisFault.printStackTrace();
          logger.severe("Error in invoking " + operation + " for " + endpointURL
              + " with parameters " + parameters + " (" + axisFault.getMessage() + ")");
          Fault fault = Fault.createFault(axisFault, operation);
          throw fault;
        } catch (Exception e) {
          e.printStackTrace();
          logger.severe("Error in invoking " + operation + " for " + endpointURL
              + " with parameters " + parameters + " (" + e.getMessage() + ")");
          Fault fault = Fault.createFault(e, operation);
          throw fault;
        } finally {
          // Runs on every exit from the WSDL branch, including the breaks and the throws above, so
          // running is always false after the invocation.
          running = false;
        }

      } else { // This BPEL process invokes another BPEL process

        // The child engine is stored in a field before executeProcess blocks, so that stop() can
        // reach it while the nested process runs.
        subBpelEngine = new ExecutionEngine(context.getExecutionEngine());
        BPEL subbpel = link.getBPEL();

        SOAPMessageBuilder<SOAPMessage> messageBuilder = subBpelEngine.getSOAPMessageBuilder();
        SOAPMessage requestMessage = messageBuilder.createOperationSOAPEnvelopeWithContent(
          operation, subbpel.toString(), parameters);

        reply = subBpelEngine.executeProcess(subbpel, requestMessage, context.getExecutionEngine()
          .getServices());
        // A null reply leaves the output variable unchanged.
        if (reply != null && operationOutput != null) {
          try {
            SOAPBody body = reply.getSOAPPart().getEnvelope().getBody();
            operationOutput.copyContents(body);
          } catch (SOAPException e) {
            // Only printed, not turned into a fault, so execution goes on with the output variable
            // as it was.
            e.printStackTrace();
          }
        }
        // Cleared after the nested process returns, so a later stop() does not act on a finished
        // engine.
        subBpelEngine = null;
        running = false;
      }
    }

    public ContextConstruct getContextConstruct() {
      return Invoke.this;
    }

    /**
     * Can be called from another thread while execute is waiting. Clearing running makes the wait
     * loop exit, and the interrupt wakes it from its sleep.
     */
    public void stop(boolean terminationHandling) {
      running = false;
      if (subBpelEngine != null) {
        subBpelEngine.stop();
      }
      if (responseWaitThread != null) {
        responseWaitThread.interrupt();
      }
    }

    /**
     * Halting and resuming have no effect here, so an invocation already in progress keeps
     * running.
     */
    public void halt() {
    }

    public void resume() {
    }

    /**
     * Receives the results of an asynchronous operation invocation and wakes up the
     * thread waiting for the response.
     * 
     *
     */
    private class InvokeCallback implements InvocationCallback {

      /**
       * Becomes true only in done(), and it is the only condition, apart from running, that ends
       * the wait loop.
       */
      private boolean finished;

      /**
       * {@inheritDoc}
       */
      public void onMessage(SOAPEnvelope message) {
        // Only stores the envelope; the waiting thread goes on once done() is called.
        receivedResponse = message;
      }

      /**
       * {@inheritDoc}
       */
      public void onFault(InvocationFault fault) {
        receivedFault = fault;
      }

      /**
       * {@inheritDoc}
       */
      public void onError(Exception e) {
        receivedError = e;
      }

      public boolean isFinished() {
        return finished;
      }

      /**
       * {@inheritDoc}
       */
      public void done() {
        // The flag is set before the interrupt, so the woken loop sees it and exits instead of
        // sleeping again.
        finished = true;
        responseWaitThread.interrupt();
      }
      
    }
    
  }
  
}
