/*
 * Plays the token game of a net built from an NCES, changing its marking and place clocks either
 * one step() call at a time or in a background SwingWorker loop. setNces must run first: it builds
 * a Model, keeps its matrices and derives the per-transition and per-place index sets that every
 * enabling check reads. Each step advances clocks until some unforced transition is enabled, fires
 * one at random and then fires, recursively, the transitions it forces. Observers are notified
 * after each step, on reset and on deadlock, and the disable methods block a transition by adding
 * a dummy transition or dummy place to these sets.
 */
package fi.dalviria.pe.education.formal;

import fi.dalviria.pe.movida.analysis.Marking;
import fi.dalviria.pe.movida.analysis.NCESAnalyzer;
import fi.dalviria.pe.movida.analysis.NCESComputer;
import fi.dalviria.pe.movida.analysis.modelchecking.Model;
import fi.dalviria.pe.movida.nces.NCES;

import java.util.Arrays;
import java.util.Observable;
import java.util.Random;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

/**
 * Observers get a null argument after a normal step or reset, and Event.DEADLOCK_REACHED when no
 * transition can fire.
 */
public class TokenPlayer extends Observable implements NCESComputer {

    private static final Logger logger;
    static {
        logger = Logger.getLogger("TokenPlayer");
        // With the level set to OFF, the logger.info calls below print nothing unless the level is
        // changed.
        logger.setLevel(Level.OFF);
    }
    private NCES nces;
    private Model model;
    /**
     * The incidence and condition matrices are indexed [place][transition], as the loops in
     * setNces read them.
     */
    private float[][] incidenceMatrix;
    private float[][] conditionMatrix;
    /**
     * Indexed [forcing transition][forced transition]; a true entry means firing the first may
     * fire the second.
     */
    private boolean[][] eventMatrix;
    /**
     * True for a transition that has at least one forcing transition, which keeps it out of the
     * spontaneous set.
     */
    private boolean[] allForced;
    //Forcing transitions per transition
    private Vector<TreeSet<Integer>> forcingTransitions = new Vector<TreeSet<Integer>>();
    //Transitions forced by a transition
    private Vector<TreeSet<Integer>> forcedTransitions = new Vector<TreeSet<Integer>>();
    /**
     * May also hold numRealPlaces, a dummy place that isConditionEnabled always treats as unmet.
     */
    private Vector<TreeSet<Integer>> conditionPlaces = new Vector<TreeSet<Integer>>();
    private Vector<TreeSet<Integer>> transitionPlaces = new Vector<TreeSet<Integer>>();
    /**
     * Places with a nonzero output-matrix entry, whose marking and clocks gate the transition as
     * its inputs.
     */
    private Vector<TreeSet<Integer>> prePlaces = new Vector<TreeSet<Integer>>();
    //For a given place, returns the transitions consuming from it
    private Vector<TreeSet<Integer>> postTransitions = new Vector<TreeSet<Integer>>();
    private int numRealTransitions;
    private int numRealPlaces;
    private Vector<Integer> spontaneousTransitions = new Vector<Integer>();
    private TreeSet<Integer> maximalStep = new TreeSet<Integer>();
    private int stepTimeInterval = 1000;
    private volatile TokenWorker thread;
    /**
     * Clocks are kept per place, in parallel with the marking, and reset to zero when a firing
     * changes that place.
     */
    private float[] currentMarking;
    private float[] currentClocks;
    private float[] previousClocks;
    /**
     * Snapshot taken at the start of each step; forced transitions test their conditions against
     * it.
     */
    private float[] previousMarking;
    private volatile boolean isStopped = false;
    private float[] initialMarking;
    private NCESAnalyzer na = null;
    private Random random = new Random();
    /**
     * Counts successful steps; used only in the deadlock log message.
     */
    private int steps = 0;

    public NCES getNces() {
        return nces;
    }

    public void setNCESAnalyzer(NCESAnalyzer na) {
        this.na = na;

    }

