/*
 * Runs a single client-side guide that points the local player at one stored location with a
 * waypoint and an action-bar readout. Starting a guide first clears any tracking, biome search or
 * earlier guide, builds an ActiveGuide in the shared static field and adds either a direction-only
 * or a positional waypoint. The client tick handler reads that field each tick: it cancels on a
 * dimension change, finishes on arrival, refreshes the waypoint every 20 game ticks and redraws
 * the action bar. The command handlers hand lookups and callbacks to GuideService, and the cleanup
 * methods remove or detach the waypoint.
 */
package dev.renvalor.locations.command.guide;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.renvalor.locations.automatic.AutomaticResolver;
import dev.renvalor.locations.command.biome.ClientBiomeManager;
import dev.renvalor.locations.command.location.LocationPresenter;
import dev.renvalor.locations.command.profile.ProfileManager;
import dev.renvalor.locations.command.track.ClientTrackingManager;
import dev.renvalor.locations.config.ClientConfig;
import dev.renvalor.locations.data.ClientProfileLocationStore;
import dev.renvalor.locations.data.Location;
import dev.renvalor.locations.data.LocationData;
import dev.renvalor.locations.utils.Format;
import dev.renvalor.locations.utils.WaypointHelper;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.waypoints.Waypoint;

public final class ClientGuideManager
{
    /**
     * Distance in blocks beyond which the guide uses a direction-only waypoint instead of one at
     * the target. At start it is compared with the horizontal distance, and in tick with
     * getDistanceInBlocksFrom.
     */
    private static final int AZIMUTH_THRESHOLD = 332;
    /**
     * Only one guide exists at a time, and null means none. start replaces it, clearGuide nulls
     * it, and tick reads it.
     */
    private static ActiveGuide activeGuide = null;

    private ClientGuideManager()
    {
    }

    /**
     * Other features and any old guide are cleared before the player check. A false return
     * therefore still leaves nothing active. The action bar is not cleared here because a new
     * guide redraws it on the next tick.
     */
    public static boolean start(Location location)
    {
        ClientTrackingManager.cleanup();
        ClientBiomeManager.cleanup();
        clearGuide(false);

        var client = Minecraft.getInstance();

        if (client.player == null) return false;

        var clientConfig = ClientConfig.load();
        var explicitColor = location.getColor();
        // When the location has its own color, the resolver gets a null default. Without one, the
        // configured location color becomes the default.
        var effectiveDefault = explicitColor != null
                ? null
                : clientConfig.defaults.locationColor;
        var guideColorName = Format.resolveFeatureColorName(explicitColor, effectiveDefault, clientConfig.defaults);

        // If the resolver yields no name, the configured location color is used so the guide
        // always has a color name for the action bar.
        if (guideColorName == null) guideColorName = clientConfig.defaults.locationColor;

        // An unresolvable color name falls back to white (0xFFFFFF) for the waypoint icon.
        var colorInt = Format.colorValueOrDefault(Format.resolveColor(guideColorName), 0xFFFFFF);
        var icon = WaypointHelper.newIcon(colorInt);
        var locationData = new LocationData(location);
        // Flooring gives the block the location lies in. For example, an x of -3.7 becomes block
        // -4.
        var targetPos = new BlockPos(
                Mth.floor(locationData.getX()),
                Mth.floor(locationData.getY()),
                Mth.floor(locationData.getZ())
        );
        // For example, a target 500 blocks away horizontally starts in azimuth mode, while one 100
        // blocks away gets a positional waypoint at targetPos straight away.
        var isAzimuth = locationData.getHorizontalDistanceFrom(client.player.blockPosition()) > AZIMUTH_THRESHOLD;
        // This id is kept in the guide so tick and clearGuide can update or remove the same
        // waypoint later.
        var waypointId = WaypointHelper.newWaypointId();

        activeGuide = new ActiveGuide(
                location,
                targetPos,
                location.getDimension(),
                waypointId,
                icon,
                isAzimuth,
                guideColorName
        );

        // The angle is computed once here, and tick refreshes it while the guide stays in azimuth
        // mode.
        if (isAzimuth)
            WaypointHelper.addAzimuthWaypoint(waypointId, icon, computeAngle(client.player, targetPos));
        else
            WaypointHelper.addPositionWaypoint(waypointId, icon, targetPos);

        return true;
    }

    /**
     * Returns false only when no guide is active. Otherwise it removes the waypoint and blanks the
     * action bar.
     */
    public static boolean stop()
    {
        if (activeGuide == null) return false;

        clearGuide(true);

        return true;
    }

    /**
     * Used when a connection is ending. The waypoint is detached through the given connection
     * instead of being removed, and the action bar is left untouched.
     */
    public static void cleanup(ClientPacketListener connection)
    {
        clearGuide(false, connection);
    }

