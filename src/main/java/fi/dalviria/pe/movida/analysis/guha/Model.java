/*
 * Sorts the IO places of an NCES model into four groups (plant outputs, controller outputs,
 * controller inputs, plant inputs) by the type of each place's owning net and, for inputs, by the
 * name of that net's owner. The count methods then walk the state space and record, in per-pair
 * integer matrices, how often a change of one group's variable on a step s to sj is followed by a
 * change of another group's variable on the step sj to sl. generateGUHAModel instead stores each
 * state's marking values for all grouped variables in one wide matrix.
 */
package fi.dalviria.pe.movida.analysis.guha;

import fi.dalviria.pe.movida.analysis.Bounds;
import fi.dalviria.pe.movida.analysis.CompositeState;
import fi.dalviria.pe.movida.analysis.NCESAnalyzer;
import fi.dalviria.pe.movida.analysis.State;
import fi.dalviria.pe.movida.analysis.StateSpace;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.Place;

import java.util.Vector;

public class Model {

	/**
	 * The state space whose states and successor lists every analysis method walks.
	 */
	private StateSpace stateSpace;
	private NCES nces;
	/**
	 * One row per state and one column per IO place; generateGUHAModel fills only the columns for
	 * the four grouped vectors.
	 */
	private int[][] guhaModel;
	/**
	 * Counts indexed [plant output position][controller input position]; the other matrices follow
	 * the same [first group][second group] order as their names.
	 */
	private int[][] modelBOPlantBIController;
	private int[][] modelBIPlantBOPlant;
	private int[][] modelBIControllerBOController;
	private int[][] modelBOControllerBIPlant;
	private int[][] modelBIControllerBIController;

	/**
	 * The four group vectors hold Place objects, and a place's position in its vector is the row
	 * or column index used for that group in the count matrices.
	 */
	private Vector biPlant;
	private Vector boPlant;
	private Vector biController;
	private Vector boController;

	/**
	 * Set only by the NCESAnalyzer constructor; fillGUHAModels uses it to stop the walker and open
	 * the bounds window, so that method needs this constructor.
	 */
	private NCESAnalyzer na;

	/**
	 * Groups the net's current IO place list, retrieving it only when none is held yet, and sizes
	 * every matrix from the group counts.
	 */
	public Model(StateSpace ss, NCES n) {
		super();
		stateSpace = ss;
		nces = n;
		biController = new Vector();
		biPlant = new Vector();
		boController = new Vector();
		boPlant = new Vector();
		if (nces.getIOPlaces() == null) {
			nces.retrieveAllIOVariables();
		}
		// The IO place list is read from the net passed in, which is the same object stored in the
		// nces field.
		Vector v = n.getIOPlaces();
		for (int i = 0; i < v.size(); i++) {
			Place p = (Place) v.get(i);
			NCES nc = (NCES) p.getOwner();

			// Owner type "bool_output" puts a place with the plant outputs and "bool_output2" with
			// the controller outputs. "bool_input" is split by the name of the owner's owner. A
			// bool_input under any other owner name, and any other type, joins no group.
			if (nc.getType().equals("bool_output")) {
				boPlant.add(p);
			} else if (nc.getType().equals("bool_output2")) {
				boController.add(p);
			} else if (nc.getType().equals("bool_input")) {
				if (nc.getOwner().toString().equals("CONTROLLER_MODEL")) {
					biController.add(p);
				} else if (nc.getOwner().toString().equals("Plant")) {
					biPlant.add(p);
				}
			}
		}
		// Prints the group sizes in the order controller outputs, plant inputs, plant outputs,
		// controller inputs.
		System.out.println(boController.size() + " " + biPlant.size() + " " + boPlant.size() + " " + biController.size());
		// The matrices start at zero and the count methods only add to them, so running the same
		// count twice doubles its entries.
		modelBIControllerBOController = new int[biController.size()][boController.size()];
		modelBIPlantBOPlant = new int[biPlant.size()][boPlant.size()];
		modelBOControllerBIPlant = new int[boController.size()][biPlant.size()];
		modelBOPlantBIController = new int[boPlant.size()][biController.size()];
		modelBIControllerBIController = new int[biController.size()][biController.size()];
		// Columns count every IO place, while generateGUHAModel fills only the leading columns
		// that cover the grouped places, so any ungrouped places leave trailing zero columns.
		guhaModel = new int[stateSpace.getStates().size()][v.size()];

	}

