/*
 * Builds Brigadier command trees for the config command. Each tree offers reload plus world and/or
 * player branches with list, get <prop> and set <prop> <value>. The server tree uses
 * CommandSourceStack and hands execution to WorldConfig and ServerPlayerConfig. The four client
 * trees use FabricClientCommandSource and differ only in who runs the commands and which gates
 * apply: ClientConfigRouter, ClientPlayerConfig (player branch only),
 * ClientIntegratedConfigForward or ClientNetworkConfigForward. Client suggestions come straight
 * from WorldConfigKeys and PlayerConfigKeys. Every method returns a new builder and registers
 * nothing itself.
 */
package dev.renvalor.locations.command.config;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.renvalor.locations.command.admin.Admin;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** Builds the {@code config} command trees for server and client dispatchers. */
public final class ConfigRegistration {
    /**
     * Holds only static tree builders, so it is never instantiated.
     */
    private ConfigRegistration() {}

    /**
     * Server tree. reload and the whole world branch pass through Admin::canUseAdminCommand, but
     * the player branch has no requires gate.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> serverNode() {
        return Commands.literal("config")
                .then(Commands.literal("reload")
                        .requires(Admin::canUseAdminCommand)
                        .executes(WorldConfig::reload))
                .then(serverWorldNode())
                .then(serverPlayerNode());
    }

    /**
     * Because requires sits on the world literal, a source that fails the admin check cannot parse
     * or see any of list, get or set beneath it. prop is word(), so it is one token without
     * spaces. value is greedyString(), so it takes the rest of the input: "config world set p two
     * words" gives prop "p" and value "two words". A greedy argument takes everything after it, so
     * it must stay the last node on its path.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> serverWorldNode() {
        return Commands.literal("world")
                .requires(Admin::canUseAdminCommand)
                .then(Commands.literal("list")
                        .executes(WorldConfig::list))
                .then(Commands.literal("get")
                        .then(Commands.argument("prop", StringArgumentType.word())
                                .suggests(WorldConfig::suggestProperties)
                                .executes(WorldConfig::get)))
                .then(Commands.literal("set")
                        .then(Commands.argument("prop", StringArgumentType.word())
                                .suggests(WorldConfig::suggestProperties)
                                .then(Commands.argument("value", StringArgumentType.greedyString())
                                        .suggests(WorldConfig::suggestValues)
                                        .executes(WorldConfig::set))));
    }

    /**
     * Player branch of the server tree. With no requires here, every source that can reach config
     * sees list, get and set. Suggestions and execution use ServerPlayerConfig method references
     * with the same argument shape as the world branch.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> serverPlayerNode() {
        return Commands.literal("player")
                .then(Commands.literal("list")
                        .executes(ServerPlayerConfig::list))
                .then(Commands.literal("get")
                        .then(Commands.argument("prop", StringArgumentType.word())
                                .suggests(ServerPlayerConfig::suggestNames)
                                .executes(ServerPlayerConfig::get)))
                .then(Commands.literal("set")
                        .then(Commands.argument("prop", StringArgumentType.word())
                                .suggests(ServerPlayerConfig::suggestNames)
                                .then(Commands.argument("value", StringArgumentType.greedyString())
                                        .suggests(ServerPlayerConfig::suggestValues)
                                        .executes(ServerPlayerConfig::set))));
    }

    /** Client {@code config} tree whose commands go through {@link ClientConfigRouter}. */
    public static LiteralArgumentBuilder<FabricClientCommandSource> unifiedClientConfigNode() {
        // Unlike the server tree, reload has no gate here. Only the world branch is gated, by
        // ClientConfigAccess::canAccessWorld.
        return ClientCommands.literal("config")
                .then(ClientCommands.literal("reload")
                        .executes(ClientConfigRouter::reload))
                .then(unifiedClientWorldNode())
                .then(unifiedClientPlayerNode());
    }

    /**
     * Client-only variant with reload and the player branch, both handled by ClientPlayerConfig.
     * It has no world literal, so "config world ..." does not parse in this tree.
     */
    public static LiteralArgumentBuilder<FabricClientCommandSource> clientConfigNode() {
        return ClientCommands.literal("config")
                .then(ClientCommands.literal("reload")
                        .executes(ClientPlayerConfig::reload))
                .then(clientPlayerNode());
    }

    /**
     * Integrated-server variant. reload and the world branch both require
     * ClientIntegratedConfigForward::isWorldAdmin, while the player branch stays open.
     */
    public static LiteralArgumentBuilder<FabricClientCommandSource> integratedServerConfigNode() {
        return ClientCommands.literal("config")
                .then(ClientCommands.literal("reload")
                        .requires(ClientIntegratedConfigForward::isWorldAdmin)
                        .executes(ClientIntegratedConfigForward::configReload))
                .then(integratedServerWorldNode())
                .then(integratedServerPlayerNode());
    }

