/*
 * Looks up automatic locations in a player's deaths and respawns lists. It can return the newest
 * entry of one list, or the newest entry across both lists whose name or id matches a query
 * case-insensitively. Null players, lists and entries count as empty. "Newest" always means the
 * highest getCreatedAt, never list position.
 */
package dev.renvalor.locations.automatic;

import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.data.Player;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Explicit automatic-location resolution across `deaths` and `respawns`.
 */
public final class AutomaticResolver {
    private AutomaticResolver() {
    }

    public static Location latestDeath(Player playerData) {
        return newest(playerData == null ? null : playerData.deaths);
    }

    public static Location latestRespawn(Player playerData) {
        return newest(playerData == null ? null : playerData.respawns);
    }

    public static Location findInAutomaticLists(List<Location> deaths, List<Location> respawns, String query) {
        // A null or blank query returns null rather than matching everything.
        if (query == null || query.isBlank()) {
            return null;
        }

        return Stream.concat(
                        deaths == null ? Stream.empty() : deaths.stream(),
                        respawns == null ? Stream.empty() : respawns.stream()
                )
                .filter(location -> location != null)
                .filter(location -> location.getName().equalsIgnoreCase(query)
                        || (location.getId() != null && location.getId().equalsIgnoreCase(query)))
                .max(Comparator.comparingLong(Location::getCreatedAt))
                .orElse(null);
    }

    public static Location findInAutomaticLists(Player playerData, String query) {
        if (playerData == null) {
            return null;
        }
        return findInAutomaticLists(playerData.deaths, playerData.respawns, query);
    }

    /**
     * Scans the whole list instead of taking the first element, so the result does not depend on
     * list order.
     */
    private static Location newest(List<Location> locations) {
        if (locations == null || locations.isEmpty()) {
            return null;
        }
        return locations.stream()
                .filter(location -> location != null)
                .max(Comparator.comparingLong(Location::getCreatedAt))
                .orElse(null);
    }
}