	/**
	 * Takes the state space and net from the analyzer and rebuilds the IO place lists before
	 * grouping, so the groups reflect the net as it is now.
	 */
	public Model(NCESAnalyzer n) {
		super();
		na = n;
		stateSpace = na.getStateSpace();
		System.out.println("-------" + stateSpace.getStates().size());
		nces = na.getNCES();
		biController = new Vector();
		biPlant = new Vector();
		boController = new Vector();
		boPlant = new Vector();

		// Both lists are reset first, and retrieval then runs whenever the list is missing or
		// empty afterwards.
		nces.resetFlatfileIOPlaces();
		nces.resetIOPlaces();
		if (nces.getIOPlaces() == null || nces.getIOPlaces().size() == 0) {
			nces.retrieveAllIOVariables();
		}
		Vector v = nces.getIOPlaces();
		for (int i = 0; i < v.size(); i++) {
			Place p = (Place) v.get(i);
			NCES nc = (NCES) p.getOwner();

			if (nc.getType().equals("bool_output")) {
				boPlant.add(p);
			} else if (nc.getType().equals("bool_output2")) {
				boController.add(p);
			} else if (nc.getType().equals("bool_input")) {
				if (nc.getOwner().toString().equals("CONTROLLER_MODEL")) {
					biController.add(p);
				} else if (nc.getOwner().toString().equals("Plant")) {
					biPlant.add(p);
				}
			}
		}
		// Each listing prints a group position beside its owning net's name; these positions are
		// the matrix indices used by the count methods.
		System.out.println("BI Controller ____________________________________________________________");
		for (int i = 0; i < biController.size(); i++) {
			System.out.println(i + ":   " + ((Place) biController.get(i)).getOwner().toString());
		}
		System.out.println("BO Controller ____________________________________________________________");
		for (int i = 0; i < boController.size(); i++) {
			System.out.println(i + ":   " + ((Place) boController.get(i)).getOwner().toString());
		}
		System.out.println("BI plant ____________________________________________________________");
		for (int i = 0; i < biPlant.size(); i++) {
			System.out.println(i + ":   " + ((Place) biPlant.get(i)).getOwner().toString());
		}
		System.out.println("BO plant ____________________________________________________________");
		for (int i = 0; i < boPlant.size(); i++) {
			System.out.println(i + ":   " + ((Place) boPlant.get(i)).getOwner().toString());
		}
		System.out.println(boController.size() + " " + biPlant.size() + " " + boPlant.size() + " " + biController.size());
		modelBIControllerBOController = new int[biController.size()][boController.size()];
		modelBIPlantBOPlant = new int[biPlant.size()][boPlant.size()];
		modelBOControllerBIPlant = new int[boController.size()][biPlant.size()];
		modelBOPlantBIController = new int[boPlant.size()][biController.size()];
		modelBIControllerBIController = new int[biController.size()][biController.size()];
		guhaModel = new int[stateSpace.getStates().size()][v.size()];

	}

