/*
 * Drives client-side biome tracking from the client tick loop. Each end-of-tick is forwarded to
 * ClientBiomeManager only while the client biome overlay applies.
 */
package dev.renvalor.locations.command.biome;

import dev.renvalor.locations.command.location.ClientLocationAccess;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;

public final class BiomeClientBootstrap {

    private BiomeClientBootstrap() {}

    public static void register() {
        // Call this once, because each registration adds another listener and a second call would
        // tick the manager twice.
        ClientTickEvents.END_CLIENT_TICK.register(BiomeClientBootstrap::onEndClientTick);
    }

    private static void onEndClientTick(Minecraft client) {
        if (ClientLocationAccess.usesClientBiomeOverlay(client)) {
            ClientBiomeManager.tick(client);
        }
    }
}
