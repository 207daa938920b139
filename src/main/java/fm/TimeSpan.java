/*
 * Splits a duration into hours, minutes, seconds and milliseconds and sums the parts back into
 * totals.
 */
package fm;

public class TimeSpan {

    int hours;
    int minutes;
    int seconds;
    int milliseconds;

    public TimeSpan(long ticks) {
        // from ticks to ms
        long time = ticks / 10000L;
        // The divisor makes 10,000 ticks one millisecond: 36,610,050,000 ticks give 3,661,005 ms,
        // so 5 ms; 3,661 s leaves 1 s; 61 min leaves 1 min; and 1 hour remains.
        milliseconds = (int) (time % 1000L);
        time = (time - milliseconds) / 1000L;

        seconds = (int) (time % 60L);
        time = (time - seconds) / 60L;

        minutes = (int) (time % 60L);
        time = (time - minutes) / 60L;

        hours = (int) (time);
    }

    public TimeSpan(int hours, int minutes, int seconds) {
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    public double totalSeconds() {
        return (this.hours * 3600L) + (this.minutes * 60L) + this.seconds;
    }

    public double totalMilliseconds() {
        return (this.hours * 3600000L) + (this.minutes * 60000L) + (this.seconds * 1000L) + this.milliseconds;
    }
}
