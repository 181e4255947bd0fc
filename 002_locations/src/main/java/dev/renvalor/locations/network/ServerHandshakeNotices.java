/*
 * Tells a player whose client is incompatible with the server and behind it to update, and sends
 * the server version in a translated message.
 */
package dev.renvalor.locations.network;

import dev.renvalor.commons.runtime.VersionCompatibility;
import dev.renvalor.locations.utils.Format;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerHandshakeNotices {
    private ServerHandshakeNotices() {}

    public static void onClientPing(ServerPlayer player, String clientVersion, String serverVersion) {
        if (VersionCompatibility.isCompatible(clientVersion, serverVersion)) {
            return;
        }
        // An incompatible client that is at or ahead of the server's minor version gets no notice
        // here.
        if (VersionCompatibility.compareMinor(clientVersion, serverVersion) >= 0) {
            return;
        }
        MinecraftServer server = player.level().getServer();
        player.sendSystemMessage(Format.commandFeedback(server, player, "locations.handshake.update_client", serverVersion));
    }
}
