package fi.dalviria.pe.movida.sesa;

import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.nces.Arc;
import fi.dalviria.pe.movida.nces.ConditionArc;
import fi.dalviria.pe.movida.nces.ConditionInput;
import fi.dalviria.pe.movida.nces.ConditionOutput;
import fi.dalviria.pe.movida.nces.EventArc;
import fi.dalviria.pe.movida.nces.EventInput;
import fi.dalviria.pe.movida.nces.EventOutput;
import fi.dalviria.pe.movida.nces.FlowArc;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.NCESElement;
import fi.dalviria.pe.movida.nces.Place;
import fi.dalviria.pe.movida.nces.Transition;
import fi.dalviria.pe.movida.util.FileFilter;

import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

/*
 * File Writer for SESA Files
 */
public class SESAFileWriter{

	/**
	 * Logging is switched off for the whole class in the static block, so the info call in
	 * searchInParentOfCondIO prints nothing.
	 */
	private static final Logger logger = Logger.getLogger("SESAFileWriter");
	static {
		logger.setLevel( Level.OFF );

	}	
	
	private NCES nces;
	/**
	 * Next free flat file place number; it is advanced by each renumberPlacesInModule call, so
	 * modules get consecutive ranges across the whole hierarchy.
	 */
	private int startPlaceNumber = 1;
	/**
	 * Next free flat file transition number, kept the same way as startPlaceNumber.
	 */
	private int startTransitionNumber = 1;
	private String strName = "";

	public SESAFileWriter(NCES theNCES){
		nces = theNCES;
		// Used as the default file name offered by the save dialog.
		strName = new String(theNCES.getName());
	}
	/*
	 * Method Renum the places of all modules(nested as well)
	 */
	public void renumberAllPlaces(NCES pn, int newNumber){
		 //first renumber all places for all inner Composite Modules			
			if(pn.hasInternalModules()){
				Collection col = pn.getNCESModules();
				Iterator moduleIt = col.iterator();
				/* 
				 * Iterate through all Modules (composite and internal) from pn
				 */
				while(moduleIt.hasNext()){
					NCES module = (NCES)moduleIt.next();
					/*
					 * If there are internal modules in this module 
					 * --> RECALL this method for this module
					 * Otherwise: the module is either Internal module 
					 * or module w/o any modules. 
					 */
					if(module.getNCESModules().size() >0){
							 renumberAllPlaces(module, getStartPlaceNumber());		
				  	}
					   else if(module.getNCESModules().size()  == 0){
						 	 renumberPlacesInModule(getStartPlaceNumber(),module);
					 }
				}
				
			}
			//else if pn itself has no modules
			else if(pn.getNCESModules().size() ==0){
				renumberPlacesInModule(getStartPlaceNumber(),pn);
			}
		
		return;
	}

	/* renum the places in specific Module 
	 *
	 *\param placeNo : first flat file number for the places of the module
	 *\param nces : the module whose places are renumbered
	 */
	public void renumberPlacesInModule(int placeNo, NCES nces){
		// Example: a module with 3 places called with placeNo 5 numbers them 5, 6 and 7 and leaves
		// startPlaceNumber at 8.
		Iterator placeIt = nces.getPlaces().iterator();
		int increment = 0;
		while(placeIt.hasNext()){
			Place place = (Place)placeIt.next();
			// The place is looked up again by its number in the module, so the numbered object is
			// the one the module holds for that number.
			nces.getPlace(place.getNumber()).setNumberInFlatfile(placeNo+increment);
			increment++;
		}
		//save the new value of place no to be returned
		setStartPlaceNumber(placeNo+increment);
	}

	private void setStartPlaceNumber(int placeNo) {
		this.startPlaceNumber = placeNo;
	}

		public int getStartPlaceNumber() {
		return startPlaceNumber;
	}

		/**
		 * Every numbered transition is appended here and the vector is never cleared, so a second
		 * numbering pass adds each transition again.
		 */
		Vector allNCESTransitions = new Vector();
	

	/**
	 * The newNumber argument is never read; numbering continues from startTransitionNumber, which
	 * is updated by each leaf module.
	 */
	public void renumberAllTransitions(NCES pn, int newNumber){
		 //first renumber all transitions for all inner Composite Modules			
			if(pn.hasInternalModules()){
				Collection col = pn.getNCESModules();
				Iterator moduleIt = col.iterator();
				/* 
				 * Iterate through all Modules (composite and internal) from pn
				 */
				while(moduleIt.hasNext()){
					NCES module = (NCES)moduleIt.next();
					/*
					 * If there are internal modules in this module 
					 * --> RECALL this method for this module
					 * Otherwise: the module is either Internal module 
					 * or module w/o any modules. 
					 */
					if(module.getNCESModules().size() >0){
							 renumberAllTransitions(module, getStartTransitionNumber());		
				  	}
					   else if(module.getNCESModules().size()  == 0){
						 	 renumberTransitionsInModule(getStartTransitionNumber(),module);
					 }
				}				
			}
			//else if pn itself has no modules
			else if(pn.getNCESModules().size() ==0){
				renumberTransitionsInModule(getStartTransitionNumber(),pn);
			}		
		return;
	}

	/* renum the transitions in specific Module 
	 *
	 *\param transNo : first flat file number for the transitions of the module
	 *\param nces : the module whose transitions are renumbered
	 */
	public void renumberTransitionsInModule(int transNo, NCES nces){
		Iterator transitionIt = nces.getTransitions().iterator();
		int increment = 0;
		while(transitionIt.hasNext()){
			Transition transition = (Transition)transitionIt.next();
			// Transitions are looked up by label, so two transitions in one module with the same
			// label resolve to the same object.
			nces.getTransition(transition.getLabel()).setNumberInFlatfile(transNo+increment);
			increment++;
			
			//Fill the Vector with transition for further use (PREPost)
			allNCESTransitions.add(transition);
		}
		//save the new value of transition no to be returned
		setStartTransitionNumber(transNo+increment);
	}
	public Vector getALLNCESTransitions() {
		return allNCESTransitions;
		}
	
	private void setStartTransitionNumber(int transitionNo) {
		this.startTransitionNumber = transitionNo;
		}

		public int getStartTransitionNumber() {
		return startTransitionNumber;
	}

 	/**
	 * Iterate through all modules and for every place find its 
	 * pre and post transitions
	 */		
	public void prePostTransitionProcessing(NCES pn){
			 
		if(pn.hasInternalModules()){
				Collection col = pn.getNCESModules();
				Iterator moduleIt = col.iterator();
				/* 
				 * Iterate through all Modules (composite and internal)
				 * from the main module pn
				 */
				while(moduleIt.hasNext()){
					NCES module = (NCES)moduleIt.next();
					/*
					 * If the module has internal Modules:
					 * --> recall this function for this module 
					 * Otherwise: the module has no internal module
					 * so proceed with this module
					 */
					if(module.hasInternalModules()){
							 prePostTransitionProcessing(module);		
				  	}
					   else if(!module.hasInternalModules()){
						 getPrePostTransitionsFlatfileNumbers(module);
							
					 }
				}				
			}
			//else if pn itself has no modules
			else if(!pn.hasInternalModules()){
				getPrePostTransitionsFlatfileNumbers(pn);
			}		
		return;
	}
	
