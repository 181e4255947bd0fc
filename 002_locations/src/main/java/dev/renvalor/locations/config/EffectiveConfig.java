/*
 * Each numeric getter returns the player's own value when it is zero or more, and the matching
 * config.defaults field otherwise; a null player always gets the default, and -1 is the shared
 * unset marker. applyNumericOverrides copies values from a PlayerNumericOverrides onto a Player.
 * setNumericOverride and getNumericOverride reach the same seven fields by their JSON key name.
 * config is dereferenced whenever a default is read, so it cannot be null there.
 */
package dev.renvalor.locations.config;

import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.utils.DistanceText;

import java.util.UUID;

/**
 * Resolves runtime settings for a player as: world default + optional player override.
 */
public final class EffectiveConfig {
    private EffectiveConfig() {}

    /**
     * E.g. player.arrivalDistance = -1 with a default of 8 returns 8, while 0 is a real override
     * and returns 0.
     */
    public static int arrivalDistance(ServerConfig config, Player player) {
        if (player != null && player.arrivalDistance >= 0) {
            return player.arrivalDistance;
        }
        return config.defaults.arrivalDistance;
    }

    public static int foundDistance(ServerConfig config, Player player) {
        if (player != null && player.foundDistance >= 0) {
            return player.foundDistance;
        }
        return config.defaults.foundDistance;
    }

    public static int biomeDistance(ServerConfig config, Player player) {
        if (player != null && player.biomeDistance >= 0) {
            return player.biomeDistance;
        }
        return config.defaults.biomeDistance;
    }

    public static int maxBiomeDistance(ServerConfig config, Player player) {
        if (player != null && player.maxBiomeDistance >= 0) {
            return player.maxBiomeDistance;
        }
        return config.defaults.maxBiomeDistance;
    }

    public static int announcementCooldown(ServerConfig config, Player player) {
        if (player != null && player.announcementCooldown >= 0) {
            return player.announcementCooldown;
        }
        return config.defaults.announcementCooldown;
    }

    public static int deathRetention(ServerConfig config, Player player) {
        if (player != null && player.deathRetention >= 0) {
            return player.deathRetention;
        }
        return config.defaults.deathRetention;
    }

    public static int respawnRetention(ServerConfig config, Player player) {
        if (player != null && player.respawnRetention >= 0) {
            return player.respawnRetention;
        }
        return config.defaults.respawnRetention;
    }

    /**
     * The UUID overloads resolve from config and player only; uuid takes no part in the result.
     */
    public static int deathRetention(ServerConfig config, UUID uuid, Player player) {
        return deathRetention(config, player);
    }

    public static int respawnRetention(ServerConfig config, UUID uuid, Player player) {
        return respawnRetention(config, player);
    }

    /**
     * Both branches pass through DistanceText.normalizeMode, so a player value and the default are
     * handled alike; a null player mode means no override.
     */
    public static String distanceMode(ServerConfig config, Player player) {
        if (player != null && player.distanceMode != null) {
            return DistanceText.normalizeMode(player.distanceMode);
        }
        return DistanceText.normalizeMode(config.defaults.distanceMode);
    }

    /**
     * Null is the only value treated as no override, so an empty string still replaces the world
     * default.
     */
    public static String colorOrDefault(String playerOverride, String worldDefault) {
        return playerOverride != null ? playerOverride : worldDefault;
    }

    /**
     * This setting has no per-player override.
     */
    public static int maxWaypointsPerDimension(ServerConfig config) {
        return config.defaults.maxWaypointsPerDimension;
    }

    /**
     * Only non-negative values overwrite, so fields the JSON entry lacked keep whatever the Player
     * already held.
     */
    public static void applyNumericOverrides(Player player, PlayerNumericOverrides overrides) {
        if (overrides.arrivalDistance >= 0) {
            player.arrivalDistance = overrides.arrivalDistance;
        }
        if (overrides.foundDistance >= 0) {
            player.foundDistance = overrides.foundDistance;
        }
        if (overrides.announcementCooldown >= 0) {
            player.announcementCooldown = overrides.announcementCooldown;
        }
        if (overrides.maxBiomeDistance >= 0) {
            player.maxBiomeDistance = overrides.maxBiomeDistance;
        }
        if (overrides.deathRetention >= 0) {
            player.deathRetention = overrides.deathRetention;
        }
        if (overrides.respawnRetention >= 0) {
            player.respawnRetention = overrides.respawnRetention;
        }
        if (overrides.biomeDistance >= 0) {
            player.biomeDistance = overrides.biomeDistance;
        }
    }

    /**
     * Stores the value as given, so a negative value clears the override because the getters treat
     * it as unset. Unknown property names are ignored.
     */
    public static void setNumericOverride(Player player, String property, int value) {
        switch (property) {
            case "arrivalDistance" -> player.arrivalDistance = value;
            case "foundDistance" -> player.foundDistance = value;
            case "announcementCooldown" -> player.announcementCooldown = value;
            case "maxBiomeDistance" -> player.maxBiomeDistance = value;
            case "deathRetention" -> player.deathRetention = value;
            case "respawnRetention" -> player.respawnRetention = value;
            case "biomeDistance" -> player.biomeDistance = value;
            default -> {}
        }
    }

    /**
     * Returns null for a null player, an unknown property or an unset (negative) field, so callers
     * can tell "use the default" from a real value.
     */
    public static Integer getNumericOverride(Player player, String property) {
        if (player == null) {
            return null;
        }
        int value = switch (property) {
            case "arrivalDistance" -> player.arrivalDistance;
            case "foundDistance" -> player.foundDistance;
            case "announcementCooldown" -> player.announcementCooldown;
            case "maxBiomeDistance" -> player.maxBiomeDistance;
            case "deathRetention" -> player.deathRetention;
            case "respawnRetention" -> player.respawnRetention;
            case "biomeDistance" -> player.biomeDistance;
            default -> -1;
        };
        return value >= 0 ? value : null;
    }
}
