/*
 * Builds the Brigadier `track` subtree for both dispatchers as `start <entity> [modifier] [age]`
 * and `stop`. Server nodes run ServerTrackingManager, which parses the tokens with
 * TrackQueryParser, while client nodes hand execution to ClientLocationRouter. Each argument level
 * has its own `executes`, so the command is accepted after the entity, after the modifier or after
 * the age. Handlers and TrackSuggestions read the arguments by the names `entity`, `modifier` and
 * `age`, so those names must stay as they are in both trees.
 */
package dev.renvalor.locations.command.track;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.renvalor.locations.command.location.ClientLocationRouter;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Registers {@code /location track start|stop} command nodes on the server and client dispatchers.
 */
public final class TrackRegistration {

    /**
     * Static factory holder only; never instantiated.
     */
    private TrackRegistration() {
    }

    /**
     * Builds the server-side {@code track} subcommand tree.
     *
     * @return server literal node with start variants and stop
     */
    public static LiteralArgumentBuilder<CommandSourceStack> serverNode() {
        // The age node sits under modifier, so an age can only follow a modifier. TrackQueryParser
        // then decides what the modifier means: in `cow baby` it is an age, while in `parrot red
        // baby` it is a variant followed by an age. Modifier suggestions depend on the entity
        // token already typed.
        return Commands.literal("track")
                .then(Commands.literal("start")
                        .then(Commands.argument("entity", StringArgumentType.word())
                                .suggests(EntityVariants::suggestEntityTypes)
                                .executes(ServerTrackingManager::start)
                                .then(Commands.argument("modifier", StringArgumentType.word())
                                        .suggests(TrackSuggestions::suggestSecondToken)
                                        .executes(ServerTrackingManager::startWithModifier)
                                        .then(Commands.argument("age", StringArgumentType.word())
                                                .suggests(TrackSuggestions::suggestAgeToken)
                                                .executes(ServerTrackingManager::startWithModifierAndAge)))))
                .then(Commands.literal("stop")
                        .executes(ServerTrackingManager::stop));
    }

    /**
     * Builds the client-side {@code track} subcommand tree.
     *
     * @return client literal node with start variants and stop
     */
    public static LiteralArgumentBuilder<FabricClientCommandSource> clientNode() {
        // Mirrors the server tree with client sources and client suggestion providers; a change to
        // the shape or argument names here needs the same change in serverNode.
        return ClientCommands.literal("track")
                .then(ClientCommands.literal("start")
                        .then(ClientCommands.argument("entity", StringArgumentType.word())
                                .suggests(EntityVariants::suggestEntityTypesClient)
                                .executes(ClientLocationRouter::trackStart)
                                .then(ClientCommands.argument("modifier", StringArgumentType.word())
                                        .suggests(TrackSuggestions::suggestSecondTokenClient)
                                        .executes(ClientLocationRouter::trackStartWithModifier)
                                        .then(ClientCommands.argument("age", StringArgumentType.word())
                                                .suggests(TrackSuggestions::suggestAgeTokenClient)
                                                .executes(ClientLocationRouter::trackStartWithModifierAndAge)))))
                .then(ClientCommands.literal("stop")
                        .executes(ClientLocationRouter::trackStop));
    }
}
