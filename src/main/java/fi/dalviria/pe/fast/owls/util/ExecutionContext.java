/*
 * Runs OWL-S processes by visiting the model: each atomic process is turned into a WSDL operation
 * call, and the SOAP response is lifted back into values. Input bindings and the inputs found
 * while building the request store values in a shared map keyed by local parameter name. In
 * visit(AtomicProcess), getProcessInvocationData finds the process's WSDL atomic grounding,
 * records the WSDL and operation URIs, and builds one XML element per input map. The messager then
 * sends the call, and determineOutputValues applies each output's lifting XSLT. A Perform that is
 * not this context's own entity is handed to a nested child context while this one pauses, and the
 * first execution exception recorded anywhere is copied to parents and children. The xslt and
 * valueObject fields serve as result slots that visit callbacks fill, guarded by synchronized
 * blocks.
 */
package fi.dalviria.pe.fast.owls.util;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.StringUtility;
import fi.dalviria.pe.fast.owls.model.Individual;
import fi.dalviria.pe.fast.owls.model.Literal;
import fi.dalviria.pe.fast.owls.model.OWLClass;
import fi.dalviria.pe.fast.owls.model.OWLDataType;
import fi.dalviria.pe.fast.owls.model.OWLIndividual;
import fi.dalviria.pe.fast.owls.model.OWLSOntology;
import fi.dalviria.pe.fast.owls.model.OWLType;
import fi.dalviria.pe.fast.owls.model.OWLVisitor;
import fi.dalviria.pe.fast.owls.model.expression.QuotedExpression;
import fi.dalviria.pe.fast.owls.model.expression.UnquotedExpression;
import fi.dalviria.pe.fast.owls.model.grounding.AtomicGrounding;
import fi.dalviria.pe.fast.owls.model.grounding.Grounding;
import fi.dalviria.pe.fast.owls.model.grounding.WsdlAtomicGrounding;
import fi.dalviria.pe.fast.owls.model.grounding.WsdlInputMessageMap;
import fi.dalviria.pe.fast.owls.model.grounding.WsdlOperationRef;
import fi.dalviria.pe.fast.owls.model.grounding.WsdlOutputMessageMap;
import fi.dalviria.pe.fast.owls.model.grounding.XsltInputMessageMap;
import fi.dalviria.pe.fast.owls.model.grounding.XsltOutputMessageMap;
import fi.dalviria.pe.fast.owls.model.impl.OWLSIndividual;
import fi.dalviria.pe.fast.owls.model.process.AtomicProcess;
import fi.dalviria.pe.fast.owls.model.process.CompositeProcess;
import fi.dalviria.pe.fast.owls.model.process.Input;
import fi.dalviria.pe.fast.owls.model.process.InputBinding;
import fi.dalviria.pe.fast.owls.model.process.Output;
import fi.dalviria.pe.fast.owls.model.process.OutputBinding;
import fi.dalviria.pe.fast.owls.model.process.Parameter;
import fi.dalviria.pe.fast.owls.model.process.Perform;
import fi.dalviria.pe.fast.owls.model.process.Process;
import fi.dalviria.pe.fast.owls.model.process.Result;
import fi.dalviria.pe.fast.owls.model.process.Sequence;
import fi.dalviria.pe.fast.owls.model.process.SplitJoin;
import fi.dalviria.pe.fast.owls.model.process.ValueOf;
import fi.dalviria.pe.fast.owls.model.profile.Profile;
import fi.dalviria.pe.fast.owls.model.service.Service;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Binding;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.BindingOperation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.OperationType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Port;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A context for the execution of an OWL-S process.
 *    
 * @param O - The type of object that represents the values input to the OWL-S model.
 */
class ExecutionContext<O> implements OWLVisitor<O> {
   
   /** The generic Java Logger. */
   private static final Logger LOGGER = Logger.getLogger(ExecutionContext.class.getPackage().getName());
   
