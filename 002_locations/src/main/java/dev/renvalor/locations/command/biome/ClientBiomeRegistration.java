/*
 * Builds the client `biome` command node with a `start` branch of nested biome-name word arguments
 * and a `stop` branch; both branches dispatch to `ClientLocationRouter`.
 */
package dev.renvalor.locations.command.biome;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.renvalor.locations.command.location.ClientLocationRouter;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

public final class ClientBiomeRegistration {

  private ClientBiomeRegistration() {
  }

  public static LiteralArgumentBuilder<FabricClientCommandSource> clientNode() {
    return ClientCommands.literal("biome")
        .then(ClientCommands.literal("start").then(
            BiomeCommandNodes.nestedBiomeArgs((name, argIndex) -> ClientCommands.argument(
                    name,
                    StringArgumentType.word())
                .suggests((ctx, b) -> BiomeVariants.suggestBiomeTypes(
                    ctx,
                    b,
                    ctx.getSource().getClient().level,
                    argIndex))
                .executes(ClientLocationRouter::biomeStart))
        ))
        .then(ClientCommands.literal("stop").executes(ClientLocationRouter::biomeStop));
  }
}
