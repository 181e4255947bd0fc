/*
 * Per-request migration limits; the TTL defaults to 86,400,000 ms, one day.
 */
package dev.renvalor.locations.config;

public class MigrationSettings {
    public int maxLocationsPerRequest = 256;
    public int maxEstimatedKbPerRequest = 512;
    public long requestTtlMs = 24L * 60L * 60L * 1000L;
}
