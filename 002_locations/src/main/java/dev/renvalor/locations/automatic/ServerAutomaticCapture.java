/*
 * Records automatic death and respawn locations into the server's per-player data. The server
 * bootstrap calls it on death events and on detected respawn-point changes. Each record call loads
 * the server config and the player's saved data, resolves retention and symbol through
 * EffectiveConfig, builds a Location with AutomaticLocationService, prunes the list and saves the
 * player back. currentRespawnKey yields the string the bootstrap compares between ticks to notice
 * a changed respawn point.
 */
package dev.renvalor.locations.automatic;

import dev.renvalor.locations.command.guide.GuideOnDeathPrompt;
import dev.renvalor.locations.config.AutomaticCaptureDefaults;
import dev.renvalor.locations.config.EffectiveConfig;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.Logging;

import java.time.LocalDateTime;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelData;

/**
 * Server-side automatic death and respawn capture using explicit {@code deaths} / {@code respawns} lists.
 */
public final class ServerAutomaticCapture {
    private ServerAutomaticCapture() {
    }

    public static void recordDeath(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // Without a server there is nowhere to load or save player data, so the death is dropped.
        if (server == null) {
            return;
        }

        ServerConfig config = ServerConfig.load(server);
        Player playerData = Player.load(server, player.getUUID());
        // Retention is resolved from the server config and the player's data; zero or less turns
        // death capture off for this player.
        if (EffectiveConfig.deathRetention(config, playerData) <= 0) {
            return;
        }

        BlockPos position = player.blockPosition();
        String biome = player.level().getBiome(position).unwrapKey()
                .map(key -> key.identifier().toString())
                .orElse("unknown");
        String dimension = player.level().dimension().identifier().toString();
        // The player's own symbol is passed to colorOrDefault together with the server default.
        String symbol = EffectiveConfig.colorOrDefault(playerData.deathSymbol, config.defaults.deathSymbol);

        LocalDateTime capturedAt = LocalDateTime.now();
        // The alias uses the dying player's client language, looked up through the server's
        // resources.
        String deathAlias = AutomaticLabels.deathAlias(player, capturedAt);

        Location deathLocation = AutomaticLocationService.newDeathLocation(
                position.getX(),
                position.getY(),
                position.getZ(),
                biome,
                dimension,
                symbol,
                deathAlias
        );

        // Retention is resolved again from the same config and data, so it matches the value
        // checked above.
        int retention = EffectiveConfig.deathRetention(config, playerData);
        // prependAndPrune returns a new list, so this assignment is what carries the change into
        // Player.save.
        playerData.deaths = AutomaticLocationService.prependAndPrune(playerData.deaths, deathLocation, retention);
        Player.save(server, player.getUUID(), playerData);
        Logging.server(server, player.getGameProfile().name(), player.getUUID()).debug(
                "Recorded automatic death location '{}' in {} (retention={}).",
                deathLocation.getName(),
                dimension,
                retention
        );

        // The prompt is shown only after the player data is saved.
        GuideOnDeathPrompt.afterServerDeath(player, deathLocation);
    }

    /**
     * The reason is used only in log messages.
     */
    public static void recordRespawn(MinecraftServer server, ServerPlayer player, String reason) {
        ServerConfig config = ServerConfig.load(server);
        Player playerData = Player.load(server, player.getUUID());
        if (EffectiveConfig.respawnRetention(config, playerData) <= 0) {
            return;
        }

        BlockPos position = player.blockPosition();
        int x = position.getX();
        int y = position.getY();
        int z = position.getZ();
        // The recorded point is the player's current position when the change is seen, not the
        // position held in the respawn data. A change within RESPAWN_DISTANCE_THRESHOLD blocks of
        // a stored respawn is logged and skipped.
        if (AutomaticLocationService.hasNearbyCoordinates(playerData.respawns, x, y, z,
                AutomaticCaptureDefaults.RESPAWN_DISTANCE_THRESHOLD)) {
            Logging.server(server, player.getGameProfile().name(), player.getUUID()).debug(
                    "Skipped automatic respawn capture via {} at ({}, {}, {}) because it is within {} blocks of an existing respawn.",
                    reason,
                    x,
                    y,
                    z,
                    AutomaticCaptureDefaults.RESPAWN_DISTANCE_THRESHOLD
            );
            return;
        }

        String dimension = player.level().dimension().identifier().toString();
        String biome = player.level().getBiome(position).unwrapKey()
                .map(key -> key.identifier().toString())
                .orElse("unknown");
        String symbol = EffectiveConfig.colorOrDefault(playerData.respawnSymbol, config.defaults.respawnSymbol);
        Location respawnLocation = AutomaticLocationService.newRespawnLocation(
                player.getX(),
                player.getY(),
                player.getZ(),
                biome,
                dimension,
                Format.formatDimensionName(dimension),
                symbol
        );

        int retention = EffectiveConfig.respawnRetention(config, playerData);
        playerData.respawns = AutomaticLocationService.prependAndPrune(playerData.respawns, respawnLocation, retention);
        Player.save(server, player.getUUID(), playerData);
        Logging.server(server, player.getGameProfile().name(), player.getUUID()).debug(
                "Recorded automatic respawn location '{}' in {} via {} (retention={}).",
                respawnLocation.getName(),
                dimension,
                reason,
                retention
        );
    }

    /**
     * Encodes the respawn setting as "<dimension id>@<x, y, z>", e.g. "minecraft:overworld@10, 64,
     * -3". Unset, default and unreadable data all give "none", so a move between any of them and a
     * real point changes the key.
     */
    public static String currentRespawnKey(ServerPlayer player) {
        try {
            ServerPlayer.RespawnConfig respawnConfig = player.getRespawnConfig();
            LevelData.RespawnData respawnData = respawnConfig != null ? respawnConfig.respawnData() : null;
            if (respawnData == null || respawnData.equals(LevelData.RespawnData.DEFAULT)) {
                return "none";
            }
            return respawnData.dimension().identifier() + "@" + respawnData.pos().toShortString();
        } catch (RuntimeException ignored) {
            return "none";
        }
    }
}
