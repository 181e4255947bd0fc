/*
 * Holds the server-wide settings read from config.json, the per-player entries with their
 * permission flags, and the pending migration requests. load picks the primary file or a fallback,
 * fills missing keys from the bundled defaults JSON, lets Gson build the object and normalizes it.
 * It writes the result back to the primary path only when something changed. Migration requests
 * are kept out of config.json: load takes them from MigrationData, and save clears the list while
 * serializing and hands a copy to MigrationData. upsertPlayer and the permission lookups work on
 * the players list, matched by UUID string.
 */
package dev.renvalor.locations.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.renvalor.commons.logging.Logger;
import dev.renvalor.locations.data.MigrationData;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.data.Storage;
import dev.renvalor.locations.utils.Logging;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.server.MinecraftServer;

public class ServerConfig {

    private static final Logger LOG = Logging.bootstrap();
    /**
     * One pending migration, persisted through MigrationData rather than inside config.json. The
     * field initializers are the values Gson keeps for keys absent from the JSON.
     */
    public static class MigrationRequest {
    
        public String uuid = "";
    
        public String playerName = "";
    
        public String profileName = "";
    
        public int locationCount = 0;
    
        public int estimatedBytes = 0;
    
        public long timestamp = 0;
    
        public boolean accepted = false;
    
        public String token = "";
    
    }
    
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Parsed bundled defaults shared by every load. load takes a deepCopy whenever the defaults
     * become the working tree, so later preprocessing and normalization cannot alter this shared
     * root.
     */
    private static final JsonObject SERVER_DEFAULTS_ROOT;

    static {
        ConfigJsonSupport.validateServerDefaultsAsset();
        SERVER_DEFAULTS_ROOT = ConfigJsonSupport.loadDefaultsRoot("assets/locations/config/defaults/server-config.json");
    }

    // Global feature flags (true = feature enabled)
    public int version;
    public boolean allowPublic;
    public boolean allowGuiding;
    public boolean allowBiomes;
    public boolean allowTracking;
    public boolean allowAnnouncement;
    public boolean allowSharing;
    public boolean allowTeleport;
    public boolean allowMigration;
    public boolean debug;

    // Server-wide default values
    public Defaults defaults = new Defaults();

    // Migration tuning
    public MigrationSettings migration = new MigrationSettings();

    /**
     * load replaces a null players, migrations or ignoredOrphans list with an empty one, so later
     * code can iterate them without checks.
     */
    public List<PlayerConfig> players = new ArrayList<>();
    public List<MigrationRequest> migrations = new ArrayList<>();
    public List<String> ignoredOrphans = new ArrayList<>();

    // Load configuration from disk
    public static ServerConfig load(MinecraftServer server) {
        Path primary = Storage.getServerConfigFile(server);
        Path fallback = server.isDedicatedServer()
            ? Storage.getWorldConfigFile(server)
            : Storage.getInstanceConfigDir().resolve("config.json");
        // The fallback is read only when the primary file is absent. save always writes to the
        // primary path, so a config read from the fallback is carried over once any change forces
        // a write.
        Path source = Files.exists(primary) ? primary : fallback;
        boolean shouldWrite = false;
        Map<String, PlayerNumericOverrides> pendingOverrides = Map.of();

        JsonObject root;
        if (!Files.exists(source)) {
            // With no file at either path, start from a copy of the defaults and mark it for
            // writing so that the primary file is created.
            root = SERVER_DEFAULTS_ROOT.deepCopy().getAsJsonObject();
            shouldWrite = true;
        } else {
            try {
                root = JsonParser.parseString(Files.readString(source)).getAsJsonObject();
                // Order matters: schema preprocessing runs first, player numeric overrides are
                // read from the preprocessed tree, and only then are missing keys merged in from
                // the defaults. Each step that reports a change forces a write.
                shouldWrite = ConfigSchemaMigrator.preprocess(root);
                pendingOverrides = ConfigSchemaMigrator.extractPlayerNumericOverrides(root);
                shouldWrite = ConfigJsonSupport.mergeMissingMembers(root, SERVER_DEFAULTS_ROOT) || shouldWrite;
            } catch (IOException exception) {
                LOG.error("Failed to load config.json: {}", exception.getMessage());
                // Defaults serve this load alone. They are not written over the unread file.
                root = SERVER_DEFAULTS_ROOT.deepCopy().getAsJsonObject();
                shouldWrite = false;
            }
        }

        // A null result falls back to the defaults, loaded straight from the bundled asset as a
        // ServerConfig.
        ServerConfig config = GSON.fromJson(root, ServerConfig.class);
        if (config == null) {
            config = ConfigJsonSupport.loadDefaultsAs("assets/locations/config/defaults/server-config.json", ServerConfig.class);
        }
        boolean normalizedChanged = ConfigNormalization.normalizeServerInPlace(config);
        // Overrides go into each player's own data file right away, before config.json is saved,
        // and any applied override also forces the config to be rewritten.
        boolean overridesChanged = applyPendingOverrides(server, pendingOverrides);
        if (config.players == null) {
            config.players = new ArrayList<>();
        }
        // The embedded list is copied and passed to MigrationData.load, whose result replaces it.
        // MigrationData therefore decides the in-memory list from both the requests embedded in an
        // older config.json and its own store.
        List<MigrationRequest> embeddedMigrations = config.migrations != null
                ? new ArrayList<>(config.migrations)
                : new ArrayList<>();
        config.migrations = MigrationData.load(server, embeddedMigrations);
        if (config.ignoredOrphans == null) {
            config.ignoredOrphans = new ArrayList<>();
        }
        if (shouldWrite || normalizedChanged || overridesChanged) {
            save(server, config);
        }
        return config;
    }

