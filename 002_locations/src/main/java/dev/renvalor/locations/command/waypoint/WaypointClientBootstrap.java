/*
 * Registers an end-of-client-tick hook that drives ClientWaypointManager.tick, and skips the call
 * while there is no local player.
 */
package dev.renvalor.locations.command.waypoint;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public final class WaypointClientBootstrap {
    private WaypointClientBootstrap() {
    }

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.player == null) {
                return;
            }
            ClientWaypointManager.tick(client);
        });
    }
}