    /**
     * Returns 0 when local commands are not ready or no profile is active. Otherwise it returns
     * whatever GuideService.start reports.
     */
    public static int start(CommandContext<FabricClientCommandSource> context)
    {
        if (!ProfileManager.ensureReadyForLocalCommands(context.getSource())) return 0;

        var name = StringArgumentType.getString(context, "name");
        var profile = ProfileManager.activeProfile();

        if (profile == null)
        {
            // This reports the missing profile to the command source. The handler then fails with
            // 0.
            ProfileManager.requireActiveProfile(context);
            return 0;
        }

        var clientConfig = ClientConfig.load();

        // GuideService calls these suppliers and callbacks itself. The target lookup checks the
        // profile's stored locations first and then its automatic lists. The two special-target
        // callbacks always return false and null. A successful lookup ends in
        // ClientGuideManager::start(Location).
        return GuideService.start(new GuideService.StartGuideRequest(
                name,
                () -> GuideService.resolveTarget(
                        name,
                        () -> resolveStoredTarget(profile, name),
                        special -> false,
                        special -> null
                ),
                () -> context.getSource().getPlayer().level().dimension().identifier().toString(),
                () -> LocationPresenter.resolveTextFormat(clientConfig),
                () -> LocationPresenter.resolveFailureFormat(clientConfig),
                ClientGuideManager::start,
                context.getSource()::sendFeedback,
                context.getSource()::sendError,
                found -> Format.errorMessage(
                        Component.translatable("locations.location.not_found_profile", found, profile)
                ),
                special -> Format.errorMessage(
                        Component.translatable(GuideService.specialMissingMessage(special))
                ),
                null,
                null
        ));
    }

    /**
     * Mirrors the start handler: it fails with 0 when not ready, and otherwise GuideService
     * decides the result using stop() and the text format.
     */
    public static int stop(CommandContext<FabricClientCommandSource> context)
    {
        if (!ProfileManager.ensureReadyForLocalCommands(context.getSource())) return 0;

        var clientConfig = ClientConfig.load();

        return GuideService.stop(new GuideService.StopGuideRequest(
                ClientGuideManager::stop,
                () -> LocationPresenter.resolveTextFormat(clientConfig),
                context.getSource()::sendFeedback,
                context.getSource()::sendError,
                null,
                null
        ));
    }

    /**
     * Suggests every stored location name of the active profile, sorted without regard to case.
     * With no active profile the builder is returned empty.
     */
    public static CompletableFuture<Suggestions> suggestGuideNames(
            CommandContext<FabricClientCommandSource> context,
            SuggestionsBuilder builder
    )
    {
        var profile = ProfileManager.activeProfile();

        if (profile != null)
        {
            ClientProfileLocationStore.load(profile).stream()
                    .map(Location::getName)
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .forEach(builder::suggest);
        }

        return builder.buildFuture();
    }

    /**
     * Registered for every client tick. The order is: dimension check, arrival check, waypoint
     * refresh every 20 game ticks, then action-bar redraw on every tick while the guide lasts.
     */
    public static void tick(Minecraft client)
    {
        if (activeGuide == null || client.player == null) return;

        // The local copy keeps the guide in hand even though clearGuide below sets the shared
        // field to null.
        var guide = activeGuide;
        var playerDim = client.player.level().dimension().identifier().toString();

        // Leaving the target's dimension cancels the guide, clears the bar and reports it in red.
        if (!playerDim.equals(guide.targetDim))
        {
            clearGuide(true);
            client.player.sendSystemMessage(
                    Component.translatable("locations.guide.cancelled_dimension")
                            .withStyle(ChatFormatting.RED)
            );
            return;
        }

        var data = new LocationData(guide.location);
        var playerPos = client.player.blockPosition();

        var config = ClientConfig.load();
        // A negative per-location value means the location has none. For example, -1 uses the
        // configured default, while 0 or more is used as is.
        var arrivalDist = guide.location.getArrivalDistance() >= 0 ? guide.location.getArrivalDistance() : config.defaults.arrivalDistance;

        // Arrival uses the column test on the player's block position. The guide is cleared before
        // the green arrival message is sent.
        if (data.isInsideArrivalColumn(playerPos, arrivalDist))
        {
            clearGuide(true);
            client.player.sendSystemMessage(
                    Component.translatable("locations.guide.arrived", data.getDisplayName())
                            .withStyle(ChatFormatting.GREEN)
            );
            return;
        }

        // Runs only when the game time is a multiple of 20. For example, time 40 refreshes the
        // waypoint and time 41 does not. It is skipped entirely when there is no level.
        if (client.level != null && client.level.getGameTime() % 20L == 0L)
        {
            var distance = data.getDistanceInBlocksFrom(playerPos);

            // The switch happens at most once per guide because isAzimuth is never set back to
            // true. The old waypoint is removed and a positional one is added under the same id.
            if (guide.isAzimuth && distance <= AZIMUTH_THRESHOLD)
            {
                WaypointHelper.removeWaypoint(guide.waypointId);
                WaypointHelper.addPositionWaypoint(guide.waypointId, guide.icon, guide.targetPos);
                guide.isAzimuth = false;
            }
            else if (guide.isAzimuth)
            {
                WaypointHelper.updateAzimuthWaypoint(
                        guide.waypointId, guide.icon,
                        computeAngle(client.player, guide.targetPos)
                );
            }
        }

        // The location's own symbol wins, and otherwise the configured default symbol is used.
        var symbolName = guide.location.getSymbol() != null
                ? guide.location.getSymbol()
                : config.defaults.symbol;
        var targetPos = guide.targetPos;

        client.gui.hud.setOverlayMessage(
                GuidePresenter.buildActionBar(
                        data.getDisplayName(),
                        playerPos,
                        targetPos,
                        client.player.getYRot(),
                        new GuidePresenter.DisplayConfig(
                                guide.guideColorName,
                                symbolName,
                                config.defaults.textColor,
                                config.defaults.distanceMode
                        )
                ),
                false
        );
    }