   /**
    * Format template whose two %s take the input's local name and its type URI;
    * getOperationInputParameters logs it when an input has no value yet.
    */
   protected static final String UNASSIGNED_WARNING_TEMPLATE = "The input parameter %s of type %s has not been assigned any value!";
   
   /**
    * Keys are only the local part of a parameter URI, so two parameters whose URIs share a local
    * name share one entry. Input bindings, request building and determineOutputValues write to it,
    * and the validator reads it.
    */
   private Map<String, O> variableMapping = new HashMap<String, O>();
   
   /**
    * Supplies the WSDL reader, the messager, validators, value reading and picking, and XML
    * conversion.
    */
   private OwlsExecutionUtility<?, ?, Process<O>, O> exec;
   
   /**
    * Set by getProcessInvocationData from the atomic grounding and read right after by
    * visit(AtomicProcess) to load the WSDL.
    */
   private String wsdlUri;
   
   private String wsdlOperationUri;
   
   /**
    * Result slot for visit(InputBinding); it is cleared before and after each use.
    */
   private OWLIndividual<O> valueObject;
   
   /**
    * Result slot that the XSLT message map visits fill while getInputXslt or getOutputXslt call
    * accept; those callers clear it in finally.
    */
   private String xslt;
   
   /**
    * Becomes false once this context has finished its own Perform or has passed a Perform to a
    * nested context. Visits that check it do nothing while it is false.
    */
   private boolean processing = true;
   
   /** The parent context (for nested contexts). */
   private ExecutionContext<O> parentContext;
   
   /** The nested contexts (if any). */
   private Map<OWLSIndividual<O>, ExecutionContext<O>> subContexts = new HashMap<OWLSIndividual<O>, ExecutionContext<O>>();

   /** The owls entity this context is launched for; just the {@link Perform} object in the case of 
    * a {@link CompositeProcess}. */
   private OWLSIndividual<O> owlsEntity;
   
   /** The execution exception to be passed over to the parent. */
   private ExecutionException executionException;
      
   /**
    * Creates a new execution context.
    * 
    * @param exec - The reference to the execution util.
    * 
    * @param owlsEntity - The OWL-S entity this context is meant for; this is usually process or a {@link Perform}.
    */
   public ExecutionContext(OwlsExecutionUtility<?, ?, Process<O>, O> exec, OWLSIndividual<O> owlsEntity) {
      // A context built this way has no parent, so its exceptions are not forwarded upward.
      this(exec, null, owlsEntity);
   }
   
   /**
    * Creates a new child context for the given parent.
    */
   public ExecutionContext(OwlsExecutionUtility<?, ?, Process<O>, O> exec, 
         ExecutionContext<O> executionContext, OWLSIndividual<O> owlsEntity) {
      this.exec = exec;
      this.parentContext = executionContext;
      this.owlsEntity = owlsEntity;
   }
   
   /**
    * Creates a new child context for the given OWLSIndividual.
    */
   private synchronized ExecutionContext<O> createNestedContext(OWLSIndividual<O> owlsEntity) {
      ExecutionContext<O> context = new ExecutionContext<O>(exec, this, owlsEntity);
      // Keyed by the Perform; a second Perform equal to an existing key replaces the earlier child
      // in the map.
      subContexts.put(owlsEntity, context);
      return context;
   }
   
   protected String getWsdlUri() {
      return wsdlUri;
   }

   protected void setWsdlUri(String wsdlUri) {
      this.wsdlUri = wsdlUri;
   }

   protected String getWsdlOperationUri() {
      return wsdlOperationUri;
   }

   protected void setWsdlOperationUri(String wsdlOperationUri) {
      this.wsdlOperationUri = wsdlOperationUri;
   }

   
   /**
    * Returns the variable value mapping; can be modified.
    * 
    * @return A map of local names to values.
    */
   protected Map<String, O> getVariableMapping() {
      // The live map is returned, so callers that write to it change this context's state
      // directly.
      return this.variableMapping;
   }