    /**
     * Acts only when the primary file exists. A config present only at the fallback path is left
     * untouched here.
     */
    public static void reload(MinecraftServer server) {
        Path file = Storage.getServerConfigFile(server);
        if (!Files.exists(file)) {
            return;
        }
        load(server);
    }

    // Save configuration to disk
    public static void save(MinecraftServer server, ServerConfig config) {
        // The list is copied first so it can be saved separately and put back in finally, even
        // when the write fails.
        List<MigrationRequest> migrations = config.migrations != null
                ? new ArrayList<>(config.migrations)
                : new ArrayList<>();
        try {
            Path file = Storage.getServerConfigFile(server);
            Files.createDirectories(file.getParent());
            ConfigNormalization.normalizeServerInPlace(config);
            // Every save stamps version 2 and empties migrations so config.json never embeds
            // requests. The requests reach MigrationData only after the config write succeeds, so
            // a failed write saves neither.
            config.version = 2;
            config.migrations = new ArrayList<>();
            Files.writeString(file, GSON.toJson(config));
            MigrationData.save(server, migrations);
        } catch (IOException exception) {
            LOG.error("Failed to save config.json: {}", exception.getMessage());
        } finally {
            // config.migrations ends up as the copy with the same contents, not the original list
            // object.
            config.migrations = migrations;
        }
    }

    // Create or update a player entry
    public static void upsertPlayer(MinecraftServer server, UUID uuid, String playerName) {
        // Reads a fresh config from disk instead of using an already loaded instance, so a
        // ServerConfig held elsewhere does not see this change. A known UUID with the same name
        // writes nothing, and a known UUID with a new name is renamed in place. An unknown UUID
        // gets a new PlayerConfig with only uuid and name set.
        ServerConfig config = load(server);
        String uuidStr = uuid.toString();
        for (PlayerConfig playerConfig : config.players) {
            if (uuidStr.equals(playerConfig.uuid)) {
                if (playerName.equals(playerConfig.name)) {
                    return;
                }
                playerConfig.name = playerName;
                save(server, config);
                return;
            }
        }

        PlayerConfig entry = new PlayerConfig();
        entry.uuid = uuidStr;
        entry.name = playerName;
        config.players.add(entry);
        save(server, config);
    }

    // Permission lookups per player config entry
    public boolean playerCanAdmin(UUID uuid) {
        return playerPermission(uuid, playerConfig -> playerConfig.allowAdmin);
    }

    public boolean playerCanGuide(UUID uuid) {
        return playerPermission(uuid, playerConfig -> playerConfig.allowGuiding);
    }

    public boolean playerCanBiomes(UUID uuid) {
        return playerPermission(uuid, playerConfig -> playerConfig.allowBiomes);
    }

    public boolean playerCanPublish(UUID uuid) {
        return playerPermission(uuid, playerConfig -> playerConfig.allowPublic);
    }

    public boolean playerCanShare(UUID uuid) {
        return playerPermission(uuid, playerConfig -> playerConfig.allowSharing);
    }

    public boolean playerCanTeleport(UUID uuid) {
        return playerPermission(uuid, playerConfig -> playerConfig.allowTeleport);
    }

    public boolean playerCanTrack(UUID uuid) {
        return playerPermission(uuid, playerConfig -> playerConfig.allowTracking);
    }

    /**
     * Null requests and non-positive timestamps count as expired. The TTL is requestTtlMs floored
     * at 60,000 ms: with requestTtlMs 10,000 and a timestamp of 1,000,000, the request is still
     * live at 1,060,000 and expired from 1,060,001.
     */
    public static boolean isMigrationExpired(ServerConfig config, MigrationRequest request, long nowMs) {
        if (request == null) {
            return true;
        }
        if (request.timestamp <= 0L) {
            return true;
        }
        long ttl = Math.max(60_000L, config.migration.requestTtlMs);
        return nowMs - request.timestamp > ttl;
    }

    /**
     * Removes expired requests in place and returns how many were removed. Nothing is saved here,
     * so a caller must call save to persist the purge.
     */
    public static int purgeExpiredMigrations(ServerConfig config, long nowMs) {
        if (config.migrations == null || config.migrations.isEmpty()) {
            return 0;
        }
        int before = config.migrations.size();
        config.migrations.removeIf(request -> isMigrationExpired(config, request, nowMs));
        return before - config.migrations.size();
    }

    /**
     * Keys that do not parse as UUIDs are skipped silently. Each valid key costs a load, apply and
     * save of that player's data, and any such key makes the result true whether or not the values
     * actually differed.
     */
    private static boolean applyPendingOverrides(MinecraftServer server, Map<String, PlayerNumericOverrides> pendingOverrides) {
        if (pendingOverrides.isEmpty()) {
            return false;
        }
        boolean changed = false;
        for (var entry : pendingOverrides.entrySet()) {
            UUID uuid;
            try {
                uuid = UUID.fromString(entry.getKey());
            } catch (IllegalArgumentException exception) {
                continue;
            }
            Player playerData = Player.load(server, uuid);
            EffectiveConfig.applyNumericOverrides(playerData, entry.getValue());
            Player.save(server, uuid, playerData);
            changed = true;
        }
        return changed;
    }

    /**
     * The first entry whose uuid string matches decides the answer; a UUID with no entry is
     * denied.
     */
    private boolean playerPermission(UUID uuid, Function<PlayerConfig, Boolean> getter) {
        String uuidStr = uuid.toString();
        for (PlayerConfig playerConfig : players) {
            if (uuidStr.equals(playerConfig.uuid)) {
                return getter.apply(playerConfig);
            }
        }
        return false;
    }
}
