/*
 * Runs guides on the server, one per player, keyed by UUID in a static map. start replaces any
 * guide the player already has, stops that player's tracking and biome search, and sends a
 * direction-only or positional waypoint. tick runs every 20 server ticks and drops entries for
 * players who went offline, changed dimension or arrived. For the rest it refreshes the waypoint
 * and sends an action-bar packet. cleanup removes the waypoints of players still online and
 * empties the map.
 */
package dev.renvalor.locations.command.guide;

import dev.renvalor.locations.command.biome.BiomeSearchManager;
import dev.renvalor.locations.command.track.TrackingManager;
import dev.renvalor.locations.config.EffectiveConfig;
import dev.renvalor.locations.config.ServerConfig;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.data.LocationData;
import dev.renvalor.locations.data.Player;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.LocationLabels;
import dev.renvalor.locations.utils.WaypointHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.waypoints.Waypoint;

public class GuideManager
{
    /**
     * Same switch-over distance as on the client. start compares it with the horizontal distance,
     * and tick compares it with getDistanceInBlocksFrom.
     */
    private static final int AZIMUTH_THRESHOLD = 332;
    /**
     * Holds at most one guide per player UUID, because start removes any existing entry before
     * putting the new one.
     */
    private static final Map<UUID, ActiveGuide> activeGuides = new HashMap<>();

    private static class ActiveGuide
    {
        final BlockPos targetPos;
        final String targetDim;
        final UUID waypointId;
        final Waypoint.Icon icon;
        final Location location;
        final String guideColorName;
        /**
         * The only mutable field: tick sets it to false once the player comes within the
         * threshold, and nothing sets it back.
         */
        boolean isAzimuth;

        ActiveGuide(
                BlockPos targetPos,
                String targetDim,
                UUID waypointId,
                Waypoint.Icon icon,
                boolean isAzimuth,
                Location location,
                String guideColorName
        )
        {
            this.targetPos = targetPos;
            this.targetDim = targetDim;
            this.waypointId = waypointId;
            this.icon = icon;
            this.isAzimuth = isAzimuth;
            this.location = location;
            this.guideColorName = guideColorName;
        }
    }

    public static void start(ServerPlayer player, Location location)
    {
        TrackingManager.stop(player);
        BiomeSearchManager.stop(player);

        // Any earlier guide for this player is taken out of the map and its waypoint removed, so
        // the new one does not leave an orphan marker.
        var existing = activeGuides.remove(player.getUUID());

        if (existing != null) WaypointHelper.removeWaypoint(player, existing.waypointId);

        var waypointId = WaypointHelper.newWaypointId();
        var server = player.level().getServer();
        var config = ServerConfig.load(server);
        var playerData = Player.load(server, player.getUUID());
        String explicitColor = location.getColor();
        // With no color on the location, the player's own location color is used if set, else the
        // server default. An explicit color gets a null default instead.
        String effectiveDefault = explicitColor != null
                ? null
                : EffectiveConfig.colorOrDefault(playerData.locationColor, config.defaults.locationColor);
        var guideColorName = Format.resolveFeatureColorName(explicitColor, effectiveDefault, config.defaults);
        // A null resolved name falls back to the server's default location color, and an
        // unresolvable one gives a white icon.
        if (guideColorName == null) guideColorName = config.defaults.locationColor;
        var colorFormatting = Format.resolveColor(guideColorName);
        int colorInt = Format.colorValueOrDefault(colorFormatting, 0xFFFFFF);
        var icon = WaypointHelper.newIcon(colorInt);
        var locationData = new LocationData(location);
        var targetPos = new BlockPos(
                Mth.floor(locationData.getX()),
                Mth.floor(locationData.getY()),
                Mth.floor(locationData.getZ())
        );
        var targetDim = location.getDimension();
        // For example, a target 400 blocks away horizontally starts as an azimuth waypoint, and
        // one 50 blocks away starts as a positional waypoint.
        var isAzimuth = locationData.getHorizontalDistanceFrom(player.blockPosition()) > AZIMUTH_THRESHOLD;

        activeGuides.put(player.getUUID(), new ActiveGuide(
                targetPos,
                targetDim,
                waypointId,
                icon,
                isAzimuth,
                location,
                guideColorName
        ));

        if (isAzimuth)
            WaypointHelper.addAzimuthWaypoint(player, waypointId, icon, computeAngle(player, targetPos));
        else
            WaypointHelper.addPositionWaypoint(player, waypointId, icon, targetPos);
    }

    /**
     * Returns false when the player had no guide. Otherwise it removes the entry and the waypoint.
     */
    public static boolean stop(ServerPlayer player)
    {
        var guide = activeGuides.remove(player.getUUID());

        if (guide == null) return false;

        WaypointHelper.removeWaypoint(player, guide.waypointId);

        return true;
    }

