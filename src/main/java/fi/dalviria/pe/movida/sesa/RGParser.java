/*
 * Reads a reachability-graph text file in two passes and fills one shared StateSpace. The first
 * pass groups lines into State blocks, each opened by a line starting with "State", and takes the
 * state's numbers from that header line. The second pass reads the same file again, counts the
 * headers to find each block's source state, and turns the target tokens on the other lines into
 * RGTransition links between states. Transitions look up states that already exist, so the state
 * pass must finish first; parseARCFile keeps that order. Both passes publish progress through the
 * Taskable fields, so another thread can watch, pause or stop them.
 */
package fi.dalviria.pe.movida.sesa;

import fi.dalviria.pe.movida.analysis.RGTransition;
import fi.dalviria.pe.movida.analysis.State;
import fi.dalviria.pe.movida.analysis.StateSpace;
import fi.dalviria.pe.movida.util.Taskable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

public class RGParser implements Taskable {

    // Task variables
    private int taskStatusMax = 0;
    /**
     * Grows by each line's character count without its line terminator, so a full pass ends below
     * taskStatusMax, which holds the file size in bytes.
     */
    private int taskStatusCurr = 0;
    /**
     * Starts true so isStopped reports idle before any pass; each pass sets it false, and stopTask
     * sets it true to end the reading loop.
     */
    private boolean taskStop = true;
    private String taskName = "";
    /**
     * Set by pauseFor; the reading loop sleeps for it once and then resets it to 0, so each call
     * gives one pause.
     */
    private long waitTime = 0;

    String filePath;
    String directoryPath;
    String[] stateDescriptionStrings;
    private StateSpace stateSpace;
    private int rgTransitionNo = 1;
    /**
     * Counts "State" header lines during the transition pass and serves as the key for the source
     * state; it is only ever increased.
     */
    private int contorStates = 0;
    private boolean cancelled = false;

    /** Creates a new instance of RGParser */
    public RGParser() {
        // The same instance is filled by both passes and handed out by getStateSpace.
        stateSpace = new StateSpace();
    }

    /**
     * cancelled is reset here and set only by the state pass, so a stopped state pass skips the
     * transition pass.
     */
    public void parseARCFile(String filePath, String directoryPath) {
        cancelled = false;
        parseARCFileForStates(filePath, directoryPath);
        if (cancelled) {
            return;
        }

        parseARCFileForRGTransitions(filePath, directoryPath);
    }

    public void parseARCFileForStates(String filePath, String directoryPath) {
        File inFile = new File(filePath);
        FileInputStream fis = null;
        BufferedReader bis = null;
        taskName = "Parsing states.";
        taskStatusCurr = 0;
        taskStop = false;

        try {
            fis = new FileInputStream(filePath);
            // Progress maximum is the file size, read through a second stream opened just for
            // this.
            taskStatusMax = (int) fis.getChannel().size();

            bis = new BufferedReader(new FileReader(inFile));
            String currentLine = null;
            try {
                currentLine = bis.readLine();
                State currentState = null;
                int currentRowNo = 1;

                // Stops at end of file or as soon as stopTask sets taskStop.
                while (currentLine != null && !taskStop) {
                    // A new header closes the previous block, which is only added to the space at
                    // this point.
                    if ((currentLine.trim().startsWith("State"))) {
                        if (currentState != null) {
                            currentState.setStateSpace(stateSpace);
                            stateSpace.addState(currentState);
                        }
                        currentState = new State();

                    }
                    // Row 1 is never parsed; a header there still opens a State, but its numbers
                    // stay unset.
                    if (currentRowNo > 1) {
                        parseState(currentLine, currentState);
                    }
                    currentLine = bis.readLine();
                    currentRowNo++;
                    // At end of file the last open block is added here, because no later header
                    // will close it.
                    if (null == currentLine) {
                        currentState.setStateSpace(stateSpace);
                        stateSpace.addState(currentState);
                        break;
                    }
                    taskStatusCurr += currentLine.length();
                    if (waitTime != 0) {
                        try {
                            Thread.sleep(waitTime);
                        } catch (Exception e) {
                        }
                        waitTime = 0;
                    }

                }
            } catch (IOException ex) {
            }
            try {
                bis.close();
                fis.close();

            } catch (IOException ex) {
            }
        } catch (IOException ex) {
            System.out.println("Exception caught: " + ex.getMessage());
        }
        // Both outcomes leave taskStop true: a stop also marks the run cancelled, while a normal
        // finish sets it to show the task has ended.
        if (taskStop) {
            cancelled = true;
            return;

        }
        taskStop = true;

    }

    /**
     * Only header lines set anything, and each value is the token two after a keyword pair. For
     * example, "State nr. 3 Marking nr. 5 Delay = 0" gives state 3, marking 5 and delay 0. A value
     * that is not an integer throws NumberFormatException; the loops catch only IOException, so it
     * propagates out of the pass.
     */
    public void parseState(String currentLine, State currentState) {

        String newLine = currentLine.trim();

        if (newLine.startsWith("State")) {

            // "\\s+" treats a run of spaces as one separator, so the value is always at i + 2.
            String[] tokenizedInString = newLine.split("\\s+");
            for (int i = 0; i < tokenizedInString.length; i++) {
                if (tokenizedInString[i].equals("State") && tokenizedInString[i + 1].equals("nr.")) {
                    currentState.setStateNo(new Integer(tokenizedInString[i + 2]));
                } else if (tokenizedInString[i].equals("Marking") && tokenizedInString[i + 1].equals("nr.")) {
                    currentState.setMarkingNo(new Integer(tokenizedInString[i + 2]));
                } else if (tokenizedInString[i].equals("Clocks") && tokenizedInString[i + 1].equals("nr.")) {
                    currentState.setClockNo(new Integer(tokenizedInString[i + 2]));
                } else if (tokenizedInString[i].equals("Delay") && tokenizedInString[i + 1].equals("=")) {
                    currentState.setDelay(new Integer(tokenizedInString[i + 2]));
                }
            }
        }

    }

