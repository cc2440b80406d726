/*
 * Builds matrices that describe a hierarchical NCES net for analysis, with rows and columns
 * addressed by each place's and transition's flat-file number minus one. The constructor first
 * renumbers every place and transition from 1 through SESAFileWriter and sizes the matrices from
 * those counts. Then it walks the module tree and adds the arc capacities. fillConditionMatrix and
 * fillEventMatrix are called separately later, and they reuse m, n and the numbering that the
 * constructor set up.
 */
package fi.dalviria.pe.movida.analysis;

import fi.dalviria.pe.movida.nces.Arc;
import fi.dalviria.pe.movida.nces.FlowArc;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.NCESElement;
import fi.dalviria.pe.movida.nces.Place;
import fi.dalviria.pe.movida.nces.Transition;
import fi.dalviria.pe.movida.sesa.SESAFileWriter;

import java.util.Iterator;
import java.util.Vector;

/**
 * This class takes the capacities of the arcs of an NCE system and represents
 * them in an incidence matrix of the NCE system.
 */
public class IncidenceMatrix {
	/**
	 * The entry for place i and transition j is the capacity of arcs from j into i minus the
	 * capacity of arcs from i into j.
	 */
	private float[][] incidenceMatrix;
	int m; // number of places in the net
	int n; // number of transitions in the net

	/**
	 * The m-by-n condition matrix counts condition links from a place to a transition; the n-by-n
	 * event matrix holds 1 where the row transition signals the column transition.
	 */
	private float[][] conditionMatrix;
	private float[][] eventMatrix;

	public IncidenceMatrix(NCES nces) {

		SESAFileWriter sfw = new SESAFileWriter(nces);
		// renumber
		// All Places and Transitions
		sfw.renumberAllPlaces(nces, 1);
		// Numbering must start at 1 and happen before the dimensions are read, so that every
		// number minus one is a valid index.
		sfw.renumberAllTransitions(nces, 1);
		sfw.sourcePlacesForCItoTransitionProcesing(nces);
		sfw.sourceTransitionsForEItoTransitionProcesing(nces);

		//find out the dimensions
		m = sfw.getStartPlaceNumber() - 1;
		// The start numbers are the next free numbers, so five places numbered 1 to 5 leave 6,
		// giving m = 5.
		n = sfw.getStartTransitionNumber() - 1;

		// create array with the corresponding dimensions
		incidenceMatrix = new float[m][];
		for (int i = 0; i < m; i++) {
			incidenceMatrix[i] = new float[n];
		}

		// initialise the matrix
		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				incidenceMatrix[i][j] = 0;
			}
		}
		fillIncidenceMatrix(nces);
	}

	/**
	 * Creates the incidence matrix from an NCES --> C
	 */
	public void fillIncidenceMatrix(NCES nces) {

		// Only leaf modules have their arcs read; a module that has submodules is descended into
		// instead.
		if (nces.hasInternalModules()) {
			Iterator<NCES> it = nces.getNCESModules().iterator();

			while (it.hasNext()) {
				NCES module = it.next();
				if (module.getNCESModules().size() > 0) {
					fillIncidenceMatrix(module);
				} else if (module.getNCESModules().size() == 0) {
					fillIncidenceMatrixFromModule(module);
				}
			}
		} else if (nces.getNCESModules().size() == 0) { //if something inserted directly in the canvas
			fillIncidenceMatrixFromModule(nces);
		}

	}

	public void fillIncidenceMatrixFromModule(NCES nces) {

			Iterator arcIt = nces.getFlowArcs().iterator();

			while (arcIt.hasNext()) {
				FlowArc fa = (FlowArc) arcIt.next();
				float weight = fa.getCapacity();
				// Get source and destination
				Arc.Pair arcSourceDest = fa.getPair();
				NCESElement from = arcSourceDest.getFrom();
				NCESElement to = arcSourceDest.getTo();

				// A place-to-transition arc has a Transition as its target, which is what the
				// casts rely on.
				if (from instanceof Place) {
					Place errorPlace = (Place) from;
					Transition errorTransition = (Transition) to;
					// Because the entries accumulate, a loop made of arcs p3 to t2 with capacity 2
					// and t2 to p3 with capacity 1 leaves a net -1 at index [2][1].
					incidenceMatrix[errorPlace.getNumberInFlatfile() - 1][errorTransition.getNumberInFlatfile() - 1] += -weight;

				} else if (from instanceof Transition) {
					Transition errorTransition = (Transition) from;
					Place errorPlace = (Place) to;
					incidenceMatrix[errorPlace.getNumberInFlatfile() - 1][errorTransition.getNumberInFlatfile() - 1] += weight;
				}
			}


	}

	public float[][] getIncidenceMatrix() {
		return incidenceMatrix;
	}

	public void fillConditionMatrix(NCES nces) {
		conditionMatrix = new float[m][n];

		// The flattened transition list is built on demand when it is still empty.
		if (nces.getALLNCESTransitions().size() == 0) {
			nces.retrieveAllTransitions(nces);
		}
		Vector allTs = nces.getALLNCESTransitions();
		for (int i = 0; i < allTs.size(); i++) {
			Transition ti = (Transition) allTs.get(i);
			Vector<Place> conditionPlaces = ti.getPreConditions();
			System.out.println(ti.getLabel());
			for (int index = 0; index < conditionPlaces.size(); index++) {
				Place p = conditionPlaces.get(index);
				System.out.print(" " + p.getLabel());
				//CONDITIONS
				conditionMatrix[p.getNumberInFlatfile() - 1][ti.getNumberInFlatfile() - 1] += 1;
			}
			System.out.println("--------------------");
		}

		System.out.println("CONDITION MATRIX " + m + " " + n);
		// -------------------------- conditions check -----------------
		for (int i = 0; i < conditionMatrix.length; i++) {
			for (int j = 0; j < conditionMatrix[0].length; j++) {
				if (conditionMatrix[i][j] != 0) {
					System.out.println(i + " " + j + ": " + conditionMatrix[i][j]);
				}
			}
		}
	}

	public float[][] getConditionMatrix() {
		return conditionMatrix;
	}

	public void fillEventMatrix(NCES nces) {
		eventMatrix = new float[n][n];

		if (nces.getALLNCESTransitions().size() == 0) {
			nces.retrieveAllTransitions(nces);
		}

		Vector<Transition> allTs = nces.getALLNCESTransitions();
		for (int i = 0; i < allTs.size(); i++) {
			Transition ti = allTs.get(i);
			Vector<Transition> eventTransitions = ti.getPreSignals();
			for (int index = 0; index < eventTransitions.size(); index++) {
				Transition t = eventTransitions.get(index);
				// This sets the entry to 1 rather than adding, so repeated signals between the
				// same pair still give 1.
				eventMatrix[t.getNumberInFlatfile() - 1][ti.getNumberInFlatfile() - 1] = 1;
			}
		}
	}

	public float[][] getEventMatrix() {
		return eventMatrix;
	}

}