   public boolean isProcessing() {
      return processing;
   }

   /**
    * Cleans up all data collected during the execution run.
    */
   public void resetExecutionData() {
      // The child contexts are only dropped from the map, not reset themselves; exec and
      // owlsEntity are kept.
      variableMapping.clear();
      wsdlOperationUri = null;
      wsdlUri = null;
      executionException = null;
      this.valueObject = null;
      processing = true;
      xslt = null;
      subContexts.clear();
      // With no parent, setExecutionException no longer forwards exceptions upward from this
      // context.
      this.parentContext = null;
   }

   /**
    * Serializes the SOAP body once, then lifts each output with its XSLT into RDF text, reads that
    * with exec.readValue, and stores it under the output's local name. For example, an output
    * whose URI ends in "#temperature" is stored under "temperature". It returns false on a SOAP or
    * transform error or when a value cannot be read, and true otherwise.
    */
   protected boolean determineOutputValues(Process<O> process,
         SOAPEnvelope responseEnvelope) throws IOException {
      SOAPBody body = null;
      try {
         body = responseEnvelope.getBody();
      } catch (SOAPException e1) {
         e1.printStackTrace();
         return false;
      }
      String xmlString = XMLUtility.getNodeAsString(new Node[]{body});
      
      // On the visit(AtomicProcess) path, getProcessInvocationData has already found this
      // grounding for the same process.
      WsdlAtomicGrounding<O> atomicGrounding = getAtomicGrounding(process);
      
      for (Output<O> output : process.getOutputs()) {
         // find the XSLT for the output
         String xslt = getOutputXslt(output, atomicGrounding);
         
         OWLType<O> parameterType = output.getParameterType();
         String typeUri = parameterType.getURI();
         
         // A class-typed output without a lifting XSLT is logged and skipped but does not make the
         // method return false.
         if (xslt == null && !parameterType.isDataType()) {
            LOGGER.severe("Could not get lifting XSLT transformation for output '"+output+
                  "' of type '"+typeUri+'!');
            continue;
         }
         // else execute the XSLT
         if (parameterType.isDataType()) {
            LOGGER.info("Ignoring datatype process output:\n" + xmlString);
            continue;
         }
         try {
            String rdfString = XMLUtility.applyXslt(xmlString, xslt);
            byte[] rdfBytes = rdfString.getBytes();
            InputStream in = new ByteArrayInputStream(rdfBytes);
            O outputValue = this.exec.readValue(in);
            // A null value returns false at once, so later outputs are not processed, while
            // earlier ones stay in the map.
            if (outputValue != null) {
               String outputName = OWLUtility.getLocalName(output.getURI());
               getVariableMapping().put(outputName, outputValue);
            } else {
               LOGGER.severe("Could not extract value for output "+output+"!");
               return false;
            }
         } catch (TransformerException e) {
            e.printStackTrace();
            return false;
         }
      }
      return true;
   }
   
   @Override
   public void visit(OWLSOntology<O> ontology) {
   }

   @Override
   public void visit(Service<O> service) {
   }

