/*
 * Loads and checks the bundled client and server default JSON resources, and supplies the key
 * merge and post-load value checks used by the config stores. Resources are read from the
 * classpath as UTF-8 and must be a JSON object; every failure surfaces as IllegalStateException.
 * validateBundledDefaults checks in layers: required top-level keys, required keys inside
 * "defaults" (and "migration" on the server), string-array typing for list keys, and then key
 * presence in both files. After Gson deserialisation, requireLoadedDefaults and
 * requireLoadedMigration check actual values rather than presence alone.
 */
package dev.renvalor.locations.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.renvalor.locations.utils.DistanceText;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * Shared JSON bootstrap helpers for client/server config stores.
 *
 * <p>Defaults are loaded from the bundled {@code assets/.../defaults/*.json} resources.</p>
 */
public final class ConfigJsonSupport {
    public static final String CLIENT_DEFAULTS_RESOURCE = "assets/locations/config/defaults/client-config.json";
    public static final String SERVER_DEFAULTS_RESOURCE = "assets/locations/config/defaults/server-config.json";

    /**
     * Default Gson settings with no custom adapters or naming policy, so JSON keys must match Java
     * field names exactly.
     */
    private static final Gson GSON = new GsonBuilder().create();

    /** {@link Defaults} string fields that must exist in both bundled default JSON files. */
    private static final Set<String> DEFAULTS_STRING_KEYS = Set.of(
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
        "symbol",
        "deathSymbol",
        "respawnSymbol",
        "distanceMode"
    );

    /** {@link Defaults} int fields that must exist in both bundled default JSON files. */
    private static final Set<String> DEFAULTS_INT_KEYS = Set.of(
        "deathRetention",
        "respawnRetention",
        "arrivalDistance",
        "foundDistance",
        "biomeDistance",
        "maxBiomeDistance",
        "trackFrequency",
        "biomeFrequency",
        "biomeSearchCooldown",
        "maxWaypointsPerDimension",
        "announcementCooldown"
    );

    /**
     * Unlike the string and int keys, which are only checked for presence, list keys must also
     * hold an array of strings.
     */
    private static final Set<String> DEFAULTS_LIST_KEYS = Set.of(
        "omitRandomColors"
    );

    /**
     * The server requires these top-level keys; the client's required set is written inline in
     * validateClientDefaultsAsset.
     */
    private static final Set<String> SERVER_TOP_LEVEL_KEYS = Set.of(
        "allowPublic",
        "allowGuiding",
        "allowBiomes",
        "allowTracking",
        "allowAnnouncement",
        "allowSharing",
        "allowTeleport",
        "allowMigration",
        "debug",
        "version",
        "defaults",
        "migration",
        "players",
        "ignoredOrphans"
    );

    private static final Set<String> MIGRATION_KEYS = Set.of(
        "maxLocationsPerRequest",
        "maxEstimatedKbPerRequest",
        "requestTtlMs"
    );

    private ConfigJsonSupport() { }

    public static JsonObject loadDefaultsRoot(String resourcePath) {
        try (InputStream input = ConfigJsonSupport.class.getClassLoader().getResourceAsStream(resourcePath)) {
            // getResourceAsStream returns null for a missing resource instead of throwing, so
            // absence is detected here.
            if (input == null) {
                throw new IllegalStateException("Missing bundled config defaults resource: " + resourcePath);
            }
            try (InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                JsonElement root = JsonParser.parseReader(reader);
                // A top-level array, primitive or JSON null is rejected here.
                if (root == null || !root.isJsonObject()) {
                    throw new IllegalStateException("Bundled config defaults must be a JSON object: " + resourcePath);
                }
                return root.getAsJsonObject();
            }
        } catch (IllegalStateException exception) {
            // Rethrown unchanged so the specific messages above are not buried inside the generic
            // "Failed to read" wrapper. I/O errors and Gson parse errors take the next branch and
            // keep the resource path in the message.
            throw exception;
        } catch (Exception exception) {
            throw new IllegalStateException("Failed to read bundled config defaults: " + resourcePath, exception);
        }
    }

    public static <T> T loadDefaultsAs(String resourcePath, Class<T> type) {
        JsonObject root = loadDefaultsRoot(resourcePath);
        T loaded = GSON.fromJson(root, type);
        if (loaded == null) {
            throw new IllegalStateException("Bundled config defaults deserialized to null: " + resourcePath);
        }
        return loaded;
    }

    /**
     * Recursively copies missing keys from {@code defaults} into {@code target}.
     * Existing user values are preserved; null values in target are replaced by defaults.
     *
     * @return true if target changed
     */
    public static boolean mergeMissingMembers(JsonObject target, JsonObject defaults) {
        boolean changed = false;
        // Example: with target {"defaults":{"symbol":"x"}} and defaults
        // {"defaults":{"symbol":"y","textColor":"c"}}, textColor is added, symbol stays "x", and
        // the result is true. Keys that exist only in target are kept. A target value whose type
        // differs from the default, such as a string where the default is an object, is left as
        // is.
        for (String key : defaults.keySet()) {
            JsonElement defaultsValue = defaults.get(key);
            JsonElement targetValue = target.get(key);
            if (targetValue == null || targetValue.isJsonNull()) {
                // The copy is deep, so later edits to target never change the shared defaults
                // tree.
                target.add(key, defaultsValue.deepCopy());
                changed = true;
                continue;
            }
            if (targetValue.isJsonObject() && defaultsValue != null && defaultsValue.isJsonObject()) {
                changed |= mergeMissingMembers(targetValue.getAsJsonObject(), defaultsValue.getAsJsonObject());
            }
        }
        return changed;
    }

    public static void validateBundledDefaults() {
        validateClientDefaultsAsset();
        validateServerDefaultsAsset();
        // Parity runs last because it reads the "defaults" objects directly. The two asset checks
        // before it have already shown that both objects exist.
        validateSharedDefaultsParity();
    }

    /**
     * Ensures {@link #DEFAULTS_STRING_KEYS}, {@link #DEFAULTS_INT_KEYS}, and list keys exist in both bundled default JSON files.
     * Value equality is not required.
     */
    private static void validateSharedDefaultsParity() {
        JsonObject clientDefaults = loadDefaultsRoot(CLIENT_DEFAULTS_RESOURCE).getAsJsonObject("defaults");
        JsonObject serverDefaults = loadDefaultsRoot(SERVER_DEFAULTS_RESOURCE).getAsJsonObject("defaults");

        for (String key : DEFAULTS_STRING_KEYS) {
            requireMatchingDefaultsKey(clientDefaults, serverDefaults, key);
        }
        for (String key : DEFAULTS_INT_KEYS) {
            requireMatchingDefaultsKey(clientDefaults, serverDefaults, key);
        }
        for (String key : DEFAULTS_LIST_KEYS) {
            requireMatchingDefaultsKey(clientDefaults, serverDefaults, key);
        }
    }

    /**
     * Despite its name, this only requires the key to be present in both files; the values may
     * differ.
     */
    private static void requireMatchingDefaultsKey(JsonObject clientDefaults, JsonObject serverDefaults, String key) {
        if (!clientDefaults.has(key)) {
            throw new IllegalStateException(
                "Client defaults missing shared key '" + key + "'"
            );
        }
        if (!serverDefaults.has(key)) {
            throw new IllegalStateException(
                "Server defaults missing shared key '" + key + "'"
            );
        }
    }

    public static void validateClientDefaultsAsset() {
        JsonObject root = loadDefaultsRoot(CLIENT_DEFAULTS_RESOURCE);
        requireKeys(root, Set.of("version", "debug", "playerDebug", "defaults", "guideOnDeath", "receiveAnnouncements"), CLIENT_DEFAULTS_RESOURCE);
        validateDefaultsObject(root.getAsJsonObject("defaults"), CLIENT_DEFAULTS_RESOURCE);
    }

    public static void validateServerDefaultsAsset() {
        JsonObject root = loadDefaultsRoot(SERVER_DEFAULTS_RESOURCE);
        requireKeys(root, SERVER_TOP_LEVEL_KEYS, SERVER_DEFAULTS_RESOURCE);
        validateDefaultsObject(root.getAsJsonObject("defaults"), SERVER_DEFAULTS_RESOURCE);
        JsonObject migration = root.getAsJsonObject("migration");
        if (migration == null) {
            throw new IllegalStateException("Missing migration object in " + SERVER_DEFAULTS_RESOURCE);
        }
        requireKeys(migration, MIGRATION_KEYS, SERVER_DEFAULTS_RESOURCE + ".migration");
    }

    private static void validateDefaultsObject(JsonObject defaults, String resourcePath) {
        if (defaults == null) {
            throw new IllegalStateException("Missing defaults object in " + resourcePath);
        }
        requireKeys(defaults, DEFAULTS_STRING_KEYS, resourcePath + ".defaults");
        requireKeys(defaults, DEFAULTS_INT_KEYS, resourcePath + ".defaults");
        requireKeys(defaults, DEFAULTS_LIST_KEYS, resourcePath + ".defaults");
        // Presence alone is not enough for list keys. For example, ["red", 3] fails on the number
        // 3.
        for (String key : DEFAULTS_LIST_KEYS) {
            validateStringArray(defaults.get(key), resourcePath + ".defaults." + key);
        }
    }

    private static void validateStringArray(JsonElement element, String label) {
        if (element == null || !element.isJsonArray()) {
            throw new IllegalStateException("Expected JSON array for " + label);
        }
        for (JsonElement item : element.getAsJsonArray()) {
            if (item == null || !item.isJsonPrimitive() || !item.getAsJsonPrimitive().isString()) {
                throw new IllegalStateException("Expected string elements in " + label);
            }
        }
    }

    private static void requireKeys(JsonObject object, Set<String> keys, String label) {
        for (String key : keys) {
            // An explicit JSON null counts as missing, in line with mergeMissingMembers, which
            // replaces nulls.
            if (!object.has(key) || object.get(key).isJsonNull()) {
                throw new IllegalStateException("Missing required config default key '" + key + "' in " + label);
            }
        }
    }

    public static void requireLoadedDefaults(Defaults defaults) {
        if (defaults == null) {
            throw new IllegalStateException("Config defaults object is null after load");
        }
        // Only these three string fields are checked after load. Blank includes whitespace-only
        // text.
        if (isBlank(defaults.locationColor)
            || isBlank(defaults.textColor)
            || isBlank(defaults.distanceMode)) {
            throw new IllegalStateException(
                "Config defaults missing required string keys after load; "
                    + "check bundled defaults JSON"
            );
        }
        // distanceMode must pass DistanceText.isValidMode here, before ConfigNormalization
        // rewrites it through normalizeMode.
        if (!DistanceText.isValidMode(defaults.distanceMode)) {
            throw new IllegalStateException("Invalid defaults.distanceMode: " + defaults.distanceMode);
        }
    }

    public static void requireLoadedMigration(MigrationSettings migration) {
        if (migration == null) {
            throw new IllegalStateException("Config migration object is null after load");
        }
        // All three limits must be strictly positive, so zero is rejected as well as negative
        // values.
        if (migration.maxLocationsPerRequest <= 0
            || migration.maxEstimatedKbPerRequest <= 0
            || migration.requestTtlMs <= 0L) {
            throw new IllegalStateException(
                "Config migration limits must be positive after load; "
                    + "check bundled defaults JSON"
            );
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }
}
