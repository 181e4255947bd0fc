/*
 * Remembers, for each player by UUID, whether their client's mod version is compatible with the
 * server's. The result is recorded when that player's ping arrives.
 */
package dev.renvalor.locations.network;

import dev.renvalor.commons.runtime.VersionCompatibility;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class ServerHandshakeCompatibility {
    /**
     * A concurrent map so that reads and writes from different threads are safe. Entries stay
     * until clear or clearAll removes them.
     */
    private static final Map<UUID, Boolean> COMPATIBLE = new ConcurrentHashMap<>();

    private ServerHandshakeCompatibility() {}

    public static void recordFromPing(ServerPlayer player, String clientVersion, String serverVersion) {
        UUID uuid = player.getUUID();
        if (VersionCompatibility.isCompatible(clientVersion, serverVersion)) {
            COMPATIBLE.put(uuid, Boolean.TRUE);
        } else {
            COMPATIBLE.put(uuid, Boolean.FALSE);
        }
    }

    public static boolean allowsModFeatures(UUID playerUuid) {
        // A player with no recorded ping defaults to allowed, so only a recorded incompatibility
        // blocks mod features.
        return COMPATIBLE.getOrDefault(playerUuid, Boolean.TRUE);
    }

    public static void clear(UUID playerUuid) {
        COMPATIBLE.remove(playerUuid);
    }

    public static void clearAll() {
        COMPATIBLE.clear();
    }
}