   @Override
   public void visit(AtomicProcess<O> process) {
      // The steps are skipped when an exception is already recorded, including one propagated from
      // a parent or child, when exec has stopped, or when this context is paused.
      if (getExecutionException() != null) {
         return;
      }
      if (!this.exec.isRunning()){
    	  return;
      }
      if (!processing){
    	  return;
      }
      // These timestamps only feed the log lines in finally; any that are not reached stay 0.
      long processStart = System.currentTimeMillis();
      long resultValidationStart = 0;
      long resultValidationEnd = 0;
      long initStart = 0;
      long initEnd = 0;
      ExecutionValidator<Process<O>, O> executionValidator = null;
      try {
         LOGGER.info("Starting to execute atomic process '"+process+"'...");
         initStart = System.currentTimeMillis();
         // The reserved validator may be null; it is released in finally on every path.
         executionValidator = exec.getExecutionValidator();

         // This must come first because it sets wsdlUri and wsdlOperationUri, which the next steps
         // read.
         List<Element> parameters = getProcessInvocationData(process);
         
         WSDLData wsdl;
         try {
            wsdl = exec.getWsdlReader().readWSDLFile(
                  getWsdlUri());
         } catch (ParseException e) {
            throw new ExecutionException(e);
         }

         // Only the local name of the operation URI is compared with the WSDL operation names.
         String operationName = OWLUtility.getLocalName(getWsdlOperationUri());
         String endpointUri = null;
         BindingOperation bindingOperation = null;
         SOAPEnvelope responseEnvelope = null;
         
         // look up the binding operation and endpoint matching the operation name
         findOperation: for (fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service wsdlService :
        	 wsdl.getServices().values()) {
            
            for (Port port : wsdlService.getPorts().values()) {
               Binding binding = port.getBinding();
               
               // The search stops at the first operation whose name matches, across all services
               // and ports.
               for (BindingOperation operation : binding.getBindingOperations()) {
                  if (operation.getOperation().getName().equals(operationName)) {
                     bindingOperation = operation;
                     endpointUri = port.getAddress();
                     break findOperation;
                  }
               }
            }
         }
         if (bindingOperation == null) {
            throw new ExecutionException("Operation '" + operationName + "' not found in WSDL '" + getWsdlUri() + "'!");
         }
         
         if (executionValidator != null) {
            // The mapping now also holds any default values that getOperationInputParameters
            // picked for unassigned inputs.
            executionValidator.validatePreconditions(process, getVariableMapping());
         }
         initEnd = System.currentTimeMillis();
         
         try {
            
            // Every failure of the call, whatever its type, is wrapped in an ExecutionException.
            responseEnvelope = this.exec.getMessager().invokeWSDLOperation(
                  endpointUri, bindingOperation, parameters);
            LOGGER.info("Successfully invoked operation "+
                  bindingOperation.getOperation().getName()+" with parameters "+parameters);
         } catch (Exception e) {
            LOGGER.severe("Failed to invoked operation "+
                  bindingOperation.getOperation().getName()+" with parameters "+parameters);
            throw new ExecutionException(e);
         }
         
         // Only request-response operations have their outputs lifted; for other operation types
         // the response envelope is not read.
         if (bindingOperation.getOperation().getOperationType() == 
             OperationType.REQUEST_RESPONSE) {
            if (!this.determineOutputValues(process, responseEnvelope)) {
               throw new ExecutionException("Response validation failed!");
            }
         }
         resultValidationStart = System.currentTimeMillis();
         // The result is validated for every operation type, using whatever outputs are in the
         // mapping.
         if (executionValidator != null) {
            executionValidator.validateResult(process, getVariableMapping());
         }
         resultValidationEnd = System.currentTimeMillis();
      } catch (ExecutionException e) {
         // Visitor methods return void, so the failure is recorded rather than thrown. It spreads
         // to related contexts and makes their later visits return early.
         setExecutionException(e);
      } catch (Exception e) {
         e.printStackTrace();
         ExecutionException executionException = new ExecutionException(e);
         setExecutionException(executionException);
      } finally {
         if (executionValidator != null) {
            // Releasing in finally returns the validator to exec even when the process failed.
            exec.releaseExecutionValidator(executionValidator);
         }
         long processEnd = System.currentTimeMillis();
         long initDelay = initEnd - initStart;
         if (this.getExecutionException() != null) {
            LOGGER.info("Process '"+process+"' failed in "+(processEnd - processStart)+
               " milliseconds, result validation took "+(resultValidationEnd - resultValidationStart) +
               " ms, init "+initDelay+" ms.");            
         } else {
            LOGGER.info("Process '"+process+"' executed in "+(processEnd - processStart)+
               " milliseconds, result validation took "+(resultValidationEnd - resultValidationStart) +
               " ms, init "+initDelay+" ms.");
         }
      }
   }