	/*
	 * Finds the Pre Post transitions for each place in the module
	 * and stores them in the place
	 */
	public void getPrePostTransitionsFlatfileNumbers(NCES nces){
		
		Iterator placeIt = nces.getPlaces().iterator();
		while(placeIt.hasNext()){
			Place p = (Place)placeIt.next();
			 // Incoming and outgoing arcs are read from the place the module holds for this
			 // number, which is the same one updated below.
			 Vector incomingArcs= nces.getPlace(p.getNumber()).getIncomingArcs();
			Vector postTrans = nces.getPlace(p.getNumber()).getOutgoingArcs();
			 Iterator postTransIt = postTrans.iterator();
			 //Transition CollectionArray
			 Vector postTransitions = new Vector();
			 while(postTransIt.hasNext()){
			  /*
			   * search outgoing Arcs for flow Arcs
			   * if the arc is instance of FlowArc
			   * (i.e. conditions- & event-arc not included)
			   */
			   Drawable s = (Drawable)postTransIt.next();
			   // Only flow arcs count; condition arcs that start at the place are left out of the
			   // post transitions.
			   if(s instanceof FlowArc){
				NCESElement post = ((FlowArc)s).getPair().getTo();
				// The end of a flow arc leaving a place is cast to Transition; any other element
				// type there throws ClassCastException.
				Transition t=(Transition)post;
				// These local vectors are filled but never read; the place's own lists are what
				// later steps use.
				postTransitions.add(t);
				//Save the Transition Collection in the Place 
				nces.getPlace(p.getNumber()).addPostTransition(t);
			   }
			 }
			 Iterator preTransIt = incomingArcs.iterator();
			 Vector preTransitions = new Vector();
			 while(preTransIt.hasNext()){
			   /*
			   * search incoming Arcs for flow Arcs
			   * if the arc is instance of FlowArc
			   * --> thus the pre Transition found
			   */
			
				Drawable pre = (Drawable)preTransIt.next();
				
				// The start of an incoming flow arc is taken to be a Transition in the same way.
				if(pre instanceof FlowArc){
					
					NCESElement preT = ((FlowArc)pre).getPair().getFrom();
					 Transition tPre=(Transition)preT;
					preTransitions.add(tPre);
					//Save the Transition Collection in the Place 
					nces.getPlace(p.getNumber()).addPreTransition(tPre);
				}
			}
		}
	}
	/* 
	 * For each transition find out the source places of all conditions 
	 * on its incoming arcs.
	 * Place --> transition: saved as pre condition
	 * ConditionInput --> searched in the parent modules
	 */
	 public static void  sourcePlacesForCItoTransitionProcesing(NCES pn){
		
		if(pn.hasInternalModules()){
			Collection col = pn.getNCESModules();
			Iterator moduleIt = col.iterator();
			/* 
			 * Iterate through all Modules (composite and internal)
			 * from the main module pn
			 */
			while(moduleIt.hasNext()){
				NCES module = (NCES)moduleIt.next();
				/*
				 * If the module has internal Modules:
				 * --> recall this function for this module 
				 * Otherwise: the module has no internal module
				 * so proceed with this module
				 */
				if(module.hasInternalModules()){
					 sourcePlacesForCItoTransitionProcesing(module);		
				}
				else if(!module.hasInternalModules()){
					// Search all the Condition Inputs and find out their source
					getSourcePlacesForCItoTransition(module);
				}
			}				
		}
		//else if pn itself has no modules
		else if(!pn.hasInternalModules()){
			getSourcePlacesForCItoTransition(pn);
		}		
	return;
 }

	/*
	 * Iterate through all Transitions and among the origins of their incoming
	 * condition arcs search for source Places, either directly (Place)
	 * or through Condition Inputs
	 */
 public static void getSourcePlacesForCItoTransition(NCES nces){
		 // Get All Transition in this nces
		Iterator TransIt = nces.getTransitions().iterator();
		while(TransIt.hasNext()){	
			// Fills this transition's pre conditions, which must have been cleared by
			// resetPreListsForTransitions beforehand or entries will repeat.
			Vector cmulativePreConditons = new Vector();	
			/* Pick a Transition T */
			Transition T = (Transition)TransIt.next();	
			Transition Tr = nces.getTransition(T.getLabel());
			Vector incomingArcs = Tr.getIncomingArcs();					
			Iterator arcIt = incomingArcs.iterator();
			int counter = 0;	
			while(arcIt.hasNext()){
					
				Drawable Arc = (Drawable)arcIt.next();
				/*
				 * Search for ConditionArc's
				 */
				if(Arc instanceof ConditionArc){
					counter++;
					NCESElement ConditionArcFrom = ((ConditionArc)Arc).getPair().getFrom();
					 /*
					 * Check the instance of the conditionArc origin 
					 * whether it is a Place or a ConditionInput 
					 */
					if(ConditionArcFrom instanceof ConditionInput){	
						ConditionInput sourceCondInput = (ConditionInput)ConditionArcFrom;
						  /*
						   *  set the owner in ConditionInput object
						   */
						sourceCondInput.setOwner(nces);
						/*
						 * search the condition input in the parent module
						 */
						searchInParentOfCondIO(T,sourceCondInput,(NCES)nces.getParent(), cmulativePreConditons);
						
						/*
						* After searching if all arcs are processed break
						* the loop else continue searching iteration in local level
						*/
						if(!arcIt.hasNext()){
							if(TransIt.hasNext()){
							   break;
							}
						   else return;
						}												
					}//END OF CONDITION INPUT	
					else if(ConditionArcFrom instanceof Place){
						//The Origin is place --> store it as pre condition in Transition
						Place sourcePlace = (Place)ConditionArcFrom;
						cmulativePreConditons.add(sourcePlace);
						//add the place to Transition so later on you can form from it 
						//the guard for the transition
						T.addPreCondition(sourcePlace);
						/*
						* After searching if all arcs are processed break
						* the loop else continue searching iteration in local level
						*/
						if(!arcIt.hasNext()){
							if(TransIt.hasNext()){
							  break;
							}
							  else return;
						}				
					} // end of else if PLACE
				} // end of if CONDITIONARC				
			} // End of ArcIt
		} // end of TransIter
 } //END OF METHOD

