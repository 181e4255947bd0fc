/*
 * Holds the shared key sets that classify config property names, plus the world order and player
 * key map taken from ConfigListLayout. Because the last two fields call ConfigListLayout while
 * this class initialises, loading ConfigKeys also initialises ConfigListLayout. That runs its
 * coverage check, which throws if the layout is inconsistent.
 */
package dev.renvalor.locations.command.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ConfigKeys {
    public static final Set<String> WORLD_BOOLEAN = Set.of(
            "allowPublic",
            "allowGuiding",
            "allowBiomes",
            "allowTracking",
            "allowAnnouncement",
            "allowSharing",
            "allowTeleport",
            "allowMigration",
            "debug"
    );

    public static final Set<String> DEFAULTS_COLOR = Set.of(
            "locationColor",
            "mobColor",
            "biomeColor",
            "waypointColor",
            "textColor",
            "successColor",
            "failureColor",
            "accentColor",
            "linkColor",
            "headingColor"
    );

    /**
     * Every entry is also in DEFAULTS_COLOR.
     */
    public static final Set<String> FEATURE_COLOR = Set.of(
            "locationColor",
            "mobColor",
            "biomeColor",
            "waypointColor"
    );

    public static final Set<String> DEFAULTS_SYMBOL = Set.of(
            "symbol",
            "deathSymbol",
            "respawnSymbol"
    );

    public static final List<String> WORLD_PROPERTIES = ConfigListLayout.propertyOrder(ConfigListLayout.Scope.WORLD);

    // mutable copy of the layout's player key map
    public static final Map<String, String> PLAYER_KEY_MAP = new LinkedHashMap<>(ConfigListLayout.playerKeyMap());

    private ConfigKeys() {}

    public static boolean isWorldProperty(String property) {
        // Linear lookup over the 31 world keys in layout order.
        return WORLD_PROPERTIES.contains(property);
    }

    public static boolean isDefaultsProperty(String property) {
        // Anything not in WORLD_BOOLEAN counts, including unknown names: "symbol" and "nonsense"
        // both return true, while "debug" returns false.
        return !WORLD_BOOLEAN.contains(property);
    }
}
