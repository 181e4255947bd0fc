/*
 * Works out the label a viewer sees for a location and checks typed queries against it, by
 * TargetKind. Own locations use their own label. Shared locations use the alias stored on the
 * viewer's copy in Player.shared. Public locations use a per-viewer alias from Player.aliases,
 * keyed by location id. Query matching tries the canonical name or id first, then the viewer's
 * label. viewerAliasTaken scans own, shared and public locations for a clash. The setters only
 * change the Player object in memory and persist nothing.
 */
package dev.renvalor.locations.command.location;

import dev.renvalor.locations.backend.LocationBackends;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.utils.LocationLabels;
import dev.renvalor.locations.utils.LocationNames;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public final class LocationAliasResolver {

    public enum TargetKind {
        OWN,
        SHARED,
        PUBLIC
    }

    private LocationAliasResolver() {
    }

    public static String viewerDisplay(Location location, @Nullable Player playerData, TargetKind kind) {
        if (location == null) {
            return "";
        }

        // The cases cover every TargetKind, so the switch needs no default branch.
        return switch (kind) {
            case OWN -> LocationLabels.display(location);
            case SHARED -> LocationLabels.display(location.getName(), location.getAlias());
            case PUBLIC -> {
                String viewerAlias = publicViewerAlias(playerData, location.getId());
                // A blank or missing viewer alias falls back to the location's normal label, so
                // public locations without a personal alias still display.
                yield viewerAlias == null || viewerAlias.isBlank()
                        ? LocationLabels.display(location)
                        : LocationLabels.display(location.getName(), viewerAlias);
            }
        };
    }

    /**
     * Gives the label shown without the viewer's aliasing. For SHARED the alias is dropped
     * entirely; for PUBLIC the owner's alias on the location is used.
     */
    public static String originalDisplay(Location location, @Nullable Player playerData, TargetKind kind) {
        if (location == null) {
            return "";
        }

        return switch (kind) {
            case OWN -> LocationLabels.display(location);
            case SHARED -> LocationLabels.display(location.getName(), null);
            case PUBLIC -> LocationLabels.display(location.getName(), location.getAlias());
        };
    }

    /**
     * OWN locations have no viewer alias, so the result is false for them without comparing
     * anything. The comparison ignores case, so an alias differing from the original only in case
     * does not count as distinct.
     */
    public static boolean hasDistinctViewerAlias(Location location, @Nullable Player playerData, TargetKind kind) {
        if (location == null || kind == TargetKind.OWN) {
            return false;
        }

        String viewer = viewerDisplay(location, playerData, kind);
        String original = originalDisplay(location, playerData, kind);
        return !viewer.equalsIgnoreCase(original);
    }

    @Nullable
    public static String publicViewerAlias(@Nullable Player playerData, @Nullable String locationId) {
        // A null or blank id matches no entry. Returning early also avoids a null locationId in
        // the equals call below.
        if (playerData == null || playerData.aliases == null || locationId == null || locationId.isBlank()) {
            return null;
        }

        // The first entry with a matching id and a non-blank alias wins. Null entries and
        // blank-alias entries for the same id are skipped, not returned.
        for (Player.ViewerAlias entry : playerData.aliases) {
            if (entry == null || !locationId.equals(entry.locationId)) {
                continue;
            }
            if (entry.alias == null || entry.alias.isBlank()) {
                continue;
            }
            return entry.alias;
        }

        return null;
    }

    public static void setPublicViewerAlias(Player playerData, String locationId, String alias) {
        if (playerData.aliases == null) {
            playerData.aliases = new ArrayList<>();
        }

        // Every existing entry for this id is removed before the new one is added, so after a call
        // at most one entry per id exists. The alias itself is not checked: a blank alias is
        // stored, but publicViewerAlias will ignore it.
        playerData.aliases.removeIf(existing -> existing != null && locationId.equals(existing.locationId));

        Player.ViewerAlias entry = new Player.ViewerAlias();
        entry.locationId = locationId;
        entry.alias = alias;
        playerData.aliases.add(entry);
    }

    public static void clearPublicViewerAlias(Player playerData, String locationId) {
        if (playerData.aliases == null) {
            return;
        }

        playerData.aliases.removeIf(entry -> entry != null && locationId.equals(entry.locationId));
    }

    /**
     * The alias lives on the viewer's copy of the shared location. Clearing it with null makes
     * viewerDisplay fall back to the name alone.
     */
    public static void clearSharedViewerAlias(Player.SharedLocation sharedLocation) {
        if (sharedLocation == null || sharedLocation.location == null) {
            return;
        }

        sharedLocation.location.setAlias(null);
    }

    public static void setSharedViewerAlias(Player.SharedLocation sharedLocation, String alias) {
        if (sharedLocation == null || sharedLocation.location == null) {
            return;
        }

        sharedLocation.location.setAlias(alias);
    }

    /**
     * For OWN, viewerDisplay is just the location's own label, so this matches the name, the id or
     * that label.
     */
    public static boolean matchesOwnQuery(Location location, String query, @Nullable Player playerData) {
        return matchesCanonical(location, query)
                || matchesAlias(viewerDisplay(location, playerData, TargetKind.OWN), query);
    }

    public static boolean matchesSharedQuery(Location location, String query, @Nullable Player playerData) {
        return matchesCanonical(location, query)
                || matchesAlias(viewerDisplay(location, playerData, TargetKind.SHARED), query);
    }

    public static boolean matchesPublicQuery(Location location, String query, @Nullable Player playerData) {
        return matchesCanonical(location, query)
                || matchesAlias(viewerDisplay(location, playerData, TargetKind.PUBLIC), query);
    }

    public static boolean viewerAliasTaken(
            MinecraftServer server,
            UUID viewerUuid,
            Player playerData,
            String alias,
            @Nullable String excludeLocationId
    ) {
        // An alias that normalizes to empty is never reported as taken. The normalized form is
        // compared case-insensitively with each label the viewer already sees.
        String normalized = LocationNames.normalizeUserLabel(alias);
        if (normalized.isEmpty()) {
            return false;
        }

        // Own locations are checked first, then shared, then public, stopping at the first clash.
        // A null excludeLocationId excludes nothing, because sameLocation needs an equal non-null
        // id.
        for (Location own : LocationBackends.forServer(server).loadPlayerLocations(viewerUuid)) {
            if (own == null || sameLocation(own.getId(), excludeLocationId)) {
                continue;
            }
            if (normalized.equalsIgnoreCase(viewerDisplay(own, playerData, TargetKind.OWN))) {
                return true;
            }
        }

        if (playerData.shared != null) {
            for (Player.SharedLocation shared : playerData.shared) {
                if (shared == null || shared.location == null || sameLocation(shared.location.getId(), excludeLocationId)) {
                    continue;
                }
                if (normalized.equalsIgnoreCase(viewerDisplay(shared.location, playerData, TargetKind.SHARED))) {
                    return true;
                }
            }
        }

        // These are the public locations the backend returns when asked to exclude the viewer's
        // UUID. Each one is compared using the viewer's personal alias, or the fallback label when
        // there is none.
        for (Location publicLocation : LocationBackends.forServer(server).loadAllPublicExcluding(viewerUuid)) {
            if (publicLocation == null || sameLocation(publicLocation.getId(), excludeLocationId)) {
                continue;
            }
            if (normalized.equalsIgnoreCase(viewerDisplay(publicLocation, playerData, TargetKind.PUBLIC))) {
                return true;
            }
        }

        return false;
    }

    public static boolean requiresPublicLocationId(Location location) {
        // True when the location has no usable id. A blank id counts the same as null.
        return location.getId() == null || location.getId().isBlank();
    }

    /**
     * The name is compared without a null check, so it must be non-null. The id is only compared
     * when present.
     */
    private static boolean matchesCanonical(Location location, String query) {
        if (location.getName().equalsIgnoreCase(query)) {
            return true;
        }
        return location.getId() != null && location.getId().equalsIgnoreCase(query);
    }

    private static boolean matchesAlias(String alias, String query) {
        // A null or blank label never matches, so an empty query cannot match a location just
        // because its label is empty.
        return alias != null && !alias.isBlank() && alias.equalsIgnoreCase(query);
    }

    private static boolean sameLocation(@Nullable String locationId, @Nullable String excludeLocationId) {
        return locationId != null && locationId.equals(excludeLocationId);
    }
}
