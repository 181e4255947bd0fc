/*
 * Hooks the biome search into Fabric server events: BiomeSearchManager.tick after every server
 * tick, stop when a player disconnects, and cleanup when the server is stopping. Each call to
 * register adds its listeners again.
 */
package dev.renvalor.locations.command.biome;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

public final class BiomeServerBootstrap {
  private BiomeServerBootstrap() {
  }

  public static void register() {
    ServerTickEvents.END_SERVER_TICK.register(BiomeSearchManager::tick);
    ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> BiomeSearchManager.stop(handler.player));
    ServerLifecycleEvents.SERVER_STOPPING.register(BiomeSearchManager::cleanup);
  }
}
