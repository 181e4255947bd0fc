/*
 * Supplies the help command nodes for the server and client command trees; each is a literal help
 * node with no arguments that runs the matching Help handler.
 */
package dev.renvalor.locations.command.help;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public final class HelpRegistration {

    private HelpRegistration() {}

    public static LiteralArgumentBuilder<CommandSourceStack> serverNode() {
        return Commands.literal("help")
                .executes(Help::executeServer);
    }

    /**
     * Uses the client command builder, so this node runs locally with a client command source.
     */
    public static LiteralArgumentBuilder<FabricClientCommandSource> clientNode() {
        return ClientCommands.literal("help")
                .executes(Help::executeClient);
    }
}
