/*
 * After a handshake version mismatch, tells the local player that the server needs updating when
 * the client is the newer side.
 */
package dev.renvalor.locations.network;

import dev.renvalor.commons.runtime.VersionCompatibility;
import dev.renvalor.locations.utils.Format;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ClientHandshakeNotices {
    private ClientHandshakeNotices() {}

    public static void onVersionMismatch(String clientVersion, String serverVersion) {
        Minecraft client = Minecraft.getInstance();
        // With no player there is no chat to show the message in, so nothing is sent.
        if (client.player == null) {
            return;
        }
        // Only a positive minor comparison, which this code reads as the client being ahead, sends
        // the update_server notice with the client version.
        if (VersionCompatibility.compareMinor(clientVersion, serverVersion) > 0) {
            client.player.sendSystemMessage(
                    Format.errorMessage(Component.translatable("locations.handshake.update_server", clientVersion)));
        }
    }
}
