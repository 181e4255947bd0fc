/*
 * Hooks guiding into three Fabric server events: GuideManager.tick after every server tick,
 * stopping a disconnecting player's guide, and GuideManager.cleanup while the server stops.
 */
package dev.renvalor.locations.command.guide;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

/**
 * Registers server events for guide ticking, stopping on disconnect, and cleanup.
 */
public final class GuideServerBootstrap {

    private GuideServerBootstrap() {
    }

    /**
     * Each call adds the listeners again, so call it once.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(GuideManager::tick);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> GuideManager.stop(handler.player));
        ServerLifecycleEvents.SERVER_STOPPING.register(GuideManager::cleanup);
    }
}