    public static void tick(MinecraftServer server)
    {
        if (activeGuides.isEmpty()) return;

        // Everything below, including the action bar, runs only when the server tick count is a
        // multiple of 20, so once per 20 ticks.
        if (server.getTickCount() % 20 != 0) return;

        var config = ServerConfig.load(server);

        // Returning true drops the entry from the map in place. It is returned for an offline
        // player, a dimension change or arrival, and false keeps the guide.
        activeGuides.entrySet().removeIf(entry ->
        {
            var guide = entry.getValue();
            var player = server.getPlayerList().getPlayer(entry.getKey());

            // An offline player's entry is dropped without removing a waypoint, since there is no
            // player to send it to.
            if (player == null) return true;

            var playerData = Player.load(server, entry.getKey());
            var currentDim = player.level().dimension().identifier().toString();

            if (!currentDim.equals(guide.targetDim))
            {
                // The player's failure color is used when set, and otherwise the server default.
                var failureFormatting = Format.resolveColor(EffectiveConfig.colorOrDefault(playerData.failureColor, config.defaults.failureColor));
                WaypointHelper.removeWaypoint(player, guide.waypointId);
                player.sendSystemMessage(
                        Component.literal(Component.translatable("locations.guide.cancelled_dimension").getString())
                                .withStyle(failureFormatting)
                );

                return true;
            }

            var distance = new LocationData(guide.location).getDistanceInBlocksFrom(player.blockPosition());
            int arrivalDist = effectiveArrivalDistance(guide.location, config, entry.getKey(), playerData);

            // Arrival is a plain distance test. For example, with an arrival distance of 5, a
            // player 5 blocks away counts as arrived and one 6 blocks away does not.
            if (distance <= arrivalDist)
            {
                var successFormatting = Format.resolveColor(EffectiveConfig.colorOrDefault(playerData.successColor, config.defaults.successColor));
                WaypointHelper.removeWaypoint(player, guide.waypointId);
                player.sendSystemMessage(
                        Component.literal(Component.translatable(
                                        "locations.guide.arrived",
                                        LocationLabels.display(guide.location)
                                ).getString())
                                .withStyle(successFormatting)
                );

                return true;
            }

            // On the first refresh within the threshold, the direction-only waypoint is replaced
            // by a positional one under the same id.
            if (guide.isAzimuth && distance <= AZIMUTH_THRESHOLD)
            {
                WaypointHelper.removeWaypoint(player, guide.waypointId);
                WaypointHelper.addPositionWaypoint(player, guide.waypointId, guide.icon, guide.targetPos);
                guide.isAzimuth = false;
            }
            else if (guide.isAzimuth)
            {
                WaypointHelper.updateAzimuthWaypoint(
                        player, guide.waypointId, guide.icon,
                        computeAngle(player, guide.targetPos)
                );
            }

            // The location's own symbol wins, then the player's symbol, then the server default.
            var symbolName = guide.location.getSymbol() != null
                    ? guide.location.getSymbol()
                    : EffectiveConfig.colorOrDefault(playerData.symbol, config.defaults.symbol);
            var textColorName = EffectiveConfig.colorOrDefault(playerData.textColor, config.defaults.textColor);
            var distanceMode = EffectiveConfig.distanceMode(config, playerData);

            // The action bar is sent as a packet because it is built on the server for this
            // player, and it is re-sent on every 20-tick pass.
            player.connection.send(
                    new ClientboundSetActionBarTextPacket(
                            GuidePresenter.buildActionBar(
                                    server,
                                    player,
                                    LocationLabels.display(guide.location),
                                    player.blockPosition(),
                                    guide.targetPos,
                                    player.getYRot(),
                                    new GuidePresenter.DisplayConfig(
                                            guide.guideColorName,
                                            symbolName,
                                            textColorName,
                                            distanceMode
                                    )
                            )
                    )
            );

            return false;
        });
    }

    public static void cleanup(MinecraftServer server)
    {
        // Only online players can have their waypoint removed, but the map is emptied either way.
        activeGuides.forEach((uuid, guide) ->
        {
            var player = server.getPlayerList().getPlayer(uuid);

            if (player != null) WaypointHelper.removeWaypoint(player, guide.waypointId);
        });

        activeGuides.clear();
    }

    /**
     * A location's own arrival distance of zero or more wins. A negative value falls back to the
     * player- and server-level setting.
     */
    private static int effectiveArrivalDistance(
            Location location,
            ServerConfig config,
            UUID playerUuid,
            Player playerData
    )
    {
        int locDist = location.getArrivalDistance();
        if (locDist >= 0) return locDist;
        return EffectiveConfig.arrivalDistance(config, playerData);
    }

    /**
     * Same calculation as the client version: the vector from the target block's center to the
     * player, a quarter turn, then atan2(z, x) in radians.
     */
    private static float computeAngle(ServerPlayer player, BlockPos target)
    {
        var direction = player.position()
                .subtract(Vec3.atCenterOf(target))
                .rotateClockwise90();

        return (float) Mth.atan2(direction.z(), direction.x());
    }

}