    @Override
    public void setDisableTransition(int transition, boolean value, boolean isForced) {
        if (isForced) {
            if (value) {
                forcingTransitions.get(transition - 1).add(numRealTransitions);
            } else {
                forcingTransitions.get(transition - 1).remove(numRealTransitions);
            }
            // Recomputed from the set so that removing the dummy leaves the transition forced when
            // real forcers remain.
            allForced[transition - 1] = (!forcingTransitions.get(transition - 1).isEmpty());

        } else {
            if (value) {
                // The dummy place numRealPlaces makes isConditionEnabled return false for this
                // transition.
                conditionPlaces.get(transition - 1).add(numRealPlaces);
            } else {
                conditionPlaces.get(transition - 1).remove(numRealPlaces);
            }
        }
    }

    @Override
    public boolean getDisableTransition(int transition, boolean isForced) {
        transition = transition - 1;
        if (isForced) {
            return forcingTransitions.get(transition).contains(numRealTransitions);
        }
        return conditionPlaces.get(transition).contains(numRealPlaces);
    }

    public void setNces(NCES nces) {
        this.nces = nces;
        // All later state is derived from this Model, so it must be rebuilt whenever the net
        // changes.
        model = new Model(this.nces);
        incidenceMatrix = model.getIncidenceMatrix();
        conditionMatrix = model.getConditionsPreMatrix();
        eventMatrix = model.getEventsPreMatrix();
        int i;
        initialMarking = this.nces.getInitialMarking().getMarking();
        currentMarking = Arrays.copyOf(initialMarking, initialMarking.length);
        currentClocks = Arrays.copyOf(model.getClocks(), model.getClocks().length);
        previousClocks = Arrays.copyOf(currentClocks, currentClocks.length);
        previousMarking = Arrays.copyOf(currentMarking, currentMarking.length);
        this.nces.retrieveAllTransitions(this.nces);

        // the last column of the model matrices is the dummy transition
        numRealTransitions = model.getInputMatrix()[0].length - 1;
        numRealPlaces = initialMarking.length;
        // Sized with the dummy column included, so the dummy index is never out of range.
        allForced = new boolean[model.getInputMatrix()[0].length];
        transitionPlaces.clear();
        prePlaces.clear();
        postTransitions.clear();
        conditionPlaces.clear();
        forcedTransitions.clear();
        forcingTransitions.clear();

        for (i = 0; i < numRealTransitions; i++) {
            forcingTransitions.add(new TreeSet<Integer>());
            conditionPlaces.add(new TreeSet<Integer>());
            transitionPlaces.add(new TreeSet<Integer>());
            prePlaces.add(new TreeSet<Integer>());

            // Scans column i of the event matrix to collect every transition that forces i.
            for (int j = 0; j < model.getInputMatrix()[0].length; j++) {
                if (eventMatrix[j][i]) {
                    allForced[i] = true;
                    forcingTransitions.get(i).add(j);
                }
            }
        }

        for (i = 0; i < numRealTransitions; i++) {
            // The bound includes numRealPlaces so that the dummy row of the matrices is scanned
            // too.
            for (int j = 0; j < numRealPlaces + 1; j++) {
                postTransitions.add(new TreeSet<Integer>());

                if (conditionMatrix[j][i] > 0) {
                    conditionPlaces.get(i).add(j);
                }

                if ((model.getInputMatrix()[j][i] != 0) || (model.getOutputMatrix()[j][i] != 0)) {
                    transitionPlaces.get(i).add(j);
                }

                if (model.getOutputMatrix()[j][i] != 0) {
                    prePlaces.get(i).add(j);
                    postTransitions.get(j).add(i);
                }
            }
        }
        // Includes the dummy transition row, so each index that may appear in forcingTransitions
        // has a forced set.
        for (i = 0; i < model.getInputMatrix()[0].length; i++) {
            forcedTransitions.add(new TreeSet<Integer>());
            for (int j = 0; j < numRealTransitions; j++) {
                if (eventMatrix[i][j]) {
                    forcedTransitions.get(i).add(j);
                }
            }
        }
        steps = 0;
    }

    @Override
    public Model getModel() {
        return model;
    }

