/*
 * Builds two Brigadier trees for the same "admin" command set: a server tree whose leaves call
 * Admin handlers directly and offer server-side tab suggestions, and a client tree whose leaves go
 * to ClientAdminRouter. Both trees use the same literal paths and the same argument names
 * "player", "perm" and "value". The forwarders read these arguments back by name, so renaming one
 * here breaks the matching getString or getBool call. Each method returns an unregistered builder
 * rooted at "admin", and the caller must attach it to a dispatcher or parent node.
 */
package dev.renvalor.locations.command.admin;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Holds only static factories; the private constructor keeps it from being instantiated.
 */
public final class AdminRegistration {
    private AdminRegistration() {
    }

    /**
     * Server-side tree: Admin::canUseAdminCommand hides the whole subtree from sources that fail
     * it. Each leaf's executes receives the server CommandContext. Every "player" argument uses
     * StringArgumentType.word(), which accepts only a single unquoted token, so a name with spaces
     * or other characters outside that set fails to parse. Suggestion providers differ by branch:
     * grant, list and remove suggest player names, cleanup suggests orphan names, and migration
     * suggests migration players.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> serverNode() {
        return Commands.literal("admin")
                .requires(Admin::canUseAdminCommand)
                .then(Commands.literal("grant")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(Admin::suggestPlayerNames)
                                .then(Commands.argument("perm", StringArgumentType.word())
                                        .suggests(Admin::suggestPlayerPerms)
                                        .then(Commands.argument("value", BoolArgumentType.bool())
                                                .executes(Admin::grantPlayerPerm)))))
                .then(Commands.literal("list")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(Admin::suggestPlayerNames)
                                .executes(Admin::listPlayer)))
                .then(Commands.literal("remove")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(Admin::suggestPlayerNames)
                                .executes(Admin::promptRemovePlayer)
                                .then(Commands.literal("confirm")
                                        .executes(Admin::confirmRemovePlayer))))
                .then(Commands.literal("cleanup")
                        .then(Commands.literal("orphan")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .suggests(Admin::suggestOrphanNames)
                                        .executes(Admin::cleanup)))
                        .then(Commands.literal("ignore")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .suggests(Admin::suggestOrphanNames)
                                        .executes(Admin::cleanupIgnore))))
                .then(Commands.literal("migration")
                        .then(Commands.literal("list")
                                .executes(Admin::listMigrations))
                        .then(Commands.literal("accept")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .suggests(Admin::suggestMigrationPlayers)
                                        .executes(Admin::acceptMigration)))
                        .then(Commands.literal("decline")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .suggests(Admin::suggestMigrationPlayers)
                                        .executes(Admin::declineMigration)))
                        .then(Commands.literal("delete")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .suggests(Admin::suggestMigrationPlayers)
                                        .executes(Admin::deleteMigration))));
    }

    /**
     * Client-side mirror of the server tree with the same paths, gated by
     * ClientAdminAccess.canAccessAdmin instead of the server predicate. Every leaf goes to
     * ClientAdminRouter, which decides at run time whether to execute on the integrated server or
     * send a request over the network. No suggestion providers are attached on this side.
     */
    public static LiteralArgumentBuilder<FabricClientCommandSource> clientNode() {
        return ClientCommands.literal("admin")
                .requires(ClientAdminAccess::canAccessAdmin)
                .then(ClientCommands.literal("grant")
                        .then(ClientCommands.argument("player", StringArgumentType.word())
                                .then(ClientCommands.argument("perm", StringArgumentType.word())
                                        .then(ClientCommands.argument("value", BoolArgumentType.bool())
                                                .executes(ClientAdminRouter::grant)))))
                .then(ClientCommands.literal("list")
                        .then(ClientCommands.argument("player", StringArgumentType.word())
                                .executes(ClientAdminRouter::list)))
                .then(ClientCommands.literal("remove")
                        .then(ClientCommands.argument("player", StringArgumentType.word())
                                .executes(ClientAdminRouter::promptRemove)
                                .then(ClientCommands.literal("confirm")
                                        .executes(ClientAdminRouter::confirmRemove))))
                .then(ClientCommands.literal("cleanup")
                        .then(ClientCommands.literal("orphan")
                                .then(ClientCommands.argument("player", StringArgumentType.word())
                                        .executes(ClientAdminRouter::cleanupOrphan)))
                        .then(ClientCommands.literal("ignore")
                                .then(ClientCommands.argument("player", StringArgumentType.word())
                                        .executes(ClientAdminRouter::cleanupIgnore))))
                .then(ClientCommands.literal("migration")
                        .then(ClientCommands.literal("list")
                                .executes(ClientAdminRouter::listMigrations))
                        .then(ClientCommands.literal("accept")
                                .then(ClientCommands.argument("player", StringArgumentType.word())
                                        .executes(ClientAdminRouter::acceptMigration)))
                        .then(ClientCommands.literal("decline")
                                .then(ClientCommands.argument("player", StringArgumentType.word())
                                        .executes(ClientAdminRouter::declineMigration)))
                        .then(ClientCommands.literal("delete")
                                .then(ClientCommands.argument("player", StringArgumentType.word())
                                        .executes(ClientAdminRouter::deleteMigration))));
    }
}
