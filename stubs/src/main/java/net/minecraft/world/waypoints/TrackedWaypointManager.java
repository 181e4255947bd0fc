// Stand-in for Minecraft's TrackedWaypointManager (not served by any registry here).
package net.minecraft.world.waypoints;

import java.util.UUID;

public interface TrackedWaypointManager {
    void trackWaypoint(UUID id, String description);

    void updateWaypoint(UUID id, String description);

    void untrackWaypoint(UUID id);
}