    /**
     * Uses the same reading loop as the state pass, but every line after row 1 goes to
     * parseRGTransition. Progress fields are reset only once both streams have opened.
     */
    public void parseARCFileForRGTransitions(String filePath, String directoryPath) {

        File inFile = new File(filePath);
        FileInputStream fis = null;
        BufferedReader bis = null;

        try {
            fis = new FileInputStream(filePath);
            taskStatusMax = (int) fis.getChannel().size();

            bis = new BufferedReader(new FileReader(inFile));
            String currentLine = null;
            taskName = "Parsing transitions.";
            taskStatusCurr = 0;
            taskStop = false;
            try {
                currentLine = bis.readLine();
                int currentRowNo = 1;

                while (currentLine != null && !taskStop) {
                    if (currentRowNo > 1) {
                        parseRGTransition(currentLine);
                    }

                    currentLine = bis.readLine();
                    currentRowNo++;

                    if (null == currentLine) {
                        break;
                    }
                    taskStatusCurr += currentLine.length();

                    if (waitTime != 0) {
                        try {
                            Thread.sleep(waitTime);
                        } catch (Exception e) {
                        }
                        waitTime = 0;
                    }

                }
            } catch (IOException ex) {
            }
            try {
                bis.close();
                fis.close();

            } catch (IOException ex) {
            }
        } catch (IOException ex) {
            System.out.println("Exception caught: " + ex.getMessage());
        }
    }

    /**
     * The source is the state keyed by the header count so far, so the first block after row 1
     * uses key 1. A "{...}" token gives the transition set, and each "sN" token closes one
     * transition to state N. Only targets that follow the set get the set and the source state.
     * Splitting on single whitespace characters yields empty tokens for repeated spaces, and these
     * match neither branch.
     */
    public void parseRGTransition(String currentLine) {
        String newLine = currentLine.trim();

        if (newLine.startsWith("State")) {
            contorStates++;
        } else {
            if (!newLine.startsWith("State")) {
                State from = stateSpace.getState(contorStates);
                RGTransition rgt = new RGTransition();

                String[] tokenizedInString = newLine.split("\\s");
                int[] transitionSet = null;
                for (int i = 0; i < tokenizedInString.length; i++) {
                    if (tokenizedInString[i].contains("{")) {
                        // The braces must sit inside one token, so the set cannot contain spaces.
                        String modifiedString = tokenizedInString[i].substring(tokenizedInString[i].indexOf("{") + 1, tokenizedInString[i].indexOf("}"));
                        String[] orderedTransitions = modifiedString.split(",");
                        int[] transitionNos = new int[orderedTransitions.length];
                        for (int j = 0; j < transitionNos.length; j++) {
                            // Drops each element's first character, so "{t1,t4}" gives [1, 4].
                            transitionNos[j] = (new Integer(orderedTransitions[j].substring(1, orderedTransitions[j].length()))).intValue();
                        }
                        rgt.setRGTransitionSet(transitionNos);
                        rgt.setFromState(from);
                        transitionSet = transitionNos;
                    } else {
                        // Each "sN" token creates a link to state N through its own transition
                        // object.
                        if (tokenizedInString[i].startsWith("s") && !tokenizedInString[i].equals("state")) {

                            // Any other token starting with "s" must be "s" followed by digits:
                            // "s12" gives 12, but a word like "start" would throw
                            // NumberFormatException.
                            Integer stateNo = new Integer(tokenizedInString[i].substring(1, tokenizedInString[i].length()));
                            State to = stateSpace.getState(stateNo.intValue());
                            rgt.setToState(to);
                            rgt.setStateSpace(stateSpace);
                            to.addIncomingRGTransitions(rgt);
                            stateSpace.addRGTransition(rgt);
                            from.addOutgoingRGTransitions(rgt);
                            // A fresh object for the next target keeps the link just registered
                            // unchanged.
                            rgt = new RGTransition();
                            if (transitionSet != null) {
                                rgt.setRGTransitionSet(transitionSet);
                                rgt.setFromState(from);
                            }
                        }
                    }
                }
            }

        }
    }

    @Override
    public String getTaskName() {
        return taskName;
    }

    @Override
    public void stopTask() {
        taskStop = true;
    }

    @Override
    public boolean isStopped() {
        return taskStop;
    }

    @Override
    public int getMaxStatus() {
        return taskStatusMax;
    }

    @Override
    public int getCurrentStatus() {
        return taskStatusCurr;
    }

    @Override
    public void pauseFor(long ms) {
        waitTime = ms;
    }

    public StateSpace getStateSpace() {
        return stateSpace;
    }
}
