package fi.dalviria.pe.fast.orchestrationtools.utilities.thread;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A stop signal from another thread reaches the worker.
 */
public class StoppableRunnableTest {

    @Test
    public void stopFromAnotherThreadWakesTheWorkerNotTheCaller() throws Exception {
        CountDownLatch woken = new CountDownLatch(1);
        StoppableRunnable worker = new StoppableRunnable() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    woken.countDown();
                }
            }
        };
        Thread thread = new Thread(worker);
        thread.start();
        while (thread.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(10);
        }
        worker.setRunning(false);
        // Read and cleared at once, so a wrongly set flag cannot break the wait below.
        assertFalse(Thread.interrupted());
        assertTrue(woken.await(5, TimeUnit.SECONDS));
    }
}
