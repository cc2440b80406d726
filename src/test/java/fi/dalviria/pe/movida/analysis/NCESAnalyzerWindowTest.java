/*
 * Builds an analyzer window for choice.xml on the Swing event thread and computes its state space.
 * It then drives an RGWalker forward and backward through the reachability graph. After each step
 * it checks which state is selected and which tokens the net shows. Each walker call is followed
 * by flush, so work queued on the event thread has run before the assertions read the selection.
 * The test is skipped where no display is available.
 */
package fi.dalviria.pe.movida.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fi.dalviria.pe.movida.analysis.modelchecking.StateSpaceConstructor;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The analyzer window with the state space of choice.xml: stepping with the RG walker selects
 * the next state and shows its marking in the NCES.
 */
public class NCESAnalyzerWindowTest {

    /**
     * Created inside invokeAndWait so the frame is built on the event thread; it stays null when
     * the headless assumption skips the test.
     */
    private NCESAnalyzer analyzer;

    @After
    public void close() {
        // Releases the analyzer's window after each test; the null check covers a run skipped
        // before the analyzer was created.
        if (analyzer != null) {
            analyzer.getMainFrame().dispose();
        }
    }

    /**
     * Posting an empty task and waiting for it returns only after every task queued earlier on the
     * event dispatch thread has run, which is how the test waits for the walker's updates.
     */
    private static void flush() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    @Test
    public void walkerStepsToTheDeadlockAndShowsItsMarking() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final File file = new File(getClass().getResource("choice.xml").getFile());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                analyzer = new NCESAnalyzer();
                analyzer.loadNCESFromFile(file.getName(), file.getParent() + File.separator);
                analyzer.setStateSpace(new StateSpaceConstructor(analyzer.getNCES()).computeStateSpace());
            }
        });
        StateSpace ss = analyzer.getStateSpace();
        assertEquals(4, ss.getNumberOfStates());

        RGWalker walker = new RGWalker(analyzer);
        assertTrue(walker.isStopped());
        // From state 3 the only successor is state 4, the deadlock reached through t4, so the walk
        // moves there.
        walker.searchForNextWalkState(ss.getState(3));
        flush();
        assertTrue(ss.getState(4).getSelected());
        assertFalse(ss.getState(3).getSelected());
        // the shown state is the one the next step (takeStep) starts from
        assertSame(ss.getState(4), analyzer.getSelectedState());
        assertEquals(1f, analyzer.getNCES().getPlace(4).getToken(), 0f);
        assertEquals(0f, analyzer.getNCES().getPlace(1).getToken(), 0f);

        // no successor: the walk stays where it is
        walker.searchForNextWalkState(ss.getState(4));
        flush();
        assertTrue(ss.getState(4).getSelected());

        // Stepping back from state 2 selects state 1, its predecessor, whose marking puts the
        // token back on p1.
        walker.searchForPastWalkState(ss.getState(2));
        flush();
        assertTrue(ss.getState(1).getSelected());
        assertEquals(1f, analyzer.getNCES().getPlace(1).getToken(), 0f);
    }
}
