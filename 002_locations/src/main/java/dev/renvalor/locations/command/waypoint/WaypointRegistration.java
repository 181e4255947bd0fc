/*
 * Builds the same waypoint command tree twice, once for server sources and once for Fabric client
 * sources. add and clear each run with or without a position; add then takes an optional color and
 * dimension, and clear takes an optional dimension. A hidden trailing argument removes the closest
 * waypoint. Server nodes call Waypoint handlers, and client nodes call ClientLocationRouter.
 */
package dev.renvalor.locations.command.waypoint;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.renvalor.locations.command.location.ClientLocationRouter;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;

public final class WaypointRegistration {
    private WaypointRegistration() {
    }

    /**
     * The literals add and clear sit beside a greedy remainder argument. The remainder offers no
     * suggestions, and executeRemainder accepts only remove_closest.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> serverNode() {
        return Commands.literal("waypoint")
                .then(Commands.literal("add")
                        .executes(Waypoint::addAtFeet)
                        .then(addPositionNodeServer()))
                .then(Commands.literal("clear")
                        .executes(Waypoint::clearAll)
                        .then(clearPositionNodeServer()))
                .then(Commands.argument("remainder", StringArgumentType.greedyString())
                        .suggests(Waypoint::suggestNoRemainder)
                        .executes(Waypoint::executeRemainder));
    }

    /**
     * The client tree carries the hidden action with WaypointHiddenActionArgument instead of a
     * greedy string, and uses its own empty-suggestion provider.
     */
    public static LiteralArgumentBuilder<FabricClientCommandSource> clientNode() {
        return ClientCommands.literal("waypoint")
                .then(ClientCommands.literal("add")
                        .executes(ClientLocationRouter::waypointAddAtFeet)
                        .then(addPositionNodeClient()))
                .then(ClientCommands.literal("clear")
                        .executes(ClientLocationRouter::waypointClearAll)
                        .then(clearPositionNodeClient()))
                .then(ClientCommands.argument("action", WaypointHiddenActionArgument.hiddenAction())
                        .suggests(WaypointSupport::suggestNoHiddenActionClient)
                        .executes(ClientLocationRouter::waypointRemoveClosest));
    }

    /**
     * Every level is executable, so pos, pos color, and pos color dimension all run addAtPosition,
     * which reads missing arguments as null. A dimension cannot be given without a color.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> addPositionNodeServer() {
        return Commands.argument(WaypointCoordinates.POS, BlockPosArgument.blockPos())
                .executes(Waypoint::addAtPosition)
                .then(Commands.argument("color", StringArgumentType.word())
                        .suggests(WaypointSupport::suggestServerColors)
                        .executes(Waypoint::addAtPosition)
                        .then(Commands.argument("dimension", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Fills the builder with dimension names and returns its
                                    // completed suggestions.
                                    WaypointCoordinates.suggestDimensions(builder);
                                    return builder.buildFuture();
                                })
                                .executes(Waypoint::addAtPosition)));
    }

    /**
     * Mirrors addPositionNodeServer for client sources, using the client color suggestions.
     */
    private static ArgumentBuilder<FabricClientCommandSource, ?> addPositionNodeClient() {
        return ClientCommands.argument(WaypointCoordinates.POS, BlockPosArgument.blockPos())
                .executes(ClientLocationRouter::waypointAddAtPosition)
                .then(ClientCommands.argument("color", StringArgumentType.word())
                        .suggests(WaypointSupport::suggestClientColors)
                        .executes(ClientLocationRouter::waypointAddAtPosition)
                        .then(ClientCommands.argument("dimension", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    WaypointCoordinates.suggestDimensions(builder);
                                    return builder.buildFuture();
                                })
                                .executes(ClientLocationRouter::waypointAddAtPosition)));
    }

    /**
     * Either pos alone or pos followed by a dimension runs clearNearest; this branch has no color
     * argument.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> clearPositionNodeServer() {
        return Commands.argument(WaypointCoordinates.POS, BlockPosArgument.blockPos())
                .executes(Waypoint::clearNearest)
                .then(Commands.argument("dimension", StringArgumentType.word())
                        .suggests((context, builder) -> {
                            WaypointCoordinates.suggestDimensions(builder);
                            return builder.buildFuture();
                        })
                        .executes(Waypoint::clearNearest));
    }

    /**
     * Client counterpart of clearPositionNodeServer, routed through ClientLocationRouter.
     */
    private static ArgumentBuilder<FabricClientCommandSource, ?> clearPositionNodeClient() {
        return ClientCommands.argument(WaypointCoordinates.POS, BlockPosArgument.blockPos())
                .executes(ClientLocationRouter::waypointClearNearest)
                .then(ClientCommands.argument("dimension", StringArgumentType.word())
                        .suggests((context, builder) -> {
                            WaypointCoordinates.suggestDimensions(builder);
                            return builder.buildFuture();
                        })
                        .executes(ClientLocationRouter::waypointClearNearest));
    }
}
