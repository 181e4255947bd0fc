/*
 * Sends one debug text line to a player's client as a PlayerDebugLogPayload after a chain of
 * guards. Blank input, an unknown or non-dedicated server, mirroring switched off for that player,
 * a handshake that disallows mod features, or a client that cannot receive the payload type each
 * end the call with nothing sent.
 */
package dev.renvalor.locations.network;

import dev.renvalor.locations.utils.Logging;
import dev.renvalor.locations.utils.PlayerUtil;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Mirrors server debug lines to the player's client on dedicated servers when mirroring is enabled for them. */
@SuppressWarnings("null")
public final class ServerPlayerDebugMirror {

    private ServerPlayerDebugMirror() {
    }

    public static void send(ServerPlayer player, String message) {
        if (player == null || message == null || message.isBlank())
            return;
        MinecraftServer server = PlayerUtil.serverOf(player);
        if (server == null || !server.isDedicatedServer())
            return;
        if (!Logging.isPlayerDebugMirrorEnabled(server, player.getUUID()))
            return;
        if (!ServerHandshakeCompatibility.allowsModFeatures(player.getUUID()))
            return;
        if (!ServerPlayNetworking.canSend(player, PlayerDebugLogPayload.TYPE))
            return;
        // The payload carries the player's profile name along with the message text.
        ServerPlayNetworking.send(player, new PlayerDebugLogPayload(player.getGameProfile().name(), message));
    }
}