    /**
     * Searches the profile's saved death and respawn lists for the query. It is used as the
     * fallback when no stored location matches.
     */
    public static Location resolveAutomaticInProfile(String profile, String query)
    {
        return AutomaticResolver.findInAutomaticLists(
                ClientProfileLocationStore.loadDeaths(profile),
                ClientProfileLocationStore.loadRespawns(profile),
                query
        );
    }

    /**
     * The first stored location whose name equals the query without regard to case, or empty when
     * none match.
     */
    private static Optional<Location> findClientLocationByName(String profileName, String locationName)
    {
        return ClientProfileLocationStore.load(profileName).stream()
                .filter(location -> location.getName().equalsIgnoreCase(locationName))
                .findFirst();
    }

    /**
     * A stored location with a matching name takes precedence over any death or respawn entry with
     * the same name.
     */
    private static Location resolveStoredTarget(String profileName, String query)
    {
        var owned = findClientLocationByName(profileName, query);
        if (owned.isPresent()) {
            return owned.get();
        }

        return resolveAutomaticInProfile(profileName, query);
    }

    private static void clearGuide(boolean clearBar)
    {
        clearGuide(clearBar, null);
    }

    /**
     * With a connection the waypoint is detached through it, and without one it is removed.
     * clearBar additionally blanks the action bar even when no guide was active.
     */
    private static void clearGuide(boolean clearBar, ClientPacketListener connection)
    {
        if (activeGuide != null)
        {
            if (connection != null)
                WaypointHelper.detachWaypoint(activeGuide.waypointId, connection);
            else
                WaypointHelper.removeWaypoint(activeGuide.waypointId);

            activeGuide = null;
        }

        if (clearBar)
            clearActionBar();
    }

    /**
     * Takes the vector from the target block's center to the player, turns it a quarter turn, and
     * returns atan2(z, x) as a float angle in radians for the azimuth waypoint.
     */
    private static float computeAngle(Player player, BlockPos target)
    {
        var direction = player.position()
                .subtract(Vec3.atCenterOf(target))
                .rotateClockwise90();

        return (float) Mth.atan2(direction.z(), direction.x());
    }

    private static void clearActionBar()
    {
        clearActionBar(Minecraft.getInstance());
    }

    private static void clearActionBar(Minecraft client)
    {
        // Does nothing when the client or its GUI is not available yet.
        if (client == null || client.gui == null) return;

        client.gui.hud.setOverlayMessage(Component.empty(), false);
    }

    /**
     * State of the current guide. Every field is fixed at start except isAzimuth, which tick can
     * flip from true to false.
     */
    private static class ActiveGuide
    {
        final Location location;
        final BlockPos targetPos;
        final String targetDim;
        final UUID waypointId;
        final Waypoint.Icon icon;
        final String guideColorName;
        boolean isAzimuth;

        ActiveGuide(
                Location location,
                BlockPos targetPos,
                String targetDim,
                UUID waypointId,
                Waypoint.Icon icon,
                boolean isAzimuth,
                String guideColorName
        )
        {
            this.location = location;
            this.targetDim = targetDim;
            this.targetPos = targetPos;
            this.waypointId = waypointId;
            this.icon = icon;
            this.isAzimuth = isAzimuth;
            this.guideColorName = guideColorName;
        }
    }
}
