/*
 * Server-side waypoint storage and tracking. Each command loads the player's saved record and the
 * server config, checks and changes the player's waypoint list, and saves it. It then adds or
 * removes the matching tracked position through WaypointHelper and sends a localized message in
 * the player's success or failure color. Only waypoints in the player's current dimension are
 * tracked. The static trackedDimensions map remembers the dimension last seen for each player, so
 * the tick can re-track after a dimension change. The join, disconnect and server-stop hooks keep
 * that map and the tracked set in step with each session.
 */
package dev.renvalor.locations.command.waypoint;

import dev.renvalor.locations.config.EffectiveConfig;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.data.StoredWaypoint;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.WaypointHelper;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerWaypointManager {
    /**
     * Last dimension id recorded for each player UUID. It is written by tick and refreshCompass,
     * removed on disconnect and emptied on server stop; the join, tick and disconnect paths all
     * read or write it.
     */
    private static final Map<UUID, String> trackedDimensions = new HashMap<>();

    private ServerWaypointManager() {
    }

    /**
     * Passes the player's block position with a null color and a null dimension. The null
     * dimension resolves to the current one, and the null color is left to
     * WaypointSupport.resolveColorName together with the player's default color.
     */
    public static int addAtFeet(ServerPlayer player) {
        return addAtPosition(player, player.blockPosition(), null, null);
    }

    /**
     * Returns 1 on success and 0 after sending a failure message. The checks run in order (color,
     * per-dimension limit, nearby duplicate), so only the first failing check is reported, and
     * nothing is saved or tracked on failure.
     */
    public static int addAtPosition(ServerPlayer player, BlockPos position, String color, String dimension) {
        MinecraftServer server = player.level().getServer();
        ServerConfig config = ServerConfig.load(server);
        Player playerData = Player.load(server, player.getUUID());
        // A null or blank dimension falls back to the player's current dimension.
        String resolvedDimension = WaypointCoordinates.resolveDimension(dimension, WaypointCoordinates.currentDimension(player));
        // The player's own waypoint color takes precedence over the server default when
        // EffectiveConfig.colorOrDefault picks one.
        String defaultColor = EffectiveConfig.colorOrDefault(playerData.waypointColor, config.defaults.waypointColor);
        String resolvedColor = WaypointSupport.resolveColorName(color, defaultColor, config.defaults);
        // A null result means the given color name could not be resolved, and the raw input is
        // echoed in the failure message.
        if (resolvedColor == null) {
            sendFailure(player, config, playerData, "locations.waypoint.unknown_color", color);
            return 0;
        }
        int limit = EffectiveConfig.maxWaypointsPerDimension(config);
        // The limit counts only waypoints in the target dimension. For example, with a limit of 10
        // and 10 overworld waypoints, an overworld add fails while a nether add still passes this
        // check.
        if (countInDimension(playerData.waypoints, resolvedDimension) >= limit) {
            sendFailure(player, config, playerData, "locations.waypoint.limit", limit);
            return 0;
        }
        // Rejects a position within DUPLICATE_RADIUS of an existing waypoint in the same
        // dimension, and reports that radius to the player.
        if (WaypointSupport.hasNearby(playerData.waypoints, position, resolvedDimension, WaypointSupport.DUPLICATE_RADIUS)) {
            sendFailure(player, config, playerData, "locations.waypoint.too_close", WaypointSupport.DUPLICATE_RADIUS);
            return 0;
        }

        // Coordinates are copied out of the BlockPos, and each new waypoint gets a freshly
        // generated id from WaypointHelper.
        StoredWaypoint waypoint = new StoredWaypoint(WaypointHelper.newWaypointId(), position.getX(), position.getY(), position.getZ(), resolvedColor, resolvedDimension);
        playerData.waypoints.add(waypoint);
        // The save happens before tracking, so the stored list holds the waypoint whether or not
        // it is tracked below.
        Player.save(server, player.getUUID(), playerData);

        // A waypoint added for another dimension is only stored; refreshCompass tracks it once the
        // player is in that dimension.
        if (resolvedDimension.equals(WaypointCoordinates.currentDimension(player))) {
            trackOnCompass(player, waypoint);
        }

        sendSuccess(player, config, playerData, "locations.waypoint.added", position.getX(), position.getY(), position.getZ());
        return 1;
    }

    /**
     * Untracks before clearing, because untrackAll walks the same list. It always returns 1, even
     * when the list was already empty and the reported count is 0.
     */
    public static int clearAll(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        ServerConfig config = ServerConfig.load(server);
        Player playerData = Player.load(server, player.getUUID());
        untrackAll(player, playerData.waypoints);
        int removed = playerData.waypoints.size();
        playerData.waypoints.clear();
        Player.save(server, player.getUUID(), playerData);
        sendSuccess(player, config, playerData, "locations.waypoint.cleared_all", removed);
        return 1;
    }

    /**
     * Removes the waypoint closest to the given position among those in the resolved dimension and
     * within CLEAR_MATCH_RADIUS. If none qualifies, it returns 0 with a not-found message that
     * echoes the requested coordinates.
     */
    public static int clearNearest(ServerPlayer player, BlockPos position, String dimension) {
        MinecraftServer server = player.level().getServer();
        ServerConfig config = ServerConfig.load(server);
        Player playerData = Player.load(server, player.getUUID());
        String resolvedDimension = WaypointCoordinates.resolveDimension(dimension, WaypointCoordinates.currentDimension(player));

        Optional<StoredWaypoint> match = findNearestWithinRadius(playerData.waypoints, position, resolvedDimension,
                WaypointSupport.CLEAR_MATCH_RADIUS);
        if (match.isEmpty()) {
            sendFailure(player, config, playerData, "locations.waypoint.not_found", position.getX(), position.getY(), position.getZ());
            return 0;
        }

        StoredWaypoint waypoint = match.get();
        // The matched instance comes from this same list, so remove drops exactly that entry.
        playerData.waypoints.remove(waypoint);
        Player.save(server, player.getUUID(), playerData);
        untrack(player, waypoint);
        sendSuccess(player, config, playerData, "locations.waypoint.cleared", waypoint.x, waypoint.y, waypoint.z);
        return 1;
    }

    /**
     * Scans linearly for the waypoint in the current dimension with the smallest squared distance
     * to the player, with no radius limit. The strict less-than keeps the earlier waypoint in list
     * order on ties.
     */
    public static int removeClosestInCurrentDimension(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        ServerConfig config = ServerConfig.load(server);
        Player playerData = Player.load(server, player.getUUID());
        String currentDimension = WaypointCoordinates.currentDimension(player);
        BlockPos playerPos = player.blockPosition();
        StoredWaypoint closest = null;
        double closestDistance = Double.MAX_VALUE;

        for (StoredWaypoint waypoint : playerData.waypoints) {
            if (!currentDimension.equals(waypoint.dimension)) {
                continue;
            }
            // Squared distance skips the square root but gives the same ordering.
            double distance = playerPos.distSqr(new BlockPos(waypoint.x, waypoint.y, waypoint.z));
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = waypoint;
            }
        }

        if (closest == null) {
            sendFailure(player, config, playerData, "locations.waypoint.none_in_dimension");
            return 0;
        }

        playerData.waypoints.remove(closest);
        Player.save(server, player.getUUID(), playerData);
        untrack(player, closest);
        sendSuccess(player, config, playerData, "locations.waypoint.cleared", closest.x, closest.y, closest.z);
        return 1;
    }

    /**
     * Rebuilds tracking for the player's current dimension and records that dimension in
     * trackedDimensions.
     */
    public static void onJoin(ServerPlayer player) {
        refreshCompass(player);
    }

    /**
     * Removes the tracked entry for each stored waypoint and forgets the player's dimension, so
     * the next session starts from refreshCompass again.
     */
    public static void onDisconnect(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        Player playerData = Player.load(server, player.getUUID());
        untrackAll(player, playerData.waypoints);
        trackedDimensions.remove(player.getUUID());
    }

    /**
     * Does its work only on every 20th server tick, so a dimension change can be picked up as much
     * as 19 ticks late.
     */
    public static void tick(MinecraftServer server) {
        if (server.getTickCount() % 20 != 0) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            String currentDimension = WaypointCoordinates.currentDimension(player);
            String previousDimension = trackedDimensions.get(player.getUUID());
            // A player with no entry only has the dimension recorded here, and no tracking is
            // rebuilt on that pass.
            if (previousDimension == null) {
                trackedDimensions.put(player.getUUID(), currentDimension);
                continue;
            }
            // refreshCompass overwrites the map entry with the new dimension, so one change
            // triggers one refresh.
            if (!previousDimension.equals(currentDimension)) {
                refreshCompass(player);
            }
        }
    }

    /**
     * Drops all remembered dimensions when the server stops; this does not remove any tracked
     * entries.
     */
    public static void cleanup(MinecraftServer server) {
        trackedDimensions.clear();
    }

    /**
     * Removes tracking for every stored waypoint, including those in other dimensions, then
     * re-adds only those in the current dimension. This way entries from the previous dimension
     * disappear.
     */
    private static void refreshCompass(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        Player playerData = Player.load(server, player.getUUID());
        untrackAll(player, playerData.waypoints);
        String currentDimension = WaypointCoordinates.currentDimension(player);
        for (StoredWaypoint waypoint : playerData.waypoints) {
            if (currentDimension.equals(waypoint.dimension)) {
                trackOnCompass(player, waypoint);
            }
        }
        trackedDimensions.put(player.getUUID(), currentDimension);
    }

    private static void trackOnCompass(ServerPlayer player, StoredWaypoint waypoint) {
        UUID waypointId = waypoint.uuid();
        // Waypoints without a uuid are skipped, both here and in untrack.
        if (waypointId == null) {
            return;
        }

        ChatFormatting colorFormatting = Format.resolveColor(waypoint.color);
        // Falls back to white (0xFFFFFF) when the color value cannot be taken from the resolved
        // formatting.
        int colorInt = Format.colorValueOrDefault(colorFormatting, 0xFFFFFF);
        net.minecraft.world.waypoints.Waypoint.Icon icon = WaypointHelper.newIcon(colorInt);
        WaypointHelper.addPositionWaypoint(player, waypointId, icon, new BlockPos(waypoint.x, waypoint.y, waypoint.z));

    }

    private static void untrack(ServerPlayer player, StoredWaypoint waypoint) {
        UUID waypointId = waypoint.uuid();
        if (waypointId != null) {
            WaypointHelper.removeWaypoint(player, waypointId);
        }
    }

    private static void untrackAll(ServerPlayer player, List<StoredWaypoint> waypoints) {
        for (StoredWaypoint waypoint : waypoints) {
            untrack(player, waypoint);
        }
    }

    /**
     * Keeps waypoints in the given dimension that are within the block radius, then picks the one
     * with the minimum squared distance. Returns an empty Optional when nothing qualifies.
     */
    private static Optional<StoredWaypoint> findNearestWithinRadius(
            List<StoredWaypoint> waypoints,
            BlockPos target,
            String dimension,
            int radius
    ) {
        return waypoints.stream()
                .filter(waypoint -> dimension.equals(waypoint.dimension))
                .filter(waypoint -> WaypointSupport.isWithinBlockRadius(target, waypoint, radius))
                .min(Comparator.comparingDouble(waypoint -> target.distSqr(new BlockPos(waypoint.x, waypoint.y, waypoint.z))));
    }

    /**
     * The count is a long, so the comparison with the int limit in addAtPosition widens the limit.
     */
    private static long countInDimension(List<StoredWaypoint> waypoints, String dimension) {
        return waypoints.stream()
                .filter(waypoint -> dimension.equals(waypoint.dimension))
                .count();
    }

    /**
     * Uses the player's success color or the server default; Format.commandFeedback builds the
     * text from the translation key and the arguments.
     */
    private static void sendSuccess(ServerPlayer player, ServerConfig config, Player playerData, String key, Object... args) {
        MinecraftServer server = player.level().getServer();
        ChatFormatting successFormatting = Format.resolveColor(EffectiveConfig.colorOrDefault(playerData.successColor, config.defaults.successColor));
        player.sendSystemMessage(Format.successMessage(successFormatting, Format.commandFeedback(server, player, key, args)));
    }

    /**
     * Works like sendSuccess, but with the failure color and Format.errorMessage.
     */
    private static void sendFailure(ServerPlayer player, ServerConfig config, Player playerData, String key, Object... args) {
        MinecraftServer server = player.level().getServer();
        ChatFormatting failureFormatting = Format.resolveColor(EffectiveConfig.colorOrDefault(playerData.failureColor, config.defaults.failureColor));
        player.sendSystemMessage(Format.errorMessage(failureFormatting, Format.commandFeedback(server, player, key, args)));
    }
}
