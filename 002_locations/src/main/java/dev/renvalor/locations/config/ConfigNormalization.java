/*
 * Checks a loaded client or server config and pulls a few values into range, reporting whether
 * anything changed. Both paths first run the ConfigJsonSupport post-load checks. They then put
 * distanceMode into its normalised form through DistanceText, normalise the search timing fields
 * through SearchTiming, and force version to 2. Only the client path caps announcementCooldown.
 * The client result is wrapped in NormalizedConfig, while the server config is changed in place
 * and the flag is returned.
 */
package dev.renvalor.locations.config;

import dev.renvalor.commons.config.NormalizedConfig;
import dev.renvalor.locations.utils.DistanceText;
import dev.renvalor.locations.utils.SearchTiming;

public final class ConfigNormalization {
    private ConfigNormalization() { }

    public static NormalizedConfig<ClientConfig.Data> normalizeClient(ClientConfig.Data data) {
        if (data == null) {
            throw new IllegalStateException("Client config is null after load");
        }
        boolean changed = false;
        if (data.defaults == null) {
            throw new IllegalStateException("Client config defaults missing after load");
        }
        ConfigJsonSupport.requireLoadedDefaults(data.defaults);
        String normalizedMode = DistanceText.normalizeMode(data.defaults.distanceMode);
        if (!normalizedMode.equals(data.defaults.distanceMode)) {
            data.defaults.distanceMode = normalizedMode;
            changed = true;
        }

        // This is an upper cap only; for example, 900 becomes 600 and marks the config changed.
        // Values of 600 or below, including negative ones, are kept.
        if (data.defaults.announcementCooldown > 600) {
            data.defaults.announcementCooldown = 600;
            changed = true;
        }

        // Using |= keeps any earlier true result.
        changed |= normalizeSearchTimingDefaults(data.defaults);

        // Any other value, lower or higher, is rewritten to 2.
        if (data.version != 2) {
            data.version = 2;
            changed = true;
        }

        return new NormalizedConfig<>(data, changed);
    }

    /**
     * The config must be non-null, since its fields are read straight away. Migration limits are
     * checked only on this server path.
     */
    public static boolean normalizeServerInPlace(ServerConfig config) {
        if (config.defaults == null) {
            throw new IllegalStateException("Server config defaults missing after load");
        }
        if (config.migration == null) {
            throw new IllegalStateException("Server config migration missing after load");
        }
        ConfigJsonSupport.requireLoadedDefaults(config.defaults);
        ConfigJsonSupport.requireLoadedMigration(config.migration);

        boolean changed = false;
        String normalizedMode = DistanceText.normalizeMode(config.defaults.distanceMode);
        if (!normalizedMode.equals(config.defaults.distanceMode)) {
            config.defaults.distanceMode = normalizedMode;
            changed = true;
        }

        if (config.version != 2) {
            config.version = 2;
            changed = true;
        }

        changed |= normalizeSearchTimingDefaults(config.defaults);
        return changed;
    }

    /**
     * Each field is replaced only when its SearchTiming normaliser returns a different value. The
     * result is true if any of the three fields changed.
     */
    private static boolean normalizeSearchTimingDefaults(Defaults defaults) {
        boolean changed = false;
        int trackFrequency = SearchTiming.normalizeTrackFrequency(defaults.trackFrequency);
        if (defaults.trackFrequency != trackFrequency) {
            defaults.trackFrequency = trackFrequency;
            changed = true;
        }

        int biomeFrequency = SearchTiming.normalizeBiomeFrequency(defaults.biomeFrequency);
        if (defaults.biomeFrequency != biomeFrequency) {
            defaults.biomeFrequency = biomeFrequency;
            changed = true;
        }

        int biomeSearchCooldown = SearchTiming.normalizeBiomeSearchCooldown(
            defaults.biomeSearchCooldown
        );
        if (defaults.biomeSearchCooldown != biomeSearchCooldown) {
            defaults.biomeSearchCooldown = biomeSearchCooldown;
            changed = true;
        }

        return changed;
    }
}
