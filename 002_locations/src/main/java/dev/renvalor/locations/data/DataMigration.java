/*
 * Moves config.json to where ServerConfig expects it and gives ids to player locations that lack
 * one. migrate first handles the config for the server's kind. A singleplayer world moves an
 * instance-level file into the world data path. A dedicated server rebuilds the file at the
 * primary path through ServerConfig.load and save, then sets the old world copy aside under a
 * backup name. Afterwards each UUID-named file in the players directory is checked for locations
 * without an id.
 */
package dev.renvalor.locations.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dev.renvalor.commons.logging.Logger;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.utils.Logging;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;

public class DataMigration {

    private static final Logger LOG = Logging.bootstrap();

    // Current data schema version
    public static final int CURRENT_VERSION = 1;

    // Run all data migrations
    public static void migrate(MinecraftServer server) {
        if (server.isDedicatedServer()) {
            migrateDedicatedServerConfig(server);
        } else {
            migrateSingleplayerConfig(server);
        }
        migrateV1ToV2(server);
    }

    // Migrate singleplayer config.json into world data path
    private static void migrateSingleplayerConfig(MinecraftServer server) {
        Path worldConfig = Storage.getWorldConfigFile(server);
        Path instanceConfig = Storage.getInstanceConfigDir().resolve("config.json");
        // The copy comes before the delete, so a failed copy leaves the instance file in place.
        // When both files exist, the instance file is removed only if its JSON matches the world
        // file.
        if (Files.exists(instanceConfig) && !Files.exists(worldConfig)) {
            try {
                Files.createDirectories(worldConfig.getParent());
                Files.copy(instanceConfig, worldConfig);
                Files.deleteIfExists(instanceConfig);
                LOG.info("Restored singleplayer config.json to world data path");
            } catch (IOException e) {
                LOG.error("Failed to restore singleplayer config.json: {}", e.getMessage());
            }
        } else if (Files.exists(instanceConfig) && Files.exists(worldConfig)) {
            deleteLegacyConfigIfIdentical(worldConfig, instanceConfig);
        }
        if (!Files.exists(worldConfig)) {
            // Loading with no file seeds the config from the bundled defaults.
            ServerConfig.save(server, ServerConfig.load(server));
            LOG.info("Created default singleplayer config.json in world data");
        }
    }

    // Migrate dedicated server config.json into instance_config path
    private static void migrateDedicatedServerConfig(MinecraftServer server) {
        Path instanceConfig = Storage.getServerConfigFile(server);
        Path worldLegacy = Storage.getWorldConfigFile(server);
        // With no primary file, ServerConfig.load on a dedicated server falls back to the world
        // legacy file, and save writes the result to the primary path. hadLegacyConfig is taken
        // beforehand only to choose the log message.
        if (!Files.exists(instanceConfig)) {
            boolean hadLegacyConfig = Files.exists(worldLegacy);
            ServerConfig.save(server, ServerConfig.load(server));
            if (hadLegacyConfig) {
                LOG.info("Migrated config.json to instance config path");
            } else {
                LOG.info("Created default config.json");
            }
        }
        // Runs on every call, not only right after a migration, so any world copy still in place
        // is set aside.
        renameLegacyWorldConfig(worldLegacy);
    }

    private static void renameLegacyWorldConfig(Path legacyConfigFile) {
        if (!Files.exists(legacyConfigFile)) {
            return;
        }
        Path backup = legacyConfigFile.resolveSibling("config.json.pre-v2-migration");
        // An existing backup is never overwritten; in that case the legacy file stays where it is.
        if (Files.exists(backup)) {
            return;
        }
        try {
            Files.move(legacyConfigFile, backup);
            LOG.info("Renamed legacy config.json to config.json.pre-v2-migration");
        } catch (IOException exception) {
            LOG.error("Legacy config rename skipped: {}", exception.getMessage());
        }
    }

    private static void deleteLegacyConfigIfIdentical(Path currentConfigFile, Path legacyConfigFile) {
        if (!Files.exists(currentConfigFile) || !Files.exists(legacyConfigFile)) {
            return;
        }
        try {
            JsonElement currentJson = JsonParser.parseString(Files.readString(currentConfigFile));
            JsonElement legacyJson = JsonParser.parseString(Files.readString(legacyConfigFile));
            // The comparison is on parsed JSON, so files that differ only in whitespace or
            // formatting count as identical. Any other difference keeps both files.
            if (!currentJson.equals(legacyJson)) {
                return;
            }
            if (Files.deleteIfExists(legacyConfigFile)) {
                LOG.info("Deleted legacy config.json after identical migration verification");
            }
        } catch (Exception e) {
            LOG.error("Legacy config cleanup skipped: {}", e.getMessage());
        }
    }

    // Assign UUIDs to locations that predate the v2 location identity model.
    private static void migrateV1ToV2(MinecraftServer server) {
        Path dir = Storage.getPlayersDir(server);
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> files = Files.list(dir)) {
            files.filter(p -> p.toString().endsWith(".json"))
                .forEach(file -> {
                    String filename = file.getFileName().toString();
                    // The file name without .json must parse as a UUID. Other names are skipped,
                    // with the lambda's return acting as continue.
                    String uuidStr = filename.substring(0, filename.length() - ".json".length());
                    UUID uuid;
                    try {
                        uuid = UUID.fromString(uuidStr);
                    } catch (IllegalArgumentException exception) {
                        return;
                    }
                    Player playerData = Player.load(server, uuid);

                    boolean changed = false;
                    for (Location location : playerData.locations) {
                        // Only null ids are filled. The player file is saved only when at least
                        // one id was added, so running the migration again writes nothing.
                        if (location.getId() == null) {
                            location.setId(UUID.randomUUID().toString());
                            changed = true;
                        }
                    }
                    if (changed) {
                        Player.save(server, uuid, playerData);
                        LOG.info("Migrated locations for {}", uuidStr);
                    }
                });
        } catch (IOException e) {
            LOG.error("Migration v1->v2 failed: {}", e.getMessage());
        }
    }
}