	/**
	 * Method searches the owner of this Condition Output for source places
	 * @param T transition whose pre conditions are collected
	 * @param co condition Output
	 * @param owner module owning the condition output
	 * @param cmulativePreConditons collected source places
	 */
public static void searchInOwnerOfCO(Transition T, NCESElement co, NCES owner, Vector cmulativePreConditons){
		
	// A condition output without an owner contributes nothing.
	if(owner  == null) return;

	// Search in owner NCES for the condition Output
	ConditionOutput condOutputObject = (ConditionOutput) co;
	NCES ownerNces = owner;
	
	Vector co_Sources = new Vector();
	// The output is looked up again by label in its owner, so the label must be unique within that
	// module; a label the owner lacks gives null and throws below.
	ConditionOutput condOutputResult = ownerNces.getConditionOutput(condOutputObject.getLabel());
	co_Sources = condOutputResult.getIncomingArcs();
	Iterator co_IncomingIt = co_Sources.iterator();
	while(co_IncomingIt.hasNext()){
		/*
		 * the origin of each incoming arc is either a source Place
		 * or another Condition Output
		 */
		ConditionArc arc1 = (ConditionArc)co_IncomingIt.next();
		NCESElement sourcePlace1 = arc1.getPair().getFrom();
	  
		if(sourcePlace1 instanceof Place){	
			// A place feeding the output becomes a pre condition of the transition, the same as a
			// direct condition arc.
			cmulativePreConditons.add(sourcePlace1);
			//add the place to Transition so later on you can form from it 
			//the guard for the transition
			T.addPreCondition((Place)sourcePlace1);
			
			/*
			 * After searching if all arcs are processed break
			 * the loop else continue searching iteration in local level
			 */
			if(!co_IncomingIt.hasNext()){
			   return;
			}				
		} // end of SourcePlace 
		else if(sourcePlace1 instanceof ConditionOutput){
			ConditionOutput co_inner = (ConditionOutput)sourcePlace1;	
			/*
			 * found --> search in the owner of the inner condition output
			 */
			searchInOwnerOfCO(T, co_inner, ((NCES)co_inner.getOwner()),cmulativePreConditons);
				
			/*
			 * After searching if all arcs are processed break
			 * the loop else continue searching iteration in local level
			 */
			if(!co_IncomingIt.hasNext()){
			   return;
			}									
		}//END OF CONDITION OUTPUT
	} // end of the sources loop	
}
	
/**
 * Searches the condition input/output among the module condition arcs
 * of the given NCES. A matching source condition output is searched in its owner,
 * a matching source condition input is searched one level up in the parent.
 * @param t transition whose pre conditions are collected
 * @param ci condition input or condition output to look for
 * @param nces module whose module condition arcs are searched
 * @param cmulativePreConditons collected source places
 */		
public static void searchInParentOfCondIO(Transition t, NCESElement ci, NCES nces, Vector cmulativePreConditons){			
	// A null module means the top of the hierarchy was passed, so there is nothing to search.
	if(nces  == null) return;
		
	boolean condInputB = false;
	boolean condOutputB = false;
	// Placeholder objects so that the equals calls below never get null; only the one matching the
	// flag is compared.
	ConditionInput condInput = new ConditionInput();
	ConditionOutput condOutput = new ConditionOutput();
	
	/*
	 * Cast NCESElement into intance of ConditionInput and
	 * boolean condInputB = true else casting to ConditionOutput and
	 * boolean condOutputB = true
	 */
	if (ci instanceof ConditionInput){
		condInput = (ConditionInput) ci;
		condInputB = true;
	}
	else if(ci instanceof ConditionOutput){
		condOutput = (ConditionOutput) ci;
		condOutputB = true;
	} 
	
	/*
	 * Search in the condition arcs between the sub modules
	 */	
	List arcs = nces.getModulesConditionArcs();
	Iterator arcsIt = arcs.iterator();
	
	// Only the condition arcs between the sub modules of this module are searched; arcs inside a
	// sub module are not.
	while(arcsIt.hasNext()){
		ConditionArc arc = (ConditionArc)arcsIt.next();
		Arc.Pair pair =arc.getPair();
		NCESElement to = arc.getPair().getTo();				
		NCES ownerOfTo = (NCES)arc.getPair().getTo().getOwner();				
		/*
		 * If the arc ends in the searched ConditionInput or ConditionOutput
		 * then follow its origin: a ConditionOutput is searched in its owner,
		 * a ConditionInput in the parent of its owner
		 */
		if((condInputB && (((to) instanceof ConditionInput)&& (((ConditionInput)to).equals(condInput)))) ||
	       (condOutputB & ((to) instanceof ConditionOutput)&& (((ConditionOutput)to).equals(condOutput)))){
			NCESElement from = arc.getPair().getFrom();
			NCES ownerOfFrom = (NCES)arc.getPair().getFrom().getOwner();
			/* 
			 * FROM can be either condition Output or Condition Input
			 */
			 if(from instanceof ConditionOutput){
				 // A source output is searched inside the module that owns it to find the places
				 // behind it.
				 searchInOwnerOfCO(t, from, ownerOfFrom,cmulativePreConditons);
			 }
			 else if(from instanceof ConditionInput){
				ConditionInput sourceCI1 = (ConditionInput)from;
				NCES newNces = (NCES)(sourceCI1).getOwner();
				// no owner --> nothing to search
				if(newNces  == null) continue;
				logger.info("Parent of "+newNces+ " is "+newNces.getParent());
				// A source input means the signal comes from further out, so the search goes one
				// more level up and stops when there is no NCES parent.
				if(!(newNces.getParent() instanceof NCES)) continue;
				/*
				 * ownerOfSourcCI has an owner (parent) above
				 * --> call this method w/ it. 
				 */
				 searchInParentOfCondIO(t,sourceCI1,(NCES)newNces.getParent(), cmulativePreConditons);			   	
			 }
		 } //end of the if that from the arcsIt() found 
			  	   	   	
	} //end of the arcsIt();
}
	/*
	 * For each transition find out the source transitions of all events 
	 * on its incoming arcs.
	 * Transition --> transition: saved as pre signal
	 * EventInput --> searched in the parent modules
	 */
	 public static void  sourceTransitionsForEItoTransitionProcesing(NCES pn){		
		if(pn.hasInternalModules()){
			Collection col = pn.getNCESModules();
			Iterator moduleIt = col.iterator();
			/* 
			 * Iterate through all Modules (composite and internal)
			 * from the main module pn
			 */
			while(moduleIt.hasNext()){
				NCES module = (NCES)moduleIt.next();
				/*
				 * If the module has internal Modules:
				 * --> recall this function for this module 
				 * Otherwise: the module has no internal module
				 * so proceed with this module
				 */
				if(module.hasInternalModules()){
					 sourceTransitionsForEItoTransitionProcesing(module);		
				}
				else if(!module.hasInternalModules()){
					// Search all the Events Inputs and find out their source Transitions
					getSourceTransitionForEItoTransition(module);
				}
			}				
		}
		//else if pn itself has no modules
		else if(!pn.hasInternalModules()){
			getSourceTransitionForEItoTransition(pn);
		}		
	return;
 }

/*
 * Iterate through all Transitions and among the origins of their incoming
 * event arcs (Transitions and EventInputs) search for source Transitions
 */
public static void getSourceTransitionForEItoTransition(NCES nces){
	//Get All Transitions
	Iterator TransIt = nces.getTransitions().iterator();
	while(TransIt.hasNext()){
			
		Vector cmulativePreConditons = new Vector();	
		
		/* Pick a Transition T */
		Transition T = (Transition)TransIt.next();		
		Collection incomingArc = nces.getTransition(T.getLabel()).getIncomingArcs();
				
		Iterator arcIt = incomingArc.iterator();
		while(arcIt.hasNext()){			
			NCESElement Arc = (NCESElement)arcIt.next();
			
			/*
			 * Search for EventArcs
			 */
			if(Arc instanceof EventArc){
				NCESElement InnerArc = ((EventArc)Arc);
				 /*
				  * Check the instance of the eventArc origin 
				  * whether it is a Transition or EventInput 
				  */
					
				NCESElement firstElementOfThiEventArc = ((EventArc)InnerArc).getPair().getFrom();
				if(firstElementOfThiEventArc instanceof EventInput){
					EventInput input = (EventInput)firstElementOfThiEventArc;
					 /*
					  *  set the owner in EventInput object
					  */
					input.setOwner(nces);
					/*
					 * search the event input in the parent module
					 */
					searchInParentOfEventIO(T, input, ((NCES)nces.getParent()), cmulativePreConditons);
				/*
				* After searching if all arcs are processed break
				* the loop else continue searching iteration in local level
				*/
					if(!arcIt.hasNext()){
						if(TransIt.hasNext()){
							break;
						}
						else return;
					}
				}
			   else if (firstElementOfThiEventArc instanceof Transition){
				 Transition TToPutInNCESList = (Transition)firstElementOfThiEventArc;
				 cmulativePreConditons.add(TToPutInNCESList);
				 // Save PreTransitions for Transitions				 
				 T.addPreSignal(TToPutInNCESList);
				/*
				* After searching if all arcs are processed break
				* the loop else continue searching iteration in local level
				*/
				if(!arcIt.hasNext()){
					if(TransIt.hasNext()){
						break;
					}
					else return;
				}								
			}//END OF TRANSITION			
		  }
		} // End of eventArc Iterator
	} // End of transition iterator
}


/**
 * Method searches the owner of this EventOutput for source transitions
 * @param t transition whose pre signals are collected
 * @param eo event Output
 * @param owner module owning the event output
 * @param cmulativePreConditons collected source transitions
 */
public static void searchInOwnerOfEO(Transition t, NCESElement eo, NCES owner, Vector cmulativePreConditons){		
	// An event output without an owner contributes nothing.
	if(owner  == null) return;

	// Search in owner NCES for the event Output
	EventOutput eventOutputObject = (EventOutput) eo;
	NCES ownerNces = owner;
	
	Vector sources = new Vector();
	//Get EventOutput Object with the same Label
	EventOutput eventOutputResult = ownerNces.getEventOutput(eventOutputObject.getLabel());		
	sources = eventOutputResult.getIncomingArcs();
	if(sources.size() >0 ){
	    Iterator e_IncomingIt = sources.iterator();
		while(e_IncomingIt.hasNext()){
			/*
			 * the origin of each incoming event arc is either a source Transition
			 * or another Event Output
			 */			
			NCESElement arc = (NCESElement)e_IncomingIt.next();
			// Non-event arcs among the incoming arcs are skipped rather than cast.
			if(arc instanceof EventArc){
				NCESElement sourceTransition = ((EventArc)arc).getPair().getFrom();
           		if(sourceTransition instanceof Transition){
					/*
					 * Save the source Transition as pre signal for t
					 */
					cmulativePreConditons.add((Transition)sourceTransition);
					t.addPreSignal((Transition)sourceTransition);	
					/*
					* After searching if all arcs are processed break
					* the loop else continue searching iteration in local level
					*/
					if(!e_IncomingIt.hasNext()){
						return;
					}						
				}// END OF transition
				else if(sourceTransition instanceof EventOutput){
						EventOutput eoInner = (EventOutput)sourceTransition;
						/*
						 * found --> search in the owner of the inner event output
						 */	
						searchInOwnerOfEO(t, eoInner, ((NCES)eoInner.getOwner()),cmulativePreConditons);	
						/*
						* After searching if all arcs are processed break
						* the loop else continue searching iteration in local level
						*/
						if(!e_IncomingIt.hasNext()){
							return;
						}
									
				}//END OF EVENT OUTPUT
			  }// END OF EVENT ARC
			}// end of the sources loop
		 }	// if (sources.size >0)
	}
/**
 * Searches the event input/output among the module event arcs
 * of the given NCES. A matching source event output is searched in its owner,
 * a matching source event input is searched one level up in the parent.
 * 
 * @param t transition whose pre signals are collected
 * @param ei event input or event output to look for
 * @param nces module whose module event arcs are searched
 * @param cmulativePreConditons collected source transitions
 */		
public static void searchInParentOfEventIO(Transition t, NCESElement ei, NCES nces, Vector cmulativePreConditons){	
	// A null module means the top of the hierarchy was passed.
	if(nces  == null) return;
	boolean eventInputB = false;
	boolean eventOutputB = false;
	// Placeholder objects so that equals below is never called with null.
	EventInput eventInput = new EventInput();
	EventOutput eventOutput = new EventOutput();
	
	/*
	 * Cast NCESElement into intance of EventInput and
	 * boolean eventInputB = true else casting to eventOutput and
	 * boolean eventOutputB = true
	 */
	if (ei instanceof EventInput){
		eventInput = (EventInput) ei;
		eventInputB = true;
	}
	else if(ei instanceof EventOutput){
		eventOutput = (EventOutput) ei;
		eventOutputB = true;
	} 
	/*
	 * Search in the event arcs between the sub modules
	 */	
	List arcs = nces.getModulesEventArcs();
	Iterator arcsIt = arcs.iterator();
	while(arcsIt.hasNext()){
		EventArc arc = (EventArc)arcsIt.next();
		Arc.Pair pair =arc.getPair();
		NCESElement to = arc.getPair().getTo();		
		/*  
		 * If the arc ends in the searched EventInput or EventOutput
		 * then follow its origin:
		 * if it is an EventOutput then searchInOwnerOfEO
		 * if it is an EventInput then search in the parent of its owner
		 */
		if((eventInputB & (to instanceof EventInput)& (to.equals(eventInput))) ||
	       (eventOutputB & (to instanceof EventOutput)& (to.equals(eventOutput)))){
			  NCESElement sourceFrom = arc.getPair().getFrom();
			  NCES newNces = (NCES)arc.getPair().getFrom().getOwner();
			
			// Arcs whose source has no owner are skipped; addAdditionalArcs and setOwners must
			// have set owners first.
			if(newNces  == null) continue;
			
			/*
			 * Arc Pair from can be either event Output or event Input
			 */
			if(sourceFrom instanceof EventOutput){
				 searchInOwnerOfEO(t, sourceFrom, newNces, cmulativePreConditons);
			}
			else if(sourceFrom instanceof EventInput){
				EventInput sourceCondInput = (EventInput)sourceFrom;
				if(newNces == null) continue;  
				/*
				 * the owner has a parent above
				 * --> call this method w/ it. 
				 */
				if(!(newNces.getParent() instanceof NCES)) continue;
					
				 searchInParentOfEventIO(t, sourceCondInput,(NCES)newNces.getParent(), cmulativePreConditons);
			}			
		 } //end of the if that from the arcsIt() found
  } //end of the arcsIt();
  return;
}

/**
 * Writes the 1st part of the SESA pnt file:
 * for every place its flat file number, its marking and the numbers
 * of its pre and post transitions.
 */

public void fileWriterPartOneForSESA(NCES pn, FileWriter fo){
	
	//if the NCES has inner modules - it is a hierarchical module - 
	if(pn.hasInternalModules()){
		/* 
		 * Iterate through all inner modules
		 * and if a module has any inner Modules 
		 * recall this method with the inner module
		 */
		Collection col = pn.getNCESModules();
		Iterator moduleIt = col.iterator();
		while(moduleIt.hasNext()){
			NCES np = (NCES)moduleIt.next();
			/*
			 * If there are internal modules in this module 
			 * --> RECALL this method for this module
			 * Otherwise: the module is either Internal module 
			 * or module w/o any modules. 
			 */
		 	if(np.getNCESModules().size() >0){
				fileWriterPartOneForSESA(np,fo);
			}else if(np.getNCESModules().size() ==0){
				   /**
					* PART I (Places)
					*/
				   String dataTransfer = getInformationPartOneInModule(np);
				   
				   /**
					* Write information in file
					*/
					try{
					 fo.write(dataTransfer);
					 fo.flush();
					}catch(IOException e){ System.out.println("Exception when writing the first part of pnt file: "+e.getMessage()); }
				   
			 	}
		}
		
	}
	//else if the NCES doesn't have any module
	else if(pn.getNCESModules().size() ==0){
		String dataTransfer = getInformationPartOneInModule(pn);
		/**
		* Write information in file
		*/
		try{
			fo.write(dataTransfer);
			fo.flush();
		}catch(IOException e){ System.out.println("Exception when writing the first part of pnt file: "+e.getMessage());}
	 }		
}

/**
 * 
 * represent the Number of Tokens in Place Pi
 * 
 * inside the module iterate through all Places and build a String 
 * of their numbers, markings and pre/post transition numbers
 * 
 * @param pn
 * @return
 */
private String getInformationPartOneInModule(NCES pn){			
	String output = new String();
	//Iterate through the Places of the Inner Module
	List places = pn.getPlaces();
	List transitions = pn.getTransitions();
	Iterator pls = places.iterator();
	Iterator trs = transitions.iterator();
	while(pls.hasNext()){
//		 numbers of the transitions which lead to the place.
		 String strPreTransitionNumbers = new String();
		 Place p = (Place)pls.next();		
		 // Pre and post transitions come from prePostTransitionProcessing and are empty if it has
		 // not run.
		 Iterator preTransIt = p.getPreTransitions().iterator(); 
			 	 while(preTransIt.hasNext()){
		 Transition t = (Transition)preTransIt.next();
		 strPreTransitionNumbers = strPreTransitionNumbers+t.getNumberInFlatfile()+" ";
		 }
	//numbers of the transitions which follow the place.
		Vector tts = p.getPostTransitions(); 
		String strPostTransitionNumbers = new String();
		// The comma is added only when the place has post transitions; a place with only pre
		// transitions has no separator.
		if(!tts.isEmpty())
		strPreTransitionNumbers = strPreTransitionNumbers+" , ";
		 
		 Iterator postTransIt = tts.iterator(); 
		 while(postTransIt.hasNext()){
		 Transition t = (Transition)postTransIt.next();
		 strPostTransitionNumbers = strPostTransitionNumbers+t.getNumberInFlatfile()+" ";
			 }
		
			// convert marking from float to int
		Float tok = new Float(p.getMarking());
		// The marking is truncated toward zero, so 2.7 tokens is written as 2.
		Integer tokens = tok.intValue();
		char[] spaces = new char[3];
		for(int i=0 ; i< spaces.length; i++){ spaces[i]=' '; }
		String strSpaces = new String(spaces);
		char[] singleSp = new char[1]; 
		singleSp[0] = ' ';
		String strSingularSpaces = new String(singleSp);
		// Example: place 3 with marking 1, pre transition 2 and post transition 5 gives " 3 1   2
		// , 5 " followed by CRLF.
		String oStringOutput = strSingularSpaces + p.getNumberInFlatfile() + " " + tokens.toString() + 
							  						strSpaces+
							  						strPreTransitionNumbers + strPostTransitionNumbers +
							  						"\r\n" ;
		output = output + oStringOutput;
	}
	return output;	
}

public void fileWriterPartTwoForSESA(NCES nces, FileWriter fo){
		
	//if the NCES has inner modules - it is a hierarchical module - 
	if(nces.hasInternalModules()){
				/* 
				 * Iterate through all inner modules
				 * and if a module has any inner Modules 
				 * recall this method with the inner module
				 */
		Collection col = nces.getNCESModules();
		Iterator moduleIt = col.iterator();
		while(moduleIt.hasNext()){
			NCES pn = (NCES)moduleIt.next();
					/*
					 * If there are internal modules in this module 
					 * --> RECALL this method for this module
					 * Otherwise: the module is either Internal module 
					 * or module w/o any modules. 
					 */
			if(pn.getNCESModules().size() >0){
				fileWriterPartTwoForSESA(pn,fo);
			}else if(pn.getNCESModules().size() ==0){
					/**
					* PART II (PlaceDetails)
					*/
				   String dataTransfer2 = getInformationPartTwoInModule(pn);
					/**
					* Write information in file
					*/
					try{
					 fo.write(dataTransfer2);
					 fo.flush();
					}catch(IOException e){ System.out.println("Exception when writing the second part of pnt file: "+e.getMessage()); }
			 }
		}
		
	 }
	//else if the NCES doesn't have any module
	else if(nces.getNCESModules().size() == 0){
		/**
		* PART II (PlaceDetails)
		*/
	   String dataTransfer2 = getInformationPartTwoInModule(nces);
		/**
		* Write information in file
		*/
		try{
		 fo.write(dataTransfer2);
		 fo.flush();
		}catch(IOException e){ System.out.println("Exception when writing the second part of pnt file: "+e.getMessage()); }
	}								
}



/**
 * Builds the place details of the module: flat file number, label
 * padded with spaces and the initial value 0, e.g.
 * pl-nr. name             icp
 * 1: NGUSYolb               0
 * 2: NGSABg                 0
 *
 * @param nces
 * @return
 */
	
private String getInformationPartTwoInModule(NCES nces){
	String output = new String();
	
	List  places = nces.getPlaces();
	Iterator pls = places.iterator(); 
	
	 while(pls.hasNext()){
		Place p = (Place)pls.next();
		int placeLabelLenth = p.getLabel().length();
		// Pads label plus ": " to 34 columns before the 0; a label of 31 or more characters gets
		// no padding, so the columns are no longer aligned.
		char[] strSpace = new char[Math.max(0, 34-(placeLabelLenth+2+1))];
		for(int i=0 ; i< strSpace.length; i++){ strSpace[i]=' '; }
		String oStrSpace = new String(strSpace); 
		 
		// Example: place 1 with label "P1" gives "1: P1" followed by 29 spaces and "0".
		String oStringOutput = p.getNumberInFlatfile() + ": " + p.getLabel() + oStrSpace +
							  				  "0" + "\r\n";
		
		 output += oStringOutput; 
	 }
	return output;
}

/**
 * Method writes the Transition information. Each transition is printed by its
 * number in the flat file, followed by the switch mode, the pre condition
 * places (conditions) and the pre signal transitions (signals).
 */
	
public void  fileWriterPartThreeForSESA(NCES nces, FileWriter fo){
		//if the NCES has inner modules - it is a hierarchical module - 
	if(nces.hasInternalModules()){
		/* 
		 * Iterate through all inner modules
		 * and if a module has any inner Modules 
		 * recall this method with the inner module
		 */
			
		Collection col = nces.getNCESModules();
		Iterator moduleIt = col.iterator();
		while(moduleIt.hasNext()){
			NCES pn = (NCES)moduleIt.next();
			/*
			 * If there are internal modules in this module 
			 * --> RECALL this method for this module
			 * Otherwise: the module is either Internal module 
			 * or module w/o any modules. 
			 */
			if(pn.getNCESModules().size() >0){
				fileWriterPartThreeForSESA(pn,fo);
			}else if(pn.getNCESModules().size() ==0){
				
				/**
				* PART III (Transitions)
				*/
				String dataTransfer3 = getInformationPartThreeInModule(pn);
				/**
				* Write information in file
				*/
				try{
				 fo.write(dataTransfer3);
				 fo.flush();
				}catch(IOException e){ System.out.println("Exception when writing the third part of pnt file: "+e.getMessage()); }	
			}
		}
	}
		//else if the NCES doesn't have any module
	else if(nces.getNCESModules().size() == 0){
		/**
		* PART III (Transitions)
		*/
		String dataTransfer3 = getInformationPartThreeInModule(nces);
		/**
		* Write information in file
		*/
		try{
			fo.write(dataTransfer3);
			fo.flush();
		}catch(IOException e){ System.out.println("Exception when writing the third part of pnt file: "+e.getMessage());
		}		
	}	
}
/**
 * Needs the pre conditions and pre signals filled by the source searches and the switch mode set;
 * a transition with a null switch mode prints "null".
 */
private String getInformationPartThreeInModule(NCES nces){
	String output = new String();		
	//Iterate through the Transitions of the Inner Module
	List transitions = nces.getTransitions();
	Iterator trs = transitions.iterator();	
	while(trs.hasNext()){
				
		String strPreConditionGuard = new String();
			
		Transition t = (Transition)trs.next();
		Iterator preCondIt = t.getPreConditions().iterator();
		char[] singleSp = new char[1]; 
		singleSp[0] = ' ';
		String strCond = new String(singleSp);
		if(!preCondIt.hasNext()){
			   // no pre condition places
			  }
			  else{
			   //Iteration through Places to make the pre-Condition
					int counter = 1;
					while(preCondIt.hasNext()){
						Place pPreCondPlace = (Place)preCondIt.next();
						// After the first place the counter stays at 2, since continue skips the
						// increment; every later place is written with a leading space.
						if(counter >1){
							strCond += " " + pPreCondPlace.getNumberInFlatfile()+":1";
							continue;
						}	
						strCond += pPreCondPlace.getNumberInFlatfile()+":1";
						counter++;	
					}					
				}		
				char[] singleDubEm = new char[2];
				singleDubEm[0] = ' ';
				singleDubEm[1] = ' ';
				String strSingleDubleEm = new String(singleDubEm);
				// strCond still being a single space means there were no pre condition places, and
				// then the guard is only two spaces and ";".
				if(!strCond.equals(new String(singleSp))) strPreConditionGuard = strCond + strSingleDubleEm + ";";
				else strPreConditionGuard = strSingleDubleEm + ";";

				//	 numbers of the transitions which signal this transition.
				Iterator preSignalIt = t.getPreSignals().iterator();
				 String strPreSignalTransitionNumbers = new String();
				 while(preSignalIt.hasNext()){
						 Transition preSignalTransition = (Transition)preSignalIt.next();
						 strPreSignalTransitionNumbers = strPreSignalTransitionNumbers+" "+preSignalTransition.getNumberInFlatfile();
						}
		
				strPreSignalTransitionNumbers += strSingleDubleEm + ";";
			
				char[] spaces = new char[4];
				for(int i=0 ; i< spaces.length; i++){ spaces[i]=' '; }
				
				String strSpaces = new String(spaces);
				 
				// Example: transition 4, mode "g", pre conditions 1 and 2, pre signal 3 gives "4 :
				// 0 g 1:1 2:1  ; 3  ;".
				String oStringOutput = t.getNumberInFlatfile()+" :"+ strSpaces+
									  					  			  				   "0 " + t.getSwitchMode() +				 
																  			   	   strPreConditionGuard +  
								  						   						   	   strPreSignalTransitionNumbers +
																  			   	   "\r\n"; 
				output += oStringOutput;
	}
	return output;	
}

/**
 * Method writes the TMD information in a separate file,
 * one line " place-   transition: ltb, utb" per arc, sorted
 * by place number and transition number. The FileWriter is closed.
 */
public void fileWriterTMDForSESA(NCES nces, FileWriter fo){
//	List of TMDInformation -> place,transition,LTB,UTB
   List TMD = new ArrayList();
   // Collects entries from every module into one list so that the sort covers the whole hierarchy.
   TMD = getTMDInformation(nces,fo,TMD); 	
	
	/*
	 * sort the TMD list by place and transition number
	 */
	Collections.sort(TMD);
	
	Iterator TMDIt = TMD.iterator();
	
	while(TMDIt.hasNext()){
		TMDInformation tmdInfo = (TMDInformation)TMDIt.next();
		String strTmdInformation = tmdInfo.getTMDInformationString();	
		try{
			fo.write(strTmdInformation);
			fo.flush();
		}catch(IOException e){ System.out.println(e.getMessage()); }			
	}
	
	/**
	 * close the FileWriter in this Method!!
	 */
	try{
		fo.close();
	}	
	catch(IOException e){ System.out.println(e.getMessage()); }
}

private List getTMDInformation (NCES nces, FileWriter fo, List TMD){
	//if the NCES has inner modules - it is a hierarchical module - 
	if(nces.hasInternalModules()){
	/* 
	 * Iterate through all inner modules
	 * and if a module has any inner Modules 
	 * recall this method with the inner module
	 */
	
	Collection col = nces.getNCESModules();
	Iterator moduleIt = col.iterator();
	while(moduleIt.hasNext()){
				NCES pn = (NCES)moduleIt.next();
				/*
				 * If there are internal modules in this module 
				 * --> RECALL this method for this module
				 * Otherwise: the module is an Internal module 
				 * whose information is collected directly. 
				 */
				if(pn.hasInternalModules()){
					getTMDInformation(pn,fo,TMD);
				}
				else if(!pn.hasInternalModules()){				
				   getInformationTMDInModule(pn,TMD);  
		
				}
		}
	}
	//else if the NCES doesn't have any module
	else if(!nces.hasInternalModules()){
				getInformationTMDInModule(nces ,TMD); 
			}		
	return TMD;
	}


/**
 * Inside Module !!
 * Iterate through the FlowArcs from a Place to a Transition and collect
 * the flat file numbers of both together with the time interval of the arc.
 */	
private void getInformationTMDInModule(NCES nces, List TMD){
 	// The built string is never used; only the TMD list is passed on.
 	String output = new String();
	
	/*
	 * Iterate through the FlowArcs in nces
	 */
	Iterator flowArcIt = nces.getFlowArcs().iterator();
	Place p = new Place();
	Transition t = new Transition();
	while(flowArcIt.hasNext()){	
		FlowArc arc = (FlowArc)flowArcIt.next();
		Arc.Pair pair = arc.getPair();
		NCESElement sourceElement = pair.getFrom();
		NCESElement destinationElement = pair.getTo();
		// only arcs from a place to a transition are taken
		if(sourceElement instanceof Place){
			p = (Place)sourceElement;
			t = (Transition)destinationElement;
			/*
			 * Get Time Interval Object from the arc
			 */
			FlowArc.TimeInterval timeInt = arc.getTimeInterval();
			//represent the Lower Time Boundary
			String str_ltb = new Integer(timeInt.getStartTime()).toString();
			String str_utb = new Integer(timeInt.getEndTime()).toString();			
			// An end time of -2 is written as "oo".
			if(str_utb.equalsIgnoreCase("-2")) str_utb = "oo"; 
			/*
			 * Write the String in as follows
			 * 		" " + p.No +"-   "+ t.No+": "+str_ltb+", "+str_utb + "\r\n"
			 */ 
			char[] spaces = new char[3];
			for(int i=0 ; i< spaces.length; i++){ spaces[i]=' '; }
			String strSpaces = new String(spaces);
			
			String oStringOutput = " "+ p.getNumberInFlatfile()+"-"+ strSpaces+
									  				t.getNumberInFlatfile() + ": " + str_ltb + ", " + str_utb + "\r\n" ;
			output += oStringOutput;
			
			// save the Places&Transitions TMD information in a List and sort it later on!
			TMDInformation tmdInfo = new TMDInformation(p.getNumberInFlatfile(),t.getNumberInFlatfile(),
																								  str_ltb , str_utb );
			if(!tmdInfo.equals(null)) TMD.add(tmdInfo);
		}
	}	
 }
/**
 * One timing line of the .tmd file; instances are ordered by place number and then transition
 * number.
 */
class TMDInformation implements Comparable{
	private int placeNo;
	private int transitionNo;
	private String str_ltb = new String();
	private String str_utb = new String();
	
