package fi.dalviria.pe.fast.planning.planner.impl.refiner.bfs;

class LinkData {

	/** If this link is formed as a result of some action step, this
			field indicates the action. Otherwise, this field is -1.*/
	private int waitedStep = -1;

	/**
	 * waitedStep is the index of the sequence step this link completes; -1 means no step.
	 */
	public LinkData(int waitedStep) {
		this.waitedStep = waitedStep;
	}

	protected int getWaitedStep() {
	  return waitedStep;
  }
	
  protected void setWaitedStep(int waitedStep) {
	  this.waitedStep = waitedStep;
  }
}
