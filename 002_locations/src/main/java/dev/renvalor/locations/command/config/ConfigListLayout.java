/*
 * Defines the sections and ordering in which config properties are listed for three scopes: world,
 * per player on the server, and per player on the client. One shared section list is filtered per
 * scope by isKeyInScope, and sections left empty are dropped. The flat order for each scope and an
 * identity player key map are built once when the class loads. A static check then compares each
 * scope's keys with hard-coded expected sets and throws IllegalStateException on any mismatch, so
 * a key added to a section without updating those sets stops class initialisation. The smaller key
 * sets also answer the numeric, behaviour and direct-player queries.
 */
package dev.renvalor.locations.command.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ConfigListLayout {
    public enum Scope {
        WORLD,
        PLAYER_SERVER,
        PLAYER_CLIENT
    }

    /**
     * A group of keys listed together; keys inside a section are sorted because section() sorts
     * them.
     */
    public record Section(List<String> keys) {}

    /**
     * Keys holding integer values; distanceMode is not among them.
     */
    private static final Set<String> NUMERIC_KEYS = Set.of(
            "arrivalDistance",
            "foundDistance",
            "biomeDistance",
            "maxBiomeDistance",
            "announcementCooldown",
            "deathRetention",
            "respawnRetention",
            "maxWaypointsPerDimension"
    );

    /**
     * Behaviour toggles are per player only: isKeyInScope keeps them out of WORLD.
     */
    private static final Set<String> BEHAVIOUR_KEYS = Set.of(
            "autoDecline",
            "guideOnDeath",
            "migrationPrompt",
            "receiveAnnouncements"
    );

    /**
     * isKeyInScope checks this set first, so these keys appear only in WORLD.
     */
    private static final Set<String> WORLD_ONLY_KEYS = Set.of(
            "allowPublic",
            "allowGuiding",
            "allowBiomes",
            "allowTracking",
            "allowAnnouncement",
            "allowSharing",
            "allowTeleport",
            "allowMigration",
            "maxWaypointsPerDimension"
    );

    /**
     * Both keys are also behaviour keys, but this set is checked before the behaviour rule, so it
     * limits them to PLAYER_SERVER and keeps them out of PLAYER_CLIENT.
     */
    private static final Set<String> PLAYER_SERVER_ONLY_KEYS = Set.of(
            "autoDecline",
            "migrationPrompt"
    );

    /**
     * The order of sections here is the listing order. Key order inside each section comes from
     * the sorting in section(), not from the order written.
     */
    private static final List<Section> SECTIONS = List.of(
            section("debug"),
            section(
                    "allowAnnouncement",
                    "allowBiomes",
                    "allowGuiding",
                    "allowMigration",
                    "allowPublic",
                    "allowSharing",
                    "allowTeleport",
                    "allowTracking"
            ),
            section(
                    "autoDecline",
                    "guideOnDeath",
                    "migrationPrompt",
                    "receiveAnnouncements"
            ),
            section(
                    "arrivalDistance",
                    "biomeDistance",
                    "distanceMode",
                    "foundDistance",
                    "maxBiomeDistance"
            ),
            section(
                    "announcementCooldown",
                    "deathRetention",
                    "maxWaypointsPerDimension",
                    "respawnRetention"
            ),
            section(
                    "accentColor",
                    "failureColor",
                    "headingColor",
                    "linkColor",
                    "successColor",
                    "textColor"
            ),
            section(
                    "biomeColor",
                    "locationColor",
                    "mobColor",
                    "waypointColor"
            ),
            section(
                    "deathSymbol",
                    "respawnSymbol",
                    "symbol"
            )
    );

    /**
     * Field initialisers run in textual order, so SECTIONS and the key sets must be declared above
     * these lines, and PLAYER_KEY_MAP_ORDER needs PLAYER_SERVER_PROPERTY_ORDER to be set first.
     * The results hold 31 world keys, 26 player-server keys and 24 player-client keys.
     */
    private static final List<String> WORLD_PROPERTY_ORDER = flatten(Scope.WORLD);
    private static final List<String> PLAYER_SERVER_PROPERTY_ORDER = flatten(Scope.PLAYER_SERVER);
    private static final Map<String, String> PLAYER_KEY_MAP_ORDER = buildPlayerKeyMap(PLAYER_SERVER_PROPERTY_ORDER);
    private static final List<String> PLAYER_CLIENT_PROPERTY_ORDER = flatten(Scope.PLAYER_CLIENT);

    static {
        // Runs after every field above has been initialised. An IllegalStateException thrown here
        // fails class initialisation with ExceptionInInitializerError.
        validateCoverage();
    }

    private ConfigListLayout() {}

    /**
     * Returns a fresh list of new Section objects and drops sections that have no key in scope.
     * For example, the allow* section disappears for PLAYER_CLIENT and the behaviour section
     * disappears for WORLD.
     */
    public static List<Section> sectionsFor(Scope scope) {
        List<Section> out = new ArrayList<>();
        for (Section section : SECTIONS) {
            List<String> keys = keysForSection(section, scope);
            if (!keys.isEmpty()) {
                out.add(new Section(keys));
            }
        }
        return out;
    }

    /**
     * Returns the precomputed lists, which List.copyOf made unmodifiable, so callers cannot
     * reorder them.
     */
    public static List<String> propertyOrder(Scope scope) {
        return switch (scope) {
            case WORLD -> WORLD_PROPERTY_ORDER;
            case PLAYER_SERVER -> PLAYER_SERVER_PROPERTY_ORDER;
            case PLAYER_CLIENT -> PLAYER_CLIENT_PROPERTY_ORDER;
        };
    }

    /**
     * Each key maps to itself, in player-server order, and the map is unmodifiable.
     */
    public static Map<String, String> playerKeyMap() {
        return PLAYER_KEY_MAP_ORDER;
    }

    public static boolean isNumericKey(String property) {
        return NUMERIC_KEYS.contains(property);
    }

    public static boolean isBehaviourKey(String property) {
        return BEHAVIOUR_KEYS.contains(property);
    }

    /**
     * True for debug and the four behaviour keys: "guideOnDeath" returns true, "arrivalDistance"
     * returns false.
     */
    public static boolean isDirectPlayerKey(String property) {
        return "debug".equals(property) || BEHAVIOUR_KEYS.contains(property);
    }

    private static List<String> keysForSection(Section section, Scope scope) {
        List<String> out = new ArrayList<>();
        for (String key : section.keys()) {
            if (isKeyInScope(key, scope)) {
                out.add(key);
            }
        }
        return out;
    }

    /**
     * The order of the rules matters: world-only first, then player-server-only, then the general
     * rule. Trace: "autoDecline" is a behaviour key but meets the player-server-only rule first,
     * so it appears only in PLAYER_SERVER. "guideOnDeath" reaches the switch, which gives false
     * for WORLD and true for both player scopes. "textColor" gives true for every scope.
     */
    private static boolean isKeyInScope(String key, Scope scope) {
        if (WORLD_ONLY_KEYS.contains(key)) {
            return scope == Scope.WORLD;
        }
        if (PLAYER_SERVER_ONLY_KEYS.contains(key)) {
            return scope == Scope.PLAYER_SERVER;
        }
        return switch (scope) {
            case WORLD -> !BEHAVIOUR_KEYS.contains(key);
            case PLAYER_SERVER, PLAYER_CLIENT -> true;
        };
    }

    private static List<String> flatten(Scope scope) {
        List<String> out = new ArrayList<>();
        for (Section section : sectionsFor(scope)) {
            out.addAll(section.keys());
        }
        return List.copyOf(out);
    }

    /**
     * LinkedHashMap keeps insertion order, and validateCoverage checks that order against the
     * player-server order.
     */
    private static Map<String, String> buildPlayerKeyMap(List<String> keys) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String key : keys) {
            out.put(key, key);
        }
        return Collections.unmodifiableMap(out);
    }

    /**
     * Clones the array before sorting so the varargs array passed in is not reordered; List.of
     * then makes the key list immutable.
     */
    private static Section section(String... keys) {
        String[] copy = keys.clone();
        Arrays.sort(copy);
        return new Section(List.of(copy));
    }

    /**
     * The three scopes are compared as sets, so their order is not checked; only the player key
     * map is checked for order.
     */
    private static void validateCoverage() {
        Set<String> world = new LinkedHashSet<>(WORLD_PROPERTY_ORDER);
        Set<String> playerServer = new LinkedHashSet<>(flatten(Scope.PLAYER_SERVER));
        Set<String> playerClient = new LinkedHashSet<>(flatten(Scope.PLAYER_CLIENT));

        Set<String> expectedWorld = Set.of(
                // toggles
                "allowPublic",
                "allowGuiding",
                "allowBiomes",
                "allowTracking",
                "allowAnnouncement",
                "allowSharing",
                "allowTeleport",
                "allowMigration",
                "debug",

                // numbers
                "deathRetention",
                "respawnRetention",
                "arrivalDistance",
                "foundDistance",
                "biomeDistance",
                "maxBiomeDistance",
                "maxWaypointsPerDimension",
                "announcementCooldown",

                // string picker
                "distanceMode",

                // colours
                "locationColor",
                "mobColor",
                "biomeColor",
                "waypointColor",
                "textColor",
                "successColor",
                "failureColor",
                "accentColor",
                "linkColor",
                "headingColor",

                // symbols
                "symbol",
                "deathSymbol",
                "respawnSymbol"
        );

        Set<String> expectedPlayerServer = Set.of(
                // toggles
                "debug",
                "autoDecline",
                "guideOnDeath",
                "migrationPrompt",
                "receiveAnnouncements",

                // numbers and distance mode
                "arrivalDistance",
                "biomeDistance",
                "distanceMode",
                "foundDistance",
                "maxBiomeDistance",
                "announcementCooldown",
                "deathRetention",
                "respawnRetention",

                // colours
                "accentColor",
                "failureColor",
                "headingColor",
                "linkColor",
                "successColor",
                "textColor",
                "biomeColor",
                "locationColor",
                "mobColor",
                "waypointColor",

                // symbols
                "deathSymbol",
                "respawnSymbol",
                "symbol"
        );

        Set<String> expectedPlayerClient = Set.of(
                // toggles
                "debug",
                "guideOnDeath",
                "receiveAnnouncements",

                // numbers and distance mode
                "arrivalDistance",
                "biomeDistance",
                "distanceMode",
                "foundDistance",
                "maxBiomeDistance",
                "announcementCooldown",
                "deathRetention",
                "respawnRetention",

                // colours
                "accentColor",
                "failureColor",
                "headingColor",
                "linkColor",
                "successColor",
                "textColor",
                "biomeColor",
                "locationColor",
                "mobColor",
                "waypointColor",

                // symbols
                "deathSymbol",
                "respawnSymbol",
                "symbol"
        );

        assertSetEquals("world", expectedWorld, world);
        assertSetEquals("player server", expectedPlayerServer, playerServer);
        assertSetEquals("player client", expectedPlayerClient, playerClient);
        assertOrderEquals(
                "player server key map",
                PLAYER_SERVER_PROPERTY_ORDER,
                new ArrayList<>(PLAYER_KEY_MAP_ORDER.keySet())
        );
    }

    /**
     * List equality compares both contents and order.
     */
    private static void assertOrderEquals(String label, List<String> expected, List<String> actual) {
        if (!expected.equals(actual)) {
            throw new IllegalStateException(
                    "ConfigListLayout " + label + " order mismatch. Expected: " + expected + ", actual: " + actual
            );
        }
    }

    /**
     * On a mismatch, it reports expected keys that the layout lacks as missing and layout keys
     * that were not expected as extra. A key added to a section but not to the expected set shows
     * up under extra.
     */
    private static void assertSetEquals(String label, Set<String> expected, Set<String> actual) {
        if (!expected.equals(actual)) {
            Set<String> missing = new LinkedHashSet<>(expected);
            missing.removeAll(actual);

            Set<String> extra = new LinkedHashSet<>(actual);
            extra.removeAll(expected);

            throw new IllegalStateException(
                    "ConfigListLayout " + label + " mismatch. Missing: " + missing + ", extra: " + extra
            );
        }
    }
}