	/**
	 * Counts how often a change of a controller output is followed by a change of a plant input, then shows the
	 * bounds view for this model.
	 */
	public void fillGUHAModels() {
		// One step through each path s to sj to sl. For example, if controller output k changes
		// from s to sj and plant input m differs from s in two successors of sj, entry [k][m]
		// grows by two.
		Vector v = stateSpace.getStates();
		for (int i = 0; i < v.size(); i++) {
			State s = (State) v.get(i);
			float[] allVars = s.getStateMarking();
			// Markings must be computed beforehand; this check only prints a notice and the loop
			// goes on.
			if (allVars == null) {
				System.out.println("Computation of all markings was not performed!!! Compute them first and try again!");
			}
			Vector states = s.getOutgoingStates();
			for (int j = 0; j < states.size(); j++) {
				State sj = (State) states.get(j);
				float[] boVars1 = sj.getStateMarking();
				for (int k = 0; k < boController.size(); k++) {
					Place pk = (Place) boController.get(k);
					// The marking arrays are indexed by the place's flat-file number minus one,
					// here and in every other method.
					if (allVars[pk.getNumberInFlatfile() - 1] != boVars1[pk.getNumberInFlatfile() - 1]) {
						Vector states1 = sj.getOutgoingStates();
						for (int l = 0; l < states1.size(); l++) {
							State sl = (State) states1.get(l);
							float[] biVars2 = sl.getStateMarking();
							for (int m = 0; m < biPlant.size(); m++) {
								Place pm = (Place) biPlant.get(m);
								// Here the plant input in sl is compared with the starting state
								// s, not with sj, so a change already made on the first step also
								// counts.
								if (allVars[pm.getNumberInFlatfile() - 1] != biVars2[pm.getNumberInFlatfile() - 1]) {
									modelBOControllerBIPlant[k][m]++;
								}
							}
						}
					}
				}
			}
		}

		// Any running walker is stopped, then a new Bounds view is created, bound to this net and
		// model, and shown.
		if (na.getRGWalker() != null) {
			na.getRGWalker().stop();
		}
		na.setBounds(new Bounds());
		na.getBounds().setNCES(nces);
		na.getBounds().setGUHAModel(this);
		na.getBounds().setVisible(true);
	}

	/**
	 * Prints the five count matrices with each row on its own line and space-separated entries.
	 * The column count is read from row zero, as each matrix was allocated rectangular.
	 */
	public void printGUHAModels() {
		System.out.println("Printing GUHA Model for BOController ->BI Plant");
		for (int i = 0; i < modelBOControllerBIPlant.length; i++) {
			System.out.println("\n");
			for (int j = 0; j < modelBOControllerBIPlant[0].length; j++) {
				System.out.print(" " + modelBOControllerBIPlant[i][j]);
			}

		}
		System.out.println("Printing GUHA Model for BIController ->BO Controller");
		for (int i = 0; i < modelBIControllerBOController.length; i++) {
			System.out.println("\n");
			for (int j = 0; j < modelBIControllerBOController[0].length; j++) {
				System.out.print(" " + modelBIControllerBOController[i][j]);
			}

		}
		System.out.println("Printing GUHA Model for BOPlant ->BI Controller");
		for (int i = 0; i < modelBOPlantBIController.length; i++) {
			System.out.println("\n");
			for (int j = 0; j < modelBOPlantBIController[0].length; j++) {
				System.out.print(" " + modelBOPlantBIController[i][j]);
			}

		}
		System.out.println("Printing GUHA Model for BIPlant ->BO Plant");
		for (int i = 0; i < modelBIPlantBOPlant.length; i++) {
			System.out.println("\n");
			for (int j = 0; j < modelBIPlantBOPlant[0].length; j++) {
				System.out.print(" " + modelBIPlantBOPlant[i][j]);
			}

		}

		System.out.println("Printing GUHA Model for BIController ->BI Controller");
		for (int i = 0; i < modelBIControllerBIController.length; i++) {
			System.out.println("\n");
			for (int j = 0; j < modelBIControllerBIController[0].length; j++) {
				System.out.print(" " + modelBIControllerBIController[i][j]);
			}

		}

	}

