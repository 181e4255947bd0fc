/*
 * Builds the Brigadier subtrees for the guide command: one for server command sources and one for
 * Fabric client command sources. Each is a "guide" literal with "start <name>" and "stop"
 * branches. The builders are returned, not registered, so callers attach them under a parent
 * literal. GuideService's started message links to "/location guide stop", which only works when
 * this node is attached under "location".
 */
package dev.renvalor.locations.command.guide;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.renvalor.locations.command.location.ClientLocationRouter;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Brigadier tree shapes for guiding.
 */
public final class GuideRegistration {

    private GuideRegistration() {
    }

    /**
     * Server variant. "name" uses greedyString, so it takes the rest of the input, spaces
     * included, and must stay the last argument. Suggestions and execution both go to
     * ServerGuideManager.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> serverNode() {
        return Commands.literal("guide")
                .then(Commands.literal("start")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .suggests(ServerGuideManager::suggestGuideNames)
                                .executes(ServerGuideManager::start)))
                .then(Commands.literal("stop").executes(ServerGuideManager::stop));
    }

    /**
     * Client variant with the same shape. Execution goes through ClientLocationRouter, while
     * suggestions still come from ClientGuideManager.
     */
    public static LiteralArgumentBuilder<FabricClientCommandSource> clientNode() {
        return ClientCommands.literal("guide")
                .then(ClientCommands.literal("start")
                        .then(ClientCommands.argument("name", StringArgumentType.greedyString())
                                .suggests(ClientGuideManager::suggestGuideNames)
                                .executes(ClientLocationRouter::guideStart)))
                .then(ClientCommands.literal("stop").executes(ClientLocationRouter::guideStop));
    }
}