	TMDInformation(int pNo, int tNo,String ltb, String utb){
		placeNo = pNo;
		transitionNo = tNo;
		str_ltb = ltb;
		str_utb = utb;
	}
	
	public int getPlaceNo(){
		return placeNo;
	}
	public int getTransitionNo(){
		return transitionNo;
	}
	
	public String getStr_ltb(){
		return str_ltb;
	}
	
	public String getStr_utb(){
		return str_utb;
	}
	
/**
 * Compare this TMDInfo object by the placeNo, then by the transitionNo.
 * Returns -10 if obj is no TMDInformation.
 */
public int compareTo(Object obj){
	// Anything that is not a TMDInformation sorts before this object; the list holds only
	// TMDInformation entries, so that branch is not reached there.
	if(!(obj instanceof TMDInformation)) return -10;
		TMDInformation obj_tmdInformation = (TMDInformation)obj;
		if(	placeNo < obj_tmdInformation.placeNo||
			(placeNo == obj_tmdInformation.placeNo &&
			 transitionNo < obj_tmdInformation.transitionNo)) return -1;
			 else if (placeNo > obj_tmdInformation.placeNo ||
							 ( placeNo == obj_tmdInformation.placeNo  &&
							    transitionNo > obj_tmdInformation.transitionNo)) return 1;
							    else if (placeNo == obj_tmdInformation.placeNo &&
							    				transitionNo == obj_tmdInformation.transitionNo ){
											return 0;
											}			
	return 0;
}
public String getTMDInformationString(){
		String output = new String();
		
		char[] spaces = new char[3];
		for(int i=0 ; i< spaces.length; i++){ spaces[i]=' '; }
		String strSpaces = new String(spaces);
		
		// Example: place 2, transition 7, bounds 0 and "oo" gives " 2-   7: 0, oo" followed by
		// CRLF.
		String oStringOutput = " "+ placeNo +"-"+ strSpaces+
								  				transitionNo + ": " + str_ltb + ", " + str_utb + "\r\n" ;
		output += oStringOutput;	
		return output;				
}
}

public void sesaFileWriter(NCES nces){
	try{		 	
				
		// Writes to a fixed path rather than one chosen by the user; fileWriterTMDForSESA closes
		// writerTMD itself, so it must not be reused after this call.
		FileWriter writerTMD =  new FileWriter("D:\\Test\\testTMD.tmd");
		fileWriterTMDForSESA(nces,writerTMD);
  
		/*
		 * Create an FileWriter Object 
		 */
		FileWriter fo =  new FileWriter("D:\\Test\\testSESAFileWriter.pnt");			
			/*
			 * Write the 1st part of SESA acts on places.
			 * represent the Number of Tokens in Place Pi
			 */
			fo.write("P   M   PRE,POST  NET 1:\r\n");
			fo.flush();
			
			/**
			 * write the information about the places
			 */
			fileWriterPartOneForSESA(nces,fo);
					
			fo.write("@\r\n");
			fo.flush();
				
			/*
			 * PART II (PlaceDetails)
			 * represent place's labels.
			 */
			fo.write("pl-nr. name             icp\r\n");
			fo.flush();
			fileWriterPartTwoForSESA(nces,fo);
			// The section separator "@" is followed by CRLF here, but the last one is written with
			// a bare LF.
			fo.write("@\r\n");
			fo.flush();
				
			/*
			 * PART III (Transition)
			 */
			fo.write("tr-nr. name             pri it conditions; signals;\r\n");
			fo.flush();
			
			fileWriterPartThreeForSESA(nces,fo);
			// Only LF ends the final "@" line, unlike every other line of the file.
			fo.write("@\n");
			fo.flush();
			fo.close();
		
	}catch(IOException e ){System.out.println("Problem when creating filewriter object: "+e.getMessage()); }			
 }

