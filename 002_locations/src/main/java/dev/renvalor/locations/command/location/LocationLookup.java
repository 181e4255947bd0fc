/*
 * Resolves a typed query to a location for server-side commands, using the alias rules in
 * LocationAliasResolver. Each call loads the player's data and the backend lists afresh. The first
 * match wins, so a name matching several places resolves to own before shared, and shared before
 * public. The hide lookup only considers locations the player does not own, checking public before
 * shared, and returns just the id.
 */
package dev.renvalor.locations.command.location;

import dev.renvalor.locations.backend.LocationBackend;
import dev.renvalor.locations.backend.LocationBackends;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.utils.PlayerUtil;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/** Shared lookups for location commands. */
public final class LocationLookup {

    private LocationLookup() {
    }

    /**
     * ownerName is null for OWN results. For SHARED it comes from the shared entry, and for PUBLIC
     * it is looked up from the owner's UUID.
     */
    public record ResolvedLocation(Location location, @Nullable String ownerName, LocationAliasResolver.TargetKind kind) {
    }

    @Nullable
    public static ResolvedLocation resolveAccessibleLocation(
            MinecraftServer server,
            UUID playerUuid,
            String query,
            boolean includeShared
    ) {
        LocationBackend backend = LocationBackends.forServer(server);
        Player playerData = Player.load(server, playerUuid);

        Location ownLocation = backend.loadPlayerLocations(playerUuid).stream()
                .filter(location -> LocationAliasResolver.matchesOwnQuery(location, query, playerData))
                .findFirst()
                .orElse(null);
        if (ownLocation != null) {
            return new ResolvedLocation(ownLocation, null, LocationAliasResolver.TargetKind.OWN);
        }

        // Shared locations are searched only when the caller asks for them and the player has a
        // shared list. Entries with no location are skipped.
        if (includeShared && playerData.shared != null) {
            Player.SharedLocation sharedLocation = playerData.shared.stream()
                    .filter(shared -> shared.location != null
                            && LocationAliasResolver.matchesSharedQuery(shared.location, query, playerData))
                    .findFirst()
                    .orElse(null);
            if (sharedLocation != null) {
                return new ResolvedLocation(
                        sharedLocation.location,
                        sharedLocation.ownerName,
                        LocationAliasResolver.TargetKind.SHARED
                );
            }
        }

        // Null is passed here, unlike in resolveHideableLocationId, which passes the player's
        // UUID. If one of the player's own locations matches, the own step above has already
        // returned it.
        Map.Entry<UUID, Location> publicLocation = backend.loadAllPublicExcludingMapped(null).stream()
                .filter(entry -> LocationAliasResolver.matchesPublicQuery(entry.getValue(), query, playerData))
                .findFirst()
                .orElse(null);
        if (publicLocation != null) {
            return new ResolvedLocation(
                    publicLocation.getValue(),
                    PlayerUtil.resolvePlayerName(server, publicLocation.getKey()),
                    LocationAliasResolver.TargetKind.PUBLIC
            );
        }

        return null;
    }

    /**
     * Unlike resolveAccessibleLocation, this looks only at the player's own locations and returns
     * null when none matches.
     */
    @Nullable
    public static Location resolveOwnLocation(MinecraftServer server, UUID playerUuid, String query) {
        Player playerData = Player.load(server, playerUuid);
        return LocationBackends.forServer(server).loadPlayerLocations(playerUuid).stream()
                .filter(location -> LocationAliasResolver.matchesOwnQuery(location, query, playerData))
                .findFirst()
                .orElse(null);
    }

    @Nullable
    public static String resolveHideableLocationId(MinecraftServer server, UUID playerUuid, String query) {
        LocationBackend backend = LocationBackends.forServer(server);
        Player playerData = Player.load(server, playerUuid);

        // The player's own UUID is excluded, so this searches public locations the player does not
        // own. The query is still matched against the player's personal aliases.
        Map.Entry<UUID, Location> publicMatch = backend.loadAllPublicExcludingMapped(playerUuid).stream()
                .filter(entry -> LocationAliasResolver.matchesPublicQuery(entry.getValue(), query, playerData))
                .findFirst()
                .orElse(null);
        // A public match without an id does not end the search; it falls through to the shared
        // list.
        if (publicMatch != null && publicMatch.getValue().getId() != null) {
            return publicMatch.getValue().getId();
        }

        if (playerData.shared == null) {
            return null;
        }

        Player.SharedLocation sharedMatch = playerData.shared.stream()
                .filter(shared -> shared.location != null
                        && LocationAliasResolver.matchesSharedQuery(shared.location, query, playerData))
                .findFirst()
                .orElse(null);
        // Null is returned when nothing matched or the shared match has no id, so callers get an
        // id they can key on or nothing.
        return sharedMatch != null && sharedMatch.location.getId() != null
                ? sharedMatch.location.getId()
                : null;
    }
}
