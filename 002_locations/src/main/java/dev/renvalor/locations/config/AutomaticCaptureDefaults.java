/*
 * Constant-only holder for a respawn distance threshold, set to 4.
 */
package dev.renvalor.locations.config;

public final class AutomaticCaptureDefaults {
    public static final int RESPAWN_DISTANCE_THRESHOLD = 4;

    private AutomaticCaptureDefaults() { }
}