	/**
	 * Parents are set going down so that the searches can later climb with getParent.
	 */
	private void setOwners(NCES nces){
	/*
	 * if the module has submodules:
	 * Set its owner and the owners of all its contents
	 */
	if(nces.hasInternalModules()){
		/* 
		 * Set the owner for every composite function Module
		 * recall this method with the inner module
		 */
		setOwnersInCompositeModule(nces);
		Collection col = nces.getNCESModules();
		Iterator moduleIt = col.iterator();
		while(moduleIt.hasNext()){
			NCES np = (NCES)moduleIt.next();
			/*
			 * If there are internal modules in this module 
			 * --> RECALL this method for this module
			 * Otherwise: the module is either Internal module 
			 * or module w/o any modules. 
			 */
		 	if(np.hasInternalModules()){
				/*
				 * set the parent of the module np as the module nces
				 */
				np.setParent(nces);
				setOwners(np);
		}
			else if(!np.hasInternalModules()){
				/*
				 * set the parent of the module np as the module nces
				 */
				np.setParent(nces);
				/*
				 * set the owner in the modules inner Elements
				 */
			 	setOwnersInInternalModule(np);
			}
		}
	}
	    else if(!(nces.hasInternalModules())){
			// this module has no internal modules: set the owner of its elements
			setOwnersInInternalModule(nces);
	    }
	}
	
