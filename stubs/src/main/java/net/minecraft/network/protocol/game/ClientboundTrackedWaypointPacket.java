// Stand-in for Minecraft's ClientboundTrackedWaypointPacket (not served by any registry here): a
// locator-bar waypoint pointing at a position or along an angle, added, updated or removed.
package net.minecraft.network.protocol.game;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.Vec3i;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.waypoints.TrackedWaypointManager;
import net.minecraft.world.waypoints.Waypoint;

public record ClientboundTrackedWaypointPacket(Operation operation, UUID id, Waypoint.Icon icon, Vec3i position, Float angle)
        implements Packet<Object> {
    public enum Operation { TRACK, UNTRACK, UPDATE }

    public static ClientboundTrackedWaypointPacket addWaypointPosition(UUID id, Waypoint.Icon icon, Vec3i position) {
        return new ClientboundTrackedWaypointPacket(Operation.TRACK, id, icon, position, null);
    }

    public static ClientboundTrackedWaypointPacket addWaypointAzimuth(UUID id, Waypoint.Icon icon, float angle) {
        return new ClientboundTrackedWaypointPacket(Operation.TRACK, id, icon, null, angle);
    }

    public static ClientboundTrackedWaypointPacket updateWaypointAzimuth(UUID id, Waypoint.Icon icon, float angle) {
        return new ClientboundTrackedWaypointPacket(Operation.UPDATE, id, icon, null, angle);
    }

    public static ClientboundTrackedWaypointPacket removeWaypoint(UUID id) {
        return new ClientboundTrackedWaypointPacket(Operation.UNTRACK, id, null, null, null);
    }

    /**
     * Hands the manager the id and a text description, where Minecraft passes the tracked waypoint
     * object itself.
     */
    public void apply(TrackedWaypointManager manager) {
        switch (operation) {
            case TRACK -> manager.trackWaypoint(id, describe());
            case UPDATE -> manager.updateWaypoint(id, describe());
            case UNTRACK -> manager.untrackWaypoint(id);
        }
    }

    /** How the locator bar shows it: colour, then the position or the compass angle. */
    public String describe() {
        String color = icon != null && icon.color.isPresent() ? String.format(Locale.ROOT, "#%06X ", icon.color.get() & 0xFFFFFF) : "";
        return position != null ? color + "at " + position.toShortString()
                : color + String.format(Locale.ROOT, "angle %.0f°", Math.toDegrees(angle));
    }
}
