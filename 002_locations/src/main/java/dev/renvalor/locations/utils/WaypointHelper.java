/*
 * Creates tracked-waypoint packets for add, update and remove. The `ServerPlayer` overloads send
 * them over that player's connection. The id-only overloads apply them to the local client's
 * waypoint manager, through the client main thread. A waypoint is identified by the UUID its
 * caller keeps from `newWaypointId`, so later update and remove calls must pass that same id.
 */
package dev.renvalor.locations.utils;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundTrackedWaypointPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.waypoints.Waypoint;

public final class WaypointHelper {
    private WaypointHelper() {
    }

    /**
     * Random, so the caller must store it to update or remove the waypoint later.
     */
    public static UUID newWaypointId() {
        return UUID.randomUUID();
    }

    public static Waypoint.Icon newIcon(int colorInt) {
        Waypoint.Icon icon = new Waypoint.Icon();
        // The top byte is forced to 0xFF and only the low 24 RGB bits are kept, so 0x12FF8800
        // becomes 0xFFFF8800 and the icon color is always opaque.
        icon.color = Optional.of(0xFF000000 | (colorInt & 0x00FFFFFF));
        return icon;
    }

    public static void addPositionWaypoint(ServerPlayer player, UUID waypointId, Waypoint.Icon icon, BlockPos targetPos) {
        send(player, ClientboundTrackedWaypointPacket.addWaypointPosition(waypointId, icon, targetPos));
    }

    public static void addAzimuthWaypoint(ServerPlayer player, UUID waypointId, Waypoint.Icon icon, float angle) {
        send(player, ClientboundTrackedWaypointPacket.addWaypointAzimuth(waypointId, icon, angle));
    }

    /**
     * The server path sends a true update packet, unlike the local `updateAzimuthWaypoint` below.
     */
    public static void updateAzimuthWaypoint(ServerPlayer player, UUID waypointId, Waypoint.Icon icon, float angle) {
        send(player, ClientboundTrackedWaypointPacket.updateWaypointAzimuth(waypointId, icon, angle));
    }

    public static void removeWaypoint(ServerPlayer player, UUID waypointId) {
        send(player, ClientboundTrackedWaypointPacket.removeWaypoint(waypointId));
    }

    // Local variants apply the tracked-waypoint packet on the client directly via the
    // waypoint manager instead of sending it to a player.
    public static void addPositionWaypoint(UUID waypointId, Waypoint.Icon icon, BlockPos targetPos) {
        applyOnClient(ClientboundTrackedWaypointPacket.addWaypointPosition(waypointId, icon, targetPos));
    }

    public static void addAzimuthWaypoint(UUID waypointId, Waypoint.Icon icon, float angle) {
        applyOnClient(ClientboundTrackedWaypointPacket.addWaypointAzimuth(waypointId, icon, angle));
    }

    public static void updateAzimuthWaypoint(UUID waypointId, Waypoint.Icon icon, float angle) {
        // Full add rather than an update: replaces whatever waypoint had this id.
        applyOnClient(ClientboundTrackedWaypointPacket.addWaypointAzimuth(waypointId, icon, angle));
    }

    public static void removeWaypoint(UUID waypointId) {
        applyOnClient(ClientboundTrackedWaypointPacket.removeWaypoint(waypointId));
    }

    /**
     * Removes a tracked waypoint directly from the given connection's waypoint manager.
     * No-op if {@code waypointId} or {@code connection} is null.
     */
    public static void detachWaypoint(UUID waypointId, ClientPacketListener connection) {
        if (waypointId == null || connection == null) {
            return;
        }
        // Applied immediately on the calling thread, unlike `applyOnClient`, which hands work to
        // the client main thread.
        ClientboundTrackedWaypointPacket.removeWaypoint(waypointId).apply(connection.getWaypointManager());
    }

    private static void send(ServerPlayer player, ClientboundTrackedWaypointPacket packet) {
        player.connection.send(packet);
    }

    private static void applyOnClient(ClientboundTrackedWaypointPacket packet) {
        Minecraft client = Minecraft.getInstance();
        // Without a client instance the packet is dropped silently.
        if (client == null) {
            return;
        }

        // `apply` runs on the client main thread; off-thread callers are queued onto it.
        Runnable task = () -> {
            // The connection is read when the task runs, not when it is queued. If no connection
            // exists by then, the packet is dropped.
            var connection = client.getConnection();
            if (connection != null) {
                packet.apply(connection.getWaypointManager());
            }
        };
        // On the main thread the change takes effect before this method returns. From other
        // threads it happens later, on the main thread.
        if (client.isSameThread()) {
            task.run();
        } else {
            client.execute(task);
        }
    }
}
