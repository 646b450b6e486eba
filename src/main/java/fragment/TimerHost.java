package fragment;

/**
 * Marks a timer owner whose CountdownTickTimer ticks every three seconds (CountdownTickTimer's TimerHost
 * constructor), written from that caller.
 */
public interface TimerHost {
}