    public boolean step() {
        // Snapshot before any firing, so forced transitions see the conditions as they were before
        // this step.
        System.arraycopy(currentMarking, 0, previousMarking, 0, numRealPlaces);
        System.arraycopy(currentClocks, 0, previousClocks, 0, numRealPlaces);

        // On deadlock the marking is unchanged, the step counter is not advanced and observers get
        // the deadlock event.
        if (!computeNextMarking()) {
            setChanged();
            notifyObservers(Event.DEADLOCK_REACHED);
            return false;
        }
        if (na != null) {
            na.getNCES().setAllPlaces(new Marking(currentMarking));
        }
        setChanged();
        if (na != null) {
            na.getNCESCanvas().updateUI();
        }
        notifyObservers();
        steps++;

        return true;
    }

    public void reset() {
        // Restores the initial marking and the model's starting clocks, and syncs the previous
        // snapshots to them.
        System.arraycopy(initialMarking, 0, currentMarking, 0, numRealPlaces);
        System.arraycopy(model.getClocks(), 0, currentClocks, 0, numRealPlaces);
        System.arraycopy(currentMarking, 0, previousMarking, 0, numRealPlaces);
        System.arraycopy(currentClocks, 0, previousClocks, 0, numRealPlaces);
        steps = 0;
        setChanged();
        notifyObservers();
    }

    public void stop() {
        // Clearing thread ends the worker loop at its next check, because the loop only runs while
        // it is the current worker.
        isStopped = true;
        thread = null;
    }

    public void start() {
        // A SwingWorker runs only once, so a new worker is created when none exists or the last
        // one finished.
        if (thread == null || thread.isDone()) {
            thread = new TokenWorker();
        }
        isStopped = false;
        _isStopped = false;
        thread.execute();
    }
    private volatile boolean _isStopped = false;

    public boolean isStopped() {
        return _isStopped;
    }

    public int getStepTimeInterval() {
        return stepTimeInterval;
    }

    public void setStepTimeInterval(int stepTimeInterval) {
        this.stepTimeInterval = stepTimeInterval;
    }

    /**
     * Advances time until a spontaneous transition is enabled, then fires one
     * of them at random. Returns false if the net is in a deadlock.
     */
    private boolean computeNextMarking() {
        float deltaTime;

        // Time only moves when no spontaneous transition is enabled, so an enabled transition
        // always fires before clocks advance further.
        do {
            findEnabledSpontaneousTransitions();
            logger.info("found " + spontaneousTransitions.size() + " spontaneous");

            if (!spontaneousTransitions.isEmpty()) {
                break;
            }

            deltaTime = incrementTime();

            // -1 means no marked place has a positive wait left, so time cannot unlock anything
            // and the loop stops.
            if (deltaTime == -1.0f) {
                break;
            }
        } while (true);

        System.out.println("number of spontaneous: " + spontaneousTransitions.size());
        if (spontaneousTransitions.isEmpty()) {
            logger.info("The net is in a deadlock (step " + (steps + 1) + ").");
            return false;
        }

        // With several transitions enabled the choice is uniform, e.g. three candidates each fire
        // with probability one third.
        int transition = random.nextInt(spontaneousTransitions.size());
        fireTransition(spontaneousTransitions.get(transition));
        return true;
    }

    private void fireTransition(int trans) {
        for (int place : transitionPlaces.get(trans)) {
            float val = currentMarking[place];
            // The marking changes by the incidence column; for example a place with 2 tokens and
            // incidence -1 ends with 1.
            currentMarking[place] += incidenceMatrix[place][trans];
            if (incidenceMatrix[place][trans] != 0.0f) {
                currentClocks[place] = 0.0f;
                System.out.println("The place at " + place + " changed from " + val + " to " + currentMarking[place]);
            }
        }
        // Forced transitions fire at once within the same step, checked against the pre-step
        // condition snapshot and the updated marking and clocks.
        for (int trans2 : forcedTransitions.get(trans)) {
            if (isConditionEnabled(trans2, previousMarking)
                    && isMarkingEnabled(trans2, currentMarking)
                    && isTimeEnabled(trans2, currentClocks)) {
                fireTransition(trans2);
            }
        }
    }

    private void findEnabledSpontaneousTransitions() {
        spontaneousTransitions.clear();
        for (int i = 0; i < numRealTransitions; i++) {
            if (!allForced[i]) {
                if (isEnabled(i)) {
                    spontaneousTransitions.add(i);
                }
            }
        }
    }

