/*
 * Hooks the client-side arrival check into the end of every client tick so that
 * ClientAnnouncementManager evaluates the player's position once per tick.
 */
package dev.renvalor.locations.announcement;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/**
 * Registers client-tick wiring for arrival announcements.
 */
public final class AnnouncementClientBootstrap {
    private AnnouncementClientBootstrap() {
    }

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(ClientAnnouncementManager::tick);
    }
}
