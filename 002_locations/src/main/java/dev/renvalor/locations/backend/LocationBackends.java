/*
 * Static entry points that build a server's runtime context and its location backend.
 */
package dev.renvalor.locations.backend;

import net.minecraft.server.MinecraftServer;

public final class LocationBackends {
    private LocationBackends() {
    }

    public static LocationRuntimeContext contextFor(MinecraftServer server) {
        return LocationRuntimeContexts.forServer(server);
    }

    public static LocationBackend forServer(MinecraftServer server) {
        // Each call creates a new instance, and nothing here caches the backend.
        return new ServerLocationBackend(server);
    }
}