    private boolean isEnabled(int transition) {
        return isMarkingEnabled(transition, currentMarking)
                && isConditionEnabled(transition, currentMarking)
                && isTimeEnabled(transition, currentClocks);
    }

    private boolean isMarkingEnabled(int transition, float marking[]) {
        for (int place : transitionPlaces.get(transition)) {
            // Fails if a place holds fewer tokens than the output-matrix weight, would go
            // negative, or would exceed its capacity.
            if ((marking[place] < model.getOutputMatrix()[place][transition])
                    || (marking[place] + incidenceMatrix[place][transition] < 0)
                    || (marking[place] + incidenceMatrix[place][transition] > model.getCapacities()[place])) {
                return false;
            }
        }
        return true;
    }

    private boolean isTimeEnabled(int transition, float[] clocks) {
        for (int place : prePlaces.get(transition)) {
            int tlb = model.getTimeLBMatrix()[place][transition];
            int tub = model.getTimeUBMatrix()[place][transition];

            // Each input place's clock must lie in [lower, upper]; an upper bound of -2 switches
            // off the upper check.
            if ((clocks[place] < tlb)
                    || ((clocks[place] > tub) && (tub != -2))) {
                return false;
            }
        }
        return true;
    }

    private boolean isConditionEnabled(int transition, float markings[]) {

        for (int place : conditionPlaces.get(transition)) {
            // the dummy place numRealPlaces marks a disabled transition
            if ((place != numRealPlaces) && (markings[place] >= conditionMatrix[place][transition])) {
                continue;
            }
            return false;
        }
        return true;
    }

    private float incrementTime() {
        float totalIncrement = -1.0f;
        int tlb;

        // Finds the smallest positive gap between a lower bound and the clock of a marked input
        // place. For example, clocks 1 and 3 with bounds 4 and 5 give gaps 3 and 2, so time
        // advances by 2.
        for (int i = 0; i < numRealPlaces; i++) {
            if (currentMarking[i] == 0.0f) {
                continue;
            }
            for (int trans : postTransitions.get(i)) {
                tlb = model.getTimeLBMatrix()[i][trans];
                float increment = tlb - currentClocks[i];

                // Gaps of zero or less are skipped, since those bounds are already reached.
                if ((totalIncrement == -1.0f) && (increment > 0.0f)) {
                    totalIncrement = increment;
                } else if ((totalIncrement != -1.0f) && (increment > 0.0f)) {
                    totalIncrement = Math.min(totalIncrement, increment);
                }
            }
        }
        logger.info("Smallest time increment: " + totalIncrement);

        if (totalIncrement != -1.0f) {

            for (int i = 0; i < numRealPlaces; i++) {
                // clocks of expired places are not advanced
                if ((currentMarking[i] != 0.0f) && !isExpired(i)) {
                    currentClocks[i] += totalIncrement;
                }
            }
        }
        return totalIncrement;
    }

    /**
     * True only when the clock has passed the window of every transition consuming from the place;
     * a place with no consuming transitions counts as expired.
     */
    public boolean isExpired(int i) {
        int tlb, tub;
        for (int trans : postTransitions.get(i)) {
            tlb = model.getTimeLBMatrix()[i][trans];
            tub = model.getTimeUBMatrix()[i][trans];
            if ((currentClocks[i] < tlb)
                    || ((currentClocks[i] <= tub) && (tub != -2))) {
                return false;
            }
        }
        return true;
    }

    public float[] getCurrentMarking() {
        return currentMarking;
    }

    enum Event {

        DEADLOCK_REACHED,}

    class TokenWorker extends SwingWorker<Void, Void> {

        @Override
        public Void doInBackground() {
            Thread.currentThread().setName("Token Player thread");
            // Stops after stop() is called, after a new worker replaces this one, or on deadlock,
            // with a sleep of stepTimeInterval milliseconds between steps.
            while (!isStopped && thread == this) {
                if (!step()) {
                    break;
                }
                try {
                    Thread.sleep(stepTimeInterval);
                } catch (InterruptedException ie) {
                    System.out.println("InterruptedException  caught in TokenPlayer.run() : " + ie.getMessage());
                }
            }
            // A worker that was replaced by a newer one does not report the player as stopped.
            if (thread == this || thread == null) {
                _isStopped = true;
            }
            return null;
        }


    }
}
