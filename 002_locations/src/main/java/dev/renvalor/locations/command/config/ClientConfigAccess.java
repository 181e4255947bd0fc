/*
 * Sorts the client's current connection into three modes: integrated host (a singleplayer server
 * is running), unmodded remote, and modded remote guest. It derives the reload, world and player
 * config permissions from that mode. For any source at most one of the three mode checks is true,
 * because both remote checks exclude the integrated host and only MODDED_SERVER is treated as
 * modded. An integrated host also needs world-admin status, which ClientIntegratedConfigForward
 * checks on the embedded server. The handshake status comes from LocationsHandshakeCoordinator and
 * counts as IDLE when none exists.
 */
package dev.renvalor.locations.command.config;

import dev.renvalor.commons.network.ClientHandshakeStatus;
import dev.renvalor.commons.runtime.RuntimeMode;
import dev.renvalor.locations.network.ClientModeHints;
import dev.renvalor.locations.network.LocationsHandshakeCoordinator;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;

public final class ClientConfigAccess {
    private ClientConfigAccess() {}

    public static boolean isVisible(FabricClientCommandSource source) {
        // Admits every mode, so it returns the same result as canAccessPlayer.
        return isIntegratedHost(source) || isUnmoddedRemoteClient(source) || isModdedRemoteGuest(source);
    }

    /** True when this context can reload config (integrated world admin, unmodded remote, or modded remote). */
    public static boolean canReload(FabricClientCommandSource source) {
        if (isIntegratedHost(source)) {
            // On an integrated host the answer depends only on admin status on the embedded
            // server.
            return ClientIntegratedConfigForward.isWorldAdmin(source);
        }
        return isUnmoddedRemoteClient(source) || isModdedRemoteGuest(source);
    }

    /** True when this context may view or edit server-world config (remote modded, or integrated world admin). */
    public static boolean canAccessWorld(FabricClientCommandSource source) {
        if (isIntegratedHost(source)) {
            return ClientIntegratedConfigForward.isWorldAdmin(source);
        }
        // An unmodded remote is left out because only a modded server can answer world config
        // requests.
        return isModdedRemoteGuest(source);
    }

    /** True when this context may view or edit player config (integrated, unmodded remote or modded remote). */
    public static boolean canAccessPlayer(FabricClientCommandSource source) {
        return isIntegratedHost(source) || isUnmoddedRemoteClient(source) || isModdedRemoteGuest(source);
    }

    public static boolean isIntegratedHost(FabricClientCommandSource source) {
        Minecraft client = source.getClient();
        // A null client counts as not integrated.
        return client != null && client.hasSingleplayerServer();
    }

    public static boolean isUnmoddedRemoteClient(FabricClientCommandSource source) {
        Minecraft client = source.getClient();
        // Excluding the integrated host keeps this check from overlapping isIntegratedHost.
        if (client == null || client.hasSingleplayerServer()) {
            return false;
        }
        ClientHandshakeStatus status = handshakeStatus();
        if (status == ClientHandshakeStatus.UNMODDED_SERVER) {
            return true;
        }
        // These statuses rule out an unmodded server. IDLE, including the missing-coordinator
        // case, falls through to the mode hint below.
        if (status == ClientHandshakeStatus.AWAITING_RESPONSE
            || status == ClientHandshakeStatus.MODDED_SERVER
            || status == ClientHandshakeStatus.VERSION_MISMATCH) {
            return false;
        }
        // Without a handshake result, fall back to the preferred multiplayer mode.
        return ClientModeHints.getPreferredMode() == RuntimeMode.MULTIPLAYER_CLIENT;
    }

    public static boolean isModdedRemoteGuest(FabricClientCommandSource source) {
        Minecraft client = source.getClient();
        if (client == null || client.hasSingleplayerServer()) {
            return false;
        }
        // Only a completed handshake with MODDED_SERVER counts; a pending one or a version
        // mismatch does not.
        return handshakeStatus() == ClientHandshakeStatus.MODDED_SERVER;
    }

    private static ClientHandshakeStatus handshakeStatus() {
        // A missing coordinator is read as IDLE, not as pending.
        if (LocationsHandshakeCoordinator.get() == null) {
            return ClientHandshakeStatus.IDLE;
        }
        return LocationsHandshakeCoordinator.get().status();
    }
}
