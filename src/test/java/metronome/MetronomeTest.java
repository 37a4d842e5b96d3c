/*
 * Drives Metronome at fast tempos so each test needs only a fraction of a second, using Counter
 * actions that record their runs and cancels. Tests wait on Counter.await, three beats at a time,
 * rather than sleeping for fixed periods, except where a pause must show that no further beats
 * arrive.
 */
package metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class MetronomeTest {

    /**
     * Counts its runs and cancels.
     */
    static class Counter implements Action {
        /**
         * Volatile because actionRun writes these on the metronome's timer thread while assertions
         * read them on the test thread.
         */
        volatile int runs, cancels;
        volatile CountDownLatch beats = new CountDownLatch(3);

        @Override
        public void actionRun() {
            runs++;
            beats.countDown();
        }

        @Override
        public void actionCancel() {
            cancels++;
        }

        /** Waits for three more beats. */
        void await() throws InterruptedException {
            assertTrue(beats.await(10, TimeUnit.SECONDS));
            // A fresh latch lets the next await wait for three further beats; if the wait times
            // out after ten seconds, the assertion fails the test.
            beats = new CountDownLatch(3);
        }
    }

    @Test
    public void builtInActionPrintsTicksFromZero() throws Exception {
        Counter lines = new Counter();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream() {
            @Override
            public synchronized void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                // Counts one line per write that contains a newline, so lines.await returns after
                // three printed ticks.
                if (new String(b, off, len).contains("\n")) lines.actionRun();
            }
        };
        PrintStream out = System.out;
        Metronome metronome = new Metronome();
        System.setOut(new PrintStream(bytes, true));
        try {
            // 6000 bpm is one beat every 10 ms.
            metronome.start(6000);
            lines.await();
        } finally {
            metronome.stop();
            System.setOut(out);
        }
        // Only whole lines: a beat may still be printing after stop().
        String text = bytes.toString();
        double last = -1;
        // Cutting after the last newline keeps only complete lines.
        for (String line : text.substring(0, text.lastIndexOf('\n')).split("\n")) {
            assertTrue(line, line.matches("tick: \\d+[.,]\\d+ s"));
            // Strips the "tick: " prefix and " s" suffix and turns a locale comma into a dot, so
            // "tick: 0,010 s" parses as 0.010.
            double time = Double.parseDouble(line.substring(6, line.length() - 2).replace(',', '.'));
            assertTrue(line, last < 0 ? time == 0 : time > last);
            last = time;
        }
    }

    @Test
    public void newActionReplacesTheRunningOne() throws Exception {
        Metronome metronome = new Metronome();
        Counter first = new Counter();
        Counter second = new Counter();
        metronome.start(first, 6000);
        first.await();
        metronome.start(second);
        assertEquals(1, first.cancels);
        second.await();
        int runs = first.runs;
        second.await();
        metronome.stop();
        assertEquals(runs, first.runs);
    }

    @Test
    public void callersActionRunsUntilStopAndStartResumes() throws Exception {
        Metronome metronome = new Metronome();
        metronome.stop();
        Counter counter = new Counter() {
            @Override
            public void actionRun() {
                // Runs is still 2 during the third beat, because super increments it afterwards,
                // so the count should stop at 3.
                if (runs == 2) metronome.stop();
                super.actionRun();
            }
        };
        metronome.start(counter, 6000);
        counter.await();
        // Leaves time for any beats after stop to show up in runs.
        Thread.sleep(200);
        assertEquals(3, counter.runs);
        assertEquals(1, counter.cancels);
        // No action is given, so the same counter must run again; its latch is fresh for three new
        // beats.
        metronome.start();
        counter.await();
        metronome.stop();
    }

    @Test
    public void startWhileRunningKeepsOneBeat() throws Exception {
        Metronome metronome = new Metronome();
        Metronome clock = new Metronome();
        Counter counter = new Counter();
        Counter beats = new Counter();
        metronome.start(counter, 1200);
        metronome.start();
        clock.start(beats, 1200);
        // The separate clock runs at the same tempo, so one timer gives counter about twelve runs
        // here and two would give about twenty-four; 18 lies between.
        for (int i = 0; i < 4; i++) beats.await();
        metronome.stop();
        clock.stop();
        assertTrue(counter.runs < 18);
    }
}
