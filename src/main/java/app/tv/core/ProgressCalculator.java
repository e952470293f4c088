/*
 * A stateless integer percentage helper.
 */
package app.tv.core;

/**
 * How far a programme has run, for the progress bars (max 100).
 */
public class ProgressCalculator {
    /** elapsedMillis of durationMillis in percent, kept within 0 to 100; 0 for no duration. */
    public int percent(long elapsedMillis, long durationMillis) {
        if (durationMillis <= 0) {
            return 0;
        }
        // Example: 30 of 90 minutes gives 3000 / 90 = 33 after integer truncation. Negative
        // elapsed time gives 0, and an overrun gives 100.
        return (int) Math.max(0, Math.min(100, elapsedMillis * 100 / durationMillis));
    }
}
