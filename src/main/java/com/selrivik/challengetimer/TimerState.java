/*
 * Holds the mutable state of a challenge timer: an elapsed tick count that advances only while
 * players are online, a display mode, challenge and failed flags, and a frozen day value.
 */
package com.selrivik.challengetimer;

public final class TimerState {

    public enum DisplayMode {
        TIMER, DAYS, BOTH;

        /**
         * Matching ignores case, and null or unrecognised text falls back to BOTH, so "Days" gives
         * DAYS and "hours" gives BOTH.
         */
        public static DisplayMode fromString(String value) {
            if (value == null) return BOTH;
            return switch (value.toLowerCase()) {
                case "timer" -> TIMER;
                case "days"  -> DAYS;
                default      -> BOTH;
            };
        }
    }

    private long        elapsedTicks  = 0L;
    private DisplayMode mode          = DisplayMode.BOTH;
    private boolean     challengeMode = false;
    private boolean     failed        = false;
    private long        frozenDay     = 0L;

    /**
     * With no players online the count is left unchanged, which pauses the timer.
     */
    public void tick(boolean playersOnline) {
        if (playersOnline) elapsedTicks++;
    }

    public long getElapsedTicks() { return elapsedTicks; }
    /**
     * Negative input is clamped to zero, so -5 stores 0.
     */
    public void setElapsedTicks(long ticks) { elapsedTicks = Math.max(0L, ticks); }
    public void resetTimer() { elapsedTicks = 0L; }

    public DisplayMode getMode() { return mode; }
    public void setMode(DisplayMode mode) { this.mode = mode; }

    public boolean isChallengeMode() { return challengeMode; }
    public void setChallengeMode(boolean challengeMode) { this.challengeMode = challengeMode; }

    public boolean isFailed() { return failed; }
    public void setFailed(boolean failed) { this.failed = failed; }

    public long getFrozenDay() { return frozenDay; }
    public void setFrozenDay(long frozenDay) { this.frozenDay = frozenDay; }
}
