// Stand-in for Minecraft's ClientWaypointManager (not served by any registry here): the locator
// bar's waypoints; each change goes to the host's display.
package net.minecraft.client.waypoints;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.world.waypoints.TrackedWaypointManager;

/**
 * Unlike the game's manager, which only stores each waypoint, every change here also goes to the
 * display as a line: the action, the first 8 characters of the id, then the text.
 */
public class ClientWaypointManager implements TrackedWaypointManager {
    private final Map<UUID, String> waypoints = new LinkedHashMap<>();
    private final Consumer<String> display;

    public ClientWaypointManager(Consumer<String> display) {
        this.display = display;
    }

    @Override
    public void trackWaypoint(UUID id, String description) {
        waypoints.put(id, description);
        display.accept("add " + id.toString().substring(0, 8) + " " + description);
    }

    @Override
    public void updateWaypoint(UUID id, String description) {
        waypoints.put(id, description);
        display.accept("update " + id.toString().substring(0, 8) + " " + description);
    }

    @Override
    public void untrackWaypoint(UUID id) {
        if (waypoints.remove(id) != null) {
            display.accept("remove " + id.toString().substring(0, 8));
        }
    }
}
