/*
 * Decides whether the client admin tree is usable: yes when the local player is admin of the
 * integrated world, otherwise only when ClientConfigAccess reports a modded remote guest.
 */
package dev.renvalor.locations.command.admin;

import dev.renvalor.locations.command.config.ClientConfigAccess;
import dev.renvalor.locations.command.config.ClientIntegratedConfigForward;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

public final class ClientAdminAccess {
    private ClientAdminAccess() {
    }

    public static boolean canAccessAdmin(FabricClientCommandSource source) {
        if (ClientIntegratedConfigForward.isWorldAdmin(source)) {
            return true;
        }
        return ClientConfigAccess.isModdedRemoteGuest(source);
    }
}
