/*
 * Static helpers for waypoint commands: a per-axis proximity test against stored waypoints, plus
 * thin pass-throughs for colour name resolution and for colour suggestions on server and client
 * command sources. hasNearby combines an exact dimension match with the box test from
 * isWithinBlockRadius. The remaining methods only forward to Format, ServerLocationManager and
 * ClientLocationManager, or return no suggestions.
 */
package dev.renvalor.locations.command.waypoint;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.renvalor.locations.command.location.ClientLocationManager;
import dev.renvalor.locations.command.location.ServerLocationManager;
import dev.renvalor.locations.config.Defaults;
import dev.renvalor.locations.data.StoredWaypoint;
import dev.renvalor.locations.utils.Format;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public final class WaypointSupport {
    /**
     * Radius values are in blocks per axis around the target, so 3 spans a 7×7×7 cube and 1 spans
     * a 3×3×3 cube.
     */
    public static final int DUPLICATE_RADIUS = 3;
    public static final int CLEAR_MATCH_RADIUS = 1;
    public static final String RANDOM_COLOR = "random";

    private WaypointSupport() { }

    /**
     * This is a box test, not a sphere, and the bound is inclusive. For example, target (10,64,10)
     * and waypoint (13,61,7) with radius 3 match, since each axis differs by exactly 3. Radius 2
     * would reject them.
     */
    public static boolean isWithinBlockRadius(BlockPos target, StoredWaypoint wp, int radius) {
        return Math.abs(target.getX() - wp.x) <= radius
            && Math.abs(target.getY() - wp.y) <= radius
            && Math.abs(target.getZ() - wp.z) <= radius;
    }

    public static boolean hasNearby(List<StoredWaypoint> waypoints, BlockPos target, String dimension, int radius) {
        // The dimension must be non-null, since equals is called on it. A waypoint whose dimension
        // is null never matches, and an empty list gives false.
        return waypoints.stream().anyMatch(wp -> dimension.equals(wp.dimension) && isWithinBlockRadius(target, wp, radius));
    }

    public static String resolveColorName(String color,
                                          String fallbackColor,
                                          Defaults defaults) {
        return Format.resolveFeatureColorName(color, fallbackColor, defaults);
    }

    public static CompletableFuture<Suggestions> suggestServerColors(CommandContext<CommandSourceStack> ctx,
                                                                     SuggestionsBuilder builder) {
        return ServerLocationManager.suggestColors(ctx, builder);
    }

    public static CompletableFuture<Suggestions> suggestClientColors(CommandContext<FabricClientCommandSource> ctx,
                                                                     SuggestionsBuilder builder) {
        return ClientLocationManager.suggestColors(ctx, builder);
    }

    public static CompletableFuture<Suggestions> suggestNoHiddenActionClient(CommandContext<FabricClientCommandSource> ctx,
                                                                             SuggestionsBuilder builder) {
        // Always completes with an empty suggestion set, whatever has been typed.
        return Suggestions.empty();
    }
}