    /**
     * Modded-network variant. No node in this tree carries a requires gate, so every subcommand is
     * visible to every client source.
     */
    public static LiteralArgumentBuilder<FabricClientCommandSource> moddedNetworkConfigNode() {
        return ClientCommands.literal("config")
                .then(ClientCommands.literal("reload")
                        .executes(ClientNetworkConfigForward::configReload))
                .then(moddedNetworkWorldNode())
                .then(moddedNetworkPlayerNode());
    }

    /**
     * World branch for the unified tree. The shape matches the server world branch, but it is
     * gated by canAccessWorld and runs through ClientConfigRouter.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> unifiedClientWorldNode() {
        return ClientCommands.literal("world")
                .requires(ClientConfigAccess::canAccessWorld)
                .then(ClientCommands.literal("list")
                        .executes(ClientConfigRouter::worldList))
                .then(ClientCommands.literal("get")
                        .then(ClientCommands.argument("prop", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    WorldConfigKeys.suggestProperties(builder);
                                    return builder.buildFuture();
                                })
                                .executes(ClientConfigRouter::worldGet)))
                .then(ClientCommands.literal("set")
                        .then(ClientCommands.argument("prop", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    WorldConfigKeys.suggestProperties(builder);
                                    return builder.buildFuture();
                                })
                                .then(ClientCommands.argument("value", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> {
                                            // getString throws IllegalArgumentException when no
                                            // "prop" argument is in the context. Catching it means
                                            // value simply gets no suggestions instead of the
                                            // whole completion request failing.
                                            try {
                                                String prop = StringArgumentType.getString(context, "prop");
                                                // Value suggestions depend on the property already
                                                // typed, so after "set p " only values that
                                                // WorldConfigKeys offers for p appear.
                                                WorldConfigKeys.suggestValues(prop, builder);
                                            } catch (IllegalArgumentException ignored) {
                                            }
                                            // The future is returned even on the exception path,
                                            // so the client always gets a completed suggestion
                                            // result, which may be empty.
                                            return builder.buildFuture();
                                        })
                                        .executes(ClientConfigRouter::worldSet))));
    }

    /**
     * Player branch for the unified tree. It has no gate, and its suggestions come from
     * PlayerConfigKeys.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> unifiedClientPlayerNode() {
        return ClientCommands.literal("player")
                .then(ClientCommands.literal("list")
                        .executes(ClientConfigRouter::playerList))
                .then(ClientCommands.literal("get")
                        .then(ClientCommands.argument("prop", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    PlayerConfigKeys.suggestNames(builder);
                                    return builder.buildFuture();
                                })
                                .executes(ClientConfigRouter::playerGet)))
                .then(ClientCommands.literal("set")
                        .then(ClientCommands.argument("prop", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    PlayerConfigKeys.suggestNames(builder);
                                    return builder.buildFuture();
                                })
                                .then(ClientCommands.argument("value", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> {
                                            // Same guard as in the world branch: a missing "prop"
                                            // argument leaves the value suggestions empty rather
                                            // than throwing to the caller.
                                            try {
                                                String prop = StringArgumentType.getString(context, "prop");
                                                PlayerConfigKeys.suggestValues(prop, builder);
                                            } catch (IllegalArgumentException ignored) {
                                            }
                                            return builder.buildFuture();
                                        })
                                        .executes(ClientConfigRouter::playerSet))));
    }

    /**
     * World branch for the integrated-server tree. It is gated again by isWorldAdmin, so it stays
     * hidden even if the caller builds this branch on its own, and its commands run through
     * ClientIntegratedConfigForward.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> integratedServerWorldNode() {
        return ClientCommands.literal("world")
                .requires(ClientIntegratedConfigForward::isWorldAdmin)
                .then(ClientCommands.literal("list")
                        .executes(ClientIntegratedConfigForward::worldList))
                .then(ClientCommands.literal("get")
                        .then(ClientCommands.argument("prop", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    WorldConfigKeys.suggestProperties(builder);
                                    return builder.buildFuture();
                                })
                                .executes(ClientIntegratedConfigForward::worldGet)))
                .then(ClientCommands.literal("set")
                        .then(ClientCommands.argument("prop", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    WorldConfigKeys.suggestProperties(builder);
                                    return builder.buildFuture();
                                })
                                .then(ClientCommands.argument("value", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> {
                                            // If prop cannot be read, the exception is swallowed
                                            // and an empty suggestion set is returned.
                                            try {
                                                String prop = StringArgumentType.getString(context, "prop");
                                                WorldConfigKeys.suggestValues(prop, builder);
                                            } catch (IllegalArgumentException ignored) {
                                            }
                                            return builder.buildFuture();
                                        })
                                        .executes(ClientIntegratedConfigForward::worldSet))));
    }

    /**
     * Player branch for the integrated-server tree. It has no gate, so non-admins can still list,
     * get and set player properties.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> integratedServerPlayerNode() {
        return ClientCommands.literal("player")
                .then(ClientCommands.literal("list")
                        .executes(ClientIntegratedConfigForward::playerList))
                .then(ClientCommands.literal("get")
                        .then(ClientCommands.argument("prop", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    PlayerConfigKeys.suggestNames(builder);
                                    return builder.buildFuture();
                                })
                                .executes(ClientIntegratedConfigForward::playerGet)))
                .then(ClientCommands.literal("set")
                        .then(ClientCommands.argument("prop", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    PlayerConfigKeys.suggestNames(builder);
                                    return builder.buildFuture();
                                })
                                .then(ClientCommands.argument("value", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> {
                                            // A missing "prop" argument leaves the value without
                                            // suggestions instead of failing completion.
                                            try {
                                                String prop = StringArgumentType.getString(context, "prop");
                                                PlayerConfigKeys.suggestValues(prop, builder);
                                            } catch (IllegalArgumentException ignored) {
                                            }
                                            return builder.buildFuture();
                                        })
                                        .executes(ClientIntegratedConfigForward::playerSet))));
    }

    /**
     * World branch for the modded-network tree. It is the only world branch here with no requires,
     * so access depends entirely on what ClientNetworkConfigForward does.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> moddedNetworkWorldNode() {
        return ClientCommands.literal("world")
                .then(ClientCommands.literal("list")
                        .executes(ClientNetworkConfigForward::worldList))
                .then(ClientCommands.literal("get")
                        .then(ClientCommands.argument("prop", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    WorldConfigKeys.suggestProperties(builder);
                                    return builder.buildFuture();
                                })
                                .executes(ClientNetworkConfigForward::worldGet)))
                .then(ClientCommands.literal("set")
                        .then(ClientCommands.argument("prop", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    WorldConfigKeys.suggestProperties(builder);
                                    return builder.buildFuture();
                                })
                                .then(ClientCommands.argument("value", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> {
                                            // Same swallow-and-return-empty handling as the other
                                            // value suggestion providers.
                                            try {
                                                String prop = StringArgumentType.getString(context, "prop");
                                                WorldConfigKeys.suggestValues(prop, builder);
                                            } catch (IllegalArgumentException ignored) {
                                            }
                                            return builder.buildFuture();
                                        })
                                        .executes(ClientNetworkConfigForward::worldSet))));
    }

    /**
     * Player branch for the modded-network tree, with suggestions from PlayerConfigKeys and
     * execution through ClientNetworkConfigForward.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> moddedNetworkPlayerNode() {
        return ClientCommands.literal("player")
                .then(ClientCommands.literal("list")
                        .executes(ClientNetworkConfigForward::playerList))
                .then(ClientCommands.literal("get")
                        .then(ClientCommands.argument("prop", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    PlayerConfigKeys.suggestNames(builder);
                                    return builder.buildFuture();
                                })
                                .executes(ClientNetworkConfigForward::playerGet)))
                .then(ClientCommands.literal("set")
                        .then(ClientCommands.argument("prop", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    PlayerConfigKeys.suggestNames(builder);
                                    return builder.buildFuture();
                                })
                                .then(ClientCommands.argument("value", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> {
                                            try {
                                                String prop = StringArgumentType.getString(context, "prop");
                                                PlayerConfigKeys.suggestValues(prop, builder);
                                            } catch (IllegalArgumentException ignored) {
                                            }
                                            return builder.buildFuture();
                                        })
                                        .executes(ClientNetworkConfigForward::playerSet))));
    }

    /**
     * Player branch for the client-only tree. Here suggestions come from ClientPlayerConfig method
     * references rather than inline lambdas over PlayerConfigKeys.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> clientPlayerNode() {
        return ClientCommands.literal("player")
                .then(ClientCommands.literal("list")
                        .executes(ClientPlayerConfig::list))
                .then(ClientCommands.literal("get")
                        .then(ClientCommands.argument("prop", StringArgumentType.word())
                                .suggests(ClientPlayerConfig::suggestNames)
                                .executes(ClientPlayerConfig::get)))
                .then(ClientCommands.literal("set")
                        .then(ClientCommands.argument("prop", StringArgumentType.word())
                                .suggests(ClientPlayerConfig::suggestNames)
                                .then(ClientCommands.argument("value", StringArgumentType.greedyString())
                                        .suggests(ClientPlayerConfig::suggestValues)
                                        .executes(ClientPlayerConfig::set))));
    }
}
