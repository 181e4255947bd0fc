/*
 * Builds the Brigadier trees for `teleport <name>` on the server and the client. The name is a
 * greedy string, so it takes the rest of the input, spaces included. The server node executes
 * ServerTeleportManager directly. The client node takes suggestions from ClientTeleportManager but
 * runs through ClientLocationRouter.teleport.
 */
package dev.renvalor.locations.command.teleport;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.renvalor.locations.command.location.ClientLocationRouter;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public final class TeleportRegistration {
    private TeleportRegistration() {
    }

    /**
     * The node is returned unattached, so a caller must add it under a parent command to register
     * it.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> serverNode() {
        return Commands.literal("teleport")
                .then(Commands.argument("name", StringArgumentType.greedyString())
                        .suggests(ServerTeleportManager::suggestNames)
                        .executes(ServerTeleportManager::teleport));
    }

    public static LiteralArgumentBuilder<FabricClientCommandSource> clientNode() {
        return ClientCommands.literal("teleport")
                .then(ClientCommands.argument("name", StringArgumentType.greedyString())
                        .suggests(ClientTeleportManager::suggestNames)
                        .executes(ClientLocationRouter::teleport));
    }
}