	/**
	 * Sets the owner of the arcs connecting sub modules to the composite module that holds them.
	 */
	private void setOwnersInCompositeModule(NCES module){
		/*
		 * set the owner of the event arcs between the sub modules
		 */
		List eventArcs = module.getModulesEventArcs();
		Iterator eventIt1 = eventArcs.iterator();
		while(eventIt1.hasNext()){
			EventArc eventArc = (EventArc)eventIt1.next();
			eventArc.setOwner(module);
		}	
		/*
		 * set the owner of the condition arcs between the sub modules
		 */
		Iterator conditionIt1 = module.getModulesConditionArcs().iterator();
		while(conditionIt1.hasNext()){
			ConditionArc conditionArc = (ConditionArc)conditionIt1.next();
			conditionArc.setOwner(module);
		}
	}
	
	/**
	 * This method sets the module as owner of all its elements 
	 * 
	 * @param nces
	 */
	private void setOwnersInInternalModule(NCES nces){
		/*
		 * "getPlaces();"
		 */
		Iterator placeIt = nces.getPlaces().iterator();
		
		while(placeIt.hasNext()){
			/*
			 * set owner for the Place			
			 */
			Place place = (Place)placeIt.next();
			place.setOwner(nces);;
			} //end of WHILE Iterate through the Places	
		/*
		 * set the owner of the transitions, default switch mode "g"
		 */					
		Iterator transitionIt = nces.getTransitions().iterator();
		while(transitionIt.hasNext()){						
			Transition transition = (Transition)transitionIt.next();
			transition.setOwner(nces);
			// Transitions without a switch mode get "g", so part three never prints a null mode
			// for them.
			if(transition.getSwitchMode() == null)
				transition.setSwitchMode("g");
		} //end of transitions
		/*
		 * iterate through the condition inputs and set the owner
		 */
		Iterator conditionInputIt = nces.getConditionInputs().iterator();
		while(conditionInputIt.hasNext()){
			ConditionInput ci = (ConditionInput)conditionInputIt.next();
			ci.setOwner(nces);
		}
		/*
		 * iterate through the condition outputs and set the owner
		 */
		Iterator conditionOutputIt = nces.getConditionOutputs().iterator();
		while(conditionOutputIt.hasNext()){
			ConditionOutput co = 	(ConditionOutput)conditionOutputIt.next();
			co.setOwner(nces);
		}
		/*
		 * iterate through the event inputs and set the owner
		 */
		Iterator eventInputIt = nces.getEventInputs().iterator();
		while(eventInputIt.hasNext()){
			EventInput ei = (EventInput)eventInputIt.next();
			ei.setOwner(nces);
		}
		/*
		 * iterate through the event outputs and set the owner
		 */
		Iterator eventOutputIt = nces.getEventOutputs().iterator();
		while(eventOutputIt.hasNext()){
			EventOutput eo = (EventOutput)eventOutputIt.next();
			eo.setOwner(nces);
		}
		/*
		 * iterate through the flow arcs and set the owner
		 */	
		Iterator flowarcIt = nces.getFlowArcs().iterator();
		while(flowarcIt.hasNext()){
			FlowArc arc = (FlowArc)flowarcIt.next();
			arc.setOwner(nces);
		}
		/*
		 * iterate through the condition arcs and set the owner
		 */	
		Iterator conditionArcIt = nces.getConditionArcs().iterator();
		while(conditionArcIt.hasNext()){
			ConditionArc conditionArc = (ConditionArc)conditionArcIt.next();
			conditionArc.setOwner(nces);
		}
		/*
		 * iterate through the event arcs and set the owner
		 */	
		Iterator eventArcIt = nces.getEventArcs().iterator();
		while(eventArcIt.hasNext()){
			EventArc eventArc = (EventArc)eventArcIt.next();
			eventArc.setOwner(nces);
		}	
	}
	/**
	 * Also sets the parent of every sub module; the condition and event searches rely on these
	 * parents to climb.
	 */
	private void  addAdditionalArcs(NCES nces){
		/*
		 * if the module has submodules:
		 * "addOutgoing/incoming Arcs for all its Elements"
		 */
		if(nces.hasInternalModules()){
			// A composite module's own element arcs and its connecting arcs are attached as well
			// as those of its sub modules.
			addAdditionalArcsInModule(nces);
			Collection col = nces.getNCESModules();
			Iterator moduleIt = col.iterator();
			/* 
			 * Iterate through all Modules (composite and internal)
			 * from the main module
			 */
			while(moduleIt.hasNext()){
				NCES np = (NCES)moduleIt.next();
				/*
				 * If the module has internal Modules:
				 * --> recall this function for this module 
				 * Otherwise: the module has no internal module
				 * so proceed with this module
				 */
				if(np.hasInternalModules()){
						np.setParent(nces);
						addAdditionalArcs(np);  					
				  	}
					   else if(!np.hasInternalModules()){
							np.setParent(nces);
							/*
							 * add the incoming/outgoing arcs of the module's elements
							 */
							   addAdditionalArcsInModule(np);	
					 }
				}
			}
			/*
			 * else if the Module NCES has no submodules,
			 * add the incoming/outgoing arcs of its own elements
			 */  
		 else if(!(nces.hasInternalModules())){
				addAdditionalArcsInModule(nces);
		  }
		}
	
