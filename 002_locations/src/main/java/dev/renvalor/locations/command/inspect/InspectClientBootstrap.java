/*
 * Hooks the end of every client tick to InspectHighlight.tickClient, which drops highlights that
 * have expired or whose entity has died and restores the saved outline flags.
 */
package dev.renvalor.locations.command.inspect;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;

/**
 * Client ticker for inspect highlight removal.
 */
public final class InspectClientBootstrap {

    private InspectClientBootstrap() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(InspectClientBootstrap::tick);
    }

    private static void tick(Minecraft client) {
        InspectHighlight.tickClient();
    }
}
