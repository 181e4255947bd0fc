/*
 * Carries up to seven per-player numbers pulled from a config entry, with -1 meaning unset. hasAny
 * reports whether at least one is zero or more, and that decides whether
 * extractPlayerNumericOverrides keeps the record.
 */
package dev.renvalor.locations.config;

public final class PlayerNumericOverrides {
    public int arrivalDistance = -1;
    public int foundDistance = -1;
    public int announcementCooldown = -1;
    public int maxBiomeDistance = -1;
    public int deathRetention = -1;
    public int respawnRetention = -1;
    public int biomeDistance = -1;

    public boolean hasAny() {
        return arrivalDistance >= 0
                || foundDistance >= 0
                || announcementCooldown >= 0
                || maxBiomeDistance >= 0
                || deathRetention >= 0
                || respawnRetention >= 0
                || biomeDistance >= 0;
    }
}
