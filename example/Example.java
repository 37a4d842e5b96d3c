import metronome.Action;
import metronome.Metronome;

/**
 * Ticks with the built-in action, then counts beats with an own action, then stops.
 * Run after the build: java -cp target/classes example/Example.java [bpm]
 */
public class Example {

    public static void main(String[] args) throws InterruptedException {
        Metronome metronome = new Metronome();
        metronome.start(args.length > 0 ? Integer.parseInt(args[0]) : 125);
        Thread.sleep(2000);
        metronome.start(new Action() {

            private int beats = 0;

            @Override
            public void actionRun() {
                System.out.println("beat " + ++beats);
            }

            @Override
            public void actionCancel() {
                beats = 0;
            }
        });
        Thread.sleep(2000);
        metronome.stop();
    }
}
