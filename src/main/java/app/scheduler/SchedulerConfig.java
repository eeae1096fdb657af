/*
 * Pairs a clock with per-priority ConfigValue entries to compute retry delays; equals, hashCode
 * and toString cover both fields, so configs with equal clock and map compare and hash equal.
 */
package app.scheduler;

import java.util.HashMap;

public final class SchedulerConfig {
    public final l8.a_2 clock;
    public final HashMap values;

    public SchedulerConfig(l8.a_2 clock, HashMap values) {
        this.clock = clock;
        this.values = values;
    }

    // Backoff grows with the attempt number, is at least the time left until minTimestamp
    // and at most the configured maximum delay.
    public final long computeDelay(z7.d_2 priority, long minTimestamp, int attemptNumber) {
        long time = minTimestamp - this.clock.getTime();
        // Every priority passed in must have an entry, or configValue is null and the next line
        // throws.
        ConfigValue configValue = (ConfigValue) this.values.get(priority);
        long delta = configValue.delta;
        int previousAttempts = attemptNumber - 1;
        long base = delta;
        // A floor of 2 keeps the logarithm's argument at least 2 from the second attempt on when
        // delta is 0 or 1.
        if (delta <= 1) {
            base = 2;
        }
        // On the first attempt log of 0 is negative infinity, so the factor is 1 and the result is
        // delta; with delta 1000 the second attempt gives 3*1000*(log 10000/log 1000), about 4000,
        // before clamping.
        return Math.min(Math.max((long) (Math.pow(3.0d, (double) previousAttempts) * ((double) delta) * Math.max(1.0d, Math.log(10000.0d) / Math.log(base * previousAttempts))), time), configValue.maxAllowedDelay);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SchedulerConfig) {
            SchedulerConfig schedulerConfig = (SchedulerConfig) obj;
            if (this.clock.equals(schedulerConfig.clock) && this.values.equals(schedulerConfig.values)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return ((this.clock.hashCode() ^ 1000003) * 1000003) ^ this.values.hashCode();
    }

    @Override
    public final String toString() {
        return "SchedulerConfig{clock=" + this.clock + ", values=" + this.values + "}";
    }
}