   @Override
   public void visit(CompositeProcess<O> process) {
      if (!processing) {
         return;
      }
      // A composite process needs no action of its own here; its parts are handled by the other
      // visits.
      LOGGER.info("Finished composite process '"+process+"' execution");
   }

   @Override
   public void visit(Profile<O> profile) {
   }

   @Override
   public void visit(Input<O> input) {
   }

   @Override
   public void visit(Output<O> output) {
   }

   @Override
   public void visit(WsdlAtomicGrounding<O> atomicGrounding) {        
   }

   @Override
   public void visit(QuotedExpression<O> expression) {
   }

   @Override
   public void visit(UnquotedExpression<O> expression) {
   }

   @Override
   public void visit(OWLClass<O> clazz) {
   }

   @Override
   public void visit(OWLDataType<O> dataType) {
   }

   @Override
   public void visit(Grounding<O> grounding) {        
   }

   @Override
   public void visit(Result<O> result) {
   }

   @Override
   public void visit(WsdlOperationRef<O> operationRef) {
   }

   @Override
   public void visit(XsltInputMessageMap<O> inputMap) {
      if (!processing){
    	  return;
      }
      // An inline XSLT string takes precedence; the URI is read only when there is none.
      this.xslt = inputMap.getXsltTransformationString();
      if (this.xslt == null){
    	  String xsltUri = inputMap.getXsltTransformationUri();
          try {
			URL url = new URL(xsltUri);
			InputStream inputStream = url.openStream();
			this.xslt = StringUtility.readString(inputStream);
		} catch (IOException e) {
			// If the XSLT cannot be read, the slot stays null and the caller gets no
			// transformation.
			e.printStackTrace();
		}
      }
   }

