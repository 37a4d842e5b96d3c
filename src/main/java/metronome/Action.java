package metronome;

/**
 * Something a Metronome does on each beat.
 */
public interface Action {

    /**
     * Runs once per beat, on the metronome's timer thread.
     */
    void actionRun();

    /**
     * Called when the metronome stops or replaces this action, so that it starts over next time.
     */
    void actionCancel();
}
