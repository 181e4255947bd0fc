/*
 * Normalizes configured search timings, given in seconds, into fixed ranges and converts them to
 * ticks at 20 per second. It also answers whether an interval tick or a cooldown has been reached.
 * The tick helpers assume values that have already been normalized.
 */
package dev.renvalor.locations.utils;

import net.minecraft.util.Mth;

public final class SearchTiming {
    public static final int MIN_FREQUENCY_SECONDS = 1;
    public static final int MAX_FREQUENCY_SECONDS = 10;
    public static final int DEFAULT_TRACK_FREQUENCY_SECONDS = 1;
    public static final int DEFAULT_BIOME_FREQUENCY_SECONDS = 10;
    public static final int DEFAULT_BIOME_SEARCH_COOLDOWN_SECONDS = 30;
    public static final int MIN_COOLDOWN_SECONDS = 1;
    public static final int MAX_COOLDOWN_SECONDS = 60;

    private SearchTiming() {
    }

    public static int normalizeTrackFrequency(int seconds) {
        return normalizeFrequency(seconds, DEFAULT_TRACK_FREQUENCY_SECONDS);
    }

    public static int normalizeBiomeFrequency(int seconds) {
        return normalizeFrequency(seconds, DEFAULT_BIOME_FREQUENCY_SECONDS);
    }

    public static int normalizeBiomeSearchCooldown(int seconds) {
        // Zero or negative means unset and yields 30. Positive values are clamped to 1..60, so 90
        // becomes 60, which is 1200 ticks.
        if (seconds <= 0) {
            return DEFAULT_BIOME_SEARCH_COOLDOWN_SECONDS;
        }
        return Mth.clamp(seconds, MIN_COOLDOWN_SECONDS, MAX_COOLDOWN_SECONDS);
    }

    public static int frequencyToTicks(int normalizedFrequencySeconds) {
        return normalizedFrequencySeconds * 20;
    }

    public static int cooldownToTicks(int normalizedCooldownSeconds) {
        return normalizedCooldownSeconds * 20;
    }

    /**
     * True on tick multiples of the interval. A frequency of 10 gives 200 ticks, so it fires at
     * ticks 0, 200, 400 and so on. The `> 0` test stops a modulo by zero if an un-normalized 0 is
     * passed.
     */
    public static boolean shouldRunInterval(long tickCount, int normalizedFrequencySeconds) {
        int intervalTicks = frequencyToTicks(normalizedFrequencySeconds);
        return intervalTicks > 0 && tickCount % intervalTicks == 0;
    }

    public static boolean isCooldownElapsed(long currentTick, long lastSearchTick, int normalizedCooldownSeconds) {
        // A negative last tick marks "never searched", so the first search is always allowed.
        // After that, a cooldown of 30 needs 600 ticks to have passed.
        if (lastSearchTick < 0) {
            return true;
        }
        return currentTick - lastSearchTick >= cooldownToTicks(normalizedCooldownSeconds);
    }

    /**
     * Zero or negative gives the caller's default, and positive values are clamped to 1..10. So 25
     * becomes 10, and 0 becomes 1 for tracking or 10 for biomes.
     */
    private static int normalizeFrequency(int seconds, int defaultSeconds) {
        if (seconds <= 0) {
            return defaultSeconds;
        }
        return Mth.clamp(seconds, MIN_FREQUENCY_SECONDS, MAX_FREQUENCY_SECONDS);
    }
}
