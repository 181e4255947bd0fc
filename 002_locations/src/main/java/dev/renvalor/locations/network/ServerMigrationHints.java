/*
 * Builds a migration hint for one player and sends it only if their client can receive it. The
 * hint combines server config, the player's saved data and whether the server already holds
 * locations for them.
 */
package dev.renvalor.locations.network;

import dev.renvalor.locations.backend.LocationBackend;
import dev.renvalor.locations.backend.ServerLocationBackend;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Player;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerMigrationHints {
    private ServerMigrationHints() {}

    public static void sendTo(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        // Skips clients that have not registered the hint channel, which also avoids the config,
        // player and location loads below.
        if (!ServerPlayNetworking.canSend(player, MigrationHintPayload.TYPE)) {
            return;
        }
        ServerConfig config = ServerConfig.load(server);
        Player playerData = Player.load(server, player.getUUID());
        LocationBackend backend = new ServerLocationBackend(server);
        // Server locations count as present when the backend returns at least one location for
        // this player.
        boolean hasServerLocations = !backend.loadPlayerLocations(player.getUUID()).isEmpty();
        // The player's debug flag fills the playerDebug slot, and the other flags map to the
        // record components in order.
        MigrationHintPayload hint = new MigrationHintPayload(
                config.allowMigration,
                playerData.hasMigrated,
                hasServerLocations,
                playerData.migrationPrompt,
                playerData.debug);
        ServerPlayNetworking.send(player, hint);
    }
}
