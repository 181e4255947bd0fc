// Stand-in for Minecraft's Waypoint (not served by any registry here): the locator-bar icon.
package net.minecraft.world.waypoints;

import java.util.Optional;

public interface Waypoint {
    class Icon {
        public Optional<Integer> color = Optional.empty();
    }
}
