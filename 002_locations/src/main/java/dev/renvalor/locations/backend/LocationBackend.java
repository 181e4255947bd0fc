/*
 * Contract for storing each player's location list, keyed by player UUID.
 */
package dev.renvalor.locations.backend;

import dev.renvalor.locations.data.Location;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface LocationBackend {
    List<Location> loadPlayerLocations(UUID playerUuid);

    void savePlayerLocations(UUID playerUuid, List<Location> locations);

    List<Location> loadAllPublicExcluding(UUID excludeUuid);

    /**
     * Runs the same query as loadAllPublicExcluding, but keeps each location paired with its
     * owner's UUID.
     */
    List<Map.Entry<UUID, Location>> loadAllPublicExcludingMapped(UUID excludeUuid);
}
