/*
 * Brigadier handlers for the server-side waypoint command. Each handler reads the executing player
 * and any position, color or dimension argument from the context and passes them to
 * ServerWaypointManager, whose 1 or 0 becomes the command result. getPlayerOrException makes a
 * non-player source fail with a command syntax exception. The overloads that take a ServerPlayer
 * expose the same operations without a command context.
 */
package dev.renvalor.locations.command.waypoint;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

public final class Waypoint {
    private Waypoint() {
    }

    public static int addAtFeet(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        return ServerWaypointManager.addAtFeet(player);
    }

    /**
     * This handler is registered on the position node and on both of its optional child nodes, so
     * color and dimension are read as optional arguments.
     */
    public static int addAtPosition(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        BlockPos position = WaypointCoordinates.getBlockPos(context, WaypointCoordinates.POS);
        return ServerWaypointManager.addAtPosition(player, position, optionalColor(context), optionalDimension(context, player));
    }

    public static int clearAll(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        return ServerWaypointManager.clearAll(player);
    }

    public static int clearNearest(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        BlockPos position = WaypointCoordinates.getBlockPos(context, WaypointCoordinates.POS);
        return ServerWaypointManager.clearNearest(player, position, optionalDimension(context, player));
    }

    public static int addAtFeet(ServerPlayer player) {
        return ServerWaypointManager.addAtFeet(player);
    }

    public static int addAtPosition(ServerPlayer player, BlockPos position, String color, String dimension) {
        return ServerWaypointManager.addAtPosition(player, position, color, dimension);
    }

    public static int clearAll(ServerPlayer player) {
        return ServerWaypointManager.clearAll(player);
    }

    public static int clearNearest(ServerPlayer player, BlockPos position, String dimension) {
        return ServerWaypointManager.clearNearest(player, position, dimension);
    }

    /**
     * Runs only through executeRemainder, when the trailing text matches remove_closest.
     */
    public static int removeClosest(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return ServerWaypointManager.removeClosestInCurrentDimension(context.getSource().getPlayerOrException());
    }

    /**
     * Offers no completions for the greedy remainder, so its one accepted word never appears in
     * suggestions.
     */
    public static CompletableFuture<Suggestions> suggestNoRemainder(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        return Suggestions.empty();
    }

    /**
     * Only remove_closest, in any letter case and after trimming surrounding spaces, runs
     * removeClosest. Any other text returns 0 without sending a message.
     */
    public static int executeRemainder(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String remainder = StringArgumentType.getString(context, "remainder").trim();
        return "remove_closest".equalsIgnoreCase(remainder) ? removeClosest(context) : 0;
    }

    private static String optionalColor(CommandContext<CommandSourceStack> context) {
        return getOptionalString(context, "color");
    }

    /**
     * A missing dimension argument becomes the player's current dimension. A given one goes
     * through resolveDimension, which also maps blank input to the current dimension.
     */
    private static String optionalDimension(CommandContext<CommandSourceStack> context, ServerPlayer player) {
        String dimension = getOptionalString(context, "dimension");
        if (dimension == null) {
            return WaypointCoordinates.currentDimension(player);
        }
        return WaypointCoordinates.resolveDimension(dimension, WaypointCoordinates.currentDimension(player));
    }

    /**
     * Brigadier's getString throws IllegalArgumentException when the argument is absent from the
     * context, as on a shorter command branch, and that case is mapped to null.
     */
    private static String getOptionalString(CommandContext<CommandSourceStack> context, String name) {
        try {
            return StringArgumentType.getString(context, name);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
