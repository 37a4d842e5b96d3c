package metronome;

import java.util.Timer;
import java.util.TimerTask;

public class Metronome {

    /**
     * Timer object
     */
    private Timer timer = null;
    /**
     * The current action
     */
    private Action currentAction;

    /**
     * The active task
     */
    private TimerTask currentTask;
    /**
     * The number of beats per minute
     */
    private int bpm = 125;

    public Metronome() {
        currentAction = new Action() {

            private long startTime = -1;

            @Override
            public void actionCancel() {
                // Invalidate the startTime
                startTime = -1;
            }

            @Override
            public void actionRun() {
                double timeDelta;
                // The first tick after a cancel marks time zero.
                if (startTime < 0) {
                    startTime = System.nanoTime();
                    timeDelta = 0;
                } else {
                    timeDelta = (System.nanoTime() - startTime) / 1000000000.0;
                }
                System.out.format("tick: %f s%n", timeDelta);
            }
        };

        currentTask = null;

    }

    /**
     * Cancels the active task and resets the current action.
     */
    private void reset() {
        currentTask.cancel();
        currentAction.actionCancel();
    }

    /**
     * Stops the metronome and releases its timer.
     */
    public void stop() {
        if (currentTask != null) {
            reset();
        }
        currentTask = null;
        // A cancelled Timer cannot be reused, so it is nulled and recreated in start().
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    /**
     * Starts or resumes the metronome
     */
    public void start() {

        if (currentTask != null) {
            currentTask.cancel();
        }
        // A new task every time, because a cancelled TimerTask cannot be scheduled again.
        currentTask = new TimerTask() {
            @Override
            public void run() {
                currentAction.actionRun();
            }
        };

        if (timer == null) {
            timer = new Timer();
        }

        // Period in whole milliseconds, rounded up: 125 bpm gives 480 ms, 7 bpm gives ceil(8571.4)
        // = 8572 ms. bpm must be positive, since Timer rejects a negative period.
        double timeInterval = Math.ceil(60000.0 / bpm);
        // Run immediately, then once per beat
        timer.schedule(currentTask, 0, (long) timeInterval);

    }

    /**
     *
     * @param newBpm the new bpm
     */
    public void start(int newBpm) {
        start(currentAction, newBpm);
    }

    /**
     *
     * @param newAction an Action to perform each bpm
     */
    public void start(Action newAction) {
        start(newAction, bpm);
    }

    /**
     * @param newAction an action to perform each bpm
     * @param newBpm the new bpm
     */
    public void start(Action newAction, int newBpm) {
        // Cancel the old task and clear the old action's start time before swapping, so it stops
        // ticking and later times from zero.
        if (currentTask != null) {
            reset();
        }
        bpm = newBpm;
        currentAction = newAction;
        start();
    }
}
