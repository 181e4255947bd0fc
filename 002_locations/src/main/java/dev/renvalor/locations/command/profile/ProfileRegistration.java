/*
 * Builds the profile literal node of the client command tree and maps each subcommand to its
 * ProfileManager handler. Every argument uses StringArgumentType.word, so profile names can't
 * contain spaces. The node is returned unattached, for the caller to add under its parent command.
 */
package dev.renvalor.locations.command.profile;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

public final class ProfileRegistration {
    private ProfileRegistration() {
    }

    public static LiteralArgumentBuilder<FabricClientCommandSource> clientNode() {
        // Removal takes two steps. The bare name runs promptRemoveProfile, and adding the literal
        // confirm runs confirmRemoveProfile, which is the command the prompt's yes action sends.
        // Only the rename oldName, switch name and remove name arguments get suggestions, while
        // add and newName take free input.
        return ClientCommands.literal("profile")
                .then(ClientCommands.literal("list").executes(ProfileManager::list))
                .then(ClientCommands.literal("add")
                        .then(ClientCommands.argument("name", StringArgumentType.word()).executes(ProfileManager::add)))
                .then(ClientCommands.literal("rename")
                        .then(ClientCommands.argument("oldName", StringArgumentType.word())
                                .suggests(ProfileManager::suggestProfileNames)
                                .then(ClientCommands.argument("newName", StringArgumentType.word()).executes(ProfileManager::rename))))
                .then(ClientCommands.literal("switch")
                        .then(ClientCommands.argument("name", StringArgumentType.word())
                                .suggests(ProfileManager::suggestProfileNames)
                                .executes(ProfileManager::switchProfile)))
                .then(ClientCommands.literal("remove")
                        .then(ClientCommands.argument("name", StringArgumentType.word())
                                .suggests(ProfileManager::suggestProfileNames)
                                .executes(ProfileManager::promptRemoveProfile)
                                .then(ClientCommands.literal("confirm").executes(ProfileManager::confirmRemoveProfile))));
    }
}
