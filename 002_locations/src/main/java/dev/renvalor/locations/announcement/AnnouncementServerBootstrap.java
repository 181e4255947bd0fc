/*
 * Connects the server-side announcement manager to three Fabric events. The end-of-tick hook
 * drives the periodic containment checks. A disconnect drops only that player's inside-set and
 * cooldown timestamps. Server stop clears all per-player state, so none of it carries over to a
 * later server start in the same process.
 */
package dev.renvalor.locations.announcement;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

/**
 * Registers server-side event wiring for arrival announcements.
 */
public final class AnnouncementServerBootstrap {
    private AnnouncementServerBootstrap() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(ServerAnnouncementManager::tick);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
            ServerAnnouncementManager.clearPlayerCooldowns(handler.player.getUUID()));
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> ServerAnnouncementManager.cleanup());
    }
}
