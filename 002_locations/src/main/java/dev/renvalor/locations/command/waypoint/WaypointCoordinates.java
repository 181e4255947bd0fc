/*
 * Argument helpers shared by the waypoint commands. They read block positions for server and
 * client sources, give the current dimension as a string id, resolve a typed dimension name and
 * suggest dimension names.
 */
package dev.renvalor.locations.command.waypoint;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.renvalor.locations.command.location.LocationListTargets;

import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Coordinates;
import net.minecraft.commands.arguments.coordinates.WorldCoordinates;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public final class WaypointCoordinates {
    public static final String POS = "pos";

    private WaypointCoordinates() {
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return BlockPosArgument.getBlockPos(context, name);
    }

    /**
     * Computes the position from the source entity's block position instead of server-side
     * resolution. Relative parts add to the base: for example, ~5 ~ ~-2 from (10, 64, 3) gives
     * (15, 64, 1), with fractional results floored.
     */
    public static BlockPos getClientBlockPos(CommandContext<FabricClientCommandSource> context, String name)
            throws CommandSyntaxException {
        Coordinates coordinates = context.getArgument(name, Coordinates.class);
        Entity entity = context.getSource().getEntity();
        // A source with no entity is rejected as an unknown command.
        if (entity == null) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().create();
        }
        if (coordinates instanceof WorldCoordinates worldCoordinates) {
            BlockPos base = entity.blockPosition();
            int x = Mth.floor(worldCoordinates.x().get(base.getX()));
            int y = Mth.floor(worldCoordinates.y().get(base.getY()));
            int z = Mth.floor(worldCoordinates.z().get(base.getZ()));
            return new BlockPos(x, y, z);
        }
        // Only world-style coordinates are handled; caret (local) coordinates end here as an
        // unknown command.
        throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().create();
    }

    /**
     * The string form of the dimension's identifier. Waypoints store this key, and
     * ServerWaypointManager compares against it.
     */
    public static String currentDimension(ServerPlayer player) {
        return player.level().dimension().identifier().toString();
    }

    public static String currentDimension(LocalPlayer player) {
        return player.level().dimension().identifier().toString();
    }

    /**
     * Returns the fallback for null or blank input; otherwise
     * LocationListTargets.resolveDimensionId maps the typed name.
     */
    public static String resolveDimension(String rawDimension, String fallback) {
        if (rawDimension == null || rawDimension.isBlank()) {
            return fallback;
        }
        return LocationListTargets.resolveDimensionId(rawDimension);
    }

    /**
     * Reuses the location-list target suggester, with an empty extra list and both flags false.
     */
    public static void suggestDimensions(SuggestionsBuilder builder) {
        LocationListTargets.suggestTargets(builder, List.of(), false, false);
    }
}