	/**
	 * This type of analysis is only possible to be done for explicit composite state space
	 */
	public void computeGUHAModelBIControllerBOController() {
		// Each state and successor is cast to CompositeState and its marking read from the wrapped
		// state, so the state space must hold composite states.
		Vector v = stateSpace.getStates();
		for (int i = 0; i < v.size(); i++) {
			CompositeState s = (CompositeState) v.get(i);
			float[] allVars = s.getState().getStateMarking();
			if (allVars == null) {
				System.out.println("Computation of all markings was not performed!!! Compute them first and try again!");
			}
			Vector states = s.getOutgoingStates();
			for (int j = 0; j < states.size(); j++) {
				CompositeState sj = (CompositeState) states.get(j);
				float[] boVars1 = sj.getState().getStateMarking();
				for (int k = 0; k < biController.size(); k++) {
					Place pk = (Place) biController.get(k);
					// A controller input k that differs between s and sj selects sj's successors.
					// Each controller output m that then differs between sj and sl adds one to
					// [k][m].
					if (allVars[pk.getNumberInFlatfile() - 1] != boVars1[pk.getNumberInFlatfile() - 1]) {
						Vector states1 = sj.getOutgoingStates();
						for (int l = 0; l < states1.size(); l++) {
							CompositeState sl = (CompositeState) states1.get(l);
							float[] biVars2 = sl.getState().getStateMarking();
							for (int m = 0; m < boController.size(); m++) {
								Place pm = (Place) boController.get(m);
								if (boVars1[pm.getNumberInFlatfile() - 1] != biVars2[pm.getNumberInFlatfile() - 1]) {
									modelBIControllerBOController[k][m]++;
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * This type of analysis is only possible to be done for explicit composite state space
	 */
	public void computeGUHAModelBOPlantBIController() {
		// Same two-step walk as the controller input to output count, with plant outputs as the
		// first change and controller inputs as the second.
		Vector v = stateSpace.getStates();
		for (int i = 0; i < v.size(); i++) {
			CompositeState s = (CompositeState) v.get(i);
			float[] allVars = s.getState().getStateMarking();
			if (allVars == null) {
				System.out.println("Computation of all markings was not performed!!! Compute them first and try again!");
			}
			Vector states = s.getOutgoingStates();
			for (int j = 0; j < states.size(); j++) {
				CompositeState sj = (CompositeState) states.get(j);
				float[] boVars1 = sj.getState().getStateMarking();
				for (int k = 0; k < boPlant.size(); k++) {
					Place pk = (Place) boPlant.get(k);
					if (allVars[pk.getNumberInFlatfile() - 1] != boVars1[pk.getNumberInFlatfile() - 1]) {
						Vector states1 = sj.getOutgoingStates();
						for (int l = 0; l < states1.size(); l++) {
							CompositeState sl = (CompositeState) states1.get(l);
							float[] biVars2 = sl.getState().getStateMarking();
							for (int m = 0; m < biController.size(); m++) {
								Place pm = (Place) biController.get(m);
								if (boVars1[pm.getNumberInFlatfile() - 1] != biVars2[pm.getNumberInFlatfile() - 1]) {
									modelBOPlantBIController[k][m]++;
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * This type of analysis is only possible to be done for explicit composite state space
	 */
	public void computeGUHAModelBIPlantBOPlant() {
		// Same two-step walk, with plant inputs changing on the first step and plant outputs
		// compared between sj and sl on the second.
		Vector v = stateSpace.getStates();
		for (int i = 0; i < v.size(); i++) {
			CompositeState s = (CompositeState) v.get(i);
			float[] allVars = s.getState().getStateMarking();
			if (allVars == null) {
				System.out.println("Computation of all markings was not performed!!! Compute them first and try again!");
			}
			Vector states = s.getOutgoingStates();
			for (int j = 0; j < states.size(); j++) {
				CompositeState sj = (CompositeState) states.get(j);
				float[] boVars1 = sj.getState().getStateMarking();
				for (int k = 0; k < biPlant.size(); k++) {
					Place pk = (Place) biPlant.get(k);
					if (allVars[pk.getNumberInFlatfile() - 1] != boVars1[pk.getNumberInFlatfile() - 1]) {
						Vector states1 = sj.getOutgoingStates();
						for (int l = 0; l < states1.size(); l++) {
							CompositeState sl = (CompositeState) states1.get(l);
							float[] bioVars2 = sl.getState().getStateMarking();
							for (int m = 0; m < boPlant.size(); m++) {
								Place pm = (Place) boPlant.get(m);
								if (boVars1[pm.getNumberInFlatfile() - 1] != bioVars2[pm.getNumberInFlatfile() - 1]) {
									modelBIPlantBOPlant[k][m]++;
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * This type of analysis is only possible to be done for explicit composite state space
	 */
	public void computeGUHAModelBIControllerBIController() {
		// Same two-step walk with controller inputs on both sides, so the diagonal counts an input
		// that changes on two steps in a row.
		Vector v = stateSpace.getStates();
		for (int i = 0; i < v.size(); i++) {
			CompositeState s = (CompositeState) v.get(i);
			float[] allVars = s.getState().getStateMarking();
			if (allVars == null) {
				System.out.println("Computation of all markings was not performed!!! Compute them first and try again!");
			}
			Vector states = s.getOutgoingStates();
			for (int j = 0; j < states.size(); j++) {
				CompositeState sj = (CompositeState) states.get(j);
				float[] boVars1 = sj.getState().getStateMarking();
				for (int k = 0; k < biController.size(); k++) {
					Place pk = (Place) biController.get(k);
					if (allVars[pk.getNumberInFlatfile() - 1] != boVars1[pk.getNumberInFlatfile() - 1]) {
						Vector states1 = sj.getOutgoingStates();
						for (int l = 0; l < states1.size(); l++) {
							CompositeState sl = (CompositeState) states1.get(l);
							float[] bioVars2 = sl.getState().getStateMarking();
							for (int m = 0; m < biController.size(); m++) {
								Place pm = (Place) biController.get(m);
								if (boVars1[pm.getNumberInFlatfile() - 1] != bioVars2[pm.getNumberInFlatfile() - 1]) {
									modelBIControllerBIController[k][m]++;
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Builds one record per grouped variable, stores with each the numbers of the states reached
	 * by a step that changes it, and prints the plant input and output records.
	 */
	public void understandLogic() {
		// generate a vector for each BI and BO controlled by the controller.
		Vector controllerBIs = new Vector();
		for (int i = 0; i < biController.size(); i++) {
			BI bi = new BI(((Place) biController.get(i)).getNumberInFlatfile(), ((Place) biController.get(i)).getOwner()
					.toString());
			// The vector is grown so that index no - 1 exists before the element is placed. set
			// then fills that slot without shifting others, so each element sits at index no - 1.
			if (controllerBIs.size() < bi.getNo())
				controllerBIs.setSize(bi.getNo());
			controllerBIs.set(bi.getNo() - 1, bi);
		}

		Vector controllerBOs = new Vector();
		// Placed like the inputs above, at slot flat number minus one, so slots no controller
		// output uses stay null.
		for (int i = 0; i < boController.size(); i++) {
			BO bo = new BO(((Place) boController.get(i)).getNumberInFlatfile(), ((Place) boController.get(i)).getOwner()
					.toString());
			if (controllerBOs.size() < bo.getNo())
				controllerBOs.setSize(bo.getNo());
			controllerBOs.set(bo.getNo() - 1, bo);
		}

		// generate vector for the plant controlled by the controller
		Vector plantBOs = new Vector();
		for (int i = 0; i < boPlant.size(); i++) {
			BO bo = new BO(((Place) boPlant.get(i)).getNumberInFlatfile(), ((Place) boPlant.get(i)).getOwner().toString());
			if (plantBOs.size() < bo.getNo())
				plantBOs.setSize(bo.getNo());
			plantBOs.set(bo.getNo() - 1, bo);
		}

		Vector plantBIs = new Vector();
		for (int i = 0; i < biPlant.size(); i++) {
			BI bi = new BI(((Place) biPlant.get(i)).getNumberInFlatfile(), ((Place) biPlant.get(i)).getOwner().toString());
			if (plantBIs.size() < bi.getNo())
				plantBIs.setSize(bi.getNo());
			plantBIs.set(bi.getNo() - 1, bi);
		}

		// States are cast to State here, as in fillGUHAModels, rather than to CompositeState.
		Vector v = stateSpace.getStates();
		for (int i = 0; i < v.size(); i++) {
			State s = (State) v.get(i);
			float[] allVars = s.getStateMarking();
			if (allVars == null) {
				System.out.println("Computation of all markings was not performed!!! Compute them first and try again!");
			}
			Vector states = s.getOutgoingStates();
			for (int j = 0; j < states.size(); j++) {
				State sj = (State) states.get(j);
				float[] boVars1 = sj.getStateMarking();
				// Each of the four loops compares a variable's value in s and its successor sj
				// and, on a change, records sj's number in that variable's record.
				for (int k = 0; k < biController.size(); k++) {
					Place pk = (Place) biController.get(k);
					// The record is looked up by flat number, which matches the slot chosen when
					// the record vectors were built.
					int no = pk.getNumberInFlatfile();
					// if the variable is changed in the state sj then add this state to list of changeStates
					if (allVars[pk.getNumberInFlatfile() - 1] != boVars1[pk.getNumberInFlatfile() - 1]) {
						((BI) controllerBIs.get(no - 1)).addChangeState(sj.getStateNo());
					}
				}
				for (int k = 0; k < boController.size(); k++) {
					Place pk = (Place) boController.get(k);
					int no = pk.getNumberInFlatfile();
					// if the variable is changed in the state sj then add this state to list of changeStates
					if (allVars[pk.getNumberInFlatfile() - 1] != boVars1[pk.getNumberInFlatfile() - 1]) {
						((BO) controllerBOs.get(no - 1)).addChangeState(sj.getStateNo());
					}
				}
				for (int k = 0; k < boPlant.size(); k++) {
					Place pk = (Place) boPlant.get(k);
					int no = pk.getNumberInFlatfile();
					// if the variable is changed in the state sj then add this state to list of changeStates
					if (allVars[pk.getNumberInFlatfile() - 1] != boVars1[pk.getNumberInFlatfile() - 1]) {
						((BO) plantBOs.get(no - 1)).addChangeState(sj.getStateNo());
					}
				}
				for (int k = 0; k < biPlant.size(); k++) {
					Place pk = (Place) biPlant.get(k);
					int no = pk.getNumberInFlatfile();
					// if the variable is changed in the state sj then add this state to list of changeStates
					if (allVars[pk.getNumberInFlatfile() - 1] != boVars1[pk.getNumberInFlatfile() - 1]) {
						((BI) plantBIs.get(no - 1)).addChangeState(sj.getStateNo());
					}
				}
			}
		}

		System.out.println("---------------------------------------------------");
		System.out.println("boolean inputs of the plant are affected at the BP: ");
		// Null slots left by setSize for unused flat numbers are skipped.
		for (int i = 0; i < plantBIs.size(); i++) {
			BI bi = (BI) plantBIs.get(i);
			if (bi != null) {
				System.out.println("\n" + bi.getOwner() + " " + bi.getNo() + " : " + bi.getChangeStates().size());
				for (int j = 0; j < bi.getChangeStates().size(); j++) {
					System.out.print(" " + bi.getChangeStates().get(j));
				}
			}
		}
		System.out.println("---------------------------------------------------");
		System.out.println("boolean outputs of the plant are affected at the BP: ");
		for (int i = 0; i < plantBOs.size(); i++) {
			BO bo = (BO) plantBOs.get(i);
			if (bo != null) {
				System.out.println("\n " + bo.getOwner() + " " + bo.getNo() + " :" + bo.getChangeStates().size());
				for (int j = 0; j < bo.getChangeStates().size(); j++) {
					System.out.print(" " + bo.getChangeStates().get(j));
				}
			}
		}

	}

	/**
	 * Record for one boolean input: its flat-file number, its owner's name and the distinct state
	 * numbers at which it changed, in the order first found.
	 */
	class BI {
		int no;
		Vector changeStates;
		String owner;

		public BI(int n, String o) {
			owner = o;
			no = n;
			changeStates = new Vector();
		}

		public Vector getChangeStates() {
			return changeStates;
		}

		public int getNo() {
			return no;
		}

		/**
		 * The int is boxed, so contains compares by value and a state reached by several changing
		 * steps is listed once.
		 */
		public void addChangeState(int stateNo) {
			if (!changeStates.contains(stateNo))
				changeStates.add(stateNo);
		}

		public String getOwner() {
			return owner;
		}

	}

	/**
	 * Same structure as BI, used for boolean outputs.
	 */
	class BO {
		int no;
		Vector changeStates;
		String owner;

		public BO(int n, String o) {
			owner = o;
			no = n;
			changeStates = new Vector();
		}

		public Vector getChangeStates() {
			return changeStates;
		}

		public int getNo() {
			return no;
		}

		public void addChangeState(int stateNo) {
			if (!changeStates.contains(stateNo))
				changeStates.add(stateNo);
		}

		public String getOwner() {
			return owner;
		}

	}

	/**
	 * Alternative model to handle deep analysis construct big 2d matrix where columns are membership values in states
	 * rows are states.
	 */
	public void generateGUHAModel() {
		// Each row's columns hold controller inputs, then controller outputs, plant inputs and
		// plant outputs, each block starting where the last ends. With 2 controller inputs and 3
		// controller outputs, columns 2 to 4 hold the outputs and plant inputs start at column 5.
		Vector v = stateSpace.getStates();
		for (int i = 0; i < v.size(); i++) {
			CompositeState cs = null;
			State s = null;
			// The check sits inside the loop, so a bounded state space returns on the first state
			// and leaves the matrix all zero.
			if (stateSpace.isBounded()) {
				System.out.println("The state space is bounded!");
				return;
			}
			s = (State) v.get(i);
			float[] allVars = s.getStateMarking();
			if (allVars == null) {
				System.out.println("Computation of all markings was not performed!!! Compute them first and try again!");
			}
			// BI
			for (int j = 0; j < biController.size(); j++) {
				Place pj = (Place) biController.get(j);
				// The cast truncates the float marking value to an int.
				guhaModel[i][j] = (int) allVars[pj.getNumberInFlatfile() - 1];
			}
			// BO Controller
			int start = biController.size();
			// j runs over the block's columns, and j - start gives the position in the group
			// vector.
			for (int j = start; j < boController.size() + start; j++) {
				Place pj = (Place) boController.get(j - start);
				guhaModel[i][j] = (int) allVars[pj.getNumberInFlatfile() - 1];
			}

			// BI Plant
			start = boController.size() + biController.size();
			for (int j = start; j < biPlant.size() + start; j++) {
				Place pj = (Place) biPlant.get(j - start);
				guhaModel[i][j] = (int) allVars[pj.getNumberInFlatfile() - 1];
			}
			// BO Plant
			start = boController.size() + biController.size() + biPlant.size();
			for (int j = start; j < boPlant.size() + start; j++) {
				Place pj = (Place) boPlant.get(j - start);
				guhaModel[i][j] = (int) allVars[pj.getNumberInFlatfile() - 1];
			}

		}
	}

	/**
	 * Returns the matrix itself, so changes made by a caller show up in this model.
	 */
	public int[][] getGUHAModel() {
		return guhaModel;
	}

	public void printGUHAModel() {
		// Only the columns of the grouped places are printed, not the full width of the matrix.
		int size = (biController.size() + boController.size() + biPlant.size() + boPlant.size());
		System.out.println("Printing GUHA Model for the states vs affected vars");
		for (int i = 0; i < stateSpace.getStates().size(); i++) {
			for (int j = 0; j < size; j++) {
				System.out.print(" " + guhaModel[i][j]);
			}
			System.out.println("\n ");
		}
	}

	/**
	 * Joins the groups in the same order as the column blocks of generateGUHAModel, so position i
	 * here names column i there.
	 */
	public Vector getIOVars() {
		Vector v = new Vector();
		v.addAll(biController);
		v.addAll(boController);
		v.addAll(biPlant);
		v.addAll(boPlant);
		return v;
	}

	/**
	 * Delegates to the net this model was built from.
	 */
	public Vector<Place> getAllPlaces() {
		return nces.getAllNCESPlaces();
	}

}