	private void addAdditionalArcsInModule(NCES nces){
		
		/*
		 * Add incoming/outgoing Arcs for Places and Transitions:
		 * "add the incoming Arcs for the place which is "to" in the pair of the arc"
		 * & add the outgoing arcs for the transition which is "from" in the pair of the arc
		 * and vise versa
		 */
		Iterator flowArcIt = nces.getFlowArcs().iterator();
		while(flowArcIt.hasNext()){
			FlowArc arc = (FlowArc)flowArcIt.next();
			Arc.Pair pair = arc.getPair();	
			/*
			 * "add the incoming Arcs for the place which is "to" in the pair of the arc
			 * & add the outgoing arcs for the transition which is "from" in the pair of the arc
			 */			
			if(pair.getTo() instanceof Place){
				// A flow arc ending in a place must start at a transition; any other start type
				// throws ClassCastException.
				nces.getPlace(((Place)pair.getTo()).getNumber()).addIncomingArc(arc);
				nces.getTransition(((Transition)pair.getFrom()).getLabel()).addOutgoingArc(arc);
			}
			/*
			 *the opposite of the previous if:
			 *the incoming arcs for the transition which is "to" in the pair of the arc
			 *&The outgoing arcs for the place which is "from" in the pair of the arc
			 */   
			else if(pair.getFrom() instanceof Place){
				nces.getPlace(((Place)pair.getFrom()).getNumber()).addOutgoingArc(arc);
				nces.getTransition(((Transition)pair.getTo()).getLabel()).addIncomingArc(arc);
			}			
		}//end of ITERATING FLOWARC
		/*
		 * the same for the set of condition arcs "getConditionArcs"
		 */
		Iterator conditionArcIt = nces.getConditionArcs().iterator();
		while(conditionArcIt.hasNext()){
			ConditionArc arc = (ConditionArc)conditionArcIt.next();
			Arc.Pair pair = arc.getPair();	
			/*
			 * the possible "to" types are: Place, Transition, ConditionInput and condition Output
			 */
			if(pair.getTo() instanceof Place){
				nces.getPlace(((Place)pair.getTo()).getNumber()).addIncomingArc(arc);
			}
			else if(pair.getTo() instanceof Transition){
				nces.getTransition(((Transition)pair.getTo()).getLabel()).addIncomingArc(arc);
			}
			else if(pair.getTo() instanceof ConditionInput){
				nces.getConditionInput(((ConditionInput)pair.getTo()).getLabel()).addIncomingArc(arc);
			}
			else if(pair.getTo() instanceof ConditionOutput){
				nces.getConditionOutput(((ConditionOutput)pair.getTo()).getLabel()).addIncomingArc(arc);
			}
			/*
			 * the possible "from" types are: Transition, ConditionInput, condition Output and Place
			 */
			if(pair.getFrom() instanceof Transition){
				nces.getTransition(((Transition)pair.getFrom()).getLabel()).addOutgoingArc(arc);
			}
			else if(pair.getFrom() instanceof ConditionInput){
				nces.getConditionInput(((ConditionInput)pair.getFrom()).getLabel()).addOutgoingArc(arc);
			}
			else if(pair.getFrom() instanceof ConditionOutput){
				nces.getConditionOutput(((ConditionOutput)pair.getFrom()).getLabel()).addOutgoingArc(arc);
			}
			else if(pair.getFrom() instanceof Place){
				nces.getPlace(((Place)pair.getFrom()).getNumber()).addOutgoingArc(arc);
			}					
		}//end of ITERATING Condition ARCS
		/*
		 * the same for the set of event arcs "getEventArcs()"
		 */
		Iterator eventArcIt = nces.getEventArcs().iterator();
		while(eventArcIt.hasNext()){
			EventArc arc = (EventArc)eventArcIt.next();
			Arc.Pair pair = arc.getPair();	
			/*
			 * the possible "to" types are: Transition, EventInput and EventOutput
			 */
			if(pair.getTo() instanceof Transition){
				nces.getTransition(((Transition)pair.getTo()).getLabel()).addIncomingArc(arc);
			}
			else if(pair.getTo() instanceof EventInput){
				nces.getEventInput(((EventInput)pair.getTo()).getLabel()).addIncomingArc(arc);
			}
			else if(pair.getTo() instanceof EventOutput){
				nces.getEventOutput(((EventOutput)pair.getTo()).getLabel()).addIncomingArc(arc);
			}
			/*
			 * the possible "from" types are: Transition, EventOutput and EventInput
			 */
			if(pair.getFrom() instanceof Transition){
				nces.getTransition(((Transition)pair.getFrom()).getLabel()).addOutgoingArc(arc);
			}
			else if(pair.getFrom() instanceof EventInput){
				nces.getEventInput(((EventInput)pair.getFrom()).getLabel()).addOutgoingArc(arc);
			}
			else if(pair.getFrom() instanceof EventOutput){
				nces.getEventOutput(((EventOutput)pair.getFrom()).getLabel()).addOutgoingArc(arc);
			}	
		}//end of iterating event Arcs	
		/*
		 * iterate through the event Arcs between the sub Modules 
		 * and add them as outgoing/incoming Arc of their source & destination
		 * (EventInput & EventOutput of the sub modules)
		 */
		Iterator EEMIt = nces.getModulesEventArcs().iterator();
		while(EEMIt.hasNext()){
			EventArc arc = (EventArc)EEMIt.next();
			Arc.Pair pair = arc.getPair();
			/*
			 * an arc connecting transition to transition 
			 * between modules is not handled here
			 */ 
			if(pair.getTo() instanceof EventInput){
				EventInput eventInput = (EventInput)pair.getTo();
				// Reads the owner of the input, so owners must already be set; a null owner throws
				// on the next line.
				NCES newPN = (NCES)eventInput.getOwner();
				/*
				 * the EventInput is looked up through the sub module
				 * with the owner's name and type
				 */
				nces.getNCESModule(newPN.getName(),newPN.getType()).getEventInput(eventInput.getLabel()).addIncomingArc(arc);
			}
			else if(pair.getTo() instanceof EventOutput){
				EventOutput eventOutPut = (EventOutput)pair.getTo();
				NCES newPN = (NCES)eventOutPut.getOwner();
				newPN.getEventOutput(eventOutPut.getLabel()).addIncomingArc(arc);
			}
			if(pair.getFrom() instanceof EventInput){
				EventInput eventInput = (EventInput)pair.getFrom();
				NCES newPN = (NCES)eventInput.getOwner();
				newPN.getEventInput(eventInput.getLabel()).addOutgoingArc(arc);
			}
			else if(pair.getFrom() instanceof EventOutput){
				EventOutput eventOutPut = (EventOutput)pair.getFrom();
				NCES newPN = (NCES)eventOutPut.getOwner();
				newPN.getEventOutput(eventOutPut.getLabel()).addOutgoingArc(arc);
			}
		}//end of iterating the module event arcs	
			/*
			 * the condition arcs between the sub modules:
			 * their ends are ConditionInputs or ConditionOutputs
			 * of the modules owning them
			 */
		Iterator MCAIt = nces.getModulesConditionArcs().iterator();	
		while(MCAIt.hasNext()){
			ConditionArc arc = (ConditionArc)MCAIt.next();
			Arc.Pair pair = arc.getPair();
			if(pair.getTo() instanceof ConditionInput){
				ConditionInput condInput = (ConditionInput)pair.getTo();
				// The ends of connecting condition arcs are attached on the module that owns them,
				// not on this module.
				NCES newPN = (NCES)condInput.getOwner();
				newPN.getConditionInput(condInput.getLabel()).addIncomingArc(arc);
			}
			else if(pair.getTo() instanceof ConditionOutput){
				ConditionOutput condOutPut = (ConditionOutput)pair.getTo();
				NCES newPN = (NCES)condOutPut.getOwner();
				newPN.getConditionOutput(condOutPut.getLabel()).addIncomingArc(arc);
			}
			if(pair.getFrom() instanceof ConditionInput){
			 	ConditionInput condinput = (ConditionInput)pair.getFrom();
			 	NCES newPN = (NCES)condinput.getOwner();
			 	newPN.getConditionInput(condinput.getLabel()).addOutgoingArc(arc);
			 }
			 else if(pair.getFrom() instanceof ConditionOutput){
				ConditionOutput condOutPut = (ConditionOutput)pair.getFrom();
				NCES newPN = (NCES)condOutPut.getOwner();
				newPN.getConditionOutput(condOutPut.getLabel()).addOutgoingArc(arc);
			 }
			
		}//end of iterating the module condition arcs
		 }
	