   @Override
   public void visit(XsltOutputMessageMap<O> outputMap) {
      if (!processing){
    	  return;
      }
      // Same order as the input map: the inline string comes first, then the URI.
      this.xslt = outputMap.getXsltTransformationString();
      if (this.xslt == null){
    	  String xsltUri = outputMap.getXsltTransformationUri();
          try {
			URL url = new URL(xsltUri);
			InputStream inputStream = url.openStream();
			this.xslt = StringUtility.readString(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
      }
   }

   @Override
   public void visit(InputBinding<O> inputBinding) {
      // The same early-return guards as for atomic processes apply, except the running check.
      if (getExecutionException() != null) {
         return;
      }
      if (!processing){
    	  return;
      }
      // The lock guards the shared valueObject slot against concurrent bindings.
      synchronized (this) {
         OWLIndividual<O> valueObject = inputBinding.getValueObject();
         ValueOf<O> valueSource = inputBinding.getValueSource();
         // Clearing the slot first keeps a value from an earlier binding from being stored for
         // this input.
         this.valueObject = null;
         // A constant value object wins over a value source; the source is visited only when no
         // constant is given.
         if (valueObject != null) {
            this.valueObject = valueObject;
         } else if (valueSource != null) {
            valueSource.accept(this);
         }
         
         Input<O> input = inputBinding.getToVar();
         if (this.valueObject != null) {
            String localName = OWLUtility.getLocalName(input.getURI());
            
            // The stored value is the lower-level object of the binding's own value object, keyed
            // by the target input's local name.
            getVariableMapping().put(localName, valueObject.getLowerLevelObject());
            this.valueObject = null;
         } else {
            LOGGER.severe("No value object for input '"+input+"' has been set!");
         }
      }
   }

   @Override
   public void visit(OutputBinding<O> outputBinding) {
   }

   @Override
   public void visit(Sequence<O> sequence) {
      LOGGER.info("Executed sequence '"+sequence+"'.");
   }

   @Override
   public void startVisit(Perform<O> perform) {
      if (!processing){
    	  return;
      }
      // In a child created for this Perform, owlsEntity equals it, so the visit continues there
      // normally.
      if (!this.owlsEntity.equals(perform)) { // i.e. we are checking the parent process
         // create a new sub-context and continue the visit:
         ExecutionContext<O> nested = createNestedContext(perform);
         // The child does the Perform's work; afterwards this parent stays paused until endVisit
         // sees the Perform among its sub-contexts.
         perform.accept(nested);
         processing  = false;
         return; // don't continue any further in this context
      }
      
   }

   @Override
   public void endVisit(Perform<O> perform) {
      // In the context that owns the Perform, processing is still true, so it ends here. The
      // parent paused in startVisit, finds its child under this Perform and resumes. Trace: parent
      // P hands Perform A to child C; C's endVisit(A) stops C, and P's endVisit(A) sets P
      // processing again.
      if (processing) { 
         LOGGER.info("Executed perform '"+perform+"'.");
         processing  = false;
      } else if (subContexts.get(perform) != null) { // we are returning from a perform
         LOGGER.info("Continuing parent of perform '"+perform+"'.");
         processing  = true;
      }
   }

   @Override
   public void visit(ValueOf<O> valueOf) {
   }

   @Override
   public void visit(Individual<O> individual) {
      
   }

   @Override
   public void visit(Literal<O> literal) {
      
   }
   
   @Override
   public void visit(SplitJoin<O> splitJoin) {
   }
   
   private String getInputXslt(WsdlInputMessageMap<O> inputMap) {   
      String xslt;
      synchronized (this) {
         // The map visit fills this.xslt, which is copied out and then cleared. If this context is
         // paused, the visit returns early and the result is null.
         try {
            this.xslt = null;
            inputMap.accept(this);
            xslt = this.xslt;
         } finally {
            this.xslt = null;
         }
      }
      return xslt;
   }
   
   private String getOutputXslt(Parameter<O> parameter, 
         WsdlAtomicGrounding<O> atomicGrounding) {
      // get the corresponding output in the atomic grounding
      String xslt = null;
      // Every output map is checked, so when several match, the last one's result is kept, even if
      // it is null.
      for (WsdlOutputMessageMap<O> outputMap : atomicGrounding.getWsdlOutputs()) {
         if (outputMap.getOutput().equals(parameter)) {
            synchronized (this) {
               try {
                  this.xslt = null;
                  outputMap.accept(this);
                  xslt = this.xslt;
               } finally {
                  this.xslt = null;
               }
            }
         }
      }
      return xslt;
   }
   
   /**
    * Returns the first atomic grounding whose process equals the given one, searching every
    * grounding of the process's service. The cast throws ClassCastException if that grounding is
    * not a WSDL grounding.
    */
   private WsdlAtomicGrounding<O> getAtomicGrounding(Process<O> process) {
      Service<O> service = process.getService();
      for (Grounding<O> grounding : service.getGroundings()) {
         for (AtomicGrounding<O> anAtomicGrounding : grounding.getAtomicGroundings()) {
            if (anAtomicGrounding.getOwlsProcess().equals(process)) {
               return (WsdlAtomicGrounding<O>) anAtomicGrounding;
            }
         }
      }
      // A null result becomes an ExecutionException in getProcessInvocationData.
      return null;
   }

   /**
    * Gets the nested contexts this context has generated, if any were created at all.
    * 
    * @return A map containing the nested contexts, <b>unmodifiable</b>.
    */
   public Map<OWLSIndividual<O>, ExecutionContext<O>> getSubContexts() {
      // The view reflects later changes to the live map but rejects writes.
      return Collections.unmodifiableMap(subContexts);
   }
   
   /**
    * Gets all the information required to invoke the process, if any was found.
    */
   protected List<Element> getProcessInvocationData(Process<O> process
         ) throws TransformerException, IOException, SAXException, ExecutionException {
      // Besides returning the request elements, this sets wsdlUri and wsdlOperationUri as side
      // effects, which visit(AtomicProcess) reads next.
      WsdlAtomicGrounding<O> atomicGrounding = getAtomicGrounding(process);
      if (atomicGrounding == null) {
         throw new ExecutionException("Could not find an atomic grounding for process "+process+"!");
      }
      String wsdlUri = atomicGrounding.getWsdlDocumentUri();
      setWsdlUri(wsdlUri);
      WsdlOperationRef<O> ref = atomicGrounding.getWsdlOperation();
      if (ref == null) {
         throw new ExecutionException("No WSDL operation reference for Process "+process+"!");
      }
      String wsdlOperationUri = ref.getOperation();
      setWsdlOperationUri(wsdlOperationUri);
      List<Element> parameters = getOperationInputParameters(process, atomicGrounding);
      return parameters;
   }

   /**
    * Builds one request element per WSDL input map, in the grounding's order.
    */
   private List<Element> getOperationInputParameters(Process<O> process,
         WsdlAtomicGrounding<O> atomicGrounding) throws TransformerException,
         IOException, SAXException, ExecutionException {
      long parametersStart = System.currentTimeMillis();
      ArrayList<Element> parameters = new ArrayList<Element>();
      // Created once for the whole loop, so each map's conversion also receives the individuals
      // collected for earlier maps. Being a TreeMap, it passes them sorted by local name.
      TreeMap<String, O> inputIndividualValues = new TreeMap<String, O>();
      // Nothing adds to this, so the conversion always gets an empty XSLT parameter map.
      Map<QName, ?> xsltParameters = new HashMap<QName, Object>();
      LOGGER.fine("Starting input map iteration: "+(System.currentTimeMillis()-parametersStart) + " ms.");

      for (WsdlInputMessageMap<O> inputMap : atomicGrounding.getWsdlInputs()) {
         String xslt = getInputXslt(inputMap);
         Collection<Input<O>> inputs = inputMap.getInputs();
         for (Input<O> input : inputs) {
            String variableName = OWLUtility.getLocalName(input.getURI());
            O inputValue = getVariableMapping().get(variableName);
            OWLType<O> parameterType = input.getParameterType();
            // An unassigned input is given a value picked by exec for its type. That value is then
            // written back to the mapping, so precondition validation sees it too.
            if (inputValue == null) {
               LOGGER.warning(String.format(UNASSIGNED_WARNING_TEMPLATE, 
                     variableName, parameterType.getURI()));
               inputValue = this.exec.pickValueFor(parameterType);
            }
            // Only class-typed inputs reach the XML conversion; datatype inputs are still recorded
            // in the mapping.
            if (!parameterType.isDataType()) {
               inputIndividualValues.put(variableName, inputValue);
            } else {
               LOGGER.warning("Data type inputs ignored!");
            }
            getVariableMapping().put(variableName, inputValue);
         }
         Element element = this.exec.convertToXml(inputIndividualValues, xslt, xsltParameters);
         parameters.add(element);
      }
      long parametersEnd = System.currentTimeMillis();
      LOGGER.info("OWL input parameters for process '"+process+"' retrieved in "+
         (parametersEnd - parametersStart)+" ms.");
      return parameters;
   }

   public ExecutionException getExecutionException() {
      return executionException;
   }

   public void setExecutionException(ExecutionException executionException) {
      // The first exception wins; keeping it also ends the recursion below.
      if (this.executionException != null) {
         return; // don't override the first exception origination point
      }
      this.executionException = executionException;
      // The exception goes to the parent and to every child. Trace: child C records e and calls
      // parent P; P records e and calls its children, including C, and C returns at the guard
      // because it already holds e.
      if (parentContext != null) {
         parentContext.setExecutionException(executionException);
      }
      // propagate the exception to the children
      for (ExecutionContext<O> subContext : this.getSubContexts().values()) {
         subContext.setExecutionException(executionException);
      }
   }
   
}
