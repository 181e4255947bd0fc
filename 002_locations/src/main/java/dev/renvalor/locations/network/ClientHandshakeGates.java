/*
 * Lets client commands refuse mod features when the handshake found a version mismatch, and sends
 * the player a translated error when it does.
 */
package dev.renvalor.locations.network;

import dev.renvalor.commons.network.ClientHandshakeStatus;
import dev.renvalor.locations.utils.Format;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.network.chat.Component;

public final class ClientHandshakeGates {
    private ClientHandshakeGates() {}

    public static boolean rejectModFeatures(FabricClientCommandSource source) {
        // Returns true only when a coordinator exists and its status is VERSION_MISMATCH. If
        // initialize has not run, or the status is anything else, the command goes ahead.
        if (LocationsHandshakeCoordinator.get() == null) {
            return false;
        }
        if (LocationsHandshakeCoordinator.get().status() != ClientHandshakeStatus.VERSION_MISMATCH) {
            return false;
        }
        source.sendError(Format.errorMessage(Component.translatable("locations.handshake.feature_blocked")));
        return true;
    }
}