	/**
	 * Method used to save the .pnt and .tmd files for 
	 * SESA-tools. 
	 */
	public void savePNTandTMDFiles(){	
		JFileChooser fileChooser = new JFileChooser();
  		FileFilter filter = new FileFilter();
  		filter.addExtension( "pnt" );
  		filter.addExtension( "tmd" );
  		fileChooser.setFileFilter( filter );
  		fileChooser.setSelectedFile(new File(strName));
  		// A fresh, never-shown Frame is used as the dialog parent, so the chooser is not tied to
  		// any open window.
  		if( fileChooser.showDialog( new Frame(), "Save" )
  	  		== JFileChooser.APPROVE_OPTION )
  	  				{

		    		// A chosen ".pnt" or ".tmd" extension is dropped, so "net.pnt" gives
		    		// "net.pnt" and "net.tmd".
		    		String basePath = fileChooser.getSelectedFile().getPath();
		    		String lowerPath = basePath.toLowerCase();
		    		if ( lowerPath.endsWith( ".pnt" ) || lowerPath.endsWith( ".tmd" ) )
		    			basePath = basePath.substring( 0, basePath.length() - 4 );
		    		{
			 	   		/*
						 * Create an FileWriter Object and write the pnt file
						 */
						try{
							FileWriter fo =  new FileWriter(basePath+".pnt");
							/*
							 * Write the 1st part of SESA acts on places.
							 * represent the Number of Tokens in Place Pi
							 */
							fo.write("P   M   PRE,POST  NET 1:\r\n");
							fo.flush();
							
							/**
							 * write the information about the places
							 */
							fileWriterPartOneForSESA(nces,fo);
									
							fo.write("@\r\n");
							fo.flush();
								
							/*
							 * PART II (PlaceDetails)
							 * represent place's labels.
							 */
							fo.write("pl-nr. name             icp\r\n");
							fo.flush();
							fileWriterPartTwoForSESA(nces,fo);
							fo.write("@\r\n");
							fo.flush();
								
							/*
							 * PART III (Transition)
							 */
							fo.write("tr-nr. name             pri it conditions; signals;\r\n");
							fo.flush();
							
							fileWriterPartThreeForSESA(nces,fo);
							// Only LF ends the final "@" line, unlike every other line of the
							// file.
							fo.write("@\n");
							fo.flush();
					  	    fo.close();
						}catch(Exception exp){  System.out.println("Exception saving pnt file: "+exp.getMessage()); }
		    		} 
			  			
					// create the tmd Timing file
					try{
						// The .tmd file is written whatever the outcome of the .pnt block, and
						// fileWriterTMDForSESA closes this writer.
						FileWriter fo =  new FileWriter(basePath+".tmd");
						fileWriterTMDForSESA(nces,fo);
					}catch(Exception exp){ System.out.println("Exception saving tmd file: "+exp.getMessage()); }
	} 
	}
	
	/*
	 * Prepares the NCES and writes the SESA input files
	 */
	public void generateSESAInputFiles(){
		 /**
		  * add Arcs First before you can proceed:
		  * the processing relies on the incoming and outgoing arcs
		  * of every Element (Place,Transition,etc)
		  */
		 
		 setOwners(nces);
		 addAdditionalArcs(nces);
		/**
		 * resetPreSignalList, resetPreConditionList for Transitions
		 */
		 resetPreListsForTransitions(nces);
		/*
		 * Number of the Places from Flat File in Every Module
		 * 
		 */
		 renumberAllPlaces(nces,1);
		/*
		* Number of the Transition from Flat File in Every Module
		*/
		 renumberAllTransitions(nces,1);
	    /*
	     * Get Pre and Post Transitions of Places
	     */
			prePostTransitionProcessing(nces);
			 /*
			  * Get SourcePlaces for Condition Input
			  */
		  sourcePlacesForCItoTransitionProcesing(nces);
		  		/*
				 * get Source Transition for Event Input 
				 */
		  sourceTransitionsForEItoTransitionProcesing(nces);
		  /*
		   * write the two files (PNT + TMD) for SESA
	     */
		savePNTandTMDFiles();	 

}
	
	/**
	 * This Method iterates the transitons of the main module and all of its 
	 * sub modules and resets their pre condition places and pre signal transitions.
	 * 
	 * @param pn main Module
	 * */
	private void resetPreListsForTransitions(NCES pn){
		//if the NCES has inner modules - it is a hierarchical module - 
		if(pn.hasInternalModules()){
					/* 
					 * Iterate through all inner modules
					 * and if a module has any inner Modules 
					 * recall this method with the inner module
					 */
			
			Collection col = pn.getNCESModules();
			Iterator moduleIt = col.iterator();
			while(moduleIt.hasNext()){
				NCES np = (NCES)moduleIt.next();
							/*
							 * If there are internal modules in this module 
							 * --> RECALL this method for this module
							 * Otherwise: the module is either Internal module 
							 * or module w/o any modules. 
							 */
				if(np.hasInternalModules()){
					np.setParent(pn);
					resetPreListsForTransitions(np);
				}
				else if(!np.hasInternalModules()){				
					np.setParent(pn);
					resetPreListsForTransitionsInModule(np);  
				}
			}
		}
		//else if the NCES doesn't have any module
		else if(!pn.hasInternalModules()){
			resetPreListsForTransitionsInModule(pn); 
				}		
			return; 
	}
	
	/**
	 * this method iterates the given Module and resets the pre condition places and pre
	 * signal transitions lists for all its transitions.
	 * 
	 * @param pn
	 */
	private void resetPreListsForTransitionsInModule(NCES pn){
		Iterator transitionsIt = pn.getTransitions().iterator();
		while(transitionsIt.hasNext()){
			Transition t = (Transition)transitionsIt.next();
			// Clears the lists filled by the condition and event source searches so that a new run
			// starts empty.
			t.resetPreConditions();
			t.resetPreSignals();
		}		
	}
}
