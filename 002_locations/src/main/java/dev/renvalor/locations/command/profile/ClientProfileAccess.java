/*
 * Gates the client-side profile commands on the same check the location commands use,
 * ClientLocationAccess.isUnmoddedRemoteClient.
 */
package dev.renvalor.locations.command.profile;

import dev.renvalor.locations.command.location.ClientLocationAccess;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

public final class ClientProfileAccess {
    private ClientProfileAccess() {
    }

    public static boolean canAccessProfileCrud(FabricClientCommandSource source) {
        return ClientLocationAccess.isUnmoddedRemoteClient(source);
    }

    /**
     * Reuses the CRUD gate, so the node and its subcommands are allowed or denied together.
     */
    public static boolean canAccessProfileNode(FabricClientCommandSource source) {
        return canAccessProfileCrud(source);
    }
}
