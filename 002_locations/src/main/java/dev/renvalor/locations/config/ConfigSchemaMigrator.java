/*
 * Upgrades a parsed Gson config tree in place to the nested schema version 2 and lifts per-player
 * numeric overrides out of it. preprocess runs the flat-to-nested move only for older versions. It
 * then always renames legacy keys inside defaults and inside player entries, and finally makes
 * sure defaults and migration are JSON objects; its result reports whether anything in the tree
 * changed. extractPlayerNumericOverrides is a separate pass over the players array that returns
 * the numbers per UUID and deletes those keys from the entries, so both entry points mutate the
 * tree they are given.
 */
package dev.renvalor.locations.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public final class ConfigSchemaMigrator {
    /**
     * Schema version that preprocess writes; a tree reading below it gets the flat-to-nested
     * migration.
     */
    public static final int CURRENT_VERSION = 2;

    private ConfigSchemaMigrator() {}

    /**
     * Returns false for a null root without touching anything. Order matters: the version
     * migration runs first so flat keys land in defaults before the legacy renames look there, and
     * the ensure steps run last so they only create empty objects when nothing else supplied one.
     * A version above CURRENT_VERSION skips migration and is left as it is.
     */
    public static boolean preprocess(JsonObject root) {
        if (root == null) {
            return false;
        }

        int version = readVersion(root);
        boolean changed = false;

        // Bumping the version counts as a change even when no flat key moved, e.g. an empty {}
        // becomes {"version":2,"defaults":{},"migration":{}} and the method returns true.
        if (version < CURRENT_VERSION) {
            changed |= migrateFlatToV2(root);
            root.addProperty("version", CURRENT_VERSION);
            changed = true;
        }

        changed |= renameLegacyDefaultsKeys(root);
        changed |= renameLegacyPlayerOverrideKeys(root);

        changed |= ensureDefaultsObject(root);
        changed |= ensureMigrationObject(root);

        return changed;
    }

    /**
     * Returns a fresh map from UUID string to overrides. Entries that are not objects, or whose
     * UUID is missing, null or blank, are skipped and keep their keys; a later entry with the same
     * UUID replaces an earlier one in the map.
     */
    public static Map<String, PlayerNumericOverrides> extractPlayerNumericOverrides(JsonObject root) {
        Map<String, PlayerNumericOverrides> result = new HashMap<>();
        if (root == null || !root.has("players") || !root.get("players").isJsonArray()) {
            return result;
        }

        JsonArray players = root.getAsJsonArray("players");
        for (JsonElement element : players) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject entry = element.getAsJsonObject();
            String uuid = readString(entry, "UUID");
            if (uuid == null || uuid.isBlank()) {
                continue;
            }
            PlayerNumericOverrides overrides = readNumericOverrides(entry);
            // An entry whose numbers are all absent or negative is left out of the map, yet its
            // numeric keys are still deleted below, so values such as strings are also dropped
            // from the tree.
            if (overrides.hasAny()) {
                result.put(uuid, overrides);
            }
            removeNumericOverrideKeys(entry);
        }
        return result;
    }

    /**
     * Moves known top-level keys into fresh defaults and migration objects under their new names.
     * When both a legacy and a current key exist, the later call wins because target.add replaces:
     * a root with {"searchRadius":64,"maxBiomeDistance":96} yields maxBiomeDistance = 96. The
     * collected objects are then merged under any existing nested objects, whose values take
     * precedence.
     */
    private static boolean migrateFlatToV2(JsonObject root) {
        JsonObject defaults = new JsonObject();
        boolean changed = false;
        changed |= moveInt(root, defaults, "deathRetention", "deathRetention");
        changed |= moveInt(root, defaults, "respawnRetention", "respawnRetention");
        changed |= moveInt(root, defaults, "arrivalDistance", "arrivalDistance");
        changed |= moveInt(root, defaults, "foundDistance", "foundDistance");
        changed |= moveInt(root, defaults, "biomeDistance", "biomeDistance");
        changed |= moveInt(root, defaults, "searchRadius", "maxBiomeDistance");
        changed |= moveInt(root, defaults, "maxBiomeDistance", "maxBiomeDistance");
        changed |= moveInt(root, defaults, "announcementCooldownSeconds", "announcementCooldown");
        changed |= moveInt(root, defaults, "announcementCooldown", "announcementCooldown");
        changed |= moveString(root, defaults, "distanceMode", "distanceMode");
        changed |= moveString(root, defaults, "defaultLocationColor", "locationColor");
        changed |= moveString(root, defaults, "defaultMobColor", "mobColor");
        changed |= moveString(root, defaults, "defaultBiomeColor", "biomeColor");
        changed |= moveString(root, defaults, "defaultTextColor", "textColor");
        changed |= moveString(root, defaults, "defaultSuccessColor", "successColor");
        changed |= moveString(root, defaults, "defaultFailureColor", "failureColor");
        changed |= moveString(root, defaults, "defaultAccentColor", "accentColor");
        changed |= moveString(root, defaults, "defaultLinkColor", "linkColor");
        changed |= moveString(root, defaults, "defaultHeadingColor", "headingColor");
        changed |= moveString(root, defaults, "defaultSymbol", "symbol");
        changed |= moveString(root, defaults, "defaultDeathSymbol", "deathSymbol");
        changed |= moveString(root, defaults, "defaultRespawnSymbol", "respawnSymbol");

        JsonObject migration = new JsonObject();
        changed |= moveInt(root, migration, "maxMigrationLocationsPerRequest", "maxLocationsPerRequest");
        changed |= moveInt(root, migration, "maxMigrationEstimatedKbPerRequest", "maxEstimatedKbPerRequest");
        changed |= moveLong(root, migration, "migrationRequestTtlMs", "requestTtlMs");

        // Nested objects are only touched when something was moved; otherwise ensureDefaultsObject
        // and ensureMigrationObject supply empty ones later.
        if (defaults.size() > 0) {
            mergeObject(root, "defaults", defaults);
            changed = true;
        }
        if (migration.size() > 0) {
            mergeObject(root, "migration", migration);
            changed = true;
        }
        return changed;
    }

    private static boolean renameLegacyDefaultsKeys(JsonObject root) {
        boolean changed = false;
        changed |= renameAnnouncementCooldownSeconds(root);
        changed |= renameDefaultsSearchRadius(root);
        return changed;
    }

    /**
     * Inside defaults, copies announcementCooldownSeconds to announcementCooldown unless the new
     * key is already present, then always drops the old key;
     * {"announcementCooldownSeconds":30,"announcementCooldown":10} keeps 10.
     */
    private static boolean renameAnnouncementCooldownSeconds(JsonObject root) {
        if (!root.has("defaults") || !root.get("defaults").isJsonObject()) {
            return false;
        }
        JsonObject defaults = root.getAsJsonObject("defaults");
        if (!defaults.has("announcementCooldownSeconds")) {
            return false;
        }
        if (!defaults.has("announcementCooldown")) {
            defaults.add("announcementCooldown", defaults.get("announcementCooldownSeconds"));
        }
        defaults.remove("announcementCooldownSeconds");
        return true;
    }

    /**
     * Same rename within defaults, from searchRadius to maxBiomeDistance, with an existing
     * maxBiomeDistance kept.
     */
    private static boolean renameDefaultsSearchRadius(JsonObject root) {
        if (!root.has("defaults") || !root.get("defaults").isJsonObject()) {
            return false;
        }
        JsonObject defaults = root.getAsJsonObject("defaults");
        if (!defaults.has("searchRadius")) {
            return false;
        }
        if (!defaults.has("maxBiomeDistance")) {
            defaults.add("maxBiomeDistance", defaults.get("searchRadius"));
        }
        defaults.remove("searchRadius");
        return true;
    }

    /**
     * Applies the searchRadius-to-maxBiomeDistance rename to each object in players and leaves
     * non-object entries alone. The cooldown key is not renamed here; readNumericOverrides falls
     * back to it instead.
     */
    private static boolean renameLegacyPlayerOverrideKeys(JsonObject root) {
        if (!root.has("players") || !root.get("players").isJsonArray()) {
            return false;
        }
        boolean changed = false;
        for (JsonElement element : root.getAsJsonArray("players")) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject entry = element.getAsJsonObject();
            if (!entry.has("searchRadius")) {
                continue;
            }
            if (!entry.has("maxBiomeDistance")) {
                entry.add("maxBiomeDistance", entry.get("searchRadius"));
            }
            entry.remove("searchRadius");
            changed = true;
        }
        return changed;
    }

    /**
     * Replaces a missing or non-object defaults value, such as a string, with an empty object,
     * discarding the old value.
     */
    private static boolean ensureDefaultsObject(JsonObject root) {
        if (root.has("defaults") && root.get("defaults").isJsonObject()) {
            return false;
        }
        root.add("defaults", new JsonObject());
        return true;
    }

    /**
     * Same guarantee for migration, so later readers find an object there.
     */
    private static boolean ensureMigrationObject(JsonObject root) {
        if (root.has("migration") && root.get("migration").isJsonObject()) {
            return false;
        }
        root.add("migration", new JsonObject());
        return true;
    }

    /**
     * Reads each override with -1 as the absent marker, and a null or non-numeric value also gives
     * -1. announcementCooldown and maxBiomeDistance fall back to their legacy keys only when the
     * current key is unusable: {"announcementCooldown":"x","announcementCooldownSeconds":30} gives
     * 30.
     */
    private static PlayerNumericOverrides readNumericOverrides(JsonObject entry) {
        PlayerNumericOverrides overrides = new PlayerNumericOverrides();
        overrides.arrivalDistance = readInt(entry, "arrivalDistance", -1);
        overrides.foundDistance = readInt(entry, "foundDistance", -1);
        overrides.announcementCooldown = readInt(entry, "announcementCooldown",
                readInt(entry, "announcementCooldownSeconds", -1));
        overrides.maxBiomeDistance = readInt(entry, "maxBiomeDistance",
                readInt(entry, "searchRadius", -1));
        overrides.deathRetention = readInt(entry, "deathRetention", -1);
        overrides.respawnRetention = readInt(entry, "respawnRetention", -1);
        overrides.biomeDistance = readInt(entry, "biomeDistance", -1);
        return overrides;
    }

    /**
     * Removes current and legacy names alike, so no numeric override key remains in the entry
     * after extraction.
     */
    private static void removeNumericOverrideKeys(JsonObject entry) {
        entry.remove("arrivalDistance");
        entry.remove("foundDistance");
        entry.remove("announcementCooldown");
        entry.remove("announcementCooldownSeconds");
        entry.remove("searchRadius");
        entry.remove("maxBiomeDistance");
        entry.remove("deathRetention");
        entry.remove("respawnRetention");
        entry.remove("biomeDistance");
    }

    /**
     * Moves the raw element without checking its type, so a string under an int key is carried
     * over unchanged. The old key is removed even when its value is JSON null, but a null is not
     * copied and the call returns false.
     */
    private static boolean moveInt(JsonObject source, JsonObject target, String oldKey, String newKey) {
        if (!source.has(oldKey)) {
            return false;
        }
        JsonElement value = source.remove(oldKey);
        if (value == null || value.isJsonNull()) {
            return false;
        }
        target.add(newKey, value);
        return true;
    }

    /**
     * Delegates to moveInt; the element is moved as it is, so a long keeps its full value.
     */
    private static boolean moveLong(JsonObject source, JsonObject target, String oldKey, String newKey) {
        return moveInt(source, target, oldKey, newKey);
    }

    /**
     * Same move as moveInt; the value is not required to be a string.
     */
    private static boolean moveString(JsonObject source, JsonObject target, String oldKey, String newKey) {
        if (!source.has(oldKey)) {
            return false;
        }
        JsonElement value = source.remove(oldKey);
        if (value == null || value.isJsonNull()) {
            return false;
        }
        target.add(newKey, value);
        return true;
    }

    /**
     * Adds only keys the existing object lacks, so values already nested win over migrated flat
     * ones. A non-object value under key is replaced by a new object that holds just the patch.
     */
    private static void mergeObject(JsonObject root, String key, JsonObject patch) {
        JsonObject existing = root.has(key) && root.get(key).isJsonObject()
                ? root.getAsJsonObject(key)
                : new JsonObject();
        for (String patchKey : patch.keySet()) {
            if (!existing.has(patchKey)) {
                existing.add(patchKey, patch.get(patchKey));
            }
        }
        root.add(key, existing);
    }

    /**
     * A missing or non-numeric version counts as 1, so a string "2" is treated as old and
     * preprocess rewrites it as the number 2.
     */
    private static int readVersion(JsonObject root) {
        if (!root.has("version")) {
            return 1;
        }
        JsonElement version = root.get("version");
        if (!version.isJsonPrimitive() || !version.getAsJsonPrimitive().isNumber()) {
            return 1;
        }
        return version.getAsInt();
    }

    /**
     * Returns fallback for a missing, null or non-numeric value, so a string such as "10" is
     * ignored.
     */
    private static int readInt(JsonObject object, String key, int fallback) {
        if (!object.has(key) || object.get(key).isJsonNull()) {
            return fallback;
        }
        JsonElement value = object.get(key);
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
            return fallback;
        }
        return value.getAsInt();
    }

    /**
     * Returns null for missing, null, object or array values; a number primitive comes back in its
     * string form.
     */
    private static String readString(JsonObject object, String key) {
        if (!object.has(key) || object.get(key).isJsonNull()) {
            return null;
        }
        JsonElement value = object.get(key);
        if (!value.isJsonPrimitive()) {
            return null;
        }
        return value.getAsString();
    }
}
