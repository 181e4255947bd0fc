package dev.renvalor.locations.command.track;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

/**
 * Registers server lifecycle hooks for entity tracking broadcasts and disconnect cleanup.
 */
public final class TrackServerBootstrap {

    private TrackServerBootstrap() {
    }

    /**
     * Wires {@link ServerTickEvents#END_SERVER_TICK}, disconnect, and shutdown to {@link TrackingManager}.
     */
    public static void register() {
        // TrackingManager.tick runs at the end of every server tick.
        ServerTickEvents.END_SERVER_TICK.register(TrackingManager::tick);
        // Stopping on disconnect ends the session with the connection; the stop result is ignored
        // here.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, minecraftServer) ->
                TrackingManager.stop(handler.player)
        );
        // cleanup runs while the server is stopping, before it shuts down.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> TrackingManager.cleanup());
    }
}
