/*
 * A LocationBackend that forwards every call unchanged to the static Storage helpers. It passes
 * along the server it was built with, so each read or write goes to that server's storage; the
 * class has no other state of its own.
 */
package dev.renvalor.locations.backend;

import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.data.Storage;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class ServerLocationBackend implements LocationBackend {
    /**
     * Captured once at construction and passed to every Storage call.
     */
    private final MinecraftServer server;

    public ServerLocationBackend(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public List<Location> loadPlayerLocations(UUID playerUuid) {
        return Storage.load(server, playerUuid);
    }

    @Override
    public void savePlayerLocations(UUID playerUuid, List<Location> locations) {
        Storage.save(server, playerUuid, locations);
    }

    @Override
    public List<Location> loadAllPublicExcluding(UUID excludeUuid) {
        return Storage.loadAllPublicExcluding(server, excludeUuid);
    }

    @Override
    public List<Map.Entry<UUID, Location>> loadAllPublicExcludingMapped(UUID excludeUuid) {
        return Storage.loadAllPublicExcludingMapped(server, excludeUuid);
    }
}
