package no.dravivio.common.as;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ApplicationRunnerTest {

    /** Swing work handed over for later (a workflow's steps, the settings saved at exit) runs on the event thread, after what is queued there. */
    @Test
    public void laterTasksRunOnTheEventThreadInTurn() throws Exception {
        final List<String> done = new ArrayList<String>();
        // Queued first, so the later task must run after it.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                done.add("queued");
            }
        });
        ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
            public void run() {
                done.add(EventQueue.isDispatchThread() ? "later, event thread" : "later, other thread");
            }
        });
        // The sleep gives the processor time to hand the task over. invokeAndWait then returns
        // only after everything queued before it has run.
        Thread.sleep(200);
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        // Both the order and the thread the later task ran on are checked.
        assertEquals(Arrays.asList("queued", "later, event thread"), done);
    }
}
