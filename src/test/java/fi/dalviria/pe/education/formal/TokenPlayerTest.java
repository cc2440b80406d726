/*
 * Plays the token game on a net loaded from controller.xml, which sits next to the test class and
 * has two places. The first test steps by hand: one step moves the marking from [1, 0] to [0, 1],
 * a second step returns false and the last event sent to observers is DEADLOCK_REACHED, and reset
 * brings back the initial marking. The second test runs the player on its own with a step interval
 * of 1 and polls isStopped. It then resets and starts it again without calling stop first.
 */
package fi.dalviria.pe.education.formal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.NCESLoaderDOM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The token game of the training utility on p1 -> t1 -> p2 with a token in p1.
 */
public class TokenPlayerTest {

    @Test
    public void stepMovesTheTokenThenDeadlockIsReported() throws Exception {
        File xml = new File(getClass().getResource("controller.xml").toURI());
        NCES nces = new NCESLoaderDOM().load(xml.getName(), xml.getParent() + File.separator);
        // The initial marking is computed before the net is handed to the player, and the next
        // assertions expect it to read [1, 0].
        nces.computeInitialMarking();
        TokenPlayer player = new TokenPlayer();
        List<Object> events = new ArrayList<Object>();
        player.addObserver((o, arg) -> events.add(arg));
        player.setNces(nces);
        // Cloned so the value compared after reset is the one read here, even if the player
        // updates the returned array in place.
        float[] initial = player.getCurrentMarking().clone();
        assertArrayEquals(new float[] {1, 0}, initial, 0f);

        assertTrue(player.step());
        assertArrayEquals(new float[] {0, 1}, player.getCurrentMarking(), 0f);
        assertFalse(player.step());
        assertEquals(TokenPlayer.Event.DEADLOCK_REACHED, events.get(events.size() - 1));

        player.reset();
        assertArrayEquals(initial, player.getCurrentMarking(), 0f);
    }

    @Test
    public void runContinuouslyAgainAfterADeadlock() throws Exception {
        File xml = new File(getClass().getResource("controller.xml").toURI());
        NCES nces = new NCESLoaderDOM().load(xml.getName(), xml.getParent() + File.separator);
        nces.computeInitialMarking();
        TokenPlayer player = new TokenPlayer();
        player.setNces(nces);
        player.setStepTimeInterval(1);

        player.start();
        // Polls at most 100 times at 50 ms, so about five seconds, for the run to end on its own
        // at the deadlock.
        for (int i = 0; i < 100 && !player.isStopped(); i++) {
            Thread.sleep(50);
        }
        assertTrue(player.isStopped());
        assertArrayEquals(new float[] {0, 1}, player.getCurrentMarking(), 0f);

        // reset and start again without Stop in between
        player.reset();
        player.start();
        for (int i = 0; i < 100 && !player.isStopped(); i++) {
            Thread.sleep(50);
        }
        // This loop does not assert isStopped, so only the final marking [0, 1] shows that the
        // second run got as far as the first.
        assertArrayEquals(new float[] {0, 1}, player.getCurrentMarking(), 0f);
    }
}
