package dev.renvalor.locations.command.track;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/**
 * Registers client tick hooks for local entity tracking.
 */
public final class TrackClientBootstrap {

    private TrackClientBootstrap() {
    }

    /**
     * Wires {@link ClientTickEvents#END_CLIENT_TICK} to {@link ClientTrackingManager#tick}.
     */
    public static void register() {
        // ClientTrackingManager.tick runs once per client tick, after that tick has finished.
        ClientTickEvents.END_CLIENT_TICK.register(ClientTrackingManager::tick);
    }
}
